/*
 * A grid tile image that stores its grid column and row and shows a view mode through its color,
 * from hidden to translucent to a green or red tint.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Tile extends Image
{
		
	/**
	 * View modes accepted by setViewMode.
	 */
	public final static int INVISIBLE = 0;
	public final static int DRAG = 1;
	public final static int AVAILABLE = 2;
	public final static int UNAVAILABLE = 3;
	
	/**
	 * Y value on grid
	 */
	private int gridY;
	/**
	 * X value on grid
	 */
	private int gridX;
	
	/**
	 * 32 x 18
	 */
	public final static float WIDTH = 32;
	public final static float HEIGTH = 18;

	public Tile(Drawable pDrawable)
	{
		super(pDrawable);
	}
	
	public void setGridX(int pValue)
	{
		this.gridX = pValue;
	}
	public void setGridY(int pValue)
	{
		this.gridY = pValue;
	}
	
	public int getGridX()
	{
		return this.gridX;
	}
	public int getGridY()
	{
		return this.gridY;
	}
	
	private void resetColor()
	{
		getColor().set(1f, 1f, 1f, 1f);
	}
	
	/**
	 * Each case changes only part of the color, so the reset comes first; without it, DRAG after
	 * AVAILABLE would leave (0, 1, 0, 0.3) instead of translucent white. Any value outside the
	 * four constants leaves the tile opaque white.
	 */
	public void setViewMode(int pGridviewMode)
	{
		resetColor();

		switch(pGridviewMode)
		{
			case INVISIBLE:
			{
				getColor().a = 0f;
				break;
			}
			case DRAG:
			{
				getColor().a = 0.3f;
				break;
			}
			case AVAILABLE:
			{
				getColor().set(0f, 1f, 0f, 1f);  // green
				break;
			}
			case UNAVAILABLE:
			{
				getColor().set(1f, 0f, 0, 1f); // red
				break;
			}
		}
	}
		
}
