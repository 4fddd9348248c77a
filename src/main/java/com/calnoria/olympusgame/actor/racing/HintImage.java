/*
 * Draws a second black-pixel image, half the game stage's height, on top of this image and scrolls
 * it left with the racing background. The color and position setters move or tint that inner
 * image, not this actor.
 */
package com.calnoria.olympusgame.actor.racing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.scene.RacingStage;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class HintImage extends Image{

	Image image = null;
	TextureRegion hintRegion = null;

	public HintImage()
	{
		float scaleOfHint = GameStage.roInstance.getHeight() / 2;

		image = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		image.setHeight(scaleOfHint);
	}
	
	public void setColor(Color c)
	{
		image.setColor(c);
	}
	public void setX(float x)
	{
		image.setX(x);
	}
	
	public void setY(float y)
	{
		image.setY(y);
	}
	
	public void act(float delta)
	{	
		super.act(delta);
		
		// Moves by the background speed once per frame, not scaled by delta, so the hint keeps
		// pace with racing items that scroll the same way.
		image.moveBy(-RacingStage.roInstance.getRacingContainer().getBgSpeed(), 0);
	}
	
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		image.draw(batch, parentAlpha);
	}
	
	public TextureRegion getHintRegion()
	{
		return this.hintRegion;
	}
}
