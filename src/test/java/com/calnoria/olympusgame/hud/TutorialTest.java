/*
 * Plays the tutorial from the daily prize through the goals button, the farm, the crops button,
 * the first crop cell and OK, checking the texts shown and the step number PreferenceManager
 * keeps, then starts again so NextStart can check that the step shown comes from that saved
 * number.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.dialog.FarmContractDialog;
import com.calnoria.olympusgame.dialog.TutorialView;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Test;

/** The first-session tutorial of gfx/xml/tutorial.xml, step by step, and resumed at the next start. */
public class TutorialTest extends HudTest {

    @Test
    public void stepByStepAndResumed() throws Exception {
        claimDailyPrize();
        assertNotNull(first(TutorialView.class));
        assertNotNull(label("Welcome to your island!"));
        assertNotNull(label("Tap the goals button to see what to do first."));

        // The next step's title comes in with the panel, which slides in from out of view.
        TutorialView view = first(TutorialView.class);
        Label title = field(view, "title");
        tapSeen(GameStage.roInstance.menuControlsGroup.getButtonByType(31));
        host.waitUntil(() -> title.textEquals("Grow some food"), 300);
        // Right after the title changes the panel is still left of its place, so its slide has
        // begun; the next wait sees it arrive at x 0.
        assertTrue(view.getX() < 0);
        host.waitUntil(() -> view.getX() == 0, 300);
        assertNotNull(label("Grow some food"));
        // The step number is stored as soon as the first step is done, before any further tap.
        assertEquals(1, PreferenceManager.$().getTutorialStep());
        // After Back the tutorial's prompt moves on to the farm.
        host.back();
        assertNotNull(label("Tap your Wheat Farm."));

        // The farm is scrolled into view first so the tap lands on the visible actor.
        bringIntoView(wheatFarm().getItemAnimatedActor());
        tapSeen(wheatFarm().getItemAnimatedActor());
        assertNotNull(label("Tap the crops button."));
        // await polls until the button exists, since the menu is built only after the farm tap.
        tapSeen(await(() -> GameStage.roInstance.menuControlsGroup.getButtonByType(28)));
        assertNotNull(label("Pick a crop to plant."));
        tapSeen(await(() -> FarmContractDialog.getFirstCell()).getActor());
        tapSeen(label(text("ok")));
        assertNotNull(label("Harvest your crop"));
        // Step 2 is what the next start reads back.
        assertEquals(2, PreferenceManager.$().getTutorialStep());

        startAgain(NextStart.class);
    }

    /** The next start shows the step the tutorial was left at. */
    public static class NextStart extends LaterStart {
        @Test
        public void resumesAtTheSavedStep() throws Exception {
            assertNotNull(label("Harvest your crop"));
            assertNotNull(label("When the crop is ripe, tap the farm to harvest it."));
        }
    }

    /**
     * Returns the first map item whose id is "201", or null when none has it; it is looked up anew
     * at each call.
     */
    private static ItemActor wheatFarm() {
        for (ItemActor item : GameStage.roInstance.mItems) if ("201".equals(item.itemData.itemId)) return item;
        return null;
    }
}
