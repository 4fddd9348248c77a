/*
 * Wraps Unity Ads as an Advert. init starts the SDK once with a listener, and isReady and show
 * call the SDK without a placement id. The listener turns the SDK's start, finish and error
 * callbacks into the Advert started and completion events.
 */
package com.calnoria.olympusgame.video.ads;

import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.util.L;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsAdvert extends Advert {

    private static final String GAME_ID = "YOUR_UNITY_ADS_GAME_ID";
    private MainActivity activity;

    public UnityAdsAdvert(MainActivity activity, VideoAdData data, int curCount) {
        this.activity = activity;
        this.adData = data;
        this.curCount = curCount;
    }

    @Override
    public void init() {
        if(initStarted) return;
        initStarted = true;
        // unityAdsListener is a final field set at construction, so it is non-null when passed
        // here.
        UnityAds.initialize(activity, GAME_ID, unityAdsListener);
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK as a whole, not from this instance, so any ready Unity ad
        // counts.
        return UnityAds.isReady();
    }

    @Override
    public void show() {
        UnityAds.show(activity);
    }

    private final UnityAdsListener unityAdsListener = new UnityAdsListener();

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {
            L.d("UnityAdsAdvert", "onUnityAdsReady: s = " + s);
        }

        @Override
        public void onUnityAdsStart(String s) {
            L.d("UnityAdsAdvert", "onUnityAdsStart: s = " + s);
            fireStartedEvent();
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            L.d("UnityAdsAdvert", "onUnityAdsFinish: s = " + s);
            // Only COMPLETED earns the reward; any other finish state, such as a skip, reports an
            // unrewarded completion.
            if(finishState == UnityAds.FinishState.COMPLETED) fireCompleteEventWithReward();
            else fireCompleteEventWithoutReward();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            L.d("UnityAdsAdvert", "onUnityAdsError: s = " + s);
            // An error is turned into an unrewarded completion, so a caller waiting on this ad
            // still receives its cancel callback.
            fireCompleteEventWithoutReward();
        }
    }

}
