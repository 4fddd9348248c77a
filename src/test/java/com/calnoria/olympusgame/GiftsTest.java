package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.GiftDialog;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Gifts: a received one opened early for diamonds; one sent to a friend while visiting, the next one held back; an empty message. */
public class GiftsTest extends SocialTest {

    private String orion;
    private String daphne;

    /** Orion and Daphne became the player's friends since the first start, and Orion left a gift. */
    @Override
    @Before
    public void startGame() throws Exception {
        firstStart();
        orion = userNamed("Orion");
        daphne = userNamed("Daphne");
        as(me, "add_neighbor", "neighbor_id=" + orion);
        as(me, "add_neighbor", "neighbor_id=" + daphne);
        as(orion, "add_gift_for_friend", "receiver_id=" + me + "&good_id=50&good_type=coin&referenced_item_id=0&message=Enjoy");
        super.startGame();
    }

    @Test
    public void openEarlySendAndTheNextOneWaits() throws Exception {
        UserData user = UserDataManager.$().userData;
        claimDailyBonus();
        renameFirst("Tester");

        // The basket's bubble opens the gifts; this one can be opened early for diamonds.
        // Diamonds not yet synced (as a daily diamond prize leaves them) stay counted through it.
        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, 3, false);
        tapBubble(basket());
        // Back closes the gifts, and the bubble opens them again.
        host.back();
        host.waitUntil(() -> Scene.ui(GiftDialog.class) == null, 300);
        tapBubble(basket());
        long coins = user.coin;
        int diamonds = user.feather;
        tapLabel("Speed up");
        tap("OK");
        host.waitUntil(() -> user.coin == coins + 50, 300);
        assertEquals(diamonds - user.configData.giftClaimFeather, user.feather);
        assertEquals(3 - user.configData.giftClaimFeather, ActionManager.$().sendingFeather);
        assertEquals(0, info(me).getJSONObject("user_gifts").length());
        assertNotNull(label("You got 50 coins!"));
        tap("OK");

        // Visiting Orion, the first visit offers a gift with a message.
        visit("Orion");
        type("Write a message to your friend", "Thanks!");
        tapLabel("Put");
        host.waitUntil(() -> giftsOf(orion).length() == 1, 300);
        assertEquals("Thanks!", giftsOf(orion).getJSONObject(0).getString("message"));
        assertEquals(me, giftsOf(orion).getJSONObject(0).getString("sender_id"));

        // The next gift to the same friend has to wait: back in Orion's world his basket offers none.
        tapHud(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> Global.viewMode == 1, 600);
        visit("Orion");
        assertNull(bubble(basket()));

        // Daphne's basket does: the message left as its hint goes as an empty one.
        tapHud(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> Global.viewMode == 1, 600);
        visit("Daphne");
        tapBubble(basket());
        tapLabel("Put");
        host.waitUntil(() -> giftsOf(daphne).length() == 1, 300);
        assertEquals("", giftsOf(daphne).getJSONObject(0).getString("message"));
    }

    private void visit(String friend) throws Exception {
        tapHud(MenuGroup.CONTROLLER_FRIENDS);
        Actor row = label(friend);
        while (!(row instanceof com.badlogic.gdx.scenes.scene2d.ui.Stack)) row = row.getParent();
        host.tapActor(find((com.badlogic.gdx.scenes.scene2d.ui.Stack) row, "Visit", com.badlogic.gdx.scenes.scene2d.ui.TextButton.class));
        host.waitUntil(() -> Global.viewMode == 2 && friend.equals(UserDataManager.$().userData.currentFriend.firstName), 600);
        host.waitFrames(30);
    }

    private static Actor bubble(GiftActor basket) {
        for (Actor c : basket.getChildren()) if (c instanceof BuildingBubbleActor) return c;
        return null;
    }

    private void tapBubble(GiftActor basket) throws Exception {
        Actor bubble = bubble(basket);
        assertNotNull(bubble);
        // The bubble group has no size of its own; its picture is its first child.
        Actor picture = ((com.badlogic.gdx.scenes.scene2d.Group) bubble).getChildren().first();
        bringIntoView(picture);
        host.tapActor(picture);
        host.waitFrames(20);
    }

    private static GiftActor basket() {
        for (ItemActor a : GameStage.roInstance.mItems) if (a instanceof GiftActor) return (GiftActor) a;
        return null;
    }

    private JSONObject info(String userId) throws Exception {
        return as(userId, "get_user_info_new", "").getJSONObject("user_info");
    }

    /** The gifts in a user's basket, as the server holds them. */
    private JSONArray giftsOf(String userId) {
        try {
            JSONObject baskets = info(userId).getJSONObject("user_gifts");
            return baskets.length() == 0 ? new JSONArray() : baskets.getJSONArray(baskets.keys().next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
