/*
 * Holds one advertisement entry parsed from a JSON object: its ids, text, links, how often it may
 * show full screen and what reward it grants. Images for the ad are not in the JSON; they are
 * attached afterwards through the setters and read back by getters.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class AdData {
    /**
     * Reward type names that rewardType may carry; REWARD_TYPE_NONE is also the fallback when the
     * JSON has no reward_type.
     */
    public static final String REWARD_TYPE_NONE = "none";
    public static final String REWARD_TYPE_FEATHER = "feather";
    public static final String REWARD_TYPE_ITEM = "item";
    public static final String REWARD_TYPE_CREATURE = "creature";
    public int id;
    public int probability;
    public String iconUrl;
    public String imageUrl;
    public String actionUrl;
    public String title;
    public String description;
    public String packageName;
    public int fullscreenCount;
    public String rewardType;
    public int rewardValue;
    /**
     * Loaded separately from imageUrl and iconUrl and stays null until setImage or setIcon is
     * called.
     */
    private Image image;
    private Image icon;

    public AdData() {
    }

    /**
     * Only ad_id is required: getInt throws JSONException when it is missing, while every opt call
     * falls back to 0, an empty string or the given default.
     */
    public AdData(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("ad_id");
        probability = jsonObject.optInt("probability");
        iconUrl = jsonObject.optString("icon_url");
        imageUrl = jsonObject.optString("image_url");
        actionUrl = jsonObject.optString("action_url");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        packageName = jsonObject.optString("package_name");
        fullscreenCount = jsonObject.optInt("fullscreen_count", 0);
        rewardType = jsonObject.optString("reward_type", REWARD_TYPE_NONE);
        rewardValue = jsonObject.optInt("reward_value", 0);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setIcon(Image image) {
        this.icon = image;
    }

    public Image getImage() {
        return image;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Replaces whatever action_url came from the JSON with a store details link built from
     * packageName, so packageName must be set first.
     */
    public void setActionUrl() {
        if ("2".equals("2")) {
            actionUrl = "https://market.android.com/details?id=" + packageName;
        } else if ("2".equals("5")) {
            actionUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        }
    }
}
