/*
 * Holds a grid cell's integer coordinates, its screen position, and a Tile and Actor.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.actor.Tile;

public class GridData {
    public int x;
    public int y;
    public float screenX;
    public float screenY;
    public Tile tile;
    public Actor object;


}
