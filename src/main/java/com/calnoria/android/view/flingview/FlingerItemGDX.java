/*
 * Builds one card of a horizontally scrolled shop or inventory list as a scene2d Table. The
 * constructor assembles a fixed tree of stacked layers: background, item picture, text content, a
 * limit badge and a locked overlay. setData then fills the labels and switches those layers on or
 * off, depending on whether the bound item is a ShopItemData, ShopBirdData or CreatureData. The
 * picture arrives separately, through setImage or the nested download task, and is added into
 * imageTable. A visibility check reports to the ShopDialog when the card leaves the stage, so
 * setShopDialog must be called before that check runs.
 */
package com.calnoria.android.view.flingview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.ShopItemData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Constants;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;

public class FlingerItemGDX extends Table implements Constants
{
	/**
	 * Owning dialog; it receives itemIsInvisible callbacks, and setImage refreshes its alert
	 * image. It stays null until setShopDialog is called.
	 */
	private ShopDialog shopDialog;	
	/**
	 * Holds contentTableStack and forms the bottom layer of maintableStack, under the "new" badge.
	 */
	public Table mainTable;
	/**
	 * Lock icon and the unlock-level banner, drawn over lockedBgTable inside lockedTableStack.
	 */
	private Table lockedTable;
	/**
	 * Row of gene badge images, cleared and refilled by the three gene-image methods.
	 */
	private Table genesTable;
	/**
	 * Title, genes, text and buy-button rows; many percentage sizes across the card are measured
	 * against its height, so they resolve during layout.
	 */
	private Table contentTable;
	private Table expTable;
	private Table sellsForTable;
	private Table limitTable;
	private Table imageTable;
	/**
	 * Holds the "new" icon in the top-right corner; setData shows or hides it.
	 */
	private Table newImageTable;
	private Table priceImgTable;
	private Table priceLabelTable;
	private Table limitBgTable;
	private Table unlockBgTable;
	private Table itemBgTable;
	private Table lockedBgTable;
	
	private Label label_sells_for;
	private Label txt_sells_for;
	private Label label_exp;
	private Label txt_exp;
	/**
	 * Text inside the buy button: a formatted price, "Free", "Current", "Use" or "UNLOCK",
	 * depending on the setData branch taken.
	 */
	private Label txt_free_use;
	private Label inventoryLabel;
	private Label title;
	private Label lockedText;
	private Label limitText;
	private Image image;
	/**
	 * Kept from setImage so that getTexture can return it.
	 */
	private Texture texture;
	private Image buyPriceImg;
	private Button buyBtn;
	private Image newImg;
	private Image lockedImg;
	
	private Stack maintableStack;
	private Stack contentTableStack;
	private Stack limitTableStack;
	private Stack lockedTableStack;
	/**
	 * Root layer: maintableStack first, then lockedTableStack, so the locked overlay draws over
	 * the whole card.
	 */
	private Stack stack;
	
	private UserData userData = null;
	private FlingerItemData data;
	/**
	 * Position reported to shopDialog.itemIsInvisible when the card leaves the screen.
	 */
	private int itemNumber;
	private int itemDataIndex;
	private String curCategory ;
	/**
	 * Set true by setImage once a picture has been added.
	 */
	public boolean imgLoaded = false;
	public boolean imgLoading = false;
	
	private float SHOP_MINI_TABLET_DIAGONAL = 7.0f;
	/**
	 * Computed once at class load from the UI stage height, so the stage must exist by then; for a
	 * 720 px stage the icon is 50.4 px square.
	 */
	private static final float NEW_ICON_SIZE = SimpleScreen.uiStage.getHeight()*0.07f;
	/**
	 * Result of the last on-screen check; it starts true, so the first off-screen check fires the
	 * callback.
	 */
	private boolean isVisible = true;
	/**
	 * Shrinks fonts and the picture on devices whose diagonal exceeds 7.0; for example, the title
	 * scale becomes 0.8 × 0.7 = 0.56 instead of 0.7.
	 */
	private static final float deviceCoef = Global.DEVICE_DIAGONAL > 7.0f ? 0.8f : 1.0f;
	private static final int LIMIT_CONTAINER_PAD_TOP = 60;

	public FlingerItemGDX(String curCategory)
	{
		this.curCategory = curCategory;
		stack = new Stack();
		maintableStack = new Stack();
		contentTableStack = new Stack();
		limitTableStack = new Stack();
		lockedTableStack = new Stack();
		
		mainTable = new Table();
		lockedTable = new Table();
		genesTable = new Table(GameScreen.uiStage.frismoSkin);
		contentTable = new Table();
		expTable = new Table();
		sellsForTable = new Table();
		
		limitTable = new Table();
		
		imageTable = new Table();
		newImageTable = new Table();
		priceImgTable = new Table();
		priceLabelTable = new Table();
		limitBgTable = new Table();
		
		unlockBgTable = new Table();

		itemBgTable = new Table();
		lockedBgTable = new Table();
		
		// The detail labels use the skin's darkBrown color; their initial texts are overwritten by
		// setData.
		label_sells_for = new Label("Sells For: ", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_sells_for = new Label("txt_sells_for", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		label_exp = new Label("Exp: ", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_exp = new Label("txt_exp", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_free_use = new Label("txt_free_use", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		
		inventoryLabel = new Label("Use", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		title = new Label("title", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		lockedText = new Label("locked text", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		limitText = new Label("limit", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		buyPriceImg = new Image();
		newImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/new-icon"));
		
		lockedImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/lock"));
		buyBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));
		
		// Scales multiply deviceCoef: on a large device, detail labels use 0.8 × 0.6 = 0.48.
		title.setFontScale(deviceCoef*0.7f);
		label_sells_for.setFontScale(deviceCoef*0.6f);
		txt_sells_for.setFontScale(deviceCoef*0.6f);
		label_exp.setFontScale(deviceCoef*0.6f);
		txt_exp.setFontScale(deviceCoef*0.6f);
		txt_free_use.setFontScale(deviceCoef*0.6f);
		inventoryLabel.setFontScale(deviceCoef*0.7f);
		lockedText.setFontScale(deviceCoef*0.6f);
		limitText.setFontScale(deviceCoef*0.6f);
		// Pins the new icon top-right as a fixed NEW_ICON_SIZE square.
		newImageTable.add(newImg).expand().fill().width(NEW_ICON_SIZE).height(NEW_ICON_SIZE).right().top().padTop(SimpleScreen.uiStage.getHeight()*0.001f);
		// The root stack is the card's only cell; every other widget hangs from it.
		add(stack).expand().fill();
		maintableStack.add(mainTable);
		maintableStack.add(newImageTable);
		
		// The limit badge sits at the top right; its size is taken from itemBgTable and its
		// padding from contentTable.
		limitTable.add(limitText).expand().fill().right().width(Value.percentWidth(0.3f, itemBgTable)).height(Value.percentHeight(0.13f, itemBgTable)).top().padTop(Value.percentHeight(0.13f, contentTable)).padRight(Value.percentWidth(0.05f, contentTable));
		limitTableStack.add(limitTable);
		
		limitText.setAlignment(Align.center);
		
		// The background image spans this card's width and contentTable's height.
		itemBgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_SHOP_ITEM))).fill().expand().width(Value.percentWidth(1.0f, this)).height(Value.percentHeight(1.0f, contentTable));
		// Stack children draw in insertion order: background, picture, text, then limit badge on
		// top.
		contentTableStack.add(itemBgTable);
		contentTableStack.add(imageTable);
		contentTableStack.add(contentTable);
		contentTableStack.add(limitTableStack);
		
		imageTable.setSize(getWidth(), getHeight());
		
		stack.add(maintableStack);
		stack.add(lockedTableStack);
		
		// mainTable's single cell is as tall as the card.
		mainTable.add(contentTableStack).fillX().expandX().height(Value.percentHeight(1.0f, this));
	
		expTable.add(label_exp);
		expTable.add(txt_exp);
		
		sellsForTable.add(label_sells_for);
		sellsForTable.add(txt_sells_for);
		
		// The price icon is a square 70% of the button's height; the button itself is split 30/70
		// between the icon cell and the price text.
		priceImgTable.add(buyPriceImg).fillX().expandX().width(Value.percentHeight(0.7f, buyBtn)).height(Value.percentHeight(0.7f, buyBtn)).padLeft(5);
		buyBtn.add(priceImgTable).fillX().expandX().width(Value.percentWidth(0.3f, buyBtn));
		buyBtn.add(priceLabelTable).fillX().expandX().width(Value.percentWidth(0.7f, buyBtn));
		priceLabelTable.add(txt_free_use);
		
		// Local table with a cover background, holding the sells-for row above the exp row.
		Table textTable = new Table(GameScreen.uiStage.frismoSkin);
		textTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_SHOP_ITEM_IMG_COVER));
		textTable.add(sellsForTable).fillX().expandX().height(Value.percentHeight(0.07f, contentTable)).padBottom(Value.percentHeight(0.03f, contentTable)).colspan(2).row();
		textTable.add(expTable).fillX().expandX().height(Value.percentHeight(0.07f, contentTable)).width(Value.percentWidth(1f, contentTable)).colspan(2).padBottom(Value.percentWidth(0.02f, contentTable)).row();
		
		// Content rows from top to bottom: title, genes, text block and buy button; colspan 2
		// keeps them full width.
		contentTable.add(title).expand().fill().top().padTop(Value.percentHeight(0.05f, contentTable)).height(Value.percentHeight(0.05f, contentTable)).colspan(2).row();
		// A negative top pad of 8% of contentTable height pulls the gene row up toward the title.
		contentTable.add(genesTable).expand().fill().left().top().height(Value.percentHeight(0.1f, contentTable)).width(Value.percentHeight(0.2f, contentTable)).padLeft(Value.percentHeight(0.02f, contentTable)).padTop(Value.percentHeight(-0.08f, contentTable)).row();		
		contentTable.add(textTable).fill().expand().top().height(Value.percentHeight(0.14f, contentTable)).width(Value.percentWidth(0.95f, contentTable)).padTop(Value.percentHeight(0.2f, contentTable)).colspan(2).row();
		contentTable.add(buyBtn).fillX().expandX().height(Value.percentHeight(0.18f, contentTable)).width(Value.percentWidth(0.8f, contentTable)).colspan(2).padBottom(Value.percentHeight(0.05f, contentTable));
		
		
		// Banner behind lockedText on the locked overlay.
		unlockBgTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable("android/unlock-label"));
		unlockBgTable.add(lockedText).expandX().fillX();
		
		// Locked background, bottom-aligned and sized like the normal item background.
		lockedBgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_SHOP_ITEM_LOCKED))).fill().expand().width(Value.percentWidth(1.0f, this)).height(Value.percentHeight(1.0f, contentTable)).bottom();
		lockedTableStack.add(lockedBgTable);
		lockedTableStack.add(lockedTable);
		
		// Lock icon: 40% of the card width wide and 45% of the card width tall.
		lockedTable.add(lockedImg).width(Value.percentWidth(0.4f, this)).height(Value.percentWidth(0.45f, this)).padTop(Value.percentHeight(0.2f, contentTable)).row();
		lockedTable.add(unlockBgTable).padTop(Value.percentHeight(0.05f, contentTable));
		
		lockedText.setAlignment(Align.center);
		title.setAlignment(Align.center);
		title.setWrap(true);
	
		// Both overlays start hidden; setData reveals them when needed.
		lockedTableStack.setVisible(false);
		limitTableStack.setVisible(false);
		// With false, no branch runs, so debug outlines stay off; passing true outlines this card
		// and six inner tables.
		enableDebug(false);
	}
	
	public Image getImage()
	{
		return image;
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
	}
	/**
	 * Returns early while the width is 0, that is, before layout. The x position is shifted by the
	 * parent's x only. The dialog is told only on a change from visible to invisible. Example:
	 * stage width 1280, card x −300, parent x 0, width 250 gives −50 < 0, so the card is off
	 * screen and itemIsInvisible(itemNumber) fires once. A parent and a shopDialog must be set.
	 */
	private void updateVisibility(){
		if(getWidth()==0){
			return;
		}
		Vector2 vec = new Vector2(this.getX(), this.getY());
		vec.x+=getParent().getX();
		// on screen when any part of the item lies within the stage width
		boolean z = (vec.x+getWidth()>=0)&&(vec.x<GameScreen.uiStage.getWidth());
		if(isVisible&&!z){
			shopDialog.itemIsInvisible(itemNumber);
		}
		isVisible = z;
	}

	/**
	 * Only switches debug on; false leaves the current debug state as it is.
	 */
	public void enableDebug(boolean isEnabled)
	{
		if(isEnabled)
		{
			debug();
			debugTable();
			mainTable.debug();
			mainTable.debugTable();
			lockedTable.debug();
			lockedTable.debugTable();
			genesTable.debug();
			genesTable.debugTable();
			contentTable.debug();
			contentTable.debugTable();
			expTable.debug();
			expTable.debugTable();
			sellsForTable.debug();
			sellsForTable.debugTable();			
			limitTable.debug();
			limitTable.debugTable();
		}
	}
	
	/**
	 * Clears the row, sets the brown background and adds one badge per gene in list order. Each
	 * badge is a square 70% of genesTable's height. An empty list leaves only the background.
	 */
	public void setCreatureGeneImages(ShopBirdData itmDataBird) throws FileNotFoundException{
		clearGenesTable();
		genesTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));

		for(int i=0; i<itmDataBird.creatureGeneList.size(); i++){
			TextureRegion badgeTexture = GameScreen.roInstance.getGeneTexture(itmDataBird.creatureGeneList.get(i));
			Image badgeImg = new Image(badgeTexture);
			
			genesTable.add(badgeImg).width(Value.percentHeight(0.7f, genesTable)).height(Value.percentHeight(0.7f, genesTable)).padTop(0);
		}
	}
	
	/**
	 * Guards calls made before the table exists.
	 */
	public void clearGenesTable(){
		if(genesTable!=null){
			genesTable.clear();
		}
	}
	
	/**
	 * Same layout as the bird version, but with the single gene of a habitat item.
	 */
	public void setHabitatGeneImages(ShopItemData shopItemData) throws FileNotFoundException{
		clearGenesTable();
		genesTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));

		TextureRegion badgeTexture = GameScreen.roInstance.getGeneTexture(shopItemData.getCreatureGene());
		Image badgeImg = new Image(badgeTexture);
		
		genesTable.add(badgeImg).width(Value.percentHeight(0.7f, genesTable)).height(Value.percentHeight(0.7f, genesTable)).padTop(0);
	}
	
	/**
	 * Same badge row, built from an owned creature's gene list.
	 */
	public void setInventoryCreatureGeneImages(CreatureData creatureData) throws FileNotFoundException{
		clearGenesTable();
		genesTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
		for(int i=0; i<creatureData.creatureGeneList.size(); i++){
			TextureRegion badgeTexture = GameScreen.roInstance.getGeneTexture(creatureData.creatureGeneList.get(i));
			Image badgeImg = new Image(badgeTexture);
			
			genesTable.add(badgeImg).width(Value.percentHeight(0.7f, genesTable)).height(Value.percentHeight(0.7f, genesTable)).padTop(0);
		}
	}
	
	public void setData(FlingerItemData pData)
	{
		data = pData;
		
		// Olympus-world birds get a button holding only the price label, without the coin or
		// diamond icon cell.
		if(data instanceof ShopBirdData)
		{
			if (((ShopBirdData) data).getWorldType().equals(CageData.WORLD_TYPE_OLYMP))
			{
				buyBtn.clear();
				buyBtn.add(priceLabelTable).fillX().expandX();
			}
		}
				
		// Cached for the theme and level checks below.
		userData = UserDataManager.$().userData;
		
		if (data instanceof ShopItemData)
		{
			ShopItemData shopItmData = (ShopItemData) pData;
			// Only habitat items show a gene badge; a missing texture is logged so the rest of the
			// card still fills.
			if(shopItmData.getType().equalsIgnoreCase("habitat")){
				try {
					setHabitatGeneImages(shopItmData);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
				}
			}
			title.setText(shopItmData.getName());
			// The new badge needs both the item flag and the config's enableNewTab.
			if(shopItmData.isNew() && UserDataManager.$().userData.configData.enableNewTab){
				newImageTable.setVisible(true);
			}else{
				newImageTable.setVisible(false);
			}
			
			// Price display: coins only gives the coin icon and the coin amount (feather 0, price
			// 1500 gives the coin icon and formatNumber(1500)). Feathers only gives the diamond
			// icon and the feather count. Both zero gives no icon and "Current" or "Free". When
			// both are non-zero, no branch matches and the icon and text keep their previous
			// state.
			if (shopItmData.getBuyPriceFeather() == 0 && shopItmData.getPrice() != 0)
			{
				buyPriceImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
				buyPriceImg.setVisible(true);
				txt_free_use.setText(Utils.formatNumber(shopItmData.getPrice()));
			}
			else if (shopItmData.getBuyPriceFeather() != 0 && shopItmData.getPrice() == 0)
			{
				buyPriceImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
				buyPriceImg.setVisible(true);
				txt_free_use.setText(Utils.formatNumber(shopItmData.getBuyPriceFeather()));
			}
			else if (shopItmData.getBuyPriceFeather() == 0 && shopItmData.getPrice() == 0)
			{
				buyPriceImg.setVisible(false);
				if (userData.currentTheme.equalsIgnoreCase(shopItmData.getId()))
					txt_free_use.setText("Current");
				else
					txt_free_use.setText("Free");
			}
			
			// Level gate. For an item at level 12 and a user at level 8, the overlay shows
			// "Unlocks at \nLevel 12" and the buy button is hidden.
			if(shopItmData.getLevel()<=UserDataManager.$().userData.level){
				lockedTableStack.setVisible(false);
				buyBtn.setVisible(true);
				title.setVisible(true);
				expTable.setVisible(true);
			}else{
				lockedTableStack.setVisible(true);
				buyBtn.setVisible(false);
				expTable.setVisible(false);
				lockedText.setText("Unlocks at \nLevel "+shopItmData.getLevel());
				txt_free_use.setText("UNLOCK");
			}

			// Background-category items always hide the buy button; owned ones set the text to
			// "Use", or to "Current" for the active theme.
			if(shopItmData.getCategory().equalsIgnoreCase("background")){
				buyBtn.setVisible(false);
				if(shopItmData.isHasItem()){
					buyBtn.setVisible(false);
					txt_free_use.setText("Use");
					if (userData.currentTheme.equalsIgnoreCase(shopItmData.getId()))
						txt_free_use.setText("Current");
				}
			}
			else
			{
				// The sells-for value is filled in, though the row is hidden a few lines below.
				txt_sells_for.setText(Utils.formatNumber(shopItmData.getSellPriceCoins()));
				
				// Exp comes from the first state's stateChangeExp; decorations, and items without
				// states, hide the exp row.
				if (!shopItmData.getType().equals(ItemData.TYPE_DECORATION) && shopItmData.getItemStates().size()!=0)
				{
					txt_exp.setText(Utils.formatNumber(shopItmData.getItemStates().get(0).stateChangeExp));
				}
				else
				{
					//this item not have exp
					expTable.setVisible(false);
				}
						
				sellsForTable.setVisible(false);
				
				// A per-item limit for the user's level takes precedence and counts this item id
				// in the current cage. Otherwise a category-wide limit counts items of that type.
				// The per-item path needs a numeric id, or Integer.parseInt throws.
				CageData cageData = UserDataManager.$().getUserCurCage();
				int itemLimitDataCount = 0;
				int cageCount = 0;
				if(shopItmData.getItemLimits().size()!=0 && shopItmData.getItemLimitCountByUserLevel(userData.level)!=null ){
					itemLimitDataCount = shopItmData.getItemLimitCountByUserLevel(userData.level).maxCount;
					cageCount = cageData.getItemCount(Integer.parseInt(shopItmData.getId()));
				}else if(ShopDataManager.$().getItemTypeLimitCountByUserLevel(shopItmData.getCategory(), userData.level)!=null){
					itemLimitDataCount = ShopDataManager.$().getItemTypeLimitCountByUserLevel(shopItmData.getCategory(), userData.level).maxCount;
					cageCount = cageData.getItemCountByType(shopItmData.getCategory());
				}
				
				
				// The badge shows placed/max only when the item is unlocked and a limit exists;
				// with 3 placed and a max of 5 it reads "3/5".
				if(userData.level>=shopItmData.getLevel() && itemLimitDataCount!=0){
					CharSequence textLimit = cageCount + "/" +itemLimitDataCount;
					title.setText(shopItmData.getName());
					limitText.setText(textLimit);
					limitTableStack.setVisible(true);
				}
			}
		}
		else if (data instanceof ShopBirdData)
		{
			// Gene failures are logged, so the card still gets its title and price.
			ShopBirdData shopBirdData = (ShopBirdData) pData;
			try {
				setCreatureGeneImages(shopBirdData);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
			}
			title.setText(shopBirdData.getTitle());	
			if(shopBirdData.isNew() && UserDataManager.$().userData.configData.enableNewTab){
				newImageTable.setVisible(true);
			}else{
				newImageTable.setVisible(false);
			}
			// Olympus birds show "UNLOCK" with no sells-for or exp rows. Other birds show a coin
			// or diamond price plus the sell value; no branch handles the free case.
			if (shopBirdData.getWorldType().equals(CageData.WORLD_TYPE_OLYMP))
			{
				buyBtn.setVisible(true);
				txt_free_use.setText("UNLOCK");
				
				sellsForTable.setVisible(false);
				expTable.setVisible(false);
			}
			else
			{
				if(shopBirdData.getBuyPriceFeather() == 0 && shopBirdData.getPrice() != 0)
				{
					buyPriceImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
					buyPriceImg.setVisible(true);
					txt_free_use.setText(Utils.formatNumber(shopBirdData.getPrice()));
					txt_sells_for.setText(Utils.formatNumber(shopBirdData.getSellPriceCoins()));
				}
				else if (shopBirdData.getBuyPriceFeather() != 0 && shopBirdData.getPrice() == 0)
				{
					buyPriceImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
					buyPriceImg.setVisible(true);
					txt_free_use.setText(Utils.formatNumber(shopBirdData.getBuyPriceFeather()));
					txt_sells_for.setText(Utils.formatNumber(shopBirdData.getSellPriceCoins()));
				}
			}

						
			// When unlocked, the exp row shows buyExp.
			if(shopBirdData.getLevel()<=UserDataManager.$().userData.level){
				lockedTableStack.setVisible(false);
				buyBtn.setVisible(true);
				title.setVisible(true);
				txt_exp.setText(Utils.formatNumber(shopBirdData.getBuyExp()));
				expTable.setVisible(true);

				// An Olympus bird already in the current cage at level 1 gets the locked
				// background with no icon or banner, and its buy button is hidden.
				if (shopBirdData.getWorldType().equals(CageData.WORLD_TYPE_OLYMP) && UserDataManager.$().getUserCurCage()
					.getCreatureCountByIdAndLevel(shopBirdData.getId(), 1) > 0)
				{
					lockedTableStack.setVisible(true);
					buyBtn.setVisible(false);
					lockedText.setText("");
					lockedImg.setVisible(false);
					unlockBgTable.setVisible(false);
				}
			}else{
				lockedTableStack.setVisible(true);
				buyBtn.setVisible(false);
				expTable.setVisible(false);
				lockedText.setText("Unlocks at \nLevel "+shopBirdData.getLevel());
				txt_free_use.setText("UNLOCK");
			}
			
		}
		else if (data instanceof CreatureData)
		{
			// Inventory creatures replace the exp row with a localized level label and the
			// upgradeLevel. The button text becomes inventoryLabel. Each call builds new labels.
			CreatureData creatureData = (CreatureData) pData;
			try {
				setInventoryCreatureGeneImages(creatureData);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
			}
			title.setText(creatureData.name);		
			newImageTable.setVisible(false);
			expTable.clear();
			Label label_level = new Label(LanguagesManager.getInstance().getString("creature_inventory_level"), new Label.LabelStyle(
					SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			Label label_level_number = new Label(" " + ((CreatureData)data).upgradeLevel, new Label.LabelStyle(
					SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			
			// These scales are not multiplied by deviceCoef.
			label_level.setFontScale(0.7f);
			label_level_number.setFontScale(0.7f);
			
			expTable.add(label_level);
			expTable.add(label_level_number);
			
			sellsForTable.setVisible(false);
			buyBtn.setVisible(true);
			// Swaps the price text for the "Use" label inside the button.
			priceLabelTable.clear();
			priceLabelTable.add(inventoryLabel).expand().fill().width(Value.percentWidth(0.5f, contentTable)).height(Value.percentHeight(1.0f, contentTable)).padLeft(Value.percentWidth(0.2f, contentTable));	
		}		
	}
	
	public FlingerItemData getFlingerItemData(){
		return data;
	}
	
	/**
	 * Linear filtering smooths the texture when it is scaled. Each call adds another cell to
	 * imageTable. The picture is a square deviceCoef × 0.55 of imageTable's width (0.44 on large
	 * devices), padded 17% of that width from the top.
	 */
	public void setImage(Texture texture)
	{
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		image = new Image(texture);
		this.texture = texture;
		
		float coef = 0.55f;
		if (!curCategory.equals("category.creatures") && !curCategory.equals("category.inventory"))
			coef = 0.55f;
		
		imageTable.add(image).expand().fill().width(Value.percentWidth(deviceCoef*coef, imageTable)).height(Value.percentWidth(deviceCoef*coef, imageTable)).top().padTop(Value.percentWidth(0.17f, imageTable));
		imgLoaded = true;
		
		// Also pushes the texture to the dialog's alert when that alert is open.
		if(shopDialog!=null && shopDialog.alertDialog!=null && shopDialog.alertDialog.isShowing()){
			shopDialog.alertDialog.setImage(texture);
		}
	}
	
	public int getItemNumber()
	{
		return itemNumber;
	}
	
	public void setItemNumber(int itemNumber)
	{
		this.itemNumber = itemNumber;
	}

	public int getItemDataIndex()
	{
		return itemDataIndex;
	}
	
	public void setItemDataIndex(int itemDataIndex)
	{
		this.itemDataIndex = itemDataIndex;
	}
	
	public void setShopDialog(ShopDialog shopDialog)
	{
		this.shopDialog = shopDialog;
	}
	
	/**
	 * Overrides Actor.isVisible, so callers get the on-screen flag from the last check, not the
	 * flag set by setVisible.
	 */
	public boolean isVisible(){
		return isVisible;
	}
	
	public Texture getTexture()
	{
		return texture;
	}
	
	public Button getBuyBtn()
	{
		return buyBtn;
	}
	
	/**
	 * Replaces only the field; the button already placed in the layout stays where it is.
	 */
	public void setBuyBtn(Button buyBtn){
		this.buyBtn = buyBtn;
	}
	
	/**
	 * Downloads a shop picture into an external cache when it is missing there, then adds it to
	 * the outer card's imageTable on the render thread.
	 */
	public class DownloadIfNotExistImagesTask extends AsyncTask<String, Image> {

		private Image img = null;
		private boolean isLoaded = false;
		@Override
		protected Image doInBackground(String... url) {   
	    	// The first argument is the source path; the cache path keeps its file name and parent
	    	// directory under a fixed external folder.
	    	String filePath = url[0];
	    	final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/"+Utils.getFileNameWithParentDir(filePath);
	    	File imgFile;
	  
			try {
				imgFile = DataLoader.downloadIfNotExist(filePath, fileRelativePath, null);
				new FileHandle(imgFile);
				// Textures need the GL thread, so creation is posted. img is set only when the
				// runnable runs, which may be after doInBackground has returned.
				Gdx.app.postRunnable(new Runnable(){
					public void run(){
						img = new Image(new Texture(Gdx.files.external(fileRelativePath)));
						isLoaded = true;
						image = img;
						imageTable.add(image).width(Value.percentHeight(FlingerItemGDX.deviceCoef*1.0f, contentTable)).height(Value.percentHeight(FlingerItemGDX.deviceCoef*1.0f, contentTable)).center();
					}
					
				});		
			} catch (Exception e) {
				e.printStackTrace();
				
				// On failure, the outer image is given the skin drawable "uiShop".
				image.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable("uiShop"));
			}
			
			
			return img;
		}
		
		@Override
        protected void onPostExecute(final Image result) {
            // Acts only after the posted runnable has produced an image.
            if (result != null && isLoaded) {
            	Gdx.app.postRunnable(new Runnable(){
					public void run(){
						image = result;
					}
            	});
            	 
            }
        }
	}

}
