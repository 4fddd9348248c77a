/*
 * Reads one gift from JSON: its id, good id, type, claim and expire times, sender and message.
 * type is meant to be compared against the GIFT_TYPE constants. Any exception is caught and
 * printed, so a bad entry leaves a partly filled object rather than failing the caller.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class GiftData {

	public int id;
	public int goodId;
	public String type;
	public int claimTime;
	public int expireTime;
	public String senderId;
	public String senderName = "";
	public String message = "";
	public static final String GIFT_TYPE_FEATHER = "feather";
	public static final String GIFT_TYPE_COIN = "coin";
	public static final String GIFT_TYPE_FOOD = "food";
	public static final String GIFT_TYPE_EXTRA_CURRENCY = "extra_currency";

	public GiftData(JSONObject giftsJson) {

		try {
			id = giftsJson.getInt("id");
			goodId = giftsJson.getInt("good_id");
			type = giftsJson.getString("type");
			claimTime = giftsJson.getInt("claim_time");
			expireTime = giftsJson.getInt("expire_time");
			senderId = giftsJson.getString("sender_id");
			// optString with an empty fallback covers a missing message. The null check follows as
			// an extra guard.
			message = giftsJson.optString("message", "");
			if (message == null) {
				message = "";
			}

			// sender_name is read last, so if it is missing every other field is already set and
			// senderName stays empty.
			if (giftsJson.getString("sender_name") != null) {
				senderName = giftsJson.getString("sender_name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
