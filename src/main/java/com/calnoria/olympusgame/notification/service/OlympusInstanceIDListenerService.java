package com.calnoria.olympusgame.notification.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * OlympusInstanceIDListenerService, listens for Instance ID token refreshes; 
 * when the token is refreshed, the registration is started again.
 */
public class OlympusInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "GCM";

    @Override
    public void onTokenRefresh() {
        // Registration runs again in RegistrationIntentService, which fetches the new token and
        // sends it to the server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
