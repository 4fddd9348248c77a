/*
 * Shows one selectable creature entry in a racing dialog as a group of actors, each sized and
 * placed from a named atlas region. The actors are two backgrounds, the creature icon loaded from
 * a cache path, one or two gene icons, a name label and a level label. A RacingCreature built from
 * a clone of the source creature's data is what getActor returns. A touch is passed to the public
 * clickListener only when that creature is adult, otherwise a toast is shown. select and unSelect
 * choose which background is visible.
 */
package com.calnoria.android.view.flingview;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.RacingCreature;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Toast;

public class RacingDialogItem extends Group {
	private RacingCreature creature = null;
	private Image bgImage1 = null;
	private Image bgImage2 = null;
	private Label nameLabel = null;
	private Image gene1, gene2;
	private Label levelLabel;

	public RacingDialogItem(Creature actor, TextureAtlas atlas) {
		super();
		// The atlas must be stored before init runs, because every layout step in init reads it.
		this.dialogTextureAtlas = atlas;
		init(actor);
	}

	/**
	 * The owner assigns this after construction; while it is null, a touch on an adult creature
	 * triggers nothing extra.
	 */
	public EventListener clickListener;
	private TextureAtlas dialogTextureAtlas;

	private void init(Creature actor) {

		creature = new RacingCreature(GameStage.roInstance, actor
				.getCreatureData().clone());
		creature.initAnimatedActor(true);

		bgImage1 = new Image(dialogTextureAtlas.findRegion("itemBg"));
		// The group's bounds, and so its touch area, come from the unselected background.
		setSize(bgImage1.getWidth(), bgImage1.getHeight());

		bgImage2 = new Image(dialogTextureAtlas.findRegion("itemBgSelected"));
		bgImage2.setVisible(false);

		addActor(bgImage1);
		addActor(bgImage2);

		// The icon is always read from the adult folder, whatever the creature's age.
		Image creatureImage = new Image(
				AssetsManager
						.$()
						.getTexture(
								"/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/"
										+ "adult" + "/"
										+ creature.getCreatureData().birdId
										+ ".png"));

		creatureImage.setSize(
				dialogTextureAtlas.findRegion("itemImg").packedWidth,
				dialogTextureAtlas.findRegion("itemImg").packedHeight);
		ActorPositioningUtil.setPosition(creatureImage,
				dialogTextureAtlas.findRegion("itemImg"), false);
		addActor(creatureImage);

		// The gene list must hold at least one entry, because an empty list makes get(0) throw.
		TextureRegion gen = GameScreen.roInstance
				.getGeneTexture(creature.getCreatureData().creatureGeneList
						.get(0));
		gene1 = new Image(gen);
		ActorPositioningUtil.setPosition(gene1,
				dialogTextureAtlas.findRegion("itemIcon"), false);
		gene1.setSize(dialogTextureAtlas.findRegion("itemIcon").packedWidth,
				dialogTextureAtlas.findRegion("itemIcon").packedHeight);
		// This shifts the icon left by half its width minus 2, so a 40-wide icon moves 18 px.
		gene1.moveBy(-gene1.getWidth() / 2 + 2, 0);
		addActor(gene1);

		// A second icon is added whenever the list size is not 1. It starts at the same region and
		// moves its full width plus 3 to the left, so 40-wide icons end up 18 px and 43 px left
		// and sit side by side.
		if (creature.getCreatureData().creatureGeneList.size() != 1) {
			gen = GameScreen.roInstance
					.getGeneTexture(creature.getCreatureData().creatureGeneList
							.get(1));
			gene2 = new Image(gen);
			gene2.setSize(
					dialogTextureAtlas.findRegion("itemIcon").packedWidth,
					dialogTextureAtlas.findRegion("itemIcon").packedHeight);
			ActorPositioningUtil.setPosition(gene2,
					dialogTextureAtlas.findRegion("itemIcon"), false);
			gene2.moveBy(-gene2.getWidth() - 3, 0);
			addActor(gene2);
		}

		nameLabel = new Label("", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), Color.WHITE));
		nameLabel.setText(actor.getCreatureData().name);
		nameLabel.setSize(
				dialogTextureAtlas.findRegion("itemTitleTextHint").packedWidth,
				dialogTextureAtlas.findRegion("itemTitleTextHint").packedHeight);
		// 12 is Align.bottom combined with Align.left.
		nameLabel.setAlignment(12);
		ActorPositioningUtil.setPosition(nameLabel,
				dialogTextureAtlas.findRegion("itemTitleTextHint"), 0, false);
		addActor(nameLabel);

		levelLabel = new Label("", new Label.LabelStyle(
				SimpleScreen.getNormalOriginal(), Color.WHITE));
		levelLabel.setText("level " + actor.getCreatureData().upgradeLevel);
		// 8 is Align.left.
		levelLabel.setAlignment(8);
		ActorPositioningUtil.setPosition(levelLabel,
				dialogTextureAtlas.findRegion("itemIconText"), 0, false);
		addActor(levelLabel);

		addListener(new InputListener() {
			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {
				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {

				// only adult creatures can be picked for racing
				if (creature.getCreatureData().age == CreatureData.ADULT) {
					if (clickListener != null)
						clickListener.handle(event);
				} else {
					Toast.showToastUsingKey("creature_not_adult_racing");
				}
				// The base InputListener returns false here, so this listener gets no touchUp or
				// touchDragged for the same press.
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
			}
		});

		// The shift is applied after positioning, so the name sits 5 px below its atlas hint.
		nameLabel.moveBy(0, -5);
	}

	/**
	 * Both background images stay in the group, so selecting only swaps their visibility.
	 */
	public void select() {
		bgImage1.setVisible(false);
		bgImage2.setVisible(true);
	}

	public void unSelect() {
		bgImage1.setVisible(true);
		bgImage2.setVisible(false);
	}

	public RacingCreature getActor() {
		return creature;
	}

}
