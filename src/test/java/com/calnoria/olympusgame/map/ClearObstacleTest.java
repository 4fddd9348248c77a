package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServer;

/**
 * Job: clear a small rock (50 coins), finish the clearing with a diamond and claim its 5
 * experience. The game's save brings the coins, diamond and experience to the server, and the
 * world's obstacle list goes with sync_map_items when the player leaves the world: here at the
 * next start, a new process on the same device storage and server state.
 */
public class ClearObstacleTest extends MapJobTest {

    @Test
    public void rockIsPaidSpedUpClaimedAndGoneFromTheServersList() throws Exception {
        long coins = UserDataManager.$().userData.coin;
        ItemActor rock = null;
        for (ItemActor a : GameStage.roInstance.mMapItems) if (a.itemData.x == 40 && a.itemData.y == 40) rock = a;
        MapItemData data = (MapItemData) rock.itemData;
        assertEquals(MapItemData.TYPE_SMALL_ROCK, data.type);

        tapItem(rock);
        tapMenu(MenuGroup.CONTROLLER_MAP_ITEM_REMOVE);
        tapButton("OK");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_MAP_ITEM_SPEED_UP), 300);
        assertTrue(rock.isProgressBarShown);
        assertFalse(data.removeDate.isEmpty());
        assertEquals(Utils.formatNumber(coins - 50), hud("coinText"));

        tapMenu(MenuGroup.CONTROLLER_MAP_ITEM_SPEED_UP);
        tapButton("Use\nDiamonds");
        tapBubble(rock);
        ItemActor cleared = rock;
        host.waitUntil(() -> !GameStage.roInstance.mMapItems.contains(cleared), 300);
        assertEquals(null, cleared.getParent());
        assertEquals(5, UserDataManager.$().userData.experience);
        assertEquals("19", hud("columnText"));

        saveOnBack();
        waitForServer(() -> serverUser().getLong("experience") == 5);
        JSONObject user = serverUser();
        assertEquals(coins - 50, user.getLong("money"));
        assertEquals(19, user.getInt("feather"));

        File script = folder.newFile("start.txt");
        Files.write(script.toPath(), "map\nwait 120\n".getBytes());
        nextStart("gamehost.Play", "-Dscript=" + script);
        server = GameServer.start(0, new File(folder.getRoot(), "server"));
        JSONArray list = ask("get_map_items_new", "all=0").getJSONArray("data").getJSONObject(0).getJSONArray("map_items");
        assertEquals(GameStage.roInstance.mMapItems.size(), list.length());
        for (int i = 0; i < list.length(); i++) assertTrue(list.getJSONObject(i).getInt("id") != data.id);
    }
}
