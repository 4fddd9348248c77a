/*
 * Builds one row of a gift list as a layered scene2d widget showing who sent the gift, its claim
 * countdown, a gift icon and an optional envelope icon, with an Expired label, a Claim button or a
 * Speed Up button. The constructor stores the gift data and list, builds the layout with initView,
 * then registers a Timer with the game so setClaimText runs each time the timer completes. Which
 * overlay shows is decided once, during construction, from the gift's expireTime and claimTime.
 * The setters swap stored references only and never rebuild the layout.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.GiftData;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;

public class GiftItem extends Table {

	
	/**
	 * Container the row's background is sized against: 90% of its width and 19% of its height.
	 * Other widgets take percentages of that background.
	 */
	private Image parentContainer;
	private Table baseTable; 
	private Table bgImageTable; 
	private Table goalImageBgTable;
	private Table goalImageTable; 
	private Table claimBtnTable; 
	private Table speedUpBtnTable; 
	private Table envelopTable;  
	private Stack speedUpStack;
	private Stack expiredStack;
	private Stack envelopStack;
	/**
	 * Root of the row. Its children are stacked in the order they are added in initView, so later
	 * layers draw over earlier ones.
	 */
	private Stack baseStack; 
	private Table fromTable; 
	private Table claimTable; 
	private Table expiredTable;
	private Image bg;  
	private Image goalImageBg; 
	private Image goalImage; 
	private Image envelopImage;
	private Label fromLabel;
	private Label fromText;
	private Label claimLabel;
	private Label claimText;
	private Label expiredText;
	private int index;
	private Button btnSpeedUp;
	private Button btnClaim;	
	private String []imgUrl;
	private GiftData giftData;
	private ArrayList<GiftData> giftList;	
	/**
	 * Timer whose completion handler rewrites claimText from the current gift data.
	 */
	private Timer claimTimer;
	public GiftItem(Image parentContainer,GiftData giftData,ArrayList<GiftData> giftList,String []imgUrl,int index){
			this.index = index; 
			this.imgUrl = imgUrl;
			this.giftList = giftList;
			this.parentContainer = parentContainer;
			this.giftData = giftData;
			initView(parentContainer);
			// Created after initView so that claimText already exists when the first completion
			// redraws it.
			claimTimer = new Timer(1, true, true, new Timer.TimerCompleteHandler() {
				
				@Override
				public void complete(Timer timer) {
					setClaimText();
					
				}
			});
			IsoGame.$().addUpdatable(claimTimer);
			
	}
	
	private void initView(Image parentContainer){		
		 baseStack = new Stack();
		 expiredStack = new Stack();
		 envelopStack = new Stack();
		 speedUpStack = new Stack();
		 
		 baseTable = new Table();
		 bgImageTable = new Table();
		 goalImageBgTable = new Table();
		 goalImageTable = new Table();
		 claimBtnTable = new Table();
		 fromTable = new Table();
		 claimTable = new Table();
		 expiredTable = new Table();
		 speedUpBtnTable = new Table();
		 envelopTable = new Table();
		  
		 bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
		 goalImageBg  = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
		 goalImage = new Image();
		 expiredText = new Label(LanguagesManager.getInstance().getString("expired"),new LabelStyle(SimpleScreen.getNormalOriginal(), Color.RED));
		 expiredText.setFontScale(0.7f);
		 
		 // Uses the same size and right alignment as the Claim and Speed Up buttons, so the
		 // Expired label sits in the slot those buttons would take.
		 expiredTable.add(expiredText).expand().fill().width(Value.percentWidth(0.22f, bg)).height(Value.percentHeight(0.45f, bg)).right(); 
		 expiredStack.add(expiredTable);
		 fromLabel = new Label(LanguagesManager.getInstance().getString("from_text"),new LabelStyle(SimpleScreen.getNormalOriginal(),SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		 fromLabel.setFontScale(0.7f);

		 fromText = new Label("",new LabelStyle(SimpleScreen.getNormalOriginal(),Color.BLUE));
		 fromText.setFontScale(0.7f);
		 
		 claimLabel = new Label(LanguagesManager.getInstance().getString("claim_in"),new LabelStyle(SimpleScreen.getNormalOriginal(),SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		 claimLabel.setFontScale(0.7f);
		 
		 claimText = new Label("",new LabelStyle(SimpleScreen.getNormalOriginal(),SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
		 claimText.setFontScale(0.7f);
		 
		 fromTable.add(fromLabel).expand().fill().width(Value.percentWidth(0.05f, bg)).height(Value.percentHeight(0.1f, bg));
		 fromTable.add(fromText).expand().fill().width(Value.percentWidth(0.2f, bg)).height(Value.percentHeight(0.1f, bg));
		 
		 fromText.setAlignment(Align.left);
		 
		 claimTable.add(claimLabel).expand().fill().width(Value.percentWidth(0.05f, bg)).height(Value.percentHeight(0.1f, bg));
		 claimTable.add(claimText).expand().fill().width(Value.percentWidth(0.2f, bg)).height(Value.percentHeight(0.1f, bg));
		 claimText.setAlignment(Align.left);
		 
		 this.add(baseStack);
		 
		 // The background is the only cell sized from parentContainer's height. Most other sizes
		 // are fractions of bg, so the whole row scales with it.
		 bgImageTable.add(bg).expand().fill().width(Value.percentWidth(0.9f, parentContainer)).height(Value.percentHeight(0.19f, parentContainer));		 
		 
		 // Layer order, back to front: background, text rows, icon backdrop, icon, envelope, Claim
		 // button, Expired label, Speed Up button.
		 baseStack.add(bgImageTable);
		 baseStack.add(baseTable);
		 baseStack.add(goalImageBgTable);
		 baseStack.add(goalImageTable);
		 baseStack.add(envelopStack);
		 baseStack.add(claimBtnTable);
		 baseStack.add(expiredStack);
		 baseStack.add(speedUpStack);  
		 
		 goalImageBgTable.add(goalImageBg).expand().fill().width(Value.percentWidth(0.13f, parentContainer)).height(Value.percentWidth(0.13f, parentContainer)).left().padLeft(Value.percentWidth(0.015f, parentContainer));			 
		 
		 btnClaim = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));
		 // This local shadows the claimLabel field. The field keeps the localized "claim in" text,
		 // and this label is only the Claim button's caption.
		 Label claimLabel = new Label("Claim",new LabelStyle(SimpleScreen.getNormalOriginal(),Color.WHITE));
		 claimLabel.setFontScale(0.7f);
		 btnClaim.add(claimLabel);
		 claimBtnTable.add(btnClaim).expand().fill().width(Value.percentWidth(0.22f, bg)).height(Value.percentHeight(0.45f, bg)).right().padRight(Value.percentWidth(0.01f, bg));
		 btnSpeedUp = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		 Label btnSpeedUpLabel = new Label(LanguagesManager.getInstance().getString("speed_up"),new LabelStyle(SimpleScreen.getNormalOriginal(),Color.WHITE));
		 btnSpeedUpLabel.setFontScale(0.7f);
		 btnSpeedUp.add(btnSpeedUpLabel);
		 speedUpBtnTable.add(btnSpeedUp).expand().fill().width(Value.percentWidth(0.22f, bg)).height(Value.percentHeight(0.45f, bg)).right().padRight(Value.percentWidth(0.01f, bg));
		 
		 speedUpStack.add(speedUpBtnTable);
		 // row() ends the sender row, so a claimTable added later in the countdown branch lands on
		 // a second line under it.
		 baseTable.add(fromTable).expand().fill().width(Value.percentWidth(0.5f, bg)).height(Value.percentHeight(0.15f, bg)).left().padLeft(Value.percentWidth(0.15f, bg)).row();
		 
		 envelopImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/envelop"));		 		 
		 		  
		 envelopTable.add(envelopImage).expand().fill().width(Value.percentWidth(0.06f, bg)).height(Value.percentHeight(0.3f, bg)).left().bottom().padLeft(Value.percentWidth(0.09f, bg)).padBottom(Value.percentWidth(0.03f, bg));
		 envelopStack.add(envelopTable);
		 
		 fromText.setText(getGiftData().senderName);
		 setClaimText();
		 
		 
		 // The three cases are checked in order, so an expired gift shows only the Expired label
		 // even if its claimTime is non-zero.
		 if(getGiftData().expireTime==0){
			 expiredStack.setVisible(true);
			 claimTable.setVisible(false);
			 speedUpBtnTable.setVisible(false);
			 claimBtnTable.setVisible(false);
		 }
		 else if(getGiftData().claimTime==0){
			 expiredStack.setVisible(false);
			 claimTable.setVisible(false);
			 speedUpBtnTable.setVisible(false); 
			 claimBtnTable.setVisible(true);
		}
		 else {
			 expiredStack.setVisible(false);
			 // claimTable is attached to the layout only here. In the other two cases it stays
			 // detached and hidden.
			 baseTable.add(claimTable).expand().fill().width(Value.percentWidth(0.5f, bg)).height(Value.percentHeight(0.15f, bg)).left().padLeft(Value.percentWidth(0.15f, bg));				 
			 speedUpBtnTable.setVisible(true);
			 claimBtnTable.setVisible(false);
		 }
		 
		 // With an empty list, goalImage stays the empty Image from earlier, which is never added
		 // to a table. The touchable setting below then applies to that detached image.
		 if(giftList.size()>0){
			 goalImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_GIFT+getImageIndex()));
			 // The icon is sized at 80% of its dark backdrop. The padLeft value is given without
			 // an actor, so it takes its width from the cell's own actor.
			 goalImageTable.add(goalImage).expand().fill().width(Value.percentWidth(0.8f, goalImageBg)).height(Value.percentWidth(0.8f,goalImageBg)).left().padLeft(Value.percentWidth(0.13f));
		 }
		 
		 // A gift with an empty message hides the envelope and makes the icon ignore touches. Any
		 // other message shows both as interactive.
		 if(getGiftData().message.equals("")){
			 envelopStack.setVisible(false);				
			 goalImage.setTouchable(Touchable.disabled);
		 }
		 else{
			 envelopStack.setVisible(true);
			 goalImage.setTouchable(Touchable.enabled);	
		 }
		 
	}
	
	
	/**
	 * Formats claimTime, read as seconds, into the countdown label without changing the value.
	 * Leading zero units are dropped: 3725 gives "1h 2m 5s", 125 gives "2m 5s", 5 gives "5s" and 0
	 * gives an empty string. Once hours are non-zero, zero minutes and seconds still print, as in
	 * "1h 0m 0s".
	 */
	private void setClaimText(){
		// The null check only matters if the timer fires before initView has created the label.
		if(claimText!=null){
			final int longSec =  getGiftData().claimTime;
	        // Integer division truncates, so -30 gives hours 0 and mins 0 and prints "-30s".
	        int hours = longSec / 3600;
	        int remainder = longSec - hours * 3600;
	        int mins = remainder / 60;
	        remainder = remainder - mins * 60;
	        int secs = remainder;
	        String timerTxt = hours + "h " + mins + "m " + secs + "s";
			if(hours==0){
				timerTxt = mins+"m "+ secs + "s";
				if(mins==0){
					timerTxt = secs + "s";
					if(secs==0){
						timerTxt = "";
					}
				}
			}
			claimText.setText(timerTxt);
		}
	}
	
	/**
	 * Maps the gift type, ignoring case, to the suffix appended to LAYOUT_GIFT for the icon
	 * drawable: coin 1, feather 2, food 3, extra_currency 4. Any other type, including an
	 * unrecognised one, gets 5.
	 */
	private int getImageIndex(){
		int giftIndex;
		
		if(getGiftData().type.equalsIgnoreCase("coin")){			
			giftIndex = 1;
		}		
		else if(getGiftData().type.equalsIgnoreCase("feather")){
			giftIndex =2;
		}
		else if(getGiftData().type.equalsIgnoreCase("food")){
			giftIndex =3;	
		}
		else if(getGiftData().type.equalsIgnoreCase("extra_currency")){
			giftIndex = 4;		
		}
		else{
			giftIndex = 5;
		}
		return giftIndex;	
	}
	
	/**
	 * Removes the children of every stack and table that initView builds. The widget fields still
	 * hold their objects afterwards, so showing the row again means re-adding content to these
	 * containers.
	 */
	private void clearUI(){		
		baseStack.clear();
		expiredStack.clear();
		envelopStack.clear();
		speedUpStack.clear();		  
		baseTable.clear();
		bgImageTable.clear();
		goalImageBgTable.clear();
		goalImageTable.clear();
		claimBtnTable.clear();
		fromTable.clear(); 		
		claimTable.clear();
		expiredTable.clear();
		speedUpBtnTable.clear();
		envelopTable.clear();		 
	}

	public GiftData getGiftData() {
		return giftData;
	}

	/**
	 * Swaps the data without touching visibility or the sender label. On its next completion, the
	 * timer handler does read claimTime from the new object.
	 */
	public void setGiftData(GiftData giftData) {
		this.giftData = giftData;
	}

	public Label getFromText() {
		return fromText;
	}

	/**
	 * Only replaces the reference. The label already placed in fromTable stays on screen.
	 */
	public void setFromText(Label fromText) {
		this.fromText = fromText;
	}

	public Button getBtnSpeedUp() {
		return btnSpeedUp;
	}

	public void setBtnSpeedUp(Button btnSpeedUp) {
		this.btnSpeedUp = btnSpeedUp;
	}

	public Button getBtnClaim() {
		return btnClaim;
	}

	public void setBtnClaim(Button btnClaim) {
		this.btnClaim = btnClaim;
	}

	public Image getGoalImage() {
		return goalImage;
	}

	public void setGoalImage(Image goalImage) {
		this.goalImage = goalImage;
	}

	public Image getEnvelopImage() {
		return envelopImage;
	}

	public void setEnvelopImage(Image envelopImage) {
		this.envelopImage = envelopImage;
	}

	public Timer getClaimTimer() {
		return claimTimer;
	}

	/**
	 * Only replaces the reference. The timer the constructor passed to addUpdatable is not removed
	 * by this setter.
	 */
	public void setClaimTimer(Timer claimTimer) {
		this.claimTimer = claimTimer;
	} 
}
