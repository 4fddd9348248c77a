/*
 * Runs a farm building through a contract-driven grow-and-harvest cycle. startFoodGrowing pays for
 * and registers a contract, moving the item to the grow state with foodGrowTime set to the
 * contract's claim period. act switches it to harvest once foodGrowTime reaches zero, and interact
 * claims the crop and returns it to the start state. A layer actor, picked by the contract id at
 * the end of each region name, shows the growth frame computed in setLayerState. Food bots are
 * attached as children while growing. Nothing here decrements foodGrowTime; this class only reads
 * it.
 */
package com.calnoria.olympusgame.actor.building;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.creature.FoodCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.FarmContractData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodActor extends ItemActor {

	/**
	 * Values kept in itemData.foodItemState; the cycle goes start, grow, harvest, then back to
	 * start.
	 */
	public static final int		STATE_START_GROW	= 0;
	public static final int		STATE_FOOD_GROW		= 1;
	public static final int		STATE_FOOD_HARVEST	= 2;
	private String				claimableImageName	= SkinConstants.LAYOUT_FOOD;

	private GameStage			stage;

	/**
	 * Holds one frame array per contract; setFoodLayer chooses the entry whose first region name
	 * ends in the current contract id.
	 */
	private ArrayList<Array<AtlasRegion>>	textureRegionsLayerList	= null;
	private Array<AtlasRegion>				textureRegionsLayer		= null;

	private ItemAnimatedActor	itemLayerAnimatedActor	= null;
	/**
	 * Seconds of grow time per layer frame, set by setLayerState; layerCurState is the frame index
	 * act keeps displayed.
	 */
	float						layerOneStateTime		= 0;
	int							layerCurState			= 0;

	public BuildingBubbleActor	shovelBubbleActor		= null;
	private ArrayList<FoodCreature>	workingBots				= new ArrayList<FoodCreature>();

	public FarmContractData		currentFarmContractData	= null;
	public boolean				isContractDialogOpened	= false;
	public boolean				isContractRequestSent	= false;

	public FoodActor(GameStage mStage, ItemData mData, ArrayList<Array<AtlasRegion>> mTextureRegionsStateList,
			ArrayList<Array<AtlasRegion>> mTextureRegionsLayerList, ArrayList<Array<AtlasRegion>> mTextureRegionsUpgrade) {
		super(mStage, mData, mTextureRegionsStateList, mTextureRegionsUpgrade);
		stage = mStage;
		this.textureRegionsLayerList = mTextureRegionsLayerList;

		// Resolved before setFoodLayer, because that method returns early while the contract data
		// is null.
		this.currentFarmContractData = UserDataManager.$().userData.getFarmContractDataById(mData.currentFarmContractId);
		setFoodLayer();
		//무언가 키워지고 있는 상황. 시작 직후임. 
		if(itemData.userItemId != null && isBuilt() && itemData.isStateChangeExpClaimed){
			// On load in the start state, the timer is reset to a full claim period, ready for the
			// next contract.
			if(itemData.foodItemState == FoodActor.STATE_START_GROW){
				if(currentFarmContractData != null)
					itemData.foodGrowTime = currentFarmContractData.claimPeriod;
			}
			//기부계약이 끝났으니 만들어 기부받아야 되는 상황.
			else if(itemData.foodItemState == FoodActor.STATE_FOOD_HARVEST ){
				if (Global.viewMode == Global.VIEW_MODE_USER)
					showClaimBubble(claimableImageName);
				// A harvestable crop has no grow time left, so setLayerState below lands on the
				// last frame.
				itemData.foodGrowTime = 0;
			}
			if(itemData.foodItemState != FoodActor.STATE_START_GROW)
				setLayerState();
		}

		// Bots are attached only while growth is still running in the user's own view.
		if(itemData.foodItemState == FoodActor.STATE_FOOD_GROW && isBuilt() && itemData.isStateChangeExpClaimed
				&& itemData.foodGrowTime != 0 && Global.viewMode == Global.VIEW_MODE_USER)
			addWorkers(1);
	}
	public void setFoodLayer() {
		//무언가 키워지는 중이라면
		if (itemData.foodItemState == FoodActor.STATE_START_GROW || textureRegionsLayerList.size() <= 0)
			return;
		if(currentFarmContractData == null){
			return;
		}
		// Drops any earlier overlay so repeated calls, such as the one from startFoodGrowing, do
		// not stack layers.
		if(itemLayerAnimatedActor != null) itemLayerAnimatedActor.remove();
		//contractdata에 맞게 
		for(int i=0;i<textureRegionsLayerList.size();i++){
			String regionName = textureRegionsLayerList.get(i).get(0).name;
			// Takes the text after the last "layer" as the contract id; a name ending in "layer12"
			// yields 12.
			String contractIdFromRegionName = regionName.substring(regionName.lastIndexOf("layer")+5, regionName.length());
			if(Integer.parseInt(contractIdFromRegionName) == currentFarmContractData.id){
				textureRegionsLayer = textureRegionsLayerList.get(i);
				break; 
			}
		}
		
		itemLayerAnimatedActor = new ItemAnimatedActor(textureRegionsLayer);
		this.addActor(itemLayerAnimatedActor);
		itemLayerAnimatedActor.moveBy(16, 0);
		itemLayerAnimatedActor.gotoAndStop(0);
		// Shares the building's input listener, so tapping the crop acts like tapping the
		// building.
		itemLayerAnimatedActor.addListener(inputListener);
		if (Global.isLow)
			itemLayerAnimatedActor.setScale(2);
		if(itemData.stateChangeTime ==0 ){
			setLayerState();
		}
		
	}

	public ItemAnimatedActor getItemLayerAnimatedActor() {
		return itemLayerAnimatedActor;
	}

	public void setLayerState() {
		if (textureRegionsLayer == null || textureRegionsLayer.size <= 0)
			return;
		if(currentFarmContractData != null){
			// Both operands are integers, so this is integer division. For a 3600 claim period and
			// 4 frames, one frame is 1200; with 2300 grow time left, (3600-2300)/1200 gives frame
			// 1.
			layerOneStateTime = currentFarmContractData.claimPeriod / (textureRegionsLayer.size-1 );
			layerCurState = (int) ((currentFarmContractData.claimPeriod - itemData.foodGrowTime) / layerOneStateTime);
		}
	}

	@Override
	public void act(float delta) {
		// Pushes the computed frame to the overlay only when it differs from the frame being
		// shown.
		if (itemLayerAnimatedActor != null && layerCurState != itemLayerAnimatedActor.getmCurFrameIndex() && currentFarmContractData != null){
			itemLayerAnimatedActor.gotoAndStop(layerCurState);
		}
		// Keeps recomputing during growth until the final frame is reached.
		if (itemData.foodItemState == FoodActor.STATE_FOOD_GROW && layerCurState < (textureRegionsLayer.size-1))
			setLayerState();
		if (Global.viewMode == Global.VIEW_MODE_USER) {
			// A progress bar is needed both during construction and while growing.
			if ((!isBuilt() && !isProgressBarShown) || itemData.foodItemState == FoodActor.STATE_FOOD_GROW && !isProgressBarShown)
				showProgressBar();
			if (!isBuilt() && isProgressBarShown) {
				deltaSum += delta;
				// deltaSum accumulates frame times, so the bar updates about once per second
				// rather than every frame.
				if (deltaSum >= 1) {
					progressBar.setProgress(itemData.stateChangePeriod - itemData.stateChangeTime, 0, itemData.stateChangePeriod);
					deltaSum = 0;
				}
			}
			if (itemData.foodItemState == FoodActor.STATE_FOOD_GROW && isProgressBarShown) {
				deltaSum += delta;
				if (deltaSum >= 1) {
					progressBar.setProgress(currentFarmContractData.claimPeriod - itemData.foodGrowTime, 0, currentFarmContractData.claimPeriod);
					deltaSum = 0;
				}
			}
			// When the grow timer hits zero with a positive claim amount, the item becomes
			// harvestable. isFoodItemStateChanged flags the change, and bots and bar are cleared
			// if the bar was up.
			if (itemData.foodItemState == FoodActor.STATE_FOOD_GROW && !isCoinReady && isBuilt()
					&& itemData.foodGrowTime == 0 && itemData.userItemId != null && itemData.claimAmount > 0) {
				showClaimBubble(claimableImageName);
				this.itemData.foodItemState = FoodActor.STATE_FOOD_HARVEST;
				isFoodItemStateChanged = true;
				if(isProgressBarShown){
					removeWorkingBots();
					removeProgresBar();
				}
				refreshMenu();
			} else if (!itemData.isStateChangeExpClaimed && isBuilt() && isProgressBarShown) {
				removeProgresBar();
				showExpBubble(stateChangeExpClaimListener);
				refreshMenu();
			}
		}
		super.act(delta);
	}

	@Override
	public void interact() {
		if (Global.viewMode == Global.VIEW_MODE_USER && itemData.foodItemState == FoodActor.STATE_FOOD_HARVEST
				&& currentFarmContractData != null) {
			//claim
			Vector2 vector = new Vector2(0, 0);
			Actor actor = (Actor)this.getItemAnimatedActor();
			// Converts the building image's local origin to stage coordinates; the claim action
			// starts there, raised by the image height scaled by the grid.
			stage.localToStageCoordinates(actor, vector);
			
			// Resets to a full period and to the start state with the layer removed, so another
			// contract must be set through startFoodGrowing.
			itemData.foodGrowTime = currentFarmContractData.claimPeriod;
			itemLayerAnimatedActor.remove();
			removeClaimBubble();
			
			this.itemData.foodItemState = FoodActor.STATE_START_GROW;		
			isFoodItemStateChanged = true;
			
			ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FOOD, currentFarmContractData, true, vector.x, vector.y
					+ getItemAnimatedActor().getHeight() * stage.gridContainer.getScaleY(),true);
			GoalManager.$().updateGoal(GoalData.TYPE_HARVEST_X_TIMES_Y_CONTRACT, currentFarmContractData.id, 0 , 0 , null);
			GameStage.roInstance.actionComplete(ActionListener.ACTION_FOOD_HARVEST, itemData, null);
			API.resetUserItemBoostedTime(itemData.userItemId, "food", null);
			// Calls the base version directly because this class's own override is empty, so extra
			// currency comes only through this harvest path.
			super.claimExtraCurrency();
		}
	}
	/**
	 * Left empty so callers going through this override get no extra currency.
	 */
	@Override
	public void claimExtraCurrency() {
	}
	public void startFoodGrowing(final FarmContractData farmContractData) {
		// Cleared at once, so setFoodLayer and setLayerState skip this item until the server
		// confirms the new contract.
		currentFarmContractData = null;
		AvailableFundsSpendingManager.checkForFundAvailability(
				AvailableFundsSpendingManager.FUND_TYPE_COIN, farmContractData.price, true,
				new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
					
					@Override
					public void hasSufficientFunds() {
						
						// Set before the request so refreshMenu can reflect the pending contract.
						isContractRequestSent = true;
						refreshMenu();
						API.setFarmContract(itemData.userItemId, farmContractData.id, new API.RequestObserver() {
							
							@Override
							public void onSuccess(JSONObject response) throws JSONException {
								
								// postRunnable moves the state change onto the libGDX rendering
								// thread, where actors may be modified.
								Gdx.app.postRunnable(new Runnable() {
									
									@Override
									public void run() {
										isContractRequestSent = false;
										itemData.currentFarmContractId = farmContractData.id;
										currentFarmContractData = farmContractData;
										itemData.foodItemState = FoodActor.STATE_FOOD_GROW;
										itemData.foodGrowTime = currentFarmContractData.claimPeriod;
										int foodGrowTime = 0;
										ArrayList<FoodActor> actors = GameStage.roInstance.getFoodActorList();
										// Finds the longest grow time left on any other food
										// actor, for the notification check below.
										for (FoodActor foodActor : actors) {
											if(foodActor.itemData != itemData){
												if(foodActor.itemData.foodGrowTime > foodGrowTime){
													foodGrowTime =  foodActor.itemData.foodGrowTime;
												}
											}
										}
										setFoodLayer();
										addWorkers(1);
										// Deducts the contract price locally as a negative coin
										// amount.
										ActionManager.$().doAction(ActionManager.ACTION_CLAIM_COIN_INT, - farmContractData.price, false);
										GameStage.roInstance.actionComplete(ActionListener.ACTION_FOOD_GROW, itemData, null);
										refreshMenu();
										// A notification is set only for contracts of at least
										// 1800 that finish after all others. With others at 900
										// and 2000 and this at 3600, it is scheduled for 3600.
										if (currentFarmContractData.claimPeriod >= 1800 && itemData.foodGrowTime > foodGrowTime) {
											IsoGame.$().crossPlatformManager
												.getNotificationSenderInstance()
												.setupfoodHarvestNotification(itemData.foodGrowTime);
										}
									}
								});
							}
							
							@Override
							public void onError(String response, Exception e) {
								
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
	 * Shows the progress bar again whether or not a shovel bubble existed.
	 */
	public void removeShovelBubble() {
		if (shovelBubbleActor != null) {
			shovelBubbleActor.remove();
			shovelBubbleActor = null;
		}
		showProgressBar();
	}
	//무언가가 키워지고 있을 때 호출되는 함수.
	public void addWorkers(int amount){
		FoodCreature bot;
		// Each bot is both tracked in workingBots, for removal at harvest, and added as a child of
		// this actor.
		for(int i=0;i<amount;i++){
			bot = this.createWorkingBots();
			workingBots.add(bot);
			this.addActor(bot);
		}
	}
	public FoodCreature createWorkingBots(){
		CreatureData botCreatureData = new CreatureData("food_bot");
		// Created through the game screen and cast to FoodCreature. It is linked back here before
		// setStartCoordinates, then given a random action of 1 or 2.
		FoodCreature foodCreature = (FoodCreature) GameScreen.roInstance.addBot(botCreatureData);
		foodCreature.setFoodActor(this);
		foodCreature.setStartCoordinates();
		
		int anim = MathUtils.random(1, 2);
		foodCreature.callActionMethod(anim);
		return foodCreature;
	}
	public void removeWorkingBots(){
		if(workingBots.size() >0){
			// Drains the list from the front, removing each creature, so the list always ends
			// empty.
			while(!workingBots.isEmpty()){
				FoodCreature temp= workingBots.remove(0);
				temp.removeFoodCreature();
			}
			
		}
	}
	@Override
	protected void highligtBuildingForSelectMode(float color, float highlightTweenTime) {
		Tween tween;
		// Yoyo color tween repeating forever; registering the actor with the stage lets the
		// highlight be tracked there.
		tween = Tween.to(itemAnimatedActor, ActorAccessor.COLOR, highlightTweenTime)
		.target(color, color, color).repeatYoyo(-1, 0.0f);
		tween.start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemAnimatedActor);

		//layer
		if (itemLayerAnimatedActor != null){
			// The crop overlay gets the same highlight so the whole building pulses together.
			tween = Tween.to(itemLayerAnimatedActor, ActorAccessor.COLOR, highlightTweenTime)
			.target(color, color, color).repeatYoyo(-1, 0.0f);
			tween.start(IsoGame.$().tweenManager);
			GameStage.roInstance.addHighlightBuilding(itemLayerAnimatedActor);
		}
	}
	@Override
	protected boolean isHitActor(Actor actor) {
		// Counts hits on the crop overlay as hits on this building.
		return actor.equals(this) || actor.equals(itemAnimatedActor) || actor.equals(itemLayerAnimatedActor);
	}
}
