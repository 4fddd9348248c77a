/*
 * Lets the Universal Tween Engine animate libGDX scene2d actors by mapping each integer tween type
 * to a group of actor properties. The engine reads start values through getValues, which returns
 * how many slots it filled. It then writes interpolated values back through setValues for the same
 * type, so for every type both switches must agree on slot order and count.
 */
package com.calnoria.olympusgame.actor;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {
 
    /**
     * Tween type ids handed to the tween engine; each one needs a matching case in both getValues
     * and setValues.
     */
    public static final int XY = 1;
    public static final int ROTATION = 2;
    public static final int SCALE = 3;
    public static final int OPACITY = 4;
    public static final int COLOR = 5;
    public static final int X = 6;
    public static final int Y = 7;
    public static final int WIDTH_HEIGHT = 8;
 
    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        switch (tweenType) {
        case XY:
            returnValues[0] = target.getX();
            returnValues[1] = target.getY();
            return 2;
        case X:
            returnValues[0] = target.getX();
            return 1;
        case Y:
            returnValues[0] = target.getY();
            return 1;
        case ROTATION:
            returnValues[0] = target.getRotation();
            return 1;
        case SCALE:
            returnValues[0] = target.getScaleX();
            returnValues[1] = target.getScaleY();
            return 2;
        case OPACITY:
            // getColor() returns the actor's own Color object, so reading and writing its fields
            // directly reads and changes the actor's tint.
            returnValues[0] = target.getColor().a;
            return 1;
        case COLOR:
            returnValues[0] = target.getColor().r;
            returnValues[1] = target.getColor().g;
            returnValues[2] = target.getColor().b;
            return 3;
        case WIDTH_HEIGHT:
        	returnValues[0] = target.getWidth();
            returnValues[1] = target.getHeight();
        	return 2;
        default:
            // With assertions enabled an unknown type fails here; otherwise -1 is returned as the
            // slot count.
            assert false;
            return -1;
        }
    }
 
    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        switch (tweenType) {
        case XY:
            target.setX(newValues[0]);
            target.setY(newValues[1]);
            break;
        case ROTATION:
            target.setRotation(newValues[0]);
            break;
        case SCALE:
            target.setScaleX(newValues[0]);
            target.setScaleY(newValues[1]);
            break;
        case OPACITY:
            // Only alpha changes, so an OPACITY tween and a COLOR tween can run on the same actor
            // without overwriting each other's channels.
            target.getColor().a = newValues[0];
            break;
        case COLOR:
            target.getColor().r = newValues[0];
            target.getColor().g = newValues[1];
            target.getColor().b = newValues[2];
            break;
        case X:
        	target.setX(newValues[0]);
        	break;
        case Y:
        	target.setY(newValues[0]);
        	break;
        case WIDTH_HEIGHT:
        	target.setWidth(newValues[0]);
        	target.setHeight(newValues[1]);
        	break;
        default:
            assert false;
            break;
        }
    }
}
