/*
 * Shows a chat sticker picker as a full-stage overlay, one shared instance reached through $().
 * The constructor builds one scrollable grid per pack and keeps them in stickerItemsTableList.
 * Each show() or tab click calls initStickersView, which puts that pack's grid into the stack and,
 * when the pack is locked, a lock image and an unlock button on top. The unlock button runs a
 * funds check, then a server purchase; on success the pack id is added to the user's owned packs
 * and the view is rebuilt unlocked. Tapping a sticker closes the dialog and sends it as a chat
 * message.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.chat.ChatManager;
import com.calnoria.olympusgame.data.ChatStickersData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersDialog extends Group {

	/**
	 * Shared instance built lazily by $() and cleared by setInstanceNull(); the outside-click
	 * handler closes this instance.
	 */
	private static StickersDialog instance = null;
	private static final int DEFAULT_STICKERS_PACK_ID = 1;
	private static final int CHRISTMAS_PACK_ID = 2;
	private static final String CURRENCY_FEATHER = "feather";

	/**
	 * Scratch reference that the constructor's grid-building loops reuse for each new sticker.
	 */
	private StickerItem stickerItem = null;
	private StickerItem selectedStickerItem = null;

	/**
	 * Maps each pack id to its prebuilt sticker grid; initStickersView swaps these into the single
	 * scrollPane rather than rebuilding cells.
	 */
	private ObjectMap<Integer, Table> stickerItemsTableList = new ObjectMap<Integer, Table>();
	/**
	 * Price and currency data for each pack, read by showStickerBuy at index packId - 1, so pack
	 * 2's entry is at index 1.
	 */
	private ArrayList<ChatStickersData> chatStickersDataList = UserDataManager.$().userData.chatStickersDataList;

	/**
	 * The grid loops run i from 1 up to this value minus one, so each pack gets 15 stickers with
	 * ids "1" to "15".
	 */
	private int smilesCount = 16;
	private int currentPackId = DEFAULT_STICKERS_PACK_ID;

	/**
	 * Format string passed to the funds check; %1$d is its first integer argument.
	 */
	private String buyMessage = "Do you want to unlock this pack for %1$d diamonds?";

	private float percentSpace = Utils.getDialogWidthPercent(0.005f);

	private Stack stack = new Stack();
	private Table table = new Table(SimpleScreen.uiStage.frismoSkin);
	private ScrollPane scrollPane = new ScrollPane(table, SimpleScreen.uiStage.frismoSkin);
	private Container scrollPaneContainer = new Container(scrollPane);
	private Button unlockBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/unlock-btn"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/unlock-btn-pressed"));
	private Container<Button> unlockBtnContainer = new Container<Button>(unlockBtn);

	private Button radioBtn1 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack1"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack1-selected"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack1-selected"));
	private Button radioBtn2 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack2"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack2-selected"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/smile-pack2-selected"));
	private ButtonGroup<Button> radioButtons = new ButtonGroup<Button>(radioBtn1, radioBtn2);

	private Image lockedImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/stickers-locked-view-bg"));
	private Container lockedImageContainer = new Container(lockedImage);
	private Image separatorImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/stickers-separator"));
	private Image tabsSeparatorImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/tabs-separator"));
	private Table mainTable = new Table(SimpleScreen.uiStage.frismoSkin);
	private Stack mainContent = new Stack();

	private float percentWidth = Utils.getDialogWidthPercent(0.4f);
	private float percentHeight = Utils.getDialogWidthPercent(0.38f);

	private boolean isOpened = false;
	private float stickerPercentWidth;
	
	private StickersDialog() {

		// Stopping every event here keeps input aimed at the overlay from propagating further, so
		// the scene behind it does not react while the dialog is open.
		addListener(new EventListener() {

			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});

		this.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Only clicks that hit the group itself close the dialog; the group covers the
				// whole stage, so this means clicks outside the panel's child actors.
				if (event.getTarget() == StickersDialog.instance) {
					StickersDialog.instance.dispose();
				}
			}
		});

		stickerPercentWidth = Utils.getDialogWidthPercent(0.07f);

		// Sizing the group to the whole stage lets it receive taps anywhere, which the
		// outside-click handler needs.
		setSize(SimpleScreen.uiStage.getWidth(), SimpleScreen.uiStage.getHeight());

		scrollPane.getStyle().background = null;

		scrollPaneContainer.size(Value.percentWidth(percentWidth * 0.8f, SimpleScreen.uiStage.getRoot()), Value.percentHeight(percentHeight, SimpleScreen.uiStage.getRoot()));
		lockedImageContainer.size(Value.percentWidth(percentWidth * 0.79f, SimpleScreen.uiStage.getRoot()), Value.percentHeight(percentHeight, SimpleScreen.uiStage.getRoot()));
		lockedImageContainer.padLeft(Value.percentWidth(Utils.getDialogWidthPercent(0.012f), SimpleScreen.uiStage.getRoot()));

		unlockBtnContainer.size(Value.percentWidth(Utils.getDialogWidthPercent(0.24f), SimpleScreen.uiStage.getRoot()), Value.percentHeight(Utils.getDialogHeightPercent(0.12f), SimpleScreen.uiStage.getRoot()));

		separatorImage.setScaling(Scaling.fit);

		addActor(mainContent);

		// mainContent is the visible panel; show() later anchors its top-right corner near the
		// point it is given.
		mainContent.setSize(SimpleScreen.uiStage.getWidth() * percentWidth, SimpleScreen.uiStage.getHeight() * Utils.getDialogWidthPercent(0.56f));

		Image bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/stickers-bg"));
		Container bgContainer = new Container(bg);
		bgContainer.size(SimpleScreen.uiStage.getWidth() * percentWidth * 0.84f, SimpleScreen.uiStage.getHeight() * Utils.getDialogHeightPercent(0.56f));
		mainContent.add(bgContainer);

		Container mainTableContainer = new Container(mainTable);
		mainContent.add(mainTableContainer);
		mainTableContainer.size(SimpleScreen.uiStage.getWidth() * percentWidth, SimpleScreen.uiStage.getHeight() * Utils.getDialogHeightPercent(0.56f));

		mainTable.add(stack).colspan(3).expand().fill().padRight(SimpleScreen.uiStage.getWidth() * percentWidth * 0.08f).row();
		mainTable.add(separatorImage).spaceTop(Value.percentWidth(percentSpace, SimpleScreen.uiStage.getRoot())).spaceBottom(Value.percentWidth(percentSpace * 4, SimpleScreen.uiStage.getRoot())).colspan(3).expandX().fillX().top().row();

		float width = SimpleScreen.uiStage.getWidth() * stickerPercentWidth * 0.8f;
		// Scales the tab button to a fixed width while keeping its drawable's aspect ratio: with
		// width 56 and a 100x80 drawable, the height is 56 / 100 * 80 = 44.8.
		mainTable.add(radioBtn1).width(width).height(width / radioBtn1.getWidth() * radioBtn1.getHeight()).padLeft(SimpleScreen.uiStage.getWidth() * percentWidth * 0.09f);
		float sepHieght = width / radioBtn1.getWidth() * radioBtn1.getHeight();
		// The separator matches the tab height and keeps its own aspect ratio, so its width is
		// derived from that height.
		mainTable.add(tabsSeparatorImage).height(sepHieght).width(sepHieght / tabsSeparatorImage.getHeight() * tabsSeparatorImage.getWidth()).space(Value.percentWidth(percentSpace * 4, SimpleScreen.uiStage.getRoot()));
		mainTable.add(radioBtn2).width(width).height(width / radioBtn2.getWidth() * radioBtn2.getHeight()).left().expandX();

		Label label = new Label("Unlock for 30 ", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.BLACK));
		label.setFontScale(0.7f);
		unlockBtn.add(label);
		Image image = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
		image.setScaling(Scaling.fit);
		unlockBtn.add(image).width(Value.percentWidth(0.03f, SimpleScreen.uiStage.getRoot()));

		unlockBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Buys whichever pack is selected at the time of the click, not a fixed pack.
				showStickerBuy(currentPackId);
			}
		});

		// Fill Default (1st) Stickers Pack
		for (int i = 1; i < smilesCount; i++) {
			stickerItem = new StickerItem();
			stickerItem.smileId = i + "";
			stickerItem.addSmileImage(DEFAULT_STICKERS_PACK_ID);
			table.add(stickerItem.container).space(Value.percentWidth(percentSpace, SimpleScreen.uiStage.getRoot()));
			// Starts a new row after ids 4, 8 and 12, so the 15 stickers form rows of 4, 4, 4 and
			// 3.
			if (i % 4 == 0)
				table.row();
		}
		stickerItemsTableList.put(DEFAULT_STICKERS_PACK_ID, table);

		// Fill Christmas Stickers Pack (2nd Pack)
		table = new Table(SimpleScreen.uiStage.frismoSkin);
		for (int i = 1; i < smilesCount; i++) {
			stickerItem = new StickerItem();
			stickerItem.smileId = i + "";
			stickerItem.addSmileImage(CHRISTMAS_PACK_ID);
			table.add(stickerItem.container).space(Value.percentWidth(percentSpace, SimpleScreen.uiStage.getRoot()));
			if (i % 4 == 0)
				table.row();
		}
		stickerItemsTableList.put(CHRISTMAS_PACK_ID, table);

		radioBtn1.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The tab's checked state is read after the ButtonGroup has updated it, and only
				// then are the current pack and the view switched.
				if (radioBtn1.isChecked()) {
					currentPackId = DEFAULT_STICKERS_PACK_ID;
					initStickersView(currentPackId);
				}
			}
		});

		radioBtn2.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (radioBtn2.isChecked()) {
					currentPackId = CHRISTMAS_PACK_ID;
					initStickersView(currentPackId);
				}
			}
		});
	}

	public static StickersDialog $() {
		// Creates the instance on first use; after setInstanceNull() the next call builds a new
		// dialog with new grids.
		if (instance == null) instance = new StickersDialog();
		return instance;
	}

	public static void setInstanceNull() {
		StickersDialog.instance = null;
	}

	public void show(float x, float y) {
		// isOpened keeps a second show() from adding the dialog to the stage again while it is
		// open; dispose() clears it.
		if (!isOpened) {
			isOpened = true;
			// Each opening returns to the first tab and the default pack, whichever tab was
			// selected before.
			radioBtn1.setChecked(true);
			currentPackId = DEFAULT_STICKERS_PACK_ID;
			initStickersView(currentPackId);

			// x is shifted right by a fraction of the panel width, and the panel's top-right
			// corner is placed at that point.
			mainContent.setPosition(SimpleScreen.uiStage.getWidth() * percentWidth * 0.084f + x, y, Align.top | Align.right);

			SimpleScreen.uiStage.addActor(this);
		}
	}

	/*
		Initiates the view for Sticker-Pack
	 */
	public void initStickersView(int packId) {
		// Each loop pass clears the stack and rebuilds it, so the view left at the end comes from
		// comparing packId with the last entry in stickerPacksList. With no owned packs, only the
		// default pack is shown without the lock overlay.
		if (UserDataManager.$().userData.stickerPacksList.size() != 0) {
			for (int i = 0; i < UserDataManager.$().userData.stickerPacksList.size(); i++) {

				// The default pack never gets the lock overlay; for other packs, the lock image
				// and unlock button are stacked over the grid.
				if (UserDataManager.$().userData.stickerPacksList.get(i) != packId && packId != DEFAULT_STICKERS_PACK_ID) {
					stack.clearChildren();
					scrollPane.setWidget(stickerItemsTableList.get(packId));
					stack.add(scrollPaneContainer);
					stack.add(lockedImageContainer);
					stack.add(unlockBtnContainer);
				} else {
					stack.clearChildren();
					scrollPane.setWidget(stickerItemsTableList.get(packId));
					stack.add(scrollPaneContainer);
				}
			}
		} else {
			if (packId == DEFAULT_STICKERS_PACK_ID) {
				stack.clearChildren();
				scrollPane.setWidget(stickerItemsTableList.get(packId));
				stack.add(scrollPaneContainer);
			} else {
				stack.clearChildren();
				scrollPane.setWidget(stickerItemsTableList.get(packId));
				stack.add(scrollPaneContainer);
				stack.add(lockedImageContainer);
				stack.add(unlockBtnContainer);
			}
		}
		// Packing the stack after its children change lets it take the preferred size of the new
		// content.
		stack.pack();
	}

	/*
		 Shows the confirm dialog for buying Locked Sticker-Pack
	  */
	void showStickerBuy(final int packId) {

		// Pack ids are 1-based, while the data list is 0-based.
		final int price = chatStickersDataList.get(packId - 1).price;

		// 1 - feathers, 2 - diamonds
		int currency;
		if (chatStickersDataList.get(packId - 1).currency.equals(CURRENCY_FEATHER)) {
			currency = 1;
		} else {
			currency = 2;
		}

		// The callback runs only after the funds check succeeds; the shortfall and cancel
		// callbacks do nothing here.
		AvailableFundsSpendingManager.checkForFundAvailability(buyMessage, currency, price, true, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

			@Override
			public void hasSufficientFunds() {

				// Buy the pack on the server
				API.buyStickerPack(String.valueOf(packId), new API.RequestObserver() {

					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						// Local state changes only when the server answers with status "ok"; any
						// other response or an error leaves the pack locked.
						if (response.optString("status").equals("ok")) {
							// Update the player funds
							ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -price, false);
							// Update Sticker packs list
							UserDataManager.$().userData.stickerPacksList.add(packId);
							// Unlock the locked stickers view
							currentPackId = packId;
							// Rebuilding with the updated owned list removes the lock overlay for
							// the newly bought pack.
							initStickersView(currentPackId);
							Toast.showToastUsingKey("sticker_purchase_message");
						}
					}

					@Override
					public void onError(String response, Exception exception) {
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
	}

	/**
	 * Removes the overlay from the stage but keeps the instance, so a later show() reuses the
	 * built grids.
	 */
	protected void dispose() {
		remove();
		isOpened = false;
	}

    public static void close() {
        // Calling close() is a no-op when no instance has been built.
        if (instance != null) instance.dispose();
    }

	/*
		OBJECT TO SAVE STICKERS OBJECTS
	 */
	private class StickerItem {

		/**
		 * Built by addSmileImage; the constructor adds this container, not the image, to the grid.
		 */
		Container<Image> container;
		String smileId = "0";
		String packId = "1";

		/**
		 * Loads the drawable "chat/sticker/<packId>/<smileId>", so smileId must be set before this
		 * call.
		 */
		void addSmileImage(int packId) {

			Image image = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("chat/sticker/" + packId + "/" + smileId));

			image.setScaling(Scaling.fit);

			image.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The dialog closes before sending, so a tap always dismisses the picker.
					StickersDialog.this.dispose();
					// Send the sticker
					ChatManager.$().sendChatMessage(getStickerJson().toString(), "sticker");
				}
			});

			container = new Container<Image>(image);
			float width = SimpleScreen.uiStage.getWidth() * stickerPercentWidth;
			// Scales the sticker to a fixed width and keeps its aspect ratio: a 100x80 image at
			// width 70 gets a height of 56.
			container.size(width, width / image.getWidth() * image.getHeight());
		}

		/*
		  Construct Chat Sticker Data Object
		 */
		JSONArray getStickerJson() {

			JSONObject stickerJsonObj;
			JSONArray stickerDataJsonArray = new JSONArray();

			try {
				stickerJsonObj = new JSONObject();
				// pack_id comes from the dialog's current pack at the time of the click, not from
				// the pack used to load this image. For sticker 3 in the default pack, the result
				// is [{"pack_id":1,"sticker_id":"3"}].
				stickerJsonObj.put("pack_id", currentPackId);
				stickerJsonObj.put("sticker_id", smileId);
				stickerDataJsonArray.put(stickerJsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return stickerDataJsonArray;
		}
	}
}
