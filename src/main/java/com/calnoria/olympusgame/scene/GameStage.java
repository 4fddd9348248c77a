/*
 * Runs the game world stage: it owns the isometric grid, the lists of placed items, map items and
 * creatures, and builds HUD widgets that it puts on the shared SimpleScreen.uiStage. The
 * constructor runs init (grid, AI, menu, pathfinder) before initHud, and only then calls setExp
 * and fills the currency labels that initHud created; it also publishes itself in the static
 * roInstance. A repeating timer turns changed item and creature flags into JSON stored through
 * PreferenceManager, and callSyncCage sends that snapshot together with ActionManager's pending
 * counters through API, subtracting only what was sent once the call succeeds. Every half second
 * of frames the core layer is re-sorted by depth, and a gesture listener scales the grid around
 * the stage centre.
 */
package com.calnoria.olympusgame.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.ButtonActor;
import com.calnoria.olympusgame.actor.CageNameBackActor;
import com.calnoria.olympusgame.actor.GridContainer;
import com.calnoria.olympusgame.actor.LayerState;
import com.calnoria.olympusgame.actor.Tile;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.ItemActorFactory;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.data.AdData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GiftData;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemsData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.BuyFoodDialog;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.GoalsDialog;
import com.calnoria.olympusgame.dialog.OfferDialog;
import com.calnoria.olympusgame.dialog.SettingsDialog;
import com.calnoria.olympusgame.dialog.UserInfoDialog;
import com.calnoria.olympusgame.manager.AIManager;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AdManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.manager.listener.TutorialManager;
import com.calnoria.olympusgame.manager.xml.XmlParser;
import com.calnoria.olympusgame.pathfinding.AStarPathFinder;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.shuffle.ShuffleManager;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Constants;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.StringHelper;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items, map items and creatures live both in the scene graph and in the lists below. The lookups,
 * the sync snapshot and clearCage all read the lists, so removal should go through removeItem,
 * removeMapItem or removeCreature to keep both sides in step.
 */
public class GameStage extends SimpleStage implements Constants {

	/**
	 * Gap subtracted, together with the button width, from the top edge value Global.SIZE[0] when
	 * addAdIcon places the ad button.
	 */
	private static final int AD_DIALOG_BTN_PAD_TOP = 170;

	public static final String TAG = GameStage.class.getSimpleName();
	public static boolean isInitializedRoomData = false;
	public static boolean isInitializedUserCreatures = false;

	public static int HINT_OFFSET_X = 20;
	public static int HINT_OFFSET_Y = 20;
	public static int HINT_RELATIVE_OFFSET_Y = 300;

	public static final int TAP_MODE_INTERACTION = 1;
	public static final int TAP_MODE_EDIT_BIRD = 2;
	public static final int TAP_MODE_EDIT_ITEM = 3;
	public static final int TAP_MODE_CLEAN_CAGE = 4;
	public static final int TAP_MODE_INVALID_STATE = 5;

	/**
	 * Static, so the constructor does not reset it and the current mode survives when a new stage
	 * is built. It starts in interaction mode.
	 */
	public static int tapMode = TAP_MODE_INTERACTION;
	/**
	 * Accepted state strings for makeUI: UI_TOGGLE flips between the two HUD layouts, while
	 * UI_INVISIBLE and UI_VISIBLE force one of them.
	 */
	public static final String UI_TOGGLE = "ui_toggle";
	public static final String UI_INVISIBLE = "ui_invisible";
	public static final String UI_VISIBLE = "ui_visible";

	/**
	 * Set by the constructor, so it always points at the most recently built stage.
	 * initShuffleIcon, addItemAtRandomPosition and the offer countdown timer reach the stage
	 * through it.
	 */
	public static GameStage roInstance;

	public static String fishAdventurePackage = "com.taldetor.android.game.fishadventure";

	/**
	 * Read by GestureDetectorListener.zoom. When false, pinch gestures are still consumed but the
	 * grid scale does not change.
	 */
	public static boolean isZoomEnabled = true;

	/**
	 * mapItemTextureAtlas is loaded lazily by getTextureRegionsStateListUI on the first map item
	 * and is released in dispose.
	 */
	public TextureAtlas mapItemTextureAtlas, mapItemGenerateTextureAtlas;

	public ItemsData itemsData;

	/**
	 * Set by setCage. The sync timer writes a snapshot only while this object is one of the user's
	 * own cages, not a friend's.
	 */
	public CageData currentCage;
	public InputMultiplexer multiplexer;
	public MenuGroup menuControlsGroup;
	public Group gameContainer, gameGroundCont, gameCoreCont, gameWallCont,
			gameUpperLayer, shuffleIconCont;
	public Button fullScreenBtn;

	private ArrayList<Creature> mCreatures = new ArrayList<>(50);
	/**
	 * Placed items added by addItem. The sync timer scans this list for change flags, and lookups
	 * by userItemId search it.
	 */
	public ArrayList<ItemActor> mItems = new ArrayList<>(30);
	/**
	 * Map items added by addMapItem. Their itemData is always a MapItemData, which the getters
	 * here rely on when they cast.
	 */
	public ArrayList<ItemActor> mMapItems = new ArrayList<>();

	public GridContainer gridContainer;
	public AStarPathFinder pathfinder;
	public AIManager aiManager;

	/**
	 * deviceSizeRatio and dsf are per-instance factors. The constructor sets dsf to 1.2, and it
	 * scales small pixel nudges: expLabel.moveBy(10 * dsf) moves the label 12 units.
	 */
	public int instantGrowCount = 0;
	public float deviceSizeRatio = 1.0f;
	public float dsf = 1f;
	/**
	 * Nests registered through addBreedingNest and emptied by clearCage. clearCage also nulls
	 * giftActor but leaves nurseryActor as it is.
	 */
	private ArrayList<BreedingNest> breedingNestList = new ArrayList<>();
	private NurseryActor nurseryActor = null;
	private GiftActor giftActor = null;

	/**
	 * Initial grid scale, applied in init and used as the gesture listener's starting initialScale
	 * before the first touch.
	 */
	private float startScale = 0.9f;
	/**
	 * Actors whose tint removeHighlightFromBuilding restores to opaque white. Entries are added
	 * through addHighlightBuilding.
	 */
	private List<Actor> highlightedBuildings = new ArrayList<Actor>();

	/**
	 * Registered with ShopDataManager in the constructor. Its body is posted with
	 * Gdx.app.postRunnable so the menu, tutorial and dialog work runs on the render thread. It
	 * unregisters itself and drops its own reference, so it runs only once per stage.
	 */
	private ShopDataManager.ShopDataLoadHandler shopDataLoadListener = new ShopDataManager.ShopDataLoadHandler () {
		@Override
		public void onShopDataLoadComplete() {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {

					// The shop and goals buttons are enabled only when they exist and are
					// currently disabled, so calling this when the menu lacks them does nothing.
					if (menuControlsGroup != null) {
						if (menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOP) != null) {
							if (menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOP).isDisabled()) {
								menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOP).enable();
							}
						}

						if (menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG) != null) {
							if (menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG).isDisabled()) {
								menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG).enable();
							}
						}
					}

					// Clearing the manager's listener and this field makes the load callback
					// one-shot.
					ShopDataManager.$().setOnLoadCompleteListener(null);
					shopDataLoadListener = null;

					//	init tutorial manager
					tutorialManager = new TutorialManager();
					// The tutorial XML is parsed into the manager before start(), and the manager
					// joins the action listeners only after that, so actionComplete reaches a
					// tutorial that is already loaded and running.
					XmlParser.$().parseTutorialXml(tutorialManager);
					tutorialManager.start();
					addActionListener(tutorialManager);

					// Startup dialogs are shown only in the user's own view. Daily prizes need the
					// feature enabled, the reward not yet taken and at least one prize entry. The
					// user info dialog keeps appearing until the info is saved.
					if (Global.viewMode == Global.VIEW_MODE_USER) {
						if (UserDataManager.$().userData.configData.dailyPrizesEnabled && !UserDataManager.$().userData.isRewardTaken &&
								UserDataManager.$().userData.dailyPrizesData.size > 0) {
							DailyPrizesDialog dailyPrizesDialog = new DailyPrizesDialog();
							SimpleScreen.uiStage.addActor(dailyPrizesDialog);
						}

						if (UserDataManager.$().userData.configData.userInfoEnabled && !UserDataManager.$().userData.isUserInfoSaved) {
							UserInfoDialog userInfoDialog = new UserInfoDialog();
							SimpleScreen.uiStage.addActor(userInfoDialog);
						}
					}
				}
			});
		}
	};

	/**
	 * The constructor registers this timer as an updatable, and callSetItemPosition forces it
	 * through setCompleted(). Its handler only records changes in preferences; sending them is
	 * left to callSyncCage.
	 */
	private Timer timerItemPositonUpdate = new Timer(1, true, true, new Timer.TimerCompleteHandler() {
		public void complete(Timer t) {
			// Nothing is recorded while the racing screen is active.
			if (IsoGame.$().getScreen() instanceof RacingScreen) {
				return;
			}

			try {
				if (currentCage != null) {
					if (Global.viewMode != Global.VIEW_MODE_FRIEND) {
						if (UserDataManager.$().userData.cages.contains(GameStage.this.currentCage)) {

							JSONArray itmPosJsonArray = new JSONArray();
							int i;
							for (i = 0; i < mItems.size(); i++) {
								ItemActor cur = mItems.get(i);
								// An item goes into the snapshot if it moved, had coins claimed,
								// or is a food item whose food state changed. Each optional field
								// is added only for its own flag, so an item that only moved
								// yields user_item_id, user_cage_id and position.
								if (cur.isPositionChanged || cur.isCoinClaimed ||
										(cur.isFoodItemStateChanged && cur.itemData.itemTypeString.equals(ItemData.TYPE_FOOD))) {
									JSONObject curJson = new JSONObject();
									curJson.put("user_item_id", cur.itemData.userItemId);
									curJson.put("user_cage_id", cur.itemData.userCageId);

									if (cur.isPositionChanged) {
										// Encodes flip and cell as text: a flipped item at cell
										// (5, 7) gives "dir:1,x:5,y:7", an unflipped one
										// "dir:0,x:5,y:7".
										curJson.put("position", ("dir:" + (cur.getItemAnimatedActor().isFlipped() ? 1 : 0) + ",x:" + cur.itemData.x + ",y:" + cur.itemData.y));
									}

									if (cur.isCoinClaimed) {
										curJson.put("claim_seconds", cur.itemData.secondsFromPreviousClaim);
									}

									if (cur.isFoodItemStateChanged && cur.itemData.itemTypeString.equals(ItemData.TYPE_FOOD)) {
										curJson.put("food_item_state", cur.itemData.foodItemState);
									}
									itmPosJsonArray.put(curJson);
								}
							}
							// Stays null when no creature changed. org.json's put with a null
							// value removes the key, so the combined snapshot then has no
							// "creatures" entry.
							JSONArray birdsJsonArray = null;
							for (i = 0; i < mCreatures.size(); i++) {
								CreatureData curCreatureData = mCreatures.get(i).getCreatureData();
								// Neither these creature flags nor the item flags are reset in
								// this handler. Only updateValueLists clears the creature flags,
								// after a successful sync, so a changed creature keeps appearing
								// in every snapshot until then.
								if (curCreatureData.isValueChanged) {
									JSONObject cur = new JSONObject();
									cur.put("user_parrot_id", curCreatureData.userBirdId);
									cur.put("stage", curCreatureData.getAgeAsString());
									cur.put("upgrade_level", curCreatureData.upgradeLevel);
									cur.put("current_feed_level", curCreatureData.currentFeedLevel);

									if (birdsJsonArray == null) {
										birdsJsonArray = new JSONArray();
									}
									birdsJsonArray.put(cur);
								}
							}

							if (birdsJsonArray != null) {
								PreferenceManager.$().setSyncBirds(birdsJsonArray.toString());
							}
							if (itmPosJsonArray.length() != 0) {
								PreferenceManager.$().setSyncItems(itmPosJsonArray.toString());
							}
							// The combined cage snapshot is written only when at least one
							// creature or item changed. It carries the cage id alongside both
							// arrays so callSyncCage can send it as one string.
							if (birdsJsonArray != null || itmPosJsonArray.length() != 0) {
								JSONObject syncCageData = new JSONObject();
								syncCageData.put("user_cage_id", GameStage.this.currentCage.userCageId);
								syncCageData.put("creatures", birdsJsonArray);
								syncCageData.put("items", itmPosJsonArray);
								PreferenceManager.$().setSyncCageData(syncCageData.toString());
							}

						}
					}
				}
			} catch (Exception e) {
				// Any exception from building the JSON or reading user data ends only this tick,
				// instead of propagating out of the timer callback.
				e.printStackTrace();
			}

		}
	});

	/**
	 * Wall-clock milliseconds recorded at the end of the constructor.
	 */
	public long firstCheck = 0;

	/**
	 * Builds the spinning shuffle icon only while shuffle is active. Its size and position come
	 * from the "iconImg" region of the shuffle atlas, and its origin is the region offset plus
	 * half its size so the rotation turns about the icon's centre.
	 */
	public void initShuffleIcon() {
		if (ShuffleManager.isShuffleActive()) {
			TextureAtlas atlas = AssetsManager.$().getAtlas("dialogHints/shuffle/pack.atlas");
			shuffleIconCont = new Group();
			// initFeedbackIcon assigns this same field, so after both have run, shuffleIconCont
			// refers to whichever group was built last.
			roInstance.getHudLayerContainer().addActor(shuffleIconCont);

			Image icon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/icon"));
			icon.setSize(	atlas.findRegion("iconImg").packedWidth,
					atlas.findRegion("iconImg").packedHeight);
			icon.addListener(new ActorGestureListener () {
				public void tap (InputEvent event, float x, float y, int count, int button) {

					if (ShopDataManager.isInitialized) {
						ShuffleManager.showShuffleDialog(GameStage.this);
						IsoGame.$().crossPlatformManager.getGAUtilInstance().pvOpenShuffleRoom();
					} else {
						Toast.showToastUsingKey("not_loaded_yet");
					}
				}
			});
			ActorPositioningUtil.setClearPosition(icon, atlas.findRegion("iconImg"), true);
			shuffleIconCont.addActor(icon);
			shuffleIconCont.setSize(icon.getWidth(), icon.getHeight());

			shuffleIconCont.setOrigin(	atlas.findRegion("iconImg").offsetX + shuffleIconCont.getWidth()/2,
					atlas.findRegion("iconImg").offsetY + shuffleIconCont.getHeight()/2);

			// spin the icon periodically, resetting its rotation on each repeat
			Tween.to(shuffleIconCont, ActorAccessor.ROTATION, 1f)
					.target(360f)
					.ease(Elastic.OUT)
					.repeat(-1, 60f)
					.setCallbackTriggers(2)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int i, BaseTween<?> baseTween) {
							shuffleIconCont.setRotation(0f);
						}
					})
					.start(IsoGame.$().tweenManager);
		}
	}



	private Texture feedbackTexture;

	/**
	 * Shows a feedback icon when the config enables it. It takes its size and slot from the same
	 * "iconImg" region used by the shuffle icon and the same spin animation. The texture is loaded
	 * once, kept in feedbackTexture and released in dispose.
	 */
	public void initFeedbackIcon() {
		if (UserDataManager.$().userData.configData.showFeedback) {
			TextureAtlas atlas = AssetsManager.$().getAtlas("dialogHints/shuffle/pack.atlas");
			shuffleIconCont = new Group();
			roInstance.getHudLayerContainer().addActor(shuffleIconCont);

			if (feedbackTexture == null) {
				feedbackTexture = new Texture(Gdx.files.internal("gfx/icon-feedback.png"));
			}
			Image icon = new Image(feedbackTexture);
			icon.setSize(	atlas.findRegion("iconImg").packedWidth,
					atlas.findRegion("iconImg").packedHeight);
			icon.addListener(new ActorGestureListener () {
				public void tap (InputEvent event, float x, float y, int count, int button) {
					showFeedbackDialog();
				}
			});
			ActorPositioningUtil.setClearPosition(icon, atlas.findRegion("iconImg"), true);
			shuffleIconCont.addActor(icon);
			shuffleIconCont.setSize(icon.getWidth(), icon.getHeight());

			shuffleIconCont.setOrigin(	atlas.findRegion("iconImg").offsetX + shuffleIconCont.getWidth()/2,
					atlas.findRegion("iconImg").offsetY + shuffleIconCont.getHeight()/2);

			// spin the icon periodically, resetting its rotation on each repeat
			Tween.to(shuffleIconCont, ActorAccessor.ROTATION, 1f)
					.target(360f)
					.ease(Elastic.OUT)
					.repeat(-1, 60f)
					.setCallbackTriggers(2)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int i, BaseTween<?> baseTween) {
							shuffleIconCont.setRotation(0f);
						}
					})
					.start(IsoGame.$().tweenManager);
		}
	}

	/**
	 * Builds a two-button dialog from configured title, description and URL: the first button
	 * closes the dialog and opens the URL in the platform browser, and the second only closes it.
	 */
	private void showFeedbackDialog() {
		final AlertDialog feedbackDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
		feedbackDialog.setTitle(UserDataManager.$().userData.configData.feedbackTitle);
		feedbackDialog.setDescription(UserDataManager.$().userData.configData.feedbackDescription);
		feedbackDialog.button(LanguagesManager.getInstance().getString("start_survey"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// scene2d sends touchUp to an InputListener only if its touchDown returned true,
				// so both buttons return true here to receive the release.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				feedbackDialog.close();
				Gdx.net.openURI(UserDataManager.$().userData.configData.feedbackUrl);
			}
		}, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				feedbackDialog.close();
			}
		});
		feedbackDialog.show(GameScreen.uiStage);
	}

	public Timer getCrossBreedTimer() {
		return crossBreedTimer;
	}

	/**
	 * Every 60 seconds of the timer, its period is taken off crossBreedLeftTime. Once the value
	 * drops below zero, the free count is refilled from config on each tick. Example: 90 left
	 * becomes 30 and then -30, and from that tick on the count is reset each time. It is exposed
	 * through getCrossBreedTimer.
	 */
	private Timer crossBreedTimer = new Timer(60, true, true, new Timer.TimerCompleteHandler() {
		@Override
		public void complete(Timer timer) {
			UserDataManager.$().userData.crossBreedLeftTime -= timer.mSeconds;
			if (UserDataManager.$().userData.crossBreedLeftTime < 0) {
				UserDataManager.$().userData.crossBreedLeftCount = UserDataManager.$().userData.configData.crossBreedingFreeCount;
			}
		}
	});

	private Group userBottomMenuConainer;
	private GoalsDialog goalsDialog;

	public Group getUserBottomMenuConainer() {
		return userBottomMenuConainer;
	}

	/**
	 * setTransform(false) lets scene2d draw the group's children without applying the group's own
	 * scale and rotation.
	 */
	public void setUserBottomMenuConainer(Group userBottomMenuConainer) {
		this.userBottomMenuConainer = userBottomMenuConainer;
		this.userBottomMenuConainer.setTransform(false);
	}

	public GoalsDialog getGoalsDialog() {
		return goalsDialog;
	}

	public void setGoalsDialog(GoalsDialog goalsDialog) {
		this.goalsDialog = goalsDialog;
	}

	/**
	 * We add all UI containers here.
	 */
	public void addUiContainers() {
		// scene2d's addActor first removes an actor from its current parent, so re-adding these
		// groups moves them to the top of uiStage's draw order without duplicating them.
		SimpleScreen.uiStage.addActor(menuControlsGroup);
		SimpleScreen.uiStage.addActor(optionsContainer);
		SimpleScreen.uiStage.addActor(getHudLayerContainer());
		SimpleScreen.uiStage.addActor(getUserBottomMenuConainer());
	}

	/**
	 * The order matters. init and initHud create the grid, menu and HUD labels that the later
	 * setExp, setText and moveGridToCenter calls use, and the shop listener is registered only
	 * after the menu it enables exists.
	 */
	public GameStage(float width, float height, ItemsData pItemsData,
	                 boolean stretch, Screen scr) {
		super(width, height, scr, false);

		dsf = 1.2f;
		roInstance = this;

		init();
		initHud();

		// The bubble container sits on this world stage rather than uiStage. initGoalBtn puts the
		// goal progress actors into it.
		addActor(bubbleContainer);

		ShopDataManager.$().setOnLoadCompleteListener(shopDataLoadListener);
		IsoGame.$().addUpdatable(timerItemPositonUpdate);
		menuControlsGroup.setDefaultControls();
		UserData userData = UserDataManager.$().userData;

		// Negative experience is clamped to 0 and the level to at least 1, so leveling[level - 1]
		// is a valid index. At level 3, leveling[3] is the bar maximum and leveling[2] its
		// minimum.
		if (userData.experience < 0) {
			userData.experience = 0;
		}
		if (userData.level < 1) {
			userData.level = 1;
		}
		setExp(userData.experience,
				userData.configData.leveling[userData.level],
				userData.configData.leveling[userData.level - 1],
				userData.level);

		coinText.setText(Utils.formatNumber(userData.coin));
		columnText.setText(Utils.formatNumber(userData.feather));
		foodText.setText(Utils.formatNumber(userData.food));

		firstCheck = System.currentTimeMillis();
		gridContainer.moveGridToCenter();
	}

	/**
	 * Creates the world pieces in dependency order. The grid is added first, so it is this stage's
	 * first child and drawn beneath later actors such as bubbleContainer. The AI manager and
	 * pathfinder are built after it, and the pathfinder is given the grid itself.
	 */
	private void init() {
		gridContainer = new GridContainer(this, 100, 100);
		gridContainer.setX(0f);
		gridContainer.setY(0f);
		gridContainer.setScale(startScale);
		addActor(gridContainer);

		aiManager = new AIManager(this);

		menuControlsGroup = new MenuGroup(this);
		// The menu group goes onto the separate UI stage, not this stage, so it is not scaled with
		// the grid.
		SimpleScreen.uiStage.addActor(menuControlsGroup);

		pathfinder = new AStarPathFinder(gridContainer, 50, true);
	}

	/**
	 * Returns true as soon as any habitat reports that it is chosen for a creature or for moving
	 * one. It scans a fresh habitat list built from mItems.
	 */
	public boolean isSelectedHabitat() {
		ArrayList<HabitatActor> habitatList = getHabitatList();
		boolean isSelectedHabitat = false;

		for (int i = 0; i < habitatList.size(); i++) {
			if (habitatList.get(i).getHabitatForCreature() || habitatList.get(i).getMoveCreature()) {
				isSelectedHabitat = true;
				break;
			}
		}

		return isSelectedHabitat;
	}

	/**
	 * Linear search over the registered nests by userItemId. Returns the first match, or null if
	 * none matches.
	 */
	public BreedingNest getBreedingNestById(String itemId) {
		BreedingNest breedingNest = null;

		for (int i = 0; i < breedingNestList.size(); i++) {
			if (breedingNestList.get(i).itemData.userItemId.equals(itemId)) {
				breedingNest = breedingNestList.get(i);
				break;
			}
		}

		return breedingNest;
	}

	public void addBreedingNest(BreedingNest breedingNest) {
		breedingNestList.add(breedingNest);
	}

	public ArrayList<BreedingNest> getBreedingNestList() {
		return breedingNestList;
	}

	public NurseryActor getNurseryActor() {
		return nurseryActor;
	}

	public void setNurseryActor(NurseryActor nurseryActor) {
		this.nurseryActor = nurseryActor;
	}

	public GiftActor getGiftActor() {
		return giftActor;
	}

	public void setGiftActor(GiftActor giftActor) {
		this.giftActor = giftActor;
	}

	public void initMapItems(String worldType) {
		initMapItems(MapItemDataManager.$().getMapItems(worldType));
	}

	/**
	 * Each MapItemData becomes an actor through addMapItem, in the list's order.
	 */
	public void initMapItems(ArrayList<MapItemData> mapItems) {
		for (MapItemData mapItemData : mapItems) {
			addMapItem(mapItemData);
		}
	}

	/**
	 * Reorders the children of the grid's core layer, which sets their draw order: children
	 * earlier in the list are drawn first and so appear behind. A dragged item sorts last, so it
	 * is drawn above everything else. Otherwise an actor with a larger depth Y sorts earlier, and
	 * ties on Y put the smaller X first.
	 */
	private void sortByDepth() {
		try {
			gridContainer.coreLayer.getChildren().sort(new Comparator<Actor>() {
			      @Override
			      public int compare(Actor lhs, Actor rhs) {
			    	  
			    	  int order = 1;
			        	
			    	  if ((lhs instanceof ItemActor && ((ItemActor)lhs).getIsDragging()))
			    	  {
			    		  order = 1; //currently dragged is always most important
			    	  }
			    	  else if (rhs instanceof ItemActor && ((ItemActor)rhs).getIsDragging())
			    	  {
			    		  order = -1; //currently dragged is always most important
			    	  }
			    	  else
			    	  {		  
			    		  // For items, the depth Y is the actor Y plus the standing point's y, or,
			    		  // without a standing point, cellNumberX half-tile heights. At equal
			    		  // actor Y, an item with cellNumberX 3 counts as one and a half tile
			    		  // heights higher than one with 0, so it is drawn behind.
			    		  float lY = lhs.getY();
			    		  float rY = rhs.getY();
							
			    		  // anchor points
			    		  if (lhs instanceof ItemActor) {
			    			  ItemActor lItemActor = (ItemActor) lhs;
			    			  if (lItemActor.standingPoint1 != null) {
				    			  lY += lItemActor.standingPoint1.y;  
			    			  } else {
				    			  lY += ((ItemActor)lhs).itemData.cellNumberX * Tile.HEIGTH/2f;
			    			  }
			    		  }
			    		  if (rhs instanceof ItemActor) {
			    			  ItemActor rItemActor = (ItemActor) rhs;
			    			  if (rItemActor.standingPoint1 != null) {
				    			  rY += rItemActor.standingPoint1.y;  
			    			  } else {
				    			  rY += ((ItemActor)rhs).itemData.cellNumberX * Tile.HEIGTH/2f;
			    			  }
			    		  }

			    		  // layered actors use their own layer position
			    		  if (lhs instanceof LayerState) {
			    			  lY = ((LayerState) lhs).getLayerY();
			    		  }
			    		  if (rhs instanceof LayerState) {
			    			  rY = ((LayerState) rhs).getLayerY();
			    		  }

			    		  if (lY == rY) {
							  float lX = lhs.getX();
							  float rX = rhs.getX();
			    			  if (lX > rX) {
			    				  order = 1;
			    			  } else if (lX < rX){
			    				  order = -1;
					    	  } else {
					    		  order = 0;
			    			  }

			    		  } else if (lY < rY) {
			    			  order = 1;
			    		  } else {
			    			  order = -1;
			    		  }
			    	  }
			    	    
			        return order;
			       }
			     });
		} catch (IllegalArgumentException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
	}

	private float depthSortElapsed = 0;

	@Override
	public void act(float delta) {

		// Sorting runs once more than half a second of frame time has built up, not on every
		// frame. At 60 fps that is every 31st frame, about 0.517 s.
		depthSortElapsed += delta;
		if (depthSortElapsed > 0.5f) {
			sortByDepth();
			depthSortElapsed = 0;
		}

		// A NullPointerException thrown by any actor's act is printed and the frame carries on.
		try {
			super.act(delta);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw () {
		try {
			super.draw();
		} catch (NullPointerException e) {
			// If draw fails midway, the batch is still between begin and end. Ending it here lets
			// the next frame's begin succeed.
			getBatch().end();
		}
	}

	/**
	 * Only places the creature on the grid. It joins mCreatures, and so lookups and sync, only
	 * through addCreatureToList.
	 */
	public void addCreature(Creature character, int x, int y) {
		gridContainer.addActor(character, x, y);
	}

	public ArrayList<ItemActor> getItems() {
		return mItems;
	}

	public ArrayList<Creature> getCreatures() {
		return mCreatures;
	}

	public void addCreatureToList(Creature creature) {
		mCreatures.add(creature);
	}

	public ItemActor getMapItemByItemId(int itemId) {
		for (int i = 0; i < mMapItems.size(); i++) {
			MapItemData mapItemData = (MapItemData) mMapItems.get(i).itemData;
			if (mapItemData.itemId == itemId) {
				return mMapItems.get(i);
			}
		}

		return null;
	}

	/**
	 * Like getMapItemByItemId, but it skips map items whose removeDate is set, that is, those with
	 * a timed removal in progress.
	 */
	public ItemActor getFreeMapItemByItemId(int itemId) {
		for (int i = 0; i < mMapItems.size(); i++) {
			MapItemData mapItemData = (MapItemData) mMapItems.get(i).itemData;
			if (mapItemData.itemId == itemId && mapItemData.removeDate.equals("")) {
				return mMapItems.get(i);
			}
		}

		return null;
	}

	private Chat chat;

	/**
	 * Needs the user bottom menu container, which initHud creates before it calls this.
	 */
	public void initChat() {
		chat = new Chat(this);
		getUserBottomMenuConainer().addActor(chat);
	}

	public Chat getChat() {
		return chat;
	}

	/**
	 * Visibility and touchability are changed together, so the hidden bottom menu stops handling
	 * input as well.
	 */
	public void hideUserMenuConainer() {
		getUserBottomMenuConainer().setVisible(false);
		getUserBottomMenuConainer().setTouchable(Touchable.disabled);
	}

	public void showUserMenuConainer() {
		getUserBottomMenuConainer().setVisible(true);
		getUserBottomMenuConainer().setTouchable(Touchable.enabled);
	}

	public void addItem(ItemActor pItemActor) {

	}

	/**
	 * Collects upgrade frame sets named "<itemId>-up2" through "-up11" and stops at the first
	 * missing name. For item 7 with "7-up2" and "7-up3" present, the result has two entries, and
	 * index 0 is level 2.
	 */
	public ArrayList<Array<AtlasRegion>> getTextureRegionsUpgradeStates (ItemData pItemData, TextureAtlas atlas) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsUpgrade = new ArrayList<>();

		for (int i = 2; i < 12; i++) {
			String regionName = pItemData.itemId + "-up" + i;
			Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

			if (mTextureRegions != null && mTextureRegions.size > 0) {
				mTextureRegionsUpgrade.add(mTextureRegions);
			} else {
				break;
			}
		}

		return mTextureRegionsUpgrade;
	}

	/**
	 * Builds the animation sets for an item. A non-decoration item uses "<id>-1" to "-9" up to the
	 * first gap, and a decoration uses the single region "<id>". Extra layer sets follow by type,
	 * and layerIndex records where they begin.
	 */
	public ArrayList<Array<AtlasRegion>> getTextureRegionsStateList (ItemData pItemData, TextureAtlas atlas) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsStateList = new ArrayList<>();
		if (!pItemData.itemTypeString.equals(ItemData.TYPE_DECORATION)) {
			for (int i = 1; i < 10; i++) {
				String regionName = pItemData.itemId + "-" + i;
				Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

				if (mTextureRegions != null && mTextureRegions.size > 0) {
					mTextureRegionsStateList.add(mTextureRegions);
				} else {
					break;
				}
			}
		} else {
			String regionName = pItemData.itemId;
			Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

			if (mTextureRegions != null && mTextureRegions.size > 0) {
				mTextureRegionsStateList.add(mTextureRegions);
			}
		}

		//food
		if (pItemData.itemTypeString.equals(ItemData.TYPE_FOOD)) {
			// Food layers start after the state sets, and the layer loop skips gaps instead of
			// stopping. Item 12 with "12-1", "12-2", "12-layer1" and "12-layer3" gives four
			// entries and a layerIndex of 2.
			pItemData.layerIndex = mTextureRegionsStateList.size();

			for (int i = 1; i < 100; i++) {
				String regionName = pItemData.itemId + "-layer" + i;
				Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

				if (mTextureRegions != null && mTextureRegions.size > 0) {
					mTextureRegionsStateList.add(mTextureRegions);
				}
			}
		}

		//breed
		if (pItemData.itemTypeString.equals(ItemData.TYPE_BREED) || pItemData.itemTypeString.equals(ItemData.TYPE_COLLECT)) {
			// Breed and collect items get exactly one layer entry, appended even when the lookup
			// finds no frames, so layerIndex always points at an entry.
			String regionName = pItemData.itemId + "-layer";
			pItemData.layerIndex = mTextureRegionsStateList.size();
			Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

			mTextureRegionsStateList.add(mTextureRegions);
		}

		//nursery
		if (pItemData.itemTypeString.equals(ItemData.TYPE_NURSERY)) {
			// Nursery layers are "<id>-layer-0" upward, stopping at the first missing index, at
			// most ten.
			pItemData.layerIndex = mTextureRegionsStateList.size();

			for (int i = 0; i < 10; i++) {
				String regionName = pItemData.itemId + "-layer-" + i;
				Array<AtlasRegion> mTextureRegions = atlas.findRegions(regionName);

				if (mTextureRegions != null && mTextureRegions.size > 0) {
					mTextureRegionsStateList.add(mTextureRegions);
				} else {
					break;
				}
			}
		}

		return mTextureRegionsStateList;
	}

	/**
	 * Map items have a single frame set, named by their packName, in the shared world atlas. The
	 * atlas is loaded on first use here and kept for later map items.
	 */
	public ArrayList<Array<AtlasRegion>> getTextureRegionsStateListUI (ItemData pItemData) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsStateList = new ArrayList<>();

		if(mapItemTextureAtlas == null){
			mapItemTextureAtlas = AssetsManager.$().getAtlas("map_items_game/world/pack");
		}

		Array<AtlasRegion> mTextureRegions = mapItemTextureAtlas.findRegions(((MapItemData) pItemData).packName);
		mTextureRegionsStateList.add(mTextureRegions);


		return mTextureRegionsStateList;
	}


	/**
	 * Builds the state and upgrade frame lists, lets the factory pick the actor class, then
	 * records the actor in mItems before placing it on the grid at the item's stored cell.
	 */
	public ItemActor addItem(ItemData pItemData, TextureAtlas atlas) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsStateList = getTextureRegionsStateList(pItemData, atlas);
		ArrayList<Array<AtlasRegion>> mTextureRegionsUpgradeList = getTextureRegionsUpgradeStates(pItemData, atlas);
		ItemActor building = ItemActorFactory.create(this, pItemData, mTextureRegionsStateList, mTextureRegionsUpgradeList);
		mItems.add(building);
		gridContainer.addBuilding(building, pItemData.x, pItemData.y);

		return building;
	}


	/**
	 * Adds a map item at its stored cell. If its removeDate is set, its timer is shown in the
	 * user's own view: an experience reward when the item is ready to claim, otherwise a progress
	 * bar.
	 */
	public void addMapItem(MapItemData pItemData) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsStateList = getTextureRegionsStateListUI(pItemData);

		ItemActor mapItemActor = ItemActorFactory.create(this, pItemData, mTextureRegionsStateList);
		// This standing point is the depth point sortByDepth uses for the map item.
		mapItemActor.standingPoint1 = new Vector2(pItemData.point1X, pItemData.point1Y);

		gridContainer.addBuilding(	mapItemActor, pItemData.x, pItemData.y);
		mMapItems.add(mapItemActor);

		if (pItemData.removeDate != null && !pItemData.removeDate.equals("")) {
			if(pItemData.isReadyForExpClaim()){
				if(Global.viewMode == Global.VIEW_MODE_USER){
					MapItemDataManager.$().showExpActor(mapItemActor);
				}

			}else{
				if(Global.viewMode == Global.VIEW_MODE_USER){
					mapItemActor.showProgressBar();
					// Progress is the elapsed claim time plus boosted seconds, out of
					// claimTimeInSeconds. 1200 elapsed plus 600 boosted out of 3600 shows the bar
					// half full.
					mapItemActor.progressBar.setProgress(	pItemData.claimTimeDifInSeconds + pItemData.boostedTimeInSeconds,
							0,
							pItemData.claimTimeInSeconds);
				}
			}
		}
	}

	/**
	 * Matches by the MapItemData id field, not by itemId, so it finds one specific placed map
	 * item.
	 */
	public ItemActor getMapItemById(MapItemData mapItemData){
		for(ItemActor actor : mMapItems){
			if(((MapItemData)actor.itemData).id == mapItemData.id){
				return actor;
			}
		}

		return null;
	}

	/**
	 * Builds the actor the way addItem does, but does not add it to mItems. It then starts the
	 * placement flow and centres the view on the new building.
	 */
	public void addItemAtRandomPosition(ItemData pItemData, TextureAtlas atlas) {
		ArrayList<Array<AtlasRegion>> mTextureRegionsStateList = getTextureRegionsStateList(pItemData, atlas);
		ArrayList<Array<AtlasRegion>> mTextureRegionsUpgradeList = getTextureRegionsUpgradeStates(pItemData, atlas);
		ItemActor building = ItemActorFactory.create(this, pItemData, mTextureRegionsStateList, mTextureRegionsUpgradeList);

		addItemAtRandomPosition(building);
		gridContainer.moveGridBuildingCenter(building);
	}

	/**
	 * Places the building near the grid cell at the screen center, or off-grid there if no free
	 * space is found. It then highlights whether its cells are available and marks it dragged, so
	 * sortByDepth draws it on top.
	 */
	public void addItemAtRandomPosition(ItemActor building) {
		roInstance.menuControlsGroup.setBuyItemControls(building);
		GridData gridData = gridContainer.getGridDataOnScreenCenter();
		boolean isPlaced = gridContainer.placeItemOnFreeSpace(building, gridData.x, gridData.y);

		if (!isPlaced) {
			gridContainer.addBuildingWithoutGrid(building, gridData.x, gridData.y);
		}
		if (gridContainer.checkBuildingOnCellAvailable(building)) {
			gridContainer.highlightAvailable(building);
		} else {
			gridContainer.highlightNonAvailable(building);
		}
		building.setIsDragging(true);
	}

	/**
	 * Removes the item from the tracking list and detaches it from its parent in the scene.
	 */
	public void removeItem(ItemActor pItemActor) {
		mItems.remove(pItemActor);
		pItemActor.remove();
	}

	public void removeMapItem(ItemActor pItemActor) {
		mMapItems.remove(pItemActor);
		pItemActor.remove();
	}

	/**
	 * The length is read once, but the loop breaks right after removing, so the shrunk list is
	 * never indexed past its end. Needs a current cage.
	 */
	public void removeBirdFromListById(String userBirdId) {
		for (int i = 0, length = currentCage.birdDataList.size(); i < length; i++) {
			if (currentCage.birdDataList.get(i).userBirdId.equals(userBirdId)) {
				currentCage.birdDataList.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns right after removing, so the for-each iterator over mItems is not advanced after the
	 * list changed, which would throw ConcurrentModificationException.
	 */
	public ItemActor removeItemById(String userItemId) {
		for (ItemActor actor : mItems) {
			if(actor.itemData.userItemId.equals(userItemId)){
				removeItem(actor);
				return actor;
			}
		}

		return null;
	}

	/**
	 * Same pattern as removeItemById: it returns straight after removeCreature changes mCreatures
	 * during the iteration.
	 */
	public Creature removeCreatureById (String userBirdId) {
		for (Creature creature : mCreatures) {
			if (creature.getCreatureData().userBirdId.equals(userBirdId)) {
				removeCreature(creature);
				return creature;
			}
		}

		return null;
	}

	public Creature getCreatureById (String userBirdId) {
		for (Creature creature : mCreatures) {
			if (creature.getCreatureData().userBirdId.equals(userBirdId)) {
				return creature;
			}
		}

		return null;
	}

	/**
	 * Detaches a creature completely: out of the list, out of its habitat, with pending actions
	 * and listeners cleared, and finally out of the scene.
	 */
	public void removeCreature (Creature pCreature) {
		mCreatures.remove(pCreature);
		pCreature.removeFromHabitat();
		pCreature.clearActions();
		pCreature.clearListeners();
		pCreature.remove();
	}

	public ItemActor getItemById (String userItemId) {
		for (ItemActor actor : mItems) {
			if (actor.itemData.userItemId.equals(userItemId)) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * A new list on every call. Items are cast on their type string, so any item typed as a
	 * habitat must have been built as a HabitatActor.
	 */
	public ArrayList<HabitatActor> getHabitatList () {
		ArrayList<HabitatActor> habitatList = new ArrayList<>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
				habitatList.add(((HabitatActor)mItems.get(i)));
			}
		}

		return habitatList;
	}

	public ArrayList<FoodActor> getFoodActorList() {
		ArrayList<FoodActor> foodActorList = new ArrayList<>();
		for (int i = 0; i < mItems.size(); i++) {
			ItemActor item = mItems.get(i);
			if (item.itemData.itemTypeString.equals(ItemData.TYPE_FOOD)) {
				foodActorList.add(((FoodActor)item));
			}
		}

		return foodActorList;
	}

	/**
	 * Disposes the old track first, because setGameMusics replaces the shared Music without
	 * releasing it. The Hades world gets its own soundtrack, and the new track plays or stays
	 * paused according to the music preference.
	 */
	public void setThemeMusic (String worldType) {

		disposeMusic();

		if (worldType.equals(CageData.WORLD_TYPE_HADES)) {
			setGameMusics("snd/normalsoundtrackHades.mp3");
		} else {
			setGameMusics("snd/normalsoundtrack.mp3");
		}
		if (GameScreen.roInstance.music != null) {
			setMusicToPlay(GameScreen.roInstance.music, PreferenceManager.$().isPlayMusic);
		}
	}

	/**
	 * Stores the new Music on GameScreen's instance, overwriting any previous one, so callers
	 * dispose the old track first, as setThemeMusic does.
	 */
	public void setGameMusics (String music) {
		GameScreen.roInstance.music = Gdx.audio.newMusic(Gdx.files.getFileHandle(music, Files.FileType.Internal));
	}

	public void stopCurrentMusic () {
		if (GameScreen.roInstance != null && GameScreen.roInstance.music != null && GameScreen.roInstance.music.isPlaying()) {
			GameScreen.roInstance.music.stop();
		}
	}

	public void startGameCurrentMusic () {
		if (GameScreen.roInstance != null && GameScreen.roInstance.music != null) {
			setMusicToPlay(GameScreen.roInstance.music, PreferenceManager.$().isPlayMusic);
		}
	}

	/**
	 * Nulling the field after disposing makes stopCurrentMusic and startGameCurrentMusic skip it
	 * until a new track is set.
	 */
	public void disposeMusic () {
		if (GameScreen.roInstance.music != null) {
			GameScreen.roInstance.music.dispose();
			GameScreen.roInstance.music = null;
		}
	}



	/**
	 * Every call sets looping and a 0.3 volume. When isPlay is false it pauses instead of
	 * stopping, and any exception from the audio backend is printed rather than thrown.
	 */
	public void setMusicToPlay (Music m, boolean isPlay) {
		try {
			m.setLooping(true);
			m.setVolume(0.3f);
			if (isPlay) {
				m.play();
			} else {
				m.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {

	}

	public void removeTheme() {

	}

	/**
	 * Besides storing the cage, it publishes the owner and cage ids in API's static fields,
	 * updates the title and makes the cage's theme the user's current theme.
	 */
	public void setCage(CageData pCageData) {
		currentCage = pCageData;
		API.cageOwnerId = currentCage.userId;
		API.syncUserCageId = currentCage.userCageId;
		setCageName(pCageData.name);
		UserDataManager.$().userData.currentTheme = pCageData.themeId;
	}

	/**
	 * The title shows the cage name in the user's own view and the friend's first name otherwise.
	 * A null cage name becomes an empty string before StringHelper.slice gets it with a length of
	 * 11 and "...".
	 */
	public void setCageName(String cageName) {
		String userName = "";

		if(Global.viewMode == Global.VIEW_MODE_USER){
			if(cageName == null) cageName = "";
			userName = cageName;

		}else{
			userName = UserDataManager.$().userData.currentFriend.firstName;

		}

		cageNameText.setText(StringHelper.slice(userName, 11, "..."));
	}

	/**
	 * Tracks whether makeUI last moved the HUD to its enlarged layout.
	 */
	private boolean isfullScreen = false;

	private Image expBarNew;

	private Image hungerBarImage;
	private Image happyBarImage;
	private Image goalBtn;
	private Image cageNameBg;
	private Image goalBtnBg;
	private Button coinBar;

	private Label levelLabel;
	private Label cageNameText;
	private Label coinText;
	private Label columnText;
	private Label foodText;
	private Label goalBtnText;
	private Label expLabel;
	public Label rouletteCounterLabel;
	private Label offerDate;
	private Button offerIcon;

	private String worldType = "";

	private AtlasRegion regionAtlas;

	private Button columnBar;
	private Button foodBar;

	private Group hudLayerContainer;
	public Group bubbleContainer = new Group();
	private Skin skin;
	public Group optionsContainer = new Group();
	private Timer timerExpLabel;
	private Button cageNameBtn;
	/**
	 * Field initializers run after the superclass constructor but before the constructor body, so
	 * these atlases are loaded before init and initHud read their layout regions. dispose releases
	 * them.
	 */
	public TextureAtlas mainViewAtlas = AssetsManager.$().getAtlas("dialogHints/mainView/pack");
	public TextureAtlas bgTextureAtlas = AssetsManager.$().getAtlas("bg/world/skeleton.atlas");
	private Button settingsBtn;

	boolean isPhotoOpening = false;
	private boolean isGoalProgress = false;
	/**
	 * Ratios of the UI stage size to Global.SIZE, so SimpleScreen.uiStage must exist before a
	 * GameStage is built. makeUI scales its 50-unit options shift by yAdjustment; a UI height
	 * twice SIZE[0] moves it 100.
	 */
	private float yAdjustment = SimpleScreen.uiStage.getHeight() / Global.SIZE[0];
	private float xAdjustment = SimpleScreen.uiStage.getWidth() / Global.SIZE[1];
	
	
	/**
	 * Builds the top HUD. Each widget takes its size and position from a same-named region of the
	 * main view atlas, so the layout is edited in the atlas rather than in code. The two
	 * containers are created first, because every widget below is added to one of them.
	 */
	private void initHud() {
		skin = GameScreen.uiStage.frismoSkin;

		setHudLayerContainer(new Group());
		getHudLayerContainer().setOriginX(getWidth() / 2);
		getHudLayerContainer().setOriginY(getHeight() / 2);

		setUserBottomMenuConainer(new Group());
		getUserBottomMenuConainer().setOriginX(getWidth() / 2);
		getUserBottomMenuConainer().setOriginY(getHeight() / 2);

		Image levelIcon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LEVEL_ARC));
		levelIcon.setSize(	mainViewAtlas.findRegion("levelIconHint").packedWidth,
				mainViewAtlas.findRegion("levelIconHint").packedHeight);
		ActorPositioningUtil.setPosition(levelIcon, mainViewAtlas.findRegion("levelIconHint"), true);

		Image barBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BROWN_BG));
		barBg.setSize(	mainViewAtlas.findRegion("levelBarHint").packedWidth,
          		mainViewAtlas.findRegion("levelBarHint").packedHeight);
		ActorPositioningUtil.setPosition(barBg, mainViewAtlas.findRegion("levelBarHint"), true);
		getHudLayerContainer().addActor(barBg);

		expBarNew = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_EXP_BAR));
		expBarNew.setWidth(mainViewAtlas.findRegion("levelBar").packedWidth);
		expBarNew.setHeight(mainViewAtlas.findRegion("levelBar").packedHeight);
		ActorPositioningUtil.setPosition(expBarNew, mainViewAtlas.findRegion("levelBar"), true);
		getHudLayerContainer().addActor(expBarNew);
		// The bar shows progress through scaleX. Its origin X stays at 0, so it shrinks toward its
		// left end.
		expBarNew.setOriginY(expBarNew.getHeight() / 2f);

		expLabel = new Label ("EXP", new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		expLabel.setSize(	mainViewAtlas.findRegion("levelBarHint").packedWidth,
				mainViewAtlas.findRegion("levelBarHint").packedHeight);
		expLabel.setAlignment(Align.center);
		// Hidden until the bar or its background is tapped.
		expLabel.setVisible(false);
		expLabel.setTouchable(Touchable.disabled);
       	expLabel.setFontScale(0.5f);

		ActorPositioningUtil.setPosition(expLabel, mainViewAtlas.findRegion("levelBarHint"), true);
		expLabel.moveBy(10 * dsf, 0f);

		// A tap redraws the bar from current user data and shows the label for seven timer units.
		// The timer is created once and only reset on later taps, so repeated taps extend the
		// display instead of stacking timers.
		expBarNew.addListener(new ClickListener () {
			public void clicked (InputEvent event, float x, float y) {

				setExpTouch(UserDataManager.$().userData.experience,
						UserDataManager.$().userData.configData.leveling[UserDataManager.$().userData.level],
						UserDataManager.$().userData.configData.leveling[UserDataManager.$().userData.level - 1],
						UserDataManager.$().userData.level);

				expLabel.setVisible(true);

				if (timerExpLabel == null) {
					timerExpLabel = new Timer(7, new Timer.TimerCompleteHandler() {
						@Override
						public void complete(Timer timer) {
							expLabel.setVisible(false);
						}
					});
					IsoGame.$().addUpdatable(timerExpLabel);
				} else {
					timerExpLabel.reset();
				}
				timerExpLabel.start();
			}
		});

		// Same behaviour as the bar itself, so tapping the larger background also works.
		barBg.addListener(new ClickListener () {
			public void clicked (InputEvent event, float x, float y) {

				setExpTouch(UserDataManager.$().userData.experience,
						UserDataManager.$().userData.configData.leveling[UserDataManager.$().userData.level],
						UserDataManager.$().userData.configData.leveling[UserDataManager.$().userData.level - 1],
						UserDataManager.$().userData.level);

				expLabel.setVisible(true);

				if (timerExpLabel == null) {
					timerExpLabel = new Timer(7, new Timer.TimerCompleteHandler() {
						@Override
						public void complete(Timer timer) {
							expLabel.setVisible(false);
						}
					});
					IsoGame.$().addUpdatable(timerExpLabel);
				} else {
					timerExpLabel.reset();
				}
				timerExpLabel.start();
			}
		});

		getHudLayerContainer().addActor(levelIcon);

		Label levelText = new Label("Level", new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		levelText.setAlignment(Align.center);

		levelText.setSize(	mainViewAtlas.findRegion("levelHint").packedWidth,
				mainViewAtlas.findRegion("levelHint").packedHeight);
		ActorPositioningUtil.setPosition(levelText, mainViewAtlas.findRegion("levelHint"), true);
		getHudLayerContainer().addActor(levelText);
		// Fully transparent, but still in the HUD and still laid out.
		levelText.getColor().a = 0;

		// setExp, which the constructor calls, overwrites this text with the real level.
		levelLabel = new Label ("99", new LabelStyle(SimpleScreen.getOutlineOriginal(), skin.getColor("white")));
		levelLabel.setAlignment(Align.center);
		levelLabel.setSize(	mainViewAtlas.findRegion("levelTextHint").packedWidth,
				mainViewAtlas.findRegion("levelTextHint").packedHeight);
		ActorPositioningUtil.setPosition(levelLabel, mainViewAtlas.findRegion("levelTextHint"), true);
       	levelLabel.setFontScale(0.65f);

		getHudLayerContainer().addActor(expLabel);
		getHudLayerContainer().addActor(levelLabel);

		coinBar = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
        coinBar.setWidth(mainViewAtlas.findRegion("coinBarHint").packedWidth);
        coinBar.setHeight(mainViewAtlas.findRegion("coinBarHint").packedHeight);
		getHudLayerContainer().addActor(coinBar);

        // Button fires a ChangeEvent when clicked, and each click builds a new coin purchase
        // dialog.
        coinBar.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
            	BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
                buyCoinsDialog.show();
            }
        });

		ActorPositioningUtil.setPosition(coinBar, mainViewAtlas.findRegion("coinBarHint"), true);

		Image coinIcon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
		getHudLayerContainer().addActor(coinIcon);
		coinIcon.setWidth(mainViewAtlas.findRegion("coinIconHint").packedWidth);
		coinIcon.setHeight(mainViewAtlas.findRegion("coinIconHint").packedHeight);

		ActorPositioningUtil.setPosition(coinIcon, mainViewAtlas.findRegion("coinIconHint"), true);

		coinText = new Label ("", new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		coinText.setWidth(mainViewAtlas.findRegion("coinBarHint").packedWidth);
		coinText.setHeight(mainViewAtlas.findRegion("coinBarHint").packedHeight);

		ActorPositioningUtil.setPosition(coinText, mainViewAtlas.findRegion("coinBarHint"), true);

		getHudLayerContainer().addActor(coinText);

		coinText.setAlignment(Align.center);
		coinText.setTouchable(Touchable.disabled);
		coinText.setFontScale(0.65f);

		columnBar = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
		getHudLayerContainer().addActor(columnBar);

		columnBar.setWidth(mainViewAtlas.findRegion("columnBarHint").packedWidth);
		columnBar.setHeight(mainViewAtlas.findRegion("columnBarHint").packedHeight);

		ActorPositioningUtil.setPosition(columnBar, mainViewAtlas.findRegion("columnBarHint"), true);

		columnBar.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				BuyFeathersDialog buyFeathersDialog = new BuyFeathersDialog();
				buyFeathersDialog.show();
            }
        });

		Image columnIcon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
		getHudLayerContainer().addActor(columnIcon);

		columnIcon.setWidth(mainViewAtlas.findRegion("columnIconHint").packedWidth);
		columnIcon.setHeight(mainViewAtlas.findRegion("columnIconHint").packedHeight);
		ActorPositioningUtil.setPosition(columnIcon, mainViewAtlas.findRegion("columnIconHint"), true);

		columnText = new Label ("", new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		getHudLayerContainer().addActor(columnText);

		columnText.setTouchable(Touchable.disabled);
		columnText.setAlignment(Align.center);

		columnText.setWidth(mainViewAtlas.findRegion("columnBarHint").packedWidth);
		columnText.setHeight(mainViewAtlas.findRegion("columnBarHint").packedHeight);

		columnText.setFontScale(0.65f);
		ActorPositioningUtil.setPosition(columnText, mainViewAtlas.findRegion("columnBarHint"), true);


		foodBar = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
		getHudLayerContainer().addActor(foodBar);
		foodBar.setSize(mainViewAtlas.findRegion("foodBarHint").packedWidth,
				mainViewAtlas.findRegion("foodBarHint").packedHeight);


		foodBar.addListener(new ChangeListener () {
			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				BuyFoodDialog buyFoodDialog = new BuyFoodDialog();
				buyFoodDialog.show();
			}
		});

		ActorPositioningUtil.setPosition(foodBar, mainViewAtlas.findRegion("foodBarHint"), true);

		Image foodIcon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));
		getHudLayerContainer().addActor(foodIcon);

		foodIcon.setWidth(mainViewAtlas.findRegion("foodIconHint").packedWidth);
		foodIcon.setHeight(mainViewAtlas.findRegion("foodIconHint").packedHeight);
        ActorPositioningUtil.setPosition(foodIcon, mainViewAtlas.findRegion("foodIconHint"), true);

		foodText = new Label ("", new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		getHudLayerContainer().addActor(foodText);
		foodText.setAlignment(Align.center);
		foodText.setTouchable(Touchable.disabled);

		foodText.setWidth(mainViewAtlas.findRegion("foodBarHint").packedWidth);
		foodText.setHeight(mainViewAtlas.findRegion("foodBarHint").packedHeight);

		foodText.setFontScale(0.65f);

		ActorPositioningUtil.setPosition(foodText, mainViewAtlas.findRegion("foodBarHint"), true);

		// Created and placed, but hidden further down.
		Button photoBtn = new Button (skin, "camera");
		getHudLayerContainer().addActor(photoBtn);
		photoBtn.setWidth(mainViewAtlas.findRegion("fotoHint").packedWidth);
		photoBtn.setHeight(mainViewAtlas.findRegion("fotoHint").packedHeight);

		ActorPositioningUtil.setPosition(photoBtn, mainViewAtlas.findRegion("fotoHint"), true);

		cageNameBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
		getHudLayerContainer().addActor(cageNameBtn);
		cageNameBtn.setWidth(mainViewAtlas.findRegion("titleHint").packedWidth);
		cageNameBtn.setHeight(mainViewAtlas.findRegion("titleHint").packedHeight);

		ActorPositioningUtil.setPosition(cageNameBtn, mainViewAtlas.findRegion("titleHint"), true);

		cageNameText = new Label ("", new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		cageNameText.setWidth(mainViewAtlas.findRegion("titleHint").packedWidth);
		cageNameText.setHeight(mainViewAtlas.findRegion("titleHint").packedHeight);

		ActorPositioningUtil.setPosition(cageNameText, mainViewAtlas.findRegion("titleHint"), true);
		getHudLayerContainer().addActor(cageNameText);

		cageNameText.setAlignment(Align.center);
		cageNameText.setTouchable(Touchable.disabled);
		cageNameText.setFontScale(0.65f);

		regionAtlas = mainViewAtlas.findRegion("titleHint");
		cageNameBg = new CageNameBackActor(regionAtlas);
		ActorPositioningUtil.setPosition(cageNameBg, regionAtlas, 0.0f, true);

		settingsBtn = new Button(skin, "settings");
		settingsBtn.addListener(new ClickListener () {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SettingsDialog settingsDialogGDX = new SettingsDialog(skin);
				settingsDialogGDX.show(GameScreen.uiStage);
				super.clicked(event, x, y);
			}
		});

		fullScreenBtn = new Button(skin, "fullscreen");
		fullScreenBtn.addListener(new ClickListener () {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				makeUI(UI_TOGGLE);
			}
		});

		// Computed from the buttons' values at this point, before they are resized and positioned
		// below.
		optionsContainer.setWidth(fullScreenBtn.getWidth());
		optionsContainer.setHeight(settingsBtn.getY() - fullScreenBtn.getY() + settingsBtn.getHeight());

		photoBtn.setVisible(false);
		getHudLayerContainer().addActor(cageNameBg);

		SimpleScreen.uiStage.addActor(optionsContainer);

		fullScreenBtn.setSize(mainViewAtlas.findRegion("fullscreen").packedWidth,
				mainViewAtlas.findRegion("fullscreen").packedHeight);
		settingsBtn.setSize(mainViewAtlas.findRegion("settings").packedWidth,
				mainViewAtlas.findRegion("settings").packedHeight);

		ActorPositioningUtil.setPosition(fullScreenBtn, mainViewAtlas.findRegion("fullscreen"), true);
		ActorPositioningUtil.setPosition(settingsBtn, mainViewAtlas.findRegion("settings"), true);

		optionsContainer.addActor(fullScreenBtn);
		optionsContainer.addActor(settingsBtn);

		fullScreenBtn.setOrigin(Align.center);
		settingsBtn.setOrigin(Align.center);

		// With the centre origins set just above, the scale grows or shrinks both buttons around
		// their centres.
		fullScreenBtn.setScale(Utils.ratioCoefGDX);
        settingsBtn.setScale(Utils.ratioCoefGDX);

		getHudLayerContainer().setX(0);
		getHudLayerContainer().setY(0);
		// Both HUD containers go onto uiStage before initChat, which adds the chat to the bottom
		// container.
		SimpleScreen.uiStage.addActor(getHudLayerContainer());
		SimpleScreen.uiStage.addActor(getUserBottomMenuConainer());
		initChat();


		if(chat != null){
			chat.showChat();
		}

		// AdManager.$() is called only for its effect, and only when ads are enabled and the user
		// is neither on a first run nor restoring.
		if (UserDataManager.$().userData.configData.showAds) {
			if (!UserDataManager.isFirstTime && !UserDataManager.isRestoring) {
				AdManager.$();
			}
		}

		if (UserDataManager.$().userData.configData.isShuffleEnabled) {
			ShuffleManager.initRoomData();
		}
	}

	/**
	 * Creates the goal progress icon, background and text, then resetGoalBtn positions them and
	 * hides them. They join bubbleContainer only while goals are enabled, and showGoalProgress
	 * animates them from there.
	 */
	public void initGoalBtn() {
		goalBtn = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("goal-icon"));
		goalBtnBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("progressbar-bg-small"));

		goalBtnText = new Label("Progress", new LabelStyle(SimpleScreen.getOutlineOriginal(), skin.getColor("white")));

		resetGoalBtn();

		if (!GoalManager.$().isDisabled) {
			bubbleContainer.addActor(goalBtnBg);
			bubbleContainer.addActor(goalBtnText);
			bubbleContainer.addActor(goalBtn);
		}
	}

	/**
	 * Returns the three goal actors to their rest state: scale 1, no rotation, atlas sizes and
	 * positions, tweens killed and alpha 0. It clears isGoalProgress, so the next showGoalProgress
	 * can run. The background's origin is its right edge.
	 */
	private void resetGoalBtn() {
		if (goalBtn != null) {
			goalBtn.setScaleX(1f);
			goalBtn.setScaleY(1f);
			goalBtn.setRotation(0);

			goalBtn.setSize(mainViewAtlas.findRegion("goalIconHint").packedWidth,
					mainViewAtlas.findRegion("goalIconHint").packedHeight);
			goalBtn.setOriginX(goalBtn.getWidth() / 2);
			goalBtn.setOriginY(goalBtn.getHeight() / 2);

			Utils.clearTweenFromActor(goalBtn);
			ActorPositioningUtil.setPosition(goalBtn, mainViewAtlas.findRegion("goalIconHint"), 0.0f, false);

			goalBtnBg.setScaleX(1f);
			goalBtnBg.setScaleY(1f);
			goalBtnBg.setRotation(0);
			goalBtnBg.setSize(mainViewAtlas.findRegion("goalBgHint").packedWidth,
					mainViewAtlas.findRegion("goalBgHint").packedHeight);
			goalBtnBg.setOriginX(goalBtnBg.getWidth());
			goalBtnBg.setOriginY(goalBtnBg.getHeight()/2);

			Utils.clearTweenFromActor(goalBtnBg);
			ActorPositioningUtil.setPosition(goalBtnBg, mainViewAtlas.findRegion("goalBgHint"), 0.0f, false);

			goalBtnText.setScaleX(1f);
			goalBtnText.setScaleY(1f);
			goalBtnText.setRotation(0);

			goalBtnText.setSize(mainViewAtlas.findRegion("goalTextHint").packedWidth,
					mainViewAtlas.findRegion("goalTextHint").packedHeight);
			goalBtnText.setOriginX(goalBtnText.getWidth()/2);
			goalBtnText.setOriginY(goalBtnText.getHeight()/2);

			Utils.clearTweenFromActor(goalBtnText);
			ActorPositioningUtil.setPosition(goalBtnText, mainViewAtlas.findRegion("goalTextHint"), 0.0f, false);

			goalBtn.getColor().a = 0f;
			goalBtnBg.getColor().a = 0f;
			goalBtnText.getColor().a = 0f;
			isGoalProgress = false;
		}
	}

	/**
	 * Posts to the render thread and does nothing while an animation is running. Background and
	 * text start 200 to the right and the icon 100 above. After a 1 s pause they slide and fade in
	 * (0.24 s; the icon drops in 0.4 s), stay for 2 s, then fade out in 0.24 s, about 3.64 s in
	 * all, before the callback resets them.
	 */
	public void showGoalProgress() {
		if (goalBtn != null && goalBtnText != null && goalBtnBg != null) {

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (!isGoalProgress) {
						resetGoalBtn();

						isGoalProgress = true;
						float ts = 0.8f;
						goalBtn.moveBy(0, 100);
						goalBtnBg.moveBy(200, 0);
						goalBtnText.moveBy(200, 0);

						Timeline.createSequence()
								.pushPause(1f)
								.beginParallel()
								.push(Tween.to(goalBtnBg, ActorAccessor.XY, ts * 0.3f).targetRelative(-200, 0).ease(Back.OUT))
								.push(Tween.to(goalBtnBg, ActorAccessor.OPACITY, ts*0.3f).targetRelative(1).ease(Sine.OUT))
								.push(Tween.to(goalBtnText, ActorAccessor.XY, ts * 0.3f).targetRelative(-200, 0).ease(Sine.OUT))
								.push(Tween.to(goalBtnText, ActorAccessor.OPACITY, ts*0.3f).targetRelative(1).ease(Sine.OUT))
								.push(Tween.to(goalBtn, ActorAccessor.XY, ts * 0.5f).targetRelative(0, -100).ease(Bounce.OUT))
								.push(Tween.to(goalBtn, ActorAccessor.OPACITY, ts*0.3f).targetRelative(1).ease(Sine.OUT))
								.end()
								.pushPause(2)
								.beginParallel()
								.push(Tween.to(goalBtn, ActorAccessor.OPACITY, ts * 0.3f).target(0f).ease(Sine.INOUT))
								.push(Tween.to(goalBtnBg, ActorAccessor.OPACITY, ts * 0.3f).target(0f).ease(Sine.INOUT))
								.push(Tween.to(goalBtnText, ActorAccessor.OPACITY, ts * 0.3f).target(0f).ease(Sine.INOUT))
								.end()
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int i, BaseTween<?> baseTween) {
										resetGoalBtn();
									}
								})
								.start(IsoGame.$().tweenManager);
					}
				}
			});
		}
	}
	
	public void setCageHappyness (float persent) {
		Tween.to(happyBarImage, ActorAccessor.SCALE, 0.2f).target(persent, 1f).start(IsoGame.$().tweenManager);
	}
	
	public void setCageHunger (float persent) {
		Tween.to(hungerBarImage, ActorAccessor.SCALE, 0.2f).target(persent, 1f).start(IsoGame.$().tweenManager);

		hungerBarImage.setScaleX(persent);
	}
	
	/**
	 * Clamps the value into [minVal, maxVal] and scales the bar by its share of the level. With
	 * min 100, max 300 and cur 250 the scale is 0.75. If max equals min the division is 0/0 and
	 * gives NaN.
	 */
	public void setExpTouch (long curVal, long maxVal, long minVal, int level) {
		if (curVal > maxVal) {
			curVal = maxVal;
		}
		
		if (curVal < minVal) {
			curVal = minVal;
		}
		float percent = (float)(curVal - minVal) / (float)(maxVal - minVal);
		
		expBarNew.setScaleX(percent);
	}
	
	/**
	 * Like setExpTouch, but it also writes the clamped progress, for example "250/300", into the
	 * label and the level number into levelLabel.
	 */
	public void setExp(long curVal, long maxVal, long minVal, int level) {
		if (curVal > maxVal) {
			curVal = maxVal;
		}
		
		if (curVal < minVal) {
			curVal = minVal;
		}
		float percent = (float)(curVal - minVal) / (float)(maxVal - minVal);
		
		expBarNew.setScaleX(percent);
		
		expLabel.setText(curVal + "/" + maxVal);
		levelLabel.setText(String.valueOf(level));
	}
	
	/**
	 * The bar's X is relative to the HUD container, so the container's X is added before
	 * converting from uiStage coordinates into this stage's. The other HUD getters below work the
	 * same way.
	 */
	public float getExpBarX() {
		return Utils.convertStage1XCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getX() + expBarNew.getX(Align.center));
	}
	
	public float getExpBarY() {
		return Utils.convertStage1YCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getY() + expBarNew.getY(Align.center));
	}
	
	public float getMoneyBarX() {
		return Utils.convertStage1XCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getX() + coinBar.getX(Align.center));
	}
	
	public float getMoneyBarY() {
		return Utils.convertStage1YCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getY() + coinBar.getY(Align.center));
	}
	
	public float getFeatherLabelX() {
		return Utils.convertStage1XCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getX() + columnBar.getX(Align.center));
	}
	
	public float getFeatherLabelY() {
		return Utils.convertStage1YCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getY() + columnBar.getY(Align.center));
	}
	
	public float getFoodLabelX() {
		return Utils.convertStage1XCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getX() + foodBar.getX(Align.center));
	}
	
	public float getFoodLabelY() {
		return Utils.convertStage1YCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getY() + foodBar.getY(Align.center));
	}
	
	/**
	 * The extra currency position is taken from the food bar.
	 */
	public float getExtarCurrencyLabelX() {
		return Utils.convertStage1XCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getX() + foodBar.getX(Align.center));
	}
	
	public float getExtarCurrencyLabelY() {
		return Utils.convertStage1YCoordinatesToStage2(SimpleScreen.uiStage, this, getHudLayerContainer().getY() + foodBar.getY(Align.center));
	}

	/**
	 * The coin label is created together with the bar in initHud, so a non-null bar means the
	 * label exists too.
	 */
	public void setCoin (long coin) {
		if (coinBar != null)
			coinText.setText(Utils.formatNumber(coin));
	}
	
	public void setFeather (int feather) {
		if (columnBar != null)
			columnText.setText(Utils.formatNumber(feather));
	}
	
	public void setFood (long food) {
		if (foodBar != null)
			foodText.setText(Utils.formatNumber(food));
	}

	/**
	 * Unhooks the sync timer and input, releases atlases, the feedback texture, music and
	 * creatures, then the stage itself. Everything is inside one try, so an exception at one step
	 * skips all the steps after it and is only printed.
	 */
	@Override
	public void dispose() {
		try {
			if (ShopDataManager.isInitialized) {
				ShopDataManager.$().setOnLoadCompleteListener(null);
			}

			IsoGame.$().removeUpdateable(timerItemPositonUpdate);
			Gdx.input.setInputProcessor(null);

			if (bgTextureAtlas != null) {
				bgTextureAtlas.dispose();
			}

			if (mainViewAtlas != null) {
				mainViewAtlas.dispose();
			}

			if (mapItemTextureAtlas != null) {
				mapItemTextureAtlas.dispose();
			}

			if (feedbackTexture != null) {
				feedbackTexture.dispose();
				feedbackTexture = null;
			}

			disposeMusic();

			for (Creature cur : mCreatures) {
				cur.dispose();
			}

			super.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callSyncCage() {
		Gdx.app.debug("GameScreen", "callSyncCage");
		// Changes made since the last tick are recorded first; a success clears every change flag.
		callSetItemPosition();

		JSONArray expiredGiftsJson = null;
		if (UserDataManager.$().userData.giftsList != null) {
			ObjectMap<Integer, ArrayList<GiftData>> giftsList = UserDataManager.$().userData.giftsList;
			Iterator<Integer> iterator = giftsList.keys().iterator();
			while (iterator.hasNext()) {
				int key = iterator.next();
				ArrayList<GiftData> gifts = giftsList.get(key);
				for (int j = 0; j < gifts.size(); j++) {
					// Gifts whose expireTime is 0 are reported by id in the sync request.
					if (gifts.get(j).expireTime == 0) {
						if (expiredGiftsJson == null) {
							expiredGiftsJson = new JSONArray();
						}
						expiredGiftsJson.put(gifts.get(j).id);
					}
				}
			}
		}

		String syncCageData = PreferenceManager.$().getSyncCageData();
		// A request is made only if there is a stored snapshot, any non-zero pending counter or an
		// expired gift, so an idle tick sends nothing.
		if (!syncCageData.equals("") ||
				ActionManager.$().sendingMoney != 0 ||
				ActionManager.$().sendingFeather != 0 ||
				ActionManager.$().sendingExp != 0 ||
				ActionManager.$().sendingFood != 0 ||
				ActionManager.$().sendingExtraCurrency != 0 ||
				expiredGiftsJson != null ||
				ActionManager.$().featherSpentToBuyExtraCurrency != 0 ||
				ActionManager.$().featherSpentToBuyCoin != 0 ||
				ActionManager.$().featherSpentToBuyFood != 0) {
			// What is sent is kept, so a success takes off only that; amounts added meanwhile stay pending.
			final long sentMoney = ActionManager.$().sendingMoney, sentExp = ActionManager.$().sendingExp,
					sentFood = ActionManager.$().sendingFood, sentExtraCurrency = ActionManager.$().sendingExtraCurrency;
			// Example: if 50 money is sent and 20 more is earned before the reply, sendingMoney is
			// 70 at success and 20 remains for the next sync.
			final int sentFeather = ActionManager.$().sendingFeather, sentForCoin = ActionManager.$().featherSpentToBuyCoin,
					sentForFood = ActionManager.$().featherSpentToBuyFood, sentForExtraCurrency = ActionManager.$().featherSpentToBuyExtraCurrency;
			API.syncCageData(syncCageData,
					sentMoney,
					sentExp,
					sentFeather,
					sentFood,
					sentExtraCurrency,
					sentForCoin,
					sentForFood,
					sentForExtraCurrency,
					expiredGiftsJson, new API.RequestObserver() {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							// On success the stored cage data and creature change flags are reset,
							// and the pending counters lose what this call sent.
							PreferenceManager.$().setSyncCageData("");
							updateValueLists();
							ActionManager.$().sendingMoney -= sentMoney;
							ActionManager.$().sendingExp -= sentExp;
							ActionManager.$().sendingFeather -= sentFeather;
							ActionManager.$().sendingFood -= sentFood;
							ActionManager.$().sendingExtraCurrency -= sentExtraCurrency;
							ActionManager.$().featherSpentToBuyCoin -= sentForCoin;
							ActionManager.$().featherSpentToBuyFood -= sentForFood;
							ActionManager.$().featherSpentToBuyExtraCurrency -= sentForExtraCurrency;
						}

						// An error changes nothing, so the stored snapshot and all counters stay
						// pending for the next call.
						@Override
						public void onError(String response, Exception e) {

						}
					});
		}
	}

	/**
	 * Clears only the creature change flags; the item flags are not touched here.
	 */
	public void updateValueLists() {
		for (int i = 0; i < mCreatures.size(); i++) {
			mCreatures.get(i).getCreatureData().isValueChanged = false;
		}
	}

	/**
	 * Empties the scene for the current cage. Tweens are killed first so none keep animating
	 * removed actors. The item loop ends only if gridContainer.removeBuilding takes the item out
	 * of mItems, while map items are removed from their list explicitly.
	 */
	public void clearCage() {
		IsoGame.$().tweenManager.killAll();
		
		while (mCreatures.size() != 0) {
			removeCreature(mCreatures.get(0));
		}

		while (mItems.size() != 0) {
			gridContainer.removeBuilding(mItems.get(0));
		}

		while (mMapItems.size() != 0) {
			gridContainer.removeBuilding(mMapItems.get(0));
			mMapItems.remove(mMapItems.get(0));
		}

		aiManager.removeBots();
		if (GameScreen.roInstance != null) {
			GameScreen.roInstance.clearBots();
		}

		breedingNestList.clear();
		giftActor = null;
		UserDataManager.$().clearMoneyChangeListeners();
		// Passing false detaches the offer icon and label but keeps them and their timer, so
		// addOfferIcon can put the same actors back.
		removeOfferIcon(false);
		if (tutorialManager != null) {
			tutorialManager.removeTutorialView();
		}

		// This also removes the goal progress actors that initGoalBtn put there.
		bubbleContainer.clear();
	}

	/**
	 * Marks the item-position timer complete so its handler records changes without waiting for
	 * the period to end.
	 */
	public void callSetItemPosition() {
		timerItemPositonUpdate.setCompleted();
	}

	/**
	 * Stores the quality and re-filters only placed items: 1 gives linear filtering, 2 nearest.
	 * Any other value passes null for both filters.
	 */
	public void setImageQuality(int imgQuality) {
		PreferenceManager.$().setImgQuality(imgQuality);

		Texture.TextureFilter minFilter = null, magFilter = null;

		if (imgQuality == 1) {
			minFilter = Texture.TextureFilter.Linear;
			magFilter = Texture.TextureFilter.Linear;
		} else if (imgQuality == 2) {
			minFilter = Texture.TextureFilter.Nearest;
			magFilter = Texture.TextureFilter.Nearest;
		}

		for (int i = 0; i < mItems.size(); i++) {
			ItemActor cur = mItems.get(i);
			cur.getItemAnimatedActor().setFilter(minFilter, magFilter);
		}

	}

	public CageData getCurrentCage() {
		return currentCage;
	}

	/**
	 * Adds the actor's position and every ancestor's position to vec, which is changed in place.
	 * Positions below the GridContainer are multiplied by the grid scale; the grid's own and
	 * higher ones are not. An item at (100, 40) in a layer at (0, 0) in a grid at (20, 30) with
	 * scale 0.5 adds (70, 50). Rotation is ignored.
	 */
	public Vector2 localToStageCoordinates(Actor actor, Vector2 vec) {
		boolean scale = true;

		Actor parent = actor;
		while (parent != null) {
			float x = parent.getX();
			float y = parent.getY();

			if (parent instanceof GridContainer) {
				scale = false;
			}

			if (scale) {
				x *= gridContainer.getScaleX();
				y *= gridContainer.getScaleY();
			}
			vec.x += x;
			vec.y += y;
			parent = parent.getParent();
		}

		return vec;
	}

	private TutorialManager tutorialManager;
	public ClanDialog clanDialog = null;
	private boolean isCreatureInfoDialogOpened = false;
	/**
	 * Set in touchDown when a second pointer touches, that is, when pointer != 0.
	 */
	private boolean doubleTouched = false;
	public boolean canCreateClan = false;

	private Timer reloadGameTimer = null;

	public boolean isCreatureInfoDialogOpened() {
		return isCreatureInfoDialogOpened;
	}

	public void setCreatureInfoDialogOpened(boolean isCreatureInfoDialogOpened) {
		this.isCreatureInfoDialogOpened = isCreatureInfoDialogOpened;
	}

	private List<ActionListener> listeners = new ArrayList<>();

	/**
	 * Listeners are kept in order of adding, and actionComplete calls each in that order. The
	 * tutorial manager joins once shop data has loaded.
	 */
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void actionComplete(int action, Object object, String substate) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).actionComplete(action, object, substate);
		}
	}
	
	/**
	 * Defers the dispatch to the render thread, for callers that are on another thread.
	 */
	public void actionCompleteOnGameThread(final int action, final Object object, final String substate) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				actionComplete(action, object, substate);
			}
		});
	}

	public Group getHudLayerContainer() {
		return hudLayerContainer;
	}

	public void setHudLayerContainer(Group groupOfHint) {
		this.hudLayerContainer = groupOfHint;
	}

	private ButtonActor adDialogBtn;

	/**
	 * Loads the ad icon from the local ad cache by its URL's file name and places it below the top
	 * edge. With SIZE[0] of 720 and a 100-wide icon, y is 720 - 100 - 170 = 450, then it is nudged
	 * 12 right. If the advertised app is neither installed nor rewarded, the fullscreen ad is
	 * offered after a 3-unit timer.
	 */
	public void addAdIcon(final AdData adData) {
		String path = "/Android/data/com.calnoria.olympusgame/.cache/.adcache/" + Utils.getFileName(adData.iconUrl);

		TextureRegion adTextureRegion = new TextureRegion(AssetsManager.$().getTexture(path));
		adTextureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		adDialogBtn = new ButtonActor(adTextureRegion);
		adDialogBtn.setY(Global.SIZE[0] - adDialogBtn.getWidth() - AD_DIALOG_BTN_PAD_TOP);
        adDialogBtn.moveBy(10 * dsf, 0f * dsf);
		adDialogBtn.clickListener = new ButtonActor.ButtonActorClickListener () {
			@Override
			public void clicked(ButtonActor button) {
				AdDialogFullScreen adDialogFullScreen = AdDialogFullScreen.getInstance(adData);

				if (adDialogFullScreen != null) {
					adDialogFullScreen.show();
				}
			}
		};
		ActorPositioningUtil.adjustPositionAndSize(adDialogBtn, true);
		hudLayerContainer.addActor(adDialogBtn);

		boolean ifADIsInstalled = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().checkIfPackageInstalled(adData);
		boolean ifWasRewarded = AdManager.$().checkIfAdWasRewarded(adData.id);

		if (!ifADIsInstalled && !ifWasRewarded) {
			Timer timerShowInterstatial = new Timer(3, new Timer.TimerCompleteHandler() {
				@Override
				public void complete(Timer t) {
					showOurInterstatialAdDialog(adData);
				}
			});
			IsoGame.$().addUpdatable(timerShowInterstatial);
		}
	}

	public void removeAdDialogBtn() {
		if (adDialogBtn != null) {
			adDialogBtn.remove();
		}
	}

	public void setAdDialogBtnVisibility(boolean b) {
		if (adDialogBtn != null) {
			adDialogBtn.setVisible(b);
			if (b) {
				adDialogBtn.setTouchable(Touchable.enabled);
			} else {
				adDialogBtn.setTouchable(Touchable.disabled);
			}
		}
	}

    /**
     * Only touchDown and zoom do anything. The other callbacks return false, so those gestures go
     * on to the next input processor.
     */
    public class GestureDetectorListener implements GestureDetector.GestureListener {
    	float initialScale = startScale;
		Vector2 touchPoint = new Vector2();
		float maxZoom = 1.4f;
		float minZoom = 0.3f;

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// Records the scale at the start of the gesture and anchors zooming at the stage
			// centre, not at the fingers. Returning false leaves the touch for other processors.
			initialScale = gridContainer.getScaleX();
			touchPoint.x = getWidth()/2;
			touchPoint.y = getHeight()/2;
			doubleTouched = pointer != 0;
			return false;
		}
		
		@Override
		public boolean tap(float x, float y, int count, int button) {

			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {			
			return false;
		}

		@Override
		public boolean panStop(float arg0, float arg1, int arg2, int arg3) {
			return false;
		}

		/**
		 * Scale is initialScale times the finger distance ratio, clamped to [0.3, 1.1]; maxZoom is
		 * reset here. From 0.9, spreading from 200 to 300 gives 1.35, clamped to 1.1. A result at
		 * the 0.3 floor changes nothing, so the grid keeps its old scale. The zoom event is
		 * consumed even while zooming is disabled.
		 */
		@Override
		public boolean zoom(float initialDistance, float distance) {
			if (isZoomEnabled) {
				float ratio = distance / initialDistance;
				float scale = initialScale * ratio;
				boolean canScale = true;
				maxZoom = 1.1f;
				minZoom = 0.3f;

				if (scale > maxZoom) {
					scale = maxZoom;
				}
				if (scale < minZoom) {
					scale = minZoom;
				}
				if (scale <= minZoom) {
					canScale = false;
				}

				if (canScale) {
					float oldScaleX = gridContainer.getScaleX();
					float oldScaleY = gridContainer.getScaleY();
					// The anchor's fraction across the grid is measured before scaling. The grid
					// is then shifted so that the same fraction lands back on the anchor. If
					// canMove refuses the shift, the old scale is restored.
					float rX = (touchPoint.x - gridContainer.getX()) / gridContainer.getWidthInPixel();
					float rY = (touchPoint.y - gridContainer.getY()) / gridContainer.getHeightInPixel();

					gridContainer.setScale(scale);

					float newX = rX * gridContainer.getWidthInPixel() + gridContainer.getX();
					float newY = rY * gridContainer.getHeightInPixel() + gridContainer.getY();

					if (gridContainer.canMove(touchPoint.x - newX, touchPoint.y - newY)) {
						gridContainer.moveBy(touchPoint.x - newX, touchPoint.y - newY);
					} else {
						gridContainer.setScaleX(oldScaleX);
						gridContainer.setScaleY(oldScaleY);
					}
				}
			}

			return true;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

			return false;
		}

		@Override
		public void pinchStop() {

		}
	}



	public boolean isDoubleTouched() {
		return doubleTouched;
	}

	/**
	 * Stops highlight tweens, restores opaque white, and forgets all registered actors.
	 */
	public void removeHighlightFromBuilding() {
		for (int i = 0; i < highlightedBuildings.size(); i++) {
			Actor highlightBuilding = highlightedBuildings.get(i);
			Utils.clearTweenFromActor(highlightBuilding);
			highlightBuilding.setColor(1, 1, 1, 1);
		}

		highlightedBuildings.clear();
	}

	public void addHighlightBuilding(Actor highlightBuidling) {
		highlightedBuildings.add(highlightBuidling);
	}

	/**
	 * True only when the configured app ad rewards a creature and the user owns none of it,
	 * whether the count is missing or zero.
	 */
	public boolean checkToShowAppInstallAdWithReward() {
		AdData appAdData = UserDataManager.$().userData.configData.appAdData;

		if (appAdData != null && appAdData.rewardType.equals("creature")) {
			Integer creatureCount = UserDataManager.$().userData.userCreatureList.get(appAdData.rewardValue);

			if (creatureCount == null || creatureCount == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows the fullscreen ad until it has been counted fullscreenCount times for that ad id. The
	 * count goes up even if no dialog instance could be created. With a limit of 2, only the first
	 * two calls show it.
	 */
	public void showOurInterstatialAdDialog(AdData adData) {
		if (adData != null && !UserDataManager.isFirstTime && !UserDataManager.isRestoring) {

			int shownInterstatialsCount = PreferenceManager.$().getInterstatialAdCount(adData.id);

			if (shownInterstatialsCount < adData.fullscreenCount) {
				AdDialogFullScreen adDialogFullScreen = AdDialogFullScreen.getInstance(adData);

				if (adDialogFullScreen != null) {
					adDialogFullScreen.show();
				}

				PreferenceManager.$().setInterstatialAdCount(adData.id, shownInterstatialsCount+1);
			}
		}
	}

	/**
	 * Shows the offer icon when the offer's creature belongs to the current cage's world. Creature
	 * id "0" means no world restriction. Any earlier icon, label and countdown timer are removed
	 * and replaced.
	 */
	public void initOfferIcon() {
		if (UserDataManager.$().userData.currentOffer != null) {
			if (!UserDataManager.$().userData.currentOffer.reward.creatureId.equals("0")) {
				worldType = ShopDataManager.$().getCreatureById(UserDataManager.$().userData.currentOffer.reward.creatureId).getWorldType();
			} else {
				worldType = "";
			}

			if (worldType.equals("") || UserDataManager.$().getUserCurCage().worldType.equals(worldType)) {
				if (timer != null) {
					IsoGame.$().removeUpdateable(timer);
				}

				if (offerIcon != null) {
					offerIcon.remove();
				}

				if (offerDate != null) {
					offerDate.remove();
				}

				offerIcon = OfferDialog.$().getIcon();
				// The icon is 8% of the stage width with its aspect kept: a 1280-wide stage gives
				// 102.4, and a 200x100 icon becomes 51.2 high. It sits at 1.6% across, a third of
				// the height up less 0.2, lowered 100 more when shuffle is enabled.
				float width = getWidth() * 0.08f;
				float height = width/offerIcon.getWidth() * offerIcon.getHeight();
				float iconX = getWidth() * 0.016f;
				float iconY = getHeight()/3.2f;

				if (UserDataManager.$().userData.configData.isShuffleEnabled) {
					iconY -= 100f;
				}

				offerIcon.setSize(width, height);
				offerIcon.setPosition(iconX, iconY);
				getUserBottomMenuConainer().addActor(offerIcon);

				offerIcon.addListener(new ClickListener () {
					public void clicked (InputEvent event, float x, float y) {
						OfferDialog.$().show();
						IsoGame.$().crossPlatformManager.getGAUtilInstance().eventOpenOfferDialog(UserDataManager.$().userData.currentOffer.name);
					}
				});

				offerDate = new Label(Utils.convertTimeInSecondsToString(UserDataManager.$().userData.currentOffer.endDate), new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));

				offerDate.setTouchable(Touchable.disabled);
				offerDate.setAlignment(Align.center);

				offerDate.setPosition(offerIcon.getX(Align.center), offerIcon.getY() * 0.95f, Align.center);
		       	offerDate.setFontScale(0.6f);

				getUserBottomMenuConainer().addActor(offerDate);

				// endDate counts down one per tick and the label shows the remaining time. At zero
				// the icon is removed and the timer unregisters itself, but only if the removal
				// succeeded.
				timer = new Timer(1, true, true, new Timer.TimerCompleteHandler() {
					@Override
					public void complete(Timer timer) {
						UserDataManager.$().userData.currentOffer.endDate -= 1;

						if (UserDataManager.$().userData.currentOffer.endDate <= 0) {
							if (roInstance != null) {
								if (roInstance.removeOfferIcon(true)) {
									IsoGame.$().removeUpdateable(timer);
								}
							}
						} else {
							offerDate.setText(Utils.convertTimeInSecondsToString(UserDataManager.$().userData.currentOffer.endDate));
						}
					}
				});
				IsoGame.$().addUpdatable(timer);
			}
		}
	}

	private Timer timer;

	/**
	 * Returns false when the icon or label is missing. With removeTimer and a live timer it also
	 * unregisters the timer and drops all three references; otherwise the actors are only
	 * detached.
	 */
	public boolean removeOfferIcon(boolean removeTimer) {
		boolean success = true;
		if (offerIcon != null && offerDate != null) {
			offerIcon.remove();
			offerDate.remove();

			if (removeTimer && timer != null) {
				IsoGame.$().removeUpdateable(timer);

				offerIcon = null;
				offerDate = null;
				timer = null;
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * Re-attaches the detached icon and label when they exist and still fit the current cage's
	 * world. Otherwise initOfferIcon rebuilds them, which itself checks for a current offer.
	 */
	public void addOfferIcon() {
		if (offerIcon != null && offerDate != null
				&& (worldType.equals("") || UserDataManager.$().getUserCurCage().worldType.equals(worldType))) {
			getUserBottomMenuConainer().addActor(offerIcon);
			getUserBottomMenuConainer().addActor(offerDate);
		} else {
			initOfferIcon();
		}
	}

	/**
	 * Ignored while any tween still targets the HUD container, so taps during a transition do not
	 * queue extra moves. UI_INVISIBLE and UI_VISIBLE do not read isfullScreen, so each call moves
	 * optionsContainer by the button height again.
	 */
	public void makeUI (String state) {
    	if (!IsoGame.$().tweenManager.containsTarget(getHudLayerContainer())) {
			switch (state) {
				case UI_TOGGLE: {
					if (!isfullScreen) {
						Tween tween = Tween.to(getHudLayerContainer(), ActorAccessor.SCALE, 0.3f).target(3, 3).ease(Sine.IN);
						tween.start(IsoGame.$().tweenManager);
						
						// The options shift is 50 units scaled by yAdjustment, and the toggle back
						// applies the same amount in reverse.
						tween = Tween.to(optionsContainer, ActorAccessor.XY, 0.3f).targetRelative(0, 50 * yAdjustment).ease(Sine.INOUT);
                        tween.start(IsoGame.$().tweenManager);

						isfullScreen = true;
					} else {
						Tween tween = Tween.to(getHudLayerContainer(), ActorAccessor.SCALE, 0.3f).target(1, 1).ease(Sine.OUT);
						tween.start(IsoGame.$().tweenManager);
						
						tween = Tween.to(optionsContainer, ActorAccessor.XY, 0.3f).targetRelative(0, -50 * yAdjustment).ease(Sine.INOUT);
                        tween.start(IsoGame.$().tweenManager);

						isfullScreen = false;
					}

					break;
				}

				case UI_INVISIBLE: {
					Timeline.createParallel()
							.push(Tween.to(getHudLayerContainer(), ActorAccessor.SCALE, 0.3f).target(3, 3).ease(Sine.IN))
							.push(Tween.to(optionsContainer, ActorAccessor.XY, 0.3f).targetRelative(0, fullScreenBtn.getHeight()).ease(Sine.INOUT))
							.push(Tween.to(fullScreenBtn, ActorAccessor.OPACITY, 0.3f).target(0).ease(Sine.INOUT))
							.start(IsoGame.$().tweenManager);

					isfullScreen = true;
					// Touch is disabled on the options container while it is moved away and its
					// button is faded out.
					optionsContainer.setTouchable(Touchable.disabled);
					break;
				}

				case UI_VISIBLE: {
					Timeline.createParallel()
							.push(Tween.to(getHudLayerContainer(), ActorAccessor.SCALE, 0.3f).target(1, 1).ease(Sine.IN))
							.push(Tween.to(optionsContainer, ActorAccessor.XY, 0.3f).targetRelative(0, -fullScreenBtn.getHeight()).ease(Sine.INOUT))
							.push(Tween.to(fullScreenBtn, ActorAccessor.OPACITY, 0.3f).target(1).ease(Sine.INOUT))
							.start(IsoGame.$().tweenManager);

					isfullScreen = false;
					optionsContainer.setTouchable(Touchable.enabled);
					break;
				}
			}
		}
	}

}
