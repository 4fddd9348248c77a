/*
 * A racing obstacle or pickup that scrolls left with the background. It is built either from
 * animated atlas frames, showing frame STAND until drop switches to DROPED, or from one static
 * region looked up by name in the racing container's background atlas. Each act step shifts it by
 * the background speed while both the racing manager and its own flag allow movement, then lets
 * its children act.
 */
package com.calnoria.olympusgame.actor.racing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.actor.AnimatedActor;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.scene.RacingStage;

public class RacingItem extends Group
{
	/**
	 * Frame indexes passed to gotoAndStop on the animated actor.
	 */
	public static final int STAND = 0;
	public static final int DROPED = 1;
	
	private TextureRegion itemTexture = null;
	private AnimatedActor itemActor = null;
	private int itemHight = 80;
	/**
	 * The overcome range defaults to 70 to 120; this class only stores the bounds for callers to
	 * read through the getters.
	 */
	private int overcomeMinRange = 70;
	private int overcomeMaxRange = 120;
	private Image itemImage;
	private String gene;
	
	public RacingItem(Array<TextureAtlas.AtlasRegion> textures, String gene)
	{ 
		itemActor = new AnimatedActor(textures);
		this.addActor(itemActor);
		itemActor.gotoAndStop(STAND);
		this.gene = gene;
	}
	
	public RacingItem(String path)// no animation
	{ 
		itemTexture = RacingStage.roInstance.getRacingContainer().getBgTextureAtlas().findRegion(path);
		itemImage = new Image(itemTexture);
		this.addActor(itemImage);
	}
	
	private boolean canMove = true;
	
	public AnimatedActor getItemAnimatedActor()
	{
		return itemActor;
	}

	/**
	 * Set item hight
	 * @param itemHight
	 */
	public void setItemHight(int itemHight){
		this.itemHight = itemHight;
	}
	
	/**Get item hight
	 */
	public int getItemHight()
	{
		return this.itemHight;
	}
	

	public void setOvercomeMinRange(int hight)
	{
		this.overcomeMinRange = hight;
	}
	

	public int getOvercomeMinRange()
	{
		return this.overcomeMinRange;
	}
	
	public void setOvercomeMaxRange(int hight)
	{
		this.overcomeMaxRange = hight;
	}

	public int getOvercomeMaxRange()
	{
		return this.overcomeMaxRange;
	}

	public String getGene()
	{
		return gene;
	}
	
	public void setColor(Color color)
	{
		super.setColor(color);
		
		itemActor.setColor(color);
	}
	
	public Color getColor()
	{
		return itemActor.getColor();
	}
	
	@Override
	public void act(float delta) { 
		
		if (RacingManager.$().getCanMove())
		{
			if (canMove)
			{
				float sp = RacingStage.roInstance.getRacingContainer().getBgSpeed();
			
				// The shift is per frame and not multiplied by delta, so the on-screen speed
				// follows the frame rate.
				this.moveBy(-sp, 0);
			}
		}
		super.act(delta);
	}
	
	public void dispose()
	{
		itemTexture.getTexture().dispose();
	}
	
	public void drop()
	{
		// Items built from a path have no animated actor, so drop does nothing for them.
		if (itemActor != null)
		{
			itemActor.gotoAndStop(DROPED);
		}
	}
}
