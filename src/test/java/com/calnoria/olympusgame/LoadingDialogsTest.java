/*
 * Boots the game with no active network and a server config that asks for an update. It then walks
 * through the loading screen's error dialog, retry, the update dialog and Back. startGame replaces
 * the shared setup: it edits config.json before the server starts and clears the active network
 * before the host starts, keeping the old NetworkInfo to put back.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnoria.olympusgame.dialog.ServerErrorDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.LoadingScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import gamehost.GameHost;
import gameserver.GameServer;

public class LoadingDialogsTest extends GameTest {
    /**
     * The shadow through which the test switches the active network.
     */
    private ShadowConnectivityManager connectivity;
    /**
     * The active network from before it was cleared, put back so that the retry succeeds.
     */
    private NetworkInfo network;

    /** The device starts the game without a network, and the config asks for a newer version. */
    @Before
    @Override
    public void startGame() throws Exception {
        // Turns on the update dialog, with a text the test can find on screen.
        new ServerContent(new File(folder.getRoot(), "data")).edit("config.json", config -> config.put("show_update_dialog", 1)
                .put("update_version", 1000).put("update_dialog_text", "A new version is out."));
        server = GameServer.start(0, new File(folder.getRoot(), "server"));
        GameHost.useServer(server.port());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity = Shadows.shadowOf(manager);
        network = manager.getActiveNetworkInfo();
        // With no active network info the device is offline when the game starts.
        connectivity.setActiveNetworkInfo(null);
        host = new GameHost(1280, 720, null);
        host.start();
    }

    @Test
    public void noNetworkThenForcedUpdate() throws Exception {
        // Offline, the loading stops at the server error dialog and stays on LoadingScreen.
        host.waitUntil(() -> ServerErrorDialog.getInstance() != null, 300);
        assertNotNull(UiFind.label(GameScreen.uiStage, LanguagesManager.getInstance().getString("error_server")));
        assertTrue(IsoGame.$().getScreen() instanceof LoadingScreen);

        // The network comes back: after the retry the loading goes on to the player's config,
        // which asks for the newer version; its button leads to the store.
        connectivity.setActiveNetworkInfo(network);
        host.waitFrames(60);
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("retry")));
        host.waitUntil(() -> UiFind.label(GameScreen.uiStage, "A new version is out.") != null, 600);
        // Loading halts at the update dialog, so the map stage is never created.
        assertNull(GameStage.roInstance);
        host.waitFrames(60);
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("update")));
        // The update button starts an activity whose data is the market link for this package.
        Intent store = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + host.activity.getPackageName(), store.getDataString());

        // Still on the loading screen, Back leaves the game.
        host.back();
        // Back on the loading screen kills the process, which Robolectric's ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
