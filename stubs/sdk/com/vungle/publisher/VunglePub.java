// Stand-in for the Vungle SDK's VunglePub: after init a local ad is playable and playAd plays it to
// the end as a successful view, events on the main thread as from the real SDK; calls are kept.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {

    /** "init <appId>" and "playAd incentivized=<bool>", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /** Length of the stand-in video, reported in onVideoView. */
    private static final int VIDEO_DURATION_MILLIS = 30000;

    private static final VunglePub instance = new VunglePub();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private volatile boolean adPlayable;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        calls.add("init " + appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAdPlayable(true);
            }
        });
    }

    public void addEventListeners(EventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    /** Without a playable ad the listeners get onAdUnavailable instead. */
    public void playAd(AdConfig adConfig) {
        calls.add("playAd incentivized=" + adConfig.isIncentivized());
        final boolean wasPlayable = adPlayable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!wasPlayable) {
                    for (EventListener listener : listeners) {
                        listener.onAdUnavailable("no ad is playable");
                    }
                    return;
                }
                setAdPlayable(false);
                for (EventListener listener : listeners) {
                    listener.onAdStart();
                }
                for (EventListener listener : listeners) {
                    listener.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
                }
                for (EventListener listener : listeners) {
                    listener.onAdEnd(true, false);
                }
                setAdPlayable(true);
            }
        });
    }

    private void setAdPlayable(boolean playable) {
        if (adPlayable == playable) {
            return;
        }
        adPlayable = playable;
        for (EventListener listener : listeners) {
            listener.onAdPlayableChanged(playable);
        }
    }
}
