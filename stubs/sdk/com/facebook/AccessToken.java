// Stand-in for the Facebook SDK's AccessToken: the token of the local stand-in account, made by the
// stand-in LoginManager at login and cleared at logout.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The token of the signed-in user, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
