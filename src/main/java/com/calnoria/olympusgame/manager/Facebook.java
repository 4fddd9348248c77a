/*
 * Declares the Facebook sign-in, sign-out and login-status operations that a platform supplies.
 */
package com.calnoria.olympusgame.manager;

public interface Facebook {
    void signInToFb();
    void signOutFromFb( final CompleteHandler completeHandler);
    boolean isLoggedIn();
    interface CompleteHandler{
        void onComplete();
    }
}
