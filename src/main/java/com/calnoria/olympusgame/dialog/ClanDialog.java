/*
 * Runs the clan screen as one reused dialog, with tabs to find and join clans, create or edit a
 * clan, view the player's own clan with its members, and handle inbox invites. Every tab and
 * sub-view shows by swapping the actor held in one shared content cell of baseTable. A sub-view
 * opened on top of another (flag picker, clan details, edit form) first pushes the old actor onto
 * backActorsList, so the back button can restore it. Whether the user belongs to a clan decides,
 * at build time, which three tabs exist and whether the form creates or edits; $() rebuilds the
 * dialog when that changes. Server replies come through API observers and are applied to actors
 * inside Gdx.app.postRunnable.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.backend.API.SimpleRequestObserver;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.data.ClanData;
import com.calnoria.olympusgame.data.ClanDataForMessage;
import com.calnoria.olympusgame.data.ClanMemberData;
import com.calnoria.olympusgame.data.FriendData;
import com.calnoria.olympusgame.data.MessageLogData;
import com.calnoria.olympusgame.keyboard.CalTextArea;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.ClanManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MessageLogManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one instance at a time, reached through $(); the constructor is private so
 * membership-dependent layout is only built through that accessor.
 */
public class ClanDialog extends BaseDialog {

	/**
	 * Maximum clan name length in characters; it is set on creation and set again on every touch
	 * of the name field.
	 */
	private static final int CLAN_NAME_MAX_LENGTH = 15;
	/**
	 * Maximum description length, applied the same way as the name limit.
	 */
	private static final int CLAN_DESC_MAX_LENGTH = 60;
	/**
	 * The flag loop runs from 1 while below this value, so it builds 20 flag images, "chat/flag-1"
	 * through "chat/flag-20".
	 */
	private static final int FLAG_COUNT = 21;
	/**
	 * A row break follows every flag whose index is a multiple of this value (5, 10, 15, 20),
	 * giving four rows of five flags.
	 */
	private static final int COLUMN_SPAN = 5;
	/**
	 * Replaced by $() whenever the user's clan membership no longer matches the tab set this
	 * instance was built with.
	 */
	private static ClanDialog instance;
	/**
	 * Stops show() from adding the dialog to the stage twice; dispose() resets it so the dialog
	 * can be shown again.
	 */
	private boolean isOpened = false;
	/**
	 * Stack of actors that the content cell held before a sub-view replaced them; the back button
	 * and a flag click each pop the last entry, and switching tabs empties it.
	 */
	private Array<Actor> backActorsList = new Array<Actor>();
	/**
	 * Placed on mainCont rather than inside baseTable, and moved to baseTable's top-right corner
	 * once the table is packed.
	 */
	private Button btnClose = new Button(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
	/**
	 * Visible only while backActorsList has entries; it starts hidden in the constructor.
	 */
	private Button btnBack = new Button(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_BACK_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_BACK_BTN_DOWN));
	/**
	 * Each tab button gets its own TextButtonStyle instance, so changing the font colour of one
	 * tab's style leaves the others alone.
	 */
	private TextButton radioBtnJoin = new TextButton(LanguagesManager
			.getInstance().getString("join_clan"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.getNormalOriginal()));
	private TextButton radioBtnCreate = new TextButton(LanguagesManager
			.getInstance().getString("create_clan"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.getNormalOriginal()));
	private TextButton radioBtnMyChatRoom = new TextButton(LanguagesManager
			.getInstance().getString("my_clan"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.getNormalOriginal()));
	private TextButton radioBtnSearch = new TextButton(LanguagesManager
			.getInstance().getString("search_clan"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.getNormalOriginal()));

	private TextButton radioBtnInbox = new TextButton(LanguagesManager
			.getInstance().getString("inbox"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.getNormalOriginal()));
	/**
	 * Makes the tabs mutually exclusive; with ButtonGroup's default of one required checked
	 * button, the first one added (Join) starts checked even in the member layout, where Join is
	 * never placed on screen.
	 */
	private ButtonGroup<TextButton> radioButtons = new ButtonGroup<TextButton>(
			radioBtnJoin, radioBtnCreate, radioBtnMyChatRoom, radioBtnSearch,
			radioBtnInbox);
	/**
	 * Fills mainCont and holds, in order, a spacer row, the back button with three tabs, and the
	 * content cell.
	 */
	private Table baseTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Join/search tab content: a search row above the scrolling list of clans.
	 */
	private Table mainJoinTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Inbox tab content: a small spacer above the scrolling message list.
	 */
	private Table mainInboxTable = new Table(SimpleScreen.uiStage.frismoSkin);

	/**
	 * Clan details view: a header row from initClanInfoRow above the scrolling member list;
	 * rebuilt on every initClanInfoTable call.
	 */
	private Table mainClanInfoTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Create or edit form; the mode is chosen once in the constructor from the user's membership.
	 */
	private Table mainCreateTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Flag picker shown in place of the form when Browse is pressed.
	 */
	private Table flagIconsTable = new Table(SimpleScreen.uiStage.frismoSkin);

	private CalTextField clanNameTextField;
	/**
	 * Shown by validateInputData when the trimmed name is empty, and hidden again when it is not.
	 */
	private Label clanNameWarningHint = new Label(LanguagesManager.getInstance().getString("required_field"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
			GameScreen.uiStage.frismoSkin.getColor("red")));
	private CalTextArea clanDescTextArea;
	private Label clanDescWarningHint = new Label(LanguagesManager.getInstance().getString("required_field"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
			GameScreen.uiStage.frismoSkin.getColor("red")));
	private CalTextField requiredLevelTextField;
	private Label clanRequiredLevelWarningHint = new Label(LanguagesManager.getInstance().getString("required_field"), new Label.LabelStyle(
			SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin
					.getColor("red")));
	/**
	 * The member action popup currently attached to baseTable, or null; a touch anywhere on the
	 * dialog detaches it.
	 */
	private Group currentPopup;

	/**
	 * Clan access type sent on create or save: 1 from the "anyone can join" button, 2 from "invite
	 * only".
	 */
	private int clanTypeValue = 1;
	/**
	 * Numeric suffix of the chosen "chat/flag-N" drawable, sent as the clan icon id; the form
	 * resets it to "1".
	 */
	private String clanFlagId = "1";

	/**
	 * Kept so the create form can go back to flag 1 without building a new image each time.
	 */
	private final Image defaultFlagImage = new Image(
			SimpleScreen.uiStage.frismoSkin.getDrawable("chat/flag-1"));
	/**
	 * Image currently placed in flagImageCell; replaced by a new Image when a flag is picked or
	 * the edit form is prefilled.
	 */
	private Image flagImage = defaultFlagImage;
	/**
	 * Cell in hGroup where the chosen flag image is shown next to the Browse button.
	 */
	private Cell flagImageCell;
	private Table hGroup;

	/**
	 * Dialog width is 88% of the stage width; for a 1000-unit stage it is 880.
	 */
	private float width = SimpleScreen.uiStage.getWidth() * (88f / 100);
	/**
	 * Base size unit for the close, back and tab buttons, taken from the stage width times a
	 * factor from Utils.
	 */
	private float btnCloseWidth = SimpleScreen.uiStage.getWidth()
			* Utils.getDialogWidthPercent(0.08f);

	/**
	 * Width of list rows and base unit for most inner sizes: 84% of the dialog width, so 880 gives
	 * 739.2.
	 */
	private float rowWidth = width * 0.84f;
	/**
	 * Tabs are 2.1 times as wide and 0.65 times as tall as the close button width; with 80 that is
	 * 168 by 52.
	 */
	private float radioBtnWidth = btnCloseWidth * 2.1f;
	private float radioBtnHeight = btnCloseWidth * 0.65f;

	/**
	 * Filled with one container per clan by initJoinClanItemRow; cleared before each result set is
	 * added.
	 */
	private VerticalGroup joinClanItemsTable = new VerticalGroup();

	private ScrollPane joinScrollPane = new ScrollPane(joinClanItemsTable);

	/**
	 * Filled with one row per inbox message, or with emptyLabelTable when there are none.
	 */
	private VerticalGroup inboxClanItemsTable = new VerticalGroup();
	private ScrollPane inboxScrollPane = new ScrollPane(inboxClanItemsTable);

	/**
	 * Holds one row per member plus a final expanding cell that keeps the rows at the top.
	 */
	private Table clanMemberItemsTable = new Table(
			SimpleScreen.uiStage.frismoSkin);

	private ScrollPane clanInfoScrollPane = new ScrollPane(clanMemberItemsTable);

	/**
	 * Popup and member-row pairs waiting for their first placement; filled while member rows are
	 * built and emptied by initClanInfoTable after the table is packed.
	 */
	private Array<Couple> arrayCoupleList = new Array<Couple>();
	/**
	 * Pool shared through Pools for the Couple class, so pairs are reused across rebuilds of the
	 * member list.
	 */
	private Pool<Couple> couplePool = Pools.get(Couple.class);

	private TextButton searchBtn = new TextButton(LanguagesManager.getInstance().getString("search"), new TextButtonStyle(
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE),
			SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE_PRESSED),
			null, SimpleScreen.getNormalOriginal()));
	/**
	 * The single content cell of baseTable; whatever actor it holds is the view the user sees, and
	 * every tab handler compares against it to skip rebuilding the view already shown.
	 */
	private Cell cell;
	/**
	 * True when the member tab set was built; $() compares it with current membership, and
	 * initClanInfoRow uses it to choose Leave/Edit or Join.
	 */
	private boolean initJoinedView = false;
	/**
	 * Size of the Leave, Edit and Join buttons in the clan header: 8% by 4% of rowWidth. Member
	 * popups use their own local sizes of the same names instead.
	 */
	private float btnWith = rowWidth * 0.08f;
	private float btnHeight = rowWidth * 0.04f;

	/**
	 * Wrapper placed in the inbox list when there are no messages to show.
	 */
	private Table emptyLabelTable = new Table(GameScreen.uiStage.frismoSkin);
	Label emptyText = new Label("No new Inbox messages", new Label.LabelStyle(
			SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin
					.getColor("darkBrown")));

	/**
	 * Fills the join list with the clans from the reply's "clans" array. All work runs in a posted
	 * runnable, and the loading overlay is hidden there as well. On a JSON error the stack trace
	 * is printed, and rows already added before the failing entry stay in the list.
	 */
	API.RequestObserver getRandomClanItemsObserver = new API.RequestObserver() {

		@Override
		public void onSuccess(final JSONObject response) throws JSONException {
			// Posting the work moves every change to actors onto the rendering thread, whichever
			// thread delivered the reply.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					LoadingManager.getInstance().hideLoading();
					ClanData curData;
					try {
						// Clears the old rows first, so a new reply replaces the list rather than
						// adding to it.
						joinClanItemsTable.clearChildren();
						JSONArray clansJsonArray = response
								.getJSONArray("clans");
						for (int i = 0; i < clansJsonArray.length(); i++) {
							curData = new ClanData(
									clansJsonArray.getJSONObject(i));
							initJoinClanItemRow(curData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onError(String response, Exception e) {
		}
	};

	/**
	 * Same list refill as the random-clan observer, but it hides the loading overlay before
	 * posting, shows a toast when no clan matches, and turns a JSON error into an error dialog.
	 */
	API.RequestObserver searchClanItemObserver = new API.RequestObserver() {

		@Override
		public void onSuccess(final JSONObject response) throws JSONException {
			LoadingManager.getInstance().hideLoading();
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					ClanData curData;
					try {
						joinClanItemsTable.clearChildren();
						JSONArray responseJsonArray = response
								.getJSONArray("clans");
						for (int i = 0; i < responseJsonArray.length(); i++) {
							curData = new ClanData(
									responseJsonArray.getJSONObject(i));
							initJoinClanItemRow(curData);
						}
						// An empty "clans" array leaves the list cleared and tells the user that
						// nothing was found.
						if (responseJsonArray.length() <= 0) {
							Toast.showToastUsingKey(LanguagesManager.getInstance().getString("no_search_found_clan"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The error dialog is posted again, so it opens on a later frame after the
						// current runnable has finished.
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								IsoGame.$().showOtherErrorDialogs(1,
										Utils.getStackTrace(e));
							}
						});
					}
				}
			});
		}

		@Override
		public void onError(String response, Exception e) {
		}
	};
	private CalTextField searchClanByName;

	/**
	 * Builds the whole dialog once. The text fields must exist before the tab and table builders
	 * run, because those builders set message texts on them and hide their keyboards. baseTable
	 * has to be packed before the close button is positioned against its corner.
	 */
	private ClanDialog() {
		super(true);

		// Any touch that reaches the dialog closes the open member popup. The popup stops its own
		// events, so touches inside it never get here. Returning false means the listener does not
		// claim the touch.
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (event.getPointer() == 0 && currentPopup != null){
					currentPopup.remove();
					currentPopup = null;
				}
				return false;
			}
		});

		// Goes through the static close_, so it closes whichever instance is current.
		btnClose.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0)
					close_();
			}
		});

		// Pops the last stored actor back into the content cell, hides the back button once the
		// stack is empty, then re-lays out the table for the new content size.
		btnBack.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					cell
							.setActor(backActorsList
									.removeIndex(backActorsList.size - 1));
					if (backActorsList.size < 1) {
						btnBack.setVisible(false);
					}
					baseTable.invalidate();
					baseTable.pack();
				}
			}
		});
		// Actors start visible, so this hides the back button and empties the stack until a
		// sub-view is pushed.
		if (btnBack.isVisible()) {
			btnBack.setVisible(false);
			backActorsList.clear();

		}

		// Large devices (diagonal of 7 or more) get a taller dialog. Height is width × 0.74 ×
		// coef, capped at the stage height; width 880 with coef 1.2 gives 781.4, which is clamped
		// to 720 on a 720-high stage.
		float coef;
		if (Global.DEVICE_DIAGONAL >= 7)
			coef = 1.2f;
		else
			coef = 1f;
		float height_ = 0.74f * coef;
		float height = width * height_;
		if (height > SimpleScreen.uiStage.getHeight())
			height = SimpleScreen.uiStage.getHeight();
		// mainCont takes the computed size and is centred on the stage.
		mainCont.setSize(width, height);

		mainCont.setPosition(SimpleScreen.uiStage.getWidth() / 2,
				SimpleScreen.uiStage.getHeight() / 2, Align.center);

		mainCont.addActor(baseTable);

		baseTable.setFillParent(true);
		Drawable bg = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
		baseTable.setBackground(bg);

		// Thin spacer row above the tab row.
		baseTable.add().size(btnCloseWidth * 0.04f).row();
		// Back button height keeps the drawable's aspect ratio: its width is 0.9 × btnCloseWidth,
		// scaled by the button's own height-to-width ratio.
		baseTable
				.add(btnBack)
				.size(btnCloseWidth * 0.9f,
						btnCloseWidth * 0.9f / btnBack.getWidth()
								* btnBack.getHeight()).expandX().left()
				.padLeft(btnCloseWidth * 0.1f).padRight(btnCloseWidth * 0.1f);

		// Style for the search field: grey text while unfocused, black while focused.
		CalTextField.TextFieldStyle calTextFieldStyle = new CalTextField.TextFieldStyle();
		calTextFieldStyle.font = SimpleScreen.getFontTextField();
		calTextFieldStyle.fontColor = Color.GRAY;
		calTextFieldStyle.focusedFontColor = Color.BLACK;
		calTextFieldStyle.background = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
		calTextFieldStyle.cursor = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_CURSOR);
		calTextFieldStyle.selection = SimpleScreen.uiStage.frismoSkin
				.getDrawable("blackPixel");
		calTextFieldStyle.androidKeyboardNumericalOnly = false;
		calTextFieldStyle.androidKeyboardAutoCorrect = true;
		calTextFieldStyle.androidKeyboardTextSuggestions = true;

		// The prompt string is both the field's starting text and its message text; the focus
		// listener in initJoinMainTable clears it when the field gains focus with the prompt still
		// in it.
		searchClanByName = new CalTextField(LanguagesManager.getInstance().getString("plz_input_txt_"),
				calTextFieldStyle, IsoGame.$().androidTextInputInterface);
		searchClanByName.setMaxLength(50);
		searchClanByName.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Touching the field opens the on-screen keyboard and sets the length limit again;
				// returning true claims the touch so touchUp is delivered to this listener.
				searchClanByName.getOnscreenKeyboard().show(true);
				searchClanByName.setMaxLength(50);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

			}
		});

		// One style shared by the name and required-level fields: black text, grey when disabled.
		CalTextField.TextFieldStyle calTextFieldStyle1 = new CalTextField.TextFieldStyle();
		calTextFieldStyle1.font = SimpleScreen.getFontTextField();
		calTextFieldStyle1.fontColor = Color.BLACK;
		calTextFieldStyle1.focusedFontColor = Color.BLACK;
		calTextFieldStyle1.disabledFontColor = Color.GRAY;
		calTextFieldStyle1.background = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
		calTextFieldStyle1.cursor = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_CURSOR);
		calTextFieldStyle1.selection = SimpleScreen.uiStage.frismoSkin
				.getDrawable("blackPixel");
		calTextFieldStyle1.androidKeyboardNumericalOnly = false;
		calTextFieldStyle1.androidKeyboardAutoCorrect = true;
		calTextFieldStyle1.androidKeyboardTextSuggestions = true;

		clanNameTextField = new CalTextField("",
				calTextFieldStyle1, IsoGame.$().androidTextInputInterface);
		clanNameTextField.setMaxLength(CLAN_NAME_MAX_LENGTH);
		clanNameTextField.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				clanNameTextField.getOnscreenKeyboard().show(true);
				clanNameTextField.setMaxLength(CLAN_NAME_MAX_LENGTH);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

			}
		});

		// Required level accepts at most five characters as typed; validateInputData also rejects
		// values above 100.
		requiredLevelTextField = new CalTextField("",
				calTextFieldStyle1, IsoGame.$().androidTextInputInterface);
		requiredLevelTextField.setMaxLength(5);
		requiredLevelTextField.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				requiredLevelTextField.getOnscreenKeyboard().show(true);
				requiredLevelTextField.setMaxLength(5);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

			}
		});

		// Style for the multi-line description box.
		CalTextArea.TextAreaStyle calTextAreaStyle = new CalTextArea.TextAreaStyle();
		calTextAreaStyle.font = SimpleScreen.getFontTextField();
		calTextAreaStyle.fontColor = Color.BLACK;
		calTextAreaStyle.focusedFontColor = Color.BLACK;
		calTextAreaStyle.disabledFontColor = Color.BLACK;
		calTextAreaStyle.background = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
		calTextAreaStyle.cursor = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_CURSOR);
		calTextAreaStyle.selection = SimpleScreen.uiStage.frismoSkin
				.getDrawable("blackPixel");
		calTextAreaStyle.androidKeyboardNumericalOnly = false;
		calTextAreaStyle.androidKeyboardAutoCorrect = true;
		calTextAreaStyle.androidKeyboardTextSuggestions = true;

		clanDescTextArea = new CalTextArea("",
				calTextAreaStyle, IsoGame.$().androidTextInputInterface);
		clanDescTextArea.setMaxLength(CLAN_DESC_MAX_LENGTH);
		clanDescTextArea.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				clanDescTextArea.getOnscreenKeyboard().show(true);
				clanDescTextArea.setMaxLength(CLAN_DESC_MAX_LENGTH);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

			}
		});

		// Membership at build time fixes the tab set and the form mode: members get My clan,
		// Search and Inbox with a save-only form, and others get Join, Create and Inbox with the
		// full create form.
		if (UserDataManager.$().userData.clanData != null) {
			initJoinedView();
			initJoinedView = true;

			initCreateMainTable(false);

		} else {
			initUnJoinedView();
			initJoinedView = false;

			initCreateMainTable(true);

		}

		// Built after the text fields and tab row, because the join table puts searchClanByName in
		// a cell and adds a listener to it.
		initJoinMainTable();

		initFlagIconsTable();

		initInboxMainTable();

		// flagImage still refers to defaultFlagImage here, so this sets the scaling on the image
		// that the form already shows.
		flagImage.setScaling(Scaling.fit);

		mainClanInfoTable.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));

		// Empty cell sized like the back button that closes the tab row, leaving five columns for
		// the content cell below.
		baseTable
				.add()
				.size(btnCloseWidth,
						btnCloseWidth / btnBack.getWidth() * btnBack.getHeight())
				.expandX().padLeft(btnCloseWidth * 0.3f).row();

		// Content cell spans the five tab-row columns. Its height is 74% of the dialog height, and
		// 7% more on large devices: 720 gives 532.8, or 570.1 when the diagonal is 7 or more.
		cell = baseTable
				.add()
				.size(0.9f * width,
						(Global.DEVICE_DIAGONAL >= 7 ? 1.07f : 1f)
								* (height * 0.74f)).fill().colspan(5).top()
				.padTop(width * 0.01f);
		// Trailing cell that takes up spare vertical space in the last row.
		baseTable.add().expandY();
		// Packing sets baseTable's size, so getRight and getTop below return real bounds for the
		// close button.
		baseTable.pack();

		// Close button width is btnCloseWidth, with height scaled to keep the drawable's aspect
		// ratio.
		btnClose.setSize(btnCloseWidth,
				btnCloseWidth / btnClose.getWidth() * btnClose.getHeight());
		btnClose.setPosition(baseTable.getRight(), baseTable.getTop(),
				Align.topRight);

		mainCont.addActor(btnClose);

		// The empty-inbox label fills its wrapper and stays centred.
		emptyLabelTable.add(emptyText).expand().fill().center();
		emptyText.setFontScale(0.5f);
		clanNameWarningHint.setFontScale(0.5f);
		clanDescWarningHint.setFontScale(0.5f);
		clanRequiredLevelWarningHint.setFontScale(0.5f);
	}

	/**
	 * Returns the shared dialog, building a new one when none exists or when membership changed
	 * since the current one was built. For example, a user who just joined a clan gets a fresh
	 * instance with the member tabs, because the old instance's tabs and form mode cannot change
	 * after construction.
	 */
	public static ClanDialog $() {
		if (instance == null
				|| (UserDataManager.$().userData.clanData != null && !instance.initJoinedView)
				|| (UserDataManager.$().userData.clanData == null && instance.initJoinedView)) {
			instance = new ClanDialog();
		}
		return instance;
	}

	/**
	 * Detaches the current dialog from its parent and drops the reference, so the next $() call
	 * builds a new one.
	 */
	public static void setInstanceNull() {
		if (instance != null)
			instance.remove();
		instance = null;
	}

	/**
	 * Adds the dialog to the stage once per opening and picks the first view. Members land on
	 * their clan details; others land on the Join tab, which starts a clan fetch. The search box
	 * is reset to its prompt text each time.
	 */
	public void show() {
		if (!isOpened) {
			isOpened = true;
			SimpleScreen.uiStage.addActor(this);
			if (UserDataManager.$().userData.clanData != null) {

				// setChecked fires only a change event, not the tabs' ClickListeners, so the view
				// for the tab is opened by a direct call.
				radioBtnMyChatRoom.setChecked(true);
				initClanInfoTable(UserDataManager.$().userData.clanData, false);

			} else {
				radioBtnJoin.setChecked(true);
				// joinClickListener only acts when the button is checked, so the tab is checked
				// first.
				joinClickListener(radioBtnJoin);
			}

			if (searchClanByName != null) {
				searchClanByName.setText(LanguagesManager.getInstance().getString("plz_input_txt_"));
			}

			// Label scale is set on every show, so each opening uses the same tab text size.
			radioBtnJoin.getLabel().setFontScale(0.6f);
			radioBtnCreate.getLabel().setFontScale(0.6f);
			radioBtnInbox.getLabel().setFontScale(0.6f);
			radioBtnSearch.getLabel().setFontScale(0.6f);
			radioBtnMyChatRoom.getLabel().setFontScale(0.6f);

			super.show();
		}
	}

	/**
	 * Static so callers can ask without creating an instance; false when no dialog exists.
	 */
	public static boolean isOpened() {
		return instance != null ? instance.isOpened : false;
	}

	/**
	 * Static so inner listeners and other classes can close the current dialog; does nothing when
	 * there is no instance.
	 */
	public static void close_() {
		if (instance != null) {
			instance.close();
		}
	}

	/**
	 * Only acts on an opened dialog. Emptying the content cell means the next show's tab handler
	 * finds a different actor there, so it rebuilds its view and fetches again.
	 */
	@Override
	public void dispose() {
		if (isOpened) {
			cell.setActor(null);
			hideKeyboard();
			remove();
			isOpened = false;
		}
	}

	/**
	 * Closes the keyboard for all four inputs; called before any tab switch, so a keyboard opened
	 * for one view does not stay over another.
	 */
	private void hideKeyboard() {
		searchClanByName.getOnscreenKeyboard().show(false);
		clanNameTextField.getOnscreenKeyboard().show(false);
		clanDescTextArea.getOnscreenKeyboard().show(false);
		requiredLevelTextField.getOnscreenKeyboard().show(false);

	}

	/**
	 * Builds the member tab set: My clan, Search and Inbox, placed in the tab row after the back
	 * button. Search reuses the join view through joinClickListener with its own button, and the
	 * inbox handler here does not mark messages as seen.
	 */
	private void initJoinedView() {
		radioBtnMyChatRoom.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin
				.getColor("white");
		radioBtnSearch.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin
				.getColor("white");

		// Rebuilds the clan view from the user's current clan data on each click, with no back
		// step.
		radioBtnMyChatRoom.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					initClanInfoTable(UserDataManager.$().userData.clanData,
							false);
				}
			}
		});
		radioBtnSearch.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					joinClickListener(radioBtnSearch);
				}
			}
		});

		radioBtnInbox.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					inboxClickListener();
				}
			}
		});
		baseTable.add(radioBtnMyChatRoom).size(radioBtnWidth, radioBtnHeight)
				.padRight(btnCloseWidth * 0.1f);
		baseTable.add(radioBtnSearch).size(radioBtnWidth, radioBtnHeight)
				.padRight(btnCloseWidth * 0.1f);
		baseTable.add(radioBtnInbox).size(radioBtnWidth, radioBtnHeight);

	}

	/**
	 * Builds the non-member tab set: Join, Create and Inbox. Opening the inbox here also marks its
	 * messages as seen in MessageLogManager.
	 */
	private void initUnJoinedView() {
		radioBtnJoin.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin
				.getColor("white");
		radioBtnCreate.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin
				.getColor("white");
		radioBtnJoin.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					joinClickListener(radioBtnJoin);
				}
			}
		});
		radioBtnCreate.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					// Creating a clan needs a building flag from the game stage. Without it the
					// user gets a toast and the Join tab is checked again; checking it this way
					// does not call joinClickListener, so the content cell keeps whatever it
					// showed.
					if (GameStage.roInstance.canCreateClan) {
						createClickListener();
					} else {
						Toast.showToastUsingKey("not_have_clan_building");
						radioBtnJoin.setChecked(true);
					}
				}
			}
		});
		radioBtnInbox.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					hideKeyboard();
					inboxClickListener();
					MessageLogManager.$().hasSeenInboxMessages = true;
				}
			}
		});

		baseTable.add(radioBtnJoin).size(radioBtnWidth, radioBtnHeight)
				.padRight(btnCloseWidth * 0.1f);
		baseTable.add(radioBtnCreate).size(radioBtnWidth, radioBtnHeight)
				.padRight(btnCloseWidth * 0.1f);
		baseTable.add(radioBtnInbox).size(radioBtnWidth, radioBtnHeight);

	}

	/**
	 * Builds the flag grid. Clicking a flag stores its image and id, puts it in the form's flag
	 * cell, and returns to the view that Browse pushed. Cells are 9% of rowWidth with 4% spacing,
	 * so a rowWidth of 739.2 gives cells of 66.5 spaced 29.6 apart.
	 */
	private void initFlagIconsTable() {
		flagIconsTable.clear();
		flagIconsTable.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));

		for (int i = 1; i < FLAG_COUNT; i++) {
			Image image = new Image(GameScreen.uiStage.frismoSkin, "chat/flag-"
					+ i);
			image.setScaling(Scaling.fit);

			if (i % COLUMN_SPAN == 0)
				flagIconsTable.add(image).size(rowWidth * 0.09f)
						.space(rowWidth * 0.04f).row();
			else
				flagIconsTable.add(image).size(rowWidth * 0.09f)
						.space(rowWidth * 0.04f);
			// Copied into a final local so each listener keeps its own flag number rather than the
			// loop variable.
			final int imageId = i;
			image.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (event.getPointer() == 0) {
						// A new Image is made on each pick, so the default flag image is never
						// changed and can be reused by the next fresh form.
						flagImage = new Image(
								SimpleScreen.uiStage.frismoSkin
										.getDrawable("chat/flag-" + imageId));
						flagImage.setScaling(Scaling.fit);
						clanFlagId = String.valueOf(imageId);

						flagImageCell.setActor(flagImage);
						// Relies on Browse having pushed the form onto backActorsList; the pop
						// brings the form back with the new flag shown.
						cell.setActor(backActorsList.removeIndex(backActorsList.size - 1));
						if (backActorsList.size < 1) {
							btnBack.setVisible(false);
						}
						baseTable.invalidate();
						baseTable.pack();
					}
				}

			});
		}
	}

	/**
	 * Rebuilds the create/edit form in three columns: label, input, warning hint. In create mode
	 * it adds a name row and a coin-priced Create button. In edit mode it has no name row and a
	 * Save button that calls editClan. Expanding spacer rows at the top and bottom centre the form
	 * vertically.
	 */
	private void initCreateMainTable(final boolean createMode) {
		mainCreateTable.clear();
		mainCreateTable.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));
		// A local group, separate from the tab group field, that makes the two access-type buttons
		// exclusive; the first one added, "anyone can join", starts checked, which matches the
		// default clanTypeValue of 1.
		ButtonGroup<TextButton> radioButtons = new ButtonGroup<TextButton>();

		Label clanSymbolText = new Label(LanguagesManager.getInstance().getString("symbol") + ":",
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanSymbolText.setFontScale(0.5f);
		Label clanDescText = new Label(LanguagesManager.getInstance().getString("description") + ":",
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanDescText.setFontScale(0.5f);
		Label chatRoomTypeText = new Label(LanguagesManager.getInstance().getString("clan_type") + ":",
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		chatRoomTypeText.setFontScale(0.5f);
		Label requiredLevelText = new Label(LanguagesManager.getInstance().getString("required_level") + ":",
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		requiredLevelText.setFontScale(0.5f);

		// Message texts appear only while the inputs are empty; the required level shows "0" as
		// its hint.
		clanNameTextField.setMessageText(LanguagesManager.getInstance().getString("clan_name_small"));
		requiredLevelTextField.setMessageText("0");
		clanDescTextArea.setMessageText(LanguagesManager.getInstance().getString("description"));

		TextButton anyoneCanJoin = new TextButton(LanguagesManager.getInstance().getString("anyone_can_join"), 
				new TextButton.TextButtonStyle(
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				SimpleScreen.getNormalOriginal()));
		TextButton inviteOnly = new TextButton(LanguagesManager.getInstance().getString("invite_only"), 
				new TextButton.TextButtonStyle(
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				SimpleScreen.getNormalOriginal()));

		radioButtons.add(anyoneCanJoin);
		radioButtons.add(inviteOnly);
		anyoneCanJoin.getLabel().setFontScale(0.5f);
		inviteOnly.getLabel().setFontScale(0.5f);

		anyoneCanJoin.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					clanTypeValue = 1;
				}
			}
		});
		inviteOnly.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					clanTypeValue = 2;
				}
			}
		});

		TextButton browseBtn = new TextButton(LanguagesManager.getInstance().getString("browse"), 
				new TextButton.TextButtonStyle(
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				null, SimpleScreen.getNormalOriginal()));
		browseBtn.getLabel().setFontScale(0.5f);

		browseBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					// Pushes the form onto the back stack before showing the flag grid, so a flag
					// click or the back button returns to it with the entered text intact.
					backActorsList.add(cell.getActor());
					btnBack.setVisible(true);
					cell.setActor(flagIconsTable);
					baseTable.invalidate();
					baseTable.pack();
				}
			}
		});

		// All three hints start hidden and show only after a failed validation.
		clanNameWarningHint.setVisible(false);
		clanDescWarningHint.setVisible(false);
		clanRequiredLevelWarningHint.setVisible(false);

		clanNameWarningHint.setFontScale(0.5f);
		clanDescWarningHint.setFontScale(0.5f);
		clanRequiredLevelWarningHint.setFontScale(0.5f);

		// Spacing and button sizes derive from rowWidth; 739.2 gives spacing of about 3.7 and a
		// button unit of 133.1.
		float space = rowWidth * 0.005f;
		float textBtnWidth = rowWidth * 0.18f;

		mainCreateTable.add().expandY().row();

		if (createMode) {
			Label clanNameText = new Label(LanguagesManager.getInstance().getString("clan_name_small") + ":",
					new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
							GameScreen.uiStage.frismoSkin
									.getColor("darkBrown")));
			clanNameText.setFontScale(0.5f);
			mainCreateTable.add(clanNameText).right().top().spaceRight(space);
			mainCreateTable
					.add(clanNameTextField)
					.left()
					.spaceBottom(space)
					.width(rowWidth * 0.5f)
					.height(
							0.7f * textBtnWidth
									/ 2);
			mainCreateTable.add(clanNameWarningHint).spaceLeft(space / 3)
					.height(0.7f * textBtnWidth / 2).spaceBottom(space).row();
		}

		// Every rebuild resets the chosen flag to 1 and shows the default image.
		clanFlagId = "1";
		mainCreateTable.add(clanSymbolText).right().top().spaceRight(space);
		
		hGroup = new Table(SimpleScreen.uiStage.frismoSkin);
		flagImageCell = hGroup.add(defaultFlagImage).size(0.9f * textBtnWidth/2).padRight(space/2);
		hGroup.add(browseBtn).size(0.9f * textBtnWidth, 0.64f * textBtnWidth / 2);
		
		mainCreateTable.add(hGroup).top().spaceBottom(space).row();
		
		mainCreateTable.add(clanDescText).right().top().spaceRight(space);

		mainCreateTable.add(clanDescTextArea).left().spaceBottom(space)
				.width(rowWidth * 0.5f).height(0.7f * textBtnWidth);

		mainCreateTable.add(clanDescWarningHint).spaceLeft(space / 3)
				.spaceBottom(space).height(0.8f * textBtnWidth).row();

		mainCreateTable.add(chatRoomTypeText).right().top().spaceRight(space);
		
		mainCreateTable.add(anyoneCanJoin).left().spaceBottom(space)
				.width(1.6f * textBtnWidth).height(0.74f * textBtnWidth / 2);
		// The negative left pad pulls the second access button back by 16% of the dialog width so
		// the two sit side by side.
		mainCreateTable.add(inviteOnly).left().spaceBottom(space)
				.padLeft(-width * 0.16f).width(1.2f * textBtnWidth)
				.height(0.74f * textBtnWidth / 2).row();
		
		mainCreateTable.add(requiredLevelText);
		mainCreateTable
				.add(requiredLevelTextField)
				.left()
				.spaceBottom(space)
				.width(rowWidth * 0.1f)
				.height(
						0.7f * textBtnWidth
								/ 2);
		// The required-level hint is pulled left by 37% of the stage width to sit beside the short
		// level field.
		mainCreateTable.add(clanRequiredLevelWarningHint).padLeft(-SimpleScreen.uiStage.getWidth()*0.37f).row();

		if (createMode) {
			// The button label shows the coin cost read from config data when the form is built.
			Label coinText = new Label(""
					+ UserDataManager.$().userData.configData.createClanCoins,
					new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
							GameScreen.uiStage.frismoSkin.getColor("white")));
			Image coinImg = new Image(
					SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
			coinImg.setScaling(Scaling.fit);

			Button createClanBtn = new Button(SimpleScreen.uiStage.frismoSkin
					.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
					SimpleScreen.uiStage.frismoSkin
							.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
			createClanBtn.add(coinImg).size(rowWidth * 0.05f)
					.padTop(rowWidth * 0.006f).padBottom(rowWidth * 0.006f);
			createClanBtn.add(coinText).padLeft(rowWidth * 0.02f)
					.padRight(rowWidth * 0.026f);

			createClanBtn.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (event.getPointer() == 0) {
						// Inputs are validated before any coin check, so a bad form costs nothing
						// and only shows its hints.
						boolean allDataIsValid = validateInputData(true);
						if (allDataIsValid) {

							AvailableFundsSpendingManager.checkForFundAvailability(
									AvailableFundsSpendingManager.FUND_TYPE_COIN,
									UserDataManager.$().userData.configData.createClanCoins,
									true,
									new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
										@Override
										public void hasSufficientFunds() {
											// Coins are deducted by claiming a negative amount
											// equal to the creation cost before the create request
											// is sent, so the deduction does not depend on the
											// request's outcome.
											ActionManager.$().doAction(
													ActionManager.ACTION_CLAIM_COIN_INT,
													-UserDataManager.$().userData.configData.createClanCoins,
													false);
											// The access type is sent as a string here, while
											// editClan receives it as an int; all text inputs are
											// trimmed.
											ClanManager
													.$()
													.createClan(
															clanNameTextField.getText().trim(),
															clanFlagId,
															clanDescTextArea.getText().trim(),
															"" + clanTypeValue,
															requiredLevelTextField.getText().trim());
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
				}
			});

			mainCreateTable.add(createClanBtn)
					.padLeft(SimpleScreen.uiStage.getWidth() * 0.2f).space(space)
					.colspan(2).row();
		} else {
			TextButton saveClanBtn = new TextButton(LanguagesManager.getInstance().getString("save"), 
					new TextButton.TextButtonStyle(
					SimpleScreen.uiStage.frismoSkin
							.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
					SimpleScreen.uiStage.frismoSkin
							.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
					null, SimpleScreen.getNormalOriginal()));

			saveClanBtn.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (event.getPointer() == 0) {
						// Validation skips the name, which cannot be edited; the saved values are
						// flag, description, access type and level.
						boolean allDataIsValid = validateInputData(false);
						if (allDataIsValid) {
							ClanManager.$().editClan(
									clanFlagId,
									clanDescTextArea.getText().trim(),
									clanTypeValue,
									requiredLevelTextField.getText().trim());
						}
					}
				}
			});

			mainCreateTable.add(saveClanBtn).space(space).colspan(2)
					.size(1.2f * textBtnWidth, 0.8f * textBtnWidth / 2).row();
		}

		mainCreateTable.add().expandY().row();
	}

	/**
	 * Checks every field and updates its hint, without stopping at the first failure, so the user
	 * sees every problem at once. The name is checked only in create mode. The level message
	 * changes with the failure: "" gives required, "abc" gives should-be-a-number, "150" gives the
	 * max-level message with 100, and "20" passes. Returns true only when all checked fields pass.
	 */
	private boolean validateInputData(boolean createMode) {
		boolean clanNameValueIsValid = true;
		boolean clanDescriptionValueIsValid = true;
		boolean clanRequiredLevelValueIsValid = true;

		if (createMode) {
			if (clanNameTextField.getText().trim().length() <= 0) {
				clanNameWarningHint.setVisible(true);
				clanNameValueIsValid = false;
			} else {
				clanNameWarningHint.setVisible(false);
			}
		}
		if (clanDescTextArea.getText().trim().length() <= 0) {
			clanDescWarningHint.setVisible(true);
			clanDescriptionValueIsValid = false;
		} else {
			clanDescWarningHint.setVisible(false);
		}
		String requiredLevelStr = requiredLevelTextField.getText().trim();
		if (requiredLevelStr.length() <= 0) {
			clanRequiredLevelWarningHint.setVisible(true);
			clanRequiredLevelWarningHint.setText(LanguagesManager.getInstance().getString("required_field"));
			clanRequiredLevelValueIsValid = false;
		} else if (!Utils.isInteger(requiredLevelStr)) {
			clanRequiredLevelWarningHint.setVisible(true);
			clanRequiredLevelWarningHint.setText(LanguagesManager.getInstance().getString("should_be_a_number"));
			clanRequiredLevelValueIsValid = false;
		} else if (Integer.valueOf(requiredLevelStr) > 100) {
			clanRequiredLevelWarningHint.setVisible(true);
			clanRequiredLevelWarningHint.setText(String.format(LanguagesManager.getInstance().getString("max_level"), 100));
			clanRequiredLevelValueIsValid = false;
		} else {
			clanRequiredLevelWarningHint.setVisible(false);
		}

		// Same as all three flags being true.
		return !(!clanNameValueIsValid || !clanDescriptionValueIsValid || !clanRequiredLevelValueIsValid);
	}

	/**
	 * Shows a clan's header and member list in the content cell. With isVisibleBackButton the
	 * previous view is pushed so Back returns to it; otherwise the stack is emptied, as for a tab
	 * switch. The pending popups are placed after the pack because their positions come from the
	 * laid-out rows.
	 */
	private void initClanInfoTable(ClanData clanData, boolean isVisibleBackButton) {
		// Clears the search box.
		searchClanByName.setText("");
		mainClanInfoTable.clearChildren();
		clanMemberItemsTable.clearChildren();

		mainClanInfoTable.add(initClanInfoRow(clanData)).row();
		mainClanInfoTable.add(clanInfoScrollPane).expand().fill();
		for (ClanMemberData data : clanData.getMembersDataList()) {
			initClanMemberItemRow(clanData, data);
		}
		// Trailing expanding cell keeps member rows at the top of the scroll area.
		clanMemberItemsTable.add().expandY();

		// Must come before cell.setActor, because that call replaces the actor being saved.
		if (isVisibleBackButton) {
			backActorsList.add(cell.getActor());
		}
		cell.setActor(mainClanInfoTable);
		baseTable.invalidate();
		baseTable.pack();

		if (isVisibleBackButton) {
			btnBack.setVisible(true);
		} else {
			btnBack.setVisible(false);
			backActorsList.clear();
		}
		// Place each member's popup next to its row once the layout is known.
		for (int i = arrayCoupleList.size - 1; i >= 0; i--) {
			Couple couple = arrayCoupleList.get(i);
			// The popup's top-left goes to the row's horizontal centre plus 10% of rowWidth at the
			// row's top edge, in the member table's coordinates; a row centred at 370 with
			// rowWidth 739.2 puts it at x 443.9.
			couple.first.setPosition(
					couple.second.getX(Align.center) + rowWidth * 0.1f,
					couple.second.getY(Align.top), Align.topLeft);
			// Walking from the end lets entries be removed by index without skipping any; freeing
			// a pair runs its reset, which drops both actor references.
			arrayCoupleList.removeIndex(i);
			couplePool.free(couple);
		}
	}

	/**
	 * Builds the search row, centred between two expanding cells, above the clan list, which spans
	 * all four columns. The search button sends the field's text to the server only when it is
	 * non-empty, then closes the keyboard.
	 */
	private void initJoinMainTable() {

		mainJoinTable.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));

		mainJoinTable.add().expandX();
		searchClanByName.setMessageText(LanguagesManager.getInstance().getString("plz_input_txt_"));
		// Gaining focus while the field still holds the prompt text clears it, so the user types
		// into an empty field.
		searchClanByName.addListener(new FocusListener() {
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor,
					boolean focused) {
				if (focused
						&& searchClanByName.getText().trim()
								.equals(LanguagesManager.getInstance().getString("plz_input_txt_"))) {
					searchClanByName.setText("");
				}
			}
		});
		// Widths here pass rowWidth through Utils.getDialogWidthPercent; the field is 0.5 of that
		// value and the button 0.9 × 0.22 of it.
		float searchBtnWidth = Utils.getDialogWidthPercent(rowWidth) * 0.22f;
		mainJoinTable
				.add(searchClanByName)
				.width(Utils.getDialogWidthPercent(rowWidth) * 0.5f)
				.height(
						searchBtnWidth
								* 0.7f
								/ 2)
				.spaceRight(0.05f * searchBtnWidth)
				.padBottom(searchBtnWidth * 0.08f)
				.padTop(searchBtnWidth * 0.08f);

		mainJoinTable
				.add(searchBtn)
				.size(0.9f * searchBtnWidth,
						searchBtnWidth * 0.7f / 2);
		mainJoinTable.add().expandX().row();

		mainJoinTable.add(joinScrollPane).colspan(4).expand().fill();

		searchBtn.getLabel().setFontScale(0.7f);
		searchBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					String text = searchClanByName.getText();
					if (text != null && !text.equals("")) {
						LoadingManager.getInstance().showLoading();
						API.searchClansByName(text, searchClanItemObserver);
						searchClanByName.getOnscreenKeyboard().show(false);
					}
				}
			}
		});

	}

	/**
	 * A spacer row 2% of the dialog width tall sits above the message list, which spans four
	 * columns.
	 */
	private void initInboxMainTable() {
		mainInboxTable.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));
		mainInboxTable.add().height(width * 0.02f).expandX()
				.row();
		mainInboxTable.add(inboxScrollPane).colspan(4).expand().fill();

	}

	/**
	 * Opens the create form only while the Create tab is checked and the form is not already
	 * shown. It resets the flag to 1 and clears all text inputs, so each visit starts blank. The
	 * access-type choice keeps its last value.
	 */
	private void createClickListener() {
		if (radioBtnCreate.isChecked() && cell.getActor() != mainCreateTable) {
			if (btnBack.isVisible()) {
				btnBack.setVisible(false);
				backActorsList.clear();
			}
			flagImage = defaultFlagImage;
			clanFlagId = "1";
			flagImageCell.setActor(flagImage);
			clanDescTextArea.setText("");
			clanNameTextField.setText("");
			requiredLevelTextField.setText("");
			searchClanByName.setText("");
			cell.setActor(mainCreateTable);
			baseTable.invalidate();
			baseTable.pack();
		}
	}

	/**
	 * Shared by the Join and Search tabs. Unless the join view is already shown, it clears the
	 * form inputs and the name and description hints, empties the back stack, shows the join
	 * table, and requests clans. The list is filled later by getRandomClanItemsObserver.
	 */
	private void joinClickListener(TextButton button) {
		if (button.isChecked() && cell.getActor() != mainJoinTable) {
			clanDescTextArea.setText("");
			clanNameTextField.setText("");
			requiredLevelTextField.setText("");
			searchClanByName.setText("");

			clanNameWarningHint.setVisible(false);
			clanDescWarningHint.setVisible(false);

			if (btnBack.isVisible()) {
				btnBack.setVisible(false);
				backActorsList.clear();
			}
			cell.setActor(mainJoinTable);

			LoadingManager.getInstance().showLoading();
			API.getClanDataAsync(getRandomClanItemsObserver);

			baseTable.invalidate();
			baseTable.pack();
		}
	}

	/**
	 * Checks the Inbox tab itself, so other code can call it to open the inbox. The list is
	 * rebuilt from the user's message log only when the inbox is not already shown.
	 */
	public void inboxClickListener() {
		radioBtnInbox.setChecked(true);
		if (cell.getActor() != mainInboxTable) {
			clanDescTextArea.setText("");
			clanNameTextField.setText("");
			requiredLevelTextField.setText("");
			searchClanByName.setText("");

			clanNameWarningHint.setVisible(false);
			clanDescWarningHint.setVisible(false);

			if (btnBack.isVisible()) {
				btnBack.setVisible(false);
				backActorsList.clear();
			}
			cell.setActor(mainInboxTable);

			inboxClanItemsTable.clearChildren();

			for (int i = 0; i < UserDataManager.$().userData.messageLogDataList
					.size(); i++) {
				initInboxClanItemRow(UserDataManager.$().userData.messageLogDataList
						.get(i));
			}
			checkForEmptyMessageList();
			baseTable.invalidate();
			baseTable.pack();
		}
	}

	/**
	 * Adds the empty-inbox label when the message list is null or empty; callers clear the list
	 * first, so the label appears at most once.
	 */
	public void checkForEmptyMessageList() {
		if (UserDataManager.$().userData.messageLogDataList == null
				|| UserDataManager.$().userData.messageLogDataList.size() <= 0) {
			inboxClanItemsTable.addActor(emptyLabelTable);
		}
	}

	/**
	 * Shows the inbox and rebuilds its rows from the message log without checking which view was
	 * showing or changing the back stack.
	 */
	public void refreshInboxView() {
		cell.setActor(mainInboxTable);
		inboxClanItemsTable.clearChildren();

		for (int i = 0; i < UserDataManager.$().userData.messageLogDataList
				.size(); i++) {
			initInboxClanItemRow(UserDataManager.$().userData.messageLogDataList
					.get(i));
		}
		baseTable.invalidate();
		baseTable.pack();
		checkForEmptyMessageList();
	}

	/**
	 * Builds one clickable clan row: flag icon, name and access text on the left, and "members
	 * count/maximum" on the right (for example "12/30"). Clicking it opens that clan's details
	 * with Back enabled.
	 */
	private void initJoinClanItemRow(final ClanData data) {

		Button table = new Button(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW_PRESSED));

		final Image icon = new Image(GameScreen.uiStage.frismoSkin,
				"chat/" + data.icon);
		icon.setScaling(Scaling.fit);

		Label clanTitleLABEL = new Label(data.name, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(),
				GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanTitleLABEL.setFontScale(0.5f);

		Label clanAccessibilityLABEL = new Label(data.getClanAccessability(),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						Color.GRAY));
		clanAccessibilityLABEL.setFontScale(0.5f);

		Label membersCountLABEL = new Label(data.getClanMembersCount() + "/"
				+ UserDataManager.$().userData.configData.maxMembersInClan,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		membersCountLABEL.setFontScale(0.5f);

		Label membersLABEL = new Label(LanguagesManager.getInstance().getString("members"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		membersLABEL.setFontScale(0.5f);

		clanTitleLABEL.setAlignment(Align.left);
		clanAccessibilityLABEL.setAlignment(Align.left);

		Table leftPart = new Table(SimpleScreen.uiStage.frismoSkin);
		leftPart.add(clanTitleLABEL).left().row();
		leftPart.add(clanAccessibilityLABEL).left();

		VerticalGroup rightPart = new VerticalGroup();
		rightPart.addActor(membersLABEL);
		rightPart.addActor(membersCountLABEL);

		table.add(icon).size(rowWidth * 0.08f).padLeft(rowWidth * 0.01f)
				.padRight(rowWidth * 0.02f);
		table.add(leftPart).left().expandX();
		table.add(rightPart).padRight(rowWidth * 0.012f);

		// The container fixes each row to rowWidth so every entry in the vertical list lines up.
		Container tableContainer = new Container<Button>(table);
		tableContainer.width(rowWidth);
		tableContainer.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					initClanInfoTable(data, true);
				}
			}
		});
		tableContainer.padBottom(rowWidth * 0.006f);
		joinClanItemsTable.addActor(tableContainer);
	}

	/**
	 * Builds one invite row: sender and clan icon with name on the left, the message text in the
	 * middle, and Accept/Reject buttons on the right, which hand the message to MessageLogManager.
	 * Rows are rowWidth/6.5 tall, about 113.7 for 739.2.
	 */
	private void initInboxClanItemRow(final MessageLogData data) {
		TextButton acceptBtn = new TextButton("Accept",
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		acceptBtn.getLabel().setFontScale(0.5f);
		TextButton rejectBtn = new TextButton("Reject",
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_RED),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_RED_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		rejectBtn.getLabel().setFontScale(0.5f);
		ClickListener acceptBtnClickListener = new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					MessageLogManager.$().acceptButtonOnClick(data);
				}
			}
		};

		ClickListener rejectBtnClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					MessageLogManager.$().rejectButtonOnClick(data);
				}
			}
		};
		acceptBtn.addListener(acceptBtnClickListener);
		rejectBtn.addListener(rejectBtnClickListener);
		// Every message shown here must carry clan details in extra, because the cast fails for
		// any other type.
		final ClanDataForMessage extra = (ClanDataForMessage) data.extra;

		Table table = new Table(SimpleScreen.uiStage.frismoSkin);
		table.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
		final Image icon = new Image(GameScreen.uiStage.frismoSkin,
				"chat/" + extra.clanIcon);

		Label username = new Label(data.senderName, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(),
				GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		username.setFontScale(0.5f);

		Label clanName = new Label(extra.clanName, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), Color.GRAY));
		clanName.setFontScale(0.5f);

		Label clanDesc = new Label(data.message, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(),
				GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanDesc.setFontScale(0.5f);

		username.setAlignment(Align.left);
		clanName.setAlignment(Align.left);

		Table t = new Table(SimpleScreen.uiStage.frismoSkin);
		t.add(icon).size(rowWidth * 0.05f).padRight(rowWidth * 0.02f);
		t.add(clanName);

		Table leftPart = new Table(SimpleScreen.uiStage.frismoSkin);
		leftPart.add(username).left().row();
		leftPart.add(t);

		Table rightPart = new Table();
		rightPart.add(acceptBtn).row();
		rightPart.add(rejectBtn).padTop(width * 0.01f);

		acceptBtn.padLeft(width * 0.05f);
		acceptBtn.padRight(width * 0.05f);
		rejectBtn.padLeft(width * 0.05f);
		rejectBtn.padRight(width * 0.05f);

		table.add(leftPart).left().expandX().padLeft(rowWidth * 0.012f);
		table.add(clanDesc).width(rowWidth * 0.5f).center().expandX();
		table.add(rightPart).padRight(rowWidth * 0.012f);

		Container tableContainer = new Container<Table>(table);
		tableContainer.width(rowWidth).height(rowWidth / 6.5f);
		tableContainer.padBottom(rowWidth * 0.006f);
		// The row is added only while the message log has entries.
		if(UserDataManager.$().userData.messageLogDataList.size() > 0)
			inboxClanItemsTable.addActor(tableContainer);
	}

	/**
	 * Builds one member row: level number drawn over an icon, name and role. It also builds the
	 * member's action popup and queues it for placement. The popup's buttons depend on the
	 * viewer's role in the clan compared with the member's role.
	 */
	private void initClanMemberItemRow(final ClanData clanData,
			final ClanMemberData data) {

		Button table = new Button(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW_PRESSED));

		final Image icon = new Image(
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_EXP_NOICON));
		icon.setScaling(Scaling.fit);
		Container iconContainer = new Container<Image>(icon);
		Table iconContainerTable = new Table();
		iconContainer.size(rowWidth * 0.08f);
		Label memberLevelLABEL = new Label("" + data.level,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						Color.WHITE));
		memberLevelLABEL.setFontScale(0.6f);
		memberLevelLABEL.setAlignment(Align.center);

		// The negative top pad lifts the icon by 0.8% of rowWidth within the stack.
		iconContainerTable.add(iconContainer).padTop(rowWidth * (-0.008f));

		// The Stack draws the level label on top of the icon at the same size.
		Stack stack = new Stack();
		stack.add(iconContainerTable);
		stack.add(memberLevelLABEL);

		Label memberNameLABEL = new Label(data.name,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		memberNameLABEL.setFontScale(0.6f);

		String role = data.role;
		// Only the co-owner role is translated; other roles are shown as the raw value.
		if (role.equals("co_owner"))
			role = LanguagesManager.getInstance().getString("co_owner");
		Label memberGradeInClanLABEL = new Label(role, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), Color.GRAY));
		memberGradeInClanLABEL.setFontScale(0.6f);

		memberNameLABEL.setAlignment(Align.left);
		memberGradeInClanLABEL.setAlignment(Align.left);

		Table leftPart = new Table(SimpleScreen.uiStage.frismoSkin);
		leftPart.add(memberNameLABEL).left().row();
		leftPart.add(memberGradeInClanLABEL).left();

		table.add(stack).padLeft(rowWidth * 0.01f).padRight(rowWidth * 0.02f);
		table.add(leftPart).left().expandX();
		// Packing gives the row its size before it goes into the list.
		table.pack();

		clanMemberItemsTable.add(table).width(rowWidth)
				.padBottom(rowWidth * 0.006f).row();

		final Group popupGroup = new Group();
		// Swallow every event on the popup so it doesn't reach the dialog.
		popupGroup.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});
		
		// Tapping a row whose popup is open removes the popup and stops the event, so the dialog's
		// own touch listener does not also act; the click listener then clears currentPopup.
		table.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (event.getPointer() == 0 && currentPopup!= null) {
					if(currentPopup == popupGroup){
						event.stop();
						currentPopup.remove();
					}
				}
				return false;
			}
		});

		// Toggles the popup. The first click records the position set by initClanInfoTable. Each
		// opening restores it, attaches the popup to the member table so its origin can be
		// converted through the scroll pane into baseTable coordinates, then moves it to baseTable
		// so it is drawn above the list and outside the scroll pane's clipped area.
		table.addListener(new ClickListener() {
			
			Vector2 popupPosition;
			boolean firstTime = true;

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					if(firstTime){
						firstTime = false;
						popupPosition = new Vector2(popupGroup.getX(), popupGroup.getY());
					}
					if (currentPopup != null && currentPopup == popupGroup) {
						currentPopup = null;
					} else {
						popupGroup.setPosition(popupPosition.x, popupPosition.y);
						clanMemberItemsTable.addActor(popupGroup);
						Vector2 vec = popupGroup.localToAscendantCoordinates(baseTable, new Vector2(0, 0));
						popupGroup.setPosition(vec.x, vec.y);
						baseTable.addActor(popupGroup);
						currentPopup = popupGroup;
					}
				}
			}
		});

		// Popup height starts at 12% of rowWidth and grows by one button height for each extra
		// button; buttons are 20% by 5% of rowWidth.
		Table popupTable = new Table(SimpleScreen.uiStage.frismoSkin);
		float popupHeight = rowWidth * 0.12f;
		float btnWith = rowWidth * 0.20f;
		float btnHeight = rowWidth * 0.05f;

		popupGroup.addActor(popupTable);
		popupTable.setFillParent(true);
		popupTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CLAN_POPUP));

		// The viewer's own row gets only a "YOU" label.
		if (!data.userId.equals(UserDataManager.$().userData.id)) {
			if (ClanManager.$().isOwner(clanData)) {
				if (data.role.equals("co_owner")) {
					addVisitButton(data, popupTable, btnWith, btnHeight);
					addDemoteButton(clanData, data, popupTable, btnWith,
							btnHeight);
					addKickButton(clanData, data, popupTable, btnWith, btnHeight);
					addBanButton(clanData, data, popupTable, btnWith, btnHeight);
					// An owner viewing a co-owner or member gets four buttons: with rowWidth 739.2
					// the height is 88.7 + 4 × 37.0 = 236.5.
					popupHeight += 4 * btnHeight;
				} else if (data.role.equals("member")) {
					addVisitButton(data, popupTable, btnWith, btnHeight);
					addPromoteButton(clanData, data, popupTable, btnWith,
							btnHeight);
					addKickButton(clanData, data, popupTable, btnWith, btnHeight);
					addBanButton(clanData, data, popupTable, btnWith, btnHeight);
					popupHeight += 4 * btnHeight;
				}
			} else if (ClanManager.$().isCoOwner(clanData)) {
				if (data.role.equals("owner")) {
					addVisitButton(data, popupTable, btnWith, btnHeight);
				} else if (data.role.equals("co_owner")) {
					addVisitButton(data, popupTable, btnWith, btnHeight);
				} else if (data.role.equals("member")) {
					addVisitButton(data, popupTable, btnWith, btnHeight);
					addPromoteButton(clanData, data, popupTable, btnWith,
							btnHeight);
					addKickButton(clanData, data, popupTable, btnWith, btnHeight);
					popupHeight += 3 * btnHeight;
				}
			} else {
				// Viewers without a rank only get Visit.
				addVisitButton(data, popupTable, btnWith, btnHeight);
			}
		} else {
			Label you = new Label("YOU",
					new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
							SimpleScreen.uiStage.frismoSkin
									.getColor("darkGreen")));
			you.setFontScale(0.5f);
			popupTable.add(you);
		}

		// Popup width is fixed at 26% of rowWidth.
		popupGroup.setSize(rowWidth * 0.26f, popupHeight);
		popupTable.pack();
		
		// The pair is drained by initClanInfoTable after the layout is packed.
		Couple couple = couplePool.obtain();
		couple.first = popupGroup;
		couple.second = table;
		arrayCoupleList.add(couple);

	}

	/**
	 * Builds the clan header: flag, name with action buttons, three info rows (members, type,
	 * required level) and a scrollable description. A member viewing their own clan gets Leave,
	 * plus Edit for the owner; a member viewing another clan gets no buttons; a non-member gets
	 * Join. colSpan_ counts the title-row columns so the info rows span them all; an owner's row
	 * has 3.
	 */
	private Container initClanInfoRow(final ClanData data) {
		Table table = new Table(SimpleScreen.uiStage.frismoSkin);
		table.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BROWN_FRAME));
		final Image icon = new Image(GameScreen.uiStage.frismoSkin, "chat/"
				+ data.icon);
		icon.setScaling(Scaling.fit);

		Label clanTitleLabel = new Label(data.name, new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), Color.WHITE));
		clanTitleLabel.setFontScale(0.5f);

		Label membersCountLabel = new Label(data.getClanMembersCount() + "/"
				+ UserDataManager.$().userData.configData.maxMembersInClan,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		membersCountLabel.setFontScale(0.5f);

		Label membersCountTextLabel = new Label(LanguagesManager.getInstance().getString("members"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		membersCountTextLabel.setFontScale(0.5f);

		Label clanTypeLabel = new Label(data.getClanAccessability(),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		clanTypeLabel.setFontScale(0.5f);

		Label clanTypeTextLabel = new Label(LanguagesManager.getInstance().getString("clan_type"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		clanTypeTextLabel.setFontScale(0.5f);

		Label requiredLevelLabel = new Label(String.valueOf(data.requiredRating),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		requiredLevelLabel.setFontScale(0.5f);

		Label requiredLevelTextLabel = new Label(LanguagesManager.getInstance().getString("required_level"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						GameScreen.uiStage.frismoSkin.getColor("lightBrown1")));
		requiredLevelTextLabel.setFontScale(0.5f);

		Label clanDescriptionLabel = new Label(data.description,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						Color.WHITE));
		clanDescriptionLabel.setFontScale(0.5f);
		clanDescriptionLabel.setWrap(true);

		Table leftPart = new Table(SimpleScreen.uiStage.frismoSkin);
		leftPart.add(clanTitleLabel).left();

		int colSpan_ = 1;
		// Uses the tab set built at construction to decide membership, then compares clan ids to
		// find the viewer's own clan.
		if (initJoinedView) {
			if (UserDataManager.$().userData.clanData.clanId
					.equals(data.clanId)) {
				TextButton leaveButton = new TextButton(LanguagesManager.getInstance().getString("leave"),
						new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
								SimpleScreen.uiStage.frismoSkin
										.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
								null, SimpleScreen.getNormalOriginal()));
				leaveButton.getLabel().setFontScale(0.5f);
				leaveButton.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (event.getPointer() == 0) {
							// An owner cannot leave while anyone else is in the clan: a size above
							// 1 means at least one other member. Anyone else gets a confirmation
							// dialog first.
							if (ClanManager.$().isOwner(data)
									&& data.getMembersDataList().size() > 1) {
								Toast.showToastUsingKey("cant_leave_message");
							} else {
								final AlertDialog leaveClanDialog = new AlertDialog(
										GameScreen.uiStage.frismoSkin, false,
										true, false);
								leaveClanDialog.setTitle(LanguagesManager.getInstance().getString("leave_clan"));
								leaveClanDialog.button(LanguagesManager.getInstance().getString("yes"), new ClickListener() {

													@Override
													public void clicked(
															InputEvent event,
															float x, float y) {
														leaveClanDialog.close();
														// After confirming, the leave request is sent and
														// the chat notification image is hidden.
														ClanManager.$().leaveClan(data);
														Chat.instance.hideNotificationImage();
													}
												},
										LanguagesManager.getInstance().getString("no"),
										new ClickListener() {

											@Override
											public void clicked(InputEvent event,
													float x, float y) {
												leaveClanDialog.close();
											}
										});

								leaveClanDialog.setDescription(LanguagesManager.getInstance().getString("leaveClanTitle"));
								leaveClanDialog.show(GameScreen.uiStage);
							}
						}
					}
				});
				leftPart.add(leaveButton).size(btnWith, btnHeight)
						.padLeft(rowWidth * 0.02f).right().expandX();
				colSpan_++;
				if (ClanManager.$().isOwner(data)) {
					TextButton editButton = new TextButton(LanguagesManager.getInstance().getString("edit"),
							new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
									.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
									SimpleScreen.uiStage.frismoSkin
											.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
									null, SimpleScreen.getNormalOriginal()));
					editButton.getLabel().setFontScale(0.5f);
					editButton.addListener(new ClickListener() {

						@Override
						public void clicked(InputEvent event, float x, float y) {
							// Pushes the details view, then prefills the form with the user's clan
							// flag, description and required level, so Back returns to the details
							// unchanged.
							if (event.getPointer() == 0) {
								backActorsList.add(cell.getActor());
								btnBack.setVisible(true);

								flagImage = new Image(
										SimpleScreen.uiStage.frismoSkin
												.getDrawable("chat/flag-"
														+ UserDataManager.$().userData.clanData
																.getClanIconId()));

								flagImage.setScaling(Scaling.fit);
								clanFlagId = UserDataManager.$().userData.clanData
										.getClanIconId();

								flagImageCell.setActor(flagImage);

								clanDescTextArea
										.setText(UserDataManager.$().userData.clanData.description);

								requiredLevelTextField
										.setText(String.valueOf(UserDataManager.$().userData.clanData.requiredRating));

								cell.setActor(mainCreateTable);
								baseTable.invalidate();
								baseTable.pack();
							}
						}
					});

					leftPart.add(editButton).size(btnWith, btnHeight)
							.padLeft(rowWidth * 0.01f).right();
					colSpan_++;
				}
			}
		} else {
			TextButton joinButton = new TextButton(LanguagesManager.getInstance().getString("join"),
					new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
							.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
							SimpleScreen.uiStage.frismoSkin
									.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
							null, SimpleScreen.getNormalOriginal()));
			joinButton.getLabel().setFontScale(0.5f);
			joinButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (event.getPointer() == 0) {
						// A clan at or above the configured maximum, such as 30 of 30, cannot be
						// joined; otherwise the user confirms first.
						if (data.getClanMembersCount() >= UserDataManager.$().userData.configData.maxMembersInClan) {
							Toast.showToastUsingKey("clan_is_full");
						} else {
							final AlertDialog joinClanDialog = new AlertDialog(
									GameScreen.uiStage.frismoSkin, false, true,
									false);
							joinClanDialog.setTitle(LanguagesManager.getInstance().getString("join_clan"));
							joinClanDialog.button(LanguagesManager.getInstance().getString("yes"),
									new ClickListener() {

										@Override
										public void clicked(
												InputEvent event, float x,
												float y) {
											joinClanDialog.close();
											ClanManager.$().joinClan(data);
										}
									}, LanguagesManager.getInstance().getString("no"), new ClickListener() {
										
										@Override
										public void clicked(InputEvent event, float x, float y) {
											joinClanDialog.close();
										}
									});

							joinClanDialog.setDescription(LanguagesManager.getInstance().getString("joinClanTitle"));
							joinClanDialog.show(GameScreen.uiStage);
						}
					}
				}
			});

			leftPart.add(joinButton).size(btnWith, btnHeight)
					.padLeft(rowWidth * 0.02f).right().expandX();
			colSpan_++;
		}
		leftPart.row();

		Table firstRow = new Table(SimpleScreen.uiStage.frismoSkin);
		firstRow.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
		firstRow.add(membersCountTextLabel).left();
		firstRow.add(membersCountLabel).right().expandX()
				.padRight(rowWidth * 0.04f);

		Table secondRow = new Table(SimpleScreen.uiStage.frismoSkin);
		secondRow.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
		secondRow.add(clanTypeTextLabel).left();
		secondRow.add(clanTypeLabel).right().expandX()
				.padLeft(rowWidth * 0.04f).padRight(rowWidth * 0.01f);

		Table thirdRow = new Table(SimpleScreen.uiStage.frismoSkin);
		thirdRow.setBackground(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
		thirdRow.add(requiredLevelTextLabel).left();
		thirdRow.add(requiredLevelLabel).right().expandX()
				.padLeft(rowWidth * 0.04f).padRight(rowWidth * 0.01f);

		leftPart.add(firstRow).colspan(colSpan_).expandX().fillX()
				.padBottom(rowWidth * 0.004f).row();
		leftPart.add(secondRow).colspan(colSpan_).expandX().fillX()
				.padBottom(rowWidth * 0.004f).row();
		leftPart.add(thirdRow).colspan(colSpan_).expandX().fillX();

		table.add(icon).size(rowWidth * 0.08f).padLeft(rowWidth * 0.01f)
				.padRight(rowWidth * 0.02f);
		table.add(leftPart).left();

		clanDescriptionLabel.setAlignment(Align.center, Align.center);
		ScrollPane descScrollPane = new ScrollPane(clanDescriptionLabel,
				SimpleScreen.uiStage.frismoSkin);
		// Copies the skin's scroll pane style before changing its background, so other scroll
		// panes using the same skin style keep theirs.
		descScrollPane.setStyle(new ScrollPane.ScrollPaneStyle(descScrollPane.getStyle()));
		descScrollPane.getStyle().background = SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BROWN_BG);
		// The description box grows to fill its space but no further than 54% by 14% of rowWidth.
		table.add(descScrollPane).fill().maxSize(rowWidth * 0.54f, rowWidth * 0.14f)
				.expand().pad(rowWidth * 0.012f).padLeft(rowWidth * 0.02f)
				.right();

		Container tableContainer = new Container<Table>(table);
		tableContainer.width(rowWidth);
		tableContainer.padBottom(rowWidth * 0.01f);
		tableContainer.padTop(rowWidth * 0.01f);

		return tableContainer;
	}

	/**
	 * Adds a Visit button that closes the dialog and requests the member's cage info. On reply it
	 * builds a FriendData from the member's name, id and level and opens a cage through the game
	 * screen. It passes null when the cage list is null, and the first cage's id otherwise.
	 */
	private void addVisitButton(final ClanMemberData data, Table popupTable,
			float btnWith, float btnHeight) {
		TextButton visitButton = new TextButton(LanguagesManager.getInstance().getString("visit"), 
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		visitButton.getLabel().setFontScale(0.5f);

		visitButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {

					ClanDialog.close_();
					API.getCageInfo(data.userId, null, new SimpleRequestObserver() {

						@Override
						public void onSuccess(JSONObject response)
								throws JSONException {
								FriendData userData = new FriendData();
							userData.firstName = data.name;
							userData.id = data.userId;
							userData.level = data.level;
							if (userData.cages == null) {
								GameScreen.roInstance.setCage(userData, null);
							} else {
								GameScreen.roInstance.setCage(userData, userData.cages.get(0).userCageId);
							}
						}
					});

				}
			}
		});
		// Half a button height of spacing between stacked popup buttons.
		popupTable.add(visitButton).size(btnWith, btnHeight).space(btnHeight / 2)
				.row();
	}
	
	/**
	 * Adds a button that, after a yes in the confirmation dialog, closes the clan dialog and sends
	 * a change for this member with role "member" and action "demote", then shows a toast with the
	 * member's name.
	 */
	private void addDemoteButton(final ClanData clanData,
			final ClanMemberData data, Table popupTable, float btnWith,
			float btnHeight) {
		TextButton demoteToMemberButton = new TextButton(LanguagesManager.getInstance().getString("demoteToMember"),
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		demoteToMemberButton.getLabel().setFontScale(0.5f);

		demoteToMemberButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					final AlertDialog sureToDemoteDialog = new AlertDialog(
							GameScreen.uiStage.frismoSkin, false, false, false);
					sureToDemoteDialog.button(LanguagesManager.getInstance().getString("yes"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									ClanDialog.close_();
									ClanManager.$().promoteOrDemoteUser(
											clanData, data, "member",
											"demote", clanData.clanId);
									sureToDemoteDialog.close();
									Toast.showToast(String.format(LanguagesManager.getInstance().getString("was_demoted"), data.name));
								}
							}, LanguagesManager.getInstance().getString("no"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									sureToDemoteDialog.close();
								}
							});
					sureToDemoteDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sure_to_demote"), data.name));

					sureToDemoteDialog.show(GameScreen.uiStage);

				}
			}
		});
		popupTable.add(demoteToMemberButton).size(btnWith, btnHeight).space(btnHeight / 2)
				.row();
	}
	
	/**
	 * Adds a kick button with the same confirmation flow, sending "kick" as both role and action.
	 */
	private void addKickButton(final ClanData clanData,
			final ClanMemberData data, Table popupTable, float btnWith,
			float btnHeight) {
		TextButton kickOutButton = new TextButton(LanguagesManager.getInstance().getString("kickOut"),
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		kickOutButton.getLabel().setFontScale(0.5f);

		kickOutButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					final AlertDialog sureToKickOutDialog = new AlertDialog(
							GameScreen.uiStage.frismoSkin, false, false, false);
					sureToKickOutDialog.button(LanguagesManager.getInstance().getString("yes"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									ClanDialog.close_();
									ClanManager.$().promoteOrDemoteUser(
											clanData, data, "kick", "kick",
											clanData.clanId);
									sureToKickOutDialog.close();
									Toast.showToast(String.format(LanguagesManager.getInstance().getString("was_kicked_out"), data.name));
								}
							}, LanguagesManager.getInstance().getString("no"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									sureToKickOutDialog.close();
								}
							});

					sureToKickOutDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sure_to_kick_out"), data.name));
					sureToKickOutDialog.show(GameScreen.uiStage);

				}
			}
		});
		popupTable.add(kickOutButton).size(btnWith, btnHeight).space(btnHeight / 2)
				.row();
	}

	/**
	 * Adds a ban button with the same confirmation flow, sending "ban" as both role and action.
	 */
	private void addBanButton(final ClanData clanData,
			final ClanMemberData data, Table popupTable, float btnWith,
			float btnHeight) {
		TextButton banOutButton = new TextButton(LanguagesManager.getInstance().getString("Ban"), new TextButtonStyle(
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
				SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
				null, SimpleScreen.getNormalOriginal()));
		banOutButton.getLabel().setFontScale(0.5f);

		banOutButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					final AlertDialog sureToBanOutDialog = new AlertDialog(
							GameScreen.uiStage.frismoSkin, false, false, false);
					sureToBanOutDialog.button(LanguagesManager.getInstance().getString("yes"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									ClanDialog.close_();
									ClanManager.$().promoteOrDemoteUser(
											clanData, data, "ban", "ban",
											clanData.clanId);
									sureToBanOutDialog.close();
									Toast.showToast(String.format(LanguagesManager.getInstance().getString("was_banned"), data.name));
								}
							}, LanguagesManager.getInstance().getString("no"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									sureToBanOutDialog.close();
								}
							});
					sureToBanOutDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sure_to_ban"), data.name));
					sureToBanOutDialog.show(GameScreen.uiStage);

				}
			}
		});
		popupTable.add(banOutButton).size(btnWith, btnHeight).space(btnHeight / 2)
				.row();
	}
	
	/**
	 * Adds a promote button with the same confirmation flow, sending role "co_owner" and action
	 * "promote".
	 */
	private void addPromoteButton(final ClanData clanData,
			final ClanMemberData data, Table popupTable, float btnWith,
			float btnHeight) {
		TextButton promoteToCoOwnerButton = new TextButton(LanguagesManager.getInstance().getString("promoteToElder"),
				new TextButtonStyle(SimpleScreen.uiStage.frismoSkin
						.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN),
						SimpleScreen.uiStage.frismoSkin
								.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED),
						null, SimpleScreen.getNormalOriginal()));
		promoteToCoOwnerButton.getLabel().setFontScale(0.5f);

		promoteToCoOwnerButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getPointer() == 0) {
					final AlertDialog sureToPromoteDialog = new AlertDialog(
							GameScreen.uiStage.frismoSkin, false, false, false);
					sureToPromoteDialog.button(LanguagesManager.getInstance().getString("yes"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									ClanDialog.close_();
									ClanManager
											.$()
											.promoteOrDemoteUser(clanData, data,
													"co_owner", "promote",
													clanData.clanId);
									sureToPromoteDialog.close();
									Toast.showToast(String.format(LanguagesManager.getInstance().getString("was_promoted"), data.name));
								}
							}, LanguagesManager.getInstance().getString("no"),
							new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x,
										float y) {
									sureToPromoteDialog.close();
								}
							});
					sureToPromoteDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sure_to_promote"), data.name));

					sureToPromoteDialog.show(GameScreen.uiStage);

				}
			}
		});
		popupTable.add(promoteToCoOwnerButton).size(btnWith, btnHeight)
				.space(btnHeight / 2).row();
	}

	/**
	 * Pairs a member popup with its row until the popup is first placed; reset clears both
	 * references so pooled pairs hold no actors.
	 */
	private static class Couple implements Poolable {
		Actor first;
		Actor second;

		@Override
		public void reset() {
			first = null;
			second = null;
		}

	}

}
