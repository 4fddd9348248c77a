/*
 * Shows one atlas region as an image placed by ActorPositioningUtil, and keeps that region so
 * dispose can release its backing texture page.
 */
package com.calnoria.olympusgame.actor.racing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.util.ActorPositioningUtil;

public class RacingThemeActor extends Image{
	
	private TextureAtlas.AtlasRegion aRegion = null;
	
	public RacingThemeActor(TextureAtlas.AtlasRegion region) { 
		
		super(region);
		
		aRegion = region;
		
		ActorPositioningUtil.setPosition(this, region, false);
	}
	
	public void dispose()
	{
		aRegion.getTexture().dispose();
	}
}
