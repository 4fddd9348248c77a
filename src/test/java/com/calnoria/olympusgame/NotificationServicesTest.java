/*
 * Creates each notification service through Robolectric with no game running and reads what it
 * posted from the shadow of the system notification manager. The game's shared preferences are
 * written first and then the service is created; nothing starts it with a command, so whatever
 * shows up was posted during creation. Each test checks the posted text and the intent the
 * notification opens, or that nothing was posted at all. The last test creates the same service
 * twice in one process and expects a post only the first time.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calnoria.olympusgame.notification.service.BreedService;
import com.calnoria.olympusgame.notification.service.FoodHarvestService;
import com.calnoria.olympusgame.notification.service.KindergardenService;
import com.calnoria.olympusgame.notification.service.RemindService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notification services as an alarm starts them in a process where the game is not running. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the services read from; if this name differed, the values written below
     * would never reach them.
     */
    private final SharedPreferences preferences =
            context.getSharedPreferences("com.calnoria.olympgame.preference", Context.MODE_PRIVATE);
    /**
     * The shadow keeps every posted notification, so they can be fetched by id and counted with
     * size().
     */
    private final ShadowNotificationManager notifications =
            Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void breedingDoneNamesBothCreaturesKeptByTheGame() {
        // commit() writes synchronously, so both creature names are stored before the service is
        // created on the next line.
        preferences.edit().putString("preference.breed.first.creature.name", "Chiron")
                .putString("preference.breed.second.creature.name", "Hylonome").commit();
        // Only create() is run, so the notification checked next must have been posted from the
        // service's onCreate.
        Robolectric.buildService(BreedService.class).create();
        Notification notification = notifications.getNotification(BreedService.NOTIFICATION_COME_IN);
        assertEquals("Chiron and Hylonome had finished breeding!", text(notification));
        // The saved intent is the one wrapped in the PendingIntent, which shows where a tap on the
        // notification leads.
        Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhenNotificationsAreOffOrNotToBeSent() {
        // The first service is created with notifications switched off, and the second with them
        // on but the send flag false; both must post nothing.
        preferences.edit().putBoolean("preference.notificatins.on", false).commit();
        Robolectric.buildService(KindergardenService.class).create();
        preferences.edit().putBoolean("preference.notificatins.on", true)
                .putBoolean("preference.send.notifications", false).commit();
        Robolectric.buildService(RemindService.class).create();
        // The shadow counts posts from every service, so 0 proves that neither of the two posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void aServicePostsOnceAProcess() {
        // The food service needs no preferences written first; its text and its "action" extra are
        // fixed.
        Robolectric.buildService(FoodHarvestService.class).create();
        Notification notification = notifications.getNotification(FoodHarvestService.NOTIFICATION_COME_IN);
        assertEquals("Food has grown. Harvest it and feed your creatures!", text(notification));
        assertEquals("harvest_food", Shadows.shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("action"));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After cancelAll() has emptied the shadow, the service is created a second time in the
        // same process, and a count of 0 shows it did not post again.
        Robolectric.buildService(FoodHarvestService.class).create();
        assertEquals(0, notifications.size());
    }

    private static String text(Notification notification) {
        // EXTRA_TEXT holds the notification's content text; a notification without one would throw
        // NullPointerException here.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
