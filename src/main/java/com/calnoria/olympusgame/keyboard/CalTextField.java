package com.calnoria.olympusgame.keyboard;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * A libGDX text field typed through the platform's soft keyboard. Its onscreen keyboard, which the
 * field itself opens on touch and callers open or close through getOnscreenKeyboard().show(), is
 * the given text input. Without one (null) the field keeps libGDX's default keyboard.
 */
public class CalTextField extends TextField {

	public CalTextField(String text, TextFieldStyle style, AndroidTextInputInterface textInput) {
		super(text, style);
		if (textInput != null) {
			setOnscreenKeyboard(new SoftKeyboard(this, textInput));
		}
	}

	/**
	 * Shows the soft keyboard for one field, or hides it.
	 */
	static class SoftKeyboard implements OnscreenKeyboard {
		private final TextField field;
		private final AndroidTextInputInterface textInput;

		SoftKeyboard(TextField field, AndroidTextInputInterface textInput) {
			this.field = field;
			this.textInput = textInput;
		}

		@Override
		public void show(boolean visible) {
			if (visible) {
				textInput.show(field);
			} else {
				textInput.hide();
			}
		}
	}

	/**
	 * The libGDX style plus how the soft keyboard behaves for the field: digits only, auto
	 * correction and word suggestions. All three are off unless set.
	 */
	public static class TextFieldStyle extends TextField.TextFieldStyle {
		public boolean androidKeyboardNumericalOnly;
		public boolean androidKeyboardAutoCorrect;
		public boolean androidKeyboardTextSuggestions;
	}
}
