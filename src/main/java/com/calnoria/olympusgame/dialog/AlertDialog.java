/*
 * Builds a modal popup with a title row, a scrolling description that may sit beside an image, a
 * row of one or two buttons, and a red warning line. The constructor picks the size from the image
 * and title flags and calls init, which lays four empty rows into a content table stacked over a
 * background image. The setters then fill those rows lazily and may be called in any order after
 * construction. Because the base constructor used here skips the entrance animation, show(Stage)
 * must be called to attach and animate the dialog. The most recently built dialog is kept in a
 * static field until it is closed or disposed.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class AlertDialog extends BaseDialog {

    /**
     * Holds the latest dialog built; init assigns it, and close, dispose and setInstanceNull clear
     * it, so getInstance returns null once the dialog is gone.
     */
    private static AlertDialog instance;
    Table bgTable, contentTable, mainTable, buttonsTable, titleCont, descCont, descTable, warningTextTable, imageTextTable, imageCont;
    Stack stack;
    Stack imageStack;
    /**
     * Default size, which the constructor may widen or shorten; with a default width W the height
     * is 0.7W, so W = 700 gives 490.
     */
    private float DIALOG_WIDTH = Utils.getDialogWidthSize(0.5f);
    private float DIALOG_HEIGHT = DIALOG_WIDTH * 0.7f;
    /**
     * Field initializers run before the constructor body, so these three stay based on the 0.5
     * width and 0.7 height even when the constructor changes the size; for W = 700 they are about
     * 65.3, 58.3 and 35.
     */
    private  final float BUTTONS_HEIGHT = DIALOG_HEIGHT / 7.5f;
    private  final float BUTTONS_PADDING = DIALOG_WIDTH / 12;
    private final float BUTTON_PADDING = DIALOG_WIDTH / 20;
    Label titleLabel;
    Label desc;
    Label imageTextLabel;
    Image image;
    public static void setInstanceNull(){
        instance = null;
    }
    /**
     * Set by show(Stage), cleared by close and dispose, and read through isShowing.
     */
    boolean isShow = false;
    Skin skin;
    boolean isImage = false;
    boolean isTitle = false;
    boolean isCloseBtn = false;

    /**
     * An image dialog uses getDialogWidthSize(0.6f) with a height of 0.7 of that width. A dialog
     * with neither title nor image keeps the 0.5 width but drops to 0.6 of it, so W = 700 gives
     * 420. The size must be final before init runs, because init sizes every table from it.
     */
    public AlertDialog(Skin skin, boolean isImage, boolean isTitle, boolean isCloseBtn) {
        super(false);
        this.skin = skin;
        this.isImage = isImage;
        this.isTitle = isTitle;
        this.isCloseBtn = isCloseBtn;
        if(isImage) {
         DIALOG_WIDTH = Utils.getDialogWidthSize(0.6f);
         DIALOG_HEIGHT = DIALOG_WIDTH * 0.7f;
        }
        if (!isTitle && !isImage) {
            DIALOG_HEIGHT = DIALOG_WIDTH * 0.6f;
        }
        init();
    }

    /**
     * Fills the whole stage so the inherited dim layer covers it, centres mainTable, and stacks
     * the background under the content table so both share one size. The content rows take 20%,
     * 48%, 20% and 12% of the height, which sums to 100%. The warning row is pulled up by 7% of
     * the height, so it overlaps the bottom of the button row.
     */
    public void init() {
        instance = this;
        setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());
        mainTable = new Table(skin);
        mainCont.addActor(mainTable);
        mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Centres the table by taking half the stage size minus half the dialog size; a stage 1280
        // wide and a dialog 700 wide give x = 290.
        mainTable.setPosition((getWidth() / 2) - (DIALOG_WIDTH / 2), (getHeight() / 2) - (DIALOG_HEIGHT / 2));
        stack = new Stack();
        mainTable.add(stack).size(DIALOG_WIDTH, DIALOG_HEIGHT);
        bgTable = new Table();
        contentTable = new Table();
        Image bgImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
        bgTable.add(bgImage).size(DIALOG_WIDTH, DIALOG_HEIGHT).fill().expand();
        bgTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        contentTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        stack.add(bgTable);
        stack.add(contentTable);
        titleCont = new Table();
        descCont = new Table();
        buttonsTable = new Table();
        warningTextTable = new Table();
        imageStack = new Stack();

        contentTable.add(titleCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.2f, contentTable));
        contentTable.row();
        contentTable.add(descCont).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.48f, contentTable));
        contentTable.row();
        contentTable.add(buttonsTable).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.2f, contentTable));
        contentTable.row();
        contentTable.add(warningTextTable).width(Value.percentWidth(1f, contentTable)).height(Value.percentHeight(0.12f, contentTable)).padTop(Value.percentHeight(-0.07f, contentTable));
    }

    public static AlertDialog getInstance() {
        return instance;
    }

    /**
     * Creates the title label on the first call and afterwards only replaces its text, so repeated
     * calls do not add more labels.
     */
    public void setTitle(String text) {
        if (titleLabel == null) {
            titleLabel = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
            titleCont.add(titleLabel).center();
        }
        titleLabel.setText(text);
        titleLabel.setFontScale(0.8f);
    }
    /**
     * Adds a round close button at the top right of the title row, sized as a square whose side is
     * 85% of the row height; a change event on it closes this dialog.
     */
    public void setCloseBtn(){
        final Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnClose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AlertDialog.this.close();
            }
        });

            titleCont.add(btnClose).height(Value.percentHeight(0.85f, titleCont)).width(Value.percentHeight(0.85f, titleCont)).expand().fill().right().top();
    }

    /**
     * The first call builds a dark panel holding a wrapping, centred label inside a scroll pane,
     * so long text scrolls instead of growing the dialog; later calls only swap the text. With an
     * image the panel narrows to 58% of the row, leaving room for the image cell that setImage
     * adds to the same row, placed before or after it depending on call order. Without an image it
     * takes 80% with 5% on each side.
     */
    public void setDescription(final String description) {
        if (descTable == null) {
            descTable = new Table(skin);
            descTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
            if (isImage) {
                descCont.add(descTable).height(Value.percentHeight(1f, descCont)).width(Value.percentWidth(0.58f, descCont)).padLeft(Value.percentWidth(0.025f, descCont)).padRight(Value.percentWidth(0.075f, descCont));
            } else {
                descCont.add(descTable).height(Value.percentHeight(1f, descCont)).width(Value.percentWidth(0.8f, descCont)).padLeft(Value.percentWidth(0.05f, descCont)).padRight(Value.percentWidth(0.05f, descCont));
            }
            desc = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), skin.getColor("darkBrown")));
            desc.setWrap(true);
            desc.setAlignment(Align.center);
            ScrollPane scroll = new ScrollPane(desc);
            descTable.add(scroll).fill().expand().height(Value.percentHeight(0.9f, descTable)).width(Value.percentWidth(0.9f, descTable));
        }
        desc.setText(description);
        desc.setFontScale(0.7f);
    }

    /**
     * Replaces a previous image in place by removing the old one and clearing the container. The
     * container and its cell in the description row, 28% of the row width, are built only on the
     * first call.
     */
    public void setImage(String drawableName) {
        if (image != null) {
            image.remove();
            imageCont.clear();
        }
        image = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(drawableName));
        image.setScaling(Scaling.fit);
        if(imageCont == null) {
            imageCont = new Table(skin);
            imageCont.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
            descCont.add(imageStack).height(Value.percentHeight(1f, descCont)).width(Value.percentWidth(0.28f, descCont)).padLeft(Value.percentWidth(0.075f, descCont));
            imageStack.add(imageCont);
        }
        imageCont.add(image).fill().expand();
    }

    /**
     * Builds a fresh container and adds imageStack to the description row in a square cell as wide
     * as the row is tall; a null texture leaves only the dark background.
     */
    public void setImage(Texture texture ) {
        Table imageCont = new Table(skin);
        imageCont.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
        descCont.add(imageStack).height(Value.percentHeight(1f, descCont)).width(Value.percentHeight(1f, descCont)).padLeft(Value.percentWidth(0.075f, descCont));
        imageStack.add(imageCont);
        if(texture != null) {
            Image image = new Image(texture);
            ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            imageCont.add(image).fill().expand();
        }
    }
    /**
     * Overlays white outlined text on the image by adding a second layer to imageStack on the
     * first call; later calls only change the text.
     */
    public void setImageText(String text){
        if(imageTextTable == null) {
            imageTextTable = new Table();
            imageTextLabel = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            imageTextTable.add(imageTextLabel).fill().expand().center();
            imageTextLabel.setAlignment(Align.center);
            imageStack.add(imageTextTable);
        }
        imageTextLabel.setText(text);
        imageTextLabel.setFontScale(0.7f);
    }

    /**
     * Adds a red, centred label at half font scale that fills the warning row.
     */
    public void setWarningText(String warningText) {

        Label warningLabel = new Label(warningText, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.RED));
        warningLabel.setFontScale(0.5f);
        warningLabel.setAlignment(Align.center);
        warningTextTable.add(warningLabel).width(Value.percentWidth(1f, warningTextTable)).height(Value.percentHeight(1f, warningTextTable));
    }

    /**
     * Adds two buttons to one row of buttonsTable, with the right one offset by BUTTONS_PADDING.
     * Both use the blue skin drawables for the up, down and checked states and pad their label
     * horizontally by BUTTON_PADDING. Returns this so calls can be chained.
     */
    public AlertDialog button(String leftButtonText, InputListener leftButtonListener, String rightButtonText, InputListener rightButtonListener) {
        TextButton leftButton = new TextButton(leftButtonText, new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.getNormalOriginal()));
        leftButton.getLabel().setAlignment(Align.center);
        leftButton.addListener(leftButtonListener);
        TextButton rightButton = new TextButton(rightButtonText, new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.getNormalOriginal()));
        rightButton.addListener(rightButtonListener);
        buttonsTable.add(leftButton).height(BUTTONS_HEIGHT);
        buttonsTable.add(rightButton).height(BUTTONS_HEIGHT).padLeft(BUTTONS_PADDING);
        leftButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
        rightButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
        leftButton.getLabel().setFontScale(0.65f);
        rightButton.getLabel().setFontScale(0.65f);
        return this;
    }
    /**
     * Adds one button spanning two columns, so it covers the width a two-button row would use,
     * with a slightly larger 0.7 font scale.
     */
    public AlertDialog button(String buttonText, InputListener listener){
        TextButton button = new TextButton(buttonText, new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.getNormalOriginal()));
        button.addListener(listener);
        buttonsTable.add(button).height(BUTTONS_HEIGHT).colspan(2);
        button.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);
        button.getLabel().setFontScale(0.7f);
        return this;
    }

    /**
     * super.close calls dispose, which resolves to the override below and already clears both
     * fields; super.close then plays the popup sound.
     */
    @Override
    public void close() {
        super.close();
        isShow = false;
        instance = null;
    }

    /**
     * Clears the flag and the static reference before the base dispose removes the dialog from its
     * parent.
     */
    @Override
    public void dispose() {
        isShow = false;
        instance = null;
        super.dispose();
    }

    /**
     * Attaches the dialog to the given stage first, then show runs the slide-in and fade that the
     * constructor skipped.
     */
    public void show(Stage stage) {
        isShow = true;
        stage.addActor(this);
        show();
    }

    public boolean isShowing() {
        return isShow;
    }
}
