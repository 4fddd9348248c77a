/*
 * Drives an in-game tutorial built from a list of steps. Game code reports events through
 * actionComplete, which records the reported state, substate, creature id, item id and completion
 * key, and calls showNextStep when any of these change. showNextStep advances the persisted step
 * index when the completion key and ids match the current step, or when one of the step's change
 * conditions holds. It then shows the step's text and points a bouncing arrow at the actor named
 * by the matching tutorial action. Steps must be added with addTutorialStep before start(), which
 * uses saved preferences and the player's level to decide whether the tutorial runs; the event and
 * display methods depend on the arrow and view that start() creates.
 */
package com.calnoria.olympusgame.manager.listener;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.TutorialActionData;
import com.calnoria.olympusgame.data.TutorialStepChangeConditionData;
import com.calnoria.olympusgame.data.TutorialStepData;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.dialog.FarmContractDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.dialog.SpeedUpDialog;
import com.calnoria.olympusgame.dialog.TutorialView;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActionListener so one instance receives every reported game event. Step ids are ints
 * while game data holds ids as strings, so comparisons convert them with Integer.valueOf or
 * String.valueOf.
 */
public class TutorialManager implements ActionListener{
	
	/**
	 * Event action and label prefix for analytics: a completed step is reported as the prefix plus
	 * its zero-based index, so the first step is reported as Step0.
	 */
	private final String TUTORIAL_STEP_COMPLETED = "tutorial_step_completed";
	private final String tutorialStepPrefix = "Step";
	
	/**
	 * Condition keys read from TutorialStepChangeConditionData.condition; the has_* keys compare
	 * the step's itemId or creatureId with the items or creatures currently on the game stage.
	 */
	public static final String CONDITION_HAS_BUIDLING = "has_building";
	public static final String CONDITION_HAS_CREATURE = "has_creature";
	public static final String CONDITION_HAS_NO_BUILDING = "has_no_building";
	public static final String CONDITION_HAS_NO_CREATURE = "has_no_creature";
	
	/**
	 * Keys matched against TutorialActionData.highlight in highlightTutorialAction to pick the
	 * actor the arrow points at. If a key has no branch there, no actor is found, so the building
	 * fallback is tried instead.
	 */
	public static final String HIGHLIGHT_BUILDING = "building";
	public static final String HIGHLIGHT_MENU_BUTTON_SHOP = "menu_button_shop";
	public static final String HIGHLIGHT_MENU_BUTTON_CONTRACT = "menu_button_contract";
	public static final String HIGHLIGHT_MENU_BUTTON_BREED = "menu_button_breed";
	public static final String HIGHLIGHT_MENU_BUTTON_HATCH = "menu_button_hatch";
	public static final String HIGHLIGHT_BREED_BUTTON = "breed_button";
	public static final String HIGHLIGHT_ADOPT_BUTTON = "adopt_button";
	public static final String HIGHLIGHT_FEED_BUTTON = "feed_button";
	public static final String HIGHLIGHT_MENU_BUTTON_BUY_CREATURE = "menu_button_buy_creature";
	public static final String HIGHLIHGT_SHOP_BUILDING = "shop_building";
	public static final String HIGHLIGHT_SHOP_CREATURE = "shop_creature";
	public static final String HIGHLIGHT_FOOD_CONTRACT_BUTTON = "food_contract_button";
	
	public static final String HIGHLIGHT_TAB_CRETURE = "tab_creature";
	public static final String HIGHLIGHT_TAB_TEMPLE = "tab_temple";
	public static final String HIGHLIGHT_TAB_HABITAT = "tab_habitat";
	public static final String HIGHLIGHT_TAB_DECORATION = "tab_decoration";
	public static final String HIGHLIGHT_TAB_FOOD = "tab_food";
	public static final String HIGHLIGHT_OK_BUTTON = "ok_button";
	public static final String HIGHLIGHT_GOAL_ICON = "goal_icon";
	
	public static final String HIGHLIGHT_MENU_BUTTON_BUILD_SPEED_UP = "menu_button_build_speed_up";
	public static final String HIGHLIGHT_MENU_BUTTON_BREED_SPEED_UP = "menu_button_breed_speed_up";
	public static final String HIGHLIGHT_MENU_BUTTON_GROW_SPEED_UP = "menu_button_grow_speed_up";
	
	public static final String HIGHLIGHT_MENU_BUTTON_DONE = "menu_button_done";
	public static final String HIGHLIGHT_MENU_BUTTON_CREATURE = "menu_button_creature";
	
	
	/**
	 * This key skips highlighting entirely, with no building fallback.
	 */
	public static final String HIGHLIGHT_NONE = "none";
	
	/**
	 * An action substate written as not_ plus a substate matches every substate except that one;
	 * see getTutorialAction.
	 */
	public static final String NOT_PREFFIX = "not_";
	
	/**
	 * Completion keys stored in tutorialStepComplete by actionComplete and compared with
	 * TutorialStepData.completeStep. A step completes only when the key and both ids match.
	 */
	public static final String STEP_COMPLETE_BUY_CREATURE = "buy_creature";
	public static final String STEP_COMPLETE_BUY_ITEM = "buy_item";
	public static final String STEP_COMPLETE_HARVEST_FOOD = "food_harvest";
	public static final String STEP_COMPLETE_GROW_FOOD = "food_grow";
	public static final String STEP_COMPLETE_GOAL_DIALOG_OPEN = "gool_dialog_open";
	public static final String STEP_COMPLETE_CLOSE_CREATURE_DIALOG = "close_creature_dialog";
	public static final String STEP_COMPLETE_CREATURE_LEVELUP = "creature_levelup";
	public static final String STEP_COMPLETE_BREED = "breed";
	public static final String STEP_COMPLETE_HATCH_DONE = "hatch_done";
	public static final String STEP_COMPLETE_BUILDING_SPEED_UP = "building_speed_up";
	public static final String STEP_COMPLETE_CLAIM_BUILDING_EXP = "claim_building_exp";
	public static final String STEP_COMPLETE_BREED_SPEED_UP = "breed_speed_up";
	public static final String STEP_COMPLETE_CROP_GROW_SPEED_UP = "crop_grow_speed_up";
	public static final String STEP_COMPLETE_BREED_CLAIM = "claim_breed";
	
	
	/**
	 * States and substates are compared as plain strings with TutorialActionData.state and
	 * substate. STATE_GENERAL and SUBSTATE_GENERAL hold the same value, so actionComplete can use
	 * either one for a substate.
	 */
	public static final String STATE_GENERAL = "general";
	public static final String STATE_SHOP = "shop";
	
	public static final String SUBSTATE_HABITAT_BOUGHT_DRAG = "habitat_bought_drag";
	public static final String SUBSTATE_BREED_DIALOG = "breed_dialog";
	public static final String SUBSTATE_SPEED_UP_DIALOG = "speedup_dialog";
	public static final String SUBSTATE_CONTRACT_DIALOG = "contract_dialog";
	public static final String SUBSTATE_HATCH_DIALOG = "hatch_dialog";
	public static final String SUBSTATE_GENERAL = "general";
	public static final String SUBSTATE_ADOPT_SELECTED = "adopt_selected";
	public static final String SUBSTATE_CREATURE_BOUGHT = "creature_bought";
	public static final String SUBSTATE_CREATURE_DIALOG = "creature_dialog";
	public static final String SUBSTATE_ITEM_SELECTED = "item_selected";

	
	/**
	 * Steps in list order. curStepInd indexes into this list and change conditions jump by
	 * offsets, so the order of addTutorialStep calls defines the saved step numbers.
	 */
	private List<TutorialStepData> tutorialSteps = new ArrayList<TutorialStepData>();
	private TutorialView tutView;
	/**
	 * Created in start() with scaleY -1, so it is drawn flipped downward from its y. showNextStep
	 * resets the scale to (1, -1) whenever it detaches the arrow.
	 */
	private Image arrow;
	/**
	 * The arrow bobs upward by tweenY units, scaled by tweenAdjust, over tweenTime seconds and
	 * back, repeating without end.
	 */
	private float tweenTime = 0.7f;
	private float tweenY = 15f;
	private Tween arrowTween;
	/**
	 * Polling timer that waits for a highlighted actor's own tween to end. It is kept so that
	 * showNextStep and removeTutorialView can unregister it before it places a stale arrow.
	 */
	private Timer arrowTimer;
	/**
	 * Index of the current step, loaded from and saved to PreferenceManager.
	 */
	private int curStepInd = 0;
	private String currentState = "general";
	private String currentSubstate = "general";
	/**
	 * Ids reported by the latest event, or -1 when the event carried none. They are compared with
	 * the current step's ids to detect completion and to gate the menu-button highlights.
	 */
	private int tutorialCreatureId = -1;
	private int tutorialItemId = -1;
	/**
	 * Completion key from the latest event; empty when the event carried none.
	 */
	private String tutorialStepComplete = "";
	private boolean isTutorialEnabled = false;
	/**
	 * Set when a creature level-up is reported. Once set, the feed highlight targets the dialog's
	 * close button, and closing the creature dialog reports the step's own ids.
	 */
	private boolean creatureFed = false;

	/**
	 * Translates one game event into the tutorial's state, substate, ids and completion key, then
	 * re-evaluates the step only if something changed. The substate parameter shadows the field,
	 * so assignments of the form this.currentSubstate = currentSubstate copy the caller's value.
	 * Events are ignored unless the tutorial is running and the game is in user view mode.
	 */
	@Override
	public void actionComplete(int action, Object object, String currentSubstate) {
		Gdx.app.debug("Tutorial actionComplete", "action: "+action);
		if (isTutorialEnabled && Global.viewMode == Global.VIEW_MODE_USER) {
			// Snapshot of the previous values for the no-change test after the switch.
			String oldState = this.currentState;
			String oldSubstate = this.currentSubstate;
			int oldCreatureId = this.tutorialCreatureId;
			int oldItemId = this.tutorialItemId;
			String oldStepComplete = this.tutorialStepComplete;
			
			// The ids and completion key are reset so each event reports only what it carries
			// itself; an event that sets none leaves them at -1 and empty.
			this.tutorialCreatureId = -1;
			this.tutorialItemId = -1;
			this.tutorialStepComplete = "";
			// When true, re-evaluation is forced even if the event leaves every value unchanged.
			boolean ignoreOldStateCheck = false;
			
			
			boolean showNextStep = true;
			
			ItemData itemData;
			
			switch (action) {
			//ON ITEM TOUCH UP
			case 2:
				if (MenuGroup.currentControlGroupType == MenuGroup.ITEM_PROPERTIES_CONTROLS) {
					this.currentState = STATE_GENERAL;
					this.currentSubstate = SUBSTATE_ITEM_SELECTED;
					ItemActor itemActor = GameStage.roInstance.menuControlsGroup.getTargetItemActor();
					
					if (itemActor != null && itemActor.itemData != null && itemActor.itemData.itemId != null) {
						this.tutorialItemId = Integer.valueOf(itemActor.itemData.itemId).intValue();
					}
				}else{
					this.currentState = STATE_GENERAL;
					this.currentSubstate = STATE_GENERAL;
				}
				break;
				
			//ON CREATURE DRAG BOUGHT END
			case ActionListener.ACTION_CREATURE_BOUGHT:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_CREATURE_BOUGHT;
				break;
				
				
			case ActionListener.ACTION_CREATURE_DIALOG_CLOSED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				this.tutorialStepComplete = STEP_COMPLETE_CLOSE_CREATURE_DIALOG;
				
				if (this.creatureFed) {
					// After a level-up, the step's own ids are copied in, so a step completed by
					// closing the creature dialog matches in showNextStep whichever creature was
					// shown.
					this.tutorialCreatureId = tutorialSteps.get(curStepInd).creatureId;
					this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				}
				break;
				
			//LEVEL UP
			case ActionListener.ACTION_CREATURE_LEVELUP:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_CREATURE_DIALOG;
				this.tutorialStepComplete = STEP_COMPLETE_CREATURE_LEVELUP;
				// The creature id comes from the event's CreatureData, while the item id is taken
				// from the step, so only the creature has to match.
				this.tutorialCreatureId = Integer.valueOf(((CreatureData)object).birdId).intValue();
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				this.creatureFed = true;
				break;
				
			case ActionListener.ACTION_BREED_COMPLETE:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				this.tutorialStepComplete = STEP_COMPLETE_BREED;
				// Copying the step's own itemId makes the item-id check in showNextStep pass. The
				// creature id stays -1, so the step's creatureId must also be -1 for breed
				// completion to count.
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
			case ActionListener.ACTION_HATCH_DONE:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				this.tutorialStepComplete = STEP_COMPLETE_HATCH_DONE;
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
			case ActionListener.ACTION_GENERAL_OPENED:{
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				// The object is an optional Boolean; null or false keeps the no-change test
				// active.
				Boolean ignoreStateCheck = (Boolean)object;
				if (ignoreStateCheck != null &&  ignoreStateCheck.booleanValue() == true) {
					ignoreOldStateCheck = true;
				}else{
					ignoreOldStateCheck = false;
				}
				break;
				}
			//SHOP OPEN
			case ActionListener.ACTION_SHOP_OPENED:
				this.currentState = STATE_SHOP;
				// Takes the substate passed by the caller, not the field's previous value.
				this.currentSubstate = currentSubstate;
				break;
			case ActionListener.ACTION_SHOP_TAB_CHANGED:
				this.currentState = STATE_SHOP;
				this.currentSubstate = currentSubstate;
				break;
			case ActionListener.ACTION_SHOP_PAGE_CHANGED:
				// Paging keeps state and ids unchanged but forces re-evaluation, which rebuilds
				// the arrow against the shop buttons now shown.
				ignoreOldStateCheck = true;
				break;
			
			case ActionListener.ACTION_BUILDING_EXP_CLAIMED:{
				
				itemData = (ItemData)object;
				// A null itemId leaves tutorialItemId at -1.
				if (itemData.itemId != null) {
					this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				}
				
				this.tutorialStepComplete = STEP_COMPLETE_CLAIM_BUILDING_EXP;
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				break;
				}
			case ActionListener.ACTION_FOOD_HARVEST:
				this.tutorialStepComplete = STEP_COMPLETE_HARVEST_FOOD;
				itemData = (ItemData)object;
				// State and substate stay as they were; only the completion key and item id
				// change.
				this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				break;
			case ActionListener.ACTION_FOOD_GROW:
				this.tutorialStepComplete = STEP_COMPLETE_GROW_FOOD;
				itemData = (ItemData)object;
				this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				break;
				
			case ActionListener.ACTION_HABITAT_BOUGHT:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_HABITAT_BOUGHT_DRAG;
				// Recording the bought habitat's id lets the menu-button highlights, which require
				// tutorialItemId to equal the step's itemId, appear for it.
				this.tutorialItemId = Integer.valueOf(((ItemData)object).itemId).intValue();
				break;
				
			case ActionListener.ACTION_BUY_ITEM_DONE:
				this.currentState = STATE_GENERAL;
				// The substate is set from STATE_GENERAL; both constants hold the same value as
				// SUBSTATE_GENERAL.
				this.currentSubstate = STATE_GENERAL;
				this.tutorialStepComplete = STEP_COMPLETE_BUY_ITEM;
				this.tutorialItemId = Integer.valueOf(((ItemData)object).itemId).intValue();
				break;
			case ActionListener.ACTION_BUY_CREATURE_DONE:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = STATE_GENERAL;
				this.tutorialStepComplete = STEP_COMPLETE_BUY_CREATURE;
				this.tutorialCreatureId = Integer.valueOf(((CreatureData)object).birdId).intValue();
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
			case ActionListener.ACTION_ITEM_OPENED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_ITEM_SELECTED;
				itemData = (ItemData)object;
				if (itemData.itemId != null) {
					this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				}
				break;
				
			case ActionListener.ACTION_CREATURE_DIALOG_OPENED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_CREATURE_DIALOG;
				this.tutorialCreatureId = Integer.valueOf(((CreatureData)object).birdId).intValue();
				break;
			case ActionListener.ACTION_BREED_DIALOG_CLOSED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_ITEM_SELECTED;
				// Closing the dialog returns to the selected item, identified by the step's itemId
				// so its menu buttons remain eligible for highlighting.
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
			case ActionListener.ACTION_HATCH_DIALOG_CLOSED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_ITEM_SELECTED;
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
			case ActionListener.ACTION_ADOPT_CLICKED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_ADOPT_SELECTED;
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				break;
				
			case ActionListener.ACTION_HATCH_DIALOG_OPENED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_HATCH_DIALOG;
				break;
				
			case ActionListener.ACTION_BREED_DIALOG_OPENED:
				// The breed dialog counts as shop state, and getTutorialAction excludes this
				// substate from not_ matching.
				this.currentState = STATE_SHOP;
				this.currentSubstate = SUBSTATE_BREED_DIALOG;
				break;
			case ActionListener.ACTION_SPEED_UP_DIALOG_OPENED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_SPEED_UP_DIALOG;
				break;
			case ActionListener.ACTION_SPEED_UP_DIALOG_CLOSED:{
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_ITEM_SELECTED;
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				this.tutorialCreatureId = tutorialSteps.get(curStepInd).creatureId;
				break;
			}
			case ActionListener.ACTION_BUILDING_SPEED_UP:{
				itemData = (ItemData)object;
				if (itemData.itemId != null) {
					this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				}
				this.tutorialStepComplete = STEP_COMPLETE_BUILDING_SPEED_UP;
				// A null substate leaves state and substate unchanged, so only the completion key
				// and item id can differ from before.
				if (currentSubstate != null) {
					this.currentState = STATE_GENERAL;
					this.currentSubstate = currentSubstate;
				}
				
				break;
			}
			
			case ActionListener.ACTION_BREED_SPEED_UP:{
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				this.tutorialStepComplete = STEP_COMPLETE_BREED_SPEED_UP;
				if (currentSubstate != null) {
					this.currentState = STATE_GENERAL;
					this.currentSubstate = currentSubstate;
				}
				break;
			}
			
			case ActionListener.ACTION_BREED_CLAIM:
				this.tutorialItemId = tutorialSteps.get(curStepInd).itemId;
				this.tutorialStepComplete = STEP_COMPLETE_BREED_CLAIM;
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				break;
			case ActionListener.ACTION_CROP_GROW_SPEED_UP:
				itemData = (ItemData)object;
				if (itemData.itemId != null) {
					this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				}
				
				this.tutorialStepComplete = STEP_COMPLETE_CROP_GROW_SPEED_UP;
				if (currentSubstate != null) {
					this.currentState = STATE_GENERAL;
					this.currentSubstate = currentSubstate;
				}
				break;
			
			case ActionListener.ACTION_CONTRACT_DIALOG_OPENED:
				this.currentState = STATE_SHOP;
				this.currentSubstate = SUBSTATE_CONTRACT_DIALOG;
				itemData = (ItemData)object;
				if (itemData.itemId != null) {
					this.tutorialItemId = Integer.valueOf(itemData.itemId).intValue();
				}
				
				break;
			case ActionListener.ACTION_CONTRACT_DIALOG_CLOSED:
				this.currentState = STATE_GENERAL;
				this.currentSubstate = SUBSTATE_GENERAL;
				break;
				
			case ActionListener.ACTION_GOAL_DIALOG_OPENED:
				this.tutorialStepComplete = STEP_COMPLETE_GOAL_DIALOG_OPEN;
				break;
			default:
				
				// Unknown actions do not request re-evaluation, although the ids and completion
				// key were still reset above.
				showNextStep = false;
				
				break;
			}
			
			// Skips re-evaluation when the event changed nothing, because showNextStep tears down
			// and restarts the arrow animation every time it runs.
			if (!ignoreOldStateCheck && oldState.equals(this.currentState) &&
				oldSubstate.equals(this.currentSubstate) &&
				oldCreatureId == this.tutorialCreatureId &&
				oldItemId == this.tutorialItemId &&
				oldStepComplete.equals(this.tutorialStepComplete)) {
				showNextStep = false;
			}
			
			// A detached arrow, for example after removeTutorialView or when no target actor was
			// found, forces re-evaluation even for an unchanged or unknown event.
			if (showNextStep || this.arrow.getParent() == null) {
				showNextStep();
			}
		}
	}

	/**
	 * Steps must be added before start(), which reads them by index.
	 */
	public void addTutorialStep(TutorialStepData tutorialStepData) {
		this.tutorialSteps.add(tutorialStepData);
	}
	
	/**
	 * Enables the tutorial only if it was not passed, the saved index is in range, and the
	 * player's level lies within the step's levelStart to levelEnd inclusive. For example, a step
	 * with range 1 to 3 runs at level 3 but not at level 4.
	 */
	public void start(){
		Gdx.app.debug("Tutorial actionComplete", "start: ");
		
		boolean isTutorialPassed = PreferenceManager.$().isTutorialPassed();
		
		curStepInd = PreferenceManager.$().getTutorialStep();
		
		if (!isTutorialPassed && curStepInd < this.tutorialSteps.size() &&
			UserDataManager.$().userData.level >= this.tutorialSteps.get(curStepInd).levelStart &&
			UserDataManager.$().userData.level <= this.tutorialSteps.get(curStepInd).levelEnd) {
			this.isTutorialEnabled = true;
		}
		
		if (this.isTutorialEnabled) {
			// Flipped vertically and made untouchable, so it never intercepts taps meant for the
			// actor it points at.
			this.arrow = new Image(GameScreen.uiStage.frismoSkin, "uiUpgrade");
			this.arrow.setScaleY(-1);
			this.arrow.setTouchable(Touchable.disabled);
			this.tutView = new TutorialView();
			this.tutView.refresh(tutorialSteps.get(curStepInd).tutorialText, true);
			// Runs showNextStep once to place the first arrow; the begin-tutorial event is sent
			// only when starting from step 0.
			this.showNextStep();
			
			if(curStepInd == 0){
				IsoGame.$().crossPlatformManager.getFaUtilInstance().eventBeginTutorial();
			}
		}
	}
	
	/**
	 * Shows the current step's text, or ends the tutorial for good when the index ran past the last
	 * step or the player's level left the step's range: the view is disposed and both passed flags
	 * are saved.
	 */
	private void showStepOrEndTutorial(){
		// Uses the same level-range test as start(), so a player who has levelled past a step's
		// levelEnd ends the tutorial at the next step change.
		if (curStepInd < this.tutorialSteps.size() &&
			UserDataManager.$().userData.level >= this.tutorialSteps.get(curStepInd).levelStart &&
			UserDataManager.$().userData.level <= this.tutorialSteps.get(curStepInd).levelEnd) {
			
			this.tutView.refresh(tutorialSteps.get(curStepInd).tutorialText, true);
		}else{
			
			this.isTutorialEnabled = false;
			this.tutView.dispose();
			PreferenceManager.$().setTutorialPassed(true);
			PreferenceManager.$().setTutorialLastStepShown(true);
			IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCompleteTutorial();
		}
	}
	
	/**
	 * Re-evaluates the current step: detaches the old arrow, completes or jumps the step when
	 * warranted, then highlights the action that matches the current state and substate.
	 */
	private void showNextStep(){
		// Stops the bobbing tween and any pending wait timer first, so an earlier highlight cannot
		// re-add the arrow after it has moved.
		Utils.clearTweenFromActor(arrow);
		if (this.arrowTimer != null) {
			IsoGame.$().removeUpdateable(this.arrowTimer);
			this.arrowTimer = null;
		}
		
		if (this.arrow.getParent() != null) {
			this.arrow.remove();
			// Restores the flip in case a placement or ActorPositioningUtil changed the arrow's
			// scale.
			this.arrow.setScale(1, -1);
		}
		
		// Re-adds the view if removeTutorialView detached it.
		if (this.tutView.getParent() == null) {
			SimpleScreen.uiStage.addActor(this.tutView);
		}
		
		// Completion requires the event's key to equal the step's completeStep and both ids to
		// equal the step's ids. For example, a step expecting buy_item with itemId 5 and
		// creatureId -1 completes on ACTION_BUY_ITEM_DONE for item 5, because that event leaves
		// the creature id at -1.
		if (this.tutorialStepComplete != null &&  this.tutorialStepComplete.equals(tutorialSteps.get(curStepInd).completeStep) &&
			tutorialCreatureId == tutorialSteps.get(curStepInd).creatureId &&
			tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
			
			IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Tutorial",
					this.TUTORIAL_STEP_COMPLETED, tutorialStepPrefix + curStepInd, 1L);
			IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCompleteTutorialStep(tutorialStepPrefix + curStepInd);
			
			// After advancing, the next step's change conditions may jump further before the index
			// is saved, so the saved index is where the player resumes.
			curStepInd++;
			checkTutorialStepChangeConditions();
			PreferenceManager.$().setTutorialStep(curStepInd);
			
			showStepOrEndTutorial();
			
			// If the step before the new index asks for the general substate, the item menu is
			// reset to its default controls and no arrow is placed until the next event arrives.
			if (curStepInd > 0 && tutorialSteps.get(curStepInd-1).changeSubtate != null && tutorialSteps.get(curStepInd-1).changeSubtate.equals(SUBSTATE_GENERAL)) {
				GameStage.roInstance.menuControlsGroup.setDefaultControls();
				return;
			}
		}else{
			// Without a completion, a change condition alone can still move the index; for
			// example, has_building moves past a step whose building is already on the stage.
			boolean changeStep = checkTutorialStepChangeConditions();
			if (changeStep) {
				PreferenceManager.$().setTutorialStep(curStepInd);
				showStepOrEndTutorial();
			}
		}
		
		// The range check protects the list access, and isTutorialEnabled blocks highlighting once
		// showStepOrEndTutorial has ended the tutorial.
		if (curStepInd < this.tutorialSteps.size()) {
			
			TutorialActionData tutorialActionData = getTutorialAction();
		
			if (this.isTutorialEnabled && tutorialActionData != null) {
				
				if (tutorialActionData.hint != null) {
					this.tutView.setHint(tutorialActionData.hint);
				}
				
				highlightTutorialAction(tutorialActionData);
			}
		}
	}
	
	/**
	 * Checks the current step's change conditions in list order and applies the moveSteps of the
	 * first one that holds, returning whether the index moved. For example, if step 3 has itemId
	 * 12 and one has_no_building condition with moveSteps 2, and no item with id 12 is on the
	 * stage, the index moves to 5. Unrecognised condition strings never hold. The moved index is
	 * not range-checked here; callers check it before reading the list.
	 */
	private boolean checkTutorialStepChangeConditions(){
		boolean changeTutorialStep = false;
		
		if (curStepInd < this.tutorialSteps.size()) {
			TutorialStepData tutorialCurStep = this.tutorialSteps.get(curStepInd);
			List<TutorialStepChangeConditionData> tutorialStepChangeConditions = tutorialCurStep.tutorialStepChangeConditions;
		
			if (tutorialStepChangeConditions != null && tutorialStepChangeConditions.size() > 0) {
				
				for(int i = 0; i < tutorialStepChangeConditions.size(); i++){
					
					int moveSteps = tutorialStepChangeConditions.get(i).moveSteps;
					String condition = tutorialStepChangeConditions.get(i).condition;
					
					if (condition.equals(CONDITION_HAS_BUIDLING)) {
						
						List<ItemActor> items = GameStage.roInstance.getItems();
						
						for(int j = 0; j < items.size(); j++){
							
							// Game item ids are strings, so the step's int id is converted before
							// comparing.
							if (items.get(j).itemData.itemId.equals(String.valueOf(tutorialCurStep.itemId))) {
								changeTutorialStep = true;
								break;
							}
						}
					}else if(condition.equals(CONDITION_HAS_NO_BUILDING)){
						List<ItemActor> items = GameStage.roInstance.getItems();
						
						boolean hasBuilding = false;
						
						for(int j = 0; j < items.size(); j++){
							
							if (items.get(j).itemData.itemId.equals(String.valueOf(tutorialCurStep.itemId))) {
								hasBuilding = true;
								break;
							}
						}
						
						if (!hasBuilding) {
							changeTutorialStep = true;
						}else{
							changeTutorialStep = false;
						}
					}else if (condition.equals(CONDITION_HAS_CREATURE)) {
						
						List<Creature> creatures = GameStage.roInstance.getCreatures();
						
						for(int j = 0; j < creatures.size(); j++){
							
							if (creatures.get(j).getCreatureData().birdId.equals(String.valueOf(tutorialCurStep.creatureId))) {
								changeTutorialStep = true;
								break;
							}
						}
						
					}else if (condition.equals(CONDITION_HAS_NO_CREATURE)) {
						
						List<Creature> creatures = GameStage.roInstance.getCreatures();
						
						boolean hasCreature = false;
						
						for(int j = 0; j < creatures.size(); j++){
							
							if (creatures.get(j).getCreatureData().birdId.equals(String.valueOf(tutorialCurStep.creatureId))) {
								hasCreature = true;
								break;
							}
						}
						
						if (!hasCreature) {
							changeTutorialStep = true;
						}else{
							changeTutorialStep = false;
						}
					}
					
					// Only the first condition that holds is applied, so at most one offset is
					// added per call.
					if (changeTutorialStep) {
						curStepInd += moveSteps;
						break;
					}
				}
			}
		}
		
		return changeTutorialStep;
	}
	
	/**
	 * Returns the first action of the current step whose state equals the current state and whose
	 * substate matches. A substate matches when it is equal, or when it is not_X and X differs
	 * from the current substate; the not_ form is ignored while the breed or contract dialog is
	 * open. For example, with substate item_selected, an action with not_creature_dialog matches
	 * and one with not_item_selected does not. If nothing matches in general state, the last
	 * building-highlight action in the list is returned.
	 */
	private TutorialActionData getTutorialAction(){
		TutorialActionData tutorialActionData = null;
		TutorialActionData highlightBuildingAction = null;
		List<TutorialActionData> tutorialActions = this.tutorialSteps.get(curStepInd).tutorialActions;
		
		for(int i = 0; i < tutorialActions.size(); i++){
			
			if (tutorialActions.get(i).highlight.equals(HIGHLIGHT_BUILDING)) {
				highlightBuildingAction = tutorialActions.get(i);
			}
			
			if (tutorialActions.get(i).state.equals(this.currentState) && 
			   (tutorialActions.get(i).substate.equals(currentSubstate) ||
			    (!this.currentSubstate.equals(SUBSTATE_BREED_DIALOG) && !this.currentSubstate.equals(SUBSTATE_CONTRACT_DIALOG) && tutorialActions.get(i).substate.startsWith(NOT_PREFFIX) && !tutorialActions.get(i).substate.equals(NOT_PREFFIX + this.currentSubstate)))) {
				tutorialActionData = tutorialActions.get(i);
				break;
			}
		}
		
		if (tutorialActionData == null && this.currentState.equals(STATE_GENERAL)) {
			tutorialActionData = highlightBuildingAction;
		}
		
		return tutorialActionData;
	}
	
	/**
	 * Returns the first building-highlight action of the current step, or null outside general
	 * state; used as the fallback when a chosen target cannot be found.
	 */
	private TutorialActionData getBuildingHighlightTutorialAction(){
		TutorialActionData tutorialActionData = null;
		List<TutorialActionData> tutorialActions = this.tutorialSteps.get(curStepInd).tutorialActions;
		
		for(int i = 0; i < tutorialActions.size(); i++){
			
			if (this.currentState.equals(STATE_GENERAL) && tutorialActions.get(i).highlight.equals(HIGHLIGHT_BUILDING)) {
				tutorialActionData = tutorialActions.get(i);
				break;
			}
		}
		
		return tutorialActionData;
	}
	
	/**
	 * Finds the actor named by the action's highlight key and the group the arrow should join
	 * (null for stage-level placement), then places the arrow, waiting first if the actor is
	 * mid-tween.
	 */
	private void highlightTutorialAction(final TutorialActionData tutorialActionData){
		if (!tutorialActionData.highlight.equals(HIGHLIGHT_NONE)) {
			Actor highlightActor = null;
			Group parentActor = null;
			boolean addArrowInUiStage = true;
			float tweenAdjust = 1f;
			
			if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_SHOP)) {
				
				highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOP);
				
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_DONE)) {
				
				// Menu buttons are highlighted only while the selected item is the step's item, so
				// the arrow does not point at the same button in another item's menu.
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_DONE_BUY);
				}
			} 
			else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_CREATURE)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
				}
			} 
			else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_BREED)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_BREED);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_HATCH)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_EGG_HATCH_DIALOG);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_BUILD_SPEED_UP)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_BREED_SPEED_UP)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_BREED_SPEED_UP);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_GROW_SPEED_UP)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_FOOD_GROW_SPEED_UP);
				}
			}
			else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_CONTRACT)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_FARM_CONTRACTS);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_MENU_BUTTON_BUY_CREATURE)) {
				
				if (tutorialItemId == tutorialSteps.get(curStepInd).itemId) {
					highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_ITEM_ADD_HABITAT_CREATURE);
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_BUILDING)) {
				
				// Uses the first stage item whose id matches the step's itemId, and the arrow is
				// added to gridContainer rather than the UI stage.
				for(int i = 0; i < GameStage.roInstance.mItems.size(); i++){
					
					if (GameStage.roInstance.mItems.get(i).itemData.itemId.equals(String.valueOf(tutorialSteps.get(curStepInd).itemId))) {
						highlightActor = GameStage.roInstance.mItems.get(i);
						parentActor = GameStage.roInstance.gridContainer;
						break;
					}
				}
				
				addArrowInUiStage = false;
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_FEED_BUTTON)) {
				
				// Applies only to the step's creature and only while the creature dialog exists;
				// after feeding, the close button is targeted instead of the feed button.
				if (tutorialCreatureId == tutorialSteps.get(curStepInd).creatureId && CreatureInfoDialog.instance != null) {
					
					if (this.creatureFed) {
						highlightActor = CreatureInfoDialog.instance.getCloseBtn();
						parentActor = CreatureInfoDialog.instance.getCloseBtn().getParent();
					}else{
						highlightActor = CreatureInfoDialog.instance.getFeedBtn();
						parentActor = CreatureInfoDialog.instance.getMainContainer();
					}
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_ADOPT_BUTTON)) {
				
				if (EggHatchDialog.instance != null) {
					highlightActor = EggHatchDialog.instance.getAdoptButton();
					parentActor = EggHatchDialog.instance.getMainContainer();
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_OK_BUTTON)) {
				
				if (SpeedUpDialog.instance != null) {
					highlightActor = SpeedUpDialog.instance.getOkButton();
					parentActor = SpeedUpDialog.instance.getMainContainer();
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_GOAL_ICON)) {
				
				highlightActor = GameStage.roInstance.menuControlsGroup.getButtonByType(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG);
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_FOOD_CONTRACT_BUTTON)) {
				
				// Targets the first contract cell of the open contract dialog.
				highlightActor = FarmContractDialog.getFirstCell().getActor();
				parentActor = FarmContractDialog.instance.mainCont;
				
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_TAB_CRETURE)) {
				
				highlightActor = ShopDialog.$().getCreaturesBtn();
				parentActor = highlightActor.getParent();
				
				// A shop button with no parent is not on screen, so it is not highlighted; the
				// arrow then stays hidden unless a building fallback applies.
				if (parentActor == null) {
					highlightActor = null;
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_TAB_HABITAT)) {
				
				highlightActor = ShopDialog.$().getHabitatsBtn();
				parentActor = highlightActor.getParent();
				
				if (parentActor == null) {
					highlightActor = null;
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_TAB_FOOD)) {
				
				highlightActor = ShopDialog.$().getBuildingsBtn();
				parentActor = highlightActor.getParent();
				
				if (parentActor == null) {
					highlightActor = null;
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIHGT_SHOP_BUILDING)) {
				
				// Shop items are looked up by the step's itemId; the creature case below uses the
				// same lookup with creatureId.
				int itemId = tutorialSteps.get(curStepInd).itemId;
				highlightActor = ShopDialog.$().getHighlightFlingerItemBtn(itemId);
				parentActor = highlightActor.getParent();
				
				if (parentActor == null) {
					highlightActor = null;
				}
			}else if (tutorialActionData.highlight.equals(HIGHLIGHT_SHOP_CREATURE)) {
				
				int creatureId = tutorialSteps.get(curStepInd).creatureId;
				highlightActor = ShopDialog.$().getHighlightFlingerItemBtn(creatureId);
				parentActor = highlightActor.getParent();
				
				if (parentActor == null) {
					highlightActor = null;
				}
			}
			
			if (highlightActor != null) {
				// While the shared tween manager is still animating the target, its position is
				// not final, so placement waits until a timer finds the tween gone; the timer then
				// unregisters itself.
				if (IsoGame.$().tweenManager.containsTarget(highlightActor)) {
					final Actor finalHighlightActor = highlightActor;
					final Group finalParentActor = parentActor;
					final boolean finalAddArroInUiStage = addArrowInUiStage;
					final float finalTweenAdjust = tweenAdjust;
					
					// wait until the highlighted actor has finished its own tween
					final Timer timer = new Timer(1, true, new Timer.TimerCompleteHandler() {
						
						@Override
						public void complete(Timer timer) {
							
							if (!IsoGame.$().tweenManager.containsTarget(finalHighlightActor)) {
								highlightActor(finalHighlightActor, finalParentActor, tutorialActionData, finalAddArroInUiStage, finalTweenAdjust);
								IsoGame.$().removeUpdateable(timer);
							}
						}
					});
					IsoGame.$().addUpdatable(timer);
					this.arrowTimer = timer;
				}else{
					highlightActor(highlightActor, parentActor, tutorialActionData, addArrowInUiStage, tweenAdjust);
				}
				
			}else if (!tutorialActionData.highlight.equals(HIGHLIGHT_BUILDING)){
				
				// When the target is missing, this retries once with the step's building action;
				// that call cannot recurse again, because a building key skips this branch.
				TutorialActionData buildingActionData = getBuildingHighlightTutorialAction();
				
				if (buildingActionData != null) {
					highlightTutorialAction(buildingActionData);
				}
				
			}
		}
	}
	
	/**
	 * Places the arrow centred over the target and starts its bobbing tween, using the target's
	 * own x and y, so the arrow must join the target's parent or a group with the same
	 * coordinates. Because the arrow is flipped with scaleY -1, it draws downward from its y, so
	 * its height is added to place it above the target. For example, a button at (100, 50) sized
	 * 80x40 with a 30x30 arrow gives x = 100 + 40 - 15 = 125 and y = 50 + 40 + 30 = 120.
	 */
	private void highlightActor(Actor highlightActor, final Group parentActor, TutorialActionData tutorialActionData, boolean addArrowInUiStage, float tweenAdjust){
		Vector2 vec = new Vector2(0, 0);
		vec.x = highlightActor.getX();
		vec.y = highlightActor.getY();
		
		float x = vec.x;
		float y = vec.y;
		
		if(parentActor != null){
			
			if(highlightActor instanceof ItemActor){
				
				ItemActor highlightItemActor = (ItemActor)highlightActor;
				
				// Item actors are measured by their animated actor, and the arrow's own height is
				// not added in this case.
				x = vec.x + highlightItemActor.getItemAnimatedActor().getWidth()/2  - this.arrow.getWidth()/2;
				y = vec.y + highlightItemActor.getItemAnimatedActor().getHeight();
				
				this.arrow.setX(x);
				this.arrow.setY(y);
			}else{
				
				x = vec.x + highlightActor.getWidth()/2  - this.arrow.getWidth()/2;
				y = vec.y + highlightActor.getHeight() + this.arrow.getHeight();
				
				this.arrow.setX(x);
				this.arrow.setY(y);
			}
			
			if(tutorialActionData.highlight.equals(HIGHLIGHT_FOOD_CONTRACT_BUTTON)){

				// Centres the scale origin horizontally and re-applies the flip before
				// ActorPositioningUtil adjusts the arrow. Afterwards y moves by height * (|scaleY|
				// - 1): zero for an unscaled arrow, and 15 for a 30-high arrow at scaleY -1.5. x
				// is then re-centred on the target.
				this.arrow.setOriginX(arrow.getWidth()/2);
				this.arrow.setScaleX(1f);
				this.arrow.setScaleY(-1f);
				ActorPositioningUtil.adjustScaleAndPosition(this.arrow, false);
				this.arrow.setX(vec.x + highlightActor.getWidth()/2 - this.arrow.getWidth()/2);
				this.arrow.setY(this.arrow.getY() + this.arrow.getHeight()*Math.abs(this.arrow.getScaleY()) - this.arrow.getHeight());
				
			}else if(tutorialActionData.highlight.equals(HIGHLIGHT_TAB_CRETURE) ||
					 tutorialActionData.highlight.equals(HIGHLIGHT_TAB_HABITAT) ||
					 tutorialActionData.highlight.equals(HIGHLIGHT_TAB_FOOD)){
				
				this.arrow.setOriginX(arrow.getWidth()/2);
				this.arrow.setScaleX(1f);
				this.arrow.setScaleY(-1);
				ActorPositioningUtil.adjustScaleAndPosition(this.arrow, false);
				// Shop tabs lower the arrow by 60% of its scaled height instead; for example, an
				// arrow 30 high at scale 1 moves down by 18.
				this.arrow.setY(this.arrow.getY() - this.arrow.getHeight() * Math.abs(this.arrow.getScaleY())*0.6f);
			}else if(
				 tutorialActionData.highlight.equals(HIGHLIHGT_SHOP_BUILDING) ||
				 tutorialActionData.highlight.equals(HIGHLIGHT_SHOP_CREATURE)){
				
				this.arrow.setOriginX(arrow.getWidth()/2);
				this.arrow.setScaleX(1f);
				this.arrow.setScaleY(-1f);
				ActorPositioningUtil.adjustScaleAndPosition(this.arrow, false);
				this.arrow.setX(vec.x + highlightActor.getWidth()/2 - this.arrow.getWidth()/2);
				this.arrow.setY(this.arrow.getY() + this.arrow.getHeight()*Math.abs(this.arrow.getScaleY()) - this.arrow.getHeight());
			}
			
			parentActor.addActor(this.arrow);
		}else{
			
			// Without a parent group, the arrow uses the same centred-above placement in the
			// target's coordinates.
			x = vec.x + highlightActor.getWidth()/2  - this.arrow.getWidth()/2;
			y = vec.y + this.arrow.getHeight() + highlightActor.getHeight();
			
			this.arrow.setX(x);
			this.arrow.setY(y);
			
			if (addArrowInUiStage) {
				
				// UI-stage targets get the same scale adjustment as the shop cases before joining
				// the UI stage.
				this.arrow.setOriginX(arrow.getWidth()/2);
				this.arrow.setScaleX(1f);
				this.arrow.setScaleY(-1);
				ActorPositioningUtil.adjustScaleAndPosition(this.arrow, false);
				this.arrow.setY(this.arrow.getY() + this.arrow.getHeight() * Math.abs(this.arrow.getScaleY()) - this.arrow.getHeight());
				
				SimpleScreen.uiStage.addActor(this.arrow);
			}else{
				GameStage.roInstance.addActor(this.arrow);
			}
		}
		// Bobs the arrow between its placed y and tweenY * tweenAdjust above it. repeatYoyo(-1, 0)
		// repeats without end and with no pause, until showNextStep or removeTutorialView clears
		// the tween.
		this.arrowTween = Tween.to(this.arrow, ActorAccessor.Y, this.tweenTime).target(this.arrow.getY() + this.tweenY * tweenAdjust).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
	}
	
	/**
	 * Hides the view and the arrow and cancels the arrow tween and wait timer, without disabling
	 * the tutorial. While the tutorial is still enabled, the next reported event finds the arrow
	 * detached and calls showNextStep, which re-adds the view.
	 */
	public void removeTutorialView(){
		if (tutView != null && tutView.getParent() != null) {
			tutView.remove();
		}
		
		Utils.clearTweenFromActor(this.arrow);
		if (this.arrowTimer != null) {
			IsoGame.$().removeUpdateable(this.arrowTimer);
			this.arrowTimer = null;
		}
		
		if (this.arrow != null && this.arrow.getParent() != null) {
			this.arrow.remove();
		}
	}
}
