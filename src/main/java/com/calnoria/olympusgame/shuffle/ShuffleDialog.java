/*
 * Runs the shuffle card dialog: a lobby of three timed rooms, each holding a card grid that the
 * player reveals for extra currency or skips by buying the room's creature with feathers. A
 * repeating one-second tween per room calls setTimerLabel, which switches that room's button
 * between waiting, open and expired. Entering a room runs initRoomView, which rebuilds the grid
 * into ShuffleManager's static cards and opened count. Card touches then cycle through
 * purchaseAndOpenCard, a pulse, removeOpenedCard, a flip of the other closed cards and a new
 * shuffle. The card handlers read that static state, so initRoomView must run before them.
 */
package com.calnoria.olympusgame.shuffle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.RoomData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BaseDialog;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

/**
 * Keeps two swappable views inside mainCont: rooms, the lobby of room slots, and roomView, the
 * grid of one room. The room button, the back button and showRooms move between them by removing
 * one and adding the other.
 */
public class ShuffleDialog extends BaseDialog {

    /**
     * Number of lobby slots and the length of creatureViews. The constructor reads
     * ShuffleManager.roomDataListKeys at indexes 0 through 2, so those keys and their room data
     * must exist before the dialog is built.
     */
    public static final int ROOM_COUNT = 3;
    /**
     * Analytics labels: the room label is sent with the room id on each room entry, and the card
     * label is sent with the room id and price on each paid card reveal.
     */
    public static final String SHUFFLE_ROOM_OPENED = "shuffle_room_opened";
    public static final String SHUFFLE_CARD_CLICKED = "shuffle_card_clicked";
    public Button closeBtn;
    public Button backBtn;
    /**
     * Lobby group: background, button, timer bar, icons, name and creature for each room slot,
     * attached to mainCont by showRooms.
     */
    public Group rooms;
    /**
     * Single-room group, cleared and refilled by initRoomView each time a room is entered, and
     * detached again by the back button or dispose.
     */
    public Group roomView;
    /**
     * Set only by initRoomView, after it lays out a room that still has closed cards. Every
     * handler that stops the shuffle clears it, and the room button needs it set before it starts
     * the first shuffle.
     */
    boolean canCallShuffleTween;
    /**
     * Device size ratio copied from GameStage. It scales card gaps, the floating cost label and
     * lobby creatures.
     */
    float dsf = 1f;
    /**
     * Extra-currency cost of revealing the next card in the open room. It is set from
     * ShuffleManager.getPriceByRoomId when the room opens and again after each paid reveal.
     */
    int price;
    //texture atlas
    private TextureAtlas atlas;
    private Skin skin;
    /**
     * Packed pixel size of the atlas card region; every grid cell and gap computation builds on
     * it.
     */
    private int cardW, cardH;
    private Group currencyCont;
    private Label getCreaturePriceLabel;
    private Label priceLabel;
    /**
     * Id of the room on screen, set by its room button before initRoomView runs. Purchases, price
     * lookups and the persisted opened state of cards all key on it.
     */
    private int roomId_;
    /**
     * One view per lobby slot, in roomDataListKeys order. initRoomView finds the view for a room
     * by comparing RoomData references.
     */
    private CreatureView[] creatureViews = new CreatureView[ROOM_COUNT];
    public Label currentExtraCurrencyValueLabel;
    /**
     * Scale pulse running on the card just revealed. It is kept so removeOpenedCard can kill it
     * when the card is dismissed early, and is then set to null.
     */
    private Tween tweenForCardScaleWhichMustPressed;
    /**
     * Holds the card grid of the open room. A card is removed and re-added here so that it draws
     * above its neighbours.
     */
    public Group cardContainedGroup;
    private Label nextPriceLabel;

    /**
     * The card of the open room whose type is creature, set in the initRoomView grid loop. Its
     * opened flag decides whether a reshuffle first spins it and which fixed text the top label
     * gets.
     */
    public CardItem rewardCard;
    private Image getCreatureCurrencyIcon;
    private Image openCardFor;
    private Image findCreatureNow;
    private TextButton addMoreExtraCurrencyBtn;

    public Button getCreatureBtn;
    /**
     * Guard against double creature purchases: it is cleared when a buy starts and set true again
     * by the inventory handler of the expired-room purchase.
     */
    boolean canClickedbtnGetCreature = true;

    /**
     * Builds the widgets that persist across rooms, then the three room views. ShuffleManager's
     * room data must already be loaded, since initCreatureView reads it here.
     */
    public ShuffleDialog() {
        super(true);
        ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);
        roomView = new Group();
        rooms = new Group();
        float dialogWidth = mainCont.getWidth();
        float dialogHeight = mainCont.getHeight();
        // Bar and button heights follow the dialog width: for a width of 1000 the top bar is 80
        // high, the bottom bar 60 and each header button 56.
        float topHeight = dialogWidth * 0.08f;
        float botHeight = dialogWidth * 0.06f;
        float btnHeight = topHeight * 0.7f;
        roomView.setSize(dialogWidth, dialogHeight);
        // The close and back buttons lie behind these full-size groups, so they take only their
        // children's touches.
        mainCont.setTouchable(Touchable.childrenOnly);
        roomView.setTouchable(Touchable.childrenOnly);

        dsf = GameStage.roInstance.deviceSizeRatio;

        atlas = AssetsManager.$().getAtlas("dialogHints/shuffle/pack.atlas");
        skin = GameScreen.uiStage.frismoSkin;
        // Only the packed size of the card region is used; it becomes the size of every CardItem
        // in the grid.
        cardW = atlas.findRegion("card").packedWidth;
        cardH = atlas.findRegion("card").packedHeight;

        Image bg = new Image(skin, "shuffle/bg");
        bg.setSize(dialogWidth, dialogHeight);
        // Added before mainCont so the background draws behind all content; the top bar, title and
        // bottom bar follow the same pattern.
        addActorBefore(mainCont, bg);

        Image top = new Image(skin, "shuffle/top-bot");
        top.setSize(dialogWidth, topHeight);
        top.setPosition(0, dialogHeight, Align.topLeft);
        addActorBefore(mainCont, top);

        Image title = new Image(skin, "shuffle/titleBg");
        // Height is fixed at btnHeight and width scales by the same factor, which keeps the
        // title's aspect ratio: a 200 by 50 image with btnHeight 56 becomes 224 by 56.
        title.setSize(btnHeight / title.getHeight() * title.getWidth(), btnHeight);
        title.setPosition(dialogWidth / 2, top.getY(Align.center), Align.center);
        addActorBefore(mainCont, title);

        Image bottom = new Image(skin, "shuffle/top-bot");
        bottom.setSize(dialogWidth, botHeight);
        addActorBefore(mainCont, bottom);

        closeBtn = new Button(skin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                skin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        closeBtn.setSize(btnHeight / closeBtn.getHeight() * closeBtn.getWidth(), btnHeight);
        // Anchored by its top-right corner at half its height above the top bar's centre, so the
        // button is vertically centred on the bar, with its right edge at 99% of the width.
        closeBtn.setPosition(0.99f * dialogWidth, top.getY(Align.center) + closeBtn.getHeight() / 2, Align.topRight);
        closeBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The running shuffle is killed before ShuffleManager closes the dialog, so it
                // stops moving the cards of the dialog being closed.
                if (ShuffleManager.shuffleTween != null) {
                    ShuffleManager.shuffleTween.kill();
                }
                ShuffleManager.closeShuffleDialog();
            }
        });

        backBtn = new Button(skin.getDrawable("shuffle/backBtn"),
                skin.getDrawable("shuffle/backBtnPressed"));
        backBtn.setSize(btnHeight / backBtn.getHeight() * backBtn.getWidth(), btnHeight);
        backBtn.setPosition(0.01f * dialogWidth, top.getY(Align.center) + backBtn.getHeight() / 2, Align.topLeft);
        backBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Leaving a room kills every tween ShuffleManager tracks plus the shuffle, and
                // detaches the room view and this button. It also stops each room's countdown from
                // rewriting its top label, then reattaches the lobby.
                for (BaseTween<?> baseTween : ShuffleManager.baseTweens) {
                    baseTween.kill();
                }
                if (ShuffleManager.shuffleTween != null) {
                    ShuffleManager.shuffleTween.kill();
                }
                roomView.remove();
                backBtn.remove();
                for (CreatureView data : creatureViews) {
                    data.resetTopTimer = false;
                }
                showRooms();
            }
        });

        cardContainedGroup = new Group();

        Label.LabelStyle timeStyle = new Label.LabelStyle(
                SimpleScreen.getNormalOriginal(), skin.getColor("white"));
        // Lobby header text, placed on the same timer region that each room's topTimerLabel takes
        // inside a room.
        Label topTimerLabel = new Label(
                LanguagesManager.getInstance().getString("shufle_top_text"), timeStyle);
        // Layout pattern used throughout: each widget takes the packed size of a named region in
        // the shuffle atlas and is placed from that region by ActorPositioningUtil. Moving a
        // widget therefore means changing the atlas region.
        ActorPositioningUtil.setClearPosition(topTimerLabel, atlas.findRegion("timer"), false);
        topTimerLabel.setSize(atlas.findRegion("timer").packedWidth, atlas.findRegion("timer").packedHeight);
        topTimerLabel.setAlignment(Align.center);
        rooms.addActor(topTimerLabel);

        // The buy-creature button, its price label and its icon are built once here; initRoomView
        // adds them to roomView and installs the click listener.
        getCreatureBtn = new Button(skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN), skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));
        ActorPositioningUtil.setClearPosition(getCreatureBtn, atlas.findRegion("btn"), false);
        getCreatureBtn.setSize(atlas.findRegion("btn").packedWidth, atlas.findRegion("btn").packedHeight);
        Label.LabelStyle regionLabelStyle = new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), skin.getColor("white"));
        getCreaturePriceLabel = new Label("", regionLabelStyle);
        ActorPositioningUtil.setClearPosition(getCreaturePriceLabel, atlas.findRegion("btnText"), false);
        getCreaturePriceLabel.setSize(atlas.findRegion("btnText").packedWidth, atlas.findRegion("btnText").packedHeight);
        getCreaturePriceLabel.setAlignment(Align.center);
        // The label and the icon ignore touches, so taps on them fall through to the green button
        // beneath.
        getCreaturePriceLabel.setTouchable(Touchable.disabled);

        Drawable drawable2 = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND);
        getCreatureCurrencyIcon = new Image(drawable2);
        ActorPositioningUtil.setClearPosition(getCreatureCurrencyIcon, atlas.findRegion("btnIcon"), false);
        getCreatureCurrencyIcon.setSize(atlas.findRegion("btnIcon").packedWidth, atlas.findRegion("btnIcon").packedHeight);
        getCreatureCurrencyIcon.setTouchable(Touchable.disabled);


        // Room-view decorations: the find text is added in every room whose creature is unowned,
        // and the prize background only while closed cards remain.
        openCardFor = new Image(skin, "shuffle/getPrizeBg");
        ActorPositioningUtil.setClearPosition(openCardFor, atlas.findRegion("prizeBg"), false);
        openCardFor.setSize(atlas.findRegion("prizeBg").packedWidth, atlas.findRegion("prizeBg").packedHeight);

        findCreatureNow = new Image(skin, "shuffle/findText");
        ActorPositioningUtil.setClearPosition(findCreatureNow, atlas.findRegion("findText"), false);
        findCreatureNow.setSize(atlas.findRegion("findText").packedWidth, atlas.findRegion("findText").packedHeight);

        // Balance box with its add-more button, shown in every room whose creature is unowned.
        currencyCont = new Group();

        Image currencyCont_bg = new Image(skin, "shuffle/addMoreBg");
        ActorPositioningUtil.setClearPosition(currencyCont_bg, atlas.findRegion("addMoreBg"), false);
        currencyCont_bg.setSize(atlas.findRegion("addMoreBg").packedWidth, atlas.findRegion("addMoreBg").packedHeight);
        currencyCont.addActor(currencyCont_bg);

        // Opens a new extra-currency purchase dialog on each click. The balance label next to it
        // is rewritten by showRooms, initRoomView and purchaseAndOpenCard.
        addMoreExtraCurrencyBtn = new TextButton("ADD More",
                new TextButton.TextButtonStyle(
                        skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                        skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.getNormalOriginal()));
        addMoreExtraCurrencyBtn.setSize(atlas.findRegion("addMore").packedWidth, atlas.findRegion("addMore").packedHeight);
        addMoreExtraCurrencyBtn.setOrigin(addMoreExtraCurrencyBtn.getWidth() / 2, addMoreExtraCurrencyBtn.getHeight() / 2);
        ActorPositioningUtil.setClearPosition(addMoreExtraCurrencyBtn, atlas.findRegion("addMore"), false);
        addMoreExtraCurrencyBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BuyExtraCurrencyDialog buyExtraCurrencyDialog = new BuyExtraCurrencyDialog();
                buyExtraCurrencyDialog.show();
            }
        });
        currencyCont.addActor(addMoreExtraCurrencyBtn);


        Label.LabelStyle regionLabelStyle2 = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
        currentExtraCurrencyValueLabel = new Label("", regionLabelStyle2);
        currentExtraCurrencyValueLabel.setTouchable(Touchable.disabled);
        ActorPositioningUtil.setClearPosition(currentExtraCurrencyValueLabel, atlas.findRegion("extraCurrencytext"), false);
        currentExtraCurrencyValueLabel.setSize(atlas.findRegion("extraCurrencytext").packedWidth, atlas.findRegion("extraCurrencytext").packedHeight);
        currentExtraCurrencyValueLabel.setAlignment(Align.center);
        currencyCont.addActor(currentExtraCurrencyValueLabel);

        // Each view is created before initCreatureView fills it, because that method writes into
        // creatureViews[i] directly.
        for (int i = 0; i < ROOM_COUNT; i++) {
            creatureViews[i] = new CreatureView();
            initCreatureView(i);
        }
    }

    /**
     * Builds the walking creature and name label for each lobby slot from the value of the room's
     * reward card, which is the creature's shop id. A slot whose creature atlas does not
     * initialise gets neither.
     */
    private void initCreatures() {
        if (creatureViews != null && creatureViews.length > 0) {
            ShopBirdData shopBirdData;
            for (int i = 0; i < ROOM_COUNT; i++) {
                // rewardCardId is used as the key into cardDataList. That card's value, as a
                // string, is the ShopDataManager creature id.
                shopBirdData = ShopDataManager.$().getCreatureById("" + creatureViews[i].roomData.cardDataList.get(creatureViews[i].roomData.rewardCardId).value);
                boolean initialized = GameScreen.roInstance.initCreatureAtlas(shopBirdData.getId());
                if (initialized) {
                    // Any creature from an earlier show is removed first, so repeated shows keep
                    // one creature per slot.
                    if (creatureViews[i].creature != null) {
                        creatureViews[i].creature.remove();
                    }
                    creatureViews[i].creature = new HabitatCreature(GameStage.roInstance, shopBirdData);
                    CreatureData data = creatureViews[i].creature.getCreatureData();
                    // Walk mode and inStage false are set before initAnimatedActor builds the
                    // animated actor; the adult skin is chosen after it.
                    data.animModes.put("walk", true);
                    creatureViews[i].creature.getCreatureData().inStage = false;

                    creatureViews[i].creature.initAnimatedActor(true);
                    creatureViews[i].creature.getAnimatedActor().setSkin("adult");
                    creatureViews[i].creature.getAnimatedActor().play();

                    rooms.addActor(creatureViews[i].creature);
                    // Scale is the creature's own scale times dsf. The x position is the
                    // background's horizontal centre, and y is 105 scaled units above its bottom,
                    // so with dsf 2 the creature stands 210 above the background's bottom edge.
                    creatureViews[i].creature.setScale(data.scale * dsf);
                    creatureViews[i].creature.setX(creatureViews[i].bg.getX() + creatureViews[i].bg.getWidth() / 2);
                    creatureViews[i].creature.setY(creatureViews[i].bg.getY() + 105 * dsf);


                    Label.LabelStyle regionLabelStyle2 = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
                    // The name label uses the cTitle region of the same slot index, so slot 0
                    // reads cTitle0.
                    creatureViews[i].name = new Label(data.title, regionLabelStyle2);
                    creatureViews[i].name.setTouchable(Touchable.disabled);
                    ActorPositioningUtil.setClearPosition(creatureViews[i].name, atlas.findRegion("cTitle" + i), false);
                    creatureViews[i].name.setSize(atlas.findRegion("cTitle" + i).packedWidth, atlas.findRegion("cTitle" + i).packedHeight);
                    creatureViews[i].name.setAlignment(Align.center);
                    rooms.addActor(creatureViews[i].name);
                }
            }
        }
    }

    /**
     * Fills the lobby slot at index with a background, entry button, icon, label, progress bar,
     * timer and clock icon, all placed from regions suffixed with the index. It links the slot to
     * the room at the same position in roomDataListKeys. Everything starts grey, disabled or
     * hidden; the one-second tick started at the end is what enables it.
     */
    private void initCreatureView(int index) {
        Label.LabelStyle regionLabelStyle2 = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
        creatureViews[index].topTimerLabel = new Label("", regionLabelStyle2);
        ActorPositioningUtil.setClearPosition(creatureViews[index].topTimerLabel, atlas.findRegion("timer"), false);
        creatureViews[index].topTimerLabel.setSize(atlas.findRegion("timer").packedWidth, atlas.findRegion("timer").packedHeight);
        creatureViews[index].topTimerLabel.setAlignment(Align.center);
        creatureViews[index].index = index;
        creatureViews[index].bg = new Image(skin, "shuffle/creatureBg");
        ActorPositioningUtil.setClearPosition(creatureViews[index].bg, atlas.findRegion("cBg" + index), false);
        creatureViews[index].bg.setSize(atlas.findRegion("cBg" + index).packedWidth, atlas.findRegion("cBg" + index).packedHeight);
        // The half-grey tint marks the room as not yet open; setTimerLabel turns it white when the
        // room starts and grey again once it ends.
        creatureViews[index].bg.setColor(0.5f, 0.5f, 0.5f, 1);
        rooms.addActor(creatureViews[index].bg);

        // The lookup runs once, so the view keeps this RoomData object for its lifetime.
        creatureViews[index].roomData = ShuffleManager.roomDataList.get(ShuffleManager.roomDataListKeys.get(index));

        creatureViews[index].cBtn = new TextButton("",
                new TextButton.TextButtonStyle(
                        skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        skin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED), null, SimpleScreen.getNormalOriginal()));
        ActorPositioningUtil.setClearPosition(creatureViews[index].cBtn, atlas.findRegion("cBtn" + index), false);
        creatureViews[index].cBtn.setSize(atlas.findRegion("cBtn" + index).packedWidth, atlas.findRegion("cBtn" + index).packedHeight);
        creatureViews[index].cBtn.addListener(new ClickListener() {
            // The room id is captured when the listener is built, so each button keeps its own
            // room even though roomId_ is shared.
            int roomId = creatureViews[index].roomData.id;

            @Override
            public void clicked(InputEvent event, float x, float y) {

                roomId_ = roomId;
                // Reset to zero because initRoomView counts already-opened cards upward from here;
                // without the reset, counts from the previously entered room would add up.
                ShuffleManager.openedCardsCount = 0;

                IsoGame.$().crossPlatformManager.getGAUtilInstance().
                        trackEvent("shuffle_room_clicked", SHUFFLE_ROOM_OPENED, String.valueOf(roomId), 1L);

                // The room view is built before the checks below, because they read the rewardCard
                // and openedCardsCount that it sets.
                initRoomView(roomId_);

                RoomData data = ShuffleManager.roomDataList.get(roomId_);
                int creatureId = data.cardDataList.get(data.rewardCardId).value;
                // Starts a shuffle only while the reward creature is unowned, at least two cards
                // are closed and initRoomView has allowed it. With exactly one closed card,
                // initRoomView opens that card itself.
                if (ShuffleManager.noRewardCreature(creatureId)
                        && ShuffleManager.openedCardsCount < ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - 1
                        && canCallShuffleTween) {
                    canCallShuffleTween = false;
                    if (ShuffleManager.shuffleTween != null) {
                        ShuffleManager.shuffleTween.kill();
                    }
                    // An already revealed creature card is not added to the grid, so the deck just
                    // reshuffles after the usual two-second pause.
                    if (rewardCard.data.isOpened) {
                        shuffleTween();
                    } else {
                        // Otherwise waits two seconds and spins the creature card a full turn with
                        // an elastic ease. It then sets the rotation back to 0, which looks the
                        // same as 360, and shuffles every closed card at once.
                        Tween
                                .to(rewardCard, ActorAccessor.ROTATION, 1f).target(360).ease(Elastic.OUT)
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        rewardCard.setRotation(0);
                                        ShuffleManager.resetIndexList(1, ShuffleManager.COLUMN_COUNT * ShuffleManager.ROW_COUNT);
                                        ShuffleManager.currentSum = 0;
                                        Timeline sequence = Timeline.createSequence();
                                        sequence.beginParallel();
                                        for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                                            for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                                                if (!ShuffleManager.cards[i][j].data.isOpened) {
                                                    sequence.push(ShuffleManager.shuffleCardWithAnimation(ShuffleManager.cards[i][j]));
                                                }
                                            }
                                        }
                                        sequence.end().start(IsoGame.$().tweenManager);
                                    }
                                })
                                .delay(2f)
                                .start(IsoGame.$().tweenManager);
                    }
                }
                // The lobby is swapped for the room view even when no shuffle starts.
                rooms.remove();
                mainCont.addActor(roomView);
            }
        });

        // The button stays disabled and grey until setTimerLabel sees the room start or end.
        creatureViews[index].cBtn.setTouchable(Touchable.disabled);
        creatureViews[index].cBtn.setColor(0.5f, 0.5f, 0.5f, 1);
        rooms.addActor(creatureViews[index].cBtn);

        creatureViews[index].btnIcon = new Image(skin, SkinConstants.LAYOUT_DIAMOND);
        ActorPositioningUtil.setClearPosition(creatureViews[index].btnIcon, atlas.findRegion("cBtnIcon" + index), false);
        creatureViews[index].btnIcon.setSize(atlas.findRegion("cBtnIcon" + index).packedWidth, atlas.findRegion("cBtnIcon" + index).packedHeight);
        rooms.addActor(creatureViews[index].btnIcon);

        // The currency icon shows only next to the price of an expired-room purchase. The initial
        // Locked text is placed over the whole button by the adjustBtnText call at the end of this
        // method.
        creatureViews[index].btnIcon.setVisible(false);
        Label.LabelStyle regionLabelStyle = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
        creatureViews[index].btnText = new Label("Locked", regionLabelStyle);
        creatureViews[index].btnText.setTouchable(Touchable.disabled);
        ActorPositioningUtil.setClearPosition(creatureViews[index].btnText, atlas.findRegion("cBtnText" + index), false);
        creatureViews[index].btnText.setSize(atlas.findRegion("cBtnText" + index).packedWidth, atlas.findRegion("cBtnText" + index).packedHeight);
        creatureViews[index].btnText.setAlignment(Align.center);

        rooms.addActor(creatureViews[index].btnText);

        // The progress bar stays hidden until the room starts; its x scale then holds the elapsed
        // share of the room's time.
        creatureViews[index].progressBar = new Image(skin, "shuffle/bar");
        ActorPositioningUtil.setClearPosition(creatureViews[index].progressBar, atlas.findRegion("cBar" + index), false);
        creatureViews[index].progressBar.setSize(atlas.findRegion("cBar" + index).packedWidth, atlas.findRegion("cBar" + index).packedHeight);
        creatureViews[index].progressBar.setVisible(false);
        rooms.addActor(creatureViews[index].progressBar);

        Label.LabelStyle regionLabelStyle1 = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
        creatureViews[index].timerLabel = new Label("", regionLabelStyle1);
        creatureViews[index].timerLabel.setTouchable(Touchable.disabled);
        ActorPositioningUtil.setClearPosition(creatureViews[index].timerLabel, atlas.findRegion("cBar" + index), false);
        creatureViews[index].timerLabel.setSize(atlas.findRegion("cBar" + index).packedWidth, atlas.findRegion("cBar" + index).packedHeight);
        creatureViews[index].timerLabel.setAlignment(Align.center);
        rooms.addActor(creatureViews[index].timerLabel);

        creatureViews[index].timeIcon = new Image(skin, "shuffle/timeIcon");
        ActorPositioningUtil.setClearPosition(creatureViews[index].timeIcon, atlas.findRegion("cTimeIcon" + index), false);
        creatureViews[index].timeIcon.setSize(atlas.findRegion("cTimeIcon" + index).packedWidth, atlas.findRegion("cTimeIcon" + index).packedHeight);
        creatureViews[index].timeIcon.setVisible(false);
        rooms.addActor(creatureViews[index].timeIcon);


        // Per-room tick: fires straight away and then about once a second, without end, on the
        // shared tween manager.
        Tween.call(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                setTimerLabel(creatureViews[index], source);
            }

        })
                .repeat(Tween.INFINITY, 1f)
                .start(IsoGame.$().tweenManager);
        // Centres the Locked text over the whole button, since the icon is hidden.
        adjustBtnText(creatureViews[index], Align.center);
    }

    /**
     * Creatures are rebuilt on each show, then the lobby is attached; a room opens only when its
     * button is tapped.
     */
    @Override
    public void show() {
        initCreatures();
        showRooms();
    }

    /**
     * Kills ShuffleManager's tracked tweens and stops countdown text updates. It then detaches
     * both views and the back button, and removes the dialog itself.
     */
    @Override
    public void dispose() {
        for (BaseTween tmp : ShuffleManager.baseTweens) {
            tmp.kill();
        }
        for (CreatureView data : creatureViews) {
            data.resetTopTimer = false;
        }
        roomView.remove();
        rooms.remove();
        backBtn.remove();
        remove();
    }


    /**
     * Routes a touch on a grid card by its current face: an opened card is dismissed, a front-view
     * card is removed and stops the shuffle, and a card in any other view is bought and revealed.
     */
    public void addListenerForCardItem(final CardItem cardItem) {
        cardItem.addListener(new InputListener() {
            private CardItem card = cardItem;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (card.isActiveOpenedView) {
                    removeOpenedCard(card);
                } else {
                    // A touch on a front-view card stops the shuffle and takes the card out of the
                    // grid without a charge.
                    if (card.isActiveFrontView) {
                        canCallShuffleTween = false;
                        if (ShuffleManager.shuffleTween != null) {
                            ShuffleManager.shuffleTween.kill();
                        }
                        card.remove();
                    } else {
                        purchaseAndOpenCard(card);
                    }
                }
                // Returning true claims the touch, so this card receives the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * After a two-second pause, resets ShuffleManager's index list over 1 to rows times columns
     * and zeroes its running sum. It then moves every closed card with shuffleCardWithAnimation in
     * one parallel timeline; opened cards stay where they are.
     */
    void shuffleTween() {
        Tween.call(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // The reset runs inside the delayed callback, immediately before the shuffle
                // tweens are built.
                ShuffleManager.resetIndexList(1, ShuffleManager.COLUMN_COUNT * ShuffleManager.ROW_COUNT);
                ShuffleManager.currentSum = 0;
                Timeline sequence = Timeline.createSequence();
                sequence.beginParallel();
                for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                    for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                        if (!ShuffleManager.cards[i][j].data.isOpened) {
                            sequence.push(ShuffleManager.shuffleCardWithAnimation(ShuffleManager.cards[i][j]));
                        }
                    }
                }
                sequence.end().start(IsoGame.$().tweenManager);
            }
        })
                .delay(2f)
                .start(IsoGame.$().tweenManager);
    }

    /**
     * Charges price in extra currency. If the player can afford it, the card is marked opened in
     * memory and in ShuffleManager and its reward is granted. Unless it is the creature card, the
     * reveal is then shown: a floating cost, the card raised and pulsing, updated prices, and the
     * other closed cards disabled and greyed.
     */
    private void purchaseAndOpenCard(final CardItem card) {
        // check if extra currency balance is sufficient to show/open the card
        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_EXTRA_CURRENCY,
                price,
                new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                    @Override
                    public void hasSufficientFunds() {
                        // The balance change is passed as a negative amount, and the label is read
                        // back from user data afterwards.
                        ActionManager.$().doAction(ActionManager.ACTION_CHANGE_EXTRA_CURRENCY, -price, false);

                        IsoGame.$().crossPlatformManager.getGAUtilInstance().
                                trackEvent(SHUFFLE_CARD_CLICKED, String.valueOf(roomId_), String.valueOf(price), 1L);

                        currentExtraCurrencyValueLabel.setText("" + UserDataManager.$().userData.extraCurrency);
                        // Card state changes in this order: flag, ShuffleManager record, count,
                        // reward. A creature card stops after this, with no floating cost, pulse
                        // or price update.
                        card.data.isOpened = true;
                        ShuffleManager.setCardOpend(card.data.id, roomId_);
                        ShuffleManager.openedCardsCount++;
                        ShuffleManager.getReward(card.data);

                        if (card.data.type.equals("creature")) {
                            return;
                        }

                        // The floating cost label starts at the card's left edge, halfway up, and
                        // is scaled by dsf.
                        Group extraCurrencyPriceGroup = new Group();
                        extraCurrencyPriceGroup.setX(card.getX());
                        extraCurrencyPriceGroup.setY(card.getY() + card.getHeight() / 2);

                        Image currencyTypeBackImage = new Image(GameScreen.uiStage.frismoSkin, "shuffle/candy");
                        extraCurrencyPriceGroup.addActor(currencyTypeBackImage);
                        extraCurrencyPriceGroup.setScale(dsf);

                        Label.LabelStyle regionLabelStyle1 = new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
                        Label currencyReducedAmountLabel = new Label("-" + price, regionLabelStyle1);
                        currencyReducedAmountLabel.setX(currencyTypeBackImage.getWidth() + 5);
                        extraCurrencyPriceGroup.addActor(currencyReducedAmountLabel);

                        // fade out the reduced amount, then remove it
                        Tween.to(extraCurrencyPriceGroup, ActorAccessor.OPACITY, 1f)
                                .target(0f)
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        extraCurrencyPriceGroup.remove();
                                    }
                                })
                                .start(IsoGame.$().tweenManager);

                        // move the reduced amount up
                        Tween.to(extraCurrencyPriceGroup, ActorAccessor.Y, 1.2f).targetRelative(80).ease(Linear.INOUT).start(IsoGame.$().tweenManager);

                        // Removing and re-adding the card makes it the last child of
                        // cardContainedGroup, so it draws over its neighbours. The cost label is
                        // added after it so it stays on top.
                        card.changeView(CardItem.OPENED_VIEW);
                        card.remove();//for change zIndex
                        cardContainedGroup.addActor(card);

                        cardContainedGroup.addActor(extraCurrencyPriceGroup);

                        // Four half-second legs run from scale 1 to 1.2 and back: two pulses,
                        // about two seconds, ending at scale 1. On completion the card is
                        // dismissed through removeOpenedCard, unless a touch has already dismissed
                        // it and killed this tween.
                        tweenForCardScaleWhichMustPressed =
                                Tween.to(card, ActorAccessor.SCALE, 0.5f)
                                        .target(1.2f, 1.2f)
                                        .setCallback(new TweenCallback() {
                                            @Override
                                            public void onEvent(int type, BaseTween<?> source) {
                                                removeOpenedCard(card);
                                            }
                                        })
                                        .repeatYoyo(3, 0)
                                        .start(IsoGame.$().tweenManager);

                        // Prices move on only while a closed card remains. With 9 cards and 8
                        // opened, the price is still updated but the next-price line is removed,
                        // because no card would follow.
                        if (ShuffleManager.openedCardsCount < ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT) {
                            price = ShuffleManager.getPriceByRoomId(roomId_, false);
                            priceLabel.setText("" + price);
                            if (ShuffleManager.openedCardsCount < ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - 1) {
                                int nextPrice_ = ShuffleManager.getPriceByRoomId(roomId_, true);
                                nextPriceLabel.setText(String.format(LanguagesManager.getInstance().getString("shuffle_next_price_label_text"), nextPrice_));
                            } else {
                                nextPriceLabel.remove();
                            }

                            RoomData rdata = ShuffleManager.roomDataList.get(roomId_);
                            // The creature price is recomputed from the unlock price, the
                            // closed-card count and the total; with 9 cards and 3 opened it is
                            // called with 6 and 9.
                            int buyPrice = ShuffleManager.getCreaturePrice(rdata.unlockPrice,
                                    ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - ShuffleManager.openedCardsCount,
                                    ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT);
                            getCreaturePriceLabel.setText(String.valueOf(buyPrice));
                        }

                        // Every other closed card is made untouchable and its back is greyed while
                        // this reveal is on screen.
                        for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                            for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                                if (ShuffleManager.cards[i][j] != card && !ShuffleManager.cards[i][j].data.isOpened) {
                                    ShuffleManager.cards[i][j].setTouchable(Touchable.disabled);
                                    ShuffleManager.cards[i][j].getBackImage().setColor(Color.GRAY);
                                }
                            }
                        }
                        // canCallShuffleTween is cleared together with the shuffle kill, as in
                        // every handler that stops the shuffle.
                        canCallShuffleTween = false;
                        if (ShuffleManager.shuffleTween != null) {
                            ShuffleManager.shuffleTween.kill();
                        }
                    }

                    @Override
                    public void hasNoSufficientFunds() {
                        // The toast names the currency using the name in the user's config data.
                        String faliedMessage = LanguagesManager.getInstance().getString("not_enough_extra", UserDataManager.$().userData.configData.extraCurrencyName);
                        Toast.showToast(faliedMessage);
                    }

                    @Override
                    public void confirmDialogCancel() {

                    }
                });
    }

    /**
     * Dismisses a revealed card and decides what follows. With at most one card still closed, that
     * card opens by itself. Otherwise the other closed cards switch to their front view, and once
     * all have switched the deck is shuffled again, spinning the creature card first if it is
     * still closed.
     */
    private void removeOpenedCard(final CardItem card) {
        canCallShuffleTween = false;
        if (ShuffleManager.shuffleTween != null) {
            ShuffleManager.shuffleTween.kill();
        }

        // The card leaves the grid. Killing the pulse stops its completion callback from calling
        // this method a second time.
        card.remove();//for change zIndex
        if (tweenForCardScaleWhichMustPressed != null) {
            tweenForCardScaleWhichMustPressed.kill();
            tweenForCardScaleWhichMustPressed = null;
        }

        // Example with 9 cards: after the eighth reveal openedCardsCount is 8, which meets 9 - 1,
        // so the ninth card opens without a charge.
        if (ShuffleManager.openedCardsCount >= ShuffleManager.COLUMN_COUNT * ShuffleManager.ROW_COUNT - 1) {
            // open the first card that is still closed
            for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                    if (!ShuffleManager.cards[i][j].data.isOpened) {
                        // Takes the first closed card in row-major order, which is the only closed
                        // card when this branch runs with 8 of 9 opened.
                        final CardItem lastCard = ShuffleManager.cards[i][j];

                        lastCard.data.isOpened = true;
                        ShuffleManager.setCardOpend(lastCard.data.id, roomId_);
                        ShuffleManager.openedCardsCount++;
                        ShuffleManager.getReward(lastCard.data);

                        // A creature card ends the flow here, with no reveal animation.
                        if (lastCard.data.type.equals("creature")) {
                            return;
                        }

                        // Restores the back image that purchaseAndOpenCard greyed, then shows the
                        // opened face above the other cards.
                        lastCard.getBackImage().setColor(Color.WHITE);
                        lastCard.changeView(CardItem.OPENED_VIEW);
                        lastCard.remove();//for change zIndex
                        cardContainedGroup.addActor(lastCard);

                        // Pulses for about two seconds. Then it removes the card, fixes the room's
                        // top label on the all-opened text and clears the pulse reference.
                        tweenForCardScaleWhichMustPressed = Tween.to(lastCard, ActorAccessor.SCALE, 0.5f)
                                .target(1.2f, 1.2f)
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        canCallShuffleTween = false;
                                        if (ShuffleManager.shuffleTween != null) {
                                            ShuffleManager.shuffleTween.kill();
                                        }

                                        lastCard.remove();//for change zIndex
                                        // Nothing is left to reveal, so the countdown no longer
                                        // rewrites the top label.
                                        lastCard.creatureView.resetTopTimer = false;
                                        lastCard.creatureView.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_all_cards_opened"));
                                        if (tweenForCardScaleWhichMustPressed != null) {
                                            tweenForCardScaleWhichMustPressed.kill();
                                            tweenForCardScaleWhichMustPressed = null;
                                        }
                                    }
                                })
                                .repeatYoyo(3, 0)
                                .start(IsoGame.$().tweenManager);
                        return;
                    }
                }
            }
        } else {
            // All other closed cards switch to their front view together in one parallel timeline.
            // Its callback runs once every switch has finished.
            Timeline sequence_ = Timeline.createSequence();
            sequence_.beginParallel();
            for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                    if (ShuffleManager.cards[i][j] != card && !ShuffleManager.cards[i][j].data.isOpened) {
                        sequence_.push(ShuffleManager.changeCardViewToFrontViewWithAnimation(ShuffleManager.cards[i][j]));
                    }
                }
            }

            sequence_.end()
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            // The same choice as the room button makes: reshuffle after two
                            // seconds when the creature card is already open, otherwise spin it
                            // first.
                            if (rewardCard.data.isOpened) {
                                shuffleTween();
                            } else {
                                Tween
                                        .to(rewardCard, ActorAccessor.ROTATION, 1f).target(360).ease(Elastic.OUT)
                                        .setCallback(new TweenCallback() {
                                            @Override
                                            public void onEvent(int type, BaseTween<?> source) {
                                                rewardCard.setRotation(0);
                                                ShuffleManager.resetIndexList(1, ShuffleManager.COLUMN_COUNT * ShuffleManager.ROW_COUNT);
                                                ShuffleManager.currentSum = 0;
                                                Timeline sequence = Timeline.createSequence();
                                                sequence.beginParallel();
                                                for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                                                    for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                                                        if (!ShuffleManager.cards[i][j].data.isOpened) {
                                                            sequence.push(ShuffleManager.shuffleCardWithAnimation(ShuffleManager.cards[i][j]));
                                                        }
                                                    }
                                                }
                                                sequence.end().start(IsoGame.$().tweenManager);
                                            }
                                        })
                                        .delay(2f)
                                        .start(IsoGame.$().tweenManager);
                            }
                        }
                    })
                    .start(IsoGame.$().tweenManager);
        }
    }

    /**
     * Positions a room button's text. Align.left fits it to the cBtnText region beside the
     * currency icon, and any other value spreads it over the whole cBtn region for centred text.
     */
    private void adjustBtnText(CreatureView creatureView, int align) {
        if (align == Align.left) {
            creatureView.btnText.setSize(atlas.findRegion("cBtnText" + creatureView.index).packedWidth, atlas.findRegion("cBtnText" + creatureView.index).packedHeight);
            ActorPositioningUtil.setClearPosition(creatureView.btnText, atlas.findRegion("cBtnText" + creatureView.index), false);
        } else {
            creatureView.btnText.setSize(atlas.findRegion("cBtn" + creatureView.index).packedWidth, atlas.findRegion("cBtn" + creatureView.index).packedHeight);
            ActorPositioningUtil.setClearPosition(creatureView.btnText, atlas.findRegion("cBtn" + creatureView.index), false);
        }
    }

    /**
     * Called once a second per room. It compares server time with the room's start and end dates
     * to pick one of three states, then writes the matching text into the timer label.
     */
    private void setTimerLabel(CreatureView view, BaseTween source) {
        String str = "";
        // Waiting: counts down to the start; with the start 3600 seconds away, the waiting text is
        // followed by Utils' formatting of 3600.
        if (UserDataManager.$().userData.serverTime < view.roomData.startDate) {
            String time = Utils.convertTimeInSecondsToString((int) (view.roomData.startDate - UserDataManager.$().userData.serverTime), false);
            str = LanguagesManager.getInstance().getString("shuffle_timer_text_for_available_state") + " " + time;

        } else if (UserDataManager.$().userData.serverTime < view.roomData.endDate) {
            // Open: counts down to the end date instead.
            String time = Utils.convertTimeInSecondsToString((int) (view.roomData.endDate - UserDataManager.$().userData.serverTime), false);
            str = LanguagesManager.getInstance().getString("shuffle_timer_text_for_left_state") + " " + time;

            // The top label mirrors this countdown only while a creature card exists, the room
            // view still allows updates and that card is closed.
            if (rewardCard != null && view.resetTopTimer && !rewardCard.data.isOpened) {
                view.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_no_creature_have_card_have_creature_card") + " " + LanguagesManager.getInstance().getString("extra_timer_text") + " " + time);
            }

            // One-shot switch to the open state, driven by the room data flag and cleared here so
            // later ticks skip it. As a result, the progress bar is sized only on that tick.
            if(view.roomData.setTouchableCreatureView ) {
                view.roomData.setTouchableCreatureView = false;
                view.cBtn.setTouchable(Touchable.enabled);
                view.cBtn.setColor(1f, 1f, 1f, 1);
                view.btnText.setText(LanguagesManager.getInstance().getString("shuffle_room_enter_btn_text"));
                adjustBtnText(view, Align.center);
                view.btnIcon.setVisible(false);
                view.bg.setColor(1, 1, 1, 1);
                view.timeIcon.setVisible(true);
                view.progressBar.setVisible(true);

                // Elapsed share of the room's time: start 1000, end 5000 and server time 2000 give
                // an x scale of 0.25.
                view.progressBar.setScaleX((UserDataManager.$().userData.serverTime - view.roomData.startDate) / (float) (view.roomData.endDate - view.roomData.startDate));
            }

        } else {
            // Expired: this branch runs on every tick after the end date, so the button state and
            // its listener below are rewritten each second.
            str = LanguagesManager.getInstance().getString("shuffle_timer_text_for_expired_state");
            view.isExpired = true;
            final RoomData data = view.roomData;
            int creatureId = data.cardDataList.get(data.rewardCardId).value;
            // An unowned creature can still be bought after expiry for the room's unlock price in
            // feathers. Clearing listeners drops the room-entry click in favour of a confirmation
            // dialog.
            if (ShuffleManager.noRewardCreature(creatureId)) {
                view.cBtn.setTouchable(Touchable.enabled);
                view.cBtn.setColor(1f, 1f, 1f, 1);
                view.btnText.setText(data.unlockPrice + "");
                adjustBtnText(view, Align.left);
                view.btnIcon.setVisible(true);
                view.cBtn.clearListeners();
                view.cBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        final AlertDialog dialog1 = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                        dialog1.button(LanguagesManager.getInstance().getString("ok"),
                                        new InputListener() {

                                            @Override
                                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                                return true;
                                            }

                                            @Override
                                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                                                // The button is disabled and the confirmation closed
                                                // before the fund check starts.
                                                view.cBtn.setTouchable(Touchable.disabled);

                                                dialog1.close();

                                                // The same double-purchase guard as the buy button
                                                // inside a room; the inventory handler below sets it
                                                // back.
                                                if(canClickedbtnGetCreature) {
                                                    canClickedbtnGetCreature = false;

                                                    AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER,
                                                            data.unlockPrice,
                                                            new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                                                @Override
                                                                public void hasSufficientFunds() {
                                                                    view.cBtn.setTouchable(Touchable.disabled);

                                                                    view.cBtn.setColor(.5f, .5f, .5f, 1);
                                                                    view.btnText.setText(LanguagesManager.getInstance().getString("locked"));
                                                                    adjustBtnText(view, Align.center);
                                                                    view.btnIcon.setVisible(false);

                                                                    // The unlock price is passed negated to the feather
                                                                    // action. Then the reward card's creature id moves
                                                                    // from the shop to the inventory.
                                                                    ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -data.unlockPrice, false);

                                                                    InventoryManager.$().moveCreatureFromShopToInventory("" + data.cardDataList.get(data.rewardCardId).value
                                                                            , new InventoryManager.ICreatureHandler() {
                                                                        @Override
                                                                        public void handle(String creatureCode) {
                                                                            // Removes the stage's shuffle icon once
                                                                            // ShuffleManager reports no active shuffle, then
                                                                            // allows purchases again.
                                                                            if (GameStage.roInstance.shuffleIconCont != null && !ShuffleManager.isShuffleActive()) {
                                                                                GameStage.roInstance.shuffleIconCont.remove();
                                                                            }
                                                                            canClickedbtnGetCreature = true;
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void hasNoSufficientFunds() {

                                                                }

                                                                @Override
                                                                public void confirmDialogCancel() {

                                                                }
                                                            });
                                                }
                                            }
                                        },
                                LanguagesManager.getInstance().getString("cancel"),
                                new InputListener() {
                                    @Override
                                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                        return true;
                                    }

                                    @Override
                                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                        // Cancel only removes the confirmation; the button stays
                                        // enabled for another try.
                                        dialog1.remove();
                                    }
                                });

                        dialog1.setDescription(String.format(LanguagesManager.getInstance()
                                .getString("buy_shuffle_creature_confirm_dialog_text"), data.unlockPrice));

                        dialog1.show(GameScreen.uiStage);
                    }
                });

            } else {
                view.cBtn.setTouchable(Touchable.disabled);

                view.cBtn.setColor(.5f, .5f, .5f, 1);
                view.btnText.setText(LanguagesManager.getInstance().getString("locked"));
                adjustBtnText(view, Align.center);
                view.btnIcon.setVisible(false);
            }
            // An expired room always ends grey, with clock and bar hidden, whichever branch ran
            // above.
            view.bg.setColor(.5f, .5f, .5f, 1);
            view.timeIcon.setVisible(false);
            view.progressBar.setVisible(false);
        }
        // Written last, so every state, including the expired one, updates the timer text.
        view.timerLabel.setText(str);
    }

    /**
     * Widgets and state for one lobby slot. index is the slot number used to pick atlas regions,
     * and roomData is the room shown in the slot.
     */
    static class CreatureView {
        Label topTimerLabel;

        HabitatCreature creature;
        Image btnIcon, bg, progressBar;
        int index;
        Label name;
        Button cBtn;
        Label btnText, timerLabel;
        RoomData roomData;
        Image timeIcon;
        /**
         * While true, the one-second tick may overwrite topTimerLabel with the countdown. Code
         * that sets a fixed message turns it off first.
         */
        boolean resetTopTimer = true;
        /**
         * Set by setTimerLabel on each tick after the room's end date; nothing in this class sets
         * it back to false.
         */
        boolean isExpired = false;

    }

    /**
     * Rebuilds roomView for the room with the given id. When its creature is owned, only the
     * creature with a glow is shown. Otherwise the grid is rebuilt from room data into
     * ShuffleManager.cards, opened cards are counted, and prices and buttons are filled in; a lone
     * closed card opens automatically. It expects roomId_ to equal roomId and openedCardsCount to
     * start at zero, as the room button arranges.
     */
    private void initRoomView(final int roomId) {
        RoomData roomData = ShuffleManager.roomDataList.get(roomId);
        int creatureCode = roomData.cardDataList.get(roomData.rewardCardId).value;

        // Drops the previous room's widgets; shared widgets are added again below.
        roomView.clear();

        CreatureView creatureView = null;
        // Matched by reference, so roomDataList must return the same RoomData object the view took
        // at construction, or creatureView stays null.
        for (CreatureView data : creatureViews) {
            if (data.roomData == roomData) {
                creatureView = data;
            }
        }
        // The countdown may update the top label again until a branch below fixes a message.
        creatureView.resetTopTimer = true;

        // The back button is shown only while a room is open; its own handler removes it again.
        addActorBefore(mainCont, backBtn);

        // Owned creature: a fixed top text and the creature with a rotating glow, with no grid.
        if (!ShuffleManager.noRewardCreature(creatureCode)) {
            creatureView.resetTopTimer = false;
            creatureView.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_have_creature"));
            roomView.addActor(creatureView.topTimerLabel);
            addCreatureActorAndGlowImage(roomView, roomData, true);
            addActorBefore(mainCont, closeBtn);
        } else {
            // ShuffleManager's grid size is global, so entering a room changes it for every later
            // card handler and shuffle.
            ShuffleManager.ROW_COUNT = roomData.rowCount;
            ShuffleManager.COLUMN_COUNT = roomData.columnCount;
            roomView.addActor(findCreatureNow);
            ShuffleManager.cardPositions = new ShuffleManager.Point[ShuffleManager.ROW_COUNT][ShuffleManager.COLUMN_COUNT];
            ShuffleManager.cards = new CardItem[ShuffleManager.ROW_COUNT][ShuffleManager.COLUMN_COUNT];
            // Grid size before scaling: columns times (card width plus a 12·dsf gap), plus one
            // more gap. Three columns of 100-wide cards at dsf 1 give 3 × 112 + 12 = 348.
            float dialogWidth = ShuffleManager.COLUMN_COUNT * (cardW + 12 * dsf) + 12 * dsf;
            float dialogHeight = ShuffleManager.ROW_COUNT * (cardH + 12 * dsf) + 12 * dsf;
            cardContainedGroup.clear();
            cardContainedGroup.setSize(dialogWidth, dialogHeight);


            // Centres the grid on the deck region. The group is placed from the region, shifted by
            // half the deck size to its centre, then back by half the grid size. The origin moves
            // to the grid centre so scaling keeps it centred.
            ActorPositioningUtil.setClearPosition(cardContainedGroup, atlas.findRegion("deck"), false);
            int height = atlas.findRegion("deck").packedHeight;
            cardContainedGroup.moveBy(atlas.findRegion("deck").packedWidth / 2, height / 2);
            cardContainedGroup.moveBy(-cardContainedGroup.getWidth() / 2, -cardContainedGroup.getHeight() / 2);
            cardContainedGroup.setOrigin(cardContainedGroup.getWidth() / 2, cardContainedGroup.getHeight() / 2);
            // Scales uniformly to the deck's height: a 468-high grid in a 300-high deck is scaled
            // by about 0.64.
            if (height != dialogHeight) {
                cardContainedGroup.setScale(height / dialogHeight);
            }

            CardItem lastCard = null;
            for (int i = 0; i < ShuffleManager.ROW_COUNT; i++) {
                for (int j = 0; j < ShuffleManager.COLUMN_COUNT; j++) {
                    ShuffleManager.Point point = new ShuffleManager.Point();
                    // Row 0 sits at the bottom, since scene2d y grows upward. With 100 by 140
                    // cards at dsf 1, row 1 column 2 sits at x 236, y 164.
                    float x = j * (cardW + 12 * dsf) + 12 * dsf;
                    point.x = x;
                    float y = i * (cardH + 12 * dsf) + 12 * dsf;
                    point.y = y;
                    ShuffleManager.cardPositions[i][j] = point;
                    CardItem cardItem = new CardItem(cardW, cardH);
                    cardItem.setX(x);
                    cardItem.setY(y);

                    // getIndex yields a 1-based card number, hence the minus one when indexing
                    // cardDataListKeys.
                    int no_ = ShuffleManager.getIndex(i, j);
                    cardItem.data = roomData.cardDataList.get(roomData.cardDataListKeys.get(no_ - 1));

                    ShuffleManager.cards[i][j] = cardItem;

                    // if this card value is a creature set it as the Rewarded Card
                    if (cardItem.data.type.equals("creature")) {
                        // The creature card is remembered whether or not it is opened, for the
                        // spin and top-label checks.
                        rewardCard = cardItem;
                    }

                    // Only closed cards join the grid, and lastCard ends as the last closed card
                    // in row-major order; each opened card raises openedCardsCount instead.
                    if (!cardItem.data.isOpened) {
                        lastCard = cardItem;

                        cardItem.creatureView = creatureView;


                        Label.LabelStyle regionLabelStyle = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
                        Label cardValueLabel = new Label(cardItem.data.value + "", regionLabelStyle);

                        Image currencyTypeBackImage = null;
                        // Card face icon by reward type: coin, feather and food icons at 60% size,
                        // the candy image at full size for extra currency, and the creature's
                        // cached adult icon at 60% with the value text cleared. Any other type
                        // gets no icon.
                        if (cardItem.data.type.equals("coin")) {
                            currencyTypeBackImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
                            currencyTypeBackImage.setSize(currencyTypeBackImage.getWidth() * 0.6f, currencyTypeBackImage.getHeight() * 0.6f);
                        } else if (cardItem.data.type.equals("feather")) {
                            currencyTypeBackImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
                            currencyTypeBackImage.setSize(currencyTypeBackImage.getWidth() * 0.6f, currencyTypeBackImage.getHeight() * 0.6f);
                        } else if (cardItem.data.type.equals("food")) {
                            currencyTypeBackImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));
                            currencyTypeBackImage.setSize(currencyTypeBackImage.getWidth() * 0.6f, currencyTypeBackImage.getHeight() * 0.6f);
                        } else if (cardItem.data.type.equals("extra_currency")) {
                            currencyTypeBackImage = new Image(GameScreen.uiStage.frismoSkin, "shuffle/candy");
                        } else if (cardItem.data.type.equals("creature")) {
                            // The icon file name is the card value, which is the creature's id,
                            // plus .png.
                            String iconPath = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/adult/";
                            iconPath += cardItem.data.value + ".png";
                            currencyTypeBackImage = new Image(AssetsManager.$().getTexture(iconPath));
                            currencyTypeBackImage.setSize(currencyTypeBackImage.getWidth() * 0.6f, currencyTypeBackImage.getHeight() * 0.6f);
                            cardValueLabel.setText("");
                        }

                        cardItem.setFrontView(currencyTypeBackImage, cardValueLabel, true);
                        addListenerForCardItem(cardItem);
                        // Cards start untouchable on their front view; nothing in this method
                        // enables touch on them.
                        cardItem.setTouchable(Touchable.disabled);
                        cardItem.changeView(CardItem.FRONT_VIEW);

                        cardContainedGroup.addActor(cardItem);
                    } else {
                        ShuffleManager.openedCardsCount++;
                    }
                }
            }


            currentExtraCurrencyValueLabel.setText("" + UserDataManager.$().userData.extraCurrency);

            // Clearing first keeps a single purchase listener, since each room entry adds a new
            // one bound to that room's data.
            getCreatureBtn.clearListeners();
            getCreatureBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if(canClickedbtnGetCreature) {
                        canClickedbtnGetCreature = false;
                        // The price depends on how many cards are still closed and is computed at
                        // click time, so it reflects reveals made after the room opened.
                        int buyCreaturePrice = ShuffleManager.getCreaturePrice(roomData.unlockPrice,
                                ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - ShuffleManager.openedCardsCount,
                                ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT);

                        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER,
                                buyCreaturePrice,
                                new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                    @Override
                                    public void hasSufficientFunds() {
                                        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -buyCreaturePrice, false);
                                        // The grid is taken away once the purchase goes through,
                                        // and the creature then moves to the inventory through
                                        // ShuffleManager's handler.
                                        cardContainedGroup.remove();

                                        InventoryManager.$().moveCreatureFromShopToInventory("" + roomData.cardDataList.get(roomData.rewardCardId).value
                                                , new ShuffleManager.CreatureHandler());
                                    }

                                    @Override
                                    public void hasNoSufficientFunds() {

                                    }

                                    @Override
                                    public void confirmDialogCancel() {

                                    }
                                });
                    }
                }
            });

            roomView.addActor(getCreatureBtn);
            // The same computation as at click time, shown on the button now.
            int buyPrice = ShuffleManager.getCreaturePrice(roomData.unlockPrice,
                    ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - ShuffleManager.openedCardsCount,
                    ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT);
            getCreaturePriceLabel.setText(String.valueOf(buyPrice));
            roomView.addActor(getCreaturePriceLabel);
            roomView.addActor(getCreatureCurrencyIcon);

            // Cards remain: a price label for the next reveal and, below, either a next-price line
            // or the automatic opening of the last card.
            if (ShuffleManager.openedCardsCount < ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT) {

                // Uses roomId_, which the room button set to this room before calling.
                price = ShuffleManager.getPriceByRoomId(roomId_, false);
                Label.LabelStyle regionLabelStyle = new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
                priceLabel = new Label(price + "", regionLabelStyle);
                ActorPositioningUtil.setClearPosition(priceLabel, atlas.findRegion("prizeText"), false);
                priceLabel.setSize(atlas.findRegion("prizeText").packedWidth, atlas.findRegion("prizeText").packedHeight);
                priceLabel.setAlignment(Align.center);

                // Once the creature card has been revealed, the top label gets a fixed message
                // instead of the countdown.
                if (rewardCard.data.isOpened) {
                    creatureView.resetTopTimer = false;
                    creatureView.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_no_creature_card_have_card"));
                }

                // At least two closed cards remain, so the price of the card after the next is
                // shown as well.
                if (ShuffleManager.openedCardsCount < ShuffleManager.ROW_COUNT * ShuffleManager.COLUMN_COUNT - 1) {
                    int nextPrice_ = ShuffleManager.getPriceByRoomId(roomId_, true);
                    String desc = String.format(LanguagesManager.getInstance().getString("shuffle_next_price_label_text"), nextPrice_);
                    Label.LabelStyle regionLabelStyle0 = new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
                    nextPriceLabel = new Label(desc, regionLabelStyle0);
                    ActorPositioningUtil.setClearPosition(nextPriceLabel, atlas.findRegion("nextCost"), false);
                    nextPriceLabel.setSize(atlas.findRegion("nextCost").packedWidth, atlas.findRegion("nextCost").packedHeight);
                    nextPriceLabel.setAlignment(Align.center);

                    roomView.addActor(nextPriceLabel);
                } else {
                    // Exactly one closed card remains, so lastCard is set. It is opened and
                    // recorded now, pulses three times for about three seconds, and then grants
                    // its reward and is dismissed. The dismissal reaches removeOpenedCard's
                    // last-card branch, which finds nothing left to open.
                    creatureView.resetTopTimer = false;
                    creatureView.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_last_reward"));

                    lastCard.data.isOpened = true;
                    ShuffleManager.setCardOpend(lastCard.data.id, roomId_);
                    ShuffleManager.openedCardsCount++;

                    lastCard.changeView(CardItem.OPENED_VIEW);
                    CardItem lastCard_ = lastCard;
                    tweenForCardScaleWhichMustPressed = Tween.to(lastCard_, ActorAccessor.SCALE, 0.5f)
                            .target(1.2f, 1.2f)
                            .setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int type, BaseTween<?> source) {
                                    ShuffleManager.getReward(lastCard_.data);
                                    removeOpenedCard(lastCard_);
                                }
                            })
                            .repeatYoyo(5, 0)
                            .start(IsoGame.$().tweenManager);
                }
                roomView.addActor(cardContainedGroup);
                roomView.addActor(openCardFor);
                roomView.addActor(priceLabel);
                // Marks the grid ready, which allows the room button's first shuffle.
                canCallShuffleTween = true;
            } else {

                // All cards are opened but the creature is still unowned: a fixed message, and the
                // creature shown without the glow.
                creatureView.resetTopTimer = false;
                creatureView.topTimerLabel.setText(LanguagesManager.getInstance().getString("extra_timer_text_no_creature_no_card"));

                addCreatureActorAndGlowImage(roomView, roomData, false);

            }


            // Shared widgets are added again for every room whose creature is unowned.
            roomView.addActor(creatureView.topTimerLabel);
            addActorBefore(mainCont, closeBtn);
            roomView.addActor(currencyCont);
        }
    }

    /**
     * Returns to the lobby: refreshes the extra-currency balance, puts the close button behind
     * mainCont and attaches rooms.
     */
    private void showRooms() {
        currentExtraCurrencyValueLabel.setText("" + UserDataManager.$().userData.extraCurrency);

        addActorBefore(mainCont, closeBtn);
        mainCont.addActor(rooms);
    }

    /**
     * Adds an animated creature for the room's reward card to the given group, right of and below
     * the group centre, with an optional spinning glow behind it.
     */
    private void addCreatureActorAndGlowImage(Group roomView_, RoomData data, boolean addGlowImage) {

        ShopBirdData shopBirdData = ShopDataManager.$().getCreatureById("" + data.cardDataList.get(data.rewardCardId).value);

        GameScreen.roInstance.initCreatureAtlas(shopBirdData.getId());
        HabitatCreature creatureActor = new HabitatCreature(GameStage.roInstance, shopBirdData);

        CreatureData creatureData = creatureActor.getCreatureData();
        creatureData.animModes.put("walk", true);
        creatureActor.getCreatureData().inStage = false;

        creatureActor.initAnimatedActor(true);
        creatureActor.getAnimatedActor().setSkin("adult");
        creatureActor.getAnimatedActor().play();

        // Uses ShuffleManager.creatureScale rather than dsf, so room creatures and lobby creatures
        // scale separately.
        creatureActor.setScale(creatureData.scale * ShuffleManager.creatureScale);

        // The offsets of 200 and -130 from the group centre are not scaled by dsf.
        float creatureX = roomView_.getWidth() / 2 + 200;
        float creatureY = roomView_.getHeight() / 2 - 130;
        creatureActor.setX(creatureX);
        creatureActor.setY(creatureY);
        roomView_.addActor(creatureActor);

        if (addGlowImage) {
            // Rotates one degree per act call, so its speed follows the frame rate: at 60 frames a
            // second it turns 60 degrees a second.
            Image image = new Image(GameScreen.uiStage.frismoSkin, "shuffle/glow") {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    this.rotateBy(1f);
                }
            };
            image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
            // Shifted left of the creature's x by half its own width and scaled three times about
            // its centre. It is added before the creature so it draws behind it.
            image.setX(-image.getWidth() / 2 + creatureActor.getX());
            image.setY(creatureActor.getY());
            image.setScale(3);
            roomView_.addActorBefore(creatureActor, image);
        }
    }
}
