/*
 * Two other users send the player clan invitations through the server before the game starts. One
 * comes from a clan created for the test, the other from an existing clan. The test rejects the
 * first in the inbox and accepts the second, checking the local UserData and the server's message
 * log after each step. invite builds each message, and row scopes button lookups to one clan's
 * inbox entry.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;

/** The inbox: two clans invited the player since the last start; one invitation is rejected, the other accepted. */
public class ClanInboxTest extends SocialTest {

    @Override
    @Before
    public void startGame() throws Exception {
        // The server calls sit between firstStart and super.startGame, so the game's start already
        // sees both invitations.
        firstStart();
        String orion = userNamed("Orion");
        String daphne = userNamed("Daphne");
        JSONObject olympians = as(orion, "search_clan", "search_text=Olympians").getJSONArray("clans").getJSONObject(0);
        // Creating a clan takes its owner out of the existing clan, which the member count below
        // relies on.
        JSONObject nymphs = as(daphne, "add_clan", "name=Nymphs&icon=flag-3&description=Woods").getJSONObject("clan_data");
        invite(daphne, "Daphne", nymphs);
        invite(orion, "Orion", olympians);
        super.startGame();
    }

    private void invite(String from, String name, JSONObject clan) throws Exception {
        // The extra JSON carries the clan's name, id and icon. It and the accept/reject action
        // list are URL-encoded because they travel inside the query string.
        String extra = new JSONObject().put("clan_name", clan.getString("name")).put("clan_id", clan.getString("id"))
                .put("icon", clan.getString("icon")).toString();
        as(from, "send_inbox_message", "receiver_id=" + me + "&sender_name=" + name + "&type=invite_to_clan&extra="
                + URLEncoder.encode(extra, "UTF-8") + "&actions=" + URLEncoder.encode("[\"accept\",\"reject\"]", "UTF-8"));
    }

    @Test
    public void rejectOneInvitationAndAcceptTheOther() throws Exception {
        UserData user = UserDataManager.$().userData;
        claimDailyBonus();
        // Both invitations are in the message log at start.
        assertEquals(2, user.messageLogDataList.size());
        openChat();
        tap("Inbox");
        host.waitUntil(() -> label("Nymphs") != null && label("Olympians") != null, 300);
        host.waitFrames(30);

        // Looking up Reject inside the row picks that clan's button rather than the other
        // invitation's.
        host.tapActor(find(row("Nymphs"), "Reject", com.badlogic.gdx.scenes.scene2d.ui.TextButton.class));
        tap("OK");
        host.waitUntil(() -> label("Nymphs") == null, 300);
        // Rejecting deletes one message on the server, leaving one.
        assertEquals(1, answer("get_user_info_new", "").getJSONArray("message_log").length());

        host.tapActor(find(row("Olympians"), "Accept", com.badlogic.gdx.scenes.scene2d.ui.TextButton.class));
        tap("OK");
        host.waitUntil(() -> user.clanData != null, 300);
        assertEquals("Olympians", user.clanData.name);
        // Orion, Kallisto and the player: Daphne left the clan for her own.
        assertEquals(3, user.clanData.getClanMembersCount());
        host.waitUntil(() -> label("Leave") != null, 300);
        JSONObject info = answer("get_user_info_new", "");
        assertEquals("Olympians", info.getJSONObject("user_info").getJSONObject("clan").getString("name"));
        // Accepting removes the remaining invitation as well.
        assertEquals(0, info.getJSONArray("message_log").length());
        assertNull(label("Nymphs"));
    }

    /** The inbox row that names this clan. */
    private com.badlogic.gdx.scenes.scene2d.Group row(String clan) {
        // Climbs parents until a Container is reached. The clan's label must exist inside a
        // Container.
        com.badlogic.gdx.scenes.scene2d.Actor a = label(clan);
        while (!(a instanceof com.badlogic.gdx.scenes.scene2d.ui.Container)) a = a.getParent();
        return (com.badlogic.gdx.scenes.scene2d.Group) a;
    }
}
