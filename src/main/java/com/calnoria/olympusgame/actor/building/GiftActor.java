/*
 * Runs a gift-area building whose layer animation shows how full it is and whose bubble opens the
 * gift dialogs. In user view the fill comes from the stored gift list keyed by the item's numeric
 * user id. In friend view the fill is random, and the bubble appears only when
 * checkIfUserCanPutAGift allows a new gift. Tapping the bubble calls setGiftDialog, which opens
 * GiftDialog for the player's own gifts or GiftsListDialog for sending one, or else shows a toast
 * about the daily limit or the remaining delay.
 */
package com.calnoria.olympusgame.actor.building;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.data.GiftData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.dialog.GiftDialog;
import com.calnoria.olympusgame.dialog.GiftsListDialog;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;

public class GiftActor extends ItemActor
{
		
	public Button basketBtn;
	private boolean basketBtnFlag = false;
	
	/**
	 * Built only in user view when a gift list exists; draw registers and starts it when the
	 * basket button is added, and on completion it disables touches on the button.
	 */
	private Timer buttonHideTimer = null;
	private Array<AtlasRegion> textureRegionsLayerList = null;
	
	/**
	 * Stays null when the layer region list is empty; the highlight code checks for that.
	 */
	private ItemAnimatedActor itemLayerAnimatedActor = null;
	private BuildingBubbleActor giftBubbleActor = null;
	
	/**
	 * While true, taps on the gift bubble are ignored.
	 */
	public boolean isGiftDialogOpened= false;
	
	/**
	 * Gift count in user view; a random fill level in friend view, from 1 to 3 in the constructor
	 * or 0 to 3 in openGiftDialog.
	 */
	private int size = 0;
	
	public GiftActor(GameStage s, ItemData _data,ArrayList<Array<AtlasRegion>> textureRegionsStateList,Array<AtlasRegion> _textureRegionsLayerList)
	{
		super(s,_data,textureRegionsStateList);	
		textureRegionsLayerList = _textureRegionsLayerList;
		
		// The layer starts hidden on frame 0 and untouchable, so taps pass to the building sprite
		// underneath.
		if(textureRegionsLayerList.size > 0)
		{
			itemLayerAnimatedActor = new ItemAnimatedActor(textureRegionsLayerList);
			addActor(itemLayerAnimatedActor);
			itemLayerAnimatedActor.addListener(inputListener);
			itemLayerAnimatedActor.setVisible(false);
			itemLayerAnimatedActor.gotoAndStop(0);
			itemLayerAnimatedActor.setTouchable(Touchable.disabled);
			if(Global.isLow)
			{
				itemLayerAnimatedActor.setScale(2);
			}
		}
		
		if(Global.viewMode == Global.VIEW_MODE_USER)
		{
			// The gift list is looked up by userItemId parsed as an int, so that id must be
			// numeric.
			if(UserDataManager.$().userData.giftsList.size > 0 && _data.userItemId != null &&  UserDataManager.$().userData.giftsList.get(Integer.parseInt(_data.userItemId)) != null)
			{
				size = UserDataManager.$().userData.giftsList.get(Integer.parseInt(_data.userItemId)).size();
				if(size > 0)
				{
					itemLayerAnimatedActor.setVisible(true);
					// Picks frame size-1, capped at the last frame. With 5 frames and 2 gifts it
					// stops on frame 1; with 7 gifts it stops on frame 4.
					if(textureRegionsLayerList.size > size)
					{
						itemLayerAnimatedActor.gotoAndStop(size-1);
					}
					else
					{
						itemLayerAnimatedActor.gotoAndStop(textureRegionsLayerList.size-1);
					}
					showGiftBubble(giftBubblelistener);
				}
				else
				{
					itemLayerAnimatedActor.setVisible(false);
					itemLayerAnimatedActor.gotoAndStop(0);
				}
				
				
				
				buttonHideTimer = new Timer(20.0f, false, false, new Timer.TimerCompleteHandler()
				{
					@Override
					public void complete(Timer timer)
					{
						if(basketBtn != null)
							basketBtn.setTouchable(Touchable.disabled);
					}
				});
			}
		}
		else if(Global.viewMode == Global.VIEW_MODE_FRIEND)
		{
			// MathUtils.random(int, int) includes both ends, so size is 1, 2 or 3, and it is used
			// directly as the frame index.
			size = MathUtils.random(1, 3);			
			
			itemLayerAnimatedActor.setVisible(true);
			itemLayerAnimatedActor.gotoAndStop(size);
			
			if(checkIfUserCanPutAGift())
			{
				showGiftBubble(giftBubblelistener);
			}			
		}		
	}
	
	/**
	 * Returns false only when the daily sent count is under maxGiftCountPerDay and the last gift
	 * to the current friend is too recent. The delay is set in minutes and multiplied by 60 to
	 * compare in seconds: with a delay of 30, a gift sent 1000 seconds ago gives 1000 < 1800 and
	 * so false.
	 */
	public boolean checkIfUserCanPutAGift()
	{
		SentGiftData sentGift = null;
		
		try 
		{
			// A failed lookup is printed and leaves sentGift null, which counts as no earlier
			// gift.
			sentGift = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getSentGifByReceiver(UserDataManager.$().userData.currentFriend.id);
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}   	

		boolean checkIfUserCanPutAGift = true;
		
		// Times are compared in whole seconds since the epoch, the same unit as dateSent here.
		long currentTime = System.currentTimeMillis() / 1000L;
		int dailySentGiftsCount = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getSentGiftsCountForTheGivenPeriod(currentTime);
		
		if(dailySentGiftsCount < UserDataManager.$().userData.configData.maxGiftCountPerDay)
		{
    		if(sentGift != null)
    		{
        		long sentTime = sentGift.dateSent;
        		long timeElapsed = currentTime - sentTime;
        		
        		if(timeElapsed < UserDataManager.$().userData.configData.giftDelayForFriend * 60)
        		{
        			checkIfUserCanPutAGift = false;
        		}
        		else
        		{
        			checkIfUserCanPutAGift = true;
        		}        		
    		}
		}

		return checkIfUserCanPutAGift;
	}
	
	public ItemAnimatedActor getItemLayerAnimatedActor()
	{
		return itemLayerAnimatedActor;
	}
	
	public int getGistSize()
	{
		return size;
	}
	
	/**
	 * Stops the touch from bubbling to parent actors. Returning false means this listener gets no
	 * later events of the same touch.
	 */
	InputListener giftBubblelistener = new InputListener(){

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			
			if(!isGiftDialogOpened){
				setGiftDialog();
				event.setBubbles(false);}
			return false;
		}
	
	};
	
	public void showGiftBubble(InputListener _listener)
	{
		
		
		// Anchors the bubble at the horizontal centre of the top edge of the building sprite.
		float x = getItemAnimatedActor().getItemAnimatedActorX() + getItemAnimatedActor().getWidth() * 0.5f;
		float y = getItemAnimatedActor().getItemAnimatedActorY() + getItemAnimatedActor().getHeight();
		
		giftBubbleActor = new BuildingBubbleActor(stage, this, "gift-icon-popup", x, y, _listener);
		giftBubbleActor.show();
		
	}
	
	public void removeGiftBubble()
	{
		// Clearing the field makes repeated calls do nothing.
		if(giftBubbleActor != null)
		{
			giftBubbleActor.remove();
			giftBubbleActor = null;
		}
	}
	
	public Array<AtlasRegion> getTextureRegionsLayerList()
	{
		return textureRegionsLayerList;
	}
	
	/**
	 * Refreshes size before opening; in user view size keeps its old value when no list exists for
	 * this item.
	 */
	public void openGiftDialog()
	{
		if(Global.viewMode == Global.VIEW_MODE_USER)
		{
            if(UserDataManager.$().userData.giftsList.get(Integer.parseInt(itemData.userItemId)) != null)
            {
            	size = UserDataManager.$().userData.giftsList.get(Integer.parseInt(itemData.userItemId)).size();
            }
		}
		else
		{
			size = MathUtils.random(0, 3);
		}
		setGiftDialog();
	}
	
	public void setGiftDialog()
	{
		
		// The runnable is run at once on the calling thread, not posted to a later frame.
		Runnable runnableBirdBurnDialog = new Runnable() 
        {
            @Override
            public void run() 
            { 
            	
            		

        		// The player's own gifts open only outside edit-item tap mode. The dialog is
        		// stored in DialogManager so other code can reach it.
        		if(Global.viewMode == Global.VIEW_MODE_USER && GameStage.tapMode != GameStage.TAP_MODE_EDIT_ITEM)
                {   
	        		ArrayList<GiftData> giftsList = UserDataManager.$().userData.giftsList.get(Integer.parseInt(itemData.userItemId));  
	        		if(giftsList != null && !giftsList.isEmpty())
	        		{
	        			GiftDialog giftDialog = new GiftDialog(UserDataManager.$().userData.giftsList.get(Integer.parseInt(itemData.userItemId)),GiftActor.this);
	        			giftDialog.show(); 
	        			DialogManager.$().giftDialog = giftDialog;
	        		}
	        		else
	        		{	        			
	        			Toast.showToastUsingKey("Gift area is empty");
	        		}	        		
                }
        		else if(Global.viewMode == Global.VIEW_MODE_FRIEND && UserDataManager.$().userData.configData.enableGifts)
                {
        			SentGiftData sentGift = null;
	        		try 
	        		{
						sentGift = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getSentGifByReceiver(UserDataManager.$().userData.currentFriend.id);
					} 
	        		catch (Exception e1) 
	        		{
						e1.printStackTrace();
					}
	        			
	        			long currentTime = System.currentTimeMillis() / 1000L;
	        			int dailySentGiftsCount = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getSentGiftsCountForTheGivenPeriod(currentTime);
	        			
	        			if(dailySentGiftsCount < UserDataManager.$().userData.configData.maxGiftCountPerDay)
	        			{
	        				// timeElapsed is kept here for the remaining-time message and stays 0
	        				// when there is no earlier gift.
	        				long timeElapsed = 0;

	        				if(sentGift != null)
	        				{
	        	        		long sentTime = sentGift.dateSent;
	        	        		timeElapsed = currentTime - sentTime;
	        	        		if(timeElapsed < UserDataManager.$().userData.configData.giftDelayForFriend * 60)
	        	        		{
	        	        			
	        	        		}
	        				}		        	
	    	        		
		        			// Reuses the earlier record with a new timestamp, or creates one for
		        			// the current friend, and hands it to GiftsListDialog.
		        			if(checkIfUserCanPutAGift())
		        			{	
		        				long sentDate = System.currentTimeMillis() / 1000L;
		        				
		        				if(sentGift != null)
			        			{
			        				sentGift.dateSent = sentDate;
			        			}
			        			else
			        			{			        				
			         				sentGift = new SentGiftData(UserDataManager.$().userData.currentFriend.id, sentDate);
			        			}
			        			
				        		GiftsListDialog giftsDialog = new GiftsListDialog(GiftActor.this, sentGift);
				        		giftsDialog.show();
		        			}
		        			else
		        			{
		        				// Splits the seconds left into parts and leaves out zero parts.
		        				// With a 30-minute delay and 1000 seconds elapsed, 800 seconds
		        				// remain, giving "13m 20s ".
		        				long remainingTime = UserDataManager.$().userData.configData.giftDelayForFriend * 60 - timeElapsed;
		        							        				
		        				long hours = remainingTime / 3600;
		        			    long remainder = remainingTime % 3600;
		        			    long minutes = remainder / 60;
		        			    long seconds = remainder % 60;
		        			    
		        			    String remainingTimeStr = "";
			        			if(hours > 0)
			        			{
			        				remainingTimeStr += hours + "h ";
			        			}
			        			if(minutes > 0)
			        			{
			        				remainingTimeStr += minutes + "m ";
			        			}
			        			if(seconds > 0)
			        			{
			        				remainingTimeStr += seconds + "s ";
			        			}			        			
			        			
			        			Toast.showToast(String.format(LanguagesManager.getInstance().getString("gift_delay_message"), remainingTimeStr));
		        			}
	        			}
	        			else
	        			{
	        				// The format argument is the configured daily maximum, not the current
	        				// count.
	        				Toast.showToast(String.format(LanguagesManager.getInstance().getString("daily_gifts_limit_reached_message"), UserDataManager.$().userData.configData.maxGiftCountPerDay));
	        			}
                }   
            	
	               
            }
        };
        
        
        runnableBirdBurnDialog.run();

	}
	
	@Override
	public void removeCollectionButton()
	{
		// Only detaches the button; the field keeps its reference.
		if(basketBtn != null)
		{
			basketBtn.remove();
		}
	}
	
	@Override
	public void act(float delta)
	{	
		
		// Progress bar handling runs only in user view, before super.act.
		if(Global.viewMode == Global.VIEW_MODE_USER)
		{
			if(!isBuilt() && isProgressBarShown == false)
			{
				showProgressBar();
			}
			
			if(!isBuilt() && isProgressBarShown)
			{   
				// Refreshes the bar at most once per accumulated second. The value shown is
				// stateChangePeriod minus stateChangeTime, out of stateChangePeriod.
				deltaSum += delta;
				if(deltaSum >= 1)
				{
					progressBar.setProgress((itemData.stateChangePeriod - itemData.stateChangeTime), 0, itemData.stateChangePeriod);
					deltaSum = 0;
					
				}
			}
			// Once built, the bar is replaced by the experience bubble. isProgressBarShown limits
			// this to the first built frame, as long as removeProgresBar clears that flag.
			if(isBuilt() && isProgressBarShown)
			{
				
				removeProgresBar();
				showExpBubble(stateChangeExpClaimListener);	
				
			}
		}	
		
		super.act(delta);
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) 
	{		
		super.draw(batch, parentAlpha);
		// The basket button is added to the stage during draw, and the flag is cleared so it is
		// added only once. The hide timer starts at the same time.
		if(basketBtnFlag)
		{
			GameStage.roInstance.addActor(basketBtn);
			basketBtnFlag = false;
			
			if(buttonHideTimer != null)
			{
				IsoGame.$().addUpdatable(buttonHideTimer);
				buttonHideTimer.start();
			}
		}
	}
	
	@Override
	protected void highligtBuildingForSelectMode(float color,float highlightTweenTime)
	{
		// Pulses the sprite colour back and forth with no end, and registers it so the stage can
		// track highlighted buildings.
		Tween.to(itemAnimatedActor,ActorAccessor.COLOR, highlightTweenTime).target(color,color, color).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemAnimatedActor);
		
		// The gift layer gets the same pulse, so the fill overlay matches the building.
		if(itemLayerAnimatedActor != null)
		{
			Tween.to(itemLayerAnimatedActor,ActorAccessor.COLOR, highlightTweenTime).target(color,color, color).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
			GameStage.roInstance.addHighlightBuilding(itemLayerAnimatedActor);
		}
		
		
	}
	
	@Override 
	protected boolean isHitActor(Actor actor)
	{
		// Counts a touch on the gift layer as a hit on this building.
		return (actor.equals(this) ||
				actor.equals(itemAnimatedActor) || actor.equals(itemLayerAnimatedActor));
	}
}
