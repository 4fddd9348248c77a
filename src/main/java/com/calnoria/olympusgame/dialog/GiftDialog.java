/*
 * Shows a full-screen modal panel that lists the player's pending gifts and lets each one be
 * claimed, sped up, traced to its sender or opened as a message. The constructor records itself as
 * the static instance and flags the basket actor as having the dialog open. It then builds the
 * layered layout in initUI and either fills a scroll list of GiftItem rows or reveals the empty
 * message. Every row control first stores its row in currentGiftItem, which remove() uses to
 * unregister that row's claim timer. A claim goes to the server through claimGift, whose success
 * callback shrinks the shared giftsList, steps the basket animation and queues the hatch dialog on
 * the render thread.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.GiftData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftDialog extends Table {

	private Stack emptyMessageStack;

	private boolean opendFlag = true;

	private Stack baseTableStack;

	private Stack giftsTableStack;

	private Table baseTable;
	private Table bgImageTable;
	private Table titleTable;
	private Table btnCloseTable;
	private Table scrollTable;
	private Table goalListTable;
	private Table emptyMessageTable;

	private Label titleLabel;

	private Image blackPixel;

	private Button btnClose;

	private Image bg;

	private Label emptyMessageLabel;

	private ScrollPane giftScroll;

	private GiftData giftData = null;

	/**
	 * Set by every constructor and cleared only by setInstanceNull; remove() leaves it set, so
	 * getInstance can return a dialog that is no longer on the stage.
	 */
	private static GiftDialog instance;

	/**
	 * Last row whose control was clicked; remove() uses it to drop that row's claim timer from the
	 * game's updateables.
	 */
	private GiftItem currentGiftItem = null;
	/**
	 * True only between show() and remove(); building the dialog alone does not set it.
	 */
	private boolean isShow = false;
	private GiftActor userBasket;

	private ArrayList<GiftData> giftsList;
	private float width;
	private float height;
	/**
	 * One label per gift, "1" to "n" in list order, handed to every GiftItem; it stays null when
	 * the list is null or empty.
	 */
	private String[] imgUrl;

	public GiftDialog(ArrayList<GiftData> giftListData, GiftActor userBasket) {
		// swallow all events so they don't reach actors behind the dialog
		this.addListener(new EventListener() {

			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});
		instance = this;
		this.userBasket = userBasket;
		// The basket is flagged at construction, before show() is called.
		userBasket.isGiftDialogOpened = true;
		this.giftsList = giftListData;
		// Read once here, so later stage resizes do not change these sizes.
		width = SimpleScreen.uiStage.getWidth();
		height = SimpleScreen.uiStage.getHeight();

		this.setWidth(width);
		this.setHeight(height);
		this.setFillParent(true);
		// For three gifts, imgUrl becomes {"1", "2", "3"}.
		if (giftsList != null && giftsList.size() > 0) {
			imgUrl = new String[giftsList.size()];
			for (int i = 0; i < giftsList.size(); i++) {
				imgUrl[i] = String.valueOf(i + 1);
			}
		}

		initUI();
		showGiftsOrEmptyMessage();

	}

	/**
	 * Must run after initUI, which hides emptyMessageStack; a null or empty list only makes the
	 * message visible.
	 */
	private void showGiftsOrEmptyMessage() {
		if (giftsList != null && giftsList.size() > 0) {

			initGiftView(giftsList);
		} else {
			emptyMessageStack.setVisible(true);
		}
	}

	public GiftData getGiftData() {
		return giftData;
	}

	public void setGiftData(GiftData data) {
		this.giftData = data;
	}

	public static void setInstanceNull() {
		instance = null;
	}

	public static GiftDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * Adds the dialog to GameScreen.uiStage without rebuilding it, so a dialog closed with
	 * remove() can be shown again in the same state.
	 */
	public void show() {
		isShow = true;
		userBasket.isGiftDialogOpened = true;
		GameScreen.uiStage.addActor(this);

	}

	/**
	 * Builds one stack, drawn bottom to top: background image, empty message, baseTable holding
	 * the title and later the scroll list, then the close button. The background is 70% of the
	 * stage root's width and 80% times Utils.ratioCoef of its height, and the other cells are
	 * sized as fractions of it.
	 */
	private void initUI() {

		emptyMessageStack = new Stack();
		baseTableStack = new Stack();
		giftsTableStack = new Stack();
		baseTable = new Table();
		bgImageTable = new Table();
		titleTable = new Table();
		btnCloseTable = new Table();
		goalListTable = new Table();
		emptyMessageTable = new Table();
		scrollTable = new Table();
		emptyMessageLabel = new Label(
				"Gift area is empty", new Label.LabelStyle(
						SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		emptyMessageLabel.setFontScale(0.7f);
		titleLabel = new Label(LanguagesManager.getInstance().getString("my_gift_area"),
				new Label.LabelStyle(SimpleScreen.getOutlineOriginal(),
						Color.WHITE));
		titleLabel.setFontScale(0.9f);
		btnClose = new Button(SimpleScreen.uiStage.frismoSkin
				.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
		emptyMessageTable.add(emptyMessageLabel).expand().fill()
				.width(Value.percentWidth(0.90f, bg))
				.height(Value.percentHeight(0.15f, bg));
		emptyMessageLabel.setAlignment(Align.center);
		emptyMessageStack.add(emptyMessageTable);

		// The dim layer is added before the stack, so it draws behind the panel.
		blockBg();

		this.add(baseTableStack);

		bgImageTable
				.add(bg)
				.expand()
				.fill()
				.width(Value.percentWidth(0.70f,GameScreen.uiStage.getRoot()))
				.height(
						Value.percentHeight(0.80f*Utils.ratioCoef, GameScreen.uiStage.getRoot()));
		baseTableStack.add(bgImageTable);
		baseTableStack.add(emptyMessageStack);
		baseTableStack.add(baseTable);
		// Added last, so the close button draws on top and gets touches before the layers under
		// it.
		baseTableStack.add(btnCloseTable);
        btnCloseTable
                .add(btnClose)
                .expand()
                .fill()
                .width(Value.percentWidth(0.10f, bg))
                .height(
                        Value.percentWidth(0.10f, bg)).top().right();

		// Closing goes through the overridden remove(), which also resets the basket flag and
		// isShow.
		btnClose.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				remove();
			}
		});
		titleTable
				.add(titleLabel).expand().fill().width(bg.getWidth())
				.height(Value.percentHeight(0.1f, bg))
				.padTop(Value.percentHeight(0.04f, bg));

		baseTable.add(titleTable).expand().fill()
				.width(Value.percentWidth(0.90f, bg))
				.height(Value.percentHeight(0.11f, bg)).top()
				.row();

		titleLabel.setAlignment(Align.center);
		// Stays hidden until showGiftsOrEmptyMessage decides whether there are gifts.
		emptyMessageStack.setVisible(false);

	}

	/**
	 * Covers the full stage size with black at alpha 0.5, dimming the game behind the panel.
	 */
	private void blockBg() {
		blackPixel = new Image(GameScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		addActor(blackPixel);
		blackPixel.setColor(0f, 0f, 0f, 0.5f);

	}

	/**
	 * Wraps goalListTable in a fading, smooth scroll pane and adds one fixed-height row per gift,
	 * each 21% of the background's height.
	 */
	private void initGiftView(ArrayList<GiftData> giftDataList) {
		giftScroll = new ScrollPane(goalListTable);
		giftScroll.setFadeScrollBars(true);
		giftScroll.setSmoothScrolling(true);
		for (int i = 0; i < giftDataList.size(); i++) {
			// Declared final so the listeners below capture their own row.
			final GiftItem giftItem = new GiftItem(bg, giftDataList.get(i), giftsList, imgUrl,i);
			goalListTable.add(giftItem)
					.width(Value.percentWidth(0.899f, bg))
					.height(Value.percentHeight(0.21f, bg))
					.row();
			giftItem.getBtnClaim().addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The row is stored before remove(), so remove() unregisters this row's claim
					// timer. The claim passes flag 0, while speedUp passes 1; both values go
					// straight to API.openGift.
					currentGiftItem = giftItem;
					remove();
					LoadingManager.getInstance().showLoading();
					GiftData data = giftItem.getGiftData();
					setGiftData(data);
					claimGift(data, 0);
				}
			});
			giftItem.getBtnSpeedUp().addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					currentGiftItem = giftItem;
					speedUp(currentGiftItem);
				}
			});
			giftItem.getFromText().addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					currentGiftItem = giftItem;
					showGiftSender(currentGiftItem);
				}
			});
			giftItem.getGoalImage().addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					currentGiftItem = giftItem;
					showMessage(currentGiftItem);
				}
			});
			giftItem.getEnvelopImage().addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					currentGiftItem = giftItem;
					showMessage(currentGiftItem);
				}
			});

		}

		baseTable.add(giftScroll).expand().fill()
				.width(Value.percentWidth(0.90f, bg))
				.height(Value.percentHeight(0.75f, bg))
                .top();
		// Keeps a short list pinned to the top of the scroll area instead of centred.
		goalListTable.align(Align.top);

	}

	/**
	 * Builds the dialog again from giftsList, as the constructor does.
	 */
	public void updateView() {
		// clearChildren in clearUI detaches the old dim layer and stack; without it, the ones
		// initUI creates would be laid out beside them.
		clearUI();
		initUI();
		showGiftsOrEmptyMessage();
	}

	/**
	 * Opens an alert over the gift list with the sender's name in the title and the gift's message
	 * as the text. The gift list stays open underneath it.
	 */
	private void showMessage(GiftItem item) {
		GiftData data = item.getGiftData();
		setGiftData(data);
		String message = data.message;
		String senderName = data.senderName;
		final AlertDialog messageContentDialog = new AlertDialog(
				GameScreen.uiStage.frismoSkin, false, true, false);
		messageContentDialog.setTitle(LanguagesManager.getInstance()
				.getString("message_from ")+" "+senderName);
		if (GameStage.roInstance == null)
			messageContentDialog.remove();
		messageContentDialog.button(LanguagesManager.getInstance().getString("close"),
				new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x,
											 float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
										int pointer, int button) {
						messageContentDialog.close();
					}
				});

		messageContentDialog.setDescription(message);
		messageContentDialog.show(GameScreen.uiStage);

	}

	/**
	 * Closes the list and shows the loading indicator, then opens the friends dialog for the
	 * sender's name and id.
	 */
	private void showGiftSender(GiftItem item) {
		GiftData data = item.getGiftData();
		setGiftData(data);
		remove();
		LoadingManager.getInstance().showLoading();
		FriendsDialog.$().show(data.senderName, data.senderId);
	}

	/**
	 * Closes the list at once, then checks that the player can pay giftClaimFeather feathers. On
	 * success it records the early-claim action, claims with flag 1 and reports a speed-up event
	 * with the cost and the current feather count. On insufficient funds or cancel nothing more
	 * happens, and the list stays closed.
	 */
	private void speedUp(GiftItem item) {
		GiftDialog.this.remove();
		final GiftData data = item.getGiftData();
		setGiftData(data);
		AvailableFundsSpendingManager.checkForFundAvailability(
				AvailableFundsSpendingManager.FUND_TYPE_FEATHER,
				UserDataManager.$().userData.configData.giftClaimFeather, true,
				new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

					@Override
					public void hasSufficientFunds() {
						ActionManager.$().doAction(
								ActionManager.ACTION_EARLY_CLAIM_GIFT, false);
						claimGift(data, 1);
						IsoGame.$().crossPlatformManager
								.getFaUtilInstance()
								.eventSpeedUp(
										UserDataManager.$().userData.configData.giftClaimFeather,
										"gift_open",
										UserDataManager.$().userData.feather);
					}

					@Override
					public void hasNoSufficientFunds() {

					}

					@Override
					public void confirmDialogCancel() {
					}
				});
	}

	/**
	 * Sends the gift id, good id, type and a fixed placement string built from 55 and 189 to
	 * API.openGift. All bookkeeping happens in the callbacks.
	 */
	private void claimGift(final GiftData data, int flag) {
		API.openGift("" + data.id, "" + data.goodId, data.type, "dir:1,x:"
				+ 55 + ",y:" + 189, true, Global.sizeString,
				Global.animQualityString, flag, new API.RequestObserver() {

					@Override
					public void onSuccess(JSONObject response) {
						// Linear search by id; if no gift matches, j ends equal to the list size
						// and the list and basket are left unchanged.
						int j;
						outerloop:
						for (j = 0; j < giftsList.size(); j++) {

							if (giftsList.get(j).id == data.id) {
								break outerloop;
							}
						}
						if (j < giftsList.size()) {
							giftsList.remove(giftsList.get(j));
							if (giftsList.size() > 0 ) {
								// Picks the basket frame from the gifts left, capped at the last
								// texture region. With 5 regions and 2 gifts left, 5 > 2 gives
								// frame 1. With 5 regions and 8 gifts left it gives frame 4.
								if(userBasket.getTextureRegionsLayerList().size > giftsList.size()) {
									userBasket.getItemLayerAnimatedActor().gotoAndStop(giftsList.size() - 1);
								}else {
									userBasket.getItemLayerAnimatedActor().gotoAndStop(userBasket.getTextureRegionsLayerList().size - 1);
								}

							}else {
								// With no gifts left, the bubble goes away and the animation is
								// reset to frame 0 and hidden.
								userBasket.removeGiftBubble();
								userBasket.getItemLayerAnimatedActor().gotoAndStop(0);
								userBasket.getItemLayerAnimatedActor().setVisible(false);
							}
						}
						LoadingManager.getInstance().hideLoading();
						// The dialog, action and analytics calls are deferred to the render thread
						// with postRunnable.
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								DialogManager.$().showDialog(
										DialogManager.DIALOG_GIFT_HATCH);
								ActionManager.$().doAction(
										ActionManager.ACTION_CLAIM_GIFT, data,
										false);
								IsoGame.$()
										.crossPlatformManager
										.getFaUtilInstance()
										.eventGiftClaim(data.type, data.goodId);
							}
						});
					}

					@Override
					public void onError(String response, Exception e) {
						AlertDialog errorDialog = Utils
								.createErrorDialog(0);
						errorDialog.show(GameScreen.uiStage);
					}
				});
	}

	@Override
	public boolean remove() {
		if(currentGiftItem!=null){
			IsoGame.$().removeUpdateable(currentGiftItem.getClaimTimer());
		}
		userBasket.isGiftDialogOpened = false;
		isShow = false;
		return super.remove();
	}

	/**
	 * Empties the old containers so that their rows and children are let go before initUI creates
	 * new ones.
	 */
	private void clearUI() {
		// The dimming layer and the layout cell go too, since initUI adds them again.
		clearChildren();
		baseTableStack.clear();
		giftsTableStack.clear();
		baseTable.clear();
		bgImageTable.clear();
		titleTable.clear();
		btnCloseTable.clear();
		goalListTable.clear();
	}

}
