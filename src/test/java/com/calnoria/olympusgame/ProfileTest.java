package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.google.android.gms.games.Games;

import org.junit.Test;

/** Profile: rename the player, connect and disconnect Facebook, sign out of and into Google Play Games. */
public class ProfileTest extends SocialTest {

    @Test
    public void renameFacebookAndGoogle() throws Exception {
        UserData me = UserDataManager.$().userData;
        claimDailyBonus();
        renameFirst("Tester");
        tapHud(MenuGroup.CONTROLLER_FRIENDS);
        host.tapActor(button("Profile"));
        host.waitFrames(10);

        // An empty name only warns; a new one is taken by the server.
        tap("Rename");
        type("Tester", "  ");
        tap("OK");
        assertNotNull(label("Please enter a valid name."));
        type("  ", "Hermes");
        host.tapActor(button("OK"));
        host.waitUntil(() -> "Hermes".equals(me.firstName), 300);
        host.waitUntil(() -> label("Hermes") != null, 300);
        waitForServer(() -> "Hermes".equals(info().getString("first_name")));

        // Facebook: connect, then disconnect; the button shows which comes next.
        host.tapActor(profileButton("android/profile/btn_connect_fb"));
        host.waitUntil(() -> !me.fbId.isEmpty(), 300);
        waitForServer(() -> me.fbId.equals(info().getString("fb_id")));
        host.tapActor(profileButton("android/profile/fb_signout"));
        host.waitUntil(() -> me.fbId.isEmpty(), 300);
        waitForServer(() -> info().getString("fb_id").isEmpty());
        assertNotNull(profileButton("android/profile/btn_connect_fb"));

        // Google Play Games: the start signed the player in; out, then in again from here.
        String googleId = info().getString("google_plus_id");
        assertFalse(googleId.isEmpty());
        assertFalse(PreferenceManager.$().isGooglePlusRestoreDialogViewed());
        host.tapActor(profileButton("android/profile/signout"));
        assertFalse(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isGooglePlayerIdReceived());
        assertEquals("signOut", Games.calls.get(Games.calls.size() - 1));
        host.tapActor(profileButton("android/profile/signin"));
        host.waitUntil(() -> IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isGooglePlayerIdReceived(), 300);
        // The server is asked to link the id to this player.
        host.waitUntil(() -> PreferenceManager.$().isGooglePlusRestoreDialogViewed(), 300);
        assertNotNull(profileButton("android/profile/signout"));
        assertEquals(me.id, answer("check_new_user", "google_player_id=" + googleId).getString("user_id"));
    }

    private org.json.JSONObject info() throws Exception {
        return answer("get_user_info_new", "").getJSONObject("user_info");
    }

    private static Button profileButton(String drawable) {
        return buttonShowing(SimpleScreen.uiStage, drawable);
    }
}
