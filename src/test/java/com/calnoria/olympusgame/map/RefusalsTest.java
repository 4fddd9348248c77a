package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.LoadingDialog;
import com.calnoria.olympusgame.dialog.WorldUnlockDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.esotericsoftware.spine.Bone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import gamehost.GameHost;
import gameserver.GameServer;

/**
 * What the map jobs refuse, and how: a player with 60 coins and 2 diamonds (the day's bonus is
 * food) and the three Wheat Farms levels 1 to 4 allow. The shop checks, in order, the level,
 * diamonds, coins and the item's limit; the upgrade and the world unlock check their price when
 * confirmed. A refusal opens the matching buy dialog and sends nothing. A buy the server refuses
 * is undone.
 */
public class RefusalsTest extends MapJobTest {

    @Override
    protected void changeData(File data) throws Exception {
        editJson(new File(data, "start.json"), start -> {
            start.getJSONObject("user").put("money", 60).put("feather", 2);
            JSONArray items = start.getJSONObject("worlds").getJSONObject("world").getJSONArray("items");
            items.put(new JSONObject().put("item_id", "201").put("x", 22).put("y", 10));
            items.put(new JSONObject().put("item_id", "201").put("x", 22).put("y", 13));
        });
        editJson(new File(data, "content.json"), content ->
                content.getJSONArray("daily_prizes").put(0, new JSONObject().put("type", "Food").put("value", 50)));
        // Nor is there a mission (with its coins) for owning Wheat Farms.
        editJsonArray(new File(data, "goals.json"), goals -> goals.remove(1));
    }

    @Test
    public void shopUpgradeAndUnlockRefuseWhatThePlayerCannotHave() throws Exception {
        assertEquals(60, UserDataManager.$().userData.coin);
        openShop("Buildings");
        buyOrRefuse("201");
        assertNotNull(label("reach level 5"));
        tapButton("OK");
        host.back();
        openShop("Habitats");
        buyOrRefuse("102");
        // Below its level (3) a card does nothing.
        assertNull(find(ui().getRoot(), AlertDialog.class, d -> true));
        assertNull(find(ui().getRoot(), BuyCoinsDialog.class, d -> true));
        buyOrRefuse("101");
        assertTrue(BuyCoinsDialog.getInstance().isShowing());
        host.back();
        host.back();
        openShop("Decor");
        buyOrRefuse("902");
        assertTrue(BuyFeathersDialog.getInstance().isShowing());
        host.back();
        host.back();

        // The server refuses too: it stops selling the Statue while one is being placed. After
        // its error the Statue is gone and the map takes taps again.
        openShop("Decor");
        buyInShop("901");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_DONE_BUY), 300);
        ItemActor statue = MenuGroup.instance.getActiveItemActor();
        server.stop();
        editJson(new File(folder.getRoot(), "data/shop.json"), shop -> {
            JSONArray items = shop.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("item_id").equals("901")) items.remove(i);
        });
        server = GameServer.start(0, new File(folder.getRoot(), "server"));
        GameHost.useServer(server.port());
        tapMenu(MenuGroup.CONTROLLER_DONE_BUY);
        tapButton("OK");
        host.waitUntil(() -> find(ui().getRoot(), AlertDialog.class, d -> true) == null, 300);
        assertNull(find(ui().getRoot(), LoadingDialog.class, d -> true));
        assertNull(statue.getParent());
        assertFalse(GameStage.roInstance.mItems.contains(statue));

        ItemActor farm = item("201");
        int x = farm.itemData.x, y = farm.itemData.y;
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_ITEM_UPGRADE);
        tapButton("OK");
        tapMenu(MenuGroup.CONTROLLER_UPGRADE_DONE);
        host.waitUntil(() -> BuyCoinsDialog.getInstance() != null && BuyCoinsDialog.getInstance().isShowing(), 300);
        // The farm is back as it was: its place, its size, built, out of the upgrade's drag.
        assertEquals(x, farm.itemData.x);
        assertEquals(y, farm.itemData.y);
        assertEquals(2, farm.itemData.cellNumberX);
        assertTrue(farm.isBuilt());
        assertFalse(farm.getIsDragging());
        host.back();

        Bone gate = GameStage.roInstance.gridContainer.peninsula.skeleton.findBone("entrance-hades");
        panTo(new Vector2(gate.getX(), gate.getY()));
        Vector2 p = onScreen(new Vector2(gate.getX(), gate.getY()));
        host.tap(p.x, p.y);
        host.waitUntil(() -> label("Unlock for 40") != null, 300);
        tapSeen(label("Unlock for 40"));
        tapButton("OK");
        host.waitUntil(() -> BuyFeathersDialog.getInstance() != null && BuyFeathersDialog.getInstance().isShowing(), 300);
        assertTrue(WorldUnlockDialog.getInstance().isShowing());
        assertEquals(1, UserDataManager.$().userData.cages.size());

        JSONObject user = serverUser();
        assertEquals(60, user.getLong("money"));
        assertEquals(2, user.getInt("feather"));
        assertEquals(1, user.getJSONArray("user_cages").length());
        assertEquals(0, serverItem(farm.itemData.userItemId).getInt("state_change_time_array"));
        assertEquals(6, ask("get_cage_info_new", "").getJSONObject("items").getJSONArray("item_id").length());
    }

    /** Taps a shop card; a buy dialog, if any, is left for the test to judge. */
    private void buyOrRefuse(String itemId) throws InterruptedException {
        tapSeen(com.calnoria.olympusgame.dialog.ShopDialog.$().getFlingerItem(itemId));
        host.waitFrames(30);
    }
}
