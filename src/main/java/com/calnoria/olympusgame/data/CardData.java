/*
 * Holds one card, with its id, reward type, reward value and whether it has been opened; the type
 * constants list the reward kinds a card may name.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class CardData {
    public static final String REWARD_TYPE_FOOD = "food";
    public static final String REWARD_TYPE_FEATHER = "feather";
    public static final String REWARD_TYPE_COIN = "coin";
    public static final String REWARD_TYPE_CREATURE = "creature";
    public static final String REWARD_TYPE_EXTRA_CURRENCY = "extra_currency";

    public int id;
    public String type;
    public int value;
    public boolean isOpened;

    public CardData() {
    }

    /**
     * Missing keys fall back to 0 or an empty string. opened is stored as a number, so any nonzero
     * value means opened and a missing key means closed.
     */
    public CardData(JSONObject curJsonObj) {
        try {
            id = curJsonObj.optInt("id");
            type = curJsonObj.optString("type");
            value = curJsonObj.optInt("value");
            isOpened = curJsonObj.optInt("opened") != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
