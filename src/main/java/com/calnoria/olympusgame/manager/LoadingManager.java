package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.dialog.LoadingDialog;
import com.calnoria.olympusgame.screen.GameScreen;

/**
 * Shows and hides the one loading dialog on the UI stage. Both calls may come from any thread,
 * such as a request callback: the work is posted to the GL thread and runs there in call order.
 * Calls are not counted, so one hideLoading removes the dialog however many showLoading came
 * before it.
 */
public class LoadingManager {

    private static LoadingManager instance;

    /**
     * Only touched on the GL thread.
     */
    private LoadingDialog loadingDialog;

    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    /**
     * Shows the dialog with the "loading" text.
     */
    public void showLoading() {
        showLoading(LanguagesManager.getInstance().getString("loading"));
    }

    /**
     * If the dialog is already up, only its text changes and it is brought to the front. Nothing
     * is shown before the UI stage exists.
     */
    public void showLoading(final String text) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (GameScreen.uiStage == null) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.getStage() != null) {
                    loadingDialog.setText(text);
                    loadingDialog.toFront();
                } else {
                    loadingDialog = new LoadingDialog(text);
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.remove();
                    loadingDialog = null;
                }
            }
        });
    }
}
