/*
 * Wraps an AdColony rewarded interstitial as an Advert. The constructor configures the SDK, init
 * requests one interstitial for the zone, and show plays it once the fill callback has stored it.
 * Start, rewarded and unrewarded completion go out through the Advert fire methods. The rewarded
 * flag is shared between the per-ad listener and the SDK-wide reward listener.
 */
package com.calnoria.olympusgame.video.ads;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;

public class AdColonyAdvert extends Advert {
    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    private AdColonyInterstitial ad;
    private MainActivity activity;
    private boolean rewarded;

    public AdColonyAdvert(MainActivity activity, VideoAdData data, int curCount) {
        this.activity = activity;
        this.adData = data;
        this.curCount = curCount;
        // Configuring here means the SDK is set up as soon as the advert is built, while the
        // interstitial request waits for init.
        AdColony.configure(activity, APP_ID, ZONE_ID);
    }

    @Override
    public void init() {
        if(initStarted) return;
        // The initStarted guard ensures that repeated init calls issue only one request and
        // register only one reward listener.
        initStarted = true;

        AdColony.requestInterstitial(ZONE_ID, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Until this fill arrives, ad stays null, so isReady returns false and show does
                // nothing.
                AdColonyAdvert.this.ad = ad;
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Cleared at each open so that a reward from an earlier showing cannot suppress
                // this showing's unrewarded completion.
                rewarded = false;
                fireStartedEvent();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // A close reports an unrewarded completion only when no reward arrived through
                // the separate SDK-wide listener below.
                if(!rewarded) fireCompleteEventWithoutReward();
            }
        });

        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                rewarded = true;
                fireCompleteEventWithReward();
            }
        });
    }

    @Override
    public boolean isReady() {
        return ad != null && !ad.isExpired();
    }

    @Override
    public void show() {
        if(ad != null) ad.show();
    }

}
