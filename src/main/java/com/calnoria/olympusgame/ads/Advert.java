/*
 * Base for one advert: a subclass implements init, isReady and show, and calls the protected fire
 * methods when playback starts or ends. Each fire method notifies its matching public listener
 * field only if the caller has set it, so listeners left unset are skipped.
 */
package com.calnoria.olympusgame.ads;

import com.calnoria.olympusgame.data.VideoAdData;

public abstract class Advert
{
    protected boolean initStarted = false;

    public interface AdStartedEvent
    {
        void onAdStartedEvent();
    }

    public interface AdCompleteEventWithReward
    {
        void onAdCompleteEventWithReward(Advert advert);
    }

    public interface AdCompleteEventWithoutReward
    {
        void onAdCompleteEventWithoutReward();
    }

    public VideoAdData adData;
    public int curCount;
    public AdStartedEvent onAdStartedEvent;
    public AdCompleteEventWithReward onAdCompleteEventWithReward;
    public AdCompleteEventWithoutReward onAdCompleteEventWithoutReward;


    public abstract void init();
    public abstract boolean isReady();
    public abstract void show();

    protected void fireStartedEvent()
    {
        if (onAdStartedEvent != null) {
            onAdStartedEvent.onAdStartedEvent();
        }
    }

    protected void fireCompleteEventWithReward()
    {
        // Passes this advert to the reward listener so the receiver can read its adData and
        // curCount.
        if (onAdCompleteEventWithReward != null) {
            onAdCompleteEventWithReward.onAdCompleteEventWithReward(this);
        }
    }

    protected void fireCompleteEventWithoutReward()
    {
        if (onAdCompleteEventWithoutReward != null) {
            onAdCompleteEventWithoutReward.onAdCompleteEventWithoutReward();
        }
    }
}
