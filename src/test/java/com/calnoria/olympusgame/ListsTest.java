/*
 * A new player opens three lists from the HUD, and each one is compared with what the server
 * returns. The goals dialog must show the titles of t=get_goals. The creatures tab must show
 * exactly the world-type creatures of get_shop_items. The friends button first asks for a name and
 * then lists the player and the community. After each list, no error dialog may be open.
 */
package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.all;
import static com.calnoria.olympusgame.Scene.api;
import static com.calnoria.olympusgame.Scene.claimDailyBonus;
import static com.calnoria.olympusgame.Scene.errorDialog;
import static com.calnoria.olympusgame.Scene.serverUser;
import static com.calnoria.olympusgame.Scene.texts;
import static com.calnoria.olympusgame.Scene.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.dialog.GoalItem;
import com.calnoria.olympusgame.dialog.GoalsDialog;
import com.calnoria.olympusgame.dialog.RenameUserDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A new player opens the goals, the shop's creatures, and the friends lists from the HUD. */
public class ListsTest extends GameTest {

    @Test
    public void hudListsShowTheServersItems() throws Exception {
        // The daily bonus dialog is claimed first, so the HUD buttons can be reached.
        claimDailyBonus(host);
        MenuGroup menu = GameStage.roInstance.menuControlsGroup;

        host.tapActor(menu.getButtonByType(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG));
        host.waitUntil(() -> ui(GoalsDialog.class) != null, 300);
        Set<String> goals = new HashSet<>();
        // The server is asked directly, to get the goal titles the dialog is checked against.
        JSONArray serverGoals = new JSONArray(api("t=get_goals"));
        for (int i = 0; i < serverGoals.length(); i++) goals.add(serverGoals.getJSONObject(i).getString("title"));
        GoalsDialog goalsDialog = ui(GoalsDialog.class);
        // The list must not be empty, or the loop below would pass with nothing checked.
        assertFalse(all(goalsDialog, GoalItem.class).isEmpty());
        for (GoalItem item : all(goalsDialog, GoalItem.class)) {
            assertTrue(goals.contains(item.getGoalData().title));
            assertTrue(texts(item).contains(item.getGoalData().title));
        }
        assertNull(errorDialog());
        host.back();

        host.tapActor(menu.getButtonByType(MenuGroup.CONTROLLER_SHOP));
        host.waitUntil(() -> ui(ShopDialog.class) != null, 300);
        host.tapActor(ShopDialog.$().getCreaturesBtn());
        // The creatures tab is given 20 frames to fill its cards.
        host.waitFrames(20);
        Set<String> creatures = new HashSet<>();
        JSONArray parrots = new JSONObject(api("t=get_shop_items&user_id=" + UserDataManager.$().userData.id)).getJSONArray("parrots");
        for (int i = 0; i < parrots.length(); i++) {
            // Only creatures of world type "world" count for this map's shop, and the sets must
            // match exactly: none missing and none extra.
            if (parrots.getJSONObject(i).getString("world_type").equals("world")) creatures.add(parrots.getJSONObject(i).getString("parrot_id"));
        }
        Set<String> shown = new HashSet<>();
        for (FlingerItemGDX item : all(ShopDialog.$(), FlingerItemGDX.class)) {
            // Every card on this tab is expected to hold ShopBirdData.
            ShopBirdData creature = (ShopBirdData) item.getFlingerItemData();
            shown.add(creature.getId());
            assertTrue(texts(item).contains(creature.getTitle()));
        }
        assertEquals(creatures, shown);
        assertNull(errorDialog());
        host.back();

        // A player without a chosen name names themselves first.
        host.tapActor(menu.getButtonByType(MenuGroup.CONTROLLER_FRIENDS));
        // Because the player has no chosen name yet, the first tap on friends opens the rename
        // dialog instead of the list.
        RenameUserDialog rename = RenameUserDialog.getInstance();
        host.tapActor(all(rename, CalTextField.class).get(0));
        host.type("Theseus");
        host.tapActor(all(rename, TextButton.class).get(0));
        host.waitUntil(() -> !rename.isShowing(), 300);
        // The name typed is stored on the server as first_name.
        assertEquals("Theseus", serverUser(folder.getRoot()).getString("first_name"));

        // The second tap opens the friends list, which now shows the new name.
        host.tapActor(menu.getButtonByType(MenuGroup.CONTROLLER_FRIENDS));
        host.waitUntil(() -> FriendsDialog.isOpened(), 300);
        assertTrue(texts(FriendsDialog.$()).contains("Theseus"));
        TextButton community = null;
        // The tab is found by its label; if several match, the last one is kept.
        for (TextButton tab : all(FriendsDialog.$(), TextButton.class)) if (tab.getText().toString().equals("Community")) community = tab;
        // The player taps the tab once the dialog has come to rest.
        host.waitFrames(30);
        host.tapActor(community);
        // The Community tab loads other players, so the test waits for one name and then requires
        // the others.
        host.waitUntil(() -> texts(FriendsDialog.$()).contains("Orion"), 300);
        assertTrue(texts(FriendsDialog.$()).containsAll(Arrays.asList("Daphne", "Kallisto")));
        assertNull(errorDialog());
    }
}
