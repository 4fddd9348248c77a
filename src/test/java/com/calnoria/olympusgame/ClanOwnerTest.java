package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.data.ClanMemberData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.ClanManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Clan: create (costs coins), edit, and as owner promote, demote, kick and ban members. */
public class ClanOwnerTest extends SocialTest {

    /** The player has built a clan hall since the first start. */
    @Override
    @Before
    public void startGame() throws Exception {
        firstStart();
        String hall = as(me, "buy_item", "item_id=801&position=dir:1,x:22,y:10").getJSONObject("item").getString("user_item_id");
        as(me, "item_build_speedup", "user_item_id=" + hall);
        as(me, "change_user_item_state", "user_item_id=" + hall + "&state=1");
        super.startGame();
    }

    @Test
    public void createEditPromoteDemoteKickAndBan() throws Exception {
        UserData user = UserDataManager.$().userData;
        claimDailyBonus();
        renameFirst("Tester");
        openChat();
        tap("Join");
        tap("Create clan");
        type("Clan name", "Titans");
        type("Description", "Old gods");
        // A level above 100 is refused before anything is paid.
        type("0", "150");
        long coins = user.coin;
        host.tapActor(label("500"));
        host.waitUntil(() -> label("The highest level is 100.") != null, 100);
        type("150", "5");
        host.tapActor(label("500"));
        tap("OK");
        host.waitUntil(() -> user.clanData != null && label("Edit") != null, 300);
        assertEquals("owner", user.clanRole);
        assertEquals(coins - 500, user.coin);
        JSONObject clan = myClan();
        assertEquals("Titans", clan.getString("name"));
        assertEquals(5, clan.getInt("required_rating"));

        tap("Edit");
        type("Old gods", "Older gods");
        tap("Invite only");
        tap("Save");
        host.waitUntil(() -> "Older gods".equals(user.clanData.description) && ClanDialog.isOpened(), 300);
        clan = myClan();
        assertEquals("Older gods", clan.getString("description"));
        assertEquals(2, clan.getInt("clan_type_id"));

        // Two players join; the chat's pull brings them into the clan.
        String daphne = userNamed("Daphne");
        String kallisto = userNamed("Kallisto");
        as(daphne, "join_clan", "clan_id=" + user.clanData.clanId);
        as(kallisto, "join_clan", "clan_id=" + user.clanData.clanId);
        host.waitUntil(() -> user.clanData.getClanMembersCount() == 3, 600);
        tap("Search");
        tap("My clan");
        tap("Leave");
        assertNotNull(label("You own this clan. You can leave it only when no other members are left."));

        member("Daphne", "Promote");
        host.waitUntil(() -> "co_owner".equals(role(daphne)), 300);
        member("Daphne", "Demote");
        host.waitUntil(() -> "member".equals(role(daphne)), 300);
        member("Daphne", "Kick out");
        host.waitUntil(() -> user.clanData.getClanMembersCount() == 2, 300);
        // Daphne, out of any clan now, is invited from the friends' community list.
        ClanDialog.close_();
        tapHud(com.calnoria.olympusgame.actor.menugroup.MenuGroup.CONTROLLER_FRIENDS);
        host.tapActor(button("Community"));
        host.waitUntil(() -> label("Daphne") != null, 300);
        tap("Invite");
        tap("OK");
        host.waitUntil(() -> inbox(daphne).length() == 1, 300);
        assertEquals("invite_to_clan", inbox(daphne).getJSONObject(0).getString("type"));
        assertEquals(user.clanData.clanId, inbox(daphne).getJSONObject(0).getJSONObject("extra").getString("clan_id"));
        host.back();

        // Ban sits below Kick in the member's popup, which opens downward from the row; on this
        // 1280x720 screen it falls below the screen's edge. What its button runs:
        ClanMemberData target = null;
        for (ClanMemberData m : user.clanData.getMembersDataList()) if (m.userId.equals(kallisto)) target = m;
        ClanManager.$().promoteOrDemoteUser(user.clanData, target, "ban", "ban", user.clanData.clanId);
        host.waitUntil(() -> user.clanData.getClanMembersCount() == 1 && user.clanData.bannedUsersList.contains(kallisto), 300);
        clan = myClan();
        assertEquals(1, clan.getJSONArray("members").length());
        assertEquals(kallisto, clan.getJSONArray("banned_users").getString(0));
        assertEquals("banned_user", as(kallisto, "join_clan", "clan_id=" + user.clanData.clanId).getString("status"));

        // The coins the clan cost reach the server with the next sync.
        host.back();
        host.back();
        host.waitUntil(() -> ActionManager.$().sendingMoney == 0, 300);
        assertEquals(user.coin, answer("get_user_info_new", "").getJSONObject("user_info").getLong("money"));
    }

    /** The owner opens a member's row in the clan (the dialog closes after each action) and confirms one of its actions. */
    private void member(String name, String action) throws Exception {
        if (!ClanDialog.isOpened()) {
            openChat();
            host.waitFrames(30);
            host.tapActor(buttonShowing(SimpleScreen.uiStage, SkinConstants.LAYOUT_BTN_INFO));
        }
        tap("My clan");
        host.waitUntil(() -> find(ClanDialog.$(), name, Label.class) != null, 300);
        // The member's row in the dialog (the chat may show the same name).
        Label row = find(ClanDialog.$(), name, Label.class);
        // Up in the list, so that the popup opening below it stays on the screen.
        scrollIntoView(row, 0.85f);
        host.tapActor(row);
        // The popup opens downward from the row and may reach past the screen's bottom edge.
        tapOnScreen(action);
        tap("Yes");
    }

    private JSONArray inbox(String userId) {
        try {
            return as(userId, "get_user_info_new", "").getJSONArray("message_log");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject myClan() throws Exception {
        return answer("get_user_info_new", "").getJSONObject("user_info").getJSONObject("clan");
    }

    private String role(String userId) {
        try {
            JSONArray members = myClan().getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getString("user_id").equals(userId)) return members.getJSONObject(i).getString("role");
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
