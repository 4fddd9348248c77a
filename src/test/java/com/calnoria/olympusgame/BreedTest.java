/*
 * Breeds two creatures in a breeding nest, speeds the breed up with diamonds and collects the egg
 * into the nursery. It checks the popup and HUD on screen and the user record the server stores.
 * startWorld edits the starting world before it loads. The cage, parrots and breed helpers re-read
 * the server's first cage on every call, so each assertion sees current server state.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.BreedPopup;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BreedTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        // Adds item 301 at 75,39; the test takes the first entry of getBreedingNestList, so that
        // list must not be empty.
        addItem(world, "301", 75, 39);
        JSONArray creatures = world.getJSONArray("creatures");
        for (int i = 0; i < creatures.length(); i++) {
            // Every creature in the starting world gets upgrade_level 4 before the game reads it.
            creatures.getJSONObject(i).put("upgrade_level", 4);
        }
    }

    @Test
    public void bredSpedUpWithDiamondsAndTheEggInTheNursery() throws Exception {
        BreedingNest nest = GameStage.roInstance.getBreedingNestList().get(0);
        NurseryActor nursery = GameStage.roInstance.getNurseryActor();
        tapItem(nest);
        breed("Hylonome", "Chiron");
        host.waitUntil(() -> nest.getBreedData() != null, 300);
        BreedPopup popup = (BreedPopup) find(nest, a -> a instanceof BreedPopup);
        // The pattern accepts a countdown such as "1m 58s". The next line confirms the server's
        // end time lies more than 100 seconds ahead.
        host.waitUntil(() -> find(popup, a -> a instanceof Label && ((Label) a).getText().toString().matches("1m 5\\d+s")) != null, 300);
        assertTrue(breedEnd() > System.currentTimeMillis() / 1000 + 100);

        tapItem(nest);
        tapMenu(MenuGroup.CONTROLLER_BREED_SPEED_UP);
        host.waitUntil(() -> SpeedUpOrBoostDialogNew.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnUseDiamonds);
        // Done when the popup accepts touches again and the HUD shows 19 after the diamonds are
        // paid.
        host.waitUntil(() -> popup.getTouchable() == Touchable.enabled && hudShows("19"), 300);
        // After the speed-up, the server's end time is at or before the current second.
        assertTrue(breedEnd() <= System.currentTimeMillis() / 1000);

        host.tapActor(popup);
        host.waitUntil(() -> nursery.getNurseryCreatures().size() == 1, 300);
        // Index 2 expects the egg to follow two earlier entries in the cage's parrots list.
        JSONObject egg = parrots().getJSONObject(2);
        assertEquals("egg", egg.getString("stage"));
        assertEquals(nursery.itemData.userItemId, egg.getString("user_item_id"));
        // Collecting the egg removes the breed record from the server.
        assertEquals(0, cage().getJSONArray("breeds").length());
        assertTrue(popup.getTouchable() == Touchable.disabled || !popup.isVisible());
    }

    private JSONObject cage() throws Exception {
        return serverUser().getJSONArray("cages").getJSONObject(0);
    }

    private JSONArray parrots() throws Exception {
        return cage().getJSONArray("parrots");
    }

    private JSONObject breed() throws Exception {
        return cage().getJSONArray("breeds").getJSONObject(0);
    }

    /**
     * Wraps checked exceptions so it can be called inside assertions. It fails with
     * IllegalStateException when no breed exists at index 0.
     */
    private long breedEnd() {
        try {
            return breed().getLong("end");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
