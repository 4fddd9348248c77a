// Stand-in for AdColony's AdColonyRewardListener: hears of the reward for a watched ad.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
