/*
 * Builds one ad entry from a JSON object, using a default for each absent key, and picks the
 * reward calculation strategy from the reward type.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.olympusgame.util.RewardCalcPercentStrategy;
import com.calnoria.olympusgame.util.RewardCalcStrategy;
import com.calnoria.olympusgame.util.RewardCalcValueStrategy;

import org.json.JSONObject;

public class VideoAdData {
	public int adID;
	public String adName;
	public int adProbability;
	public String rewardType;
	public int rewardValue;
	public int viewCount;

	public RewardCalcStrategy rewardCalcStrategy;

	public VideoAdData(JSONObject ad) {
		adID = ad.optInt("ad_id", 0);
		adName = ad.optString("name", "");
		adProbability = ad.optInt("probability", 1);
		rewardType = ad.optString("reward_type", "feather");
		rewardValue = ad.optInt("reward_value", 1);
		viewCount = ad.optInt("view_conut", 5);

		// Only the exact, case-sensitive type "percent" selects the percent strategy; any other
		// value, including the default "feather", gets the value strategy.
		if (rewardType.equals("percent"))
			rewardCalcStrategy = new RewardCalcPercentStrategy();
		else
			rewardCalcStrategy = new RewardCalcValueStrategy();
	}
}
