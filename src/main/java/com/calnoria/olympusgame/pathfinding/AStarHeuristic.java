package com.calnoria.olympusgame.pathfinding;

/**
 * The description of a class providing a search heuristic for A*.
 * 
 * 
 */
public interface AStarHeuristic {
	/**
	 * Get the additional heuristic cost of the given tile. This controls the
	 * order in which tiles are searched while attempting to find a path to the
	 * target location. The lower the cost the more likely the tile will be
	 * searched.
	 * 
	 * @param map
	 *            The map on which the path is being found
	 * @param mover
	 *            The entity that is moving along the path
	 * @param x
	 *            The x coordinate of the tile being evaluated
	 * @param y
	 *            The y coordinate of the tile being evaluated
	 * @param tx
	 *            The x coordinate of the target location
	 * @param ty
	 *            The y coordinate of the target location
	 * @return The additional cost from the given location to the target. This
	 *         can be weighted to adjust the final path.
	 */
	public float getCost(TileBasedMap map, Mover mover, int x, int y, int tx, int ty);
}
