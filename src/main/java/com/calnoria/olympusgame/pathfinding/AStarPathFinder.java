package com.calnoria.olympusgame.pathfinding;

/**
 * A path finder implementation that uses the A* algorithm over a tile based map. The open list is
 * kept sorted by estimated total cost, and the search gives up once a path would be longer than
 * the maximum search distance.
 */
public class AStarPathFinder implements PathFinder {
	/** The nodes that have been searched through */
	private DoublyLinkedList closed = new DoublyLinkedList();
	/** The nodes that still have to be searched, cheapest first */
	private DoublyLinkedList open = new DoublyLinkedList();

	/** The map being searched */
	private TileBasedMap map;
	/** The maximum depth of search we're willing to accept before giving up */
	private int maxSearchDistance;

	/** The complete set of nodes across the map */
	private Node[][] nodes;
	/** True if we allow diagonal movement */
	private boolean allowDiagMovement;
	/** The heuristic we're applying to determine which nodes to search first */
	private AStarHeuristic heuristic;

	/**
	 * Create a path finder that estimates the remaining cost by the straight-line distance to the
	 * target.
	 * 
	 * @param map
	 *            The map to be searched
	 * @param maxSearchDistance
	 *            The maximum depth we'll search before giving up
	 * @param allowDiagMovement
	 *            True if the search should try diagonal movement
	 */
	public AStarPathFinder(TileBasedMap map, int maxSearchDistance, boolean allowDiagMovement) {
		this.heuristic = new ClosestHeuristic();
		this.map = map;
		this.maxSearchDistance = maxSearchDistance;
		this.allowDiagMovement = allowDiagMovement;

		nodes = new Node[map.getWidthInTiles()][map.getHeightInTiles()];
		for (int x = 0; x < map.getWidthInTiles(); x++) {
			for (int y = 0; y < map.getHeightInTiles(); y++) {
				nodes[x][y] = new Node(x, y);
			}
		}
	}

	/**
	 * Returns null when the start or the target lies outside the map, when the target is blocked,
	 * or when no path within the maximum search distance reaches it. The start tile is never
	 * treated as blocked, so a mover standing on an occupied tile can still leave it.
	 */
	@Override
	public Path findPath(Mover mover, int sx, int sy, int tx, int ty) {
		if (isOutside(sx, sy) || isOutside(tx, ty)) {
			return null;
		}
		// easy first check, if the destination is blocked, we can't get there
		if (map.blocked(mover, tx, ty)) {
			return null;
		}

		// Costs and parents of the previous search are dropped, so every search starts clean.
		for (int x = 0; x < nodes.length; x++) {
			for (int y = 0; y < nodes[x].length; y++) {
				nodes[x][y].reset();
			}
		}
		open.clear();
		closed.clear();

		// initial state for A*. The closed group is empty. Only the starting tile is in the open
		// list and it's cost is zero, i.e. we're already there
		nodes[sx][sy].cost = 0;
		nodes[sx][sy].depth = 0;
		addToOpen(nodes[sx][sy]);

		// while we haven't found the goal and haven't exceeded our max search depth
		int maxDepth = 0;
		while ((maxDepth < maxSearchDistance) && (open.size() != 0)) {
			// pull out the first node in our open list, this is determined to be the most likely
			// to be the next step based on our heuristic
			Node current = open.getFirst();
			if (current == nodes[tx][ty]) {
				break;
			}

			removeFromOpen(current);
			addToClosed(current);

			// search through all the neighbours of the current node evaluating them as next steps
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					// not a neighbour, its the current tile
					if ((x == 0) && (y == 0)) {
						continue;
					}

					// if we're not allowing diagonal movement then only one of x or y can be set
					if (!allowDiagMovement && (x != 0) && (y != 0)) {
						continue;
					}

					int xp = x + current.x;
					int yp = y + current.y;

					if (isValidLocation(mover, sx, sy, xp, yp)) {
						// the cost to get to this node is cost the current plus the movement
						// cost to reach this node. Note that the heuristic value is only used in
						// the sorted open list
						float nextStepCost = current.cost + map.getCost(mover, current.x, current.y, xp, yp);
						Node neighbour = nodes[xp][yp];
						map.pathFinderVisited(xp, yp);

						// if the new cost we've determined for this node is lower than it has been
						// previously makes sure the node hasn't been discarded. We've determined
						// that there might have been a better path to get to this node so it
						// needs to be re-evaluated
						if (nextStepCost < neighbour.cost) {
							if (neighbour.inOpen) {
								removeFromOpen(neighbour);
							}
							if (neighbour.inClosed) {
								removeFromClosed(neighbour);
							}
						}

						// if the node hasn't already been processed and discarded then reset it's
						// cost to our current cost and add it as a next possible step (i.e. to
						// the open list)
						if (!neighbour.inOpen && !neighbour.inClosed) {
							neighbour.cost = nextStepCost;
							neighbour.heuristic = heuristic.getCost(map, mover, xp, yp, tx, ty);
							maxDepth = Math.max(maxDepth, neighbour.setParent(current));
							addToOpen(neighbour);
						}
					}
				}
			}
		}

		// since we've got an empty open list or we've run out of search there was no path. Just
		// return null
		Node target = nodes[tx][ty];
		if (target.parent == null && target != nodes[sx][sy]) {
			return null;
		}

		// At this point we've definitely found a path so we can uses the parent references of the
		// nodes to find out way from the target location back to the start recording the nodes
		// on the way.
		Path path = new Path(target.depth);
		while (target != nodes[sx][sy]) {
			path.prependStep(target.x, target.y);
			target = target.parent;
		}
		path.prependStep(sx, sy);

		// thats it, we have our path
		return path;
	}

	private boolean isOutside(int x, int y) {
		return (x < 0) || (y < 0) || (x >= map.getWidthInTiles()) || (y >= map.getHeightInTiles());
	}

	/**
	 * Check if a given location is valid for the supplied mover
	 * 
	 * @param mover
	 *            The mover that would hold a given location
	 * @param sx
	 *            The starting x coordinate
	 * @param sy
	 *            The starting y coordinate
	 * @param x
	 *            The x coordinate of the location to check
	 * @param y
	 *            The y coordinate of the location to check
	 * @return True if the location is valid for the given mover
	 */
	private boolean isValidLocation(Mover mover, int sx, int sy, int x, int y) {
		boolean invalid = isOutside(x, y);

		if ((!invalid) && ((sx != x) || (sy != y))) {
			invalid = map.blocked(mover, x, y);
		}

		return !invalid;
	}

	private void addToOpen(Node node) {
		node.inOpen = true;
		open.addSorted(node);
	}

	private void removeFromOpen(Node node) {
		node.inOpen = false;
		open.remove(node);
	}

	private void addToClosed(Node node) {
		node.inClosed = true;
		closed.add(node);
	}

	private void removeFromClosed(Node node) {
		node.inClosed = false;
		closed.remove(node);
	}

	/**
	 * The default heuristic: the straight-line distance from a tile to the target.
	 */
	private static class ClosestHeuristic implements AStarHeuristic {
		@Override
		public float getCost(TileBasedMap map, Mover mover, int x, int y, int tx, int ty) {
			float dx = tx - x;
			float dy = ty - y;

			return (float) Math.sqrt((dx * dx) + (dy * dy));
		}
	}

	/**
	 * A single node in the search graph. It links itself into one DoublyLinkedList at a time
	 * through next and previous.
	 */
	static class Node implements Comparable<Node> {
		/** The x coordinate of the node */
		final int x;
		/** The y coordinate of the node */
		final int y;
		/** The path cost for this node */
		float cost;
		/** The parent of this node, how we reached it in the search */
		Node parent;
		/** The heuristic cost of this node */
		float heuristic;
		/** The search depth of this node */
		int depth;
		/** Whether the node is in the open or the closed list */
		boolean inOpen, inClosed;

		/** Links used by DoublyLinkedList */
		Node next, previous;

		Node(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * Set the parent of this node
		 * 
		 * @param parent
		 *            The parent node which lead us to this node
		 * @return The depth we have no reached in searching
		 */
		int setParent(Node parent) {
			depth = parent.depth + 1;
			this.parent = parent;

			return depth;
		}

		void reset() {
			cost = 0;
			heuristic = 0;
			depth = 0;
			parent = null;
			inOpen = false;
			inClosed = false;
			next = null;
			previous = null;
		}

		/**
		 * Orders nodes by their estimated total cost, path cost plus heuristic.
		 */
		@Override
		public int compareTo(Node o) {
			float f = heuristic + cost;
			float of = o.heuristic + o.cost;

			if (f < of) {
				return -1;
			} else if (f > of) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
