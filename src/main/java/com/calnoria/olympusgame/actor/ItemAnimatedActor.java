/*
 * Sprite actor that plays a frame animation from packed atlas regions and can swap frame lists by
 * item state and upgrade state. Each act picks the current list and clamps the frame index into
 * it. While playing and not paused, it advances one frame whenever accumulated time passes the
 * frame rate, wrapping at the end. Draw flags a key frame that has a listener once it is shown,
 * and the next advancing act calls onStart first, which lets the listener jump, stop or pause.
 * Drawing, hit testing and the X/Y helpers all place the trimmed image at its offset inside the
 * original frame.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemAnimatedActor extends Actor {

    public final static String FRAME_START = "start";

    public final static String FRAME_END = "end";

    /**
     * Seconds per frame. The default 0.04 gives a little under 25 frames per second, since
     * leftover time is dropped at each step.
     */
    protected float mAnimationRateInSeconds = 0.04f;

    /**
     * Remaining pause time, counted down in act only while playing.
     */
    protected float mPauseSeconds;

    protected boolean mIsPlay = true;

    /**
     * Time since the last step. It is set to 0 rather than reduced, so the remainder is lost.
     */
    protected float mFrameTimeCounter;

    public int mCurFrameIndex = 0;

    /**
     * Keyed by frame index, so each index holds one key frame and adding another at the same index
     * replaces it.
     */
    protected HashMap<Integer, KeyFrame> mKeyFrames = new HashMap<Integer, KeyFrame>(5);

    /**
     * One frame list per item state, indexed by itemActorState.
     */
    protected ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList = new ArrayList<Array<TextureAtlas.AtlasRegion>>();

    protected Array<TextureAtlas.AtlasRegion> mTextureRegions = new Array<TextureAtlas.AtlasRegion>();

    private AtlasRegion firstRegion;

    private AtlasRegion shopRegion;

    /**
     * Alternative lists per item state, used by act when upgradeState is 2 or more and the list is
     * non-empty. Null from the single-list constructor.
     */
    protected ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateUpgrade;

    public int regionWidth = 0;
    public int regionHeight = 0;

    protected boolean mIsFlipped = false;

    private int itemActorState = 0;

    private int upgradeState = 0;

    /**
     * Set by draw when the shown frame has a listener; consumed by the next act that steps a
     * frame.
     */
    protected boolean isKeyframe = false;

    protected TextureAtlas.AtlasRegion curRegion;

    /**
     * Trimmed-image offset of frame 0 in y-up units, computed at construction and not scaled.
     */
    public float offsetX, offsetY;

    /**
     * Single-state form: the given list becomes state 0 and no upgrade lists exist. The list must
     * not be empty, since frame 0 sets the size.
     */
    public ItemAnimatedActor(Array<TextureAtlas.AtlasRegion> textureRegions) {
        mTextureRegions = textureRegions;
        mTextureRegionsStateList.add(mTextureRegions);

        setOriginX(0);
        setOriginY(0);
        setWidth(mTextureRegions.get(0).packedWidth);
        setHeight(mTextureRegions.get(0).packedHeight);

        curRegion = mTextureRegions.get(mCurFrameIndex);
        setFirstRegion(mTextureRegions.get(0));


        offsetX = curRegion.offsetX;
        // Atlas offsets count from the top, so this converts them to y-up. For example,
        // originalHeight 100, packedHeight 60 and offsetY 10 give 30 from the bottom.
        offsetY = curRegion.originalHeight - curRegion.packedHeight - curRegion.offsetY;


        regionWidth = getFirstRegion().packedWidth;
        regionHeight = getFirstRegion().packedHeight;

        setShopRegion();

    }

    /**
     * Multi-state form: starts on the list at index itemState, which must exist. The upgrade lists
     * are only consulted later, in act.
     */
    public ItemAnimatedActor(ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList,
                             ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateUpgrade, int itemState,
                             int upgradeState) {

        this.mTextureRegionsStateList = mTextureRegionsStateList;
        this.mTextureRegionsStateUpgrade = mTextureRegionsStateUpgrade;
        this.itemActorState = itemState;
        this.upgradeState = upgradeState;

        mTextureRegions = this.mTextureRegionsStateList.get(this.itemActorState);

        setOriginX(0);
        setOriginY(0);
        setWidth(mTextureRegions.get(0).packedWidth);
        setHeight(mTextureRegions.get(0).packedHeight);

        curRegion = mTextureRegions.get(mCurFrameIndex);
        setFirstRegion(mTextureRegions.get(0));


        offsetX = curRegion.offsetX;
        offsetY = curRegion.originalHeight - curRegion.packedHeight - curRegion.offsetY;


        regionWidth = getFirstRegion().packedWidth;
        regionHeight = getFirstRegion().packedHeight;

        setShopRegion();

    }

    public TextureAtlas.AtlasRegion getCurRegion() {
        return curRegion;
    }

    public int getItemActorState() {
        return itemActorState;
    }

    public void setItemActorState(int state) {
        this.itemActorState = state;
    }

    /**
     * Clamps the index into the current list before reading it; index 9 with 5 frames becomes 4.
     * Act needs this when it switches to a shorter list.
     */
    public void setCurRegion() {

        if (mCurFrameIndex < 0)
            mCurFrameIndex = 0;

        if (mCurFrameIndex > mTextureRegions.size - 1)
            mCurFrameIndex = mTextureRegions.size - 1;

        curRegion = mTextureRegions.get(mCurFrameIndex);
    }

    public int getmCurFrameIndex() {
        return mCurFrameIndex;
    }

     /**
      * TextureRegion.flip swaps each region's u coordinates, so a flip is applied only when the
      * requested state differs, and a second flip restores the regions. Only regions in the
      * current list change.
      */
     public void flip(boolean isFlip) {
        if (isFlip != mIsFlipped) {
            mIsFlipped = isFlip;
            for (TextureRegion region : mTextureRegions) {
                region.flip(true, false);
            }
        }
    }

    /**
     * No state is kept: each call with true inverts the regions again, and false changes nothing.
     */
    public void flipY(boolean isFlip) {
        for (TextureRegion region : mTextureRegions) {
            region.flip(false, isFlip);
        }
    }

    /**
     * Left edge of the trimmed image in parent units; offsetX 10 at scale 2 adds 20 to getX.
     */
    public float getItemAnimatedActorX() {
        return getX() + curRegion.offsetX * getScaleX();
    }

    public float getItemAnimatedActorY() {
        return getY() + (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight) * getScaleY();
    }

    /**
     * Inverse of getItemAnimatedActorX: it moves the actor so the trimmed image's left edge lands
     * at val. For example, val 100 with offsetX 10 at scale 2 sets X to 80.
     */
    public void setItemAnimatedActorX(float val) {
        setX(val - mTextureRegions.get(mCurFrameIndex).offsetX * getScaleX());
    }

    public void setItemAnimatedActorY(float val) {
        setY(val - (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight) * getScaleY());
    }

    /**
     * Uses frame 0, whereas getDelataX uses the current frame.
     */
    public float getDeltaY() {
        return (mTextureRegions.get(0).originalHeight - mTextureRegions.get(0).offsetY - mTextureRegions.get(0).packedHeight)
                * getScaleY();
    }

    public float getDelataX() {
        return mTextureRegions.get(mCurFrameIndex).offsetX * getScaleX();
    }

    /**
     * Unscaled trimmed size of the current frame.
     */
    public float getItemAnimatedActorWidth() {
        return curRegion.packedWidth;
    }

    public float getItemAnimatedActorHeight() {
        return curRegion.packedHeight;
    }

    public boolean isFlipped() {
        return mIsFlipped;
    }

    public void removeKeyframe(KeyFrame pFrame) {
        if (pFrame != null && mKeyFrames.containsKey(pFrame.mIndex)) {
            this.mKeyFrames.remove(pFrame.mIndex);
        }
    }

    public void addKeyframe(KeyFrame pFrame) {
        this.mKeyFrames.put(pFrame.mIndex, pFrame);
    }

    public void addKeyframes(ArrayList<KeyFrame> pFrames) {
        for (KeyFrame cur : pFrames) {
            this.mKeyFrames.put(cur.mIndex, cur);
        }
    }

    public void addKeyframes(KeyFrame... pFrames) {
        for (KeyFrame cur : pFrames) {
            this.mKeyFrames.put(cur.mIndex, cur);
        }
    }

    /**
     * No clamping here: the index must be inside the current list or Array.get throws. Unlike
     * goTo, this does not call key frame listeners.
     */
    public void gotoAndStop(int pFrameIndex) {
        this.mCurFrameIndex = pFrameIndex;
        curRegion = mTextureRegions.get(mCurFrameIndex);
        this.mIsPlay = false;
    }

    public void gotoAndPlay(int pFrameIndex) {
        this.mCurFrameIndex = pFrameIndex;
        curRegion = mTextureRegions.get(mCurFrameIndex);
        this.mIsPlay = true;
    }

    /**
     * Wraps past the last frame; with 5 frames, index 4 goes to 0.
     */
    public void nextFrame() {
        this.mCurFrameIndex = ++mCurFrameIndex % mTextureRegions.size;
        curRegion = mTextureRegions.get(mCurFrameIndex);
    }

    /**
     * Wraps backwards, so index 0 goes to the last frame.
     */
    public void prevFrame() {
        if (this.mCurFrameIndex == 0) {
            this.mCurFrameIndex = mTextureRegions.size - 1;
        } else {
            this.mCurFrameIndex--;
        }
        curRegion = mTextureRegions.get(mCurFrameIndex);
    }

    /**
     * Jumps without changing the play state, except at a key frame. There, a listener's onStart
     * runs at once, or playback resumes if the frame has no listener.
     */
    public void goTo(int pFrameIndex) {
        mCurFrameIndex = pFrameIndex;
        curRegion = mTextureRegions.get(mCurFrameIndex);

        if (mKeyFrames.containsKey(mCurFrameIndex)) {
            if (mKeyFrames.get(mCurFrameIndex).mAnimationListener != null) {
                mKeyFrames.get(mCurFrameIndex).mAnimationListener.onStart(this, mKeyFrames.get(mCurFrameIndex));
            } else {
                play();
            }

        }
    }

    public void play() {
        this.mIsPlay = true;
    }

    public void stop() {
        this.mIsPlay = false;
    }

    /**
     * Frame stepping halts for this much playing time; 0.1 at 60 ticks per second lasts about six
     * ticks.
     */
    public void pause(float pSeconds) {
        this.mPauseSeconds = pSeconds;
    }

    @Override
    public void act(float delta) {

        // The region list is re-chosen every tick from the item and upgrade state, so state
        // changes show on the next act, also while stopped. mCurFrameIndex is kept across the
        // switch, clamped into the new list.
        if (mTextureRegionsStateUpgrade != null && mTextureRegionsStateUpgrade.size() > 0 && upgradeState >= 2) {
            mTextureRegions = mTextureRegionsStateUpgrade.get(itemActorState);
        } else {
            mTextureRegions = mTextureRegionsStateList.get(itemActorState);
        }
        setCurRegion();

        // While stopped, neither the pause nor the frame counter moves.
        if (mIsPlay) {
            if (mPauseSeconds > 0) {
                mPauseSeconds -= delta;
            }
            if (mPauseSeconds <= 0) {
                final int tCurFrame;
                // Clamps a negative remainder to 0, because the key frame check in draw needs
                // exactly 0.
                mPauseSeconds = 0;
                mFrameTimeCounter += delta;
                if (mFrameTimeCounter > this.mAnimationRateInSeconds) {
                    mFrameTimeCounter = 0;

                    // Set by draw, so the listener runs on the frame that was just shown.
                    if (isKeyframe) {
                        tCurFrame = mCurFrameIndex;
                        KeyFrame curFrame = this.mKeyFrames.get(mCurFrameIndex);

                        if (curFrame != null && curFrame.mAnimationListener != null) {
                            curFrame.mAnimationListener.onStart(this, curFrame);
                        }
                        // advance only if the listener did not move, stop or pause the animation
                        if (mCurFrameIndex == tCurFrame && mIsPlay && mPauseSeconds == 0) {

                            this.mCurFrameIndex = ++mCurFrameIndex % mTextureRegions.size;
                            curRegion = mTextureRegions.get(mCurFrameIndex);
                        }
                        isKeyframe = false;

                    } else {
                        this.mCurFrameIndex = ++mCurFrameIndex % mTextureRegions.size;
                        curRegion = mTextureRegions.get(mCurFrameIndex);
                    }

                }
            }
        }

        // Runs the actor's queued actions after frame stepping.
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        // Fast path when there is no scale or rotation. The other branch rotates and scales about
        // the origin, which the constructors set to (0,0).
        if (getScaleX() == 1 && getScaleY() == 1 && getRotation() == 0) {

            batch.draw(curRegion, getX() + curRegion.offsetX,
                    getY() + (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight),
                    curRegion.packedWidth, curRegion.packedHeight);

        } else {
            batch.draw(curRegion, getX() + curRegion.offsetX * getScaleX(),
                    getY() + (curRegion.originalHeight - curRegion.offsetY - curRegion.packedHeight)
                            * super.getScaleY(), getOriginX(), getOriginY(), curRegion.packedWidth,
                    curRegion.packedHeight, getScaleX(), getScaleY(), getRotation());

        }

        // Flags a listener frame only after it is drawn and only while not paused, so onStart
        // waits until the next step.
        if (mKeyFrames.containsKey(mCurFrameIndex) && mPauseSeconds == 0
                && mKeyFrames.get(mCurFrameIndex).mAnimationListener != null) {
            isKeyframe = true;
        }

    }

    /**
     * Tests local coordinates against the trimmed frame rectangle with strict bounds. For example,
     * offsetX 10 and packedWidth 40 accept x only between 10 and 50, not at the edges. Scale is
     * not applied. A hidden actor, or one that takes no touches when touchable is asked, is not hit.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled) return null;
        if (!isVisible()) return null;

        float xLeft;
        float xRight;
        float yBottom;
        float yTop;

        int w = curRegion.packedWidth;
        int h = curRegion.packedHeight;

        xLeft = curRegion.offsetX;
        xRight = curRegion.offsetX + w;
        yBottom = curRegion.originalHeight - curRegion.offsetY - h;
        yTop = curRegion.originalHeight - curRegion.offsetY;

        if (x > xLeft && x < xRight && y > yBottom && y < yTop) {
            return this;
        }
        return null;
    }

    public float getAnimationRateInSeconds() {
        return mAnimationRateInSeconds;
    }

    public void setAnimationRateInSeconds(float pAnimationRateInSeconds) {
        this.mAnimationRateInSeconds = pAnimationRateInSeconds;
    }

    /**
     * Links a frame index to a name and an optional listener. The map key is read from mIndex when
     * the frame is added, so changing mIndex later does not move it.
     */
    public static class KeyFrame {
        public int mIndex;
        public String mFrameName;
        public AnimationListener mAnimationListener;

        public KeyFrame(int pIndex, String pFrameName, AnimationListener pAnimationListener) {
            this.mIndex = pIndex;
            this.mFrameName = pFrameName;
            this.mAnimationListener = pAnimationListener;
        }
    }

    /**
     * onStart is called by act and goTo when their key frame has a listener.
     */
    public interface AnimationListener {
        public void onStart(ItemAnimatedActor pActor, KeyFrame pFrame);

        public void onComplete(ItemAnimatedActor pActor, KeyFrame pFrame);
    }

    /**
     * Binds each region's texture before setting filters; regions that share a texture set it
     * repeatedly.
     */
    public void setFilter(Texture.TextureFilter min, Texture.TextureFilter mag) {
        for (int i = 0; i < this.mTextureRegions.size; i++) {
            TextureRegion cur = this.mTextureRegions.get(i);
            cur.getTexture().bind();
            cur.getTexture().setFilter(min, mag);
        }
    }

    public int getFrameCount() {
        return mTextureRegions.size;
    }

    public void setUpgradeState(int upgradeState) {
        this.upgradeState = upgradeState;
    }

    public int getUpgradeState() {
        return upgradeState;
    }

    public AtlasRegion getFirstRegion() {
        return firstRegion;
    }

    public void setFirstRegion(AtlasRegion firstRegion) {
        this.firstRegion = firstRegion;
    }

    public AtlasRegion getShopRegion() {
        return shopRegion;
    }

    /**
     * State 0 takes frame 0 of the last state list, and other states take frame 0 of their own
     * list. It reads itemActorState at call time, so setItemActorState alone does not update it.
     */
    public void setShopRegion() {
        switch (itemActorState) {
            case 0:
                this.shopRegion = mTextureRegionsStateList.get(mTextureRegionsStateList.size() - 1).get(0);
                break;
            default:
                this.shopRegion = mTextureRegionsStateList.get(itemActorState).get(0);
                break;
        }
    }

}
