// Stand-in for the Facebook SDK's CallbackManager: the activity hands it every activity result. The
// stand-in login answers its callback directly, without an activity, so no result here is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true only for a result of a request this manager started. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
