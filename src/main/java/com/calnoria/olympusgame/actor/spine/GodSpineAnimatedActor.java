/*
 * Plays a Spine skeleton for one god, loading its atlas and skeleton JSON from a per-god cache
 * directory through GameScreen. gotoAndPlay picks the track-0 animation and starts playback. act
 * advances the animation state and fires a one-shot completion listener. draw poses and renders
 * the skeleton only during playback, using the actor's alpha.
 */
package com.calnoria.olympusgame.actor.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;

public class GodSpineAnimatedActor extends Actor
{
	
	public static final String ANIM_SHOW = "show";
	public static final String ANIM_HIDE = "hide";
	public static final String ANIM_BREATH = "breath";
		
	private SkeletonMeshRenderer renderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean mIsPlay = false;
	private SkeletonJson json;
	private float time = 0.0f;

	private String curAnim;
	
	public GodSpineAnimatedActor(String godId){

		String path = "/Android/data/com.calnoria.olympusgame/.cache/" + Global.godsImagesPathRelative + "/" + godId + "/";
		
		TextureAtlas atlas = GameScreen.roInstance.getGodTextureAtlas(path+"pack.atlas");
		
		json = new SkeletonJson(atlas); 

		SkeletonData skeletonData = GameScreen.roInstance.getSkeletonData(path+"skeleton.json", false ,  json);
		
		float mixTime = 0.4f;
		
	    	// Only these two switches crossfade over 0.4 seconds; any other change, such as show
	    	// straight to hide, uses the default mix.
	    	AnimationStateData stateData = new AnimationStateData(skeletonData);  
    		stateData.setMix(ANIM_SHOW, ANIM_BREATH, mixTime);
		stateData.setMix(ANIM_BREATH, ANIM_HIDE, mixTime); 
		
    		state = new AnimationState(stateData);
    		
		renderer = new SkeletonMeshRenderer();
     	skeleton = new Skeleton(skeletonData);
    	skeleton.updateWorldTransform();
    		
	}

	public void gotoAndPlay(String anim)
	{
		curAnim = anim;
		
		// Only breath loops, so show and hide come to an end and can trigger the completion
		// listener.
		boolean loop = anim.equals(ANIM_BREATH) ? true : false;
		state.setAnimation(0, anim, loop);
		
		mIsPlay = true;
		time = 0.0f;
	}
	
	public void play()
	{
		mIsPlay = true;
		
	}
	
	public void stop()
	{
		mIsPlay = false; 
	}

	public void act(float delta) 
	{  
		if (mIsPlay)
		{
			
			time+= delta;
			
			state.update(delta);
					
			// Track 0 has an entry only after gotoAndPlay, so calling play first makes this line
			// fail.
			float dur =state.getCurrent(0).getAnimation().getDuration();
			
			// Fires once and then clears the listener, and a zero duration never fires it.
			// Example: a 1.2 s clip with 0.5 s frames reaches time 1.5 on the third act call and
			// fires there.
			if (dur != 0 && animationListener!= null && time >= dur)
			{
				animationListener.onComplete();
				animationListener = null;
			}
		}	
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) { 
	
		if (mIsPlay)
		{
		     state.apply(skeleton);
		     skeleton.getColor().a = getColor().a * parentAlpha;
		     skeleton.updateWorldTransform();
		     skeleton.update(Gdx.graphics.getDeltaTime());
		     
		     // The stage must draw with a PolygonSpriteBatch, or this cast throws.
		     renderer.draw((PolygonSpriteBatch) batch, skeleton);
		}	
	}
	
	public animationComleteHandler animationListener;
	
	public interface animationComleteHandler
	{
		void onComplete();
	}
}
