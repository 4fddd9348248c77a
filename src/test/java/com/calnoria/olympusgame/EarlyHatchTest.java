/*
 * Checks that, with the repeating alarm turned off, only the egg's hatch alarm is scheduled.
 * Turning notifications off in settings must store false in the shared preferences. Hatching the
 * egg early for diamonds must then cancel its alarm and be recorded on the server. UI elements are
 * found through UiFind by skin style or by localized label text. The server state is read directly
 * from its saved JSON file.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.notification.service.AlarmReceiver;
import com.calnoria.olympusgame.notification.service.KindergardenService;
import com.calnoria.olympusgame.screen.GameScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class EarlyHatchTest extends EggWorldTest {

    @Override
    protected int repeatingAlarm() {
        // Returning 0 keeps the config from requesting the repeating alarm, which the first
        // assertion depends on: no AlarmReceiver alarm may be scheduled.
        return 0;
    }

    @Test
    public void settingsTurnNotificationsOffAndHatchingEarlyCancelsTheEggsAlarm() throws Exception {
        assertNull(alarmFor(AlarmReceiver.class));
        assertNotNull(alarmFor(KindergardenService.class));

        // Settings: notifications off, kept where the notification services read it.
        Button.ButtonStyle settings = GameScreen.uiStage.frismoSkin.get("settings", Button.ButtonStyle.class);
        // The settings button is the Button whose style is the very "settings" style object from
        // the skin.
        host.tapActor(UiFind.actor(GameScreen.uiStage, a -> a instanceof Button && ((Button) a).getStyle() == settings));
        host.waitFrames(60);
        // The notification row is located through its localized label; the toggle is the
        // TextButton whose parent is that row.
        Actor row = UiFind.label(GameScreen.uiStage, LanguagesManager.getInstance().getString("notification")).getParent();
        host.tapActor(UiFind.actor(row.getStage(), a -> a instanceof TextButton && a.getParent() == row));
        // The default of true makes this assertion fail too if the preference was never written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.calnoria.olympgame.preference",
                Context.MODE_PRIVATE).getBoolean("preference.notificatins.on", true));
        // Back closes the settings, and 30 frames pass before the nursery is tapped on the map.
        host.back();
        host.waitFrames(30);

        // The egg is hatched now for diamonds: its alarm goes.
        UiFind.tapItem(host, nursery());
        String hatch = LanguagesManager.getInstance().getString("controller_hatch");
        // The hatch entry is matched by its Label, and the label's parent is what gets tapped.
        host.tapActor(UiFind.await(host, a -> a instanceof Label && hatch.contentEquals(((Label) a).getText())).getParent());
        host.tapActor(UiFind.await(host, a -> a instanceof TextButton && "Use\nDiamonds".contentEquals(((TextButton) a).getText())));
        // The wait ends once no scheduled alarm in the shadow AlarmManager targets
        // KindergardenService.
        host.waitUntil(() -> alarmFor(KindergardenService.class) == null, 300);
        assertEquals(1, hatchedEarly().getInt("hatch_speed_up"));
    }

    /**
     * Reads server/state.json from the temporary folder and takes the current user's cages.
     * Returns the first parrot whose stage is "egg", or null. The test expects hatch_speed_up on
     * that record.
     */
    private JSONObject hatchedEarly() throws Exception {
        JSONArray cages = new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())))
                .getJSONObject("users").getJSONObject(UserDataManager.$().userData.id).getJSONArray("cages");
        for (int i = 0; i < cages.length(); i++) {
            JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
            for (int j = 0; j < parrots.length(); j++) {
                if ("egg".equals(parrots.getJSONObject(j).optString("stage"))) return parrots.getJSONObject(j);
            }
        }
        return null;
    }
}
