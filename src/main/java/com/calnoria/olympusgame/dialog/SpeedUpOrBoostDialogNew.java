/*
 * Shows a countdown popup with two choices, watching a video or using diamonds, plus a round close
 * button. Unlike the atlas-driven layout, every widget is placed from fractions of the stage size
 * or of the background's size. The constructor, `act` and `dispose` follow the same order as the
 * other speed-up dialog: show, build, block grid touches and report opened; tick the title each
 * second and close below zero; free the atlas, re-enable the grid, clear the flag and report
 * closed. The close button also clears the static `instance`.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class SpeedUpOrBoostDialogNew extends BaseDialog {
    public static SpeedUpOrBoostDialogNew instance;

    private TextureAtlas atlas;
    private Image bg;
    private Image watchVideoImg;
    private Image useDiamondsImg;
    private boolean isopened = false;
    private float count = 0;
    private float ratioX;
    private float ratioY;
    private GameStage gameStage;
    private int speedTime;
    /**
     * Evaluated once when the class loads: 0.8 on screens with a diagonal over 7, otherwise 1.
     */
    private static final float deviceCoef = Global.DEVICE_DIAGONAL > 7 ? 0.8f : 1f;
    private String message;
    private Button closeBtn;
    /**
     * Both sizes are fixed when the dialog is built from the stage width; a 1280-wide stage gives
     * a 76.8 close button and 64 icons.
     */
    private float closeBtnSize = SimpleScreen.uiStage.getWidth() * 0.06f;
    private float btnIconSize = SimpleScreen.uiStage.getWidth() * 0.05f;

    public Label description;
    public TextButton btnWatchVideo, btnUseDiamonds;
    private Label title;

    public SpeedUpOrBoostDialogNew(GameStage gameStage, int speedTime, String message) {
        super(true);
        //resize main container
        ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);

        // The fitted scale times 1.2 is stored before the container is reset to scale 1, for
        // example 0.8 becomes 0.96.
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
        gameStage.actionComplete(ActionListener.ACTION_SPEED_UP_DIALOG_OPENED, null, null);

    }

    public boolean isIsopened() {
        return isopened;
    }

    public void setIsopened(boolean isopened) {
        this.isopened = isopened;
    }

    private void initWidgets() {
        atlas = AssetsManager.$().getAtlas("dialogHints/speedUpView/pack");

        // Grid input stays off until `dispose` turns it back on.
        gameStage.gridContainer.setIsTouchable(false);

        watchVideoImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("uiVideoSpeedup"));
        useDiamondsImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("uiDiamondSpeedup"));
        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("dialog-bg-border"));

        mainCont.addActor(bg);

        // Background is 65% × 60% of the stage, centred on it. A 1280×720 stage gives 832×432 at
        // (224, 144).
        bg.setSize(SimpleScreen.uiStage.getWidth() * 0.65f, SimpleScreen.uiStage.getHeight() * 0.6f);
        bg.setPosition(SimpleScreen.uiStage.getWidth() / 2 - bg.getWidth() / 2, SimpleScreen.uiStage.getHeight() / 2 - bg.getHeight() / 2);

        closeBtn = new Button(new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN),
                SimpleScreen.getNormalOriginal()));

        mainCont.addActor(closeBtn);

        closeBtn.setSize(closeBtnSize, closeBtnSize);
        // Placed from the background's size rather than its position. With the 832×432 background
        // and a 76.8 button this is (985.6, 508.8) in the container's coordinates.
        closeBtn.setPosition(bg.getWidth() + closeBtn.getWidth() * 2, bg.getHeight() + closeBtn.getHeight());
        closeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Closes the dialog, then drops the static reference so nothing keeps pointing at
                // the closed dialog.
                close();
                instance = null;
                setIsopened(false);
            }
        });

        title = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        title.setAlignment(Align.center | Align.top);
        title.setSize(bg.getWidth() / 2, bg.getHeight() * 0.1f);
        // The label's left edge sits at half the background width and its bottom at 99% of its
        // height. On the 832×432 example that is (416, 427.68).
        title.setPosition(bg.getWidth() / 2, bg.getHeight() * 0.99f);

        mainCont.addActor(title);

        // Unlike the title, this shows the constructor's message and keeps it for the dialog's
        // lifetime.
        description = new Label(message, new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
                GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        description.setWrap(true);
        mainCont.addActor(description);

        description.setSize(bg.getWidth() * 0.9f, bg.getHeight() * 0.2f);
        description.setPosition(bg.getWidth() / 3, bg.getHeight() * 0.75f);

        btnWatchVideo = new TextButton("Watch\nVideo",
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.getNormalOriginal()));

        mainCont.addActor(btnWatchVideo);
        // The icon is added as a new cell after the button's text label and fixed to a
        // `btnIconSize` square.
        btnWatchVideo.add(watchVideoImg).width(btnIconSize).height(btnIconSize);

        btnWatchVideo.setSize(bg.getWidth() * 0.3f, bg.getHeight() * 0.2f);
        // Both choice buttons are 30% × 20% of the background at 45% of its height. This one
        // starts at 42% of its width and the other at 81%.
        btnWatchVideo.setPosition(bg.getWidth() * 0.42f, bg.getHeight() * 0.45f);

        btnUseDiamonds = new TextButton("Use\nDiamonds",
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.getNormalOriginal()));
        mainCont.addActor(btnUseDiamonds);
        btnUseDiamonds.add(useDiamondsImg).width(btnIconSize).height(btnIconSize);

        btnUseDiamonds.setSize(bg.getWidth() * 0.3f, bg.getHeight() * 0.2f);
        btnUseDiamonds.setPosition(bg.getWidth() * 0.81f, bg.getHeight() * 0.45f);
        description.setAlignment(Align.center);
        // Screens with a diagonal over 6.8 use smaller font scales for every label.
        if (Global.DEVICE_DIAGONAL > 6.8f) {
            title.setFontScale(0.7f);
            description.setFontScale(0.5f);
            btnWatchVideo.getLabel().setFontScale(.5f);
            btnUseDiamonds.getLabel().setFontScale(.5f);
        } else {
            title.setFontScale(0.8f);
            description.setFontScale(0.6f);
            btnWatchVideo.getLabel().setFontScale(.6f);
            btnUseDiamonds.getLabel().setFontScale(.6f);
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
        gameStage.actionComplete(ActionListener.ACTION_SPEED_UP_DIALOG_CLOSED, null, null);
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
        // Zero is still displayed, and `close` runs only once `speedTime` reaches −1.
        if (speedTime >= 0) {
            title.setText(Utils.convertTimeInSecondsToString(speedTime, true));
        } else {
            close();
        }
        super.act(delta);
    }
}
