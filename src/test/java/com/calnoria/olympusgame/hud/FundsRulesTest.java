package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.BuyFoodDialog;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.UserDataManager;

import org.junit.Test;

/**
 * The check every purchase passes (AvailableFundsSpendingManager): the balance must cover the
 * price; when it does not, the shop of that currency is offered, food having none; a confirmed
 * spend that the player cancels spends nothing.
 */
public class FundsRulesTest extends HudTest {

    private final StringBuilder answers = new StringBuilder();

    private final AvailableFundsSpendingManager.AvailableFundsCheckListner listener = new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
        @Override
        public void hasSufficientFunds() {
            answers.append("enough ");
        }

        @Override
        public void hasNoSufficientFunds() {
            answers.append("short ");
        }

        @Override
        public void confirmDialogCancel() {
            answers.append("cancelled ");
        }
    };

    @Test
    public void theBalanceMustCoverThePrice() throws Exception {
        claimDailyPrize();
        UserData user = UserDataManager.$().userData;
        check(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, user.feather, BuyFeathersDialog.class);
        check(AvailableFundsSpendingManager.FUND_TYPE_COIN, (int) user.coin, BuyCoinsDialog.class);
        check(AvailableFundsSpendingManager.FUND_TYPE_EXTRA_CURRENCY, (int) user.extraCurrency, BuyExtraCurrencyDialog.class);
        check(AvailableFundsSpendingManager.FUND_TYPE_FOOD, (int) user.food, null);
        assertNull(first(BuyFoodDialog.class));

        // Asked first, and cancelled: nothing is checked or spent.
        answers.setLength(0);
        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_COIN, 10, true, listener);
        assertNotNull(label(String.format(text("pay_coin"), 10)));
        tapSeen(label(text("cancel")));
        assertEquals("cancelled ", answers.toString());
    }

    /** The whole balance is enough; one more is short, and the currency's shop (if any) opens. */
    private void check(int fundType, int balance, Class<? extends Actor> shop) throws Exception {
        answers.setLength(0);
        AvailableFundsSpendingManager.checkForFundAvailability(fundType, balance, listener);
        assertEquals("enough ", answers.toString());
        if (shop != null) assertNull(first(shop));
        AvailableFundsSpendingManager.checkForFundAvailability(fundType, balance + 1, listener);
        assertEquals("enough short ", answers.toString());
        if (shop != null) {
            assertNotNull(await(() -> first(shop)));
            host.back();
            host.waitUntil(() -> first(shop) == null, 60);
        }
    }
}
