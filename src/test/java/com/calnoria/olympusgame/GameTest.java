package com.calnoria.olympusgame;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gamehost.GameHost;
import gameserver.GameServer;

/**
 * Starts the game as a player does: the server stand-in, then MainActivity in the host, until the
 * map of the player's world is shown. Each test class runs in its own JVM (surefire), since the
 * game keeps its state in statics as on a device, where each start is a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected GameServer server;
    protected GameHost host;

    @Before
    public void startGame() throws Exception {
        server = GameServer.start(0, new File(folder.getRoot(), "server"));
        GameHost.useServer(server.port());
        host = new GameHost(1280, 720, new File(folder.getRoot(), "device"));
        host.start();
        host.waitForMap();
    }

    protected interface ServerCheck {
        boolean holds() throws Exception;
    }

    /** Runs frames until the server's answers or state show what the game sent (its requests are async). */
    protected void waitForServer(ServerCheck check) throws InterruptedException {
        host.waitUntil(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 300);
    }

    @After
    public void stopGame() throws Exception {
        host.stop();
        server.stop();
    }
}
