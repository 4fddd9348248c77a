/*
 * Builds a full-stage overlay with a centred panel: a background image stacked under a four-row
 * content table. The rows hold the title, the description in a scroll pane, a red note and the
 * retry button. The constructor stores itself as the static instance before building the layout.
 * show(Stage) adds the dialog only once until dispose resets the flag, and dispose clears the
 * instance only if it still points at this dialog.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

/**
 * Shown when a request to the game server failed. The request thread then waits on the request
 * queue, so the only way on is to retry: the retry button (or the Back key) closes the dialog and
 * wakes the queue through API.resend, which sends the pending requests again. There is no close
 * button. The static instance tracks the open dialog until it is closed.
 */
public class ServerErrorDialog extends BaseDialog {

	private static ServerErrorDialog instance;

	/**
	 * Every size below follows from this width. For example, a width of 1000 gives a height of
	 * 700, a button height of about 93.3 and a button padding of 50.
	 */
	private final float DIALOG_WIDTH = Utils.getDialogWidthSize(0.5f);
	private final float DIALOG_HEIGHT = DIALOG_WIDTH * 0.7f;
	private final float BUTTONS_HEIGHT = DIALOG_HEIGHT / 7.5f;
	private final float BUTTON_PADDING = DIALOG_WIDTH / 20;

	private Skin skin;
	/**
	 * Set by show(Stage) and cleared only by dispose, so it stays true from the first show until
	 * the dialog is disposed.
	 */
	private boolean isShow = false;

	/**
	 * @param description the text to show; null shows the general server error text
	 */
	public ServerErrorDialog(Skin skin, String description) {
		super(false);
		this.skin = skin;
		// The newest dialog replaces any earlier one as the instance, even one still on screen.
		instance = this;
		init(description != null ? description : LanguagesManager.getInstance().getString("server_error_Description"));
	}

	/**
	 * Rows take 0.2, 0.45, 0.12 and 0.23 of the dialog height: title, description, the note and
	 * the retry button.
	 */
	private void init(String description) {
		// The dialog itself covers the whole stage, and only mainTable is panel-sized. On a
		// 1920x1080 stage with a 1000x700 panel, mainTable sits at (460, 190).
		setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());
		Table mainTable = new Table(skin);
		mainCont.addActor(mainTable);
		mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		mainTable.setPosition((getWidth() / 2) - (DIALOG_WIDTH / 2), (getHeight() / 2) - (DIALOG_HEIGHT / 2));

		// Stack sizes both children to itself, so the content table draws over the background at
		// the same size.
		Stack stack = new Stack();
		mainTable.add(stack).size(DIALOG_WIDTH, DIALOG_HEIGHT);
		Table bgTable = new Table();
		Image bgImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
		bgTable.add(bgImage).size(DIALOG_WIDTH, DIALOG_HEIGHT).fill().expand();
		Table contentTable = new Table();
		contentTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stack.add(bgTable);
		stack.add(contentTable);

		Table titleCont = new Table();
		Table descCont = new Table();
		Table noteCont = new Table();
		Table buttonsTable = new Table();
		// The four heights add up to the whole panel. With a height of 700 the rows are 140, 315,
		// 84 and 161 tall.
		contentTable.add(titleCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.2f, contentTable));
		contentTable.row();
		contentTable.add(descCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.45f, contentTable));
		contentTable.row();
		contentTable.add(noteCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.12f, contentTable));
		contentTable.row();
		contentTable.add(buttonsTable).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.23f, contentTable));

		Label titleLabel = new Label(LanguagesManager.getInstance().getString("server_error_title"),
				new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
		titleLabel.setFontScale(0.8f);
		titleLabel.setAlignment(Align.center);
		titleCont.add(titleLabel).expand().center();

		Table descTable = new Table(skin);
		descTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
		descCont.add(descTable).height(Value.percentHeight(1f, descCont)).width(Value.percentWidth(0.8f, descCont));
		Label desc = new Label(description, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), skin.getColor("darkBrown")));
		desc.setWrap(true);
		desc.setAlignment(Align.center);
		desc.setFontScale(0.7f);
		// Wrapping needs the width the cell gives. A description taller than 90% of the dark box
		// scrolls instead of pushing the rows below it down.
		ScrollPane scroll = new ScrollPane(desc);
		descTable.add(scroll).fill().expand().height(Value.percentHeight(0.9f, descTable)).width(Value.percentWidth(0.9f, descTable));

		Label noteLabel = new Label(LanguagesManager.getInstance().getString("server_error_note"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.RED));
		noteLabel.setFontScale(0.5f);
		noteLabel.setAlignment(Align.center);
		noteLabel.setWrap(true);
		noteCont.add(noteLabel).width(Value.percentWidth(0.9f, noteCont)).height(Value.percentHeight(1f, noteCont));

		TextButton retryButton = new TextButton(LanguagesManager.getInstance().getString("retry"),
				new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.getNormalOriginal()));
		retryButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				retry();
			}
		});
		// Only the height is fixed here, so the button takes its width from its label plus the
		// padding set next.
		buttonsTable.add(retryButton).height(BUTTONS_HEIGHT);
		// Adds horizontal padding around the label only, so a 1000-wide dialog puts 50 on each
		// side of the text.
		retryButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
		retryButton.getLabel().setFontScale(0.7f);
	}

	public static ServerErrorDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * Closes the dialog and sends the waiting requests again.
	 */
	public void retry() {
		close();
		// The null argument is passed on as it stands. Closing comes first, so the dialog is
		// already closing when the waiting requests are sent again.
		API.resend(null);
	}

	/**
	 * A dialog already on screen is left as it is.
	 */
	public void show(Stage stage) {
		if (!isShow) {
			// The flag is set before the dialog is added, so a second call made while it is
			// showing adds nothing.
			isShow = true;
			stage.addActor(this);
			show();
		}
	}

	@Override
	protected void dispose() {
		isShow = false;
		// An older dialog that is disposed after a newer one was built leaves the newer instance
		// in place.
		if (instance == this) {
			instance = null;
		}
		super.dispose();
	}
}
