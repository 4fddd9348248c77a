/*
 * Shows short text messages centred on the game's UI stage, which fade out after a delay.
 * showToast wraps the text in a ToastActor and queues a delay, a fade and self-removal.
 * setToastsPos then keeps at most three toasts on screen by pushing older ones upward. The static
 * toasts list tracks the shown toasts, and each entry removes itself when it finishes.
 */
package com.calnoria.olympusgame.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.scene.UiStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

import java.util.ArrayList;

public class Toast {
	/**
	 * Needed so the inner ToastActor class can be created from static code.
	 */
	private static Toast instance = new Toast();

	public static ArrayList<ToastActor> toasts = new ArrayList<ToastActor>();

	public static final float DURATION_SHORT = 3f;
	public static final float DURATION = 4f;

	private Toast() {
	}

	public static void showToast(String text) {
		showToast(text, DURATION);
	}

	public static void showToastUsingKey(String textKey) {
		showToast(LanguagesManager.getInstance().getString(textKey), DURATION);
	}

	public static void showToastUsingKey(String itemName, float duration) {
		showToast(LanguagesManager.getInstance().getString(itemName), duration);
	}

	public static void showToast(String text, float duration) {

		// A null style makes ToastActor fall back to the outline font in white.
		final ToastActor toast = instance.new ToastActor(text, null);

		toast.addAction(new SequenceAction(Actions.delay(duration), Actions.fadeOut(0.3f), Actions.run(new Runnable() {

			@Override
			public void run() {
				toasts.remove(toast);
				toast.remove();
			}
		})));

		setToastsPos(toast);

	}

	public static void setToastsPos(ToastActor toast) {

		// When three toasts are already shown, the new one is neither listed nor staged, so it is
		// dropped and its removal action never runs.
		if (toasts.size() < 3) {

			UiStage uiStage = GameScreen.uiStage;

			// shift the existing toasts upwards, newest first
			for (int i = 0; i < toasts.size(); ++i) {
				ToastActor ta = toasts.get(toasts.size() - 1 - i);
				float _x = uiStage.getWidth() / 2 - toasts.get(toasts.size() - 1 - i).getWidth() / 2;
				float _y = uiStage.getHeight() / 2;
				// The newest existing toast moves up one of its heights above centre, the next one
				// two heights, and so on, leaving the centre free for the new toast.
				ta.setPosition(_x, _y + toasts.get(toasts.size() - 1 - i).getHeight() * (i + 1));
			}

			toasts.add(toast);

			// Inserted after the root's last child, so it draws above everything already on the
			// stage.
			uiStage.getRoot().addActorAfter(uiStage.getRoot().getChildren().get(uiStage.getRoot().getChildren().size - 1), toast);

			toast.setPosition(uiStage.getWidth() / 2 - toast.getWidth() / 2, uiStage.getHeight() / 2);
		}

	}

	class ToastActor extends Group {

		public Label label;

		public ToastActor(String text, LabelStyle labelStyle) {
			if (labelStyle != null) {
				label = new Label(text, labelStyle);
			} else {
				label = new Label(text, new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
			}
			label.setAlignment(Align.center);
			addActor(label);
			// The size is taken before the 0.7 font scale, so it matches the unscaled label.
			setSize(label.getWidth(), label.getHeight());
			label.setFontScale(0.7f);
		}
	}

}
