// Stand-in for Firebase Analytics: logged events (name and parameters), the user id and user
// properties are kept in static fields for a test to read; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    /** Every logged event in order: its name and a copy of its parameters. */
    public static final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<Pair<String, Bundle>>();
    public static final Map<String, String> userProperties = new ConcurrentHashMap<String, String>();
    public static volatile String userId;

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
