/*
 * Animates a tutorial hint panel: a title and a wrapped description sit on a background that
 * slides in from the left, next to an image that bobs and pulses without end. refresh() changes
 * the title, by sliding the panel out and back in if it is showing or by sliding it in if it is
 * not. setHint() swaps the description with a short dip-and-squash animation, but only while the
 * panel is visible. The visible flag and the hideTween/showTween timelines are shared between
 * hide(), show() and killTweens(), which also puts the group back at the position and scale saved
 * in the constructor.
 */
package com.calnoria.olympusgame.dialog;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Utils;

public class TutorialView extends Group {

	private Group textField;
	private Image img, background;
	private Label title, description;
	private TextureAtlas atlas;
	private float hideX;
	private Timeline hideTween, showTween;
	private boolean visible = false;
	private String curDescription = "";
	private String curTitle = "";
	private float transitionTime = 0.35f;
	private float ratioX, ratioY;

	public TutorialView() {
		super();
		// The stage-fit scale is read into ratioX/ratioY and the group is reset to scale 1, so
		// children are placed with those ratios instead of by scaling the group.
		ActorPositioningUtil.adjustScaleAndPosition(this, true);
		ratioX = getScaleX();
		ratioY = getScaleY();
		setScale(1);
		textField = new Group();
		atlas = AssetsManager.$().getAtlas("dialogHints/tutView/pack");
		img = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("tut-img"));
		ActorPositioningUtil.setPositionWithRatio(img, atlas.findRegion("imgHint"), ratioX, ratioY, true);
		addActor(textField);
		background = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("tut-bg"));
		ActorPositioningUtil.setPositionWithRatio(background, atlas.findRegion("bgHint"), ratioX, ratioY, true);
		textField.addActor(background);
		title = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkestBrown")));
		title.setFontScale(0.7f);
		ActorPositioningUtil.setPositionWithRatio(title, atlas.findRegion("titleHint"), ratioX, ratioY, true);
		title.setAlignment(1);
		textField.addActor(title);
		description = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		description.setFontScale(0.65f);
		ActorPositioningUtil.setPositionWithRatio(description, atlas.findRegion("descriptionHint"), ratioX, ratioY, true);
		description.setAlignment(1);
		description.setWrap(true);
		textField.addActor(description);
		// Using the background width as the text group's X origin makes the squash in setHint
		// scale around that edge.
		textField.setOriginX(background.getWidth());
		// Moves the panel left by the background region's full extent: with packedWidth 400,
		// offsetX 20 and ratioX 0.5, hideX is -210.
		hideX = -(atlas.findRegion("bgHint").packedWidth + atlas.findRegion("bgHint").offsetX) * ratioX;
		img.setOrigin(Align.center);
		// Yoyo tweens that repeat forever; only dispose() stops them through
		// clearTweenFromActor(img).
		Tween.to(img, ActorAccessor.XY, 2f).targetRelative(0, 7).ease(Sine.INOUT).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
		Tween.to(img, ActorAccessor.SCALE, 2f).target(1.07f, 1.03f).ease(Sine.INOUT).repeatYoyo(-1, 0).start(IsoGame.$().tweenManager);
		addActor(img);
		setHeight(img.getHeight() * 1.8f);
		// These saved values are the rest state that killTweens restores; scale is 1 here because
		// of the earlier setScale(1).
		scaleX = getScaleX();
		scaleY = getScaleY();
		x = getX();
		y = getY();
	}

	private float scaleX, scaleY, x, y;

	public void refresh(String text, boolean animate) {
		// An unchanged title does nothing, even if a slide-in was never triggered.
		if (!curTitle.equals(text)) {
			curTitle = text;
			if (animate) {
				if (visible) {
					// When the panel is visible, show() runs only once the slide-out ends, so the
					// new title appears off-screen before it slides back in.
					hide();
					hideTween.setCallback(new TweenCallback() {

						@Override public void onEvent(int type, BaseTween<?> source) {
							show();
						}
					});
				} else {
					show();
				}
			} else {
				// Without animation, only the title text changes; visibility and position stay the
				// same.
				title.setText(curTitle);
			}
		}
	}

	public void setHint(String hintText) {

		curDescription = hintText;
		// While the panel is hidden, the text is only stored, and show() applies it later.
		if (visible) {
			Utils.clearTweenFromActor(textField);
			// Resetting position and scale first keeps the relative targets that follow from
			// piling up on a half-finished earlier animation.
			textField.setPosition(0, 0);
			textField.setScale(1, 1);
			// The panel drops 10 units, the text is swapped at the bottom, the panel squashes, and
			// then it unsquashes while rising 10 units to rest.
			Timeline.createSequence().push(Tween.to(textField, ActorAccessor.XY, 0.1f).targetRelative(0, -10).ease(Sine.IN).setCallback(new TweenCallback() {

				@Override public void onEvent(int type, BaseTween<?> source) {
					description.setText(curDescription);
				}
			})).push(Tween.to(textField, ActorAccessor.SCALE, 0.1f).targetRelative(0.05f, -0.05f).ease(Sine.OUT)).beginParallel().push(Tween.to(textField, ActorAccessor.SCALE, 0.08f).targetRelative(-0.05f, 0.05f).ease(Sine.IN)).push(Tween.to(textField, ActorAccessor.XY, 0.2f).targetRelative(0, 10).ease(Sine.OUT)).end().start(IsoGame.$().tweenManager);
		}
	}

	private void hide() {
		// visible is cleared at the start, so refresh() and setHint() treat the panel as hidden
		// while it slides out.
		visible = false;
		Utils.clearTweenFromActor(this);
		killTweens();
		hideTween = Timeline.createSequence().push(Tween.to(this, ActorAccessor.XY, transitionTime).target(hideX, 0).ease(Back.IN)).start(IsoGame.$().tweenManager);
	}

	public void dispose() {
		Utils.clearTweenFromActor(textField);
		Utils.clearTweenFromActor(img);
		Utils.clearTweenFromActor(this);
		// The atlas is disposed here, so this view cannot be shown again after dispose().
		atlas.dispose();
		remove();
	}

	private void show() {
		visible = true;
		title.setText(curTitle);
		description.setText(curDescription);
		Utils.clearTweenFromActor(this);
		// killTweens puts the group back at its saved position, so the setX below must come after
		// it to start the slide from off-screen.
		killTweens();
		// The panel waits out of view for the pause, then slides in from the left.
		setX(hideX);
		showTween = Timeline.createSequence().pushPause(transitionTime).push(Tween.to(this, ActorAccessor.XY, transitionTime).target(0, 0).ease(Back.OUT)).start(IsoGame.$().tweenManager);
	}

	void killTween(Timeline tween) {
		if (tween != null) {
			tween.kill();
		}
	}

	private void killTweens() {
		killTween(hideTween);
		killTween(showTween);
		// Stopping timelines halfway can leave the group moved or scaled, so the constructor's
		// rest values are restored.
		setPosition(x, y);
		setScale(scaleX, scaleY);
	}
}
