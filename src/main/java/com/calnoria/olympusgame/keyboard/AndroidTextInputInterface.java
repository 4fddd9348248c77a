package com.calnoria.olympusgame.keyboard;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * The platform's soft keyboard as the game's text fields see it. Both calls come from the libGDX
 * render thread; the typed text reaches the field on that thread too.
 */
public interface AndroidTextInputInterface {
	/**
	 * Opens the keyboard for the field, starting from the field's current text. What is typed then
	 * replaces the field's text until hide() or until another field is shown.
	 */
	void show(TextField field);

	void hide();
}
