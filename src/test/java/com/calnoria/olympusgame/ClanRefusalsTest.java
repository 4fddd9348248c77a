package com.calnoria.olympusgame;

import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.junit.Test;

/** Joining is refused when the player's rating is too low or the clan banned them; they stay without a clan. */
public class ClanRefusalsTest extends SocialTest {

    @Test
    public void lowRatingAndBanRefuseTheJoin() throws Exception {
        UserData user = UserDataManager.$().userData;
        String daphne = userNamed("Daphne");
        String kallisto = userNamed("Kallisto");
        as(daphne, "add_clan", "name=Elite&icon=flag-2&required_rating=500");
        String closed = as(kallisto, "add_clan", "name=Closed&icon=flag-4").getJSONObject("clan_data").getString("id");
        as(kallisto, "set_role_in_clan", "clan_id=" + closed + "&choosen_user_id=" + user.id + "&message_type=ban&role=ban");

        claimDailyBonus();
        openChat();
        tap("Join");
        join("Elite");
        host.waitUntil(() -> label("You need a rating of 500 to join this clan.") != null, 300);
        host.waitUntil(() -> label("You need a rating of 500 to join this clan.") == null, 600);
        join("Closed");
        host.waitUntil(() -> label("You have been banned from this clan.") != null, 300);
        assertNull(user.clanData);
        assertNull(answer("get_user_info_new", "").getJSONObject("user_info").optJSONObject("clan"));
    }

    /** From the Join tab: searches the clan by name and asks to join it. */
    private void join(String clan) throws Exception {
        // After a clan's page, the Join tab brings the list back.
        if (find(SimpleScreen.uiStage.getRoot(), "Enter a name", TextField.class) == null) tap("Join clan");
        host.waitUntil(() -> label("Olympians") != null, 300);
        type("Enter a name", clan);
        tap("Search");
        host.waitUntil(() -> label("Olympians") == null && label(clan) != null, 300);
        host.tapActor(label(clan));
        tap("Join");
        tap("Yes");
    }
}
