package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.VideoAdvertManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.unity3d.ads.UnityAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The ads a returning player meets: the cross-promotion's full-screen ad, whose game installed
 * pays a reward, and a rewarded video that speeds up a crop, within the cap of one view per
 * network (ads view_conut set to 1 here).
 */
public class AdsTest extends HudTest {

    static {
        changeContent("ads.json", ads -> ads.getJSONArray("video_ads").getJSONObject(0).put("view_conut", 1));
    }

    @Test
    public void aReturningPlayerSeesTheAds() throws Exception {
        // A new player is shown no ads; they come from the next start on.
        assertEquals(0, serverUser().getJSONArray("rewarded_ads").length());
        startAgain(Returning.class);
        assertEquals(1, serverUser().getJSONArray("rewarded_ads").getInt(0));
    }

    public static class Returning extends LaterStart {
        @Test
        public void crossPromotionAndVideo() throws Exception {
            UserData user = UserDataManager.$().userData;
            int diamonds = user.feather;

            // The cross-promotion's ad comes by itself; tapped, it opens the store at the game.
            AdDialogFullScreen ad = await(() -> first(AdDialogFullScreen.class));
            tapSeen(field(ad, "btnImage"));
            Intent store = Shadows.shadowOf(host.activity).getNextStartedActivity();
            while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = Shadows.shadowOf(host.activity).getNextStartedActivity();
            assertTrue(store.getDataString().startsWith("https://market.android.com/details?id=com.example.othergame&referrer="));
            // The player installs it; the game looks every 5 s and pays 5 diamonds.
            PackageInfo game = new PackageInfo();
            game.packageName = "com.example.othergame";
            Shadows.shadowOf(host.activity.getPackageManager()).installPackage(game);
            host.waitUntil(() -> user.feather == diamonds + 5, 1500);
            host.waitUntil(() -> serverUser().optJSONArray("rewarded_ads").length() == 1, 300);

            // Barley (10 min) planted, then sped up by a video: 300 s (ads reward_value) at a time.
            claimDailyPrize();
            VideoAdvertManager videos = IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance();
            host.waitUntil(videos::hasAvailableAds, 1500);
            FoodActor farm = plantBarley();
            int growTime = farm.itemData.foodGrowTime;
            tapSeen(await(() -> GameStage.roInstance.menuControlsGroup.getButtonByType(25)));
            tapSeen(SpeedUpOrBoostDialogNew.instance.btnWatchVideo);
            assertEquals(1, UnityAds.calls.stream().filter("show"::equals).count());
            host.waitUntil(() -> farm.itemData.foodGrowTime <= growTime - 300, 300);
            waitForServer(() -> serverItem(farm.itemData.userItemId).getLong("food_end") - System.currentTimeMillis() / 1000 <= 600 - 300);

            // The network's one view is spent: the next video is refused.
            assertFalse(videos.hasAvailableAds());
            tapSeen(await(() -> GameStage.roInstance.menuControlsGroup.getButtonByType(25)));
            tapSeen(SpeedUpOrBoostDialogNew.instance.btnWatchVideo);
            assertNotNull(label(text("no_ads_available")));
            assertEquals(1, UnityAds.calls.stream().filter("show"::equals).count());
        }

        private FoodActor plantBarley() throws Exception {
            FoodActor farm = null;
            for (ItemActor item : GameStage.roInstance.mItems) if ("201".equals(item.itemData.itemId)) farm = (FoodActor) item;
            bringIntoView(farm.getItemAnimatedActor());
            tapSeen(farm.getItemAnimatedActor());
            tapSeen(await(() -> GameStage.roInstance.menuControlsGroup.getButtonByType(28)));
            tapSeen(holder(label("Barley"), Button.class));
            tapSeen(label(text("ok")));
            FoodActor planted = farm;
            host.waitUntil(() -> planted.itemData.foodGrowTime > 0, 300);
            return farm;
        }

        private JSONObject serverItem(String userItemId) throws Exception {
            JSONArray cages = serverUser().getJSONArray("cages");
            for (int i = 0; i < cages.length(); i++) {
                JSONArray items = cages.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    if (items.getJSONObject(j).getString("user_item_id").equals(userItemId)) return items.getJSONObject(j);
                }
            }
            return null;
        }
    }
}
