package com.calnoria.olympusgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.dialog.PromoShareDialog;
import com.calnoria.olympusgame.dialog.SettingsDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class BackKeyTest extends GameTest {

    /** No daily bonus at this start, so the map comes with nothing open. */
    @Before
    @Override
    public void startGame() throws Exception {
        new ServerContent(new File(folder.getRoot(), "data")).edit("config.json", config -> config.put("enable_daily_prizes", 0));
        super.startGame();
    }

    @Test
    public void backClosesTheOpenDialogElseOffersThePromotionWhoseQuitExits() throws Exception {
        Button.ButtonStyle settings = GameScreen.uiStage.frismoSkin.get("settings", Button.ButtonStyle.class);
        host.tapActor(UiFind.actor(GameScreen.uiStage, a -> a instanceof Button && ((Button) a).getStyle() == settings));
        host.waitFrames(20);
        assertTrue(SettingsDialog.getInstance().isShowing());
        host.back();
        host.waitFrames(20);
        assertFalse(SettingsDialog.getInstance() != null && SettingsDialog.getInstance().isShowing());
        assertNull(PromoShareDialog.getInstance());

        // Nothing open: Back offers the promotion, and Back again closes it.
        host.back();
        host.waitFrames(20);
        assertTrue(PromoShareDialog.getInstance().isShowing());
        assertNotNull(UiFind.label(GameScreen.uiStage, LanguagesManager.getInstance().getString("share_title")));
        host.back();
        host.waitFrames(20);
        assertNull(PromoShareDialog.getInstance());

        // Its Quit ends the game's process.
        host.back();
        host.waitFrames(20);
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("quit")));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNotNull(GameStage.roInstance);
    }
}
