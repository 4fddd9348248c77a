// Stand-in for the Facebook SDK's LoginManager: a login signs in a local account (id made once per
// install) and answers the registered callback on the main thread; no UI or network is involved.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager {

    /** Each login and logout, e.g. "logInWithReadPermissions public_profile,email", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static final String PREFERENCES = "com.facebook.stub";
    private static final String KEY_USER_ID = "user_id";

    private static LoginManager instance;

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The login result goes to this callback; a later registration replaces it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        calls.add("logInWithReadPermissions " + TextUtils.join(",", permissions));
        final String userId = localUserId(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId));
                FacebookCallback<LoginResult> callback = LoginManager.this.callback;
                if (callback != null) {
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        calls.add("logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    /** Numeric like a real user id, made on the first login and the same for every later one. */
    private static String localUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }
}
