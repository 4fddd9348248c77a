// Stand-in for the AppLovin SDK entry point: initialisation contacts nothing; it is only noted for
// a test to read.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public static volatile boolean initialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        initialized = true;
    }
}
