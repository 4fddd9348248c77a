package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

/**
 * A map obstacle (rock, tree, old temple) from the world atlas. It cannot be moved or upgraded:
 * a tap shows the map item controls (clear, speed-up, info). Clearing is run by
 * MapItemDataManager: once a remove date is set the item shows a progress bar over its clear time,
 * and when that time is over the manager shows the exp bubble that removes it. itemData is always
 * a MapItemData.
 */
public class MapItemActor extends ItemActor {

	public MapItemActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList) {
		super(pStage, pItemData, pTextureRegionsStateList);
	}

	@Override
	public void initListener() {
		inputListener = new MapItemInputListener();
		itemAnimatedActor.addListener(inputListener);
	}

	@Override
	public void refreshMenu() {
		if (stage.menuControlsGroup != null && this.equals(stage.menuControlsGroup.getActiveItemActor())) {
			stage.menuControlsGroup.setIsAnimate(false);
			stage.menuControlsGroup.setMapItemControls(this);
			stage.menuControlsGroup.setIsAnimate(true);
		}
	}

	@Override
	public void act(float delta) {
		// While clearing, the bar shows elapsed plus boosted seconds of the clear time, refreshed
		// about once a second from the remove date. When the time is over (or was sped up) the bar
		// gives way to the exp bubble.
		if (Global.viewMode == Global.VIEW_MODE_USER && isProgressBarShown) {
			MapItemData mapItemData = (MapItemData) itemData;
			if (isExpReady) {
				removeProgresBar();
			} else {
				deltaSum += delta;
				if (deltaSum >= 1f) {
					deltaSum = 0f;
					if (mapItemData.removeDate != null && !mapItemData.removeDate.equals("")) {
						mapItemData.claimTimeDifInSeconds = Utils.getDateDifferenceBySeconds(mapItemData.removeDate);
					}
					if (mapItemData.isReadyForExpClaim()) {
						removeProgresBar();
						MapItemDataManager.$().showExpActor(this);
						refreshMenu();
					} else {
						progressBar.setProgress(mapItemData.claimTimeDifInSeconds + mapItemData.boostedTimeInSeconds, 0,
								mapItemData.claimTimeInSeconds);
					}
				}
			}
		}

		super.act(delta);
	}

	private class MapItemInputListener extends ItemActor.IListener {
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (pointer != 0 || GameStage.roInstance.isDoubleTouched()) {
				return;
			}
			if (stage.gridContainer.isMoving()) {
				return;
			}
			// The exp bubble claims the cleared item; the item itself only opens its controls.
			stage.menuControlsGroup.setMapItemControls(MapItemActor.this);
			stage.gridContainer.moveGridBuildingCenter(MapItemActor.this);
			setViewMode(MODE_SELECTED);
			stage.gridContainer.setShowDefaultMenuWithReset(false);
		}
	}
}
