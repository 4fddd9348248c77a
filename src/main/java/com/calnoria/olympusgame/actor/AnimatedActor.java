/*
 * Plays a flipbook animation from a list of atlas regions on a scene2d actor. act advances the
 * current frame once the time counter passes the per-frame duration, honouring an optional pause.
 * draw renders the current region shifted by its atlas trim offsets. Keyframes map frame indexes
 * to listeners: draw flags a shown frame that has a listener, and the act call that would leave
 * that frame fires the listener first. Show and hide keyframe pairs can be built from XML
 * attributes.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.loader.bird.BirdXmlConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class AnimatedActor extends Actor implements BirdXmlConstants {

	/**
	 * Not final, so any code can reassign these direction values.
	 */
	public static int DIR_LEFT = -1;
	public static int DIR_RIGHT = 1;

	public static final String FRAME_START = "start";
	public static final String FRAME_END = "end";

	public static class KeyFrame {
		/**
		 * These are per-frame durations in seconds, not rates: the 0.166 s base is divided by the
		 * multiplier, so FPS_4X is 0.0415 s per frame.
		 */
		public static final float FPS_16X = 0.166f / 16;
		public static final float FPS_12X = 0.166f / 12;
		public static final float FPS_8X = 0.166f / 8;
		public static final float FPS_4X = 0.166f / 4;
		public static final float FPS_2X = 0.166f / 2;
		public static final float FPS_1X = 0.166f;
		/**
		 * Not final; KeyFrame and AnimatedActor copy its value when they are created, so changing
		 * it affects only later instances.
		 */
		public static float DEFAULT_FPS = FPS_1X;
		/**
		 * Index into the region list that this keyframe belongs to; it is also its key in
		 * mKeyFrames.
		 */
		public int mIndex;
		public String mFrameName;
		public AnimationListener mAnimationListener;
		public float mFps;

		public KeyFrame(final int pIndex, final String pFrameName,
				final AnimationListener pAnimationListener) {
			this.mIndex = pIndex;
			this.mFrameName = pFrameName;
			this.mAnimationListener = pAnimationListener;
			this.mFps = DEFAULT_FPS;
		}

		public KeyFrame(final int pIndex, final String pFrameName,
				final AnimationListener pAnimationListener, float pFps) {
			this.mIndex = pIndex;
			this.mFrameName = pFrameName;
			this.mAnimationListener = pAnimationListener;
			this.mFps = pFps;
		}
	}

	public static interface AnimationListener {
		public void onStart(final AnimatedActor pActor,
				final KeyFrame pFrameIndex);
	}

	// Variables --------------------------------------------------------------
	protected boolean mIsPlay = false;

	/**
	 * Seconds each frame stays on screen before act moves to the next one.
	 */
	protected float mAnimationRateInSeconds = KeyFrame.DEFAULT_FPS;

	protected Array<TextureAtlas.AtlasRegion> mTextureRegions;
	protected TextureAtlas.AtlasRegion curRegion;
	protected int mCurFrameIndex = 0;
	/**
	 * Keyed by frame index, so each frame holds at most one keyframe and adding another at the
	 * same index replaces it.
	 */
	protected HashMap<Integer, KeyFrame> mKeyFrames = new HashMap<Integer, AnimatedActor.KeyFrame>(
			5);
	
	protected KeyFrame showKeyFrameStart;
	protected KeyFrame showKeyFrameEnd;
	protected KeyFrame hideKeyFrameStart;
	protected KeyFrame hideKeyFrameEnd;
	protected float showFps = KeyFrame.DEFAULT_FPS;
	protected float hideFps = KeyFrame.DEFAULT_FPS;

	private boolean isLeft = false;

	private int flipDirection = DIR_RIGHT;
	private int direction = -1;

	/**
	 * Remaining pause time; act counts it down only while the animation is playing.
	 */
	private float mPauseSeconds;

	/** frame counter */
	protected float mFrameTimeCounter;
	/**
	 * Set by draw when the current frame has a keyframe listener, and cleared by act once it has
	 * handled that frame.
	 */
	private boolean isKeyframe = false;
	private float offsetX;
	private float offsetY;

	/**
	 * The array must hold at least one region. The first region sets the actor's size and a
	 * centred origin (packedWidth 40 gives originX 20), while drawing always uses the current
	 * region.
	 */
	public AnimatedActor(Array<TextureAtlas.AtlasRegion> textureRegions) {
		mTextureRegions = textureRegions;
		firstRegion = mTextureRegions.get(0);
		super.setOriginX(firstRegion.packedWidth / 2f);
		super.setOriginY(firstRegion.packedHeight / 2f);
		super.setWidth(firstRegion.packedWidth);
		super.setHeight(firstRegion.packedHeight);
		offsetX = firstRegion.offsetX;
		// Vertical trim offset: originalHeight 100, offsetY 10 and packedHeight 60 give 30.
		offsetY = firstRegion.originalHeight - firstRegion.packedHeight
				- firstRegion.offsetY;
		curRegion = mTextureRegions.get(mCurFrameIndex);
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Flips every region horizontally on each call whatever dir is, so two calls restore the
	 * original orientation; dir is only recorded.
	 */
	public void flip(int dir) {
		flipDirection = dir;
		for (TextureRegion region : mTextureRegions) {
			region.flip(true, false);
		}
	}

	/**
	 * X of the visible packed pixels, which is the actor x plus the current region's trim offset
	 * scaled by scaleX.
	 */
	public float getAnimatedActorX() {
		return this.getX() + curRegion.offsetX * super.getScaleX();
	}

	public float getAnimatedActorY() {
		return this.getY()
				+ (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight)
				* super.getScaleY();
	}

	/**
	 * Scaled width projected by the cosine of the actor's rotation value.
	 */
	public float getMouthDeltaX() {
		float xx = this.getWidth() * this.getScaleX()
				* MathUtils.cos(this.getRotation());
		return xx;
	}

	public float getFrontDeltaY() {
		float yy = this.getHeight() * this.getScaleY()
				* MathUtils.sin(this.getRotation());
		return yy;
	}

	/**
	 * Uses the first region's trim, while getAnimatedActorY uses the current region.
	 */
	public float getDeltaY() {
		return (mTextureRegions.get(0).originalHeight
				- mTextureRegions.get(0).offsetY - mTextureRegions.get(0).packedHeight)
				* super.getScaleY();
	}

	public float getDelataX() {
		return mTextureRegions.get(mCurFrameIndex).offsetX * this.getScaleX();
	}

	/**
	 * Inverse of getAnimatedActorX: with offsetX 5 and scaleX 2, asking for 100 puts the actor at
	 * x 90.
	 */
	public void setAnimatedActorX(float val) {
		super.setX(val - mTextureRegions.get(mCurFrameIndex).offsetX
				* this.getScaleX());
	}

	public void setAnimatedActorY(float val) {
		super.setY(val - (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight)
				* super.getScaleY());
	}

	public float getPackedWidth() {
		return curRegion.packedWidth;
	}

	public float getPackedHeight() {
		return curRegion.packedHeight;
	}

	public float getWidth(int textureRegionNumber) {
		return mTextureRegions.get(textureRegionNumber).packedWidth;
	}

	public float getHeight(int textureRegionNumber) {
		return mTextureRegions.get(textureRegionNumber).packedHeight;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void removeKeyframe(final KeyFrame pFrame) {
		if (mKeyFrames.containsKey(pFrame.mIndex)) {
			mKeyFrames.remove(pFrame.mIndex);
		}
	}

	public void addKeyframe(final KeyFrame pFrame) {
		mKeyFrames.put(pFrame.mIndex, pFrame);
	}

	public void addKeyframes(final ArrayList<KeyFrame> pFrames) {
		for (final KeyFrame cur : pFrames) {
			mKeyFrames.put(cur.mIndex, cur);
		}
	}

	public void addKeyframes(final KeyFrame... pFrames) {
		for (final KeyFrame cur : pFrames) {
			mKeyFrames.put(cur.mIndex, cur);
		}
	}

	/**
	 * No range check is done; the index must be in [0, getFrameCount()) or the array lookup
	 * throws.
	 */
	public void gotoAndStop(int pFrameIndex) {
		mCurFrameIndex = pFrameIndex;
		curRegion = mTextureRegions.get(mCurFrameIndex);
		mIsPlay = false;
	}

	public void gotoAndPlay(int pFrameIndex) {
		mCurFrameIndex = pFrameIndex;
		curRegion = mTextureRegions.get(mCurFrameIndex);

		mIsPlay = true;
	}

	/**
	 * Wraps to 0 after the last frame, so with 4 frames index 3 goes to 0.
	 */
	public void nextFrame() {
		mCurFrameIndex = (++mCurFrameIndex) % mTextureRegions.size;
		curRegion = mTextureRegions.get(mCurFrameIndex);
	}

	public void prevFrame() {
		if (mCurFrameIndex == 0) {
			mCurFrameIndex = mTextureRegions.size - 1;
		} else {
			mCurFrameIndex--;
		}

		curRegion = mTextureRegions.get(mCurFrameIndex);
	}

	/**
	 * Jumps without waiting for act. A keyframe with a listener fires it at once, and a keyframe
	 * without one starts playback. A frame without a keyframe leaves the play state unchanged.
	 */
	public void goTo(final int pFrameIndex) {
		this.mCurFrameIndex = pFrameIndex;
		curRegion = mTextureRegions.get(mCurFrameIndex);
		if (this.mKeyFrames.containsKey(mCurFrameIndex)) {
			if (this.mKeyFrames.get(mCurFrameIndex).mAnimationListener != null) {
				this.mKeyFrames.get(mCurFrameIndex).mAnimationListener.onStart(
						this, this.mKeyFrames.get(mCurFrameIndex));
			} else {
				this.play();
			}
		}
	}

	public void play() {
		mIsPlay = true;
	}

	public void stop() {
		mIsPlay = false;
	}

	/**
	 * The pause takes effect only while playing: act runs it down, and frames hold until it
	 * reaches zero.
	 */
	public void pause(final float pSeconds) {
		mPauseSeconds = pSeconds;
	}

	@Override
	public void act(final float delta) {
		if (mIsPlay) {

			/* Pause */
			if (mPauseSeconds > 0) {
				mPauseSeconds -= delta;
			}

			if (mPauseSeconds <= 0) {
				// Clamping to exactly 0 lets the check after the listener tell whether the
				// listener set a new pause.
				mPauseSeconds = 0;
				mFrameTimeCounter += delta;

				// The counter is reset rather than reduced, so any overshoot is dropped: at 0.166
				// s and 0.016 s steps, a frame lasts 11 steps (0.176 s).
				if (mFrameTimeCounter > this.mAnimationRateInSeconds) {
					mFrameTimeCounter = 0;
					if (isKeyframe) {
						int tCurFrame = this.mCurFrameIndex;
						if (mKeyFrames.containsKey(mCurFrameIndex)) {
							if (mKeyFrames.get(mCurFrameIndex).mAnimationListener != null) {
								mKeyFrames.get(mCurFrameIndex).mAnimationListener
										.onStart(this,
												mKeyFrames.get(mCurFrameIndex));
							}
						}
						// Advance only if the listener did not move, stop or pause the animation
						if (mCurFrameIndex == tCurFrame && mIsPlay
								&& mPauseSeconds == 0) {
							this.mCurFrameIndex = ++(this.mCurFrameIndex)
									% mTextureRegions.size;
							curRegion = mTextureRegions.get(mCurFrameIndex);
						}
						// Cleared whether or not the frame advanced; draw sets it again if the
						// current frame still has a listener.
						isKeyframe = false;
					} else {
						this.mCurFrameIndex = ++(this.mCurFrameIndex)
								% mTextureRegions.size;
						curRegion = mTextureRegions.get(mCurFrameIndex);
					}
				}
			}

		}
		// The actor's own actions run on every tick, even while the animation is stopped.
		super.act(delta);
	}

	private TextureAtlas.AtlasRegion firstRegion;

	@Override
	public void draw(final Batch batch, final float parentAlpha) {
		// Null after dispose, in which case nothing is drawn.
		if (mTextureRegions != null) {
			// Tints with the actor colour and multiplies alpha by parentAlpha; this colour stays
			// set on the batch after the call.
			batch.setColor(this.getColor().r, this.getColor().g, this
							.getColor().b,
					this.getColor().a * parentAlpha);
			// Unscaled, unrotated frames use the simpler draw overload; both paths place the
			// region at the same trim offset.
			if (this.getScaleX() == 1 && this.getScaleY() == 1
					&& this.getRotation() == 0) {
				batch.draw(curRegion, this.getX() + curRegion.offsetX,
						this.getY() + curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight,
						curRegion.packedWidth, curRegion.packedHeight);
			} else {
				// Scale and rotation pivot on the origin taken from the first region in the
				// constructor.
				batch.draw(
						curRegion,
						this.getX() + curRegion.offsetX * this.getScaleX(),
						this.getY()
								+ (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight)
								* this.getScaleY(), getOriginX(), getOriginY(),
						curRegion.packedWidth, curRegion.packedHeight,
						this.getScaleX(), this.getScaleY(), this.getRotation());
			}
			
			// Flags the frame for act, so its listener runs on the update that would move past
			// this frame.
			if (mKeyFrames.containsKey(mCurFrameIndex)) {
				if (mKeyFrames.get(mCurFrameIndex).mAnimationListener != null) {
					isKeyframe = true;
				}
			}
		}
	}

	/**
	 * Tests the local point against the current region's packed rectangle, so the trimmed
	 * transparent margins are never hit.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (touchable && getTouchable() != Touchable.enabled) {
			return null;
		}
		Actor tReturn = null;

		int w = curRegion.packedWidth;
		int h = curRegion.packedHeight;
		float xLeft = curRegion.offsetX;
		float xRight = xLeft + w;
		float yDown = curRegion.originalHeight - curRegion.offsetY
				- curRegion.packedHeight;
		float yUp = yDown + h;

		// Enlarge the touch area of small frames
		if (w < 25) {
			xLeft -= 15f;
			xRight += 15f;
		}

		if (h < 25) {
			yDown -= 15f;
			yUp += 15f;
		}

		if (x > xLeft && x < xRight && y > yDown && y < yUp) {
			tReturn = this;
		}

		return tReturn;
	}

	public float getAnimationRateInSeconds() {
		return mAnimationRateInSeconds;
	}

	public void setAnimationRateInSeconds(
			final float pAnimationRateInSeconds) {
		mAnimationRateInSeconds = pAnimationRateInSeconds;
	}

	/**
	 * Clears the very array passed to the constructor, since only its reference is kept, then
	 * nulls both collections; draw then draws nothing.
	 */
	public void dispose() {
		this.stop();
		mKeyFrames.clear();
		mKeyFrames = null;
		mTextureRegions.clear();
		mTextureRegions = null;
	}

	/**
	 * Binds each region's texture before setting its filter; regions that share a texture set it
	 * once per region.
	 */
	public void setFilter(final Texture.TextureFilter pMinFilter,
			final Texture.TextureFilter pMagFilter) {
		for (int i = 0; i < mTextureRegions.size; i++) {
			final TextureRegion cur = mTextureRegions.get(i);
			cur.getTexture().bind();
			cur.getTexture().setFilter(pMinFilter, pMagFilter);
		}
	}

	public int getFrameCount() {
		return mTextureRegions.size;
	}

	public int getCurFrameIndex() {
		return mCurFrameIndex;
	}

	public HashMap<Integer, KeyFrame> getKeyframes() {
		// Returns null after dispose.
		return (mKeyFrames != null) ? mKeyFrames : null;
	}

	/**
	 * Only the names "show" and "hide" are handled, and the name attribute must be present. The
	 * start keyframe takes showFps or hideFps, the end keyframe takes DEFAULT_FPS, and the
	 * listener does nothing. The index 0 placeholders are replaced by addBasicKeyframe.
	 */
	public void addKeyframe(Attributes attributes){
		AnimationListener listener = new AnimationListener() {
			@Override
			public void onStart(AnimatedActor pActor, KeyFrame pFrameIndex) {
			}
		};
		String attributeName = attributes.getValue("name");
		if(attributeName.equals("show")){
			showKeyFrameStart = new KeyFrame(0, "", listener, showFps);
			showKeyFrameEnd = new KeyFrame(0, "", listener);
			addBasicKeyframe(attributes, showKeyFrameStart, showKeyFrameEnd, null, "show");
		} else if(attributeName.equals("hide")){
			hideKeyFrameStart = new KeyFrame(0, "", listener, hideFps);
			hideKeyFrameEnd = new KeyFrame(0, "", listener);
			addBasicKeyframe(attributes, hideKeyFrameStart, hideKeyFrameEnd, null, "hide");
		}
	}
	
	public KeyFrame getShowKeyFrameStart() {
		return showKeyFrameStart;
	}

	public void setShowKeyFrameStart(KeyFrame showKeyFrameStart) {
		this.showKeyFrameStart = showKeyFrameStart;
	}

	public KeyFrame getShowKeyFrameEnd() {
		return showKeyFrameEnd;
	}

	public void setShowKeyFrameEnd(KeyFrame showKeyFrameEnd) {
		this.showKeyFrameEnd = showKeyFrameEnd;
	}

	public KeyFrame getHideKeyFrameStart() {
		return hideKeyFrameStart;
	}

	public void setHideKeyFrameStart(KeyFrame hideKeyFrameStart) {
		this.hideKeyFrameStart = hideKeyFrameStart;
	}

	public KeyFrame getHideKeyFrameEnd() {
		return hideKeyFrameEnd;
	}

	public void setHideKeyFrameEnd(KeyFrame hideKeyFrameEnd) {
		this.hideKeyFrameEnd = hideKeyFrameEnd;
	}

	
	/**
	 * Strips "x" and divides the 0.166 s base, so "8x" gives 0.02075 s. "0x" gives float Infinity,
	 * and non-numeric text throws NumberFormatException.
	 */
	protected float parseFPS(String value){
		float fps = 0.166f / Integer.valueOf(value.replace("x", ""));
		return fps;
	}
	
	/**
	 * Keyframes are named name+"start" and name+"end". If start and end share an index, the end
	 * keyframe replaces the start one. When a sound attribute is present, soundKeyframe must be
	 * non-null.
	 */
	protected void addBasicKeyframe(Attributes attributes, KeyFrame startKeyframe, KeyFrame endKeyframe,
			KeyFrame soundKeyframe, String name) {
		startKeyframe.mIndex = Integer
				.parseInt(attributes.getValue("start"));
		startKeyframe.mFrameName = name + AnimatedActor.FRAME_START;
		endKeyframe.mIndex = Integer.parseInt(attributes
				.getValue("end"));
		endKeyframe.mFrameName = name + AnimatedActor.FRAME_END;
		this.addKeyframe(startKeyframe);
		this.addKeyframe(endKeyframe);

		if (attributes.getValue("sound") != null) {
			soundKeyframe.mIndex = Integer.parseInt(attributes
					.getValue("sound"));
			soundKeyframe.mFrameName = name + "sound";
			this.addKeyframe(soundKeyframe);
		}
	}
	
	protected float getFootX(Attributes attributes) {
		// A missing footX attribute makes Float.parseFloat throw NullPointerException; footY
		// behaves the same way below.
		float footOffset = Float.parseFloat(attributes.getValue("footX"));

		return (footOffset);
	}
	
	protected float getFootY(Attributes attributes) {
		float footOffset = Float.parseFloat(attributes.getValue("footY"));

		return (footOffset);
	}
}
