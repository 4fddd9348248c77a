/*
 * Posts a breeding-completed notification while the game is not running. onCreate checks IsoGame
 * for a running instance and stops at once if there is one. Otherwise it initialises AppState and,
 * if the app is registered and the inherited pendingNotification flag is set, clears the flag,
 * posts the notification and stops. The text fills the two stored breeding parent names into a
 * string resource. Tapping the notification brings MainActivity forward.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.facebook.android.R;
import com.calnoria.android.game.isogame.IsoGame;
import com.calnoria.android.game.isogame.activity.MainActivity;

import myobfuscated.debug.DebugLog;
import myobfuscated.state.AppState;

public class BreedService extends BirdlandService {
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logMessage("service oncreate");

		// appRunning is inherited from BirdlandService and is true only when IsoGame reports a
		// running instance.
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
        // Nothing is posted when notifications are turned off in AppState, though onCreate still
        // stops the service afterwards.
        if(AppState.getInstance().isNotificationEnabled()){
           Log.d("isogame", "BreedService: sendComeInNotification");
           //Get notification manager
           NotificationManager notificationManager = (NotificationManager)
                   getSystemService(Context.NOTIFICATION_SERVICE);

           CharSequence tickerText = "Hey";
           CharSequence contentTitle = getString(R.string.app_name);
           long when = System.currentTimeMillis();
           // The two parent names from AppState become the first and second format arguments of
           // breed_completed_not, in that order.
           CharSequence contentText = String.format(getString(com.calnoria.olympusgame.R.string.breed_completed_not),
                                                            AppState.getInstance().getBreedParentName1(),
                                                            AppState.getInstance().getBreedParentName2());
           
           Log.d("isogame", "contentText = " + contentText);

           Context context = getApplicationContext();

           Intent notIntent = new Intent(this, MainActivity.class);
           // REORDER_TO_FRONT brings an existing MainActivity to the front of its task instead of
           // starting another copy.
           notIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

           // KindergartenService builds an equal intent with request code 1, so both services
           // resolve to the same PendingIntent, and FLAG_UPDATE_CURRENT keeps it current.
           PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notIntent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);

           
           NotificationCompat.Builder notBuilder =
        		   new NotificationCompat.Builder(context).setSmallIcon(com.calnoria.olympusgame.R.drawable.ic_stat_notif)
           			.setTicker(tickerText).setContentTitle(contentTitle).setWhen(when)
           			.setContentText(contentText);
        		   
           // Auto-cancel removes the notification once the user taps it.
           notBuilder.setAutoCancel(true);
           notBuilder.setDefaults(Notification.DEFAULT_SOUND);
           notBuilder.setContentIntent(contentIntent);
           
           // KindergartenService also posts with id 1, so a later notification from either one
           // replaces the earlier one.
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

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind. The service is only started.
		return null;
	}

}
