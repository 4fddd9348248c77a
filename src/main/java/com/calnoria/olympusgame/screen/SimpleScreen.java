package com.calnoria.olympusgame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.calnoria.olympusgame.scene.UiStage;

/**
 * Base of the game's screens: each draws its own stage (mStage, set in show()) with the shared UI
 * stage on top, in screen pixels. Input goes to the UI stage first, then to the screen's stage.
 * The UI stage and the fonts are made once, by the first screen, and kept by every screen after.
 */
public abstract class SimpleScreen implements Screen {
	/**
	 * Dialogs, HUD and toasts. It exists from the first screen's construction on, so a screen's
	 * show() may already size things from it.
	 */
	public static UiStage uiStage;

	/**
	 * The fonts are TrueType files rendered by FreeType at a size fitting the screen, with all their
	 * glyphs made up front, so laying out text never changes a font (labels are also built off the
	 * render thread).
	 */
	private static final String FONT_FILE = "fonts/boogaloo.ttf";
	private static final String FONT_FILE_TEXT_FIELD = "fonts/mouse.ttf";
	private static FreeTypeFontGenerator fontGenerator;
	private static FreeTypeFontGenerator textFieldFontGenerator;
	private static BitmapFont normalOriginal;
	private static BitmapFont outlineOriginal;
	private static BitmapFont fontTextField;

	protected Stage mStage;

	public SimpleScreen() {
		if (uiStage == null) {
			uiStage = new UiStage(new ScreenViewport(), new PolygonSpriteBatch());
			// Dialogs size themselves as shares of the root (Value.percentWidth(.., getRoot())),
			// so the root covers the stage.
			uiStage.getRoot().setSize(uiStage.getWidth(), uiStage.getHeight());
		}
	}

	/**
	 * The plain font at its original size; labels scale it down with setFontScale.
	 */
	public static BitmapFont getNormalOriginal() {
		if (normalOriginal == null) {
			normalOriginal = generateFont(getFontGenerator(), fontSize(24f), 0f);
		}
		return normalOriginal;
	}

	/**
	 * The same font with a dark outline, for text over pictures.
	 */
	public static BitmapFont getOutlineOriginal() {
		if (outlineOriginal == null) {
			int size = fontSize(24f);
			outlineOriginal = generateFont(getFontGenerator(), size, Math.max(1f, size / 16f));
		}
		return outlineOriginal;
	}

	/**
	 * Text fields draw their font unscaled, so this one is made at the size it is shown at.
	 */
	public static BitmapFont getFontTextField() {
		if (fontTextField == null) {
			if (textFieldFontGenerator == null) {
				textFieldFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE_TEXT_FIELD));
			}
			fontTextField = generateFont(textFieldFontGenerator, fontSize(24f), 0f);
		}
		return fontTextField;
	}

	private static FreeTypeFontGenerator getFontGenerator() {
		if (fontGenerator == null) {
			fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE));
		}
		return fontGenerator;
	}

	/**
	 * A pixel size of 1/parts of the UI stage's height, e.g. 48 for 15 parts of 720.
	 */
	private static int fontSize(float parts) {
		float height = uiStage != null ? uiStage.getHeight() : Gdx.graphics.getHeight();
		return Math.max(8, Math.round(height / parts));
	}

	private static BitmapFont generateFont(FreeTypeFontGenerator generator, int size, float borderWidth) {
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = size;
		parameter.color = Color.WHITE;
		parameter.borderWidth = borderWidth;
		parameter.borderColor = Color.BLACK;
		// Linear filtering keeps the letters smooth when labels scale them.
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		return generator.generateFont(parameter);
	}

	@Override
	public void show() {
		initInputProcessor();
	}

	/**
	 * The UI stage gets touches and keys before the screen's stage.
	 */
	protected void initInputProcessor() {
		if (mStage != null) {
			Gdx.input.setInputProcessor(new InputMultiplexer(uiStage, mStage));
		} else {
			Gdx.input.setInputProcessor(uiStage);
		}
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Each stage draws through its own viewport, so each one is applied before its draw.
		if (mStage != null) {
			mStage.act(delta);
			mStage.getViewport().apply();
			mStage.draw();
		}
		uiStage.act(delta);
		uiStage.getViewport().apply();
		uiStage.draw();
		// Screens draw their particle effects with the stage's batch after this, through the
		// stage's viewport.
		if (mStage != null) {
			mStage.getViewport().apply();
		}
	}

	/**
	 * What one screen put on the UI stage goes with it; the next screen's show() puts its own
	 * there. Each actor is removed through its own remove(), so dialogs note that they are closed.
	 */
	@Override
	public void hide() {
		uiStage.unfocusAll();
		for (Actor actor : uiStage.getActors().toArray()) {
			actor.remove();
		}
	}

	/**
	 * The screen's stage is not disposed here: GameScreen and RacingScreen dispose theirs before
	 * calling this.
	 */
	@Override
	public void dispose() {
		mStage = null;
	}
}
