/*
 * Builds the modal dialog in which the player puts a gift into the current friend's gift basket,
 * then sends it through the backend. The constructor creates the message field, lays out the
 * widgets in initUI and looks up the friend's gift level data; show() then attaches the dialog to
 * the stage. Pressing Put closes the dialog, chooses a gift type by weighted random draw limited
 * to types the level grants, and posts it with an optional message. On success the basket's frame
 * advances and the sent gift is stored locally. The static instance and the basket's
 * isGiftDialogOpened flag track whether a dialog is open, and remove() clears both.
 */
package com.calnoria.olympusgame.dialog;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.GiftLevelData;
import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftsListDialog extends Table {

	/**
	 * Holds the most recently constructed dialog; the constructor sets it and remove() or
	 * setInstanceNull() clears it.
	 */
	private static GiftsListDialog instance;
	private boolean isShow = false;

	/**
	 * Set on the first keyboard focus change and never reset, so the dialog is shifted up at most
	 * once per instance.
	 */
	boolean isDialogMoveUp = false;
	/**
	 * Filled in initUI with the five selector buttons in order; buttons are Tables, so they fit
	 * this list.
	 */
	private ArrayList<Table> giftTablesList = new ArrayList<Table>();

	private Button btnClose;

	private Table titleTable;

	private Table btnCloseTable;

	private Table baseTable;
	private Table bgImageTable;
	private Table giftsTable;

	private Stack baseTableStack;

	private Image bg;
	/**
	 * Field initializers run before the constructor body, so the UI skin must already be loaded
	 * when the dialog is created. With a null up drawable, a button shows the light background
	 * only while pressed or checked.
	 */
	private Button imageBtn1 = new Button(null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
	private Button imageBtn2 = new Button(null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
	private Button imageBtn3 = new Button(null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
	private Button imageBtn4 = new Button(null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
	private Button imageBtn5 = new Button(null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
	/**
	 * Groups the five buttons so that at most one of them is checked at a time.
	 */
	private ButtonGroup<Button> radioButtons = new ButtonGroup<>(imageBtn1, imageBtn2, imageBtn3, imageBtn4, imageBtn5);

	private Label titleLabel;

	private Image giftImage1;
	private Image giftImage2;
	private Image giftImage3;
	private Image giftImage4;
	private Image giftImage5;

	private Button btnSendGift;

	private Image blackPixel;

	private GiftActor userBasket;
	private SentGiftData sentGiftData;

	private float width;
	private float height;

	private CalTextField messageTextField;

	/**
	 * Indices produced by the weighted draw; both switches map each one to a level-data amount and
	 * to the matching type string below.
	 */
	private static final int GIFT_INDEX_COIN = 0;
	private static final int GIFT_INDEX_FEATHER = 1;
	private static final int GIFT_INDEX_FOOD = 2;
	private static final int GIFT_INDEX_EXTRA_CURRENCY = 3;

	/**
	 * Type strings sent to the backend and to the gift analytics event together with the amount.
	 */
	private static final String GIFT_TYPE_COIN = "coin";
	private static final String GIFT_TYPE_FEATHER = "feather";
	private static final String GIFT_TYPE_FOOD = "food";
	private static final String GIFT_TYPE_EXTRA_CURRENCY = "extra_currency";

	private GiftLevelData giftLevelData;

	public static GiftsListDialog getInstance() {
		return instance;
	}

	public static void setInstanceNull() {
		instance = null;
	}

	/**
	 * Order matters here: the message field must exist before initUI adds it to the layout and
	 * attaches listeners to it.
	 */
	public GiftsListDialog(GiftActor userBasket, SentGiftData sentGiftData) {

		// swallow all events so nothing behind the dialog reacts
		addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});

		// Registered before the UI is built, so getInstance() returns this dialog even if it is
		// never shown.
		instance = this;
		this.userBasket = userBasket;
		this.sentGiftData = sentGiftData;

		// Sized to the whole stage so that the dialog and its event-swallowing listener cover the
		// screen.
		width = SimpleScreen.uiStage.getWidth();
		height = SimpleScreen.uiStage.getHeight();
		setWidth(width);
		setHeight(height);
		setFillParent(true);

		CalTextField.TextFieldStyle textFieldStyle = new CalTextField.TextFieldStyle();
		textFieldStyle.font = SimpleScreen.getFontTextField();
		textFieldStyle.fontColor = Color.GRAY;
		textFieldStyle.focusedFontColor = Color.BLACK;
		textFieldStyle.background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
		textFieldStyle.cursor = SimpleScreen.uiStage.frismoSkin.getDrawable("chat/cursor");
		textFieldStyle.selection = SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel");
		textFieldStyle.androidKeyboardNumericalOnly = false;
		textFieldStyle.androidKeyboardAutoCorrect = true;
		textFieldStyle.androidKeyboardTextSuggestions = true;

		// The hint is used as the field's initial text; the send handler compares against it so
		// that an untouched hint is not sent as a message.
		String defaultMessageText = LanguagesManager.getInstance().getString("message_your_friend_hint");

		messageTextField = new CalTextField(defaultMessageText, textFieldStyle, IsoGame.$().androidTextInputInterface);
		messageTextField.setMaxLength(80);

		// When messages are disabled the field is only hidden; it still takes its cell in the
		// layout.
		if(!UserDataManager.$().userData.configData.showGiftBoxMessage) {
			messageTextField.setVisible(false);
		}

		initUI();

		// Looked up from the current friend's level. The value is read only when Put is pressed,
		// so setting it after initUI is enough.
		giftLevelData = UserDataManager.$().userData.getGiftLevelDataByLevel(UserDataManager.$().userData.currentFriend.level);
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * The constructor does not attach the dialog; this call marks it open, flags the basket and
	 * adds it to the stage.
	 */
	public void show() {
		isShow = true;
		userBasket.isGiftDialogOpened = true;
		GameScreen.uiStage.addActor(this);
	}

	private void initUI() {
		// The overlay is added first, so it is drawn beneath the stack of dialog contents.
		blockBg();

		baseTableStack = new Stack();
		baseTable = new Table();
		bgImageTable = new Table();
		titleTable = new Table();
		btnCloseTable = new Table();
		giftsTable = new Table();

		giftTablesList.add(imageBtn1);
		giftTablesList.add(imageBtn2);
		giftTablesList.add(imageBtn3);
		giftTablesList.add(imageBtn4);
		giftTablesList.add(imageBtn5);

		titleLabel = new Label("Choose gift for friend", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		titleLabel.setFontScale(0.8f);

		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

		bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));

		// The stack layers the background image, the content table and the close button table on
		// top of one another.
		add(baseTableStack);

		// Width is 60% of the root's width; height is half the stage height scaled by ratioCoef,
		// e.g. 720 and 1.0 give 360.
		bgImageTable.add(bg).expand().fill().width(Value.percentWidth(0.6f, GameScreen.uiStage.getRoot())).height((GameScreen.uiStage.getHeight() * Utils.ratioCoef) / 2f);
		baseTableStack.add(bgImageTable);
		baseTableStack.add(baseTable);
		baseTableStack.add(btnCloseTable);

		// The close button is a square 10% of the background's width, pinned top right over the
		// content.
		btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.1f, bg)).height(Value.percentWidth(0.1f, bg)).top().right();
		btnClose.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
			}
		});

		// bg.getWidth() is read now as a fixed number, the drawable's natural width, whereas the
		// Value sizes elsewhere are evaluated at each layout.
		titleTable.add(titleLabel).expand().fill().width(bg.getWidth()).height(Value.percentHeight(0.1f, bg));
		baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).top().padTop(Value.percentHeight(0.05f, bg)).row();
		titleLabel.setAlignment(Align.center);

		initGiftSelector();

		// colspan(5) lets the field span the width of the five-button row above it.
		baseTable.add(messageTextField).expand().fill().width(Value.percentWidth(0.7f, bg)).height(Value.percentHeight(0.2f, bg)).colspan(5).top().row();

		// Returning true from touchDown claims the touch, so this listener also receives touchUp.
		messageTextField.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				messageTextField.getOnscreenKeyboard().show(true);
				messageTextField.setMaxLength(80);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		});

		// Gaining focus empties the field, which removes the hint but also any earlier typed text
		// if the field is focused again.
		messageTextField.addListener(new FocusListener() {

			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				if(focused) {
					messageTextField.setText("");
				}

				// move the dialog up once so the keyboard does not cover it
				if(!isDialogMoveUp) {
					isDialogMoveUp = true;
					dialogMoveUp();
				}
			}
		});

		btnSendGift = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));
		Label sendGiftLabel = new Label(LanguagesManager.getInstance().getString("Put"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		sendGiftLabel.setFontScale(0.7f);
		btnSendGift.add(sendGiftLabel);
		// All sizes are percentages of the background image, so the button scales with the dialog.
		baseTable.add(btnSendGift).expand().fill().width(Value.percentWidth(0.22f, bg)).height(Value.percentHeight(0.16f, bg)).bottom().padBottom(Value.percentHeight(0.1f, bg));
		btnSendGift.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The dialog closes before the request is sent; the handler keeps using the fields
				// it captured.
				remove();

				int giftType = getRandomGiftType();

				// Defaults apply if the index matches no case: type coin with amount 0.
				int goodId = 0;
				String goodType = GIFT_TYPE_COIN;

				switch(giftType) {

					case GIFT_INDEX_COIN:
						goodId = giftLevelData.coin;
						goodType = GIFT_TYPE_COIN;
						break;

					case GIFT_INDEX_FEATHER:
						goodId = giftLevelData.feather;
						goodType = GIFT_TYPE_FEATHER;
						break;

					case GIFT_INDEX_FOOD:
						goodId = giftLevelData.food;
						goodType = GIFT_TYPE_FOOD;
						break;

					case GIFT_INDEX_EXTRA_CURRENCY:
						goodId = giftLevelData.extraCurrency;
						goodType = GIFT_TYPE_EXTRA_CURRENCY;
						break;
				}

				// The loading indicator is hidden in onSuccess.
				LoadingManager.getInstance().showLoading();


				// A message is sent only when messages are enabled and the trimmed text is neither
				// empty nor the hint text.
				String message = "";

				if(UserDataManager.$().userData.configData.showGiftBoxMessage) {
					String inputMessage = messageTextField.getText().trim();
					if(!inputMessage.isEmpty() && !inputMessage.equals(LanguagesManager.getInstance().getString("message_your_friend_hint"))) {
						message = inputMessage;
					}
				}

				API.addGiftForFriend(goodId, goodType, UserDataManager.$().userData.currentFriend.id, userBasket.itemData.userItemId, message, new API.RequestObserver() {
					@Override
					public void onSuccess(JSONObject response) {
						LoadingManager.getInstance().hideLoading();

						// Advances the basket animation one frame per stored gift, clamped to the
						// last frame; with 3 frames and a gist size of 2, 3 is not below 3, so
						// frame 2 is shown.
						if((userBasket.getGistSize() + 1) < userBasket.getTextureRegionsLayerList().size) {
							userBasket.getItemLayerAnimatedActor().gotoAndStop(userBasket.getGistSize() + 1);
						}
						else {
							userBasket.getItemLayerAnimatedActor().gotoAndStop(userBasket.getTextureRegionsLayerList().size - 1);
						}

						userBasket.removeGiftBubble();
						// The sent gift record is written to the local database only after the
						// backend confirms the gift.
						IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateSentGifts(sentGiftData);
					}

					@Override
					public void onError(String response, Exception e) {

					}
				});
				
				// The analytics events fire right after the request is queued, before any response
				// arrives.
				IsoGame.$().crossPlatformManager.getGAUtilInstance().pvPutGift();
				IsoGame.$().crossPlatformManager.getFaUtilInstance().eventGiftSend(goodType, goodId);
			}
		});
	}


	/**
	 * Every way out of the dialog goes through here: the close button, the Put button, or an
	 * external remove. It clears the open flags, hides the on-screen keyboard and drops the static
	 * instance before detaching.
	 */
	@Override
	public boolean remove() {
		isShow = false;
		userBasket.isGiftDialogOpened = false;
		messageTextField.getOnscreenKeyboard().show(false);
		instance = null;
		return super.remove();
	}

	/**
	 * Over 0.2 s, a parallel tween raises the dialog by a quarter of the root height, e.g. 180 for
	 * 720, and lowers the overlay by the same amount. The overlay is a child of the dialog, so it
	 * stays where it was on screen and keeps covering it.
	 */
	public void dialogMoveUp() {
		Timeline.createSequence().beginParallel().push(Tween.to(this, ActorAccessor.Y, 0.2f).targetRelative(GameScreen.uiStage.getRoot().getHeight() / 4)).push(Tween.to(blackPixel, ActorAccessor.Y, 0.2f).targetRelative(-GameScreen.uiStage.getRoot().getHeight() / 4)).start(IsoGame.$().tweenManager);
	}

	/**
	 * Each gift image takes 13% of the background's width inside a button cell of 15%, leaving a
	 * margin where the checked background shows; the row then ends.
	 */
	private void initGiftSelector() {
		giftImage1 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT1));
		giftImage2 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT2));
		giftImage3 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT3));
		giftImage4 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT4));
		giftImage5 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT5));

		imageBtn1.add(giftImage1).expand().fill().width(Value.percentWidth(0.13f, bg)).height(Value.percentWidth(0.13f, bg));
		imageBtn2.add(giftImage2).expand().fill().width(Value.percentWidth(0.13f, bg)).height(Value.percentWidth(0.13f, bg));
		imageBtn3.add(giftImage3).expand().fill().width(Value.percentWidth(0.13f, bg)).height(Value.percentWidth(0.13f, bg));
		imageBtn4.add(giftImage4).expand().fill().width(Value.percentWidth(0.13f, bg)).height(Value.percentWidth(0.13f, bg));
		imageBtn5.add(giftImage5).expand().fill().width(Value.percentWidth(0.13f, bg)).height(Value.percentWidth(0.13f, bg));

		giftsTable.add(imageBtn1).expand().fill().width(Value.percentWidth(0.15f, bg)).height(Value.percentWidth(0.15f, bg));
		giftsTable.add(imageBtn2).expand().fill().width(Value.percentWidth(0.15f, bg)).height(Value.percentWidth(0.15f, bg));
		giftsTable.add(imageBtn3).expand().fill().width(Value.percentWidth(0.15f, bg)).height(Value.percentWidth(0.15f, bg));
		giftsTable.add(imageBtn4).expand().fill().width(Value.percentWidth(0.15f, bg)).height(Value.percentWidth(0.15f, bg));
		giftsTable.add(imageBtn5).expand().fill().width(Value.percentWidth(0.15f, bg)).height(Value.percentWidth(0.15f, bg));

		baseTable.add(giftsTable).expand().fill().top().width(Value.percentWidth(0.9f, bg)).height(Value.percentWidth(0.15f, bg)).row();
	}

	/**
	 * The overlay is added with addActor rather than as a cell, so the table layout does not size
	 * or place it. It keeps the stage size set here, tinted to half-transparent black.
	 */
	private void blockBg() {
		blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		this.addActor(blackPixel);
		blackPixel.setColor(0, 0, 0, 0.5f);
	}
	
	/**
	 * Draws an index with the configured probabilities and keeps it if the level grants a positive
	 * amount of that type. Otherwise it falls back to the first positive type in the order coin,
	 * feather, food, extra currency. If none is positive, the drawn index is returned unchanged.
	 */
	public int getRandomGiftType() {
		int giftIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.giftsProbability);

		switch(giftIndex) {

			case GIFT_INDEX_COIN:
				if(giftLevelData.coin > 0) {
					return giftIndex;
				}
				break;

			case GIFT_INDEX_FEATHER:
				if(giftLevelData.feather > 0) {
					return giftIndex;
				}
				break;

			case GIFT_INDEX_FOOD:
				if(giftLevelData.food > 0) {
					return giftIndex;
				}
				break;

			case GIFT_INDEX_EXTRA_CURRENCY:
				if(giftLevelData.extraCurrency > 0) {
					return giftIndex;
				}
				break;
		}


		// fall back to the first gift type available for this level
		if(giftLevelData.coin > 0) {
			giftIndex = GIFT_INDEX_COIN;
		}
		else if(giftLevelData.feather > 0) {
			giftIndex = GIFT_INDEX_FEATHER;
		}
		else if(giftLevelData.food > 0) {
			giftIndex = GIFT_INDEX_FOOD;
		}
		else if(giftLevelData.extraCurrency > 0) {
			giftIndex = GIFT_INDEX_EXTRA_CURRENCY;
		}
		
		return giftIndex;
	}
}
