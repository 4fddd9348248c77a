/*
 * Holds a racing price for a level range, with each missing key given a fallback.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class RacingPriceLevelData {
	public int id;
	public int minLevel, maxLevel;
	public int coinAmount;
	
	public RacingPriceLevelData(JSONObject racingPriceJson)
	{
		// id and both level bounds default to 1, and amount defaults to 0.
		this.id = racingPriceJson.optInt("id", 1);
		this.minLevel = racingPriceJson.optInt("min_level", 1);
		this.maxLevel = racingPriceJson.optInt("max_level", 1);
		this.coinAmount = racingPriceJson.optInt("amount", 0);
	}
}
