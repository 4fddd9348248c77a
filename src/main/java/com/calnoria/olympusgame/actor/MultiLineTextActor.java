/*
 * Holds a font, a text string and wrap settings for a scene2d actor. Drawing only tints the font
 * with the actor colour faded by the parent alpha, and hit always returns null, so stage
 * hit-testing never picks this actor.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MultiLineTextActor extends Actor {

	public boolean wrapped = false;

	public float wrapWidth;

	public String text;

	private BitmapFont font;

	private float aligmentWidth;

	public MultiLineTextActor(String name, BitmapFont pFont, String pText, float pAligmentWidth, boolean pIsWrapped, float pWrapWidth) {

		wrapWidth = pWrapWidth;
		wrapped = pIsWrapped;
		font = pFont;
		text = pText;
		aligmentWidth = pAligmentWidth;
	}

	public void draw(Batch batch, float parentAlpha) {
		// Multiplying alpha by parentAlpha makes the text fade along with any fading ancestor
		// group.
		font.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
	}
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return null;
	}

	public BitmapFont getFont() {

		return font;
	}

	public void setWrapWidth(float width) {

		wrapWidth = width;
	}

	public void setWrapped(boolean b) {

		wrapped = b;
	}
};
