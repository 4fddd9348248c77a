package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendHelpData {
    public int id;
    public int minLevel;
    public int maxLevel;
    public int featherAmount;
    public int featherProb;
    public int coinAmount;
    public int coinProb;
    public int expAmount;
    public int expProb;
    public int extraCurrencyProb;
    public int extraCurrencyAmount;

    /**
     * Reads a friend-help reward row for a level range: feather, coin and exp amounts, each with
     * its own prob value. The extra currency fields are read only when isExtraEnabled is true and
     * otherwise stay 0. Because those reads use optInt, missing extra keys also give 0. A missing
     * required key stops the reads, so the extra fields are not read either.
     */
    public FriendHelpData(JSONObject jsonObject, boolean isExtraEnabled) {
        try {
            id = jsonObject.getInt("id");
            minLevel = jsonObject.getInt("min_level");
            maxLevel = jsonObject.getInt("max_level");
            featherAmount = jsonObject.getInt("feather_amount");
            featherProb = jsonObject.getInt("feather_prob");
            coinAmount = jsonObject.getInt("coin_amount");
            coinProb = jsonObject.getInt("coin_prob");
            expAmount = jsonObject.getInt("exp_amount");
            expProb = jsonObject.getInt("exp_prob");

            if (isExtraEnabled) {
                extraCurrencyProb = jsonObject.optInt("extra_prob");
                extraCurrencyAmount = jsonObject.optInt("extra_amount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
