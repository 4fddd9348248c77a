/*
 * Label that flies floating text from a start point to a target. animate positions and relabels
 * it, and may start a claim particle effect chosen by the style colour name. It then runs one
 * tween timeline on the game tween manager: fade in while rising, ease to the target, fade out.
 * The timeline ends by dropping the particle effect, calling the OnMessageRemoved listener and
 * removing the label. remove is overridden so any removal also clears the label's tweens.
 */
package com.calnoria.olympusgame.actor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Utils;

public class PopUpMessage extends Label {

	public static final float UP_TIME_SECONDS = 1.2f;
	public static final float UP_DISTANCE = 75;
	/**
	 * Pixels per second for the flight to the target; the flight time is the distance divided by
	 * this.
	 */
	public static final float TO_DESTINATION_TIME_SPEED = 500;

	private ParticleEffect particle;

	public PopUpMessage(CharSequence text, Skin skin, String color) {

		super(text, new Label.LabelStyle(
				SimpleScreen.getOutlineOriginal(), skin
						.getColor(color)));
		// The field initializer for color runs after super and before this body, so the value
		// passed here is the one animate compares.
		this.color = color;
	}
	
	private String color = "";

	/**
	 * Called once the whole timeline has finished, just before the label removes itself.
	 */
	public interface OnMessageRemoved {

		public void onRemoved(PopUpMessage popUpMessage);
	}

	public OnMessageRemoved onRemoved;

	public void animate(float animateFrom_x, float animateFrom_y,
			float animateTo_x, float animateTo_y, String text,
			OnMessageRemoved onRemoved) {

		setX(animateFrom_x);
		setY(animateFrom_y);

		setText(text);

		// Clearing existing tweens first lets a reused label be animated again without an older
		// timeline still moving it.
		Utils.clearTweenFromActor(this);

		this.onRemoved = onRemoved;

		// Measures from the point UP_DISTANCE above the start, where the rise ends, to the target.
		// For example, from (0,0) to (300,475) the rise ends at (0,75), the distance is 500 and
		// the flight takes 1 s.
		float distance = (float) Math.sqrt((animateTo_x - (animateFrom_x))
				* (animateTo_x - (animateFrom_x)) +
				(animateTo_y - (animateFrom_y + UP_DISTANCE))
				* (animateTo_y - (animateFrom_y + UP_DISTANCE)));

		float toDestinationTime = distance / TO_DESTINATION_TIME_SPEED;

		// Clamped to 0.01 to 1 s, so a near-zero distance still gives a non-zero tween and long
		// flights never take more than a second.
		if (toDestinationTime < 0.01f) {
			toDestinationTime = 0.01f;
		}
		
		if (toDestinationTime > 1) {

			toDestinationTime = 1;
		}

		// Starts invisible because the timeline's first step fades opacity up to 1.
		getColor().a = 0;
		
		float delay = 0;
		
		// Only the names gold, lightBrown and red start a particle effect and delay the text by
		// 0.7 s, and gold also plays the coin sound. Each effect is placed at the start point
		// already set on the label.
		if(color.equals("gold")){
			SoundManager.$().playSound("coin", false);
			delay = 0.7f;
			particle = new ParticleEffect();
			particle.load(
					Gdx.files.getFileHandle("gfx/particleEffect/claim",
							Files.FileType.Internal), AssetsManager.$()
							.getParticleEffectAtlas());
			
			particle.start();
			particle.setPosition(getX(), getY());
			GameScreen.roInstance.pushParticleEffect(particle);
		} else if(color.equals("lightBrown")){
			delay = 0.7f;
			particle = new ParticleEffect();
			particle.load(
					Gdx.files.getFileHandle("gfx/particleEffect/claimfood",
							Files.FileType.Internal), AssetsManager.$()
							.getParticleEffectAtlas());
			
			particle.start();
			particle.setPosition(getX(), getY());
			GameScreen.roInstance.pushParticleEffect(particle);
		} else if(color.equals("red")){
			delay = 0.7f;
			particle = new ParticleEffect();
			particle.load(
					Gdx.files.getFileHandle("gfx/particleEffect/claimCandy",
							Files.FileType.Internal), AssetsManager.$()
							.getParticleEffectAtlas());
			
			particle.start();
			particle.setPosition(getX(), getY());
			GameScreen.roInstance.pushParticleEffect(particle);
		}
		
		// Shifting x left by half the label's minimum width puts the label's centre, not its left
		// edge, on the target; y is lowered by 3.
		animateTo_y = animateTo_y - 3;
		animateTo_x = animateTo_x - getMinWidth() / 2;

		// tween type 4 is opacity, 1 is position
		Timeline.createSequence()
				.pushPause(delay)
				.beginParallel()
				.push(Tween.to(this, ActorAccessor.OPACITY, 0.1f).target(1))
				.push(Tween.to(this, ActorAccessor.XY, UP_TIME_SECONDS).ease(Sine.OUT).targetRelative(0, UP_DISTANCE))
				.end()
				.push(Tween.to(this, ActorAccessor.XY, toDestinationTime).ease(Sine.IN).target(animateTo_x, animateTo_y))
				.push(Tween.to(this, ActorAccessor.OPACITY, 0.2f).target(0))
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int arg0, BaseTween<?> arg1) {

						// Runs when the sequence completes. It detaches the effect and notifies
						// the listener, then removes the label, whose override also clears its
						// tweens.
						GameScreen.roInstance.removeParticleEffect(particle);
						if (PopUpMessage.this.onRemoved != null) {

							PopUpMessage.this.onRemoved.onRemoved(PopUpMessage.this);
						}
						remove();
					}
				})
				.start(IsoGame.$().tweenManager);
	}

	@Override
	public boolean remove() {

		Utils.clearTweenFromActor(this);
		return super.remove();
	}
}
