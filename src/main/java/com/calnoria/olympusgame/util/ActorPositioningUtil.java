/*
 * Places scene2d actors using the offsets stored in TextureAtlas regions, then can rescale them
 * from the design resolution in Global.SIZE (index 0 is height, index 1 is width) to the current
 * UI stage. Each setPosition overload follows the same two steps. It writes a design-space x from
 * the region's offsetX plus any shift, and a y from the region's height fields. Then, when
 * convertXY is true, it passes the actor to adjustPositionAndSize. So an actor must be placed
 * before it is converted, and converted only once. The other helpers return stage-to-design ratios
 * and differences for callers that scale or centre layouts themselves.
 */
package com.calnoria.olympusgame.util;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.calnoria.olympusgame.actor.ButtonActor;
import com.calnoria.olympusgame.actor.ItemAnimatedActor;
import com.calnoria.olympusgame.actor.SpineAnimatedActor;
import com.calnoria.olympusgame.actor.ToggleButton;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class ActorPositioningUtil {

    /**
     * The float called angle is added only to the x offset, and y comes from the region alone.
     */
    public static void setPosition(Image item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        // y = originalHeight - offsetY - packedHeight, the height left above the packed area
        // inside the original frame: for originalHeight 100, offsetY 10 and packedHeight 30 it
        // gives 60.
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        // Conversion multiplies the x and y just written and also the actor's current width and
        // height, so the size must already be in design units. Converting the same actor a second
        // time would scale it again.
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(ButtonActor item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Label item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(ToggleButton item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Button item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Group item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(TextField item, TextureAtlas.AtlasRegion icon, float angle, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    /**
     * Works like the angle overload, but also adds a y shift in design units before any
     * conversion.
     */
    public static void setPosition(Image item, TextureAtlas.AtlasRegion icon, float angle, float y, boolean convertXY) {
        item.setX(icon.offsetX + angle);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight + y);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    /**
     * This overload and the ones below that take no shift use the raw offsetX and differ only in
     * the actor type they accept.
     */
    public static void setPosition(Table item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Slider item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(TextField item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Image item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Label item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Group item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(ItemAnimatedActor item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(SpineAnimatedActor item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(ButtonActor item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Button item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    /**
     * x and y shift the region position in design units, and conversion scales them along with it.
     */
    public static void setPosition(ButtonActor item, TextureAtlas.AtlasRegion icon, float x, float y, boolean convertXY) {
        item.setX(icon.offsetX + x);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight + y);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(Label item, TextureAtlas.AtlasRegion icon, float x, float y, boolean convertXY) {
        item.setX(icon.offsetX + x);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight + y);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    public static void setPosition(ToggleButton item, TextureAtlas.AtlasRegion icon, float x, float y, boolean convertXY) {
        item.setX(icon.offsetX + x);
        item.setY(icon.originalHeight - icon.offsetY - icon.packedHeight + y);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    /**
     * Unlike the setPosition overloads, y is copied straight from offsetY and is not taken away
     * from the original height.
     */
    public static void setClearPosition(Actor item, TextureAtlas.AtlasRegion icon, boolean convertXY) {
        item.setX(icon.offsetX);
        item.setY(icon.offsetY);
        if (convertXY) adjustPositionAndSize(item, true);
    }

    /**
     * Position is scaled on each axis by its own stage-to-design ratio, but size is scaled by the
     * smaller ratio, which keeps the aspect ratio and makes the actor fit. Example: stage
     * 1600x1080 and Global.SIZE {720, 1280} give a width ratio of 1.25 and a height ratio of 1.5.
     * Position (100, 100) becomes (125, 150), a 40x40 actor becomes 50x50, and 1.25 is returned.
     */
    public static float adjustPositionAndSize(Actor item, boolean setSize) {
        float stageWidthDiv = SimpleScreen.uiStage.getWidth() / Global.SIZE[1];
        float stageHeightDiv = SimpleScreen.uiStage.getHeight() / Global.SIZE[0];

        item.setPosition(item.getX() * stageWidthDiv, item.getY() * stageHeightDiv);
        float minVal = Math.min(stageWidthDiv, stageHeightDiv);
        if (setSize) item.setSize(item.getWidth() * minVal, item.getHeight() * minVal);

        return minVal;
    }

    /**
     * The smaller ratio is multiplied into the existing scale, but the larger ratio is returned,
     * unlike adjustPositionAndSize. Width and height stay unchanged, so the visible size changes
     * only through scale.
     */
    public static float adjustScaleAndPosition(Actor item, boolean setPosition) {
        float stageWidthDiv = SimpleScreen.uiStage.getWidth() / Global.SIZE[1];
        float stageHeightDiv = SimpleScreen.uiStage.getHeight() / Global.SIZE[0];

        float minVal = Math.min(stageWidthDiv, stageHeightDiv);
        item.setScale(item.getScaleX() * minVal, item.getScaleY() * minVal);
        if (setPosition) {
            item.setPosition(item.getX() * stageWidthDiv, item.getY() * stageHeightDiv);
        }
        return Math.max(stageWidthDiv, stageHeightDiv);
    }

    // Absolute difference between the design size and the design size scaled to the stage
    public static float getStagesHeightDifference() {
        // The coefficient is the larger design-to-stage ratio. Stage 1600x1080 with SIZE {720,
        // 1280} gives max(0.667, 0.8) = 0.8, so the result is |720 - 576| = 144.
        float maxRelativeStageCoef = Math.max(Global.SIZE[0] / GameScreen.uiStage.getHeight(), Global.SIZE[1] /
                GameScreen.uiStage.getWidth());
        return Math.abs(Global.SIZE[0] - (Global.SIZE[0] * maxRelativeStageCoef));
    }

    /**
     * Uses the same coefficient as the height version, applied to the design width: for the
     * example above, |1280 - 1024| = 256.
     */
    public static float getStagesWidthDifference() {
        float maxRelativeStageCoef = Math.max(Global.SIZE[0] / GameScreen.uiStage.getHeight(), Global.SIZE[1] /
                GameScreen.uiStage.getWidth());
        return Math.abs(Global.SIZE[1] - (Global.SIZE[1] * maxRelativeStageCoef));
    }

    /**
     * Maps region offsets and packed size through ratioX, ratioY and the shared
     * Utils.ratioCoefGDX, without reading Global.SIZE. It sets both position and size, so any
     * earlier size is overwritten.
     */
    public static void setPositionWithRatio(Actor actor, TextureAtlas.AtlasRegion icon, float ratioX, float ratioY, boolean isCleanPos) {
        float x = icon.offsetX * ratioX * Utils.ratioCoefGDX;
        float y = (icon.originalHeight - icon.offsetY - icon.packedHeight) * ratioY * Utils.ratioCoefGDX;
        // When isCleanPos is false, the scaled original frame is centred on the stage. For
        // example, stage width 1000, originalWidth 400, ratioX 1 and coefficient 1 add 1000/2 -
        // 400/2 = 300 to x.
        if (!isCleanPos) {
            x += GameScreen.uiStage.getWidth() / 2 - icon.originalWidth * ratioX * Utils.ratioCoefGDX / 2;
            y += GameScreen.uiStage.getHeight() / 2 - icon.originalHeight * ratioY * Utils.ratioCoefGDX / 2;
        }

        actor.setPosition(x, y);
        actor.setSize(icon.packedWidth * ratioX * Utils.ratioCoefGDX, icon.packedHeight * ratioY * Utils.ratioCoefGDX);

    }

}
