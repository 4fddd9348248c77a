/*
 * Reads a farm contract from JSON: food amount, price, claim period, required upgrade level, exp
 * and world type.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmContractData {
	public int id;
	public String name;
	public int foodAmount;
	public int price;
	public int claimPeriod;
	public int upgradeLevel;
	public int exp;
	public String worldType = "world";
	public FarmContractData(JSONObject jsonObject) {
		// If a required key is missing, the reads stop there and later fields keep their defaults.
		// worldType keeps world only in that case, because optString without a fallback returns an
		// empty string when the key is absent.
		try {
			id = jsonObject.getInt("id");
			name = jsonObject.getString("name");
			foodAmount = jsonObject.getInt("food_amount");
			price = jsonObject.getInt("price");
			claimPeriod = jsonObject.getInt("claim_period");
			upgradeLevel = jsonObject.getInt("upgrade_level");
			exp = jsonObject.getInt("exp");
			worldType = jsonObject.optString("world_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
