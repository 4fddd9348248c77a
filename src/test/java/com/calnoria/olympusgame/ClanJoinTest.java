/*
 * Walks the clan flow end to end. It searches the Join tab with a name that matches nothing, then
 * with a partial lowercase name, joins, visits a member's world and returns home, then leaves. At
 * the join and the leave it checks both the local UserData and the server. clanInServer reads the
 * server's user info and yields null when the player has no clan.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

import org.junit.Test;

/** Clan: search, join, visit a member, leave. */
public class ClanJoinTest extends SocialTest {

    @Test
    public void searchJoinVisitAMemberAndLeave() throws Exception {
        UserData me = UserDataManager.$().userData;
        claimDailyBonus();
        openChat();
        tap("Join");
        host.waitUntil(() -> label("Olympians") != null, 300);
        // type's first argument is the field's current text, so the later call edits the field
        // that now reads "nobody".
        type("Enter a name", "nobody");
        tap("Search");
        host.waitUntil(() -> label("Olympians") == null, 300);
        type("nobody", "olymp");
        tap("Search");
        // The partial lowercase "olymp" brings the clan back.
        host.waitUntil(() -> label("Olympians") != null, 300);

        host.tapActor(label("Olympians"));
        tap("Join");
        tap("Yes");
        host.waitUntil(() -> me.clanData != null && label("Leave") != null, 300);
        assertEquals("member", me.clanRole);
        assertEquals("Olympians", clanInServer());

        // A member's row offers a visit to their world.
        host.waitFrames(20);
        host.tapActor(label("Orion"));
        tap("Visit");
        // Waits until the game is viewing a friend's world and that friend is the member whose row
        // was tapped.
        host.waitUntil(() -> Global.viewMode == 2 && me.currentFriend != null && "Orion".equals(me.currentFriend.firstName), 600);
        host.waitFrames(30);
        host.back();
        tapHud(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> Global.viewMode == 1, 600);

        openChat();
        host.tapActor(buttonShowing(SimpleScreen.uiStage, SkinConstants.LAYOUT_BTN_INFO));
        tap("Leave");
        tap("Yes");
        host.waitUntil(() -> me.clanData == null, 300);
        // Leaving sets the role to an empty string, not null.
        assertEquals("", me.clanRole);
        assertNull(clanInServer());
        // The id is matched with its quotes so it cannot hit a longer id that contains it.
        assertFalse(answer("search_clan", "search_text=Olympians").getJSONArray("clans").getJSONObject(0)
                .getJSONArray("members").toString().contains("\"" + me.id + "\""));
    }

    private String clanInServer() throws Exception {
        // optJSONObject gives null when the user info has no clan entry, which becomes the null
        // result.
        org.json.JSONObject clan = answer("get_user_info_new", "").getJSONObject("user_info").optJSONObject("clan");
        return clan == null ? null : clan.getString("name");
    }
}
