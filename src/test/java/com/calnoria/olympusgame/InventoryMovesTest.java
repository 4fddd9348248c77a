package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.serverUser;
import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A prize creature moved from the shop to the inventory, as the prizes move it. */
public class InventoryMovesTest extends GameTest {

    @Test
    public void aPrizeCreatureGoesToTheInventoryFree() throws Exception {
        CageData cage = UserDataManager.$().getUserCurCage();
        long coins = UserDataManager.$().userData.coin;
        String[] told = new String[1];
        InventoryManager.$().moveCreatureFromShopToInventory("2", id -> told[0] = id);
        host.waitUntil(() -> told[0] != null, 300);
        assertEquals("2", told[0]);
        CreatureData prize = cage.inventoryBirdList.get(cage.inventoryBirdList.size() - 1);
        assertEquals("2", prize.birdId);
        assertEquals(1, serverCreature(prize.userBirdId).getInt("inventory"));
        assertEquals(coins, UserDataManager.$().userData.coin);
        assertEquals(coins, serverUser(folder.getRoot()).getLong("money"));
    }

    private JSONObject serverCreature(String userParrotId) throws Exception {
        JSONArray cages = serverUser(folder.getRoot()).getJSONArray("cages");
        for (int i = 0; i < cages.length(); i++) {
            JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
            for (int j = 0; j < parrots.length(); j++) {
                if (parrots.getJSONObject(j).getString("user_parrot_id").equals(userParrotId)) return parrots.getJSONObject(j);
            }
        }
        throw new AssertionError("no creature " + userParrotId + " on the server");
    }
}
