/*
 * Base for framed window dialogs that DialogManager shows and hides, with each change reported to
 * the game stage. The shared size constants are scaled by the device size ratio once, when the
 * class loads, so GameStage.roInstance must exist by then. The constructor applies the dialog
 * background and puts a close button in the title row. show and close toggle isOpened and send the
 * opened or closed action.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

public class BaseDialogWidget extends Window implements BaseDialogInterface {

    /**
     * Design sizes are multiplied by the ratio, and derived ones are computed from already scaled
     * values. With ratio 1 the fight result dialog is 960 − 250 = 710 by 730 − 160 = 570, and the
     * content area is 642 − 40 = 602 high.
     */
    public static float WIDTH                         = 960 * GameStage.roInstance.deviceSizeRatio;
    public static float HEIGHT                        = 730 * GameStage.roInstance.deviceSizeRatio;
    public static float FIGHT_RESULT_DIALOG_WIDTH     = WIDTH - 250 * GameStage.roInstance.deviceSizeRatio;
    public static float FIGHT_RESULT_DIALOG_HEIGHT    = HEIGHT - 160 * GameStage.roInstance.deviceSizeRatio;
    public static float FIGHT_RESULT_DIALOG_POSITION_X = 125 * GameStage.roInstance.deviceSizeRatio;
    public static float FIGHT_RESULT_DIALOG_POSITION_Y = 60 * GameStage.roInstance.deviceSizeRatio;
    public static float FIGHT_RESULT_DILAOG_SOLDIER_INFO_WIDTH  = FIGHT_RESULT_DIALOG_WIDTH / 1.5f;
    public static float FIGHT_RESULT_DIALOG_HEADER_WIDTH  = FIGHT_RESULT_DIALOG_WIDTH / 1.3f;
    public static float NOTES_HEIGHT = 40 * GameStage.roInstance.deviceSizeRatio;
    public static float CONTENT_WIDTH                 = 904 * GameStage.roInstance.deviceSizeRatio;
    public static float CONTENT_HEIGHT                = 642 * GameStage.roInstance.deviceSizeRatio - NOTES_HEIGHT;
    public static float CONTENT_PADDING               = 20 * GameStage.roInstance.deviceSizeRatio;
    /**
     * With ratio 1 this is 904 − 30 − 2 × 20 = 834.
     */
    public static float SEPARATOR_WIDTH               = CONTENT_WIDTH - 30 * GameStage.roInstance.deviceSizeRatio - 2 * CONTENT_PADDING;
    public static float SEPARATOR_HEIGHT              = 4 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_ITEM_WIDTH               = CONTENT_WIDTH - 90 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_ITEM_HEIGHT              = 100 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_BTN_WIDTH                = 110 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_BTN_HEIGHT               = 60 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_ITEM_PADDING             = 5 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_MEMBER_INFO_DIALOG_WIDTH  = 300 * GameStage.roInstance.deviceSizeRatio;
    public static float CLAN_MEMBER_INFO_DIALOG_HEIGHT = 150 * GameStage.roInstance.deviceSizeRatio;

    public static  float BTN_CLOSE_WIDTH = 80 * GameStage.roInstance.deviceSizeRatio;
    public static  float BTN_CLOSE_HEIGHT = 80 * GameStage.roInstance.deviceSizeRatio;

    public static float CONFIRM_WINDOW_WIDTH = 400 * GameStage.roInstance.deviceSizeRatio;
    public static float CONFIRM_WINDOW_HEIGHT = 250 * GameStage.roInstance.deviceSizeRatio;
	protected Group mainCont;
	protected TextureAtlas uiTextureAtlas;
	protected float tweenTime=0.2f;
    protected float centerX=0;
    protected float centerY=0;
    private int closeBtnWidth = 70;
    private int closeBtnHeight = 70;
    private int backBtnWidth = 120;
    private int backBtnHeight = 60;

	protected Button btnClose = null;
    protected float modalLayerTransparency = 0.4f;
    public boolean isOpened = false;

    protected GameStage stage = GameStage.roInstance;

    public BaseDialogWidget(String title) {
        super(title, GameScreen.uiStage.frismoSkin);

        // When Global.SIZE[0] is 480, the shared static HEIGHT becomes a fixed, unscaled 470 for
        // this dialog and every later one; constants derived from HEIGHT keep the values computed
        // at class load.
        if (Global.SIZE[0] == 480) {
            HEIGHT = 470;
        }

        setWidth(WIDTH);
        setHeight(HEIGHT);
        setMovable(false);

        btnClose  = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                               SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

        final BaseDialogWidget thisInstance = this;
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                thisInstance.close();
            }
        });

        // Replaces only the background of the current window style, then sets the style again so
        // the window picks up the change.
        Window.WindowStyle tempStyle = getStyle();
        tempStyle.background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
        setStyle(tempStyle);

        // Sizes the close button with the getters below, so ratio 1.5 gives 105 by 105 units. The
        // button calls close, so a subclass that overrides close gets its own behaviour.
        getTitleTable().add(btnClose).right().top().height(getCloseBtnHeight()).width(getCloseBtnWidth()).padTop(0).padRight(0);

        // Naming the actor after its runtime class lets it be found by that name, for example with
        // Group.findActor.
        this.setName(getClass().getName());
	}

    /**
     * Clears the flag, lets DialogManager take the dialog down, then notifies the stage that a
     * dialog closed.
     */
    @Override
    public void close() {
        isOpened = false;
        DialogManager.$().close(this);
        stage.actionComplete(ActionListener.ACTION_DIALOG_CLOSED, null, null);
    }

    /**
     * Positions the dialog through DialogManager before showing it, then notifies the stage that a
     * dialog opened.
     */
    @Override
    public void show() {
        isOpened = true;
        DialogManager.$().adjustDialogPos(this);
        DialogManager.$().show(this);
        stage.actionComplete(ActionListener.ACTION_DIALOG_OPENED, null, null);
    }
    public void removeCloseButton(){
        btnClose.remove();
    }

	@Override
	public void act(float delta) {
		super.act(delta);
	}

    /**
     * Scaled sizes are truncated to int, so 70 × 0.75 = 52.5 gives 52.
     */
    public int getCloseBtnHeight() {
        return (int)(closeBtnHeight * GameStage.roInstance.deviceSizeRatio);
    }

    public int getCloseBtnWidth() {
        return (int)(closeBtnWidth * GameStage.roInstance.deviceSizeRatio);
    }

    public int getBackBtnHeight() {
        return (int)(backBtnHeight * GameStage.roInstance.deviceSizeRatio);
    }

    public int getBackBtnWidth() {
        return (int)(backBtnWidth * GameStage.roInstance.deviceSizeRatio);
    }
}
