/*
 * Keeps the clan chat as a list of ChatItemData with the newest first, fills it from the backend
 * and turns membership messages into clan changes. Messages arrive through preloadMessages,
 * through a repeating timer set up by setTimerForEventPooling, and through the reply to
 * sendChatMessage; the last two pass each reply to updateMessages, which filters, merges and flags
 * it and may refresh the Chat view. lastTimeStamp is the cursor shared by all these requests: each
 * one sends it and updateMessages advances it. The single instance is reached through $(), and
 * setInstanceNull drops it so the next call builds a fresh one.
 */
package com.calnoria.olympusgame.chat;

import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.ClanMemberData;
import com.calnoria.olympusgame.manager.ClanManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager
{

    /**
     * Newest first after updateMessages, which inserts at index 0; preloadMessages instead appends
     * in the order of the response.
     */
    private ArrayList<ChatItemData> chatItemDataList = new ArrayList<ChatItemData>();

    /**
     * Timestamp of the newest message handled so far, sent with every request; it is parsed as a
     * double, so it must stay numeric, and it starts at "0" so any positive timestamp counts as
     * new.
     */
    private String lastTimeStamp = "0";

    private Timer pullMessageTimer;

    private static ChatManager instance;

    /**
     * Static, so it outlives setInstanceNull; it turns true when messages arrive while Chat is
     * closed or when preloading finds messages newer than the user's previous online time.
     */
    private static boolean isChatMessageReceived = false;



    private int recievedMessagesCount ;

    private boolean isNewMessageRecieved ;

    private boolean isMEssageSeen;

    public static boolean showDonateDialog = true;

    public static void setInstanceNull()
    {
        instance = null;
    }

    public boolean getIsChatMessageReceived(){
        return isChatMessageReceived;
    }

    public void setChatMessageReceived(boolean value)
    {
        isChatMessageReceived = value;
    }

    public boolean isMEssageSeen() {
        return isMEssageSeen;
    }

    public void setMEssageSeen(boolean isMEssageSeen) {
        this.isMEssageSeen = isMEssageSeen;
    }

    public int getRecievedMessagesCount()
    {
        return recievedMessagesCount;
    }

    public void setRecievedMessagesCount(int recievedMessagesCount) {
        this.recievedMessagesCount = recievedMessagesCount;
    }

    public boolean isNewMessageRecieved() {
        return isNewMessageRecieved;
    }

    public void setNewMessageRecieved(boolean isNewMessageRecieved) {
        this.isNewMessageRecieved = isNewMessageRecieved;
    }

    public String getLastTimeStamp() {
        return lastTimeStamp;
    }


    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public ArrayList<ChatItemData> getChatItemDataList() {
        return chatItemDataList;
    }

    public void setChatItemDataList(ArrayList<ChatItemData> chatItemDataList) {
        this.chatItemDataList = chatItemDataList;
    }

    private String acceptedRevengeRequestMessageId = "";

    public String getAcceptedRevengeRequestMessageId() {
        return acceptedRevengeRequestMessageId;
    }

    public void setAcceptedRevengeRequestMessageId(String acceptedRevengeRequestMessageId) {
        this.acceptedRevengeRequestMessageId = acceptedRevengeRequestMessageId;
    }

    /**
     * Removes only the first entry whose type and id both match; the break also avoids the index
     * shift that removing inside the loop would cause.
     */
    public void removeChatItemData(String messageId, String type) {
        for (int i = 0; i < chatItemDataList.size(); i++){
            if (chatItemDataList.get(i).messageType.equals(type) && chatItemDataList.get(i).messageId.equals(messageId)){
                chatItemDataList.remove(i);
                break;
            }
        }
    }

    /*****************************************************************
     *                     Singeton
     ******************************************************************/
    public static ChatManager $()
    {
        if (instance == null) {
            instance = new ChatManager();
            // Cleared whenever a new instance is built, because the flag is static and would
            // otherwise carry over from the dropped instance.
            isChatMessageReceived = false;
        }
        return instance;
    }


    public void showWarriorsRecievedMessage(final ChatItemData chatItemData){

        
    }

    private String getAskerNameFromChatMessages(){
        return "";
    }



    /*****************************************************************
     *                     Send Chat Message
     ******************************************************************/
    public void sendChatMessage(final String message, final String messageType)
    {
        // Clan, name, id and role come from the current user data; the reply is merged like a
        // poll, with updateUI false, and failures are ignored.
        String clanId = UserDataManager.$().userData.getClanId();
        final String name = UserDataManager.$().userData.firstName;
        final String userId = UserDataManager.$().userData.id;
        String role = UserDataManager.$().userData.clanRole;
        API.sendChatMessage(messageType, message, clanId, name, userId, role, lastTimeStamp, new API.RequestObserver()
        {
            @Override
            public void onSuccess(JSONObject response)
                    throws JSONException {
                if (response.optString("status").equals("ok"))  {
                    updateMessages(response, false);
                }
            }

            @Override
            public void onError(String result, Exception e) {
            }
        });
    }

    public void setTimerForEventPooling()
    {
        // The list is emptied here but lastTimeStamp is not, so entries already loaded, such as by
        // preloadMessages, are discarded.
        chatItemDataList.clear();
        int pullMessageSeconds = UserDataManager.$().userData.configData.pullingSeconds;

        pullMessageTimer = new Timer(pullMessageSeconds, true, true, new Timer.TimerCompleteHandler(){
            @Override
            public void complete(Timer timer) {
                // Each tick does nothing while the user has no clan, since the poll needs the clan
                // id.
                if(UserDataManager.$().userData.clanData == null)
                {
                    return;
                }
                if (Global.viewMode == Global.VIEW_MODE_USER) {
                    API.pullMessage(lastTimeStamp, UserDataManager.$().userData.clanData.clanId, new API.RequestObserver() {
                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            if (response.optString("status").equals("ok")) {
                                updateMessages(response, false);
                            }
                        }
                        @Override
                        public void onError(String response, Exception e) {
                        }
                    });
                }
            }
        });

        IsoGame.$().addSingeltonUpdateable(this.getClass().getName(), pullMessageTimer);
    }


    /*****************************************************************
     *                     Update Messages
     ******************************************************************/
    public void updateMessages(JSONObject response, final boolean updateUI)
            throws JSONException {

        ArrayList<ChatItemData> newMessages = new ArrayList<ChatItemData>();
        JSONArray messagesArray = response.getJSONArray("messages");
        // Walks the array from its end, so element 0 is handled last: it sets the new cursor and,
        // after the insert loop below, ends at the front of the list. For a response [A, B],
        // newMessages becomes [B, A] and the list then starts A, B.
        for (int i = messagesArray.length() - 1; i >= 0; i--) {
            JSONObject currentJsonObj = messagesArray.getJSONObject(i);
            ChatItemData chatItemData = new ChatItemData(currentJsonObj);

            // Drops anything at or before the cursor as already seen; with cursor "1500", a
            // message at 1500 is skipped and one at 1501 kept. The cursor only moves at element 0,
            // so every element is compared with the old value.
            if(Double.parseDouble(chatItemData.timestamp) <= Double.parseDouble(lastTimeStamp))
                continue;

            if (i == 0) {
                lastTimeStamp = chatItemData.timestamp;
            }
            JSONObject extraObject = null;
            // extra_object stays null when the key is missing or JSON null; join messages pass it
            // to ClanMemberData, and the member is added here, before the type filter and the
            // duplicate check.
            if(!currentJsonObj.isNull("extra_object"))
                extraObject = currentJsonObj.getJSONObject("extra_object");
            if(chatItemData.messageType.equals("join"))
            {
                ClanManager.$().addMemberToClan(new ClanMemberData(extraObject));
            }
            if(checkMessageType(chatItemData.messageType))
                newMessages.add(chatItemData);
        }
        for (int j = 0; j < newMessages.size(); j++) {
            for (int i = 0; i < chatItemDataList.size(); i++) {
                // A new message whose non-empty id matches an existing entry replaces it, so a
                // resent message appears once, at the front; entries with empty ids are never
                // matched.
                if(!chatItemDataList.get(i).messageId.equals("") && !newMessages.get(j).messageId.equals("") &&  chatItemDataList.get(i).messageId.equals(newMessages.get(j).messageId)){
                    chatItemDataList.remove(i);
                }

            }
            chatItemDataList.add(0,newMessages.get(j));

            // Applies leave, kick, ban, demote and promote to the clan once per added message.
            updateClanDataByMessage(newMessages.get(j));
        }

        // Both values use only the messages actually added to the list.
        setNewMessageRecieved(isNewMessageRecieved(newMessages.size()));
        // Overwritten, not summed, on each call, so a later empty poll sets the count back to 0.
        setRecievedMessagesCount(newMessages.size());



        // With the list scrolled away from position 0 and updateUI false, the view is left alone;
        // any other case refreshes Chat.
        if(Chat.messagesScroolContainer.getScrollPercentY() > 0f && updateUI == false)
        {

        }
        else{
            Chat.instance.refreshUI();
        }


    }

    public boolean isNewMessageRecieved(final int messagesCount){
        // Returns true only for a non-empty batch that has not been marked seen, and raises the
        // static flag only when Chat is closed; an empty or seen batch hides Chat's notification
        // image instead.
        if(messagesCount > 0 && !isMEssageSeen()){

            if(!Chat.instance.isOpened())
            {
                isChatMessageReceived = true;
            }

            return true;
        }else{
            Chat.instance.hideNotificationImage();
            return false;
        }
    }


    /*****************************************************************
     *                     Preload Messages
     ******************************************************************/
    public void preloadMessages(){

        // Requires userData.clanData to be set, since the clan id is read without a check.
        API.pullMessage(lastTimeStamp, UserDataManager.$().userData.clanData.clanId, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response.optString("status").equals("ok")) {
                    JSONArray messagesArray = response.getJSONArray("messages");
                    // Unlike updateMessages this walks forward and appends, so the list keeps the
                    // response order; it applies no timestamp filter, duplicate check or clan
                    // update, and takes the cursor from element 0.
                    for (int i = 0; i < messagesArray.length(); i++) {
                        JSONObject currentJsonObj = messagesArray.getJSONObject(i);
                        ChatItemData chatItemData = new ChatItemData(currentJsonObj);
                        if (i == 0){
                            lastTimeStamp = chatItemData.timestamp;
                        }
                        JSONObject extraObject = null;
                        if(!currentJsonObj.isNull("extra_object"))
                            extraObject = currentJsonObj.getJSONObject("extra_object");
                        if(checkMessageType(chatItemData.messageType))
                            chatItemDataList.add(chatItemData);
                    }
                    // Compares the user's previous online time with the newest timestamp as
                    // numbers; with oldLastOnline 1000 and a cursor of 1200 the flag is raised and
                    // Chat shows its notification.
                    if (Double.valueOf(UserDataManager.$().userData.oldLastOnline) < Double.valueOf(lastTimeStamp)){
                        isChatMessageReceived = true;
                        Chat.instance.showNotification();
                    }
                }
            }

            @Override
            public void onError(String response, Exception e) {
            }
        });
    }


    /*****************************************************************
     *                     Update Clan Data according to newly arrived messages.
     ******************************************************************/
    public void updateClanDataByMessage(ChatItemData chatItemData)
    {
        // Leave removes the sender, while kick and ban remove the target; demote and promote set
        // the target's role to "member" or "co_owner". Any other type changes nothing here, and
        // join is handled in updateMessages.
        if(chatItemData.messageType.equals("leave"))
        {
            ClanManager.$().removeMemberFromClan(chatItemData.userId);
        }
        else if(chatItemData.messageType.equals("kick"))
        {
            ClanManager.$().removeMemberFromClan(chatItemData.targetUserId);
        }
        else if(chatItemData.messageType.equals("ban"))
        {
            ClanManager.$().removeMemberFromClan(chatItemData.targetUserId);
        }
        else if(chatItemData.messageType.equals("demote"))
        {
            ClanManager.$().setMemberRole(chatItemData.targetUserId, "member");
        }
        else if(chatItemData.messageType.equals("promote"))
        {
            ClanManager.$().setMemberRole(chatItemData.targetUserId, "co_owner");
        }
    }


    /*****************************************************************
     *                     Send clan revenge result message
     ******************************************************************/
    public void sendClanRevengeResultMessage( final String defenderName, final String defenderID, final int wonPercent, final int starCount)
    {

    }

    /*****************************************************************
     *                     Send Fight Replay on Chat
     ******************************************************************/
    public void sendShareFightReplayMessage(String fightLogData, String userName, String userId, String clanId, String role){

    }

    /**
     * Only these types are shown. Other types are left out of the list and the received totals.
     */
    private boolean checkMessageType(String messageType) {

        // Exact, case-sensitive matches against fourteen types; anything else, including the empty
        // type of a message that has none, is rejected.
        return (messageType.equals("accept_revenge") || messageType.equals("ask_for_revenge") || messageType.equals("ask_troops") ||
                messageType.equals("clan_revenge_result") || messageType.equals("demote") || messageType.equals("donate_money") ||
                messageType.equals("join") || messageType.equals("kick") || messageType.equals("leave") ||
                messageType.equals("message") || messageType.equals("sticker") || messageType.equals("ban") || messageType.equals("promote") ||
        messageType.equals("share_fight_log"));
    }



}
