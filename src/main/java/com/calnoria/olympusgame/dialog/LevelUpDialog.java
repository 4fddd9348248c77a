/*
 * Builds and shows a modal level-up panel sized to 80% by 90% of the UI stage. It shows the
 * player's current level, a description and the items unlocked between the previous and the
 * current level. The constructor lays out a background table with a close button, a centred
 * description, an optional row of unlocked items and an OK button, and overlays a separate table
 * for the level number. Both buttons go through initLevelUpOk, which saves user data and then
 * closes. The isShow flag keeps show from adding the dialog to the stage twice and keeps dispose
 * from running twice.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.android.view.flingview.LevelUpUnlockedItem;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

import java.util.HashMap;
import java.util.Map;

public class LevelUpDialog extends BaseDialog {
	/**
	 * Set by the constructor and cleared in dispose, so getInstance returns null once the dialog
	 * has closed.
	 */
	private static LevelUpDialog instance;
	private Table baseTable,leveltable;
	private Label description;
	private Button btnClose;
	private Label leveltext;
	private float btnCloseWidth;
	boolean isShow = false;
	public float width = SimpleScreen.uiStage.getWidth()*.80f;
	public float height = SimpleScreen.uiStage.getHeight()*.9f;
	private Stack labelStack ;
	/**
	 * The old level is always one below the current level, so the unlocked-item query covers only
	 * the level just reached.
	 */
	private int userNewLevel,userOldLevel;
	public LevelUpDialog() {
		super(true);
		instance = this;
		labelStack = new Stack();
		leveltable = new Table();
		userOldLevel = UserDataManager.$().userData.level-1;
		userNewLevel = UserDataManager.$().userData.level;
		mainCont.setSize(width, height);
		mainCont.setPosition(SimpleScreen.uiStage.getWidth()/2, SimpleScreen.uiStage.getHeight()/2,Align.center);

		baseTable = new Table();
		mainCont.addActor(baseTable);
		baseTable.setFillParent(true);
		baseTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable("levelUpBg"));

		leveltext = new Label(String.valueOf(UserDataManager.$().userData.level), new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));
		// Devices with a diagonal above 6.8 get a level number drawn at 1.7 times the normal size.
		if(Global.DEVICE_DIAGONAL>6.8f){
			leveltext.setFontScale(1.7f);
		}else{
			leveltext.setFontScale(1f);
		}
		
		description =  new Label(LanguagesManager.getInstance().getString("levelup_description"), new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		description.setAlignment(Align.center);
		description.setFontScale(.8f);
		
		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		btnCloseWidth = width*.09f;
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				initLevelUpOk();
			}
		});

		Label okLabel = new Label(LanguagesManager.getInstance().getString("ok"), new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		okLabel.setFontScale(.9f);
		Button okButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));

		okButton.add(okLabel).expand().fill().align(Align.center);;
		okLabel.setAlignment(Align.center);
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				initLevelUpOk();
			}
		});
		
		// The height keeps the close drawable's aspect ratio: with width 900, btnCloseWidth is 81,
		// and for a 60x66 button the height is 81 / 60 * 66 = 89.1.
		baseTable.add(btnClose).expand().fill().top().right().width(btnCloseWidth).height(btnCloseWidth / btnClose.getWidth() * btnClose.getHeight()).padTop(height*.05f).padRight(width*.05f).row();
		// The description is a free actor rather than a table cell, so it is placed by hand:
		// centred horizontally, with its bottom at half the height.
		baseTable.addActor(description);
		description.setPosition(width/2-description.getWidth()/2, height/2);

		// Runs after the description exists and before the OK cell is added. The item row
		// therefore sits between the close button and the OK button, and the description text can
		// still be replaced.
		initUnlockedItemsView();

		baseTable.add(okButton).expand().fill().center().width(width*.20f).height(height*.12f).padTop(height*.10f);


		// Two-digit levels use a smaller left offset (8% instead of 10% of the stage width) so the
		// wider number stays centred. The negative top pad lifts the number up over the background
		// art.
		if (UserDataManager.$().userData.level > 9 ){
		leveltable.add(leveltext).expand().fill().center().width(SimpleScreen.uiStage.getWidth()*.12f).height(SimpleScreen.uiStage.getWidth()*.12f).padLeft(GameScreen.uiStage.getWidth()*.08f-leveltext.getWidth()/2).padTop(-GameScreen.uiStage.getWidth()*.25f);
		}else{
			leveltable.add(leveltext).expand().fill().center().width(SimpleScreen.uiStage.getWidth()*.12f).height(SimpleScreen.uiStage.getWidth()*.12f).padLeft(GameScreen.uiStage.getWidth()*.10f-leveltext.getWidth()/2).padTop(-GameScreen.uiStage.getWidth()*.24f);
		}
		leveltable.align(Align.center);
		baseTable.addActor(leveltable);
		leveltable.setWidth(width);
		leveltable.setHeight(height);
	}
	public static LevelUpDialog getInstance(){
		return instance;
	}
	public void initLevelUpOk () {
		// User data is saved before closing, so the new level is stored even though the dialog is
		// removed right after.
		PreferenceManager.$().saveUserData(true, true, true, true, true);
		close_();
	}
	public void initUnlockedItemsView () {
		// Each key array carries an id in element 0, given to the item view, and a display name in
		// element 1. The value is a count. HashMap iteration order is unspecified, so the order of
		// items in the row can vary.
		HashMap<String[], Integer> unlockedItemsList = ShopDataManager.$().getUnlockedItems(userOldLevel, userNewLevel);

		Table horizontalTable = new Table();
		for (Map.Entry<String[], Integer> item : unlockedItemsList.entrySet()) {
			String[] key = item.getKey();
			int value = item.getValue();
			LevelUpUnlockedItem item2 = new LevelUpUnlockedItem(this,key[0]);
			// For example, a value of 3 with the name "Gold" gives the label "+3 Gold".
			item2.setName("+" + value + " " + key[1]);
			item2.setSize(width*.30f,width*.30f);
			horizontalTable.add(item2).padRight(width * 0.05f);
		}
		// With no unlocked items, no row is added and the description switches to a formatted text
		// that includes the current level.
		if (unlockedItemsList.size() == 0) {
			description.setText(String.format(LanguagesManager.getInstance().getString("levelup_description_2"),UserDataManager.$().userData.level));		
		} else {
			baseTable.add(horizontalTable).expand().fill().center().padTop(height*.37f).padLeft(width*.07f).row();
		}   
	}
	
	public void refresh () {
		// Updates the level fields and the level label only; the item row built in the constructor
		// is not rebuilt here.
		userOldLevel = UserDataManager.$().userData.level-1;
		userNewLevel = UserDataManager.$().userData.level;
		leveltext.setText(String.valueOf(UserDataManager.$().userData.level));
	}

	@Override
	public void show() {
		if (!isShow) {
			isShow = true;
			refresh();
			// The dialog is added to the UI stage before the base show runs.
			SimpleScreen.uiStage.addActor(this);
			super.show();
		}
	}


	public void close_() {
		// The dialog is removed first, so any rate dialog appears on its own.
		dispose();
		if (UserDataManager.$().userData.level == UserDataManager.$().userData.configData.showRateDialogLevel){
    		RateDialog rateDialog = new RateDialog();
    		rateDialog.show();
    	}
	}

	@Override
	public void dispose() {
		// A no-op when the dialog is not showing, so repeated close calls do not remove it again
		// or clear a newer instance.
		if (isShow) {
			remove();
			instance = null;
			isShow = false;
		}
	}
	
	public boolean isShowing() {
		return isShow;
	}
}
