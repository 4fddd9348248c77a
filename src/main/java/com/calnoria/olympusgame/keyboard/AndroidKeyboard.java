package com.calnoria.olympusgame.keyboard;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Android's soft keyboard for the game's text fields. The keyboard types into a hidden EditText,
 * the view getForView() hands to the activity's layout, and every change is copied into the libGDX
 * field on the render thread. The EditText can take focus only while a field is being typed, so the
 * rest of the time Back and the other keys reach the game's view.
 */
public class AndroidKeyboard implements AndroidTextInputInterface {
	private final Activity activity;
	private final EditText editText;
	/**
	 * The field the keyboard was last shown for, as the render thread knows it.
	 */
	private TextField field;
	/**
	 * The field the EditText's text goes to, as the UI thread knows it; null while closed.
	 */
	private TextField target;
	/**
	 * Set while the EditText is loaded from a field, so that text is not copied straight back.
	 */
	private boolean loadingText;

	public AndroidKeyboard(Activity activity) {
		this.activity = activity;
		editText = new EditText(activity);
		// One transparent pixel: the player sees the libGDX field, never this view.
		editText.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		editText.setAlpha(0f);
		setFocusable(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!loadingText && target != null) {
					copyToField(target, s.toString());
				}
			}
		});
		// Done, or Enter on a single-line field, closes the keyboard. A multi-line field gets its
		// new line from Enter instead and never reaches here for it.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					closeAndUnfocus();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The hidden EditText, to be added to the activity's layout beside the game's view.
	 */
	public View getForView() {
		return editText;
	}

	@Override
	public void show(TextField field) {
		this.field = field;
		final TextField shown = field;
		final String text = field.getText();
		final int maxLength = field.getMaxLength();
		final int inputType = inputTypeOf(field);
		final boolean multiLine = field instanceof TextArea;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				target = shown;
				editText.setInputType(inputType);
				editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | (multiLine ? 0 : EditorInfo.IME_ACTION_DONE));
				// A max length of 0 means no limit, as in TextField.
				editText.setFilters(maxLength > 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) } : new InputFilter[0]);
				loadingText = true;
				editText.setText(text);
				editText.setSelection(editText.length());
				loadingText = false;
				setFocusable(true);
				editText.requestFocus();
				inputMethodManager().showSoftInput(editText, 0);
			}
		});
	}

	@Override
	public void hide() {
		unfocus(field);
		field = null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	/**
	 * Called on the UI thread when the visible frame is back to full height, i.e. the player closed
	 * the keyboard without Done (e.g. with Back). The field being typed loses its focus too.
	 */
	void onKeyboardClosed() {
		if (target != null) {
			closeAndUnfocus();
		}
	}

	/**
	 * UI thread: closes the keyboard, then takes the focus from the field it was typing into.
	 */
	private void closeAndUnfocus() {
		final TextField closed = target;
		close();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// A field shown again meanwhile keeps its focus.
				if (closed != null && field == closed) {
					unfocus(closed);
					field = null;
				}
			}
		});
	}

	/**
	 * UI thread: hides the keyboard and gives the focus back to the game's view.
	 */
	private void close() {
		target = null;
		inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
		setFocusable(false);
	}

	private void setFocusable(boolean focusable) {
		editText.setFocusable(focusable);
		editText.setFocusableInTouchMode(focusable);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Render thread: the field's text becomes what was typed. TextField.setText keeps the field's
	 * own max length and filter.
	 */
	private static void copyToField(final TextField field, final String text) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				field.setText(text);
				field.setCursorPosition(field.getText().length());
			}
		});
	}

	/**
	 * Render thread.
	 */
	private static void unfocus(TextField field) {
		if (field == null) {
			return;
		}
		Stage stage = field.getStage();
		if (stage != null && stage.getKeyboardFocus() == field) {
			stage.setKeyboardFocus(null);
		}
	}

	/**
	 * Plain text unless the field's style says otherwise; fields without a CalTextField style get
	 * text without auto correction or suggestions.
	 */
	private static int inputTypeOf(TextField field) {
		boolean numericalOnly = false;
		boolean autoCorrect = false;
		boolean textSuggestions = false;
		if (field.getStyle() instanceof CalTextField.TextFieldStyle) {
			CalTextField.TextFieldStyle style = (CalTextField.TextFieldStyle) field.getStyle();
			numericalOnly = style.androidKeyboardNumericalOnly;
			autoCorrect = style.androidKeyboardAutoCorrect;
			textSuggestions = style.androidKeyboardTextSuggestions;
		}
		if (numericalOnly) {
			return InputType.TYPE_CLASS_NUMBER;
		}
		int type = InputType.TYPE_CLASS_TEXT;
		if (autoCorrect) {
			type |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}
		if (!textSuggestions) {
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		if (field instanceof TextArea) {
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		return type;
	}
}
