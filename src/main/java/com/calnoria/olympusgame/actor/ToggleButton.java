/*
 * An actor that flips a selected flag on each touch-down inside its bounds and draws one of two
 * texture regions depending on that flag. The listener added by the texture-based constructors
 * sets pressed on touch-down, toggles selected and notifies the optional touchListener.
 * Touch-downs are then ignored until a touch-up clears pressed. draw tints the batch with the
 * actor color times the parent alpha and uses the plain draw call when there is no scale or
 * rotation.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class ToggleButton extends Actor
{

	public interface TouchDownListener 
	{
		public void touched(ToggleButton pButton);
	}
	
	/**
	 * Stops a second touch-down from toggling again while a touch is held; only touch-up clears
	 * it.
	 */
	protected boolean pressed = false;
	
	public boolean selected = false;
	public final TextureRegion unpressedRegion;
	public final TextureRegion pressedRegion;
	
	public TouchDownListener touchListener;
	
	/**
	 * Regions built here have no texture, so draw renders nothing. No listener is attached, so
	 * touches never toggle this button.
	 */
	public ToggleButton(String pName)
	{
		pressedRegion = new TextureRegion();
		unpressedRegion = new TextureRegion();
	}
	
	/**
	 * Both regions use the same texture, so selecting does not change the look. The origin is set
	 * to the center so scaling and rotation pivot there.
	 */
	public ToggleButton(String pName, Texture pTexture)
	{
		setOriginX(pTexture.getWidth() / 2f);
		setOriginY(pTexture.getHeight() / 2f);
		setWidth(pTexture.getWidth());
		setHeight(pTexture.getHeight());
		pressedRegion = new TextureRegion(pTexture);
		unpressedRegion = new TextureRegion(pTexture);
		addListener();
	}
	
	/**
	 * Size comes from the unpressed region only, and the origin is centered on that size.
	 */
	public ToggleButton(String pName, TextureRegion pUnpressedRegion, TextureRegion pPressedRegion)
	{
		setWidth(pUnpressedRegion.getRegionWidth());
		setHeight(pUnpressedRegion.getRegionHeight());
		setOriginX(getWidth() / 2f);
		setOriginY(getHeight() / 2f);
		this.unpressedRegion = new TextureRegion(pUnpressedRegion);
		this.pressedRegion = new TextureRegion(pPressedRegion);
		addListener();
	}
	
	
	public ToggleButton(String pName, TextureRegion pTextureRegion)
	{
		this(pName,pTextureRegion,pTextureRegion);
	}
	
	
	@Override
	public void draw(Batch pBatch, float pParentAlpha) 
	{
		TextureRegion drawableTextureRegion;
		
		if (this.selected)
			drawableTextureRegion = pressedRegion;
		else
			drawableTextureRegion = unpressedRegion;
		
		pBatch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * pParentAlpha);
		
		if(drawableTextureRegion.getTexture() != null)
		{
			// With no scale or rotation the origin is irrelevant, so the simpler draw overload is
			// enough.
			if(getScaleX() == 1 && getScaleY() == 1 && getRotation() == 0)
			{
				pBatch.draw(drawableTextureRegion,getX(), getY(), getWidth(), getHeight());
			}
			else
			{
				pBatch.draw(drawableTextureRegion,getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
			}
		}
	}

	
	private void addListener()
	{
		this.addListener(new InputListener()
				{
						
						@Override
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) 
					
					{
							if(hit(x,y) != null && !pressed)
							{
							pressed = true;
							
							selected = !selected;
							
							if(touchListener != null)
							{
								touchListener.touched(ToggleButton.this);
							}
					}
						
						// Returning true even on a miss keeps this actor as the target of the
						// matching touchUp, which clears pressed.
						return true;
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) 
					
					{
						if(pressed)
						{
							pressed = false;
						}
					
						pressed = false;
					}
				});
	}
	
	/**
	 * Bounds are exclusive in local coordinates: with width 64, x = 0 and x = 64 both miss.
	 */
	public Actor hit(float pX, float pY)
	{
		if (pX > 0 && pY > 0 && pX < getWidth() && pY < getHeight())
			return this;
		return null;
	}

}
