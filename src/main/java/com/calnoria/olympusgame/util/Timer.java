package com.calnoria.olympusgame.util;

/**
 * Countdown driven by the game loop: it only runs while registered with IsoGame.addUpdatable,
 * which calls update with each frame's delta. Each time mSeconds have run, the handler's complete
 * is called. A repeating timer then starts its next period, keeping the overshoot; a one-shot timer
 * stops and stays completed until reset.
 */
public class Timer implements Updatable {

	/**
	 * Called on the thread that ticks the timer, with the timer itself, so the handler can
	 * unregister, pause or reset it.
	 */
	public interface TimerCompleteHandler {
		void complete(Timer timer);
	}

	/**
	 * Length of one period in seconds.
	 */
	public float mSeconds;

	private boolean repeat;
	private boolean started;
	private boolean completed;
	/**
	 * Time run in the current period.
	 */
	private float periodTime;
	/**
	 * Time run since the timer was started or last reset, over all periods.
	 */
	private float passedSeconds;
	private TimerCompleteHandler handler;

	/**
	 * One-shot timer that starts at once.
	 */
	public Timer(float seconds, TimerCompleteHandler handler) {
		this(seconds, false, true, handler);
	}

	/**
	 * Timer that starts at once; repeat makes it fire every seconds instead of once.
	 */
	public Timer(float seconds, boolean repeat, TimerCompleteHandler handler) {
		this(seconds, repeat, true, handler);
	}

	/**
	 * With start false the timer waits for start() before it counts.
	 */
	public Timer(float seconds, boolean repeat, boolean start, TimerCompleteHandler handler) {
		this.mSeconds = seconds;
		this.repeat = repeat;
		this.started = start;
		this.handler = handler;
	}

	/**
	 * Fires at most once per update. A repeating timer keeps the time beyond the period, so after
	 * a long frame the periods it missed follow on the next updates; none is lost.
	 */
	@Override
	public void update(float delta) {
		if (!started || completed || handler == null) {
			return;
		}
		periodTime += delta;
		passedSeconds += delta;
		if (periodTime < mSeconds) {
			return;
		}
		if (repeat) {
			periodTime = mSeconds > 0 ? periodTime - mSeconds : 0;
		} else {
			periodTime = 0;
			completed = true;
			started = false;
		}
		handler.complete(this);
	}

	/**
	 * Starts or resumes counting from where it stopped. A completed one-shot timer needs reset()
	 * first.
	 */
	public void start() {
		started = true;
	}

	/**
	 * Stops counting and keeps the time run so far.
	 */
	public void pause() {
		started = false;
	}

	/**
	 * Clears the time run and the completed state; running or paused stays as it was.
	 */
	public void reset() {
		periodTime = 0;
		passedSeconds = 0;
		completed = false;
	}

	/**
	 * Ends the current period now: the handler is called at once, and a repeating timer starts a
	 * fresh period.
	 */
	public void setCompleted() {
		if (handler == null) {
			return;
		}
		periodTime = 0;
		if (!repeat) {
			completed = true;
			started = false;
		}
		handler.complete(this);
	}

	/**
	 * Seconds run since start or the last reset, over all periods of a repeating timer.
	 */
	public float getPassedSeconds() {
		return passedSeconds;
	}

	/**
	 * Stops the timer for good and drops the handler. It does not unregister the timer from
	 * IsoGame.
	 */
	@Override
	public void dispose() {
		started = false;
		handler = null;
	}
}
