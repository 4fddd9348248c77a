/*
 * Base image for sliding notifications, with subclasses supplying onClick. start places the actor
 * to the left of x zero, at a height taken from Global.SIZE[0]. hide runs tween timelines on the
 * game's shared tween manager that move the actor in to outPartWidth and back out. It then
 * detaches the actor from the game stage root and calls NotificationManager's show. When a message
 * label exists, a second timeline moves it alongside, offset by the actor's width, then removes it
 * and clears the field.
 */
package com.calnoria.olympusgame.actor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.NotificationManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;

public abstract class NotificationActor extends Image {
	public String message;

	private final float durationShow = 0.5f;
	public float showTime = 5;
	public final float startDelay = 2;
	/**
	 * One hundredth of Global.SIZE[1]; hide slides the actor's left edge to this x before pulling
	 * it back out.
	 */
	public final int outPartWidth = Global.SIZE[1] / 100;

	private Label messageLabel = null;

	// Constructors
	public NotificationActor(TextureRegion texture) {
		super(texture);
	}

	public NotificationActor() {
		super();
	}

	public final void start() {

		float actorStartX = 0;
		float actorStartY = 0;

		// Without a label the actor starts one width left of x zero. With a label it starts
		// further left by the label's width, so both begin out of view at the left edge.
		if (messageLabel == null || message.length() == 0) { // no message

			actorStartX = -getWidth();
			actorStartY = Global.SIZE[0] / 2;
		}
		else {

			if (message != null && message.length() != 0) {
				actorStartX = -getWidth() - messageLabel.getWidth();
				actorStartY = Global.SIZE[0] / 2;

				float messageLabelStartX = -messageLabel.getWidth();
				float messageLabelAvailableX = getWidth() + messageLabel.getWidth();
			}
		}

		setX(actorStartX);
		setY(actorStartY);
	}

	abstract public void onClick();

	public final void hide() {
		// Clearing scene2d actions first stops any running action from moving the actor while the
		// tweens run.
		clearActions();

		if (messageLabel != null) {
			Timeline.createSequence()
					.push(Tween.to(this, ActorAccessor.XY, durationShow).target(outPartWidth + getWidth(), getY()))
					.push(Tween.to(this, ActorAccessor.XY, 0.25f).target(-getWidth() - messageLabel.getWidth(), getY()))
					.setCallback(new TweenCallback() {

						@Override
						public void onEvent(int type, BaseTween<?> source) {

							GameStage.roInstance.getRoot().removeActor(messageLabel);
							messageLabel = null;
							NotificationManager.$().show();
						}
					}).start(IsoGame.$().tweenManager);
		}

		// Captured as a final local so the anonymous callback can remove this actor.
		final NotificationActor actor = this;
		Timeline.createSequence()
				.push(Tween.to(this, ActorAccessor.XY, durationShow).target(outPartWidth, getY()))
				.push(Tween.to(this, ActorAccessor.XY, 0.25f).target(-getWidth(), getY()))
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {

						GameStage.roInstance.getRoot().removeActor(actor);
						NotificationManager.$().show();
					}
				}).start(IsoGame.$().tweenManager);
	}

}
