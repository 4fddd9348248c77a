package com.calnoria.olympusgame.map;

import org.junit.Test;

/**
 * Job: shorten a build with a video. The game offers videos from a player's second session on
 * (its first session loads no ads), so after this start the next one plays VideoBoostSession.
 */
public class VideoBoostTest extends MapJobTest {

    @Test
    public void aVideoOfTheNextSessionShortensANewHabitatsBuild() throws Exception {
        nextStart(VideoBoostSession.class.getName());
    }
}
