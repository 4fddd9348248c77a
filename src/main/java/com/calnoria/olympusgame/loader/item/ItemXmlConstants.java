/*
 * Holds the tag and attribute names of the item XML format, plus integer codes for keyframe
 * actions. The loader and the SAX handler implement this interface so they can use the names
 * without qualifying them.
 */
package com.calnoria.olympusgame.loader.item;

public interface ItemXmlConstants {
    public static final String TAG_ITEMS = "items";
    public static final String TAG_ITEM = "item";
    public static final String TAG_ITEM_ATTRIBUTE_ID = "id";
    public static final String TAG_ITEM_ATTRIBUTE_NAME = "name";
    /**
     * There are four walk points. Each is written as a pair of X and Y attributes on the item
     * element.
     */
    public static final String TAG_ITEM_ATTRIBUTE_WALK_1_X = "walk1X";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_1_Y = "walk1Y";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_2_X = "walk2X";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_2_Y = "walk2Y";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_3_X = "walk3X";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_3_Y = "walk3Y";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_4_X = "walk4X";
    public static final String TAG_ITEM_ATTRIBUTE_WALK_4_Y = "walk4Y";

    /**
     * There are two further points, also written as X/Y attribute pairs on the item element.
     */
    public static final String TAG_ITEM_ATTRIBUTE_POINT_1_X = "point1X";
    public static final String TAG_ITEM_ATTRIBUTE_POINT_1_Y = "point1Y";
    public static final String TAG_ITEM_ATTRIBUTE_POINT_2_X = "point2X";
    public static final String TAG_ITEM_ATTRIBUTE_POINT_2_Y = "point2Y";

    public static final String TAG_ITEM_ATTRIBUTE_THICKNESS = "thickness";

    //keyframe
    public static final String TAG_KEYFRAME = "keyframe";
    /**
     * The string "index" is used by both keyframe and action elements, so only the element around
     * it tells the two apart.
     */
    public static final String TAG_KEYFRAME_ATTRIBUTE_INDEX = "index";
    public static final String TAG_KEYFRAME_ATTRIBUTE_DELAY = "delay";
    public static final String TAG_KEYFRAME_ATTRIBUTE_FRAMERATESECONDS = "framerate";

    public static final String TAG_ACTION = "action";
    /**
     * This has the same string as the item name attribute. Which one is meant depends only on the
     * enclosing element.
     */
    public static final String TAG_ACTION_ATTRIBUTE_NAME = "name";
    /**
     * These are int codes, not attribute strings. Any mapping from the name attribute to them is
     * not shown here.
     */
    public static final int TAG_ACTION_ATTRIBUTE_NAME_STOP = 1;
    public static final int TAG_ACTION_ATTRIBUTE_NAME_PLAY = 2;
    public static final int TAG_ACTION_ATTRIBUTE_NAME_GOTOANDPLAY = 3;
    public static final int TAG_ACTION_ATTRIBUTE_NAME_GOTOANDSTOP = 4;

    public static final String TAG_ACTION_ATTRIBUTE_INDEX = "index";
}
