/*
 * Checks that a fresh start creates a player whose id the device keeps. It then checks that a
 * second start, in a separate JVM on the same storage folder and server state file, resumes that
 * player instead of registering another. The first half reads the running game directly. The
 * second half can only read files, so it compares the server's user count, a screenshot and the
 * preferences XML.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class StartTest extends GameTest {

    @Test
    public void newPlayerGetsTheMapAndTheNextStartResumesThem() throws Exception {
        String userId = UserDataManager.$().userData.id;
        assertFalse(userId.isEmpty());
        assertEquals(userId, PreferenceManager.$().getBirdlandUserId());
        assertNotNull(UserDataManager.$().getUserCurCage());
        assertFalse(GameStage.roInstance.mItems.isEmpty());
        host.stop();
        server.stop();
        // Counted after both are stopped, this is the baseline the next start must keep: an equal
        // count afterwards means no second user was registered.
        int players = players();

        // The next start is a new process, as on a device: the start command's runner, on the
        // same device storage and server state.
        File script = folder.newFile("start.txt");
        // The script has the runner load the map and then save a screenshot to map.png; a
        // non-empty file later shows the second start got that far.
        Files.write(script.toPath(), ("map\nshot " + new File(folder.getRoot(), "map.png") + "\n").getBytes());
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dscript=" + script, "-Dplay.dir=" + folder.getRoot(),
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", "gamehost.Play")
                .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "next.log")).start();
        int exit = next.waitFor();
        // The child's whole log is the assertion message, so a failed second start reports its own
        // output.
        assertEquals(new String(Files.readAllBytes(new File(folder.getRoot(), "next.log").toPath())), 0, exit);

        assertTrue(new File(folder.getRoot(), "map.png").length() > 0);
        assertEquals(players, players());
        String prefs = new String(Files.readAllBytes(new File(folder.getRoot(),
                "device/data/shared_prefs/com.calnoria.olympgame.preference.xml").toPath()));
        // The id is matched between > and <, as an element's whole text, so it is not found inside
        // some longer value.
        assertTrue(prefs.contains(">" + userId + "<"));
    }

    private int players() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())))
                .getJSONObject("users").length();
    }
}
