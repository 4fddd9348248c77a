package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Wraps a loaded ParticleEffect so it can live in the scene graph, e.g. the dust a racing
 * creature kicks up. The effect is advanced in act and drawn at the actor's position, so it
 * follows its parent group. The caller loads and starts the effect.
 */
public class ParticleEffectActor extends Actor {

	private ParticleEffect effect;

	/**
	 * Scale already applied to the effect's emitters. scaleEffect multiplies the emitters'
	 * values, so only the change since the last applied scale is passed on.
	 */
	private float appliedScale = 1f;

	public ParticleEffectActor(ParticleEffect effect) {
		this.effect = effect;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		effect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The actor's scale (setScale) is carried over to the emitters on the next draw. For
		// example, setScale(0.5f) halves particle size and motion once.
		float scale = getScaleX();
		if (scale != appliedScale && scale != 0 && appliedScale != 0) {
			effect.scaleEffect(scale / appliedScale);
			appliedScale = scale;
		}
		effect.setPosition(getX(), getY());
		effect.draw(batch);
	}
}
