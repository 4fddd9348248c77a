// Stand-in for the Facebook SDK's FacebookSdk: initialisation contacts nothing; it is only noted
// for a test to read.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
