/*
 * Posts one breeding-finished notification when started while no game instance exists, and calls
 * stopSelf in every branch of onCreate. onCreate checks for a running game, the send preference
 * and the static isNotSent latch. sendComeInNotification then checks a second preference and
 * builds the text from two stored creature names.
 */
package com.calnoria.olympusgame.notification.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.R;

public class BreedService extends Service {

    public static final int NOTIFICATION_COME_IN = 11;

    protected boolean isActivityRunning = false;
    /**
     * This field is static, so it is shared by every instance in the process. After the first send
     * it stays false until the process restarts, and later starts send nothing.
     */
    protected static boolean isNotSent = true;

    private SharedPreferences preferenceManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("BreedService", "service oncreate");

        //check if activity is running, if "yes" then dont send notification
        isActivityRunning = IsoGame.$() != null;

        Log.d("BreedService", "isapprunning: " + isActivityRunning);

        // A live game instance counts as the app being open, so the service ends at once without
        // reading preferences.
        if (isActivityRunning == true) {
            stopSelf();
        } else {

            preferenceManager = getApplicationContext().getSharedPreferences("com.calnoria.olympgame.preference",
                    Context.MODE_PRIVATE);

            //check if user wants to get notifications. check if there are not sent notifications
            boolean isSendNotifications = preferenceManager.getBoolean(
                    "preference.send.notifications", true);
            if (isSendNotifications) {
                if (isNotSent == true) {
                    // The latch is cleared before the send, so it is used up even when
                    // sendComeInNotification posts nothing because its own preference is off.
                    isNotSent = false;
                    sendComeInNotification();
                }
                stopSelf();
            } else {
                stopSelf();
            }
        }
    }

    protected void sendComeInNotification() {
        // This is a second switch, separate from preference.send.notifications checked in
        // onCreate. Both default to true when unset.
        if (preferenceManager.getBoolean("preference.notificatins.on", true)) {
            Log.d("BreedService", "sendComeInNotification");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence contentTitle = getString(R.string.app_name);
            CharSequence tickerText = "Hey";
            long when = System.currentTimeMillis();

            String firstCreatureName = preferenceManager.getString("preference.breed.first.creature.name", "");
            String secondCreatureName = preferenceManager.getString("preference.breed.second.creature.name", "");

            // Both names default to empty strings. With names A and B the text reads "A and B had
            // finished breeding!"; with none saved it reads " and  had finished breeding!".
            CharSequence contentText = firstCreatureName + " and " + secondCreatureName + " had finished breeding!";
            Log.d("BreedService", "contentText = " + contentText);
            Context context = getApplicationContext();
            Intent startGameNotification = new Intent(this, MainActivity.class);
            startGameNotification.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                    startGameNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notif)
                    .setTicker(tickerText).setContentTitle(contentTitle).setWhen(when).setContentText(contentText);

            // Auto cancel removes the notification once it is tapped, and the defaults add only
            // the standard sound.
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_COME_IN, mBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
