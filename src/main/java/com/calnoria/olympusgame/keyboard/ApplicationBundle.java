package com.calnoria.olympusgame.keyboard;

/**
 * What the platform hands the game for text input: the soft keyboard, joined here to the visible
 * view that tells it when the player has closed it.
 */
public class ApplicationBundle {
	private final AndroidKeyboard androidKeyboard;

	public ApplicationBundle(AndroidVisibleView androidVisibleView, AndroidKeyboard androidKeyboard) {
		this.androidKeyboard = androidKeyboard;
		androidVisibleView.setKeyboard(androidKeyboard);
	}

	public AndroidTextInputInterface getAndroidTextInputInterface() {
		return androidKeyboard;
	}
}
