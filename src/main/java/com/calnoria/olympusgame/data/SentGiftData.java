/*
 * Records when a gift was sent to a receiver, created directly or from a database row.
 */
package com.calnoria.olympusgame.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SentGiftData {

	public String receiverId;
	public long dateSent;
	public int id;
	
	public SentGiftData() 
	{
	}
	
	public SentGiftData(String pReseiverId, long pDateSent)
	{
		this.receiverId = pReseiverId;
		this.dateSent = pDateSent;
	}
	
	/**
	 * Only receiver_id and date_sent are read, so id stays 0.
	 */
	public SentGiftData(ResultSet rs) throws SQLException
	{
		this.receiverId = rs.getString("receiver_id");
		this.dateSent = rs.getLong("date_sent");
	}
	
	/**
	 * Copies only the send date, leaving the receiver and id unchanged.
	 */
	public void update(SentGiftData curData)
	{
		this.dateSent = curData.dateSent;
	}
}
