// Stand-in for AppLovin's AppLovinAdDisplayListener: an ad appearing and going away.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
