package com.calnoria.olympusgame.actor.building;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.EggActor;
import com.calnoria.olympusgame.actor.EggItemAnimatedActor;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;

/**
 * The nursery (brooder) keeps the eggs of newly bred creatures until they are moved to a habitat
 * or sold. Each layer list ("-layer-0", "-layer-1", ...) is one egg slot, drawn by an EggActor:
 * frame 0 is the empty bed, frames 1 to 20 the growing baby and 21 to 74 the baby ready to hatch.
 * Slot numbers are 1-based, as CreatureData.slotIndex and the breeding request use them.
 */
public class NurseryActor extends ItemActor {

	private ArrayList<HabitatCreature> nurseryCreatures = new ArrayList<HabitatCreature>();
	private ArrayList<EggActor> eggActors = new ArrayList<EggActor>();

	public NurseryActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList,
			ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsLayerList, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsUpgrade) {
		super(pStage, pItemData, pTextureRegionsStateList, pTextureRegionsUpgrade);

		// One egg slot per layer list, in layer order, so slot i + 1 is drawn by eggActors.get(i).
		for (int i = 0; i < pTextureRegionsLayerList.size(); i++) {
			EggItemAnimatedActor eggAnimatedActor = new EggItemAnimatedActor(pTextureRegionsLayerList.get(i));
			EggActor eggActor = new EggActor(pStage, eggAnimatedActor);
			eggAnimatedActor.setEggActor(eggActor);
			// Same 16 unit shift as the building art, applied to the whole slot so the egg's
			// progress bar keeps its place over the egg.
			eggActor.moveBy(16, 0);
			eggAnimatedActor.addListener(inputListener);
			if (Global.isLow) {
				eggAnimatedActor.setScale(2f);
			}
			// An empty slot shows the bed, stopped; BreedingNest looks for frame 0 to find a free
			// slot.
			eggAnimatedActor.gotoAndStop(eggAnimatedActor.getBedKeyFrameStart().mIndex);

			eggActors.add(eggActor);
			addActor(eggActor);
		}
	}

	public ArrayList<HabitatCreature> getNurseryCreatures() {
		return nurseryCreatures;
	}

	public ArrayList<EggActor> getEggActors() {
		return eggActors;
	}

	/**
	 * Puts an egg (an age 1 creature) into the nursery. It takes the slot named by its slotIndex
	 * when that slot is free, otherwise the first free slot. With no free slot the creature is
	 * still kept in the list (and gets its hatch button) but is not drawn.
	 */
	public void addNurseryCreatures(HabitatCreature pCreature) {
		nurseryCreatures.add(pCreature);

		EggActor eggActor = getFreeEggActor(pCreature.getCreatureData().slotIndex);
		if (eggActor != null) {
			CreatureData creatureData = pCreature.getCreatureData();
			eggActor.setCreatureData(creatureData);

			if (isEggReady(creatureData)) {
				startReadyAnimation(eggActor);
			} else {
				startBabyAnimation(eggActor);
				// The egg's progress bar also schedules the hatch notification, so it is shown
				// only in the player's own nursery.
				if (Global.viewMode == Global.VIEW_MODE_USER) {
					eggActor.setProgressBar();
				}
			}
		}

		refreshMenu();
	}

	/**
	 * Takes an egg out of the nursery and empties its slot. removeCreature is true when the egg
	 * is gone for good (sold): its data then also leaves the cage and its actor the stage. A
	 * hatched egg moved to a habitat keeps both, since the caller re-creates it there.
	 */
	public void removeEgg(HabitatCreature pCreature, boolean removeCreature) {
		nurseryCreatures.remove(pCreature);

		EggActor eggActor = getEggActorByCreature(pCreature.getCreatureData());
		if (eggActor != null) {
			eggActor.removeProgresBar();
			eggActor.setCreatureData(null);
			EggItemAnimatedActor eggAnimatedActor = eggActor.getItemLayerAnimatedActor();
			clearEggKeyFrameListeners(eggAnimatedActor);
			eggAnimatedActor.gotoAndStop(eggAnimatedActor.getBedKeyFrameStart().mIndex);
		}

		if (stage.menuControlsGroup != null && this.equals(stage.menuControlsGroup.getActiveItemActor())) {
			stage.menuControlsGroup.removeButtonByCreatureId(pCreature.getCreatureData().userBirdId);
		}

		if (removeCreature) {
			UserDataManager.$().getUserCurCage().birdDataList.remove(pCreature.getCreatureData());
			GameStage.roInstance.removeCreature(pCreature);
		}
	}

	/**
	 * Plays the "ready to hatch" frames in a loop. EggActor calls this once the hatch countdown has
	 * run out.
	 */
	public void startReadyAnimation(EggActor pEggActor) {
		final EggItemAnimatedActor eggAnimatedActor = pEggActor.getItemLayerAnimatedActor();
		clearEggKeyFrameListeners(eggAnimatedActor);
		eggAnimatedActor.getReadyKeyFrameEnd().mAnimationListener = new ItemAnimatedActor.AnimationListener() {
			@Override
			public void onStart(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
				pActor.gotoAndPlay(eggAnimatedActor.getReadyKeyFrameStart().mIndex);
			}

			@Override
			public void onComplete(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
			}
		};
		eggAnimatedActor.gotoAndPlay(eggAnimatedActor.getReadyKeyFrameStart().mIndex);
	}

	/**
	 * Plays the growing baby frames in a loop while the egg still has time to go.
	 */
	private void startBabyAnimation(EggActor pEggActor) {
		final EggItemAnimatedActor eggAnimatedActor = pEggActor.getItemLayerAnimatedActor();
		clearEggKeyFrameListeners(eggAnimatedActor);
		eggAnimatedActor.getBabyKeyFrameEnd().mAnimationListener = new ItemAnimatedActor.AnimationListener() {
			@Override
			public void onStart(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
				pActor.gotoAndPlay(eggAnimatedActor.getbabyKeyFrameStart().mIndex);
			}

			@Override
			public void onComplete(ItemAnimatedActor pActor, ItemAnimatedActor.KeyFrame pFrame) {
			}
		};
		eggAnimatedActor.gotoAndPlay(eggAnimatedActor.getbabyKeyFrameStart().mIndex);
	}

	private void clearEggKeyFrameListeners(EggItemAnimatedActor pEggAnimatedActor) {
		pEggAnimatedActor.getBabyKeyFrameEnd().mAnimationListener = null;
		pEggAnimatedActor.getReadyKeyFrameEnd().mAnimationListener = null;
	}

	/**
	 * An egg is ready to hatch once its countdown is over or hatching was sped up, the same rule
	 * the hatch button uses.
	 */
	private boolean isEggReady(CreatureData pCreatureData) {
		return pCreatureData.ageChangeTimeSeconds == 0 || pCreatureData.eggHatchSpeedUp;
	}

	private EggActor getFreeEggActor(int pSlotIndex) {
		if (pSlotIndex >= 1 && pSlotIndex <= eggActors.size() && eggActors.get(pSlotIndex - 1).getCreatureData() == null) {
			return eggActors.get(pSlotIndex - 1);
		}
		for (int i = 0; i < eggActors.size(); i++) {
			if (eggActors.get(i).getCreatureData() == null) {
				return eggActors.get(i);
			}
		}
		return null;
	}

	private EggActor getEggActorByCreature(CreatureData pCreatureData) {
		for (int i = 0; i < eggActors.size(); i++) {
			if (eggActors.get(i).getCreatureData() == pCreatureData) {
				return eggActors.get(i);
			}
		}
		return null;
	}

	private HabitatCreature getNurseryCreatureByData(CreatureData pCreatureData) {
		for (int i = 0; i < nurseryCreatures.size(); i++) {
			if (nurseryCreatures.get(i).getCreatureData() == pCreatureData) {
				return nurseryCreatures.get(i);
			}
		}
		return null;
	}

	/**
	 * A tap on an egg that is ready opens the hatch dialog for it. Returns false when the tapped
	 * actor is no such egg, so the tap selects the nursery instead; its menu has a hatch button per
	 * egg with the speed-up for eggs still growing.
	 */
	private boolean openEggHatchDialog(Actor pTarget) {
		if (!(pTarget instanceof EggItemAnimatedActor)) {
			return false;
		}
		EggActor eggActor = ((EggItemAnimatedActor) pTarget).getEggActor();
		if (eggActor == null || eggActor.getCreatureData() == null || !isEggReady(eggActor.getCreatureData())) {
			return false;
		}
		HabitatCreature creatureEgg = getNurseryCreatureByData(eggActor.getCreatureData());
		if (creatureEgg == null) {
			return false;
		}
		// Only one hatch dialog at a time.
		if (EggHatchDialog.instance == null || !EggHatchDialog.instance.isIsopened()) {
			EggHatchDialog eggHatchDialog = new EggHatchDialog(stage, creatureEgg);
			SimpleScreen.uiStage.addActor(eggHatchDialog);
		}
		return true;
	}

	@Override
	public void refreshMenu() {
		if (stage.menuControlsGroup != null && this.equals(stage.menuControlsGroup.getActiveItemActor())) {
			stage.menuControlsGroup.setIsAnimate(false);
			stage.menuControlsGroup.setNurseryPropertiesControls(this);
			stage.menuControlsGroup.setIsAnimate(true);
		}
	}

	@Override
	public void initListener() {
		inputListener = new NurseryInputListener();
		itemAnimatedActor.addListener(inputListener);
	}

	@Override
	public void act(float delta) {
		if (Global.viewMode == Global.VIEW_MODE_USER) {
			// Build or upgrade time: the progress bar, refreshed about once a second, then the
			// exp bubble once the time is over.
			if (!isBuilt() && !isProgressBarShown) {
				showProgressBar();
			}

			if (!isBuilt() && isProgressBarShown) {
				deltaSum += delta;
				if (deltaSum >= 1f) {
					progressBar.setProgress(itemData.stateChangePeriod - itemData.stateChangeTime, 0, itemData.stateChangePeriod);
					deltaSum = 0f;
				}
			}

			if (isBuilt() && isProgressBarShown) {
				removeProgresBar();
				showExpBubble(stateChangeExpClaimListener);
				refreshMenu();
			}
		}

		super.act(delta);
	}

	@Override
	protected void highligtBuildingForSelectMode(float pColor, float pHighlightTweenTime) {
		Tween.to(itemAnimatedActor, ActorAccessor.COLOR, pHighlightTweenTime).target(pColor, pColor, pColor).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
		GameStage.roInstance.addHighlightBuilding(itemAnimatedActor);

		for (int i = 0; i < eggActors.size(); i++) {
			EggItemAnimatedActor eggAnimatedActor = eggActors.get(i).getItemLayerAnimatedActor();
			Tween.to(eggAnimatedActor, ActorAccessor.COLOR, pHighlightTweenTime).target(pColor, pColor, pColor).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
			GameStage.roInstance.addHighlightBuilding(eggAnimatedActor);
		}
	}

	/**
	 * Taps on the eggs count as taps on the nursery.
	 */
	@Override
	protected boolean isHitActor(Actor pActor) {
		if (pActor.equals(this) || pActor.equals(itemAnimatedActor)) {
			return true;
		}
		for (int i = 0; i < eggActors.size(); i++) {
			if (pActor.equals(eggActors.get(i).getItemLayerAnimatedActor())) {
				return true;
			}
		}
		return false;
	}

	private class NurseryInputListener extends ItemActor.IListener {
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (pointer != 0 || GameStage.roInstance.isDoubleTouched()) {
				return;
			}

			// Dropping a dragged nursery is the same as for any item.
			if (isDragging) {
				super.touchUp(event, x, y, pointer, button);
				return;
			}

			if (stage.gridContainer.isMoving()) {
				return;
			}

			if (isExpReady) {
				claimStateChangeExp();
				event.setBubbles(false);
			} else if (Global.viewMode == Global.VIEW_MODE_USER && openEggHatchDialog(event.getTarget())) {
				event.setBubbles(false);
			} else {
				stage.menuControlsGroup.setNurseryPropertiesControls(NurseryActor.this);
				stage.gridContainer.moveGridBuildingCenter(NurseryActor.this);
				setViewMode(MODE_SELECTED);
				// Keeps the tiles from being disabled after a double tap.
				stage.gridContainer.setShowDefaultMenuWithReset(false);
			}
		}
	}
}
