package com.calnoria.olympusgame.keyboard;

import com.badlogic.gdx.scenes.scene2d.ui.TextArea;

/**
 * The multi-line counterpart of CalTextField: the soft keyboard it opens lets Enter start a new
 * line.
 */
public class CalTextArea extends TextArea {

	public CalTextArea(String text, TextAreaStyle style, AndroidTextInputInterface textInput) {
		super(text, style);
		if (textInput != null) {
			setOnscreenKeyboard(new CalTextField.SoftKeyboard(this, textInput));
		}
	}

	public static class TextAreaStyle extends CalTextField.TextFieldStyle {
	}
}
