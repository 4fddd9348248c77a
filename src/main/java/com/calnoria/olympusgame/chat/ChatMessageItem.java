/*
 * Builds one row of a clan chat list as a scene2d Table. The constructor only prepares the popup
 * background and the separator, so drawMessage must be called next to lay out the row from a
 * ChatItemData: sender name and role, a text or sticker chosen by message type, elapsed time, and
 * a separator. showUserInfo lays a small popup with a visit button over the row; the button
 * fetches the sender's cage info from the backend and switches the game screen to it, and
 * closeUserInfoDialog takes the popup down. The popup Group sits in a static field, so all rows
 * share one reference. Pixel sizes are multiplied by the stage's device size ratio once, when the
 * class loads.
 */
package com.calnoria.olympusgame.chat;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.FriendData;
import com.calnoria.olympusgame.dialog.BaseDialogWidget;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageItem extends Table {


    /**
     * Atlas of the shared UI skin, read in the constructor.
     */
    public TextureAtlas uiTextureAtlas;

    private static final float USER_INFO_GROUP_ANIMATION_DURATION = 0.3f;
    private static final float VISIT_BTN_PADDING_PHONE = 20f;

    /**
     * Static, so it holds the popup most recently built by any row; closeUserInfoDialog on any row
     * removes that one.
     */
    private static Group userInfoDialog;
    /**
     * Like the constants below, this is computed when the class loads, so GameStage.roInstance
     * must already exist by then. With a ratio of 1.5 the row is 648 wide and 150 high. It is
     * public and not final, so other code can change it.
     */
    public static float WIDTH= 432* GameStage.roInstance.deviceSizeRatio;
    public static float HEIGHT= 100 * GameStage.roInstance.deviceSizeRatio;
    private static final float SENT_MESSAGE_TIME_X_POSITION = 370* GameStage.roInstance.deviceSizeRatio;
    private static final float SENT_MESSAGE_TIME_Y_POSITION = 5* GameStage.roInstance.deviceSizeRatio;
    private static final float USER_INFO_DIALOG_WIDTH = 130* GameStage.roInstance.deviceSizeRatio;
    private static final float USER_INFO_DIALOG_HEIGHT = 70* GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_WIDTH = 290* GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_MIN_HEIGHT = 50 * GameStage.roInstance.deviceSizeRatio;
    private static final float RANK_IMAGE_WIDTH_HEIGHT = 22* GameStage.roInstance.deviceSizeRatio;

    private static final float RANK_IMAGE_Y = 10*GameStage.roInstance.deviceSizeRatio;

    private static final float SEPARATOR_WIDTH = 345 * GameStage.roInstance.deviceSizeRatio;
    private static final float SEPARATOR_HEIGHT = 3  * GameStage.roInstance.deviceSizeRatio;

    private static final float TOUCH_AREA_WIDTH = 628 * GameStage.roInstance.deviceSizeRatio;
    private static final float TOUCH_AREA_HEIGHT = 50 * GameStage.roInstance.deviceSizeRatio;

    private static final float TRIPLE_TABLE_PADDING_TOP = -10 * GameStage.roInstance.deviceSizeRatio;

    private static final float VISIT_BTN_PADDING_BOTTOM = 13 * GameStage.roInstance.deviceSizeRatio;


    private static final float CLAN_MEMBER_INFO_DIALOG_WIDTH = 300 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_MEMBER_INFO_DIALOG_HEIGHT = 100 * GameStage.roInstance.deviceSizeRatio;
    private static final float VISIT_BTN_ADDITIONAL_WIDTH = 35 * GameStage.roInstance.deviceSizeRatio;
    private static final float VISIT_BTN_HEIGHT = 40* GameStage.roInstance.deviceSizeRatio;
    private static final float USER_INFO_GROUP_X = 20 * GameStage.roInstance.deviceSizeRatio;
    private static final float USER_INFO_GROUP_Y = 0 * GameStage.roInstance.deviceSizeRatio;

    private static final float VISIT_ACCEPT_BTN_WIDTH = 100* GameStage.roInstance.deviceSizeRatio;
    private static final float VISIT_ACCEPT_BTN_HEIGHT = 40 * GameStage.roInstance.deviceSizeRatio;
    private static final float VISIT_ACCEPT_BTN_PADDING_BOTTOM = 10 * GameStage.roInstance.deviceSizeRatio;

    /**
     * Wire values matched against ChatItemData.messageType in drawMessage; types without a branch
     * there show an empty label.
     */
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_PROMOTE = "promote";
    public static final String TYPE_DEMOTE = "demote";
    public static final String TYPE_KICK = "kick";
    public static final String TYPE_BAN = "ban";
    public static final String TYPE_JOIN = "join";
    public static final String TYPE_LEAVE = "leave";
    public static final String TYPE_DONATE_MONEY = "donate_money";
    public static final String TYPE_SHARE_FIGHT_RESULT = "share_fight_log";

    public static final String TYPE_ASK_FOR_REVENGE = "ask_for_revenge";
    public static final String TYPE_ASK_TROOPS = "ask_troops";
    public static final String TYPE_ACCEPT_REVENGE = "accept_revenge";
    public static final String TYPE_STICKER = "sticker";

    public static final String TYPE_CLAN_REVENGE_RESULT = "clan_revenge_result";

    /**
     * Scaled by the device ratio, unlike pad, which stays at 12 on every screen.
     */
    private static float padLeft = 12 * GameStage.roInstance.deviceSizeRatio;
    private static float padBottom = 25 * GameStage.roInstance.deviceSizeRatio;
    private String stickerId;
    private Table buttonTable;
    private Label sentMessageTime;
    private Label userName;
    private Label userStatus;
    private Label message;
    private Image sticker;
    /**
     * Default pack used when the sticker JSON has no readable pack_id.
     */
    private String packId = "1";
    private float pad = 12;
    private Label itemInfoUserName;
    private Table itemInfoContainer;
    private Image userInfoDialogBg;
    private ChatItemData chatItemData;
    /**
     * Holder the popup is added to; it is attached to this table with addActor, so the table's
     * cell layout does not place it.
     */
    private Group userInfoGroup = new Group();
    private Image separator;
    private boolean isUserInfoOpened = false;
    private Timer loadingTimer;

    /**
     * Stores the data and builds only the widgets that do not depend on it; nothing is added to
     * the table until drawMessage runs.
     */
    public ChatMessageItem(ChatItemData m) {
        chatItemData = m;
        uiTextureAtlas = GameScreen.uiStage.frismoSkin.getAtlas();
        initDefaultWidgets();
    }

    public ChatItemData getChatItemData() {
        return chatItemData;
    }

    public void setChatItemData(ChatItemData chatItemData) {
        this.chatItemData = chatItemData;
    }

    public void initDefaultWidgets() {
        buttonTable = new Table();
        userInfoDialogBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CLAN_POPUP));
        // The extra 10 is not scaled by the device ratio, unlike the base width.
        userInfoDialogBg.setSize(USER_INFO_DIALOG_WIDTH + 10, USER_INFO_DIALOG_HEIGHT);

        separator = new Image(GameScreen.uiStage.frismoSkin, "chat/chat-selector");
    }


    /**
     * Lays out a two-column grid: row one holds name and role, row two holds the message or
     * sticker with the time, and row three holds the separator across both columns. Each call
     * appends these rows again.
     */
    public void drawMessage() {

        userName = new Label(chatItemData.userName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatUsername")));
        userName.setFontScale(0.7f);

        // Replaces the raw role in the shared data object with its localized text, so later
        // readers of chatItemData.role see the translated string.
        if(chatItemData.role.equals("co_owner")){
            chatItemData.role = LanguagesManager.getInstance().getString("co_owner");
        }
        userStatus = new Label(chatItemData.role, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatStatus")));
        userStatus.setFontScale(0.6f);




        // Elapsed seconds are the server time minus the message timestamp, parsed from a string
        // and truncated toward zero. With server time 1000 and timestamp "940.5", passedTime is
        // 59, so the label shows the converted duration followed by the localized "ago". A
        // timestamp equal to or ahead of server time gives "just now" at a larger font scale.
        long passedTime = (long) (UserDataManager.$().userData.serverTime - Double.valueOf(chatItemData.timestamp));
        if (passedTime <= 0) {
            sentMessageTime = new Label(LanguagesManager.getInstance().getString("just_now"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatSentMessageTime")));
            sentMessageTime.setFontScale(0.6f);
        } else {
            sentMessageTime = new Label(Utils.convertTimeInSecondsToString(passedTime) + LanguagesManager.getInstance().getString("ago"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatSentMessageTime")));
            sentMessageTime.setFontScale(0.5f);
        }

        if (chatItemData.messageType.equals(TYPE_MESSAGE)) {
            message = new Label(chatItemData.message, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
            message.setFontScale(0.6f);
        }else if(chatItemData.messageType.equals(TYPE_PROMOTE)){
            // The promote, demote, kick and ban texts are format strings filled with the target's
            // name; join and leave use fixed texts.
            message = new Label(String.format(LanguagesManager.getInstance().getString("was_promoted_by"),chatItemData.targetName), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkGreen")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_DEMOTE)){
            message = new Label(String.format(LanguagesManager.getInstance().getString("was_demoted_by"),chatItemData.targetName), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_KICK)){
            message = new Label(String.format(LanguagesManager.getInstance().getString("was_kicked_out_by"),chatItemData.targetName), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_BAN)){
            message = new Label(String.format(LanguagesManager.getInstance().getString("was_banned_by"),chatItemData.targetName), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_JOIN)){
            message = new Label(LanguagesManager.getInstance().getString("joined_clan"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkGreen")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_LEAVE)){
            message = new Label(LanguagesManager.getInstance().getString("has_left_clan"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
            message.setFontScale(0.6f);
        }
        else if(chatItemData.messageType.equals(TYPE_DONATE_MONEY)){
            // The donation text is filled with the sender's name, not the target's.
            message = new Label(String.format(LanguagesManager.getInstance().getString("has_donated_cons"),chatItemData.userName), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("green")));
            message.setFontScale(0.6f);
        }
        else if (chatItemData.messageType.equals(TYPE_STICKER)) {

            // Sets the sticker field when the JSON parses; an empty label is still made, so
            // message is never null when setWrap runs below.
            drawSticker(chatItemData.message);
            message = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
            message.setFontScale(0.6f);
        } else {
            message = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
            message.setFontScale(0.6f);
        }


        add(userName).left().padLeft(pad).top();
        add(userStatus).expandX().right().padRight(pad).top().row();


        // Falls back to the empty text label when parsing the sticker failed and no image was
        // made.
        if (chatItemData.messageType.equals(TYPE_STICKER) && sticker != null) {
            add(sticker).width(50f).height(50f).left().padLeft(pad).top();
        } else {
            // The fixed cell width is what lets the wrapped label break lines; a wrapped label
            // with no width would not know where to break.
            add(message).width(260 * GameStage.roInstance.deviceSizeRatio).left().padLeft(pad).top();
        }

        add(sentMessageTime).expandX().right().padRight(pad).top().row();
        add(separator).fillX().expandX().bottom().center().width(SEPARATOR_WIDTH).height(SEPARATOR_HEIGHT).colspan(2);

        // Enabled after the label is added; wrapping takes effect when the table lays out.
        message.setWrap(true);

    }

    /**
     * Expects a JSON array whose first object has an integer pack_id and a string sticker_id. For
     * example, [{"pack_id":2,"sticker_id":"smile"}] gives the drawable "chat/sticker/2/smile" from
     * the skin. A JSONException is printed and swallowed, leaving sticker as it was, and packId
     * keeps its old value if pack_id is missing.
     */
    public void drawSticker(String message) {
        try {
            JSONArray messageJSONArray = new JSONArray(message);
            JSONObject stickerJSONObject = messageJSONArray.getJSONObject(0);
            packId = String.valueOf(stickerJSONObject.getInt("pack_id"));
            stickerId = stickerJSONObject.getString("sticker_id");
            sticker = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/sticker/" + packId + "/" + stickerId));

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void visit() {
    }

    private void sendAcceptMessage() {

    }

    /**
     * Marks the popup open, rebuilds it from scratch, and attaches it to this row. It reads
     * userName, so drawMessage must run first for the sender's name to be copied.
     */
    public void showUserInfo() {

        setUserInfoOpened(true);
        if (userName != null) {
            itemInfoUserName = new Label(userName.getText(), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatUsername")));
            itemInfoUserName.setFontScale(0.8f);
        }

        // A new Group each time replaces the shared static reference; a popup still on screen from
        // another row stays attached to that row's userInfoGroup.
        userInfoDialog = new Group();

        userInfoDialog.addActor(userInfoDialogBg);

        final TextButton visitButton = new TextButton(LanguagesManager.getInstance().getString("visit"),
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED), null, SimpleScreen.getNormalOriginal()));

        visitButton.getLabel().setFontScale(0.7f);

        // The visit starts on touch down, since the list closes this popup on touch down; a plain
        // EventListener would visit for every event of one tap (enter, touch down, up, exit).
        // Returning false leaves the touch to the list.
        visitButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                LoadingManager.getInstance().showLoading();

                // When the reply arrives, it builds a FriendData from the chat sender and the
                // response. A missing "level" becomes 1. If setCages leaves cages null, the screen
                // opens with no cage id; otherwise it opens the first cage.
                API.getCageInfo(chatItemData.userId, null, new API.SimpleRequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        FriendData f = new FriendData();
                        f.firstName = chatItemData.userName;
                        f.id = chatItemData.userId;
                        f.level = response.optInt("level", 1);
                        f.setCages(response);
                        if (f.cages == null) {
                            GameScreen.roInstance.setCage(f, null);
                        } else {
                            GameScreen.roInstance.setCage(f, f.cages.get(0).userCageId);
                        }
                    }
                });
                return false;
            }
        });
        userInfoDialog.addActor(visitButton);
        // Widens the button past its text width by a scaled margin and fixes its height.
        visitButton.setSize(visitButton.getWidth() + VISIT_BTN_ADDITIONAL_WIDTH, VISIT_BTN_HEIGHT);
        // Centres the button on the background, shifted 5 units right. With a ratio of 1, the
        // background is 140 wide; a button 80 wide lands at x = 70 - 40 + 5 = 35. The y is the
        // name label's y plus a third of the button height, about 13.3 for a height of 40 when the
        // label sits at 0.
        visitButton.setPosition(userInfoDialogBg.getWidth() / 2 - visitButton.getWidth() / 2 + 5,
                itemInfoUserName.getY() + visitButton.getHeight() / 3);


        userInfoGroup.addActor(userInfoDialog);

        // The size comes from BaseDialogWidget's constant, not the same-named constant in this
        // class.
        userInfoGroup.setSize(BaseDialogWidget.CLAN_MEMBER_INFO_DIALOG_WIDTH, HEIGHT);


        userInfoGroup.setPosition(USER_INFO_GROUP_X, USER_INFO_GROUP_Y);

        addActor(userInfoGroup);
    }


    /**
     * Detaches the shared popup, empties the holder and detaches the holder from this row. It
     * leaves isUserInfoOpened unchanged.
     */
    public void closeUserInfoDialog() {
        if (userInfoDialog != null) {
            userInfoDialog.remove();
        }
        userInfoGroup.clear();
        userInfoGroup.remove();
    }

    public Group getUserInfoDialog() {
        return userInfoDialog;
    }

    /**
     * An instance method, but it writes the static field, so it replaces the popup reference for
     * every row.
     */
    public void setUserInfoDialog(Group userInfoDialog) {
        ChatMessageItem.userInfoDialog = userInfoDialog;
    }

    public Image getUserInfoDialogBg() {
        return userInfoDialogBg;
    }

    public void setUserInfoDialogBg(Image userInfoDialogBg) {
        this.userInfoDialogBg = userInfoDialogBg;
    }

    public Label getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Label userStatus) {
        this.userStatus = userStatus;
    }

    public Label getMessage() {
        return message;
    }

    public void setMessage(Label message) {
        this.message = message;
    }

    public Table getItemInfoContainer() {
        return itemInfoContainer;
    }

    public void setItemInfoContainer(Table itemInfoContainer) {
        this.itemInfoContainer = itemInfoContainer;
    }

    /**
     * Set true by showUserInfo; only setUserInfoOpened sets it back.
     */
    public boolean isUserInfoOpened() {
        return isUserInfoOpened;
    }

    public void setUserInfoOpened(boolean isUserInfoOpened) {
        this.isUserInfoOpened = isUserInfoOpened;
    }
}
