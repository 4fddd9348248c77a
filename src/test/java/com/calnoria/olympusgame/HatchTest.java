/*
 * Hatches three eggs from the nursery one after another, each sped up with diamonds. The first is
 * adopted into another habitat, the second goes to the inventory because no habitat has room, and
 * the third is sold. speedUpFirstEgg always takes the nursery's first egg, so the list order
 * decides which egg each step handles. Each step is checked against the nursery list and the
 * server's parrot records.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HatchTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        // Index 2 of the start world's items is used both for setting that item's state to 2 and
        // as the eggs' item reference.
        int nursery = 2;
        world.getJSONArray("items").getJSONObject(nursery).put("state", 2);
        // addItem returns the new item's index, which Nessus below uses as its item reference.
        int other = addItem(world, "101", 55, 19);
        JSONArray creatures = world.getJSONArray("creatures");
        // Nessus already occupies the other habitat, so adopting the first egg there brings its
        // count to two.
        creatures.put(new JSONObject().put("parrot_id", "1").put("item", other).put("name", "Nessus"));
        for (String name : new String[] {"Pholus", "Asbolus", "Cyllarus"}) {
            creatures.put(new JSONObject().put("parrot_id", "1").put("item", nursery).put("stage", "egg").put("name", name));
        }
    }

    @Test
    public void hatchedIntoAHabitatIntoTheInventoryAndSold() throws Exception {
        NurseryActor nursery = GameStage.roInstance.getNurseryActor();
        HabitatActor other = GameStage.roInstance.getHabitatList().get(1);
        // All three eggs must start in the nursery.
        assertEquals(3, nursery.getNurseryCreatures().size());

        HabitatCreature egg = speedUpFirstEgg();
        tapButton("Adopt");
        // Adopting marks the other habitat as awaiting the creature; tapping it places the
        // creature.
        host.waitUntil(other::getMoveCreature, 300);
        tapItem(other);
        host.waitUntil(() -> other.getHabitatCreatureList().size() == 2, 300);
        assertEquals(2, nursery.getNurseryCreatures().size());
        host.waitUntil(() -> hudShows("19"), 300);
        JSONObject hatched = parrot(egg);
        // The hatched egg's server record must be in the teenage stage and belong to the other
        // habitat.
        assertEquals("teenage", hatched.getString("stage"));
        assertEquals(other.itemData.userItemId, hatched.getString("user_item_id"));

        // No habitat has room for the next one: it goes to the inventory.
        egg = speedUpFirstEgg();
        tapButton("Adopt");
        tapButton("Move");
        // With no room anywhere, Move puts the creature in the inventory, and its server record
        // gets inventory 1.
        host.waitUntil(() -> InventoryManager.$().getInventoryCreatureList().size() == 1, 300);
        assertEquals(1, nursery.getNurseryCreatures().size());
        assertEquals(1, parrot(egg).getInt("inventory"));

        egg = speedUpFirstEgg();
        // Money is read before the sale, which must add exactly 50 and leave five parrot records
        // on the server. Then the HUD must show 17.
        long money = serverUser().getLong("money");
        tapButton("Sell");
        host.waitUntil(() -> nursery.getNurseryCreatures().isEmpty(), 300);
        assertEquals(money + 50, serverUser().getLong("money"));
        assertEquals(5, parrots().length());
        host.waitUntil(() -> hudShows("17"), 300);
    }

    /** Opens the nursery's first egg, pays diamonds for it to grow at once; its hatch dialog opens. */
    private HabitatCreature speedUpFirstEgg() throws InterruptedException {
        NurseryActor nursery = GameStage.roInstance.getNurseryActor();
        // The egg is taken before any tap, because the nursery list shrinks once the egg hatches
        // and is placed.
        HabitatCreature egg = nursery.getNurseryCreatures().get(0);
        // 30 frames pass before the nursery is tapped, and 20 more once the speed-up dialog
        // exists.
        host.waitFrames(30);
        tapItem(nursery);
        tapMenu(MenuGroup.CONTROLLER_EGG_HATCH_DIALOG);
        host.waitUntil(() -> SpeedUpOrBoostDialogNew.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnUseDiamonds);
        host.waitUntil(() -> EggHatchDialog.instance != null, 300);
        return egg;
    }

    private JSONArray parrots() throws Exception {
        return serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
    }

    /**
     * Finds a creature's server record by matching user_parrot_id against its userBirdId; no match
     * fails with that id.
     */
    private JSONObject parrot(HabitatCreature creature) throws Exception {
        JSONArray all = parrots();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_parrot_id").equals(creature.getCreatureData().userBirdId)) return all.getJSONObject(i);
        }
        throw new AssertionError(creature.getCreatureData().userBirdId);
    }
}
