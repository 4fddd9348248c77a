package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;

/**
 * A shrine. Creatures need shrines of a high enough state to be fed up past some levels (see
 * CreatureInfoDialog), so what matters here is its state: it is built and upgraded like other
 * items, with the build progress bar and the exp bubble that confirms each new state. Shrines
 * cannot be sold.
 */
public class ShrineItemActor extends ItemActor
{
	public ShrineItemActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList,
			ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsUpgrade)
	{
		super(pStage, pItemData, pTextureRegionsStateList, pTextureRegionsUpgrade);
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
}
