package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.UserDataManager;

import org.junit.Test;

/** How play moves the goals (data/goals.json): a level goal and a counted one, each claimed on its own. */
public class GoalRulesTest extends HudTest {

    @Test
    public void goalsCountWhatTheyNameAndStopWhenReached() throws Exception {
        claimDailyPrize();
        GoalData level3 = goal(3);
        GoalData wheat = goal(5);
        long[] leveling = UserDataManager.$().userData.configData.leveling;

        // "Reach level 3" is reached at level 3, not at level 2 (experience from config leveling).
        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, (int) (leveling[1] - UserDataManager.$().userData.experience), false);
        assertEquals(2, UserDataManager.$().userData.level);
        assertEquals(GoalData.STATUS_CURRENT, level3.status);
        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, (int) (leveling[2] - leveling[1]), false);
        assertEquals(3, UserDataManager.$().userData.level);
        assertEquals(GoalData.STATUS_COMPLETED, level3.status);

        // "Harvest Wheat 3 times" counts Wheat harvests (contract 1) only, up to 3.
        GoalManager.$().updateGoal(GoalData.TYPE_HARVEST_X_TIMES_Y_CONTRACT, 2, 0, 0, null);
        assertEquals(0, wheat.curCount);
        for (int i = 0; i < 4; i++) GoalManager.$().updateGoal(GoalData.TYPE_HARVEST_X_TIMES_Y_CONTRACT, 1, 0, 0, null);
        assertEquals(3, wheat.curCount);
        assertEquals(GoalData.STATUS_COMPLETED, wheat.status);

        // Both are offered for a claim, one after another. The first closed unclaimed stays
        // unclaimed; the claim of the second pays only its own reward.
        GoalCompleteDialog complete = await(() -> first(GoalCompleteDialog.class));
        assertEquals(3, complete.getGoal().id);
        assertEquals(GoalData.STATUS_COMPLETED, stored(5).status);
        tapSeen(field(complete, "btnClose"));
        assertNotNull(await(() -> complete.hasParent() && complete.getGoal().id == 5 ? complete : null));
        int feather = UserDataManager.$().userData.feather;
        long food = UserDataManager.$().userData.food;
        long exp = UserDataManager.$().userData.experience;
        tapSeen(complete.getBtnClaim());
        assertEquals(GoalData.STATUS_CLAIMED, stored(5).status);
        assertEquals(food + 50, UserDataManager.$().userData.food);
        assertEquals(exp + 15, UserDataManager.$().userData.experience);
        assertEquals(feather, UserDataManager.$().userData.feather);
        assertEquals(GoalData.STATUS_COMPLETED, level3.status);
        assertEquals(GoalData.STATUS_COMPLETED, stored(3).status);
    }

    private static GoalData goal(long id) {
        for (GoalData g : GoalManager.$().getCurrentGoals(false)) if (g.id == id) return g;
        throw new AssertionError("goal " + id + " is not listed");
    }

    private static GoalData stored(long id) throws Exception {
        for (GoalData g : com.calnoria.olympusgame.IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllGoals()) if (g.id == id) return g;
        return null;
    }
}
