/*
 * Shows queued text hints one at a time as a fading label on the given stage. showNextText pops
 * the head of the queue. A SIMPLE hint fades out, swaps its text, fades in, holds, then moves on.
 * A COUNTDOWN hint hands control to countDownTimer, whose ticks pulse each number and, at zero,
 * advance the queue and notify completeListener. When the queue is empty, the group fades out and
 * goes idle.
 */
package com.calnoria.olympusgame.actor.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.scene.SimpleStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;

public class TextHintActor extends Group
{
	private ArrayList<TH> textList;
	private Label label;
	private Timer countDownTimer;
	private int countDownNum;
	private TH currentObj;
	private float cS = 1.5f;//center scale
	private SimpleStage simpleStage;
	
	/**
	 * True from the moment an item is popped until the queue runs dry; addText starts the display
	 * itself only while this is false.
	 */
	private Boolean isBusy = false;
	/**
	 * Ticks that arrive before the countdown item reaches the front only decrement the number, so
	 * the count keeps running while earlier hints are still showing.
	 */
	private Boolean canShowCountDown = false;
	
	public TextHintActor(SimpleStage simpleStageIn)
	{
		textList = new ArrayList<TH>();
		simpleStage = simpleStageIn;
		
		Label.LabelStyle ls = new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white"));
		label = new Label("", ls);
		label.setFontScale(0.7f);
		simpleStage.addActor(this);
		
		
		// Registered with the game's updatables and left paused until a countdown is queued;
		// removeTimer unregisters it.
		countDownTimer = new Timer(1, true, countDownHandler);
		IsoGame.$().addUpdatable(countDownTimer);
		countDownTimer.pause();
		this.addActor(label);
	}
	public EventListener completeListener;
	
	public void addText(String text, String type, String alignment)
	{
		addText(text,type, alignment, 2);
	}
	
	public void addText(String text)
	{
		addText(text,TH.SIMPLE, TH.CENTER, 2);
	}
	public void addText(String text, float delay)
	{
		addText(text,TH.SIMPLE, TH.CENTER, delay);
	}
	public void addText(String text, String type, String alignment, float delay)
	{
		TH obj = new TH();
		obj.text = text;
		obj.type = type;
		obj.delay = delay;
		obj.alignment = alignment;
		
		// Countdown text must parse as an integer or Integer.valueOf throws, and values of 1 or
		// less are dropped without being queued. The timer restarts here, when the item is queued,
		// not when it is shown.
		if (obj.type.equals(TH.COUNTDOWN))
		{
			if (Integer.valueOf(obj.text) <= 1)
			{
				return;
			}
			
			canShowCountDown = false;
			
			countDownNum = Integer.valueOf(obj.text);
			
			countDownTimer.reset();
			countDownTimer.start();
		}
		
		textList.add(obj);
		
		if (!isBusy)
		{
			showNextText();
		}
	}
	private Timer.TimerCompleteHandler countDownHandler = new Timer.TimerCompleteHandler() {
		
		@Override
		public void complete(Timer timer) {
			
			// Example: "3" shown at once gives 3, 2 and 1 on ticks one to three and leaves the
			// number at 0. The fourth tick lands here, stops the timer, shows the next item and
			// calls completeListener with a null event.
			if (countDownNum <= 0)
			{
				countDownTimer.reset();
				countDownTimer.pause();
				
				if (canShowCountDown)
				{
					showNextText();
				}
				
				if (completeListener != null)
				{
					completeListener.handle(null);
				}
			}else{
				
				if (!canShowCountDown)
				{
					countDownNum--;
					
				}else{
					// tween type 4 is alpha, type 3 is scale
					Tween.to(TextHintActor.this, ActorAccessor.OPACITY, 0.3f).target(0).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
						public void onEvent(int type, BaseTween<?> source) {
							// The text is swapped while the group is fully transparent, so the
							// change is never seen; the 1.5 scale pulse then draws attention to
							// it.
							setText(countDownNum+"");
							countDownNum--;
							Timeline.createSequence()
				             .beginParallel()
							 .push(Tween.to(TextHintActor.this, ActorAccessor.OPACITY, 0.3f).target(1).ease(Sine.INOUT))
				             .push(Tween.to(TextHintActor.this, ActorAccessor.SCALE, 0.3f).target(cS, cS, 0.4f).ease(Sine.INOUT))
				             .end()
				             .push(Tween.to(TextHintActor.this, ActorAccessor.SCALE, 0.4f).target(1, 1).ease(Sine.INOUT))
				             .start(IsoGame.$().tweenManager);
						}
					});

				}
				
			}
			
		}
	};
	
	private void showNextText()
	{
		if (textList.size() > 0)
		{
			isBusy = true;
			currentObj = textList.get(0);
			textList.remove(0);	
			
			// A countdown item draws nothing here; its first number appears on the next timer
			// tick.
			if (currentObj.type.equals(TH.COUNTDOWN))
			{
				canShowCountDown = true;
			}else if (currentObj.type.equals(TH.SIMPLE))
			{
				showText();
			}
		}else{
			// Clearing isBusy lets the next addText start showing at once.
			Tween.to(this, ActorAccessor.OPACITY, 0.3f).target(0).start(IsoGame.$().tweenManager);
			isBusy = false;
		}
	}
	 
	private void showText()
	{
		// Fade out 0.3 s, swap the text, fade in 0.3 s, hold for the delay, then pop the next
		// item. With the default delay of 2, each simple hint takes 2.6 s.
		Tween.to(this, ActorAccessor.OPACITY, 0.3f).target(0).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
			public void onEvent(int type, BaseTween<?> source) {
				setText(currentObj.text);
				Timeline.createSequence()
	             .push(Tween.to(TextHintActor.this, ActorAccessor.OPACITY, 0.3f).target(1).ease(Sine.INOUT))
	             .pushPause(currentObj.delay)
	             .setCallback(new TweenCallback() {
					 
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							
							showNextText();
						}
					})
	             .start(IsoGame.$().tweenManager);
			}
		});
	}
	
	private void setText(String text)
	{
		label.setText(text);

		// Uses the current item's alignment, so countdown numbers follow the alignment given to
		// the countdown item.
		alignLabel(currentObj.alignment);
	}
	
	private void alignLabel(String alignment)
	{
		if (alignment.equals( TH.CENTER))
		{
			// Sized to the label's preferred size and centred on the stage, with the origin in the
			// middle so the scale pulse grows about the centre.
			setWidth(label.getMinWidth());
			setHeight(label.getMinHeight());
			
			setX(simpleStage.getWidth()/2 - getWidth()/2);
			setY(simpleStage.getHeight()/2 - getHeight()/2);
			setOriginX(getWidth()/2);
			setOriginY(getHeight()/2);
			
		}else if (alignment.equals(TH.RIGHT_CENTER))
		{
			setWidth(label.getWidth());
			setHeight(label.getHeight());
			
			// Leaves room for the 1.5 pulse, which widens the label by a quarter of its width on
			// each side. Example: width 100 on an 800-wide stage gives x 650, and the scaled right
			// edge reaches 775.
			setX(simpleStage.getWidth() - getWidth()*cS);
			setY(simpleStage.getHeight()/2 - getHeight()/2);
			setOriginX(getWidth()/2);
			setOriginY(getHeight()/2);
		}
	}
	
	/**
	 * Call this when discarding the actor, since the constructor registered the timer with the
	 * game's updatables.
	 */
	public void removeTimer() {
		if(countDownTimer != null)
			IsoGame.$().removeUpdateable(countDownTimer);
	}

}
