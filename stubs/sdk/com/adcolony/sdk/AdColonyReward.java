// Stand-in for AdColony's AdColonyReward: the reward for one watched ad; the game sets its own
// reward, so it carries nothing here.
package com.adcolony.sdk;

public class AdColonyReward {
    AdColonyReward() {
    }
}
