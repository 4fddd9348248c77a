/*
 * Draws one building on the isometric grid as a scene2d Group, wrapping its ItemData and an
 * ItemAnimatedActor child whose frame set follows build progress. Each act() re-sorts children by
 * depth, applies any pending footprint or state change from the shop's state list, and picks the
 * frame index. Touches on the drawn building either select it, claim a coin or exp bubble, or,
 * while isDragging is set, move it cell by cell with available/unavailable grid highlighting. The
 * upgrade path runs setItemToUpgradeMode (confirm, enlarge footprint, start dragging), then
 * upgradeItem (funds check, server call, build countdown), then claimStateChangeExp (reward,
 * advance state, server update).
 */
package com.calnoria.olympusgame.actor.building;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.ProgressBarActor;
import com.calnoria.olympusgame.actor.Tile;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemStateData;
import com.calnoria.olympusgame.data.ItemsData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.loader.item.ItemXmlConstants;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base actor for placed buildings; subclasses fill in the empty hooks such as interact, claim and
 * updateViewInBuildComplete.
 */
public class ItemActor extends Group implements ItemXmlConstants {

	/**
	 * Value of itemData.state while the building is under construction; only in this state does
	 * initBuildTime derive the frame index from the remaining build time.
	 */
	public static final int STATE_IN_BUILD = 0;
	/**
	 * Modes accepted by setViewMode; any other value only resets the tint.
	 */
	public static final int MODE_NORMAL = 1;
	public static final int MODE_SELECTED = 2;
	public static final int MODE_SELECT_FOR_CREATURE = 3;
	public static final int MAX_EAT_COUNT = 4;
	public static final float LONG_TOUCH_DURATION_SECONDS = 0.7f;
	public static final float LONG_TOUCH_DELTA = 3;
	
	protected GameStage stage;
	/**
	 * Grid cell just outside the footprint beside the entry point, filled by computeAvailableTile
	 * and reset to 0,0 when checkForAvailability fails.
	 */
	protected int availableX;
	protected int availableY;
	/**
	 * Cell one step inward from a given tile, filled by computeEntryTile.
	 */
	private int entryX;
	private int entryY;
	/**
	 * Border images handed in through setBounds; the previous set is faded to alpha 0 before being
	 * replaced.
	 */
	private Image left;
	private Image right;
	private Image top;
	private Image bottom;
	public ItemData itemData;
	public ProgressBarActor progressBar;
	/**
	 * Seeded with the group's starting position in initData.
	 */
	protected float touchDownX, touchDownY;
	
	protected IListener inputListener;
	protected float deltaSum = 0f;
	public float depth;
	public float thickness;
	public Vector2 standingPoint1, standingPoint2;
	public boolean isFeeder = false;
	public int type;
	protected boolean isDragging = false;
	public Vector2 walk1 = new Vector2();
	public Vector2 walk2 = new Vector2();
	public Vector2 walk3 = new Vector2();
	public Vector2 walk4 = new Vector2();
	public boolean isPositionChanged = false;
	public boolean isAvailableForBots = false;
	/**
	 * Null whenever the matching bubble is not on screen; the remove methods null them again.
	 */
	protected BuildingBubbleActor claimBubbleActor = null, expBubbleActor = null;
	/**
	 * isCoinReady and isExpReady decide what a plain tap does in IListener.touchUp: coin first,
	 * then exp, otherwise selection.
	 */
	public boolean isCoinReady = false, isCoinClaimed = false, isExpReady = false;
	public boolean isFoodItemStateChanged = false;
	public boolean isProgressBarShown = false;
	public boolean isTouchStarted = false;
	public float longTouchTimer = 0f;
	/**
	 * Index of the last texture-region list, which holds the built frames; for five lists it is 4.
	 */
	private int textureRegionsSize;
	
	protected ItemAnimatedActor itemAnimatedActor = null;
	/**
	 * Set by the constructor when the building is unbuilt or its exp is unclaimed; act() then
	 * applies the next state's footprint once the shop state list can be read, and clears the
	 * flag.
	 */
	private boolean initChangedItemSizes = false;
	/**
	 * Pending target state from claimStateChangeExp when the shop state list was not yet loaded;
	 * -1 means nothing pending, and act() retries until the list appears.
	 */
	private int nextStateChange = - 1;
	
	
	/**
	 * Order matters: initData must set itemData first, and textureRegionsSize must be set before
	 * initBuildTime reads it. With five region lists, statesCount becomes 4, the index of the
	 * built frames.
	 */
	public ItemActor (GameStage s, ItemData data, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList,ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsUpgrade) {
		
		setTransform(false);
		initData(s, data);
		textureRegionsSize = mTextureRegionsStateList.size() -1;
		itemData.statesCount = textureRegionsSize;
		initBuildTime();

		int state = itemData.state;
		// An unbuilt item or one with unclaimed exp hands the animated actor the upcoming state,
		// so it shows the level being built rather than the current one.
		if (!isBuilt() || !itemData.isStateChangeExpClaimed) {
			state++;
			initChangedItemSizes = true;
		}
		
		itemAnimatedActor = new ItemAnimatedActor(mTextureRegionsStateList, mTextureRegionsUpgrade, itemData.curState, state);
		addActor(itemAnimatedActor);

		initListener();
		// Progress bar and exp bubble are shown only in the user's own view mode.
		if(Global.viewMode == Global.VIEW_MODE_USER){
			if (!isBuilt()) {
				// Show progress bar icon if we are in build time
				showProgressBar();
			} else if (isBuilt() && !itemData.isStateChangeExpClaimed) {
				// Show bubble exp state change confirmation
				showExpBubble(stateChangeExpClaimListener);
			}
		}

		// Shifts the drawing 16 px right; showProgressBar applies the same 16 px so the bar stays
		// centred over the art.
		itemAnimatedActor.moveBy(16, 0);
		
		// In low mode the animated actor is drawn at double scale and its width and height are
		// doubled to match, except for MapItemActor.
		if(Global.isLow && !(this instanceof MapItemActor)){
			itemAnimatedActor.setScale(2f);
			itemAnimatedActor.setWidth(itemAnimatedActor.getWidth() * 2f);
			itemAnimatedActor.setHeight(itemAnimatedActor.getHeight() * 2f);
		}
		
	}
	
	public ItemActor(GameStage s, ItemData data, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList){
		this(s, data, mTextureRegionsStateList, null);
	}
	
	/**
	 * Copies the stats of state nextState into itemData; an index at or past the list size changes
	 * nothing and skips the view refresh. claimTime is set to the full claimPeriod, so the claim
	 * countdown restarts from the beginning, and claimAmount is copied only for food and nursery
	 * items.
	 */
	private void changeItemState(ArrayList<ItemStateData> itemStateList, int nextState) {
		//Update Object info
		if (nextState < itemStateList.size()) {
			ItemStateData newState = itemStateList.get(nextState);
			itemData.claimPeriod = newState.claimPeriod;
			itemData.claimTime = newState.claimPeriod;
			itemData.maxClaimAmount = newState.maxClaimAmount;
			itemData.creatureLimit = newState.creatureLimit;
			itemData.upgradeLevel = newState.upgradeLevel;
			
			itemData.state = newState.state;
			itemData.stateChangeExp = newState.stateChangeExp;
			itemData.stateChangeFeather = newState.stateChangeFeather;
			itemData.stateChangeMoney = newState.stateChangeMoney;
			itemData.stateChangePeriod = newState.stateChangePeriod;
			
			if (itemData.itemTypeString.equals(ItemData.TYPE_FOOD)
					|| itemData.itemTypeString.equals(ItemData.TYPE_NURSERY)) {
				itemData.claimAmount = newState.claimAmount;
			}
			
			updateViewInBuildComplete();
		}
	}
	
	/**
	 * Runs when the exp bubble is tapped. The reward animation starts at the animated actor's
	 * origin converted to stage space, raised by its height times the grid container's Y scale so
	 * it rises from the top of the building. The state then advances locally at once, or later in
	 * act() when the shop list is not loaded, and the server is told afterwards.
	 */
	public void claimStateChangeExp() {
		removeExpBubble();

		Vector2 vector = new Vector2(0, 0);
		Actor actor = getItemAnimatedActor();

		stage.localToStageCoordinates(actor, vector);
		// Read before changeItemState overwrites stateChangeExp, so the analytics event below gets
		// the exp just claimed rather than the next state's value.
		int stateChangeExp = itemData.stateChangeExp;
		ActionManager.$().doAction(ActionManager.ACTION_CLAIM_STATE_CHANGE_EXP, itemData, true,
				vector.x, vector.y + getItemAnimatedActor().getHeight() * stage.gridContainer.getScaleY(), false);

		//Gather data and make it serverable
		itemData.isStateChangeExpClaimed = true;
		// For an item at state 1 this is 2; changeItemState then sets itemData.state from that
		// state entry.
		final int nextState = itemData.state + 1;
		
		//Update ui data and info
		ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);
		if (itemStateList != null) {
			changeItemState(itemStateList, nextState);
		} else {
			nextStateChange = nextState;
		}
		
		// The local state has already changed before this request; onSuccess saves user data and
		// updates the habitat-level goal, while onError does nothing.
		API.changeUserItemState(itemData.userItemId, nextState, new API.RequestObserver() {
			
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				PreferenceManager.$().saveUserData(true, false,	false, false, true);
				
				ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);
				if (itemStateList != null) {
					if (nextState < itemStateList.size()) {
						// Counts the goal with the new itemData.state, and only when nextState is
						// inside the state list.
						GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL, 1, Integer.valueOf(itemData.itemId), itemData.state, 0);
					} 
				}
				
			}
			
			@Override
			public void onError(String response, Exception e) {
			}
		});
		// Fired straight away, without waiting for the server reply.
		GameStage.roInstance.actionComplete(ActionListener.ACTION_BUILDING_EXP_CLAIMED, itemData, null);
		// The upgrade-end event is sent only after the state has moved beyond 1.
		if (itemData.state > 1) {
			IsoGame.$().crossPlatformManager.getFaUtilInstance().eventItemUpgradeEnd(itemData.itemId, itemData.name, stateChangeExp);
		}
	}
	
	/**
	 * Override in subclasses to refresh the view after a state change
	 */
	public void updateViewInBuildComplete() {
		
	}
	
	/**
	 * While in build, the full stateChangePeriod is split evenly across statesCount frame sets and
	 * curState is elapsed time divided by one slice. Example: period 100 with 4 states gives
	 * slices of 25; with 60 left, 40 has elapsed and curState is 1. A statesCount of 0 skips the
	 * division, and any state other than STATE_IN_BUILD jumps to the last frame set.
	 */
	public void initBuildTime() {
		itemData.statesCount = textureRegionsSize;
		if (itemData.state == STATE_IN_BUILD) {
			if (itemData.statesCount != 0) {
				itemData.oneStateTime = itemData.stateChangePeriod / itemData.statesCount;
				itemData.curState = (int) ((itemData.stateChangePeriod - itemData.stateChangeTime) / itemData.oneStateTime);
			}
		} else {
			itemData.curState = itemData.statesCount;
		}
	}
	
	/**
	 * Places the group at the screen position of the item's grid cell when that cell exists, then
	 * loads standing and walk points. standingPoint1 ends up as itemData.stateStandingPoint,
	 * whatever initParams set before it.
	 */
	public void initData (GameStage s, ItemData data) {
		stage = s;
		itemData = data;
		GridData grid = GameStage.roInstance.gridContainer.getCell(itemData.x, itemData.y);
		if(grid!=null){
			super.setX(grid.screenX);
			super.setY(grid.screenY);
		}
		type = itemData.itemType;
		if(GameStage.roInstance!=null && GameStage.roInstance.itemsData!=null && GameStage.roInstance.itemsData.getItemParamsById(itemData.itemId) != null){
			initParams(GameStage.roInstance.itemsData.getItemParamsById(itemData.itemId));
		}
		standingPoint1 = itemData.stateStandingPoint;
		walk1 = itemData.stateWalk1;
		walk2 = itemData.stateWalk2;
		walk3 = itemData.stateWalk3;
		walk4 = itemData.stateWalk4;
		touchDownX = super.getX();
		touchDownY = super.getY();
		
	}
	
	/**
	 * Attached to the animated actor, not the group, so only touches on the drawn art reach
	 * IListener.
	 */
	public void initListener() {
		inputListener = new IListener();
		itemAnimatedActor.addListener(inputListener);
	}
	
	/**
	 * Plain bounding-box test in parent coordinates, unlike hit(), which also asks the grid
	 * container.
	 */
	public Actor hitActor(float x, float y) {
	    return (x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight()) ? this : null;
	}
		
	public int getAvailableX() {
		return availableX;
	}
	
	public int getAvailableY() {
		return availableY;
	}
	
	public void setAvailableX(int availableX) {
		this.availableX = availableX;
	}
	
	public void setAvailableY(int availableY) {
		this.availableY = availableY;
	}	
	
	public int getEntryX(){
		return entryX;
	}
	
	public int getEntryY(){
		return entryY;
	}
	
	/**
	 * The first two tests pass when the entry point sits on the far edge (non-zero and equal to
	 * the cell count) or the item's coordinate on that axis is non-zero. The third rejects a
	 * far-edge entry whose position plus entry offset reaches 99 or more. Example: y 0 with
	 * entryPointY 0 fails, so availableX/Y reset to 0 and bots are told the building is not
	 * reachable.
	 */
	public boolean checkForAvailability(){
	    boolean available = false;
	    if(itemData.entryPointY != 0 && (itemData.entryPointY == 0 || itemData.entryPointY == itemData.cellNumberY) || itemData.y != 0) {
	        if(itemData.entryPointX != 0 && (itemData.entryPointX == 0 || itemData.entryPointX == itemData.cellNumberX) || itemData.x != 0) {
	            if(!(itemData.entryPointY == itemData.cellNumberY && itemData.y + itemData.entryPointY >= 99) &&
	            !(itemData.entryPointX == itemData.cellNumberX && itemData.x + itemData.entryPointX >= 99)){
	                available = true;
	            }
	        }        
	    }
	    if(!available){
	        availableX = 0;
	        availableY = 0;
	        isAvailableForBots = false;
	    }
		return available; 
	}
	
	/**
	 * Picks the tile just outside the footprint next to the entry point, testing X at 0, X at the
	 * far edge, Y at 0, Y at the far edge, in that order. Example: x 10, y 20, entryPointX 0,
	 * entryPointY 2 gives 9,22; with cellNumberX 3 and entryPointX 3, x 10 gives availableX 13.
	 */
	public void computeAvailableTile(){
		if(!checkForAvailability()) return;
		isAvailableForBots = true;
		if(itemData.entryPointX == 0){
            availableY = itemData.y + itemData.entryPointY;
            availableX = itemData.x - 1;
        } else if(itemData.entryPointX == itemData.cellNumberX) {
            availableX = itemData.x + itemData.entryPointX;
            availableY = itemData.y + itemData.entryPointY;
        } else if(itemData.entryPointY == 0){
            availableX = itemData.x + itemData.entryPointX;
            availableY = itemData.y - 1;
        } else if(itemData.entryPointY == itemData.cellNumberY){
            availableY = itemData.y + itemData.entryPointY;
            availableX = itemData.x + itemData.entryPointX;
        } else {
            availableX = itemData.x - 1;
            availableY = itemData.y;
        }
		return; 
	}
	
	/**
	 * Mirrors computeAvailableTile branch for branch, stepping one tile back inward from the given
	 * tile: with entryPointX 0, the tile 9,22 gives entry 10,22.
	 */
	public void computeEntryTile(int x, int y){
        if(itemData.entryPointX == 0){
                entryY = y;
                entryX = x+1;
            } else if(itemData.entryPointX == itemData.cellNumberX) {
                entryX = x-1;
                entryY = y;
            } else if(itemData.entryPointY == 0){
                entryX = x;
                entryY = y+1;
            } else if(itemData.entryPointY == itemData.cellNumberY){
                entryY = y-1;
                entryX = x;
            } else {
                entryX = x + 1;
                entryY = y;
            }
        return; 
    }	
	public void setIsDragging(boolean isDragging) {
		this.isDragging = isDragging;
	}
	
	public boolean getIsDragging(){
		return isDragging;
	}
	
	/**
	 * Only the outgoing images are hidden; the new ones keep whatever alpha they arrive with.
	 */
	public void setBounds(Image pLeft, Image pRight, Image pTop, Image pBottom) {
		
		hideBounds();
		
		left = pLeft;
		
		right = pRight;
		bottom = pBottom;
		top = pTop;
	}
	
	/**
	 * Empty hooks and defaults for subclasses; getStandingPoints returns null here.
	 */
	public void releaseBirds() {}
	public boolean isBirdAllowed() {return true;}
	public Vector2 getStandingPoints() {return null;}
	public void drawCurRegion(int region){}
	public void removeCollectionButton(){}
	public void turnOff(){}
	public ItemAnimatedActor getItemAnimatedActor(){return this.itemAnimatedActor;}
	
	/**
	 * Float.MIN_VALUE in both coordinates means "no point"; a standing point is built when either
	 * coordinate differs from it. Each keyframe, when reached, sets the frame rate, pauses for its
	 * delay and runs its actions: 1 stop, 2 play, 3 jump and play, 4 jump and stop; other action
	 * types are ignored.
	 */
	public void initParams(ItemsData.ItemParams pItemParams){
		thickness = pItemParams.thickness;
		if(pItemParams.point1X != Float.MIN_VALUE || pItemParams.point1Y != Float.MIN_VALUE) {
			standingPoint1 = new Vector2(pItemParams.point1X, pItemParams.point1Y);
		}
		if(pItemParams.point2X != Float.MIN_VALUE || pItemParams.point2Y != Float.MIN_VALUE) {
			standingPoint2 = new Vector2(pItemParams.point2X, pItemParams.point2Y);
		}
		if(pItemParams.keyframeParams != null){
			for(final ItemsData.KeyframeParams cur : pItemParams.keyframeParams){
				ItemAnimatedActor.KeyFrame curKeyframe = new ItemAnimatedActor.KeyFrame(cur.index, "", new ItemAnimatedActor.AnimationListener() {
					@Override
					public void onStart(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
						itemAnimatedActor.setAnimationRateInSeconds(cur.framerateInSeconds);
						itemAnimatedActor.pause(cur.delay);
						if(cur.actions != null){
							for(ItemsData.FrameAction curFrmAction : cur.actions){
								switch (curFrmAction.actionType) {
									case 1:
										itemAnimatedActor.stop();
										break;
									case 2:
										itemAnimatedActor.play();
										break;
									case 3:
										itemAnimatedActor.gotoAndPlay(curFrmAction.actionIndex);
										break;
									case 4:
										itemAnimatedActor.gotoAndStop(curFrmAction.actionIndex);
										break;
								}
							}
						}
					}
					
					@Override
					public void onComplete(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
					}
				});
				itemAnimatedActor.addKeyframe(curKeyframe);
			}
		}
	}
	
	public void interact(){}
	
	/**
	 * Marks a coin as ready and centres the bubble on top of the animated actor. A tap on the
	 * bubble claims and rolls for extra currency unless the grid is being moved, and stops
	 * bubbling so the building's own tap handler does not also run.
	 */
	public void showClaimBubble(String claimableImageName){
		isCoinReady = true;
		float x = getItemAnimatedActor().getItemAnimatedActorX() + getItemAnimatedActor().getWidth() * 0.5f;
		float y = getItemAnimatedActor().getItemAnimatedActorY() + getItemAnimatedActor().getHeight();

		InputListener listener = new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(!stage.gridContainer.isMoving()){
					interact();
					// extra currency claiming
					claimExtraCurrency();
					event.setBubbles(false);
				}
			}
		};
		claimBubbleActor = new BuildingBubbleActor(stage, this, claimableImageName, x, y, listener);
		claimBubbleActor.show();
		
		GameStage.roInstance.actionComplete(ActionListener.ACTION_CROP_GROW_SPEED_UP, itemData, "general");
	}
	
	/**
	 * Can be called with no bubble shown; it then only clears isCoinReady.
	 */
	public void removeClaimBubble() {
		if (claimBubbleActor != null) {
			claimBubbleActor.remove();
			claimBubbleActor = null;
		}
		isCoinReady = false;
	}
	
	/**
	 * Override in subclasses
	 */
	public void claim() {
		
	}
	
	/**
	 * Decide if we will show claim animation for extra currency
	 */
	public void claimExtraCurrency(){
		// Excluded building ids come as ints while itemId is a string, so each is turned into a
		// string before comparing.
		if(UserDataManager.$().userData.configData.isExtraCurrencyEnabled) {
			boolean isExcludedBuilding = false;
			boolean isExcludedContract = false;
			int[] extra = UserDataManager.$().userData.configData.extraCurrencyExcludedBuildings;
			for(int i = 0; i < extra.length; i++){
				if(itemData.itemId.equals(String.valueOf(extra[i]))){
					isExcludedBuilding = true;
					break;
				}
			}
			extra = UserDataManager.$().userData.configData.extraCurrencyExcludedContracts;
			for(int i = 0; i < extra.length; i++){
				if(itemData.currentFarmContractId != 0 && itemData.currentFarmContractId == extra[i]){
					isExcludedContract = true;
					break;
				}
			}
			if ((itemData.itemTypeString.equals(ItemData.TYPE_HABITAT) && !isExcludedBuilding) 
				|| (itemData.itemTypeString.equals(ItemData.TYPE_FOOD) && !isExcludedContract)) {
				// The roll is 1..100 and must be at most the probability. A probability of
				// 30 wins on 1..30, which is 30%. Contract id 0 is never excluded, and only
				// habitat and food items qualify.
				int rand = MathUtils.random(1, 100);
				int reward = UserDataManager.$().userData.configData.extraCurrencyAmount;
				if(rand <= UserDataManager.$().userData.configData.extraCurrencyProb){
					ActionManager.$().doAction(ActionManager.ACTION_CHANGE_EXTRA_CURRENCY, Integer.valueOf(reward), true);
				}
				return;
			}
		}
	};

	/**
	 * Uses the same position as the claim bubble; the given listener decides what a tap does, and
	 * the constructor passes stateChangeExpClaimListener.
	 */
	public void showExpBubble(InputListener listener) {
		isExpReady = true;
		float x = getItemAnimatedActor().getItemAnimatedActorX() + getItemAnimatedActor().getWidth() * 0.5f;
		float y = getItemAnimatedActor().getItemAnimatedActorY() + getItemAnimatedActor().getHeight();

		expBubbleActor = new BuildingBubbleActor(stage, this, SkinConstants.LAYOUT_EXP_ICON, x, y, listener);
		expBubbleActor.show();

		GameStage.roInstance.actionComplete(ActionListener.ACTION_BUILDING_SPEED_UP, itemData, null);
	}
	
	public void removeExpBubble(){
		if(expBubbleActor != null){
			expBubbleActor.remove();
			expBubbleActor = null;
		}
		isExpReady = false;
	}
	
	/**
	 * Can be called with no bar shown; it then only clears the flag.
	 */
	public void removeProgresBar(){
		if(progressBar != null){
			progressBar.remove();
			progressBar = null;
		}
		isProgressBarShown = false;
	}
	
	/**
	 * Centres the bar horizontally over the animated actor, sets it on the actor's top edge, and
	 * adds the same 16 px right shift the constructor gives the art.
	 */
	public void showProgressBar() {
		isProgressBarShown = true;
		 progressBar = new ProgressBarActor(stage, "progressbar-new");
		 progressBar.setX(getItemAnimatedActor().getWidth() / 2 - progressBar.getWidth() / 2);
		 progressBar.setY(getItemAnimatedActor().getHeight());
		 progressBar.moveBy(16, 0);
		 this.addActor(progressBar);
	}
		
	private void hideBounds() {
		if(left !=null) {
			left.getColor().a = 0;
		
		}
		
		if(right !=null) {
			right.getColor().a = 0;
		}
		
		if(top !=null) {
			top.getColor().a = 0;
		}
		
		if(bottom !=null) {
			bottom.getColor().a = 0;
		}
	}
	
	/**
	 * A stateChangeTime of 0 means the build countdown has run out; isStateComplete also requires
	 * the exp for that state to have been claimed.
	 */
	public boolean isBuilt() {
		return itemData.stateChangeTime == 0 ? true : false;
	}
	
	public boolean isStateComplete() {
		return itemData.stateChangeTime == 0 && itemData.isStateChangeExpClaimed ? true : false;
	}
	/**
	 * Accumulates frame time so children are re-sorted about every half second instead of every
	 * frame.
	 */
	private float depthSortElapsed = 0;
	@Override
	public void act(float delta) {
		depthSortElapsed += delta;
		if(depthSortElapsed >0.5f){
			sortByDepth();
			depthSortElapsed = 0;
		}
		// Runs once the shop list is non-empty: a next state with both upgrade sizes non-zero gets
		// the new footprint, and the building is removed and re-added so grid occupancy matches
		// it. Standing and walk points switch only for states above 1, so going from 0 to 1 keeps
		// the current points. With no list yet the flag stays set and this is retried next frame.
		if (initChangedItemSizes) {
			ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);

			if (itemStateList != null && itemStateList.size() > 0) {
				int nextState = itemData.state + 1;
				if (nextState < itemStateList.size()) {
					ItemStateData nextStateData = itemStateList.get(nextState);
					if (nextStateData.upgradeWidth != 0 && nextStateData.upgradeHeight != 0) {
						itemData.cellNumberX = nextStateData.upgradeWidth;
						itemData.cellNumberY = nextStateData.upgradeHeight;
						GameStage.roInstance.gridContainer.removeBuildingFromGrid(this);
						GameStage.roInstance.gridContainer.addBuildingOnGrid(this);
					}
					
					if(nextState > 1) {
						standingPoint1 = nextStateData.standingPoint;
						walk1 = nextStateData.walk1;
						walk2 = nextStateData.walk2;
						walk3 = nextStateData.walk3;
						walk4 = nextStateData.walk4;
					}
				}

				initChangedItemSizes = false;
			}
		}
		
		// Frame choice: upgrade preview states 2 and above show frame set 0; in build, reaching
		// the last index is held one below it so built frames do not show while the state is still
		// 0. Example: textureRegionsSize 4 and curState 4 shows 3; a finished state shows 4.
		if (itemAnimatedActor.getUpgradeState() >= 2) {
			itemAnimatedActor.setItemActorState(0);
		} else if (itemData.state == STATE_IN_BUILD) {
			if (itemData.curState == textureRegionsSize && textureRegionsSize > 0) {
				int lastStateInBuild = itemData.curState - 1;
				itemAnimatedActor.setItemActorState(lastStateInBuild);
			} else {
				itemAnimatedActor.setItemActorState(itemData.curState);
			}
		} else {
			itemAnimatedActor.setItemActorState(textureRegionsSize);
		}
		
		if (nextStateChange != -1) {
			ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);
			if (itemStateList != null) {
				changeItemState(itemStateList, nextStateChange);
				nextStateChange = -1;
			}
		}
		// Children act after this actor's own updates, so they see the frame state chosen above.
		super.act(delta);
	}
	
	/**
	 * Orders only HabitatCreature pairs, with higher Y first. Equal Y returns 0, and every
	 * other pair returns 0.
	 */
	private Comparator<Actor> comparator = new Comparator<Actor>() {
		@Override
		public int compare(Actor lhs, Actor rhs) {
			int returnValue = 0;
			if (lhs instanceof HabitatCreature && rhs instanceof HabitatCreature) {
				float lY = lhs.getY();
				float rY = rhs.getY();

				if (lY < rY) {
				    returnValue = 1;
				} else if (lY > rY) {
				    returnValue = -1;
				}
			}
			return returnValue;
		}
	};
	
	/**
	 * Higher creatures come first and are drawn behind lower ones. An IllegalArgumentException
	 * from the sort is logged rather than leaving act().
	 */
	private void sortByDepth(){
		try {
			getChildren().sort(comparator);
		} catch (IllegalArgumentException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
	}
	
	/**
	 * Tiles are built once and reused; removeHighlight clears the list so the next call rebuilds
	 * them for the current footprint.
	 */
	private List<Tile> highlitedTiles = new ArrayList<Tile>();
	
	public void highlightAvailable(){
		highlight(Tile.AVAILABLE);
	}
	
	public void highlightNotAvailable() {
		highlight(Tile.UNAVAILABLE);
	}
	
	/**
	 * Lays out cellNumberX by cellNumberY tiles from the standing point, or from a default Y of
	 * (cellNumberX - 1) half-tile heights. Each outer step moves half a tile right and down, each
	 * inner step 16 right and 9 up; a 2 by 2 footprint makes 4 tiles. Tiles go in before the
	 * animated actor so they draw beneath it, and later calls only change their view mode.
	 */
	private void highlight(int mode){
		if(highlitedTiles.size() == 0){
			float standingPointX = 0f;
			float standingPointY = (itemData.cellNumberX - 1)  * Tile.HEIGTH / 2;
			if(standingPoint1 !=null){
				standingPointX = standingPoint1.x;
				standingPointY = standingPoint1.y;
			}
			Drawable drawable = SimpleScreen.uiStage.frismoSkin.getDrawable("tile1");
			for(int i = 0; i < itemData.cellNumberX; i++){
				float x = standingPointX + i * Tile.WIDTH / 2;
				float y = standingPointY - 9 - i * Tile.HEIGTH / 2;
				for(int j = 0; j < itemData.cellNumberY; j++){
					
					Tile tile = new Tile(drawable);
					tile.setX(x);
					tile.setY(y);
					highlitedTiles.add(tile);
					addActorBefore(itemAnimatedActor, tile);
					x += 16;
					y += 9;
				}
			}
		}
	
		
		for(int i = 0; i < highlitedTiles.size(); i++){
			
			highlitedTiles.get(i).setViewMode(mode);
			
		}
		
	}
	
	public void removeHighlight(){
		for(int i = 0; i < highlitedTiles.size(); i++){
			highlitedTiles.get(i).remove();
		}
		highlitedTiles.clear();
	}
	
	/**
	 * touchDown returns true so touchUp is delivered; the claim is skipped while the grid is being
	 * moved.
	 */
	protected InputListener stateChangeExpClaimListener = new InputListener() {
		
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			return true;
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (!stage.gridContainer.isMoving()) {
				event.setBubbles(false);
				claimStateChangeExp();
			}
		}
	};
	
	private void resetColor() {
		itemAnimatedActor.getColor().set(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	private Image arrow;
	private Tween arrowTween;
	/**
	 * The tint is reset first so the previous mode's colour does not carry over. Normal mode drops
	 * the arrow and its tween and restores the default menu. Selected mode clears any other
	 * building's highlight and pulses this one. Creature-select mode tints green and bobs an
	 * upside-down arrow 30 px up and back without end, untouchable so taps fall through to the
	 * building.
	 */
	public void setViewMode(int mode) {
		resetColor();
		switch (mode) {
		case MODE_NORMAL:
			Utils.clearTweenFromActor(arrow);
			if(arrow != null){
				arrow.remove();
			}
			GameStage.roInstance.gridContainer.setShowDefaultMenu(true);
			break;
		case MODE_SELECTED : 
			final float color = 0.7f;
			final float highlightTweenTime = 0.5f;
			GameStage.roInstance.removeHighlightFromBuilding();
			highligtBuildingForSelectMode(color, highlightTweenTime);
			break;
		case MODE_SELECT_FOR_CREATURE :	
			
			itemAnimatedActor.getColor().set(0.5f, 1.0f, 0.5f, 1.0f);
			if(arrow == null){
				arrow = new Image(GameScreen.uiStage.frismoSkin, "uiUpgrade");
			}
			float startX = itemAnimatedActor.getWidth() / 2 - arrow.getWidth() / 2;
			float startY = itemAnimatedActor.getHeight();
			float tweenTime = 0.5f;
			float tweenY = 30f; 
			arrow.setX(startX);
			arrow.setY(startY);
			arrow.setScaleY(-1.0f);
			arrow.setTouchable(Touchable.disabled);
			addActor(arrow);
			
			
			arrowTween = Tween.to(arrow, ActorAccessor.Y, tweenTime).target(startY + tweenY).repeatYoyo(-1, 0f).start(IsoGame.$().tweenManager);
			
			GameStage.roInstance.gridContainer.setShowDefaultMenu(false);
			break;
			
		} 
	}
	
	/**
	 * Pulses the colour between the current tint and the given grey level without end, and
	 * registers the animated actor so removeHighlightFromBuilding can stop it later.
	 */
	protected void highligtBuildingForSelectMode(final float color, final float highlightTweenTime) {
		Tween.to(itemAnimatedActor, ActorAccessor.COLOR, highlightTweenTime).target(color, color, color).repeatYoyo(-1, 0f).start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemAnimatedActor);
	}
	
	public void showPrayBubble() {
		
	}
	/**
	 * Touch handling for the animated actor; lastX/lastY at -1 mark that no drag sample has been
	 * taken yet.
	 */
	protected class IListener extends InputListener{
		protected GridData lastGrid;
		protected float lastX = -1;
		protected float lastY = -1;
		
		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			boolean handled = false;
			// Only the first pointer is handled, and only when no habitat is busy choosing or
			// moving a creature. The event bubbles to the stage only when not dragging, so panning
			// does not fight a building move; returning true keeps drag and up events coming.
			if (pointer == 0 && !isSelectedHabitat()) {
				if (isDragging) {
					lastGrid = stage.gridContainer.getCellByCellXY(itemData.x, itemData.y);
				}
				
				// Let the event bubble only when not dragging
				handled = !isDragging;
				event.setBubbles(handled);
				handled = true;
			}
			return handled;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (isDragging) {
				event.setBubbles(false);
				// Builds a position in outer space by adding the x and y of this actor and every
				// ancestor, so deltas do not depend on the actor's own movement.
				Vector2 vec2 = new Vector2(x, y);
				for(Actor actor = ItemActor.this; actor != null; actor = actor.getParent()){
					vec2.x += actor.getX();
					vec2.y += actor.getY();
				}
				
				// The first sample only records the position; later ones move by the difference.
				// Example: lastX 100 and now 112 moves the building 12 right. The cell is looked
				// up before the move and, when found, becomes itemData's position and the fallback
				// for touchUp.
				if(lastX!=-1 && lastY !=-1){
					float deltaX = vec2.x - lastX;
					float deltaY = vec2.y - lastY;
					GridData gridData = stage.gridContainer.getCell(ItemActor.this);
					ItemActor.this.moveBy(deltaX, deltaY);
					
					if(gridData!=null){
						itemData.x = gridData.x;
						itemData.y = gridData.y;
						if(stage.gridContainer.checkBuildingOnCellAvailable(ItemActor.this)){
							stage.gridContainer.highlightAvailable(ItemActor.this);
						}else{
							stage.gridContainer.highlightNonAvailable(ItemActor.this);
						}
						lastGrid = gridData;
					}else{
						stage.gridContainer.highlightNonAvailable(ItemActor.this);
					}
					
				}
				lastX = vec2.x;
				lastY = vec2.y;
			}
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// Ignores other pointers and double touches. When dragging, the building snaps to the
			// cell under it, or to the last cell seen when there is none, and resets lastX/lastY
			// so the next drag starts fresh.
			if(pointer==0 && !GameStage.roInstance.isDoubleTouched()){
				if (isDragging) {
					GridData grid = stage.gridContainer.getCell(ItemActor.this);
					if(grid == null) {
						grid = lastGrid;
					}
					itemData.x = grid.x;
					itemData.y = grid.y;
					stage.gridContainer.adjustBuildingOnGrid(ItemActor.this);
					if(stage.gridContainer.checkBuildingOnCellAvailable(ItemActor.this)){
						stage.gridContainer.highlightAvailable(ItemActor.this);
					}else{
						stage.gridContainer.highlightNonAvailable(ItemActor.this);
					}
					lastX = -1;
					lastY = -1;
				} else {
					// A tap while the grid is panning does nothing. Otherwise a ready coin wins
					// over ready exp, and only with neither does the tap select the building and
					// open its menu.
					if(stage.gridContainer.isMoving()) {
						return;
					}
					if(isCoinReady) {
						interact();
						
						// extra currency claiming
						claimExtraCurrency();
						event.setBubbles(false);
					} else if (isExpReady) {
						claimStateChangeExp();
						event.setBubbles(false);
					} else {
						stage.menuControlsGroup.setItemPropertiesControls(ItemActor.this);
						stage.gridContainer.moveGridBuildingCenter(ItemActor.this);
						setViewMode(MODE_SELECTED);
						
						if(itemData.itemTypeString.equals(ItemData.TYPE_FOOD))
							SoundManager.$().playSound("enter_farm", false);
						
						stage.gridContainer.setShowDefaultMenuWithReset(false);
					}
				}
			}
		}
	}

	
	/**
	 * For items other than MapItemActor, a hit on anything but an Image or a bubble must land on
	 * this group or its animated actor and also pass the grid container's building-shape test in
	 * parent coordinates; otherwise null is returned so the touch reaches whatever lies behind.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hitActor = super.hit(x, y, touchable);
		
		
		if(hitActor!=null && !(this instanceof MapItemActor) && !(hitActor instanceof Image) && !(hitActor instanceof BuildingBubbleActor)){	
			if(isHitActor(hitActor)){
				Vector2 vector = new Vector2(x, y);
				this.localToParentCoordinates(vector);
				if(!GameStage.roInstance.gridContainer.isBuildingHit(this, vector.x, vector.y)){
					hitActor = null;
				}
			}else{
				hitActor = null;
			}
			
			
		}
		
		return hitActor;
	}
	
	protected boolean isHitActor(Actor actor){
		return actor.equals(ItemActor.this) || actor.equals(itemAnimatedActor);
	}
	
	@Override
	public Vector2 localToParentCoordinates(Vector2 localCoords) {
		final float rotation = -getRotation();
		final float scaleX = getScaleX();
		final float scaleY = getScaleY();
		final float x = getX();
		final float y = getY();
		if (rotation == 0) {
			if (scaleX == 1 && scaleY == 1) {
				localCoords.x += x;
				localCoords.y += y;
			} else {
				final float originX = getOriginX();
				final float originY = getOriginY();
				localCoords.x = (localCoords.x - originX) * scaleX + originX + x;
				localCoords.y = (localCoords.y - originY) * scaleY + originY + y;
			}
		} else {
			final float cos = (float)Math.cos(rotation * MathUtils.degreesToRadians);
			final float sin = (float)Math.sin(rotation * MathUtils.degreesToRadians);
			final float originX = getOriginX();
			final float originY = getOriginY();
			final float tox = localCoords.x - originX;
			final float toy = localCoords.y - originY;
			localCoords.x = (tox * cos + toy * sin) * scaleX + originX + x;
			localCoords.y = (tox * -sin + toy * cos) * scaleY + originY + y;
		}
		return localCoords;
	}
		
	/**
	 * Shows the cost of leaving the current state, in feathers when that cost is above 0 and coins
	 * otherwise. On OK it saves the current footprint and points into itemData's initial fields,
	 * lifts the building off the grid, applies the next state's size and points, previews the next
	 * state's art and enters dragging so the player can place the larger building.
	 */
	public void setItemToUpgradeMode() {

		//Get available updates for current item
		int nextState = itemData.state + 1;
		ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);
		final ItemStateData nextStateData = itemStateList.get(nextState);
		final ItemStateData currentStateData = itemStateList.get(itemData.state);

		final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
		confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				confirmDialog.close();
				
				//Prepare data for upgrading
				itemData.initialWidth = itemData.cellNumberX;
				itemData.initialHeight = itemData.cellNumberY;
				
				if (standingPoint1 != null) {
					// The standing point is saved as a new vector, while the walk vectors are
					// saved as the same references.
					itemData.initialStandingPoint = new Vector2(standingPoint1.x, standingPoint1.y);
				} else {
					itemData.initialStandingPoint = null;
				}
				itemData.initialWalk1 = walk1;
				itemData.initialWalk2 = walk2;
				itemData.initialWalk3 = walk3;
				itemData.initialWalk4 = walk4;
				
				stage.gridContainer.removeBuildingFromGrid(ItemActor.this);
				if (nextStateData.upgradeWidth != 0 && nextStateData.upgradeHeight != 0) {
					itemData.cellNumberX = nextStateData.upgradeWidth;
					itemData.cellNumberY = nextStateData.upgradeHeight;
				}
				
				if (nextStateData.standingPoint != null) {
					standingPoint1 = new Vector2(nextStateData.standingPoint.x, nextStateData.standingPoint.y);
				} else{
					standingPoint1 = null;
				}
				
				walk1 = nextStateData.walk1;
				walk2 = nextStateData.walk2;
				walk3 = nextStateData.walk3;
				walk4 = nextStateData.walk4;
				
				itemAnimatedActor.setUpgradeState(nextStateData.state);
				setIsDragging(true);
				GameStage.roInstance.menuControlsGroup.setUpgradeModeControls(ItemActor.this);
				
				if (stage.gridContainer.checkBuildingOnCellAvailable(ItemActor.this)) {
					stage.gridContainer.highlightAvailable(ItemActor.this);
				} else {
					stage.gridContainer.highlightNonAvailable(ItemActor.this);
				}
			}
		}, LanguagesManager.getInstance().getString("cancel"), new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				confirmDialog.close();
			}
		});

		String message;
		if(currentStateData.stateChangeFeather>0){
			message = String.format(LanguagesManager.getInstance().getString("pay_feather"), currentStateData.stateChangeFeather);
		}else{
			message = String.format(LanguagesManager.getInstance().getString("pay_coin"), currentStateData.stateChangeMoney);
		}
		
		confirmDialog.setDescription(message);
		confirmDialog.show(GameScreen.uiStage);
	}
	
	/**
	 * Rebuilds the menu only when this building is the one it shows, with the menu's animation
	 * turned off during the rebuild and back on afterwards.
	 */
	public void refreshMenu() {
		if(this.equals(stage.menuControlsGroup.getActiveItemActor())){
			stage.menuControlsGroup.setIsAnimate(false);
			stage.menuControlsGroup.setItemPropertiesControls(ItemActor.this);
			stage.menuControlsGroup.setIsAnimate(true);
		}
	}

	/**
	 * Runs only when a higher state exists and charges the current state's coin or feather cost.
	 * On server success the building leaves dragging, gets its entry tile and grid cells back, and
	 * starts the build countdown. Without funds or on cancel, the saved position, size and points
	 * are restored and the art returns to the current state.
	 */
	public void upgradeItem() {
		final ArrayList<ItemStateData> itemStateList = ShopDataManager.$().getShopItemStatesById(itemData.itemId);
		if (itemStateList !=null  && itemData.state <  itemStateList.size() - 1) {
			final ItemStateData currentStateData = itemStateList.get(itemData.state);

			AvailableFundsSpendingManager.checkForCoinOrFeatherAvailability(currentStateData.stateChangeMoney, currentStateData.stateChangeFeather, false, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
				@Override
				public void hasSufficientFunds() {
					LoadingManager.getInstance().showLoading();
					
					
					API.upgradeUserItem(itemData.userItemId, new API.RequestObserver() {
						
						@Override
						public void onSuccess(JSONObject response)throws JSONException {
							isPositionChanged = true;
							
							stage.gridContainer.removeHighlight(ItemActor.this);
							
							setIsDragging(false);
							computeAvailableTile();
							stage.gridContainer.addBuildingOnGrid(ItemActor.this);
								
							changeStateProperties(currentStateData);
							
							if(itemData.itemTypeString.equals(ItemData.TYPE_FOOD) && ((FoodActor) ItemActor.this).shovelBubbleActor!=null){
								((FoodActor) ItemActor.this).removeShovelBubble();
							}
							IsoGame.$().crossPlatformManager.getFaUtilInstance().eventItemUpgradeStart(itemData.itemId, itemData.name,
									currentStateData.stateChangeFeather, currentStateData.stateChangeMoney,
									UserDataManager.$().userData.coin, UserDataManager.$().userData.feather);
							
							LoadingManager.getInstance().hideLoading();
						}
						
						@Override
						public void onError(String response, Exception e) {

								
						}
					});
					

				}

				@Override
				public void hasNoSufficientFunds() {
					confirmDialogCancel();
				}

				@Override
				public void confirmDialogCancel() {
					itemData.x = itemData.initialX;
					itemData.y = itemData.initialY;
					itemData.cellNumberX = itemData.initialWidth;
					itemData.cellNumberY = itemData.initialHeight;
					if (itemData.initialStandingPoint != null) {
						standingPoint1 = new Vector2(itemData.initialStandingPoint.x, itemData.initialStandingPoint.y);
					} else {
						standingPoint1 = null;
					}
					walk1 = itemData.initialWalk1;
					walk2 = itemData.initialWalk2;
					walk3 = itemData.initialWalk3;
					walk4 = itemData.initialWalk4;
					itemAnimatedActor.setUpgradeState(itemData.state);
					
					computeAvailableTile();
					stage.gridContainer.addBuildingOnGrid(ItemActor.this);
					stage.gridContainer.removeHighlight(ItemActor.this);
					setIsDragging(false);
				}
			});
		}
	}
	
	/**
	 * Marks the state's exp as unclaimed and restarts stateChangeTime at the full period, so
	 * isBuilt turns false and the progress logic runs again; initBuildTime then recomputes the
	 * frame index.
	 */
	public void changeStateProperties(ItemStateData currentStateData){
		itemData.isStateChangeExpClaimed = false;
		itemData.stateChangeTime = currentStateData.stateChangePeriod;
		initBuildTime();		
		
		ActionManager.$().doAction(ActionManager.ACTION_UPGRADE_ITEM, currentStateData, false);
	}
	
	/**
	 * The cast drops any fraction, so 7.9 collected gives 7.
	 */
	public int getCollectedCoinAmountInteger(){
		return (int) itemData.collectedAmount;
	}
	
	/**
	 * Returns true as soon as any habitat is choosing a habitat for a creature, moving one, or
	 * moving one from the inventory; an empty habitat list gives false.
	 */
	public boolean isSelectedHabitat(){
		ArrayList<HabitatActor> habitatList = GameStage.roInstance.getHabitatList();
		boolean isSelectedHabitat = false;
		for(int i = 0; i < habitatList.size(); i++){
			if(habitatList.get(i).getHabitatForCreature() || habitatList.get(i).getMoveCreature() || habitatList.get(i).getMoveFromInventory()){
				isSelectedHabitat = true;
				break;
			}
		}
		return isSelectedHabitat;
	}
}
