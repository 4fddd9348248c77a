// Stand-in for Tapjoy's TJPlacement: a content request always gets content ready, and showing it
// shows and dismisses it, on the main thread; the stand-in offer wall never asks for a reward.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String placementName;
    private final TJPlacementListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        Tapjoy.calls.add("requestContent " + placementName);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
                listener.onRequestSuccess(TJPlacement.this);
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    /** Does nothing until the content is ready; content shown once is used up. */
    public void showContent() {
        Tapjoy.calls.add("showContent " + placementName);
        if (!contentReady) {
            return;
        }
        contentReady = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
