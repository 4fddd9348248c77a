/*
 * Shows an egg as a group holding its animated sprite and, while hatching, a small progress bar.
 * setCreatureData must be called before setProgressBar, which reads the creature's remaining
 * seconds, schedules a hatch notification and adds the bar. About once a second act sets the bar
 * from the creature's remaining seconds. Once progress equals eggPeriod, it removes the bar and
 * zeroes the remaining time. If the stage's nursery still lists this egg, it then asks the nursery
 * to start the ready animation.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.scene.GameStage;

public class EggActor extends Group {

    private CreatureData creatureData;

    /**
     * Seconds gathered since the bar was last updated; reset after each update.
     */
    private float deltaSum = 0;

    private boolean isProgressBarShown = false;

    public ProgressBarActor progressBar;

    private EggItemAnimatedActor itemLayerAnimatedActor = null;

    private GameStage stage;

    /**
     * Copied from the stage's dsf at construction; the bar's width and x margin are multiplied by
     * it.
     */
    private float dsf;


    public EggActor(GameStage stage, EggItemAnimatedActor itemLayerAnimatedActor) {
        this.stage = stage;
        this.itemLayerAnimatedActor = itemLayerAnimatedActor;
        addActor(itemLayerAnimatedActor);
        dsf = stage.dsf;
    }

    public void setProgressBar() {
        // No bar or notification when no time remains or when eggHatchSpeedUp is set.
        if (creatureData.ageChangeTimeSeconds != 0 && !creatureData.eggHatchSpeedUp) {
            IsoGame.$().crossPlatformManager.getNotificationSenderInstance()
                    .setupKindergartenNotification(creatureData.ageChangeTimeSeconds, creatureData.title);

            progressBar = new ProgressBarActor(stage, "progressbar-small", false);
            progressBar.setWidth(50 * dsf);
            // Puts the bar at the sprite's scaled trimmed-image offset, plus a 12-unit margin
            // times dsf.
            progressBar.setX(itemLayerAnimatedActor.offsetX * itemLayerAnimatedActor.getScaleX() + 12 * dsf);
            progressBar.setY(itemLayerAnimatedActor.offsetY * itemLayerAnimatedActor.getScaleY());
            // The first update in act replaces these starting values with ones based on eggPeriod.
            progressBar
                    .setProgress(0f, 0, creatureData.ageChangeTimeSeconds);
            addActor(progressBar);

            isProgressBarShown = true;
        }
    }

    public void removeProgresBar() {
        if (progressBar != null) {
            progressBar.remove();
            progressBar = null;
        }
        // Cleared even when no bar exists, which stops act from counting time.
        isProgressBarShown = false;
    }

    public void setCreatureData(CreatureData creatureData) {
        this.creatureData = creatureData;
    }

    public CreatureData getCreatureData() {
        return creatureData;
    }

    public void setItemLayerAnimatedActor(EggItemAnimatedActor itemLayerAnimatedActor) {
        this.itemLayerAnimatedActor = itemLayerAnimatedActor;
    }

    public EggItemAnimatedActor getItemLayerAnimatedActor() {
        return itemLayerAnimatedActor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isProgressBarShown) {
            deltaSum += delta;
            if (deltaSum >= 1.0f) {
                // Progress is set below to eggPeriod minus the remaining seconds, so it reaches
                // eggPeriod when nothing remains; eggPeriod 60 with 15 seconds left gives 45.
                if (progressBar.getProgress() == creatureData.eggPeriod) {
                    removeProgresBar();
                    creatureData.ageChangeTimeSeconds = 0;
                    // The ready animation starts only if the nursery list still holds this very
                    // actor, since Actor does not override equals.
                    for (int i = 0; i < stage.getNurseryActor().getEggActors().size(); i++)
                        if (stage.getNurseryActor().getEggActors().get(i).equals(this)) {
                            stage.getNurseryActor().startReadyAnimation(this);
                            return;
                        }

                } else {
                    progressBar.setProgress(creatureData.eggPeriod - creatureData.ageChangeTimeSeconds,
                            0, creatureData.eggPeriod);

                    // Reset only here; after removal isProgressBarShown is false, so the sum is no
                    // longer read.
                    deltaSum = 0;
                }
            }
        }
    }
}
