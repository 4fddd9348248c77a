/*
 * Builds a sliding clan chat panel as a scene2d group whose container starts just past the right
 * edge of the UI stage. A toggle button tweens it left by WIDTH * ratio * scale to open and back
 * by the same amount to close. The constructor starts ChatManager's preload and polling for clan
 * members, then must run createTables before setupUI, because setupUI attaches the groups that
 * createTables makes. With clan data, initChat rebuilds the scrolling message list from
 * ChatManager's item list; without it, initEmptyClanView shows join and inbox buttons that open
 * ClanDialog. Touches on the panel's background, scroll pane and toggle button call
 * blockBackground on touch down and activateGrid on touch up, so the game world behind does not
 * react while the chat is handled.
 */
package com.calnoria.olympusgame.chat;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.dialog.StickersDialog;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.MessageLogManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

public class Chat extends Group{

    /**
     * Set by the constructor, so it always refers to the most recently built Chat.
     */
    public static Chat instance;
    /**
     * Replaced by a new ScrollPane on every initChat call, so a reference held elsewhere goes
     * stale after each rebuild.
     */
    public static ScrollPane messagesScroolContainer;
    private Group mainContainer;
    private Group leftSide, rightSide;
    private ClickListener leftSideListener;

    private Group inputGroup;
    private CalTextField messageTextField;
    /**
     * Holds the trimmed input only inside the send handler, which resets it to empty after
     * sending.
     */
    private String messageTextFieldValue = "";

    public Image bg;
    private static float adjustment = 1f;
    /**
     * Both values are computed once, when the class loads. HEIGHT is 98% of the graphics height
     * times adjustment (1), e.g. 1000 px gives 980. WIDTH is unscaled; openChat and closeChat
     * multiply it by ratio and the container scale.
     */
    public static float WIDTH = 450, HEIGHT = Gdx.graphics.getHeight() * 0.98f * adjustment;
    private float ratio;

    /**
     * Like the constants below, this reads GameStage.roInstance.deviceSizeRatio during class
     * initialization. GameStage.roInstance, and SimpleScreen.uiStage for the height-based ones,
     * must exist before Chat is first used, and later ratio changes do not reach these values.
     */
    private static final float EMPTY_CLAN_TEXT_WIDTH = 350 * GameStage.roInstance.deviceSizeRatio;

    private Table chatInnerContainer, chatMainTable;

    private Table emptyClanTable;
    private Image mainContainerBg;

    private static final int MAX_CHARS_ALLOWED = 180;
    private static final float SEND_MESSAGE_GROUP_X = 20 * GameStage.roInstance.deviceSizeRatio;
    private static final float SEND_MESSAGE_GROUP_WIDTH = 410 * GameStage.roInstance.deviceSizeRatio;
    private static final float SEND_MESSAGE_GROUP_HEIGHT = 160 * GameStage.roInstance.deviceSizeRatio;
    private static final float NOTIFICATION_BTN_DEDUCTED_X = 5 * GameStage.roInstance.deviceSizeRatio;
    private static final float NOTIFICATION_BTN_ADDITIONAL_Y = 90 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_FLAG_SIZE = 50 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_FLAG_ADDITIONAL_X = 10 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_FLAG_DEDUCTED_Y = 60 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_TITLE_DEDUCTED_Y = Gdx.graphics.getHeight() * 0.05f * adjustment;
    private static final float ADD_MESSAGE_BTN_PADDING_BOTTOM = 13 * GameStage.roInstance.deviceSizeRatio;
    private static final float ADD_MESSAGE_BTN_WIDTH = 90 * GameStage.roInstance.deviceSizeRatio;
    private static final float ADD_MESSAGE_BTN_HEIGHT = 50 * GameStage.roInstance.deviceSizeRatio;
    private static final float ADD_MESSAGE_BTN_DEDUCTED_X = 45 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_NAME_ADDITIONAL_X = 20 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_NAME_ADDITIONAL_Y = 25 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_INFO_BTN_DEDUCTED_X = 35 * GameStage.roInstance.deviceSizeRatio;
    private static final float CLAN_INFO_BTN_Y = 105 * GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_TEXTFIELD_WIDTH = 280 * GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_TEXTFIELD_HEIGHT = 50 * GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_TEXTFIELD_Y = 20 * GameStage.roInstance.deviceSizeRatio;
    private static final float CHAT_INNER_CONTAINER_WIDTH = 434 * GameStage.roInstance.deviceSizeRatio;
    private static final float CHAT_INNER_CONTAINER_HEIGHT = SimpleScreen.uiStage.getHeight() * 0.48f;
    /**
     * A negative top padding that pulls the inner container upward within chatMainTable; with a
     * 1000 px graphics height and adjustment 1 it is -740.
     */
    private static final float CHAT_MAIN_TABLE_PADDING_TOP = -Gdx.graphics.getHeight() * 0.74f * adjustment;
    private static final float CHAT_MAIN_TABLE_PADDING_LEFT = 450 * GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_ITEM_PADDING_BOTTOM = 10 * GameStage.roInstance.deviceSizeRatio;
    private static final float MESSAGE_ITEM_DEDUCTED_WIDTH = 20 * GameStage.roInstance.deviceSizeRatio;
    private static final float EMPTY_CLAN_TABLE_X = 220 * GameStage.roInstance.deviceSizeRatio;
    private static final float EMPTY_CLAN_TABLE_Y = SimpleScreen.uiStage.getHeight() * 0.6f;

    private TextButton addMessageBtn;
    private Button notificationBtn;
    private Button stickerBtn;

    private Button clanInfoBtn;
    private Image clanFlag;
    private Label clanTitle;
    private Label clanName;
    private Label emptyClanText;
    private Table messagesGroup;

    private Group sendMessageGroup;
    private Image sendMessageGroupBg;

    /**
     * Cleared and refilled by initChat, so index i in its loop matches both this list and the row
     * order in messagesGroup.
     */
    private ArrayList<ChatMessageItem> chatMessageItemList = new ArrayList<ChatMessageItem>();

    /**
     * Duration in seconds of the open and close slide tweens.
     */
    private float tweenTime = 0.4f;
    /**
     * Decides which toggle button style refreshToggleButton creates and whether a toggle click
     * opens or closes the panel.
     */
    private boolean isOpened = false;

    /**
     * chatMessageItem is only a loop temporary. clickedMessageItem keeps the last item whose child
     * was clicked, so a touch on the scroll pane can close that item's user info dialog.
     */
    private ChatMessageItem chatMessageItem, clickedMessageItem;

    private Button chatToggleButton;
    private GameStage stage;
    public Chat(GameStage stage)
    {
        // Stops any event that reaches this group from propagating further, so touches on the chat
        // do not reach its ancestors, such as the game grid.
        this.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                event.stop();
                return true;
            }
        });
        
        ratio = GameStage.roInstance.deviceSizeRatio;
        this.stage=stage;

        instance = this;

        // Message preloading and the polling timer start only when the user already belongs to a
        // clan.
        if (UserDataManager.$().userData.clanData != null)
        {
            ChatManager.$().preloadMessages();
            ChatManager.$().setTimerForEventPooling();
        }

        // createTables must come first: setupUI and the methods it calls add and use
        // mainContainer, leftSide, sendMessageGroup and the tables, which would still be null
        // otherwise.
        createTables();
        setupUI();

        // createTables turned the transform off; it is turned back on here so the scale applied by
        // adjustScaleAndPosition takes effect. That scale is later read by openChat, closeChat and
        // the toggle button placement.
        mainContainer.setTransform(true);
        ActorPositioningUtil.adjustScaleAndPosition(mainContainer,false);

    }

    /**
     * Turns off touch on the grid, menu controls, HUD layer and bottom menu, and disables zoom, so
     * dragging over the chat does not pan or zoom the world. Each caller pairs it with
     * activateGrid on touch up.
     */
    public void blockBackground() {
        stage.gridContainer.setTouchable(Touchable.disabled);
        stage.gridContainer.setIsTouchable(false);
        stage.menuControlsGroup.setTouchable(Touchable.disabled);
        stage.getHudLayerContainer().setTouchable(Touchable.disabled);
        stage.getUserBottomMenuConainer().setTouchable(Touchable.disabled);
        GameStage.isZoomEnabled=false;
    }

    /**
     * Reverses blockBackground by restoring touch on the same four containers and re-enabling
     * zoom.
     */
    public void activateGrid() {
        stage.gridContainer.setTouchable(Touchable.enabled);
        stage.gridContainer.setIsTouchable(true);
        stage.menuControlsGroup.setTouchable(Touchable.enabled);
        stage.getHudLayerContainer().setTouchable(Touchable.enabled);
        GameStage.isZoomEnabled=true;
        stage.getUserBottomMenuConainer().setTouchable(Touchable.enabled);

    }

    /**
     * Only creates the empty containers; setupUI, initSendMessageGroup, initChat and
     * initEmptyClanView later fill and attach them.
     */
    public void createTables() {
        mainContainer = new Group();
        leftSide = new Group();
        rightSide = new Group();

        inputGroup = new Group();
        messagesGroup = new Table();

        sendMessageGroup = new Group();

        chatInnerContainer = new Table();
        chatMainTable = new Table();

        emptyClanTable = new Table();

        // Without a transform, these groups draw their children in place without pushing a
        // transform matrix; mainContainer is switched back on in the constructor.
        chatInnerContainer.setTransform(false);
        mainContainer.setTransform(false);
        leftSide.setTransform(false);
        emptyClanTable.setTransform(false);
        rightSide.setTransform(false);
        inputGroup.setTransform(false);
        messagesGroup.setTransform(false);
        sendMessageGroup.setTransform(false);
        this.setTransform(false);


    }

    public void setupUI() {

        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
        // The panel background uses the unscaled WIDTH and the full stage height. The message
        // pane's height is later taken as 73% of this height.
        bg.setSize(WIDTH, stage.getHeight());
        emptyClanText = new Label(LanguagesManager.getInstance().getString("empty_clan_message"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        emptyClanText.setWidth(EMPTY_CLAN_TEXT_WIDTH);
        emptyClanText.setWrap(true);
        emptyClanText.setFontScale(0.8f);
        sendMessageGroupBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/dialog-bg1"));
        sendMessageGroupBg.setSize(SEND_MESSAGE_GROUP_WIDTH, SEND_MESSAGE_GROUP_HEIGHT);
        mainContainerBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/clan-panel"));

        notificationBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/exclamation"), SimpleScreen.uiStage.frismoSkin.getDrawable("chat/exclamation-pressed"));

        // A touch on the background blocks the world on press and restores it on release, so the
        // panel works like a solid surface.
        bg.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                blockBackground();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                activateGrid();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        this.addActor(mainContainer);
         // Placing the container at the stage width keeps it off-screen to the right until
         // openChat slides it in.
         mainContainer.setX(SimpleScreen.uiStage.getWidth());
        mainContainer.addActor(mainContainerBg);
        mainContainer.addActor(leftSide);
        mainContainer.addActor(rightSide);

        leftSide.addActor(bg);

        // Order matters. initSendMessageGroup creates addMessageBtn and clanName, which
        // initMessagesView and initChat use. refreshToggleButton needs bg for its height.
        // showNotification below positions itself from the toggle button created here.
        initSendMessageGroup();
        initMessagesView();
        refreshToggleButton();

        // The exclamation marker appears at startup while inbox messages are still unseen.
        if (!MessageLogManager.$().hasSeenInboxMessages)
        {
            showNotification();
        }
    }

    /**
     * Gdx.app.postRunnable runs initChat on the rendering thread before the next frame, so a
     * caller on another thread does not rebuild actors while they are drawn. It calls initChat
     * whether or not clan data is present.
     */
    public void refreshUI() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
               initChat();
            }
        });
    }

    public void initMessagesView() {

        // addMessageBtn is null until initSendMessageGroup has run. Without a clan it is made
        // untouchable and drawn at half alpha.
        if (addMessageBtn != null) {
            if (UserDataManager.$().userData.clanData != null) {
                addMessageBtn.setTouchable(Touchable.enabled);
                addMessageBtn.setColor(1, 1, 1, 1);
            } else {
                addMessageBtn.setTouchable(Touchable.disabled);
                addMessageBtn.setColor(1, 1, 1, 0.5f);
            }
        }
        // Chooses between the message list and the join or inbox view from the current clan data.
        if (UserDataManager.$().userData.clanData != null)
        {
            initChat();
        }
        else
        {
            initEmptyClanView();
        }
    }

    /**
     * Re-adds the button because hideNotificationImage removes it from its parent. It is placed
     * relative to the toggle button, e.g. a button at (x, y) puts the marker at (x - 5 * ratio, y
     * + 90 * ratio).
     */
    public void showNotification() {
        mainContainer.addActor(notificationBtn);
        if (chatToggleButton != null)
        {
            notificationBtn.setPosition(chatToggleButton.getX() - NOTIFICATION_BTN_DEDUCTED_X, chatToggleButton.getY() + NOTIFICATION_BTN_ADDITIONAL_Y);
        }
        showNotificationImage();
    }

    public void showNotificationImage() {
        if (notificationBtn != null)
        {
            notificationBtn.setVisible(true);
        }
    }

    /**
     * Removing the button as well as hiding it means showNotificationImage alone cannot bring it
     * back; showNotification must add it again.
     */
    public void hideNotificationImage() {
        if (notificationBtn != null)
        {
            notificationBtn.setVisible(false);
            notificationBtn.remove();
        }
    }

    /**
     * The flag uses the skin region "chat/" plus the clan's icon name, or "chat/flag-1" without a
     * clan. With sendMessageGroupBg at x = 20 * ratio, the flag lands at x = 30 * ratio and y =
     * 160 * ratio - 60 * ratio = 100 * ratio.
     */
    public void createDefaultClanSymbol() {
        if (clanFlag != null) {
            clanFlag.clear();
        }

        if (UserDataManager.$().userData.clanData != null)
            clanFlag = new Image(GameScreen.uiStage.frismoSkin, "chat/" + UserDataManager.$().userData.clanData.icon);
        else
            clanFlag = new Image(GameScreen.uiStage.frismoSkin, "chat/flag-1");

        sendMessageGroup.addActor(clanFlag);
        clanFlag.setSize(CLAN_FLAG_SIZE, CLAN_FLAG_SIZE);
        clanFlag.setX(sendMessageGroupBg.getX() + CLAN_FLAG_ADDITIONAL_X);
        clanFlag.setY(sendMessageGroupBg.getHeight() - CLAN_FLAG_DEDUCTED_Y);
    }

    /**
     * The name text is emptied here, and showClanUserInfo does not restore it; initChat writes it
     * back from the clan data.
     */
    public void hideClanUserInfo() {
        if (clanName != null && clanFlag != null) {
            clanName.setVisible(false);
            clanFlag.setVisible(false);
            clanName.setText("");
        }
    }

    public void showClanUserInfo() {
        if (clanName != null && clanFlag != null) {
            clanName.setVisible(true);
            clanFlag.setVisible(true);
        }
    }

    private void initSendMessageGroup() {
        clanTitle = new Label(LanguagesManager.getInstance().getString("clan_chat"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        clanTitle.setFontScale(0.9f);
        clanTitle.setX(sendMessageGroupBg.getWidth() / 2f - clanTitle.getWidth() / 2);
        clanTitle.setY(SimpleScreen.uiStage.getHeight()*1.25f);


        // The group is attached only for clan members, but all of its children are still built
        // below, so fields such as addMessageBtn and clanName are never left null.
        if (UserDataManager.$().userData.clanData != null)
            leftSide.addActor(sendMessageGroup);

        sendMessageGroup.addActor(sendMessageGroupBg);
        sendMessageGroupBg.setX(SEND_MESSAGE_GROUP_X);

        CalTextField.TextFieldStyle calTextFieldStyle = new CalTextField.TextFieldStyle();
        calTextFieldStyle.font = SimpleScreen.getFontTextField();
        calTextFieldStyle.fontColor = Color.BLACK;
        calTextFieldStyle.background= SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
        calTextFieldStyle.cursor= SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CURSOR);
        calTextFieldStyle.selection= SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel");
        calTextFieldStyle.androidKeyboardNumericalOnly = false;
        calTextFieldStyle.androidKeyboardAutoCorrect = true;
        calTextFieldStyle.androidKeyboardTextSuggestions = true;

        // The text field takes the game's Android text input interface, which backs its on-screen
        // keyboard.
        messageTextField = new CalTextField("", calTextFieldStyle, IsoGame.$().androidTextInputInterface);
        messageTextField.pack();
        messageTextField.getStyle().font = SimpleScreen.getFontTextField();

        messageTextField.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Opens the on-screen keyboard on touch and applies the 180-character limit again
                // before typing.
                messageTextField.getOnscreenKeyboard().show(true);
                messageTextField.setMaxLength(MAX_CHARS_ALLOWED);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                super.touchUp(event, x, y, pointer, button);
            }
        });

        TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
                null, SimpleScreen.getNormalOriginal());

        addMessageBtn = new TextButton(LanguagesManager.getInstance().getString("sendMessage"), ts);
        addMessageBtn.getLabel().setFontScale(0.8f);

        //StickerBtn
        stickerBtn = new Button(GameScreen.uiStage.frismoSkin, "emo-btn");

        // Global.SIZE[0] selects fixed pixel sizes for three screen-width cases (480, 320 and any
        // other value); unlike most sizes here, these are not multiplied by the device ratio.
        if(Global.SIZE[0] == 480)
        {
            stickerBtn.setSize(40, 35);
            stickerBtn.setPosition(15, 14);

        }else if(Global.SIZE[0] == 320)
        {
            stickerBtn.setSize(20, 20);
            stickerBtn.setPosition(5, 8);
        }
        else
        {
            stickerBtn.setSize(55, 50);
            stickerBtn.setPosition(25, 21);
        }
        stickerBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


                StickersDialog stickersDialog = StickersDialog.$();
                // The sticker dialog opens at the panel's current x and at 85% of the stage
                // height.
                stickersDialog.show(mainContainer.getX(), SimpleScreen.uiStage.getHeight()*0.85f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        });

        clanName = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        clanName.setFontScale(0.9f);
        clanInfoBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_INFO), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_INFO_PRESSED));
        clanInfoBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the clan dialog and slides the chat shut, so the two panels are not shown
                // together.
                ClanDialog clandialog = ClanDialog.$();
                clandialog.show();
                closeChat();
            }
        });

        messageTextField.setMaxLength(MAX_CHARS_ALLOWED);


        // The message is sent on touch down rather than on click. Whitespace-only input trims to
        // an empty string and sends nothing. Otherwise the text goes to ChatManager with type
        // "message", the list is rebuilt at once, the field is cleared and the keyboard is hidden.
        // It returns true in both cases so the button still receives touchUp.
        addMessageBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                messageTextFieldValue = messageTextField.getText().trim();
                if (messageTextFieldValue.length() > 0) {
                    ChatManager.$().sendChatMessage(messageTextFieldValue, "message");
                    initChat();
                    messageTextField.setText("");
                    messageTextFieldValue = "";
                    messageTextField.getOnscreenKeyboard().show(false);
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        });

        if (UserDataManager.$().userData.clanData != null) {
            sendMessageGroup.addActor(messageTextField);
            sendMessageGroup.addActor(addMessageBtn);
            // The group is SEND_MESSAGE_GROUP_HEIGHT tall and sits at the top of the panel, above
            // the message list; at the stage height it would lie wholly above the screen.
            sendMessageGroup.setY(SimpleScreen.uiStage.getHeight() - SEND_MESSAGE_GROUP_HEIGHT);

            sendMessageGroup.addActor(stickerBtn);
            sendMessageGroup.addActor(clanInfoBtn);
            // With the 410 * ratio background, the info button sits at x = 375 * ratio, y = 105 *
            // ratio.
            clanInfoBtn.setX(sendMessageGroupBg.getWidth() - CLAN_INFO_BTN_DEDUCTED_X);
            clanInfoBtn.setY(CLAN_INFO_BTN_Y);
        }

        // This must run after sendMessageGroupBg gets its x, because the flag's position depends
        // on it, and before clanName is placed, because clanName is positioned from the flag.
        createDefaultClanSymbol();

        sendMessageGroup.addActor(clanName);

        clanInfoBtn.setSize(40 * GameStage.roInstance.deviceSizeRatio, 40 * GameStage.roInstance.deviceSizeRatio);

        // With the flag at (30 * ratio, 100 * ratio) and 50 * ratio wide, the name sits at x = 100
        // * ratio, y = 125 * ratio.
        clanName.setX(clanFlag.getX() + clanFlag.getWidth() + CLAN_NAME_ADDITIONAL_X);
        clanName.setY(clanFlag.getY() + CLAN_NAME_ADDITIONAL_Y);

        addMessageBtn.setSize(ADD_MESSAGE_BTN_WIDTH, ADD_MESSAGE_BTN_HEIGHT);
        // The field width mixes a scaled base with raw pixels: 280 * ratio minus 15 px for the 480
        // and 320 cases, and minus 25 px otherwise. Its x is offset from the flag in the same way.
        if(Global.SIZE[0] == 480) {
            messageTextField.setSize(MESSAGE_TEXTFIELD_WIDTH - 15, MESSAGE_TEXTFIELD_HEIGHT);
            messageTextField.setX(clanFlag.getX() + 20);
        }
        else
            if(Global.SIZE[0] == 320) {
                messageTextField.setSize(MESSAGE_TEXTFIELD_WIDTH - 15, MESSAGE_TEXTFIELD_HEIGHT);
                messageTextField.setX(clanFlag.getX() + 20);
            }
            else {
                messageTextField.setSize(MESSAGE_TEXTFIELD_WIDTH - 25, MESSAGE_TEXTFIELD_HEIGHT);
                messageTextField.setX(clanFlag.getX() + 30);
            }
        messageTextField.setY(MESSAGE_TEXTFIELD_Y);

        // The send button sits 45 * ratio left of the info button, e.g. at x = 330 * ratio, and is
        // aligned with the text field's y.
        addMessageBtn.setX(clanInfoBtn.getX() - ADD_MESSAGE_BTN_DEDUCTED_X);
        addMessageBtn.setY(messageTextField.getY());

        if (UserDataManager.$().userData.clanData != null) {
            showClanUserInfo();
        } else {
            hideClanUserInfo();
        }
    }

    /**
     * Each call rebuilds the list entirely. It empties the tables and item list, creates a new
     * ScrollPane and a new ChatMessageItem for every entry ChatManager returns, and then refreshes
     * the clan name and the notification marker.
     */
    public void initChat() {
        emptyClanTable.clear();
        chatMainTable.clear();
        chatInnerContainer.clear();
        chatMessageItemList.clear();

        if (messagesGroup != null)
        {
            messagesGroup.clear();
        }

        ArrayList<ChatItemData> chatItemDataList = ChatManager.$().getChatItemDataList();
        // The null check attaches this listener only once, even though initChat runs many times.
        if (leftSideListener == null) leftSide.addListener(leftSideListener = new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
            }
        });

        messagesGroup.align(Align.top);

        // chatInnerContainer.clear() above already removed the previous pane, so only this new one
        // is shown.
        messagesScroolContainer = new ScrollPane(messagesGroup);
        // Vertical scrolling is forced on even when the messages fit, while horizontal scrolling
        // stays off.
        messagesScroolContainer.setForceScroll(false, true);
        messagesScroolContainer.getScrollPercentY();

        // The pane is 434 * ratio wide and 73% of the background's height, anchored to the bottom
        // of its cell.
        chatInnerContainer.add(messagesScroolContainer).width(CHAT_INNER_CONTAINER_WIDTH).expand().height(Value.percentHeight(0.73f, bg)).bottom();
        leftSide.addActor(chatMainTable);
        // The left padding of 450 * ratio and the negative top padding decide where the inner
        // container falls within leftSide.
        chatMainTable.add(chatInnerContainer).padTop(CHAT_MAIN_TABLE_PADDING_TOP).padLeft(CHAT_MAIN_TABLE_PADDING_LEFT).bottom();
        chatInnerContainer.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BROWN_BG));

        // A touch on the list blocks the world and first closes the user info dialog of the last
        // clicked message.
        messagesScroolContainer.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                blockBackground();
                if (clickedMessageItem != null)
                {
                    clickedMessageItem.closeUserInfoDialog();
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                activateGrid();
                super.touchUp(event, x, y, pointer, button);
            }
        });



        // Each new item is drawn, stored, added as a full-width row in messagesGroup, and given
        // its own click listener.
        for (int i = 0; i < chatItemDataList.size(); i++) {
            chatMessageItem = new ChatMessageItem(chatItemDataList.get(i));
            chatMessageItem.drawMessage();
            chatMessageItemList.add(chatMessageItem);
            messagesGroup.add(chatMessageItemList.get(i)).top().fillX().expandX().row();

            chatMessageItemList.get(i).addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Only clicks whose target is a direct child of a ChatMessageItem are handled;
                    // clicks on the item itself or on more deeply nested actors do nothing.
                    if (event.getTarget().getParent() instanceof ChatMessageItem) {
                        clickedMessageItem = (ChatMessageItem)event.getTarget().getParent();

                        // All items close their dialogs before the clicked one is considered, so
                        // other items' dialogs do not stay open alongside it.
                        clearUserInfoDialogs();

                        if (!clickedMessageItem.isUserInfoOpened()) {
                            // User info is not shown for the player's own messages.
                            if (!UserDataManager.$().userData.id.equals(clickedMessageItem.getChatItemData().userId))
                            {
                                clickedMessageItem.showUserInfo();
                            }
                            if (clickedMessageItem.getUserInfoDialog() != null && clickedMessageItem.getUserStatus() != null) {

                                // Places the dialog left of the user status actor: status x minus
                                // the dialog background width minus 20 * ratio.
                                clickedMessageItem.getUserInfoDialog().setX(clickedMessageItem .getUserStatus().getX() - clickedMessageItem .getUserInfoDialogBg().getWidth() - MESSAGE_ITEM_DEDUCTED_WIDTH);
                            }
                        } else {

                            clickedMessageItem.closeUserInfoDialog();
                            clickedMessageItem.setUserInfoOpened(false);
                        }
                    }
                }
            });
        }

        if (UserDataManager.$().userData.clanData != null) {
            clanName.setText(UserDataManager.$().userData.clanData.name);
        }

        // The marker shows only for a clan member whose panel is closed and who has received a new
        // message; in any other case it is hidden and removed.
        if ((UserDataManager.$().userData.clanData != null) && (!isOpened()) && (ChatManager.$().getIsChatMessageReceived())) {
            showNotification();
        } else {
            hideNotificationImage();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Used both before a message click and by callers that need every open user info dialog
     * closed.
     */
    public void clearUserInfoDialogs() {
        for (int i = 0; i < chatMessageItemList.size(); i++) {
            chatMessageItemList.get(i).closeUserInfoDialog();
        }
    }

    /**
     * Clears the same tables as initChat and then builds a centered text above join and inbox
     * buttons at (220 * ratio, 60% of stage height). leftSide.addActor moves emptyClanTable to the
     * end of leftSide's children on each call.
     */
    private void initEmptyClanView() {
        if (emptyClanTable != null) {
            emptyClanTable.clear();
        }
        if (clanTitle != null)
            clanTitle.setText("");

        chatMainTable.clear();
        chatInnerContainer.clear();
        chatMessageItemList.clear();

        if (messagesGroup != null) {
            messagesGroup.clear();
        }

        leftSide.addActor(emptyClanTable);
        emptyClanTable.setPosition(EMPTY_CLAN_TABLE_X, EMPTY_CLAN_TABLE_Y);

        emptyClanText.setAlignment(Align.center);

        emptyClanTable.add(emptyClanText).width(EMPTY_CLAN_TEXT_WIDTH).padBottom(SimpleScreen.uiStage.getHeight() * 0.02f);

        emptyClanTable.row();

        TextButton joinButton = new TextButton(LanguagesManager.getInstance().getString("join"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),null, SimpleScreen.getNormalOriginal()));
        joinButton.getLabel().setFontScale(0.7f);
        joinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClanDialog clandialog = ClanDialog.$();
                clandialog.show();
                closeChat();
            }
        });

        // inbox button, marked when there are logged messages
        Image inboxNotificationImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/exclamation"));
        TextButton inboxButton = new TextButton(LanguagesManager.getInstance().getString("inbox"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),null, SimpleScreen.getNormalOriginal()));
        inboxButton.getLabel().setFontScale(0.7f);

        // The exclamation image is added only when the message log list is non-null and non-empty.
        // It is offset inside the button by 15% of the stage width and 6% of its height.
        if (UserDataManager.$().userData.messageLogDataList != null && UserDataManager.$().userData.messageLogDataList.size() > 0) {
            inboxButton.addActor(inboxNotificationImg);
            inboxNotificationImg.moveBy(SimpleScreen.uiStage.getWidth() * 0.15f, SimpleScreen.uiStage.getHeight() *0.06f);
        }

        inboxButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // After opening the clan dialog, the inbox handler also calls inboxClickListener
                // on it, then slides the chat closed.
                ClanDialog clandialog = ClanDialog.$();
                clandialog.show();
                clandialog.inboxClickListener();
                closeChat();
            }
        });
        
        // add join button
        emptyClanTable.add(joinButton).size(GameStage.roInstance.deviceSizeRatio *180, GameStage.roInstance.deviceSizeRatio *60).padBottom(SimpleScreen.uiStage.getHeight() * 0.015f).row();
        // add inbox button
        emptyClanTable.add(inboxButton).size(GameStage.roInstance.deviceSizeRatio *180, GameStage.roInstance.deviceSizeRatio *60);
    }

    /**
     * Replaces the toggle button rather than restyling it: the open style when closed, the close
     * style when open. It is sized 62 x 139 px and placed at the container's width times scale
     * minus the button width plus 1, and at a quarter of the background height times
     * Utils.ratioCoef minus half the button height.
     */
    private void refreshToggleButton() {
        if (chatToggleButton != null)
        {
            chatToggleButton.remove();
        }
        if (!isOpened()) {
            chatToggleButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CHAT_OPEN), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CHAT_OPEN_PRESSED));

        } else {
            chatToggleButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CHAT_CLOSE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CHAT_CLOSE_PRESSED));
        }

        chatToggleButton.setSize(62, 139);
        this.mainContainer.addActor(chatToggleButton);
        chatToggleButton.setX(mainContainer.getWidth() * mainContainer.getScaleX() - chatToggleButton.getWidth() + 1);
        chatToggleButton.setY(bg.getHeight() /4f * Utils.ratioCoef - chatToggleButton.getHeight()/2f);
        // The new button has no listener yet; toggleChat attaches one, so each button gets exactly
        // one.
        toggleChat();
    }


    public void showChat() {
        this.mainContainer.setVisible(true);
    }

    /**
     * Does not toggle anything itself. It attaches the handler that opens or closes the panel on
     * click, and blocks the world from press until release.
     */
    public void toggleChat() {

        chatToggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isOpened())
                {
                    openChat();
                }
                else
                {
                    closeChat();
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                blockBackground();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                activateGrid();
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void openChat() {
        if (!isOpened()) {
            // Removing this group's parent and adding it back to the grandparent moves it to the
            // end of the grandparent's children, so it is drawn on top of its siblings.
            Group parent = this.getParent().getParent();
            if (parent != null)
            {
                this.getParent().remove();
                parent.addActor(this.getParent());
            }
            // The tween is relative to the current x, e.g. WIDTH 450, ratio 1 and scale 1 move it
            // 450 to the left. The isOpened guard keeps a second call from shifting it further.
            Timeline.createParallel().push(Tween.to(mainContainer, ActorAccessor.X, tweenTime).targetRelative(-WIDTH * ratio * mainContainer.getScaleX()).ease(Sine.OUT)).start(IsoGame.$().tweenManager);
            // The state must be set before refreshToggleButton so the close style is chosen, and
            // before initMessagesView so initChat's notification check sees the panel as open.
            this.setOpened(true);
            initMessagesView();
            refreshToggleButton();
            ChatManager.$().setChatMessageReceived(false);
            hideNotificationImage();
        }
    }

    public void closeChat() {
        // Slides right by the same distance openChat moves left, then sets the state before
        // refreshToggleButton so the open style is chosen. It also closes any sticker dialog.
        Timeline.createParallel().push(Tween.to(mainContainer, ActorAccessor.X, tweenTime).targetRelative(WIDTH * ratio * mainContainer.getScaleX()).ease(Sine.OUT)).start(IsoGame.$().tweenManager);
        this.setOpened(false);
        refreshToggleButton();
        StickersDialog.close();
    }

    /**
     * Read by the toggle handler, refreshToggleButton, openChat and initChat's notification check.
     */
    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Changing only the flag does not move the panel or restyle the toggle button; openChat and
     * closeChat do both around it.
     */
    public void setOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
