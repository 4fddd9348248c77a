/*
 * Lets callers choose how a video ad's reward is computed.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.data.VideoAdData;

public interface RewardCalcStrategy {
	int calculateReward(VideoAdData playedAdData, int overallTime);
}
