/*
 * Group pairing a non-interactive Slider with a centred, scaled white label. setProgress moves the
 * slider within the given range and writes the remaining amount (max minus current) into the label
 * as a time string. The width override resizes the slider and recentres the label.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Utils;

public class ProgressBarActor extends Group {

	public ProgressBarActor(GameStage s, String style, boolean isLabel){
		stage = s;

		isLabelVisible = isLabel;

		// Default range 0 to 100 in steps of 1, horizontal, styled from the UI stage's skin with
		// the given style name.
		slider = new Slider(0, 100, 1, false,
				GameScreen.uiStage.frismoSkin, style);
		
		slider.setTouchable(Touchable.disabled);
		
		label = new Label("",
				new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
						Color.WHITE));
		
		label.setFontScale(0.7f);
		label.setAlignment(Align.center);
		label.setPosition(slider.getWidth() / 2, slider.getHeight() / 2);
		
		addActor(slider);
		addActor(label);
		
		label.setVisible(isLabelVisible);
		
		// Called last because the override dereferences slider and label, which must already
		// exist.
		setWidth(slider.getWidth());
	}
	public ProgressBarActor(GameStage s, String style){

		this(s, style, true);
	}
	
	public Slider getSlider() {
		return slider;
	}
	
	public Label getLabel() {
		return label;
	}
	
	@Override
	public void setWidth(float width) {
	
		slider.setWidth(width);
		
		label.setPosition(slider.getWidth() / 2, slider.getHeight() / 2);
		
		super.setWidth(width);
	}
	
	public void setProgress(float curVal, int minVal, float maxVal) {
		
		// Values outside the range are ignored, leaving slider, label and stored progress
		// unchanged.
		if(curVal < minVal || curVal > maxVal) {
		
			return;	
		}
		currentProgress = curVal;
		// For example, curVal 30 and maxVal 90 give 60 seconds left, cast to int before
		// formatting.
		label.setText(Utils.convertTimeInSecondsToString((int)(maxVal - curVal), true));
		slider.setRange(minVal, maxVal);
		slider.setValue(curVal);
	}
	
	public float getProgress() {
		
		return currentProgress;
	}

	private Slider slider;
	private float currentProgress = 0;
	private Label label;
	private GameStage stage;
	private boolean isLabelVisible = true;
}
