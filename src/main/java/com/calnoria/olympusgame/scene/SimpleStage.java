/*
 * Base stage that sets up the viewport, in one constructor supplies its own batch, makes the back
 * and menu keys caught, and stores the owning Screen.
 */
package com.calnoria.olympusgame.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class SimpleStage extends Stage {
	
	public float passedTime = 0f;
	public Screen screen;
	private boolean disposeOwnBatch = false;
	
	
	@SuppressWarnings("deprecation")
	public SimpleStage(float ratioX,float ratioY,Screen runningScreen, boolean fillViewport){
		// A FillViewport covers the whole screen and crops the world, while an ExtendViewport
		// shows the whole world plus extra space. Stage does not dispose a batch it is handed,
		// which is why the flag is set.
		super(fillViewport ? new FillViewport(ratioX, ratioY) : new ExtendViewport(ratioX, ratioY), new PolygonSpriteBatch(4000));
		disposeOwnBatch = true;
				
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		screen = runningScreen;
		
	}
	
	public SimpleStage(Screen runningScreen){
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		screen = runningScreen;
		
	}
	
	public SimpleStage(Viewport viewport) {
		super(viewport);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}
	
	@Override
	public void addActor(Actor actor){
		super.addActor(actor);
	
	}
	
	@Override
	public void act(float delta){
		super.act(delta);
	
	}
	

	@Override
	public void dispose() {
		super.dispose();	
		// Only the first constructor sets the flag; the other two leave Stage to create and
		// dispose its own batch.
		if (disposeOwnBatch) getBatch().dispose();
	}


}
