/*
 * Shows a modal panel for unlocking a hero: the constructor reads the hero's required creatures
 * from the selected shop item, works out the owned count and a feather price, and then builds the
 * layout from those values. Each required creature becomes a tile, and its picture is fetched on a
 * background thread by ImgLoaderRunnable, which queues the download and posts the texture work
 * back to the render thread. Pressing the unlock button checks feathers, level and habitat, then
 * passes the item back to the shop and closes the panel. A static instance points to the open
 * panel until remove clears it.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fills its parent and lays a dimmed overlay under a fixed-size stack of background, title art and
 * content tables.
 */
public class HeroUnlockDialog extends Table {

	public FlingerItemGDX selectedItem;
	private ImgLoaderRunnable imgLoaderRunnable = null;
	private boolean isShow = false;
	private ShopBirdData heroData = null;
	private Array<HeroUnlockItem> heroUnlockGeneItemList;
	private int genesCount;
	private int userGenesCount;
	private int unlockHeroPrice;
	private ShopDialog shop;
	
	/**
	 * Set by each constructor and cleared by remove or setInstanceNull, so it refers only to the
	 * most recently built panel.
	 */
	private static HeroUnlockDialog instance;

	Stack baseStack;
	Table bgTable;
	Table titleImageTable;
	Table contentTable;
	Table titleTable;
	Table descTable;
	Table scrollTable;
	Table btnTable;
	Skin skin;

	/**
	 * The panel's aspect ratio is fixed: width is always 1.42 times the height.
	 */
	public static final float height = Utils.getDialogHeightSize(.768f);
	public static final float width = height * 1.42f;

	public HeroUnlockDialog(Skin skin, final int unlockCreatureCount, FlingerItemGDX selectedItem, ShopDialog shop) {
		
		// Stops and consumes every event that reaches this table, so touches on the overlay never
		// reach actors behind the panel.
		addListener(new EventListener() {
			
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});
		
		this.skin = skin;
		this.selectedItem = selectedItem;
		this.shop = shop;
		this.heroData = (ShopBirdData) this.selectedItem.getFlingerItemData();
		instance = this;
		// The overlay is added before initView adds baseStack, so it is the first child and is
		// drawn beneath the panel.
		blockBg();

		setSize(width, height);
		setFillParent(true);
		// Must run before initView, because the title and button tables read genesCount,
		// userGenesCount and unlockHeroPrice.
		initCreatureList();
		initView();

	}
	
	public static	HeroUnlockDialog getInstance(){
		return instance;
	}
	
	
	public static void setInstanceNull(){
		instance = null;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * The stack draws its three layers in the order they are added: the background, then the title
	 * image, then the content on top.
	 */
	private void initView() {
		baseStack = new Stack();
		add(baseStack).size(width, height).fill().expand();
		bgTable = new Table();
		titleImageTable = new Table();
		contentTable = new Table();

		baseStack.add(bgTable);
		baseStack.add(titleImageTable);
		baseStack.add(contentTable);

		bgTable.setSize(width, height);
		titleImageTable.setSize(width, height);
		contentTable.setSize(width, height);

		// -----------StiorBg_START----------
		Image bg = new Image(skin, SkinConstants.LAYOUT_DIALOG_BG);
		bgTable.add(bg).size(Value.percentWidth(1, bgTable), Value.percentHeight(1, bgTable)).fill().expand();
		// -----------StiorBg_END----------

		// -----------titleImaget_START----------
		setTitleImage();
		// -----------titleImage_END----------

		titleTable = new Table();
		descTable = new Table();
		scrollTable = new Table();
		btnTable = new Table();

		// The four content rows take 15%, 10%, 53% and 22% of the height, which adds up to the
		// full panel.
		contentTable.add(titleTable).size(Value.percentWidth(1, contentTable), Value.percentHeight(.15f, contentTable));
		contentTable.row();
		contentTable.add(descTable).size(Value.percentWidth(1, contentTable), Value.percentHeight(.1f, contentTable));
		contentTable.row();
		contentTable.add(scrollTable).size(Value.percentWidth(1, contentTable), Value.percentHeight(.53f, contentTable));
		contentTable.row();
		contentTable.add(btnTable).size(Value.percentWidth(1, contentTable), Value.percentHeight(.22f, contentTable));

		setTitleTable();
		setDescTable();
		setScrollTable();
		setButtonTable();
	}

	/**
	 * Builds one tile per key in the hero's unlock map and counts progress along the way. Each
	 * unowned creature adds half its feather price to the unlock price and is greyed out.
	 */
	public void initCreatureList() {
		if (imgLoaderRunnable == null) {
			imgLoaderRunnable = new ImgLoaderRunnable();
		}
		// The loader thread is started only when it is not running. Tiles queued below are picked
		// up when the thread wakes.
		if (imgLoaderRunnable.isStopped()) {
			new Thread(imgLoaderRunnable).start();
		}
		heroUnlockGeneItemList = new Array<HeroUnlockItem>();
		unlockHeroPrice = 0;
		Iterator iterator = heroData.creautureUnlockGeneList.keys().iterator();
		while (iterator.hasNext()) {
			// Each key is a creature id, looked up in the shop as a string and in the user's
			// creature list as an Integer.
			int key = (Integer) iterator.next();
			ShopBirdData shopData = ShopDataManager.$().getCreatureById("" + key);
			HeroUnlockItem heroUnlockGeneItem = new HeroUnlockItem(shopData.getTitle());

			Integer curGenesCount = UserDataManager.$().userData.userCreatureList.get(key);
			if (curGenesCount != null) {
				// A key found in the user's creature list counts as one owned creature, whatever
				// its stored value.
				userGenesCount++;
			}
			// The total adds up the map's values, so the progress shown as "owned/total" compares
			// a count of keys against a sum of values.
			genesCount += heroData.creautureUnlockGeneList.get(key);
			// creatures the user doesn't own yet cost half their feather price
			if (curGenesCount == null) {
				// Integer division rounds down: a missing creature priced at 25 feathers adds 12.
				// If every creature is owned, the price stays 0.
				unlockHeroPrice += shopData.getBuyPriceFeather() / 2;
				heroUnlockGeneItem.setItemDisable();
			}
			heroUnlockGeneItem.setBirdData(shopData);
			imgLoaderRunnable.loadImg(heroUnlockGeneItem);
			heroUnlockGeneItemList.add(heroUnlockGeneItem);
		}
		// Writes into the shared ShopBirdData, so the shop item itself now carries a coin price of
		// 0 and the computed feather price.
		heroData.setPrice(0);
		heroData.setBuyPriceFeather(unlockHeroPrice);
	}

	private Image blackPixel;

	/**
	 * Covers the whole ui stage with black at 50% alpha.
	 */
	private void blockBg() {
		blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		addActor(blackPixel);
		blackPixel.setColor(0, 0, 0, 0.5f);

	}

	/**
	 * Stops the image thread before detaching, so it does not keep waiting after the panel is
	 * gone.
	 */
	@Override
	public boolean remove() {
		if (imgLoaderRunnable != null) {
			imgLoaderRunnable.stopThread();
		}
		isShow = false;
		instance = null;
		return super.remove();

	}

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
		// For example, owning one of two required creatures, each with value 1, gives "Progress
		// 1/2".
		String progressText = "Progress " + userGenesCount + "/" + genesCount;
		String titleText = String.format(LanguagesManager.getInstance().getString("hero_unlock_title"),
				heroData.getTitle());
		LabelStyle textStyle = new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE);
		
		Label title = new Label(titleText, textStyle);
		title.setFontScale(0.7f);
		
		titleTable.add(title).height(Value.percentHeight(1, titleTable)).width(Value.percentWidth(0.4f, titleTable)).fill().expand()
				.left().padLeft(Value.percentWidth(0.05f, titleTable));

		Label progress = new Label(progressText, textStyle);
		progress.setFontScale(0.7f);
		progress.setAlignment(Align.right);
		
		titleTable.add(progress).height(Value.percentHeight(1, titleTable)).width(Value.percentWidth(0.4f, titleTable)).fill().expand()
				.right().padRight(Value.percentWidth(0.05f, titleTable));
		
		Button closeButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		titleTable.add(closeButton).width(Value.percentHeight(1, titleTable)).height(Value.percentHeight(1, titleTable));
		// touchDown must return true, because scene2d only delivers touchUp to a listener that
		// accepted the touchDown.
		closeButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				remove();
				super.touchUp(event, x, y, pointer, button);
			}

		});

	}

	public void setDescTable() {
		String descText = String.format(LanguagesManager.getInstance().getString("hero_unlock_desc"),
				heroData.getTitle());
		LabelStyle textStyle = new LabelStyle(SimpleScreen.getNormalOriginal(), skin.getColor("darkBrown"));
		
		Label desc = new Label(descText, textStyle);
		desc.setFontScale(0.7f);
		
		descTable.add(desc).height(Value.percentHeight(1, descTable)).width(Value.percentWidth(1, descTable)).fill().expand()
				.center();
		desc.setAlignment(Align.center);
	}

	/**
	 * The title art covers the top 15% of the panel, the same band as the title row in
	 * contentTable.
	 */
	public void setTitleImage() {
		Image titleImage = new Image(skin, "android/unlock-zeus");
		titleImageTable.add(titleImage)
				.size(Value.percentWidth(1, titleImageTable), Value.percentHeight(.15f, titleImageTable)).fill().expand()
				.top();
	}

	public void setButtonTable() {
		Button unlockButton = new Button(skin.newDrawable("android/unlock-btn"),
				skin.newDrawable("android/unlock-btn-pressed"));
		btnTable.add(unlockButton).height(Value.percentHeight(.6f, btnTable)).width(Value.percentWidth(.33f, btnTable)).fill().expand()
				.center();
		
		// A price of 0 means every creature is owned, so the button shows a plain label. Otherwise
		// it shows the price next to a diamond icon.
		if (unlockHeroPrice <= 0) {
			LabelStyle textStyle = new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE);
			Label unlcokTextLabel = new Label(LanguagesManager.getInstance().getString("unlock"), textStyle);
			unlcokTextLabel.setFontScale(0.6f);
			unlockButton.add(unlcokTextLabel);
			unlcokTextLabel.setAlignment(Align.center);

		} else {

			String unlockText = "" + unlockHeroPrice;
			Table btnTable = new Table();
			unlockButton.add(btnTable).width(Value.percentWidth(.7f, unlockButton)).height(Value.percentHeight(1, unlockButton))
					.fill().expand().center();
			LabelStyle unlockTextLabelStyle = new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE);
			Label unlcokTextLabel = new Label(LanguagesManager.getInstance().getString("hades_unlock_for") + " "
					+ unlockText, unlockTextLabelStyle);
			unlcokTextLabel.setFontScale(0.6f);
			btnTable.add(unlcokTextLabel);
			Image image = new Image(skin, SkinConstants.LAYOUT_DIAMOND);
			btnTable.add(image).width(Value.percentWidth(.17f, btnTable)).height(Value.percentWidth(.17f, btnTable))
					.padLeft(Value.percentWidth(.07f, btnTable));

		}
		unlockButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Reads the price at the moment of release, after initCreatureList has already set
				// it.
				final int featherPrice = unlockHeroPrice;
				AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherPrice, true,
						new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

							@Override
							public void hasSufficientFunds() {
								UserData userData = UserDataManager.$().userData;
								// If the user's level is below the hero's level, the press does
								// nothing and no message is shown.
								if (userData.level >= heroData.getLevel()) {
									if (userData.feather < unlockHeroPrice) {
										// Even after the fund check passes, the user's feathers
										// are compared with the price again, and a purchase dialog
										// opens if they fall short.
										BuyFeathersDialog buyFeathersDialog = new BuyFeathersDialog();
										SimpleScreen.uiStage.addActor(buyFeathersDialog);
									} else if (userData.coin < heroData.getPrice()) {
										
										BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
										SimpleScreen.uiStage.addActor(buyCoinsDialog);
									} else {
										
										// the hero may only be placed in one of its habitats when an item is selected
										boolean creatureHabitatFlag = false;
										// When a map item is selected, its itemId must be in the
										// hero's habitat list. With nothing selected, any
										// placement is allowed.
										if(UserDataManager.$().getClickedItem() != null){
											for(int i=0; i< heroData.getCreatureHabitatsList().size(); i++){
												if(((Integer) heroData.getCreatureHabitatsList().get(i))
														.equals(((ItemData) UserDataManager.$().getClickedItem().itemData).itemId)){
													creatureHabitatFlag = true;
													break;
												}
											}
										}
										else{
											creatureHabitatFlag = true;
										}
										
										if(creatureHabitatFlag){
											
											try {
												// A failed icon download is printed and ignored, so
												// the unlock still goes ahead.
												DataLoader.downloadMenuIcons(heroData.getId());
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The shop gets the original selected item, whose data
											// now carries the recomputed prices, and this panel
											// then closes itself.
											shop.showBirdBuy(selectedItem);
											remove();
										}
										else{
											
											Toast.showToastUsingKey("not_habitat_for_creature");
										}
									}

								}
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
	}

	/**
	 * Places a dark backdrop behind a scroll pane that holds every creature tile in list order.
	 */
	private void setScrollTable() {
		Table scrollCont = new Table(skin);
		Image bg = new Image(skin.newDrawable(SkinConstants.LAYOUT_DARK_BG));
		bg.setSize(width * .87f, height * .5f);
		scrollTable.addActor(bg);
		// Centres the backdrop: the space left over is (1 − 0.87) / 2 = 0.065 of the width, which
		// equals 13/200.
		bg.setPosition((13 * width) / 200, 0);
		final ScrollPane scroll = new ScrollPane(scrollCont);
		scrollCont.setSize(scrollTable.getWidth(), scrollTable.getHeight());
		scrollTable.add(scroll);
		// Horizontal scrolling is turned off, so the pane scrolls only vertically.
		scroll.setScrollingDisabled(true, false);
		for (int i = 1; i <= heroUnlockGeneItemList.size; i++) {
			if (i % 6 == 1) {

			} else if (i % 6 == 0) {

			} else {

			}
			// Each tile cell is 12% of the scroll table's width and 20% of it high, with 2.3%
			// padding on each side.
			scrollCont.add(heroUnlockGeneItemList.get(i - 1))
					.width(Value.percentWidth(0.12f, scrollTable)).height(Value.percentWidth(0.2f,scrollTable)).fill().expand()
					.pad(Value.percentWidth(0.023f, scrollTable), Value.percentWidth(0.023f, scrollTable),
							Value.percentWidth(0.023f, scrollTable), Value.percentWidth(0.023f, scrollTable)).top();
		}
	}

	/**
	 * Sets the showing flag and attaches the panel to the game screen's ui stage.
	 */
	public void show() {
	   isShow = true;
	   GameScreen.uiStage.addActor(this);
	}

	/**
	 * A tile with a background image, a picture area and a name label. The picture is added later,
	 * once it has loaded.
	 */
	class HeroUnlockItem extends Table {
		Stack baseStack;
		Table bgTable;
		Table imTable;
		String imgUrl = "";
		/**
		 * A tile is as wide as its picture area and slightly taller, because width/8 is greater
		 * than width/8.5. The extra height holds the name.
		 */
		public final float itemWidth = width / 8.5f;
		public final float itemHeight = width / 8f;
		public final float bgHeight = width / 8.5f;

		String name = "";

		public HeroUnlockItem(String name) {
			setSize(itemWidth, itemHeight);
			this.name = name;
			init();
		}

		private void init() {
			Table mCont = new Table();
			baseStack = new Stack();
			add(baseStack);
			baseStack.setSize(itemWidth, itemHeight);
			bgTable = new Table();
			imTable = new Table();
			baseStack.add(bgTable);
			baseStack.add(mCont);

			mCont.setSize(itemWidth, itemHeight);
			imTable.setSize(itemWidth, bgHeight);
			mCont.add(imTable).size(itemWidth, bgHeight);
			mCont.row();

			// ----------bg_Image-------------
			bgTable.setSize(itemWidth, bgHeight);
			Image bg = new Image(skin, "android/unlock-item-active");

			bgTable.add(bg).width(Value.percentWidth(1, bgTable)).height(Value.percentHeight(1, bgTable)).fill().expand();

			Table nameTable = new Table();
			nameTable.setSize(itemWidth, bgHeight / 5);

			// The negative bottom padding pulls the name row down past the cell's bottom edge.
			mCont.add(nameTable).size(itemWidth, bgHeight / 5).fill().expand().padBottom(-bgHeight / 4);

			LabelStyle textStyle = new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE);
			Label nameLabel = new Label(name, textStyle);
			nameLabel.setFontScale(0.6f);
			nameTable.add(nameLabel).height(Value.percentHeight(1, nameTable)).width(Value.percentWidth(1, nameTable))
					.padTop(SimpleScreen.uiStage.getHeight() * 0.05f);
			nameLabel.setAlignment(Align.center);

		}

		/**
		 * The disabled image is added to the stack last, so it draws over the whole picture area.
		 */
		public void setItemDisable() {
			Image bg = new Image(skin, "android/unlock-item-disabled");
			baseStack.add(bg);
			bg.setSize(itemWidth, bgHeight);

		}

		/**
		 * A null argument leaves the current URL unchanged, and that URL is "" until one is set.
		 */
		public void setCreatureData(CreatureData creatureData) {
			if (creatureData != null) {
				imgUrl = Global.BIRDS_URL + creatureData.birdId + ".png";
			}
		}

		public void setBirdData(ShopBirdData shopBirdData) {
			if (shopBirdData != null) {
				imgUrl = Global.BIRDS_URL + shopBirdData.getId() + ".png";
			}
		}

		public String getImgUrl() {
			return imgUrl;
		}

		/**
		 * Called from a runnable posted to the render thread by the loader, after the picture file
		 * is on disk.
		 */
		public void setImage(Image im) {
			imTable.add(im).width(Value.percentWidth(.9f, imTable)).height(Value.percentHeight(.9f, imTable)).fill().expand()
					.center();
		}

	}

	/**
	 * A worker that pulls tiles from a queue, downloads each picture into the shop cache and hands
	 * it to the render thread. It sleeps on its own monitor whenever the queue is empty.
	 */
	public class ImgLoaderRunnable implements Runnable {

		private boolean isThreadStarted = false;
		private boolean isThreadPaused = true;
		/**
		 * The list is wrapped for synchronization because the UI thread adds to it while the
		 * worker reads from it and removes items.
		 */
		private List<HeroUnlockItem> itemsToLoad = Collections.synchronizedList(new ArrayList<HeroUnlockItem>());

		/**
		 * Adds the tile under the monitor and wakes the worker if it is waiting.
		 */
		public void loadImg(HeroUnlockItem item) {
			synchronized (this) {
				itemsToLoad.add(item);
				if (isThreadPaused) {
					notifyAll();
				}
			}
		}

		public boolean isStopped() {
			return !isThreadStarted;
		}

		/**
		 * Wakes a waiting worker so it can see the cleared flag. A drain already in progress still
		 * finishes the queue before the loop exits.
		 */
		public void stopThread() {
			synchronized (this) {
				isThreadStarted = false;
				notifyAll();
			}
		}

		@Override
		public void run() {
			// The flag is set only once the thread is actually running, and isStopped reads it.
			isThreadStarted = true;

			while (isThreadStarted) {
				if (itemsToLoad.size() > 0) {
					isThreadPaused = false;
					int i = 0;
					while (itemsToLoad.size() > 0) {
						try {
							// Each pass removes index i and then decrements and increments it
							// again, so i stays at 0 and the queue is handled first-in, first-out.
							final HeroUnlockItem heroUnlockItem = itemsToLoad.get(i);
							String url = heroUnlockItem.getImgUrl();
							final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/"
									+ Utils.getFileNameWithParentDir(url);
							// Downloads on this worker thread, so the UI thread never waits on the
							// network.
							DataLoader.downloadIfNotExist(url, fileRelativePath, null);
							// textures must be created on the rendering thread
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									Image img = new Image(AssetsManager.$().getShopItemTexture(fileRelativePath));
									heroUnlockItem.setImage(img);

								}

							});
							itemsToLoad.remove(i);
							i--;

						} catch (Exception ex) {
							ex.printStackTrace();
							// A tile whose download fails is dropped from the queue and is never
							// retried, so it stays without a picture.
							itemsToLoad.remove(i);
							i--;
						}
						i++;
					}
				} else {
					try {
						synchronized (this) {
							isThreadPaused = true;
							// Checks again under the lock before waiting. loadImg adds and
							// notifies under the same lock, so a tile queued just before this
							// point cannot be missed.
							if (itemsToLoad.isEmpty()) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						// Being interrupted stops the loop for good and reports the exception
						// through the platform logger.
						e.printStackTrace();
						isThreadStarted = false;
						IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
					}
				}
			}
		}
	}
}
