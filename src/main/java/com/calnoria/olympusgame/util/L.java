/*
 * Logging helpers that forward every message to libGDX's Gdx.app.debug under a tag, which defaults
 * to LOGTAG. The i and d overloads, and the one- and two-argument String overloads of w, print
 * only while debugLogEnabled is true. w(Object...), the three-argument w and all e overloads print
 * regardless of it. Varargs overloads join their arguments with no separator.
 */
package com.calnoria.olympusgame.util;

import com.badlogic.gdx.Gdx;

public class L {

	public static String LOGTAG = "sin";

	/**
	 * Even when true, Gdx.app.debug output appears only if the libGDX application log level allows
	 * debug messages.
	 */
	public static boolean debugLogEnabled = true;

	public static void i(String message) {

		if (debugLogEnabled)
			Gdx.app.debug(LOGTAG, message);
	}

	public static void i(String logTag, String message) {

		if (debugLogEnabled)
			Gdx.app.debug(logTag, message);
	}

	public static void i(Object... msg) {

		if (debugLogEnabled) {
			StringBuilder sb = new StringBuilder();

			// Null elements are appended as "null".
			for (Object m : msg)
				sb.append(m);

			Gdx.app.debug(LOGTAG, sb.toString());
		}
	}

	/**
	 * A call like L.i("hp=", 5) resolves here rather than to i(Object...), so "hp=" becomes the
	 * tag and only "5" is printed.
	 */
	public static void i(String tag, Object... msg) {

		if (debugLogEnabled) {
			StringBuilder sb = new StringBuilder();
			for (Object m : msg)
				sb.append(m);
			Gdx.app.debug(tag, sb.toString());

		}

	}

	public static void d(String message) {

		if (debugLogEnabled)
			Gdx.app.debug(LOGTAG, message);
	}

	public static void d2(String tag, String message) {

		if (debugLogEnabled)
			Gdx.app.debug(tag, message);
	}

	public static void d(Object... msg) {

		if (debugLogEnabled) {
			StringBuilder sb = new StringBuilder();

			for (Object m : msg)
				sb.append(m);

			Gdx.app.debug(LOGTAG, sb.toString());
		}
	}

	/**
	 * L.d("a", "b") lands here with "a" as the tag, since no d overload takes two Strings.
	 */
	public static void d(String logTag, Object... msg) {

		if (debugLogEnabled) {
			StringBuilder sb = new StringBuilder();

			for (Object m : msg)
				sb.append(m);

			Gdx.app.debug(logTag, sb.toString());
		}
	}

	public static void w(String message) {

		if (debugLogEnabled) {
			Gdx.app.debug(LOGTAG, message);
		}
	}

	public static void w(String logTag, String message) {

		if (debugLogEnabled) {
			Gdx.app.debug(logTag, message);
		}
	}

	public static void w(Object... msg) {

		StringBuilder sb = new StringBuilder();

		for (Object m : msg)
			sb.append(m);

		Gdx.app.debug(LOGTAG, sb.toString());
	}

	public static void w(String logTag, String message, Throwable throwable) {

		Gdx.app.debug(logTag, message, throwable);

	}

	public static void e(String message) {

		Gdx.app.debug(LOGTAG, message);
	}

	public static void e(Object... msg) {

		StringBuilder sb = new StringBuilder();

		for (Object m : msg)
			sb.append(m);

		Gdx.app.debug(LOGTAG, sb.toString());
	}

	public static void e(String message, Throwable throwable) {

		Gdx.app.debug(LOGTAG, message, throwable);
	}

	public static void e(String logTag, String message, Throwable throwable) {

		Gdx.app.debug(logTag, message, throwable);

	}

}
