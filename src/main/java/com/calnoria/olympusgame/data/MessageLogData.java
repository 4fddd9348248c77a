/*
 * Turns one JSON message-log entry into plain fields, with empty-string defaults for missing text
 * keys. Only entries of type "invite_to_clan" also get their "extra" object turned into clan
 * details.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageLogData {
	public String id, senderName, senderId, message, type, dateSent;
	public Object extra;
	public String[] actions;
	
	public MessageLogData()
	{}
	
	public MessageLogData(JSONObject curJsonObj) throws JSONException
	{
		// A missing id becomes "1", so messages without ids all share that value.
		this.id = curJsonObj.optString("id", "1");
		this.senderName = curJsonObj.optString("sender_name", "");
		this.senderId = curJsonObj.optString("sender_id", "");
		this.message = curJsonObj.optString("message");
		// optString with no fallback yields "" for a missing key, so type is never null and the
		// check below cannot throw.
		this.type = curJsonObj.optString("type");
		this.dateSent = curJsonObj.optString("date_created");
		// actions stays null when the key is absent, as opposed to an empty array.
		if(curJsonObj.has("actions"))
		{
			JSONArray messageJson = curJsonObj.getJSONArray("actions");
			this.actions = new String[messageJson.length()];
			// Every element must be a JSON string; any other type makes the cast throw
			// ClassCastException.
			for(int i = 0; i < messageJson.length(); i++)
				this.actions[i] = (String) messageJson.get(i);
		}
		// clan_name, clan_id and icon are all required once extra is present, or a JSONException
		// is thrown.
		if(type.equals("invite_to_clan") && curJsonObj.has("extra") && !curJsonObj.isNull("extra"))
		{
			JSONObject extraJson = curJsonObj.getJSONObject("extra");
			String clanName = extraJson.getString("clan_name");
			String clanId = extraJson.getString("clan_id");
			String clanIcon = extraJson.getString("icon");
			this.extra = new ClanDataForMessage(clanId, clanName, clanIcon);
		}
	}
}
