/*
 * Fetches a GCM registration token on the IntentService worker thread and saves it through
 * PreferenceManager. It then posts the token to the backend together with the user id stored
 * there. The sent flag is set only from the success callback, after the token has been saved.
 */
package com.calnoria.olympusgame.notification.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegistrationIntentService, gets the Instance ID token, stores it 
 * and sends it to the server.
 * 
 * If the token is sent successfully, "token is sent" is stored in PreferenceManager.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "GCM";

    public RegistrationIntentService() {
        super(TAG);
        Log.d(TAG, "RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken is a blocking network call, which the worker thread of onHandleIntent
            // allows. It throws IOException when no token can be obtained.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token received");
            
            // The token is saved before the upload, so it is kept locally even if the server call
            // fails.
            PreferenceManager.$().setGCMRegistrationToken(token);

            sendRegistrationToServer(token);
        } catch (IOException e) {
            // On failure nothing is stored or sent, and the previous token and sent flag stay as
            // they were.
            Log.i(TAG, "NO GCM Registration Token: " + e.toString());
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
        API.saveGCMRegistrationId(PreferenceManager.$().getTaldetorUserId(), token, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                PreferenceManager.$().setIsGcmRegistrationTokenSent(true);
            }

            @Override
            public void onError(String message, Exception e) {
            }
        });
    }
}
