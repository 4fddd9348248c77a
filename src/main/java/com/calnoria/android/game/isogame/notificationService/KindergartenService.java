/*
 * Posts a notification naming the stored kindergarten while the game is not running. onCreate
 * follows the same flow as BreedService. It stops if IsoGame has a running instance. Otherwise it
 * initialises AppState and posts only when the app is registered and the inherited
 * pendingNotification flag is set, clearing the flag first. The notification shares id 1 and
 * request code 1 with BreedService.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.android.R;
import com.calnoria.android.game.isogame.IsoGame;
import com.calnoria.android.game.isogame.activity.MainActivity;

import myobfuscated.debug.DebugLog;
import myobfuscated.state.AppState;

public class KindergartenService extends BirdlandService {
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logMessage("service oncreate");

		// True only when IsoGame reports a running instance.
		appRunning = IsoGame.getRunningInstance() != null;

		DebugLog.logMessage("isapprunning: " + appRunning);
		if (appRunning) {
			this.stopSelf();
		}
		// if it doesn't run make sure appstate has been initialized
		else {
			AppState.getInstance().init(getApplicationContext());

			// make sure this app version is registered
			if (AppState.getInstance().isRegistered()) {
				// If the flag is not set, nothing is posted and stopSelf is not called on this
				// path.
				if (pendingNotification) {
					pendingNotification = false;
					sendComeInNotification();
					this.stopSelf();
				}
			} else {
				this.stopSelf();
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void sendComeInNotification() {
        // Nothing is posted when notifications are turned off in AppState.
        if(AppState.getInstance().isNotificationEnabled()){
           Log.d("isogame", "KindergartenService: sendComeInNotification");
           //Get notification manager
           NotificationManager notificationManager = (NotificationManager)
                   getSystemService(Context.NOTIFICATION_SERVICE);

           CharSequence tickerText = "Hey";
           CharSequence contentTitle = getString(R.string.app_name);
           long when = System.currentTimeMillis();
           // The kindergarten name from AppState becomes the single format argument of
           // kindergarten_not.
           CharSequence contentText = String.format(getString(com.calnoria.olympusgame.R.string.kindergarten_not),
                                                            AppState.getInstance().getKindergartenName());
           
           Log.d("isogame", "contentText = " + contentText);

           Context context = getApplicationContext();

           Intent notIntent = new Intent(this, MainActivity.class);
           // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting another
           // copy. No extras are added.
           notIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

           // BreedService builds an equal intent with request code 1, so both resolve to the same
           // PendingIntent.
           PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notIntent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);

           
           NotificationCompat.Builder notBuilder =
        		   new NotificationCompat.Builder(context).setSmallIcon(com.calnoria.olympusgame.R.drawable.ic_stat_notif)
           			.setTicker(tickerText).setContentTitle(contentTitle).setWhen(when)
           			.setContentText(contentText);
        		   
           notBuilder.setAutoCancel(true);
           notBuilder.setDefaults(Notification.DEFAULT_SOUND);
           notBuilder.setContentIntent(contentIntent);
           
           // Id 1 is also used by BreedService, so a later notification from either one replaces
           // the earlier one.
           notificationManager.notify(1, notBuilder.build()); // The notification id: 1
       }
    }

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
