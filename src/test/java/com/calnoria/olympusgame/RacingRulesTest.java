package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.data.RacingPriceLevelData;
import com.calnoria.olympusgame.data.RacingRewardLevelData;
import com.calnoria.olympusgame.data.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** The rules a race rests on: its genes, its entry price and its rewards by the player's level. */
public class RacingRulesTest {

    @Test
    public void everyGeneOfTheServerIsFoundByName() throws Exception {
        UserData user = new UserData();
        user.creatureGenes = new JSONObject().put("1", "Human").put("2", "Horse").put("3", "Goat");
        assertEquals(3, user.getCreatureGeneIds().size());
        assertEquals(Integer.valueOf(3), user.getCreatureGeneIds().get("Goat"));
    }

    @Test
    public void entryPriceAndRewardsFollowTheLevelBands() throws Exception {
        UserData user = new UserData();
        user.racingPriceLevelDataList.add(new RacingPriceLevelData(new JSONObject("{min_level:1,max_level:10,amount:50}")));
        user.racingPriceLevelDataList.add(new RacingPriceLevelData(new JSONObject("{min_level:11,max_level:20,amount:150}")));
        user.racingRewardLevelDataList.add(new RacingRewardLevelData(band(1, 10, "100"), true));
        user.racingRewardLevelDataList.add(new RacingRewardLevelData(band(11, 20, "300"), true));

        user.level = 10;
        assertEquals(50, user.getRacingPriceByLevel());
        assertEquals(Arrays.asList(100, 200), user.getRacingRewardByLevel().firstPlace.coin);
        user.level = 11;
        assertEquals(150, user.getRacingPriceByLevel());
        assertEquals(Arrays.asList(300, 200), user.getRacingRewardByLevel().thirdPlace.coin);
        user.level = 21;
        assertEquals(0, user.getRacingPriceByLevel());
        assertNull(user.getRacingRewardByLevel());
    }

    @Test
    public void extraCurrencyRewardsOnlyWhereTheGameHasThatCurrency() throws Exception {
        assertEquals(Arrays.asList(1, 2), new RacingRewardLevelData(band(1, 10, "5"), true).secondPlace.extraCurrency);
        assertTrue(new RacingRewardLevelData(band(1, 10, "5"), false).secondPlace.extraCurrency.isEmpty());
    }

    /** Each place of the band pays the given coins (as the server writes them, with spaces) or 200. */
    private static JSONObject band(int min, int max, String coins) throws Exception {
        JSONObject place = new JSONObject().put("coin", new JSONArray().put(" " + coins).put("200 "))
                .put("feather", new JSONArray().put("1")).put("food", new JSONArray().put("10"))
                .put("exp", new JSONArray().put("5")).put("extra_currency", new JSONArray().put(1).put(2));
        return new JSONObject().put("min_level", min).put("max_level", max).put("1", place).put("2", place).put("3", place);
    }
}
