/*
 * Sets up and starts a race. A lazily created singleton picks random eligible creatures from the
 * main game stage and builds racing creatures from their cloned data. It adds the user's creature
 * and sorts them into lanes on the racing stage, then swaps the farm music for the racing theme.
 * Racers loop random idle animations until the countdown hint completes. Its listener then sets
 * canMove, read through getCanMove, and switches every racer to its move animation.
 * setRacingCreature must be called before loadRacingCreatures, because the user's creature is
 * appended and placed with the others.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.SpineAnimatedActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.RacingCreature;
import com.calnoria.olympusgame.actor.ui.TextHintActor;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.scene.RacingStage;
import com.calnoria.olympusgame.screen.GameScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RacingManager
{
    /**
     * Shared instance: built on the first call to $(), replaced by setInstance, and cleared by
     * setInstanceNull, so the next $() makes a fresh manager whose canMove is false again.
     */
    private static RacingManager instance;

    /**
     * loadRacingCreatures adds this many randomly chosen opponents to the container, then the
     * user's creature.
     */
    public static int RACING_CREATURES_CNT = 4;

    private RacingCreature userRacingCreature;

    public static final String ACTION_RACE_START = "race_start";
    public static final String ACTION_RACE_END = "race_end";

    public static final String ACTION_WON_1 = "won_1";
    public static final String ACTION_WON_2 = "won_2";
    public static final String ACTION_WON_3 = "won_3";

    private final float creatureWidth = 0;
    /**
     * Vertical step between lanes; each lane sits this far below the previous one.
     */
    private final float creatureHegiht = 45;

    public final float heightInterval = 25;

    private TextHintActor hintActor;

    /**
     * Stays false until the countdown listener fires; a new manager starts false.
     */
    private boolean canMove = false;

    public static final float MAX_PERFECT_RANGE = 97.2f;
    public static final float MIN_PERFECT_RANGE = 38.8f;

    public static final float MAX_GOOD_RANGE = 155.2f;
    public static final float MIN_GOOD_RANGE = 9.6f;

    public RacingManager()
    {
    }

    public static RacingManager $()
    {
        if (instance == null)
            instance = new RacingManager();
        return instance;
    }

    public static void setInstanceNull()
    {
        instance = null;
    }

    /**
     * The flag is set on the creature itself, so it stays marked however it is later reached.
     */
    public void setRacingCreature(RacingCreature racingCreature)
    {
        this.userRacingCreature = racingCreature;
        this.userRacingCreature.isUserCreature = true;
    }

    public RacingCreature getRacingCreature()
    {
        return this.userRacingCreature;
    }

    public void loadRacingCreatures()
    {
        boolean racingIndexFlag = false;
        // Reference y for the lanes: half the stage height, minus one lane step, plus 12.5. For a
        // 480-high stage that is 240 - 45 + 12.5 = 207.5.
        float y = (RacingStage.roInstance.getHeight()) / 2 - getCreatureHegiht() + 12.5f;

        ArrayList<Creature> creaturesList = new ArrayList<>();
        for (Creature cr : GameStage.roInstance.getCreatures())
        {
            if (cr.getCreatureData().age == CreatureData.ADULT)
            {
                // Starts at 2 and drops to 1 at the first gene whose name is not one of the eight
                // listed (ignoring case); the break stops the scan there. Only creatures whose
                // genes are all listed remain at 2.
                int geneMatches = 2;
                for (int id : cr.getCreatureData().creatureGeneList)
                {
                    if (!UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("human") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("fish") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("horse") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("bull") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("royal") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("titan") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("nature") &&
                            !UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("goat"))
                    {
                        geneMatches--;
                        break;
                    }
                }
                if (geneMatches == 2)
                {
                    // A creature whose single gene is fish is excluded, but fish combined with
                    // another listed gene is kept.
                    if (!(cr.getCreatureData().creatureGeneList.size() == 1 && UserDataManager.$().userData.getCreatureGeneById(cr.getCreatureData().creatureGeneList.get(0)).equalsIgnoreCase("fish")))
                    {
                        creaturesList.add(cr);
                    }
                }

            }
        }

        ArrayList<RacingCreature> racingCreatures = RacingStage.roInstance.getRacingContainer().getRacingCreatures();

        for (int i = 0; i < RACING_CREATURES_CNT; i++)
        {
            // MathUtils.random with ints includes both bounds, so every candidate can be drawn,
            // and one creature may be drawn more than once. The candidate list must hold at least
            // one creature here.
            int randomIndex = MathUtils.random(0, creaturesList.size() - 1);
            RacingCreature racingCreature = new RacingCreature(GameStage.roInstance, creaturesList.get(randomIndex).getCreatureData().clone());
            if (!racingIndexFlag)
            {
                // Opponents get indices i + 1 until a new racer already reports i + 1. From that
                // racer on, every one takes i + 2. Example: if the racer at i = 1 already reports
                // 2, the indices become 1, 3, 4, 5.
                if (i + 1 != racingCreature.getRacingIndex())
                {
                    racingCreature.setRacingIndex(i + 1);
                }
                else
                {
                    racingIndexFlag = true;
                }
            }
            if (racingIndexFlag)
            {
                racingCreature.setRacingIndex(i + 2);
            }
            racingCreatures.add(racingCreature);

        }

        racingCreatures.add(userRacingCreature);

        // Orders racers by racing index from highest to lowest, so the highest index takes
        // position 0, the top lane.
        Collections.sort(racingCreatures, new Comparator<RacingCreature>()
        {
            @Override
            public int compare(RacingCreature c1, RacingCreature c2)
            {
                if (c1.getRacingIndex() <= c2.getRacingIndex())
                    return 1;
                else
                    return -1;
            }
        });

        final int interval = 5;

        for (int i = 0; i < racingCreatures.size(); i++)
        {
            // Each lane shifts 5 right and 45 down from the one before. With y = 207.5, lane 0 is
            // at 182.5 and lane 2 at 207.5 - (90 + 25) = 92.5.
            racingCreatures.get(i).setX(i * interval + RacingStage.roInstance.getWidth() / 2 - racingCreatures.get(i).getWidth() / 2);
            racingCreatures.get(i).setY(y - (getCreatureHegiht() * i + heightInterval));
            racingCreatures.get(i).setBaseY(racingCreatures.get(i).getY());
            // The mode flags are set before initAnimatedActor, so the actor it builds sees walk on
            // and fly and swim off.
            racingCreatures.get(i).getCreatureData().animModes.put("fly", false);
            racingCreatures.get(i).getCreatureData().animModes.put("swim", false);
            racingCreatures.get(i).getCreatureData().animModes.put("walk", true);
            racingCreatures.get(i).initAnimatedActor(true);
            RacingStage.roInstance.getRacingContainer().addActor(racingCreatures.get(i));

            // The skeleton's own shadow slot is hidden first; setShadow runs only after that.
            hideCreatureShadow(racingCreatures.get(i));
            racingCreatures.get(i).setShadow();

            racingCreatures.get(i).getAnimatedActor().playRandomAnimation(2, false);
            // Idle loop: each completed animation starts another random one, until the countdown
            // listener replaces this listener.
            racingCreatures.get(i).getAnimatedActor().animationListener = new SpineAnimatedActor.animationComleteListener()
            {
                @Override
                public void onComplete(SpineAnimatedActor actor)
                {
                    actor.playRandomAnimation(2, false);
                }
            };
        }
        LoadingManager.getInstance().hideLoading();
        IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Racing","race_start","race_start", 1L);
        // The farm track is stopped before the racing track starts looping, so the two never
        // overlap.
        SoundManager.stop(GameScreen.roInstance.music);
        SoundManager.$().play(GameScreen.roInstance.racingMusic, true);
        RacingStage.roInstance.getRacingContainer().initUnderLayer();


        // The countdown hint; its completeListener is the only place that sets canMove and starts
        // the racers moving.
        hintActor = new TextHintActor(RacingStage.roInstance);
        hintActor.completeListener = new EventListener()
        {
            @Override
            public boolean handle(Event event)
            {
                canMove = true;
                for (int i = 0; i < RacingStage.roInstance.getRacingContainer().getRacingCreatures().size(); i++)
                {
                    SoundManager.$().play(GameScreen.roInstance.tgdinMusic, true);
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).getCreatureData().inPreparingForRace = false;
                    // Every racer starts in the container's firstGene world.
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).curWorldType = RacingStage.roInstance.getRacingContainer().firstGene;
                    // Resetting to the setup pose clears the idle pose before the "earth-" move
                    // animation starts.
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).getAnimatedActor().getSkeleton().setToSetupPose();
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).getAnimatedActor().setMode("earth-");
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).getAnimatedActor().playMoveAnimation();
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).addParticle();
                    // Replaces the idle listener, so from here on each completion restarts the
                    // move animation in "earth-" mode.
                    RacingStage.roInstance.getRacingContainer().getRacingCreatures().get(i).getAnimatedActor().animationListener = new SpineAnimatedActor.animationComleteListener()
                    {
                        @Override
                        public void onComplete(SpineAnimatedActor actor)
                        {
                            actor.setMode("earth-");
                            actor.playMoveAnimation();

                        }
                    };
                }


                return true;
            }
        };

        hintActor.addText("Prepare to Race", "simple", "center");
        hintActor.addText("5", "dountdown", "center");
    }

    /**
     * Finds the slot named "shadow", or failing that the first slot whose current attachment has
     * that name (ignoring case). It hides that slot in the slot and bone setup data (alpha 0, no
     * attachment, bone scale 0) and in the live slot. setToSetupPose then reapplies the changed
     * setup data, so later resets to the setup pose keep the shadow hidden. If no slot matches,
     * nothing changes.
     */
    private void hideCreatureShadow(RacingCreature creature)
    {
        String name = "shadow";
        Skeleton skel = creature.getAnimatedActor().getSkeleton();
        Slot slot = skel.findSlot(name);
        if (slot == null)
        {
            // Fall back to finding the slot by its attachment name
            for (Slot sl : skel.getSlots())
            {
                if (sl.getAttachment() != null)
                {
                    String attName = sl.getAttachment().getName();
                    if (attName.equalsIgnoreCase(name))
                    {
                        slot = sl;
                        break;
                    }
                }
            }
        }

        if (slot != null)
        {
            slot.getData().getColor().a = 0;

            slot.getData().setAttachmentName(null);
            slot.getBone().getData().setScaleX(0);
            slot.getBone().getData().setScaleY(0);

            slot.getColor().a = 0;
            slot.setAttachment(null);

            skel.setToSetupPose();
        }
    }

    public boolean getCanMove()
    {
        return canMove;
    }

    /**
     * An instance method that replaces the shared static instance, not just this object.
     */
    public void setInstance(RacingManager object)
    {
        instance = object;
    }

    /**
     * Unlike $(), this never creates a manager and returns null if none exists.
     */
    public static RacingManager getInstance()
    {
        return instance;
    }

    public float getCreatureHegiht()
    {
        return creatureHegiht;
    }

    public float getCreatureWidth()
    {
        return creatureWidth;
    }

    public TextHintActor getHintActor()
    {
        return hintActor;
    }

	/**
	 * Clears the listener first so the countdown can no longer set canMove or start the racers,
	 * then stops the hint's timer. It does nothing before loadRacingCreatures has created the
	 * hint.
	 */
	public void removeTimers() 
	{
		if(hintActor!=null)
		{
			hintActor.completeListener = null;
			hintActor.removeTimer();
		}
		
	}
}
