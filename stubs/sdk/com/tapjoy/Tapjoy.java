// Stand-in for the Tapjoy SDK: connect() succeeds, answered on the main thread as from the real
// SDK, and the user details set afterwards are kept; calls keeps every call for a test to read.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tapjoy {

    /** E.g. "connect", "setUserID 42", "setUserLevel 7", "requestContent Offerwall Placement". */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static volatile boolean connected;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags,
                               final TJConnectListener listener) {
        calls.add("connect");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        });
    }

    /** False until the connect request has been answered. */
    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String userId) {
        calls.add("setUserID " + userId);
    }

    public static void setUserLevel(int userLevel) {
        calls.add("setUserLevel " + userLevel);
    }
}
