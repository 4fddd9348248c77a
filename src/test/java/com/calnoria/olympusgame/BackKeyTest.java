/*
 * Drives the Back key through each layer the game handles it in. In a race, Back asks before
 * leaving. Back on the map then resets the track's menu controls and next closes an open settings
 * dialog. With nothing open, Back shows a promotion dialog; another Back dismisses it, and its
 * Quit kills the process. The setup edits the server content before the inherited start, so no
 * daily prize dialog opens and one extra item stands in the starting world. Frame waits and polled
 * conditions let each UI transition finish before the next check.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.RacingActor;
import com.calnoria.olympusgame.dialog.PromoShareDialog;
import com.calnoria.olympusgame.dialog.SettingsDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class BackKeyTest extends GameTest {

    /** No daily bonus at this start, so the map comes with nothing open. */
    @Before
    @Override
    public void startGame() throws Exception {
        // The content has to be edited before super.startGame, which reads it. Daily prizes are
        // switched off, and item 601 is appended to the starting world's items at 22,10.
        new ServerContent(new File(folder.getRoot(), "data"))
                .edit("config.json", config -> config.put("enable_daily_prizes", 0))
                .edit("start.json", start -> start.getJSONObject("worlds").getJSONObject("world").getJSONArray("items")
                        .put(new JSONObject().put("item_id", "601").put("x", 22).put("y", 10).put("state", 1)));
        super.startGame();
    }

    @Test
    public void backClosesTheOpenDialogElseOffersThePromotionWhoseQuitExits() throws Exception {
        // In a race, Back asks before leaving it.
        for (ItemActor item : GameStage.roInstance.mItems) {
            // Taps each RacingActor on the map, which opens the racing intro that the next steps
            // skip through.
            if (item instanceof RacingActor) UiFind.tapItem(host, item);
        }
        String skip = LanguagesManager.getInstance().getString("skip_intro");
        host.tapActor(UiFind.await(host, a -> a instanceof Label && skip.contentEquals(((Label) a).getText())));
        host.tapActor(UiFind.await(host, a -> a.getClass().getSimpleName().equals("CreatureItem")));
        // The entry button carries no fixed text, so it is found through the label showing the
        // price for the player's racing level, and its parent is tapped.
        String price = String.valueOf(UserDataManager.$().userData.getRacingPriceByLevel());
        host.tapActor(UiFind.label(GameScreen.uiStage, price).getParent());
        host.waitUntil(() -> IsoGame.$().getScreen() instanceof RacingScreen, 600);
        host.waitFrames(60);
        host.back();
        host.waitFrames(60);
        assertTrue(IsoGame.$().getScreen() instanceof RacingScreen);
        // Still being on the RacingScreen, with the exit_racing question shown, proves Back asked
        // rather than left.
        assertNotNull(UiFind.label(GameScreen.uiStage, LanguagesManager.getInstance().getString("exit_racing")));
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("yes")));
        host.waitUntil(() -> IsoGame.$().getScreen() instanceof GameScreen, 600);
        host.waitFrames(60);

        // Back: the track's controls go; then the open dialog closes.
        host.back();
        // The first Back after the race only restores the default menu controls.
        assertTrue(GameStage.roInstance.menuControlsGroup.getIsDefaultControls());

        // The settings button has no text, so it is matched by identity with the skin's "settings"
        // style.
        Button.ButtonStyle settings = GameScreen.uiStage.frismoSkin.get("settings", Button.ButtonStyle.class);
        host.tapActor(UiFind.actor(GameScreen.uiStage, a -> a instanceof Button && ((Button) a).getStyle() == settings));
        host.waitFrames(20);
        assertTrue(SettingsDialog.getInstance().isShowing());
        host.back();
        host.waitFrames(20);
        // The dialog's instance may be gone once it closes, so the check allows null.
        assertFalse(SettingsDialog.getInstance() != null && SettingsDialog.getInstance().isShowing());
        // The Back that closed settings must not also bring up the promotion.
        assertNull(PromoShareDialog.getInstance());

        // Nothing open: Back offers the promotion, and Back again closes it.
        host.back();
        host.waitFrames(20);
        assertTrue(PromoShareDialog.getInstance().isShowing());
        assertNotNull(UiFind.label(GameScreen.uiStage, LanguagesManager.getInstance().getString("share_title")));
        host.back();
        host.waitFrames(20);
        // A dismissed promotion leaves no instance behind.
        assertNull(PromoShareDialog.getInstance());

        // Its Quit ends the game's process.
        host.back();
        host.waitFrames(20);
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("quit")));
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
