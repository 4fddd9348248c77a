/*
 * Keeps the local player's clan state in step with the server. Create, edit, join, leave and role
 * changes each send a request through API. When the response status is "ok", the callback updates
 * UserDataManager's userData.clanData and clanRole in place, resets the chat where needed and
 * reopens ClanDialog. Dialog and loading-indicator calls are queued with Gdx.app.postRunnable to
 * run on the libGDX render thread, while chat resets run directly in the callback.
 * removeMemberFromClan, addMemberToClan and setMemberRole apply one-member changes to the stored
 * clan. When a change concerns the local player, they also clear or update the player's own role.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.chat.ChatManager;
import com.calnoria.olympusgame.data.ClanData;
import com.calnoria.olympusgame.data.ClanMemberData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClanManager {
    /**
     * Lazily created singleton; setInstanceNull drops it, so the next $() call builds a fresh
     * ClanManager.
     */
    private static ClanManager instance;

    private ArrayList<ClanData> joinClanList = new ArrayList<>();

    private ClanManager() {}

    /**
     * Returns the shared instance, constructing it on the first call.
     */
    public static ClanManager $(){
        if (instance == null)
            instance = new ClanManager();
        return instance;
    }

    /**
     * Discards the singleton; the following $() call constructs a new one.
     */
    static public void setInstanceNull(){
        instance = null;
    }

    /**
     * Scans the clan's members for an entry whose userId equals the local player's id and whose
     * role is exactly "owner". Returns false for an empty list, or when the player is listed with
     * any other role.
     */
    public boolean isOwner(ClanData clanData) {
        boolean isOwner = false;
        for (int i = 0; i < clanData.getMembersDataList().size(); i++) {
            if (UserDataManager.$().userData.id.equals(clanData.getMembersDataList().get(i).userId) && "owner".equals(clanData.getMembersDataList().get(i).role)) {
                isOwner = true;
                break;
            }
        }
        return isOwner;
    }

    /**
     * Same scan as isOwner, matching role "co_owner".
     */
    public boolean isCoOwner(ClanData clanData) {
        boolean isCoOwner = false;
        for (int i = 0; i < clanData.getMembersDataList().size(); i++) {
            if (UserDataManager.$().userData.id.equals(clanData.getMembersDataList().get(i).userId) && "co_owner".equals(clanData.getMembersDataList().get(i).role)) {
                isCoOwner = true;
                break;
            }
        }
        return isCoOwner;
    }

    /**
     * Same scan, matching role "member". A player stored as "owner" or "co_owner" returns false
     * here, so for one entry at most one of the three checks is true.
     */
    public boolean isMember(ClanData clanData) {
        boolean isMember = false;
        for (int i = 0; i < clanData.getMembersDataList().size(); i++) {
            if (UserDataManager.$().userData.id.equals(clanData.getMembersDataList().get(i).userId) && "member".equals(clanData.getMembersDataList().get(i).role)) {
                isMember = true;
                break;
            }
        }
        return isMember;
    }

    /**
     * Closes the clan dialog and shows the toast chosen by editMode. createClan and editClan call
     * it before their request is sent.
     */
    private void closeClanDialog(boolean editMode) {
        ClanDialog.close_();
        if (editMode) {
            Toast.showToastUsingKey("edited_clan");
        } else {
            Toast.showToastUsingKey("created_clan");
        }
    }

    public void createClan(String clanName, String clanSymbolId, String clanDescription, String clanTypeId, String requiredLevel) {
        this.closeClanDialog(false);
        API.addClanData(clanName, clanSymbolId, clanDescription, clanTypeId, requiredLevel, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Only status "ok" changes anything; other statuses and errors leave userData as
                // it was.
                if (response.optString("status").equals("ok")) {
                    // Replaces the stored clan with the server's clan_data and makes the creator
                    // "owner", so later role checks and role-carrying requests see the new role.
                    UserDataManager.$().userData.clanData = new ClanData(response.getJSONObject("clan_data"));
                    UserDataManager.$().userData.clanRole = "owner";

                    // Resets the chat for the new clan: the last timestamp goes back to "0" and
                    // the cached items are cleared before preloadMessages and the polling timer
                    // start. These are the same steps as updateClanAndChatViewAfterJoin.
                    ChatManager.$().setLastTimeStamp("0");
                    ChatManager.$().getChatItemDataList().clear();
                    ChatManager.$().preloadMessages();
                    ChatManager.$().setTimerForEventPooling();
                    Chat.instance.setupUI();
                    Chat.instance.setOpened(false);

                    Chat.instance.showClanUserInfo();
                    // The create-group event reads the clanData stored above, so it must run after
                    // that assignment.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ClanDialog.$().show();
                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreateGroup(UserDataManager.$().userData.clanData.clanId, UserDataManager.$().userData.clanData.name, UserDataManager.$().userData.clanData.getClanAccessability(), UserDataManager.$().userData.clanData.requiredRating);
                        }
                    });
                }
            }

            @Override
            public void onError(String response, Exception exception) {

            }
        });

    }

    /**
     * Requires userData.clanData to be set, because its clanId is read before the request. The
     * symbol id is turned into an icon name by prefixing "flag-", so "3" becomes "flag-3", and
     * that same name is stored locally on success.
     */
    public void editClan(String clanSymbolId, final String clanDescription, final int clanTypeId, String requiredTrophies) {
        this.closeClanDialog(true);
        final String clanSymbolName = "flag-" + clanSymbolId;
        API.editClanData(UserDataManager.$().userData.clanData.clanId, clanSymbolName, clanDescription, String.valueOf(clanTypeId), requiredTrophies, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response.optString("status").equals("ok")) {
                    // Only type, description and icon are updated locally; requiredTrophies is
                    // sent to the server but not stored here.
                    UserDataManager.$().userData.clanData.clanTypeId = clanTypeId;
                    UserDataManager.$().userData.clanData.description = clanDescription;
                    UserDataManager.$().userData.clanData.icon = clanSymbolName;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ClanDialog.$().show();
                        }
                    });
                }
            }

            @Override
            public void onError(String response, Exception exception) {

            }
        });
    }

    /**
     * Does nothing when the player's current clan id already equals clanData.clanId. Otherwise it
     * shows the loading indicator, and each of the five handled statuses hides it again.
     */
    public void joinClan(final ClanData clanData) {
        String userClanId = UserDataManager.$().userData.getClanId();
        if (!userClanId.equals(clanData.clanId)) {
            LoadingManager.getInstance().showLoading();
            final String filtered_clan_id = "0";
            API.joinClan(clanData.clanId, UserDataManager.$().userData.id, UserDataManager.$().userData.firstName, filtered_clan_id, UserDataManager.$().userData.level, new API.RequestObserver() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    if (response.optString("status").equals("ok")) {
                        // On "ok", the join goal is counted and the member entry returned by the
                        // server is appended to clanData. That object then becomes the player's
                        // clan, with role "member".
                        GoalManager.$().handleGoal(GoalData.TYPE_JOIN_CHAT_ROOM);
                        ClanMemberData memberData = new ClanMemberData(response.getJSONObject("clan_member"));
                        clanData.addNewClanMember(memberData);
                        UserDataManager.$().userData.clanData = clanData;
                        UserDataManager.$().userData.clanRole = "member";
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().hideLoading();
                            }
                        });
                        // Resets the chat and reopens the dialog for the joined clan, then reports
                        // the join event.
                        updateClanAndChatViewAfterJoin();
                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventJoinGroup(clanData.clanId, clanData.name, 0);
                    } else if (response.optString("status").equals("no_clan")) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().hideLoading();
                            }
                        });
                        Toast.showToastUsingKey("no_clan_message");
                    } else if (response.optString("status").equals("full_clan")) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().hideLoading();
                            }
                        });
                        Toast.showToastUsingKey("clan_is_full");
                    } else if (response.optString("status").equals("banned_user")) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().hideLoading();
                            }
                        });
                        Toast.showToastUsingKey("have_been_banned");
                    } else if (response.optString("status").equals("low_rating")) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().hideLoading();
                            }
                        });
                        // The localized "required_join_raiting" text is used as a String.format
                        // pattern, filled with the server's required_rating. optInt gives 0 when
                        // that field is absent.
                        Toast.showToast(String.format(LanguagesManager.getInstance().getString("required_join_raiting"), response.optInt("required_rating")));
                    }
                }

                @Override
                public void onError(String response, Exception exception) {

                }
            });
        }
    }

    /**
     * Acts only when clanData is the player's current clan. Every onSuccess response, whatever its
     * status, hides loading, removes the player through removeMemberFromClan and reports the leave
     * event.
     */
    public void leaveClan(final ClanData clanData) {
        String usrClanId = UserDataManager.$().userData.getClanId();
        if (usrClanId.equals(clanData.clanId)) {
            LoadingManager.getInstance().showLoading();
            API.leaveClan(clanData.clanId, UserDataManager.$().userData.id, UserDataManager.$().userData.firstName, UserDataManager.$().userData.clanRole, new API.RequestObserver() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            LoadingManager.getInstance().hideLoading();
                            // removeMemberFromClan sees that the removed entry is the player, so
                            // it also clears clanData and clanRole and switches the views to the
                            // clanless state.
                            removeMemberFromClan(UserDataManager.$().userData.id);
                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventLeaveGroup(clanData.clanId, clanData.name);
                        }
                    });
                }

                @Override
                public void onError(String response, Exception exception) {

                }
            });
        }
    }

    /**
     * Asks the server to give a member a new role or, with messageType "kick" or "ban", to remove
     * them. The acting player's id, name and clanRole, plus the chat's last timestamp, are sent
     * along.
     */
    public void promoteOrDemoteUser(final ClanData clanData, final ClanMemberData clanMemberData, final String role, final String messageType, String clanId) {
        API.setRoleInClan(UserDataManager.$().userData.id, clanMemberData.userId, UserDataManager.$().userData.firstName, clanMemberData.name, role, messageType, clanId, UserDataManager.$().userData.clanRole, ChatManager.$().getLastTimeStamp(), new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response.optString("status").equals("ok")) {
                    for (int i = 0; i < clanData.getMembersDataList().size(); i++) {
                        if (clanMemberData.userId.equals(clanData.getMembersDataList().get(i).userId)) {
                            // The new role is written before the messageType check, so a kicked or
                            // banned entry is changed just before it is removed.
                            clanData.getMembersDataList().get(i).role = role;
                            UserDataManager.$().userData.clanData = clanData;
                            if (messageType.equals("kick")) {
                                // The break below ends the loop right after this removal, so the
                                // shifted indices are never visited.
                                clanData.getMembersDataList().remove(i);
                            } else if (messageType.equals("ban")) {
                                clanData.getMembersDataList().remove(i);
                                // A ban also records the user id in bannedUsersList.
                                clanData.bannedUsersList.add(clanMemberData.userId);
                            } else if (clanMemberData.userId.equals(UserDataManager.$().userData.id)) {
                                // For a plain role change aimed at the local player, the player's
                                // own clanRole follows, keeping the role checks above in step.
                                UserDataManager.$().userData.clanRole = role;
                            }
                            break;
                        }
                    }
                    // Runs for every "ok" response, even when no member entry matched.
                    ChatManager.$().updateMessages(response, false);
                }
            }

            @Override
            public void onError(String response, Exception exception) {

            }
        });
    }

    /**
     * Removes the first member with the given userId from the stored clan. Does nothing when the
     * player has no clan or no entry matches.
     */
    public void removeMemberFromClan(String userId) {
        if(UserDataManager.$().userData.clanData != null) {
            ArrayList<ClanMemberData> clanMembers = UserDataManager.$().userData.clanData.getMembersDataList();
            ClanMemberData removedMember;
            loopMemberData:
            {
                for (int i = 0; i < clanMembers.size(); i++) {
                    if (userId.equals(clanMembers.get(i).userId)) {
                        removedMember = clanMembers.remove(i);
                        // When the removed entry is the local player, clanRole becomes "" and
                        // clanData null before the views switch to the clanless state.
                        if (removedMember.userId.equals(UserDataManager.$().userData.id)) {
                            UserDataManager.$().userData.clanRole = "";
                            UserDataManager.$().userData.clanData = null;
                            updateClanAndChatViewAfterLeave();
                        }
                        break loopMemberData;
                    }
                }
            }

        }
    }

    /**
     * Skips the local player's own entry. Unlike removeMemberFromClan and setMemberRole, it has no
     * check for a missing clan, so userData.clanData must be set.
     */
    public void addMemberToClan(ClanMemberData clanMemberData) {
        if(!clanMemberData.userId.equals(UserDataManager.$().userData.id)){
            UserDataManager.$().userData.clanData.addNewClanMember(clanMemberData);
        }
    }

    /**
     * Sets the role on the first entry with the given userId and mirrors it into userData.clanRole
     * when that entry is the player. Does nothing without a stored clan or a match.
     */
    public void setMemberRole(String userId, String role){
        if(UserDataManager.$().userData.clanData != null) {
            ArrayList<ClanMemberData> clanMembers = UserDataManager.$().userData.clanData.getMembersDataList();
            loopMemberData:
            {
                for (int i = 0; i < clanMembers.size(); i++) {
                    if (userId.equals(clanMembers.get(i).userId)) {
                        clanMembers.get(i).role = role;
                        if (clanMembers.get(i).userId.equals(UserDataManager.$().userData.id)) {
                            UserDataManager.$().userData.clanRole = role;
                        }
                        break loopMemberData;
                    }
                }
            }
        }
    }

    /**
     * Hides the chat notification image, rebuilds the chat UI closed and hides clan member info.
     * It then closes and re-shows ClanDialog on the render thread, so the dialog reopens against
     * the cleared clanData.
     */
    public void updateClanAndChatViewAfterLeave(){
        Chat.instance.hideNotificationImage();
        Chat.instance.setupUI();
        Chat.instance.setOpened(false);
        Chat.instance.hideClanUserInfo();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ClanDialog.close_();
                ClanDialog.$().show();
            }
        });
    }

    /**
     * Restarts the chat from timestamp "0" with an empty item list, preloads messages and restarts
     * polling. It then rebuilds the chat UI closed with clan member info shown, and closes and
     * re-shows ClanDialog on the render thread.
     */
    public void updateClanAndChatViewAfterJoin(){
        ChatManager.$().setLastTimeStamp("0");
        ChatManager.$().getChatItemDataList().clear();
        ChatManager.$().preloadMessages();
        ChatManager.$().setTimerForEventPooling();
        Chat.instance.setupUI();
        Chat.instance.setOpened(false);
        Chat.instance.showClanUserInfo();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ClanDialog.close_();
                ClanDialog.$().show();
            }
        });
    }

}
