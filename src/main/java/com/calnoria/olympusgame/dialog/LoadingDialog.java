/*
 * Shows a full-stage overlay with a single white outlined text line at its centre. The inherited
 * black background is made fully transparent, so the screen behind is not dimmed. The text can be
 * changed while the overlay is showing through setText.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class LoadingDialog extends BaseDialog {
    Table mainTable = new Table();
    public Label loadingText;

    public LoadingDialog(String text) {
        super(false);
        setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());

        mainTable = new Table();
        mainCont.addActor(mainTable);
        // The table is centred on the dialog's own size, which is the whole stage.
        mainTable.setPosition(getWidth() / 2, getHeight() / 2);

        loadingText = new Label(text, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        mainTable.add(loadingText).align(Align.center);
        loadingText.setFontScale(0.7f);
        // Alpha 0 hides the dimming layer.
        blackPixel.setColor(0, 0, 0, 0);
    }

    @Override
    public void show() {
        GameScreen.uiStage.addActor(this);
        super.show();
    }

    public void setText(String text) {
        loadingText.setText(text);
    }
}
