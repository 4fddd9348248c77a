/*
 * Holds the reward attached to an offer: its sku, prices, currency amounts, creature and currency,
 * all read leniently from JSON.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class OfferRewardData{
	public static final String DOLLAR = "dollar";
	public static final String FEATHER = "feather";
	
	public int id;
	public String sku, price, discountPrice;
	public int coinAmount, featherAmount, foodAmount;
	public String creatureId;
	public String currency;
	
	/**
	 * A missing key never throws: numbers fall back to 0 and strings to "", so an empty object
	 * yields an all-default reward.
	 */
	public OfferRewardData(JSONObject cur) 
	{
		this.id = cur.optInt("reward_id");
		this.sku = cur.optString("sku");
		this.price = cur.optString("price");
		this.discountPrice = cur.optString("discount_price");
		this.coinAmount = cur.optInt("coin_amount");
		this.featherAmount = cur.optInt("feather_amount");
		this.foodAmount = cur.optInt("food_amount");
		this.creatureId = cur.optString("creature_id");
		this.currency = cur.optString("currency");
	}
}
