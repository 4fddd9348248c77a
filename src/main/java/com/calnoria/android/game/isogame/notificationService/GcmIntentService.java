/*
 * Processes Google Cloud Messaging intents on an IntentService worker thread. The message type
 * comes from GoogleCloudMessaging. Send errors and deleted-message notices are left empty. Plain
 * messages with non-empty extras initialise AppState and, if notifications are enabled, go to
 * PushMessageHandler. Whatever the outcome, the intent is then completed through
 * GcmBroadcastReceiver.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import myobfuscated.debug.DebugLog;
import myobfuscated.state.AppState;
import myobfuscated.state.PushMessageHandler;

public class GcmIntentService extends IntentService {	
	
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        DebugLog.log("GCMDemo", "in GcmIntentService onHandleIntent");
        
        // Intents without extras skip all handling but still reach the completion call below.
        if (!extras.isEmpty()) 
        { 

              if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
              {
              } 
              else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
              {
              } 
              else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
              {              
            	  
            	  // AppState is initialised before its notification setting is read.
            	  AppState.getInstance().init(getApplicationContext());
            	  if(AppState.getInstance().isNotificationEnabled())
            	  {
            		  PushMessageHandler handler = new PushMessageHandler(this);
            		  handler.handleMessage(extras);
            	  }
              }
        }
        // Reached on every path, including empty extras and ignored message types, so the wakeful
        // start of this intent is always completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

 
}
