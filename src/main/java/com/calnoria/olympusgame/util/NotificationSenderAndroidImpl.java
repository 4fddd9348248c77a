/*
 * Turns game timers into AlarmManager alarms that later start a notification service or, for the
 * repeating alarm, a broadcast receiver. Each setup method builds a PendingIntent for its target
 * class, turns a delay in seconds into a wall-clock time and schedules it with RTC, which does not
 * wake the device. The breed and hatch setups also store creature names in PreferenceManager and
 * the cross-platform utils. They keep their intent and AlarmManager in fields so the matching
 * cancel methods can find them.
 */
package com.calnoria.olympusgame.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.notification.service.AlarmReceiver;
import com.calnoria.olympusgame.notification.service.BreedService;
import com.calnoria.olympusgame.notification.service.FoodHarvestService;
import com.calnoria.olympusgame.notification.service.KindergardenService;
import com.calnoria.olympusgame.notification.service.RemindService;

public class NotificationSenderAndroidImpl implements NotificationSender {
	/**
	 * Set only by the setup methods; the cancel methods do nothing while these are null.
	 */
	public PendingIntent startBreedServiceIntent;
	public PendingIntent startKindergardenServiceIntent;
	public MainActivity context;
	public AlarmManager breedAlarm;
	public AlarmManager kindergardenAlarm;
	public AlarmManager remindAlarm;
	public AlarmManager foodHarvestAlarm;

	public NotificationSenderAndroidImpl(MainActivity mainActivity) {
		this.context = mainActivity;
	}

	@Override
	public void setupBreedCompletedNotification(long breedTime, final String firstCreature, final String secondCreature) {
		// Request code 1 is shared by every intent here, but each targets a different class, so
		// they stay distinct. FLAG_UPDATE_CURRENT reuses an existing intent, and scheduling it
		// again replaces its earlier alarm.
		startBreedServiceIntent = PendingIntent.getService(context, 1, new Intent(context, BreedService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PreferenceManager.$().setBreedFirstCreatureName(firstCreature);
		IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setFirstCreatureName(firstCreature);
		PreferenceManager.$().setBreedSecondCreatureName(secondCreature);
		IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setSecondCreatureName(secondCreature);
		breedAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Seconds become milliseconds in long arithmetic: a breedTime of 90 fires about 90000 ms
		// after now.
		breedAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + breedTime * 1000, startBreedServiceIntent);

	}

	@Override
	public void setupKindergartenNotification(long hatchTime, final String creatureName) {
		startKindergardenServiceIntent = PendingIntent.getService(context, 1, new Intent(context,
				KindergardenService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		PreferenceManager.$().setHachedCreatureName(creatureName);
		IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setHatchedCreatureName(creatureName);
		kindergardenAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		kindergardenAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + hatchTime * 1000,
				startKindergardenServiceIntent);

	}

	@Override
	public void setupRemindAlarmdNotification(long remindTime) {
		PendingIntent remindAlarmServiceIntent = PendingIntent.getService(context, 1, new Intent(context,
				RemindService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		remindAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Clears any pending reminder for this intent before scheduling the new one.
		remindAlarm.cancel(remindAlarmServiceIntent);
		remindAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + remindTime * 1000, remindAlarmServiceIntent);

	}

	@Override
	public void setupfoodHarvestNotification(long server_start_time_sec) {
		PendingIntent foodHarvestServiceIntent = PendingIntent.getService(context, 1, new Intent(context,
				FoodHarvestService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		foodHarvestAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		foodHarvestAlarm.cancel(foodHarvestServiceIntent);
		foodHarvestAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + server_start_time_sec * 1000,
				foodHarvestServiceIntent);

	}

	@Override
	public void cancelBreedCompletedNotification() {
		if (breedAlarm != null && startBreedServiceIntent != null) {
			breedAlarm.cancel(startBreedServiceIntent);
		}

	}

	@Override
	public void cancelKindergartenNotification() {
		if (kindergardenAlarm != null && startKindergardenServiceIntent != null) {
			kindergardenAlarm.cancel(startKindergardenServiceIntent);
		}

	}

	@Override
	public void setupRepeatedAlarm(int repeateInterval) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Flags 0 here and in cancelRepeatedAlarm produce matching PendingIntents, which lets the
		// cancel find this alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First fires 5 s from now, then every repeateInterval seconds; for example, 3600 gives
		// 3600000 ms. The interval product is computed as an int, so the value must stay below
		// 2147484 to avoid overflow.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 5, repeateInterval * 1000,
				pendingIntent);

	}
	
	@Override
	public void cancelRepeatedAlarm() {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
