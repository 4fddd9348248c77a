package com.calnoria.olympusgame.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game loop's countdown, driven as IsoGame ticks it and as its callers start, pause and reset it. */
public class TimerTest {
    private int fired;

    @Test
    public void repeatingTimerFiresEachPeriodAndKeepsTheOvershoot() {
        Timer timer = new Timer(1, true, t -> fired++);
        timer.update(0.5f);
        assertEquals(0, fired);
        timer.update(0.6f);
        timer.update(0.9f);
        assertEquals(2, fired);
        // A long frame: the missed period follows on the next update.
        timer.update(2.2f);
        timer.update(0f);
        assertEquals(4, fired);
        assertEquals(4.2f, timer.getPassedSeconds(), 1e-4f);
    }

    @Test
    public void oneShotTimerCompletesOnceUntilReset() {
        Timer timer = new Timer(1, t -> fired++);
        timer.update(1f);
        timer.update(5f);
        timer.start();
        timer.update(5f);
        assertEquals(1, fired);
        timer.reset();
        timer.start();
        timer.update(1f);
        assertEquals(2, fired);
    }

    @Test
    public void pausedTimerKeepsItsTimeAndResetGivesAFullPeriod() {
        // As FoodCreature's work timer: made paused, started for each work phase.
        Timer timer = new Timer(10, false, false, t -> fired++);
        timer.update(20f);
        assertEquals(0, fired);
        timer.start();
        timer.update(6f);
        timer.pause();
        timer.update(20f);
        timer.start();
        timer.update(4f);
        assertEquals(1, fired);
        timer.pause();
        timer.reset();
        timer.start();
        timer.update(9f);
        assertEquals(1, fired);
        timer.update(1f);
        assertEquals(2, fired);
    }

    @Test
    public void handlerMayStopARepeatingTimer() {
        // As TextHintActor's countdown: the handler resets and pauses its own timer at zero.
        Timer timer = new Timer(1, true, t -> {
            if (++fired == 3) {
                t.reset();
                t.pause();
            }
        });
        for (int i = 0; i < 10; i++) timer.update(1f);
        assertEquals(3, fired);
        assertEquals(0f, timer.getPassedSeconds(), 0f);
    }
}
