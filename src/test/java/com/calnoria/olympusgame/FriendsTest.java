/*
 * Plays the friend flow: open the list, find Orion through the Community search, add and visit
 * him, and claim the help bubble on his habitat. Then it goes home, checks that the server's
 * totals match, and removes the friend. The game's UserData is compared with get_user_info_new
 * answers from answer(). The sum of coin, experience, feather and extra currency acts as one
 * number: it must grow after the help claim, and it must match the server's sum once the pending
 * amounts are sent.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Friends: the list, search by name, add, visit, help there, home, remove. */
public class FriendsTest extends SocialTest {

    @Test
    public void searchAddVisitHelpGoHomeAndRemove() throws Exception {
        // `me` is the live UserData object, so the lambdas below see its updates while waiting.
        UserData me = UserDataManager.$().userData;
        claimDailyBonus();
        renameFirst("Tester");
        tapHud(MenuGroup.CONTROLLER_FRIENDS);
        assertNotNull(label("YOU"));
        // Before anyone is added, the list holds one entry next to the "YOU" label.
        assertEquals(1, me.friendsDataList.size());

        host.tapActor(button("Community"));
        host.waitUntil(() -> label("Daphne") != null, 300);
        // Searching "ori" must replace the Community list: Daphne disappears and Orion shows.
        type("Search friend by name", "ori");
        host.tapActor(button("Search"));
        host.waitUntil(() -> label("Daphne") == null && label("Orion") != null, 300);
        host.tapActor(button("Add"));
        // Adding makes the local list grow to two, shows a Visit button, and puts Orion first
        // among the server's friends.
        host.waitUntil(() -> me.friendsDataList.size() == 2, 300);
        assertNotNull(button("Visit"));
        assertEquals("Orion", friends().getJSONObject(0).getString("name"));

        // The visit: Orion's world, first with the gift dialog the first visit shows.
        host.tapActor(button("Visit"));
        // The visit waits for viewMode 2 and the "Put" label of the gift dialog. Going home later
        // waits for viewMode 1.
        host.waitUntil(() -> Global.viewMode == 2 && label("Put") != null, 600);
        assertEquals("Orion", me.currentFriend.firstName);
        // Back dismisses the gift dialog before the test looks for the help bubble on the friend's
        // habitat.
        host.back();
        host.waitUntil(() -> helpBubble(habitat()) != null, 300);
        HabitatActor habitat = habitat();
        Actor help = helpBubble(habitat);
        // The four balances are summed before the claim; the claim must raise this sum.
        long before = me.coin + me.experience + me.feather + me.extraCurrency;
        // The bubble is scrolled into view first so that the tap lands on it.
        bringIntoView(help);
        host.tapActor(help);
        host.waitUntil(() -> helpBubble(habitat) == null && me.coin + me.experience + me.feather + me.extraCurrency > before, 300);
        // The local database must hold a claim date for this habitat's user item id.
        assertTrue(IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance()
                .getFriendHelpClaimDate(Integer.parseInt(habitat.itemData.userItemId)) > 0);

        tapHud(MenuGroup.CONTROLLER_HOME);
        host.waitUntil(() -> Global.viewMode == 1, 600);
        host.waitFrames(30);
        // Back on the map sends what the help earned; the server counts it.
        host.back();
        // Waits until all four pending sending amounts in ActionManager are zero. Then the
        // server's four totals must add up to the game's.
        host.waitUntil(() -> ActionManager.$().sendingMoney + ActionManager.$().sendingExp + ActionManager.$().sendingFeather
                + ActionManager.$().sendingExtraCurrency == 0, 300);
        JSONObject info = answer("get_user_info_new", "").getJSONObject("user_info");
        assertEquals(me.coin + me.experience + me.feather + me.extraCurrency,
                info.getLong("money") + info.getLong("experience") + info.getLong("feather") + info.getLong("extra_currency"));
        host.back();

        // Removing: a long press on the friend's row shows its close button.
        tapHud(MenuGroup.CONTROLLER_FRIENDS);
        Actor row = label("Orion");
        while (!(row instanceof Stack)) row = row.getParent();
        press(row);
        // The Button inside the row, shown by the long press, is the close button that gets
        // tapped.
        host.tapActor(find((Stack) row, Button.class));
        tap("OK");
        // Removal must shrink the local list back to one, remove Orion's label and leave the
        // server with no friends.
        host.waitUntil(() -> me.friendsDataList.size() == 1, 300);
        assertNull(label("Orion"));
        assertEquals(0, friends().length());
    }

    private JSONArray friends() throws Exception {
        // The server's friends list for the player, from get_user_info_new.
        return answer("get_user_info_new", "").getJSONArray("friends");
    }

    private static HabitatActor habitat() {
        // The first habitat in the current stage, which is the friend's world while visiting. Null
        // if there is none.
        for (ItemActor a : GameStage.roInstance.mItems) if (a instanceof HabitatActor) return (HabitatActor) a;
        return null;
    }

    private static Actor helpBubble(HabitatActor habitat) {
        // The bubble group has no size of its own; its picture is its first child.
        for (Actor c : habitat.getChildren()) if (c instanceof BuildingBubbleActor) return ((BuildingBubbleActor) c).getChildren().first();
        // Null means the habitat shows no bubble, which is how the claimed help is detected.
        return null;
    }
}
