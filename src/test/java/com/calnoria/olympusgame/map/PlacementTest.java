/*
 * Checks placement against the grid's record of which item is in which cell. A new Decor statue
 * 901 cannot be confirmed while its cells hold another item, and it can be once it is moved clear;
 * its confirmed place then reaches the server. A farm dragged onto habitat 101 cannot be
 * confirmed, and Cancel restores its place.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Test;

/**
 * Where an item may be put: Done stays off while a new statue or a moved farm covers another
 * item's cells (the big tree, the habitat), and Cancel puts a moved farm back.
 */
public class PlacementTest extends MapJobTest {

    @Test
    public void doneIsOffOverAnotherItemAndCancelPutsTheFarmBack() throws Exception {
        openShop("Decor");
        buyInShop("901");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_DONE_BUY), 300);
        ItemActor statue = MenuGroup.instance.getActiveItemActor();
        host.waitFrames(30);
        // Cell 65,33 should overlap another item and 54,38 should be free. coversAnother asserts
        // each case, so a changed map fails here before the button checks.
        dragItem(statue, 65, 33);
        assertTrue(coversAnother(statue));
        assertTrue(MenuGroup.instance.getButtonByType(MenuGroup.CONTROLLER_DONE_BUY).isDisabled());
        dragItem(statue, 54, 38);
        assertFalse(coversAnother(statue));
        assertFalse(MenuGroup.instance.getButtonByType(MenuGroup.CONTROLLER_DONE_BUY).isDisabled());
        tapMenu(MenuGroup.CONTROLLER_DONE_BUY);
        // The statue gets a userItemId only after the buy goes through, and serverItem needs that
        // id.
        host.waitUntil(() -> statue.itemData.userItemId != null, 300);
        assertEquals("dir:1,x:" + statue.itemData.x + ",y:" + statue.itemData.y,
                serverItem(statue.itemData.userItemId).getString("position"));

        ItemActor farm = item("201"), habitat = item("101");
        int x = farm.itemData.x, y = farm.itemData.y;
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_ITEM_MOVE);
        // Aiming one cell inside the habitat's corner keeps the farm over the habitat's cells,
        // even though dragItem's landing can be a cell off.
        dragItem(farm, habitat.itemData.x + 1, habitat.itemData.y + 1);
        assertTrue(coversAnother(farm));
        assertTrue(MenuGroup.instance.getButtonByType(MenuGroup.CONTROLLER_ITEM_REPOSITION_DONE).isDisabled());
        tapMenu(MenuGroup.CONTROLLER_ITEM_REPOSITION_CANCEL);
        assertEquals(x, farm.itemData.x);
        assertEquals(y, farm.itemData.y);
        // Cancel must restore the grid's record too: the farm's corner cell names the farm as its
        // object again.
        assertEquals(farm, GameStage.roInstance.gridContainer.getCellByCellXY(x, y).object);
        assertFalse(farm.getIsDragging());
    }
}
