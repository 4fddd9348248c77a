/*
 * Plays a shop purchase through the map UI and checks its result in three places: the actors on
 * the map, the HUD text and the server's stored data. The habitat half waits on the buy
 * controller, moves the item and confirms it. It then reads back where the item landed, its build
 * state and the coins. The statue half reuses the coin figure and item count left after the
 * habitat, so it only passes if cancelling leaves both exactly as they were.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONObject;
import org.junit.Test;

/** Job: buy a habitat in the shop, drag it to its place and confirm; buy a statue and cancel it. */
public class ShopBuyTest extends MapJobTest {

    @Test
    public void habitatIsBoughtWhereDraggedAndACancelledStatueIsNot() throws Exception {
        // The starting coins are read before any purchase, so every later coin check is this
        // figure minus the habitat's 100.
        long coins = UserDataManager.$().userData.coin;
        openShop("Habitats");
        buyInShop("101");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_DONE_BUY), 300);
        ItemActor habitat = MenuGroup.instance.getActiveItemActor();
        int startX = habitat.itemData.x;
        // The target is four tiles right on the same row, but only a change of x is asserted, so
        // the landed x and y are read back after the drag rather than assumed.
        dragItem(habitat, startX + 4, habitat.itemData.y);
        int x = habitat.itemData.x, y = habitat.itemData.y;
        assertNotEquals(startX, x);
        tapMenu(MenuGroup.CONTROLLER_DONE_BUY);
        // Both conditions are needed: serverItem below looks the habitat up by its userItemId.
        host.waitUntil(() -> GameStage.roInstance.mItems.contains(habitat) && habitat.itemData.userItemId != null, 300);

        // On the map where it was dropped, building (its timer shown); paid on the HUD and the server.
        assertEquals(x, habitat.itemData.x);
        assertTrue(habitat.isProgressBarShown);
        assertEquals(Utils.formatNumber(coins - 100), hud("coinText"));
        JSONObject bought = serverItem(habitat.itemData.userItemId);
        // For example x 14 and y 9 must be stored as "dir:1,x:14,y:9".
        assertEquals("dir:1,x:" + x + ",y:" + y, bought.getString("position"));
        // State 0 with a positive time left means the build has started but is not finished.
        assertEquals(0, bought.getInt("state"));
        assertTrue(bought.getInt("state_change_time_array") > 0);
        assertEquals(coins - 100, serverUser().getLong("money"));

        // Taken after the habitat is placed, so the statue checks compare against a map that
        // already holds it.
        int items = GameStage.roInstance.mItems.size();
        openShop("Decor");
        buyInShop("901");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_CANCEL_BUY), 300);
        ItemActor statue = MenuGroup.instance.getActiveItemActor();
        tapMenu(MenuGroup.CONTROLLER_CANCEL_BUY);
        // Cancelling gives no state to wait on, so a fixed number of frames passes instead.
        host.waitFrames(30);

        assertNull(statue.getParent());
        assertFalse(GameStage.roInstance.mItems.contains(statue));
        assertEquals(items, GameStage.roInstance.mItems.size());
        // Still minus 100: the cancelled statue cost nothing.
        assertEquals(Utils.formatNumber(coins - 100), hud("coinText"));
        assertEquals(coins - 100, serverUser().getLong("money"));
        // The server's cage item list must match the client's count, so the statue never reached
        // the server.
        assertEquals(items, ask("get_cage_info_new", "").getJSONObject("items").getJSONArray("item_id").length());
    }
}
