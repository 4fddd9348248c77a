/*
 * Wraps an AppLovin incentivized interstitial as an Advert. init creates and preloads the
 * interstitial, isReady and show ask it whether an ad is loaded, and each hide preloads the next
 * one so the same instance can be shown again. The reward listener records a verified reward in a
 * shared flag. The playback-ended callback combines that flag with full viewing to choose between
 * the rewarded and unrewarded completion events. This class fires no started event.
 */
package com.calnoria.olympusgame.video.ads;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.util.L;

import java.util.Map;

public class AppLovinAdvert extends Advert {

    // AppLovin error code for "no fill"
    private static final int NO_FILL = 204;

    /**
     * Created in init and reused for every showing; it is null before init, which isReady and show
     * check for.
     */
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    private MainActivity activity;
    /**
     * Set by adRewardListener when the reward is verified and cleared in adHidden;
     * videoPlaybackEnded reads it to pick the completion event.
     */
    private boolean isRewardVerified;

    public AppLovinAdvert(MainActivity activity, VideoAdData data, int curCount) {
        this.activity = activity;
        this.adData = data;
        this.curCount = curCount;
    }

    @Override
    public void init() {
        if(initStarted) return;
        // Guarded so that repeated init calls create and preload only one interstitial.
        initStarted = true;

        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                L.d("AppLovinAdvert", "adReceived: appLovinAd = " + appLovinAd.toString());
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                L.d("AppLovinAdvert", "failedToReceiveAd: errorCode = " + errorCode);
                // A no-fill result is only logged, and isReady stays false until a later preload
                // succeeds.
                if (errorCode == NO_FILL) {
                    L.d("AppLovinAdvert", "NO_FILL");
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public void show() {
        // When nothing is preloaded, the call does nothing, so neither completion event fires for
        // that request.
        if(incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
            incentivizedInterstitial.show(activity, adRewardListener, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    L.d("AppLovinAdvert", "videoPlaybackEnded: fullyWatched = " + fullyWatched + ", isRewardVerified = " + isRewardVerified);
                    // Both conditions must hold. For example, a full view whose verification was
                    // rejected or failed leaves isRewardVerified false and takes the unrewarded
                    // path.
                    if(fullyWatched && isRewardVerified) fireCompleteEventWithReward();
                    else fireCompleteEventWithoutReward();
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    L.d("AppLovinAdvert", "adDisplayed: appLovinAd = " + appLovinAd.getAdIdNumber());
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Reset on hide so that a verification from this showing does not carry into
                    // the next one.
                    isRewardVerified = false;
                    L.d("AppLovinAdvert", "adHidden: appLovinAd = " + appLovinAd.getAdIdNumber());
                    // Starts loading the next ad as soon as the current one closes, so isReady can
                    // become true again without another init.
                    incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd appLovinAd) {
                            L.d("AppLovinAdvert", "adReceived: appLovinAd = " + appLovinAd.getAdIdNumber());
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            L.d("AppLovinAdvert", "failedToReceiveAd: errorCode = " + errorCode);
                            if (errorCode == NO_FILL) {
                                L.d("AppLovinAdvert", "NO_FILL");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * As a field initializer, this listener exists before any show call passes it to the SDK. Only
     * userRewardVerified changes state; the other callbacks just log.
     */
    private AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            L.d("AppLovinAdvert", "userRewardVerified: appLovinAd = " + appLovinAd.getAdIdNumber());
            isRewardVerified = true;
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
            L.d("AppLovinAdvert", "userOverQuota: appLovinAd = " + appLovinAd.getAdIdNumber());
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
            L.d("AppLovinAdvert", "userRewardRejected: appLovinAd = " + appLovinAd.getAdIdNumber());
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
            L.d("AppLovinAdvert", "validationRequestFailed: appLovinAd = " + appLovinAd.getAdIdNumber());
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            L.d("AppLovinAdvert", "userDeclinedToViewAd: appLovinAd = " + appLovinAd.getAdIdNumber());
        }
    };
}
