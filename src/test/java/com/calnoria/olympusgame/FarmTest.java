/*
 * Plants a wheat contract on the world's first farm, speeds it up with diamonds and harvests it,
 * checking the game and the server after each step. Server checks go through waitForServer because
 * the game sends its requests asynchronously. farmOnServer looks the farm up again by user item id
 * on each call, so every check sees fresh server state.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.FarmContractDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;
import org.junit.Test;

public class FarmTest extends MapPlayer {

    @Test
    public void wheatPlantedSpedUpAndHarvested() throws Exception {
        FoodActor farm = GameStage.roInstance.getFoodActorList().get(0);
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_FARM_CONTRACTS);
        // Waits for the contract dialog to open, then gives it 20 frames before tapping "Wheat".
        host.waitUntil(FarmContractDialog::isOpened, 300);
        host.waitFrames(20);
        tapLabel("Wheat");
        tapButton("OK");
        // Planting puts the farm into the grow state and changes the HUD to 1,090. On the server,
        // food_state must reach 1 with contract 1.
        host.waitUntil(() -> farm.itemData.foodItemState == FoodActor.STATE_FOOD_GROW && hudShows("1,090"), 300);
        waitForServer(() -> farmOnServer().getInt("food_state") == 1);
        assertEquals(1, farmOnServer().getInt("contract"));
        // The remaining grow time is sampled, and it must be lower after 130 frames, showing the
        // timer runs.
        int left = farm.itemData.foodGrowTime;
        host.waitFrames(130);
        assertTrue(farm.itemData.foodGrowTime < left);

        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_FOOD_GROW_SPEED_UP);
        host.waitUntil(() -> SpeedUpOrBoostDialogNew.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnUseDiamonds);
        // Paying diamonds moves the farm to the harvest state and the HUD shows 19.
        host.waitUntil(() -> farm.itemData.foodItemState == FoodActor.STATE_FOOD_HARVEST && hudShows("19"), 300);
        // A food_end at or before now, in epoch seconds, shows the server also applied the
        // speed-up.
        waitForServer(() -> farmOnServer().getLong("food_end") <= System.currentTimeMillis() / 1000);

        // Tapping the ready farm harvests it: the HUD shows 230 and the farm returns to its start
        // state.
        tapItem(farm);
        host.waitUntil(() -> hudShows("230"), 300);
        assertEquals(FoodActor.STATE_START_GROW, farm.itemData.foodItemState);

        // The food total is only checked on the server after leaving the map, and food_state must
        // be back to 0.
        leaveMap();
        waitForServer(() -> serverUser().getLong("food") == 230);
        assertEquals(0, farmOnServer().getInt("food_state"));
    }

    /**
     * Finds the first farm's record among the first cage's items by user_item_id; no match fails
     * with that id.
     */
    private JSONObject farmOnServer() throws Exception {
        FoodActor farm = GameStage.roInstance.getFoodActorList().get(0);
        org.json.JSONArray items = serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("user_item_id").equals(farm.itemData.userItemId)) return items.getJSONObject(i);
        }
        throw new AssertionError(farm.itemData.userItemId);
    }
}
