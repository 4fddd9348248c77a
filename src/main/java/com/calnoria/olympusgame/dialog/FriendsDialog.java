/*
 * Builds a singleton scene2d dialog with three tabs: the player's profile, the friends list, and a
 * community list of other players fetched from the backend. A ButtonGroup keeps one tab checked,
 * and the tab handlers swap a single Cell inside mainTable between profileMainTable,
 * friendsScrollPane and usersMainTable. The friends tab is rebuilt from UserDataManager's
 * friendsDataList into Friend rows that can visit a friend's cage or, after a long press, remove
 * the friend through API.removeNeighbor. Community rows come from API.getRandomUsers or
 * API.searchNeighborByName responses, parsed into RandomUserData, with Add/Visit and clan Invite
 * buttons. Network callbacks post their UI changes through Gdx.app.postRunnable, and the isOpened
 * flag pairs each show call with one dispose.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.FriendData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MessageLogManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsDialog extends BaseDialog {
	
	/**
	 * The one dialog object, created lazily by $() and dropped by setInstanceNull(); the static
	 * helpers check it for null so they can be called before any dialog exists.
	 */
	public static FriendsDialog instance;
	/**
	 * Guards show/dispose pairing: both show overloads act only while this is false and dispose
	 * acts only while it is true, so repeated calls of either are no-ops.
	 */
	private boolean isOpened = false;
	/**
	 * Read when rows are built by initFriendRow and initUserRow; while false every new row hides
	 * its Invite button. The friends and community tabs and show() set it to true, the profile tab
	 * sets it to false, and rows built earlier keep the value they saw.
	 */
	public boolean canInvite = true;
	/**
	 * Set by show(neighborName, neighborId). It makes communityClickListener search by
	 * neighborName instead of loading random users, and makes searchUserObserver keep only the row
	 * whose id equals neighborId; searchUserObserver resets it.
	 */
	private boolean callFromGiftsDialog = false;

	/**
	 * Base size unit for the tab buttons, paddings and the visited tick. Tabs are 2x wide and
	 * 0.65x high, so on a stage where this is 80 a tab is 160 by 52. These initializers read
	 * SimpleScreen.uiStage and its skin, so both must exist before the first $() call.
	 */
	private float btnCloseWidth = SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(0.08f);
	private float radioBtnWidth = btnCloseWidth * 2f;
	private float radioBtnHeight = btnCloseWidth * 0.65f;
	private Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
	private TextButton radioBtnProfile = new TextButton(LanguagesManager.getInstance().getString("profile"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),SimpleScreen.getNormalOriginal()));
	private TextButton radioBtnFriends = new TextButton(LanguagesManager.getInstance().getString("friends"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),SimpleScreen.getNormalOriginal()));
	private TextButton radioBtnCommunity = new TextButton(LanguagesManager.getInstance().getString("community"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_UP),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN),SimpleScreen.getNormalOriginal()));

	
	/**
	 * With ButtonGroup's default minimum and maximum check counts of one, checking a tab unchecks
	 * the others and clicking the checked tab leaves it checked, which is why the tab handlers can
	 * trust isChecked().
	 */
	private ButtonGroup<TextButton> radioButtons = new ButtonGroup<TextButton>(radioBtnProfile, radioBtnFriends, radioBtnCommunity);

	/**
	 * Only kept in sync with the new first name in onRenameSuccess.
	 */
	private Label userName = new Label(UserDataManager.$().userData.firstName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
	private Table baseTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Row table currently drawn with the pressed background; a Friend's visit listener sets it and
	 * restores the previous one, and unselectVisitedFriendBackground clears it.
	 */
	private Table visitedFriend;
	private Table mainTable = new Table(SimpleScreen.uiStage.frismoSkin);
	/**
	 * Holds each Friend's stack, in the same order as friendsList.
	 */
	private VerticalGroup friendsTable = new VerticalGroup();
	private ScrollPane friendsScrollPane = new ScrollPane(friendsTable);
	/**
	 * Refers to the list object userData held when the dialog was built, so friends added or
	 * removed through userData.friendsDataList show up here as long as userData keeps the same
	 * list.
	 */
	private ArrayList<FriendData> friendsDataList = UserDataManager.$().userData.friendsDataList;
	/**
	 * Kept parallel to friendsTable: initFriendsTable fills both in list order,
	 * AddBtnClickListener inserts into both at the same position, and the remove flow deletes from
	 * both.
	 */
	private ArrayList<Friend> friendsList = new ArrayList<FriendsDialog.Friend>();
	
	/**
	 * Community tab content: the search field and search button on top, and usersScrollPane over
	 * usersTable below, which both observers clear and refill.
	 */
	private Table usersMainTable = new Table(SimpleScreen.uiStage.frismoSkin);
	private VerticalGroup usersTable = new VerticalGroup();
	private ScrollPane usersScrollPane = new ScrollPane(usersTable);
	
	private TextButton searchBtn = new TextButton("Search",  new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE),
			SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE_PRESSED), null, SimpleScreen.getNormalOriginal()));

	/**
	 * Loads the random-user list: the posted runnable hides the loading overlay, clears usersTable
	 * and builds one row per element of "users". JSON errors are only printed.
	 */
	API.RequestObserver getRandomUserObserver = new API.RequestObserver() {
		@Override
		public void onSuccess(final JSONObject response) throws JSONException {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					LoadingManager.getInstance().hideLoading();
					try {
						// getJSONArray runs before clearChildren, so a response without "users"
						// throws and leaves the previous rows in place.
						JSONArray responseJsonArray = response.getJSONArray("users");
						usersTable.clearChildren();
						for (int i = 0; i < responseJsonArray.length(); i++) {
							RandomUserData curData;
							curData = new RandomUserData(responseJsonArray.getJSONObject(i));
							initUserRow(curData);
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

	/*
	 * 
	 * Profile Tab
	 * */
	private VerticalGroup profileMainTable = new VerticalGroup();
	/**
	 * The mainTable cell showing the current tab's content. Each tab handler compares
	 * cell.getActor() with its own content and does nothing when it is already shown. It is
	 * assigned in the constructor after initProfileTable, so no tab handler may run before then.
	 */
	private Cell cell;
	/**
	 * Fraction of stage width used as the base for row and dialog sizes. With a stage width of
	 * 1000, a row container is 1000*0.65*1.04 = 676 wide and the dialog is 1000*0.65*1.26 = 819
	 * wide.
	 */
	private float rowWidth=0.65f;
	
	
	/**
	 * Serves both the search button and the gifts-dialog path. When called from the gifts dialog
	 * only the first row whose id equals neighborId is built and the loop stops there. If the
	 * response has five users and none matches, the list stays empty and no toast is shown, since
	 * the toast fires only for an empty array.
	 */
	API.RequestObserver searchUserObserver = new API.RequestObserver() {
		@Override
		public void onSuccess(final JSONObject response) throws JSONException {

			LoadingManager.getInstance().hideLoading();
			// the flag is reset here, so the posted runnable uses this copy
			final boolean fromGiftsDialog = callFromGiftsDialog;
			callFromGiftsDialog=false;
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						RandomUserData curData;
						JSONArray responseJsonArray = response.getJSONArray("users");
						usersTable.clearChildren();
						for (int i = 0; i < responseJsonArray.length(); i++) {
							curData = new RandomUserData(responseJsonArray.getJSONObject(i));
							if(fromGiftsDialog){
								if(curData.id.equals(neighborId)){
									initUserRow(curData);
									break;
								}
							}
							else{
								initUserRow(curData);
							}
						} 
						if(responseJsonArray.length()<=0){
							Toast.showToastUsingKey(LanguagesManager.getInstance().getString("no_search_found"));											
						}

					} catch (final JSONException e) {
						// JSON errors here go to showOtherErrorDialogs with the stack trace,
						// posted again so the dialog opens on a later frame.
						e.printStackTrace();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								IsoGame.$().showOtherErrorDialogs(1,Utils.getStackTrace(e));							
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

	/**
	 * Created near the end of the constructor, so the null checks elsewhere cover calls made
	 * before that point. "Search friend by name" is real field text rather than a hint: touchDown
	 * clears it only when the trimmed text matches exactly, and the tab handlers write it back.
	 */
	private CalTextField searchUserByNameTextField;
	Button fbBtn=new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_connect_fb"),
			SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_connect_fb_pressed"));
	Button googleBtn=new Button
			(SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signin"),SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signin_pressed"));

	/**
	 * Set by show(neighborName, neighborId); searchUserObserver filters results by neighborId and
	 * communityClickListener searches by neighborName.
	 */
	private  String neighborId="";
	private  String neighborName="";
	/**
	 * Scratch value rewritten for every row in initUserRow: it holds the matching FriendData or
	 * null. The Visit listener's initializer reads it at construction time, before the next row
	 * overwrites it.
	 */
	private FriendData existingFriendData=null;

	/**
	 * Creates the dialog on first call; construction builds the whole UI and issues no network
	 * request, so the first call is the costly one.
	 */
	public static FriendsDialog $() {
		if(instance == null) {
			instance = new FriendsDialog();
		}
		return instance;
	}
	
	/**
	 * Removes the dialog from its stage and drops the reference, so the next $() builds a fresh
	 * dialog that rereads userData and its friends list.
	 */
	public static void setInstanceNull(){
		if(instance!=null)
			instance.remove();
		instance=null;
	}
	
	/**
	 * Restores the normal background of the highlighted row and forgets it; does nothing when no
	 * dialog exists or no row is highlighted.
	 */
	public static void unselectVisitedFriendBackground() {
		if(instance != null) {
			if(instance.visitedFriend != null) {
				instance.visitedFriend.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
				instance.visitedFriend = null;
			}
		}
	}

	/**
	 * Builds the UI in a fixed order: tab styles and listeners, the profile tab, dialog sizing,
	 * the baseTable layout, the friends tab placed into cell, the close button, then the community
	 * tab. The close button must be placed after baseTable.pack() because it is positioned from
	 * baseTable's bounds.
	 */
	private FriendsDialog() {
		super(true);
		Drawable baseBackground = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
		baseTable.setBackground(baseBackground);

		radioBtnProfile.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin.getColor("white");
		radioBtnFriends.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin.getColor("white");
		radioBtnCommunity.getStyle().fontColor = SimpleScreen.uiStage.frismoSkin.getColor("white");

		// Tab padding is a fraction of the root's width through Value.percentWidth, so it follows
		// the root's width at layout time.
		float btnPad = Utils.getDialogWidthPercent(0.02f);
		radioBtnProfile.pad(Value.percentWidth(btnPad,SimpleScreen.uiStage.getRoot()));
		radioBtnFriends.pad(Value.percentWidth(btnPad,SimpleScreen.uiStage.getRoot()));
		radioBtnCommunity.pad(Value.percentWidth(btnPad,SimpleScreen.uiStage.getRoot()));

		radioBtnProfile.getLabel().setFontScale(0.7f);
		radioBtnFriends.getLabel().setFontScale(0.7f);
		radioBtnCommunity.getLabel().setFontScale(0.7f);

		
		// canInvite is set before the pointer check, so a click from any pointer changes it, while
		// only pointer 0 switches the tab.
		radioBtnFriends.addListener(new ClickListener() {
		
			@Override
			public void clicked(InputEvent event, float x, float y) {
				canInvite = true;

				if(event.getPointer() == 0) {
					friendClickListener();
				}
			}
		});
		
		radioBtnCommunity.addListener(new ClickListener() {
		
			@Override
			public void clicked(InputEvent event, float x, float y) {
				canInvite = true;
				if(event.getPointer() == 0) {
					communityClickListener();
				}
			}
		});
		
		radioBtnProfile.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				canInvite = false;
				if(event.getPointer() == 0) {
					// Hides the first visible delete button; a long press hides the others, so at
					// most one should be visible. It then shows the profile content, re-packs
					// mainTable, hides the keyboard and restores the search placeholder.
					if(radioBtnProfile.isChecked() && cell.getActor()!=profileMainTable) {
						for (Friend friend : friendsList) {
							if(friend.closeBtn!=null && friend.closeBtn.isVisible() ){
								friend.closeBtn.setVisible(false);
								break;
							}
						}
						cell.setActor(profileMainTable);
						mainTable.invalidate();
						mainTable.pack();
						if(searchUserByNameTextField!=null){
							searchUserByNameTextField.getOnscreenKeyboard().show(false);
							searchUserByNameTextField.setText("Search friend by name");
						}

					}
				}
			}
		});
		
		
		initProfileTable();
		
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer() == 0) {
					close();
				}
			}
		});
		// Devices with a diagonal of 7 or more get a taller dialog. Height ratio is 0.64*1.2*0.88
		// = 0.67584 instead of 0.5632; on a 1000x800 stage that is 675.84 rather than 563.2. A
		// result above the stage height is clamped to it.
		float coef=1;
		if(Global.DEVICE_DIAGONAL>=7){
			coef=1.2f;
		}
		
		float heightRatio = 0.64f * coef * 0.88f;
		float height = SimpleScreen.uiStage.getWidth() * heightRatio;
		if (height > SimpleScreen.uiStage.getHeight()) {
			height = SimpleScreen.uiStage.getHeight();
		}
		// Dialog width is 0.65*1.26 = 0.819 of the stage width, centered on the stage.
		mainCont.setSize(SimpleScreen.uiStage.getWidth() * rowWidth*1.26f, height);
		mainCont.setPosition(SimpleScreen.uiStage.getWidth() * 0.5f, SimpleScreen.uiStage.getHeight() * 0.5f, Align.center);
		mainCont.addActor(baseTable);
		baseTable.setFillParent(true);
		

		Drawable mainBackground = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG);
		mainTable.setBackground(mainBackground);
		
		// The first row has five cells: two expandX spacers center the three tabs, which is why
		// the content row below spans colspan(5).
		baseTable.add().expandX();
		baseTable.add(radioBtnProfile).size(radioBtnWidth, radioBtnHeight).padRight(btnCloseWidth * 0.07f).padTop(btnCloseWidth * 0.05f);
		baseTable.add(radioBtnFriends).size(radioBtnWidth, radioBtnHeight).padRight(btnCloseWidth * 0.07f).padTop(btnCloseWidth * 0.05f);
		baseTable.add(radioBtnCommunity).size(radioBtnWidth, radioBtnHeight).padTop(btnCloseWidth * 0.05f);
		baseTable.add().expandX().row();

		// Content area is 0.65*1.12 = 0.728 of the stage width and 0.74 of the dialog height,
		// times 1.07 on large devices.
		baseTable.add(mainTable).size(SimpleScreen.uiStage.getWidth() * rowWidth*1.12f,(Global.DEVICE_DIAGONAL>=7?1.07f:1) * (height * 0.74f)).colspan(5).padTop(btnCloseWidth * 0.1f).row();
		baseTable.add().expandY();
		
		// The friends tab is the default: it is checked and filled before its scroll pane becomes
		// the cell that the tab handlers later swap.
		radioBtnFriends.setChecked(true);
		initFriendsTable();
		cell=mainTable.add(friendsScrollPane).expand().fill().padTop(Value.percentHeight(0.016f, mainCont));
		mainTable.invalidateHierarchy();
		mainTable.pack();
		baseTable.pack();
		
		float width = btnCloseWidth;
		// Keeps the drawable's aspect ratio. A button whose preferred size is 60 by 66, set to
		// width 80, gets height 80/60*66 = 88.
		btnClose.setSize(width, width / btnClose.getWidth() * btnClose.getHeight());
		// Anchors the button's top-right corner on baseTable's top-right corner, which is only
		// valid once baseTable has been packed.
		btnClose.setPosition(baseTable.getRight(), baseTable.getTop(), Align.topRight);
		mainCont.addActor(btnClose);	
		
		
		// initialize the styles for search bar
				usersMainTable.add().expandX();
				
				// Style for the search field: gray text, black text while focused, and keyboard
				// flags allowing letters, auto-correct and suggestions.
				CalTextField.TextFieldStyle calTextFieldStyle = new CalTextField.TextFieldStyle();
				calTextFieldStyle.font =SimpleScreen.getFontTextField();
				calTextFieldStyle.fontColor = Color.GRAY;
				calTextFieldStyle.focusedFontColor = Color.BLACK;
				calTextFieldStyle.background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
				calTextFieldStyle.cursor = SimpleScreen.uiStage.frismoSkin.getDrawable("chat/cursor");
				calTextFieldStyle.selection = SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel");
				calTextFieldStyle.androidKeyboardNumericalOnly = false;
				calTextFieldStyle.androidKeyboardAutoCorrect = true;
				calTextFieldStyle.androidKeyboardTextSuggestions = true;

				// The placeholder is passed as the initial text and is limited, like any input, to
				// 50 characters.
				searchUserByNameTextField = new CalTextField("Search friend by name", calTextFieldStyle, IsoGame.$().androidTextInputInterface);
				searchUserByNameTextField.setMaxLength(50);
				
				// touchDown clears the placeholder and opens the on-screen keyboard; returning
				// true keeps the touch so touchUp is delivered.
				searchUserByNameTextField.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if(searchUserByNameTextField.getText().trim().equals("Search friend by name")) {
							searchUserByNameTextField.setText("");
						}
						searchUserByNameTextField.getOnscreenKeyboard().show(true);
						searchUserByNameTextField.setMaxLength(50);
						return true;
					}
					
					
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						super.touchUp(event, x, y, pointer, button);
					}
				});
				
				// Search layout is derived from one width: searchBtnWidth = stage width *
				// getDialogWidthPercent(0.65) * 0.22. The field is 0.4x that high, the button is
				// 0.9x wide and 0.35x high, and both have a bottom pad of 0.08x.
				float searchBtnWidth=SimpleScreen.uiStage.getWidth() *Utils.getDialogWidthPercent(rowWidth)* 0.22f;
				usersMainTable.add(searchUserByNameTextField).width(SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(rowWidth) * 0.5f)
						.height(searchBtnWidth / 2f * 0.8f).spaceRight(0.03f * searchBtnWidth).padBottom(0.08f*searchBtnWidth);
				
				float searchBtnHeight=0.7f * searchBtnWidth / 2f;
				usersMainTable.add(searchBtn).size(searchBtnWidth*0.9f,searchBtnHeight).padBottom(0.08f*searchBtnWidth);
				usersMainTable.add().expandX().row();
	
				usersMainTable.add(usersScrollPane).colspan(4).expand().fill();
				searchBtn.getLabel().setFontScale(0.7f);

				// Sends whatever the field holds, including the untouched placeholder, to
				// searchNeighborByName and closes the keyboard. Results go through
				// searchUserObserver, so a pending gifts-dialog flag also filters this search.
				searchBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if(event.getPointer() == 0) {
							LoadingManager.getInstance().showLoading();
							API.searchNeighborByName(searchUserByNameTextField.getText(),
									searchUserObserver);
							searchUserByNameTextField.getOnscreenKeyboard().show(false);

						}
					}
				});
	}
	
	/**
	 * Opens on the friends tab with scroll reset to the top. friendClickListener rebuilds only
	 * when another tab is in the cell, so initFriendsTable runs again unconditionally to reflect
	 * the current friends list on every open.
	 */
	@Override
	public void show() {
		if(!isOpened) {
			isOpened = true;
			canInvite = true;
			radioBtnFriends.setChecked(true);
			friendClickListener();
			friendsScrollPane.setScrollX(0);
			friendsScrollPane.setScrollY(0);

			SimpleScreen.uiStage.addActor(this);
			
			if(searchUserByNameTextField!=null){
				searchUserByNameTextField.setText("Search friend by name");
			}		
			initFriendsTable();								
			super.show();
		}
	}
	
	/**
	 * Opens straight on the community tab for the gifts-dialog flow. The flag and neighbor fields
	 * must be set before communityClickListener runs so it searches by name instead of loading
	 * random users. canInvite keeps whatever value it had from earlier use.
	 */
	public void show(String neighborName,String neighborId) {
		if(!isOpened) {
			callFromGiftsDialog=true;
			this.neighborId=neighborId;
			this.neighborName=neighborName;
			isOpened = true;
			radioBtnCommunity.setChecked(true);
			if(searchUserByNameTextField!=null){
				searchUserByNameTextField.setText(neighborName);																
			}
			communityClickListener();
			SimpleScreen.uiStage.addActor(this);
			super.show();
		}
	}
	
	/**
	 * Removes the dialog, hides all delete buttons and the keyboard, and switches back to the
	 * friends tab so the next show starts from it. isOpened is cleared last.
	 */
	@Override
	public void dispose() {
		if(isOpened) {
			remove();
			hideCloseBtns();
			searchUserByNameTextField.getOnscreenKeyboard().show(false);
			radioBtnFriends.setChecked(true);
			friendClickListener();
			isOpened = false;
		}
	}
	
	/**
	 * Hides every delete button, whereas the tab handlers hide only the first visible one.
	 */
	private void hideCloseBtns() {
		for (Friend friend : friendsList) {
			if(friend.closeBtn != null){
				friend.closeBtn.setVisible(false);
			}
		}
	}

	/**
	 * False when no dialog has been created yet.
	 */
	public static boolean isOpened() {
		return instance != null ? instance.isOpened : false;
	}
	
	/**
	 * Delegates to close() on the existing dialog; does nothing when none has been created.
	 */
	public static void close_() {
		if(instance != null) {
			instance.close();
		}
	}
	/*
	 * 
	 * profile 	
	 * */
	private void initProfileTable(){
		// Builds the profile tab once, from the constructor: a row with the avatar, a level badge,
		// the first name and Rename, then a row of account sign-in buttons. The name label is
		// updated by the rename listener.
		UserData data=UserDataManager.$().userData;
		Table table=new Table(SimpleScreen.uiStage.frismoSkin);
		table.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
		
		
		Image icon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/no-friend-img"));
		icon.setScaling(Scaling.fit);
		
		Container iconContainer=new Container<Image>(icon);
		// Avatar side is stage width * getDialogWidthPercent(0.65) * 0.08, while the level frame
		// uses the plain rowWidth: stage width * 0.65 * 0.07.
		float iconWidth=SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(rowWidth)*0.08f;
		iconContainer.size(iconWidth);
		
		Image lvlFrameImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/lvl-frame"));
		lvlFrameImg.setScaling(Scaling.fit);
		Container lvlFrameContainer = new Container<Image>(lvlFrameImg);
		float lvlSize=SimpleScreen.uiStage.getWidth() * rowWidth*0.07f;
		lvlFrameContainer.size(lvlSize);
		
		
		
		Label level = new Label(data.level+"", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		level.setAlignment(Align.center);
		level.setFontScale(0.7f);
		// The level number is drawn over its frame, and lvlContainer anchors that badge at the
		// bottom-right of the avatar inside iconStack.
		Stack lvlStack=new Stack();
		lvlStack.add(lvlFrameContainer);
		lvlStack.add(level);

		
		Container lvlContainer= new Container<Stack>(lvlStack);
		lvlContainer.right().bottom();
		
		Stack iconStack=new Stack();
		iconStack.add(iconContainer);
		iconStack.add(lvlContainer);
	
		Label name=new Label(data.firstName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		name.setFontScale(0.7f);


		table.add(iconStack).size(SimpleScreen.uiStage.getWidth() * rowWidth*0.14f).left()
			.pad(SimpleScreen.uiStage.getWidth() * rowWidth*0.01f);
		table.add(name);

		
		Container user=new Container<Table>(table);
		user.width(SimpleScreen.uiStage.getWidth() * rowWidth*1.04f);
		user.padBottom(Value.percentWidth(rowWidth*0.01f, SimpleScreen.uiStage.getRoot()));
		profileMainTable.addActor(user);
		
		float width=SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(rowWidth) * 0.22f;

		TextButton renameBtn = new TextButton("Rename", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
		renameBtn.getLabel().setFontScale(0.7f);
		// Acts only when PreferenceManager reports that the player already has a name. nameChanged
		// is never set to true, so every click builds a new RenameUserDialog. On success the name
		// labels are refreshed, the change-name goal is reported, and the friends rows are rebuilt
		// from friendsDataList.
		renameBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer() == 0) {
					boolean nameChanged = false;
					RenameUserDialog renameDialog = null;
					if(PreferenceManager.$().hasName()){
						if(nameChanged == false){
							renameDialog = new RenameUserDialog(GameScreen.uiStage.frismoSkin, 1,true,null,null);
						}	
						renameDialog.button(LanguagesManager.getInstance().getString("ok"));
						renameDialog.setTitle(LanguagesManager.getInstance().getString("change_your_name"));
						renameDialog.setRenameListener(new RenameUserDialog.RenameListener() {
							
							@Override
							public void onRenameSuccess(String newName) {
					
								PreferenceManager.$().setHasName(true);
								
								final UserData userData = UserDataManager.$().userData;
								name.setText(userData.firstName);
								userName.setText(userData.firstName);
								GoalManager.$().handleGoal(GoalData.TYPE_CHANGE_NAME);
								initFriendsTable();
							}
							
						
							@Override
							public void onRenameError(String msg) {
							}
						});
						renameDialog.show();
					}
				}
			}
		});
		
		// Rename button is 0.9 by 0.35 of the shared width; the trailing expandX cell pushes the
		// row's content to the left.
		table.add(renameBtn).size(width * 0.9f, width / 2f * 0.7f).right().pad(SimpleScreen.uiStage.getWidth() *  Utils.getDialogWidthPercent(rowWidth) * 0.01f);
		table.add().expandX();
		
		HorizontalGroup hGroup=new HorizontalGroup();
		Container fbContainer=new Container<Button>(fbBtn);
		// Both sign-in buttons are 0.95 of the shared width and 0.07 of the stage width high.
		fbContainer.size(width*0.95f, SimpleScreen.uiStage.getWidth()*0.07f);

		//Facebook
		if(IsoGame.$().crossPlatformManager.getFacebookManagerInstance() != null && IsoGame.$().crossPlatformManager.getFacebookManagerInstance().isLoggedIn()) {
			showFacebookSignOutButton();
		}else{
			showFacebookSignInButton();
		}
		
		
			// Chooses connect or disconnect from the login state at click time; this listener does
			// not change the drawable itself.
			fbBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(event.getPointer() == 0) {
						if(IsoGame.$().crossPlatformManager.getFacebookManagerInstance() != null && IsoGame.$().crossPlatformManager.getFacebookManagerInstance().isLoggedIn()) {
							IsoGame.$().startFacebookDisConnect();
						}else{
							IsoGame.$().startFacebookConnect();
						}
					}
				}
			});



			hGroup.addActor(fbContainer);

			//Google
			if("2".equals("2")) {
				Container googleContainer = new Container<Button>(googleBtn);
				googleContainer.size(width * 0.95f, SimpleScreen.uiStage.getWidth() * 0.07f);

				if (IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isGooglePlayerIdReceived()) {
					showGoogleSignOutButton();
				} else {
					showGoogleSignInButton();
				}

			// Signing out switches the drawable to sign-in right away, while signing in leaves the
			// drawable unchanged until showGoogleSignOutButton is called.
			googleBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(event.getPointer() == 0) {
						if(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isGooglePlayerIdReceived()) {
							IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().signOutGooglePlayGames();

							showGoogleSignInButton();
						}else{
							IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().signInGooglePlayGames(true);

						}
					}
				} 
			});
				hGroup.addActor(googleContainer);
			}

			Container groupContainer=new Container<HorizontalGroup>(hGroup);
			groupContainer.width(SimpleScreen.uiStage.getWidth() * rowWidth * 1.04f);
			profileMainTable.addActor(groupContainer);
	}

	/**
	 * These write into the button's style object, which the button reads when drawing, so the new
	 * look appears on the next frame without rebuilding the row.
	 */
	public void showFacebookSignOutButton(){
		fbBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/fb_signout");
		fbBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/fb_signout_pressed");
	}

	public void showFacebookSignInButton(){
		fbBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_connect_fb");
		fbBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_connect_fb_pressed");
	}

	public void showGoogleSignOutButton(){
		googleBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signout");
		googleBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signout_pressed");
	}

	public void showGoogleSignInButton(){
		googleBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signin");
		googleBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/signin_pressed");
	}
	
	
	/**
	 * Acts only when the community tab is checked and not already shown. It hides one visible
	 * delete button, swaps in the community content and clears old rows. It then shows the loading
	 * overlay and requests random users, or searches neighborName when opened from the gifts
	 * dialog; the observer hides the overlay when the request succeeds.
	 */
	public void communityClickListener() {
		if(radioBtnCommunity.isChecked()&& cell.getActor()!=usersMainTable) {
			for (Friend friend : friendsList) {
				if(friend.closeBtn!=null && friend.closeBtn.isVisible() ){
					friend.closeBtn.setVisible(false);
					break;
				}
			}
					cell.setActor(usersMainTable);
					usersTable.clearChildren();
					if(!callFromGiftsDialog){
						LoadingManager.getInstance().showLoading();
						API.getRandomUsers(getRandomUserObserver);						
					}
					else{
												
							LoadingManager.getInstance().showLoading();
							API.searchNeighborByName(this.neighborName, searchUserObserver);
														
					}

					mainTable.invalidate();
					mainTable.pack();

			}
		}
	
	/**
	 * Rebuilds the friends tab from scratch: one Friend row per FriendData in list order, added to
	 * both friendsList and friendsTable. An empty data list leaves an empty pane.
	 */
	void initFriendsTable(){
		friendsList.clear();
		friendsTable.clear();
		for (int i = 0; i < friendsDataList.size(); i++) {
			FriendData data = friendsDataList.get(i);
			Friend friend = initFriendRow(data);
			friendsList.add(friend);
			friendsTable.addActor(friend.stack);
		}
	}
	
	/**
	 * Acts only when the friends tab is checked and another tab is in the cell. It rebuilds the
	 * rows, re-packs mainTable, and hides the keyboard with the placeholder restored.
	 */
	public void friendClickListener() {
		if(radioBtnFriends.isChecked()&& cell.getActor()!=friendsScrollPane) {
					cell.setActor(friendsScrollPane);
					
					initFriendsTable();
					mainTable.invalidate();
					mainTable.pack();	
					if(searchUserByNameTextField!=null){
						searchUserByNameTextField.getOnscreenKeyboard().show(false);
						searchUserByNameTextField.setText("Search friend by name");
					}

				}

	}

	/**
	 * Parsed form of one entry of a "users" array. user_id, level and name are required and throw
	 * JSONException when missing; the clan fields default to "". A clan_name or icon given as the
	 * literal text "null" becomes "", so {"clan_name":"null"} yields clanName "".
	 */
	private class RandomUserData {
		public String id;
		public int level;
		public String name;
		public String clanId;
		public String clanName;
		public String clanIcon;

		public RandomUserData(JSONObject userJson) throws JSONException {
			this.id = userJson.getString("user_id");
			this.level = userJson.getInt("level");
			this.name = userJson.getString("name");
			this.clanId = userJson.optString("clan_id", "");
			
			this.clanName = userJson.optString("clan_name", "").equals("null")?"":userJson.optString("clan_name", "");
			this.clanIcon = userJson.optString("icon", "").equals("null")?"":userJson.optString("icon", ""); 
		}
	}
	
	/**
	 * Appends one community row. It shows the avatar with level and name, then "YOU" for the
	 * player, Visit for an existing friend, or Add otherwise, plus an Invite button when canInvite
	 * and the clan rules allow it. It throws nothing itself despite its throws clause.
	 */
	private void initUserRow(RandomUserData curData) throws JSONException {

		float width=SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(rowWidth)*0.22f;
		Table clanInfoTable=new Table(SimpleScreen.uiStage.frismoSkin);
		
		Image clanImage=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("flag-17"));
		Label clanName=new Label(curData.clanName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanName.setFontScale(0.7f);
		clanInfoTable.add(clanImage).width(0.2f*width).height(0.2f*width).padRight(0.05f*width);
		clanInfoTable.add(clanName);
		
		
		
		
		
		TextButton inviteBtn = new TextButton("Invite",
				new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
		inviteBtn.getLabel().setFontScale(0.7f);
		
		// Captured in a final local so the OK listener can record and message this player.
		final String invitedPlayerIdFinal=curData.id;
		
		ClickListener inviteBtnClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer() == 0) {
					// In the confirmation, OK closes the dialog and records the id in
					// invitedPlayers before sending the clan invite, so rows built later leave out
					// the Invite button. touchDown returns true so that touchUp, where the work
					// happens, is delivered.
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
								UserDataManager.$().invitedPlayers.add(invitedPlayerIdFinal);
								MessageLogManager.$().sendInviteToClanMessage(invitedPlayerIdFinal);
								inviteBtn.setVisible(false);
								IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Invitation","event_invite_to_clan", UserDataManager.$().userData.clanData.name, 1L);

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
						confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("Are you sure you want to invite this person to your clan?")));
						confirmDialog.show(GameScreen.uiStage);
					
				}
			}
		};
		
				
		inviteBtn.addListener(inviteBtnClickListener);
		
		

		Table table = new Table(SimpleScreen.uiStage.frismoSkin);

		table.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));

		Image icon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/no-friend-img"));
		icon.setScaling(Scaling.fit);
		Container iconContainer= new Container<Image>(icon);
		iconContainer.size(SimpleScreen.uiStage.getWidth() * rowWidth*0.1f);

		Label level = new Label("lvl "+curData.level, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		level.setAlignment(Align.bottom);
		level.setFontScale(0.5f);

		Container levelContainer= new Container<Label>(level);
		levelContainer.bottom();
		
		Stack leftPart=new Stack();
		leftPart.add(iconContainer);
		leftPart.add(levelContainer);

		Label name=new Label(curData.name, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		name.setFontScale(0.7f);


		table.add(leftPart).left().pad(SimpleScreen.uiStage.getWidth() * rowWidth*0.01f);
		table.add(name).expandX();
		
		Container randomUser=new Container<Table>(table);
		randomUser.width(SimpleScreen.uiStage.getWidth() * rowWidth*1.04f);
		// Row height is the shared width divided by 1.6; a shared width of 160 gives 100.
		randomUser.height(width/1.6f);
		

		
		randomUser.padBottom(Value.percentWidth(rowWidth*0.006f, SimpleScreen.uiStage.getRoot()));
		usersTable.addActor(randomUser);
			// Every row except the player's own gets buttons; the player's own row ends with a
			// "YOU" label.
			if(!curData.id.equals(UserDataManager.$().userData.id)){
				
				// Linear scan of the friends data by id; finding a match turns the button into
				// Visit.
				this.existingFriendData=null;
				for (FriendData data : friendsDataList) {
					if(data.id.equals(curData.id)){
						existingFriendData=data;
						break;
					}
				}
				
				
				TextButton addBtn=new TextButton("Add", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
			
				addBtn.getLabel().setFontScale(0.7f);
				if(this.existingFriendData!=null){
				addBtn.setText("Visit");
				addBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN);
                addBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED);
				addBtn.getLabel().setFontScale(0.7f);
					
					// The initializer runs once, when the listener is created, and picks the
					// Friend row whose data id matches. A click forwards to that row's visit
					// listener, and does nothing if no Friend matched.
					addBtn.addListener(new ClickListener() {
						
						Friend friend=null;
						{							
							for (int i = 0; i < friendsList.size(); i++) {
								Friend actor=friendsList.get(i);
								if(existingFriendData.id.equals(actor.data.id)){
									friend=actor;
									break;
								}
							}
						}		
						
						@Override
						public void clicked(InputEvent event, float x, float y) {
							if(event.getPointer() == 0) {
								if(friend!=null){
									friend.visitBtnClickListener.clicked(event, x, y);
								}
							}
						}
					});
				}
				else {
					// New players get an Add button. The listener's index in addBtn's listener
					// array is recorded, after the Button's own click listener, so a successful
					// add can remove exactly this listener.
					AddBtnClickListener listener= new AddBtnClickListener(curData,addBtn);
					addBtn.addListener(listener);
					listener.listenerIndex=addBtn.getListeners().indexOf(listener,true);
				}


				Table btnTable=new Table(SimpleScreen.uiStage.frismoSkin);
				
				
				btnTable.add(addBtn).expand().fill().center()
				.width(0.7f *  width).height(0.3f * width);
				
				
			// Invite rules: canInvite false hides the button. A player in a clan (clanId other
			// than "0") shows that clan's name and icon instead. A clanless player gets an Invite
			// row only if the player's own clan exists, has free places and this id was not
			// already invited.
			if(canInvite){
				if(curData.id.equals(UserDataManager.$().userData.id)){
					inviteBtn.setVisible(false);
					clanInfoTable.setVisible(false);
				}else if(!curData.clanId.equals("0")){
					inviteBtn.setVisible(false);
					clanName.setText(curData.clanName);
					clanImage.setDrawable(SimpleScreen.uiStage.frismoSkin, curData.clanIcon);
				}else {
					clanInfoTable.setVisible(false);

						if(UserDataManager.$().userData.clanData!=null &&
							UserDataManager.$().userData.clanData.hasAvailablePlaces()&&
							!UserDataManager.$().invitedPlayers.contains(curData.id)){
						btnTable.row();
							btnTable.add(inviteBtn).expand().fill().center().width(0.7f *  width).height(0.3f * width).padTop(0.03f*width);
						}
						else{
							inviteBtn.setVisible(false);
						}
				}		
			}			
			else{
    				inviteBtn.setVisible(false);
    		}
			// Button column is 0.7 of the shared width by width/1.75; with width 160 that is 112
			// by about 91.
			table.add(btnTable).size(0.7f *  width, width / 1.75f).right().pad(SimpleScreen.uiStage.getWidth() *  Utils.getDialogWidthPercent(rowWidth) * 0.01f);
			}
			else{
				// The player's own row gets a green "YOU" label in place of buttons.
				Label you = new Label("YOU", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkGreen")));
				you.setFontScale(0.9f);
				you.setAlignment(Align.center);
				
				table.add(you).size(0.7f *  width, 0.64f * width / 2f).right().pad(SimpleScreen.uiStage.getWidth() *  Utils.getDialogWidthPercent(rowWidth) * 0.01f);			
		}
	}
	

	
	/**
	 * Adds a community user as a friend. It first checks the friend limit, then skips ids already
	 * in the friend list. On success it inserts the new row before the first row with a lower
	 * level, so levels 30, 20, 10 plus a new 15 become 30, 20, 15, 10. It then turns the button
	 * into Visit.
	 */
	private class AddBtnClickListener extends ClickListener{
		int listenerIndex;
		TextButton addBtn;
		RandomUserData curData;
		AddBtnClickListener( RandomUserData curData,TextButton addBtn){
			this.addBtn=addBtn;
			this.curData=curData;
		}
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if(event.getPointer() == 0) {
				int friends=UserDataManager.$().userData.friendsDataList.size();
				// A count equal to or above maxFriendCount shows a limit toast with the maximum
				// and sends no request.
				if(friends>=UserDataManager.$().userData.configData.maxFriendCount){
					Toast.showToast(String.format(LanguagesManager.getInstance().getString("limit"), UserDataManager.$().userData.configData.maxFriendCount));	
				}
				else{
					final RandomUserData randUserData=this.curData;
					if(UserDataManager.$().userData.getFriendById(randUserData.id)==null){
							LoadingManager.getInstance().showLoading(LanguagesManager.getInstance().getString("please_wait"));
							API.addNeighbor(randUserData.id, new API.RequestObserver() {
							@Override
							public void onSuccess(JSONObject response) throws JSONException {
								final FriendData newFriend;
								// The new FriendData is parsed on the callback thread; list and
								// actor changes wait for the posted runnable.
								newFriend = new FriendData(response.getJSONObject("neighbor"));
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										LoadingManager.getInstance().hideLoading();
										Toast.showToastUsingKey("friend_add_success", 3f);
										UserDataManager.$().userData.friendsDataList.add(newFriend);
																	
										Friend friend=null;
										
										// Finds the first row whose level is lower than the new
										// friend's; when there is none the new row goes at the
										// end.
										for (int i = 0; i < friendsList.size(); i++) {
											Friend actor=friendsList.get(i);
											if(newFriend.level>actor.data.level){
												friend=actor;
												break;
											}
										}
										
										final Friend addedFriend = initFriendRow(newFriend);
										
										if(friend!=null){
											
											friendsTable.addActorBefore(friend.stack, addedFriend.stack);
											// indexOf runs before the insert, so the new Friend
											// lands just before the same row in friendsList as its
											// stack does in friendsTable.
											friendsList.add(friendsList.indexOf(friend), addedFriend);
										}
										else{
											friendsTable.addActor(addedFriend.stack);
											friendsList.add(addedFriend);
										}
										
										
									addBtn.setText("Visit");
									addBtn.getStyle().up=SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN);
                                    addBtn.getStyle().down=SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED);
									// Drops this Add listener by its recorded index and adds one
									// that forwards clicks to the new row's visit listener, so the
									// same button now visits.
									addBtn.getListeners().removeIndex(listenerIndex);
									addBtn.getLabel().setFontScale(0.7f);
									
									addBtn.addListener(new ClickListener() {
										@Override
										public void clicked(InputEvent event, float x, float y) {
											if(event.getPointer() == 0) {
												addedFriend.visitBtnClickListener.clicked(event, x, y);		  
											}
										}
									});
										
											GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_FRIEND, UserDataManager.$().userData.friendsDataList.size()-1,-1,-1, null);							
											IsoGame.$().crossPlatformManager.getFaUtilInstance().eventFriendAdd(randUserData.id);
									}
								});
							}
							@Override
							public void onError(String response, Exception e) {
							}
						});						
					}
				}
			}
		}
	}

	/**
	 * Marks other players' data as visited so the next rebuild shows the tick. It then hands the
	 * data to setCage, with the first cage's userCageId or null when the cage list is null, and
	 * closes the dialog.
	 */
	private void visitClickListener(FriendData data) {
		if (!data.id.equals(UserDataManager.$().userData.id)) {
			data.visitedFlag=true;
		}

		if(data.cages == null) {
			GameScreen.roInstance.setCage(data, null);
		}else{
			GameScreen.roInstance.setCage(data, (data.cages.get(0)).userCageId);
		}

		instance.close();
	}

	/**
	 * One friends-tab row: a Container around the row table plus the data it shows. visitBtn and
	 * closeBtn exist only for other players, so a null visitBtn tells initFriendRow to show "YOU".
	 * stack is the outer actor added to friendsTable.
	 */
	private class Friend extends Container
	{
		Button closeBtn = null;
		TextButton visitBtn = null;
		FriendData data;
		Stack stack;
		ClickListener visitBtnClickListener;
		
		Friend(final Table table, final FriendData friendData) {
			super(table);

			this.data = friendData;
			
			if(!data.id.equals(UserDataManager.$().userData.id)) {
				visitBtn = new TextButton("Visit", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED), null, SimpleScreen.getNormalOriginal()));
				visitBtn.getLabel().setFontScale(0.7f);
				
				final Image visitedImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("uiDone"));
				visitedImg.setScaling(Scaling.fit);
				// The tick is 0.6 of btnCloseWidth wide, with its height scaled from the
				// drawable's aspect ratio.
				visitedImg.setSize(btnCloseWidth * 0.6f,(btnCloseWidth * 0.6f) / visitedImg.getWidth() * visitedImg.getHeight());				
				// The tick reflects visitedFlag when the row is built; a visit sets the flag, and
				// the tick appears after the next rebuild.
				if(data.visitedFlag){
					table.addActor(visitedImg);
					visitedImg.setPosition(SimpleScreen.uiStage.getWidth()*0.44f, SimpleScreen.uiStage.getHeight()*0.1f);
				}

				// Restores the previously highlighted row, highlights this one, remembers it in
				// visitedFriend and then visits. AddBtnClickListener and the community Visit
				// buttons reuse this listener.
				visitBtnClickListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if(event.getPointer() == 0) {
							if(visitedFriend != null) {
								visitedFriend.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
							}
							
							table.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW_PRESSED));
							
							visitedFriend = table;

							visitClickListener(data);
						}
					}
				};
				
				visitBtn.addListener(visitBtnClickListener);

				// Delete button stays hidden until a long press on the row shows it.
				closeBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
				closeBtn.setVisible(false);
				closeBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if(event.getPointer() == 0) {
							// Confirmation names the friend through the remove_friend_confirm_text
							// format string; OK shows the loading overlay and calls
							// removeNeighbor.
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
							    	API.removeNeighbor(data.id, new API.RequestObserver() {
										@Override
										public void onSuccess(JSONObject response) throws JSONException {
											// Removes the friend from the data list, from
											// friendsList and its row from friendsTable, in that
											// order.
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													LoadingManager.getInstance().hideLoading();
													UserDataManager.$().userData.friendsDataList.remove(data);
													friendsList.remove(Friend.this);
													Friend.this.stack.remove();
													IsoGame.$().crossPlatformManager.getFaUtilInstance().eventFriendRemove(data.id);
												}
											});
									    }
										
										@Override
										public void onError(String response, Exception e) {
											// A failed removal shows the generic error dialog and
											// leaves the row and the data untouched.
											IsoGame.$().showOtherErrorDialogs(1, null);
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
							confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("remove_friend_confirm_text"), data.firstName));
							confirmDialog.show(GameScreen.uiStage);		
						}
					}
				});
			}
		}
	}
	
	/**
	 * Builds one friends-tab row and wraps it in a Stack with the Friend on top of a full-size
	 * image. Clan info and Invite follow the same rules as initUserRow, using this row's wider
	 * button sizes.
	 */
	private Friend initFriendRow(FriendData data) {
		float width=SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(rowWidth)*0.22f;

		Table clanInfoTable=new Table(SimpleScreen.uiStage.frismoSkin);
		
		Image clanImage=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("flag-17"));
		// "clan name" is only shown when the clan branch below replaces it; otherwise the clan
		// table is hidden or the Invite rules apply.
		Label clanName=new Label("clan name", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		clanName.setFontScale(0.7f);
		clanInfoTable.add(clanImage).width(0.2f*width).height(0.2f*width).padRight(0.05f*width);
		// Clan name wraps inside a fixed 0.2 stage width, so long names take more lines instead of
		// widening the row.
		clanInfoTable.add(clanName).width(SimpleScreen.uiStage.getWidth()*0.2f);
		clanName.setWrap(true);

				
		TextButton inviteBtn=new TextButton("Invite", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
		
		inviteBtn.getLabel().setFontScale(0.7f);
		
		final String invitedPlayerIdFinal=data.id;
		
		ClickListener inviteBtnClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getPointer() == 0) {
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
								UserDataManager.$().invitedPlayers.add(invitedPlayerIdFinal);
								MessageLogManager.$().sendInviteToClanMessage(invitedPlayerIdFinal);
								inviteBtn.setVisible(false);
								IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Invitation","event_invite_to_clan", UserDataManager.$().userData.clanData.name, 1L);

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
						confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("Are you sure you want to invite this person to your clan?")));
						confirmDialog.show(GameScreen.uiStage);
					}
				}
		};
		
				
		inviteBtn.addListener(inviteBtnClickListener);
		
		
		Table table = new Table(SimpleScreen.uiStage.frismoSkin);
		table.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));

		Image icon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/no-friend-img"));
		icon.setScaling(Scaling.fit);
		Container iconContainer= new Container<Image>(icon);
		iconContainer.size(SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(rowWidth)*0.1f);

		Label level = new Label("lvl "+data.level, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		level.setAlignment(Align.bottom);
		level.setFontScale(0.5f);

		Container levelContainer= new Container<Label>(level);
		levelContainer.bottom();
		
		Stack leftPart=new Stack();
		leftPart.add(iconContainer);
		leftPart.add(levelContainer);

		Label name=new Label(data.firstName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		name.setFontScale(0.7f);


		table.add(leftPart).left().pad(SimpleScreen.uiStage.getWidth() * rowWidth*0.01f);
		table.add(name).expandX().left();

		Friend friend=new Friend(table,data);
		friend.width(SimpleScreen.uiStage.getWidth() * rowWidth*1.04f);

		// The blackPixel image is made fully transparent below; it gives the stack an area
		// covering the whole row, so a long press anywhere on the row is caught.
		Image img=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		Stack friendStack=new Stack();
		friendStack.add(img);
		friendStack.add(friend);
		friend.stack=friendStack;
		
		img.getColor().a=0;
			// A long press toggles this row's delete button and hides the first other visible one,
			// keeping at most one shown. Returning true marks the gesture as handled.
			friendStack.addListener(new ActorGestureListener(){
			@Override
			public boolean longPress(Actor actor, float x, float y) {
					 if(friend.closeBtn!=null){
						final boolean checked=friend.closeBtn.isVisible();
						friend.closeBtn.setVisible(!checked);
						
						for(Friend otherFriend:friendsList){
							if(otherFriend.closeBtn!=null && otherFriend.closeBtn.isVisible() && friend!=otherFriend){
								otherFriend.closeBtn.setVisible(false);
								break;
							}	
						}									
					}														
				return true;
			}
			
		});
			
			
		
		friend.padBottom(Value.percentWidth(rowWidth*0.006f, SimpleScreen.uiStage.getRoot()));


		// The player's own entry gets a green "YOU" label at the shared width.
		if (friend.visitBtn == null) {
			Label you = new Label("YOU", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkGreen")));
			you.setFontScale(0.9f);
			Container youCont=new Container<Label>(you);
			table.add(youCont).width(width).right().pad(SimpleScreen.uiStage.getWidth() * rowWidth*0.01f);
		}else {
			Table btnTable=new Table(SimpleScreen.uiStage.frismoSkin);
			
			
			btnTable.add(friend.visitBtn).expand().fill().center()
			        .width(0.9f *  width).height(0.3f * width);


			Table closeBtnContainer=new Table();
			// Delete button is 0.06 of the dialog-scaled row width, with its height following the
			// drawable's aspect ratio.
			float closeBtnwidth=SimpleScreen.uiStage.getWidth() *Utils.getDialogWidthPercent(rowWidth)*0.06f;
			// The negative pads move the button past its cell's top-right corner: on a 1000x600
			// stage that is 160 to the right and 12 up, onto the row's corner.
			closeBtnContainer.add(friend.closeBtn).expand().fill().right().top()
			.padRight(-SimpleScreen.uiStage.getWidth()*0.16f).padTop(-SimpleScreen.uiStage.getHeight()*0.02f)
			.size(closeBtnwidth,(closeBtnwidth/friend.closeBtn.getWidth())*friend.closeBtn.getHeight());

			
			// No left pad: with it the row is 0.16 of the stage wider than its container, the
			// table overflows and the close button lands outside the dialog instead of on the
			// row's corner.
			table.add(clanInfoTable).width(SimpleScreen.uiStage.getWidth() * 0.2f).expandX().left();
			
			// The stack holding the delete button takes a cell of the shared width by width/1.6,
			// the same as the community row height.
			Stack stack=new Stack();
			stack.add(closeBtnContainer);
			
			table.add(stack).size(width,width/1.6f);
			
			// Same Invite rules as community rows: hidden when canInvite is false; clan name and
			// icon for players already in a clan; for clanless players, Invite only when the own
			// clan has free places and the id is not in invitedPlayers.
			if(canInvite){
				if(data.id.equals(UserDataManager.$().userData.id)){
					inviteBtn.setVisible(false);
					clanInfoTable.setVisible(false);
				}else if(!data.clanId.equals("0")){
					inviteBtn.setVisible(false);
					clanName.setText(data.clanName);
					clanImage.setDrawable(SimpleScreen.uiStage.frismoSkin, data.clanIcon);
				}else {
					clanInfoTable.setVisible(false);
					if(UserDataManager.$().userData.clanData!=null &&
							   UserDataManager.$().userData.clanData.hasAvailablePlaces()&&
							   !UserDataManager.$().invitedPlayers.contains(data.id)){
					  btnTable.row();
					    btnTable.add(inviteBtn).expand().fill().center().width(0.9f *  width).height(0.3f * width).padTop(0.08f*width);
					}
				      else{
				       inviteBtn.setVisible(false);
					}
				}
			}			
			else{
      				inviteBtn.setVisible(false);
      		}
						
			// Visit and Invite column is 0.7 of the shared width by width/1.75, padded 0.025 of
			// the stage width from the right edge.
			table.add(btnTable).size(0.7f *  width, width / 1.75f).right().padRight(SimpleScreen.uiStage.getWidth()*0.025f);
		}
		
		return friend;
	}
	
	/**
	 * Exposes the community tab button, so callers can check or style it directly.
	 */
	public TextButton getRadioBtnCommunity(){
		return radioBtnCommunity;
	}
}
