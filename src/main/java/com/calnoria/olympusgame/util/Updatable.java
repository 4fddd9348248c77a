/*
 * Contract for objects that can be advanced by a time delta and disposed.
 */
package com.calnoria.olympusgame.util;

public interface Updatable {
	void dispose();
	void update(float delta);
}
