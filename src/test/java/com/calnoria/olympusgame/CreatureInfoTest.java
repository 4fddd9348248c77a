/*
 * Drives a creature through its info dialog: renaming it, trying to feed it, moving it to the
 * other habitat and selling the creature left behind. Each step taps through the UI with the host
 * and waits for the game to change. It then checks both the in-game objects and the saved user
 * that serverUser() returns. The home habitat must start with two creatures, since one stays there
 * after the move and is then sold.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.dialog.ShrineDialog;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CreatureInfoTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        // Adds item "101" to the start world before the game loads, so that the habitat list has
        // the second entry that `other` reads.
        addItem(world, "101", 55, 19);
    }

    @Test
    public void renamedFedWithoutAShrineMovedAndSold() throws Exception {
        HabitatActor home = GameStage.roInstance.getHabitatList().get(0);
        HabitatActor other = GameStage.roInstance.getHabitatList().get(1);
        HabitatCreature first = home.getHabitatCreatureList().get(0);
        CreatureInfoDialog dialog = openInfo(home);

        // The rename button is found by reference: it is the Button whose up drawable is the
        // skin's "pencil" drawable.
        host.tapActor(find(dialog, a -> a instanceof Button && ((Button) a).getStyle().up == GameScreen.uiStage.frismoSkin.getDrawable("pencil")));
        // The name field only exists after the pencil tap, so the test waits for it, then taps it
        // to focus it before typing.
        host.waitUntil(() -> find(a -> a instanceof CalTextField) != null, 300);
        host.tapActor(find(a -> a instanceof CalTextField));
        host.type("Pholus");
        tapButton("OK");
        // The label updates asynchronously, so the test waits for it first. Then both the
        // creature's data and its server record must carry the new name.
        host.waitUntil(() -> "Pholus".contentEquals(dialog.getCreatureName().getText()), 300);
        assertEquals("Pholus", first.getCreatureData().name);
        assertEquals("Pholus", creature(first).getString("name"));

        // Feeding a Centaur needs a Shrine, which this world lacks.
        host.tapActor(dialog.getFeedBtn());
        // Because this world has no Shrine, the feed tap opens ShrineDialog. Confirming it must
        // leave the HUD showing 200.
        host.waitUntil(() -> find(a -> a instanceof ShrineDialog) != null, 300);
        tapButton("OK");
        assertTrue(hudShows("200"));

        tapButton("Move");
        tapButton("Other habitat");
        // Choosing the other habitat only marks that habitat as awaiting the creature; the home
        // habitat must not be marked. The move completes when the target is tapped.
        host.waitUntil(other::getMoveCreature, 300);
        assertFalse(home.getMoveCreature());
        tapItem(other);
        host.waitUntil(() -> other.getHabitatCreatureList().size() == 1, 300);
        assertEquals(1, home.getHabitatCreatureList().size());
        // The moved creature's server record must point at the target habitat's user item id.
        assertEquals(other.itemData.userItemId, creature(other.getHabitatCreatureList().get(0)).getString("user_item_id"));

        // The remaining creature is kept so the test can check it is gone from the stage's
        // creature list after the sale.
        HabitatCreature second = home.getHabitatCreatureList().get(0);
        // Money is read before selling; the sale must add exactly 50 and leave one parrot record
        // in the first cage.
        long money = serverUser().getLong("money");
        openInfo(home);
        tapButton("Sell");
        tapButton("OK");
        host.waitUntil(() -> home.getHabitatCreatureList().isEmpty() && hudShows("1,150"), 300);
        assertFalse(GameStage.roInstance.getCreatures().contains(second));
        JSONObject user = serverUser();
        assertEquals(money + 50, user.getLong("money"));
        assertEquals(1, user.getJSONArray("cages").getJSONObject(0).getJSONArray("parrots").length());
    }

    /**
     * Opens a habitat's creature properties through its menu and returns the dialog's static
     * instance. The 20 frames after the instance appears pass before any of its buttons is tapped.
     */
    private CreatureInfoDialog openInfo(HabitatActor habitat) throws InterruptedException {
        tapItem(habitat);
        tapMenu(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
        host.waitUntil(() -> CreatureInfoDialog.instance != null, 300);
        host.waitFrames(20);
        return CreatureInfoDialog.instance;
    }

    /**
     * Finds a creature's server record by matching user_parrot_id against its userBirdId in the
     * first cage; no match fails with that id.
     */
    private JSONObject creature(HabitatCreature creature) throws Exception {
        JSONArray creatures = serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
        for (int i = 0; i < creatures.length(); i++) {
            if (creatures.getJSONObject(i).getString("user_parrot_id").equals(creature.getCreatureData().userBirdId)) {
                return creatures.getJSONObject(i);
            }
        }
        throw new AssertionError(creature.getCreatureData().userBirdId);
    }
}
