/*
 * Clears one obstacle through the map's menu. Paying coins starts the removal and stamps
 * removeDate both in memory and in the local database row. Diamonds speed it up, and tapping the
 * bubble claims the experience and removes the item. Sending the world's map items then leaves the
 * server with only the items still on stage. tapItem centers the view before tapping, tapLabel
 * finds a label inside one group, and stored reads the database row by id.
 */
package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.all;
import static com.calnoria.olympusgame.Scene.claimDailyBonus;
import static com.calnoria.olympusgame.Scene.serverUser;
import static com.calnoria.olympusgame.Scene.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.junit.Test;

/** An obstacle cleared as the player does it: paid, dated, sped up with diamonds, its exp claimed, then synced. */
public class MapItemsTest extends GameTest {

    @Test
    public void clearingAnObstacleDatesItSpeedUpEndsItClaimRemovesIt() throws Exception {
        claimDailyBonus(host);
        GameStage stage = GameStage.roInstance;
        UserData user = UserDataManager.$().userData;
        ItemActor rock = null;
        // Keeps the last map item whose removal price the player's coins can cover.
        for (ItemActor item : stage.mMapItems) if (((MapItemData) item.itemData).removePrice <= user.coin) rock = item;
        MapItemData data = (MapItemData) rock.itemData;
        // An empty removeDate marks an obstacle that is not yet being cleared.
        assertEquals("", data.removeDate);
        long coins = user.coin;

        tapItem(rock);
        host.tapActor(stage.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_MAP_ITEM_REMOVE));
        host.waitFrames(30);
        tapLabel(ui(AlertDialog.class), "OK");
        assertNotEquals("", data.removeDate);
        int sinceRemoveDate = Utils.getDateDifferenceBySeconds(data.removeDate);
        // The stamp must be from the last minute: 0 to 59 seconds ago.
        assertTrue(sinceRemoveDate >= 0 && sinceRemoveDate < 60);
        assertEquals(coins - data.removePrice, user.coin);
        // The local database row carries the same date as the item in memory.
        assertEquals(data.removeDate, stored(data).removeDate);

        int feathers = user.feather;
        tapItem(rock);
        host.tapActor(stage.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_MAP_ITEM_SPEED_UP));
        // The price comes from the seconds still left, the claim time minus the seconds since
        // removeDate; for a claim time of 300 and 2 seconds passed, it is getSpeedUpMoney(298).
        int price = Utils.getSpeedUpMoney(data.claimTimeInSeconds - Utils.getDateDifferenceBySeconds(data.removeDate));
        host.waitFrames(30);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnUseDiamonds);
        host.waitFrames(5);
        assertEquals(1, stored(data).speedUp);
        // One diamond of difference is allowed, since the seconds left can change between this
        // computation and the tap.
        assertTrue(Math.abs(feathers - price - user.feather) <= 1);

        long exp = user.experience;
        host.waitFrames(30);
        // The first Image inside the item's bubble is what claims the experience.
        host.tapActor(all(all(rock, BuildingBubbleActor.class).get(0), Image.class).get(0));
        host.waitFrames(5);
        // Claiming takes the obstacle off the map and adds its removeExp.
        assertFalse(stage.mMapItems.contains(rock));
        assertEquals(exp + data.removeExp, user.experience);
        for (MapItemData left : MapItemDataManager.$().getMapItems(CageData.WORLD_TYPE_EARTH)) assertNotEquals(data.id, left.id);

        // Leaving the world sends its obstacles; the server keeps the ones left.
        String cageId = UserDataManager.$().getUserCurCage().userCageId;
        // The current cage must be on the stored list of cages waiting to send their items; a
        // successful send empties that list.
        assertTrue(MapItemDataManager.$().getPrefUserCageIdsAsArrayList().contains(cageId));
        MapItemDataManager.$().sendMapItems(cageId, CageData.WORLD_TYPE_EARTH);
        host.waitUntil(() -> MapItemDataManager.$().getPrefUserCageIdsAsArrayList().isEmpty(), 300);
        JSONArray kept = serverUser(folder.getRoot()).getJSONObject("map_items").getJSONArray(cageId);
        // The server keeps as many items as remain on stage, and none of them has the cleared id.
        assertEquals(stage.mMapItems.size(), kept.length());
        for (int i = 0; i < kept.length(); i++) assertNotEquals(data.id, kept.getJSONObject(i).getInt("id"));
    }

    private void tapItem(ItemActor item) throws Exception {
        // The view is centered on the building first, so that the tap lands on screen.
        GameStage.roInstance.gridContainer.moveGridBuildingCenter(item);
        host.waitFrames(30);
        host.tapActor(item.getItemAnimatedActor());
        host.waitFrames(10);
    }

    private void tapLabel(com.badlogic.gdx.scenes.scene2d.Group group, String text) throws Exception {
        for (Label label : all(group, Label.class)) {
            if (label.getText().toString().equals(text)) {
                host.tapActor(label);
                host.waitFrames(5);
                return;
            }
        }
        // Fails the test when the group has no label with this text.
        throw new AssertionError("no " + text);
    }

    private static MapItemData stored(MapItemData data) {
        for (MapItemData row : IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getMapItems()) if (row.id == data.id) return row;
        // Fails the test when the local database has no row with this id.
        throw new AssertionError("no stored map item " + data.id);
    }
}
