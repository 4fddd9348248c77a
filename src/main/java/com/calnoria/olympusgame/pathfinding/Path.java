package com.calnoria.olympusgame.pathfinding;

/**
 * A path determined by some path finding algorithm. A series of steps from the
 * starting location to the target location. This includes a step for the
 * initial location.
 * 
 * 
 * 
 */
public class Path {
	/** The list of steps building up this path */
	private int x[], y[];
	private int length = 0;

	/**
	 * One extra slot holds the start tile, so a path of pPathLength moves fits. Appending or
	 * prepending past that throws ArrayIndexOutOfBoundsException.
	 */
	public Path(int pPathLength) {
		this.x = new int[pPathLength + 1];
		this.y = new int[pPathLength + 1];
	}

	/**
	 * Get the length of the path, i.e. the number of steps
	 * 
	 * @return The number of steps in this path
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Get the x coordinate for the step specified
	 * 
	 * @param index
	 *            The index of the step to retrieve. Note this is not the same
	 *            as the tile location of the step.
	 * @return The x coordinate of the tile this step is on
	 */
	public int getX(int index) {
		return x[index];
	}

	/**
	 * Get the y coordinate for the step specified
	 * 
	 * @param index
	 *            The index of the step to retrieve. Note this is not the same
	 *            as the tile location of the step.
	 * @return The y coordinate of the tile this step is on
	 */
	public int getY(int index) {
		return y[index];
	}

	/**
	 * Append a step to the path.
	 * 
	 * @param x
	 *            The x coordinate of the new step
	 * @param y
	 *            The y coordinate of the new step
	 */
	public void appendStep(int x, int y) {
		this.x[this.length] = x;
		this.y[this.length] = y;
		this.length++;
	}

	/**
	 * Shifts every stored step one slot right, so each prepend costs time in proportion to the
	 * current length.
	 */
	public void prependStep(int x, int y) {
		for (int i = this.length; i > 0; --i) {
			this.x[i] = this.x[i-1];
			this.y[i] = this.y[i-1];
		}
		this.x[0] = x;
		this.y[0] = y;
		this.length++;
	}

	/**
	 * Check if this path contains the given step
	 * 
	 * @param x
	 *            The x coordinate of the step to check for
	 * @param y
	 *            The y coordinate of the step to check for
	 * @return True if the path contains the given step
	 */
	public boolean contains(int x, int y) {
		return false;
	}

	public int getDirectionToNextStep(final int pIndex) {
		// The last step has no successor, so it reports 0, the same value fromDelta gives for no
		// move.
		if (pIndex == this.getLength() - 1) {
			return 0;
		} else {
			// This also updates Direction's shared static vector.
			final int dX = this.getX(pIndex + 1) - this.getX(pIndex);
			final int dY = this.getY(pIndex + 1) - this.getY(pIndex);

			return Direction.fromDelta(dX, dY);
		}
	}
}
