/*
 * Manages the game's modal dialogs. showDialog builds a dialog for an integer id on the first
 * request, stores it in the dialogs cache, and on later requests refreshes its text or image and
 * shows the same instance again. Several cases read values that callers must set beforehand in
 * dialogParams or giftDialog. A second path, show and close, slides any actor into a container
 * group on the game stage while a full-screen modal layer fades with it. addDialog and
 * removeDialog keep only the topmost dialog touchable and lock the grid, menus, HUD and zoom while
 * any dialog remains in that group.
 */
package com.calnoria.olympusgame.manager;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.CrossTypeBreedingDialog;
import com.calnoria.olympusgame.dialog.GiftDialog;
import com.calnoria.olympusgame.dialog.PromoShareDialog;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class DialogManager {

	// These sections for global dialogs

	public final static int DIALOG_LEVEL_UP = 1;
	/**
	 * These ids, together with DIALOG_LEVEL_UP above, are the values showDialog switches on; an id
	 * outside 1 to 10 reaches the default case and shows nothing.
	 */
	public final static int DIALOG_MUST_RESTART = 2;
	public final static int DIALOG_CONNECT_WITH_FACEBOOK = 3;
	public final static int DIALOG_BUY_SUCCESS = 4;
	public final static int DIALOG_HAVENOT_HABITAT = 5;
	public final static int DIALOG_CROSS_TYPE_BREEDING = 6;
	public final static int DIALOG_MOVE_CREATURE = 7;
	public final static int DIALOG_CANT_SELL_HABITAT = 8;
	public final static int DIALOG_GIFT_HATCH = 9;
	public final static int DIALOG_RACING_REWARD = 10;

	/**
	 * Game stage captured when the manager is built; the container and the modal layer are added
	 * to it, and deactivateGrid and activateGrid toggle its input layers.
	 */
	private GameStage stage;

	/**
	 * Some cases read this map, so callers should use showDialogWithParams to set it first. It holds the
	 * caller's map itself, so later changes by the caller show up on the next showDialog.
	 */
	public ObjectMap<String, Object> dialogParams = new ObjectMap<String, Object>();
	/**
	 * Cache of built dialogs keyed by dialog id. showDialog only ever puts entries here and
	 * nothing in this class removes them, so a dialog built once is reshown for the rest of this
	 * manager's life.
	 */
	public ObjectMap<Integer, Actor> dialogs = new ObjectMap<Integer, Actor>();

	/**
	 * Group that show and addDialog place actors in, in stacking order; removeDialog treats its
	 * last child as the top dialog and gives touch back to it.
	 */
	private Group dialogContainer;

	/**
	 * Duration of the slide tweens and of the slower fades in show and close; the modal fade in
	 * show and the dialog fade in close use half of it, 0.1.
	 */
	private float tweenTime = 0.2f;

	/**
	 * Slide target read by show and close, set by adjustDialogPos and zeroed by resetDialogPos;
	 * whatever value is current is used, so adjustDialogPos must run for a dialog before show.
	 */
	private float centerX;
	private float centerY;

	/**
	 * Full-screen modal layer faded by show and close; stays null until initModalLayer runs.
	 */
	private Image blackPixel;

	/**
	 * Alpha the modal layer is faded to when a dialog appears through show.
	 */
	private float modalLayerTransparency = 0.4f;

	private static DialogManager instance;

	/**
	 * Lazy singleton accessor. The constructor attaches the container to GameStage.roInstance at
	 * once, so that stage must already exist on the first call.
	 */
	public static DialogManager $() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * Drops the singleton so that the next $() builds a new manager, with a new container added to
	 * whatever GameStage.roInstance is at that point.
	 */
	public static void setInstanceNull() {
		instance = null;
	}

	public DialogManager() {
		stage = GameStage.roInstance;
		dialogContainer = new Group();
		stage.addActor(dialogContainer);
	}

	/**
	 * Centres the dialog using Global.SIZE[1] as width and Global.SIZE[0] as height, the same axes
	 * initModalLayer uses. For an 800 by 480 screen and a 400 by 200 dialog, centerX is 400 − 200
	 * = 200 and centerY is 240 − 100 = 140. The origin also moves to the dialog's middle, so any
	 * scale or rotation pivots on its centre.
	 */
	public void adjustDialogPos(Actor dialog) {
		centerX = Global.SIZE[1] / 2 - dialog.getWidth() / 2;
		centerY = Global.SIZE[0] / 2 - dialog.getHeight() / 2;
		dialog.setOriginX(dialog.getWidth() / 2);
		dialog.setOriginY(dialog.getHeight() / 2);
	}

	/**
	 * Called by removeDialog after every removal, so a dialog shown later without adjustDialogPos
	 * slides to x 0, y 0 instead of reusing an earlier dialog's centre.
	 */
	public void resetDialogPos() {
		centerX = 0;
		centerY = 0;
	}

	/**
	 * Replaces dialogParams with the caller's map before dispatching, so the cases that read
	 * dialog_message, breeding_nest or the racing keys see the new values. A null map here makes
	 * those reads throw.
	 */
	public void showDialogWithParams(int dialogId, ObjectMap<String, Object> param) {
		dialogParams = param;
		showDialog(dialogId);
	}

	/**
	 * Each case first scans the cache keys for the id, which acts as a containsKey test. On a miss
	 * it builds the dialog, wires its buttons, caches it and shows it. On a hit it updates the
	 * parts that can change and shows the cached instance again, so button listeners wired at
	 * build time keep referring to that same instance.
	 */
	public void showDialog(int dialogId) {
		switch (dialogId) {
		case DIALOG_LEVEL_UP:

			boolean isOpenedDialog = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isOpenedDialog = true;
					break;
				}
			}

			// Only the first build checks for user data. If none is loaded, the game exits on iOS
			// and restarts on Android. On any other platform the method just returns and no dialog
			// is shown.
			if (!isOpenedDialog) {

				// if we don't get userdata we have to restart the game
				if (UserDataManager.$() == null
						|| UserDataManager.$().userData == null) {
					if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
						Gdx.app.exit();
					} else if (Gdx.app.getType()
							.equals(Application.ApplicationType.Android)) {
						IsoGame.$().crossPlatformManager
								.getCrossPlatformUtilsInstance().restartGame();
					}
					return;
				}

				final AlertDialog levelUpDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, true, true, false);

				levelUpDialog.button(LanguagesManager.getInstance().getString(
						"ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						// touchDown must return true, or scene2d never delivers the matching
						// touchUp where the button's work happens. The same holds for every button
						// listener below.
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {

						// Saves user data before disposing the dialog. When the player's level is
						// exactly 7 it then calls Utils.showCommentThisAppDialog.
						PreferenceManager.$().saveUserData(true, true, true,
								true, true);

						levelUpDialog.dispose();

						if (UserDataManager.$().userData.level == 7) {
							Utils.showCommentThisAppDialog();
						}

					}
				});
				levelUpDialog.setTitle(LanguagesManager.getInstance().getString(
						"levelup"));
				levelUpDialog.setImage("android/level_up");
				levelUpDialog.setDescription(String.format(LanguagesManager
						.getInstance().getString("levelup_description"),
						UserDataManager.$().userData.level));
				// Shows the level number as plain text, so level 5 becomes "5".
				levelUpDialog.setImageText(""
						+ UserDataManager.$().userData.level);
				dialogs.put(dialogId, levelUpDialog);
				levelUpDialog.show(GameScreen.uiStage);

			} else {

				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).setImageText(""
								+ UserDataManager.$().userData.level);

						// Only on a reshow: the unlock text for the step from level − 1 to level
						// is appended to the formatted description, and only once ShopDataManager
						// is initialised. Otherwise the description set earlier stays as it was.
						if (ShopDataManager.isInitialized) {
							String lockingText = ShopDataManager
									.$()
									.getUnlockedString(
											UserDataManager.$().userData.level - 1,
											UserDataManager.$().userData.level);

							((AlertDialog) dialogs.get(i))
									.setDescription(String.format(
											LanguagesManager.getInstance()
													.getString(
															"levelup_description"),
											UserDataManager.$().userData.level)
											+ lockingText);
						}
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}

			}

			break;
		case DIALOG_MUST_RESTART:
			boolean isOpenMustRestartDialog = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isOpenMustRestartDialog = true;
					break;
				}
			}

			if (!isOpenMustRestartDialog) {

				// OK restarts the game on Android or exits on iOS without disposing the dialog.
				// Postpone disposes it, and the cached instance is shown again the next time this
				// id is requested.
				final AlertDialog alertDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, false, false, false);

				alertDialog.button(LanguagesManager.getInstance().getString(
						"ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {

						// restart game
						if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
							IsoGame.$().crossPlatformManager
									.getCrossPlatformUtilsInstance()
									.restartGame();
						} else if (Gdx.app.getType()
								.equals(Application.ApplicationType.iOS)) {
							Gdx.app.exit();
						}

					}
				}, LanguagesManager.getInstance().getString("postpone"),
						new InputListener() {
							@Override
							public boolean touchDown(InputEvent event, float x,
									float y, int pointer, int button) {
								return true;
							};

							@Override
							public void touchUp(InputEvent event, float x,
									float y, int pointer, int button) {
								alertDialog.dispose();
							}
						});
				alertDialog.setDescription(LanguagesManager.getInstance()
						.getString("need_restart"));
				dialogs.put(dialogId, alertDialog);
				alertDialog.show(GameScreen.uiStage);

			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}

			}

			break;

		case DIALOG_CONNECT_WITH_FACEBOOK:
			boolean isOpenConnectWithFacebook = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isOpenConnectWithFacebook = true;
					break;
				}
			}

			// No dialog is built for this id here. It appears only if an AlertDialog is already
			// cached under the id; otherwise the call does nothing.
			if (isOpenConnectWithFacebook) {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}

			}

			break;

		case DIALOG_BUY_SUCCESS:
			boolean isDialogBuySuccess = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDialogBuySuccess = true;
					break;
				}
			}

			if (!isDialogBuySuccess) {

				final AlertDialog buySuccessDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, false, false, false);

				buySuccessDialog
						.button(LanguagesManager.getInstance()
								.getString("ok"),
								new InputListener() {
									@Override
									public boolean touchDown(InputEvent event,
											float x, float y, int pointer,
											int button) {
										return true;
									};

									@Override
									public void touchUp(InputEvent event,
											float x, float y, int pointer,
											int button) {
										buySuccessDialog.dispose();
									}
								});
				buySuccessDialog.setDescription(LanguagesManager.getInstance()
						.getString("buy_success"));
				dialogs.put(dialogId, buySuccessDialog);
				buySuccessDialog.show(GameScreen.uiStage);

			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}
			}

			break;

		case DIALOG_HAVENOT_HABITAT:
			boolean isDialogHaveNotHabitat = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDialogHaveNotHabitat = true;
					break;
				}
			}

			if (!isDialogHaveNotHabitat) {

				final AlertDialog haveNotHabitatDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, false, false, false);

				haveNotHabitatDialog.button(LanguagesManager.getInstance()
						.getString("ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						// Disposes the dialog and returns the menu controls to their defaults, the
						// same pattern the move-creature and cannot-sell dialogs use.
						haveNotHabitatDialog.dispose();

						GameStage.roInstance.menuControlsGroup
								.setDefaultControls();
					}
				});
				// Requires dialog_message in dialogParams. A missing key returns null and toString
				// throws. A reshow takes the message again, so each request can carry new text.
				haveNotHabitatDialog.setDescription(dialogParams.get(
						"dialog_message").toString());
				dialogs.put(dialogId, haveNotHabitatDialog);
				haveNotHabitatDialog.show(GameScreen.uiStage);

			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).setDescription(dialogParams.get(
								"dialog_message").toString());
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}
			}

			break;
		case DIALOG_CROSS_TYPE_BREEDING:

			boolean isDialogCrossTypeBreedingOpened = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDialogCrossTypeBreedingOpened = true;
					break;
				}
			}

			if (!isDialogCrossTypeBreedingOpened) {

				final CrossTypeBreedingDialog crossTypeBreedingDialog = new CrossTypeBreedingDialog(
						GameScreen.uiStage.frismoSkin);
				// Requires breeding_nest in dialogParams. This dialog is shown through its own
				// no-argument show instead of being handed GameScreen.uiStage.
				crossTypeBreedingDialog.setUserItemId(dialogParams.get(
						"breeding_nest").toString());
				dialogs.put(DIALOG_CROSS_TYPE_BREEDING, crossTypeBreedingDialog);
				crossTypeBreedingDialog.show();
			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((CrossTypeBreedingDialog) dialogs.get(i))
								.setUserItemId(dialogParams.get("breeding_nest")
										.toString());
						((CrossTypeBreedingDialog) dialogs.get(i)).show();
					}
				}
			}

			break;

		case DIALOG_MOVE_CREATURE:
			boolean isDIALOG_MOVE_CREATURE = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDIALOG_MOVE_CREATURE = true;
					break;
				}
			}

			if (!isDIALOG_MOVE_CREATURE) {

				final AlertDialog moveCreatureDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, false, false, false);

				moveCreatureDialog.button(LanguagesManager.getInstance()
						.getString("ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						moveCreatureDialog.dispose();

						GameStage.roInstance.menuControlsGroup
								.setDefaultControls();
					}
				}, LanguagesManager.getInstance().getString("controller_move"),
						new InputListener() {
							@Override
							public boolean touchDown(InputEvent event,
									float x, float y, int pointer, int button) {
								return true;
							};

							@Override
							public void touchUp(InputEvent event, float x,
									float y, int pointer, int button) {

								// When pressed, UserDataManager must hold a moved creature,
								// because its data is read for the inventory move and twice more
								// for the event. The loading indicator is shown before the move
								// and the dialog is disposed after it.
								GameStage.roInstance.menuControlsGroup
										.setDefaultControls();

								LoadingManager.getInstance().showLoading();
								InventoryManager.$().moveEggToInventory(
										UserDataManager.$()
												.getMovedCreature()
												.getCreatureData());
								moveCreatureDialog.dispose();

								IsoGame.$().crossPlatformManager
										.getFaUtilInstance().eventCreatureMove(
												UserDataManager.$()
														.getMovedCreature()
														.getCreatureData().birdId,
												UserDataManager.$()
														.getMovedCreature()
														.getCreatureData().name,
												"Nursery", "Inventory");
							}
						});
				moveCreatureDialog.setDescription(dialogParams.get(
						"dialog_message").toString());
				dialogs.put(dialogId, moveCreatureDialog);
				moveCreatureDialog.show(GameScreen.uiStage);

			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).setDescription(dialogParams.get(
								"dialog_message").toString());
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}
			}

			break;
		case DIALOG_CANT_SELL_HABITAT:
			boolean isDIALOG_CANT_SELL_HABITAT = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDIALOG_CANT_SELL_HABITAT = true;
					break;
				}
			}

			if (!isDIALOG_CANT_SELL_HABITAT) {

				final AlertDialog cantSellHabitatDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, false, false, false);

				cantSellHabitatDialog.button(LanguagesManager.getInstance()
						.getString("ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						cantSellHabitatDialog.dispose();

						GameStage.roInstance.menuControlsGroup
								.setDefaultControls();
					}
				});
				// The description comes from a fixed language key, and a reshow sets it again from
				// that same key.
				cantSellHabitatDialog.setDescription(LanguagesManager
						.getInstance().getString("can_not_sell_habitat"));
				dialogs.put(dialogId, cantSellHabitatDialog);
				cantSellHabitatDialog.show(GameScreen.uiStage);
			} else {
				for (int i : dialogs.keys()) {
					if (i == dialogId) {
						((AlertDialog) dialogs.get(i)).setDescription(LanguagesManager
								.getInstance().getString("can_not_sell_habitat"));
						((AlertDialog) dialogs.get(i)).show(GameScreen.uiStage);
					}
				}
			}

			break;

		case DIALOG_GIFT_HATCH:
			boolean isDIALOG_GIFT_HATCH = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDIALOG_GIFT_HATCH = true;
					break;
				}
			}

			if (!isDIALOG_GIFT_HATCH) {

				// Reads giftDialog, which must be assigned before this id is requested. The type
				// is compared ignoring case: for "coin" with goodId 50 the text is "50 coins" with
				// the coin image. A type outside the four listed leaves the text empty and sets no
				// image.
				giftHatchDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, true, false, false);

				String giftStr = "";
				if (giftDialog.getGiftData().type.equalsIgnoreCase("coin")) {
					giftStr = giftDialog.getGiftData().goodId + " coins";

					giftHatchDialog.setImage(SkinConstants.LAYOUT_COIN);

				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("feather")) {
					giftStr = giftDialog.getGiftData().goodId + " diamonds";

					giftHatchDialog.setImage(SkinConstants.LAYOUT_DIAMOND);

				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("food")) {

					giftStr = giftDialog.getGiftData().goodId + " food";
					giftHatchDialog.setImage(SkinConstants.LAYOUT_FOOD);
				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("extra_currency")) {
					giftStr = giftDialog.getGiftData().goodId
							+ " "
							+ UserDataManager.$().userData.configData.extraCurrencyName;
					giftHatchDialog.setImage("shuffle/candy");
				}

				giftHatchDialog.setDescription(String.format(LanguagesManager
						.getInstance().getString("gift_hatch_desc"), giftStr));
				giftHatchDialog.button(LanguagesManager.getInstance()
						.getString("ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {

						// Detaches the cached actor from its parent instead of disposing it, so
						// the same instance stays in the cache for the next request.
						dialogs.get(dialogId).remove();

						super.touchUp(event, x, y, pointer, button);
					}
				});
				giftHatchDialog.show(GameScreen.uiStage);
				dialogs.put(DIALOG_GIFT_HATCH, giftHatchDialog);

			} else {
				String giftStr = "";
				// The reshow repeats the build branch's type mapping, but sets the image on the
				// cached instance. For a type outside the four, that instance keeps whatever image
				// it had before.
				if (giftDialog.getGiftData().type.equalsIgnoreCase("coin")) {
					giftStr = giftDialog.getGiftData().goodId + " coins";
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_COIN);

				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("feather")) {
					giftStr = giftDialog.getGiftData().goodId + " diamonds";
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_DIAMOND);

				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("food")) {

					giftStr = giftDialog.getGiftData().goodId + " food";
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_FOOD);
				} else if (giftDialog.getGiftData().type
						.equalsIgnoreCase("extra_currency")) {
					giftStr = giftDialog.getGiftData().goodId
							+ " "
							+ UserDataManager.$().userData.configData.extraCurrencyName;
					((AlertDialog) dialogs.get(dialogId))
							.setImage("shuffle/candy");
				}
				((AlertDialog) dialogs.get(dialogId))
						.setDescription(String.format(LanguagesManager
								.getInstance().getString("gift_hatch_desc"),
								giftStr));

				((AlertDialog) dialogs.get(dialogId)).show(GameScreen.uiStage);
			}

			break;

		case DIALOG_RACING_REWARD:
			boolean isDIALOG_RACING_REWARD = false;
			for (int i : dialogs.keys()) {
				if (i == dialogId) {
					isDIALOG_RACING_REWARD = true;
					break;
				}
			}

			if (!isDIALOG_RACING_REWARD) {

				// Writes the same shared giftHatchDialog field as the gift case. The coin and
				// feather counts are cast to Integer, so they must be stored as Integer. A count
				// of 1 gives the singular: coin 1 gives "1 coin" and coin 5 gives "5 coins". Food
				// and exp always use the same word.
				giftHatchDialog = new AlertDialog(
						GameScreen.uiStage.frismoSkin, true, false, false);

				String giftStr = "";
				if (dialogParams.get("reward_type").equals("coin")) {

					if ((Integer) dialogParams.get("coin") == 1) {
						giftStr = dialogParams.get("coin") + " coin";
					} else {
						giftStr = dialogParams.get("coin") + " coins";

					}

					giftHatchDialog.setImage(SkinConstants.LAYOUT_COIN);

				} else if (dialogParams.get("reward_type").equals("feather")) {

					if ((Integer) dialogParams.get("feather") == 1) {
						giftStr = dialogParams.get("feather") + " diamond";
					} else {
						giftStr = dialogParams.get("feather") + " diamonds";

					}

					giftHatchDialog.setImage(SkinConstants.LAYOUT_DIAMOND);

				} else if (dialogParams.get("reward_type").equals("food")) {

					giftStr = dialogParams.get("food") + " food";
					giftHatchDialog.setImage(SkinConstants.LAYOUT_FOOD);
				} else if (dialogParams.get("reward_type").equals("exp")) {
					giftStr = dialogParams.get("exp") + " exp";
					giftHatchDialog.setImage(SkinConstants.LAYOUT_EXP_ICON);
				} else if (dialogParams.get("reward_type").equals(
						"extra_currency")) {
					giftStr = dialogParams.get("extra_currency")
							+ UserDataManager.$().userData.configData.extraCurrencyName;
					giftHatchDialog.setImage(SkinConstants.LAYOUT_DIAMOND);
				}

				String point = "";

				// Places 1, 2 and 3 get the localised ordinal postfix, so 2 becomes "2" followed
				// by second_postfix. Any other place leaves point empty, and a missing
				// racing_point key throws when unboxed.
				if ((Integer) dialogParams.get("racing_point") == 1) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"first_postfix");
				} else if ((Integer) dialogParams.get("racing_point") == 2) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"second_postfix");
				} else if ((Integer) dialogParams.get("racing_point") == 3) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"third_postfix");
				}

				giftHatchDialog.setDescription(String.format(
						LanguagesManager.getInstance().getString(
								"racing_reward_desc"), point, giftStr));
				giftHatchDialog.button(LanguagesManager.getInstance()
						.getString("ok"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
							float y, int pointer, int button) {
						return true;
					};

					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {

						// Removes the dialog and shows loading, then uses postRunnable to stop the
						// racing music and call showScreen(2) on the rendering thread after this
						// input event has finished.
						dialogs.get(dialogId).remove();
						LoadingManager.getInstance().showLoading();
						
						Gdx.app.postRunnable(new Runnable() {
							
							@Override
							public void run() {
								SoundManager.stop(GameScreen.roInstance.racingMusic);
								IsoGame.$().showScreen(2);
							}
						});
						

						super.touchUp(event, x, y, pointer, button);
					}
				});
				dialogs.put(DIALOG_RACING_REWARD, giftHatchDialog);
				giftHatchDialog.show(GameScreen.uiStage);

			} else {
				// On a reshow the counts, image and place are read again from the current
				// dialogParams, so a later race shows its own reward on the cached dialog.
				String giftStr = "";
				if (dialogParams.get("reward_type").equals("coin")) {

					if ((Integer) dialogParams.get("coin") == 1) {
						giftStr = dialogParams.get("coin") + " coin";
					} else {
						giftStr = dialogParams.get("coin") + " coins";

					}

					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_COIN);

				} else if (dialogParams.get("reward_type").equals("feather")) {

					if ((Integer) dialogParams.get("feather") == 1) {
						giftStr = dialogParams.get("feather") + " diamond";
					} else {
						giftStr = dialogParams.get("feather") + " diamonds";

					}

					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_DIAMOND);

				} else if (dialogParams.get("reward_type").equals("food")) {

					giftStr = dialogParams.get("food") + " food";
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_FOOD);
				} else if (dialogParams.get("reward_type").equals("exp")) {
					giftStr = dialogParams.get("exp") + " exp";
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_EXP_ICON);
				} else if (dialogParams.get("reward_type").equals(
						"extra_currency")) {
					giftStr = dialogParams.get("extra_currency")
							+ UserDataManager.$().userData.configData.extraCurrencyName;
					((AlertDialog) dialogs.get(dialogId))
							.setImage(SkinConstants.LAYOUT_DIAMOND);
				}

				String point = "";

				if ((Integer) dialogParams.get("racing_point") == 1) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"first_postfix");
				} else if ((Integer) dialogParams.get("racing_point") == 2) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"second_postfix");
				} else if ((Integer) dialogParams.get("racing_point") == 3) {
					point = dialogParams.get("racing_point")
							+ LanguagesManager.getInstance().getString(
									"third_postfix");
				}
				((AlertDialog) dialogs.get(dialogId))
						.setDescription(String.format(LanguagesManager
								.getInstance().getString("racing_reward_desc"),
								point, giftStr));
				((AlertDialog) dialogs.get(dialogId)).show(GameScreen.uiStage);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Shared by the gift-hatch and racing-reward cases; it holds whichever of those dialogs was
	 * built most recently.
	 */
	public AlertDialog giftHatchDialog;

	/**
	 * Adds the dialog through addDialog and places it at x centerX and y equal to the screen
	 * height, its top edge. Three parallel tweens then run on the game's tween manager: modal
	 * layer alpha to 0.4 over 0.1, dialog position to the centre and dialog alpha to 1 over 0.2.
	 * initModalLayer must have run so the layer exists.
	 */
	public void show(final Actor dialog) {
		addDialog(dialog);
		dialog.setPosition(centerX, Global.SIZE[0]);

		Timeline.createParallel()
				.push(Tween.to(getModalLayer(), ActorAccessor.OPACITY, tweenTime / 2f)
						.target(modalLayerTransparency).ease(Sine.OUT))
				.push(Tween.to(dialog, ActorAccessor.XY, tweenTime).target(centerX, centerY)
						.ease(Sine.OUT))
				.push(Tween.to(dialog, ActorAccessor.OPACITY, tweenTime).target(1).ease(Sine.OUT))
				.start(IsoGame.$().tweenManager);

	}

	/**
	 * Reverses show: the layer fades to 0 over 0.2, the dialog slides back to the top edge and
	 * fades out over 0.1. The callback fires when the timeline completes, so removeDialog and the
	 * touch and grid changes it makes happen only after the animation ends.
	 */
	public void close(final Actor dialog) {
		Timeline.createParallel()
				.push(Tween.to(getModalLayer(), ActorAccessor.OPACITY, tweenTime).target(0)
						.ease(Sine.OUT))
				.push(Tween.to(dialog, ActorAccessor.XY, tweenTime)
						.target(centerX, Global.SIZE[0]).ease(Sine.OUT))
				.push(Tween.to(dialog, ActorAccessor.OPACITY, tweenTime / 2f).target(0)
						.ease(Sine.OUT)).setCallback(new TweenCallback() {
					@Override

					public void onEvent(int type, BaseTween<?> source) {
						removeDialog(dialog);
					}
				}).start(IsoGame.$().tweenManager);
	}

	/**
	 * Must be assigned by the caller before DIALOG_GIFT_HATCH is requested, because that case
	 * reads its gift data.
	 */
	public GiftDialog giftDialog;

	/**
	 * Disables touch on every child, including the new one, then re-enables only the new dialog,
	 * so just the most recently added dialog takes input. deactivateGrid also locks the game
	 * underneath.
	 */
	public void addDialog(Actor dialog) {
		dialogContainer.addActor(dialog);
		disableDialogsTouch();
		dialog.setTouchable(Touchable.enabled);
		deactivateGrid();
	}

	/**
	 * Used by both addDialog and removeDialog to reset touch before exactly one child is
	 * re-enabled.
	 */
	private void disableDialogsTouch() {
		for (int i = 0; i < dialogContainer.getChildren().size; i++) {
			dialogContainer.getChildren().get(i).setTouchable(Touchable.disabled);
		}

	};

	/**
	 * A null argument is ignored. After a removal the centre is reset and touch goes to the last
	 * remaining child. With A added and then B, removing B re-enables A and the grid stays locked;
	 * removing the only dialog unlocks the grid through activateGrid.
	 */
	public void removeDialog(Actor dialog) {

		if (dialog != null) {
			dialog.remove();

			resetDialogPos();

			disableDialogsTouch();

			if (dialogContainer.getChildren().size > 0) {
				dialogContainer.getChildren().get(dialogContainer.getChildren().size - 1)
						.setTouchable(Touchable.enabled);
			} else {
				activateGrid();
			}
		}
	}

	private PromoShareDialog promoDialog;

	/**
	 * Built lazily and cached. The overriding close clears the field before the normal close runs,
	 * so the next call builds a fresh dialog instead of showing a closed one. It is built with
	 * SimpleScreen's skin but shown on GameScreen.uiStage.
	 */
	public void openPromoDialog() {
		if (promoDialog == null) {
			promoDialog = new PromoShareDialog(
					SimpleScreen.uiStage.frismoSkin) {
				@Override
				public void close() {
					DialogManager.this.promoDialog = null;
					super.close();
				}
			};
		}

		promoDialog.show(GameScreen.uiStage);
	}

	/**
	 * Locks every listed input layer of the game stage and clears the static zoom flag. The grid
	 * gets its own setIsTouchable flag in addition to scene2d's touchable state.
	 */
	public void deactivateGrid() {
		stage.gridContainer.setTouchable(Touchable.disabled);
		stage.gridContainer.setIsTouchable(false);
		stage.menuControlsGroup.setTouchable(Touchable.disabled);
		stage.getHudLayerContainer().setTouchable(Touchable.disabled);
		stage.getUserBottomMenuConainer().setTouchable(Touchable.disabled);
		GameStage.isZoomEnabled = false;
	}

	/**
	 * Mirror of deactivateGrid, restoring the same layers and the zoom flag. removeDialog calls it
	 * once the container is empty.
	 */
	public void activateGrid() {
		stage.gridContainer.setTouchable(Touchable.enabled);
		stage.gridContainer.setIsTouchable(true);
		stage.menuControlsGroup.setTouchable(Touchable.enabled);
		stage.getHudLayerContainer().setTouchable(Touchable.enabled);
		GameStage.isZoomEnabled = true;
		stage.getUserBottomMenuConainer().setTouchable(Touchable.enabled);
	}

	/**
	 * Builds a black image the size of the screen at alpha 0, which show and close then fade. It
	 * is untouchable, so it dims the scene without catching touches meant for the game or the
	 * dialogs.
	 */
	public void initModalLayer() {
		blackPixel = new Image((SimpleScreen.uiStage.frismoSkin
				.getDrawable("blackPixel")));
		blackPixel.setWidth(Global.SIZE[1]);
		blackPixel.setHeight(Global.SIZE[0]);
		blackPixel.setTouchable(Touchable.disabled);
		blackPixel.setColor(0, 0, 0, 0);
		stage.addActor(blackPixel);
	}

	/**
	 * Returns null until initModalLayer has run, which would leave show and close tweening a null
	 * target.
	 */
	public Image getModalLayer() {
		return blackPixel;
	}

}
