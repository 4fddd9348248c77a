// Stand-in for AppLovin's AppLovinIncentivizedInterstitial: a preload always loads a local ad and a
// show plays it to the end with the reward verified, on the main thread; calls are kept.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AppLovinIncentivizedInterstitial {

    /** "preload" and "show", in the order they were called. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static final AtomicLong nextAdId = new AtomicLong(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The loaded ad that has not been shown yet, or null. */
    private volatile AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        calls.add("preload");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLovinAd ad = new LocalAd(nextAdId.getAndIncrement());
                loadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /**
     * Plays the loaded ad, which is used up by it: the ad is displayed, its video begins, the reward
     * is verified, the video ends fully watched and the ad is hidden. Does nothing without a loaded
     * ad.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     final AppLovinAdDisplayListener displayListener) {
        calls.add("show");
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> response = Collections.emptyMap();
                if (displayListener != null) displayListener.adDisplayed(ad);
                if (videoPlaybackListener != null) videoPlaybackListener.videoPlaybackBegan(ad);
                if (rewardListener != null) rewardListener.userRewardVerified(ad, response);
                if (videoPlaybackListener != null) videoPlaybackListener.videoPlaybackEnded(ad, 100d, true);
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
    }

    private static final class LocalAd implements AppLovinAd {
        private final long adIdNumber;

        LocalAd(long adIdNumber) {
            this.adIdNumber = adIdNumber;
        }

        @Override
        public long getAdIdNumber() {
            return adIdNumber;
        }

        @Override
        public String toString() {
            return "AppLovinAd #" + adIdNumber;
        }
    }
}
