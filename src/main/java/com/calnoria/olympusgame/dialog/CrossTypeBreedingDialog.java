/*
 * Builds a full-screen scene2d dialog where the player picks two non-egg creatures, one from a
 * left list and one from a right list, and passes them to UserDataManager.breedBirds. The
 * constructor, and each later show(), fill two OrderedMaps keyed by userBirdId with one BreedItem
 * per creature per side, then place the items in two scroll panes. Picking a creature on one side
 * disables the same creature on the other side. The BREED button only breeds once both sides hold
 * a pick. An ImgLoaderRunnable downloads creature images on its own thread and hands them to the
 * render thread through Gdx.app.postRunnable; remove() stops that thread and clears the static
 * instance.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.data.BreedData;
import com.calnoria.olympusgame.data.BreedLogData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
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
import java.util.Comparator;
import java.util.List;

/**
 * The dialog is itself a Table sized to the UI stage, and the one live instance is reachable
 * through getInstance().
 */
public class CrossTypeBreedingDialog extends Table {
	
	/**
	 * Set by the constructor and by show(), and cleared by remove() and setInstanceNull().
	 */
	private static CrossTypeBreedingDialog instance;

	/**
	 * Read once when the class initializes, so GameScreen.uiStage must exist by then, and later
	 * stage resizes do not reach these sizes or the BreedItem sizes derived from them.
	 */
	public static final float width = GameScreen.uiStage.getWidth();
	public static final float height = GameScreen.uiStage.getHeight();

	public static boolean isRequestSentFlag = false;

	Table bottomTable, topTable, midleTable, titleTable, mainTable, botTable;
	Table topBgTable, midleBgTable, bottomBgTable, topContentTable, midleContentTable, bottomContentTable;

	Stack baseStack, topStack, bottomStack, midleStack;

	Table leftScrollTable, rightScrollTable;

	/**
	 * One BreedItem per listed creature, keyed by userBirdId; OrderedMap keeps insertion order, so
	 * the scroll lists follow the level-sorted order of allCreatures.
	 */
	OrderedMap<String, BreedItem> femaleCreatureList = new OrderedMap<String, BreedItem>();
	OrderedMap<String, BreedItem> maleCreatureList = new OrderedMap<String, BreedItem>();

	/**
	 * firstCreature comes from the left list and secondCreature from the right list; breeding
	 * needs both.
	 */
	Creature firstCreature = null;
	Creature secondCreature = null;

	Skin skin;
	TextButton breedBtn;

	/**
	 * True only when both creatures are picked. The breed button stays touchable either way, and
	 * this flag decides whether a press breeds or shows a toast.
	 */
	boolean breedBtnFlag = false;

	BreedItem leftCurItem = null, rightCurItem = null;
	BreedItem leftLastItem = null, rightLastItem = null;
	BreedItem leftDisItem = null, rightDisItem = null;
	
	// id of the user item used for breeding, if any
	String userItemId = null;

	private List<Creature> birdActorList;
	/**
	 * Non-egg creatures from GameStage, sorted by upgradeLevel from highest to lowest; both item
	 * maps are built from this list.
	 */
	ArrayList<Creature> allCreatures;

	// true until the first show, since the constructor already fills the lists
	boolean isFirstShow = false;
	
	/**
	 * Recreated by init() when absent or stopped, because remove() stops the thread and a stopped
	 * runnable is never started again.
	 */
	private ImgLoaderRunnable imgLoaderRunnable = null;
	/**
	 * Set by show(), cleared by remove(), and read through isShowing().
	 */
	private boolean isShow = false;

	/**
	 * One row of a list: a dark background with the creature image, name and level in the left 70%
	 * and its gene icons in the right 30%. side decides which selection method a tap calls and
	 * whether the image is mirrored.
	 */
	public class BreedItem extends Table {

		Creature creature;
		Table contentTable, bgTable, imageTable, leftTable, rightTable;

		Stack stack;
		boolean isSelected = false;

		/**
		 * Each row is 1/3.5 of the stage width and 1/8 of its height; for an 800x480 stage that is
		 * about 228.6 by 60.
		 */
		float itemWidth = width / 3.5f;
		float itemHeight = height / 8f;

		/**
		 * LEFT items call setCurrentFemaleItem and are drawn unmirrored; RIGHT items call
		 * setCurrentMaleItem and are mirrored.
		 */
		static final int LEFT = -1;
		static final int RIGHT = 1;

		public int side = 0;
		public boolean isFlip = false;

		Image bg;
		Image imageBg;

		String imgUrl;
		Image image;

		Skin skin;

		/**
		 * Filled on the render thread by setGeneImage, then laid out by setRightTable.
		 */
		Array<Image> genes = new Array<Image>();

		public BreedItem(Creature creature, Skin skin, int side) {
			super(skin);

			this.skin = skin;
			this.creature = creature;
			this.side = side;

			// Any side other than LEFT or RIGHT keeps isFlip false and makes taps select nothing.
			switch (side) {
			case LEFT:
				isFlip = false;
				break;
			case RIGHT:
				isFlip = true;
				break;
			default:
				break;
			}

			setSize(itemWidth, itemHeight);

			init();
		}

		/**
		 * A creature can be picked only when it is neither an egg nor a teenager and its
		 * upgradeLevel is at least 4; an adult at level 3 returns false, so its tap shows the
		 * creature_not_adult toast instead.
		 */
		public boolean canBreed() {
			return creature.getCreatureData().age != CreatureData.EGG && creature.getCreatureData().age != CreatureData.TEENAGE && (creature.getCreatureData().upgradeLevel >= 4);
		}

		/**
		 * Scans the current cage's breed records and returns true as soon as one names this
		 * creature as father or mother, comparing against userBirdId parsed as an integer; an
		 * empty record list gives false.
		 */
		public boolean isInBreed() {
			ArrayList<BreedData> breedDataList = GameStage.roInstance.getCurrentCage().breedDataList;

			boolean cantBreedFlag = false;
			for (int i = 0; i < breedDataList.size(); i++) {
				if (breedDataList.get(i).creatureFather == Integer.valueOf(this.creature.getCreatureData().userBirdId)
						|| breedDataList.get(i).creatureMother == Integer.valueOf(this.creature.getCreatureData().userBirdId)) {
					cantBreedFlag = true;
					break;
				}
			}

			return cantBreedFlag;

		}

		void init() {

			contentTable = new Table();
			bgTable = new Table(skin);

			leftTable = new Table();
			rightTable = new Table();

			stack = new Stack();
			stack.setSize(itemWidth, itemHeight);

			// The stack fills the row, so the background table and the content table are drawn
			// over each other, background first.
			add(stack).fill().expand();

			stack.add(bgTable);
			stack.add(contentTable);

			bgTable.setSize(itemWidth, itemHeight);
			contentTable.setSize(itemWidth, itemHeight);

			bg = new Image(skin, SkinConstants.LAYOUT_BREED_DARK_BG);

			setLeftTable();

			bgTable.add(bg).size(itemWidth, Utils.ratioCoef * itemHeight).fill().expand();

			// Content splits 70/30: image and text on the left, gene icons on the right.
			contentTable.add(leftTable).height(Value.percentHeight(1f, contentTable)).width(Value.percentWidth(0.7f, contentTable));
			contentTable.add(rightTable).height(Value.percentHeight(1f, contentTable)).width(Value.percentWidth(0.3f, contentTable));

			// The URL is built from birdId, not userBirdId, so items whose creatures share a
			// birdId share one URL and one cache file.
			imgUrl = Global.BIRDS_URL + creature.getCreatureData().birdId + ".png";
			setTouchable(Touchable.enabled);
			// touchDown must return true for scene2d to deliver touchUp to this listener, so the
			// pick happens on release.
			addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

					return true;
				};

				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// A creature that cannot breed but is already in a breed gets no toast; the
					// loader also disables such items once their image arrives.
					if (canBreed()) {
						switch (side) {
						case LEFT:
							setCurrentFemaleItem(BreedItem.this);
							break;
						case RIGHT:
							setCurrentMaleItem(BreedItem.this);
							break;
						default:
							break;
						}
					} else if (!isInBreed()) {
						Toast.showToastUsingKey("creature_not_adult");
					}

					super.touchUp(event, x, y, pointer, button);
				};
			});
		}

		public String getImgUrl() {
			return imgUrl;
		}

		/**
		 * Restores full opacity and touch. image stays null until the loader attaches it, so only
		 * the parts that exist are changed.
		 */
		public void setEnable() {
			this.setTouchable(Touchable.enabled);
			bg.getColor().a = 1f;
			if (this.image != null)
				this.image.getColor().a = 1f;
			imageBg.getColor().a = 1f;

		}

		/**
		 * Used for the counterpart of a picked creature and for creatures already breeding.
		 * Besides dimming to 0.2 it blocks touches, unlike setDisabledByLevel, which only dims to
		 * 0.3 and keeps taps working so the toast can show.
		 */
		public void setDisable() {
			this.setTouchable(Touchable.disabled);
			bg.getColor().a = 0.2f;
			if (this.image != null)
				this.image.getColor().a = 0.2f;
			imageBg.getColor().a = 0.2f;
		}

		public void setDisabledByLevel() {
			bg.getColor().a = 0.3f;
			if (this.image != null)
				this.image.getColor().a = 0.3f;
			imageBg.getColor().a = 0.3f;
		}

		/**
		 * Called once per item on the render thread by the loader. flip() mirrors the image with
		 * scaleX -1, so the flipped branch right-aligns the cell and gives it a negative right pad
		 * of 0.7 of the table height, while the unmirrored branch centres it. Both branches size
		 * the image to 0.8 of the table height, with 0.1 padding above and below.
		 */
		public void setImage(Image image, boolean isFlip) {
			this.image = image;
			if (isFlip) {
				imageTable.add(image).width(Value.percentHeight(0.8f, imageTable)).height(Value.percentHeight(0.8f, imageTable))
						.padTop(Value.percentHeight(0.1f, imageTable)).padBottom(Value.percentHeight(0.1f, imageTable)).fill().expand().right()
						.padRight(Value.percentHeight(-0.7f, imageTable));
			} else {
				// 1 = center alignment
				imageTable.add(image).width(Value.percentHeight(0.8f, imageTable)).height(Value.percentHeight(0.8f, imageTable))
						.padTop(Value.percentHeight(0.1f, imageTable)).padBottom(Value.percentHeight(0.1f, imageTable)).align(1);
			}

		}

		/**
		 * Call once per item: each call appends to genes and adds another gene table. On the
		 * render thread, a texture is fetched from GameScreen for each entry of creatureGeneList
		 * before setRightTable lays them out.
		 */
		public void setGeneImage() {

			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < creature.getCreatureData().creatureGeneList.size(); i++) {
						TextureRegion geneTexture = GameScreen.roInstance.getGeneTexture(creature.getCreatureData().creatureGeneList.get(i));
						Image gen = new Image(geneTexture);
						genes.add(gen);
					}
					setRightTable();
				}
			});
		}

		/**
		 * Swaps in the light background and dims the image to 0.6; setDeselected reverses both.
		 */
		public void setSelected() {
			bg.setDrawable(skin.getDrawable(SkinConstants.LAYOUT_BREED_LIGHT_BG));
			if (image != null)
				image.getColor().a = 0.6f;
			imageBg.getColor().a = 0.6f;
			isSelected = true;
		}

		public void setDeselected() {
			bg.setDrawable(skin.getDrawable(SkinConstants.LAYOUT_BREED_DARK_BG));
			if (image != null)
				image.getColor().a = 1f;
			imageBg.getColor().a = 1f;
			isSelected = false;
		}

		/**
		 * Builds the left 70% of the row: a square image box, 0.8 of the row height with a 0.1
		 * left pad, followed by a text column with the name above the level. imageTable, created
		 * here, is where setImage later adds the image, and imageBg must exist before any enable
		 * or disable call.
		 */
		public void setLeftTable() {

			Stack stack = new Stack();
			imageBg = new Image(skin, SkinConstants.LAYOUT_LIGHT_BG);

			imageTable = new Table();
			stack.add(imageTable);

			Table textTable = new Table();

			leftTable.add(stack).height(Value.percentHeight(0.8f, leftTable)).width(Value.percentHeight(0.8f, leftTable)).fillX()
					.expandX().left().padLeft(Value.percentHeight(0.1f, leftTable));
			leftTable.add(textTable).height(Value.percentHeight(1f, leftTable)).width(Value.percentWidth(0.6f, leftTable));

			// The double plus applies unary plus to upgradeLevel, so the number is appended after
			// the creature_level text.
			Label levelLabel = new Label(LanguagesManager.getInstance().getString("creature_level") + +creature.getCreatureData().upgradeLevel,
					new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
			levelLabel.setFontScale(0.6f);
			levelLabel.pack();

			Label nameLabel = new Label(creature.getCreatureData().name, new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
					skin.getColor("darkBrown")));
			nameLabel.setFontScale(0.6f);
			nameLabel.pack();

			textTable.add(nameLabel).height(Value.percentHeight(0.5f, textTable)).width(Value.percentWidth(1f, textTable)).fill().expand()
					.padLeft(Value.percentWidth(0.2f, textTable)).padTop(Value.percentWidth(0.1f, textTable));
			textTable.row();
			textTable.add(levelLabel).height(Value.percentHeight(0.5f, textTable)).width(Value.percentWidth(1f, textTable)).fill().expand()
					.padLeft(Value.percentWidth(0.2f, textTable));
		}

		/**
		 * Each gene icon gets 0.4 of the gene table width; with two genes they fill 0.8 of it.
		 */
		public void setRightTable() {
			Table genTable = new Table();
			genTable.setBackground(skin.newDrawable(SkinConstants.LAYOUT_BROWN_BG));
			rightTable.add(genTable).height(Value.percentWidth(0.3f, rightTable)).width(Value.percentWidth(0.6f, rightTable)).expand().fill()
					.bottom().right().padRight(Value.percentWidth(0.1f, rightTable)).padBottom(Value.percentWidth(0.1f, rightTable));

			for (int i = 0; i < genes.size; i++) {
				genTable.add(genes.get(i)).height(Value.percentHeight(0.8f, genTable)).width(Value.percentWidth(0.4f, genTable)).fill()
						.expand();
			}
		}

	}

	/**
	 * Worker that downloads each queued item's image on its own thread and passes all actor work
	 * to the render thread. It waits on its own monitor while the queue is empty and leaves run()
	 * once isThreadStarted is false.
	 */
	public class ImgLoaderRunnable implements Runnable {

		/**
		 * Cleared by stopThread() or by an interrupt; the loop in run() ends once it reads false.
		 */
		private boolean isThreadStarted = false;
		private boolean isThreadPaused = true;
		/**
		 * A synchronized list, because the UI thread adds through loadImg while the worker reads
		 * and removes.
		 */
		private List<BreedItem> itemsToLoad = Collections.synchronizedList(new ArrayList<CrossTypeBreedingDialog.BreedItem>());

		public void loadImg(BreedItem item) {
			// Adding and notifying under the worker's lock means a worker about to wait sees the
			// new item. A running worker picks it up in its current pass or the next one.
			synchronized (this) {
				itemsToLoad.add(item);
				notifyAll();
			}
		}

		/**
		 * init() uses this to decide whether a new runnable and thread are needed.
		 */
		public boolean isStopped() {
			return !isThreadStarted;
		}

		/**
		 * notifyAll wakes a waiting worker so it sees the cleared flag and leaves run(). A worker
		 * in the middle of a pass first finishes the queued items, since the inner loop does not
		 * check the flag.
		 */
		public void stopThread() {
			synchronized (this) {
				isThreadStarted = false;
				notifyAll();
			}
		}

		@Override
		public void run() {
			isThreadStarted = true;
			while (isThreadStarted) {
				if (itemsToLoad.size() > 0) {
					isThreadPaused = false;
					// Items are removed as they are handled and i is stepped back, so each pass
					// drains the queue, including items added while it runs.
					for (int i = 0; i < itemsToLoad.size(); i++) {
						try {
							final BreedItem breedItem = itemsToLoad.get(i);
							String url = breedItem.getImgUrl();
							// The same path is passed to downloadIfNotExist and read back by
							// AssetsManager on the render thread.
							final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + Utils.getFileNameWithParentDir(url);
							DataLoader.downloadIfNotExist(url, fileRelativePath, null);
							// scene2d actors must be handled on the render thread, so creating the
							// Image, mirroring it and setting its dim or disabled state is posted
							// there. The posted work runs after the worker has moved on.
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									Image img = new Image(AssetsManager.$().getShopItemTexture(fileRelativePath));
									if (breedItem.isFlip) {
										flip(img);
									}

									breedItem.setImage(img, breedItem.isFlip);

									// Level dimming comes first and in-breed disabling second, so
									// an item in both states ends at 0.2 alpha and untouchable.
									if (!breedItem.canBreed()) {
										breedItem.setDisabledByLevel();
									}
									
									if (breedItem.isInBreed()) {
										breedItem.setDisable();
									}

								}
							});
							// The size check guards against the list having shrunk; removing index
							// i and decrementing keeps the next item at the same index.
							if (itemsToLoad.size() > i) {
								itemsToLoad.remove(i);
								i--;
							}
						} catch (Exception ex) {
							// A failed item is also dropped, not retried, and the rest of the
							// queue continues.
							ex.printStackTrace();
							if (itemsToLoad.size() > i) {
								itemsToLoad.remove(i);
								i--;
							}
						}
					}
				} else {
					// Rechecks emptiness and the stop flag under the lock before waiting, so a
					// stopThread call between the outer size check and here does not leave the
					// worker asleep.
					try {
						synchronized (this) {
							isThreadPaused = true;
							if (itemsToLoad.isEmpty() && isThreadStarted) {
								wait();
							}
						}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
						// An interrupt ends the worker and is reported through the cross-platform
						// logger.
						isThreadStarted = false;
						IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(ie);
					}
				}
			}
		}
	}

	/**
	 * init() starts the loader and fills the item maps, and isFirstShow is then raised so the
	 * first show() skips rebuilding. initView() lays out the dialog and adds the items, which
	 * needs the maps already filled. show() must run after this, since resetDialog uses the breed
	 * button created in initView.
	 */
	public CrossTypeBreedingDialog(Skin skin) {
		instance = this;
		this.skin = skin;
		// Stops every event that reaches the dialog from travelling on to its ancestors, and marks
		// it handled.
		this.addListener(new EventListener() {

			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});
		setSize(width, height);
		init();
		isFirstShow = true;
		initView();
		invalidate();
		pack();
	}
	
	/**
	 * Clears the static reference without removing the dialog or stopping the loader, unlike
	 * remove().
	 */
	public static void setInstanceNull() {
		instance = null;
	}

	/**
	 * Turns on scene2d debug lines for the layout tables; it must run after initView, which
	 * creates those tables.
	 */
	private void enableDebug(boolean isEnabled) {

		if (isEnabled) {
			this.debug();
			this.debugTable();
			this.topTable.debug();
			this.botTable.debugTable();

			this.topTable.debug();
			this.midleTable.debug();
			this.bottomTable.debug();
			this.titleTable.debug();
			this.mainTable.debug();
			this.botTable.debug();
			this.topBgTable.debug();
			this.midleBgTable.debug();
			this.bottomBgTable.debug();
			this.topContentTable.debug();
			this.midleContentTable.debug();
			this.bottomContentTable.debug();

		}

	}

	/**
	 * Forgets both picks and greys the breed button. Items are not restyled here; they are fresh
	 * on the first show, and later shows rebuild them.
	 */
	void resetDialog() {
		firstCreature = null;
		secondCreature = null;
		setBreedBtnDisabled();
		leftCurItem = null;
		rightCurItem = null;
		leftLastItem = null;
		rightLastItem = null;
		leftDisItem = null;
		rightDisItem = null;

	}

	/**
	 * Picks a left item unless the same creature is already picked on the right. The previous left
	 * pick is deselected and its right counterpart re-enabled, then the new pick's right
	 * counterpart is disabled. Example: picking A then B on the left makes A selectable on the
	 * right again and blocks B there. The breed button turns on only if a right pick exists.
	 */
	public void setCurrentFemaleItem(BreedItem breedItem) {
		if (rightCurItem == null || !breedItem.creature.equals(rightCurItem.creature)) {

			if (leftCurItem != null) {
				leftCurItem.setDeselected();
				maleCreatureList.get(leftCurItem.creature.getCreatureData().userBirdId).setEnable();
			}

			leftCurItem = breedItem;
			leftCurItem.setSelected();
			maleCreatureList.get(leftCurItem.creature.getCreatureData().userBirdId).setDisable();

			firstCreature = leftCurItem.creature;

			if (secondCreature != null) {
				setBreedBtnEnabled();
			}

		}
	}

	/**
	 * Mirror of setCurrentFemaleItem for the right list: it sets secondCreature and locks the
	 * chosen creature out of the left list.
	 */
	public void setCurrentMaleItem(BreedItem breedItem) {

		if (leftCurItem == null || !breedItem.creature.equals(leftCurItem.creature)) {

			if (rightCurItem != null) {
				rightCurItem.setDeselected();
				femaleCreatureList.get(rightCurItem.creature.getCreatureData().userBirdId).setEnable();
			}

			rightCurItem = breedItem;
			rightCurItem.setSelected();
			femaleCreatureList.get(rightCurItem.creature.getCreatureData().userBirdId).setDisable();

			secondCreature = rightCurItem.creature;

			if (firstCreature != null) {
				setBreedBtnEnabled();
			}
		}

	}

	/**
	 * Layers, in drawing order: a dark fill, the middle area at 80% of the height, the bottom bar
	 * at 10% pinned to the bottom, and the title bar at 10% pinned to the top. Each area is a
	 * stack of a background table under a content table, filled by setTitleTable and
	 * setMidleTable.
	 */
	void initView() {
		baseStack = new Stack();

		bottomTable = new Table();
		topTable = new Table();
		midleTable = new Table();

		baseStack.setSize(width, height);

		add(baseStack).size(width, height);

		Image topBg = new Image(skin, SkinConstants.LAYOUT_TOP_FRAME);
		// A one-pixel drawable tinted darkestBrown serves as a plain dark fill.
		Image midleBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		midleBg.setColor(GameScreen.uiStage.frismoSkin.getColor("darkestBrown"));
		Image bottomBg = new Image(skin, SkinConstants.LAYOUT_BOT_FRAME);

		baseStack.add(midleBg);

		midleBg.setSize(width, height);

		baseStack.add(midleTable);
		baseStack.add(bottomTable);
		baseStack.add(topTable);

		midleTable.setSize(width, height);
		bottomTable.setSize(width, height);
		topTable.setSize(width, height);

		titleTable = new Table();
		mainTable = new Table();
		botTable = new Table();

		topStack = new Stack();
		bottomStack = new Stack();
		midleStack = new Stack();

		topTable.add(titleTable).height(Value.percentHeight(0.1f, topTable)).width(Value.percentWidth(1f, topTable)).expandY().fillY().top();
		midleTable.add(mainTable).height(Value.percentHeight(0.8f, midleTable)).width(Value.percentWidth(1f, midleTable));
		bottomTable.add(botTable).height(Value.percentHeight(0.1f, bottomTable)).width(Value.percentWidth(1f, bottomTable)).expandY().fillY()
				.bottom();

		titleTable.add(topStack).fill().expand();
		botTable.add(bottomStack).fill().expand();

		mainTable.add(midleStack).fill().expand();

		topBgTable = new Table();
		midleBgTable = new Table();
		bottomBgTable = new Table();

		topContentTable = new Table();
		midleContentTable = new Table();
		bottomContentTable = new Table();

		topStack.add(topBgTable);
		topStack.add(topContentTable);

		midleStack.add(midleBgTable);
		midleStack.add(midleContentTable);

		bottomStack.add(bottomBgTable);
		bottomStack.add(bottomContentTable);

		topBgTable.add(topBg).fill().expand();
		midleBgTable.add(midleBg).size(width, height).fill().expand();
		bottomBgTable.add(bottomBg).fill().expand();

		setTitleTable();

		setMidleTable();
	}

	public void show() {
		isShow = true;
		// DialogManager shows the same dialog again after remove() cleared the instance.
		instance = this;
		// Cleared so a log from an earlier breed is not left behind; the breed button creates a
		// new one.
		UserDataManager.$().newCrossBasketData = null;
		resetDialog();

		// on later shows the lists are rebuilt from the current creatures
		if (!isFirstShow) {
			// init() also starts a new loader if remove() stopped the last one. addBreedItems must
			// follow so the scroll tables show the new items instead of the old ones.
			init();
			addBreedItems();
		}
		isFirstShow = false;
		GameScreen.uiStage.addActor(this);
	}

	/**
	 * A new loader starts only when none exists or the last one stopped, so calls made while the
	 * loader runs reuse one thread.
	 */
	void init() {
		
		if (imgLoaderRunnable == null || imgLoaderRunnable.isStopped()) {
			imgLoaderRunnable = new ImgLoaderRunnable();
			new Thread(imgLoaderRunnable).start();
		}

		// fills the arrayLists with data to make them ready to display
		initCreatureList();

		// set breed items according to list
		initBreedItemList();

	}

	// flips the image
	void flip(Image image) {
		// Mirrors horizontally around the image's origin; setImage makes up for the shift in its
		// layout.
		image.setScaleX(-1);
	}

	/**
	 * Each creature gets two separate actors, one per side, because a scene2d actor has only one
	 * parent. Gene icons and images are requested here and arrive later, so items first appear
	 * without them.
	 */
	void initBreedItemList() {
		femaleCreatureList.clear();
		maleCreatureList.clear();

		for (int i = 0; i < allCreatures.size(); i++) {
			BreedItem femaleBreedItem = new BreedItem(allCreatures.get(i), skin, BreedItem.LEFT);
			BreedItem maleBreedItem = new BreedItem(allCreatures.get(i), skin, BreedItem.RIGHT);

			// A duplicate userBirdId would replace the earlier item in each map.
			femaleCreatureList.put(allCreatures.get(i).getCreatureData().userBirdId, femaleBreedItem);
			maleCreatureList.put(allCreatures.get(i).getCreatureData().userBirdId, maleBreedItem);

			femaleBreedItem.setGeneImage();
			maleBreedItem.setGeneImage();

			imgLoaderRunnable.loadImg(femaleBreedItem);
			imgLoaderRunnable.loadImg(maleBreedItem);
		}

	}

	/**
	 * Takes the stage's creatures, drops eggs, sets crossTypeFlag to false on each kept creature's
	 * data, and sorts by upgradeLevel, highest first: levels 3, 7 and 5 come out as 7, 5, 3.
	 * Teenagers and low-level creatures stay in the list and are only dimmed later.
	 */
	public void initCreatureList() {

		allCreatures = new ArrayList<Creature>();
		this.birdActorList = GameStage.roInstance.getCreatures();

		for (int i = 0; i < this.birdActorList.size(); i++) {
			
			if (this.birdActorList.get(i).getCreatureData().age != CreatureData.EGG) {
				this.birdActorList.get(i).getCreatureData().crossTypeFlag = false;
				allCreatures.add(this.birdActorList.get(i));
			}
		}

		Collections.sort(allCreatures, new Comparator<Creature>() {

			@Override
			public int compare(Creature c1, Creature c2) {
				return c2.getCreatureData().upgradeLevel - c1.getCreatureData().upgradeLevel;
			}
		});		
	}

	/**
	 * Title row of three cells: a 3% spacer, the localized title across 90% of the width, and a
	 * close button in the last 5%.
	 */
	void setTitleTable() {
		Table leftTable = new Table();
		Table midleTable = new Table();
		Table rightTable = new Table();

		topContentTable.add(leftTable).height(Value.percentWidth(0.03f, topContentTable))
				.width(Value.percentWidth(0.03f, topContentTable));
		topContentTable.add(midleTable).height(Value.percentHeight(1f, topContentTable)).width(Value.percentWidth(0.9f, topContentTable));
		topContentTable.add(rightTable).height(Value.percentWidth(0.04f, topContentTable)).width(Value.percentWidth(0.05f, topContentTable))
				.padBottom(Value.percentWidth(0.01f, topContentTable));

		Label title = new Label(LanguagesManager.getInstance().getString("crossbreedlab_text"), new Label.LabelStyle(
				SimpleScreen.getOutlineOriginal(), skin.getColor("white")));
		midleTable.add(title).size(Value.percentWidth(1f, midleTable), Value.percentHeight(1f, midleTable)).fill().expand().left()
				.padLeft(Value.percentWidth(0.01f, midleTable)).padBottom(Value.percentHeight(0.01f, midleTable));
		title.setFontScale(0.7f);

		Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_BTN_UP),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_DOWN));
		rightTable.add(btnClose).padTop(Value.percentHeight(0.15f, midleTable))
				.size(Value.percentHeight(1.6f, rightTable), Value.percentHeight(1.6f, rightTable)).right()
				.padRight(Value.percentWidth(0.03f, midleTable));
		btnClose.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				return true;
			};

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				// Closing goes through remove(), which also stops the loader thread.
				CrossTypeBreedingDialog.this.remove();
				super.touchUp(event, x, y, pointer, button);
			};
		});

	}

	/**
	 * The button is only tinted; breedBtnFlag, not touchability, decides what a press does.
	 */
	void setBreedBtnEnabled() {
		breedBtn.getColor().set(1, 1, 1, 1);
		breedBtnFlag = true;
	}

	void setBreedBtnDisabled() {
		breedBtn.getColor().set(0.5f, 0.5f, 0.5f, 1);
		breedBtnFlag = false;
	}

	void setMidleTable() {

		Table leftTable = new Table();
		Table rightTable = new Table();

		Table midleTable = new Table();

		Stack leftStack = new Stack();
		Stack rightStack = new Stack();

		midleContentTable.add(leftStack).height(Value.percentHeight(0.7f, midleContentTable))
				.width(Value.percentWidth(0.3f, midleContentTable)).fill().expand().left()
				.padLeft(Value.percentWidth(0.05f, midleContentTable));
		midleContentTable.add(midleTable).height(Value.percentHeight(1f, midleContentTable))
				.width(Value.percentWidth(0.2f, midleContentTable));
		midleContentTable.add(rightStack).height(Value.percentHeight(0.7f, midleContentTable))
				.width(Value.percentWidth(0.3f, midleContentTable)).fill().expand().right()
				.padRight(Value.percentWidth(0.05f, midleContentTable));

		// Red button style with a pressed variant and the outlined font, and no checked drawable.
		TextButton.TextButtonStyle vv = new TextButton.TextButtonStyle(
				skin.newDrawable(SkinConstants.LAYOUT_BTN_RED_NICE),
				skin.newDrawable(SkinConstants.LAYOUT_BTN_RED_NICE_PRESSED), null, SimpleScreen.getOutlineOriginal());

		breedBtn = new TextButton("BREED", vv);
		breedBtn.getLabel().setFontScale(0.7f);

		midleTable.add(breedBtn).expand().fill().width(Value.percentWidth(0.8f, midleTable)).height(Value.percentHeight(0.1f, midleTable))
				.bottom().padBottom(Value.percentHeight(0.2f, midleTable));

		setBreedBtnDisabled();

		breedBtn.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				return true;
			};

			// Records both parents' birdId values in a new BreedLogData, passes the creatures and
			// userItemId, which may be null, to breedBirds, then closes the dialog. Without both
			// picks it only shows a toast.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (breedBtnFlag) {
					if (firstCreature != null && secondCreature != null) {
						UserDataManager.$().newCrossBasketData = new BreedLogData();
						// birdId is parsed as an integer here, so a non-numeric id throws
						// NumberFormatException.
						UserDataManager.$().newCrossBasketData.firstParentId  = Integer.valueOf(firstCreature.getCreatureData().birdId);
						UserDataManager.$().newCrossBasketData.secondParentId = Integer.valueOf(secondCreature.getCreatureData().birdId);
						UserDataManager.$().breedBirds(firstCreature, secondCreature, userItemId );
						CrossTypeBreedingDialog.this.remove();
					}
				} else {
					Toast.showToastUsingKey("select_creatures_for_breed");
				}
				super.touchUp(event, x, y, pointer, button);
			};
		});

		Image leftStackBg = new Image(skin, SkinConstants.LAYOUT_DARK_BROWN_BG);
		Image rightStackBg = new Image(skin, SkinConstants.LAYOUT_DARK_BROWN_BG);

		leftStack.add(leftStackBg);
		rightStack.add(rightStackBg);

		// Items go into these tables inside scroll panes; addLeftTableItems and addRightTableItems
		// refill them.
		leftScrollTable = new Table();
		rightScrollTable = new Table();

		ScrollPane leftScroll = new ScrollPane(leftScrollTable);
		ScrollPane rightScroll = new ScrollPane(rightScrollTable);

		// 2 = top alignment
		leftScrollTable.align(2);
		rightScrollTable.align(2);

		leftScroll.setFadeScrollBars(true);
		leftScroll.setSmoothScrolling(true);

		rightScroll.setFadeScrollBars(true);
		rightScroll.setSmoothScrolling(true);

		leftStack.add(leftTable);
		rightStack.add(rightTable);

		Label leftCreatureTitle = new Label(LanguagesManager.getInstance().getString("creature") + " 1", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), skin.getColor("lightBrown")));
		leftCreatureTitle.pack();
		leftCreatureTitle.setFontScale(0.8f);

		Label rightCreatureTitle = new Label(LanguagesManager.getInstance().getString("creature") + " 2", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), skin.getColor("lightBrown")));
		rightCreatureTitle.pack();
		rightCreatureTitle.setFontScale(0.8f);

		leftTable.add(leftCreatureTitle);
		rightTable.add(rightCreatureTitle);

		leftTable.row();
		rightTable.row();

		leftTable.add(leftScroll).fill().expand();
		rightTable.add(rightScroll).fill().expand();

		// Needs the item maps filled, which the constructor ensures by calling init() before
		// initView().
		addBreedItems();

	}

	/**
	 * Clears first so a rebuild replaces old items instead of adding to them. Each row is
	 * ratioCoef times height divided by 7.6; with ratioCoef 1 and a 760-pixel stage that is 100.
	 */
	void addLeftTableItems() {
		leftScrollTable.clear();
		for (String key : femaleCreatureList.keys()) {
			leftScrollTable.add(femaleCreatureList.get(key)).height(Utils.ratioCoef * height / 7.6f);
			leftScrollTable.row();
		}
	}

	/**
	 * Same as addLeftTableItems, for the right-side items.
	 */
	void addRightTableItems() {
		rightScrollTable.clear();
		for (String key : maleCreatureList.keys()) {
			rightScrollTable.add(maleCreatureList.get(key)).height(Utils.ratioCoef * height / 7.6f);
			rightScrollTable.row();
		}
	}

	void addBreedItems() {
		addLeftTableItems();
		addRightTableItems();

	}

	/**
	 * Every way of closing passes through here. It stops the loader thread and clears the static
	 * instance, so getInstance returns null until the dialog is shown again.
	 */
	@Override
	public boolean remove() {
		// isShowing() reads false from here until the next show().
		isShow = false;
		if (imgLoaderRunnable != null) {
			imgLoaderRunnable.stopThread();
		}
		instance = null;
		// Returns whether the dialog had a parent to leave.
		return super.remove();
	}

	public boolean isShowing() {
		return isShow;
	}
	
	public static CrossTypeBreedingDialog getInstance() {
		return instance;
	}
	
	/**
	 * Kept across shows, since neither show() nor resetDialog clears it; a breed press passes it
	 * to breedBirds.
	 */
	public void setUserItemId(String itemId) {
		this.userItemId = itemId;
	}

}
