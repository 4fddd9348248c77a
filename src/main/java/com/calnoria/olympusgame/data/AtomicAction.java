/*
 * Describes one step a creature performs: facing, animation, where to stand, which feeder or stick
 * item it uses, repeat count, and flags for interruption and breeding.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.building.ItemActor;

public class AtomicAction {

    public int direction;
    public int animName;
    public Vector2 position;
    public Vector2 stickStandingPoint;
    public ItemActor feeder;
    public ItemActor stick;
    /**
     * Starts at zero repeats, interruptible and not breeding, unless the caller changes these
     * fields.
     */
    public int loopCount = 0;
    public boolean canBeInterrupted = true;
    public boolean isBreeding = false;

}
