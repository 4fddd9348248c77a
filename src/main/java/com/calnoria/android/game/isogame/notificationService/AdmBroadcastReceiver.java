/*
 * Receives Amazon Device Messaging broadcasts and passes them to AdmIntentService for handling.
 */
package com.calnoria.android.game.isogame.notificationService;

import com.amazon.device.messaging.ADMMessageReceiver;

public class AdmBroadcastReceiver extends ADMMessageReceiver {

	public AdmBroadcastReceiver() {
        super(AdmIntentService.class);
    }
	
}
