/*
 * Places a creature inside a habitat building and keeps it moving there through an endless chain
 * of walk, swim, fly and random-clip actions. setHabitatActor decides which movement modes the
 * creature may use by matching the habitat's subtypes against the creature's types. It then calls
 * initPosition to pick a start point and initAnimatedActor to build the Spine actor and start the
 * first movement. callActionMethod is the single dispatcher: each movement ends in a callback that
 * picks the next action and calls it again, sharing curAnimType and flyingCount across those
 * callbacks. A pulsing shrine sign drawn behind the creature marks mid and high upgrade levels.
 */
package com.calnoria.olympusgame.actor.creature;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.SpineAnimatedActor;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

public class HabitatCreature extends Creature {

    /**
     * Action codes for callActionMethod; the random draws rely on their being consecutive, so
     * random(ANIM_WALK_OR_SWIM, ANIM_FLYING) yields 1 or 2 and random(ANIM_WALK_OR_SWIM,
     * ANIM_RANDOM) yields 1, 2 or 3.
     */
    public static final int ANIM_WALK_OR_SWIM = 1;
    public static final int ANIM_FLYING = 2;
    public static final int ANIM_RANDOM = 3;
    public boolean canUpgrade;

    /**
     * Keys of creatureData.animModes, and also the strings compared against habitat subtypes and
     * creature types in setHabitatActor.
     */
    public static final String TYPE_WALK = "walk";
    public static final String TYPE_FLY = "fly";
    public static final String TYPE_SWIM = "swim";

    /**
     * Inclusive bounds for the integer random height used when no walk points exist and for every
     * flight.
     */
    public static final int MIN_FLAYING_Y = 150;
    public static final int MAX_FLAYING_Y = 200;
    private Image shrineSign;
    /**
     * Holds the x of the first point of the line chosen by initPosition, walk1.x or walk3.x;
     * startWalkOrSwim compares it with walk1.x to pick its segment, so if walk3.x equals walk1.x
     * the second line is never walked.
     */
    private float walkLine;
    private final int GIVING_MONEY_RATE = 60;
    public float earningMoneyUnit = 0;

    /**
     * Horizontal speed in stage units per second for walking, swimming and the level part of
     * flights; 15 means a 150-unit move takes 10 seconds.
     */
    private int walkSpeed;
    /**
     * Counts completed flights across callbacks; startFly resets it once it has reached
     * MAX_FLYING_COUNT.
     */
    private int flyingCount;
    private final int MAX_FLYING_COUNT = 3;

    protected HabitatActor habitatActor;
    /**
     * Wraps the Spine actor so the shrine sign can be inserted before it in this group's child
     * order and so drawn behind it.
     */
    protected Group animActorGroup;

    /**
     * Last dispatched action code; the flight callback reuses it when it chains another flight.
     */
    protected int curAnimType;

    public HabitatCreature(GameStage gameStage, CreatureData data) {
        super(gameStage, data);

        habitatActor = null;
        animActorGroup = null;
        walkSpeed = 15;
        flyingCount = 0;
        updateEarningMoneyUnit();
    }

    /**
     * Unlike the other constructor, earningMoneyUnit is not computed here and stays 0 until
     * updateEarningMoneyUnit is called.
     */
    public HabitatCreature(GameStage gameStage, ShopBirdData creature) {
        super(gameStage, creature);
        habitatActor = null;
        animActorGroup = null;
        walkSpeed = 15;
        flyingCount = 0;
    }

    public void setWalkLine(float walkLine) {
        this.walkLine = walkLine;
    }

    public float getWalkLine() {
        return walkLine;
    }

    public void updateEarningMoneyUnit(){
        // The float cast keeps fractions: upgradeEarningCoin 120 gives 120 / 60 = 2.0, and 30
        // gives 0.5 rather than the 0 that integer division would give.
        earningMoneyUnit = creatureData.upgradeEarningCoin / (float) GIVING_MONEY_RATE;
    }

    public void addShrineSign() {
        // Any previous sign is discarded with its endless tween, so calling this again after an
        // upgrade replaces the sign instead of stacking a second one.
        if (shrineSign != null) {
            IsoGame.$().tweenManager.killTarget(shrineSign);
            shrineSign.remove();
            shrineSign = null;
        }
        // Levels in (min, avg] get the plain sign and levels in (avg, max] the raised one; at or
        // below min, or above max, no sign is made and nothing is added.
        if (creatureData.upgradeLevel > UserDataManager.$().userData.configData.creatureUpgradeLevelMin && creatureData.upgradeLevel <= UserDataManager.$().userData.configData.creatureUpgradeLevelAvg) {
            shrineSign = new Image(GameScreen.uiStage.frismoSkin, "shrineSign");
        } else if (creatureData.upgradeLevel > UserDataManager.$().userData.configData.creatureUpgradeLevelAvg && creatureData.upgradeLevel <= UserDataManager.$().userData.configData.creatureUpgradeLevelMax) {
            shrineSign = new Image(GameScreen.uiStage.frismoSkin, "shrineSignUp");
        }

        if (shrineSign != null) {
            shrineSign.setTouchable(Touchable.disabled);
            shrineSign.setOrigin(shrineSign.getWidth() / 2, shrineSign.getHeight() / 2);
            shrineSign.setX(-shrineSign.getWidth() / 2.5f);
            // Starts stretched 10 by 6; the tween below adds 2 and 1 relative to that, pulsing
            // between 10x6 and 12x7 forever with a 0.3 second pause per repeat.
            shrineSign.setScale(10, 6);
            // Needs animActorGroup already added to this group, which initAnimatedActor ensures by
            // building it before calling this method.
            addActorBefore(animActorGroup, shrineSign);
            Tween.to(shrineSign, ActorAccessor.SCALE, 0.3f).targetRelative(2, 1).repeatYoyo(-1, 0.3f).start(IsoGame.$().tweenManager);
        }
    }

    public void showShrineSign() {
        if (shrineSign != null) {
            shrineSign.setVisible(true);
        }
    }

    public void hideShrineSign() {
        if (shrineSign != null) {
            shrineSign.setVisible(false);
        }
    }

    public void setHabitatActor(HabitatActor habitatActor) {
        // All three known modes are cleared first so a creature moved to a new habitat keeps no
        // mode from the old one.
        creatureData.animModes.put(TYPE_WALK, false);
        creatureData.animModes.put(TYPE_FLY, false);
        creatureData.animModes.put(TYPE_SWIM, false);

        this.habitatActor = habitatActor;
        // Each habitat subtype becomes an animModes key, set true only when the creature's type
        // list holds the same string; subtypes other than walk, fly or swim are stored too but
        // nothing here reads them.
        for (int i = 0; i < this.habitatActor.itemData.subType.size(); i++) {
            boolean modeFlag = false;

            for (int j = 0; j < creatureData.type.size(); j++) {
                if (this.habitatActor.itemData.subType.get(i).equals(creatureData.type.get(j))) {
                    modeFlag = true;
                    break;
                }
            }
            creatureData.animModes.put(habitatActor.itemData.subType.get(i), modeFlag);
        }
        // Position is set before the animated actor is built, because building it starts the first
        // movement from the current x and y.
        initPosition();
        initAnimatedActor(true);
    }

    public void initPosition() {
        // Without all four walk points the creature starts at x 0 at a flying height.
        if (habitatActor.walk1 == null || habitatActor.walk2 == null || habitatActor.walk3 == null || habitatActor.walk4 == null) {
            setX(0);
            setY(MathUtils.random(MIN_FLAYING_Y, MAX_FLAYING_Y));
        } else {
            // When walk3.x equals Float.MIN_VALUE, only the walk1 to walk2 line is used and either
            // end is picked with even odds.
            if (habitatActor.walk3.x == Float.MIN_VALUE) {
                if (MathUtils.random(0, 1) == 1) {
                    setX(habitatActor.walk1.x);
                    setY(habitatActor.walk1.y);
                } else {
                    setX(habitatActor.walk2.x);
                    setY(habitatActor.walk2.y);
                }
                setWalkLine(habitatActor.walk1.x);
            } else {
                // Otherwise one of the two lines is chosen with even odds and then one of its
                // ends, giving each of the four points a one in four chance.
                if (MathUtils.random(0, 1) == 1) {
                    if (MathUtils.random(0, 1) == 1) {
                        setX(habitatActor.walk1.x);
                        setY(habitatActor.walk1.y);
                    } else {
                        setX(habitatActor.walk2.x);
                        setY(habitatActor.walk2.y);
                    }
                    setWalkLine(habitatActor.walk1.x);
                } else {
                    if (MathUtils.random(0, 1) == 1) {
                        setX(habitatActor.walk3.x);
                        setY(habitatActor.walk3.y);
                    } else {
                        setX(habitatActor.walk4.x);
                        setY(habitatActor.walk4.y);
                    }
                    setWalkLine(habitatActor.walk3.x);
                }
            }
        }
    }

    public void initAnimatedActor(boolean addShrineSign) {
        // The atlas is looked up with the creature color as a string key.
        TextureAtlas textureAtlas = GameScreen.roInstance.birdsTextureAtlases.get(String.valueOf(creatureData.color));
        animatedActor = new SpineAnimatedActor(this.jsonPath, textureAtlas, creatureData.fromEmbed, creatureData.animModes.get(TYPE_WALK), creatureData.animModes.get(TYPE_FLY), creatureData.animModes.get(TYPE_SWIM));
        animActorGroup = new Group();
        animActorGroup.addActor(animatedActor);

        addActor(animActorGroup);
        // Unboxing these Boolean values needs all three keys present, as setHabitatActor
        // guarantees, since a missing key throws a NullPointerException; walk wins over fly and
        // fly over swim when several are true.
        if (creatureData.animModes.get(TYPE_WALK) == true) {
            animatedActor.setMode("earth-");
            callActionMethod(ANIM_WALK_OR_SWIM);
        } else if (creatureData.animModes.get(TYPE_FLY) == true) {
            animatedActor.setMode("air-");
            callActionMethod(ANIM_FLYING);
        } else if (creatureData.animModes.get(TYPE_SWIM) == true) {
            animatedActor.setMode("water-");
            callActionMethod(ANIM_WALK_OR_SWIM);
        }

        // age 3 is the adult stage
        if (creatureData.age == CreatureData.ADULT) {
            animatedActor.setSkin("adult");
            setScale(creatureData.scale);
        } else {
            // Non-adults are drawn at 70 percent, so a creatureData.scale of 1.0 gives 0.7.
            setScale(creatureData.scale * 0.7f);
        }

        if (addShrineSign)
            addShrineSign();
    }

    public HabitatActor getHabitatActor() {
        return habitatActor;
    }

    /**
     * Walk-or-swim and flying fall back to each other when the creature lacks the mode, which
     * assumes at least one of walk, swim or fly is true.
     */
    public void callActionMethod(int type) {
        switch (type) {
            case ANIM_RANDOM:
                curAnimType = ANIM_RANDOM;
                startRandomanimation();
                break;
            case ANIM_WALK_OR_SWIM:
                curAnimType = ANIM_WALK_OR_SWIM;
                if (creatureData.animModes.get(TYPE_WALK) == true) {
                    animatedActor.setMode("earth-");
                    startWalkOrSwim();
                } else if (creatureData.animModes.get(TYPE_SWIM) == true) {
                    animatedActor.setMode("water-");
                    startWalkOrSwim();
                } else {
                    callActionMethod(ANIM_FLYING);
                }
                break;
            case ANIM_FLYING:
                curAnimType = ANIM_FLYING;
                if (creatureData.animModes.get(TYPE_FLY) == true) {
                    // Only a ground or water mode is switched; any other current mode is left as
                    // it is.
                    if (animatedActor.getMode().equals("earth-") || animatedActor.getMode().equals("water-")) {
                        animatedActor.setMode("air-");
                    }
                    startFly();
                } else {
                    callActionMethod(ANIM_WALK_OR_SWIM);
                }
                break;
            default:
                break;
        }
    }

    public void startRandomanimation() {
        // Plays one of the actor's random clips, numbered 1 to getRandomCount, and on completion
        // picks walk-or-swim or flying with even odds; with no clips it picks at once, and neither
        // branch ever picks ANIM_RANDOM again.
        if (animatedActor.getRandomCount() > 0) {
            int randomAnim = MathUtils.random(1, animatedActor.getRandomCount());
            animatedActor.animationListener = new SpineAnimatedActor.animationComleteListener() {
                @Override
                public void onComplete(SpineAnimatedActor spineAnimatedActor) {
                    curAnimType = MathUtils.random(ANIM_WALK_OR_SWIM, ANIM_FLYING);
                    callActionMethod(curAnimType);
                }
            };
            animatedActor.playRandomAnimation(randomAnim, false);
        } else {
            curAnimType = MathUtils.random(ANIM_WALK_OR_SWIM, ANIM_FLYING);
            callActionMethod(curAnimType);
        }
    }

    public void startWalkOrSwim() {
        // Clearing the listener keeps a pending random-clip completion from starting a second
        // movement chain alongside this one.
        animatedActor.animationListener = null;
        if (creatureData.inStage) {
            float toX = 0;
            float toY = 0;
            // Target x and y are drawn independently between the ends of the current line, so the
            // creature lands somewhere in the box they span, not necessarily on the segment.
            if (walkLine == habitatActor.walk1.x) {
                toX = MathUtils.random(habitatActor.walk1.x, habitatActor.walk2.x);
                toY = MathUtils.random(habitatActor.walk1.y, habitatActor.walk2.y);
            } else {
                toX = MathUtils.random(habitatActor.walk3.x, habitatActor.walk4.x);
                toY = MathUtils.random(habitatActor.walk3.y, habitatActor.walk4.y);
            }

            animatedActor.playMoveAnimation();
            // Direction 4 is used when moving toward larger x, and 3 otherwise, including when toX
            // equals the current x.
            if (getX() < toX) {
                animatedActor.setDirection(4);
            } else {
                animatedActor.setDirection(3);
            }

            // Duration depends only on horizontal distance: from x 40 to 190 takes 150 / 15 = 10
            // seconds, while a move with no change in x finishes at once. On arrival the next
            // action is walk-or-swim, flying or random with even odds.
            addAction(Actions.sequence(Actions.moveTo(toX, toY, Math.abs((getX() - toX) / walkSpeed)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    curAnimType = MathUtils.random(ANIM_WALK_OR_SWIM, ANIM_RANDOM);
                    callActionMethod(curAnimType);
                }
            })));
        } else {
            // Off stage the chain goes on only while preparing for a race, through a random clip;
            // otherwise it stops here.
            if (creatureData.inPreparingForRace) {
                callActionMethod(ANIM_RANDOM);
            }
        }
    }

    public void startFly() {
        animatedActor.animationListener = null;
        if (creatureData.inStage) {
            // The target x is an integer draw across the habitat's animated width, shifted 10
            // units right.
            float toX = MathUtils.random(0, habitatActor.getItemAnimatedActor().getWidth());
            toX+=10;
            animatedActor.playMoveAnimation();
            float y = MathUtils.random(MIN_FLAYING_Y, MAX_FLAYING_Y);
            if (getX() < toX) {
                animatedActor.setDirection(4);
            } else {
                animatedActor.setDirection(3);
            }

            // The first tween spends 10 seconds changing only the height at the current x; the
            // second then flies level to toX, taking for example 100 / 15 ≈ 6.7 seconds for a
            // 100-unit gap, with both using getX() as read when the timeline is built.
            Timeline.createSequence().push(Tween.to(this, ActorAccessor.XY, 10f).target(getX(), y))
                    .push(Tween.to(this, ActorAccessor.XY, Math.abs(getX() - toX) / walkSpeed).target(toX, y).ease(Linear.INOUT)).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    // The counter is checked before it is incremented, so flights that complete
                    // with counts 0, 1 and 2 each chain straight into another flight, and the next
                    // one resets it and picks a new action.
                    if (flyingCount >= MAX_FLYING_COUNT) {
                        flyingCount = 0;
                        curAnimType = MathUtils.random(ANIM_WALK_OR_SWIM, ANIM_RANDOM);
                        // A walk-or-swim pick first glides the creature for 6 seconds to walk1
                        // before dispatching. A random pick, or walk-or-swim for a creature that
                        // can only fly, is dispatched directly, and the latter falls back to
                        // flying in callActionMethod.
                        if (curAnimType == ANIM_WALK_OR_SWIM && (creatureData.animModes.get(TYPE_WALK) == true || creatureData.animModes.get(TYPE_SWIM) == true)) {
                            if (getX() < habitatActor.walk1.x) {
                                animatedActor.setDirection(4);
                            } else {
                                animatedActor.setDirection(3);
                            }
                            Tween.to(HabitatCreature.this, ActorAccessor.XY, 6).ease(Linear.INOUT).target(habitatActor.walk1.x, habitatActor.walk1.y).setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    callActionMethod(curAnimType);
                                }
                            }).start(IsoGame.$().tweenManager);
                        } else {
                            callActionMethod(curAnimType);
                        }
                    } else {
                        flyingCount++;
                        callActionMethod(curAnimType);
                    }
                }
            }).start(IsoGame.$().tweenManager);
        } else {
            // Off stage a flying creature always moves on to a random clip, unlike
            // startWalkOrSwim, which goes on only while preparing for a race.
            callActionMethod(ANIM_RANDOM);
        }
    }

    @Override
    public void act(float delta) {
        // Per-frame updates go through Creature.superAct instead of super.act.
        super.superAct(delta);
    }

    @Override
    public void removeFromHabitat() {
        if (habitatActor != null) {
            // Detaches the creature from both the habitat's creature list and its actor tree, so
            // the habitat neither tracks nor draws it.
            habitatActor.getHabitatCreatureList().remove(this);
            habitatActor.removeActor(this);
        }
        if (shrineSign != null) {
            // The sign's yoyo tween repeats forever, so it is killed explicitly, while the sign
            // itself leaves the stage as a child of this group.
            IsoGame.$().tweenManager.killTarget(shrineSign);
        }
    }
}
