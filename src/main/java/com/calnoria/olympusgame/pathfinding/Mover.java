package com.calnoria.olympusgame.pathfinding;

/**
 * The description of any entity which can move around on a tile map.
 * 
 * 
 */
public interface Mover {
    // no methods here yet, just asserts something can move
}
