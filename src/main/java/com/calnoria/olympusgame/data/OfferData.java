/*
 * Builds an offer from JSON with lenient defaults (0 or "") for its own fields, plus a reward that
 * is parsed separately.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferData {
	public int id;
	public String name, description;
	public OfferRewardData reward;
	public int userOfferId;
	public long endDate;


	public OfferData(JSONObject cur) throws JSONException
	{
		this.id = cur.optInt("offer_id");
		this.userOfferId = cur.optInt("user_offer_id");
		this.name = cur.optString("name");
		this.description = cur.optString("description");
		this.endDate = cur.optLong("end_date");
		// The reward object is the only required key; without it a JSONException is thrown.
		this.reward = new OfferRewardData(cur.getJSONObject("reward"));

	}
}
