/*
 * Implements Facebook login on Android with the Facebook SDK's LoginManager, bound to the
 * MainActivity passed in.
 */
package com.calnoria.olympusgame.manager;

import com.facebook.login.LoginManager;
import com.calnoria.olympusgame.MainActivity;

import java.util.Arrays;

public class FacebookManagerAndroidImpl implements Facebook {
    public static final String PROPERTY_EMAIL = "email";
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String PERMISSION_EMAIL = "email";

    private MainActivity activity;
    private Facebook.CompleteHandler completeHandler;

    public FacebookManagerAndroidImpl(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void signInToFb() {
        // Starts a login asking for the public_profile and email read permissions. The SDK
        // delivers the outcome asynchronously, not through this method.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_EMAIL));
    }


    @Override
    public void signOutFromFb( CompleteHandler completeHandler) {
        // Logs out of the SDK, then calls the given handler immediately if one is passed.
        LoginManager.getInstance().logOut();
        if(completeHandler != null){
            completeHandler.onComplete();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Login state comes from the stored fbId rather than the SDK: any non-empty fbId counts as
        // logged in.
        return !UserDataManager.$().userData.fbId.equals("");
    }
}
