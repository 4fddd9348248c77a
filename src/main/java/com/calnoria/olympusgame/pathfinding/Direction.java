/*
 * Maps a one-tile step (dx, dy) to a walk code from 1 to 8, and stores a unit vector for that code
 * in static fields that getDirectionX and getDirectionY report. fromDelta and every setter
 * overwrite the same shared pair, so the getters reflect whichever of them ran last, from any
 * caller.
 */
package com.calnoria.olympusgame.pathfinding;

public class Direction {
	public static final int DOWN_WALK = 1;
	public static final int UP_WALK = 2;
	public static final int LEFT_WALK = 3;
	public static final int RIGHT_WALK = 4;

	public static final int DOWN_LEFT_WALK = 7;
	public static final int DOWN_RIGHT_WALK = 8;
	public static final int UP_LEFT_WALK = 5;
	public static final int UP_RIGHT_WALK = 6;

	/**
	 * Each handled case calls the setter for the code it returns, so the stored vector belongs to
	 * that code and not to the input: (0, -1) returns DOWN_LEFT_WALK and stores (-1, -1). A delta
	 * of (0, 0), or any component outside -1..1, returns 0 and leaves the stored vector unchanged.
	 */
	public static int fromDelta(int pDeltaX, int pDeltaY) {

		switch (pDeltaX) {
		case 0:
			switch (pDeltaY) {
			case -1:
				setDirectionDownLeftWalk();
				return DOWN_LEFT_WALK;
			case 1:
				setDirectionUpRightWalk();
				return UP_RIGHT_WALK;
			default:
				return 0;
			}
		case -1:
			switch (pDeltaY) {
			case -1:
				setDirectionLeftWalk();
				return LEFT_WALK;
			case 1:
				setDirectionUpWalk();
				return UP_WALK;
			case 0:
				setDirectionUpLeftWalk();
				return UP_LEFT_WALK;
			default:
				return 0;
			}
		case 1:
			switch (pDeltaY) {
			case -1:
				setDirectionDownWalk();
				return DOWN_WALK;
			case 1:
				setDirectionRightWalk();
				return RIGHT_WALK;
			case 0:
				setDirectionDownRightWalk();
				return DOWN_RIGHT_WALK;
			default:
				return 0;
			}
		default:
			return 0;
		}
	}

	private static int directionX = 0;
	private static int directionY = 0;

	public static int getDirectionX() {
		return directionX;
	}

	public static int getDirectionY() {
		return directionY;
	}

	public static void setDirectionDownWalk() {
		directionX = 0;
		directionY = -1;
	}

	public static void setDirectionUpWalk() {
		directionX = 0;
		directionY = 1;
	}

	public static void setDirectionLeftWalk() {
		directionX = -1;
		directionY = 0;
	}

	public static void setDirectionRightWalk() {
		directionX = 1;
		directionY = 0;
	}

	public static void setDirectionUpLeftWalk() {
		directionX = -1;
		directionY = 1;
	}

	public static void setDirectionUpRightWalk() {
		directionX = 1;
		directionY = 1;
	}

	public static void setDirectionDownLeftWalk() {
		directionX = -1;
		directionY = -1;
	}

	public static void setDirectionDownRightWalk() {
		directionX = 1;
		directionY = -1;
	}
}
