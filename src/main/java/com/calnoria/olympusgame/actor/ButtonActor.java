/*
 * Draws one of two texture regions depending on a pressed flag driven by touch input, and calls a
 * ButtonActorClickListener when a press is released. It implements Layout so it can sit in layout
 * widgets. The layout calls do nothing, and the preferred size is the unpressed region times
 * scale.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class ButtonActor extends Actor implements Layout {
	public boolean pressed = false;
	
	public TextureRegion pressedRegion;
	public TextureRegion unpressedRegion;
	
	public ButtonActorClickListener clickListener;
	
	/**
	 * Pointer that started the current press; -1 until the first press.
	 */
	protected int pointer = -1;
	
	/**
	 * Both regions start without a texture and the size stays zero, so draw renders nothing until
	 * the regions are given a texture.
	 */
	public ButtonActor(String pName) {
		pressedRegion = new TextureRegion();
		unpressedRegion = new TextureRegion();
		
		addListener();
	}
	
	public ButtonActor(TextureRegion region) {
		this(region, region);
	}
	
	public ButtonActor(TextureRegion pUnpressedRegion, TextureRegion pPressedRegion) {
		// Size comes from the unpressed region only; the pressed region is drawn stretched to the
		// same size.
		super.setWidth(Math.abs(pUnpressedRegion.getRegionWidth()));
		super.setHeight(Math.abs(pUnpressedRegion.getRegionHeight()));
		super.setOriginX(getWidth() / 2);
		super.setOriginY(getHeight() / 2);
		
		// Copies are held, so later changes to the passed regions' bounds do not affect this
		// button.
		this.unpressedRegion = new TextureRegion(pUnpressedRegion);		
		this.pressedRegion = new TextureRegion(pPressedRegion);
		
		addListener();
	}
	
	public ButtonActor(Texture texture) {
		super.setOriginX(texture.getWidth() / 2f);
		super.setOriginY(texture.getHeight() / 2f);	
		super.setWidth(texture.getWidth());
		super.setHeight(texture.getHeight());
		
		this.pressedRegion = new TextureRegion(texture);
		this.unpressedRegion = new TextureRegion(texture);
		
		addListener();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextureRegion drawRegion;
		if (pressed) {
			drawRegion = pressedRegion;
		} else {
			drawRegion = unpressedRegion;
		}
		
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a*parentAlpha);
		
		if (drawRegion.getTexture() != null) {
			// Fast path for the untransformed case; otherwise the region is scaled and rotated
			// around the origin.
			if (getScaleX() == 1 && getScaleY() == 1 && getRotation() == 0) 
				batch.draw(drawRegion, getX(), getY(), getWidth(), getHeight());
			else
				batch.draw(drawRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		}
	}
	
	private void addListener() {
		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pPointer, int button) {
				boolean touched = false;
				
				// While already pressed, a touch from a second pointer is refused.
				if (!ButtonActor.this.pressed) {
					if(x>0 && y>0 && x<ButtonActor.this.getWidth()
					&&  y<ButtonActor.this.getHeight()) {
						touched = true;
					}
					
					ButtonActor.this.pressed = touched;
					
					if (ButtonActor.this.pressed) { 
						ButtonActor.this.pointer = pPointer;
					}
				}
				
				return touched;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pPointer, int button) {
				if (ButtonActor.this.pressed) {
					if(pPointer == ButtonActor.this.pointer) {
						
					}
					
					ButtonActor.this.pressed = false;
					
					if (clickListener != null) {
						clickListener.clicked(ButtonActor.this);
					}
				}
			}
		});
	}
	
	public Actor hit (float x, float y) {
		// Same strict interior test as touchDown.
		return (x>0 && y>0 && x<getWidth() && y<getHeight()) ? this : null;
	}

	/**
	 * These layout methods do nothing; only the preferred size reports a real value.
	 */
	@Override
	public void invalidate() {
		
	}

	@Override
	public void invalidateHierarchy() {
		
	}

	@Override
	public void layout() {
		
	}

	@Override
	public void pack() {
		
	}

	@Override
	public void validate() {
		
	}

	@Override
	public float getMinWidth() {
		return 0;
	}

	@Override
	public float getMinHeight() {
		return 0;
	}

	@Override
	public float getPrefWidth() {
		// For a 100 pixel wide region at scaleX 0.5 this gives 50.
		return unpressedRegion.getRegionWidth() * getScaleX();
	}

	@Override
	public float getPrefHeight() {
		return unpressedRegion.getRegionHeight() * getScaleY();
	}

	@Override
	public float getMaxWidth() {
		return 0;
	}

	@Override
	public float getMaxHeight() {
		return 0;
	}

	@Override
	public void setLayoutEnabled(boolean enabled) {
		
	}

	@Override
	public void setFillParent(boolean fillParent) {
		
	}
	
	public interface ButtonActorClickListener {
		public void clicked(ButtonActor button);
	}
}
