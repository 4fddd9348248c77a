/*
 * Feeds the only creature of an added habitat through its info dialog until it reaches level 2,
 * then checks the server after leaving the map. The creature's server record is found by the name
 * the dialog shows, taking the first parrot with that name.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FeedCreatureTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        // Adds item "701" to the start world; the test opens the first habitat in the list.
        addItem(world, "701", 55, 19);
    }

    @Test
    public void fedUpToTheNextLevel() throws Exception {
        tapItem(GameStage.roInstance.getHabitatList().get(0));
        tapMenu(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
        host.waitUntil(() -> CreatureInfoDialog.instance != null, 300);
        CreatureInfoDialog dialog = CreatureInfoDialog.instance;
        // The displayed name is captured now because the server lookups later match on it.
        String name = dialog.getCreatureName().getText().toString();
        // Level 1 takes 20 food, 5 a feed.
        for (int i = 0; i < 4; i++) {
            // Five frames pass between feed taps.
            host.tapActor(dialog.getFeedBtn());
            host.waitFrames(5);
        }
        // The level-up is seen as a "Level 2" label appearing in the dialog.
        host.waitUntil(() -> find(dialog, a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.Label
                && "Level 2".contentEquals(((com.badlogic.gdx.scenes.scene2d.ui.Label) a).getText())) != null, 300);
        host.tapActor(dialog.getCloseBtn());

        host.waitUntil(() -> CreatureInfoDialog.instance == null, 300);
        // After the dialog closes and the map is left, the server must show upgrade_level 2. Then
        // feed_level must be reset to 0 and food must be 180 in both the HUD and the server.
        leaveMap();
        waitForServer(() -> creature(name).getInt("upgrade_level") == 2);
        host.waitUntil(() -> hudShows("180"), 300);
        assertEquals(0, creature(name).getInt("feed_level"));
        assertEquals(180, serverUser().getLong("food"));
    }

    /**
     * Returns the first parrot in the first cage whose name matches; no match fails with that
     * name.
     */
    private JSONObject creature(String name) throws Exception {
        JSONArray creatures = serverUser().getJSONArray("cages").getJSONObject(0).getJSONArray("parrots");
        for (int i = 0; i < creatures.length(); i++) {
            if (creatures.getJSONObject(i).getString("name").equals(name)) return creatures.getJSONObject(i);
        }
        throw new AssertionError(name);
    }
}
