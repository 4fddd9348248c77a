/*
 * Names of the XML tags and attributes in a pet animation file: a root "pet" element with a name
 * and foot coordinates, an fps value, and keyframe elements with timing, loop and sound
 * attributes.
 */
package com.calnoria.olympusgame.loader.bird;

public interface BirdXmlConstants {

    /**
     * The value is "pet", unlike the "bird" that BirdDataConstants.TAG_BIRD holds. In a class that
     * implements both interfaces, an unqualified TAG_BIRD will not compile because the reference
     * is ambiguous.
     */
    public static final String TAG_BIRD="pet";

    public static final String TAG_BIRD_ATTRIBUTE_NAME="name";
    public static final String TAG_BIRD_ATTRIBUTE_FOOT_X="footX";
    public static final String TAG_BIRD_ATTRIBUTE_FOOT_Y="footY";

    public static final String TAG_FPS = "fps";

// <keyframe name="eyes blink, stop mouth rotate" delay="1" index="3" end="112" sound=""/>

    public static final String TAG_KEYFRAME = "keyframe";
    public static final String TAG_KEYfRAME_ATTRIBUTE_DELAY = "delay";
    public static final String TAG_KEYFRAME_ATTRIBUTE_NAME = "name";
    public static final String TAG_KEYFRAME_ATTRIBUTE_INDEX = "index";
    public static final String TAG_KEYFRAME_ATTRIBUTE_START = "start";
    public static final String TAG_KEYFRAME_ATTRIBUTE_END = "end";
    public static final String TAG_KEYFRAME_ATTRIBUTE_LOOP = "loop";
    public static final String TAG_KEYFRAME_ATTRIBUTE_SOUND = "sound";

    /**
     * These two are keyframe animation names, not attribute names.
     */
    public static final String TAG_KEYFRAME_ANIMATION_GOD_HIDE = "hide";
    public static final String TAG_KEYFRAME_ANIMATION_GOD_SHOW = "show";


}
