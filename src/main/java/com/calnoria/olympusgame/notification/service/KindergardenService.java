/*
 * Tells the player an egg can hatch by posting one notification, built from a stored egg name,
 * when the service starts and no game instance is present. onCreate then stops the service
 * whatever happened. The checks run in a fixed order: running game, the send preference, the
 * static isNotSent latch, and finally the notifications-on preference inside
 * sendComeInNotification. All four must pass for anything to appear.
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

public class KindergardenService extends Service {

    /**
     * This value is passed to notify as the id, so a later notify with the same id replaces the
     * notification on screen.
     */
    public static final int NOTIFICATION_COME_IN = 11;

    protected boolean isActivityRunning = false;
    /**
     * A static latch that flips on the first eligible start and is never reset here, giving at
     * most one notification per process.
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

        Log.d("KindergartenService", "service oncreate");

        isActivityRunning = IsoGame.$() != null;

        Log.d("KindergartenService", "isapprunning: " + isActivityRunning);

        if (isActivityRunning == true) {
            stopSelf();
        } else {

            // The preference file name and keys match the other reminder services, so the same
            // stored toggles control all of them.
            preferenceManager = getApplicationContext().getSharedPreferences("com.calnoria.olympgame.preference",
                    Context.MODE_PRIVATE);

            //check if user wants to get notifications. check if there are not sent notifications
            boolean isSendNotifications = preferenceManager.getBoolean(
                    "preference.send.notifications", true);
            if (isSendNotifications) {
                if (isNotSent == true) {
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
        if (preferenceManager.getBoolean("preference.notificatins.on", true)) {
            Log.d("KindergartenService", "sendComeInNotification");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence contentTitle = getString(R.string.app_name);
            CharSequence tickerText = "Hey";
            long when = System.currentTimeMillis();

            // A missing name defaults to empty, which gives " is ready to hatch from
            // kindergarten!" with a leading space. A saved name N gives "N is ready to hatch from
            // kindergarten!".
            String eggName = preferenceManager.getString("preference.hached.creature.name", "");

            CharSequence contentText = eggName + " is ready to hatch from kindergarten!";

            Log.d("KindergartenService", "contentText = " + contentText);
            Context context = getApplicationContext();
            Intent startGameNotification = new Intent(this, MainActivity.class);

            startGameNotification.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Uses request code 1 and an intent with no extras, so the tap simply brings the game
            // forward.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                    startGameNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notif)
                    .setTicker(tickerText).setContentTitle(contentTitle).setWhen(when).setContentText(contentText);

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
