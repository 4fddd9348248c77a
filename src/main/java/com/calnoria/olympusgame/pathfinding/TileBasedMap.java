package com.calnoria.olympusgame.pathfinding;

/**
 * The description of an agent that represents the world across which pathfinding will be
 * attempted. The world is assumed to be a 2 dimensional grid of cells. 
 *
 * 
 */
public interface TileBasedMap {
    /**
     * Get the width of the tile map.
     * 
     * @return The number of tiles across the map
     */
    public int getWidthInTiles();

    /**
     * Get the height of the tile map.
     * 
     * @return The number of tiles down the map
     */
    public int getHeightInTiles();

    /**
     * Notification that the path finding algorithm has visited a particular
     * tile. This may be used for debugging purposes.
     * 
     * @param x
     *            The x coordinate of the tile that has been visited
     * @param y
     *            The y coordinate of the tile that has been visited
     */
    public void pathFinderVisited(int x, int y);

    /**
     * Check if the given location blocks movement
     * 
     * @param mover
     *            The mover that is trying to move across the map
     * @param x
     *            The x coordinate of the tile being checked
     * @param y
     *            The y coordinate of the tile being checked
     * @return True if the location blocks movement
     */
    public boolean blocked(Mover mover, int x, int y);

    /**
     * Get the cost to move through a given location
     * 
     * @param mover
     *            The entity that is being moved
     * @param sx
     *            The x coordinate of the tile whose cost is being determined
     * @param sy
     *            The y coordiante of the tile whose cost is being determined
     * @param tx
     *            The x coordinate of the target location
     * @param ty
     *            The y coordinate of the target location
     * @return The cost of movement through the given tile
     */
    public float getCost(Mover mover, int sx, int sy, int tx, int ty);
}
