package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.BuyFoodDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.shuffle.ShuffleDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Coins, food and the shuffle's nectar bought with diamonds from the HUD; refused when the diamonds are too few. */
public class BuyWithDiamondsTest extends HudTest {

    static {
        // The shuffle dialog, where nectar is bought, shows three rooms.
        changeContent("rooms.json", content -> {
            JSONArray rooms = content.getJSONArray("rooms");
            JSONArray prices = content.getJSONArray("room_prices");
            for (int id = rooms.length() + 1; id <= ShuffleDialog.ROOM_COUNT; id++) {
                rooms.put(new JSONObject(rooms.getJSONObject(0).toString()).put("id", id));
                prices.put(new JSONObject(prices.getJSONObject(0).toString()).put("room_id", id));
            }
        });
    }

    @Test
    public void coinsNectarAndFoodForDiamonds() throws Exception {
        claimDailyPrize();
        UserData user = UserDataManager.$().userData;
        long coins = user.coin;
        long food = user.food;
        long nectar = user.extraCurrency;
        assertEquals(20, user.feather);

        // 1000 coins for 10 diamonds (config payment_packages, first row)
        tapSeen(field(GameStage.roInstance, "coinBar"));
        tapSeen(field(BuyCoinsDialog.getInstance(), "btn_buy1"));
        assertNull(BuyCoinsDialog.getInstance());
        assertEquals(coins + 1000, user.coin);
        assertEquals(10, user.feather);

        // 10 nectar for 5 diamonds, from the shuffle's "add more"
        tapSeen(GameStage.roInstance.shuffleIconCont.getChildren().first());
        tapSeen(label("Enter"));
        tapSeen(button("ADD More"));
        tapSeen(field(BuyExtraCurrencyDialog.getInstance(), "btn_buy1"));
        assertEquals(nectar + 10, user.extraCurrency);
        assertEquals(5, user.feather);
        host.back();

        // 500 food costs 10 diamonds: refused, and the diamonds shop is offered instead
        tapSeen(field(GameStage.roInstance, "foodBar"));
        tapSeen(field(BuyFoodDialog.getInstance(), "btn_buy1"));
        assertNotNull(BuyFeathersDialog.getInstance());
        assertEquals(food, user.food);
        assertEquals(5, user.feather);

        // Back from the dialogs to the map, and Back there: the game sends what was spent.
        host.back();
        host.back();
        assertNull(BuyFoodDialog.getInstance());
        host.back();
        host.waitUntil(() -> serverUser().optLong("feather") == 5, 600);
        JSONObject me = serverUser();
        assertEquals(coins + 1000, me.getLong("money"));
        assertEquals(nectar + 10, me.getLong("extra_currency"));
        assertEquals(food, me.getLong("food"));
    }
}
