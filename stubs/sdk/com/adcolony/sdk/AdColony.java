// Stand-in for the AdColony SDK: a request for a configured zone is always filled with a local
// interstitial, answered on the main thread as from the real SDK; calls are kept.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AdColony {

    /** E.g. "configure appId zone1,zone2" and "requestInterstitial zone1", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static final Set<String> configuredZones = new CopyOnWriteArraySet<String>();
    private static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static void configure(Activity activity, String appId, String... zoneIds) {
        calls.add("configure " + appId + " " + TextUtils.join(",", zoneIds));
        configuredZones.addAll(Arrays.asList(zoneIds));
    }

    /** A zone that was not configured is not filled, and the listener hears nothing. */
    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        calls.add("requestInterstitial " + zoneId);
        if (!configuredZones.contains(zoneId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
    }

    /** The one listener, for all zones, that hears of rewards; a later one replaces it. */
    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
