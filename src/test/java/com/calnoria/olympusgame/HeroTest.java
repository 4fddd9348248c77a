/*
 * Drives a level 8 player through unlocking the Griffin with diamonds and placing it in the
 * Olympus cloud habitat. The two start hooks rewrite start.json and shop.json before the game
 * boots, so the Olympus world's first building sits at a known cell and the unlock price is fixed.
 * The test then switches worlds, buys through the shop and unlock dialogs, taps the habitat, and
 * reads the saved server record.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.dialog.HeroUnlockDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HeroTest extends MapPlayer {

    /** A level 8 player who has Olympus, with its Cloud Habitat. */
    @Override
    protected void startPlayer(JSONObject start) throws Exception {
        start.getJSONObject("user").put("level", 8).put("experience", 1500);
        // Listing "olymp" next to "world" gives the new player the Olympus world from the start.
        start.put("first_worlds", new JSONArray().put("world").put("olymp"));
        JSONObject olymp = start.getJSONObject("worlds").getJSONObject("olymp");
        olymp.getJSONArray("items").getJSONObject(0).put("x", 70).put("y", 34);
        addItem(olymp, "141", 60, 24);
    }

    /** The Griffin is unlocked with the genes of a Cerberus and a Hippocampus, or half their diamonds. */
    @Override
    protected void changeCreatures(JSONArray creatures) throws Exception {
        for (int i = 0; i < creatures.length(); i++) {
            JSONObject creature = creatures.getJSONObject(i);
            String id = creature.getString("parrot_id");
            // The Griffin's unlock needs one of creature 11 and one of creature 21.
            if (id.equals("31")) {
                creature.put("unlock_creatures", new JSONArray().put(new JSONObject().put("creature_id", 11).put("count", 1))
                        .put(new JSONObject().put("creature_id", 21).put("count", 1)));
            } else if (id.equals("11") || id.equals("21")) {
                // At 8 diamonds each the two genes cost 16, so the unlock label reads "Unlock for
                // 8", half of that.
                creature.put("buy_price_feather", 8);
            }
        }
    }

    @Test
    public void griffinUnlockedForDiamondsIntoTheCloudHabitat() throws Exception {
        tapMenu(MenuGroup.CONTROLLER_HOME);
        // Tapping home switches worlds, so this waits for Olympus to be the current cage with
        // exactly its one habitat on stage.
        host.waitUntil(() -> UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_OLYMP)
                && GameStage.roInstance.getHabitatList().size() == 1, 600);
        HabitatActor cloud = GameStage.roInstance.getHabitatList().get(0);
        // Prizes shown on arrival in Olympus are claimed so that no dialog covers the shop.
        claimPrizes();
        tapMenu(MenuGroup.CONTROLLER_SHOP);
        host.tapActor(ShopDialog.$().getCreaturesBtn());
        host.tapActor(shopCard(d -> d instanceof ShopBirdData && ((ShopBirdData) d).getTitle().equals("Griffin")));
        host.waitUntil(() -> HeroUnlockDialog.getInstance() != null, 300);
        tapLabel("Unlock for 8");
        tapButton("OK");
        tapButton("Get");
        // The creature is dropped in by tapping the habitat only once the habitat reports it can
        // take it.
        host.waitUntil(cloud::getHabitatForCreature, 300);
        tapItem(cloud);
        // The HUD balance of 12 diamonds is the one the server must reach at the end.
        host.waitUntil(() -> cloud.getHabitatCreatureList().size() == 1 && hudShows("12"), 300);
        // The second cage in the server record holds Olympus, the second of first_worlds; its
        // first creature must be the Griffin, bound to the cloud habitat's item id.
        JSONArray creatures = serverUser().getJSONArray("cages").getJSONObject(1).getJSONArray("parrots");
        assertEquals("31", creatures.getJSONObject(0).getString("parrot_id"));
        assertEquals(cloud.itemData.userItemId, creatures.getJSONObject(0).getString("user_item_id"));

        // Back closes the habitat's menu; Back again, to leave the map, saves the diamonds spent.
        host.waitFrames(30);
        host.back();
        host.back();
        // Polls the saved server state until the diamonds spent are stored.
        waitForServer(() -> serverUser().getInt("feather") == 12);
    }
}
