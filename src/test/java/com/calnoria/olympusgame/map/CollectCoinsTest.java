/*
 * Edits start.json before the game loads so one habitat already holds 150 coins and an added
 * habitat holds 60, then collects the first by its bubble and the second by the Collect menu. Each
 * step is checked on the coin total, the HUD text and the habitats' remaining amounts, and after
 * the save on Back, on the server's money and items.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * Job: collect a habitat's coins, from its coin bubble (the starting habitat holds 150 of its 200)
 * and with Collect (an upgraded habitat holds 60, too few for a bubble); the game's next save
 * (sync_cage_data) brings both to the server.
 */
public class CollectCoinsTest extends MapJobTest {

    /**
     * Runs on the data folder before the game reads it, so the game starts with these amounts.
     */
    @Override
    protected void changeData(File data) throws Exception {
        editJson(new File(data, "start.json"), start -> {
            JSONArray items = start.getJSONObject("worlds").getJSONObject("world").getJSONArray("items");
            items.getJSONObject(0).put("collected", 150);
            // The added habitat has the same id, 101, at 22,10 with state 2, holding 60.
            items.put(new JSONObject().put("item_id", "101").put("x", 22).put("y", 10).put("state", 2).put("collected", 60));
        });
    }

    @Test
    public void coinsOfTheBubbleAndOfCollectReachHudAndServer() throws Exception {
        // The added habitat shares id 101 with the first, so it is taken by its position in
        // mItems.
        HabitatActor full = (HabitatActor) item("101"), upgraded = (HabitatActor) GameStage.roInstance.mItems.get(4);
        long coins = UserDataManager.$().userData.coin;
        assertTrue(full.isCoinReady);
        assertFalse(upgraded.isCoinReady);

        tapBubble(full);
        // At least 150 rather than exactly, since the later below-10 checks show amounts can grow
        // again while frames run.
        host.waitUntil(() -> !full.isCoinReady && UserDataManager.$().userData.coin >= coins + 150, 300);
        // The total after the bubble is the baseline for the exact +60 of Collect.
        long afterBubble = UserDataManager.$().userData.coin;
        tapItem(upgraded);
        tapMenu(MenuGroup.CONTROLLER_COLLECTED_COINS);
        host.waitUntil(() -> UserDataManager.$().userData.coin == afterBubble + 60, 300);
        // Both habitats are near empty after collecting; the bound of 10 leaves room for what they
        // produce afterwards.
        assertTrue(full.itemData.collectedAmount < 10);
        assertTrue(upgraded.itemData.collectedAmount < 10);
        host.waitUntil(() -> Utils.formatNumber(afterBubble + 60).equals(hud("coinText")), 300);

        saveOnBack();
        // The server's money must match the client's total exactly once the save has gone through.
        waitForServer(() -> serverUser().getLong("money") == afterBubble + 60);
        assertTrue(serverItem(full.itemData.userItemId).getDouble("collected_amount") < 10);
        assertTrue(serverItem(upgraded.itemData.userItemId).getDouble("collected_amount") < 10);
    }
}
