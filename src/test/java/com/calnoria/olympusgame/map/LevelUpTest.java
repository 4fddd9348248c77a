package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.LevelUpDialog;
import com.calnoria.olympusgame.dialog.RateDialog;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * Job: a level-4 player 1 experience short of level 5 (whose rate dialog is configured for level
 * 5) clears a small rock: the level-up dialog shows level 5 and what it unlocks (more habitats and
 * farms on the Earth), then the rate dialog follows.
 */
public class LevelUpTest extends MapJobTest {

    @Override
    protected void changeData(File data) throws Exception {
        editJson(new File(data, "start.json"), start -> start.getJSONObject("user").put("level", 4).put("experience", 575));
        editJson(new File(data, "config.json"), config -> config.put("show_rate_dialog_level", 5));
    }

    @Test
    public void crossingLevelFiveShowsItsUnlocksThenTheRateDialog() throws Exception {
        ItemActor rock = null;
        for (ItemActor a : GameStage.roInstance.mMapItems) if (a.itemData.x == 40 && a.itemData.y == 40) rock = a;
        tapItem(rock);
        tapMenu(MenuGroup.CONTROLLER_MAP_ITEM_REMOVE);
        tapButton("OK");
        tapMenu(MenuGroup.CONTROLLER_MAP_ITEM_SPEED_UP);
        tapButton("Use\nDiamonds");
        tapBubble(rock);

        host.waitUntil(() -> LevelUpDialog.getInstance() != null && LevelUpDialog.getInstance().isShowing(), 300);
        // The HUD takes the new level when the experience popup reaches its bar.
        host.waitUntil(() -> "5".equals(hud("levelLabel")), 300);
        assertNotNull(label("+3 habitat(Earth)"));
        assertNotNull(label("+5 food(Earth)"));
        tapSeen(label("OK"));
        host.waitUntil(() -> RateDialog.getInstance() != null && RateDialog.getInstance().isShowing(), 300);
        assertNull(LevelUpDialog.getInstance());
        tapSeen(label("Later"));
        host.waitUntil(() -> !RateDialog.getInstance().isShowing(), 300);

        saveOnBack();
        waitForServer(() -> serverUser().getLong("experience") == 580);
        JSONObject user = serverUser();
        assertEquals(5, user.getInt("level"));
        assertTrue(user.getLong("money") > 0);
    }
}
