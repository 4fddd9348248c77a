/*
 * Shows a racing stage and draws registered particle effects on top of it each frame. The racing
 * music objects are fields of GameScreen.roInstance: show creates them only if they are null, and
 * both hide and dispose stop, dispose and null them, so showing the screen again reloads them.
 * Other code adds and removes particle effects through the push and remove methods, and repeat
 * adds are ignored. The static roInstance points to the most recently constructed screen until
 * dispose clears it.
 */
package com.calnoria.olympusgame.screen;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.scene.RacingStage;

import java.util.ArrayList;

public class RacingScreen extends SimpleScreen {
    public static RacingScreen roInstance;
    
    private ArrayList<ParticleEffect> particleEffects = new ArrayList<ParticleEffect>();
    
	public RacingScreen() {
        roInstance = this;
    }
	
	@Override
    public void show() {
	    if(GameScreen.roInstance.racingMusic == null)
	        GameScreen.roInstance.racingMusic = Gdx.audio.newMusic(Gdx.files.getFileHandle("snd/Racing_Theme.mp3", Files.FileType.Internal));

	    if(GameScreen.roInstance.tgdinMusic == null)
	        GameScreen.roInstance.tgdinMusic = Gdx.audio.newMusic(Gdx.files.getFileHandle("snd/tgdin.mp3", Files.FileType.Internal));

	    // Stage with an 800x480 virtual size; it is disposed in dispose.
	    mStage = new RacingStage(800, 480, false, this, "1.png");
        
        super.show();
    }
	
	@Override
	public void render(float delta) {
    	super.render(delta);
    	
        // Runs after super.render, so the particles are drawn over the stage. Each effect gets its
        // own begin/end pair on the stage batch, and null entries are skipped.
        for(int i=0; i<particleEffects.size(); i++) {
            ParticleEffect pEffect = particleEffects.get(i);
            if(pEffect != null) {
                mStage.getBatch().begin();
                pEffect.draw(mStage.getBatch(), delta);
                mStage.getBatch().end();
            }
        }
    }
	
	public void pushParticleEffect(ParticleEffect pEffect) {
        // contains() check keeps each effect in the list once, so it is not drawn twice per frame.
        if(!particleEffects.contains(pEffect)) particleEffects.add(pEffect);
    }
    
    public void removeParticleEffect(ParticleEffect pEffect) {
        if(particleEffects.contains(pEffect)) particleEffects.remove(pEffect);
    }

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}
	
	 @Override
	 public void dispose() {
	     if(GameScreen.roInstance != null) {
            if(GameScreen.roInstance.racingMusic != null) {
                GameScreen.roInstance.racingMusic.stop();
                GameScreen.roInstance.racingMusic.dispose();
                GameScreen.roInstance.racingMusic = null;
            }

            if(GameScreen.roInstance.tgdinMusic != null) {
                GameScreen.roInstance.tgdinMusic.stop();
                GameScreen.roInstance.tgdinMusic.dispose();
                GameScreen.roInstance.tgdinMusic = null;
            }
	    }

	    roInstance = null;

	    // RacingStage.roInstance must still be set here; its container's particle is removed from
	    // the drawing list.
	    if(RacingStage.roInstance.getRacingContainer().getParticle() != null)
	        removeParticleEffect(RacingStage.roInstance.getRacingContainer().getParticle());

        // Stops the racing timers before the manager's instance is cleared.
        RacingManager.$().removeTimers();
        RacingManager.$().setInstance(null);

	    mStage.dispose();
	    super.dispose();
    }
	 
	@Override
	public void hide() {
        super.hide();

        if(GameScreen.roInstance != null) {
            if (GameScreen.roInstance.racingMusic != null) {
                GameScreen.roInstance.racingMusic.stop();
                GameScreen.roInstance.racingMusic.dispose();
                GameScreen.roInstance.racingMusic = null;
            }

            if (GameScreen.roInstance.tgdinMusic != null) {
                GameScreen.roInstance.tgdinMusic.stop();
                GameScreen.roInstance.tgdinMusic.dispose();
                GameScreen.roInstance.tgdinMusic = null;
            }
        }
    }

}
