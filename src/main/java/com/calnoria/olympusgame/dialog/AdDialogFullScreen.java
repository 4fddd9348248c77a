/*
 * Shows one cross-promotion ad as a full-screen overlay on the UI stage, held in a single static
 * instance. getInstance builds the dialog only when none exists and the ad has an image. The
 * constructor records the ad as served and logs view events before building the layout, and show
 * then adds it to the stage. The close button and the image both call remove, which clears the
 * static instance so the next getInstance builds a fresh dialog.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.AdData;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;

import java.net.URLEncoder;

public class AdDialogFullScreen extends Table {

	private static AdDialogFullScreen instance = null;

	private Table baseTable, adImgTable;
	private Stack baseStack;
	private Image adImage;
	private Button btnClose, btnImage;
	private float width, height;
	private boolean isShow = false;
	private AdData mAdData;

	/**
	 * URL-encoding the utm parameters keeps their = and & characters from being read as separate
	 * fields of the outer referrer query.
	 */
	public static final String INTERSTATIAL_REFERRER = "referrer="
			+ URLEncoder
					.encode("utm_source=olympus&utm_medium=x&utm_content=interstatial");
	private Image blackPixel;

	 // keeps the dialog on top of the ui stage while it is shown
	 public void act(float delta) {
		 // indexOf with identity matching locates this table among the stage actors; when it is
		 // not last, addActor detaches it and appends it at the end, so it draws above actors
		 // added later. This only happens while isShow is set.
		 if (isShow && (GameScreen.uiStage.getActors().indexOf(this, true) < GameScreen.uiStage.getActors().size - 1))
		 GameScreen.uiStage.addActor(this);
		 super.act(delta);
	 }

	 public void show()
	 {
	 isShow = true;
	 GameScreen.uiStage.addActor(this);
	 }

	private AdDialogFullScreen(AdData adData) {
		// Stops every event that reaches this table and reports it as handled, so input on the
		// overlay goes no further up the hierarchy.
		this.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});

		instance = this;
		mAdData = adData;
		width = GameScreen.uiStage.getWidth();
		height = GameScreen.uiStage.getHeight();

		setWidth(width);
		setHeight(height);

		this.setFillParent(true);

		PreferenceManager.$().setInterstatialAdServed(mAdData.id, true);
		IsoGame.$().crossPlatformManager.getGAUtilInstance()
				.eventOpenAdDialog();
		IsoGame.$()
				.crossPlatformManager
				.getFaUtilInstance()
				.eventCrossPromotionView(adData.id, adData.title, "calnoria","full_screen", adData.rewardType, adData.rewardValue);
		initUI();
	}

	public static void setInstanceNull() {
		instance = null;
	}

	/**
	 * Returns null when no dialog exists and the ad has no image; an existing dialog is returned
	 * unchanged even when adData names a different ad.
	 */
	public static AdDialogFullScreen getInstance(AdData adData) {
		if (instance == null && adData.getImage() != null)
			instance = new AdDialogFullScreen(adData);

		return instance;
	}

	public static void removeInstance() {
		if (instance != null)
			instance.remove();
	}

	public static boolean isShowing() {
		return instance != null ? instance.isShow : false;
	}

	private void blockBg() {

		blackPixel = new Image(
				SimpleScreen
						.uiStage
						.frismoSkin
						.getDrawable("blackPixel"));

		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());

		addActor(blackPixel);

		// Alpha 0 leaves the full-stage black image transparent, so it covers the area without
		// darkening it.
		blackPixel.setColor(0, 0, 0, 0);

	}

	@Override
	public boolean remove() {
		// Clearing the static instance here lets getInstance build a new dialog after either
		// button or removeInstance closes this one.
		isShow = false;
		instance = null;
		return super.remove();
	}

	private void initUI() {
		baseTable = new Table();
		adImgTable = new Table();
		baseStack = new Stack();

		btnImage = new Button(GameScreen.uiStage.frismoSkin);

		btnClose = new Button(
				SimpleScreen
						.uiStage
						.frismoSkin
						.getDrawable(
								SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
				SimpleScreen
						.uiStage
						.frismoSkin
						.getDrawable(
								SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

		btnClose.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				remove();
			}
		});

		blockBg();

		adImage = mAdData.getImage();

		btnImage.add(adImage).expand().fill()
				.width(GameScreen.uiStage.getWidth())
				.height(GameScreen.uiStage.getHeight());

		// Removes the dialog and the stage's ad button before asking the cross-platform layer to
		// install the promoted game for this ad.
		btnImage.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				remove();
				GameStage.roInstance.removeAdDialogBtn();

				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().installGame(mAdData);
			}
		});

		adImgTable.add(btnImage).expand().fill()
				.width(GameScreen.uiStage.getWidth())
				.height(GameScreen.uiStage.getHeight());

		// The stack draws later children on top, so baseTable with the close button overlays the
		// full-screen image table.
		add(baseStack);
		baseStack.add(adImgTable);
		baseStack.add(baseTable);

		// The close button is square, one tenth of the root's width on each side, pinned to the
		// top-right corner.
		baseTable
				.add(btnClose)
				.expand()
				.fill()
				.width(
						Value.percentWidth(0.1f, GameScreen.uiStage.getRoot()))
				.height(
						Value.percentWidth(0.1f, GameScreen.uiStage.getRoot()))
				.top().right();

	}

}
