/*
 * Holds one chat message, built either from separate values or from a message received as JSON.
 * The name, message and target-name fields are URL-decoded and fall back to the raw text when
 * decoding fails, while ids, type and role are stored as given.
 */
package com.calnoria.olympusgame.chat;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ChatItemData {
    public String timestamp = "";
    public String userName = "";
    public String message = "";
    public String userId = "";
    public String messageType = "";
    public String targetName = "";
    public String targetUserId = "";
    public String role = "";
    public String messageId = "";
    public String askerName = "";

    public int wonPercent;
    public int starCount;
    public int maxClanCapacity;
    public int curClanCapacity;


    /*****************************************************************
     *                             Constructor
     ******************************************************************/
    public ChatItemData(String timeString, String userName, String message, String userId, String messageType, String role)
    {
        this.timestamp = timeString;
        try {
            // The one-argument decode uses the platform default encoding and throws
            // IllegalArgumentException on a malformed escape such as a lone % sign, so the raw
            // name is kept instead.
            this.userName = URLDecoder.decode(userName);
        } catch (IllegalArgumentException e) {
            this.userName = userName;
        }
        try {
            this.message = URLDecoder.decode(message);
        } catch (IllegalArgumentException e) {
            this.message = message;
        }
        this.userId = userId;
        this.messageType = messageType;
        this.role = role;
    }

    public ChatItemData(JSONObject curJsonObj){
        // Defaults to "0" rather than empty because ChatManager parses the timestamp as a double;
        // other missing keys default to the empty string.
        this.timestamp = curJsonObj.optString("timestamp", "0");
        try {
            this.userName = URLDecoder.decode(curJsonObj.optString("sender_name", ""));
        } catch (IllegalArgumentException e){
            this.userName = curJsonObj.optString("sender_name", "");
        }
        try {
            this.message = URLDecoder.decode(curJsonObj.optString("message", ""));
        } catch (IllegalArgumentException e){
            this.message = curJsonObj.optString("message", "");
        }

        this.userId = curJsonObj.optString("sender_user_id", "");
        this.messageType = curJsonObj.optString("type", "");
        try {
            this.targetName = URLDecoder.decode(curJsonObj.optString("target_name", ""));
        } catch (IllegalArgumentException e){
            this.targetName = curJsonObj.optString("target_name", "");
        }
        this.targetUserId = curJsonObj.optString("target_user_id", "");
        this.role = curJsonObj.optString("role", "");
        // An empty id means none; ChatManager's duplicate check ignores entries whose id is empty.
        this.messageId = curJsonObj.optString("message_id","");
    }

}
