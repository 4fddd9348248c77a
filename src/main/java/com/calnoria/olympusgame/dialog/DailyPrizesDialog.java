/*
 * Builds and runs a daily-bonus dialog from the user's list of daily prize entries. Each entry
 * becomes a DailyPrizeItem card whose background, day caption and reward picture depend on its
 * position in the list. All but the last card go in a horizontally scrolling row, and the last
 * sits in its own cell beside it. Claim asks the backend to claim the first entry, applies that
 * reward on the render thread when the response status is "ok", then closes the dialog. The
 * texture atlas lives in a static field shared by the dialog and its cards, is loaded on first
 * need and is released on dispose.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.DailyPrizeData;
import com.calnoria.olympusgame.data.DailyPrizeData.PrizeType;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyPrizesDialog extends BaseDialog {

	/**
	 * Atlas region name for the dialog's panel background.
	 */
	private static final String BACKGROUND = "background";
	
	/**
	 * Static so the dialog and every card draw from one atlas; whichever initUi runs first loads
	 * it, and dispose nulls it so the next dialog reloads it.
	 */
	private static TextureAtlas atlas;
	
	/**
	 * Both sizes come from the stage width, fixed once at class load, so the panel keeps a 0.95 :
	 * 0.5 ratio; a 1000-wide stage gives a 950 x 500 panel.
	 */
	private static final float WIDTH  = SimpleScreen.uiStage.getWidth() * 0.95f;
	private static final float HEIGHT = SimpleScreen.uiStage.getWidth() * 0.5f;
	
	/**
	 * Points at the user data's own list; its first entry is the one the claim handler sends and
	 * applies.
	 */
	private Array<DailyPrizeData> dailyPrizesData;
	/**
	 * One card per data entry, kept in the same order as dailyPrizesData.
	 */
	private Array<DailyPrizeItem> dailyPrizesItems;
	private TextButton claimButton;
	
	public DailyPrizesDialog() {
		super();
		
		dailyPrizesData = UserDataManager.$().userData.dailyPrizesData;
		dailyPrizesItems = new Array<DailyPrizesDialog.DailyPrizeItem>();
		
		// Cards must exist before initUi, which places them and reads the last one with peek.
		initDailyPrizesArray();
		
		initUi();
	}

	/**
	 * Lays out the panel top to bottom: title, hint, the scroll row plus the last card, then the
	 * Claim button; sizes are fractions of the panel so they scale with it.
	 */
	private void initUi() {

		if (atlas == null) {
			atlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/dailyPrizesDialog/pack.atlas", Files.FileType.Internal));
		}
		
		Table backGroundTable = new Table();
		backGroundTable.setBackground(new TextureRegionDrawable(atlas.findRegion(BACKGROUND)));
		mainCont.addActor(backGroundTable);
		backGroundTable.setSize(WIDTH, HEIGHT);
		// Centers the panel on the UI stage.
		backGroundTable.setPosition(
				SimpleScreen.uiStage.getWidth() / 2f -  backGroundTable.getWidth() / 2f, 
				SimpleScreen.uiStage.getHeight() / 2f -  backGroundTable.getHeight() / 2f);
		
		Label dailyBonusLAbel = new Label("Daily Bonus", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
		dailyBonusLAbel.setFontScale(0.7f);
		// colspan(2) because the row below has two cells, the scroll pane and the last card.
		backGroundTable.add(dailyBonusLAbel).height(Value.percentHeight(0.05f, backGroundTable)).padTop(Value.percentHeight(0.2f, backGroundTable)).top().colspan(2).row();
		
		Label fearNotLabel = new Label("Fear not! If you miss a day, you wont lose your progress", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		fearNotLabel.setFontScale(0.55f);
		backGroundTable.add(fearNotLabel).height(Value.percentHeight(0.025f, backGroundTable)).padTop(Value.percentHeight(0.025f, backGroundTable)).padBottom(Value.percentHeight(0.05f, backGroundTable)).colspan(2).row();
		
		HorizontalGroup horizontalGroup = new HorizontalGroup();
		ScrollPane scrollPane = new ScrollPane(horizontalGroup);
		
		// all days except the last one go into the scrollable row; the last day is shown separately
		for (int i = 0; i < dailyPrizesItems.size - 1; i ++) {
			horizontalGroup.addActor(dailyPrizesItems.get(i).getContainer());
		}
		backGroundTable.add(scrollPane).height(Value.percentHeight(0.5f, backGroundTable)).width(Value.percentWidth(0.6f, backGroundTable)).padLeft(Value.percentWidth(0.1f, backGroundTable));
		// The last card fills the second cell; its 0.4 height and 0.2 width match the card size
		// fractions in DailyPrizeItem, and peek needs at least one entry.
		backGroundTable.add(dailyPrizesItems.peek().getContainer()).height(Value.percentHeight(0.4f, backGroundTable)).width(Value.percentWidth(0.2f, backGroundTable)).padRight(Value.percentWidth(0.1f, backGroundTable)).row();
		
		claimButton = new TextButton("Claim", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
					SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
					null, SimpleScreen.getNormalOriginal()));
		claimButton.getLabel().setFontScale(0.7f);
		backGroundTable.add(claimButton).height(Value.percentHeight(0.12f, backGroundTable)).width(Value.percentWidth(0.2f, backGroundTable)).colspan(2);
		addClaimButtonListener();
	}

	private void addClaimButtonListener() {
		claimButton.addListener(
				new ActorGestureListener() {
					public void tap(InputEvent event, float x, float y, int count, int button) {
				         super.tap(event, x, y, count, button);
				         
				         // Disabled before the request is sent, so the button stays inactive while
				         // the claim is in flight.
				         claimButton.setDisabled(true);
				         
				        LoadingManager.getInstance().showLoading();
				         
				        // The claim always concerns the first entry, the one labelled "Today".
				        final DailyPrizeData currentPrizeData = dailyPrizesData.first();
				        
				        // COIN, FOOD and DIAMOND each map to an ActionManager action; CREATURE and
				        // unknown types leave action at -1, and only CREATURE fills creatureId
				        // from the prize value.
				        int action = -1;
				        final String creatureId;
				        if (currentPrizeData.getPrizeType().equals(PrizeType.COIN.toString())) {
				        	action = ActionManager.ACTION_CHANGE_COIN;
				        	creatureId = null;
				        } else if (currentPrizeData.getPrizeType().equals(PrizeType.FOOD.toString())) {
				        	action = ActionManager.ACTION_CHANGE_FOOD;
				        	creatureId = null;
				        } else if (currentPrizeData.getPrizeType().equals(PrizeType.DIAMOND.toString())) {
				        	action = ActionManager.ACTION_CLAIM_FEATHER;
				        	creatureId = null;
				        } else if (currentPrizeData.getPrizeType().equals(PrizeType.CREATURE.toString())) {
				        	creatureId = String.valueOf(currentPrizeData.getValue());
				        } else {
				        	creatureId = null;
				        }
				        
				        // Effectively final copy of action so the anonymous callbacks below can
				        // capture it.
				        final int i = action;
				        
				        API.claimDailyPrize(new API.RequestObserver() {
							
							@Override
							public void onSuccess(JSONObject response) throws JSONException {
								// Any status other than "ok" goes to the error branch.
								if (response.optString("status").equals("ok")) {
									// Reward and UI changes are posted to the render thread rather
									// than made in the callback.
									Gdx.app.postRunnable(new Runnable() {
										
										@Override
										public void run() {
									        // Currency-style prizes apply the prize value through
									        // ActionManager; creature prizes take the else branch.
									        if (i != -1) {
									        	ActionManager.$().doAction(i, currentPrizeData.getValue(), true);
									        } else if (creatureId != null) {		
									        	// The creature moves to the inventory only when the
									        	// shop data knows its id.
									        	if (null != ShopDataManager.$().getCreatureById(creatureId)) {
									        		InventoryManager.$().moveCreatureFromShopToInventory(creatureId, null); 
									        	}
									        }									        
									        
									        LoadingManager.getInstance().hideLoading();
									        // The dialog closes only on this success path.
									        DailyPrizesDialog.this.close();
										}
									});
								} else {
									
									// On a rejected claim the whole response is shown in an error
									// dialog and the panel stays open.
									IsoGame.$().showOtherErrorDialogs(0, response.toString());
									LoadingManager.getInstance().hideLoading();
								}
							}
							
							@Override
							public void onError(String response, Exception e) {
								// Network or request failure: the message is shown and the loading
								// indicator hidden, with the dialog left open.
								IsoGame.$().showOtherErrorDialogs(0, response);
								LoadingManager.getInstance().hideLoading();
							}
						});
					}
				});
	}


	/**
	 * Picks each card's type from its index: 0 is TODAY, 1 is TOMORROW, the last is
	 * GRAND_PRIZE_DAY and the rest are ORDINARY_DAY. With 7 entries, index 0 is TODAY, 1 is
	 * TOMORROW, 2 to 5 are ORDINARY_DAY and 6 is GRAND_PRIZE_DAY. With 2 entries, index 1 is
	 * TOMORROW because that test comes before the last-index test. The index is also passed on as
	 * dayInSequence.
	 */
	private void initDailyPrizesArray() {
		
		for (int i = 0; i < dailyPrizesData.size; i ++) {
			dailyPrizesItems.add(new DailyPrizeItem(
					dailyPrizesData.get(i), 
					i == 0 ? DailyPrizeItem.PrizesDaysType.TODAY 
							: i == 1 ? DailyPrizeItem.PrizesDaysType.TOMORROW 
							: i == dailyPrizesData.size -1 ? DailyPrizeItem.PrizesDaysType.GRAND_PRIZE_DAY 
							: DailyPrizeItem.PrizesDaysType.ORDINARY_DAY, 
					i));
		}
	}
	
	/**
	 * Frees the shared atlas and nulls it, so a later dialog or card loads a fresh one.
	 */
	@Override
	protected void dispose() {
		atlas.dispose();
		atlas = null;
		super.dispose();
	}
	
	/**
	 * One prize card: a vertical stack of day caption, reward picture and reward text, wrapped in
	 * a fixed-size container that carries the type-specific background.
	 */
	private static class DailyPrizeItem extends VerticalGroup {
		
		/**
		 * Atlas region names for the card backgrounds; TOMORROW cards reuse the ORDINARY_DAY
		 * region.
		 */
		private static final String TODAY = "today";
		private static final String ORDINARY_DAY = "next-day";
		private static final String GRAND_PRIZE_DAY = "last-day";
		
		/**
		 * Card size as fractions of the panel, matching the cell sizes the dialog gives the last
		 * card.
		 */
		private static final float WIDTH  = DailyPrizesDialog.WIDTH * 0.2f; 
		private static final float HEIGHT = DailyPrizesDialog.HEIGHT * 0.4f;
		
		/**
		 * The dialog lays out this container, not the card itself; the card is the container's
		 * actor.
		 */
		private Container<DailyPrizeItem> container;
		
		private int dayInSequence;
		private PrizesDaysType day;
		private DailyPrizeData dailyPrizeData;
		private Label dayLabel, rewardLabel;
		private Image rewardImage;
		
		private Container<Label> dayLabelConatainer, rewardLabelConatainer;		
		private Container<Image> rewardImageContainer;
				
		public DailyPrizeItem(DailyPrizeData dailyPrizeData, PrizesDaysType day, int dayInSequence) {
			this.dailyPrizeData = dailyPrizeData;
			this.dayInSequence = dayInSequence;
			
			this.day = day;
			
			initUI();
		}
		
		/**
		 * Loads the atlas if the dialog has not yet done so, then builds the sized, backgrounded
		 * container and stacks the three children before padding them by type.
		 */
		private void initUI() {
			if (atlas == null) {
				atlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/dailyPrizesDialog/pack.atlas", Files.FileType.Internal));
			}
			container = new Container<DailyPrizesDialog.DailyPrizeItem>(this);
			container.width(WIDTH);
			container.height(HEIGHT);
			
			// Minimum sizes on the drawable make the background cover the whole card area.
			Drawable drawable = new TextureRegionDrawable(atlas.findRegion(getDrawableName()));
			drawable.setMinWidth(WIDTH);
			drawable.setMinHeight(HEIGHT);
			container.setBackground(drawable);
			
			dayLabel = new Label(getDay(), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
			dayLabel.setFontScale(0.5f);
			dayLabelConatainer = new Container<Label>(dayLabel);
			addActor(dayLabelConatainer);
			
			// The empty container is added now so a creature picture can be dropped in later, once
			// its download finishes.
			rewardImageContainer = new Container<>();
			setRewardImage();
			addActor(rewardImageContainer);
			
			rewardLabel = new Label(getRewardValue(), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			rewardLabel.setFontScale(0.6f);
			rewardLabelConatainer = new Container<Label>(rewardLabel);
			addActor(rewardLabelConatainer);
			
			setAlignmentsOfContainers();
		};
		
		private void setAlignmentsOfContainers() {
			// Padding offsets each child differently per card type; all padding is a fraction of
			// the card size, so it scales with the stage.
			switch (day) {
			case TODAY:
				dayLabelConatainer.padRight(WIDTH * 0.23f);
				rewardImageContainer.padRight(WIDTH * 0.1f);
				rewardLabelConatainer.padRight(WIDTH * 0.1f);
				
				rewardImageContainer.padTop(HEIGHT * 0.25f);
				rewardLabelConatainer.padTop(HEIGHT * 0.07f);
				break;

			case TOMORROW:
			case ORDINARY_DAY:
				dayLabelConatainer.padRight(WIDTH * 0.12f);
				rewardImageContainer.padLeft(WIDTH * 0.1f);
				rewardLabelConatainer.padRight(WIDTH * 0.1f);
				
				rewardImageContainer.padTop(HEIGHT * 0.25f);
				rewardLabelConatainer.padTop(HEIGHT * 0.07f);
				break;
				
			case GRAND_PRIZE_DAY:
				dayLabelConatainer.center();
				rewardImageContainer.padLeft(WIDTH * 0.12f);
				rewardImageContainer.padTop(HEIGHT * 0.17f);
				rewardLabelConatainer.padTop(HEIGHT * 0.07f);				
				rewardLabelConatainer.center();
				break;
				
			default:
				break;
			}
			
			// Applied to every type after the switch.
			dayLabelConatainer.padTop(HEIGHT * 0.03f);
		}

		private String getDrawableName() {
			String drawableName = null;
			switch (day) {
			case TODAY:
				drawableName = TODAY;
				break;
	
			case TOMORROW:
			case ORDINARY_DAY:
				drawableName = ORDINARY_DAY;
				break;
				
			case GRAND_PRIZE_DAY:
				drawableName = GRAND_PRIZE_DAY;
				break;
				
			default:
				break;
			}
			
			return drawableName;
		}

		/**
		 * Caption from the card type and index; index 3 gives "After 3 Days".
		 */
		private String getDay() {
			String day = null;
			
			switch (this.day) {
			case TODAY:
				day = "Today";
				break;
	
			case TOMORROW:
				day = "Tomorrow";
				break;
	
			case ORDINARY_DAY:
			case GRAND_PRIZE_DAY:
				day = "After " + dayInSequence + " Days";
				break;
				
			default:
				break;
			}
			
			return day;
		}
		
		/**
		 * Coin, food and diamond pictures come from the skin at once, sized to 0.3 of the card
		 * height. A creature picture is fetched on a background thread and set at 0.4 of the card
		 * height.
		 */
		private void setRewardImage() {
			if (dailyPrizeData.getPrizeType().equals(PrizeType.COIN.toString())) {
				rewardImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
				rewardImage.getDrawable().setMinHeight(HEIGHT * 0.3f);
				rewardImage.getDrawable().setMinWidth(HEIGHT * 0.3f);
				rewardImageContainer.setActor(rewardImage);
			}
			else if (dailyPrizeData.getPrizeType().equals(PrizeType.FOOD.toString())) {
				rewardImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));
				rewardImage.getDrawable().setMinHeight(HEIGHT * 0.3f);
				rewardImage.getDrawable().setMinWidth(HEIGHT * 0.3f);
				rewardImageContainer.setActor(rewardImage);
			}
			else if (dailyPrizeData.getPrizeType().equals(PrizeType.DIAMOND.toString())) {
				rewardImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
				rewardImage.getDrawable().setMinHeight(HEIGHT * 0.3f);
				rewardImage.getDrawable().setMinWidth(HEIGHT * 0.3f);
				rewardImageContainer.setActor(rewardImage);
			}			
			else if (dailyPrizeData.getPrizeType().equals(PrizeType.CREATURE.toString())) {
				// The image address is the birds URL plus the prize value plus ".png"; the local
				// cache path keeps that file name and its parent directory.
				final String url = Global.BIRDS_URL + dailyPrizeData.getValue() + ".png";
				final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + Utils.getFileNameWithParentDir(url); 
				
				// download the creature image off the render thread, then show it on the render thread
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Downloads into the local cache; the texture is then loaded from that
							// same cached path.
							DataLoader.downloadIfNotExist(url, fileRelativePath, null);
							
							Gdx.app.postRunnable(new Runnable() {
								
								@Override
								public void run() {
									
									// Runs on the render thread, where textures can be created and
									// the actor tree changed.
									Texture texture = AssetsManager.$().getShopItemTexture(fileRelativePath);
									rewardImage = new Image(texture);
									rewardImage.getDrawable().setMinHeight(HEIGHT * 0.4f);
									rewardImage.getDrawable().setMinWidth(HEIGHT * 0.4f);
									rewardImageContainer.setActor(rewardImage);
								}
							});
						} catch (Exception e) {
							// On failure the picture container stays empty and the card shows only
							// its text.
							e.printStackTrace();
						}
					}
				}).start();
				
			}
		}
		
		/**
		 * Creature prizes show the shop title for that id; other prizes show "x" plus the value,
		 * so 50 coins shows "x50".
		 */
		private String getRewardValue() {
			return dailyPrizeData.getPrizeType().equals(PrizeType.CREATURE.toString()) ? 
					(ShopDataManager.$().getCreatureById(String.valueOf(dailyPrizeData.getValue())).getTitle()) : ("x" + dailyPrizeData.getValue());
		}
		
		public Container<DailyPrizeItem> getContainer() {
			return container;
		}
		
		/**
		 * Card types, chosen by position in initDailyPrizesArray.
		 */
		public enum PrizesDaysType {TODAY, TOMORROW, ORDINARY_DAY, GRAND_PRIZE_DAY}
	};

}
