/*
 * Shows a bubble image with an icon centered on it, attached to a building item actor, with an
 * optional input listener. show pops it in over the item with parallel fade, horizontal stretch
 * and slide tweens, and hide fades it out and then removes it.
 */
package com.calnoria.olympusgame.actor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class BuildingBubbleActor extends Group {

	private GameStage stage;
	private float dsf = 1;
	private ItemActor target;
	private Image bubbleBackgroud;
	private Image icon;
	
	/**
	 * Read only by the constructor, so changing these on an existing instance has no effect on its
	 * icon.
	 */
	public int ICON_WIDTH = 45;
	public int ICON_HEIGHT = 45;
	public float ICON_OFFSET_X = 0;
	public float ICON_OFFSET_Y = 7.5f;
	
	public BuildingBubbleActor(GameStage pStage, ItemActor itemActor, String skinName, float x, float y, InputListener listener) {
		this.stage = pStage;
		this.dsf = this.stage.dsf;
		this.target = itemActor;
		
		bubbleBackgroud = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("building-bubble"));
		
		icon = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(skinName));
		icon.setWidth(this.ICON_WIDTH);
		icon.setHeight(this.ICON_HEIGHT);
		icon.setPosition(bubbleBackgroud.getWidth()/2 - icon.getWidth()/2, bubbleBackgroud.getHeight()/2 - icon.getHeight()/2);
		icon.moveBy(ICON_OFFSET_X, ICON_OFFSET_Y);
		
		addActor(bubbleBackgroud);
		addActor(icon);
		
		// Centers the bubble horizontally on x; y is its bottom edge.
		this.setX(x-bubbleBackgroud.getWidth()/2);
		this.setY(y);
		
		if (listener != null) 
			this.addListener(listener);
	}
	
	public void show() {
		if (this.target != null) {
			float time = 0.4f;
			
			// From scale 1 this starts at scaleX 1.3 and 50*dsf below the resting place; the
			// tweens then overshoot back to scale 1 and slide up by the same 50*dsf, ending where
			// the constructor placed it.
			this.scaleBy(0.3f, 0);
			this.moveBy(0, -50*dsf);
			this.getColor().a = 0.0f;
			
			this.target.addActor(this);
			
			// tween types: 4 = alpha, 3 = scale, 1 = move
			Timeline.createParallel()
			.push(Tween.to(this, ActorAccessor.OPACITY, time/2).target(1.0f))
			.push(Tween.to(this, ActorAccessor.SCALE, time).ease(Back.OUT).target(1, 1))		
			.push(Tween.to(this, ActorAccessor.XY, time).ease(Back.OUT).targetRelative(0, 50*dsf))
			.start(IsoGame.$().tweenManager);
		}
	}
	
	public void hide() {
		// The callback runs when the 0.2 second fade completes, detaching the bubble from its
		// item.
		Tween.to(this, ActorAccessor.OPACITY, 0.2f)
			.target(0)
			.setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					BuildingBubbleActor.this.remove();
				}
			})
		.start(IsoGame.$().tweenManager);
	}
}
