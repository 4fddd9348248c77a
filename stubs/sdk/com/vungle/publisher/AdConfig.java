// Stand-in for Vungle's AdConfig: how an ad is to be played.
package com.vungle.publisher;

public class AdConfig {
    private boolean incentivized;

    /** An incentivized ad is one the user is rewarded for watching to the end. */
    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    boolean isIncentivized() {
        return incentivized;
    }
}
