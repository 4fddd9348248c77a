/*
 * Holds a friend's profile, read from one of two JSON shapes, and that friend's cages. setCages
 * must run before either lookup, since both lookups walk the cages list and it is null until then.
 * Each lookup returns the first matching cage, or null if none matches.
 */
package com.calnoria.olympusgame.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendData {
	public String id;
	public String firstName;
	public String lastName;

	public String thumbUrl;
	public ArrayList<CageData> cages;
	public long experience;
	public int level;
	public boolean visitedFlag = false;
	public String clanId;
	public String clanName;
	public String clanIcon;

	public FriendData() {

	}

	public FriendData(JSONObject friendJson) {

		// Having first_name selects the uid, first_name, last_name and pic_square keys. Without
		// it, user_id and name are used, lastName is empty and thumbUrl stays null.
		if (friendJson.has("first_name")) {
			id = friendJson.optString("uid", "");
			firstName = friendJson.optString("first_name", "");
			lastName = friendJson.optString("last_name", "");

			thumbUrl = friendJson.optString("pic_square", "");
		} else {
			id = friendJson.optString("user_id", "");
			firstName = friendJson.optString("name", "");
			lastName = "";
		}

		experience = friendJson.optLong("experience", 0);
		level = friendJson.optInt("level", 1);
		clanId = friendJson.optString("clan_id", "");
		// The literal string null, as well as a missing key, becomes an empty clan name or icon.
		clanName = friendJson.optString("clan_name", "").equals("null") ? "" : friendJson.optString("clan_name", "");
		clanIcon = friendJson.optString("icon", "").equals("null") ? "" : friendJson.optString("icon", "");
	}

	/**
	 * Replaces any earlier list. Only the first cage receives the whole JSON object through init,
	 * so an empty cages array throws IndexOutOfBoundsException.
	 */
	public void setCages(JSONObject json) throws JSONException {
		cages = new ArrayList<CageData>();
		JSONArray userCages = json.getJSONArray("cages");
		for (int i = 0; i < userCages.length(); i++) {
			JSONObject cur = userCages.getJSONObject(i);
			CageData cageData = new CageData(cur);
			cages.add(cageData);
		}

		cages.get(0).init(json);

	}

	public CageData getCageDataByUserCageId(String userCageId) {
		CageData data;
		for (int i = 0; i < cages.size(); i++) {
			data = cages.get(i);
			if (userCageId.equals(data.userCageId)) {
				return data;
			}
		}
		return null;
	}
	
	public CageData getCageDataByWorldType(String worldType) {
		CageData result = null;
		for (int i = 0; i < cages.size(); i++) {
			if (worldType.equals(cages.get(i).worldType)) {
				result = cages.get(i);
				break;
			}
		}
		
		return result;
	}
}
