/*
 * Reads the coin, feather, food and extra currency amounts granted for a level range. They are
 * taken from the nested gifts object, and each missing amount gives 0.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class GiftLevelData {

	public int id;
	public int minLevel;
	public int maxLevel;
	public int coin;
	public int feather;
	public int food;
	public int extraCurrency;

	public GiftLevelData(JSONObject data) {

		id = data.optInt("id", 0);
		minLevel = data.optInt("min_level", 0);
		maxLevel = data.optInt("max_level", 0);

		// The gifts object must be present. optJSONObject returns null without it, and the optInt
		// call then throws NullPointerException, which this constructor does not catch.
		coin = data.optJSONObject("gifts").optInt("coin", 0);
		feather = data.optJSONObject("gifts").optInt("feather", 0);
		food = data.optJSONObject("gifts").optInt("food", 0);
		extraCurrency = data.optJSONObject("gifts").optInt("extra_currency", 0);

	}

}
