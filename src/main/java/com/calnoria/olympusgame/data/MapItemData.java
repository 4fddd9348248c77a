/*
 * Represents one placed map object, loaded either from a database row or from JSON, together with
 * its claim timer. Either constructor reads the instance fields, computes the seconds elapsed
 * since remove_date, and splits the position string into flip, x and y. setMapItemProperties then
 * adds the shared definition (size, price, claim time, type), so it must be called after
 * construction. remainingTimeToClaim depends on the elapsed and boosted times that construction
 * fills in. isReadyForExpClaim compares the same three times, plus the speed-up flag.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.olympusgame.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapItemData extends ItemData {

	public int claimTimeDifInSeconds;
	public int boostedTimeInSeconds;

	public int claimTimeInSeconds;
	public String packName;
	public int type;
	public String worldType;

	public static final int TYPE_HUGE_ROCK = 1;
	public static final int TYPE_BIG_ROCK = 2;
	public static final int TYPE_MEDIUM_ROCK = 3;
	public static final int TYPE_SMALL_ROCK = 4;
	public static final int TYPE_HUGE_TREE = 5;
	public static final int TYPE_BIG_TREE = 6;
	public static final int TYPE_MEDIUM_TREE = 7;
	public static final int TYPE_SMALL_TREE = 8;
	public static final int TYPE_MEDIUM_TEMPLE = 9;
	public static final int TYPE_SMALL_TEPMLE = 10;

	public int point1X, point1Y;
	public int removePrice;
	public int removeExp;
	public int id;
	public int itemId;
	public String position;

	public int speedUp;

	public String removeDate = "";
	public int remainingTimeToClaim = 0;


	public MapItemData() {
	}

	public MapItemData(ResultSet rs) throws SQLException {
		super();
		this.id = rs.getInt("_id");
		this.itemId = rs.getInt("item_id");
		this.position = rs.getString("position");
		this.removeDate = rs.getString("remove_date");

		// A null remove_date leaves the elapsed time at 0 and is replaced with "", so later code
		// never sees null.
		if (this.removeDate != null)
			this.claimTimeDifInSeconds = Utils
					.getDateDifferenceBySeconds(removeDate);

		else
			this.removeDate = "";
		this.boostedTimeInSeconds = rs.getInt("boosted_time");
		this.speedUp = rs.getInt("speed_up");
		this.itemTypeString = ItemData.TYPE_MAP;

		// Requires a non-null position column in the three-part format that parsePositionData
		// expects.
		parsePositionData();
	}

	public void setMapItemProperties(JSONObject data) {
		try {
			this.packName = data.getString("pack_name");
			this.cellNumberX = data.getInt("width_in_tiles");
			this.cellNumberY = data.getInt("height_in_tiles");
			this.removePrice = data.getInt("price");
			this.removeExp = data.getInt("exp");
			this.point1X = data.getInt("point1X");
			this.point1Y = data.getInt("point1Y");
			// For example, a claim time of 3600 with 1000 seconds elapsed and 600 boosted gives
			// 2000 remaining; the value goes negative once the claim is overdue.
			this.claimTimeInSeconds = data.getInt("claim_time_in_seconds");
			this.type = data.getInt("type");
			this.worldType = data.getString("world_type");
			// remaining time to claim is calculated
			remainingTimeToClaim = this.claimTimeInSeconds
					- this.claimTimeDifInSeconds - this.boostedTimeInSeconds;

		} catch (JSONException e) {
			// A missing or mistyped key skips the remaining assignments, including
			// remainingTimeToClaim, while fields set before it keep their new values.
			e.printStackTrace();
		}
	}

	/**
	 * Expects three comma-separated key:value pairs in the order flip, x, y; the keys are ignored
	 * and only the order matters. For example, "f:1,x:10,y:20" gives flip=false, x=10, y=20, and
	 * any flip value other than "1" sets flip to true.
	 */
	public void parsePositionData() {
		String[] pos_arr = position.split(",");
		String[] key_val = pos_arr[0].split(":"); // flip split

		flip = !key_val[1].equals("1");

		key_val = pos_arr[1].split(":"); // x split
		x = Integer.parseInt(key_val[1]);

		key_val = pos_arr[2].split(":"); // y split
		y = Integer.parseInt(key_val[1]);

	}

	/**
	 * Ready once elapsed plus boosted seconds reach the claim time (for example 3000+600 >= 3600),
	 * or at any time when speed_up is 1.
	 */
	public boolean isReadyForExpClaim() {

		return claimTimeDifInSeconds + boostedTimeInSeconds >= claimTimeInSeconds || speedUp == 1;

	}

	public MapItemData(JSONObject data) {
		super();

		try {
			this.id = data.getInt("id");
			this.itemId = data.getInt("item_id");
			this.position = data.getString("position");
			// Unlike the row constructor, a missing remove_date key throws here; an empty string
			// is accepted and leaves the elapsed time at 0.
			this.removeDate = data.getString("remove_date");
			if (!this.removeDate.equals(""))
				this.claimTimeDifInSeconds = Utils
						.getDateDifferenceBySeconds(removeDate);

			// boosted_time is optional (default 0), while speed_up is required. Any JSONException
			// skips parsePositionData, so x, y and flip keep their defaults.
			this.boostedTimeInSeconds = data.optInt("boosted_time", 0);
			this.speedUp = data.getInt("speed_up");
			this.itemTypeString = ItemData.TYPE_MAP;

			parsePositionData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
