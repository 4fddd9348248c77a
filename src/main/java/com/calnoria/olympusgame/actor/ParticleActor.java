/*
 * Image particle moved by its own act. startAnimate records the start point, picks a random
 * vertical end point, a travel time and a drift direction, and sets horizontal bounds. act then
 * moves the particle along y over time, drifts it sideways by offsetX per second and spins it 2
 * degrees per frame. It is removed once it has risen 120 above its start or past Global.SIZE[0].
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.util.Global;

public class ParticleActor extends Image {

	// constants
	private static final float DELETE_TIME = 20f;
	private static final int MAX_X_DELTA = 50;
	// data
	private float startX;
	private float startY;
	private float toX = 0;
	private float vVelocity = 70; // velocity of moving eating
	private float hVelocity = 10; // velocity of moving eating
	private float timeToMoveV = 0; // time to move from start to endPointY
	private float timeToMoveH = 0; // time to move from start to target
	private float timeToMoveVInv; // reverse of time to move
	private float timeToMoveHInv = 0; // reverse of time to move
	private float passedTimeV = 0; // time since start moving
	private float passedTimeH; // time since start moving horizontal move
	private int xBoundLeft;
	private int xBoundRight;
	private float deltaY = 0;
	private float deltaX = 0;
	private int endPointY;
	private float offsetX;
	private int centerX;
	private int rand;
	public static final int STATE_INVALID = -1;
	public static final int STATE_DROP = 1;
	public static final int STATE_REST = 2;
	public static final int STATE_EATING = 3;
	public static final int STATE_DELETE = 4;
	public int foodAmount = 30; // how much food each particle have
	private float initPosX = 0;
	private float initPosY = 0;

	public ParticleActor(TextureRegion textureRegion) {

		super(textureRegion);

		// Origin at the centre so setRotation spins the particle about its middle.
		setOriginX(getWidth() / 2);
		setOriginY(getHeight() / 2);
	}
	
	public void startAnimate(float startX, float startY, float randomScale, float pOffsetX) {
		
		this.startX = startX;
		xBoundLeft = (int) (startX-MAX_X_DELTA);
		xBoundRight = (int) (startX+MAX_X_DELTA);
		centerX = (int) startX;
		this.startY = startY;

		// Starts above 10 end at a random y from 5 to 10; lower starts end at 0.
		endPointY = startY > 10 ? MathUtils.random(5, 10) : 0;

		float distanceY = endPointY - startY;
		float vVelocity = this.vVelocity;
		// Distance over vVelocity plus a random 0 to 15 gives seconds. For example, from y 100 to
		// 7 at speed 75: 93 / 75 = 1.24 s, with the sign removed below.
		timeToMoveV = distanceY / (vVelocity + MathUtils.random(0, 15));
		if (timeToMoveV < 0) {
			timeToMoveV = -timeToMoveV;
		}
		// Scales the travel time by 1.6 minus randomScale: randomScale 0.6 leaves it unchanged,
		// and 1.0 cuts it to 0.6 of the base.
		timeToMoveV *= (0.6f - randomScale + 1.0f);
		timeToMoveVInv = 1.0f / timeToMoveV;
		deltaY = endPointY - startY;
		
		setX(startX);
		setY(startY);
		rand = MathUtils.random(-1, 1);
		// MathUtils.random(-1, 1) can return 0, which is mapped to 1, so rand is always -1 or 1
		// and sets the drift direction.
		rand = rand == 0 ? 1 : rand;
		offsetX = pOffsetX;
		
		initPosX = startX;
		initPosY = startY;

		updateToX();
	}

	private void updateToX() {
		passedTimeH = 0;
		startX = getX();
		float x = getX();
		// Steps left or right by a random 7 to 50 while toX is below 5, otherwise 2 to 50. A
		// target outside the ±50 bounds around the start falls back to the start x.
		x += ((MathUtils.random(0, 1) == 0 ? -1 : 1) * (toX < 5 ? MathUtils.random(7, MAX_X_DELTA) : MathUtils.random(2, MAX_X_DELTA)));
		toX = x;
		
		if (toX > xBoundRight || toX < xBoundLeft) {
			toX = centerX;
		}
		// Horizontal travel time is the absolute distance over hVelocity plus a random 0 to 7.
		timeToMoveH = (startX - toX) / (hVelocity + MathUtils.random(0, 7));
		if (timeToMoveH < 0) {
			timeToMoveH = -timeToMoveH;
		}
		timeToMoveHInv = 1.0f / timeToMoveH;
		deltaX = toX - startX;
	}

	@Override
	public void act(float delta) {

		super.act(delta);
		
		
		// Both timers count down from 0, so passedTimeV is negative after the first frame.
		passedTimeV -= delta;
		passedTimeH -= delta;
		
		if(passedTimeV >= timeToMoveV) {
			
			setY(endPointY);
			return;
		}
		
		// With passedTimeV negative and deltaY negative for a high start, the product is positive
		// and y grows. From y 100 with end 7 and a 1.24 s travel time, y after 0.62 s is 100 + 93
		// × 0.5 = 146.5.
		setY(startY + deltaY * timeToMoveVInv * passedTimeV);
		float dX = offsetX*delta*rand;
		setX(getX() + dX);
		setRotation(getRotation()+(2.0f));
		
		if (getY() > (initPosY + 120)|| getY()>Global.SIZE[0]) {
			remove();
		}
	}
}
