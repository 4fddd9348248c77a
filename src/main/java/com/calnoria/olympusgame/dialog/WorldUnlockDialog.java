/*
 * Shows a modal dialog that offers to unlock a new world for the current cage. The constructor
 * compares the cage's unique creatures with the required count, prices the missing ones in
 * feathers, builds one tile per slot and lays out a title, a description, a scrolling grid and a
 * button inside a Stack. Creature images are downloaded on a background ImgLoaderRunnable thread
 * and turned into textures on the render thread; remove() stops that thread and disposes the
 * textures. The unlock button checks funds and calls the backend, and on success it updates user
 * data, map items and feathers. A static field holds the live dialog from construction until
 * remove().
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldUnlockDialog extends Table {

	/**
	 * Set by the constructor and cleared by remove() or setInstanceNull(), so getInstance()
	 * returns null once the dialog has closed.
	 */
	private static WorldUnlockDialog instance;

	/**
	 * Created lazily in initCreatureList and reused; its thread is started only while isStopped()
	 * reports true.
	 */
	private ImgLoaderRunnable imgLoaderRunnable = null;

	/**
	 * True only between show() and remove(); constructing the dialog does not set it.
	 */
	private boolean isShow = false;

	private Array<CreatureData> creatureDataList;
	Skin skin;
	private int unlockCreatureCount;
	private String worldType;

	/**
	 * Unique creatures the current cage already owns, up to unlockCreatureCount; each one becomes
	 * an enabled tile with an image.
	 */
	private Array<CreatureData> uniqCreaturesDataList;
	/**
	 * Creatures still missing. For example, 10 required and 7 owned gives 3, which produces 3
	 * disabled tiles and sets the price.
	 */
	private int toUnlockCreaturesCount;
	/**
	 * Per-creature price from config data, applied here to every world type.
	 */
	private int hadesWorldUnlockPrice;

	/**
	 * Feathers charged: the per-creature price times the missing count. It is 0 when nothing is
	 * missing, and the button then shows the enter-gate text instead of a price.
	 */
	private int unlockWorldPrice;

	private Array<WorldUnlockItem> worldUnlockItemList;

	/**
	 * Textures created by the loader's posted runnables; the dialog owns them and disposes every
	 * one in remove().
	 */
	private Array<Texture> loadedTextures = new Array<Texture>();

	/**
	 * Height comes from a screen-relative helper, and width keeps a 1.42 aspect ratio; tile sizes
	 * in WorldUnlockItem are derived from width.
	 */
	public static final float height = Utils.getDialogHeightSize(0.768f);
	public static final float width = height * 1.42f;

	private String titleDrawableName;
	private String titleText;
	private String descText;
	private String unlockPriceText;

	Table contentTable;
	Table bgTable;
	Table titleImageTable;
	Table titleTable;
	Table descTable;
	Table scrollTable;
	Table btnTable;

	Stack baseStack;

	private Image blackPixel;

	public WorldUnlockDialog(Skin skin, String worldType, int unlockCreatureCount) {
		// swallow all events so nothing behind the dialog receives them
		addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				// stop() halts propagation and returning true marks the event handled, so taps
				// never reach actors behind the dialog.
				event.stop();
				return true;
			}
		});
		instance = this;
		this.skin = skin;
		this.unlockCreatureCount = unlockCreatureCount;
		this.worldType = worldType;

		// The dimming overlay is added before initView adds the base stack, so it draws underneath
		// the dialog.
		blockBg();

		setSize(WorldUnlockDialog.width, WorldUnlockDialog.height);
		// Fill-parent makes the table take its parent's size on layout, so the expanded cell
		// centres the fixed-size base stack on screen.
		setFillParent(true);

		// Create unlock item list data

		uniqCreaturesDataList = GameStage.roInstance.currentCage.uniqCreaturesDataList(unlockCreatureCount);

		// Relies on uniqCreaturesDataList having been filled just above; the price and the
		// disabled tile count both come from this value.
		toUnlockCreaturesCount = unlockCreatureCount - uniqCreaturesDataList.size;

		hadesWorldUnlockPrice = UserDataManager.$().userData.configData.hadesWorldUnlockPrice;

		// set unlock price
		unlockWorldPrice = hadesWorldUnlockPrice * toUnlockCreaturesCount;

		// set texts
		LanguagesManager languagesManager = LanguagesManager.getInstance();
		// Each world type picks its own title image and title text, and all three fill the same
		// description template with a world-specific name. Any other type leaves these three
		// fields null.
		if (worldType.equals(CageData.WORLD_TYPE_HADES)) {
			this.titleDrawableName = "android/unlock-top";
			this.titleText = languagesManager.getString("hades_unlock_title");
			this.descText = String.format(languagesManager.getString("hades_unlock_desc"),
					languagesManager.getString("hades_s"));
		} else if (worldType.equals(CageData.WORLD_TYPE_WATER)) {
			this.titleDrawableName = "android/unlock-poseidon";
			this.titleText = languagesManager.getString("poseidon_unlock_title");
			this.descText = String.format(languagesManager.getString("hades_unlock_desc"),
					languagesManager.getString("poseidon_s"));
		} else if (worldType.equals(CageData.WORLD_TYPE_OLYMP)) {
			this.titleDrawableName = "android/unlock-zeus";
			this.titleText = languagesManager.getString("zeus_unlock_title");
			this.descText = String.format(languagesManager.getString("hades_unlock_desc"),
					languagesManager.getString("zeus_s"));
		}
		// The price is shown on the button as plain digits.
		this.unlockPriceText = "" + unlockWorldPrice;
		// end of set texts

		initCreatureList();

		// Must run after initCreatureList, because setScrollTable iterates worldUnlockItemList;
		// the text fields must also be set before this call.
		initView();
	}

	/**
	 * Clears only the static reference; the dialog stays on stage and its loader keeps running.
	 */
	public static void setInstanceNull() {
		instance = null;
	}

	public static WorldUnlockDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	private void blockBg() {
		// Sized to the UI stage at construction time and tinted to 50% black, so the game behind
		// stays visible but dimmed.
		blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		addActor(blackPixel);
		blackPixel.setColor(0, 0, 0, .5f);
	}

	private void initView() {

		// set base stack
		baseStack = new Stack();
		// Stack layers its children over the same area, so background, title image and content
		// overlap at width by height.
		add(baseStack).size(width, height).fill().expand();
		// end of base stack

		bgTable = new Table();
		titleImageTable = new Table();
		contentTable = new Table();

		// Later children draw on top: background first, then the title image, then the content.
		baseStack.add(bgTable);
		baseStack.add(titleImageTable);
		baseStack.add(contentTable);

		bgTable.setSize(width, height);
		titleImageTable.setSize(width, height);
		contentTable.setSize(width, height);

		// set dialog bg
		Image bg = new Image(skin, SkinConstants.LAYOUT_DIALOG_BG);
		bgTable.add(bg).size(Value.percentWidth(1f, bgTable), Value.percentHeight(1f, bgTable)).fill().expand();
		// end of set dialog bg

		setTitleImage();

		// init tables
		titleTable = new Table();
		descTable = new Table();
		scrollTable = new Table();
		btnTable = new Table();
		// end of init tables

		// add tables in content table

		// add titleTable in contentTable
		contentTable.add(titleTable).size(Value.percentWidth(1f, contentTable), Value.percentHeight(.1f, contentTable));
		// The rows stack title (10%), description (10%), scroll grid (62%) and buttons (18%),
		// which together fill the dialog height.
		contentTable.row();
		// end of add titleTable in contentTable

		// add descTable in contentTable
		contentTable.add(descTable).size(Value.percentWidth(1f, contentTable), Value.percentHeight(.1f, contentTable));
		contentTable.row();
		// end of add descTable in contentTable

		// add scrollTable in contentTable
		contentTable.add(scrollTable).size(Value.percentWidth(1f, contentTable),
				Value.percentHeight(.62f, contentTable));
		contentTable.row();
		// end of add scrollTable in contentTable

		// add btnTable in contentTable
		contentTable.add(btnTable).size(Value.percentWidth(1f, contentTable), Value.percentHeight(.18f, contentTable));
		// end of add btnTable in contentTable

		// end of add tables in content table

		setTitleTable();
		// Each setter fills its own row table, which must already exist and be placed in
		// contentTable.
		setDescTable();
		setScrollTable();
		setButtonTable();
	}

	public void initCreatureList() {

		// isStopped() is true until run() sets its started flag, so the first call here starts a
		// worker thread.
		if (imgLoaderRunnable == null)
			imgLoaderRunnable = new ImgLoaderRunnable();

		if (imgLoaderRunnable.isStopped()) {
			new Thread(imgLoaderRunnable).start();
		}

		worldUnlockItemList = new Array<WorldUnlockDialog.WorldUnlockItem>();

		// add unlocked creatures
		creatureDataList = GameStage.roInstance.currentCage.uniqCreaturesDataList(unlockCreatureCount);
		// Owned creatures get tiles whose images are queued; loadImg wakes the worker if it is
		// waiting.
		for (int i = 0; i < uniqCreaturesDataList.size; i++) {

			WorldUnlockItem worldUnlockCreatureItem = new WorldUnlockItem();
			worldUnlockCreatureItem.setCreatureData(uniqCreaturesDataList.get(i));

			imgLoaderRunnable.loadImg(worldUnlockCreatureItem);

			worldUnlockItemList.add(worldUnlockCreatureItem);

		}
		// end of add unlocked creatures

		// add need unlock creatures
		for (int i = 0; i < toUnlockCreaturesCount; i++) {
			// Missing creatures get a passive overlay and no image URL, so they are never queued
			// for loading.
			WorldUnlockItem worldUnlockCreatureItem = new WorldUnlockItem();
			worldUnlockCreatureItem.setItemDisable();

			worldUnlockItemList.add(worldUnlockCreatureItem);
		}
		// end of add need unlock creatures

	}

	@Override
	public boolean remove() {
		// stopThread clears the started flag and wakes a waiting worker so its loop ends;
		// runnables already posted check isStopped() and skip texture creation.
		if (imgLoaderRunnable != null)
			imgLoaderRunnable.stopThread();
		for (Texture texture : loadedTextures)
			texture.dispose();
		loadedTextures.clear();
		isShow = false;
		instance = null;
		return super.remove();
	}

	/**
	 * Turns on scene2d debug outlines for every layout table; initView must have run first or
	 * these fields are null.
	 */
	public void setDebug() {
		titleImageTable.debug();
		bgTable.debug();
		contentTable.debug();
		titleTable.debug();
		descTable.debug();
		scrollTable.debug();
		btnTable.debug();
	}

	public void setTitleTable() {
		// set title label
		String progressText = "Progress " + uniqCreaturesDataList.size + "/" + unlockCreatureCount;
		// The progress text shows owned over required, for example "Progress 7/10".
		Label title = new Label(titleText,
				new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		title.setFontScale(.7f);
		// The title and progress labels each take 40% of the row width with a 5% side pad; the
		// close button is a square sized to the row height.
		titleTable.add(title).height(Value.percentHeight(1f, titleTable)).width(Value.percentWidth(.4f, titleTable))
				.fill().expand().left().padLeft(Value.percentWidth(.05f, titleTable))
				.padTop(SimpleScreen.uiStage.getHeight() * .02f);
		// end of set title label

		// set progress label
		Label progress = new Label(progressText,
				new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		progress.setFontScale(.7f);
		progress.setAlignment(Align.right);
		titleTable.add(progress).height(Value.percentHeight(1f, titleTable))
				.width(Value.percentWidth(.4f, titleTable)).fill().expand().right()
				.padRight(Value.percentWidth(.05f, titleTable)).padTop(SimpleScreen.uiStage.getHeight() * .02f);
		// end of set progress label

		// close button
		Button closeButton = new Button(
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		titleTable.add(closeButton).width(Value.percentHeight(1, titleTable))
				.height(Value.percentHeight(1, titleTable));
		// touchDown returns true so this listener also receives touchUp; the dialog closes on
		// release, not on press.
		closeButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				WorldUnlockDialog.this.remove();
				super.touchUp(event, x, y, pointer, button);
			}
		});
		// end of close button

	}

	public void setDescTable() {
		// set desc label
		Label desc = new Label(descText,
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(), skin.getColor("darkBrown")));
		// The description spans the whole row and is centred in a smaller font.
		descTable.add(desc).height(Value.percentHeight(1f, descTable)).width(Value.percentWidth(1f, descTable))
				.fill().expand().center().padTop(SimpleScreen.uiStage.getHeight() * .01f);
		desc.setAlignment(Align.center);
		desc.setFontScale(.65f);
		// end of set desc label
	}

	public void setTitleImage() {
		// title image
		Image titleImage = new Image(skin, titleDrawableName);
		titleImageTable.add(titleImage)
				.size(Value.percentWidth(1f, titleImageTable), Value.percentHeight(.13f, titleImageTable)).fill()
				.expand().top();
	}

	public void setButtonTable() {
		// unlock button

		Button unlockButton = new Button(skin.newDrawable("android/unlock-btn"),
				skin.newDrawable("android/unlock-btn-pressed"));
		// The button is 33% of the row width and 60% of its height.
		btnTable.add(unlockButton).height(Value.percentHeight(.6f, btnTable)).width(Value.percentWidth(.33f, btnTable))
				.fill().expand().center();

		// With nothing left to unlock, the button shows only the enter-gate text and no price.
		if (toUnlockCreaturesCount == 0) { // if no other creatures to unlock
			Label unlcokTextLabel = new Label(
					LanguagesManager.getInstance().getString("hades_enter_gate"),
					new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
			unlockButton.add(unlcokTextLabel);
			unlcokTextLabel.setAlignment(Align.center);
			unlcokTextLabel.setFontScale(.6f);
		} else {									// if need to unlock
					
			// This local table shadows the field and holds the price label and the diamond icon
			// inside the button.
			Table btnTable = new Table();
			unlockButton.add(btnTable).width(Value.percentWidth(.6f, unlockButton))
					.height(Value.percentHeight(1f, unlockButton)).fill().expand().center();

			Label unlcokTextLabel = new Label(
					LanguagesManager.getInstance().getString("hades_unlock_for") + " " + unlockPriceText,
					new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
			unlcokTextLabel.setFontScale(.6f);
			btnTable.add(unlcokTextLabel);

			Image image = new Image(skin.newDrawable(SkinConstants.LAYOUT_DIAMOND));
			// The diamond icon is square, using 15% of the inner table width for both sides.
			btnTable.add(image).width(Value.percentWidth(.15f, btnTable)).height(Value.percentWidth(.15f, btnTable))
					.padLeft(Value.percentWidth(.05f, btnTable));

		}

		unlockButton.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				// The price is captured at tap time into a final local so the nested callbacks can
				// use it.
				final int featherPrice = unlockWorldPrice;

				// Only the sufficient-funds branch acts; the other two outcomes leave the dialog
				// open and unchanged.
				AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherPrice, true,
						new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

							@Override
							public void hasSufficientFunds() {
								// The loading indicator stays up during the request and is hidden
								// in the success path.
								LoadingManager.getInstance().showLoading();
								API.addCage(worldType, new API.RequestObserver() {
									@Override
									public void onSuccess(JSONObject response) throws JSONException {

										// Posted so the dialog is removed, the toast shown and the
										// bar rebuilt on the render thread. It runs after the rest
										// of this callback has finished.
										Gdx.app.postRunnable(new Runnable() {

											@Override
											public void run() {

												WorldUnlockDialog.this.remove();
												Toast.showToastUsingKey("buy_cage_success");

												// Resets the menu state before rebuilding the
												// default controls for the new world.
												MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
												GameStage.roInstance.menuControlsGroup.setDefaultControls();
											}
										});

										// add data
										UserDataManager.$().userData.cages.add(new CageData(response
												.getJSONObject("user_cage")));

										// reset map item list
										MapItemDataManager.$().setMapItemWorldType(worldType);
										// After the new cage is stored, the map item list is
										// rebuilt for this world type, and then feathers are
										// reduced by claiming the negative price.
										MapItemDataManager.$().init();

										// reduce user feathers
										ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -featherPrice, false);

										LoadingManager.getInstance().hideLoading();

										// send unlock event to analytics
										IsoGame.$().crossPlatformManager.getFaUtilInstance().eventUnlockWorld(featherPrice,
												worldType);
									}

									@Override
									public void onError(String response, Exception e) {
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

				super.touchUp(event, x, y, pointer, button);
			}
		});
		// end of unlock button
	}

	private void setScrollTable() {
		// scrollCont holds the tile grid; the pane scrolls vertically only.
		Table scrollCont = new Table(skin);

		Image bg = new Image(skin.newDrawable(SkinConstants.LAYOUT_DARK_BG));
		// The dark background is 87% of the dialog width at the scroll row's 62% height. Its x of
		// 13/200 = 6.5% of the width centres it, since (1 − 0.87) / 2 = 0.065.
		bg.setSize(width * .87f, height * .62f);
		scrollTable.addActor(bg);
		bg.setPosition(width * 13 / 200, 0);

		final ScrollPane scroll = new ScrollPane(scrollCont);
		scrollCont.setSize(scrollTable.getWidth(), scrollTable.getHeight());
		scrollTable.add(scroll);

		scroll.setScrollingDisabled(true, false);
		// six items per row, with wider padding at the row edges
		for (int i = 1; i <= worldUnlockItemList.size; i++) {

			float leftPadValue = .01f, rightPadValue = .01f, topPadValue = .01f, bottomPadValue = .01f;
			// Items 1, 7, 13… get a 2% left pad and items 6, 12… a 2% right pad. A full row spans
			// 6 × 12% of tiles plus 14% of pads, or 86%, just inside the 87% background.
			if (i % 6 == 1) {
				leftPadValue = .02f;
			} else if (i % 6 == 0) {
				rightPadValue = .02f;
			}

			scrollCont.add(worldUnlockItemList.get(i - 1)).width(Value.percentWidth(.12f, scrollTable))
					.height(Value.percentWidth(.12f, scrollTable))
					.pad(Value.percentWidth(topPadValue, scrollTable), Value.percentWidth(leftPadValue, scrollTable),
							Value.percentWidth(bottomPadValue, scrollTable), Value.percentWidth(rightPadValue, scrollTable));

			// Every sixth item ends a row, so the last row may be partial.
			if (i % 6 == 0) {
				scrollCont.row();
			}
		}

	}

	/**
	 * Adds the dialog to the game UI stage, where its swallowing listener blocks input behind it.
	 */
	public void show() {
		isShow = true;

		GameScreen.uiStage.addActor(this);

	}

	/**
	 * A grid tile with an active background and an image layer stacked together; disabled tiles
	 * get a passive image added on top.
	 */
	class WorldUnlockItem extends Table {

		String imgUrl = "";
		Stack baseStack;
		Table imTable;
		Table bgTable;

		CreatureData creatureData;
		ShopBirdData shopBirdData;

		/**
		 * Default square side of width / 8.5; the scroll grid cell sets the size actually used, at
		 * 12% of the scroll table width.
		 */
		public final float itemWidth = WorldUnlockDialog.width / 8.5f;
		public final float itemHeight = WorldUnlockDialog.width / 8.5f;

		public WorldUnlockItem() {
			setSize(itemWidth, itemHeight);
			init();
		}

		private void init() {
			baseStack = new Stack();
			add(baseStack);

			bgTable = new Table();
			imTable = new Table();

			baseStack.add(bgTable);
			baseStack.add(imTable);

			bgTable.setSize(itemWidth, itemHeight);
			imTable.setSize(itemWidth, itemHeight);

			Image bg = new Image(skin, "android/unlock-item-active");
			bgTable.add(bg).width(Value.percentWidth(1f, bgTable)).height(Value.percentHeight(1f, bgTable)).fill()
					.expand();
		}

		/**
		 * Added as a third stack child, so the passive image covers the active background.
		 */
		public void setItemDisable() {
			Image bg = new Image(skin, "android/unlock-item-passive");
			baseStack.add(bg);
			bg.setSize(itemWidth, itemHeight);
		}

		/**
		 * Builds the URL as the birds base URL plus the bird id and ".png"; null data leaves
		 * imgUrl empty.
		 */
		public void setCreatureData(CreatureData creatureData) {
			this.creatureData = creatureData;

			if (creatureData != null) {
				imgUrl = Global.BIRDS_URL + creatureData.birdId + ".png";
			}
		}

		public void setBirdData(ShopBirdData shopBirdData) {
			this.shopBirdData = shopBirdData;

			if (shopBirdData != null) {
				imgUrl = Global.BIRDS_URL + shopBirdData.getId() + ".png";
			}
		}

		public String getImgUrl() {
			return imgUrl;
		}

		/**
		 * Called on the render thread by the loader; the image fills 90% of the tile, centred.
		 */
		public void setImage(Image image) {
			imTable.add(image).width(Value.percentWidth(.9f, imTable))
					.height(Value.percentHeight(.9f, imTable)).fill().expand().center();
		}

	}

	/**
	 * A single worker loops while started. For each queued tile it downloads the image if the file
	 * is absent, then posts texture creation to the render thread. When the queue is empty it
	 * waits on its own monitor until loadImg or stopThread calls notifyAll.
	 */
	public class ImgLoaderRunnable implements Runnable {

		private boolean isThreadStarted = false;
		/**
		 * True before run() starts and while the worker waits; loadImg notifies only in that
		 * state.
		 */
		private boolean isThreadPaused = true;

		/**
		 * A synchronized list, because the UI thread adds items while the worker reads and removes
		 * them.
		 */
		private List<WorldUnlockItem> itemsToLoad = Collections.synchronizedList(new ArrayList<WorldUnlockItem>());

		public void loadImg(WorldUnlockItem item) {
			synchronized (this) {
				itemsToLoad.add(item);
				if (isThreadPaused)
					notifyAll();
			}
		}

		public boolean isStopped() {
			return !isThreadStarted;
		}

		public void stopThread() {
			synchronized (this) {
				isThreadStarted = false;
				notifyAll();
			}
		}

		@Override
		public void run() {
			// Set only once the thread runs, so isStopped() reports true until then.
			isThreadStarted = true;
			while (isThreadStarted) {
				if (itemsToLoad.size() > 0) {
					isThreadPaused = false;

					// Each item is removed after handling, and i-- keeps the index on the next
					// element; the pass ends once the list is empty.
					for (int i = 0; i < itemsToLoad.size(); i++) {

						try {
							final WorldUnlockItem worldUnlockItem = itemsToLoad.get(i);
							String url = worldUnlockItem.getImgUrl();
							// The path is relative to external storage: a cache directory plus the
							// URL's parent directory and file name.
							final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/"
									+ Utils.getFileNameWithParentDir(url);
							// A blocking download on the worker thread, skipped when the file
							// already exists.
							DataLoader.downloadIfNotExist(url, fileRelativePath, null);

							// textures must be created on the render thread
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									// Skips texture creation if the dialog was removed after this
									// was posted, since remove() has already disposed the textures
									// it knew about.
									if (isStopped())
										return;
									Texture texture = new Texture(Gdx.files.external(fileRelativePath));
									loadedTextures.add(texture);
									Image img = new Image(texture);
									worldUnlockItem.setImage(img);
								}
							});
							itemsToLoad.remove(i);
							i--;

						} catch (Exception e) {
							// A failed item is dropped from the queue and not retried.
							e.printStackTrace();
							itemsToLoad.remove(i);
							i--;
						}

					}
				} else {
					try {
						synchronized (this) {
							isThreadPaused = true;
							// Re-checked under the lock: loadImg and stopThread notify while
							// holding the same monitor, so an add or stop that happens before this
							// check is not missed.
							if (itemsToLoad.isEmpty() && isThreadStarted)
								wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt ends the loop and is sent to the cross-platform log.
						isThreadStarted = false;
						IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
					}

				}
			}
		}

	}

}
