/*
 * Returns the ad's full rewardValue and ignores overallTime.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.data.VideoAdData;

public class RewardCalcValueStrategy implements RewardCalcStrategy {

	@Override
	public int calculateReward(VideoAdData playedAdData, int overallTime) {
		return playedAdData.rewardValue;
	}

}
