package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.BreedPopup;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.dialog.CrossTypeBreedingDialog;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** What the creature jobs refuse: too little food, coins or diamonds, a young parent, a full nursery. */
public class RefusalsTest extends MapPlayer {

    @Override
    protected void startPlayer(JSONObject start) throws Exception {
        start.getJSONObject("user").put("food", 3).put("feather", 0);
    }

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        JSONArray creatures = world.getJSONArray("creatures");
        for (int i = 0; i < creatures.length(); i++) {
            creatures.getJSONObject(i).put("upgrade_level", 4);
        }
        int nursery = 2;
        for (String name : new String[] {"Pholus", "Asbolus"}) {
            creatures.put(new JSONObject().put("parrot_id", "1").put("item", nursery).put("stage", "egg").put("name", name));
        }
        addItem(world, "301", 75, 39);
        int other = addItem(world, "101", 55, 19);
        creatures.put(new JSONObject().put("parrot_id", "1").put("item", other).put("name", "Nessus"));
    }

    /**
     * Centaurs cost 2000 coins and hatch in half an hour; any child (two Centaurs may have a
     * Pegasus too) is bred at once.
     */
    @Override
    protected void changeCreatures(JSONArray creatures) throws Exception {
        for (int i = 0; i < creatures.length(); i++) {
            creatures.getJSONObject(i).put("breed_period", 0);
        }
        creatures.getJSONObject(0).put("price", 2000).put("egg_period", 30);
    }

    @Test
    public void refused() throws Exception {
        GameStage stage = GameStage.roInstance;
        HabitatActor habitat = stage.getHabitatList().get(0);
        int stored = parrots().length();

        // Feeding takes 5 food.
        tapItem(habitat);
        tapMenu(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
        host.waitUntil(() -> CreatureInfoDialog.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(CreatureInfoDialog.instance.getFeedBtn());
        host.waitUntil(() -> shows("Not enough food!"), 300);
        assertEquals(0, habitat.getHabitatCreatureList().get(0).getCreatureData().currentFeedLevel);
        host.tapActor(CreatureInfoDialog.instance.getCloseBtn());

        // A Centaur costs more coins than the player has: the coin shop opens instead.
        host.back();
        tapMenu(MenuGroup.CONTROLLER_SHOP);
        host.tapActor(ShopDialog.$().getCreaturesBtn());
        host.tapActor(shopCard(d -> d instanceof ShopBirdData && ((ShopBirdData) d).getTitle().equals("Centaur")));
        tapButton("Buy");
        host.waitUntil(() -> find(a -> a instanceof BuyCoinsDialog) != null, 300);
        assertFalse(habitat.getHabitatForCreature());
        find(a -> a instanceof BuyCoinsDialog).remove();
        host.back();
        host.back();

        // Only adults breed, and the lab needs two of them.
        BreedingNest nest = stage.getBreedingNestList().get(0);
        tapItem(nest);
        tapMenu(MenuGroup.CONTROLLER_BREED);
        host.waitUntil(() -> CrossTypeBreedingDialog.getInstance() != null, 300);
        host.waitFrames(20);
        tapLabel("Nessus");
        host.waitUntil(() -> shows("Only adult creatures can breed."), 300);
        tapButton("BREED");
        host.waitUntil(() -> shows("Select two creatures to breed."), 300);
        CrossTypeBreedingDialog.getInstance().remove();

        // The egg of a finished breeding waits in the nest while the nursery is full.
        NurseryActor nursery = stage.getNurseryActor();
        tapItem(nest);
        breed("Hylonome", "Chiron");
        BreedPopup popup = (BreedPopup) find(nest, a -> a instanceof BreedPopup);
        host.waitUntil(() -> popup.getTouchable() == Touchable.enabled, 600);
        host.tapActor(popup);
        host.waitUntil(() -> shows("There is no free place in the nursery."), 300);
        assertEquals(2, nursery.getNurseryCreatures().size());
        assertEquals(1, serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("breeds").length());

        // Growing an egg at once takes a diamond.
        tapItem(nursery);
        tapMenu(MenuGroup.CONTROLLER_EGG_HATCH_DIALOG);
        host.waitUntil(() -> SpeedUpOrBoostDialogNew.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnUseDiamonds);
        host.waitUntil(() -> find(a -> a instanceof BuyFeathersDialog) != null, 300);
        assertEquals(null, EggHatchDialog.instance);
        assertFalse(nursery.getNurseryCreatures().get(0).getCreatureData().ageChangeTimeSeconds == 0);

        JSONArray after = parrots();
        assertEquals(stored, after.length());
        for (int i = 0; i < after.length(); i++) {
            assertEquals(0, after.getJSONObject(i).optInt("hatch_speed_up"));
        }
    }

    private boolean shows(String text) {
        return find(a -> a instanceof Label && text.contentEquals(((Label) a).getText())) != null;
    }

    private JSONArray parrots() throws Exception {
        return serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
    }
}
