/*
 * Lets an object report a float y value through getLayerY.
 */
package com.calnoria.olympusgame.actor;

public interface LayerState {
	
	public float getLayerY();

}
