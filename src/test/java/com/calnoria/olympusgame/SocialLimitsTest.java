package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.database.DatabaseAdapterAndroidImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The limits the device's own database keeps for social jobs: how many friends were helped in the
 * help period, when an item was last helped, and the gifts sent per friend and per day.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLimitsTest {
    private static final long NOW = 2_000_000_000L;
    private final DatabaseAdapterAndroidImpl db = new DatabaseAdapterAndroidImpl();

    @Before
    public void open() {
        db.init(RuntimeEnvironment.getApplication());
        assertTrue(db.initialized());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void friendHelpsCountDistinctFriendsSinceTheCutoff() {
        db.createOrUpdateFriendHelp(11, "7", NOW - 10);
        db.createOrUpdateFriendHelp(12, "7", NOW - 5);
        db.createOrUpdateFriendHelp(13, "8", NOW - 3);
        db.createOrUpdateFriendHelp(14, "9", NOW - 100);
        assertEquals(2, db.getFriendHelpCountForTheGivenPeriod(NOW - 50));
        // A second help on the same item replaces the first one's date.
        db.createOrUpdateFriendHelp(14, "9", NOW - 1);
        assertEquals(NOW - 1, db.getFriendHelpClaimDate(14));
        assertEquals(3, db.getFriendHelpCountForTheGivenPeriod(NOW - 50));
        assertEquals(0, db.getFriendHelpClaimDate(15));
    }

    @Test
    public void sentGiftsKeepOneRowPerFriendAndCountTheLastDay() {
        db.createOrUpdateSentGifts(new SentGiftData("7", NOW - 30 * 3600));
        db.createOrUpdateSentGifts(new SentGiftData("8", NOW - 24 * 3600));
        db.createOrUpdateSentGifts(new SentGiftData("9", NOW - 60));
        assertEquals(2, db.getSentGiftsCountForTheGivenPeriod(NOW));
        db.createOrUpdateSentGifts(new SentGiftData("7", NOW));
        assertEquals(NOW, db.getSentGifByReceiver("7").dateSent);
        assertEquals(3, db.getSentGiftsCountForTheGivenPeriod(NOW));
        assertNull(db.getSentGifByReceiver("10"));
    }
}
