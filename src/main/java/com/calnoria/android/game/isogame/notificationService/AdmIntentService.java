/*
 * Handles Amazon Device Messaging callbacks that AdmBroadcastReceiver routes here. A new
 * registration id replaces the stored one through PushRegistrar, but only when an id was stored
 * before. An incoming message first initialises the shared AppState singleton, then goes to
 * PushMessageHandler if notifications are enabled. Unregistration and registration errors are left
 * empty.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;

import myobfuscated.debug.DebugLog;
import myobfuscated.push.PushRegistrar;
import myobfuscated.state.AppState;
import myobfuscated.state.PushMessageHandler;

public class AdmIntentService extends ADMMessageHandlerBase {	
	
    public AdmIntentService() {
        super("AdmIntentService");
    }    

    @Override
    protected void onRegistered(String newRegistrationId) {
        String prev_reg_id = AppState.getInstance().getStoredRegistrationId();
        
        // With no stored id there is nothing to update, so the new id is not sent anywhere.
        if(prev_reg_id != null)
        {
        	PushRegistrar.updateRegistrationId(prev_reg_id, newRegistrationId, null);
        }
    }

    @Override
    protected void onUnregistered(String registrationId) {
    }

    @Override
    protected void onRegistrationError(String string) {
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        
        // AppState is initialised with the application context before its notification setting is
        // read.
        AppState.getInstance().init(getApplicationContext());
        if(AppState.getInstance().isNotificationEnabled())
        {
        	PushMessageHandler handler = new PushMessageHandler(this);
        	handler.handleMessage(extras);
        }
         
         // Logged whether or not the message was handed to PushMessageHandler.
         DebugLog.log("ADMDemo", "Received: " + extras.toString());
    }
}
