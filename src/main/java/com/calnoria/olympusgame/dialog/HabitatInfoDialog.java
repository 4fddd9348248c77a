/*
 * Builds an info popup for a placed building or map item. The constructor takes the scale the
 * positioning helper gives the container, resets the container to scale 1 and shows the dialog,
 * and initWidgets then lays out each widget from the packed sizes of named regions in the
 * "dialogHints/creatureview/pack" atlas, passing ratioX and ratioY to the placement helper. Which
 * widgets appear depends on itemTypeString: habitats get capacity, max-amount and gene-badge
 * boxes, several building types get a scrolling description, and map items get three claim fields
 * and a picture from the stage's map item atlas. While the dialog is open the game grid ignores
 * touches, and dispose turns them back on. A static field points at the most recently built dialog
 * and is cleared by the close button or setInstanceNull.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.MapItemActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

/**
 * Widgets are not placed in a layout table; each one gets an absolute size and position inside
 * mainCont, taken from a region of the same name in the atlas.
 */
public class HabitatInfoDialog extends BaseDialog {

	/**
	 * Set to the dialog in the constructor and set to null by the close button or setInstanceNull,
	 * so other code can check whether a dialog exists.
	 */
	public static HabitatInfoDialog instance;
	/**
	 * True from construction until the close button is pressed or dispose runs.
	 */
	private boolean isopened = false;

	private Button btnClose;
	private Label habitatName, habitatTextHintLabel, earnTextHintLabel, creatureDescription, creatureCapacityLabel,
			decriptionLabel, mapitemTitleOne, mapitemDescOne, mapitemTitleTwo, mapitemDescTwo, mapitemTitleTree,
			mapitemDescTree;
	private Table mapitemTableOne, mapitemTitleOneTable, mapitemTableTwo, mapitemTitleTwoTable, mapitemTableTree,
			mapitemTitleTreeTable;
	private Label maxEarningCoin;
	private Image caveImage, habitatImage, bg;
	private Texture imgBmp;
	private ScrollPane descriptionScroll;
	private String imgUrl;
	private Table decriptionLabelTable, habitatTextHintTable, earnTextHintTable, habitatTextTable, creatureCapacityTable,
			creatureDescriptionContainer;
	/**
	 * Scale factors read from mainCont after adjustScaleAndPosition; every setPositionWithRatio
	 * call uses them because the container itself is reset to scale 1.
	 */
	private float ratioX, ratioY;
	private HabitatCreature habitatCreature;
	private ItemActor itemActor;
	private GameStage gameStage;
	/**
	 * Its regions are used only for their packed width and height and as anchors for
	 * setPositionWithRatio, not drawn as images.
	 */
	private TextureAtlas atlas;
	/**
	 * Copied from GameStage.roInstance and used to multiply the fixed pixel offsets such as 12,
	 * 20, 45 and 10 so they follow the screen density.
	 */
	private float dsf;
	
	/**
	 * Set only when the item is a map item; its fields supply the claim price, claim time,
	 * experience and the picture's region name.
	 */
	private MapItemData mapItemData;

	/**
	 * The order matters: the scale must be read before mainCont.setScale(1f) wipes it, and
	 * gameStage, itemActor and atlas must be assigned before initWidgets, which reads all three.
	 */
	public HabitatInfoDialog(final GameStage gameStage, ItemActor itemActor, HabitatCreature habitatCreature) {
		super(true);

		// This sets a scale on mainCont that is read back into ratioX and ratioY just below.
		ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);
		
		ratioX = mainCont.getScaleX();
		ratioY = mainCont.getScaleY();

		// From here on the scale is applied by passing ratioX and ratioY to each child's
		// placement, so the container must not scale its children a second time.
		mainCont.setScale(1f);

		show();

		this.habitatCreature = habitatCreature;
		this.gameStage = gameStage;
		this.itemActor = itemActor;
		// The constructor publishes the dialog statically, so a second dialog built before the
		// first is closed replaces the reference.
		instance = this;
		this.setIsopened(true);
		atlas = AssetsManager.$().getAtlas("dialogHints/creatureview/pack");
		dsf = GameStage.roInstance.dsf;
		initWidgets();
		// Shifts the whole container left by 2.5 percent of the dialog width, divided by
		// Utils.ratioCoefGDX, after every child has been placed.
		mainCont.moveBy(- Utils.getDialogWidthSize(0.025f) /Utils.ratioCoefGDX,0);
	}

	public boolean isIsopened() {
		return isopened;
	}

	public void setIsopened(boolean isopened) {
		this.isopened = isopened;
	}

	public static void setInstanceNull() {
		HabitatInfoDialog.instance = null;
	}

	/**
	 * Called once from the constructor; each widget is created, sized from an atlas region, placed
	 * with ratioX and ratioY, then added to mainCont.
	 */
	public void initWidgets() {

		// For a building the picture path is formed as ITEMS_URL followed by the item id and
		// ".png"; the picture actually shown comes from loadImg or loadImgForMapItem.
		if(itemActor instanceof ItemActor){
			imgUrl = Global.ITEMS_URL + itemActor.itemData.itemId + ".png";	
		} else if (itemActor instanceof MapItemActor) {
			mapItemData = (MapItemData) itemActor.itemData;
		}
		
		decriptionLabelTable = new Table(); 
		// Blocks touches on the map grid while the dialog is open; dispose sets it back to true.
		gameStage.gridContainer.setIsTouchable(false);
		
		creatureCapacityTable = new Table();
		habitatTextTable = new Table();
		earnTextHintTable = new Table();
		habitatTextHintTable = new Table();
		
		mapitemTableOne = new Table();
		mapitemTableTwo = new Table();
		mapitemTableTree = new Table();
		mapitemTitleOneTable = new Table();
		mapitemTitleTwoTable = new Table();
		mapitemTitleTreeTable = new Table();

		atlas = AssetsManager.$().getAtlas("dialogHints/creatureview/pack");
		
		// The background and the picture frame are added to every item type before any
		// type-specific widget, so they are drawn underneath.
		bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("dialog-bg"));
		bg.setSize(atlas.findRegion("rightHint").packedWidth, atlas.findRegion("rightHint").packedHeight);
		ActorPositioningUtil.setPositionWithRatio(bg, atlas.findRegion("rightHint"), ratioX, ratioY, false);
		mainCont.addActor(bg);

		caveImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("item-bg"));
		caveImage.setSize(atlas.findRegion("itemBgHint").packedWidth, atlas.findRegion("itemBgHint").packedHeight);
		ActorPositioningUtil.setPositionWithRatio(caveImage, atlas.findRegion("itemBgHint"), ratioX, ratioY, false);
		mainCont.addActor(caveImage);
		
		// All non-map types get a scrolling description box placed on the descriptionHint region.
		if(!itemActor.itemData.itemTypeString.equals(ItemData.TYPE_MAP)){
			creatureDescription = new Label("" + itemActor.itemData.description, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			creatureDescription.setFontScale(0.7f);
			creatureDescription.setWrap(true);
			creatureDescription.setAlignment(Align.center);
			descriptionScroll = new ScrollPane(creatureDescription, GameScreen.uiStage.frismoSkin);
			// The style is copied first so that setting its background changes only this pane and
			// not the ScrollPaneStyle shared through the skin.
			descriptionScroll.setStyle(new ScrollPane.ScrollPaneStyle(descriptionScroll.getStyle()));
			descriptionScroll.getStyle().background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG);
			descriptionScroll.setupFadeScrollBars(0f, 0f);
			descriptionScroll.setSize(atlas.findRegion("descriptionHint").packedWidth, atlas.findRegion("descriptionHint").packedHeight);
			descriptionScroll.setWidth(atlas.findRegion("descriptionHint").packedWidth);
			ActorPositioningUtil.setPositionWithRatio(descriptionScroll, atlas.findRegion("descriptionHint"), ratioX, ratioY, false);
			mainCont.addActor(descriptionScroll);
		}
		
		// For these seven building types the description scroll pane is built again and placed on
		// the itemDescriptionTextHint region instead.
		if(itemActor.itemData.itemTypeString.equals(ItemData.TYPE_NURSERY) || itemActor.itemData.itemTypeString.equals(ItemData.TYPE_BREED) 
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_FOOD) || itemActor.itemData.itemTypeString.equals(ItemData.TYPE_COLLECT) || itemActor.itemData.itemTypeString.equals(ItemData.TYPE_RACING)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_CHAT) || itemActor.itemData.itemTypeString.equals(ItemData.TYPE_SHRINE)){
			creatureDescription = new Label("" + itemActor.itemData.description, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			creatureDescription.setFontScale(0.7f);
			creatureDescription.setWrap(true);
			creatureDescription.setAlignment(Align.center);
			descriptionScroll = new ScrollPane(creatureDescription, GameScreen.uiStage.frismoSkin);
			descriptionScroll.setStyle(new ScrollPane.ScrollPaneStyle(descriptionScroll.getStyle()));
			descriptionScroll.getStyle().background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG);
			descriptionScroll.setupFadeScrollBars(0f, 0f);
			descriptionScroll.setSize(atlas.findRegion("itemDescriptionTextHint").packedWidth, atlas.findRegion("itemDescriptionTextHint").packedHeight);
			descriptionScroll.setWidth(atlas.findRegion("itemDescriptionTextHint").packedWidth);
			ActorPositioningUtil.setPositionWithRatio(descriptionScroll, atlas.findRegion("itemDescriptionTextHint"), ratioX, ratioY, false);
			mainCont.addActor(descriptionScroll);
		}
		
		// Habitats show two gold value boxes, the creature limit on earnHint and maxClaimAmount on
		// habitatHint, each under a dark-brown caption.
		if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
			
			creatureCapacityLabel = new Label("" + itemActor.itemData.creatureLimit, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("gold")));
			creatureCapacityLabel.setFontScale(0.8f);
			creatureCapacityTable.add(creatureCapacityLabel).spaceTop(10);
			creatureCapacityTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
			creatureCapacityTable.setSize(atlas.findRegion("earnHint").packedWidth,
					atlas.findRegion("earnHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(creatureCapacityTable, atlas
					.findRegion("earnHint"), ratioX, ratioY, false);
			mainCont.addActor(creatureCapacityTable);


			maxEarningCoin = new Label("" + itemActor.itemData.maxClaimAmount, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("gold")));
			maxEarningCoin.setFontScale(0.8f);
			habitatTextTable.add(maxEarningCoin);
			habitatTextTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
			habitatTextTable.setSize(atlas.findRegion("habitatHint").packedWidth,
					atlas.findRegion("habitatHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(habitatTextTable, atlas
					.findRegion("habitatHint"), ratioX, ratioY, false);
			mainCont.addActor(habitatTextTable);

			// The captions are fixed English strings, unlike the map captions below, which come
			// from LanguagesManager.
			habitatTextHintLabel = new Label("MAX AMOUNT:", new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			habitatTextHintLabel.setFontScale(0.7f);
			
			earnTextHintLabel = new Label("CAPACITY:", new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			earnTextHintLabel.setFontScale(0.7f);
			
			decriptionLabel = new Label("DESCRIPTION:", new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			decriptionLabel.setFontScale(0.7f);
			
			habitatTextHintTable.add(habitatTextHintLabel);
			// This caption box is 45 * dsf wider than its region; with dsf = 2 that adds 90
			// pixels.
			habitatTextHintTable.setSize(atlas.findRegion("habitatTextHint").packedWidth+45*dsf,
					atlas.findRegion("habitatTextHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(habitatTextHintTable, atlas
					.findRegion("habitatTextHint"), ratioX, ratioY, false);
			// The three captions are raised by 12 * dsf after placement, because
			// setPositionWithRatio sets the position and a moveBy before it would have no lasting
			// effect.
			habitatTextHintTable.moveBy(0, 12*dsf);
			mainCont.addActor(habitatTextHintTable);
			
			earnTextHintTable.add(earnTextHintLabel);
			earnTextHintTable.setSize(atlas.findRegion("earnTextHint").packedWidth,
					atlas.findRegion("earnTextHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(earnTextHintTable, atlas
					.findRegion("earnTextHint"), ratioX, ratioY, false);
			earnTextHintTable.moveBy(0, 12*dsf);
			mainCont.addActor(earnTextHintTable);
			
			decriptionLabelTable.add(decriptionLabel);
			decriptionLabelTable.setSize(atlas.findRegion("descriptionTextHint").packedWidth,
					atlas.findRegion("descriptionTextHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(decriptionLabelTable, atlas
					.findRegion("descriptionTextHint"), ratioX, ratioY, false);
			mainCont.addActor(decriptionLabelTable);
			decriptionLabelTable.moveBy(0, 12*dsf);
			// Overrides the helper's X so the DESCRIPTION caption starts 20 * dsf to the right of
			// the CAPACITY caption, which is why earnTextHintTable must already be placed here.
			decriptionLabelTable.setX(earnTextHintTable.getX() + 20*dsf);

		} else if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_MAP) && itemActor instanceof MapItemActor) {
			mapItemData = (MapItemData) itemActor.itemData;
			// Three localized captions with gold values below them: removePrice on mapDesc1, the
			// claim time as text on mapDesc2, and removeExp on mapDesc3.
			mapitemTitleOne = new Label("" + LanguagesManager.getInstance().getString("map_item_claim_for"), new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			mapitemTitleOne.setFontScale(0.7f);
			
			mapitemTitleTwo = new Label("" + LanguagesManager.getInstance().getString("map_item_claim_time"), new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			mapitemTitleTwo.setFontScale(0.7f);
			
			mapitemTitleTree = new Label("" + LanguagesManager.getInstance().getString("map_item_exp_gained"), new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
			mapitemTitleTree.setFontScale(0.7f);
			
			mapitemDescOne = new Label("" + mapItemData.removePrice, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("gold")));
			mapitemDescOne.setFontScale(0.8f);
			mapitemTableOne.add(mapitemDescOne).spaceTop(10);
			mapitemTableOne.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
			mapitemTableOne.setSize(atlas.findRegion("mapDesc1").packedWidth,
					atlas.findRegion("mapDesc1").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTableOne, atlas
					.findRegion("mapDesc1"), ratioX, ratioY, false);
			mainCont.addActor(mapitemTableOne);
			
			mapitemTitleOneTable.add(mapitemTitleOne);
			mapitemTitleOneTable.setSize(atlas.findRegion("mapTitle1").packedWidth,
					atlas.findRegion("mapTitle1").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTitleOneTable, atlas
					.findRegion("mapTitle1"), ratioX, ratioY, false);
			// The title offsets are a flat 3 pixels, not multiplied by dsf as the habitat captions
			// are.
			mapitemTitleOneTable.moveBy(0, 3);
			mainCont.addActor(mapitemTitleOneTable);
		
			mapitemDescTwo = new Label("" + Utils.convertTimeInSecondsToString(mapItemData.claimTimeInSeconds, true), new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("gold")));
			mapitemDescTwo.setFontScale(0.8f);
			mapitemTableTwo.add(mapitemDescTwo).spaceTop(10);
			mapitemTableTwo.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
			mapitemTableTwo.setSize(atlas.findRegion("mapDesc2").packedWidth,
					atlas.findRegion("mapDesc2").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTableTwo, atlas
					.findRegion("mapDesc2"), ratioX, ratioY, false);
			mainCont.addActor(mapitemTableTwo);
			
			mapitemTitleTwoTable.add(mapitemTitleTwo);
			mapitemTitleTwoTable.setSize(atlas.findRegion("mapTitle2").packedWidth,
					atlas.findRegion("mapTitle2").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTitleTwoTable, atlas
					.findRegion("mapTitle2"), ratioX, ratioY, false);
			mapitemTitleTwoTable.moveBy(0, 3);
			mainCont.addActor(mapitemTitleTwoTable);
			
			mapitemDescTree = new Label("" + mapItemData.removeExp, new LabelStyle(SimpleScreen.getNormalOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("gold")));
			mapitemDescTree.setFontScale(0.8f);
			mapitemTableTree.add(mapitemDescTree).spaceTop(10);
			mapitemTableTree.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
			mapitemTableTree.setSize(atlas.findRegion("mapDesc3").packedWidth,
					atlas.findRegion("mapDesc3").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTableTree, atlas
					.findRegion("mapDesc3"), ratioX, ratioY, false);
			mainCont.addActor(mapitemTableTree);
			
			mapitemTitleTreeTable.add(mapitemTitleTree);
			mapitemTitleTreeTable.setSize(atlas.findRegion("mapTitle3").packedWidth,
					atlas.findRegion("mapTitle3").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(mapitemTitleTreeTable, atlas
					.findRegion("mapTitle3"), ratioX, ratioY, false);
			mapitemTitleTreeTable.moveBy(0, 3);
			mainCont.addActor(mapitemTitleTreeTable);
			
			habitatName = new Label("map_item_name_%1$d" + mapItemData.type, new LabelStyle(SimpleScreen.getOutlineOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("white")));
			
			habitatName = new Label("", new LabelStyle(SimpleScreen.getOutlineOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("white")));
			
			habitatName.setSize(atlas.findRegion("titleHint").packedWidth, atlas.findRegion(
					"titleHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(habitatName,atlas.findRegion("titleHint")
			, ratioX, ratioY, false);
			mainCont.addActor(habitatName);
			
			// Map items take their picture from the stage's map item atlas and not from an
			// animated actor, so loadImg is skipped for them below.
			loadImgForMapItem(gameStage.mapItemTextureAtlas, mapItemData);
		}

		// Every type handled above gets a white outlined name label on the titleHint region, built
		// from itemData.name.
		if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_NURSERY)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_BREED)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_FOOD)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_COLLECT)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_RACING)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_CHAT)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_SHRINE)
				|| itemActor.itemData.itemTypeString.equals(ItemData.TYPE_MAP)) {
			
			habitatName = new Label("" + itemActor.itemData.name, new LabelStyle(SimpleScreen.getOutlineOriginal(),
					GameScreen.uiStage.frismoSkin.getColor("white")));
			
			if(itemActor.itemData.itemTypeString.equals(ItemData.TYPE_MAP)){
				// For a map item the name is a localized key built from its type; type 3 gives the
				// key "map_item_name_3".
				habitatName.setText(LanguagesManager.getInstance().getString(String.format("map_item_name_%1$d", ((MapItemData) itemActor.itemData).type)));
			}
			
			habitatName.setSize(atlas.findRegion("titleHint").packedWidth, atlas.findRegion(
					"titleHint").packedHeight);
			ActorPositioningUtil.setPositionWithRatio(habitatName,atlas.findRegion("titleHint")
			, ratioX, ratioY, false);
			mainCont.addActor(habitatName);
			
			// Only the racing title is moved left, by 10 * dsf * ratioX; with dsf = 1.5 and ratioX
			// = 0.8 that is 12 pixels.
			if(itemActor.itemData.itemTypeString.equals(ItemData.TYPE_RACING)){
				habitatName.moveBy(-10*dsf*ratioX, 0);
			}
		}
		
		// The close button is added for every item type and placed on the closeHint region.
		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

		ActorPositioningUtil.setPositionWithRatio(btnClose, atlas.findRegion("closeHint"), ratioX, ratioY, false);
		mainCont.addActor(btnClose);
		btnClose.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				// close runs first, then the open flag and the static reference are cleared, so
				// after this handler no code finds the dialog through instance.
				close();
				setIsopened(false);
				HabitatInfoDialog.instance = null;
			}
		});
		
		
		if(!itemActor.itemData.itemTypeString.equals(ItemData.TYPE_MAP)) loadImg();

		// Habitats also show a badge made of a background and an icon for the habitat's gene.
		if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
			{

				Image badgeBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("badge-bg"));
				badgeBg.setSize(atlas.findRegion("habitatBadgeBgHint1").packedWidth,
						atlas.findRegion("habitatBadgeBgHint1").packedHeight);
				ActorPositioningUtil.setPositionWithRatio(badgeBg, atlas.findRegion("habitatBadgeBgHint1"), ratioX, ratioY,
						false);
				
				// The icon texture comes from GameScreen.roInstance.getGeneTexture using
				// itemData.habitatGene.
				TextureRegion badgeTexture = GameScreen.roInstance.getGeneTexture(itemActor.itemData.habitatGene);
				Image badgeImg = new Image(badgeTexture);
				// The background is added before the icon so the icon is drawn on top of it, since
				// scene2d draws children in the order they were added.
				mainCont.addActor(badgeBg); 
				mainCont.addActor(badgeImg);
				ActorPositioningUtil.setPositionWithRatio(badgeImg, atlas
						.findRegion("habitatBadgeIconHint1"), ratioX, ratioY, false);
				// With the origin at the centre, scaleBy(-0.4f) takes the scale from 1 to 0.6 and
				// shrinks the icon around its own middle rather than toward its corner.
				badgeImg.setOrigin(Align.center);
				badgeImg.scaleBy(-0.4f);
			}
		}
	}

	public Texture getImgBmp() {
		return imgBmp;
	}
	

	/**
	 * Used for every non-map item; the picture is the animated actor's shop region, stretched with
	 * Scaling.fill over the habitatBgHint box.
	 */
	public void loadImg(){
		habitatImage = new Image(itemActor.getItemAnimatedActor().getShopRegion());
		habitatImage.setScaling(Scaling.fill);
		mainCont.addActor(habitatImage);
		
		habitatImage.setSize(atlas.findRegion("habitatBgHint").packedWidth, atlas.findRegion(
				"habitatBgHint").packedHeight);
		ActorPositioningUtil.setPositionWithRatio(habitatImage,atlas.findRegion("habitatBgHint")
		, ratioX, ratioY, false);
	}
	
	/**
	 * Builds the picture for a map item from the region named by packName in the given atlas,
	 * sized to the habitatBgHint box according to the region's shape.
	 */
	public void loadImgForMapItem(TextureAtlas textureAtlas, MapItemData mapItemData){
		habitatImage = new Image(textureAtlas.findRegion(mapItemData.packName));
		mainCont.addActor(habitatImage);
		
		// fit the region into the hint box while keeping its aspect ratio
		float ratio = (float)textureAtlas.findRegion(mapItemData.packName).packedWidth/(float)textureAtlas.findRegion(mapItemData.packName).packedHeight;
		
		// For a tall region, 50 by 100 gives ratio 0.5, so in a 200 by 200 box the image becomes
		// 100 by 200; a ratio of exactly 1 goes to the else branch and fills the box.
		if(ratio<1){
			habitatImage.setSize(atlas.findRegion("habitatBgHint").packedWidth*ratio, atlas.findRegion("habitatBgHint").packedHeight);
		}else{
			// For a wide region, 120 by 60 gives ratio 2, so in a 200 by 200 box the image becomes
			// 200 by 100.
			habitatImage.setSize(atlas.findRegion("habitatBgHint").packedWidth, atlas.findRegion("habitatBgHint").packedHeight/ratio);
		}
		
		// Setting the origin to the centre before scaleBy(-0.3f) makes the picture draw at 70
		// percent of its size around its middle.
		habitatImage.setOrigin(habitatImage.getWidth()/2, habitatImage.getHeight()/2);
		habitatImage.scaleBy(-0.3f);
		
		// Centres the picture horizontally over the item frame: the frame's X plus half its region
		// width minus half the picture width, before the placement helper is applied.
		habitatImage.setX(caveImage.getX() +atlas.findRegion("itemBgHint").packedWidth/2 - habitatImage.getWidth()/2);
		ActorPositioningUtil.setPositionWithRatio(habitatImage,atlas.findRegion("habitatBgHint")
		, ratioX, ratioY, false);
	}
	
	/**
	 * Undoes the dialog's effect on the game: it clears the open flag and lets the map grid take
	 * touches again.
	 */
	@Override
	protected void dispose() {
		super.dispose();
		atlas.dispose();
		
		setIsopened(false);
		// Pairs with the setIsTouchable(false) call in initWidgets; without it the grid would stay
		// blocked after the dialog goes away.
		gameStage.gridContainer.setIsTouchable(true);
	}
	
}
