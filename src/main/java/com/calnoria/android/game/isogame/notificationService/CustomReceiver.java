/*
 * Records install campaign data from a broadcast. It stores the raw referrer extra in AppState and
 * URL-decodes it as UTF-8. It then splits it into '&'-separated key=value pairs and saves the
 * utm_source, utm_medium and utm_content values. For the Play Store INSTALL_REFERRER action, it
 * then forwards the same intent to Google Analytics' CampaignTrackingReceiver.
 */
package com.calnoria.android.game.isogame.notificationService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import myobfuscated.state.AppState;

public class CustomReceiver extends BroadcastReceiver{
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {  
        // campaign tracking
        Bundle extras = intent.getExtras();
        Log.d("custom_receiver", "in custom receiver: " + context.getClass().getName() + "--app context " 
        									+ context.getApplicationContext());
        
        if (extras != null)
        {
        	String referrer = extras.getString("referrer");
        	
        	
        	// AppState is initialised before any of its setters run.
        	AppState.getInstance().init(context.getApplicationContext());
        	
        	// The raw value, which may be null, is stored before it is replaced with an empty
        	// string and decoded.
        	AppState.getInstance().setReferrer(referrer);
        	
        	if (referrer == null) {
        		referrer = "";
        	}
        	
        	try {
				// Decoding happens before splitting, so encoded separators count:
				// "utm_source%3Dfoo%26utm_medium%3Dbar" becomes "utm_source=foo&utm_medium=bar"
				// and yields two pairs. If decoding throws, the undecoded string is split instead.
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d("custom_receiver", "UnsupportedEncodingException");
				e.printStackTrace();
			}

            String[] params = referrer.split("&");
        	
        	for(String param : params)	{
        	    // A value holding '=' is cut at it: "utm_content=a=b" stores "a". Both
        	    // "utm_source" and "utm_source=" give one element, because split drops trailing
        	    // empty strings.
        	    String[] keyValue = param.split("=");
        	    
        	    // skip parameters without a value
        	    if(keyValue.length < 2)	{
        	    	continue;
        	    }
        	    
        	    // Other keys are ignored. A repeated key calls its setter again with the later
        	    // value.
        	    if(keyValue[0].equals("utm_source"))	{
        	    	Log.d("custom_receiver", "UTM_SOURCE:: " + keyValue[1]);
        	    	AppState.getInstance().setUtmSource(keyValue[1]);
        	    }
        	    else if(keyValue[0].equals("utm_medium"))	{
        	    	Log.d("custom_receiver", "UTM_MEDIUM:: " + keyValue[1]);
        	    	AppState.getInstance().setUtmMedium(keyValue[1]);
        	    }
        	    else if(keyValue[0].equals("utm_content"))	{
        	    	Log.d("custom_receiver", "UTM_CONTENT:: " + keyValue[1]);
        	    	AppState.getInstance().setUtmContent(keyValue[1]);
        	    }
        	}

        	
        }
        // This check runs even when the intent has no extras.
        if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
        	new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
	

}
