/*
 * Cuts the server's offers down to those rewarded in feather, buys one from the HUD's offer icon,
 * and checks the balances both in the game and on the server. The daily prize is claimed first,
 * since its dialog lies over the map for a new player. Back on the map makes the game send the
 * balances, which are then read from the server's state.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.OfferDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A special offer paid with diamonds, from the HUD's offer icon: it rewards and ends. */
public class DiamondOfferTest extends HudTest {

    static {
        // The player is offered only the diamond offer (content offers: "Farmer pack").
        changeContent("content.json", content -> {
            // Matching offers go into a new array that replaces the old one, so running the block
            // twice gives the same content.
            JSONArray all = content.getJSONArray("offers");
            JSONArray offers = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                // getJSONObject and getString throw if an offer has no reward or currency, and
                // setting up the class then fails.
                if (all.getJSONObject(i).getJSONObject("reward").getString("currency").equals("feather")) offers.put(all.get(i));
            }
            content.put("offers", offers);
        });
    }

    @Test
    public void theOfferRewardsAndEnds() throws Exception {
        claimDailyPrize();
        UserData user = UserDataManager.$().userData;
        long coins = user.coin;
        long food = user.food;
        // field() reaches the icon by reflection. The reference is kept to check later that the
        // icon has left the stage.
        Actor icon = field(GameStage.roInstance, "offerIcon");
        tapSeen(icon);
        assertTrue(OfferDialog.isShowing());
        tapSeen(label(text("buy_now")));
        // The confirm text is the key's format string with the price of 10 put in.
        assertTrue(label(String.format(text("offer_confirm_dialog_text"), 10)).hasParent());
        tapSeen(label(text("ok")));

        // 2000 coins and 300 food for 10 diamonds; the icon goes and the server ends the offer.
        assertEquals(coins + 2000, user.coin);
        assertEquals(food + 300, user.food);
        // Paying 10 leaves 10 feathers out of the 20 held after the daily prize.
        assertEquals(10, user.feather);
        assertFalse(icon.hasParent());
        // Only one offer is left in the content, so the first stored offer is the one bought.
        host.waitUntil(() -> serverUser().optJSONArray("offers").optJSONObject(0).optInt("ended") == 1, 300);

        host.back();
        // Waiting until the server shows 10 feathers proves the sent balances have arrived before
        // money and food are read.
        host.waitUntil(() -> serverUser().optLong("feather") == 10, 600);
        assertEquals(coins + 2000, serverUser().getLong("money"));
        assertEquals(food + 300, serverUser().getLong("food"));
    }
}
