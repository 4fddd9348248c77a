/*
 * Builds a sign-in prompt on top of BaseDialog: a centered panel whose size comes from the dialog
 * height, with a background image stacked under a three-row content table holding a title with a
 * close button, a scrollable localized message and a single button. The constructor records itself
 * in a static instance slot and builds the whole layout in init. setTitle, setDescription,
 * addCloseButton and button fill tables that init creates, so they must run after those tables
 * exist. show(Stage) adds the dialog to a stage and raises the showing flag, while close and
 * dispose clear both that flag and the static slot.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class GoogleSignInDialog extends BaseDialog {

    /**
     * Width is 1.5 times the height, and each button is a sixth of each side; for a height of 400
     * the panel is 600 by 400 and a button is 100 wide and about 66.7 high.
     */
    private static final float DIALOG_HEIGHT = Utils
            .getDialogHeightSize(0.58f);
    private static final float DIALOG_WIDTH = DIALOG_HEIGHT * 1.5f;
    private static final float BUTTONS_HEIGHT = DIALOG_HEIGHT / 6;
    private static final float BUTTONS_WIDTH = DIALOG_WIDTH / 6;
    /**
     * Set by the constructor and cleared by close, dispose and setInstanceNull, so getInstance can
     * return null.
     */
    private static GoogleSignInDialog instance;
    boolean isShow = false;
    Table mainTable;
    Table contentTable;
    Table titleTable;
    Table buttonTable;
    Table bgTable;
    Table btnCloseTable;
    Table titleCont;
    Table descCont;
    Stack stack;
    Skin skin;

    public GoogleSignInDialog(Skin skin) {
        super(false);
        // Each new dialog overwrites the slot, so only the most recently built one is reachable
        // through getInstance.
        instance = this;
        this.skin = skin;
        init();
    }

    public static GoogleSignInDialog getInstance() {
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public void init() {
        // The dialog covers the whole UI stage and the panel is centered in it; on a 1280 by 720
        // stage a 600 by 400 panel sits at (340, 160).
        setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());

        mainTable = new Table(skin);
        mainCont.addActor(mainTable);

        mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        mainTable.setPosition((getWidth()) / 2 - DIALOG_WIDTH / 2,
                (getHeight()) / 2 - DIALOG_HEIGHT / 2);

        // Stack children are drawn in the order added, so bgTable is painted first and
        // contentTable lies over it.
        stack = new Stack();
        mainTable.add(stack).size(DIALOG_WIDTH, DIALOG_HEIGHT);
        /* Texture for background */
        bgTable = new Table();
        contentTable = new Table();
        Image bgImage = new Image(skin, SkinConstants.LAYOUT_DIALOG_BG);
        bgTable.add(bgImage).size(DIALOG_WIDTH, DIALOG_HEIGHT).fill().expand();
        bgTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        contentTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

        stack.add(bgTable);
        stack.add(contentTable);

        titleCont = new Table();
        descCont = new Table(skin);
        buttonTable = new Table();

        // Rows take 20%, 60% and 20% of the content height; the message row is 90% wide with 5%
        // padding on each side, so each row spans the full width.
        contentTable.add(titleCont)
                .width(Value.percentWidth(1f, contentTable))
                .height(Value.percentHeight(.2f, contentTable));

        contentTable.row();

        contentTable.add(descCont)
                .width(Value.percentWidth(.9f, contentTable))
                .height(Value.percentHeight(.6f, contentTable))
                .padLeft(Value.percentWidth(.05f, contentTable))
                .padRight(Value.percentWidth(.05f, contentTable));

        contentTable.row();

        contentTable.add(buttonTable)
                .width(Value.percentWidth(1f, contentTable))
                .height(Value.percentHeight(.2f, contentTable));

        // The title row is split 90/10 in width between the title text and the close button.
        titleTable = new Table();
        titleCont
                .add(titleTable)
                .height(Value.percentHeight(.9f, titleCont))
                .width(Value.percentWidth(.9f, titleCont))
                .padTop(Value.percentHeight(.2f, titleCont));

        btnCloseTable = new Table();
        titleCont.add(btnCloseTable)
                .height(Value.percentHeight(1f, titleCont))
                .width(Value.percentWidth(.1f, titleCont));

        setTitle(LanguagesManager.getInstance().getString(
                "connect_dialog_title"));

        setDescription(LanguagesManager.getInstance().getString(
                "google_plus_dialog_msg"));

        // These calls come last because they fill btnCloseTable and buttonTable, which are created
        // above.
        addCloseButton();

        button();
    }

    /**
     * Each call appends another label to titleTable rather than replacing the existing one.
     */
    public void setTitle(String text) {
        Label titleLabel = new Label(text, new Label.LabelStyle(
                SimpleScreen.getNormalOriginal(), Color.WHITE));
        titleLabel.pack();
        // Replaces the white colour given above with the skin's darkBrown; the style object is
        // new, so no other label is affected.
        titleLabel.getStyle().fontColor = GameScreen.uiStage.frismoSkin
                .getColor("darkBrown");
        titleTable.add(titleLabel).center();
    }

    public void addCloseButton() {
        Button closeButton = new Button(
                SimpleScreen.uiStage.frismoSkin
                        .getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                SimpleScreen.uiStage.frismoSkin
                        .getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnCloseTable
                .add(closeButton)
                .size(Value.percentWidth(1, btnCloseTable),
                        Value.percentHeight(1, btnCloseTable)).expand().fill();

        closeButton.addListener(new InputListener() {
            // Returning true claims the touch, which is needed for this listener to receive the
            // matching touchUp.
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                // InputListener has no remove method, so this resolves to the dialog's own
                // remove().
                remove();
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void setDescription(String description) {
        // Looking up a background by name needs a skin on the table, which is why descCont is
        // built with one.
        descCont.setBackground(SkinConstants.LAYOUT_LIGHT_BG_NEW);
        Label desc = new Label(description, new Label.LabelStyle(
                SimpleScreen.getNormalOriginal(), Color.DARK_GRAY));
        // Wrapping lets long messages break to the pane's width, and the ScrollPane lets them
        // scroll when they overflow the 60% row.
        desc.setWrap(true);
        desc.setAlignment(Align.center);
        ScrollPane scroll = new ScrollPane(desc);
        descCont.add(scroll).fill().expand()
                .height(Value.percentHeight(.9f, descCont))
                .width(Value.percentWidth(.9f, descCont));

    }

    public void button() {
        // Uses the skin's "default" button style with no label; touching it removes the dialog
        // just as the close button does.
        Button button = new Button(skin, "default");

        button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                remove();
                super.touchUp(event, x, y, pointer, button);
            }
        });
        buttonTable.add(button).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH);
    }

    @Override
    public void close() {
        // The flag and static slot are reset before BaseDialog's own close runs.
        isShow = false;
        instance = null;
        super.close();
    }

    @Override
    public void dispose() {
        isShow = false;
        instance = null;
        super.dispose();
    }

    public void show(Stage stage) {
        // The flag is set before the dialog is added to the stage and shown, so isShowing already
        // reports true while show() runs.
        isShow = true;
        stage.addActor(this);
        show();
    }

    public boolean isShowing() {
        return isShow;
    }
}
