/*
 * Maps a level range to a coin amount and sku, read from JSON with every key required.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCoinLevelData {
	public int id;
	public String sku;
	public int minLevel, maxLevel;
	public int amount;
	
	public PaymentCoinLevelData(JSONObject jsonObject) 
	{
		try {
			this.id = jsonObject.getInt("id");
			this.sku = jsonObject.getString("sku");
			this.minLevel = jsonObject.getInt("min_level");
			this.maxLevel = jsonObject.getInt("max_level");
			this.amount = jsonObject.getInt("amount");
		} catch (JSONException e) {
			// The first missing key leaves it and all later fields at 0 or null; the object is
			// still constructed.
			e.printStackTrace();
		}
	}
}
