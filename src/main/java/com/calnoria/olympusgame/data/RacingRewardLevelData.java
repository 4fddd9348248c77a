/*
 * Holds the racing rewards for one level range: three place entries read from the JSON keys "1",
 * "2" and "3". Each place keeps lists of coin, feather, food and exp values, plus extra-currency
 * values when the caller allows them.
 */
package com.calnoria.olympusgame.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RacingRewardLevelData {
    public int minLevel, maxLevel;
    public PlaceRewardData firstPlace, secondPlace, thirdPlace;

    /**
     * The level bounds default to 1, but all three place objects are required; a missing one
     * throws JSONException.
     */
    public RacingRewardLevelData(JSONObject rewardLevelDataJson, boolean canHavePvpPoint) throws JSONException {
        this.minLevel = rewardLevelDataJson.optInt("min_level", 1);
        this.maxLevel = rewardLevelDataJson.optInt("max_level", 1);
        this.firstPlace = new PlaceRewardData(rewardLevelDataJson.getJSONObject("1"), canHavePvpPoint);
        this.secondPlace = new PlaceRewardData(rewardLevelDataJson.getJSONObject("2"), canHavePvpPoint);
        this.thirdPlace = new PlaceRewardData(rewardLevelDataJson.getJSONObject("3"), canHavePvpPoint);
    }

    public class PlaceRewardData {
        /**
         * extraCurrency is always created, but it is filled only when canHavePvpPoint is true and
         * stays empty otherwise.
         */
        public ArrayList<Integer> coin, feather, food, exp, extraCurrency;

        public PlaceRewardData(JSONObject listJson, boolean canHavePvpPoint) throws JSONException {
            // Lists are created empty first, so a JSON array with no elements yields an empty list
            // rather than null.
            coin = new ArrayList<>();
            feather = new ArrayList<>();
            food = new ArrayList<>();
            exp = new ArrayList<>();
            extraCurrency = new ArrayList<>();

            // Values arrive as strings, which are trimmed and then parsed, so " 50" becomes 50. A
            // non-numeric entry throws NumberFormatException, and a missing array throws
            // JSONException.
            for (int i = 0; i < listJson.getJSONArray("coin").length(); i++)
                this.coin.add(Integer.valueOf(listJson.getJSONArray("coin").getString(i).trim()));
            for (int i = 0; i < listJson.getJSONArray("feather").length(); i++)
                this.feather.add(Integer.valueOf(listJson.getJSONArray("feather").getString(i).trim()));
            for (int i = 0; i < listJson.getJSONArray("food").length(); i++)
                this.food.add(Integer.valueOf(listJson.getJSONArray("food").getString(i).trim()));
            for (int i = 0; i < listJson.getJSONArray("exp").length(); i++)
                this.exp.add(Integer.valueOf(listJson.getJSONArray("exp").getString(i).trim()));

            if (canHavePvpPoint) {
                // These values are read directly as ints rather than as strings, and the array is
                // required only when canHavePvpPoint is true.
                for (int i = 0; i < listJson.getJSONArray("extra_currency").length(); i++)
                    this.extraCurrency.add(listJson.getJSONArray("extra_currency").getInt(i));
            }
        }
    }
}
