// Stand-in for the Unity Ads SDK: after initialize a local video is ready and a show plays it to
// completion, events on the main thread as from the real SDK; calls are kept for a test to read.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {

    /** "initialize <gameId>" and "show", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /** The placement the stand-in serves its video under. */
    private static final String PLACEMENT_ID = "rewardedVideo";

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    private static volatile IUnityAdsListener listener;
    private static volatile boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        calls.add("initialize " + gameId);
        listener = unityAdsListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                makeReady();
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    /** Without a ready video the listener gets a SHOW_ERROR instead. */
    public static void show(Activity activity) {
        calls.add("show");
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener unityAdsListener = listener;
                if (unityAdsListener == null) {
                    return;
                }
                if (!wasReady) {
                    unityAdsListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no video is ready");
                    return;
                }
                unityAdsListener.onUnityAdsStart(PLACEMENT_ID);
                unityAdsListener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
                makeReady();
            }
        });
    }

    private static void makeReady() {
        ready = true;
        IUnityAdsListener unityAdsListener = listener;
        if (unityAdsListener != null) {
            unityAdsListener.onUnityAdsReady(PLACEMENT_ID);
        }
    }
}
