/*
 * Buys two creatures of the same kind for one habitat. The first comes through the shop's creature
 * tab, the second through the habitat's add-creature control. Afterwards it checks the server's
 * coin balance of 900, that both creatures belong to that habitat, and that the add control is
 * gone. startWorld empties the world's creatures, so the habitat starts with none.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BuyCreatureTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        world.put("creatures", new JSONArray());
    }

    @Test
    public void boughtInTheShopThenWithTheHabitatsPlus() throws Exception {
        HabitatActor habitat = GameStage.roInstance.getHabitatList().get(0);
        tapMenu(MenuGroup.CONTROLLER_SHOP);
        host.tapActor(ShopDialog.$().getCreaturesBtn());
        host.tapActor(shopCard(d -> d instanceof ShopBirdData && ((ShopBirdData) d).getTitle().equals("Centaur")));
        tapButton("Buy");
        // The method reference serves as the poll condition for the first purchase landing in the
        // habitat.
        host.waitUntil(habitat::getHabitatForCreature, 300);
        tapItem(habitat);
        host.waitUntil(() -> habitat.getHabitatCreatureList().size() == 1, 300);

        tapItem(habitat);
        tapMenu(MenuGroup.CONTROLLER_ITEM_ADD_HABITAT_CREATURE);
        host.tapActor(shopCard(d -> d instanceof ShopBirdData && ((ShopBirdData) d).getTitle().equals("Centaur")));
        tapButton("Buy");
        // Waiting for the HUD's 900 as well keeps the server read below from racing the second
        // purchase.
        host.waitUntil(() -> habitat.getHabitatCreatureList().size() == 2 && hudShows("900"), 300);

        JSONObject user = serverUser();
        assertEquals(900, user.getLong("money"));
        JSONArray creatures = user.getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
        assertEquals(2, creatures.length());
        for (int i = 0; i < creatures.length(); i++) {
            assertEquals(habitat.itemData.userItemId, creatures.getJSONObject(i).getString("user_item_id"));
        }
        // With two creatures in the habitat, the menu no longer offers the add-creature button.
        assertTrue(GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_ITEM_ADD_HABITAT_CREATURE) == null);
    }
}
