/*
 * Logs the libGDX frame rate under mTag about every mLogSeconds seconds, driven by the elapsed
 * times passed to update, only while the log level is LOG_DEBUG.
 */
package com.calnoria.olympusgame.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class FPSLogger {

    public final int mLogSeconds;
    public float mSecodsElapsed;
    public final String mTag;

    public FPSLogger(int logSeconds, String tag) {
        mLogSeconds = logSeconds;
        mSecodsElapsed = 0f;
        mTag = tag;
    }

    public void update(float secondsElapsed) {
        if (Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
            mSecodsElapsed += secondsElapsed;
            // Strict comparison: with mLogSeconds 5 and 1-second updates, the sixth update logs;
            // any excess is discarded on reset.
            if (mSecodsElapsed > mLogSeconds) {
                Gdx.app.log(mTag, "fps: " + Gdx.graphics.getFramesPerSecond());
                mSecodsElapsed = 0f;
            }
        }
    }

}
