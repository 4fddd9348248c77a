package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.UserInfoDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.junit.Test;

/**
 * The daily prize is offered only when the config enables it (here it does not), and the server
 * gives it once a day: a second claim is refused, shown as an error, and grants nothing.
 */
public class DailyPrizeRulesTest extends HudTest {

    static {
        changeContent("config.json", config -> config.put("enable_daily_prizes", 0));
    }

    @Test
    public void offeredWhenEnabledAndGivenOnceADay() throws Exception {
        host.waitFrames(30);
        assertNull(first(DailyPrizesDialog.class));
        assertNull(first(UserInfoDialog.class));

        // The prizes as the start would offer them: the first claim pays.
        long coins = UserDataManager.$().userData.coin;
        SimpleScreen.uiStage.addActor(new DailyPrizesDialog());
        claimDailyPrize();
        assertEquals(coins + 100, UserDataManager.$().userData.coin);

        // Again the same day: refused.
        DailyPrizesDialog again = new DailyPrizesDialog();
        SimpleScreen.uiStage.addActor(again);
        tapSeen(label("Claim").getParent());
        assertNotNull(label(text("error_data")));
        assertTrue(again.hasParent());
        assertEquals(coins + 100, UserDataManager.$().userData.coin);
    }
}
