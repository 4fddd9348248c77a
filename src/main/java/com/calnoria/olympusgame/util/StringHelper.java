package com.calnoria.olympusgame.util;

public class StringHelper {

	/**
	 * No arguments give an empty string; a null element appends "null".
	 */
	public static String createString(String... args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Delete unwanted characters at end.
	 * 
	 * @param str
	 *            text to cut.
	 * @param maxLength
	 *            length above which the text is cut to maxLength - 1 characters.
	 * @param postfix
	 *            characters after cut.
	 * @return the cut text with postfix, or str unchanged.
	 */
	public static String slice(String str, int maxLength, String postfix) {
		if (str.length() > maxLength) {
			StringBuilder sb = new StringBuilder();
			sb.append(str);
			// slice("abcdefgh", 5, "...") gives "abcd...", which is longer than maxLength. Cutting
			// needs maxLength of at least 1, or delete(-1, ...) throws.
			sb.delete(maxLength - 1, sb.length());
			sb.append(postfix);

			str = sb.toString();
		}
		return str;
	}
}
