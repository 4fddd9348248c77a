/*
 * Binds one shop or inventory entry to a card layout whose child views already exist under this
 * RelativeLayout, located by id. setData stores the entry and branches on its runtime type
 * (ShopItem, ShopBird or CreatureData). Each branch fills in the name, the icons, the price or
 * free/current/use text, the lock state, and gene icons read from PNG files under external
 * storage. The main picture is held through a SoftReference, and the public bitmapLoaded and
 * bitmapPending flags are shared with outside code. setBitmap, showBitmap and refreshBitmap keep
 * that picture, those flags and the ImageView consistent. An inner AsyncTask downloads a picture
 * into a cache file, decodes it off the UI thread and applies it with the same flag updates as
 * showBitmap.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.android.game.isogame.IsoGame;
import com.calnoria.olympusgame.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

import myobfuscated.manager.GameData;
import myobfuscated.manager.LimitManager;
import myobfuscated.model.Constants;
import myobfuscated.model.CreatureData;
import myobfuscated.model.Inventory;
import myobfuscated.model.LevelData;
import myobfuscated.model.Player;
import myobfuscated.model.ShopBird;
import myobfuscated.model.ShopItem;
import myobfuscated.net.FileDownloader;
import myobfuscated.push.PushRegistrar;
import myobfuscated.util.Fonts;
import myobfuscated.util.ItemView;
import myobfuscated.util.ScreenInfo;
import myobfuscated.util.Utils;

/**
 * Implements ItemView so it can be handed to code that works with that interface; nothing in this
 * class inflates a layout, so every findViewById lookup assumes the ids such as imgItem,
 * geneContainerItem and btnBuy are already present in the hierarchy.
 */
public class FlingerItem extends RelativeLayout implements ItemView {
	private ImageView geneImage;
	private LinearLayout geneContainer;
	private Player playerState = null;
	private TextView sellsForLabel, sellsForText, expLabel, expText, freeUseText, imageNameText;
	/**
	 * Nothing in this class sets bitmapPending to true; showBitmap and applyBitmap set it false
	 * and bitmapLoaded true once a picture lands, and refreshBitmap clears bitmapLoaded when the
	 * soft reference has been emptied.
	 */
	public boolean bitmapLoaded = false, bitmapPending = false;
	/**
	 * A soft reference lets the garbage collector reclaim the main picture under memory pressure;
	 * isBitmapMissing treats a never-set reference and a cleared one alike.
	 */
	private SoftReference<Bitmap> bitmapRef;
	FlingerItemData data;
	/**
	 * Starts true and is only read and written through the two accessors below; no binding logic
	 * in this class consults it.
	 */
	private boolean templateFlag = true;
	/**
	 * clearBitmap resets this to null; no code in this class creates or starts the task.
	 */
	FlingerItemImageTask imageTask;
	Context context;
	/**
	 * Caches six text views and gives the labels the label font and the values the value font,
	 * both bold; the two-argument constructor only stores the context and skips these lookups.
	 */
	public FlingerItem(Context context) {
		super(context);
		attachContext(context);	
		sellsForLabel = (TextView)this.findViewById(R.id.label_sells_for);
		sellsForText = (TextView)this.findViewById(R.id.txt_sells_for);
		expLabel = (TextView)this.findViewById(R.id.label_exp);
		expText = (TextView)this.findViewById(R.id.txt_exp);
		freeUseText = (TextView)this.findViewById(R.id.txt_free_use);
		imageNameText = (TextView)this.findViewById(R.id.txtImageName);
		sellsForLabel.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
		sellsForText.setTypeface(Fonts.getValueFont(context),Typeface.BOLD);
		expLabel.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
		expText.setTypeface(Fonts.getValueFont(context),Typeface.BOLD);
		freeUseText.setTypeface(Fonts.getValueFont(context),Typeface.BOLD);
		imageNameText.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
	}

    public FlingerItem(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        attachContext(context);
    }
   
    /**
     * The stored context is used to build gene ImageViews, fetch fonts and read string resources
     * in setData.
     */
    private void attachContext(Context context){this.context=context;}
    
    /**
     * A missing file surfaces as FileNotFoundException from the stream constructor, which callers
     * rely on; close runs in finally so the stream is released whether decoding returns or throws,
     * and a close failure is only printed.
     */
    private static Bitmap decodeFileStream(File file) throws FileNotFoundException {
    	FileInputStream in = new FileInputStream(file);
    	try {
    		// BitmapFactory returns null rather than throwing when the bytes are not a decodable
    		// image, so callers may receive a null bitmap.
    		return BitmapFactory.decodeStream(in);
    	} finally {
    		try { in.close(); } catch (IOException e) { e.printStackTrace(); }
    	}
    }
    
    /**
     * Plain setter for templateFlag, kept under its existing name.
     */
    public void setTempaleFlag(boolean flag){
    	this.templateFlag =  flag;
    }
    
    public boolean getTempaleFlag(){
    	return templateFlag;
    }
    
    /**
     * Each gene id maps to one file, so genes [3, 7] load gene_3.png then gene_7.png in list
     * order; if a file is missing, the exception stops the loop and the icons added before it stay
     * in the container.
     */
    public void setCreatureGeneImages(ShopBird creatureData) throws FileNotFoundException {
		// load one cached gene icon per gene of the creature
    	this.geneContainer = (LinearLayout) this.findViewById(R.id.geneContainerItem);
    	// Clearing first keeps icons from a previous binding from piling up when the same view is
    	// given new data.
    	this.geneContainer.removeAllViewsInLayout();
    	Bitmap bmp;
		for(int x = 0 ; x < creatureData.genes.size();x++){
			geneImage = new ImageView(context);
			geneImage.setAdjustViewBounds(true);
			// Size caps are applied only when screenSize[0] equals 320 or 480; any other value
			// leaves just adjustViewBounds, so the icon keeps its natural size.
			if(ScreenInfo.screenSize[0] == 320){
				geneImage.setMaxWidth(35);
				geneImage.setMaxHeight(25);
			}
			else if(ScreenInfo.screenSize[0] == 480){
				geneImage.setMaxWidth(50);
				geneImage.setMaxHeight(45);
				
			}
			// The id is concatenated as is beneath the external storage root, so gene id 12
			// resolves to the cache folder's gene_12.png.
			String imageUrl = "/Android/data/com.calnoria.olympusgame/.cache/gene/flinger_item/gene_"+ creatureData.genes.get(x)+ ".png";
			
			String fullPath = Environment.getExternalStorageDirectory() + imageUrl;
			File file = new File (fullPath);
			bmp = decodeFileStream(file);
			geneImage.setImageBitmap(bmp);
			this.geneContainer.addView(geneImage);
		}
		
	}
    
    /**
     * Habitat variant: exactly one icon, taken from getGeneId, with the same sizing and path rule
     * as the creature variant; setData calls it only for items whose type equals "habitat"
     * ignoring case.
     */
    public void setHabitatGeneImages(ShopItem data) throws FileNotFoundException{
    	this.geneContainer = (LinearLayout) this.findViewById(R.id.geneContainerItem);
    	this.geneContainer.removeAllViewsInLayout();
    	Bitmap bmp;
    	geneImage = new ImageView(context);
		geneImage.setAdjustViewBounds(true);
		if(ScreenInfo.screenSize[0] == 320){
			geneImage.setMaxWidth(35);
			geneImage.setMaxHeight(25);
		}
		else if(ScreenInfo.screenSize[0] == 480){
			geneImage.setMaxWidth(50);
			geneImage.setMaxHeight(45);
			
		}
		String imageUrl = "/Android/data/com.calnoria.olympusgame/.cache/gene/flinger_item/gene_"+ data.getGeneId()+ ".png";
		
		String fullPath = Environment.getExternalStorageDirectory() + imageUrl;
		File file = new File (fullPath);
		bmp = decodeFileStream(file);
		geneImage.setImageBitmap(bmp);
		Log.d("asata", ""+data.getType());
		this.geneContainer.addView(geneImage);
		
    }
    
    
	/**
	 * Same per-gene loop as setCreatureGeneImages but reads the genes list of an inventory
	 * CreatureData.
	 */
	public void setInventoryCreatureGeneImages(CreatureData data) throws FileNotFoundException{
		this.geneContainer = (LinearLayout) this.findViewById(R.id.geneContainerItem);
    	this.geneContainer.removeAllViewsInLayout();
    	Bitmap bmp;
				for(int x = 0 ; x < data.genes.size();x++){
					geneImage = new ImageView(context);
					geneImage.setAdjustViewBounds(true);
					if(ScreenInfo.screenSize[0] == 320){
						geneImage.setMaxWidth(35);
						geneImage.setMaxHeight(25);
					}
					else if(ScreenInfo.screenSize[0] == 480){
						geneImage.setMaxWidth(50);
				    	geneImage.setMaxHeight(45);
						
					}
					String imageUrl = "/Android/data/com.calnoria.olympusgame/.cache/gene/flinger_item/gene_"+ data.genes.get(x)+ ".png";
					
					String fullPath = Environment.getExternalStorageDirectory() + imageUrl;
					File file = new File (fullPath);
					bmp = decodeFileStream(file);
					geneImage.setImageBitmap(bmp);
					this.geneContainer.addView(geneImage);
				}
	}
	
	
	/**
	 * Stores the entry and the current player, then takes one of three type branches; an entry of
	 * any other FlingerItemData type is stored but changes no view.
	 */
	public void setData(FlingerItemData data) {
		this.data = data;
		this.playerState = GameData.getInstance().player;
		// ShopItem is tested before ShopBird and CreatureData; each instanceof test selects
		// exactly one branch.
		if (this.data instanceof ShopItem) {
			ShopItem mData = (ShopItem) data;
			if (mData.getType().equalsIgnoreCase("habitat")){
				// A missing gene file is printed and reported through PushRegistrar, and binding
				// continues with the rest of the card.
				try{
					setHabitatGeneImages(mData);
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
					PushRegistrar.reportError("Exception in FlingerItem setHabitatGeneImages: " + Utils.stackTraceToString(e));
				}
			}
			
			TextView txtName = (TextView) this.findViewById(R.id.txtImageName);
			txtName.setText(mData.getName());	
			txtName.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
			if(mData.isSpecial())
				this.findViewById(R.id.special_icon).setVisibility(View.VISIBLE);
			else
				this.findViewById(R.id.special_icon).setVisibility(View.INVISIBLE);	
			// The new-icon badge needs both the item's isNew flag and the player's showNewIcons
			// setting; it uses GONE so it frees its space, while the special icon uses INVISIBLE
			// and keeps its space.
			if(mData.isNew() && GameData.getInstance().player.settings.showNewIcons)
				this.findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
			else
				this.findViewById(R.id.new_icon).setVisibility(View.GONE);
			// Exactly one nonzero currency picks the coin or bone drawable and shows that price,
			// e.g. bone 0 and coin 250 shows the coin icon with 250 formatted; both zero hides the
			// buy button; both nonzero matches no branch and leaves these views as they were.
			if(mData.getBonePrice() == 0 && mData.getCoinPrice() != 0)
			{
				this.findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.pet_coin);
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.txt_free_use)).setText("");
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				TextView itemPriceText = (TextView)this.findViewById(R.id.item_price);		
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				itemPriceText.setVisibility(View.VISIBLE);
				itemPriceText.setText(Utils.formatNumber(mData.getCoinPrice()));
			}
			else if(mData.getBonePrice() != 0 && mData.getCoinPrice()== 0){
				this.findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.bone);
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.txt_free_use)).setText("");
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				TextView itemPriceText = (TextView)this.findViewById(R.id.item_price);
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				itemPriceText.setVisibility(View.VISIBLE);
				itemPriceText.setText(Utils.formatNumber(mData.getBonePrice()));
			}
			else if(mData.getBonePrice() == 0 && mData.getCoinPrice()== 0){
				this.findViewById(R.id.btnBuy).setVisibility(View.GONE);
				TextView item_free_use = (TextView)this.findViewById(R.id.txt_free_use);
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				((TextView)this.findViewById(R.id.item_price)).setText("");
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				// A free item shows the "current" text when its id matches the player's
				// currentItemId ignoring case, and "free" otherwise.
				if(playerState.currentItemId.equalsIgnoreCase(mData.getId())){
					item_free_use.setText(this.context.getText(R.string.current));
				}
				else {
					item_free_use.setText(this.context.getText(R.string.free));
				}
			}
			
			// Unlocked when the unlock level is at most the player level, so unlock level 5 at
			// player level 5 is unlocked; otherwise the lock art, the "unlocks at 5" text and the
			// "unlock" text replace the price views.
			if(mData.getUnlockLevel() <= GameData.getInstance().player.level)
			{	
				this.findViewById(R.id.locked_item_bg).setVisibility(View.GONE);
				((ImageView) this.findViewById(R.id.lock_img)).setVisibility(View.GONE);
				this.findViewById(R.id.unlock_label_layout).setVisibility(View.GONE);
				this.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
				this.findViewById(R.id.txtImageName).setVisibility(View.VISIBLE);
				this.findViewById(R.id.price_exp_layout).setVisibility(View.VISIBLE);
				
			}
			else
			{
				((ImageView) this.findViewById(R.id.lock_img)).setBackgroundResource(R.drawable.lock);
				this.findViewById(R.id.locked_item_bg).setVisibility(View.VISIBLE);
				this.findViewById(R.id.unlock_label_layout).setVisibility(View.VISIBLE);
				this.findViewById(R.id.price_layout).setVisibility(View.GONE);
				this.findViewById(R.id.price_exp_layout).setVisibility(View.GONE);
				TextView unlock_level = (TextView) this.findViewById(R.id.txt_unlock_level);
				unlock_level.setTypeface(Fonts.getLabelFont(context));
				unlock_level.setText(this.context.getString(R.string.unlocks_at) + " " + mData.getUnlockLevel());
				TextView unlock_free = (TextView) this.findViewById(R.id.txt_free_use);
				((TextView) this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				unlock_free.setText(this.context.getString(R.string.unlock));
				unlock_free.setTypeface(Fonts.getValueFont(context));
				((TextView)this.findViewById(R.id.item_price)).setVisibility(View.INVISIBLE);
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				this.findViewById(R.id.btnBuy).setVisibility(View.GONE);
			}
			// The background category runs after the price and lock steps, so its text overrides
			// theirs: an owned background shows "use", or "current" when it is the player's
			// current item.
			if(mData.getCategory().equalsIgnoreCase("background")){
				this.findViewById(R.id.price_exp_layout).setVisibility(View.GONE);
				if(mData.isOwned()){
					this.findViewById(R.id.btnBuy).setVisibility(View.GONE);
					((TextView)this.findViewById(R.id.item_price)).setText("");
					((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
					TextView item_free_use = (TextView)this.findViewById(R.id.txt_free_use);				
					((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
					item_free_use.setTypeface(Fonts.getValueFont(context));
					item_free_use.setText(this.context.getText(R.string.use));				
					if(playerState.currentItemId.equalsIgnoreCase(mData.getId())){
						
						TextView current_free_use = (TextView)this.findViewById(R.id.txt_free_use);				
						((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
						current_free_use.setTypeface(Fonts.getValueFont(context));
						current_free_use.setText(this.context.getText(R.string.current));
					}
					
				}
			}
			else
			{
				// For non-background items the sells-for label and value are filled, then hidden a
				// few lines below, so only the experience and limit rows remain visible.
				TextView sellsForLabel = (TextView)this.findViewById(R.id.label_sells_for);
				sellsForLabel.setTypeface(null , Typeface.BOLD);
				sellsForLabel.setTypeface(Fonts.getLabelFont(context));
				sellsForLabel.setText(R.string.sells_for);
				TextView expLabel = (TextView)this.findViewById(R.id.label_exp);
				expLabel.setTypeface(null , Typeface.BOLD);
				expLabel.setTypeface(Fonts.getLabelFont(context));
				expLabel.setText(R.string.exp);
				TextView sellsForText = (TextView)this.findViewById(R.id.txt_sells_for);
				sellsForText.setTypeface(null , Typeface.BOLD);
				sellsForText.setTypeface(Fonts.getValueFont(context));
				sellsForText.setText(Utils.formatNumber(mData.getSellPrice()));
				TextView expText = (TextView)this.findViewById(R.id.txt_exp);
				expText.setTypeface(null , Typeface.BOLD);
				expText.setTypeface(Fonts.getValueFont(context));
				// Experience is hidden when the type is TYPE_NO_EXP or there is no level data;
				// otherwise the first LevelData's experience is shown.
				if(mData.getType().equals(Constants.TYPE_NO_EXP) || mData.getLevelData().size() == 0){
					this.findViewById(R.id.txt_exp).setVisibility(View.GONE);
					this.findViewById(R.id.label_exp).setVisibility(View.GONE);
				}
				else
					expText.setText(Utils.formatNumber(((LevelData) mData.getLevelData().get(0)).experience));				
				
				this.findViewById(R.id.label_sells_for).setVisibility(View.GONE);
				this.findViewById(R.id.txt_sells_for).setVisibility(View.GONE);
				
				// The limit comes from the item's own limit for the player level, counted by this
				// item's id parsed as an integer; failing that, from LimitManager's category
				// limit, counted per category; failing both, limit stays 0.
				int limit = 0;
				int current = 0;
				Inventory tracker = GameData.getInstance().getInventory();
				if(mData.getLimits().size() != 0 && mData.getLimit(playerState.level) != null){
					limit = mData.getLimit(playerState.level).limit; 
					current = tracker.getItemCount(Integer.parseInt(mData.getId()));
				}
				else if(LimitManager.getInstance().getLimit(mData.getCategory(), playerState.level) != null){
					limit = LimitManager.getInstance().getLimit(mData.getCategory(), playerState.level).limit;
					current = tracker.getCategoryCount(mData.getCategory());
				}
				// A zero limit means none was found, so the counter is shown only for unlocked
				// items with a real limit, e.g. 2 owned of 5 reads "2/5".
				if((playerState.level >= mData.getUnlockLevel()) && (limit != 0)){
					
					// Set the limit to the limit text
					String text = current+"/"+limit;
					((TextView)this.findViewById(R.id.txtImageName)).setText(mData.getName());
					((TextView)this.findViewById(R.id.limitTxt)).setText(text);
					((TextView)this.findViewById(R.id.limitTxt)).setTypeface(Fonts.getValueFont(context));
					((RelativeLayout)this.findViewById(R.id.textlimitContainer)).setVisibility(View.VISIBLE);
					
				}
				else
					((RelativeLayout)this.findViewById(R.id.textlimitContainer)).setVisibility(View.GONE);
			}
		} else if (this.data instanceof ShopBird) {
			// Gene icons load first; a missing file is reported and binding goes on.
			ShopBird sData = (ShopBird) data;
			try {
				setCreatureGeneImages(sData);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				PushRegistrar.reportError("Exception in FlingerItem setCreatureGeneImages: " + Utils.stackTraceToString(e));
			}
			
			TextView txtName = (TextView) this.findViewById(R.id.txtImageName);
			txtName.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
			txtName.setText(sData.getName());
			if(sData.isSpecial())
				this.findViewById(R.id.special_icon).setVisibility(View.VISIBLE);
			else
				this.findViewById(R.id.special_icon).setVisibility(View.INVISIBLE);	
			if(sData.isNew() && GameData.getInstance().player.settings.showNewIcons)			
				this.findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
			else
				this.findViewById(R.id.new_icon).setVisibility(View.GONE);
			
			// Unlockable status takes precedence over prices: the buy button shows the "unlock"
			// text instead of an amount; the coin and bone cases match the ShopItem rules and also
			// fill the sells-for row, and both-zero has no branch here.
			if(sData.getStatus().equals(Inventory.STATUS_UNLOCKABLE)){
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.txt_free_use)).setText("");
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));				
				((TextView)this.findViewById(R.id.txt_free_use)).setVisibility(View.GONE);
				TextView itemPriceText = (TextView)this.findViewById(R.id.item_price);		
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				itemPriceText.setVisibility(View.VISIBLE);
				itemPriceText.setTypeface(Fonts.getValueFont(context));
				itemPriceText.setText(R.string.unlock);
				((TextView)this.findViewById(R.id.label_sells_for)).setVisibility(View.GONE);
				
			}
			else if(sData.getBonePrice() == 0 && sData.getCoinPrice() != 0)
			{
				this.findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.pet_coin);
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.txt_free_use)).setText("");
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				TextView itemPriceText = (TextView)this.findViewById(R.id.item_price);		
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				itemPriceText.setVisibility(View.VISIBLE);
				itemPriceText.setTypeface(Fonts.getValueFont(context));
				itemPriceText.setText(Utils.formatNumber(sData.getCoinPrice()));
				
				TextView sellsForLabel = (TextView)this.findViewById(R.id.label_sells_for);
				sellsForLabel.setTypeface(null , Typeface.BOLD);
				sellsForLabel.setTypeface(Fonts.getLabelFont(context));
				sellsForLabel.setText(R.string.sells_for);
				TextView sellsForText = (TextView)this.findViewById(R.id.txt_sells_for);
				sellsForText.setTypeface(Fonts.getValueFont(context));
				sellsForText.setText(Utils.formatNumber(sData.getSellPrice()));
			}
			else if(sData.getBonePrice() != 0 && sData.getCoinPrice()== 0){
				this.findViewById(R.id.btnBuy).setBackgroundResource(R.drawable.bone);
				this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.txt_free_use)).setText("");
				((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				TextView itemPriceText = (TextView)this.findViewById(R.id.item_price);
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				itemPriceText.setVisibility(View.VISIBLE);
				itemPriceText.setTypeface(Fonts.getValueFont(context));
				itemPriceText.setText(Utils.formatNumber(sData.getBonePrice()));
				TextView sellsForLabel = (TextView)this.findViewById(R.id.label_sells_for);
				sellsForLabel.setTypeface(null , Typeface.BOLD);
				sellsForLabel.setTypeface(Fonts.getLabelFont(context));
				sellsForLabel.setText(R.string.sells_for);
				TextView sellsForText = (TextView)this.findViewById(R.id.txt_sells_for);
				sellsForText.setTypeface(Fonts.getValueFont(context));
				sellsForText.setText(Utils.formatNumber(sData.getSellPrice()));
			}
			
			
			// the duration below is written into whichever text view this branch picks
			TextView timeText;
			if(sData.getUnlockLevel() <= GameData.getInstance().player.level)
			{	
				this.findViewById(R.id.locked_item_bg).setVisibility(View.GONE);
				this.findViewById(R.id.lock_img).setVisibility(View.GONE);
				this.findViewById(R.id.unlock_label_layout).setVisibility(View.GONE);
				this.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
				this.findViewById(R.id.txtImageName).setVisibility(View.VISIBLE);
				// The price and experience row is hidden for unlockable birds and shown otherwise.
				int value = sData.getStatus().equals(Inventory.STATUS_UNLOCKABLE) ? View.GONE : View.VISIBLE;
				this.findViewById(R.id.price_exp_layout).setVisibility(value);
				TextView expLabel = (TextView)this.findViewById(R.id.label_exp);
				expLabel.setTypeface(Fonts.getLabelFont(context));
				expLabel.setText(R.string.exp);
				timeText = (TextView)this.findViewById(R.id.txt_exp);
				timeText.setTypeface(Fonts.getValueFont(context));
				timeText.setText(Utils.formatNumber(sData.getExperience()));
				// Experience is written and then hidden, so the duration that later lands in this
				// same view stays hidden too.
				this.findViewById(R.id.txt_exp).setVisibility(View.GONE);
				this.findViewById(R.id.label_exp).setVisibility(View.GONE);
				
				// Even at a sufficient level, an unlockable bird whose inventory count from
				// getCount with argument 1 is above zero gets the lock art and loses its price and
				// buy button.
				if(sData.getStatus().equals(Inventory.STATUS_UNLOCKABLE) && GameData.getInstance().getInventory().getCount(sData.getId(),1) > 0){
					this.findViewById(R.id.lock_img).setBackgroundResource(R.drawable.lock);
					this.findViewById(R.id.locked_item_bg).setVisibility(View.VISIBLE);
					this.findViewById(R.id.price_layout).setVisibility(View.GONE);
					this.findViewById(R.id.price_exp_layout).setVisibility(View.GONE);
					((TextView)this.findViewById(R.id.item_price)).setVisibility(View.INVISIBLE);
					this.findViewById(R.id.btnBuy).setVisibility(View.GONE);
				}
				
			}
			else
			{
				this.findViewById(R.id.lock_img).setBackgroundResource(R.drawable.lock);
				this.findViewById(R.id.locked_item_bg).setVisibility(View.VISIBLE);
				this.findViewById(R.id.unlock_label_layout).setVisibility(View.VISIBLE);
				this.findViewById(R.id.price_layout).setVisibility(View.GONE);
				this.findViewById(R.id.price_exp_layout).setVisibility(View.GONE);
				TextView unlock_level = (TextView) this.findViewById(R.id.txt_unlock_level);
				unlock_level.setTypeface(Fonts.getLabelFont(context));
				unlock_level.setText(this.context.getString(R.string.unlocks_at) + " " + sData.getUnlockLevel());
				timeText = (TextView) this.findViewById(R.id.txt_free_use);
				((TextView) this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
				timeText.setText(this.context.getString(R.string.unlock));
				timeText.setTypeface(Fonts.getValueFont(context));
				((TextView)this.findViewById(R.id.item_price)).setVisibility(View.INVISIBLE);
				((TextView)this.findViewById(R.id.item_price)).setTypeface(Fonts.getValueFont(context));
				this.findViewById(R.id.btnBuy).setVisibility(View.GONE);
			}
			// Minutes are split into units: 45 gives "45" plus the minutes suffix; 90 gives 1 hour
			// 30 minutes; 120 gives "2" plus the hours suffix; 1500 gives 1 day with remainder 60,
			// so 1 hour; 2880 gives 2 days; leftover minutes are dropped once a duration reaches a
			// day.
			int value = sData.getDurationMinutes() ;
			if(value<60){
				// Suffix strings are read through IsoGame's context rather than this view's
				// context.
				timeText.setText(value+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_minutes_text)));
			}
			else if(value>=60 && value<1440 ){
				int hr = value/60;
				int mins = value%60;
				if(mins==0){
					timeText.setText(hr+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_hours_text)));
				}
				else{
					timeText.setText(hr+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_hours_text))+" "+mins+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_minutes_text))+" ");
				}
			}
			else {
				int days = value/1440;
				int rem = value%1440;
				int hrs = rem/60;
				// The test is on the full remainder, so 1450 minutes has rem 10 and hrs 0 and
				// still takes the days-plus-hours form.
				if(rem==0){
					timeText.setText(days+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_days_text))+" ");
				}
				else{
					timeText.setText(days+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_days_text))+" "+hrs+String.format(IsoGame.getInstance().context.getResources().getString(R.string.short_hours_text))+" ");
				}
			}
				
			
		} else if (this.data instanceof CreatureData) {
			// Inventory creatures show the name, gene icons and a visible buy button labelled
			// "use", with the experience, sells-for, price and new-icon views hidden.
			CreatureData cData = (CreatureData) data;
			try{
				setInventoryCreatureGeneImages(cData);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				PushRegistrar.reportError("Exception in FlingerItem setCreatureGeneImages: " + Utils.stackTraceToString(e));
			}
			TextView txtName = (TextView) this.findViewById(R.id.txtImageName);
			txtName.setTypeface(Fonts.getLabelFont(context),Typeface.BOLD);
			txtName.setText(cData.name);
			
			this.findViewById(R.id.new_icon).setVisibility(View.GONE);
			this.findViewById(R.id.txt_exp).setVisibility(View.GONE);
			this.findViewById(R.id.label_exp).setVisibility(View.GONE);
			this.findViewById(R.id.label_sells_for).setVisibility(View.GONE);
			this.findViewById(R.id.txt_sells_for).setVisibility(View.GONE);
			this.findViewById(R.id.item_price).setVisibility(View.GONE);
			this.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
			TextView item_free_use = (TextView)this.findViewById(R.id.txt_free_use);
			((TextView)this.findViewById(R.id.txt_free_use)).setTypeface(Fonts.getValueFont(context));
			item_free_use.setVisibility(View.VISIBLE);
			item_free_use.setText(R.string.use);
		}
	}

	/**
	 * Shows the picture and keeps a soft reference to it, but unlike showBitmap leaves
	 * bitmapLoaded and bitmapPending unchanged.
	 */
	public void setBitmap(Bitmap bitmap) {
		bitmapRef = new SoftReference<Bitmap>(bitmap);
		ImageView imgItem = (ImageView) this.findViewById(R.id.imgItem);
		imgItem.setImageBitmap(bitmap);		
	}
	
	boolean isBitmapMissing () {
		return bitmapRef == null || bitmapRef.get() == null;
	}
		
	public FlingerItemData getData(){
		return this.data;
	}
	
	/**
	 * Removes the drawable from the ImageView and drops the task reference, but keeps bitmapRef
	 * and the flags, so refreshBitmap can put the same picture back if it has not been collected.
	 */
	public void clearBitmap(){
		ImageView imgItem = (ImageView) this.findViewById(R.id.imgItem);
		imgItem.setImageDrawable(null);
		imageTask = null;
	}
	
	/**
	 * Returns true after putting the cached picture back on screen; on false it clears
	 * bitmapLoaded so outside code can see that a reload is needed.
	 */
	public boolean refreshBitmap() {
		boolean hasBitmap = true;
		// if the bitmap was GC'ed, the reference will be null
		if (isBitmapMissing()) {
			bitmapLoaded = false;
			hasBitmap = false;
		} else {
			ImageView imgItem = (ImageView) this.findViewById(R.id.imgItem);
			imgItem.setImageBitmap(bitmapRef.get());
		}
		return hasBitmap;
	}

	/**
	 * Displays the picture, then stores it and updates the flags so later refreshBitmap calls can
	 * restore it.
	 */
	public void showBitmap(Bitmap bitmap) {	
		ImageView imgItem = (ImageView) this.findViewById(R.id.imgItem);
		imgItem.setImageBitmap(bitmap);
		
		bitmapLoaded = true;
		bitmapRef = new SoftReference<Bitmap>(bitmap);
		bitmapPending = false;
	}

	public FlingerItemData getFlingerItemData() {
		
		return data;
	}
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so views are
	 * touched only in applyBitmap; the item field has to be assigned before execution because the
	 * fallback and applyBitmap both dereference it.
	 */
	private class FlingerItemImageTask extends AsyncTask<String, Integer, Bitmap> {
		FlingerItem item;

		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadBitmap(urls);
		}
		
		@Override
		protected void onPostExecute(Bitmap loadedBitmap) {
			applyBitmap(loadedBitmap);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			onProgressPlaceholder(progress);
		}
		
		/**
		 * Only the first URL is used; it becomes a file name under the shop cache folder,
		 * FileDownloader.download fetches it there, and any exception from the download or decode
		 * falls back to the bundled no_image drawable.
		 */
		protected Bitmap loadBitmap(String... urls) {
			String url = urls[0];
			
			String imageUrl = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/"+ Utils.urlToFileName(url);
			
			Bitmap bitmap = null;
			try {
				File file = FileDownloader.download(url, imageUrl, null);
				bitmap = decodeFileStream(file);
			}
			catch (Exception e) {
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(this.item.getResources(), R.drawable.no_image);
			}

			return bitmap;
		}
		
		/**
		 * Progress hook with an empty body; progress updates have no visible effect.
		 */
		protected void onProgressPlaceholder (Integer... progress) {
						
		}
		
		/**
		 * Applies the same view and flag updates as showBitmap, but to the target item instead of
		 * the enclosing view.
		 */
		protected void applyBitmap(Bitmap loadedBitmap) {		
			
				ImageView imgItem = (ImageView) item.findViewById(R.id.imgItem);
				imgItem.setImageBitmap(loadedBitmap);
				
				item.bitmapLoaded = true;
				item.bitmapRef = new SoftReference<Bitmap>(loadedBitmap);		
				item.bitmapPending = false;
		
		}
	}
}
