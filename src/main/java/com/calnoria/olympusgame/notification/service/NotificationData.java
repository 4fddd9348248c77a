/*
 * Holds a notification's id, name and message. It is filled either by hand or from a JSON object,
 * and the JSON constructor requires all three keys: id, name and message.
 */
package com.calnoria.olympusgame.notification.service;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON model for a notification message.
 */
public class NotificationData {
	public int id;
	public String name;
	public String message;
	
	public NotificationData(){
		
	}
	public NotificationData(JSONObject obj) throws JSONException{
		this.id = obj.getInt("id");
		this.name = obj.getString("name");
		this.message = obj.getString("message");
	}
	
	public NotificationData(Cursor cursor) throws JSONException{
		
	}
	
	/**
	 * Copies only name and message; id is left unchanged.
	 */
	public void update(NotificationData curData) {
		name = curData.name;
		message = curData.message;
	}
}
