package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Test;

/** What a start wins (the daily prize) is the player's at the next start, with no Back press in between. */
public class KeptAtNextStartTest extends HudTest {

    @Test
    public void theDailyPrizeIsKept() throws Exception {
        // 1,000 coins to start with (start.json) and the prize's 100.
        claimDailyPrize();
        assertEquals(1100, UserDataManager.$().userData.coin);
        startAgain(NextStart.class);
    }

    public static class NextStart extends LaterStart {
        @Test
        public void onTheHudAndOnTheServer() throws Exception {
            Label coins = field(GameStage.roInstance, "coinText");
            host.waitUntil(() -> coins.getText().toString().equals("1,100"), 300);
            assertEquals(1100, serverUser().getLong("money"));
        }
    }
}
