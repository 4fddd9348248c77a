/*
 * Follows the Wheat Farm goal from the HUD's goals button, through its "go to" into the shop, to
 * the goal's completion and claim. Along the way it checks the achievements, the goals kept in the
 * local database, the goals list and the server's state. The helper goal gives the live object
 * from GoalManager. The helper stored reads the copy the database adapter keeps, so a status is
 * checked as saved and not just as held in memory. Menu buttons are taken by their type number and
 * awaited, because they slide in one after another.
 */
package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.dialog.GoalsDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.scene.GameStage;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.dialog.GoalItem;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.google.android.gms.games.Games;

import org.junit.Test;

import java.util.ArrayList;

/** The goals from the HUD: the list, a goal's "go to", progress by playing, the completion and its claim. */
public class GoalsTest extends HudTest {

    @Test
    public void aGoalIsFollowedReachedAndClaimed() throws Exception {
        claimDailyPrize();
        tapSeen(GameStage.roInstance.menuControlsGroup.getButtonByType(31));
        assertNotNull(await(() -> first(GoalsDialog.class)));
        ArrayList<GoalData> stored = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllGoals();
        // A new player starts with seven goals stored.
        assertEquals(7, stored.size());
        assertNotNull(label("Build a Wheat Farm"));
        // The progress label shows one Wheat Farm of the two the goal asks for; buying the second
        // completes it.
        assertNotNull(label("1 / 2"));

        // "Show" leads to the shop at the Wheat Farm.
        tapSeen(field(holder(label("Build a Wheat Farm"), GoalItem.class), "goToButton"));
        assertTrue(ShopDialog.$().isShowing());
        FlingerItemGDX farm = holder(label("Wheat Farm"), FlingerItemGDX.class);
        tapSeen(field(farm, "buyBtn"));
        tapSeen(label("Buy"));
        tapSeen(await(() -> GameStage.roInstance.menuControlsGroup.getButtonByType(2)));

        // The second farm reaches the goal: its dialog comes, and the claim pays its reward.
        GoalData goal = goal(2);
        // The achievement is revealed when the farm is placed, before the completion dialog comes;
        // it is unlocked only by the completion.
        assertTrue(Games.Achievements.revealed.contains("ach_wheat_farmer"));
        GoalCompleteDialog complete = await(() -> first(GoalCompleteDialog.class));
        assertEquals(GoalData.STATUS_COMPLETED, goal.status);
        assertTrue(Games.Achievements.unlocked.contains("ach_wheat_farmer"));
        long coins = UserDataManager.$().userData.coin;
        long exp = UserDataManager.$().userData.experience;
        tapSeen(complete.getBtnClaim());
        assertEquals(coins + 50, UserDataManager.$().userData.coin);
        assertEquals(exp + 10, UserDataManager.$().userData.experience);
        // The claim is checked in the database, not just on the object that goal returned.
        assertEquals(GoalData.STATUS_CLAIMED, stored(2).status);

        // The list goes on without it; the server has the farm and, after Back on the map, the reward.
        tapSeen(GameStage.roInstance.menuControlsGroup.getButtonByType(31));
        host.waitFrames(10);
        // find is used here instead of label, since label waits for the text and fails if it never
        // comes; the 10 frames let the list build first.
        assertNull(find(a -> a instanceof Label && ((Label) a).getText().toString().equals("Build a Wheat Farm")));
        host.back();
        host.back();
        // Experience is waited for on the server; money is read only after it matches, once the
        // balances have been sent.
        host.waitUntil(() -> serverUser().optLong("experience") == UserDataManager.$().userData.experience, 600);
        assertEquals(UserDataManager.$().userData.coin, serverUser().getLong("money"));
    }

    private static GoalData goal(long id) {
        for (GoalData g : GoalManager.$().getCurrentGoals(false)) if (g.id == id) return g;
        // Returns null when the id is not among the current goals.
        return null;
    }

    private static GoalData stored(long id) throws Exception {
        // Reads every goal from the database afresh on each call.
        for (GoalData g : IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllGoals()) if (g.id == id) return g;
        return null;
    }
}
