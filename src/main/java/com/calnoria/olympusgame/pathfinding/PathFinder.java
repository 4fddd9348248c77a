package com.calnoria.olympusgame.pathfinding;

/**
 * A description of an object that can find a path from one location to another
 * on a given map
 * 
 * 
 */
public interface PathFinder {
    /**
     * Find a path from the starting location provided (sx,sy) to the target
     * location (tx,ty) avoiding blockages and attempting to honour costs
     * provided by the tile map.
     * 
     * @param mover
     *            The entity that will be moving along the path
     * @param sx
     *            The x coordinate of the start location
     * @param sy
     *            The y coordinate of the start location
     * @param tx
     *            The x coordinate of the target location
     * @param ty
     *            The y coordinate of the target location
     * @return The found path or null if no path could be found
     */
    public Path findPath(Mover mover, int sx, int sy, int tx, int ty);
}
