// Stand-in for Bugsnag's MetaData: named tabs of key/value pairs that go with an error report.
package com.bugsnag.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Map<String, Object>> tabs = new LinkedHashMap<String, Map<String, Object>>();

    public synchronized void addToTab(String tabName, String key, Object value) {
        Map<String, Object> tab = tabs.get(tabName);
        if (tab == null) {
            tab = new LinkedHashMap<String, Object>();
            tabs.put(tabName, tab);
        }
        tab.put(key, value);
    }

    /** The pairs of one tab, empty when nothing was added to it. */
    public synchronized Map<String, Object> getTab(String tabName) {
        Map<String, Object> tab = tabs.get(tabName);
        return tab == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<String, Object>(tab);
    }
}
