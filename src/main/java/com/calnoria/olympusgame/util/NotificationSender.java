/*
 * Schedules and cancels local notification alarms for breeding, hatching, reminders, food harvest
 * and a repeating alarm. The Android implementation reads every delay and interval as seconds.
 */
package com.calnoria.olympusgame.util;

public interface NotificationSender {
	void setupBreedCompletedNotification(long breedTime, String firstCreature, String secondCreature);
	void setupKindergartenNotification(long hatchTime, String creatureName);
	void setupRemindAlarmdNotification(long remindTime);
	void setupfoodHarvestNotification(long server_start_time_sec);
	void cancelBreedCompletedNotification();
	void cancelKindergartenNotification();
	void setupRepeatedAlarm(int repeatInterval);
	void cancelRepeatedAlarm();
}
