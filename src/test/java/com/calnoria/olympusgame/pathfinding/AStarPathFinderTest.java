package com.calnoria.olympusgame.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Paths over a small tile map built as GameStage builds its finder: depth 50, diagonal steps, every step costing 1. */
public class AStarPathFinderTest {

    /** A map of rows of text, '#' a blocked tile; y is the row. */
    private static TileBasedMap map(String... rows) {
        return new TileBasedMap() {
            public int getWidthInTiles() { return rows[0].length(); }
            public int getHeightInTiles() { return rows.length; }
            public void pathFinderVisited(int x, int y) { }
            public boolean blocked(Mover mover, int x, int y) { return rows[y].charAt(x) == '#'; }
            public float getCost(Mover mover, int sx, int sy, int tx, int ty) { return 1; }
        };
    }

    private static final Mover MOVER = new Mover() { };

    @Test
    public void pathGoesAroundAWallThroughItsGap() {
        TileBasedMap map = map(
                "..#....",
                "..#....",
                "..#....",
                "..#....",
                ".......");
        Path path = new AStarPathFinder(map, 50, true).findPath(MOVER, 0, 0, 6, 0);
        assertEquals(0, path.getX(0));
        assertEquals(0, path.getY(0));
        assertEquals(6, path.getX(path.getLength() - 1));
        assertEquals(0, path.getY(path.getLength() - 1));
        for (int i = 0; i < path.getLength(); i++) {
            assertFalse(map.blocked(MOVER, path.getX(i), path.getY(i)));
            if (i > 0) {
                assertEquals(1, Math.max(Math.abs(path.getX(i) - path.getX(i - 1)), Math.abs(path.getY(i) - path.getY(i - 1))));
            }
        }
        // Down to the gap in row 4 and up again, the shortest way with diagonal steps: 8 steps.
        assertEquals(9, path.getLength());
    }

    @Test
    public void noPathToABlockedOrWalledInTarget() {
        TileBasedMap map = map(
                "....###",
                "....#.#",
                "....###");
        AStarPathFinder finder = new AStarPathFinder(map, 50, true);
        assertNull(finder.findPath(MOVER, 0, 0, 4, 0));
        assertNull(finder.findPath(MOVER, 0, 0, 5, 1));
        // The finder is reused, as creatures share GameStage's: a later search starts clean.
        assertEquals(4, finder.findPath(MOVER, 0, 0, 3, 2).getLength());
    }

    @Test
    public void searchGivesUpBeyondItsDepth() {
        TileBasedMap map = map("............");
        assertNull(new AStarPathFinder(map, 5, true).findPath(MOVER, 0, 0, 11, 0));
        assertEquals(12, new AStarPathFinder(map, 50, true).findPath(MOVER, 0, 0, 11, 0).getLength());
    }
}
