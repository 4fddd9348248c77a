// Stand-in for Google Analytics' GoogleAnalytics: hands out stand-in Trackers, which keep their
// hits locally instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker set up from the given XML configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
