// Stand-in for Google Play Games' Players API: the current player is a local one, its id made once
// per install and kept in the stand-in's SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public final class Players {
    private static final String PREFERENCES = "com.google.android.gms.stub";
    private static final String KEY_PLAYER_ID = "player_id";

    Players() {
    }

    /** Like the real API this needs a connected client. */
    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        SharedPreferences preferences = apiClient.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String playerId = preferences.getString(KEY_PLAYER_ID, null);
        if (playerId == null) {
            playerId = "g" + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            preferences.edit().putString(KEY_PLAYER_ID, playerId).apply();
        }
        return new Player(playerId, "Player " + playerId.substring(playerId.length() - 4));
    }
}
