package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.scene.GameStage;

import java.util.ArrayList;

/**
 * Create & manage Action Building Actor, for example:
 * - farm 
 * - housing
 * - braidingNest 
 * - nursery (brooder)
 * etc
 */
public class BuildingActor extends ItemActor
{
    /**
     * Uses the ItemActor constructor without upgrade regions, unlike the breeding nest and the
     * chat room.
     */
    public BuildingActor(GameStage pStage, ItemData pItemData, ArrayList<Array<TextureAtlas.AtlasRegion>> pTextureRegionsStateList)
    {
        super(pStage, pItemData, pTextureRegionsStateList);
        
    }

    
}
