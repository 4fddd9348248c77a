/*
 * Calls ShuffleManager's static grid, draw and price helpers directly, with no game running. Each
 * test sets the static fields it depends on (COLUMN_COUNT, openedCardsCount, priceList) first,
 * because they are shared across tests.
 */
package com.calnoria.olympusgame.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.utils.ObjectMap;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The rules the card shuffle rests on: card places in the grid, the shuffle's draw, card prices. */
public class ShuffleRulesTest {

    @Test
    public void serialNumbersAndGridCellsMatch() {
        ShuffleManager.COLUMN_COUNT = 4;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                int index = ShuffleManager.getIndex(i, j);
                // Serials are 1-based and row-major: with 4 columns, row 2 and column 3 give 2 × 4
                // + 3 + 1 = 12.
                assertEquals(i * 4 + j + 1, index);
                assertEquals(i, ShuffleManager.getRow(index));
                assertEquals(j, ShuffleManager.getColumn(index));
            }
        }
        // Out-of-grid input gives -1 both ways, including serial 0.
        assertEquals(-1, ShuffleManager.getIndex(-1, 0));
        assertEquals(-1, ShuffleManager.getRow(0));
    }

    @Test
    public void aShuffleSendsEachCardToItsOwnCell() {
        ShuffleManager.COLUMN_COUNT = 3;
        // Serials 1 to 6 with 3 columns make two full rows, the six cells asserted below.
        ShuffleManager.resetIndexList(1, 6);
        Set<String> cells = new HashSet<>();
        for (int n = 0; n < 6; n++) {
            ShuffleManager.Point cell = ShuffleManager.getRandomPositionIJ();
            // The Point's y holds the row and its x the column.
            cells.add((int) cell.y + "," + (int) cell.x);
        }
        assertEquals(6, cells.size());
        assertEquals(Set.of("0,0", "0,1", "0,2", "1,0", "1,1", "1,2"), cells);
        // Once all six cells are drawn, the draw gives null.
        assertNull(ShuffleManager.getRandomPositionIJ());
    }

    @Test
    public void eachCardCostsTheNextPriceOfTheRoom() {
        ObjectMap<Integer, Integer> prices = new ObjectMap<>();
        prices.put(1, 0);
        prices.put(2, 5);
        prices.put(3, 10);
        ShuffleManager.priceList.put(7, prices);
        ShuffleManager.openedCardsCount = 0;
        // The price is keyed by opened cards plus one: count 0 reads key 1, which is 0; count 1
        // reads key 2, which is 5; with true it reads one key further, key 3, which is 10.
        assertEquals(Integer.valueOf(0), ShuffleManager.getPriceByRoomId(7, false));
        ShuffleManager.openedCardsCount = 1;
        assertEquals(Integer.valueOf(5), ShuffleManager.getPriceByRoomId(7, false));
        assertEquals(Integer.valueOf(10), ShuffleManager.getPriceByRoomId(7, true));
    }
}
