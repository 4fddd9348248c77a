/*
 * Checks selling and moving on the starting map. A sell of habitat 101 is refused, and the habitat
 * stays both on the map and on the server. Farm 201 is dragged to a new place, which reaches the
 * server after saveOnBack. Selling the farm then removes it and adds 25 coins, seen in the HUD and
 * on the server.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

import org.junit.Test;

/**
 * Job: move the Wheat Farm and sell it; selling the habitat that still holds the two starting
 * creatures is refused.
 */
public class MoveSellTest extends MapJobTest {

    @Test
    public void farmIsMovedAndSoldButTheLivedInHabitatIsNot() throws Exception {
        ItemActor habitat = item("101");
        tapItem(habitat);
        tapMenu(MenuGroup.CONTROLLER_SELL_ITEM);
        tapButton("OK");
        // The first OK confirms the sell. The refusal then shows the localized
        // can_not_sell_habitat text, which the next OK closes.
        host.waitUntil(() -> label(LanguagesManager.getInstance().getString("can_not_sell_habitat")) != null, 300);
        tapButton("OK");
        assertTrue(GameStage.roInstance.mItems.contains(habitat));
        assertNotNull(serverItem(habitat.itemData.userItemId));

        ItemActor farm = item("201");
        int x0 = farm.itemData.x, y0 = farm.itemData.y;
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_ITEM_MOVE);
        dragItem(farm, farm.itemData.x + 4, farm.itemData.y + 6);
        tapMenu(MenuGroup.CONTROLLER_ITEM_REPOSITION_DONE);
        // dragItem only lands within about a cell of its target, so the new place is read back
        // from itemData rather than assumed.
        int x = farm.itemData.x, y = farm.itemData.y;
        assertTrue(x != x0 || y != y0);
        saveOnBack();
        // The server string has the form dir:0,x:..,y:.. For example, a farm now at 26,16 must
        // read dir:0,x:26,y:16.
        waitForServer(() -> ("dir:0,x:" + x + ",y:" + y).equals(serverItem(farm.itemData.userItemId).getString("position")));

        // Coins are read just before the sell, so the 25-coin gain is measured from here.
        long coins = UserDataManager.$().userData.coin;
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_SELL_ITEM);
        tapButton("OK");
        // The sold farm leaves its parent, which marks the end of the sell.
        host.waitUntil(() -> farm.getParent() == null, 300);
        assertNull(item("201"));
        assertEquals(Utils.formatNumber(coins + 25), hud("coinText"));
        assertNull(serverItem(farm.itemData.userItemId));
        assertEquals(coins + 25, serverUser().getLong("money"));
    }
}
