/*
 * A building whose completion lets the player create a clan. The constructor sets the stage flag
 * when the item is already past state 0 in user view, and claiming the state-change experience
 * sets it too. In user view, act shows a build progress bar while unbuilt and refreshes it about
 * once a second. On completion it swaps the bar for an experience bubble and refreshes the menu.
 */
package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;

public class ChatRoomItemActor extends ItemActor
{

    public ChatRoomItemActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList,
                             ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsUpgrade)
    {
        super(pStage, pItemData, pTextureRegionsStateList, pTextureRegionsUpgrade);

        if (itemData.state > 0 && Global.viewMode == Global.VIEW_MODE_USER)
		{
			GameStage.roInstance.canCreateClan = true;
		}
    }

	@Override
	public void act(float delta)
	{
		if (Global.viewMode == Global.VIEW_MODE_USER)
		{
			if (!isBuilt() && !isProgressBarShown)
			{
				showProgressBar();
			}

			if (!isBuilt() && isProgressBarShown)
			{
				deltaSum += delta;
				if (deltaSum >= 1f)
				{
					// Shows elapsed build time: period 300 with 120 remaining gives 180 of 300.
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

		// The base update runs in every view mode, even when the progress bar logic is skipped.
		super.act(delta);
	}

    @Override
    public void claimStateChangeExp()
    {
        super.claimStateChangeExp();
        GameStage.roInstance.canCreateClan = true;
    }
}
