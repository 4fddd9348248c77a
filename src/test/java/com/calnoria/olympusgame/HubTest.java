/*
 * Checks, in one game start, the services the rest of the game relies on: the updatables the game
 * loop ticks each frame, string lookup by key with format arguments, and the preference store.
 * Each part is a private step run in a fixed order from the single test method.
 */
package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Updatable;

import org.junit.Test;

/** The hub every part rests on: the game loop's updatables, the strings, the preference store. */
public class HubTest extends GameTest {

    /** Counts the frames it is ticked in; it may run a step on each tick. */
    private static class Counter implements Updatable {
        /**
         * Number of update calls so far, read by the assertions as a frame count.
         */
        int ticks;
        /**
         * A no-op by default, so a plain counter needs no setup.
         */
        Runnable onTick = () -> { };

        @Override
        public void update(float delta) {
            ticks++;
            onTick.run();
        }

        @Override
        public void dispose() {
        }
    }

    /** One game start (the game keeps its state in statics): the three parts in turn. */
    @Test
    public void updatablesStringsAndPreferences() throws Exception {
        updatablesAreTickedEachFrameUntilRemoved();
        stringsByKeyWithArguments();
        preferencesReachTheServicesAndOutliveTheManager();
    }

    private void updatablesAreTickedEachFrameUntilRemoved() throws Exception {
        IsoGame game = IsoGame.$();
        Counter counter = new Counter();
        game.addUpdatable(counter);
        // Adding the same updatable twice must not tick it twice: it gains exactly 5 ticks over 5
        // frames below.
        game.addUpdatable(counter);
        Counter first = new Counter();
        Counter second = new Counter();
        game.addSingeltonUpdateable("hint", first);
        // A second updatable under the same key replaces the first, so first never ticks and
        // second ticks as often as counter.
        game.addSingeltonUpdateable("hint", second);
        // One removes another and then itself during the frame's pass.
        Counter removed = new Counter();
        Counter remover = new Counter();
        // On its first tick it removes removed and then itself in the middle of the pass, so
        // remover ticks exactly once.
        remover.onTick = () -> {
            game.removeUpdateable(removed);
            game.removeUpdateable(remover);
        };
        game.addUpdatable(removed);
        game.addUpdatable(remover);
        int[] fired = new int[1];
        // The timer's callback must have run exactly once by the end, so it does not fire again on
        // later frames.
        game.addUpdatable(new Timer(0.05f, t -> fired[0]++));
        host.waitFrames(3);
        // Read after three frames, when the removal has already happened, so removed must not gain
        // any more ticks.
        int removedTicks = removed.ticks;
        host.waitUntil(() -> fired[0] > 0, 100);
        int frames = counter.ticks;
        host.waitFrames(5);

        assertEquals(frames + 5, counter.ticks);
        assertEquals(0, first.ticks);
        assertEquals(counter.ticks, second.ticks);
        assertEquals(1, remover.ticks);
        assertEquals(removedTicks, removed.ticks);
        assertEquals(1, fired[0]);
        game.removeUpdateable(second);
        host.waitFrames(2);
        // Once second is removed, counter gains 2 more ticks and second gains none, leaving a gap
        // of 2.
        assertEquals(counter.ticks - 2, second.ticks);
    }

    private void stringsByKeyWithArguments() {
        LanguagesManager strings = LanguagesManager.getInstance();
        // Arguments are filled into the keyed text: 7 gives "Level 7", and 5 with "Gems" gives the
        // whole sentence.
        assertEquals("Level 7", strings.getString("game_restart_btn_text", 7));
        assertEquals("This costs 5 Gems. Continue?", strings.getString("pay_extra", 5, "Gems"));
        // An unknown key comes back as the key itself.
        assertEquals("no_such_text", strings.getString("no_such_text"));
    }

    private void preferencesReachTheServicesAndOutliveTheManager() {
        PreferenceManager.$().setSendNotifications(false);
        PreferenceManager.$().setBreedFirstCreatureName("Chiron");
        // The notification services read the store with Android's own preferences.
        SharedPreferences android = host.activity.getSharedPreferences(PreferenceManager.NAME, Context.MODE_PRIVATE);
        assertFalse(android.getBoolean(PreferenceManager.PREFERENCE_SEND_NOTIFICATIONS, true));
        assertEquals("Chiron", android.getString(PreferenceManager.PREFERENCE_BREED_FIRST_CREATURE_NAME, ""));

        // Dropping the singleton and running init again reloads from storage, so both values and
        // the current user's id survive.
        PreferenceManager.setInstanceNull();
        PreferenceManager.$().init();
        assertFalse(PreferenceManager.$().isSendNotifications());
        assertEquals("Chiron", PreferenceManager.$().getBreedFirstCreatureName());
        assertEquals(UserDataManager.$().userData.id, PreferenceManager.$().getBirdlandUserId());
    }
}
