// Stand-in for AppLovin's AppLovinAd: one loaded ad, known by its id number.
package com.applovin.sdk;

public interface AppLovinAd {
    long getAdIdNumber();
}
