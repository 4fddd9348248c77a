// Stand-in for Google Play Games' Achievements API: a local book of what was revealed, unlocked
// and how many steps were added, that a test can read; nothing is sent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Achievements {
    public final Set<String> revealed = new CopyOnWriteArraySet<String>();
    public final Set<String> unlocked = new CopyOnWriteArraySet<String>();
    /** Steps added to each incremental achievement so far. */
    public final Map<String, Integer> steps = new ConcurrentHashMap<String, Integer>();

    public Achievements() {
    }

    /** The intent of the achievements screen, to be started for a result. */
    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        checkConnected(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void reveal(GoogleApiClient apiClient, String id) {
        checkConnected(apiClient);
        revealed.add(id);
    }

    /** Adds numSteps to the achievement's current steps. */
    public synchronized void increment(GoogleApiClient apiClient, String id, int numSteps) {
        checkConnected(apiClient);
        Integer current = steps.get(id);
        steps.put(id, (current == null ? 0 : current) + numSteps);
    }

    public void unlock(GoogleApiClient apiClient, String id) {
        checkConnected(apiClient);
        unlocked.add(id);
    }

    /** Like the real API, every call needs a connected client. */
    private static void checkConnected(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }
}
