/*
 * Starts the game with the permission prompt refused and checks that the game explains why and
 * then closes itself. The toast comes first while the activity is still open, and the activity
 * finishes later without a map ever being built.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;

import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import gamehost.GameHost;
import gameserver.GameServer;

public class PermissionsRefusedTest extends GameTest {

    /** The player refuses the system's permission prompt at the first start, so no map comes. */
    @Before
    @Override
    public void startGame() throws Exception {
        server = GameServer.start(0, new File(folder.getRoot(), "server"));
        GameHost.useServer(server.port());
        host = new GameHost(1280, 720, null);
        // Set before start(), so the refusal already happens at the very first prompt.
        host.grantPermissions = false;
        host.start();
    }

    @Test
    public void refusedPermissionsShowTheMessageAndCloseTheGame() throws Exception {
        // Waits up to 600 for the first toast.
        host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 600);
        assertEquals(LanguagesManager.getInstance().getString("deny_permissions_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(IsoGame.$().isAllPermissionsGranted);
        // When the message is shown the activity is still open; it finishes later.
        assertFalse(host.activity.isFinishing());
        // Exactly these two permissions, in this order, must have been requested.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                Shadows.shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);

        // The game closes itself a few seconds later, without going on to the map.
        host.waitUntil(() -> host.activity.isFinishing(), 600);
        // A null stage shows that the map was never built.
        assertNull(GameStage.roInstance);
    }
}
