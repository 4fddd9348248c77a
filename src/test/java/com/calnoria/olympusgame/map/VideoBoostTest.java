package com.calnoria.olympusgame.map;

import org.junit.Test;

import java.io.File;

/**
 * Job: shorten a build with a video. The game offers videos from a player's second session on
 * (its first session loads no ads), so after this start the next one plays VideoBoostSession.
 */
public class VideoBoostTest extends MapJobTest {

    /** The video takes 2 s off, so the habitat's build goes on after it. */
    @Override
    protected void changeData(File data) throws Exception {
        editJson(new File(data, "ads.json"), ads -> ads.getJSONArray("video_ads").getJSONObject(0).put("reward_value", 2));
    }

    @Test
    public void aVideoOfTheNextSessionShortensANewHabitatsBuild() throws Exception {
        nextStart(VideoBoostSession.class.getName());
    }
}
