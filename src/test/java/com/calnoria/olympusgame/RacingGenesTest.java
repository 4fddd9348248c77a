package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;

import com.calnoria.olympusgame.data.UserData;

import org.json.JSONObject;
import org.junit.Test;

/** The racing dialog finds a track's genes by name among all of the player's genes. */
public class RacingGenesTest {

    @Test
    public void everyGeneIdIsFoundByItsName() throws Exception {
        UserData user = new UserData();
        user.creatureGenes = new JSONObject("{\"1\": \"human\", \"2\": \"horse\", \"3\": \"goat\"}");
        assertEquals(1, (int) user.getCreatureGeneIds().get("human"));
        assertEquals(3, (int) user.getCreatureGeneIds().get("goat"));
    }
}
