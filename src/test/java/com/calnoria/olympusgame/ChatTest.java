package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;

/** Clan chat: a message sent, one pulled on the timer, a visit to its sender, a sticker pack bought and a sticker sent. */
public class ChatTest extends SocialTest {

    private String clanId;
    private String orion;

    /** The player joined the Olympians since the first start. */
    @Override
    @Before
    public void startGame() throws Exception {
        // The second sticker pack costs 30 diamonds (content chat_stickers); the player starts with 40.
        new ServerContent(folder.newFolder("content")).edit("start.json", start -> start.getJSONObject("user").put("feather", 40));
        firstStart();
        orion = userNamed("Orion");
        clanId = as(me, "search_clan", "search_text=Olympians").getJSONArray("clans").getJSONObject(0).getString("id");
        as(me, "join_clan", "clan_id=" + clanId);
        super.startGame();
    }

    @Test
    public void sendPullVisitAndStickers() throws Exception {
        UserData user = UserDataManager.$().userData;
        claimDailyBonus();
        openChat();
        type("", "Hello gods");
        host.tapActor(button("Send"));
        host.waitUntil(() -> label("Hello gods") != null, 300);
        assertTrue(messages().toString().contains("Hello"));

        // Orion answers; the chat's timer pulls it.
        as(orion, "send_message", "clan_id=" + clanId + "&message_type=message&sender_role=owner&message="
                + URLEncoder.encode(URLEncoder.encode("Hi there", "UTF-8"), "UTF-8"));
        host.waitUntil(() -> label("Hi there") != null, 600);

        // The sender's name in the message opens a visit to their world.
        host.tapActor(label("Orion"));
        tap("Visit");
        host.waitUntil(() -> Global.viewMode == 2 && user.currentFriend != null && orion.equals(user.currentFriend.id), 600);
        closeGiftDialog();
        tapHud(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> Global.viewMode == 1, 600);

        // Stickers: the second pack is bought for diamonds, then one of its stickers is sent.
        openChat();
        host.tapActor(buttonShowing(SimpleScreen.uiStage, "emo-btn"));
        host.waitFrames(20);
        host.tapActor(buttonShowing(SimpleScreen.uiStage, "android/smile-pack2"));
        host.waitFrames(10);
        int diamonds = user.feather;
        host.tapActor(buttonShowing(SimpleScreen.uiStage, "android/unlock-btn"));
        tap("OK");
        host.waitUntil(() -> user.stickerPacksList.contains(2), 300);
        assertEquals(diamonds - 30, user.feather);
        waitForServer(() -> answer("get_user_info_new", "").getJSONObject("user_info").getJSONArray("sticker_packs").toString().contains("2"));
        host.waitFrames(20);
        host.tapActor(imageShowing("chat/sticker/2/5"));
        host.waitUntil(() -> messages().toString().contains("sticker"), 300);
        JSONObject sticker = messages().getJSONObject(0);
        assertEquals("sticker", sticker.getString("type"));
        JSONObject payload = new JSONArray(java.net.URLDecoder.decode(sticker.getString("message"), "UTF-8")).getJSONObject(0);
        assertEquals(2, payload.getInt("pack_id"));
        assertEquals("5", payload.getString("sticker_id"));

        // The diamonds reach the server with the next sync.
        host.back();
        host.back();
        host.waitUntil(() -> ActionManager.$().sendingFeather == 0, 300);
        assertEquals(user.feather, answer("get_user_info_new", "").getJSONObject("user_info").getInt("feather"));
    }

    /** The clan's chat as the server holds it, newest first. */
    private JSONArray messages() {
        try {
            return answer("pull_message", "clan_id=" + clanId + "&timestamp=0").getJSONArray("messages");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Image imageShowing(String drawable) {
        return imageShowing(SimpleScreen.uiStage.getRoot(), SimpleScreen.uiStage.frismoSkin.getDrawable(drawable));
    }

    private static Image imageShowing(com.badlogic.gdx.scenes.scene2d.Group group, com.badlogic.gdx.scenes.scene2d.utils.Drawable d) {
        for (com.badlogic.gdx.scenes.scene2d.Actor a : group.getChildren()) {
            if (a instanceof Image && a.isVisible() && ((Image) a).getDrawable() == d) return (Image) a;
            if (a instanceof com.badlogic.gdx.scenes.scene2d.Group && a.isVisible()) {
                Image i = imageShowing((com.badlogic.gdx.scenes.scene2d.Group) a, d);
                if (i != null) return i;
            }
        }
        return null;
    }
}
