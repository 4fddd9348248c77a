package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingstub.BillingStandIn;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.LoadingDialog;
import com.calnoria.olympusgame.dialog.OfferDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.tapjoy.Tapjoy;

import org.junit.Test;

import java.util.Arrays;

/**
 * What is paid with money goes to the store's billing stand-in, which answers unpaid: the special
 * offer and a diamond pack. The "earn diamonds" button opens the Tapjoy offer wall.
 */
public class MoneyOfferTest extends HudTest {

    @Test
    public void unpaidPurchasesGrantNothing() throws Exception {
        claimDailyPrize();
        UserData user = UserDataManager.$().userData;
        long coins = user.coin;
        int diamonds = user.feather;

        // The special offer "Starter pack", $0.99 (content offers)
        Actor icon = field(GameStage.roInstance, "offerIcon");
        tapSeen(icon);
        assertTrue(OfferDialog.isShowing());
        tapSeen(label(text("buy_now")));
        assertEquals(Arrays.asList("offer_starter"), BillingStandIn.requests);
        host.waitFrames(10);
        assertTrue(icon.hasParent());

        // 20 diamonds for $1.49 (config payment_packages)
        tapSeen(field(GameStage.roInstance, "columnBar"));
        tapSeen(field(BuyFeathersDialog.getInstance(), "btn_buy1"));
        assertEquals(Arrays.asList("offer_starter", "bone_opt_1"), BillingStandIn.requests);
        host.waitUntil(() -> first(LoadingDialog.class) == null && BuyFeathersDialog.getInstance() == null, 300);
        assertEquals(diamonds, user.feather);
        assertEquals(coins, user.coin);

        tapSeen(field(GameStage.roInstance, "columnBar"));
        tapSeen(field(BuyFeathersDialog.getInstance(), "btnEarnDiamonds"));
        assertTrue(Tapjoy.calls.contains("showContent Offerwall Placement"));

        host.back();
        host.back();
        // Back on the map sends what changed: only the daily prize's coins.
        host.waitUntil(() -> serverUser().optLong("money") == coins, 600);
        assertEquals(diamonds, serverUser().getInt("feather"));
    }
}
