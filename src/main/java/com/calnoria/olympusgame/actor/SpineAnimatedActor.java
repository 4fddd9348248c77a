/*
 * Scene2d actor wrapping a Spine skeleton. The constructor loads skeleton data through
 * GameScreen's cache, sets a 0.4 s crossfade between every pair of animations, and starts on the
 * baby skin in setup pose. Play methods choose an animation by id, or by names built from the
 * current mode prefix, and reset the elapsed time. act advances the animation state at
 * animationRate and fires the completion listener, and draw flips, poses and renders the skeleton
 * with a mesh renderer. Scale lives on the root bone, and setToSetupPose keeps it across pose
 * resets.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.calnoria.olympusgame.screen.GameScreen;

import java.util.HashMap;
import java.util.Map;

public class SpineAnimatedActor extends Actor {

	/**
	 * Ids for gotoAndPlay, whose switch handles WALK, BREATH, RANDOM1, RANDOM2 and FLY.
	 */
	public static final int ANIM_FLY = 6;
	public static final int ANIM_BREATH = 2;
	public static final int ANIM_RANDOM1 = 3;
	public static final int ANIM_RANDOM2 = 4;
	public static final int ANIM_PRAY = 5;
	public static final int ANIM_WALK = 1;
	public static final int ANIM_PLOW = 7;

	private static final String ANIM_MOVE = "move";
	private static final String ANIM_MOVE_SWIM = "water-move";
	private static final String ANIM_MOVE_FLY = "air-move";
	private static final String ANIM_MOVE_WALK = "earth-move";
	/**
	 * Random animation names join the mode, move- or stand-, random and an index, for example
	 * air-move-random2.
	 */
	private static final String ANIM_RANDOM_MOVE = "move-";
	private static final String ANIM_RANDOM_STAND = "stand-";
	private static final String ANIM_RANDOM = "random";

	public static final String MODE_SWIM = "water-";
	public static final String MODE_FLY = "air-";
	public static final String MODE_WALK = "earth-";

	public static final String SKELETON_FILE_NAME = "skeleton.json";

	public static final String SKIN_ADULT = "adult";
	public static final String SKIN_BABY = "baby";


	public interface animationComleteListener {

		public void onComplete(SpineAnimatedActor animation);
	}

	public animationComleteListener animationListener;
	private AnimationState state;
	private SkeletonData skeletonData;
	private Skeleton skeleton;
	private SkeletonMeshRenderer renderer;
	protected boolean mIsPlay = false;
	// 4 faces right, 3 faces left
	protected Integer direction = 4;
	protected int prevAnim = -1;
	protected float prevTime;
	protected int curAnim;
	protected float animationRate = 1;
	/**
	 * Per-mode cache for getRandomCount, filled on the first request for each mode.
	 */
	private Map<String, Integer> randomCounts = new HashMap<String, Integer>();
	private String curMode;

	private SkeletonJson json;

	/**
	 * Seconds of playback since the last play call, scaled by animationRate; act compares it with
	 * the current animation's duration.
	 */
	float time;

	public SpineAnimatedActor() {
		
	}

	
	public SpineAnimatedActor(String resourceFolder,
			TextureAtlas textureAtlas,
			boolean flipped,
			boolean isWalk,
			boolean isFly,
			boolean isSwim){
	

		json = new SkeletonJson(textureAtlas);
		
		setSkeletonData(GameScreen.roInstance.getSkeletonData(resourceFolder + SpineAnimatedActor.SKELETON_FILE_NAME,
				flipped,
				json));
		float mixTime = 0.4f;

		AnimationStateData animationStateData = new AnimationStateData(
				getSkeletonData());

		renderer = new SkeletonMeshRenderer();

		Array<Animation> animations = getSkeletonData().getAnimations();
		// Each unordered pair gets a mix in both directions, so n animations yield n(n-1) mixes;
		// three animations give six.
		for (int i = 0; i < animations.size - 1; i++) {
			Animation a1 = animations.get(i);
			for (int ii = i + 1; ii < animations.size; ii++) {
				Animation a2 = animations.get(ii);
				animationStateData.setMix(a1.getName(), a2.getName(), mixTime);
				animationStateData.setMix(a2.getName(), a1.getName(), mixTime);
			}
		}

		state = new AnimationState(animationStateData);
		
		setSkeleton(new Skeleton(getSkeletonData()));

		getSkeleton().setSkin(SpineAnimatedActor.SKIN_BABY);

		setToSetupPose();

		getSkeleton().updateWorldTransform();
	}

	/**
	 * Resetting slots to the setup pose after a skin change makes the new skin's attachments show.
	 */
	public void setSkin(String skinName) {

		getSkeleton().setSkin(skinName);
		getSkeleton().setSlotsToSetupPose();
	}

	public int getDirection() {

		return direction;
	}

	public void setDirection(int direction) {

		this.direction = direction;
	}

	public void setMode(String mode) {

		curMode = mode;
	}

	public String getMode() {

		return curMode;
	}

	public float getAnimationRate() {

		return animationRate;
	}

	public void setAnimationRate(float animationRate) {

		this.animationRate = animationRate;
	}

	public void playMoveAnimation() {

		setToSetupPose();
		// curMode must be set through setMode first, since equals is called on it. An unknown mode
		// leaves the current animation in place but still resets time and starts playback.
		if (curMode.equals(MODE_FLY)) {

			state.setAnimation(0, ANIM_MOVE_FLY, true);
		}
		else if (curMode.equals(MODE_SWIM)) {

			state.setAnimation(0, ANIM_MOVE_SWIM, true);
		}
		else if (curMode.equals(MODE_WALK)) {

			state.setAnimation(0, ANIM_MOVE_WALK, true);
		}

		setToSetupPose();

		time = 0;
		mIsPlay = true;
	}
	
	public boolean isRandomAnimMovable(int r) {
		
		Animation anim = getSkeletonData().findAnimation(curMode + ANIM_RANDOM_MOVE + ANIM_RANDOM + r);
		return anim!=null;
	}
	
	public void playRandomAnimation(int randomIndex, boolean loop) {

		// Tries the move variant first, then the stand variant. With mode earth- and index 1 it
		// looks for earth-move-random1, then earth-stand-random1, and if neither exists the track
		// is unchanged.
		Animation anim = getSkeletonData().findAnimation(curMode + ANIM_RANDOM_MOVE + ANIM_RANDOM + randomIndex);
		if (anim == null) {
			anim = getSkeletonData().findAnimation(curMode + ANIM_RANDOM_STAND + ANIM_RANDOM + randomIndex);
		}

		if (anim != null) {

			setToSetupPose();
			state.setAnimation(0, anim.getName(), loop);
			setToSetupPose();
		}
		time = 0;
		mIsPlay = true;
	}
	/**
	 * Returns max random number for random move anim
	 * @param mode
	 */
	public int getRandomCount(String mode) {

		Integer count = randomCounts.get(mode);
		if (count == null) {
			count = 0;
			Array<Animation> animations = getSkeletonData().getAnimations();
			for (int i = 0; i < animations.size; i++) {
				String animName = animations.get(i).getName();
				// Counts by prefix, so stand and move variants of the mode add to one total.
				if (animName.startsWith(mode + ANIM_RANDOM_STAND + ANIM_RANDOM)
						|| animName.startsWith(mode + ANIM_RANDOM_MOVE
								+ ANIM_RANDOM)) {
					count++;
				}
			}
			randomCounts.put(mode, count);
		}
		return count;
	}

	/**
	 * Returns max random number for random move anim with current anim mode
	 */
	public int getRandomCount() {

		return getRandomCount(curMode);
	}

	public void setToSetupPose() {

		// The root bone scale holds the actor scale (see setScale), so it is saved and restored
		// around a reset that would return it to the setup value.
		float scaleX = skeleton.getRootBone().getScaleX();
		float scaleY = skeleton.getRootBone().getScaleY();
		skeleton.setToSetupPose();
		skeleton.getRootBone().setScaleX(scaleX);
		skeleton.getRootBone().setScaleY(scaleY);
	}

	public void gotoAndPlay(int animId) {

		setToSetupPose();
		switch (animId) {

			case ANIM_WALK:
				state.setAnimation(0, "walk", true);
				break;

			case ANIM_BREATH:
				state.setAnimation(0, "breath", true);
				break;

			case ANIM_RANDOM1:
				// Spine throws if no animation has this name; the exception is swallowed, leaving
				// the previous animation on track 0.
				try {
					state.setAnimation(0, "random1", false);
				}
				catch (Exception e) {
				}
				break;

			case ANIM_RANDOM2:
				try {
					state.setAnimation(0, "random2", false);
				}
				catch (Exception e) {
				}

				break;

			case ANIM_FLY:
				state.setAnimation(0, "fly", true);
				break;

		}
		// Ids without a case, such as ANIM_PRAY or ANIM_PLOW, change no animation but still update
		// curAnim and restart the timer.
		curAnim = animId;
		this.mIsPlay = true;
		this.time = 0f;
	}

	public int getCurAnim() {

		return curAnim;
	}

	public void play() {

		this.mIsPlay = true;
	}

	public void stop() {

		this.mIsPlay = false;
	}

	public void pause(float seconds) {

	}

	@Override
	public void act(float delta) {

		if (mIsPlay == true) {
			time += animationRate * delta;
			state.update(animationRate * delta);

			// Without a current track the duration defaults to 1 s. Once time reaches the
			// duration, the listener is called on every act until a play method resets time.
			float all = 1;
			if (state.getCurrent(0) != null)
				all = state.getCurrent(0).getAnimation().getDuration();

			if (all != 0 && animationListener != null && time >= all) {
				animationListener.onComplete(this);
			}

			// A listener that stops playback rewinds the current track to its start.
			if (!mIsPlay)
				state.getCurrent(0).setTrackTime(0);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		if (mIsPlay == false) {

			// Stopped actors render the last applied pose without advancing or flipping. The stage
			// batch must be a PolygonSpriteBatch, or this cast throws.
			renderer.draw((PolygonSpriteBatch) batch, getSkeleton());
		}
		else {

			// Direction 4 faces right and 3 faces left by mirroring on x; other values keep the
			// last flip.
			if (direction == 4) {
				getSkeleton().setFlipX(false);
			}
			else if (direction == 3) {
				getSkeleton().setFlipX(true);
			}

			// The skeleton's own update uses the frame delta from Gdx.graphics, while the
			// animation state is advanced in act.
			getSkeleton().update(Gdx.graphics.getDeltaTime());
			state.apply(getSkeleton());

			getSkeleton().getColor().a = getColor().a * parentAlpha;
			getSkeleton().updateWorldTransform();
			renderer.draw((PolygonSpriteBatch) batch, getSkeleton());

		}
	}

	public SkeletonData getSkeletonData() {
		return skeletonData;
	}

	public void setSkeletonData(SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	/**
	 * Scale goes to the root bone rather than the actor fields, so the scale getters read it back
	 * from there.
	 */
	@Override
	public void setScale(float scale) {

		skeleton.getRootBone().setScaleX(scale);
		skeleton.getRootBone().setScaleY(scale);
	}

	@Override
	public float getScaleX() {

		return skeleton.getRootBone().getScaleX();
	}

	@Override
	public float getScaleY() {

		return skeleton.getRootBone().getScaleY();
	}
}
