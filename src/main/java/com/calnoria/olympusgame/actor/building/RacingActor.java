package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.dialog.RacingDialog;
import com.calnoria.olympusgame.dialog.RacingTutorialDialog;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;

/**
 * The race track. Once built, a tap in the player's own world opens the race: the racing tutorial
 * the first time (until PreferenceManager records it as seen), the racing dialog after that. The
 * tap also selects the track, so its controls (move, sell, info, race) are there once the dialog
 * closes.
 */
public class RacingActor extends ItemActor
{
	public RacingActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList,
			ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsUpgrade)
	{
		super(pStage, pItemData, pTextureRegionsStateList, pTextureRegionsUpgrade);
	}

	/**
	 * The tutorial's last page and its skip label open the racing dialog and set the preference.
	 */
	private void openRacing()
	{
		if (!PreferenceManager.$().isRacingTuttorialDialogOpened())
		{
			if (RacingTutorialDialog.getInstance() == null || !RacingTutorialDialog.getInstance().isShowing())
			{
				RacingTutorialDialog racingTutorialDialog = new RacingTutorialDialog(GameScreen.uiStage.frismoSkin);
				racingTutorialDialog.show(GameScreen.uiStage);
			}
		}
		else
		{
			RacingDialog.$().show();
		}
	}

	@Override
	public void initListener()
	{
		inputListener = new RacingInputListener();
		itemAnimatedActor.addListener(inputListener);
	}

	@Override
	public void act(float delta)
	{
		if (Global.viewMode == Global.VIEW_MODE_USER)
		{
			// Build or upgrade time: the progress bar, refreshed about once a second, then the
			// exp bubble once the time is over.
			if (!isBuilt() && !isProgressBarShown)
			{
				showProgressBar();
			}

			if (!isBuilt() && isProgressBarShown)
			{
				deltaSum += delta;
				if (deltaSum >= 1f)
				{
					progressBar.setProgress(itemData.stateChangePeriod - itemData.stateChangeTime, 0, itemData.stateChangePeriod);
					deltaSum = 0f;
				}
			}

			if (isBuilt() && isProgressBarShown)
			{
				removeProgresBar();
				showExpBubble(stateChangeExpClaimListener);
				refreshMenu();
			}
		}

		super.act(delta);
	}

	private class RacingInputListener extends ItemActor.IListener
	{
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button)
		{
			// Drags, coin and exp taps and the selection itself are the same as for any item.
			boolean opensRacing = pointer == 0 && !GameStage.roInstance.isDoubleTouched() && !isDragging
					&& !stage.gridContainer.isMoving() && !isCoinReady && !isExpReady;

			super.touchUp(event, x, y, pointer, button);

			if (opensRacing && Global.viewMode == Global.VIEW_MODE_USER && isStateComplete())
			{
				openRacing();
			}
		}
	}
}
