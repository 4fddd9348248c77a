/*
 * Builds a room from JSON: its grid size, reward card, unlock price and date range, plus every
 * card it contains. The cards are stored by id, and their order is kept in a separate key list.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomData {
	
	public int id, columnCount, rowCount;
	public int rewardCardId, unlockPrice;
	/**
	 * Cards are looked up by id here; cardDataListKeys keeps the JSON order, which ObjectMap
	 * iteration does not preserve.
	 */
	public ObjectMap<Integer, CardData> cardDataList = new ObjectMap<Integer, CardData>();
	public Array<Integer> cardDataListKeys = new Array<Integer>();
	/**
	 * Neither flag is set from JSON; both start as true.
	 */
	public boolean setTouchableCreatureGroup = true, setTouchableCreatureView = true;
	public String timer = "";
	public long startDate, endDate;
	
	public RoomData(JSONObject jsonObj)
	{
		try {
			id = jsonObj.optInt("id");
			columnCount = jsonObj.optInt("width");
			rowCount = jsonObj.optInt("height");
			rewardCardId = jsonObj.optInt("reward_card_id");
			unlockPrice = jsonObj.optInt("unlock_price");
			startDate = jsonObj.optLong("start_date");
			endDate = jsonObj.optLong("end_date");
			if (jsonObj.has("cards")) {
				JSONArray array = jsonObj.getJSONArray("cards");
				for (int i = 0; i < array.length(); i++) {
					JSONObject curJsonObj = array.getJSONObject(i);
					CardData curData = new CardData(curJsonObj);
					// A repeated card id overwrites the earlier map entry, but the key list then
					// holds that id twice.
					cardDataList.put(curData.id, curData);
					cardDataListKeys.add(curData.id);
				}
			}
		} catch (Exception e) {
			// A card that fails to parse stops the loop; cards added before it are kept.
			e.printStackTrace();
		}
	}
}
