/*
 * Starts a new player with the config's question about age and gender switched on, answers it by
 * typing and ticking a box, and checks that the server keeps both answers. The daily prize is then
 * claimed, and the test checks the coins and the day the server marks as taken. The static block
 * edits config.json before the game starts; the steps then wait on the screen through the HudTest
 * helpers.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.UserInfoDialog;
import com.calnoria.olympusgame.manager.UserDataManager;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** At the start the config offers the daily prize and asks the player's age and gender. */
public class DailyPrizeTest extends HudTest {

    static {
        // Only enable_user_info changes; the daily prize keeps the shared content's setting, so
        // both dialogs open at the start.
        changeContent("config.json", config -> config.put("enable_user_info", 1));
    }

    @Test
    public void theDailyPrizeIsClaimedAndTheAgeAndGenderSent() throws Exception {
        // Both come at the start; the question is in front.
        UserInfoDialog question = await(() -> first(UserInfoDialog.class));
        assertNotNull(first(DailyPrizesDialog.class));
        // first looks front first, so it finds the question's age field lying over the prize
        // dialog.
        tapSeen(first(TextField.class));
        type("27");
        assertEquals("27", first(TextField.class).getText());
        // maleBox finds the box by the text beside it, not by its place in the dialog.
        CheckBox male = maleBox();
        tapSeen(male);
        assertEquals(true, male.isChecked());
        tapSeen(label(text("user_info_dialog_accept_button_text")).getParent());
        // serverUser reads the file the server writes after each request, so the answers are read
        // only once the dialog has left.
        host.waitUntil(() -> question.getParent() == null, 300);
        JSONObject me = serverUser();
        assertEquals(27, me.getInt("age"));
        // Ticking the Male box is stored on the server as gender 1.
        assertEquals(1, me.getInt("gender"));

        // Today's prize, 100 coins (content daily_prizes); the server marks it taken today.
        long coins = UserDataManager.$().userData.coin;
        claimDailyPrize();
        assertEquals(coins + 100, UserDataManager.$().userData.coin);
        // The server stamps prize_day with the UTC date in the form LocalDate.toString gives.
        assertEquals(LocalDate.now(ZoneOffset.UTC).toString(), serverUser().getString("prize_day"));
        assertNull(first(DailyPrizesDialog.class));
    }

    /** The box next to "Male". */
    private CheckBox maleBox() throws Exception {
        CheckBox male = null;
        for (com.badlogic.gdx.scenes.scene2d.Actor a : label(text("user_info_dialog_gender_male")).getParent().getChildren()) {
            // The male == null test keeps the first box in the row, so a later box cannot replace
            // it.
            if (a instanceof CheckBox && male == null) male = (CheckBox) a;
        }
        // Null when the row holds no CheckBox.
        return male;
    }
}
