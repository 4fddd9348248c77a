/*
 * Posts a fixed reminder about uncollected gold when started while no game instance exists, and
 * calls stopSelf on every path before onCreate returns. The checks run in order: running game,
 * then preference.send.notifications, then the static isNotSent latch, then
 * preference.notificatins.on inside sendComeInNotification. Tapping the notification opens
 * MainActivity with the return_to_game action extra.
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

public class RemindService extends Service {

    /**
     * Id 12 is passed to notify, so reposting replaces any previous reminder still on screen.
     */
    public static final int NOTIFICATION_COME_IN = 12;

    /**
     * Set in onCreate and read only there, for logging and the branch.
     */
    protected boolean isActivityRunning = false;
    /**
     * This field is static, so the one-send limit applies per process rather than per start. After
     * a send, later starts reach stopSelf without notifying.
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

        Log.d("RemindService", "service oncreate");

        //check if activity is running, if "yes" then dont send notification
        isActivityRunning = IsoGame.$() != null;

        Log.d("RemindService", "isapprunning: " + isActivityRunning);

        // With a live game instance the service stops before touching preferences or the latch, so
        // a later start can still send.
        if (isActivityRunning) {
            stopSelf();
        } else {

            preferenceManager = getApplicationContext().getSharedPreferences("com.calnoria.olympgame.preference",
                    Context.MODE_PRIVATE);

            //check if user wants to get notifications. check if there are not sent notifications
            boolean isSendNotifications = preferenceManager.getBoolean(
                    "preference.send.notifications", true);
            // A missing preference counts as true, so sending is on unless false has been stored
            // under this key.
            if (isSendNotifications) {
                if (isNotSent == true) {
                    // The latch is cleared ahead of the call, so it is spent even if the inner
                    // preference check skips the notification.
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
        // This key is separate from the one read in onCreate and also defaults to true.
        if (preferenceManager.getBoolean("preference.notificatins.on", true)) {
            Log.d("RemindService", "sendComeInNotification");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence contentTitle = getString(R.string.app_name);
            CharSequence tickerText = "Hey";
            long when = System.currentTimeMillis();

            CharSequence contentText = "Lots of gold is waiting for you to be collected!";

            Log.d("RemindService", "contentText = " + contentText);
            Context context = getApplicationContext();
            Intent startGameNotification = new Intent(this, MainActivity.class);

            startGameNotification.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Extra carried to MainActivity. The PendingIntent below uses this notification's id
            // as its request code, so FLAG_UPDATE_CURRENT does not put this extra on the other
            // services' pending taps.
            startGameNotification.putExtra("action", "return_to_game");
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_COME_IN,
                    startGameNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notif)
                    .setTicker(tickerText).setContentTitle(contentTitle).setWhen(when).setContentText(contentText);

            // Tapping dismisses the notification, and only the standard sound is added from the
            // defaults.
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
