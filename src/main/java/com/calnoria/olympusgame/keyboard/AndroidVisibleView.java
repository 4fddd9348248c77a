package com.calnoria.olympusgame.keyboard;

/**
 * The part of the window the game really shows, as the activity measures it. The soft keyboard
 * takes its room from the bottom, so the visible height shrinks while it is open and is back to
 * the full height once it is closed; the width plays no part in that.
 */
public class AndroidVisibleView {
	/**
	 * The tallest visible height seen, i.e. the height with no keyboard open.
	 */
	private int fullHeight;
	private AndroidKeyboard keyboard;

	public AndroidVisibleView(int width, int height) {
		fullHeight = height;
	}

	/**
	 * The keyboard told when the visible frame is back to full height.
	 */
	void setKeyboard(AndroidKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	/**
	 * Called on the UI thread with the new visible size.
	 */
	public void onSizeChange(int width, int height) {
		if (height >= fullHeight) {
			fullHeight = height;
			if (keyboard != null) {
				keyboard.onKeyboardClosed();
			}
		}
	}
}
