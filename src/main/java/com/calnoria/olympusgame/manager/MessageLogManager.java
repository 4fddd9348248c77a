package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.ClanData;
import com.calnoria.olympusgame.data.ClanDataForMessage;
import com.calnoria.olympusgame.data.ClanMemberData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.MessageLogData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox: clan invitations sent to other players, and the accept and reject answers to the
 * ones received (UserData.messageLogDataList, shown in the Inbox tab of ClanDialog).
 */
public class MessageLogManager {
    private static MessageLogManager instance;

    public static final String TYPE_INVITE_TO_CLAN = "invite_to_clan";
    private static final String ACTION_ACCEPT = "accept";
    private static final String ACTION_REJECT = "reject";

    /**
     * Cleared by UserData when the newest inbox message differs from the last one stored, and set
     * again when the Inbox tab is opened. While false, the chat shows its notification mark.
     */
    public boolean hasSeenInboxMessages = true;

    private MessageLogManager() {
    }

    public static MessageLogManager $() {
        if (instance == null)
            instance = new MessageLogManager();
        return instance;
    }

    /**
     * Invites the player to the user's clan through an inbox message. The clan goes along as the
     * message's extra, with the keys MessageLogData reads back (clan_name, clan_id, icon). The
     * caller shows the loading indicator; it is hidden when the answer arrives.
     */
    public void sendInviteToClanMessage(String receiverId) {
        UserData userData = UserDataManager.$().userData;
        if (userData.clanData == null) {
            LoadingManager.getInstance().hideLoading();
            return;
        }

        String extra;
        String actions;
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put("clan_name", userData.clanData.name);
            extraJson.put("clan_id", userData.clanData.clanId);
            extraJson.put("icon", userData.clanData.icon);
            extra = extraJson.toString();

            JSONArray actionsJson = new JSONArray();
            actionsJson.put(ACTION_ACCEPT);
            actionsJson.put(ACTION_REJECT);
            actions = actionsJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            LoadingManager.getInstance().hideLoading();
            return;
        }

        API.sendInboxMessage(receiverId, userData.firstName, TYPE_INVITE_TO_CLAN, extra, actions, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                LoadingManager.getInstance().hideLoading();
            }

            @Override
            public void onError(String response, Exception e) {
                LoadingManager.getInstance().hideLoading();
            }
        });
    }

    /**
     * Asks for confirmation, then joins the clan of the invitation. On success the invitation
     * leaves the inbox and the clan and chat views are rebuilt for the new member.
     */
    public void acceptButtonOnClick(final MessageLogData data) {
        final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
        confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                confirmDialog.close();
                joinInvitingClan(data);
            }
        }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                confirmDialog.close();
            }
        });
        confirmDialog.setDescription(LanguagesManager.getInstance().getString("confirm_accept"));
        confirmDialog.show(GameScreen.uiStage);
    }

    /**
     * Asks for confirmation, then deletes the invitation on the server and from the inbox.
     */
    public void rejectButtonOnClick(final MessageLogData data) {
        final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
        confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                confirmDialog.close();
                LoadingManager.getInstance().showLoading();
                API.deleteInboxMessage(data.id, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        removeMessage(data, true);
                        LoadingManager.getInstance().hideLoading();
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        LoadingManager.getInstance().hideLoading();
                    }
                });
            }
        }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                confirmDialog.close();
            }
        });
        confirmDialog.setDescription(LanguagesManager.getInstance().getString("confirm_reject"));
        confirmDialog.show(GameScreen.uiStage);
    }

    /**
     * Joins with the full clan requested back ("get_all_clan_data" 1), so the reply's clan_data,
     * members included, becomes the user's clan (see getJoinedClan). The other statuses get the same toasts as
     * ClanManager.joinClan. An invitation to a clan that no longer exists is dropped as well.
     */
    private void joinInvitingClan(final MessageLogData data) {
        final ClanDataForMessage invitingClan = (ClanDataForMessage) data.extra;
        final UserData userData = UserDataManager.$().userData;

        // Already a member of this clan: only the invitation is left to remove.
        if (userData.getClanId().equals(invitingClan.clanId)) {
            deleteMessage(data, true);
            return;
        }

        LoadingManager.getInstance().showLoading();
        API.joinClan(invitingClan.clanId, userData.id, userData.firstName, "1", userData.level, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String status = response.optString("status");
                hideLoadingOnGameThread();
                if (status.equals("ok")) {
                    final ClanData clanData = getJoinedClan(response, invitingClan);
                    GoalManager.$().handleGoal(GoalData.TYPE_JOIN_CHAT_ROOM);
                    userData.clanData = clanData;
                    userData.clanRole = "member";
                    deleteMessage(data, false);
                    ClanManager.$().updateClanAndChatViewAfterJoin();
                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventJoinGroup(clanData.clanId, clanData.name, 0);
                } else if (status.equals("no_clan")) {
                    deleteMessage(data, true);
                    Toast.showToastUsingKey("no_clan_message");
                } else if (status.equals("full_clan")) {
                    Toast.showToastUsingKey("clan_is_full");
                } else if (status.equals("banned_user")) {
                    Toast.showToastUsingKey("have_been_banned");
                } else if (status.equals("low_rating")) {
                    Toast.showToast(String.format(LanguagesManager.getInstance().getString("required_join_raiting"), response.optInt("required_rating")));
                }
            }

            @Override
            public void onError(String response, Exception e) {
                hideLoadingOnGameThread();
            }
        });
    }

    /**
     * The clan_data of the reply; a reply with only the new member entry (clan_member) gives the
     * invitation's clan with that member.
     */
    private ClanData getJoinedClan(JSONObject response, ClanDataForMessage invitingClan) throws JSONException {
        JSONObject clanJson = response.optJSONObject("clan_data");
        if (clanJson != null) {
            return new ClanData(clanJson);
        }
        ClanData clanData = new ClanData();
        clanData.clanId = invitingClan.clanId;
        clanData.name = invitingClan.clanName;
        clanData.icon = invitingClan.clanIcon;
        clanData.setClanMembersData(new ArrayList<ClanMemberData>());
        clanData.addNewClanMember(new ClanMemberData(response.getJSONObject("clan_member")));
        return clanData;
    }

    /**
     * Deletes the message on the server without waiting for the answer and drops it from the
     * inbox at once.
     */
    private void deleteMessage(MessageLogData data, boolean refreshInbox) {
        API.deleteInboxMessage(data.id, null);
        removeMessage(data, refreshInbox);
    }

    /**
     * Drops the message from the inbox list on the game thread. With refreshInbox, an open clan
     * dialog redraws its Inbox tab; it is not asked to after a join, because joining rebuilds the
     * dialog on its clan view.
     */
    private void removeMessage(final MessageLogData data, final boolean refreshInbox) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                UserDataManager.$().userData.messageLogDataList.remove(data);
                if (refreshInbox && ClanDialog.isOpened()) {
                    ClanDialog.$().refreshInboxView();
                }
            }
        });
    }

    private void hideLoadingOnGameThread() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                LoadingManager.getInstance().hideLoading();
            }
        });
    }
}
