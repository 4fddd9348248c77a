package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.LoadingDialog;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * A returning player installs the cross-promotion's game, whose reward is an item (ads
 * reward_type set to "item" here): once the reward is sent, the loading overlay goes.
 */
public class AdItemRewardTest extends HudTest {

    static {
        changeContent("ads.json", ads -> ads.getJSONArray("xpromotion").getJSONObject(0).put("reward_type", "item"));
    }

    @Test
    public void aReturningPlayerGetsAnItemReward() throws Exception {
        startAgain(Returning.class);
        assertEquals(1, serverUser().getJSONArray("rewarded_ads").getInt(0));
    }

    public static class Returning extends LaterStart {
        @Test
        public void installTheAdvertisedGame() throws Exception {
            // Tapped, the ad has the game look every 5 s for the install.
            AdDialogFullScreen ad = await(() -> first(AdDialogFullScreen.class));
            tapSeen(field(ad, "btnImage"));
            PackageInfo game = new PackageInfo();
            game.packageName = "com.example.othergame";
            Shadows.shadowOf(host.activity.getPackageManager()).installPackage(game);
            host.waitUntil(() -> serverUser().optJSONArray("rewarded_ads").length() == 1, 1500);
            // The loading overlay, asked for before the request, is up once a task posted now has
            // run; then it goes.
            boolean[] posted = {false};
            Gdx.app.postRunnable(() -> posted[0] = true);
            host.waitUntil(() -> posted[0], 300);
            host.waitUntil(() -> first(LoadingDialog.class) == null, 300);
        }
    }
}
