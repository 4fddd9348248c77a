/*
 * Builds the racing scene from two gene names saved in preferences. It loads an items atlas and
 * one background atlas per gene, adds a RacingContainer and has RacingManager load the racing
 * creatures. The newest stage is exposed through the static roInstance until dispose clears it,
 * and each touch makes the racing creature jump.
 */
package com.calnoria.olympusgame.scene;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.calnoria.olympusgame.actor.racing.RacingContainer;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.RacingManager;

public class RacingStage extends SimpleStage {

    private RacingContainer racingContainer;

    private TextureAtlas itemsTextureAtlas;

    public TextureAtlas bgTextureAtlas1;
    public TextureAtlas bgTextureAtlas2;

    private String firstGene;
    private String secondGene;

    private InputListener inputListener;

    public static RacingStage roInstance;

    public RacingStage(float ratioX, float ratioY, boolean useBaseOnWidth, Screen runningScreen, String firstGene) {
        super(ratioX, ratioY, runningScreen, true);

        Gdx.app.debug("index", "Gdx.graphics.getWidth()  = " + Gdx.graphics.getWidth());
        Gdx.app.debug("index", "Gdx.graphics.getHeight()  = " + Gdx.graphics.getHeight());

        // Pixels per world unit on each axis; when coefX is larger, the fill viewport scales by
        // coefX and the world's height overflows the screen. With an 800x480 world on a 1000x480
        // screen: coefX is 1.25, coefY is 1, and coef = (600 - 480) / 2 * 0.8 = 48, so the camera
        // moves down 48 units and the visible band becomes 0..384 instead of 48..432.
        float coefX = Gdx.graphics.getWidth() / ratioX;
        float coefY = Gdx.graphics.getHeight() / ratioY;

        if(coefX > coefY) {

            float coef = (coefX * ratioY - Gdx.graphics.getHeight()) / 2.0f * (ratioX / Gdx.graphics.getWidth());
            Gdx.app.debug("index", "-----------------------------------------coef = " + coef);
            getViewport().getCamera().position.add(0, -coef, 0);
            getViewport().getCamera().update();
        }

        roInstance = this;

        // The stored string is split at its first space, so "a b c" gives "a" and "b c", and these
        // fields come from preferences rather than from the constructor argument. Without a space,
        // indexOf returns -1 and substring throws.
        this.firstGene = PreferenceManager.$().getRacingPlayed().substring(0, PreferenceManager.$().getRacingPlayed().indexOf(" "));
        this.secondGene = PreferenceManager.$().getRacingPlayed().substring(PreferenceManager.$().getRacingPlayed().indexOf(" ") + 1);
        // After this, a later construction with no new value stored meets an empty string and
        // throws at the split above.
        PreferenceManager.$().setRacingPlayed("");

        loadTextures(firstGene);

        initHud();

        inputListener = new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                RacingManager.$().getRacingCreature().userCreatureJump();

                // InputListener's default touchDown returns false, so this listener gets no
                // touchUp or drag events for that pointer.
                return super.touchDown(event, x, y, pointer, button);
            }
        };

        addListener(inputListener);
    }

    public void loadTextures(String firstGene)
    {
        int i;

        itemsTextureAtlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/res_480_800/racing/800x480/pack", Files.FileType.Internal));

        for(i = 0; i < itemsTextureAtlas.getRegions().size; i++)
        {
            (itemsTextureAtlas.getRegions().get(i)).getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        }

        bgTextureAtlas1 = new TextureAtlas(Gdx.files.getFileHandle("gfx/res_480_800/racing/" + this.firstGene + "/pack", Files.FileType.Internal));

        for(i = 0; i < bgTextureAtlas1.getRegions().size; i++)
        {
            (bgTextureAtlas1.getRegions().get(i)).getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        }

        bgTextureAtlas2 = new TextureAtlas(Gdx.files.getFileHandle("gfx/res_480_800/racing/" + this.secondGene + "/pack", Files.FileType.Internal));

        for(i = 0; i < bgTextureAtlas2.getRegions().size; i++)
        {
            (bgTextureAtlas2.getRegions().get(i)).getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        }

        racingContainer = new RacingContainer(itemsTextureAtlas);
        addActor(racingContainer);

        racingContainer.init();
    }

    public void initHud()
    {
        RacingManager.$().loadRacingCreatures();
    }

    public RacingContainer getRacingContainer()
    {
        return this.racingContainer;
    }

    @Override
    public void dispose() {
        // roInstance is cleared first so the static reference stops pointing at this stage. The
        // atlases are disposed before super.dispose clears the stage's actors.
        roInstance = null;

        itemsTextureAtlas.dispose();
        bgTextureAtlas1.dispose();
        bgTextureAtlas2.dispose();

        racingContainer.dispose();

        super.dispose();
    }

    public String getFirstGene() {
        return firstGene;
    }

    public String getSecondGene() {
        return secondGene;
    }
}
