// Stand-in for the Bugsnag error reporter: sends nothing, it keeps every reported error (with the
// metadata given for it) and the user details in static fields that a test can read.
package com.bugsnag.android;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Bugsnag {

    /** Each notify call in order: the error and the metadata passed with it (null when none). */
    public static final List<Pair<Throwable, MetaData>> notified = new CopyOnWriteArrayList<Pair<Throwable, MetaData>>();
    /** Tabs set through addToTab, which the real client attaches to every later report. */
    public static final MetaData metaData = new MetaData();
    public static volatile boolean initialized;
    public static volatile String userId;
    public static volatile String userName;

    private Bugsnag() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void notify(Throwable exception) {
        notified.add(new Pair<Throwable, MetaData>(exception, null));
    }

    public static void notify(Throwable exception, MetaData metaData) {
        notified.add(new Pair<Throwable, MetaData>(exception, metaData));
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void addToTab(String tabName, String key, Object value) {
        metaData.addToTab(tabName, key, value);
    }
}
