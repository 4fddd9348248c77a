/*
 * Egg sprite animation that marks five frame positions as named key frames. These are the bed
 * frame, the start and end of the baby section, and the start and end of the ready section. The
 * getters expose these frames, whose mIndex can be passed to goTo or gotoAndPlay to jump between
 * sections. The owning EggActor is linked afterwards through setEggActor.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class EggItemAnimatedActor extends ItemAnimatedActor {
    /**
     * Frames 1 to 20 form the baby section and 21 to 74 the ready section. Jumping to index 74
     * needs a list of at least 75 frames.
     */
    private final int BED_KEYFRAME_START_INDEX = 0;
    private final int BABY_KEYFRAME_START_INDEX = 1;
    private final int BABY_KEYFRAME_END_INDEX = 20;
    private final int READY_BABY_KEYFRAME_START_INDEX = 21;
    private final int READY_BABY_KEYFRAME_END_INDEX = 74;

    private KeyFrame bedKeyFrameStart;
    private KeyFrame babyKeyFrameStart;
    private KeyFrame babyKeyFrameEnd;
    private KeyFrame readyKeyFrameStart;
    private KeyFrame readyKeyFrameEnd;

    private EggActor eggActor;

    public EggItemAnimatedActor(Array<TextureAtlas.AtlasRegion> textureRegions) {
        super(textureRegions);
        initKeyFrames();
    }

    public void initKeyFrames() {

        // Listeners are null, so act never calls onStart on these frames, and goTo on one of them
        // only resumes play. This holds until a caller sets mAnimationListener on a returned
        // frame.
        bedKeyFrameStart = new KeyFrame(BED_KEYFRAME_START_INDEX, "bed", null);
        addKeyframe(bedKeyFrameStart);

        babyKeyFrameStart = new KeyFrame(BABY_KEYFRAME_START_INDEX, "baby_start", null);
        addKeyframe(babyKeyFrameStart);

        babyKeyFrameEnd = new KeyFrame(BABY_KEYFRAME_END_INDEX, "baby_end", null);
        addKeyframe(babyKeyFrameEnd);

        readyKeyFrameStart = new KeyFrame(READY_BABY_KEYFRAME_START_INDEX, "ready_baby_end", null);
        addKeyframe(readyKeyFrameStart);

        readyKeyFrameEnd = new KeyFrame(READY_BABY_KEYFRAME_END_INDEX, "ready_baby_end", null);
        addKeyframe(readyKeyFrameEnd);

    }

    public void setEggActor(EggActor eggActor) {
        this.eggActor = eggActor;
    }

    public EggActor getEggActor() {
        return eggActor;
    }


    public KeyFrame getBedKeyFrameStart() {
        return bedKeyFrameStart;
    }

    public KeyFrame getbabyKeyFrameStart() {
        return babyKeyFrameStart;
    }

    public KeyFrame getBabyKeyFrameEnd() {
        return babyKeyFrameEnd;
    }

    public KeyFrame getReadyKeyFrameStart() {
        return readyKeyFrameStart;
    }

    public KeyFrame getReadyKeyFrameEnd() {
        return readyKeyFrameEnd;
    }

    /**
     * Only forwards to the base draw, which also flags listener key frames after drawing.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
