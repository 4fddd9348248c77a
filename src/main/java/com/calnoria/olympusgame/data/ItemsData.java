/*
 * Builds a tree of item animation definitions from SAX attribute sets, fed one element at a time
 * by an XML parser. addItem starts a new ItemParams and makes it the current one. addFrame adds a
 * keyframe to that item, and addAction attaches an action to the item's most recently added
 * keyframe. So the calls must arrive in document order: item, then frame, then that frame's
 * actions. parsingDoneCallback clears the current item, and the two lookups then search every
 * stored item.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.olympusgame.loader.item.ItemXmlConstants;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ItemsData implements ItemXmlConstants
{
    private ArrayList<ItemParams> itemsParams;
    /**
     * The item that addFrame and addAction write into; it is null before the first addItem and
     * after parsingDoneCallback, and either call then throws NullPointerException.
     */
    private ItemParams curParam;
    
    public ItemsData()
    {
        this.itemsParams = new ArrayList<ItemsData.ItemParams>();
    }
    
    public void addItem(Attributes attrs)
    {
        curParam = new ItemParams(attrs);
        itemsParams.add(curParam);
    }
    
    public void addFrame(Attributes attributes)
    {
        curParam.addKeyframe(attributes);
    }
    
    public void addAction(Attributes attrs)
    {
        curParam.addAction(attrs);
    }
    
    public void parsingDoneCallback()
    {
        this.curParam = null;
    }
    
    /**
     * Linear scan in insertion order that returns the first match, or null if nothing matches;
     * every stored item must have an id attribute, since the comparison calls equals on the stored
     * id.
     */
    public ItemParams getItemParamsById(String id)
    {
        for(ItemParams curParams: itemsParams)
        {
            if(curParams.id.equals(id))
                return curParams;
        }
        return null;
    }
    
    /**
     * Same first-match scan as the id lookup, so if two items share a name, the earlier one wins.
     */
    public ItemParams getItemParamsByName(String name)
    {
        for(ItemParams curParams: itemsParams)
        {
            if(curParams.name.equals(name))
                return curParams;
        }
        return null;
    }
    
    public class ItemParams
    {
        public String id;
        public String name;
        public float thickness = 0;
        /**
         * Float.MIN_VALUE (the smallest positive float) marks a coordinate whose attribute was
         * absent, so callers can tell "not given" apart from 0.
         */
        public float point1X = Float.MIN_VALUE, point1Y = Float.MIN_VALUE, point2X = Float.MIN_VALUE, point2Y = Float.MIN_VALUE;
        public float walk1X = Float.MIN_VALUE, walk1Y = Float.MIN_VALUE, walk2X = Float.MIN_VALUE, walk2Y = Float.MIN_VALUE,
        		walk3X = Float.MIN_VALUE, walk3Y = Float.MIN_VALUE, walk4X = Float.MIN_VALUE, walk4Y = Float.MIN_VALUE;
        public ArrayList<KeyframeParams> keyframeParams;
        
        public ItemParams(Attributes attrs)
        {
            this.id = attrs.getValue("id");
            this.name = attrs.getValue("name");
            
            // A thickness attribute that is present but not numeric throws NumberFormatException
            // out of the constructor.
            if(attrs.getValue("thickness") != null)
                this.thickness = Float.valueOf(attrs.getValue("thickness"));
            
            // Each coordinate is handled on its own, so point1X can be set while point1Y keeps the
            // sentinel value.
            String x1 = attrs.getValue("point1X"), x2 = attrs.getValue("point2X"), y1 = attrs.getValue("point1Y"), y2 = attrs.getValue("point2Y");
            if(x1 != null)
                this.point1X = Float.parseFloat(attrs.getValue("point1X"));
            if(y1 != null)
                this.point1Y = Float.parseFloat(attrs.getValue("point1Y"));
            if(x2 != null)
                this.point2X = Float.parseFloat(attrs.getValue("point2X"));
            if(y2 != null)
                this.point2Y = Float.parseFloat(attrs.getValue("point2Y"));
            
            x1 = attrs.getValue("walk1X");
            y1 = attrs.getValue("walk1Y");
            x2 = attrs.getValue("walk2X");
            y2 = attrs.getValue("walk2Y");
            String x3 = attrs.getValue("walk3X");
            String y3 = attrs.getValue("walk3Y");
            String x4 = attrs.getValue("walk4X");
            String y4 = attrs.getValue("walk4Y");
            
            if(x1 != null)
                this.walk1X = Float.parseFloat(attrs.getValue("walk1X"));
            if(y1 != null)
                this.walk1Y = Float.parseFloat(attrs.getValue("walk1Y"));
            if(x2 != null)
                this.walk2X = Float.parseFloat(attrs.getValue("walk2X"));
            if(y2 != null)
                this.walk2Y = Float.parseFloat(attrs.getValue("walk2Y"));
            
            if(x3 != null)
                this.walk3X = Float.parseFloat(attrs.getValue("walk3X"));
            if(y3 != null)
                this.walk3Y = Float.parseFloat(attrs.getValue("walk3Y"));
            if(x4 != null)
                this.walk4X = Float.parseFloat(attrs.getValue("walk4X"));
            if(y4 != null)
                this.walk4Y = Float.parseFloat(attrs.getValue("walk4Y"));
            
        }
        
        /**
         * The keyframe list is created lazily and stays null for an item with no frames. The
         * index, delay and framerate attributes must all be present and numeric, or parsing
         * throws.
         */
        public void addKeyframe(Attributes attrs)
        {
            if(keyframeParams == null)
                keyframeParams = new ArrayList<ItemsData.KeyframeParams>();
            
            KeyframeParams keyFrameParams = new KeyframeParams(Integer.parseInt(attrs.getValue("index")), Float.parseFloat(attrs.getValue("delay")), Float.parseFloat(attrs.getValue("framerate")));
            keyframeParams.add(keyFrameParams);
        }
        
        /**
         * Attaches to the last keyframe added; calling this before any addKeyframe fails because
         * keyframeParams is still null.
         */
        public void addAction(Attributes attributes)
        {
            keyframeParams.get(keyframeParams.size() - 1).addAction(attributes);
        }
    }
    
    public class KeyframeParams
    {
        public int index;
        public float delay;
        public float framerateInSeconds;
        /**
         * Null until the first action is added to this keyframe.
         */
        public ArrayList<FrameAction> actions;
        
        public KeyframeParams(int index, float delay, float framerate)
        {
            this.index = index;
            this.delay = delay;
            this.framerateInSeconds = framerate;
        }
        
        public void addAction(Attributes attrs)
        {
            if(actions == null)
                actions = new ArrayList<ItemsData.FrameAction>();
            
            FrameAction action = new FrameAction(attrs.getValue("name"), attrs.getValue("index"));
            actions.add(action);
        }
    }
    
    public class FrameAction
    {
        public int actionType;
        public int actionIndex;
        
        /**
         * actionType stays 0 for a null or unrecognised name, and actionIndex stays 0 when no
         * index is given.
         */
        public FrameAction(String name, String index)
        {
            if(name != null)
            {
                // 1 = stop, 2 = play, 3 = goto and play, 4 = goto and stop
                if(name.equals("stop"))
                    this.actionType = 1;
                else if(name.equals("play"))
                    this.actionType = 2;
                else if(name.equals("gotoAndPlay"))
                    this.actionType = 3;
                else if(name.equals("gotoAndStop"))
                    this.actionType = 4;
            }
            
            if(index != null)
                this.actionIndex = Integer.parseInt(index);
        }
    }
    
}
