/*
 * Builds a map with a breeding nest and upgraded creatures, starts a breeding in the first
 * session, and records when the server's state says the breeding and the egg end. A second JVM
 * then runs ReturningPlayerSession on the same folder. Afterwards each end time must have moved
 * exactly 300 earlier.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Rewarded videos are offered from a player's second session on, so the player breeds and leaves,
 * and comes back in a new process (ReturningPlayerSession) to shorten the breeding and the egg
 * with videos.
 */
public class VideoBoostTest extends MapPlayer {

    @Override
    protected void startWorld(JSONObject world) throws Exception {
        addItem(world, "301", 75, 39);
        JSONArray creatures = world.getJSONArray("creatures");
        for (int i = 0; i < creatures.length(); i++) {
            creatures.getJSONObject(i).put("upgrade_level", 4);
        }
        creatures.put(new JSONObject().put("parrot_id", "1").put("item", 2).put("stage", "egg").put("name", "Pholus"));
    }

    /** Breeding (whichever the child) and hatching take half an hour, more than both sessions. */
    @Override
    protected void changeCreatures(JSONArray creatures) throws Exception {
        for (int i = 0; i < creatures.length(); i++) {
            creatures.getJSONObject(i).put("breed_period", 30).put("egg_period", 30);
        }
    }

    @Test
    public void videosTakeTheirRewardOffTheBreedingAndTheEgg() throws Exception {
        BreedingNest nest = GameStage.roInstance.getBreedingNestList().get(0);
        tapItem(nest);
        breed("Hylonome", "Chiron");
        host.waitUntil(() -> nest.getBreedData() != null, 300);
        // Both end times come from the server's saved state before leaving, because the check
        // after the second session compares against these exact values.
        JSONObject cage = serverUser().getJSONArray("cages").getJSONObject(0);
        long breedEnd = cage.getJSONArray("breeds").getJSONObject(0).getLong("end");
        long eggEnd = cage.getJSONArray("parrots").getJSONObject(2).getLong("age_end");
        // Stopping this session's game and server leaves the folder and state file to the child
        // process.
        host.stop();
        server.stop();

        File log = new File(folder.getRoot(), "session.log");
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dsession.dir=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", ReturningPlayerSession.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        int exit = next.waitFor();
        // The child's log is the assertion message, so a failing returning session shows what
        // happened in it.
        assertEquals(new String(Files.readAllBytes(log.toPath())), 0, exit);

        cage = serverUser().getJSONArray("cages").getJSONObject(0);
        // Each end is exactly 300 earlier. The half-hour periods keep both timers running through
        // both sessions, so there is still an end to compare instead of a finished breeding or
        // hatched egg.
        assertEquals(breedEnd - 300, cage.getJSONArray("breeds").getJSONObject(0).getLong("end"));
        assertEquals(eggEnd - 300, cage.getJSONArray("parrots").getJSONObject(2).getLong("age_end"));
    }
}
