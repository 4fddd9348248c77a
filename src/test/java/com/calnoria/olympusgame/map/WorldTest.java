/*
 * Drives the Underworld unlock from the map gate to the server record. It finds the gate through a
 * bone of the peninsula skeleton, taps it, pays and checks the client's cage data and the server's
 * cage list. It then uses the home button twice, to go there and come back, and waits for each
 * world's items to load. Last, it saves on Back and checks the diamond balance and the
 * Underworld's synced obstacles on the server.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.dialog.WorldUnlockDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.esotericsoftware.spine.Bone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * Job: unlock the Underworld at its gate (one kind of creature of the three it asks for, so 2 x 20
 * diamonds), go there with its button and come back to the Earth.
 */
public class WorldTest extends MapJobTest {

    @Override
    protected void changeData(File data) throws Exception {
        // Sixty diamonds: after the 40-diamond unlock exactly 20 are left, which the HUD and the
        // server checks below expect.
        editJson(new File(data, "start.json"), start -> start.getJSONObject("user").put("feather", 60));
    }

    @Test
    public void underworldIsUnlockedForDiamondsVisitedAndLeft() throws Exception {
        // The bone's coordinates are in map space; panTo brings them into view, and onScreen
        // converts them to tap coordinates only after the pan.
        Bone gate = GameStage.roInstance.gridContainer.peninsula.skeleton.findBone("entrance-hades");
        Vector2 at = new Vector2(gate.getX(), gate.getY());
        panTo(at);
        Vector2 p = onScreen(at);
        host.tap(p.x, p.y);
        host.waitUntil(() -> label("Progress 1/3") != null, 300);
        // One of the three creature kinds is present, so two are missing: 2 × 20 = 40.
        tapSeen(label("Unlock for 40"));
        tapButton("OK");
        host.waitUntil(() -> WorldUnlockDialog.getInstance() == null && hasMenu(MenuGroup.CONTROLLER_HOME) && "20".equals(hud("columnText")), 300);
        CageData hades = UserDataManager.$().userData.getCageDataByWorldType(CageData.WORLD_TYPE_HADES);
        assertNotNull(hades);
        // The Underworld is the second cage on the server, so index 1 is read once there is more
        // than one.
        waitForServer(() -> serverUser().getJSONArray("user_cages").length() > 1);
        JSONArray cages = serverUser().getJSONArray("user_cages");
        assertEquals("hades", cages.getJSONObject(1).getString("world_type"));

        // The home button swaps worlds: this tap goes to the Underworld, the next one returns to
        // the Earth.
        tapMenu(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> GameStage.roInstance.currentCage == hades && hasMenu(MenuGroup.CONTROLLER_HOME), 600);
        // The Underworld counts as loaded once its first item has id "421".
        host.waitUntil(() -> !GameStage.roInstance.mItems.isEmpty() && "421".equals(GameStage.roInstance.mItems.get(0).itemData.itemId), 300);
        tapMenu(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> GameStage.roInstance.currentCage.worldType.equals(CageData.WORLD_TYPE_EARTH)
                && hasMenu(MenuGroup.CONTROLLER_HOME), 600);
        host.waitUntil(() -> GameStage.roInstance.mItems.size() == 4, 300);

        // The unlock's cost reaches the server only after this save, hence the wait for 20.
        saveOnBack();
        waitForServer(() -> serverUser().getInt("feather") == 20);
        // Leaving the Underworld sent its obstacles (sync_map_items) under its own id.
        JSONArray worlds = ask("get_map_items_new", "all=1").getJSONArray("data");
        // Index 1 is the Underworld's entry again, matched to the client's cage by its
        // user_cage_id.
        JSONObject underworld = worlds.getJSONObject(1);
        assertEquals(hades.userCageId, underworld.getString("user_cage_id"));
        assertEquals("ok", underworld.getString("status"));
        assertEquals(11, underworld.getJSONArray("map_items").getJSONObject(0).getInt("item_id"));
    }
}
