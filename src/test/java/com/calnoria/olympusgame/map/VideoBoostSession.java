package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.unity3d.ads.UnityAds;

import org.junit.Test;

import java.io.File;

import gamehost.GameHost;
import gameserver.GameServer;

/**
 * The second session of VideoBoostTest's player (run by it in a new process, on its device
 * storage and server state under -Dplay.dir): a new habitat's build is shortened by a video.
 */
public class VideoBoostSession extends MapJobTest {

    @Override
    public void startGame() throws Exception {
        File dir = new File(System.getProperty("play.dir"));
        server = GameServer.start(0, new File(dir, "server"));
        GameHost.useServer(server.port());
        host = new GameHost(1280, 720, new File(dir, "device"));
        host.start();
        host.waitForMap();
    }

    @Test
    public void videoShortensTheBuild() throws Exception {
        // The second session opens with the full-screen ad of another game; the player closes it
        // (its close button lies over the ad picture, the last button in the dialog).
        host.waitUntil(AdDialogFullScreen::isShowing, 900);
        tapSeen(find(find(ui().getRoot(), AdDialogFullScreen.class, d -> true), Button.class, b -> true));
        host.waitUntil(() -> !AdDialogFullScreen.isShowing(), 300);
        openShop("Habitats");
        buyInShop("101");
        host.waitUntil(() -> hasMenu(MenuGroup.CONTROLLER_DONE_BUY), 300);
        ItemActor habitat = MenuGroup.instance.getActiveItemActor();
        tapMenu(MenuGroup.CONTROLLER_DONE_BUY);
        host.waitUntil(() -> habitat.itemData.userItemId != null, 300);
        tapItem(habitat);
        tapMenu(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
        host.waitUntil(() -> UnityAds.isReady(), 900);
        int left = serverItem(habitat.itemData.userItemId).getInt("state_change_time_array");
        int clientLeft = habitat.itemData.stateChangeTime;
        tapButton("Watch\nVideo");
        host.waitUntil(() -> UnityAds.calls.contains("show"), 300);
        // The video's reward (2 s, as VideoBoostTest sets it) comes off the build time, here and on the server.
        host.waitUntil(() -> habitat.itemData.stateChangeTime <= clientLeft - 2, 300);
        waitForServer(() -> serverItem(habitat.itemData.userItemId).getInt("state_change_time_array") <= left - 2);
        assertFalse(habitat.isBuilt());
        assertEquals(1, UnityAds.calls.stream().filter("show"::equals).count());
    }
}
