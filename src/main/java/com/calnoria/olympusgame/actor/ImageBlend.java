/*
 * Image that can draw with additive blending, so its colour brightens whatever is beneath it.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Could be used to create a great glow effect.
 */
public class ImageBlend extends Image {

    private boolean canOverlay = true;

    public ImageBlend(Texture texture) {
        super(texture);
    }

    public ImageBlend(TextureAtlas.AtlasRegion findRegion) {
        super(findRegion);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isCanOverlay()) {
            // Additive mode: the destination plus the source scaled by its alpha.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            super.draw(batch, parentAlpha);
            // Restores the standard alpha blend rather than the batch's previous mode, so later
            // actors draw normally.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public void setCanOverlay(boolean canOverlay) {
        this.canOverlay = canOverlay;
    }

    public boolean isCanOverlay() {
        return canOverlay;
    }
}
