/*
 * Runs one racer in a side-scrolling race. Each frame, act moves the creature by walkSpeed minus
 * the background scroll, tracks which terrain band it is in, and handles obstacles it passes
 * without jumping. Jumps come from overcomeObstacle for computer racers, graded by a roll weighted
 * by player level, or from userCreatureJump for the player, graded by distance to the obstacle.
 * Both adjust speed through changeSpeed, shake or drop the obstacle through barierCollisoin, and
 * then call jump, whose tween chain holds blockJumping until landing. Once finishFlag is set, act
 * fills the shared winner list and lets computer racers coast to a random stop point.
 */
package com.calnoria.olympusgame.actor.creature;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.ParticleEffectActor;
import com.calnoria.olympusgame.actor.racing.RacingItem;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.scene.RacingStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

import java.util.ArrayList;

public class RacingCreature extends HabitatCreature
{
    /**
     * Obstacle most recently targeted by a jump or passed in act; barierCollisoin always works on
     * this one.
     */
    private RacingItem item;

    /**
     * Default value of racingIndex; this class only stores and returns the index.
     */
    final public static int USER_RACING_INDEX = 3;
    private int racingIndex = USER_RACING_INDEX;
    /**
     * Ground Y for this racer; jump snaps the creature back to it before each arc.
     */
    private float baseY;

    /**
     * True once this racer has been put into the container's winner list, so it is never added
     * twice.
     */
    private boolean isAdded;

    final public static int PERFECT_JUMP = 0;
    final public static int GOOD_JUMP = 1;
    final public static int BAD_JUMP = 2;

    /**
     * MAX_WALK_SPEED is the ceiling used by checkWalkSpeed; MIN_WALK_SPEED only seeds the starting
     * speed, because the floor in checkWalkSpeed is 200.
     */
    final public static float MAX_WALK_SPEED = 700;
    final public static float MIN_WALK_SPEED = 100;

    /**
     * Starting speed is scaled in the constructor; with speedRatio 3.2 it becomes 320.
     */
    private float walkSpeed = MIN_WALK_SPEED;
    /**
     * Per-frame drift used by act; it is also scaled by speedRatio (0.03 * 3.2 = 0.096).
     */
    private float walkSpeedPlus = 0.03f;
    /**
     * Per-frame rubber-band step that act applies to computer racers far from the player's
     * creature.
     */
    private float walkSpeedMinus = -0.4f;
    /**
     * Base amount for jump rewards and penalties; the jump methods scale it by 0.5, 1, 1.5 or 2.
     */
    private int changeSpeedValue = 50;
    /**
     * Gap in X, in either direction, beyond which computer racers are pulled back toward the
     * player's creature.
     */
    private float allowedInterval = 400;
    /**
     * Switches act from racing logic to finish logic, where walkSpeed is no longer clamped.
     */
    private boolean finishFlag = false;

    /**
     * Distance past the finish item at which a computer racer stops coasting; random between 150
     * and 400 inclusive.
     */
    private float stopPoint;
    final public static int RANDOM_STOP_MIN = 150;
    final public static int RANDOM_STOP_MAX = 400;

    /**
     * Row of the obstacle grid this racer faces next; act advances it once the racer's obstacle in
     * that row is behind it.
     */
    private int currentObstacleIndex = 0;

    private float speedRatio = 1;

    public boolean isUserCreature = false;
    /**
     * Obstacle X minus creature X, refreshed by each jump method; positive while the obstacle is
     * still ahead.
     */
    private float range = 0;

    /**
     * True from takeoff until the landing callback in jump. While true, both jump methods return
     * early and act does not count a passed obstacle as a hit.
     */
    private boolean blockJumping = false;
    /**
     * Set once when a finished computer racer switches to its idle animation.
     */
    private boolean randomAnimFlag = false;

    private Image creatureShadow = null;

    final private int DROP_ITEM = 0;
    final private int MOVE_ITEM = 1;

    /**
     * Recomputed from walkSpeed at the start of every act; the landing callback in jump restores
     * it after the fixed in-air rate of 1.
     */
    private float animationRate = 0;

    /**
     * The currently attached one of dustActor and waterActor; checkForSwim swaps it.
     */
    private ParticleEffectActor particleActor = null;
    private ParticleEffectActor dustActor = null;
    private ParticleEffectActor waterActor = null;
    /**
     * Kept only so dispose can free the effects that addParticle loads.
     */
    private ParticleEffect dustEffect = null;
    private ParticleEffect waterEffect = null;
    /**
     * Gene of the terrain band the racer is in; the value "Fish" selects the water particles.
     */
    public String curWorldType = "";

    /**
     * Attached to the racing container the first time the player's creature changes speed.
     */
    private Label speedLabel;

    /**
     * Each racer gets its own random speedRatio, so racers start at different speeds and drift at
     * different rates.
     */
    public RacingCreature(GameStage stage, CreatureData cData)
    {
        super(stage, cData);
        cData.inStage = false;

        // A value between 3 and 3.5; for example 3.2 turns the starting speed of 100 into 320.
        speedRatio = MathUtils.random(3f, 3.5f);
        walkSpeed *= speedRatio;
        walkSpeedPlus *= speedRatio;

        speedLabel = new Label("",
                new Label.LabelStyle(
                        SimpleScreen.getNormalOriginal(),
                        GameScreen.uiStage.frismoSkin.getColor("white")));

        stopPoint = MathUtils.random(RANDOM_STOP_MIN, RANDOM_STOP_MAX);
    }

    public Image getCreatureShadow()
    {
        return creatureShadow;
    }

    /**
     * Builds the shadow from the "shadow" region of the background atlas. The origin is set at its
     * horizontal centre so the scale tweens in jump shrink it about the middle. It is inserted
     * before animActorGroup so it draws beneath the creature.
     */
    public void setShadow()
    {
        creatureShadow = new Image(
                RacingStage.roInstance.getRacingContainer().getBgTextureAtlas()
                        .findRegion("shadow"));

        creatureShadow.setOriginX(creatureShadow.getWidth() / 2f);
        creatureShadow.setX(-creatureShadow.getWidth() / 2.5f);
        addActorBefore(animActorGroup, creatureShadow);
    }

    public boolean getRandomAnimFlag()
    {
        return randomAnimFlag;
    }

    public void setRandomAnimFlag(boolean randomFlag)
    {
        randomAnimFlag = randomFlag;
    }

    public float getStopPoint()
    {
        return stopPoint;
    }

    /**
     * Set from outside, or by the player's creature in act when it places rivals; it moves act
     * into the finish branch.
     */
    public void setFinishFlag(boolean flag)
    {
        finishFlag = flag;
    }

    public boolean getFinishFlag()
    {
        return finishFlag;
    }

    public int getRacingIndex()
    {
        return racingIndex;
    }

    public void setRacingIndex(int index)
    {
        racingIndex = index;
    }

    public float getWalkSpeed()
    {
        return walkSpeed;
    }

    public void setWalkSpeed(float speed)
    {
        walkSpeed = speed;
    }

    public int getCurrentObstacleIndex()
    {
        return currentObstacleIndex;
    }

    /**
     * Computer jump at column index of the current obstacle row. It returns at once while airborne
     * or when the row is null. The grade is rolled from the player's level, and the jump is
     * abandoned when the obstacle lies outside that obstacle's own overcome range. Otherwise it
     * rewards or penalises speed according to the grade and whether the racer has the obstacle's
     * gene, then jumps.
     */
    public void overcomeObstacle(float interval, int index)
    {
        if (blockJumping)
            return;

        if (RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex) == null) {
            return;
        }

        int level = UserDataManager.$().userData.level;
        int badJumpChance = 0;
        int goodJumpChance = 0;

        int jumpType = PERFECT_JUMP;
        // MathUtils.random(int) is inclusive, so there are 101 possible rolls, from 0 to 100.
        int randValue = MathUtils.random(100);

        // Higher player levels shrink the bad and good bands and so make perfect jumps likelier.
        // At level 5 the chances are 36 and 28: rolls 0..36 are bad, 37..64 good and 65..100
        // perfect.
        if (level <= 3) {
            badJumpChance = 60;
            goodJumpChance = 30;
        } else if (level > 3 && level <= 6) {
            badJumpChance = 36;
            goodJumpChance = 28;
        } else if (level > 6 && level <= 9) {
            badJumpChance = 32;
            goodJumpChance = 26;
        } else if (level > 9 && level <= 14) {
            badJumpChance = 28;
            goodJumpChance = 24;
        } else if (level > 14 && level <= 19) {
            badJumpChance = 24;
            goodJumpChance = 22;
        } else if (level > 19 && level <= 24) {
            badJumpChance = 20;
            goodJumpChance = 20;
        } else if (level > 24 && level <= 29) {
            badJumpChance = 16;
            goodJumpChance = 18;
        } else if (level > 29 && level <= 34) {
            badJumpChance = 12;
            goodJumpChance = 16;
        } else if (level > 34 && level <= 39) {
            badJumpChance = 8;
            goodJumpChance = 14;
        } else {
            badJumpChance = 4;
            goodJumpChance = 12;
        }

        // The thresholds are cumulative; the good band starts just above the bad one.
        if (randValue <= badJumpChance) {
            jumpType = BAD_JUMP;
        } else if (randValue <= (badJumpChance + goodJumpChance)) {
            jumpType = GOOD_JUMP;
        } else {
            jumpType = PERFECT_JUMP;
        }

        // item and range are updated before the range check, so item changes even when the jump is
        // then abandoned.
        item = RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex).get(index);
        range = RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex).get(index).getX() - getX();

        // Outside the window nothing happens at all: no speed change and no jump. Passing the
        // obstacle is left to act.
        if (range > item.getOvercomeMaxRange()
                || range < item.getOvercomeMinRange())
            return;

        // The racer has the gene when any of its gene ids, looked up in the user data, matches the
        // obstacle's gene ignoring case.
        boolean hisGene = false;
        for (int id : getCreatureData().creatureGeneList) {
            if (UserDataManager.$().userData.getCreatureGeneById(id)
                    .equalsIgnoreCase(
                            RacingStage.roInstance.getRacingContainer()
                                    .getObstaclesList()
                                    .get(currentObstacleIndex).get(index)
                                    .getGene())) {
                hisGene = true;
                break;
            }
        }

        // Perfect gives +100 with the gene and +25 without, since 50 / 2 is integer division. Good
        // gives +75 with the gene and no change without it, and shakes the obstacle. Bad gives +50
        // with the gene; without it the racer loses 75 above speed 350 or 25 otherwise, and the
        // obstacle falls.
        if (jumpType == PERFECT_JUMP) {
            if (hisGene)
                changeSpeed(changeSpeedValue * 2);
            else
                changeSpeed(changeSpeedValue / 2);
        } else if (jumpType == GOOD_JUMP) {
            if (hisGene)
                changeSpeed(changeSpeedValue * 1.5f);

            barierCollisoin(MOVE_ITEM);
        } else {
            if (hisGene)
                changeSpeed(changeSpeedValue);
            else {
                if (walkSpeed > MAX_WALK_SPEED / 2f)
                    changeSpeed(-changeSpeedValue * 1.5f);
                else
                    changeSpeed(-25f);

                // Same clamped half-arc time as jump, taken after the speed change above. At
                // walkSpeed 400, tt is 0.25, so the drop fires 0.125 s after takeoff, midway up
                // the arc.
                float tt = 100 / walkSpeed;
                if (tt > 0.4f) {
                    tt = 0.4f;
                } else if (tt < 0) {
                    tt = 0;
                }

                Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        barierCollisoin(DROP_ITEM);
                    }
                }).delay(tt * 0.5f).start(IsoGame.$().tweenManager);
            }
        }

        // Reached for every grade once the range check has passed.
        jump();
    }

    /**
     * DROP_ITEM lets the obstacle fall through item.drop(). MOVE_ITEM shakes it after a pause, and
     * any other value does nothing.
     */
    private void barierCollisoin(int drop)
    {
        float tt = 0.2f;
        float offset = 7f;
        // The pause before shaking is not clamped the way jump's time is: 0.5 s at speed 200 and
        // about 0.14 s at 700.
        float dt = 100 / walkSpeed;

        switch (drop) {
            case DROP_ITEM: {
                item.drop();
                break;
            }
            // The twelve relative offsets, in multiples of 7, add up to zero
            // (-2+4-3.7+3.4-2+2.6-2.3+1-1.7+1.4-1+0.3), so the obstacle ends where it started.
            // Each step takes 0.06 s, about 0.72 s in all after the pause.
            case MOVE_ITEM: {
                // Shake the obstacle sideways with decreasing amplitude.
                Timeline.createSequence().pushPause(dt).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(-offset * 2f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(offset * 4f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(-offset * 3.7f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(offset * 3.4f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(-offset * 2f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(offset * 2.6f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(-offset * 2.3f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f).targetRelative(
                                offset, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(-offset * 1.7f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f).targetRelative(
                                offset * 1.4f, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f).targetRelative(
                                -offset, 0)).push(
                        Tween.to(item.getItemAnimatedActor(),
                                ActorAccessor.XY, tt * 0.3f)
                                .targetRelative(offset * 0.3f, 0)
                ).start(IsoGame.$().tweenManager);

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Clamps walkSpeed to 200..700 while racing; for example 180 becomes 200 and 720 becomes 700.
     * After finishing it does nothing, which lets the coast-down in act go below 200.
     */
    public void checkWalkSpeed()
    {
        if (finishFlag)
            return;

        if (walkSpeed < 200) {
            walkSpeed = 200;
        }

        if (walkSpeed > MAX_WALK_SPEED) {
            walkSpeed = MAX_WALK_SPEED;
        }
    }

    public void setBaseY(float y)
    {
        baseY = y;
    }

    /**
     * Player-triggered jump at the obstacle in the column that matches this racer's position in
     * the container's racer list. It returns while airborne, when the racer is not in that list,
     * or when the current row is null.
     */
    public void userCreatureJump()
    {
        if (blockJumping)
            return;

        if (RacingStage.roInstance.getRacingContainer().getRacingCreatures()
                .indexOf(this) == -1)
            return;

        if (RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex) == null) {
            return;
        }

        item = RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex).get(
                RacingStage.roInstance.getRacingContainer().getRacingCreatures()
                        .indexOf(this));
        range = RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                currentObstacleIndex).get(
                RacingStage.roInstance.getRacingContainer().getRacingCreatures()
                        .indexOf(this)).getX()
                - getX();

        // A press outside 9.6..155.2 still jumps but is penalised: -75 above speed 350, otherwise
        // -50, with no grade shown. For example, a range of 5 or 200 takes this path.
        if (!(range >= 9.6f && range <= 155.2f)) {
            if (walkSpeed > MAX_WALK_SPEED / 2f)
                changeSpeed(-changeSpeedValue * 1.5f);
            else
                changeSpeed(-changeSpeedValue);
            jump();
            return;
        }

        // Same gene match as in overcomeObstacle, against the obstacle in this racer's own column.
        boolean hisGene = false;
        for (int id : getCreatureData().creatureGeneList) {
            if (UserDataManager.$().userData.getCreatureGeneById(id)
                    .equalsIgnoreCase(
                            RacingStage.roInstance.getRacingContainer()
                                    .getObstaclesList()
                                    .get(currentObstacleIndex).get(
                                    RacingStage.roInstance.getRacingContainer()
                                            .getRacingCreatures()
                                            .indexOf(this)).getGene())) {
                hisGene = true;
                break;
            }
        }

        // Inside the window, the middle band 38.8..97.2 is Perfect and the edges are Good. A range
        // of 60 is Perfect (+100 with gene, +25 without). A range of 120 is Good (+75 with gene,
        // nothing without) and shakes the obstacle.
        if (range < 38.8f || range > 97.2f) {
            if (hisGene)
                changeSpeed(changeSpeedValue * 1.5f);

            barierCollisoin(MOVE_ITEM);

            RacingManager.$().getHintActor().addText("Good", 0.03f);
        } else {
            if (hisGene)
                changeSpeed(changeSpeedValue * 2);
            else
                changeSpeed(changeSpeedValue / 2);

            RacingManager.$().getHintActor().addText("Perfect", 0.03f);
        }

        jump();
    }

    /**
     * jump calls this for the player's creature just before takeoff; the body does nothing.
     */
    public void userCreatureCollision()
    {

    }

    public ParticleEffectActor getParticleActor()
    {
        return particleActor;
    }

    /**
     * Loads the dust and water-spray effects from internal files, taking images from
     * gfx/particleEffect, and starts both. Dust is the default. The current world is then set from
     * the first band and checkForSwim attaches the matching actor. checkForSwim does nothing until
     * this method has run.
     */
    public void addParticle()
    {
        ParticleEffect particle = new ParticleEffect();
        particle
                .load(Gdx.files.getFileHandle("gfx/particleEffect/dust",Files.FileType.Internal),
                        Gdx.files.getFileHandle("gfx/particleEffect",Files.FileType.Internal));
        particle.start();

        dustActor = new ParticleEffectActor(particle);
        dustEffect = particle;
        dustActor.setPosition(getX() / 3f, 0);
        dustActor.setScale(0.5f);

        particle = new ParticleEffect();
        particle
                .load(Gdx.files.getFileHandle("gfx/particleEffect/water-dust",Files.FileType.Internal),
                        Gdx.files.getFileHandle("gfx/particleEffect",Files.FileType.Internal));
        particle.start();

        waterActor = new ParticleEffectActor(particle);
        waterEffect = particle;
        waterActor.setPosition(getX() / 3f, 0);
        waterActor.setScale(0.5f);

        // particleActor must be non-null before checkForSwim, which otherwise skips the swap.
        particleActor = dustActor;

        curWorldType = RacingStage.roInstance.getRacingContainer().firstGene;

        checkForSwim();
    }

    /**
     * One jump: animActorGroup rises and falls while the shadow shrinks and regrows, then a short
     * squash plays. blockJumping covers the whole arc.
     */
    private void jump()
    {
        // Bottom-centre origin makes the landing squash widen and flatten from the feet.
        setOriginX(getWidth() / 2f);
        setOriginY(0);

        // Half-arc time falls as speed rises and is capped at 0.4 s. Speed 200 would give 0.5,
        // which is clamped to 0.4; speed 500 gives 0.2.
        float tt = 100 / walkSpeed;
        if (tt > 0.4f) {
            tt = 0.4f;
        } else if (tt < 0) {
            tt = 0;
        }
        final float time = tt;

        // The rise is divided by the racer's own scaleY, so the child group's offset shows as
        // about 70 units on screen. With scaleY 0.5, dd is 140.
        final float dd = (70 / getScaleY());

        // No jump while already airborne, or once the racer has stopped after the finish, where
        // act sets inPreparingForRace.
        if (!blockJumping && !getCreatureData().inPreparingForRace) {
            if (RacingManager.getInstance() != null
                    && getCreatureData().equals(
                    RacingManager.$().getRacingCreature().getCreatureData())) {
                userCreatureCollision();
            }

            // Cleared only in the landing callback, 2 * time later.
            blockJumping = true;
            animatedActor.setAnimationRate(1f);

            // Only the creature itself is snapped to ground; the arc moves animActorGroup relative
            // to it.
            setY(baseY);
            Tween.to(animActorGroup, ActorAccessor.XY, time)
                    .targetRelative(0, dd)
                    .ease(Sine.OUT)
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {

                            Tween.to(animActorGroup, ActorAccessor.XY, time)
                                    .targetRelative(0, -dd)
                                    .ease(Sine.IN)
                                    .setCallback(new TweenCallback() {
                                        @Override
                                        public void onEvent(int type, BaseTween<?> source) {
                                            blockJumping = false;
                                            animatedActor.setAnimationRate(animationRate);

                                            // Short squash on landing, then back.
                                            Tween.to(animActorGroup, ActorAccessor.SCALE, time
                                                    * 0.3f)
                                                    .targetRelative(0.1f, -0.1f)
                                                    .ease(Sine.OUT)
                                                    .setCallback(new TweenCallback() {
                                                        @Override
                                                        public void onEvent(int type, BaseTween<?> source) {
                                                            Tween.to(animActorGroup, ActorAccessor.SCALE,
                                                                    time * 0.3f)
                                                                    .targetRelative(-0.1f, 0.1f)
                                                                    .ease(Sine.IN)
                                                                    .start(IsoGame.$().tweenManager);
                                                        }
                                                    })
                                                    .start(IsoGame.$().tweenManager);
                                        }
                                    }).start(IsoGame.$().tweenManager);
                        }
                    }).start(IsoGame.$().tweenManager);

            // The shadow loses 0.5 scale on each axis during the rise and regains it during the
            // fall, so its scale change nets to zero.
            Tween.to(creatureShadow, ActorAccessor.SCALE, time)
                    .targetRelative(-0.5f, -0.5f).ease(Sine.OUT).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            Tween.to(creatureShadow, ActorAccessor.SCALE, time)
                                    .targetRelative(0.5f, 0.5f).ease(Sine.IN).start(IsoGame.$().tweenManager);
                        }
                    }).start(IsoGame.$().tweenManager);
        }
    }

    public Group getAnimActorGroup()
    {
        return animActorGroup;
    }

    /**
     * Every speed change goes through here. Nothing changes while RacingManager reports that
     * racers cannot move; otherwise the value is added and clamped. The parent check means the
     * player's speed label is attached only once.
     */
    private void changeSpeed(float value)
    {
        if (RacingManager.$().getCanMove()) {
            walkSpeed += value;
            checkWalkSpeed();
            if (speedLabel.getParent() == null && isUserCreature) {
                RacingStage.roInstance.getRacingContainer().addActor(speedLabel);
            }
        }
    }

    @Override
    public void act(float delta)
    {
        // Racers with bird id "37" animate at half the rate; at speed 400 that is 2 instead of 4.
        if (creatureData.birdId.equalsIgnoreCase("37")) {
            animationRate = walkSpeed / 200f;
        } else {
            animationRate = walkSpeed / 100f;
        }

        // Once the container reports the race finished, all racing logic stops, but super.act
        // below still runs.
        if (!RacingStage.roInstance.getRacingContainer().getIsFinish()) {

            if (!finishFlag) {


                // Track the world type of the layer the creature is currently in.
                if (getX() + getWidth() < RacingStage.roInstance.getRacingContainer().firstLayer0Group.getX()
                        + RacingStage.roInstance.getRacingContainer().firstLayer0Group.getWidth()) {
                    // Bands are tested in order against the right edge of each layer group. Bands
                    // one and three map to firstGene and bands two and four to secondGene; beyond
                    // the fourth the world type stays as it was. checkForSwim runs only when the
                    // type changes.
                    if (!curWorldType.equalsIgnoreCase(RacingStage.roInstance.getRacingContainer().firstGene)) {
                        curWorldType = RacingStage.roInstance.getRacingContainer().firstGene;
                        checkForSwim();
                    }
                }

                else if (getX() + getWidth() < RacingStage.roInstance.getRacingContainer().secondLayer0Group.getX()
                        + RacingStage.roInstance.getRacingContainer().secondLayer0Group.getWidth()) {
                    if (!curWorldType.equalsIgnoreCase(RacingStage.roInstance.getRacingContainer().secondGene)) {
                        curWorldType = RacingStage.roInstance.getRacingContainer().secondGene;
                        checkForSwim();
                    }
                }

                else if (getX() + getWidth() < RacingStage.roInstance.getRacingContainer().thirdLayer0Group.getX()
                        + RacingStage.roInstance.getRacingContainer().thirdLayer0Group.getWidth()) {
                    if (!curWorldType.equalsIgnoreCase(RacingStage.roInstance.getRacingContainer().firstGene)) {
                        curWorldType = RacingStage.roInstance.getRacingContainer().firstGene;
                        checkForSwim();
                    }
                }

                else if (getX() + getWidth() < RacingStage.roInstance.getRacingContainer().fourthLayer0Group.getX()
                        + RacingStage.roInstance.getRacingContainer().fourthLayer0Group.getWidth()) {
                    if (!curWorldType.equalsIgnoreCase(RacingStage.roInstance.getRacingContainer().secondGene)) {
                        curWorldType = RacingStage.roInstance.getRacingContainer().secondGene;
                        checkForSwim();
                    }
                }


                // The racer's obstacle in the current row has fallen behind it. If it was not
                // airborne it ran into the obstacle: it loses 75 when faster than 200, for example
                // 300 becomes 225, and the obstacle drops. In either case the row advances, so
                // each row is handled once.
                if (RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                        currentObstacleIndex) != null) {
                    if (RacingStage.roInstance.getRacingContainer().getObstaclesList().size > currentObstacleIndex) {
                        if (RacingStage.roInstance.getRacingContainer().getObstaclesList().get(
                                currentObstacleIndex).get(RacingStage.roInstance.getRacingContainer().getRacingCreatures()
                                .indexOf(this)).getX() < getX()) {

                            if (!blockJumping) {
                                if (walkSpeed > 200) {
                                    changeSpeed(-changeSpeedValue * 1.5f);
                                }

                                item = RacingStage.roInstance.getRacingContainer().getObstaclesList()
                                        .get(currentObstacleIndex).get(RacingStage.roInstance.getRacingContainer().getRacingCreatures()
                                                .indexOf(this));
                                barierCollisoin(DROP_ITEM);
                            }
                            currentObstacleIndex++;
                        }
                    }
                }


                // Computer creatures steer toward the player's creature. More than allowedInterval
                // (400) ahead loses 0.4 per frame (0.6 beyond twice that), and behind gains the
                // same amounts. Otherwise they
                // drift up by walkSpeedPlus below 350, and above that lose it when they have no
                // gene for the current world. These are per-frame steps, so their effect scales
                // with frame rate.
                if (!getCreatureData().equals(RacingManager.$().getRacingCreature().getCreatureData())) {
                    if (RacingManager.$().getCanMove()) {
                        // The user's creature is the reference.
                        if (getX() - RacingManager.$().getRacingCreature().getX() > allowedInterval * 2) {
                            changeSpeed(walkSpeedMinus * 1.5f);
                        } else if (getX() - RacingManager.$().getRacingCreature().getX() > allowedInterval) {
                            changeSpeed(walkSpeedMinus);
                        } else if (RacingManager.$().getRacingCreature().getX() - getX() > allowedInterval * 2) {
                            changeSpeed(-walkSpeedMinus * 1.5f);
                        } else if (RacingManager.$().getRacingCreature().getX() - getX() > allowedInterval) {
                            changeSpeed(-walkSpeedMinus);
                        } else {

                            if (walkSpeed < 350) {
                                changeSpeed(walkSpeedPlus);
                            } else if (walkSpeed < 175) {
                                changeSpeed(walkSpeedPlus * 3);
                            } else {
                                boolean hisGene = false;
                                for (int id : getCreatureData().creatureGeneList) {
                                    if (UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase(curWorldType)) {
                                        hisGene = true;
                                        break;
                                    }
                                }

                                // Creatures without a gene for the current world slow down.
                                if (!hisGene)
                                    changeSpeed(-walkSpeedPlus);
                            }
                        }

                        if (animatedActor != null && !blockJumping) {
                            animatedActor.setAnimationRate(animationRate);
                        }

                        // Moves by walkSpeed * delta minus the background speed taken per frame.
                        // At speed 400, delta 1/60 and a background speed of 5, that is 6.67 - 5 =
                        // 1.67. Computer racers only move while the manager allows it.
                        moveBy(walkSpeed * delta - Math.abs(RacingStage.roInstance.getRacingContainer().getBgSpeed()),
                                0);
                    }
                } else {

                    // The player's creature is not moved here; only its speed drifts up while
                    // below 350.
                    if (walkSpeed < 350) {
                        changeSpeed(walkSpeedPlus);
                    } else if (walkSpeed < 175) {
                        changeSpeed(walkSpeedPlus * 3);
                    }
                }

            } else {

                // True once this racer is stopPoint or more past the finish item's X.
                boolean reachedStopPoint = false;
                if (getX() - RacingStage.roInstance.getRacingContainer().getFinishItem().getX() >= stopPoint) {
                    reachedStopPoint = true;
                }

                ArrayList<RacingCreature> winCreatures = RacingStage.roInstance.getRacingContainer()
                        .getWinCreatures();

                // Fills the winner list up to getMinRewardPlace entries, and isAdded keeps this
                // racer from being added twice. When the player's creature finishes and places
                // still remain, the leading unplaced rivals by X take up to two more places and
                // are marked finished.
                if (winCreatures.size() < RacingStage.roInstance.getRacingContainer().getMinRewardPlace()
                        && !isAdded) {
                    winCreatures.add(this);
                    isAdded = true;

                    // Works on a copy, so removing placed racers leaves the container's list
                    // untouched.
                    ArrayList<RacingCreature> racingCreatures = new ArrayList<RacingCreature>(
                            RacingStage.roInstance.getRacingContainer().getRacingCreatures());

                    if (getCreatureData().equals(RacingManager.$().getRacingCreature().getCreatureData())) {
                        if (winCreatures.size() < RacingStage.roInstance.getRacingContainer()
                                .getMinRewardPlace()) {
                            int maxIndex = 0;
                            int maxIndex2 = -1;

                            for (int i = racingCreatures.size() - 1; i >= 0; i--) {
                                if (racingCreatures.get(i).isAdded) {
                                    racingCreatures.remove(i);
                                }
                            }

                            // Starts with index 0 as the leader and tracks the runner-up in
                            // maxIndex2. For X values [50, 80, 70]: at i=1, 80 > 50 makes 80 the
                            // leader and 50 second; at i=2, 70 beats 50 for second. So 80 and then
                            // 70 are placed.
                            float maxX = racingCreatures.get(maxIndex).getX();
                            for (int i = 1; i < racingCreatures.size(); i++) {
                                if (!racingCreatures.get(i).isAdded) {
                                    if (racingCreatures.get(i).getX() > maxX) {
                                        maxX = racingCreatures.get(i).getX();
                                        maxIndex2 = maxIndex;
                                        maxIndex = i;
                                    } else if (maxIndex2 == -1
                                            || racingCreatures.get(i).getX() > racingCreatures.get(maxIndex2).getX()) {
                                        maxIndex2 = i;
                                    }
                                }
                            }

                            if (winCreatures.size() < RacingStage.roInstance.getRacingContainer()
                                    .getMinRewardPlace()) {
                                racingCreatures.get(maxIndex).isAdded = true;
                                winCreatures.add(racingCreatures.get(maxIndex));
                                racingCreatures.get(maxIndex).setFinishFlag(true);
                            }

                            if (maxIndex2 != -1 && winCreatures.size() < RacingStage.roInstance.getRacingContainer()
                                    .getMinRewardPlace()) {
                                winCreatures.add(racingCreatures.get(maxIndex2));
                                racingCreatures.get(maxIndex2).isAdded = true;
                                racingCreatures.get(maxIndex2).setFinishFlag(true);
                            }
                        }
                    }
                }

                // Finished computer racers coast: speed decays by its own share each frame until
                // the stop point, for example 400 to about 393.3 at delta 1/60. Negative speed is
                // clamped to 0.
                if (!getCreatureData().equals(RacingManager.$().getRacingCreature().getCreatureData())) {

                    if (walkSpeed > 0) {
                        if (!reachedStopPoint) {
                            walkSpeed -= walkSpeed * delta;
                            animatedActor.setAnimationRate(walkSpeed / 100f);
                        }
                    }

                    if (walkSpeed < 0) {
                        walkSpeed = 0;
                    }

                    // Happens once: on reaching the stop point or dropping to speed 20 or below,
                    // the racer drops its particles, starts the idle animation and stops. Setting
                    // inPreparingForRace also blocks any further jump.
                    if (!randomAnimFlag) {
                        if (reachedStopPoint || walkSpeed <= 20) {
                            randomAnimFlag = true;
                            particleActor.remove();

                            animatedActor.setAnimationRate(1);
                            getCreatureData().inPreparingForRace = true;
                            startRandomanimation();

                            walkSpeed = 0;
                        }
                    }

                    // At speed 0 this moves the racer left by the background speed each frame.
                    moveBy(walkSpeed * delta - Math.abs(RacingStage.roInstance.getRacingContainer().getBgSpeed()),
                            0);
                }
            }

        }

        super.act(delta);
    }

    /**
     * Attaches water spray in a "Fish" world and dust elsewhere, replacing the current actor. It
     * is inserted before animActorGroup so it draws behind the creature.
     */
    private void checkForSwim()
    {
        if (particleActor != null)
        {
            if (curWorldType.equalsIgnoreCase("Fish")) {
                particleActor.remove();
                particleActor = waterActor;
                addActorBefore(animActorGroup, particleActor);
            } else {
                particleActor.remove();
                particleActor = dustActor;
                addActorBefore(animActorGroup, particleActor);
            }
        }
    }

    /**
     * Frees both particle effects from addParticle; nulling them lets a repeated call skip them.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (dustEffect != null) {
            dustEffect.dispose();
            dustEffect = null;
        }
        if (waterEffect != null) {
            waterEffect.dispose();
            waterEffect = null;
        }
    }

    public boolean getBlockJumping()
    {
        return blockJumping;
    }

    /**
     * The value computed in the most recent act.
     */
    public float getAnimationRate()
    {
        return animationRate;
    }
}
