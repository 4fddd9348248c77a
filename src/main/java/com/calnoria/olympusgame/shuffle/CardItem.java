/*
 * Shows a card as a scene2d group in one of three looks: face down, face up, or face up over a
 * spinning glow. The constructor builds the back, face and glow images from the shared skin and
 * attaches only the back. setFrontView supplies the icon and label. changeView then swaps which
 * child actors are attached and records the current look in two flags. Until both an icon and a
 * label are set, changeView does nothing.
 */
package com.calnoria.olympusgame.shuffle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.data.CardData;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class CardItem extends Group {

    public static final int FRONT_VIEW = 0;
    public static final int BACK_VIEW = 1;
    public static final int OPENED_VIEW = 2;

    private Image frontImage;
    private Image backImage;
    private Image glowImage;

    private Image icon;
    private Label label;
    ShuffleDialog.CreatureView creatureView;

    public CardItem(int width, int height) {
        setSize(width, height);
        // A centred origin makes any scaling or rotation of the card pivot about its middle.
        setOrigin(getWidth() / 2, getHeight() / 2);

        // Glow behind an opened card, spinning one degree per frame
        glowImage = new Image(GameScreen.uiStage.frismoSkin, "shuffle/glow") {
            @Override
            public void act(float delta) {
                super.act(delta);
                rotateBy(1f);
            }
        };
        glowImage.setOrigin(glowImage.getWidth() / 2, glowImage.getHeight() / 2);
        // Centres the glow on the card whatever its size; e.g. a 200-wide glow on a 100-wide card
        // gets x = -100 + 50 = -50, overhanging each side by 50.
        glowImage.setX(-glowImage.getWidth() / 2 + getWidth() / 2);
        glowImage.setY(-glowImage.getHeight() / 2 + getHeight() / 2);

        backImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/cardBack"));
        frontImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/cardFace"));

        frontImage.setSize(width, height);
        backImage.setSize(width, height);
        addActor(backImage);
        isActiveOpenedView = false;
    }

    CardData data;

    public Image getFrontImage() {
        return frontImage;
    }

    public Image getBackImage() {
        return backImage;
    }

    public Label getLabel() {
        return label;
    }

    public void setFrontView(Image icon, Label label, boolean resetSizeAndPosition) {
        // If either argument is null, the previously set icon and label stay in place.
        if (icon == null || label == null) return;
        this.icon = icon;
        this.label = label;
        this.label.setTouchable(Touchable.disabled);
        if (resetSizeAndPosition) {
            this.icon.setX(getWidth() / 2 - icon.getWidth() / 2);
            this.icon.setY(getHeight() / 2 - icon.getHeight() / 2);
            this.label.setX(getWidth() / 2 - label.getWidth() / 2);
            // The label's top edge sits on the card's vertical middle, so it starts where the
            // icon's centre is.
            this.label.setY(getHeight() / 2 - label.getHeight());

        }
    }

    boolean isActiveFrontView;
    boolean isActiveOpenedView;

    /**
     * At most one flag is true, and both false means the back is showing. Any value other than
     * FRONT_VIEW or BACK_VIEW takes the opened branch.
     */
    public void changeView(int viewType) {

        if (icon == null || label == null) return;
        if (viewType == FRONT_VIEW) {
            backImage.remove();
            addActor(frontImage);
            addActor(icon);
            addActor(label);
            isActiveFrontView = true;
            isActiveOpenedView = false;
        } else if (viewType == BACK_VIEW) {
            frontImage.remove();
            icon.remove();
            label.remove();
            addActor(backImage);
            isActiveFrontView = false;
            isActiveOpenedView = false;
        } else {
            backImage.remove();
            // The glow is added before the face so it draws beneath it, since children draw in the
            // order they were added.
            addActor(glowImage);
            addActor(frontImage);
            addActor(icon);
            addActor(label);
            isActiveFrontView = false;
            isActiveOpenedView = true;
        }
    }

}
