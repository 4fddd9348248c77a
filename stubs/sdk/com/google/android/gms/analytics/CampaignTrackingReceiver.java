// Stand-in for Google Analytics' CampaignTrackingReceiver: the install referrer handed to it is
// kept in referrers for a test to read instead of being reported.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final List<String> referrers = new CopyOnWriteArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            referrers.add(referrer);
        }
    }
}
