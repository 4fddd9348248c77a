/*
 * Drives the settings dialog opened from the HUD gear through its three switches, a reopen, the
 * privacy button and the graphics choice, checking each against the shared preferences, the music
 * player, the started activity and Robolectric's alarm and process shadows. The dialog is read
 * through getInstance, which is null after Back, so it is fetched again after each reopen.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.dialog.SettingsDialog;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/** The settings from the HUD's gear: switches kept in the preferences, graphics with a restart, the privacy page. */
public class SettingsTest extends HudTest {

    @Test
    public void switchesAreKeptAndGraphicsRestartTheGame() throws Exception {
        claimDailyPrize();
        tapSeen(field(GameStage.roInstance, "settingsBtn"));
        SettingsDialog dialog = SettingsDialog.getInstance();
        assertTrue(GameScreen.roInstance.music.isPlaying());
        // Each button is tapped once, turning it from on to off, and its label is read again from
        // the field after that tap.
        for (String button : new String[] {"musicButton", "soundButton", "notifButton"}) {
            tapSeen(field(dialog, button));
            assertEquals(text("off"), ((TextButton) field(dialog, button)).getText().toString());
        }
        assertFalse(GameScreen.roInstance.music.isPlaying());
        // The default true means these checks fail when the key was never written, not only when
        // it holds true.
        assertFalse(prefs().getBoolean(PreferenceManager.PREFERENCE_MUSIC, true));
        assertFalse(prefs().getBoolean(PreferenceManager.PREFERENCE_SOUND, true));
        assertFalse(prefs().getBoolean(PreferenceManager.PREFERENCE_IS_NOTIFICATION_ON, true));

        // Opened again, the dialog shows what the preferences keep.
        host.back();
        // Back closes the dialog and leaves no instance, so the reopen below builds it from the
        // preferences.
        assertEquals(null, SettingsDialog.getInstance());
        tapSeen(field(GameStage.roInstance, "settingsBtn"));
        dialog = SettingsDialog.getInstance();
        assertEquals(text("off"), ((TextButton) field(dialog, "musicButton")).getText().toString());

        // The device's browser takes the privacy page.
        Intent privacyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/olympus"));
        // Robolectric resolves no activity for an intent unless one is registered, so a browser
        // entry is added for exactly this view intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(privacyPage, browser);
        tapSeen(field(dialog, "privacyPolicyButton"));
        // Two frames let the tap's handling reach the activity start before the started intents
        // are read.
        host.waitFrames(2);
        // Activities started earlier in the run are skipped until the first view intent comes up.
        Intent started = Shadows.shadowOf(host.activity).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) started = Shadows.shadowOf(host.activity).getNextStartedActivity();
        // filterEquals compares action, data, type, package, component and categories, not extras.
        assertTrue(privacyPage.filterEquals(started));

        assertEquals(text("high"), ((TextButton) field(dialog, "resourcesButton")).getText().toString());
        tapSeen(field(dialog, "resourcesButton"));
        tapSeen(label(text("restart_now")).getParent());
        // The empty default makes a missing key fail the check instead of passing as some other
        // value.
        assertEquals("low", prefs().getString(PreferenceManager.PREFERENCE_RESOURCES_SETTINGS, ""));
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        // The game comes back through an alarm that launches it again, then its process ends.
        ShadowAlarmManager.ScheduledAlarm restart = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        // ShadowProcess only records the kill, so the test process keeps running to this check.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
