/*
 * Shows a centered prompt with a two-line title, a "rate now" button and a "later" button. Both
 * buttons close the dialog, and the rate button then sends the player to the app market and logs
 * an analytics event. show() and dispose() check isShow, so repeated calls neither add the dialog
 * to the stage twice nor remove it twice. The static instance is set on construction and nothing
 * here clears it.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;

public class RateDialog extends BaseDialog {

    private boolean isShow = false;
    private static RateDialog instance;

    private Table baseTable;
    /**
     * All vertical paddings and sizes below are fractions of this full stage height.
     */
    private float width = SimpleScreen.uiStage.getWidth() * 0.9f;
    private float height = SimpleScreen.uiStage.getHeight();

    public RateDialog() {
        super(true);

        instance = this;

        mainCont.setSize(width, height);
        // Align.center makes the given point the container's center, so the box sits in the middle
        // of the stage.
        mainCont.setPosition(SimpleScreen.uiStage.getWidth() / 2, SimpleScreen.uiStage.getHeight() / 2, Align.center);

        baseTable = new Table();
        mainCont.addActor(baseTable);
        baseTable.setFillParent(true);

        baseTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable("rate-bg"));

        Label name = new Label(LanguagesManager.getInstance().getString("rate_title_1") + "\n" + LanguagesManager.getInstance().getString("rate_title_2"), new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkestBrown")));
        name.setFontScale(0.8f);
        name.setAlignment(Align.center | Align.top);
        baseTable.add(name).expand().fill().center().height(height * 0.12f).padTop(height * 0.18f).row();


        Label rateLabel = new Label(LanguagesManager.getInstance().getString("rate_now"), new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        rateLabel.setFontScale(0.7f);
        final Button rateButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        rateButton.add(rateLabel).expand().fill().align(Align.center);
        // The negative top pad of 5% of the height pulls the rate button up toward the title.
        baseTable.add(rateButton).expand().fill().center().width(width * 0.2f).height(height * 0.12f).padTop(-height * 0.05f).row();
        rateLabel.setAlignment(Align.center);

        Label laterLabel = new Label(LanguagesManager.getInstance().getString("later"), new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        laterLabel.setFontScale(0.7f);
        final Button laterButton = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GRAY), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GRAY_PRESSED));
        laterButton.add(laterLabel).expand().fill().align(Align.center);
        baseTable.add(laterButton).expand().fill().center().width(width * 0.12f).height(height * 0.07f).padBottom(height * 0.23f);
        laterLabel.setAlignment(Align.center);

        rateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Closes before redirecting, so the dialog is already off the stage when the
                // market opens.
                close_();

                IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().redirectToMarket();
                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRateButtonClicked();
            }
        });

        laterButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close_();
            }
        });
    }

    public static RateDialog getInstance() {
        return instance;
    }

    @Override
    public void show() {
        // Ignores repeat calls while shown, so the dialog is never added to the stage twice.
        if (!isShow) {
            isShow = true;
            SimpleScreen.uiStage.addActor(this);
            super.show();
        }
    }

    public boolean isShowing() {
        return isShow;
    }

    public void close_() {
        // Closing only removes the dialog from the stage through dispose(); the same object can be
        // shown again later.
        dispose();
    }

    @Override
    public void dispose() {
        // Does nothing when the dialog is not shown, so a second close is harmless; the base
        // dispose() is not called.
        if (isShow) {
            remove();
            isShow = false;
        }
    }
}
