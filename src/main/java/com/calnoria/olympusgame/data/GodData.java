/*
 * Holds a god's name, numeric id and unlocked flag.
 */
package com.calnoria.olympusgame.data;

public class GodData {
    public String name;
    public int id;
    public boolean isUnlocked;

    public GodData() {  }

}
