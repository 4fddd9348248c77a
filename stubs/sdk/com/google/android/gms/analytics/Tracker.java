// Stand-in for Google Analytics' Tracker: each sent hit (values set on the tracker plus the hit's
// own) is kept in hits for a test to read; nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    /** Every hit sent through any tracker, in order. */
    public static final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker() {
    }

    /** Set values go with every later hit of this tracker. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    /** A hit's own values win over those set on the tracker. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        hit.putAll(params);
        hits.add(hit);
    }
}
