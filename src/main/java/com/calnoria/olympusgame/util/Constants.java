package com.calnoria.olympusgame.util;

/**
 * Shared constants; classes that use many of them implement this interface to read them
 * unqualified.
 */
public interface Constants {

	/**
	 * Language codes with a strings file under assets/lang. The first is the default: it is used
	 * when the player never picked one, and it is the code sent to the server as lang.
	 */
	String[] LANGUAGES = { "en" };
}
