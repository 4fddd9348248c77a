package com.calnoria.olympusgame.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: shorten a build with a video. The game offers videos from a player's second session on
 * (its first session loads no ads), so after this start the next one, a new process on the same
 * device storage and server state, plays VideoBoostSession.
 */
public class VideoBoostTest extends MapJobTest {

    @Test
    public void aVideoOfTheNextSessionShortensANewHabitatsBuild() throws Exception {
        host.stop();
        server.stop();
        File log = new File(folder.getRoot(), "session.log");
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dplay.dir=" + folder.getRoot(), "-Dgameserver.data=" + System.getProperty("gameserver.data"),
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", VideoBoostSession.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        int exit = next.waitFor();
        assertEquals(new String(Files.readAllBytes(log.toPath())), 0, exit);
    }
}
