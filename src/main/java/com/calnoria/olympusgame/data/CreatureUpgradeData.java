/*
 * Reads one upgrade level row for a creature id from JSON, with its feed amounts, coin earnings
 * and exp.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatureUpgradeData {
	public int id;
	public int birdId;
	public int level = 1;
	public int unitFeed = 0;
	public int maxFeed = 0;
	public int earningCoin = 0;
	public int exp = 1;

	public CreatureUpgradeData(JSONObject jsonObject) {
		// A missing key stops the reads at that point. Fields read before it keep their values,
		// and the rest keep their defaults: level 1, exp 1, all others 0.
		try {
			id = jsonObject.getInt("id");
			birdId = jsonObject.getInt("parrot_id");
			level = jsonObject.getInt("level");
			unitFeed = jsonObject.getInt("unit_feed");
			maxFeed = jsonObject.getInt("max_feed");
			earningCoin = jsonObject.getInt("earning_coin");
			exp = jsonObject.getInt("exp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
