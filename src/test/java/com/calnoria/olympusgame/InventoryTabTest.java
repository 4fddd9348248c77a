/*
 * Works the shop's Inventory tab through the UI on the default map. Both creatures of the first
 * habitat are moved to the inventory through the creature info dialog; one is placed back into the
 * habitat and the other is sold. After each step the test checks the server's saved record, read
 * through the parrots and parrot helpers.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class InventoryTabTest extends MapPlayer {

    @Test
    public void putAwayThenPlacedBackAndSold() throws Exception {
        HabitatActor habitat = GameStage.roInstance.getHabitatList().get(0);
        // Each pass moves one creature, leaving left creatures in the habitat, so the habitat
        // starts with two and ends empty.
        for (int left = 1; left >= 0; left--) {
            tapItem(habitat);
            tapMenu(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
            host.waitUntil(() -> CreatureInfoDialog.instance != null, 300);
            tapButton("Move");
            tapButton("Inventory");
            // The loop variable is copied because the lambda needs an effectively final value.
            int creatures = left;
            host.waitUntil(() -> habitat.getHabitatCreatureList().size() == creatures, 300);
        }
        // No creature stays on the map, and the server keeps both with the inventory flag set to
        // 1.
        assertEquals(0, GameStage.roInstance.getCreatures().size());
        JSONArray stored = parrots();
        assertEquals(1, stored.getJSONObject(0).getInt("inventory"));
        assertEquals(1, stored.getJSONObject(1).getInt("inventory"));

        CreatureData placed = InventoryManager.$().getInventoryCreatureList().get(0);
        openInventory();
        // The card is matched by identity with the inventory entry picked above.
        host.tapActor(shopCard(d -> d == placed));
        tapButton("Move");
        // The habitat must be waiting for a creature from the inventory before the tap drops it
        // in.
        host.waitUntil(habitat::getMoveFromInventory, 300);
        tapItem(habitat);
        host.waitUntil(() -> habitat.getHabitatCreatureList().size() == 1, 300);
        assertEquals(placed, habitat.getHabitatCreatureList().get(0).getCreatureData());
        JSONObject back = parrot(placed.userBirdId);
        assertEquals(0, back.getInt("inventory"));
        assertEquals(habitat.itemData.userItemId, back.getString("user_item_id"));

        // With one creature placed back, the only inventory entry left is the one sold.
        CreatureData sold = InventoryManager.$().getInventoryCreatureList().get(0);
        long money = serverUser().getLong("money");
        openInventory();
        host.tapActor(shopCard(d -> d == sold));
        tapButton("Sell");
        tapButton("OK");
        host.waitUntil(() -> InventoryManager.$().getInventoryCreatureList().isEmpty(), 300);
        assertEquals(1, parrots().length());
        // Selling deletes the creature from the server record, leaving one, and credits 50 coins;
        // the HUD must then show 1,150.
        assertEquals(money + 50, serverUser().getLong("money"));
        host.waitUntil(() -> hudShows("1,150"), 300);
    }

    private void openInventory() throws InterruptedException {
        // Back until the map's own bar is there again.
        for (int i = 0; i < 3; i++) {
            host.waitFrames(30);
            // Stops pressing Back as soon as the shop button is on the menu bar again, with at
            // most three tries.
            if (GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOP) != null) break;
            host.back();
        }
        tapMenu(MenuGroup.CONTROLLER_SHOP);
        tapLabel("Inventory");
    }

    private JSONArray parrots() throws Exception {
        // The first cage in the server record is the first world's.
        return serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
    }

    private JSONObject parrot(String userBirdId) throws Exception {
        JSONArray all = parrots();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_parrot_id").equals(userBirdId)) return all.getJSONObject(i);
        }
        // Fails the test with the id that was not found.
        throw new AssertionError(userBirdId);
    }
}
