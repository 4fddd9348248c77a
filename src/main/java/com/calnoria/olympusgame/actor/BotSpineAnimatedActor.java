/*
 * Builds five Spine skeletons for a bot from the atlas and JSON pairs under jsonPath (up-right,
 * down-right, right, up, down) and maps eight direction keys onto them. Keys 5 and 6 share the
 * up-right skeleton, 7 and 8 the down-right, 3 and 4 the right, 2 the up and 1 the down, and draw
 * mirrors keys 3, 5 and 7. gotoAndPlay sets an animation name on the per-direction states. act
 * advances only the current direction's state and reports completion through animationListener,
 * and draw poses and renders that direction's skeleton. preloadBot runs the same loads without
 * building an actor.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.calnoria.olympusgame.screen.GameScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BotSpineAnimatedActor extends SpineAnimatedActor {
	/**
	 * Applied to every SkeletonJson before it parses, so bone positions and attachment sizes of
	 * all five directions come out at the same scale.
	 */
	private static final float BOT_SCALE = 0.1600f;
	/**
	 * Keyed by direction 1 to 8; paired keys hold the same Skeleton, AnimationState and
	 * SkeletonJson instance, so a change made through one key shows through its pair.
	 */
	private Map<Integer, Skeleton> skeletons;
	private Map<Integer, SkeletonJson> skeletonJsons;
	private Map<Integer, AnimationState> states; 
	private SkeletonMeshRenderer renderer;
	/**
	 * Seconds since the last gotoAndPlay, wrapped by the animation duration in act so the
	 * completion callback fires once per pass through the animation.
	 */
	private float timeNoLoop = 0;
	private final float timeFactor = 1.5f;
	
	public BotSpineAnimatedActor(String jsonPath, boolean fromEmbed, String skin) {
		skeletons = new HashMap<Integer, Skeleton>();
		skeletonJsons = new HashMap<Integer, SkeletonJson>();
		states = new HashMap<Integer, AnimationState>();
		// Starts on key 8, the down-right skeleton drawn unmirrored.
		direction = 8;
		renderer = new SkeletonMeshRenderer();
		
		TextureAtlas buAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"down-right/pack.atlas");
		TextureAtlas fuAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"up-right/pack.atlas");
		TextureAtlas bAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"down/pack.atlas");
		TextureAtlas lAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"up/pack.atlas");
		TextureAtlas rAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"right/pack.atlas");
		
		SkeletonJson buJson = new SkeletonJson(buAtlas);
		SkeletonJson fuJson = new SkeletonJson(fuAtlas);
		SkeletonJson rJson = new SkeletonJson(rAtlas);
		SkeletonJson luJson = new SkeletonJson(lAtlas);
		SkeletonJson bJson = new SkeletonJson(bAtlas);
		
		buJson.setScale(BOT_SCALE);
		fuJson.setScale(BOT_SCALE);
		rJson.setScale(BOT_SCALE);
		luJson.setScale(BOT_SCALE);
		bJson.setScale(BOT_SCALE);
		
		// Crossfade time in seconds between walk and pray or plow, set only on the up-right and
		// down-right data sets; every other transition has no mix and switches at once.
		float tw = 0.4f;
		
		SkeletonData bsdFrontRight = GameScreen.roInstance.getSkeletonData(jsonPath+"up-right/up-right.json", fromEmbed, fuJson);
		AnimationStateData bsadFrontRight = new AnimationStateData(bsdFrontRight);
		bsadFrontRight.setMix("walk", "pray", tw);
		bsadFrontRight.setMix("pray", "walk", tw);
		bsadFrontRight.setMix("walk", "plow", tw);
		bsadFrontRight.setMix("plow", "walk", tw);
		AnimationState bsFrontRight = new AnimationState(bsadFrontRight);
		
		SkeletonData bsdLowerRight = GameScreen.roInstance.getSkeletonData(jsonPath+"down-right/down-right.json", fromEmbed, buJson);
		AnimationStateData bsadLowerRight = new AnimationStateData(bsdLowerRight);
		bsadLowerRight.setMix("walk", "pray", tw);
		bsadLowerRight.setMix("pray", "walk", tw);
		bsadLowerRight.setMix("walk", "plow", tw);
		bsadLowerRight.setMix("plow", "walk", tw);
		AnimationState bsLowerRight = new AnimationState(bsadLowerRight);
		
		SkeletonData bsdRight = GameScreen.roInstance.getSkeletonData(jsonPath+"right/right.json", fromEmbed, rJson);
		AnimationStateData bsadRight = new AnimationStateData(bsdRight);
		AnimationState bsRight = new AnimationState(bsadRight);

		SkeletonData bsdFront = GameScreen.roInstance.getSkeletonData(jsonPath+"up/up.json", fromEmbed, luJson);
		AnimationStateData bsadFront = new AnimationStateData(bsdFront);
		AnimationState bsFront = new AnimationState(bsadFront);

		SkeletonData bsdLower = GameScreen.roInstance.getSkeletonData(jsonPath+"down/down.json", fromEmbed, bJson);
		AnimationStateData bsadLower = new AnimationStateData(bsdLower);
		AnimationState bsLower = new AnimationState(bsadLower);
		

		Skeleton botSkeletonFrontRight = new Skeleton(bsdFrontRight);
		Skeleton botSkeletonLowerRight = new Skeleton(bsdLowerRight);
		Skeleton botSkeletonRight = new Skeleton(bsdRight);
		Skeleton botSkeletonFront = new Skeleton(bsdFront);
		Skeleton botSkeletonLower = new Skeleton(bsdLower);
		
		// The same skin name goes to all five skeletons, so each direction's data needs a skin
		// with that name.
		botSkeletonFrontRight.setSkin(skin);
		botSkeletonLowerRight.setSkin(skin);
		botSkeletonRight.setSkin(skin);
		botSkeletonFront.setSkin(skin);
		botSkeletonLower.setSkin(skin);
		
		// Resetting to the setup pose and computing world transforms gives each skeleton valid
		// bone positions before the first act or draw.
		botSkeletonFrontRight.setToSetupPose();
		botSkeletonLowerRight.setToSetupPose();
		botSkeletonRight.setToSetupPose();
		botSkeletonFront.setToSetupPose();
		botSkeletonLower.setToSetupPose();
		
		botSkeletonFrontRight.updateWorldTransform();
		botSkeletonLowerRight.updateWorldTransform();
		botSkeletonRight.updateWorldTransform();
		botSkeletonFront.updateWorldTransform();
		botSkeletonLower.updateWorldTransform();
		
		// Keys 3, 5 and 7 reuse the skeletons of 4, 6 and 8 and are told apart only by the
		// horizontal flip in draw.
		skeletons.put(5, botSkeletonFrontRight);
		skeletons.put(6, botSkeletonFrontRight);
		skeletons.put(7, botSkeletonLowerRight);
		skeletons.put(8, botSkeletonLowerRight);
		skeletons.put(4, botSkeletonRight);
		skeletons.put(3, botSkeletonRight);
		skeletons.put(2, botSkeletonFront);
		skeletons.put(1, botSkeletonLower);
		
		skeletonJsons.put(5, fuJson);
		skeletonJsons.put(6, fuJson);
		skeletonJsons.put(7, buJson);
		skeletonJsons.put(8, buJson);
		skeletonJsons.put(4, rJson);
		skeletonJsons.put(3, rJson);
		skeletonJsons.put(2, luJson);
		skeletonJsons.put(1, bJson);
		
		
		states.put(5, bsFrontRight);
		states.put(6, bsFrontRight);
		states.put(7, bsLowerRight);
		states.put(8, bsLowerRight);
		states.put(4, bsRight);
		states.put(3, bsRight);
		states.put(2, bsFront);
		states.put(1, bsLower);
	}
	
	/**
	 * Repeats the constructor's loading with the same paths and BOT_SCALE but builds no skeletons
	 * or states.
	 */
	public static void preloadBot(String jsonPath, boolean fromEmbed) {
		TextureAtlas buAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"down-right/pack.atlas");
		TextureAtlas fuAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"up-right/pack.atlas");
		TextureAtlas bAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"down/pack.atlas");
		TextureAtlas lAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"up/pack.atlas");
		TextureAtlas rAtlas = GameScreen.roInstance.getBotTextureAtlas(jsonPath+"right/pack.atlas");
		
		SkeletonJson buJson = new SkeletonJson(buAtlas);
		SkeletonJson fuJson = new SkeletonJson(fuAtlas);
		SkeletonJson rJson = new SkeletonJson(rAtlas);
		SkeletonJson luJson = new SkeletonJson(lAtlas);
		SkeletonJson bJson = new SkeletonJson(bAtlas);
		
		buJson.setScale(BOT_SCALE);
		fuJson.setScale(BOT_SCALE);
		rJson.setScale(BOT_SCALE);
		luJson.setScale(BOT_SCALE);
		bJson.setScale(BOT_SCALE);
		
		// Loading the skeleton data caches it for later use.
		GameScreen.roInstance.getSkeletonData(jsonPath+"up-right/up-right.json", fromEmbed, fuJson);
		GameScreen.roInstance.getSkeletonData(jsonPath+"down-right/down-right.json", fromEmbed, buJson);
		GameScreen.roInstance.getSkeletonData(jsonPath+"right/right.json", fromEmbed, rJson);
		GameScreen.roInstance.getSkeletonData(jsonPath+"up/up.json", fromEmbed, luJson);
		GameScreen.roInstance.getSkeletonData(jsonPath+"down/down.json", fromEmbed, bJson);
	}
	
	@Override
	public void gotoAndPlay(int anim) {
		// Only codes 1, 5 and 7 map to animation names; any other code leaves every state
		// untouched but still records curAnim, sets mIsPlay and resets both timers.
		String animName = null;
		boolean both = false;
		switch(anim) {
		case 1 :
			animName = "walk";
			// Walk is the one name set on every key, so the straight directions 1 to 4 only ever
			// receive walk.
			both = true;
			break;
		case 5 :
			animName = "pray";
			break;
		case 7 :
			animName = "plow";
			break;
		}
		
		if (animName != null) {
			Set<Integer> dirs = states.keySet();
			for (Iterator<Integer> iterator = dirs.iterator(); iterator.hasNext();) {
				Integer i = iterator.next();
				// Only the diagonal directions have mixes for pray and plow.
				if (both || i == 7
						|| i == 8
						|| i == 5
						|| i == 6) {
					AnimationState as = states.get(i);
					if (as != null)
						as.setAnimation(0, animName, true);
				}
			}
		}
		
		this.curAnim = anim;
		this.mIsPlay = true;
		time = 0;
		timeNoLoop = 0f;
	}

	@Override
	public void act(float delta) {
		time += delta;
		timeNoLoop += delta;

		if (this.direction != -1) {
			// Only the current direction's state advances; states of other directions keep their
			// track time, so turning back to them resumes where they stopped.
			states.get(direction).update(delta);
			
			// Track 0 of the current direction's state must already hold an animation, which
			// gotoAndPlay sets with code 1, or with 5 and 7 on keys 5 to 8.
			float dur = states.get(direction).getCurrent(0).getAnimation().getDuration();
			if (dur != 0) {
				// With dur 1.2, timeNoLoop reaching 1.25 fires onComplete and clears prevAnim; the
				// modulo below leaves 0.05, so the next call comes near 2.4 seconds of play.
				if (animationListener != null && timeNoLoop >= dur) {
					animationListener.onComplete(this);
					prevAnim = -1;
				}
			}
			
			timeNoLoop %= dur;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (this.direction != -1) {
			// The flip is set on every draw because paired keys share one skeleton, which would
			// otherwise keep the other key's flip.
			if (this.direction == 7 || this.direction == 5 || this.direction == 3)
				skeletons.get(direction).setFlipX(true);
			else
				skeletons.get(direction).setFlipX(false);
			
			// The state's pose is applied before world transforms are computed, so the renderer
			// sees this frame's bone positions.
			states.get(direction).apply(skeletons.get(direction));
			
			// Actor alpha times parentAlpha becomes the skeleton tint alpha, so fading the actor
			// or a parent group fades the bot.
			skeletons.get(direction).getColor().a = this.getColor().a*parentAlpha;
			
			skeletons.get(direction).updateWorldTransform();
			skeletons.get(direction).update(Gdx.graphics.getDeltaTime());
			
			// The cast needs the batch passed in to be a PolygonSpriteBatch; any other Batch
			// throws ClassCastException here.
			renderer.draw((PolygonSpriteBatch)batch, skeletons.get(direction));
		}
	}

}
