/*
 * Wraps the Vungle publisher SDK as an Advert. init takes the shared VunglePub instance,
 * initializes it with an app id, marks the ad config as incentivized and registers one event
 * listener. isReady and show delegate to that instance. The listener maps ad start, a successful
 * or unsuccessful end, and unavailability onto the Advert started and completion events.
 */
package com.calnoria.olympusgame.video.ads;

import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.util.L;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdvert extends Advert {

    /**
     * This config is marked incentivized in init, before any playAd call uses it.
     */
    private AdConfig adParams = new AdConfig();
    private VunglePub vunglePub;

    private MainActivity activity;

    private static final String GOOGLE_APP_ID = "YOUR_VUNGLE_GOOGLE_APP_ID";
    private static final String AMAZON_APP_ID = "YOUR_VUNGLE_AMAZON_APP_ID";

    public VungleAdvert(MainActivity activity, VideoAdData data, int curCount) {
        this.adData = data;
        this.curCount = curCount;
        this.activity = activity;
    }

    @Override
    public void init() {
        if(initStarted) return;
        // The guard keeps the SDK init and listener registration to one per advert.
        initStarted = true;

        // The instance is assigned only here, so isReady returns false and show does nothing
        // before init.
        vunglePub = VunglePub.getInstance();

        // store-specific app id
        if("2".equals("2")) {
            vunglePub.init(activity, GOOGLE_APP_ID);
        } else if("2".equals("5")) {
            vunglePub.init(activity, AMAZON_APP_ID);
        }

        adParams.setIncentivized(true);

        vunglePub.addEventListeners(new EventListener() {
            @Override
            public void onAdEnd(boolean wasSuccessFulView, boolean wasCallToActionClicked) {
                L.d("VungleAdvert", "onAdEnd: wasSuccessFulView = " + wasSuccessFulView);
                // The SDK's successful-view flag alone decides between the rewarded and unrewarded
                // events.
                if(wasSuccessFulView) fireCompleteEventWithReward();
                else fireCompleteEventWithoutReward();
            }

            @Override
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}

            @Override
            public void onAdStart() {
                L.d("VungleAdvert", "onAdStart: ");
                fireStartedEvent();
            }

            @Override
            public void onAdUnavailable(String s) {
                L.d("VungleAdvert", "onAdUnavailable: s = " + s);
                // Unavailability is reported as an unrewarded completion, so a waiting caller
                // receives its cancel callback.
                fireCompleteEventWithoutReward();
            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
                // Playability changes are only logged; isReady queries the SDK directly instead.
                L.d("VungleAdvert", "onAdStart: b = " + isAdPlayable);
            }
        });
    }

    @Override
    public boolean isReady() {
        return vunglePub != null && vunglePub.isAdPlayable();
    }

    @Override
    public void show() {
        if(vunglePub != null) vunglePub.playAd(adParams);
    }
}
