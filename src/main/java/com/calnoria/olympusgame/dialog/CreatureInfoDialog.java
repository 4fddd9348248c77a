/*
 * Builds and runs a modal panel for one creature in two modes chosen by isBirdBuy. In one mode it
 * inspects a creature already placed in a habitat, with feed, rename, move and sell actions; in
 * the other it previews a shop creature before buying it. The constructor captures the container's
 * scale into ratioX/ratioY, resets that scale, resolves the catalogue entry and upgrade tier, then
 * calls init, which runs initWidgets and then sets text and visibility. Each widget copies the
 * size and position of a named region in a hint atlas, scaled by ratioX/ratioY. A static instance
 * field points at the open panel and is cleared when the panel closes.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.CreatureShrineLevelData;
import com.calnoria.olympusgame.data.CreatureUpgradeData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.ShopItemData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All widgets are children of mainCont, inherited from BaseDialog. Children added later draw over
 * earlier ones, so the order of addActor calls in initWidgets sets the stacking.
 */
public class CreatureInfoDialog extends BaseDialog {

    /**
     * True when previewing a shop creature for purchase, false when inspecting an owned one. The
     * constructor sets it before init runs, and initWidgets, init and dispose branch on it.
     */
    public boolean isBirdBuy = false;
    /**
     * Set to this dialog in the constructor. Reset to null by the close button, the move button, a
     * completed sale, dispose and setInstanceNull.
     */
    public static CreatureInfoDialog instance;
    /**
     * Font shrink factor for large devices: 0.8 when the diagonal exceeds 7, otherwise 1. A label
     * scaled by 0.7 * deviceCoef therefore shows at 0.56 on such a device.
     */
    private static final float deviceCoef = Global.DEVICE_DIAGONAL > 7 ? 0.8f : 1;
    /**
     * The regions of this atlas serve as a layout template: each widget takes a region's packed
     * size and its position through ActorPositioningUtil.
     */
    private TextureAtlas atlas;
    private boolean isopened = false;
    /**
     * Copied from gameStage.dsf in the constructor before initWidgets runs, so the default 1 never
     * reaches the layout.
     */
    private float dsf = 1;
    /**
     * Supplies the flat preview texture in buy mode; owned mode never reads it.
     */
    private FlingerItemGDX flingerItemGDX = null;

    /**
     * Upgrade level from which a level-up switches the creature to the adult skin and scale and
     * lets it breed. Reaching level 4 triggers this, and every later level-up passes the >= check
     * again.
     */
    private final int ADULT_LEVEL = 4;
    private ShopDialog shopDialog = null;
    /**
     * Catalogue entry in buy mode. It supplies the gene list, the habitat name text and the data
     * handed to the shop's buy calls.
     */
    private ShopBirdData itmDataBird = null;
    private boolean renameDialogOpened = false;

    /**
     * Scale that ActorPositioningUtil gave mainCont. It is captured before mainCont is reset to 1
     * and is then applied to each widget's position and size.
     */
    private float ratioX;
    private float ratioY;

    public Label getCreatureName() {
        return creatureName;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public ShopDialog getShopDialog() {
        return shopDialog;
    }

    public void setShopDialog(ShopDialog shopDialog) {
        this.shopDialog = shopDialog;
    }

    public boolean isIsopened() {
        return isopened;
    }

    public void setIsopened(boolean isopened) {
        this.isopened = isopened;
    }

    public boolean isRenameDialogOpened() {
        return renameDialogOpened;
    }

    public ShopBirdData getItmDataBird() {
        return itmDataBird;
    }

    public void setItmDataBird(ShopBirdData itmDataBird) {
        this.itmDataBird = itmDataBird;
    }

    public void setRenameDialogOpened(boolean renameDialogOpened) {
        this.renameDialogOpened = renameDialogOpened;
    }

    public Table getTable() {
        return table;
    }

    private Table levelContainerTable;
    private Image coinImg;
    private Image foodImg;
    private Button pencilBtn;
    private Button refreshBtn;
    private Table pencilContainer;
    private Label creatureDescription;
    public Label creatureName;
    private Label creatureSpecies;
    private Table creatureDescriptionContainer;
    private Label earningRateTime;
    private Label earnTextHintLabel;
    private Table earnTextHintTable;
    private HabitatCreature habitatCreatureInDialog;
    private Label feedBtnLeftTextHintLabel;

    private Table feedBtnIconHintTable;
    private Label feedBtnRightTextHintLabel;
    private Table habitatTextHintTable;

    private Label habitatTextHintLabel;
    private Label decriptionLabel;
    private Table decriptionLabelTable;
    private Image feedFoodImg;
    private TextButton moveBtn;
    private TextButton sellCreatureBtn;
    private TextButton buyBtn;
    private Image caveImage;
    private Label habitatName;
    private Table habitatTextTable;
    private Table feedContainer;

    /**
     * Creates, places and wires every widget. It reads fields the constructor fills
     * (habitatCreature, shopBirdData, creatureUpgradeData, upgradeLevel, dsf, ratioX, ratioY), so
     * it must run after them; init calls it.
     */
    public void initWidgets() {
        mainCont.setOrigin(Align.center);
        // Blocks touches on the game grid while the panel is open; dispose turns them back on.
        gameStage.gridContainer.setIsTouchable(false);
        refreshBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/refresh"),
                SimpleScreen.uiStage.frismoSkin.getDrawable("android/refresh-selected"));
        decriptionLabelTable = new Table();
        // Loaded here and released in dispose.
        atlas = AssetsManager.$().getAtlas("dialogHints/creatureview/pack");
        ArrayList<Integer> creatureGeneList;
        // Gene badges come from the catalogue entry when buying, and from the placed creature's
        // data otherwise.
        if (isBirdBuy) {
            creatureGeneList = itmDataBird.creatureGeneList;
        } else {
            creatureGeneList = habitatCreature.getCreatureData().creatureGeneList;
        }

        // One badge per gene. Gene i uses the regions badgeBgHint(i+1) and badgeIconHint(i+1), so
        // a creature with three genes needs hint regions 1 to 3 in the atlas.
        for (int i = 0; i < creatureGeneList.size(); i++) {
            Image badgeBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("badge-bg"));
            badgeBg.setSize(atlas.findRegion("badgeBgHint" + (i + 1)).packedWidth, atlas.findRegion("badgeBgHint" + (i + 1)).packedHeight);
            ActorPositioningUtil.setPositionWithRatio(badgeBg, atlas.findRegion("badgeBgHint" + (i + 1)), ratioX, ratioY, false);

            TextureRegion badgeTexture = GameScreen.roInstance.getGeneTexture(creatureGeneList.get(i));
            Image badgeImg = new Image(badgeTexture);
            ActorPositioningUtil.setPositionWithRatio(badgeImg, atlas.findRegion("badgeIconHint" + (i + 1)), ratioX, ratioY, false);
            badgeImg.setOrigin(Align.center);
            // scaleBy(-0.4) turns scale 1 into 0.6 and shrinks the icon about the centre origin
            // set just above.
            badgeImg.scaleBy(-0.4f);
            mainCont.addActor(badgeBg);
            mainCont.addActor(badgeImg);
        }


        // The flat shop image is used only in buy mode with a loaded texture. Otherwise
        // creatureImage stays null and the later null checks skip it.
        if (isBirdBuy && flingerItemGDX.getTexture() != null) {
            creatureImage = new Image(flingerItemGDX.getTexture());
            ActorPositioningUtil.setPositionWithRatio(creatureImage, atlas.findRegion("creatureHint"), ratioX, ratioY, false);
        }
        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("dialog-bg"));
        ActorPositioningUtil.setPositionWithRatio(bg, atlas.findRegion("rightHint"), ratioX, ratioY, false);
        // Index 0 places the background beneath everything already in mainCont, including the gene
        // badges added above.
        mainCont.addActorAt(0, bg);
        caveImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CAVE));
        caveImage.setSize(atlas.findRegion("leftHint").packedWidth, atlas.findRegion("leftHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(caveImage, atlas.findRegion("leftHint"), ratioX, ratioY, false);
        String buyStr = LanguagesManager.getInstance().getString("buy");
        // In the Olymp world the purchase button reads "get" instead of "buy".
        if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_OLYMP)) {
            buyStr = LanguagesManager.getInstance().getString("get");
        }
        buyBtn = new TextButton(buyStr, new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.getNormalOriginal()
        ));

        // preview copy of the creature shown inside the dialog
        CreatureData creatureData = habitatCreature.getCreatureData().clone();
        // The preview is a clone, so scaling and skinning the dialog copy leaves the placed
        // creature alone. The feed handler updates both explicitly where they must match.
        creatureData.inStage = false;
        habitatCreatureInDialog = new HabitatCreature(gameStage, creatureData);

        // Only an owned creature gets an animation and a feed progress bar. In buy mode
        // progressBarSlider, visibleStyle and invisibleStyle stay null.
        if (!isBirdBuy) {
            habitatCreatureInDialog.initAnimatedActor(true);
            // The range is 0 to the current tier's maxFeed in steps of 1; init then sets the value
            // to the stored feed level.
            progressBarSlider = new Slider(0, creatureUpgradeData.maxFeed, 1, false, GameScreen.uiStage.frismoSkin, "progressbar-new");
            progressBarSlider.setWidth(progressBarSlider.getWidth() * dsf * ratioX);
            visibleStyle = progressBarSlider.getStyle();
            // invisibleStyle keeps the track background but has no knob. It is used while progress
            // is at zero and right after a level-up resets it.
            invisibleStyle = new Slider.SliderStyle(visibleStyle.background, null);
            // Display only: progress changes solely through the feed button.
            progressBarSlider.setTouchable(Touchable.disabled);
        }

        // upgradeLevel stays 0 in buy mode because the constructor sets it only for owned
        // creatures. In that mode the level container holding this label is never added to
        // mainCont.
        levelText = new Label("Level " + upgradeLevel, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        String name;
        if (!isBirdBuy) {
            name = habitatCreature.getCreatureData().name;
        } else {
            // Buy mode starts with a generated name, which the refresh button can replace.
            name = getRandomName();
        }
        creatureName = new Label(name, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        final Image img = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_FRAME));
        creatureName.setAlignment(Align.left | Align.center);
        // The brown frame behind the food count shares the foodHint region with foodLabel.
        ActorPositioningUtil.setPositionWithRatio(img, atlas.findRegion("foodHint"), ratioX, ratioY, false);

        foodLabel = new Label(""
                + UserDataManager.$().userData.food, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        foodLabel.setSize(atlas.findRegion("foodHint").packedWidth, atlas.findRegion("foodHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(foodLabel, atlas.findRegion("foodHint"), ratioX, ratioY, false);
        foodLabel.setAlignment(Align.center);
        // Nudged right by 15 and up by 3 density units after the hint placement; with dsf 2 that
        // is 30 and 6 pixels.
        foodLabel.moveBy(dsf * 15, dsf * 3);

        String s = "";
        if (!isBirdBuy) {
            // A creature without a habitat actor shows an empty habitat name.
            if (habitatCreature.getHabitatActor() != null) {
                s = habitatCreature.getHabitatActor().itemData.name;
            }
            habitatName = new Label(s, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));
        }
        else {
            // In buy mode the habitat box lists the creature's gene names instead; setHabitatType
            // assigns habitatName.
            setHabitatType(itmDataBird);
        }

        pencilBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("pencil"));
        coinImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
        foodImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));
        feedFoodImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));

        habitatTextHintLabel = new Label("HABITAT:", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        earnTextHintLabel = new Label("EARN RATE:", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        decriptionLabel = new Label("DESCRIPTION:", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        // The constructor resolves shopBirdData from the creature's birdId in both modes, so it is
        // non-null here whenever that lookup succeeds.
        creatureSpecies = new Label("" + shopBirdData.getTitle(), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("chatSentMessageTime")));

        feedBtnLeftTextHintLabel = new Label("Feed", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("yellow")));

        // Earn rate per minute for the current tier, or for the first tier in buy mode.
        earningRateTime = new Label(creatureUpgradeData.earningCoin + "/Min", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));

        creatureDescription = new Label("" + shopBirdData.getDescription(), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        creatureDescription.setWrap(true);
        creatureDescription.setAlignment(Align.center);

        feedBtnRightTextHintLabel = new Label(creatureUpgradeData.unitFeed + "", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("yellow")));
        feedBtnRightTextHintLabel.setAlignment(Align.center);

        sellCreatureBtn = new TextButton("Sell", new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.getNormalOriginal()
        ));

        moveBtn = new TextButton("Move", new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.getNormalOriginal()
        ));

        table = new Table(GameScreen.uiStage.frismoSkin);
        leftTable = new Table();
        habitatTextTable = new Table();

        levelContainerTable = new Table();
        earnRateTable = new Table();
        buttonsContainer = new Table();
        feedContainer = new Table();
        habitatTextHintTable = new Table();
        earnTextHintTable = new Table();
        feedBtnIconHintTable = new Table();
        pencilContainer = new Table();


        // Most text uses 0.7 * deviceCoef, while the creature name uses a fixed 0.8 so it stays
        // larger on big devices.
        habitatName.setFontScale(0.7f * deviceCoef);
        foodLabel.setFontScale(0.7f * deviceCoef);
        creatureName.setFontScale(0.8f);
        levelText.setFontScale(0.7f * deviceCoef);
        habitatTextHintLabel.setFontScale(0.7f * deviceCoef);
        earnTextHintLabel.setFontScale(0.7f * deviceCoef);
        decriptionLabel.setFontScale(0.7f * deviceCoef);
        creatureSpecies.setFontScale(0.7f * deviceCoef);
        feedBtnLeftTextHintLabel.setFontScale(0.7f * deviceCoef);
        earningRateTime.setFontScale(0.7f * deviceCoef);
        creatureDescription.setFontScale(0.7f * deviceCoef);
        feedBtnRightTextHintLabel.setFontScale(0.7f * deviceCoef);
        sellCreatureBtn.getLabel().setFontScale(0.7f * deviceCoef);
        moveBtn.getLabel().setFontScale(0.7f * deviceCoef);


        // The name label gets fixed hint bounds so the pencil placement below can use its x
        // position.
        creatureName.setSize(atlas.findRegion("titleHint").packedWidth, atlas.findRegion("titleHint").packedHeight);
        creatureName.setTouchable(Touchable.disabled);
        ActorPositioningUtil.setPositionWithRatio(creatureName, atlas.findRegion("titleHint"), ratioX, ratioY, false);

        // Button with empty text. The "Feed" label, the cost and the food icon sit on top of it as
        // separate untouchable actors, so taps fall through to the button.
        feedButton = new TextButton("", new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_PURPLE_PRESSED),
                null,
                SimpleScreen.getOutlineOriginal()
        ));
        // Replaces the button's background with the brown frame after construction.
        feedButton.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_FRAME));
        feedContainer.addActor(feedButton);
        feedButton.setHeight(15 * dsf);
        feedContainer.setSize(atlas.findRegion("feedBtnHint").packedWidth, atlas.findRegion("feedBtnHint").packedHeight);

        // Fill-parent makes the button take feedContainer's size when laid out, so the tap area
        // matches the feedBtnHint region rather than the 15 * dsf height set earlier.
        feedButton.setFillParent(true);
        feedContainer.align(Align.left);
        feedContainer.setSize(atlas.findRegion("feedBtnHint").packedWidth, atlas.findRegion("feedBtnHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(feedContainer, atlas.findRegion("feedBtnHint"), ratioX, ratioY, false);


        // Linear filtering smooths the shop image when it is scaled.
        if (creatureImage != null) {
            ((TextureRegionDrawable) creatureImage.getDrawable()).getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // Owned creatures get the rename pencil; buy mode gets a refresh button, padded by 5% of
        // the stage width, that rolls a new name.
        if (!isBirdBuy) {
            pencilContainer.add(pencilBtn);
        } else {
            pencilContainer.add(refreshBtn).padLeft(SimpleScreen.uiStage.getWidth() * 0.05f);
            refreshBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    String birdName = getRandomName();
                    creatureName.setText(birdName);
                    // Stores the new name on the shop dialog as well as in the visible label.
                    shopDialog.birdGeneratedName = birdName;
                }
            });
        }
        pencilContainer.setSize(atlas.findRegion("pencil").packedWidth, atlas.findRegion("pencil").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(pencilContainer, atlas.findRegion("pencil"), ratioX, ratioY, false);
        // Places the pencil or refresh button just right of the name text. The x is the name's x
        // plus its preferred width plus half the container width; for example, x 100, text 80 wide
        // and a container 40 wide give 200.
        pencilContainer.setX(creatureName.getX() + creatureName.getPrefWidth() + pencilContainer.getWidth() / 2);
        mainCont.addActor(pencilContainer);
        habitatTextTable.add(habitatName);
        habitatTextTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
        habitatTextTable.setSize(atlas.findRegion("habitatHint").packedWidth, atlas.findRegion("habitatHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(habitatTextTable, atlas.findRegion("habitatHint"), ratioX, ratioY, false);
        mainCont.addActor(habitatTextTable);

        ActorPositioningUtil.setPositionWithRatio(buttonsContainer, atlas.findRegion("buttonsHint"), ratioX, ratioY, false);

        creatureSpecies.setSize(atlas.findRegion("specieTextHint").packedWidth, atlas.findRegion("specieTextHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(creatureSpecies, atlas.findRegion("specieTextHint"), ratioX, ratioY, false);
        mainCont.addActor(creatureSpecies);
        creatureSpecies.setAlignment(Align.left | Align.center);


        // Owned mode shows Move on the left and Sell aligned to the right edge; buy mode shows one
        // centred Buy button.
        if (!isBirdBuy) {
            buttonsContainer.addActor(moveBtn);
            buttonsContainer.addActor(sellCreatureBtn);
        } else {
            buttonsContainer.addActor(buyBtn);
            // The width scales 110 by dsf, ratioX and ratioCoefGDX, and the height matches the
            // container.
            buyBtn.setWidth(110 * dsf * ratioX * com.calnoria.olympusgame.util.Utils.ratioCoefGDX);
            buyBtn.getLabel().setFontScale(0.7f);
            buyBtn.setHeight(buttonsContainer.getHeight());
            // Centred horizontally: a container 300 wide and a button 110 wide give x = 95.
            buyBtn.setPosition((buttonsContainer.getWidth() / 2) - (buyBtn.getWidth() / 2), 0);
            buyBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Nothing happens unless the shop dialog approves the purchase.
                    if (shopDialog.checkIfCanBuyCreature(itmDataBird)) {
                        // With a clicked item, the shop buys directly and both dialogs close.
                        // Without one, both dialogs close with the shop's close event suppressed,
                        // habitat selection starts for placing the creature, and the purchase
                        // action is reported.
                        if (UserDataManager.$().getClickedItem() != null) {
                            shopDialog.buyCreature(itmDataBird, CreatureInfoDialog.this);
                            shopDialog.close();
                            close();
                            setIsopened(false);
                        } else {
                            shopDialog.dontFireCloseEvent = true;
                            shopDialog.close();
                            close();
                            setIsopened(false);
                            selectHabitatForCreature(itmDataBird);
                            GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_CREATURE_BOUGHT, null, null);
                        }
                    }
                }
            });
        }

        // Move and Sell are sized even in buy mode, where they are never added to the container.
        moveBtn.setWidth(110 * dsf * ratioX * com.calnoria.olympusgame.util.Utils.ratioCoefGDX);
        moveBtn.setHeight(buttonsContainer.getHeight());

        sellCreatureBtn.setWidth(100 * dsf * ratioX * com.calnoria.olympusgame.util.Utils.ratioCoefGDX);
        sellCreatureBtn.setHeight(buttonsContainer.getHeight());
        // Right-aligns Sell: its x is the container width minus its own width.
        sellCreatureBtn.setX(buttonsContainer.getWidth() - sellCreatureBtn.getWidth());


        // Coin icon 30 by 30 density units, followed by the rate text.
        earnRateTable.add(coinImg).width(30 * dsf).height(30 * dsf).spaceRight(20 * dsf).spaceTop(10 * dsf);
        earnRateTable.add(earningRateTime).spaceTop(20 * dsf);
        earnRateTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
        earnRateTable.setSize(atlas.findRegion("earnHint").packedWidth, atlas.findRegion("earnHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(earnRateTable, atlas.findRegion("earnHint"), ratioX, ratioY, false);
        mainCont.addActor(earnRateTable);


        creatureDescriptionContainer = new Table();
        creatureDescriptionContainer.add(creatureDescription);
        creatureDescriptionContainer.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));
        creatureDescriptionContainer.setSize(atlas.findRegion("descriptionHint").packedWidth, atlas.findRegion("descriptionHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(creatureDescriptionContainer, atlas.findRegion("descriptionHint"), ratioX, ratioY, false);
        mainCont.addActor(creatureDescriptionContainer);

        // Handing the description label to the ScrollPane moves it out of
        // creatureDescriptionContainer, because a scene2d actor has a single parent. That
        // container is left as a dark backdrop beneath the scroll pane.
        descriptionScroll = new ScrollPane(creatureDescription, GameScreen.uiStage.frismoSkin);
        // The style is copied before its background changes, so the ScrollPane style shared
        // through the skin keeps its original background.
        descriptionScroll.setStyle(new ScrollPane.ScrollPaneStyle(descriptionScroll.getStyle()));
        descriptionScroll.getStyle().background = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG);
        // With zero fade time and zero delay, the scrollbars are not left visible.
        descriptionScroll.setupFadeScrollBars(0, 0);
        descriptionScroll.setSize(atlas.findRegion("descriptionHint").packedWidth, atlas.findRegion("descriptionHint").packedHeight);
        descriptionScroll.setWidth(atlas.findRegion("descriptionHint").packedWidth);
        ActorPositioningUtil.setPositionWithRatio(descriptionScroll, atlas.findRegion("descriptionHint"), ratioX, ratioY, false);
        mainCont.addActor(descriptionScroll);

        // The cave draws over the boxes added before it; the animated creature, the shop image and
        // the cave cover are added later and draw over the cave.
        mainCont.addActor(caveImage);
        // The food frame, feed controls, food count and level box are added only for owned
        // creatures.
        if (!isBirdBuy) {
            mainCont.addActor(img);
        }
        mainCont.addActor(creatureName);

        if (!isBirdBuy) {
            mainCont.addActor(feedContainer);
            mainCont.addActor(foodLabel);
        }

        decriptionLabelTable.add(decriptionLabel);
        decriptionLabelTable.setSize(atlas.findRegion("descriptionTextHint").packedWidth, atlas.findRegion("descriptionTextHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(decriptionLabelTable, atlas.findRegion("descriptionTextHint"), ratioX, ratioY, false);
        mainCont.addActor(decriptionLabelTable);
        // Section captions are raised 12 density units above their hint positions.
        decriptionLabelTable.moveBy(0, dsf * 12);

        feedBtnIconHintTable.add(feedFoodImg);
        feedBtnIconHintTable.setSize(atlas.findRegion("feedBtnIconHint").packedWidth, atlas.findRegion("feedBtnIconHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(this.feedBtnIconHintTable, atlas.findRegion("feedBtnIconHint"), ratioX, ratioY, false);
        if (!isBirdBuy) {
            mainCont.addActor(feedBtnIconHintTable);
        }
        feedFoodImg.setTouchable(Touchable.disabled);

        habitatTextHintTable.add(habitatTextHintLabel);
        habitatTextHintTable.setSize(atlas.findRegion("habitatTextHint").packedWidth, atlas.findRegion("habitatTextHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(habitatTextHintTable, atlas.findRegion("habitatTextHint"), ratioX, ratioY, false);
        habitatTextHintTable.moveBy(0, dsf * 12);
        mainCont.addActor(habitatTextHintTable);

        feedBtnLeftTextHintLabel.setSize(atlas.findRegion("feedBtnLeftTextHint").packedWidth, atlas.findRegion("feedBtnLeftTextHint").packedHeight);
        feedBtnLeftTextHintLabel.setAlignment(Align.center);
        ActorPositioningUtil.setPositionWithRatio(feedBtnLeftTextHintLabel, atlas.findRegion("feedBtnLeftTextHint"), ratioX, ratioY, false);
        if (!isBirdBuy) {
            mainCont.addActor(feedBtnLeftTextHintLabel);
        }
        feedBtnLeftTextHintLabel.setTouchable(Touchable.disabled);


        feedBtnRightTextHintLabel.setSize(atlas.findRegion("feedBtnRightTextHint").packedWidth, atlas.findRegion("feedBtnRightTextHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(feedBtnRightTextHintLabel, atlas.findRegion("feedBtnRightTextHint"), ratioX, ratioY, false);
        if (!isBirdBuy) {
            mainCont.addActor(feedBtnRightTextHintLabel);
        }
        feedBtnRightTextHintLabel.setTouchable(Touchable.disabled);

        earnTextHintTable.add(earnTextHintLabel);
        earnTextHintTable.setSize(atlas.findRegion("earnTextHint").packedWidth, atlas.findRegion("earnTextHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(earnTextHintTable, atlas.findRegion("earnTextHint"), ratioX, ratioY, false);
        earnTextHintTable.moveBy(0, dsf * 12);
        mainCont.addActor(earnTextHintTable);

        // The description caption takes the earn caption's x, so the two captions line up.
        decriptionLabelTable.setX(earnTextHintTable.getX());

        ActorPositioningUtil.setPositionWithRatio(foodImg, atlas.findRegion("foodIconHint"), ratioX, ratioY, false);
        if (!isBirdBuy) {
            mainCont.addActor(foodImg);
        }
        foodImg.setTouchable(Touchable.disabled);


        mainCont.addActor(buttonsContainer);


        // The adult preview uses scale 0.5 * dsf and younger creatures 0.35 * dsf; with dsf 2 that
        // gives 1.0 or 0.7.
        if (habitatCreatureInDialog.getCreatureData().age == CreatureData.ADULT) {
            float scaleFinal = 0.5f * dsf;
            habitatCreatureInDialog.setScale(scaleFinal);
        } else {
            float scaleFinal = 0.35f * dsf;
            habitatCreatureInDialog.setScale(scaleFinal);
        }

        mainCont.addActor(habitatCreatureInDialog);
        // The shop image is topped by a cave cover that spans the leftHint region, like the cave.
        if (creatureImage != null) {
            mainCont.addActor(creatureImage);
            Image cover = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CAVE_COVER));
            ActorPositioningUtil.setPositionWithRatio(cover, atlas.findRegion("leftHint"), ratioX, ratioY, false);
            mainCont.addActor(cover);
        }
        ActorPositioningUtil.setPositionWithRatio(habitatCreatureInDialog, atlas.findRegion("creatureHint"), ratioX, ratioY, false);
        // Shifts the animated creature from the hint's corner toward its centre. It moves right by
        // half the width and up by half the height, both times ratioX * ratioCoefGDX, then down by
        // 30% of half the height times ratioX. A 200 by 100 region with both factors 1 moves by
        // (100, 50 - 15) = (100, 35).
        habitatCreatureInDialog.moveBy(atlas.findRegion("creatureHint").packedWidth / 2 * ratioX * Utils.ratioCoefGDX, atlas.findRegion("creatureHint").packedHeight / 2 * ratioX * Utils.ratioCoefGDX - atlas.findRegion("creatureHint").packedHeight / 2 * ratioX * 0.3f);

        levelContainerTable.setSize(atlas.findRegion("levelHint").packedWidth, atlas.findRegion("levelHint").packedHeight);
        ActorPositioningUtil.setPositionWithRatio(levelContainerTable, atlas.findRegion("levelHint"), ratioX, ratioY, false);
        if (!isBirdBuy) {
            mainCont.addActor(levelContainerTable);
        }
        levelContainerTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));


        // This table fills mainCont and holds only leftTable, which receives no children here.
        mainCont.addActor(table);
        table.setFillParent(true);
        table.add(leftTable);
        table.pad(0);
        table.align(Align.left);


        // Level text and progress bar sit side by side, with the bar padded 20 density units to
        // the left.
        levelContainerTable.add(levelText);
        levelContainerTable.add(progressBarSlider).padLeft(20 * dsf);
        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        ActorPositioningUtil.setPositionWithRatio(btnClose, atlas.findRegion("closeHint"), ratioX, ratioY, false);
        mainCont.addActor(btnClose);




        pencilBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The rename dialog receives the placed creature and this panel's name label.
                RenameUserDialog dialogRename = new RenameUserDialog(GameScreen.uiStage.frismoSkin, 3, true, habitatCreature, creatureName);
                dialogRename.button(LanguagesManager.getInstance().getString("ok"));
                dialogRename.setTitle(LanguagesManager.getInstance().getString("change_name"));
                dialogRename.show();
            }
        });

        // Closing by button clears instance and the opened flag in addition to closing.
        btnClose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close();
                instance = null;
                setIsopened(false);

            }
        });

        moveBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // In Olymp the move goes straight to habitat selection. Elsewhere an alert asks
                // whether to move the creature to another habitat or into the inventory.
                if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_OLYMP)) {

                    // Flag true together with the stored creature marks a move.
                    // selectHabitatForCreature sets the flag false for a purchase.
                    UserDataManager.$().setMovedCreatureFlag(true);
                    UserDataManager.$().setMovedCreature(habitatCreature);
                    UserDataManager.$().selectHabitat(habitatCreature.getCreatureData().creatureHabitatsList, false);


                } else {
                    final AlertDialog moveDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, true);
                    moveDialog.button(LanguagesManager.getInstance().getString("move_other"), new InputListener() {
                        // touchDown returns true so this listener also receives the matching
                        // touchUp, where the action runs.
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            UserDataManager.$().setMovedCreatureFlag(true);
                            UserDataManager.$().setMovedCreature(habitatCreature);
                            UserDataManager.$().selectHabitat(habitatCreature.getCreatureData().creatureHabitatsList, false);
                            moveDialog.close();
                        }
                    }, LanguagesManager.getInstance().getString("move_inventory"), new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                            // The inventory move is refused with a toast until shop data has
                            // loaded.
                            if (!ShopDataManager.isInitialized) {
                                Toast.showToastUsingKey("inventory_not_loaded_yet");
                            } else {
                                LoadingManager.getInstance().showLoading();
                                InventoryManager.$().addCreatureToInventory(habitatCreature);
                                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureMove(habitatCreature.getCreatureData().birdId, habitatCreature.getCreatureData().name, "Habitat", "Inventory");

                            }

                            moveDialog.close();
                        }
                    });
                    moveDialog.setCloseBtn();
                    moveDialog.setDescription(LanguagesManager.getInstance().getString("move_where"));
                    moveDialog.show(GameScreen.uiStage);

                }

                // The info dialog closes at once in both branches; the move alert is a separate
                // dialog and stays on screen.
                close();
                setIsopened(false);
                instance = null;

            }
        });
        // Feeds one unit. It first checks food, then checks that the shrines required by the
        // creature's genes at its current level exist and are upgraded enough. Only then does it
        // add unitFeed to progress, deduct food and, when progress reaches maxFeed, level the
        // creature up. Feeding goals are reported after the food check even when shrines block the
        // feed.
        feedButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // With too little food only a toast appears; no goal progress is recorded.
                if (UserDataManager.$().userData.food < creatureUpgradeData.unitFeed) {
                    Toast.showToastUsingKey("not_enough_food_text");
                } else {
                    ArrayList<CreatureShrineLevelData> shrineLevelDataList = new ArrayList<CreatureShrineLevelData>();
                    // Collects the shrine requirement for each gene at the current upgrade level;
                    // genes without one add nothing.
                    for (int i = 0; i < shopBirdData.creatureGeneList.size(); i++) {
                        CreatureShrineLevelData shrineLevelData = shopBirdData.getCreatureShrineByGeneAndLevel(shopBirdData.creatureGeneList.get(i), habitatCreature.getCreatureData().upgradeLevel);
                        if (shrineLevelData != null) {
                            shrineLevelDataList.add(shrineLevelData);
                        }
                    }
                    // With no requirements the creature may always be fed. Only one or two
                    // requirements are examined; with three or more, canUpgrade keeps its previous
                    // value.
                    if (!shrineLevelDataList.isEmpty()) {
                        ArrayList<String> shrineItemIds = new ArrayList<>();
                        String message = "";
                        // Single shrine: feeding is allowed if the owned shrine's state is at
                        // least the required level. An owned shrine below that level opens an
                        // upgrade prompt, and a missing one opens a buy prompt named from the shop
                        // catalogue. With a required level 2, state 3 allows feeding and state 1
                        // opens the upgrade prompt.
                        if (shrineLevelDataList.size() == 1) {
                            ItemData shrineItemData = UserDataManager.$().getUserCurCage().getItemDataById(shrineLevelDataList.get(0).shrineId);
                            if (shrineItemData != null) {
                                if (shrineItemData.state >= shrineLevelDataList.get(0).shrineLevel) {
                                    habitatCreature.canUpgrade = true;
                                } else {
                                    message = String.format(LanguagesManager.getInstance().getString("upgrade_shrine"), shrineItemData.name);
                                    shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                    habitatCreature.canUpgrade = false;
                                    ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("upgrade_shrines_title"));
                                    shrineDialog.show();
                                }
                            } else {
                                habitatCreature.canUpgrade = false;
                                ShopItemData shopItemData = ShopDataManager.$().getItemById(shrineLevelDataList.get(0).shrineId);
                                message = String.format(LanguagesManager.getInstance().getString("buy_shrine"), shopItemData.getName());
                                shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("buy_shrines_title"));
                                shrineDialog.show();
                            }

                        } else if (shrineLevelDataList.size() == 2) {
                            ItemData firstShrineItemData = UserDataManager.$().getUserCurCage().getItemDataById(shrineLevelDataList.get(0).shrineId);
                            ItemData secondShrineItemData = UserDataManager.$().getUserCurCage().getItemDataById(shrineLevelDataList.get(1).shrineId);
                            if (firstShrineItemData == null && secondShrineItemData == null) {
                                habitatCreature.canUpgrade = false;
                                ShopItemData firstShopItemData = ShopDataManager.$().getItemById(shrineLevelDataList.get(0).shrineId);
                                ShopItemData secondShopItemData = ShopDataManager.$().getItemById(shrineLevelDataList.get(1).shrineId);
                                message = String.format(LanguagesManager.getInstance().getString("buy_shrines"), firstShopItemData.getName(), secondShopItemData.getName());
                                shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                shrineItemIds.add(shrineLevelDataList.get(1).shrineId);
                                ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("buy_shrines_title"));
                                shrineDialog.show();

                            } else if (firstShrineItemData != null && secondShrineItemData == null) {
                                habitatCreature.canUpgrade = false;
                                ShopItemData secondShopItemData = ShopDataManager.$().getItemById(shrineLevelDataList.get(1).shrineId);
                                message = String.format(LanguagesManager.getInstance().getString("buy_shrine"), secondShopItemData.getName());
                                shrineItemIds.add(shrineLevelDataList.get(1).shrineId);
                                ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("buy_shrines_title"));
                                shrineDialog.show();

                            } else if (firstShrineItemData == null && secondShrineItemData != null) {
                                habitatCreature.canUpgrade = false;
                                ShopItemData firstShopItemData = ShopDataManager.$().getItemById(shrineLevelDataList.get(0).shrineId);
                                message = String.format(LanguagesManager.getInstance().getString("buy_shrine"), firstShopItemData.getName());
                                shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("buy_shrines_title"));
                                shrineDialog.show();

                            } else if (firstShrineItemData != null && secondShrineItemData != null) {
                                if (firstShrineItemData.state >= shrineLevelDataList.get(0).shrineLevel && secondShrineItemData.state >= shrineLevelDataList.get(1).shrineLevel) {
                                    habitatCreature.canUpgrade = true;

                                } else if (firstShrineItemData.state >= shrineLevelDataList.get(0).shrineLevel && secondShrineItemData.state < shrineLevelDataList.get(1).shrineLevel) {
                                    habitatCreature.canUpgrade = false;
                                    message = String.format(LanguagesManager.getInstance().getString("upgrade_shrine"), secondShrineItemData.name);
                                    shrineItemIds.add(shrineLevelDataList.get(1).shrineId);
                                    ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("upgrade_shrines_title"));
                                    shrineDialog.show();
                                } else if (firstShrineItemData.state < shrineLevelDataList.get(0).shrineLevel && secondShrineItemData.state >= shrineLevelDataList.get(1).shrineLevel) {
                                    habitatCreature.canUpgrade = false;
                                    message = String.format(LanguagesManager.getInstance().getString("upgrade_shrine"), firstShrineItemData.name);
                                    shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                    ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("upgrade_shrines_title"));
                                    shrineDialog.show();
                                } else {
                                    habitatCreature.canUpgrade = false;
                                    message = String.format(LanguagesManager.getInstance().getString("upgrade_shrines"), firstShrineItemData.name, secondShrineItemData.name);
                                    shrineItemIds.add(shrineLevelDataList.get(0).shrineId);
                                    shrineItemIds.add(shrineLevelDataList.get(1).shrineId);
                                    ShrineDialog shrineDialog = ShrineDialog.$(shrineItemIds, message, LanguagesManager.getInstance().getString("upgrade_shrines_title"));
                                    shrineDialog.show();
                                }
                            }
                        }
                    } else {
                        habitatCreature.canUpgrade = true;
                    }
                    // canUpgrade was settled by the shrine checks above and gates the actual feed.
                    if (habitatCreature.canUpgrade) {
                        progressBarSlider.setStyle(visibleStyle);
                        float currentProgress = progressBarSlider.getValue();
                        // A value of 6 with unitFeed 2 and maxFeed 8 gives 8 and triggers the
                        // level-up below. The level-up needs newProgress to equal maxFeed exactly.
                        float newProgress = currentProgress + creatureUpgradeData.unitFeed;
                        progressBarSlider.setValue(newProgress);

                        // The placed creature's stored feed level moves with the slider, and
                        // isValueChanged marks its data as modified.
                        habitatCreature.getCreatureData().currentFeedLevel += creatureUpgradeData.unitFeed;
                        habitatCreature.getCreatureData().isValueChanged = true;

                        // Food is deducted through the action manager, and the label then re-reads
                        // the user's food total.
                        ActionManager.$().doAction(ActionManager.ACTION_REDUCE_FOOD, creatureUpgradeData, false);

                        foodLabel.setText(UserDataManager.$().userData.food + "");

                        if (newProgress == creatureUpgradeData.maxFeed) {
                            // Hides the knob on the reset bar; a fresh knobless style is then
                            // built from the current background.
                            progressBarSlider.setStyle(invisibleStyle);
                            progressBarSlider.setStyle(new Slider.SliderStyle(progressBarSlider.getStyle().background, null));

                            // Level-up: grants the tier's exp, resets the feed level to 0, and
                            // increments the level on both the placed creature and the preview
                            // copy.
                            ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, creatureUpgradeData.exp, false);
                            habitatCreature.getCreatureData().currentFeedLevel = 0;
                            habitatCreature.getCreatureData().upgradeLevel++;
                            habitatCreatureInDialog.getCreatureData().upgradeLevel++;
                            progressBarSlider.setValue(0);

                            // creatureUpgradeData now describes the new level. The slider range,
                            // earn rate, feed cost and level text are refreshed from it.
                            creatureUpgradeData = shopBirdData.getCreatureUpgradeByLevel(habitatCreature.getCreatureData().upgradeLevel);
                            habitatCreature.getCreatureData().upgradeEarningCoin = creatureUpgradeData.earningCoin;
                            habitatCreature.updateEarningMoneyUnit();
                            progressBarSlider.setRange(0, creatureUpgradeData.maxFeed);
                            foodLabel.setText(UserDataManager.$().userData.food + "");
                            levelText.setText("Level " + habitatCreature.getCreatureData().upgradeLevel);
                            earningRateTime.setText(habitatCreature.getCreatureData().upgradeEarningCoin + "/Min");
                            feedButton.setText("");
                            feedBtnRightTextHintLabel.setText(creatureUpgradeData.unitFeed + "");

                            // Goal progress is reported by creature id and level, by level alone,
                            // and by first gene and level.
                            GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL, habitatCreature.getCreatureData().upgradeLevel, Integer.parseInt(habitatCreature.getCreatureData().birdId), 0, null);
                            GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE_Y_LEVEL, habitatCreature.getCreatureData().upgradeLevel, 0, 0, null);
                            GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL, habitatCreature.getCreatureData().creatureGeneList.get(0), habitatCreature.getCreatureData().upgradeLevel, 0, null);

                            // Adult switch: both actors take the adult skin, the placed creature
                            // takes its data scale, the preview takes 0.5 * dsf, and the data is
                            // marked adult and able to breed.
                            if (habitatCreature.getCreatureData().upgradeLevel >= ADULT_LEVEL) {
                                habitatCreatureInDialog.getAnimatedActor().setSkin("adult");
                                habitatCreature.getAnimatedActor().setSkin("adult");
                                habitatCreature.setScale(habitatCreature.getCreatureData().scale);
                                habitatCreatureInDialog.setScale(0.5f * dsf);
                                habitatCreature.getCreatureData().age = CreatureData.ADULT;
                                habitatCreature.getCreatureData().canBreed = true;
                            }

                            // Above the configured minimum level, both the placed creature and the
                            // preview show the shrine sign.
                            if (habitatCreature.getCreatureData().upgradeLevel > UserDataManager.$().userData.configData.creatureUpgradeLevelMin) {
                                habitatCreature.addShrineSign();
                                habitatCreatureInDialog.addShrineSign();
                            }


                            // At the top tier the feeding controls are removed from the panel, so
                            // no further feed is possible.
                            if (habitatCreature.getCreatureData().upgradeLevel == maxUpgradeLevel) {
                                feedButton.remove();
                                feedBtnLeftTextHintLabel.remove();
                                feedBtnRightTextHintLabel.remove();
                                progressBarSlider.remove();
                                feedFoodImg.remove();
                            }
                            habitatCreature.getHabitatActor().refreshMenu();
                            GameStage.roInstance.actionComplete(ActionListener.ACTION_CREATURE_LEVELUP, habitatCreature.getCreatureData(), null);
                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureLevelUp(habitatCreature.getCreatureData().birdId, habitatCreature.getCreatureData().name, habitatCreature.getCreatureData().upgradeLevel);

                        }
                    }
                    GoalManager.$().handleGoal(GoalData.TYPE_FEED_CREATURE_X_TIMES);
                    // The habitat item id is parsed as an integer for the goal, which needs the
                    // creature's habitat actor here.
                    GoalManager.$().handleGoal(GoalData.TYPE_FEED_Y_HABITAT_CREATURE_X_TIMES, 0, Integer.parseInt(habitatCreature.getHabitatActor().itemData.itemId));
                }
            }
        });
        // Selling asks for confirmation first; only the OK path sends the sale.
        sellCreatureBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        LoadingManager.getInstance().showLoading();
                        confirmDialog.close();
                        // The sell action runs before the server call, and the habitat's claim
                        // time is set to the current server time. The request carries the
                        // habitat's user item id, its claim seconds and its collected amount
                        // truncated to int.
                        ActionManager.$().doAction(ActionManager.ACTION_SELL_CREATURE, habitatCreature.getCreatureData(), true);
                        final HabitatActor habitatActor = habitatCreature.getHabitatActor();
                        habitatActor.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
                        JSONArray jsonArray = new JSONArray();
                        JSONObject cur = new JSONObject();
                        try {
                            cur.put("user_item_id", habitatActor.itemData.userItemId);
                            cur.put("claim_seconds", habitatActor.itemData.secondsFromPreviousClaim);
                            cur.put("collected_amount", (int) habitatActor.itemData.collectedAmount);
                            jsonArray.put(cur);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        API.sellBird(habitatCreature.getCreatureData().userBirdId, jsonArray, new API.RequestObserver() {

                            @Override
                            public void onError(String response, Exception e) {
                                // On error only the loading indicator is hidden; the dialog stays
                                // open and the creature stays listed.
                                LoadingManager.getInstance().hideLoading();
                            }

                            @Override
                            public void onSuccess(JSONObject response) throws JSONException {
                                // UI and stage changes are posted to the render thread. They are
                                // skipped if the game stage is gone by the time the runnable runs.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (GameStage.roInstance != null) {
                                            close();
                                            setIsopened(false);
                                            instance = null;
                                            habitatActor.setCollectedAmountSyncedWithBackend();
                                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureSell(habitatCreature.getCreatureData().birdId, habitatCreature.getCreatureData().name, habitatCreature.getCreatureData().sellPriceCoins, UserDataManager.$().userData.coin);

                                            // The creature leaves the cage's list and the user's
                                            // creature ids before it is removed from the stage,
                                            // and the habitat menu is then refreshed.
                                            UserDataManager.$().getUserCurCage().birdDataList.remove(habitatCreature.getCreatureData());
                                            UserDataManager.$().userData.removeIdFromUserCreaturesList(habitatCreature.getCreatureData());

                                            GameStage.roInstance.removeCreature(habitatCreature);
                                            habitatCreature.getHabitatActor().refreshMenu();
                                        }
                                    }
                                });

                                // Loading is hidden right after the UI work is posted.
                                LoadingManager.getInstance().hideLoading();
                            }
                        });

                    }

                }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        confirmDialog.close();
                    }
                });
                // The confirmation text is formatted with the creature's name and sell price.
                confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sell_confirm"), habitatCreature.getCreatureData().name, habitatCreature.getCreatureData().sellPriceCoins));
                confirmDialog.show(GameScreen.uiStage);

                // Calls the parent clicked so ClickListener's own handling still runs.
                super.clicked(event, x, y);
            }
        });

    }

    /**
     * Releases the hint atlas, re-enables grid touches and, for an owned creature, reports the
     * dialog as closed. This matches the open event sent in the constructor.
     */
    @Override
    protected void dispose() {
        atlas.dispose();
        gameStage.gridContainer.setIsTouchable(true);
        if (!isBirdBuy) {
            GameStage.roInstance.actionComplete(ActionListener.ACTION_CREATURE_DIALOG_CLOSED, null, null);
        }
        instance = null;
        super.dispose();
    }

    /**
     * Joins the gene names with ", " and trims the trailing separator, so genes A and B give "A,
     * B". With no genes the string stays empty, because the length check skips the trim.
     */
    public void setHabitatType(ShopBirdData itmDataBird) {
        String habName = "";
        for (int i = 0; i < itmDataBird.creatureGeneList.size(); i++) {
            habName += UserDataManager.$().userData.getCreatureGeneById(itmDataBird.creatureGeneList.get(i)) + ", ";
        }
        if (habName.length() >= 2) {
            habName = habName.substring(0, habName.length() - 2);
        }
        habitatName = new Label("" + habName, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));
    }

    /**
     * In Olymp the species title is used; elsewhere a random male name comes from Utils.
     */
    public String getRandomName() {
        String birdName;
        if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_OLYMP)) {
            birdName = shopBirdData.getTitle();
        } else {
            birdName = com.calnoria.olympusgame.util.Utils.getRandomMaleName();
        }
        return birdName;
    }


    /**
     * Marks a purchase by setting the moved flag false, stores the bought entry, and starts
     * habitat selection limited to the creature's habitats.
     */
    public void selectHabitatForCreature(ShopBirdData itemDataBird) {
        UserDataManager.$().setMovedCreatureFlag(false);
        UserDataManager.$().setBoughtBirdData(itemDataBird);

        ArrayList<Integer> creatureHabitatsList = itemDataBird.getCreatureHabitatsList();
        UserDataManager.$().selectHabitat(creatureHabitatsList, true);
    }


    /**
     * Builds the widgets, then for an owned creature loads the level and feed progress into them.
     * Friend view hides every action button, and the Olymp world hides the rename or refresh
     * control and the species label.
     */
    public void init() {

        initWidgets();
        if (!isBirdBuy) {
            feedBtnRightTextHintLabel.setText(creatureUpgradeData.unitFeed + "");
            feedButton.setText("");
            levelText.setText("Level " + upgradeLevel);
            progressBarSlider.setRange(0, creatureUpgradeData.maxFeed);
            progressBarSlider.setValue(currentFeedLevel);
            // Feeding is hidden at the top tier or when Global.viewMode is VIEW_MODE_FRIEND.
            if (maxUpgradeLevel == upgradeLevel || Global.viewMode == Global.VIEW_MODE_FRIEND) {
                feedButton.setVisible(false);
                progressBarSlider.setVisible(false);
                feedBtnLeftTextHintLabel.setVisible(false);
                feedBtnRightTextHintLabel.setVisible(false);
                feedFoodImg.setVisible(false);
                progressBarSlider.remove();
            }
            // The knob stays hidden while progress sits at the slider's minimum of 0.
            if (progressBarSlider.getValue() == progressBarSlider.getMinValue()) {
                progressBarSlider.setStyle(invisibleStyle);
            }
        }

        if (Global.viewMode == Global.VIEW_MODE_FRIEND) {
            if (!isBirdBuy) {
                sellCreatureBtn.setVisible(false);
                moveBtn.setVisible(false);
                pencilBtn.setVisible(false);
            } else {
                buyBtn.setVisible(false);
                refreshBtn.setVisible(false);
            }
        }
        if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_OLYMP)) {
            if (!isBirdBuy) {
                pencilBtn.setVisible(false);
                creatureSpecies.setVisible(false);
            } else {
                refreshBtn.setVisible(false);
                creatureSpecies.setVisible(false);
            }
        }
    }

    public void imgLoadHandlerForListView(FreeType.Bitmap bitmap) {

    }

    /**
     * Returns the container rather than the inner button, so callers get the whole feed tap area.
     */
    public Actor getFeedBtn() {
        return feedContainer;
    }

    public Actor getCloseBtn() {
        return btnClose;
    }

    private Table table;
    private Table leftTable;
    /**
     * Slider style with a knob, kept so a feed can restore the knob after invisibleStyle hid it.
     */
    private Slider.SliderStyle visibleStyle;
    private Slider.SliderStyle invisibleStyle;

    /**
     * Null except in buy mode with a loaded shop texture.
     */
    private Image creatureImage;

    private TextButton feedButton;


    private Label levelText;


    private Button btnClose;

    private Image bg;

    private HabitatCreature habitatCreature;
    private GameStage gameStage;
    private ShopBirdData shopBirdData;
    /**
     * Set only for owned creatures and stays 0 when buying; currentFeedLevel and maxUpgradeLevel
     * follow the same rule.
     */
    private int upgradeLevel;
    private int currentFeedLevel;
    private Label foodLabel;

    private Slider progressBarSlider;
    /**
     * Tier data for the current level. The feed handler replaces it on each level-up.
     */
    private CreatureUpgradeData creatureUpgradeData;
    private int maxUpgradeLevel;
    private ScrollPane descriptionScroll;
    private Table buttonsContainer;
    private Table earnRateTable;

    /**
     * The order matters. The scale is captured before mainCont is reset, show() runs and instance
     * is set before any widget exists, and in buy mode a HabitatCreature is built from the
     * catalogue entry so both modes can read creature data.
     */
    public CreatureInfoDialog(final String title, Skin skin, HabitatCreature habitatCreature, final GameStage gameStage, ShopBirdData itmDataBird, final ShopDialog shopDialog, FlingerItemGDX flingerItemGDX, boolean isBirdBuy) {
        super(true);

        // The utility scales mainCont to fit; that scale is read as the layout ratio and then
        // undone so each widget applies it on its own.
        ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);
        ratioX = mainCont.getScaleX();
        ratioY = mainCont.getScaleY();
        mainCont.setScale(1f);

        this.isBirdBuy = isBirdBuy;
        this.shopDialog = shopDialog;
        this.flingerItemGDX = flingerItemGDX;
        this.itmDataBird = itmDataBird;
        show();
        setIsopened(true);
        this.instance = this;
        // Buy mode replaces the passed creature with one built from the catalogue entry.
        if (isBirdBuy) {
            habitatCreature = new HabitatCreature(GameStage.roInstance, itmDataBird);
        }
        this.habitatCreature = habitatCreature;
        this.gameStage = gameStage;
        dsf = gameStage.dsf;
        shopBirdData = ShopDataManager.$().getCreatureById(habitatCreature.getCreatureData().birdId);
        if (!isBirdBuy) {
            this.upgradeLevel = habitatCreature.getCreatureData().upgradeLevel;
            this.currentFeedLevel = habitatCreature.getCreatureData().currentFeedLevel;
            // Owned mode looks up the tier for the current level and takes the top tier from the
            // last upgrade entry; with entries for levels 1 to 5, maxUpgradeLevel is 5.
            creatureUpgradeData = shopBirdData.getCreatureUpgradeByLevel(upgradeLevel);
            this.maxUpgradeLevel = shopBirdData.creatureUpgradeList.get(shopBirdData.creatureUpgradeList.size() - 1).level;
        } else {
            // Buy mode shows first-tier stats, such as the earn rate.
            creatureUpgradeData = shopBirdData.creatureUpgradeList.get(0);
        }
        init();
        if (!isBirdBuy) {
            // The open event is sent only for owned creatures, matching the close event in
            // dispose.
            GameStage.roInstance.actionComplete(ActionListener.ACTION_CREATURE_DIALOG_OPENED, habitatCreature.getCreatureData(), null);
        }

    }

}
