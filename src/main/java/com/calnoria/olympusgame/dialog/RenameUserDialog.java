package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modal dialog with one text field for a new name. The mode says whose name it is: the player's
 * own name (1), the current world's name (2) or a creature's name (3). The name is trimmed, must
 * not be empty, and is saved through the matching API call; the local data and labels change only
 * once the server accepted it. The static instance tracks the open dialog until it is closed.
 */
public class RenameUserDialog extends BaseDialog {

	public static final int MODE_USER_NAME = 1;
	public static final int MODE_CAGE_NAME = 2;
	public static final int MODE_CREATURE_NAME = 3;

	public static final int NAME_MAX_LENGTH = 20;

	/**
	 * Told how the rename request ended. onRenameError gets the server's status, or null when the
	 * request itself failed.
	 */
	public interface RenameListener {
		public void onRenameSuccess(String newName);

		public void onRenameError(String msg);
	}

	private static RenameUserDialog instance;

	private final float DIALOG_WIDTH = Utils.getDialogWidthSize(0.5f);
	private final float DIALOG_HEIGHT = DIALOG_WIDTH * 0.6f;
	private final float BUTTONS_HEIGHT = DIALOG_HEIGHT / 6.5f;
	private final float BUTTON_PADDING = DIALOG_WIDTH / 20;

	private Skin skin;
	private int mode;
	private boolean isCloseBtn;
	private HabitatCreature habitatCreature;
	private Label creatureNameLabel;
	private RenameListener renameListener;
	private boolean isShow = false;
	private boolean isSending = false;

	private Table mainTable, contentTable, titleCont, fieldCont, buttonsTable, warningCont;
	private Label titleLabel;
	private Label warningLabel;
	private CalTextField nameTextField;

	/**
	 * @param habitatCreature   the creature to rename in mode 3, otherwise null
	 * @param creatureNameLabel the label showing the creature's name, updated after a rename in
	 *                          mode 3; may be null
	 */
	public RenameUserDialog(Skin skin, int mode, boolean isCloseBtn, HabitatCreature habitatCreature, Label creatureNameLabel) {
		super(false);
		this.skin = skin;
		this.mode = mode;
		this.isCloseBtn = isCloseBtn;
		this.habitatCreature = habitatCreature;
		this.creatureNameLabel = creatureNameLabel;
		instance = this;
		init();
	}

	/**
	 * Rows take 0.24, 0.3, 0.26 and 0.2 of the dialog height: title (with the close button when
	 * asked for), text field, buttons and the warning line.
	 */
	private void init() {
		setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());
		mainTable = new Table(skin);
		mainCont.addActor(mainTable);
		mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		mainTable.setPosition((getWidth() / 2) - (DIALOG_WIDTH / 2), (getHeight() / 2) - (DIALOG_HEIGHT / 2));

		Stack stack = new Stack();
		mainTable.add(stack).size(DIALOG_WIDTH, DIALOG_HEIGHT);
		Table bgTable = new Table();
		Image bgImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
		bgTable.add(bgImage).size(DIALOG_WIDTH, DIALOG_HEIGHT).fill().expand();
		contentTable = new Table();
		contentTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stack.add(bgTable);
		stack.add(contentTable);

		titleCont = new Table();
		fieldCont = new Table();
		buttonsTable = new Table();
		warningCont = new Table();
		contentTable.add(titleCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.24f, contentTable));
		contentTable.row();
		contentTable.add(fieldCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.3f, contentTable));
		contentTable.row();
		contentTable.add(buttonsTable).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.26f, contentTable));
		contentTable.row();
		contentTable.add(warningCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.2f, contentTable));

		titleLabel = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
		titleLabel.setAlignment(Align.center);
		titleCont.add(titleLabel).expand().center();
		if (isCloseBtn) {
			Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
					SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
			btnClose.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					close();
				}
			});
			titleCont.add(btnClose).height(Value.percentHeight(0.85f, titleCont)).width(Value.percentHeight(0.85f, titleCont)).right().top();
		}

		CalTextField.TextFieldStyle textFieldStyle = new CalTextField.TextFieldStyle();
		textFieldStyle.font = SimpleScreen.getFontTextField();
		textFieldStyle.fontColor = Color.BLACK;
		textFieldStyle.focusedFontColor = Color.BLACK;
		textFieldStyle.disabledFontColor = Color.GRAY;
		textFieldStyle.background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG);
		textFieldStyle.cursor = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CURSOR);
		textFieldStyle.selection = SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel");
		textFieldStyle.androidKeyboardNumericalOnly = false;
		textFieldStyle.androidKeyboardAutoCorrect = false;
		textFieldStyle.androidKeyboardTextSuggestions = false;

		String currentName = getCurrentName();
		nameTextField = new CalTextField(currentName != null ? currentName : "", textFieldStyle, IsoGame.$().androidTextInputInterface);
		nameTextField.setMessageText(LanguagesManager.getInstance().getString("new_name"));
		nameTextField.setMaxLength(NAME_MAX_LENGTH);
		nameTextField.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				nameTextField.getOnscreenKeyboard().show(true);
				nameTextField.setMaxLength(NAME_MAX_LENGTH);
				return true;
			}
		});
		fieldCont.add(nameTextField).width(Value.percentWidth(0.8f, fieldCont)).height(Value.percentHeight(0.8f, fieldCont));

		warningLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.RED));
		warningLabel.setFontScale(0.5f);
		warningLabel.setAlignment(Align.center);
		warningCont.add(warningLabel).width(Value.percentWidth(1f, warningCont)).height(Value.percentHeight(1f, warningCont));
	}

	public static RenameUserDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	public void setTitle(String text) {
		titleLabel.setText(text);
		titleLabel.setFontScale(0.8f);
	}

	public void setRenameListener(RenameListener renameListener) {
		this.renameListener = renameListener;
	}

	/**
	 * Sets the confirm button with the given text; a second call replaces the first button. It
	 * checks the typed name and sends it.
	 */
	public RenameUserDialog button(String buttonText) {
		buttonsTable.clearChildren();
		TextButton button = new TextButton(buttonText, new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
				SimpleScreen.getNormalOriginal()));
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rename(nameTextField.getText());
			}
		});
		buttonsTable.add(button).height(BUTTONS_HEIGHT);
		button.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
		button.getLabel().setFontScale(0.7f);
		return this;
	}

	private String getCurrentName() {
		switch (mode) {
			case MODE_USER_NAME:
				return UserDataManager.$().userData.firstName;
			case MODE_CAGE_NAME:
				return UserDataManager.$().getUserCurCage().name;
			case MODE_CREATURE_NAME:
				return habitatCreature != null ? habitatCreature.getCreatureData().name : null;
			default:
				return null;
		}
	}

	/**
	 * An empty (or blank) name only shows the warning. An unchanged name closes the dialog without
	 * a request. Otherwise the request goes out once; further taps wait for its answer.
	 */
	private void rename(String text) {
		if (isSending) {
			return;
		}
		final String newName = text == null ? "" : text.trim();
		if (newName.length() == 0) {
			warningLabel.setText(LanguagesManager.getInstance().getString("name_error"));
			return;
		}
		if (newName.equals(getCurrentName())) {
			close();
			return;
		}
		warningLabel.setText("");
		nameTextField.getOnscreenKeyboard().show(false);

		API.RequestObserver observer = new API.RequestObserver() {
			@Override
			public void onSuccess(final JSONObject response) throws JSONException {
				// The answer comes on the network thread; data and actors change on the render
				// thread.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						LoadingManager.getInstance().hideLoading();
						isSending = false;
						String status = response.optString("status", "ok");
						if (status.equals("ok")) {
							applyNewName(newName);
							// The listener still holds the open dialog (MenuGroup drops it there).
							if (renameListener != null) {
								renameListener.onRenameSuccess(newName);
							}
							close();
						} else {
							warningLabel.setText(LanguagesManager.getInstance().getString("name_error"));
							if (renameListener != null) {
								renameListener.onRenameError(status);
							}
						}
					}
				});
			}

			@Override
			public void onError(String response, Exception e) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						LoadingManager.getInstance().hideLoading();
						isSending = false;
						if (renameListener != null) {
							renameListener.onRenameError(null);
						}
					}
				});
			}
		};

		isSending = true;
		LoadingManager.getInstance().showLoading();
		switch (mode) {
			case MODE_USER_NAME:
				API.renameUser(newName, observer);
				break;
			case MODE_CAGE_NAME:
				API.setCageName(UserDataManager.$().getUserCurCage().userCageId, newName, observer);
				break;
			case MODE_CREATURE_NAME:
				API.setBirdName(habitatCreature.getCreatureData().userBirdId, newName, observer);
				break;
			default:
				isSending = false;
				LoadingManager.getInstance().hideLoading();
				break;
		}
	}

	/**
	 * The player's name also lives in their own entry of the friends list (the rank list), which
	 * the friends dialog rebuilds its rows from.
	 */
	private void applyNewName(String newName) {
		switch (mode) {
			case MODE_USER_NAME:
				UserData userData = UserDataManager.$().userData;
				userData.firstName = newName;
				if (userData.userFriendData != null) {
					userData.userFriendData.firstName = newName;
				}
				int position = UserDataManager.$().getUserPositionInFriendList();
				if (position != -1) {
					userData.friendsDataList.get(position).firstName = newName;
				}
				Toast.showToastUsingKey("rename_success");
				break;
			case MODE_CAGE_NAME:
				UserDataManager.$().setCageName(newName);
				Toast.showToastUsingKey("change_cage_success");
				break;
			case MODE_CREATURE_NAME:
				habitatCreature.getCreatureData().name = newName;
				if (creatureNameLabel != null) {
					creatureNameLabel.setText(newName);
				}
				break;
		}
	}

	/**
	 * Clears the static instance if it is this dialog. Called when the dialog closes; subclasses
	 * that keep their own reference clear it here too.
	 */
	public void setRefToNull() {
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void show() {
		if (!isShow) {
			isShow = true;
			GameScreen.uiStage.addActor(this);
			super.show();
		}
	}

	/**
	 * close() ends here, so a close by the close button, the Back key or a finished rename all
	 * reset the state.
	 */
	@Override
	protected void dispose() {
		isShow = false;
		nameTextField.getOnscreenKeyboard().show(false);
		setRefToNull();
		super.dispose();
	}
}
