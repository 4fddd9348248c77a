/*
 * Shows a countdown popup over the game grid. Every widget takes its size and position from a
 * region of the "speedUpView" atlas, scaled by ratios taken from the main container's fitted
 * scale. The constructor shows the dialog, builds the widgets, blocks grid touches and reports
 * `ACTION_SPEED_UP_DIALOG_OPENED` to the `GameStage`. `act` lowers `speedTime` about once a
 * second, writes it into the title and closes the dialog once it drops below zero. `dispose` frees
 * the atlas, re-enables the grid, clears the open flag and reports
 * `ACTION_SPEED_UP_DIALOG_CLOSED`.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class SpeedUpDialog extends BaseDialog {
    /**
     * Set by the constructor to the most recently created dialog.
     */
    public static SpeedUpDialog instance;
    private TextureAtlas atlas;
    private Image bg;
    private Image topBg;
    private Image speedUpImg;
    private Group speedupImgContainer;
    private boolean isopened = false;
    /**
     * Accumulated frame time in seconds since the last one-second tick.
     */
    private float count = 0;
    private float ratioX;
    private float ratioY;
    private GameStage gameStage;
    private int speedTime;
    private String message;

    public Label description;
    public TextButton btnOK, btnCancel;
    private Label title;

    public SpeedUpDialog(GameStage gameStage, int speedTime, String message) {
        super(true);
        //resize main container
        ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);

        // The fitted scale is captured, enlarged by 1.2, and then reset to 1. Children are
        // positioned with this ratio instead of the container being scaled; a fitted scale of 0.8
        // gives a ratio of 0.96.
        ratioX = mainCont.getScaleX() * 1.2f;
        ratioY = mainCont.getScaleY() * 1.2f;
        mainCont.setScale(1);
        // Runs before `gameStage`, `speedTime` and the widgets are set, so it relies only on state
        // from the superclass.
        this.show();
        this.gameStage = gameStage;
        this.speedTime = speedTime;
        this.message = message;
        instance = this;
        setIsopened(true);
        initWidgets();
        // Sent after the widgets exist, so anything that reacts to the event can use `btnOK` and
        // the labels.
        gameStage.actionComplete(ActionListener.ACTION_SPEED_UP_DIALOG_OPENED, null, null);

    }

    public boolean isIsopened() {
        return isopened;
    }

    public void setIsopened(boolean isopened) {
        this.isopened = isopened;
    }

    private void initWidgets() {
        // The atlas regions act only as layout templates: their packed sizes and offsets set each
        // widget's box.
        atlas = AssetsManager.$().getAtlas("dialogHints/speedUpView/pack");

        speedupImgContainer = new Group();
        ActorPositioningUtil.setPositionWithRatio(speedupImgContainer, atlas.findRegion("imgHint"), ratioX, ratioY, false);

        // Grid input stays off for the dialog's lifetime and is turned back on in `dispose`.
        gameStage.gridContainer.setIsTouchable(false);
        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("dialog-bg-border"));
        bg.setSize(atlas.findRegion("bgHint").packedWidth, atlas.findRegion("bgHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(bg, atlas.findRegion("bgHint"), ratioX, ratioY, false);

        mainCont.addActor(bg);

        title = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("blue")));
        // This text is replaced by the countdown on the first `act` frame.
        title.setText("Finish Now");
        title.setAlignment(Align.center | Align.top);
        title.setSize(atlas.findRegion("titleHint").packedWidth, atlas.findRegion("titleHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(title, atlas.findRegion("titleHint"), ratioX, ratioY, false);

        mainCont.addActor(title);

        // Starts empty and is public. The `message` passed to the constructor is not placed in it
        // here.
        description = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
                GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        description.setSize(atlas.findRegion("descriptionHint").packedWidth, atlas.findRegion("descriptionHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(description, atlas.findRegion("descriptionHint"), ratioX, ratioY, false);
        description.setWrap(true);

        mainCont.addActor(description);

        topBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("round-bg"));
        speedupImgContainer.addActor(topBg);

        speedUpImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("uiSpeedup"));
        speedupImgContainer.addActor(speedUpImg);

        // The background fills the container, and the icon is 70% of it, centred by moving it by
        // half the leftover space. A 100×100 container gives a 70×70 icon moved by 15,15.
        topBg.setSize(speedupImgContainer.getWidth(), speedupImgContainer.getHeight());

        speedUpImg.setSize(speedupImgContainer.getWidth() * 0.7f, speedupImgContainer.getHeight() * 0.7f);
        speedUpImg.moveBy(speedupImgContainer.getWidth() / 2 - speedUpImg.getWidth() / 2,
                speedupImgContainer.getHeight() / 2 - speedUpImg.getHeight() / 2);

        mainCont.addActor(speedupImgContainer);

        btnOK = new TextButton(LanguagesManager.getInstance().getString("yes"),
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.getNormalOriginal()));
        btnOK.setSize(atlas.findRegion("okHint").packedWidth, atlas.findRegion("okHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(btnOK, atlas.findRegion("okHint"), ratioX, ratioY, false);

        mainCont.addActor(btnOK);

        btnCancel = new TextButton(LanguagesManager.getInstance().getString("no"),
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
                        SimpleScreen.getNormalOriginal()));
        btnCancel.setSize(atlas.findRegion("cancelHint").packedWidth, atlas.findRegion("cancelHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(btnCancel, atlas.findRegion("cancelHint"), ratioX, ratioY, false);

        mainCont.addActor(btnCancel);
        description.setAlignment(Align.center);
        // Screens with a diagonal over 6.8 get smaller font scales (0.5 and 0.6 instead of 0.6 and
        // 0.7).
        if (Global.DEVICE_DIAGONAL > 6.8f) {
            title.setFontScale(0.5f);
            description.setFontScale(0.5f);
            btnOK.getLabel().setFontScale(.6f);
            btnCancel.getLabel().setFontScale(.6f);
        } else {
            title.setFontScale(0.6f);
            description.setFontScale(0.6f);
            btnOK.getLabel().setFontScale(.7f);
            btnCancel.getLabel().setFontScale(.7f);
        }

    }

    @Override
    protected void dispose() {
        super.dispose();
        // The atlas is disposed on each close, so a new dialog fetches it again from
        // `AssetsManager`.
        atlas.dispose();

        gameStage.gridContainer.setIsTouchable(true);
        setIsopened(false);
        // Reported last, after grid input and the open flag are restored.
        gameStage.actionComplete(ActionListener.ACTION_SPEED_UP_DIALOG_CLOSED, null, null);
    }

    public Actor getOkButton() {
        return btnOK;
    }

    @Override
    public void act(float delta) {
        count += delta;
        // When more than a second has built up, the counter resets to zero and drops any
        // remainder, so each tick lasts slightly over one second.
        if (count > 1) {
            count = 0;
            speedTime--;
        }
        // Zero is still shown. With `speedTime` 3 the title shows 3, 2, 1 and 0, and `close` runs
        // only after a fourth tick takes it to −1.
        if (speedTime >= 0) {
            title.setText(Utils.convertTimeInSecondsToString(speedTime, true));
        } else {
            close();
        }
        super.act(delta);
    }
}
