/*
 * Tells the player that crops are ready by posting one notification when the service starts while
 * no game instance exists, and stops itself on every path. onCreate checks for a running game, the
 * send preference and the process-wide isNotSent latch. sendComeInNotification then checks its own
 * preference key and builds a fixed-text notification. Tapping it opens MainActivity with a
 * harvest action extra.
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

public class FoodHarvestService extends Service {

    /**
     * Id 13 is passed to notify, so a new harvest notification replaces an earlier one that is
     * still shown.
     */
    public static final int NOTIFICATION_COME_IN = 13;

    protected boolean isActivityRunning = false;
    /**
     * This latch is shared across instances for the life of the process. Once one start has sent,
     * every later start in the same process sends nothing.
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

        isActivityRunning = IsoGame.$() != null;

        Log.d("RemindService", "isapprunning: " + isActivityRunning);

        // With the game open, the service quits before reading preferences and leaves isNotSent
        // untouched for a later start.
        if (isActivityRunning == true) {
            stopSelf();
        } else {
            preferenceManager = getApplicationContext().getSharedPreferences("com.calnoria.olympgame.preference",
                    Context.MODE_PRIVATE);

            boolean isSendNotifications = preferenceManager.getBoolean(
                    "preference.send.notifications", true);
            if (isSendNotifications) {
                if (isNotSent == true) {
                    // The latch flips before the send, even if the second preference then
                    // suppresses the notification.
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
            Log.d("RemindService", "sendComeInNotification");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence contentTitle = getString(R.string.app_name);
            CharSequence tickerText = "Hey";
            long when = System.currentTimeMillis();

            CharSequence contentText = "Food has grown. Harvest it and feed your creatures!";

            Log.d("RemindService", "contentText = " + contentText);
            Context context = getApplicationContext();
            Intent startGameNotification = new Intent(this, MainActivity.class);

            // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting another
            // copy on top of the task.
            startGameNotification.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Extra carried to MainActivity. The PendingIntent below uses this notification's id
            // as its request code, so FLAG_UPDATE_CURRENT does not put this extra on the other
            // services' pending taps.
            startGameNotification.putExtra("action", "harvest_food");
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_COME_IN,
                    startGameNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notif)
                    .setTicker(tickerText).setContentTitle(contentTitle).setWhen(when).setContentText(contentText);

            mBuilder.setAutoCancel(true);
            // Only the default sound is requested from the defaults.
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
