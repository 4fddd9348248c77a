// Stand-in for Google Play services' ConnectionResult: the outcome of a connection attempt, and the
// way to start the fix (a resolution) a failed one may carry.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /** True for a failure that comes with an intent the user can act on. */
    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    /**
     * Starts the resolution; its answer comes back to the activity's onActivityResult under
     * requestCode. Does nothing when there is no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
