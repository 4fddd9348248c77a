package com.calnoria.olympusgame.notification.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;

/**
 * Alarm Receiver. Receives the intent and starts a new Thread to 
 * send the notification request.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		sendNotificationRequest();
		
	}

	/**
	 * The request runs on a new thread, so onReceive returns without waiting for it.
	 */
	private void sendNotificationRequest() {
		new Thread() {
			public void run() {
			}
		}.start();
	}

	public void showNotification(JSONArray arr) {
	}
}
