/*
 * Animates a food creature that wanders inside a food item's drawn area using tweens instead of
 * grid paths. `startWalk` tweens the actor to a random point inside the area; the tween's callback
 * calls `startWork`, which plays animation 7 and restarts a timer whose completion calls
 * `startWalk` again, so the two alternate until `startGotoHome`. `act` skips the path stepping in
 * `Creature` by calling `Group.act` through `superAct`. Without a `foodActor`, `startWalk` goes
 * straight to work, and the random-point helpers read it directly.
 */
package com.calnoria.olympusgame.actor.creature;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.math.MathUtils;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.Tile;
import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Timer;

public class FoodCreature extends Creature
{
	public static final int ANIM_WALK = 1;
	public static final int ANIM_WORK = 2;
	public static final int ANIM_GOTO_HOME = 3;
	
	private FoodActor foodActor = null;
	
	protected int curAnimType;
	
	private Timer workTimer = null;
	/**
	 * The timer is registered with the game's updatables so it ticks, and it is unregistered only
	 * in `removeFoodCreature`. Only the short-diagonal speed is recomputed for 1 cell per second;
	 * the other speeds keep the values `calculateSpeed` gave at 2.
	 */
	public FoodCreature(GameStage stage, CreatureData creatureData)
	{
		super(stage, creatureData);
		
		workTimer = new Timer(10, false, false, new Timer.TimerCompleteHandler()
		{
			@Override
			public void complete(Timer sender)
			{
				callActionMethod(ANIM_WALK);
			}
		});
		
		IsoGame.$().addUpdatable(workTimer);	
		
		cellPerSecond = 1f;
		speedShortDiagonal = Tile.HEIGTH / cellPerSecond;	
		
		//tween
		animatedActor.getColor().a = 0;
		
		// tween type 4 fades the actor's alpha
		Tween t = Tween.to(animatedActor, ActorAccessor.OPACITY, 0.3f).target(1);
		t.start(IsoGame.$().tweenManager);
	}
	
	public FoodActor getFoodActor()
	{
		return foodActor;
	}

	public void setFoodActor(FoodActor foodActor)
	{
		this.foodActor = foodActor;
	}

	/**
	 * Unrecognised codes do nothing.
	 */
	public void callActionMethod(int animType)
	{
		switch (animType)
		{
		case ANIM_WALK:
			startWalk();
			break;
			
		case ANIM_WORK:
			startWork();
			break;
			
		case ANIM_GOTO_HOME:
			startGotoHome();

		default:
			break;
		}
	}

	// Animation
	public void startWork()
	{
		curAnimType = ANIM_WORK;
		animatedActor.gotoAndPlay(7);
	    workTimer.pause();
		workTimer.reset();
		workTimer.start();
	}
	
	public void startWalk()
	{
		curAnimType = ANIM_WALK;
		if(foodActor != null)
		{
			animatedActor.gotoAndPlay(1);
			
			// Picks a target, and its truncated pixel deltas from the current position set both
			// the facing and the tween length.
			int endX = getRandomX();
			int endY = getRandomY();

			//get direction
			int deltaX = (int) (endX - getX());
			 int deltaY =  (int) (endY - getY());
			
			getDirection(deltaX, deltaY);
			double dist = Math.sqrt(deltaX *deltaX + deltaY* deltaY);
			
			// Duration in seconds at the short-diagonal speed. 50 px at 18 px/s gives about 2.77 s.
			float time = (float) (dist / speedShortDiagonal);
			
			// tween type 1 moves the actor's x/y position
			Tween t = Tween.to(this, ActorAccessor.XY, time).target(endX, endY).ease(Linear.INOUT).setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int type, BaseTween<?> source)
				{
					curAnimType = ANIM_WORK;
					callActionMethod(curAnimType);
				}
			});
			
			t.start(IsoGame.$().tweenManager);
		}
		else
		{
			curAnimType = ANIM_WORK;
			callActionMethod(curAnimType);
		}
	}
	
	public void startGotoHome()
	{
		curAnimType = ANIM_GOTO_HOME;
		removeFoodCreature();
	}
	
	public void setStartCoordinates()
	{
		setX(getRandomX());
		setY(getRandomY());
	}
	
	/**
	 * Uniform within the item actor's horizontal span, inset 50 px from each side.
	 */
	public int getRandomX()
	{
		int startX = (int) MathUtils.random(foodActor.getItemLayerAnimatedActor().getItemAnimatedActorX() + 50,
				foodActor.getItemLayerAnimatedActor().getItemAnimatedActorX() + foodActor.getItemLayerAnimatedActor().getWidth() - 50);
		return startX;	
	}
	
	public int getRandomY()
	{
		int startY = (int) MathUtils.random(foodActor.getItemLayerAnimatedActor().getItemAnimatedActorY() + 50,
				foodActor.getItemLayerAnimatedActor().getItemAnimatedActorY() + foodActor.getItemLayerAnimatedActor().getHeight() - 50);
		return startY;	
	}
	
	/**
	 * The local `direction` hides the inherited field, so only the animation's facing changes. For
	 * example, deltaX 5 and deltaY -3 give 8; a zero deltaX takes the else branch.
	 */
	public void getDirection(int deltaX, int deltaY)
	{
		int direction = 0;
		if(deltaX > 0)
		{
			if(deltaY > 0)
			{
				direction = 6;
				animatedActor.setDirection(direction);
			}
			else
			{
				direction = 8;
				animatedActor.setDirection(direction);
			}
		}
		else
		{
			if(deltaY > 0)
			{
				direction = 5;
				animatedActor.setDirection(direction);
			}
			else
			{
				direction = 7;
				animatedActor.setDirection(direction);
			}
		}
	}
	
	/**
	 * Fades out over 0.3 s, then stops and unregisters the work timer so it cannot start another
	 * walk, and detaches the actor.
	 */
	public void removeFoodCreature()
	{
		Tween t = Tween.to(animatedActor, ActorAccessor.OPACITY, 0.3f).target(0).setCallback(new TweenCallback()
		{
			@Override
			public void onEvent(int type, BaseTween<?> source)
			{
				workTimer.pause();
				IsoGame.$().removeUpdateable(workTimer);
				remove();
			}
		});
		t.start(IsoGame.$().tweenManager);
	}
	
	@Override
	public void act(float delta)
	{
		superAct(delta);
	}

}
