/*
 * Parses a goal's direction object into a type string and, depending on that type, a value and
 * sometimes a value type. The source JSON is kept for toString.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.olympusgame.util.GoalDirectionConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalDirectionData implements GoalDirectionConstants {

    private final String type;
    private String valueType;
    private String value;
    private JSONObject asJson;

    /**
     * An absent type becomes empty and, like any unlisted type, leaves value and valueType null.
     * The plain types read value as a string. shop reads type and value from a nested object,
     * while creature_level and item_level read id into valueType and level into value. A missing
     * key throws JSONException.
     */
    public GoalDirectionData(JSONObject json) throws JSONException{
        this.type = json.optString("type", "");

        switch(type){
            case "collect":
            case "any_creature_level":
            case "creature_gene_level":
            case "feed_habitat":
            case "map_item":
            case "any_shop":
            case "social":
                this.value = json.getString("value");
                break;
            case "shop":
                this.valueType = json.getJSONObject("value").getString("type");
                this.value = json.getJSONObject("value").getString("value");
                break;
            case "creature_level":
            case "item_level":
                this.valueType = json.getJSONObject("value").getString("id");
                this.value = json.getJSONObject("value").getString("level");
                break;
            default:
                break;
        }

        this.asJson = json;
    }

    public String getType() {
        return type;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString(){
        return asJson.toString();
    }
}
