/*
 * Holds a notification's id, name and message, loaded from JSON or from a database row. update
 * refreshes an existing instance in place.
 */
package com.calnoria.olympusgame.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {
	public int id;
	public String name, message;
	
	public NotificationData() 
	{
	}
	
	/**
	 * All three keys are required; any missing one throws JSONException.
	 */
	public NotificationData(JSONObject json) throws JSONException
	{
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.message = json.getString("message");
	}
	
	public NotificationData(ResultSet rs) throws SQLException
	{
		this.id = rs.getInt("_id");
		this.name = rs.getString("name");
		this.message = rs.getString("message");
	}
	
	/**
	 * Copies only name and message, keeping this instance's id, so an existing record is refreshed
	 * rather than re-identified.
	 */
	public void update(NotificationData curData)
	{
		this.name = curData.name;
		this.message = curData.message;
	}
}
