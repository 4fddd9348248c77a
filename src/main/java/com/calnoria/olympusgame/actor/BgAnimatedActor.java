/*
 * Wraps a Spine skeleton as a scene2d actor for an animated background. The constructor loads the
 * earth world's skeleton JSON through AssetsManager using the given atlas and scale.
 * changeTextureAtlas reloads from another folder and keeps the scale and root bone position.
 * Position lives on the skeleton's root bone rather than on the actor. act updates the hit bounds
 * and applies the looping animation named "animation" at the accumulated time, then draw updates
 * the skeleton and renders it as meshes.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.screen.GameScreen;

public class BgAnimatedActor extends Actor {

	private SkeletonJson json;
	public Skeleton skeleton;
	private Animation anim;
	private float time = 0;
	private SkeletonMeshRenderer renderer;
	private SkeletonBounds bounds;
	private Array<Event> array = new Array<Event>();
	private String skeletonJsonPath;
	
	public final static String BOUNDS_EXIT = "exit-bounds";
	public final static String BOUNDS_HADES = "hades-bounds";
	public final static String BOUNDS_OLYMP = "olymp-bounds";
	public final static String BOUNDS_WATER = "water-bounds";

	public String touchedEntrance = "";

	public BgAnimatedActor(TextureAtlas atlas, float scale, float w, float h) {
		json = new SkeletonJson(atlas);
		json.setScale(scale);
		this.skeletonJsonPath = "bg/" + CageData.WORLD_TYPE_EARTH
				+ "/skeleton.json";
		SkeletonData skeletonData = json.readSkeletonData(AssetsManager.$()
				.getFile(this.skeletonJsonPath));
		skeleton = new Skeleton(skeletonData);
		skeleton.updateWorldTransform();
		// The skeleton data must contain an animation named "animation", because act applies it on
		// every tick.
		anim = skeletonData.findAnimation("animation");
		renderer = new SkeletonMeshRenderer();
		bounds = new SkeletonBounds();
		bounds.update(skeleton, true);
	}
	
	
	/**
	 * Asks the shared GameScreen instance to drop the skeleton data loaded from the current JSON
	 * path.
	 */
	public void removeSkeletonData(){
		GameScreen.roInstance.removeSkeletonData(skeletonJsonPath);
	}

	/**
	 * jsonPath is joined directly to "skeleton.json", so it must end with a separator. The
	 * renderer and time are kept, so the new animation continues at the current time.
	 */
	public void changeTextureAtlas(TextureAtlas atlas, String jsonPath) {

		float scale = json.getScale();
		float x = skeleton.getRootBone().getX();
		float y = skeleton.getRootBone().getY();

		json = new SkeletonJson(atlas);
		json.setScale(scale);
		this.skeletonJsonPath = jsonPath + "skeleton.json";
		SkeletonData skeletonData = json.readSkeletonData(AssetsManager.$()
				.getFile(this.skeletonJsonPath));
		skeleton = new Skeleton(skeletonData);
		skeleton.updateWorldTransform();
		skeleton.getRootBone().setX(x);
		skeleton.getRootBone().setY(y);
		anim = skeletonData.findAnimation("animation");
		bounds = new SkeletonBounds();
		bounds.update(skeleton, true);
	}

	/**
	 * Moves the root bone instead of the actor, so the actor's own getX keeps its old value.
	 */
	@Override
	public void setX(float x) {
		skeleton.getRootBone().setX(x);
	}

	@Override
	public void setY(float y) {
		skeleton.getRootBone().setY(y);
	}

	@Override
	public void act(float delta) {
		// Bounds use the world transform computed in the previous draw, since updateWorldTransform
		// runs there.
		bounds.update(skeleton, true);
		time += delta;
		// Applies with the same value as last and current time, looping, at full alpha.
		anim.apply(skeleton, time, time, true, array, 1, false, false);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		skeleton.updateWorldTransform();
		skeleton.update(Gdx.graphics.getDeltaTime());
		// The cast requires the stage to draw with a PolygonSpriteBatch; any other Batch throws
		// ClassCastException.
		renderer.draw((PolygonSpriteBatch) batch, skeleton);
	}

	public Bone findBone(String name) {
		return skeleton.findBone(name);
	}

}
