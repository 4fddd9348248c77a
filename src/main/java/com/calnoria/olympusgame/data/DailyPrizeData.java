/*
 * Reads a daily prize's type string and amount from JSON. The type is kept as the raw string and
 * is not converted to PrizeType, whose toString only supplies display text such as Coin.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyPrizeData {
	
	private static final String TYPE = "type";
	private static final String VALUE = "value";
	private static final String CREATURE_NAME = "creature_name";
	private static final String WORLD_TYPE = "world_type";

	public enum PrizeType {
		
		COIN("Coin"),
		DIAMOND("Diamond"),
		FOOD("Food"),
		CREATURE("Creature");
		
		private final String text;

		private PrizeType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	private String 	prizeType;
	private int	   	value;

	/**
	 * Both reads use opt*, so a missing type gives an empty string and a missing value gives 0.
	 * The declared JSONException is not raised by these two calls.
	 */
	public DailyPrizeData(JSONObject data) throws JSONException {

		prizeType = data.optString(TYPE);
		value = data.optInt(VALUE);
		
	}

	public String getPrizeType() {
		return prizeType;
	}

	public int getValue() {
		return value;
	}
}
