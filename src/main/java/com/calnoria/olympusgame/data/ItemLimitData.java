/*
 * Holds a limit parsed from JSON: an item id or type, a level range and a maximum count, tied to a
 * world type.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLimitData {

    public int id;
    public int itemId;
    public String type;
    public int minLevel = 0;
    public int maxLevel = 0;
    public String worldType = "world";
    public int maxCount = 0;

    public ItemLimitData(JSONObject jsonObject) {
        // id, min_level, max_level and max_count are read with getInt, so a missing one throws at
        // that point. The trace is printed and every field after it stays unread at its default:
        // 0, null for type, or world for worldType.
        try {
            this.id = jsonObject.getInt("id");
            this.itemId = jsonObject.optInt("item_id", 0);
            this.type = jsonObject.optString("type", "");
            this.minLevel = jsonObject.getInt("min_level");
            this.maxLevel = jsonObject.getInt("max_level");
            this.maxCount = jsonObject.getInt("max_count");
            // Once this line is reached, an absent "world_type" keeps the "world"
            // default.
            this.worldType = jsonObject.optString("world_type", this.worldType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
