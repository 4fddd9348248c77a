package com.calnoria.olympusgame.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adcolony.sdk.AdColony;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.VideoAdvertManager;
import com.calnoria.olympusgame.util.VideoAdCompletedAction;
import com.calnoria.olympusgame.video.ads.VideoAdvertManagerAndroidImpl;
import com.unity3d.ads.UnityAds;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The caps on rewarded videos: each network's views (view_conut) and all views of a day (config
 * video_ads_limit, here 3, over video_ads_limit_delay minutes), kept across starts until the day
 * is over. The networks come first to last in their given order; a watched video gives its reward
 * only (no cancel message besides it).
 */
public class VideoAdCapsTest extends HudTest {

    static {
        changeContent("config.json", config -> config.put("video_ads_limit", 3));
    }

    private static final String NETWORKS = "[{\"ad_id\": 1, \"name\": \"applovin\", \"view_conut\": 1, \"reward_value\": 60},"
            + " {\"ad_id\": 2, \"name\": \"unityads\", \"view_conut\": 1, \"reward_value\": 60},"
            + " {\"ad_id\": 3, \"name\": \"adcolony\", \"view_conut\": 5, \"reward_value\": 60}]";

    private final StringBuilder seen = new StringBuilder();

    private final VideoAdCompletedAction watcher = new VideoAdCompletedAction() {
        @Override
        public void rewardAction(VideoAdData adData) {
            seen.append(adData.adName).append(", ");
        }

        @Override
        public void canceledAction(String message) {
            seen.append(message).append(", ");
        }
    };

    @Test
    public void viewsAreCappedPerNetworkAndPerDay() throws Exception {
        VideoAdvertManager videos = start();
        for (int i = 0; i < 4; i++) watch(videos);
        assertEquals("applovin, unityads, adcolony, " + text("ads_max_reached") + ", ", seen.toString());
        assertFalse(videos.hasAvailableAds());
        assertEquals(3, PreferenceManager.$().getFirstVideoCount());

        // The next day (a start after video_ads_limit_delay minutes) counts again from the first.
        PreferenceManager.$().setFirstVideoTime(System.currentTimeMillis() - (1440 * 60 + 1) * 1000L);
        seen.setLength(0);
        watch(start());
        assertEquals("applovin, ", seen.toString());
        // A later start that day counts only that day's views: unityads, not watched yet, is offered.
        seen.setLength(0);
        watch(start());
        assertEquals("unityads, ", seen.toString());
    }

    /** The video ads as a start sets them up, from the ads server's list. */
    private VideoAdvertManager start() throws Exception {
        long begun = begun();
        VideoAdvertManager videos = new VideoAdvertManagerAndroidImpl(host.activity);
        videos.init(new JSONArray(NETWORKS));
        // Each network it sets up (those with views left) starts after a random 0 to 10 s.
        Array<Advert> networks = field(videos, "adverts");
        host.waitUntil(() -> {
            for (int i = 0; i < networks.size; i++) if (!networks.get(i).isReady()) return false;
            return begun() - begun == networks.size;
        }, 1500);
        return videos;
    }

    /** The networks' starts so far, as their SDKs heard them. */
    private static long begun() {
        return AppLovinIncentivizedInterstitial.calls.stream().filter("preload"::equals).count()
                + UnityAds.calls.stream().filter(c -> c.startsWith("initialize")).count()
                + AdColony.calls.stream().filter(c -> c.startsWith("requestInterstitial")).count();
    }

    /** Asks for a video and waits for its outcome (a video plays through at once here). */
    private void watch(VideoAdvertManager videos) throws InterruptedException {
        int before = seen.length();
        videos.show(watcher);
        host.waitUntil(() -> seen.length() > before, 300);
    }
}
