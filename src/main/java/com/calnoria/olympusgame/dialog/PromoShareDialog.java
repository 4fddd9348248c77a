/*
 * Builds a centred, fixed-size panel over a full-stage dialog: a title row with a close button, a
 * scrolling promo text and two buttons. The layout is built once, in the constructor. The two
 * flags that need care are the static instance and isShow. Constructing a dialog makes it the
 * instance; show(Stage) adds it to a stage at most once; dispose(), reached through close(),
 * clears both. A caller can use getInstance() and isShowing() to avoid stacking a second dialog.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

/**
 * Shown by the Back key when nothing else is open to close. It promotes the game (a button to
 * rate it in the store) and is the way out of the game (quit). The close button or another Back
 * press dismisses it. The static instance tracks the open dialog until it is closed.
 */
public class PromoShareDialog extends BaseDialog {

	/**
	 * Points to the most recently constructed dialog and becomes null again once that dialog is
	 * disposed.
	 */
	private static PromoShareDialog instance;

	/**
	 * Every size below follows from this width. For a width of 800, the height is 560, the buttons
	 * are about 74.7 high, the gap between them is about 66.7 and the label padding is 40.
	 */
	private final float DIALOG_WIDTH = Utils.getDialogWidthSize(0.5f);
	private final float DIALOG_HEIGHT = DIALOG_WIDTH * 0.7f;
	private final float BUTTONS_HEIGHT = DIALOG_HEIGHT / 7.5f;
	private final float BUTTONS_PADDING = DIALOG_WIDTH / 12;
	private final float BUTTON_PADDING = DIALOG_WIDTH / 20;

	private Skin skin;
	private boolean isShow = false;

	/**
	 * The size fields are set when super(false) returns and before init() runs, so init() sees
	 * their values.
	 */
	public PromoShareDialog(Skin skin) {
		super(false);
		this.skin = skin;
		// A new dialog replaces any earlier reference, even if the earlier one is still showing.
		instance = this;
		init();
	}

	/**
	 * Rows take 0.2, 0.52 and 0.28 of the dialog height: title with the close button, the promo
	 * text, the two buttons.
	 */
	private void init() {
		// The dialog fills the whole UI stage, while only mainTable shows the panel.
		setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());
		Table mainTable = new Table(skin);
		mainCont.addActor(mainTable);
		mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// Centres the panel. On a 1280 by 720 stage with a 640 by 448 panel, it is placed at x 320
		// and y 136.
		mainTable.setPosition((getWidth() / 2) - (DIALOG_WIDTH / 2), (getHeight() / 2) - (DIALOG_HEIGHT / 2));

		// The Stack draws the background image under the content table, and both have the same
		// size.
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
		Table buttonsTable = new Table();
		// The three row heights, 0.2, 0.52 and 0.28, add up to the full height, so the rows leave
		// no gap.
		contentTable.add(titleCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.2f, contentTable));
		contentTable.row();
		contentTable.add(descCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.52f, contentTable));
		contentTable.row();
		contentTable.add(buttonsTable).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.28f, contentTable));

		Label titleLabel = new Label(LanguagesManager.getInstance().getString("share_title"),
				new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
		titleLabel.setFontScale(0.8f);
		titleLabel.setAlignment(Align.center);
		titleCont.add(titleLabel).expand().center();

		Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		btnClose.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				close();
			}
		});
		// Both sides take 85% of the title row's height, so the close button stays square.
		titleCont.add(btnClose).height(Value.percentHeight(0.85f, titleCont)).width(Value.percentHeight(0.85f, titleCont)).right().top();

		Table descTable = new Table(skin);
		descTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
		descCont.add(descTable).height(Value.percentHeight(1f, descCont)).width(Value.percentWidth(0.8f, descCont));
		Label desc = new Label(LanguagesManager.getInstance().getString("promo_text"),
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(), skin.getColor("darkBrown")));
		desc.setWrap(true);
		desc.setAlignment(Align.center);
		desc.setFontScale(0.7f);
		// With wrapping on, long promo text scrolls inside the dark box instead of making the
		// dialog taller.
		ScrollPane scroll = new ScrollPane(desc);
		descTable.add(scroll).fill().expand().height(Value.percentHeight(0.9f, descTable)).width(Value.percentWidth(0.9f, descTable));

		TextButton rateButton = createButton(LanguagesManager.getInstance().getString("rate_now"),
				SkinConstants.LAYOUT_BTN_GREEN, SkinConstants.LAYOUT_BTN_GREEN_PRESSED);
		rateButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The dialog closes before the store page opens, and only then is the rate tap
				// logged.
				close();
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().redirectToMarket();
				IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRateButtonClicked();
			}
		});

		TextButton quitButton = createButton(LanguagesManager.getInstance().getString("quit"),
				SkinConstants.LAYOUT_BTN_BLUE, SkinConstants.LAYOUT_BTN_BLUE_PRESSED);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closing first resets isShow and the static instance before the game is asked to
				// exit.
				close();
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().exitGame();
			}
		});

		buttonsTable.add(rateButton).height(BUTTONS_HEIGHT);
		buttonsTable.add(quitButton).height(BUTTONS_HEIGHT).padLeft(BUTTONS_PADDING);
	}

	private TextButton createButton(String text, String upDrawable, String downDrawable) {
		// The checked state reuses the up drawable, so a clicked button does not stay in a pressed
		// look.
		TextButton button = new TextButton(text, new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(upDrawable),
				SimpleScreen.uiStage.frismoSkin.getDrawable(downDrawable), SimpleScreen.uiStage.frismoSkin.getDrawable(upDrawable),
				SimpleScreen.getNormalOriginal()));
		button.getLabel().setAlignment(Align.center);
		// The side padding widens the button around its text, so a longer translation makes a
		// wider button.
		button.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
		button.getLabel().setFontScale(0.65f);
		return button;
	}

	/**
	 * Returns null when no dialog was built or after the last one was disposed.
	 */
	public static PromoShareDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * A dialog already on screen is left as it is.
	 */
	public void show(Stage stage) {
		// A second call while the dialog is showing does nothing, so it is never added to a stage
		// twice.
		if (!isShow) {
			isShow = true;
			stage.addActor(this);
			show();
		}
	}

	/**
	 * close() ends here, so the close button, the two buttons and the Back key all reset the
	 * state.
	 */
	@Override
	protected void dispose() {
		isShow = false;
		// Clears the reference only if it is still this dialog, so disposing an older dialog does
		// not lose a newer one.
		if (instance == this) {
			instance = null;
		}
		super.dispose();
	}
}
