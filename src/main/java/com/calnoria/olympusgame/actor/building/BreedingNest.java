/*
 * A breeding building that takes two habitat creatures, counts down a breed and lets the player
 * claim the result. addBreedCreatures hides each creature and adds its icon to the popup. At the
 * second creature it shows the popup, plays the layer animation and, if breed data was passed in,
 * starts the timer. The timer counts down the shared BreedData and at zero marks it completed and
 * makes the popup claimable, while act reads that same data every frame to show progress or
 * completion. claimBreed hands the pair to the user data manager with an egg slot, returns both
 * creatures to their habitats and empties the nest.
 */
package com.calnoria.olympusgame.actor.building;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.BreedPopup;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.BreedData;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

public class BreedingNest extends ItemActor
{
	/**
	 * Index 0 is recorded as mother and index 1 as father in createBreedData.
	 */
	private ArrayList<HabitatCreature> breedCreatures;
	private BreedData breedData;
	private ItemAnimatedActor.KeyFrame lastKeyFrame;
	private BreedPopup popup;
	private Array<TextureAtlas.AtlasRegion> textureRegionsLayerList = null;
	/**
	 * Stays null when the layer region list is empty.
	 */
	private ItemAnimatedActor itemLayerAnimatedActor = null;
	private ArrayList<Image> creatureImages = null;
	private Timer breedTimer = null;

	public BreedingNest(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList,
			Array<TextureAtlas.AtlasRegion> pTextureRegionsLayerList, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsUpgrade)
	{
		super(pStage, pItemData, pTextureRegionsStateList, pTextureRegionsUpgrade);
		this.textureRegionsLayerList = pTextureRegionsLayerList;

		this.breedCreatures = new ArrayList<HabitatCreature>();
		this.creatureImages = new ArrayList<Image>();

		// The layer sits 16 px to the right of the base and rests on frame 1 while idle;
		// claimBreed returns it to frame 1.
		if (textureRegionsLayerList.size > 0)
		{
			this.itemLayerAnimatedActor = new ItemAnimatedActor(textureRegionsLayerList);
			this.addActor(itemLayerAnimatedActor);
			this.itemLayerAnimatedActor.moveBy(16,  0);
			this.itemLayerAnimatedActor.gotoAndStop(1);
			itemLayerAnimatedActor.addListener(inputListener);
			
			if (Global.isLow)
				itemLayerAnimatedActor.setScale(2f);
		}

		this.popup = new BreedPopup(pStage);
		// Centers the popup over the base actor, shifted 19 px right: base width 100 and popup
		// width 40 give x = 50 - 20 + 19 = 49. The popup sits at 70% of the base height.
		this.popup.setX(itemAnimatedActor.getWidth() / 2 - popup.getWidth() / 2 + 19);
		this.popup.setY(itemAnimatedActor.getHeight() * 0.7f);
		addActor(popup);
		
		this.popup.setVisible(false);
	}

	/**
	 * Reads breedData and both entries of breedCreatures, so those must be set first. Outside user
	 * view mode nothing starts.
	 */
	public void initBreedTimer() 
	{
		if (Global.viewMode != Global.VIEW_MODE_USER)
			return;
		
		if(this.breedData.completed)
		{
			addBreedClaimListener();
		}
		else
		{
			// The completion notification is scheduled only while time remains.
			if (breedData.remainBreedSeconds > 0)
				IsoGame.$().crossPlatformManager.getNotificationSenderInstance().setupBreedCompletedNotification(breedData.remainBreedSeconds, breedCreatures.get(0).getCreatureData().title, breedCreatures.get(1).getCreatureData().title);
			
			breedTimer = new Timer(1.0f, true, true, new Timer.TimerCompleteHandler()
			{
				@Override
				public void complete(Timer pTimer)
				{
					// Each completion either decrements or completes: with 2 seconds left, two
					// ticks reach 0 and the third marks the breed completed.
					if (breedData.remainBreedSeconds == 0)
					{
						refreshMenu();
						breedData.completed = true;
						addBreedClaimListener();

						// Removing the timer makes the completion branch run only once.
						IsoGame.$().removeUpdateable(pTimer);
					}
					else
						breedData.remainBreedSeconds--;
				}
			});
			// The key joins the class name with the item id, so each nest gets its own key.
			IsoGame.$().addSingeltonUpdateable(getClass().getName() + itemData.userItemId, breedTimer);
		}
	}
	
	/**
	 * Rebuilds the breeding controls only when this nest is the active item, with menu animation
	 * off during the rebuild.
	 */
	@Override
	public void refreshMenu()
	{
		if(this.equals(stage.menuControlsGroup.getActiveItemActor()))
		{
			stage.menuControlsGroup.setIsAnimate(false);
			stage.menuControlsGroup.setBreedingNestPropertiesControls(this);
			stage.menuControlsGroup.setIsAnimate(true);
		}
	}

	/**
	 * Needs both creatures present. The period starts equal to the remaining time. The new data is
	 * appended to the current cage's list, from which claimBreed removes it.
	 */
	public void createBreedData(int remainBreedSeconds)
	{
		this.breedData = new BreedData();
		this.breedData.creatureMother = Integer.valueOf(this.breedCreatures.get(0).getCreatureData().userBirdId);
		this.breedData.creatureFather = Integer.valueOf(this.breedCreatures.get(1).getCreatureData().userBirdId);
		this.breedData.remainBreedSeconds = remainBreedSeconds;
		this.breedData.breedPeriod = remainBreedSeconds;
		this.breedData.completed = false;
		this.breedData.userItemId = Integer.valueOf(this.itemData.userItemId);

		UserDataManager.$().getUserCurCage().breedDataList.add(breedData);
	}

	public BreedData getBreedData()
	{
		return breedData;
	}

	public ArrayList<HabitatCreature> getBreedCreatures()
	{
		return this.breedCreatures;
	}

	/**
	 * breedData is replaced on every call, even with null. A null pBreedData means the second
	 * creature does not start a timer here.
	 */
	public void addBreedCreatures(HabitatCreature pCreature, BreedData pBreedData)
	{
	    this.breedData = pBreedData;
		pCreature.getAnimatedActor().setVisible(false);
		pCreature.hideShrineSign();

		String url = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/adult/" + pCreature.getCreatureData().birdId + ".png";

        Image image = new Image(AssetsManager.$().getTexture(url));
        this.popup.addImage(image);
        creatureImages.add(image);
		
		this.breedCreatures.add(pCreature);
		// The popup stays untouchable until addBreedClaimListener enables it for claiming.
		popup.setTouchable(Touchable.disabled);

		// Runs only when the count becomes exactly two.
		if(this.breedCreatures.size() == 2)
		{
			this.popup.setVisible(true);
			this.popup.setTouchable(Touchable.disabled);
			this.startLayerAnimation();

			if(pBreedData != null)
				initBreedTimer();

			GameStage.roInstance.menuControlsGroup.setDefaultControls();
		}
	}
	
	
	/**
	 * After a 0.4 s tween delay, adds a keyframe on the last layer frame whose onStart stops the
	 * animation, then plays from frame 0. With 8 regions it plays once and halts on index 7.
	 */
	public void startLayerAnimation()
	{
		Tween.call(new TweenCallback()
		{
			@Override
			public void onEvent(int type, BaseTween<?> source)
			{
				lastKeyFrame = new ItemAnimatedActor.KeyFrame(textureRegionsLayerList.size - 1, "lastKeyFrame", new ItemAnimatedActor.AnimationListener()
				{
					@Override
					public void onStart(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame)
					{
						itemLayerAnimatedActor.stop();
					}
					@Override
					public void onComplete(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
					}
				});
				itemLayerAnimatedActor.addKeyframe(lastKeyFrame);
				itemLayerAnimatedActor.gotoAndPlay(0);
			}
		}).delay(0.4f).start(IsoGame.$().tweenManager);
	}

	/**
	 * Makes the popup the claim target and reports ACTION_BREED_SPEED_UP; does nothing outside
	 * user view mode.
	 */
	public void addBreedClaimListener()
	{
		if (Global.viewMode != Global.VIEW_MODE_USER)
			return;
		
		popup.setTouchable(Touchable.enabled);
		popup.addListener(heartBubbleActorListener);
		GameStage.roInstance.actionComplete(ActionListener.ACTION_BREED_SPEED_UP, null, null);
	}

	public void claimBreed()
	{
		UserDataManager.$().getUserCurCage().breedDataList.remove(breedData);
		itemLayerAnimatedActor.gotoAndStop(1);

		// Slot ids are one-based: a free slot at index 2 gives 3. If no egg actor is on frame 0,
		// the id stays 0.
		int eggSlotId = 0;

		// First egg slot whose layer animation is at frame 0
		for (int i = 0 ; i < GameStage.roInstance.getNurseryActor().getEggActors().size() ; i++)
		{
			if (GameStage.roInstance.getNurseryActor().getEggActors().get(i).getItemLayerAnimatedActor().getmCurFrameIndex() == 0)
			{
				eggSlotId = i + 1;
				break;
			}
		}

		UserDataManager.$().breedCreatures(this.breedCreatures, null, eggSlotId, Integer.valueOf(itemData.userItemId));

		// Remove all of the popup info for both breeded creatures
		for (int i = 0 ; i < creatureImages.size() ; i++)
		{
			creatureImages.get(i).remove();
		}

		for (int i = 0 ; i < breedCreatures.size() ; i++)
		{
			// Clears each creature's breed timestamp and marks it able to breed again before
			// putting it back into its habitat.
			breedCreatures.get(i).getCreatureData().updateBreedTimeMillis = 0;
			breedCreatures.get(i).getCreatureData().canBreed = true;
			
			breedCreatures.get(i).getHabitatActor().addActor(breedCreatures.get(i));
			breedCreatures.get(i).getAnimatedActor().setVisible(true);
			breedCreatures.get(i).showShrineSign();
		}

		// Fresh lists are created instead of clearing, so the list handed to breedCreatures above
		// is not emptied.
		this.breedCreatures = new ArrayList<HabitatCreature>();
		this.creatureImages = new ArrayList<Image>();
		this.popup.hide();

		GameStage.roInstance.actionComplete(ActionListener.ACTION_BREED_CLAIM, null, null);
	}

	@Override
	public void initListener()
	{
		inputListener = new BreedingNestInputListener();
		itemAnimatedActor.addListener(inputListener);
	}

	/**
	 * Each frame, while breedData exists, the popup shows either the remaining time or the
	 * completed state. While unbuilt it shows and updates a progress bar; once built it swaps the
	 * bar for an experience bubble.
	 */
	@Override
	public void act(float delta)
	{
		if(this.breedData != null)
		{
			// Zero seconds left counts as completed even before the timer sets the flag.
			if(this.breedData.remainBreedSeconds != 0 && !this.breedData.completed)
			{
				this.popup.setState(BreedPopup.IN_PROGRESS);
				this.popup.setTimerText(Utils.convertTimeInSecondsToString(this.breedData.remainBreedSeconds, true));
			}
			else
			{
				this.popup.setState(BreedPopup.COMPLETED);
			}
		}

		if (!isBuilt() && !isProgressBarShown)
		{
			showProgressBar();
		}

		if (!isBuilt() && isProgressBarShown)
		{
			deltaSum += delta;
			// Delta is accumulated so the bar updates about once per second, not every frame.
			if (deltaSum >= 1.0f)
			{
				// Progress is elapsed time: period 600 and remaining 450 give 150 out of 600.
				progressBar.setProgress(itemData.stateChangePeriod - itemData.stateChangeTime, 0, itemData.stateChangePeriod);
				deltaSum = 0.f;
			}
		}

		if(isBuilt() && isProgressBarShown)
		{
			removeProgresBar();

			showExpBubble(stateChangeExpClaimListener);
			refreshMenu();
		}

		super.act(delta);

	}

	/**
	 * Both the base and the layer pulse between their color and pColor without end, since a repeat
	 * count of -1 means forever.
	 */
	@Override
	protected void highligtBuildingForSelectMode(float pColor, float pHighlightTweenTime)
	{
		(Tween.to(itemAnimatedActor, ActorAccessor.COLOR, pHighlightTweenTime).target(pColor, pColor, pColor).repeatYoyo(-1, 0)).start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemAnimatedActor);
		
		(Tween.to(itemLayerAnimatedActor, ActorAccessor.COLOR, pHighlightTweenTime).target(pColor, pColor, pColor).repeatYoyo(-1, 0)).start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemLayerAnimatedActor);
	}

	/**
	 * A touch on the nest group, its base or its layer all count as hitting this building.
	 */
	@Override
	protected boolean isHitActor(Actor pActor)
	{
		// could be itemLayerAnimatedActor too.
		return pActor.equals(this) || pActor.equals(itemAnimatedActor) || pActor.equals(itemLayerAnimatedActor);
	}
	
	
    /**
     * Handles touch-up for the first finger only and ignores double touches.
     */
    private class BreedingNestInputListener extends ItemActor.IListener
    {
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
		{
			// do something only when touched first one finger. 
			if(pointer != 0 || GameStage.roInstance.isDoubleTouched())
				return;
			
			// if was dragging !
			if(isDragging)
			{
				// Drops the nest on the cell under it, or on lastGrid when it is over no cell.
				GridData availableGrid = BreedingNest.this.stage.gridContainer.getCell(BreedingNest.this);
				if (availableGrid == null)
					availableGrid = lastGrid;
				BreedingNest.this.itemData.x = availableGrid.x;
				BreedingNest.this.itemData.y = availableGrid.y;
				
				BreedingNest.this.stage.gridContainer.adjustBuildingOnGrid(BreedingNest.this);
				BreedingNest.this.computeAvailableTile();
				if (BreedingNest.this.stage.gridContainer.checkBuildingOnCellAvailable(BreedingNest.this))
					BreedingNest.this.stage.gridContainer.highlightAvailable(BreedingNest.this);
				else
					BreedingNest.this.stage.gridContainer.highlightNonAvailable(BreedingNest.this);
				
				// Clears the drag anchors so the next drag starts fresh.
				lastX = -1;
				lastY = -1;
			}
			else if(!BreedingNest.this.stage.gridContainer.isMoving())
			{
				// A pending experience bubble is claimed first and the event stops there, without
				// opening the menu.
				if (isExpReady)
				{
					claimStateChangeExp();
					event.setBubbles(false);
				}
				else
				{
					BreedingNest.this.stage.menuControlsGroup.setBreedingNestPropertiesControls(BreedingNest.this);
					// center action building
					BreedingNest.this.stage.gridContainer.moveGridBuildingCenter(BreedingNest.this);
					BreedingNest.this.setViewMode(ItemActor.MODE_SELECTED);
					// Prevent tiles from disable after double tap
					BreedingNest.this.stage.gridContainer.setShowDefaultMenuWithReset(false);
				}
			}
		}
     }	
    
    
    /**
     * Claims only while the nursery holds fewer creatures than its limit; otherwise a toast is
     * shown. The event never bubbles, and returning false means no touchUp follows.
     */
    private InputListener heartBubbleActorListener = new InputListener()
	{
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int pButton)
		{
			event.setBubbles(false);
			if(GameStage.roInstance.getNurseryActor().getNurseryCreatures().size() < GameStage.roInstance.getNurseryActor().itemData.creatureLimit)
				claimBreed();
			else
				Toast.showToastUsingKey("no_place_kindergarden");

			return false;
		}
	};

}
