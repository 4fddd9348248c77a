/*
 * Holds a sticker pack offer: its pack id, price and currency.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatStickersData {
    public int packId;
    public String currency;
    public int price;

    public ChatStickersData(JSONObject curJsonObj) {
        try {
            // pack_id defaults to 1 and price to 0; currency is read last, so if it is missing the
            // caught exception leaves currency null while the first two are kept.
            packId = curJsonObj.optInt("pack_id", 1);
            price = curJsonObj.optInt("price", 0);
            currency = curJsonObj.getString("currency");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
