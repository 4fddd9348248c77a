/*
 * Holds one state of an item, built once from a JSON object by reading each known key with a
 * fallback default. The result covers claim settings, state-change costs and rewards, a creature
 * limit, upgrade size and level, and up to five optional points taken from a nested "item_params"
 * object. Keys that are missing keep the defaults set in the constructor, so a partly filled JSON
 * object still produces a usable instance.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.math.Vector2;

import org.json.JSONObject;

public class ItemStateData {

	/**
	 * Codes stored in claimType; claimType stays 0 when "claim_type" is absent or is neither
	 * "money" nor "food".
	 */
	public static final int CLAIM_TYPE_MONEY = 1;
	public static final int CLAIM_TYPE_FOOD = 2;
	
	public int state;
	public int claimType;
	public int claimAmount;
	public int maxClaimAmount;
	public int claimPeriod;
	public int stateChangeMoney;
	public int stateChangeFeather;
	public int stateChangePeriod;
	public int stateChangeExp;
	public int creatureLimit;
	public int upgradeWidth;
	public int upgradeHeight;
	public int upgradeLevel;
	
	//Item Params
	public Vector2 walk1;
	public Vector2 walk2;
	public Vector2 walk3;
	public Vector2 walk4;
	/**
	 * Unlike the four walk vectors, this stays null unless both point1 coordinates are present in
	 * item_params.
	 */
	public Vector2 standingPoint;
	
	
	public ItemStateData(JSONObject itemData) {
		// Walk points start as (0,0) so they are never null, even when item_params is missing.
		walk1 = new Vector2();
		walk2 = new Vector2();
		walk3 = new Vector2();
		walk4 = new Vector2();
		
		state = 0;
		claimAmount = 0;
		maxClaimAmount = 0;
		claimPeriod = 0;
		stateChangeMoney = 0;
		stateChangeFeather = 0;
		stateChangePeriod = 0;
		stateChangeExp = 0;
		creatureLimit = 0;
		upgradeWidth = 0;
		upgradeHeight = 0;
		// The level defaults to 1 rather than 0, both here and in the optInt fallback below.
		upgradeLevel = 1;
		
		state = itemData.optInt("state", 0);
		claimAmount = itemData.optInt("claim_amount", 0);
		maxClaimAmount = itemData.optInt("max_claim_amount",0);
		claimPeriod = itemData.optInt("claim_period", 0);
		stateChangeMoney = itemData.optInt("state_change_money", 0);
		stateChangeFeather = itemData.optInt("state_change_feather", 0);
		stateChangePeriod = itemData.optInt("state_change_period", 0);
		stateChangeExp = itemData.optInt("state_change_exp", 0);
		creatureLimit = itemData.optInt("state_creature_limit", 0);
		upgradeWidth = itemData.optInt("upgrade_width", 0);
		upgradeHeight = itemData.optInt("upgrade_height", 0);
		upgradeLevel = itemData.optInt("upgrade_level", 1);
		
		String value = itemData.optString("claim_type", "");
		if(value.equals("money")){
			claimType = CLAIM_TYPE_MONEY;
		}
		else if(value.equals("food")){
			claimType = CLAIM_TYPE_FOOD; 
		}
		
		JSONObject itemParams = itemData.optJSONObject("item_params");
		if(itemParams != null)
		{
			// -1 marks an absent coordinate; a coordinate whose value is exactly -1 is treated the
			// same as a missing one.
			float walk1X = (float)itemParams.optDouble("walk1X", -1);
			float walk1Y = (float)itemParams.optDouble("walk1Y", -1);
			float walk2X = (float)itemParams.optDouble("walk2X", -1);
			float walk2Y = (float)itemParams.optDouble("walk2Y", -1);
			float walk3X = (float)itemParams.optDouble("walk3X", -1);
			float walk3Y = (float)itemParams.optDouble("walk3Y", -1);
			float walk4X = (float)itemParams.optDouble("walk4X", -1);
			float walk4Y = (float)itemParams.optDouble("walk4Y", -1);
			float spX = (float)itemParams.optDouble("point1X", -1);
			float spY = (float)itemParams.optDouble("point1Y", -1);
			
			// A point is replaced only when both its coordinates are present; for example walk1X=5
			// with no walk1Y leaves walk1 at (0,0).
			if(walk1X != -1 && walk1Y != -1)
				walk1 = new Vector2(walk1X, walk1Y);
			if(walk2X != -1 && walk2Y != -1)
				walk2 = new Vector2(walk2X, walk2Y);
			if(walk3X != -1 && walk3Y != -1)
				walk3 = new Vector2(walk3X, walk3Y);
			if(walk4X != -1 && walk4Y != -1)
				walk4 = new Vector2(walk4X, walk4Y);
			if(spX != -1 && spY != -1)
				standingPoint = new Vector2(spX, spY);
		}
		
	}

}
