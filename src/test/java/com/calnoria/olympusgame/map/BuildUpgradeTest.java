/*
 * Upgrades the item with id 201, speeds the upgrade up with diamonds and claims its bubble,
 * checking after each step the farm's state, the HUD texts and, through waitForServer, the
 * server's copy of the item. It then saves on Back and compares the user's money, diamonds and
 * experience on the server.
 */
package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONObject;
import org.junit.Test;

/** Job: upgrade the Wheat Farm (its timer runs), finish it with a diamond and claim its experience. */
public class BuildUpgradeTest extends MapJobTest {

    @Test
    public void farmUpgradeIsPaidSpedUpWithADiamondAndClaimed() throws Exception {
        long coins = UserDataManager.$().userData.coin;
        ItemActor farm = item("201");
        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_ITEM_UPGRADE);
        tapButton("OK");
        tapMenu(MenuGroup.CONTROLLER_UPGRADE_DONE);
        host.waitUntil(() -> !farm.isBuilt() && farm.isProgressBarShown, 300);
        // The HUD shows the starting coins less 300, formatted the way the game formats numbers.
        assertEquals(Utils.formatNumber(coins - 300), hud("coinText"));
        // A non-zero state_change_time_array shows the server has received the upgrade timer.
        waitForServer(() -> serverItem(farm.itemData.userItemId).getInt("state_change_time_array") > 0);

        tapItem(farm);
        tapMenu(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
        tapButton("Use\nDiamonds");
        // The HUD's diamond count must read 19 after the speed-up, the same number checked on the
        // server below.
        host.waitUntil(() -> farm.isBuilt() && "19".equals(hud("columnText")), 300);
        // The server's timer going back to zero shows the speed-up reached it.
        waitForServer(() -> serverItem(farm.itemData.userItemId).getInt("state_change_time_array") == 0);

        tapBubble(farm);
        host.waitUntil(() -> farm.itemData.state == 2, 300);
        waitForServer(() -> serverItem(farm.itemData.userItemId).getInt("state") == 2);
        assertEquals(10, UserDataManager.$().userData.experience);
        // The experience reaches the server only with the save that Back starts, which is why the
        // wait comes after it.
        saveOnBack();
        waitForServer(() -> serverUser().getLong("experience") == 10);
        JSONObject user = serverUser();
        assertEquals(coins - 300, user.getLong("money"));
        assertEquals(19, user.getInt("feather"));
    }
}
