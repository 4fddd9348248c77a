// Stand-in for Google Play Games' Games entry point: the API and scope a client is built with, the
// local player (Players) and a local achievements book (Achievements); sign-outs are kept.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Games {

    /** "signOut" for each sign-out, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    /** The caller disconnects the client itself afterwards. */
    public static void signOut(GoogleApiClient apiClient) {
        calls.add("signOut");
    }
}
