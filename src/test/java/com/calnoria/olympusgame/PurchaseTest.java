/*
 * Opens the feather shop from the HUD's feather count and taps Buy while the store answers unpaid.
 * The test then waits for the shop and the loading dialog to close, and checks that the count is
 * unchanged both in the game and in the server's saved state.
 */
package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.all;
import static com.calnoria.olympusgame.Scene.claimDailyBonus;
import static com.calnoria.olympusgame.Scene.serverUser;
import static com.calnoria.olympusgame.Scene.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.LoadingDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Test;

/** The store answers unpaid (the billing stand-in): buying diamonds grants nothing and the loading ends. */
public class PurchaseTest extends GameTest {

    @Test
    public void unpaidPurchaseGrantsNothingAndEndsTheLoading() throws Exception {
        // The daily bonus is claimed before the count is read, so the value compared at the end
        // already includes it.
        claimDailyBonus(host);
        int feathers = UserDataManager.$().userData.feather;
        // The HUD shows the feather count as a label holding the plain number; tapping it opens
        // the shop.
        host.tapActor(label(GameStage.roInstance.getHudLayerContainer(), String.valueOf(feathers)));
        host.waitUntil(() -> BuyFeathersDialog.getInstance() != null, 300);
        host.tapActor(label(BuyFeathersDialog.getInstance(), "Buy"));
        // Both dialogs being gone means the purchase flow has finished rather than stalled.
        host.waitUntil(() -> BuyFeathersDialog.getInstance() == null && ui(LoadingDialog.class) == null, 300);
        assertEquals(feathers, UserDataManager.$().userData.feather);
        // The server's saved player must have the same count, so nothing was granted on that side
        // either.
        assertEquals(feathers, serverUser(folder.getRoot()).getInt("feather"));
    }

    private static Label label(com.badlogic.gdx.scenes.scene2d.Group group, String text) {
        // Returns the first label whose text matches exactly, and throws instead of returning null
        // so that the failure names the text it was looking for.
        for (Label label : all(group, Label.class)) if (label.getText().toString().equals(text)) return label;
        throw new AssertionError("no label " + text);
    }
}
