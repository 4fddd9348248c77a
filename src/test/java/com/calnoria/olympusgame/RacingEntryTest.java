/*
 * Builds a player with a race track and just enough coins for one entry, and walks every way in
 * and out of the race except winning it. Each step depends on the one before: the tutorial is
 * skipped on the first tap only, paying with exactly the price leaves 0 coins, and those 0 coins
 * are what make the second start fail. Dialogs are found through their visible labels in the UI
 * stage, and the server's saved player is checked at the end.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.RacingDialog;
import com.calnoria.olympusgame.dialog.RacingTutorialDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/**
 * The ways into and out of a race other than winning it: skipping the tutorial, starting without a
 * creature, paying exactly the entry price, leaving the race with Back, and a start refused when
 * the coins are short.
 */
public class RacingEntryTest extends GameTest {

    @Before
    @Override
    public void startGame() throws Exception {
        // The start is given level 5, 600 experience and 50 coins, and one more item is added to
        // the world; the coin assertion later shows that 50 is exactly the entry price at this
        // level.
        MiniGames.serverContent(folder.newFolder("content"), start -> {
            start.getJSONObject("user").put("level", 5).put("experience", 600).put("money", 50);
            start.getJSONObject("worlds").getJSONObject("world").getJSONArray("items")
                    .put(new JSONObject().put("item_id", "601").put("x", 10).put("y", 22).put("state", 1));
        });
        // Called after serverContent has pointed the gameserver.data property at the edited copy,
        // so the server reads it.
        super.startGame();
    }

    @Test
    public void entersLeavesAndIsRefusedWhenShort() throws Exception {
        UserData user = UserDataManager.$().userData;
        Group ui = SimpleScreen.uiStage.getRoot();
        // The price as the entry button shows it, used to find that button by its text.
        String price = String.valueOf(user.getRacingPriceByLevel());
        MiniGames.tapRaceTrack(host);
        // The first tap on the track shows the tutorial, and skipping it opens the racing dialog.
        host.tapActor(MiniGames.label(ui, LanguagesManager.getInstance().getString("skip_intro")));
        host.waitFrames(20);
        assertNull(RacingTutorialDialog.getInstance());
        assertTrue(RacingDialog.isOpened());

        // No creature picked: the race waits for one.
        host.tapActor(MiniGames.label(RacingDialog.$(), price));
        String pick = LanguagesManager.getInstance().getString("select_creatures_for_racing");
        assertNotNull(MiniGames.label(ui, pick));
        assertTrue(RacingDialog.isOpened());

        // The creature entry is matched by its class's simple name, taking the first visible one.
        host.tapActor(MiniGames.find(ui, Button.class, b -> b.getClass().getSimpleName().equals("CreatureItem")));
        // Coins equal to the price pay it.
        host.tapActor(MiniGames.label(RacingDialog.$(), price));
        // Here coins equal the price, for example 50 − 50 = 0, so the entry is paid in full.
        assertEquals(0, user.coin);
        // Waits up to 1500 for the race to be running.
        host.waitUntil(() -> RacingManager.getInstance() != null && RacingManager.$().getCanMove(), 1500);

        // Back, and yes: the race is left, the entry stays paid.
        host.back();
        host.waitFrames(30);
        // Back opens a confirmation, and "yes" leaves the race.
        host.tapActor(MiniGames.label(AlertDialog.getInstance(), LanguagesManager.getInstance().getString("yes")));
        host.waitUntil(() -> IsoGame.$().getScreen() instanceof GameScreen, 300);
        host.waitFrames(30);
        // The HUD showing 0 coins confirms that leaving did not refund the entry.
        assertNotNull(MiniGames.label(GameStage.roInstance.getHudLayerContainer(), Utils.formatNumber(0)));

        // The track again, now straight to the race; 0 coins do not pay the entry.
        MiniGames.tapRaceTrack(host);
        host.waitFrames(20);
        assertTrue(RacingDialog.isOpened());
        host.tapActor(MiniGames.find(ui, Button.class, b -> b.getClass().getSimpleName().equals("CreatureItem")));
        host.tapActor(MiniGames.label(RacingDialog.$(), price));
        host.waitFrames(10);
        // 0 coins cannot pay, so the coin shop is shown and the race screen never opens.
        assertTrue(BuyCoinsDialog.getInstance().isShowing());
        assertFalse(IsoGame.$().getScreen() instanceof RacingScreen);
        assertEquals(0, user.coin);

        host.back();
        host.back();
        assertFalse(RacingDialog.isOpened());
        // Presses Back at most three more times until the default controls return, so the loop
        // cannot run forever.
        for (int i = 0; i < 3 && !GameStage.roInstance.menuControlsGroup.getIsDefaultControls(); i++) {
            host.back();
        }
        host.back();
        // The server's money reaching 0 shows that the paid entry was saved.
        host.waitUntil(() -> MiniGames.player(new File(folder.getRoot(), "server")).optLong("money") == 0, 300);
        // The left race and the refused one are not counted as races on the server.
        assertEquals(0, MiniGames.player(new File(folder.getRoot(), "server")).getJSONObject("racing").optInt("races"));
    }
}
