/*
 * Scales the ad's rewardValue by overallTime as a percentage using integer division: 50 at 33
 * gives 1650 / 100 = 16.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.data.VideoAdData;

public class RewardCalcPercentStrategy implements RewardCalcStrategy{

	@Override
	public int calculateReward(VideoAdData playedAdData, int overallTime) {
		return playedAdData.rewardValue * overallTime / 100;
	}

}
