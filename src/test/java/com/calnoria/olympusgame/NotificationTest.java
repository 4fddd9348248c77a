/*
 * Runs a whole game world with an egg in the nursery and follows the alarms the game sets through
 * Robolectric's alarm manager shadow. The egg's alarm is first delivered while the game runs, and
 * nothing may be posted; the host is then stopped, the same alarm is fired, and the started
 * services post the kindergarten notification. Leaving the game also set a reminder alarm, which
 * is fired in the same way. The order matters: alarmFor only finds the reminder after host.stop()
 * has run.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calnoria.olympusgame.notification.service.AlarmReceiver;
import com.calnoria.olympusgame.notification.service.KindergardenService;
import com.calnoria.olympusgame.notification.service.RemindService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends EggWorldTest {

    @Override
    protected int repeatingAlarm() {
        return 1;
    }

    @Test
    public void theEggsAndComeBackAlarmsPostTheirNotificationsOnlyOnceTheGameIsClosed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The AlarmReceiver alarm repeats every 14400 seconds, which is four hours.
        assertEquals(14400 * 1000L, alarmFor(AlarmReceiver.class).getIntervalMs());

        // The egg in the nursery set its alarm for when it is ready, and its name is kept.
        ShadowAlarmManager.ScheduledAlarm egg = alarmFor(KindergardenService.class);
        long left = egg.getTriggerAtMs() - System.currentTimeMillis();
        // The time left must lie between 25 and 30 minutes; the lower bound leaves room for the
        // time that passed after the alarm was set.
        assertTrue(left > 25 * 60 * 1000 && left <= 30 * 60 * 1000);
        // The egg's name is stored in preferences so that the service can put it in the text with
        // no game running.
        assertEquals(EGG, context.getSharedPreferences("com.calnoria.olympgame.preference", Context.MODE_PRIVATE)
                .getString("preference.hached.creature.name", null));

        // Should it come while the game runs, nothing is posted.
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Sending the alarm's PendingIntent directly imitates the alarm arriving mid-game; five
        // frames give the game time to react.
        egg.operation.send();
        host.waitFrames(5);
        assertEquals(0, notifications.size());

        // The player closes the game; then the alarm comes.
        host.stop();
        // A null game instance confirms the game is gone before the alarm fires.
        assertNull(IsoGame.$());
        Shadows.shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(egg);
        // Firing the alarm only starts the service, and runStartedServices is what makes it run
        // and post.
        host.runStartedServices();
        Notification notification = notifications.getNotification(KindergardenService.NOTIFICATION_COME_IN);
        assertNotNull(notification);
        assertEquals(EGG + " is ready to hatch from kindergarten!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Leaving the game set the come-back reminder, for the 1440 minutes of the server's config.
        ShadowAlarmManager.ScheduledAlarm remind = alarmFor(RemindService.class);
        left = remind.getTriggerAtMs() - System.currentTimeMillis();
        // The reminder must come due within the last ten minutes of the 1440-minute window.
        assertTrue(left > 1430 * 60 * 1000L && left <= 1440 * 60 * 1000L);
        Shadows.shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(remind);
        host.runStartedServices();
        assertEquals("Lots of gold is waiting for you to be collected!", notifications.getNotification(RemindService.NOTIFICATION_COME_IN)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
