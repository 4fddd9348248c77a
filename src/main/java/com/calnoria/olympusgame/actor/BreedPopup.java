/*
 * Builds a breeding popup sized to the timerHint region of a layout atlas, placing a background,
 * two image slots, a timer label and a heart at the positions of the atlas hint regions. addImage
 * fills the left slot first and the mirrored right slot after. setState toggles between
 * in-progress and completed looks, and hide resets the slot order for reuse.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;

public class BreedPopup extends Group {

	public static final int IN_PROGRESS = 0;
	public static final int COMPLETED = 1;
	
	private TextureAtlas atlas;
	
	private Image bg;
	private Label timer;
	private Image heart;
	
	private Group leftCont;
	private Group rightCont;
	
	private GameStage stage;
	private boolean isLeft = false;
	
	/**
	 * Label x after hint positioning and the 4 pixel nudge; setState offsets from this value, so
	 * repeated calls do not drift.
	 */
	private float timerStartX = 0f;
	
	public BreedPopup(GameStage s) {
		stage = s;
		isLeft = false;
		initView();
	}


	private void initView() {
		atlas = AssetsManager.$().getAtlas("dialogHints/breedPopup/pack");
		
		setWidth(atlas.findRegion("timerHint").originalWidth);
		setHeight(atlas.findRegion("timerHint").originalHeight);
		
		bg = new Image(GameScreen.uiStage.frismoSkin, "breed-bg");
		ActorPositioningUtil.setPosition(bg, atlas.findRegion("bgHint"), 0, false);
		addActor(bg);
		
		leftCont = new Group();
		leftCont.setSize(atlas.findRegion("leftHint").packedWidth, atlas.findRegion("leftHint").packedHeight);
		ActorPositioningUtil.setPosition(leftCont, atlas.findRegion("leftHint"), false);
		addActor(leftCont);
		
		rightCont = new Group();
		rightCont.setSize(atlas.findRegion("rightHint").packedWidth, atlas.findRegion("rightHint").packedHeight);
		ActorPositioningUtil.setPosition(rightCont, atlas.findRegion("rightHint"), false);
		// Scaling by -1 around its horizontal center mirrors the right slot in place, so an image
		// added there faces the left one.
		rightCont.setOriginX(atlas.findRegion("rightHint").packedWidth/2);
		rightCont.setScaleX(-1);
		addActor(rightCont);
		
		timer = new Label("Breeding", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		timer.setFontScale(0.7f);
		timer.setSize(atlas.findRegion("timerHint").packedWidth, atlas.findRegion("timerHint").packedHeight);
		timer.setPosition(atlas.findRegion("timerHint").packedWidth/2 - timer.getWidth()/2, 
						  atlas.findRegion("timerHint").packedHeight/2 - timer.getWidth()/2);
		// centered
		timer.setAlignment(1);
		ActorPositioningUtil.setPosition(timer, atlas.findRegion("timerHint"), false);
		timer.moveBy(0, 4);
		timerStartX = timer.getX();
		addActor(timer);
		
		heart = new Image(GameScreen.uiStage.frismoSkin, "breed-heart");
		ActorPositioningUtil.setPosition(heart, atlas.findRegion("heartHint"), 0, false);
		addActor(heart);
		
		// Starts in progress: heart hidden, label 18 pixels left of timerStartX, text still
		// Breeding.
		setState(BreedPopup.IN_PROGRESS);
	}


	/**
	 * Unknown states are ignored; COMPLETED overwrites the label with the localized
	 * breed_completed string, which a later setTimerText call replaces again.
	 */
	public void setState(int state) {
		switch (state) {
		case BreedPopup.IN_PROGRESS:
			heart.setVisible(false);
			timer.setX(timerStartX-18);
			break;
		case BreedPopup.COMPLETED:
			heart.setVisible(true);
			timer.setX(timerStartX);
			setTimerText(LanguagesManager.getInstance().getString("breed_completed"));
			break;

		default:
			break;
		}
	}


	public void setTimerText(String time) {
		timer.setText(time);
	}


	/**
	 * The first image after construction or hide goes to the left slot; every later one is added
	 * to the right slot over earlier ones, each resized to fill its slot.
	 */
	public void addImage(Image img) {
		if (isLeft) {
			img.setSize(rightCont.getWidth(), rightCont.getHeight());
			rightCont.addActor(img);
		}
		else {
			img.setSize(leftCont.getWidth(), leftCont.getHeight());
			leftCont.addActor(img);
			isLeft = true;
		}
	}
	
	/**
	 * Hides and resets the slot order only; images already added stay in their slots.
	 */
	public void hide() {
		setVisible(false);
		isLeft = false;
	}


	@Override
	public boolean remove() {
		// The atlas served only hint sizes and positions, so it is released before detaching.
		atlas.dispose();
		return super.remove();
	}

}
