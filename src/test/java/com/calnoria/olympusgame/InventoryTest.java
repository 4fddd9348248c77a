/*
 * Moves one habitat creature to the inventory and back by calling InventoryManager directly, then
 * gives a prize creature straight to the inventory. At each step it checks the cage's two lists,
 * the creatures on stage and the server's saved record. serverCreature searches every cage of the
 * saved state, and onStage matches creature data by identity.
 */
package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Creatures moved to the inventory and back, as the creature dialog, the habitats and the prizes move them. */
public class InventoryTest extends GameTest {

    @Test
    public void creaturesMoveToTheInventoryAndBack() throws Exception {
        CageData cage = UserDataManager.$().getUserCurCage();
        HabitatCreature creature = null;
        // Keeps the last HabitatCreature found among the stage's creatures.
        for (Creature c : GameStage.roInstance.getCreatures()) if (c instanceof HabitatCreature) creature = (HabitatCreature) c;
        CreatureData data = creature.getCreatureData();
        HabitatActor habitat = creature.getHabitatActor();
        // The habitat's item id is kept so the creature can be checked to return to the same
        // habitat.
        String habitatId = data.userItemId;

        LoadingManager.getInstance().showLoading();
        InventoryManager.$().addCreatureToInventory(creature);
        // The creature must move from the cage's birdDataList to inventoryBirdList, leave the
        // stage, and be flagged in the server record.
        host.waitUntil(() -> cage.inventoryBirdList.contains(data), 300);
        assertFalse(cage.birdDataList.contains(data));
        assertFalse(GameStage.roInstance.getCreatures().contains(creature));
        assertEquals(1, serverCreature(data.userBirdId).getInt("inventory"));

        // Back into its habitat, picked on the map.
        InventoryManager.$().setMovingCreatureData(data);
        // The moving creature must be set first; the removal call gives only the target habitat's
        // item id.
        InventoryManager.$().removeCreatureFromInventory(habitat.itemData.userItemId);
        host.waitUntil(() -> cage.birdDataList.contains(data), 300);
        assertFalse(cage.inventoryBirdList.contains(data));
        assertEquals(habitatId, data.userItemId);
        // The creature comes back as a new actor holding the same data object.
        host.waitUntil(() -> onStage(data), 300);
        JSONObject back = serverCreature(data.userBirdId);
        assertEquals(0, back.getInt("inventory"));
        assertEquals(habitatId, back.getString("user_item_id"));

        // A prize creature goes to the inventory, free.
        long coins = UserDataManager.$().userData.coin;
        String[] told = new String[1];
        // The callback receives the shop id of the creature given.
        InventoryManager.$().moveCreatureFromShopToInventory("2", id -> told[0] = id);
        host.waitUntil(() -> told[0] != null, 300);
        assertEquals("2", told[0]);
        // The prize is the newest entry in the cage's inventory list.
        CreatureData prize = cage.inventoryBirdList.get(cage.inventoryBirdList.size() - 1);
        assertEquals("2", prize.birdId);
        assertEquals(1, serverCreature(prize.userBirdId).getInt("inventory"));
        // Neither the client's coins nor the server's money change, because the prize is free.
        assertEquals(coins, UserDataManager.$().userData.coin);
        assertEquals(coins, serverUser(folder.getRoot()).getLong("money"));
    }

    private static boolean onStage(CreatureData data) {
        for (Creature c : GameStage.roInstance.getCreatures()) if (c.getCreatureData() == data) return true;
        return false;
    }

    private JSONObject serverCreature(String userParrotId) throws Exception {
        JSONArray cages = serverUser(folder.getRoot()).getJSONArray("cages");
        for (int i = 0; i < cages.length(); i++) {
            JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
            for (int j = 0; j < parrots.length(); j++) {
                if (parrots.getJSONObject(j).getString("user_parrot_id").equals(userParrotId)) return parrots.getJSONObject(j);
            }
        }
        // Fails the test when no cage in the saved state holds this creature id.
        throw new AssertionError("no creature " + userParrotId + " on the server");
    }
}
