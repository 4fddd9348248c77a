/*
 * Posts a food-harvest notification while the game is not running. onCreate stops at once if
 * IsoGame has a running instance. Otherwise it initialises AppState and, if the app is registered,
 * posts the notification. Unlike BreedService there is no pending flag, and stopSelf is called on
 * every path through onCreate. The notification carries extras naming a harvest_food action, and
 * it uses id 3 and request code 3.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.facebook.android.R;
import com.calnoria.android.game.isogame.IsoGame;
import com.calnoria.android.game.isogame.activity.MainActivity;

import myobfuscated.debug.DebugLog;
import myobfuscated.state.AppState;

public class FoodHarvestService extends BirdlandService {

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("isogame","FoodHarvestService: onCreate");

		// True only when IsoGame reports a running instance.
		appRunning = IsoGame.getRunningInstance() != null;
		DebugLog.log("isogame","isapprunning: " + appRunning);
		
		// if it already runs don't bother
		if(appRunning)
		{
			this.stopSelf();
		}
		// if it doesn't run make sure appstate has been initialized
		else 
		{
			AppState.getInstance().init(getApplicationContext());
			
			//make sure this app version is registered
			if(AppState.getInstance().isRegistered())
			{
				// Posting runs inside onCreate, so each start of the service posts at most once
				// before it stops.
				sendComeInNotification();
				this.stopSelf();
			}
			else
			{
				this.stopSelf();
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void sendComeInNotification() {
        // Nothing is posted when notifications are turned off in AppState.
        if(AppState.getInstance().isNotificationEnabled()){
           DebugLog.log("isogame","FoodHarvestService: sendComeInNotification");
           //Get notification manager
           NotificationManager notificationManager = (NotificationManager)
                   getSystemService(Context.NOTIFICATION_SERVICE);

           CharSequence tickerText = "Hey";
           CharSequence contentTitle = getString(R.string.app_name);
           CharSequence contentText = getString(com.calnoria.olympusgame.R.string.food_harvest_text);
           long when = System.currentTimeMillis();


           Context context = getApplicationContext();     

           Intent notIntent = new Intent(this, MainActivity.class);
           // Marks the launch as coming from a notification and names the harvest_food action in
           // the intent extras.
           notIntent.putExtra("is_notification", true); 
           notIntent.putExtra("action", "harvest_food"); 
           notIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

           // The request code matches the notification id, so this PendingIntent is kept apart
           // from those of the other notification services. FLAG_UPDATE_CURRENT refreshes its extras.
           PendingIntent contentIntent = PendingIntent.getActivity(this, 3, notIntent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);

           NotificationCompat.Builder notBuilder =
        		   new NotificationCompat.Builder(context)
           			.setSmallIcon(com.calnoria.olympusgame.R.drawable.ic_stat_notif)
           			.setTicker(tickerText).setContentTitle(contentTitle).setWhen(when)
           			.setContentText(contentText);
        		   
           notBuilder.setAutoCancel(true);
           notBuilder.setDefaults(Notification.DEFAULT_SOUND);
           notBuilder.setContentIntent(contentIntent);
           
           // Id 3 differs from the ids 1 and 2 used by the other services, so this notification
           // stands alongside theirs instead of replacing them.
           notificationManager.notify(3, notBuilder.build()); // The notification id: 3 for harvest food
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
