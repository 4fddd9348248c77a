/*
 * A singleton scene2d dialog where the player picks an adult creature for a race and pays a coin
 * fee to start it. The constructor builds the layout once: a scrollable list of creature rows on
 * the left, tied together by a ButtonGroup so at most one is selected. The right side holds a
 * title stack with the track name and an info button, the track's two gene icons, a track image
 * and a start button that shows the price. Each show() rebuilds the list, makes sure a track gene
 * pair is stored in PreferenceManager, and fills in the icons, track name and price before
 * attaching the dialog. The start button checks the selection and coins, takes the fee, and on a
 * later frame hands a clone of the chosen creature's data to RacingManager before switching
 * screens.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.RacingCreature;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.Iterator;
import java.util.Map;

public class RacingDialog extends BaseDialog {

    /**
     * Shared by the static helpers $(), close_(), isOpened() and setInstanceNull(), so every
     * caller sees the same dialog until setInstanceNull drops it.
     */
    private static RacingDialog instance;
    /**
     * Set only after a successful show() and cleared by dispose(). It stops a second show() from
     * rebuilding the list while the dialog is already up.
     */
    private boolean isOpened = false;
    private Array<CreatureItem> items;
    private Button btnClose;
    private Table baseTable;
    private float width, rowWidth, btnCloseWidth;
    /**
     * Acts as the selection state for the creature rows. The start button reads getChecked() from
     * it, and each row's data field supplies the creature to race.
     */
    private ButtonGroup<CreatureItem> radioButtons;
    private Table vGroup;
    private ScrollPane scrollPane;
    /**
     * Kept so show() can swap in the current track's gene icons without rebuilding geneTable.
     */
    private Cell gene1Cell, gene2Cell;
    private Label trackName, startText;
    /**
     * Built lazily on the first getTrackName call and reused after that.
     */
    private ObjectMap<String, String> trackNames;

    /**
     * Lazily creates the single dialog. The full layout is built in the constructor, so the first
     * call costs more than later ones.
     */
    public static RacingDialog $() {
        if (instance == null)
            instance = new RacingDialog();
        return instance;
    }

    /**
     * Removes the current dialog from its stage and drops the reference, so the next $() builds a
     * fresh layout.
     */
    public static void setInstanceNull() {
        if (instance != null)
            instance.remove();
        instance = null;
    }

    private RacingDialog() {
        super(true);
        items = new Array<CreatureItem>();
        baseTable = new Table(SimpleScreen.uiStage.frismoSkin);
        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                RacingDialog.close_();
            }
        });
        // All sizes come from the stage width. For example, a 1000-wide stage gives width 840 and
        // rowWidth 840 / 2.3 ≈ 365.2, which sizes every row and icon.
        width = GameScreen.uiStage.getWidth() * 0.84F;
        rowWidth = width / 2.3F;
        btnCloseWidth = SimpleScreen.uiStage.getWidth() * Utils.getDialogWidthPercent(0.07F);
        radioButtons = new ButtonGroup<CreatureItem>();
        vGroup = new Table(SimpleScreen.uiStage.frismoSkin);
        scrollPane = new ScrollPane(vGroup);
        // A 0.64 aspect ratio gives 537.6 for width 840. On short stages the height is clamped to
        // the stage height, so the dialog stays on screen.
        float height = width * .64f;

        if (height > SimpleScreen.uiStage.getHeight()) {
            height = SimpleScreen.uiStage.getHeight();
        }
        mainCont.setSize(width, height);
        mainCont.setPosition(SimpleScreen.uiStage.getWidth() / 2,
                SimpleScreen.uiStage.getHeight() / 2, Align.center);
        mainCont.addActor(baseTable);
        baseTable.setFillParent(true);
        Drawable bg = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
        baseTable.setBackground(bg);

        //creature selection -----------------------------------
        scrollPane.getStyle().background =
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG);
        // The list column is width / 2.2 (≈ 381.8 for 840). That is a bit wider than rowWidth (≈
        // 365.2), which leaves room for the row padding.
        baseTable.add(scrollPane).width(width / 2.2F).fill().pad(width * .01F).left();
        //track genes
        Table geneTable = new Table(SimpleScreen.uiStage.frismoSkin);

        geneTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
        // Both cells start empty; show() fills them with the current track's gene images.
        gene1Cell = geneTable.add().size(rowWidth * 0.08F).pad(rowWidth * 0.01F);
        gene2Cell = geneTable.add().size(rowWidth * 0.08F).pad(rowWidth * 0.01F);
        //right part

        Table rightPart = new Table(SimpleScreen.uiStage.frismoSkin);
        Image topImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_RACING_TITLE_BG));
        topImage.setScaling(Scaling.fit);
        Container<Image> topImageContainer = new Container<Image>(topImage);
        float cWidth = width / 2.4F;
        // Keeps the title image's aspect ratio. cWidth is 350 when width is 840, and the height is
        // scaled by the same factor as the width.
        float cHeight = (cWidth / topImage.getWidth()) * topImage.getHeight();
        // The info button's right padding is 18% of cWidth, which moves it in from the right edge
        // of the title art.
        float percentWidth = cWidth * .18F;
        topImageContainer.size(cWidth, cHeight);
        //trackvisual
        trackName = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        trackName.setFontScale(.7F);
        trackName.setAlignment(Align.center, Align.center);
        Button infoBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_INFO),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_INFO_PRESSED));

        infoBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the tutorial and closes this dialog, so the two dialogs are not shown
                // together.
                RacingTutorialDialog racingTutorialDialog = new RacingTutorialDialog(GameScreen.uiStage.frismoSkin);
                racingTutorialDialog.show(GameScreen.uiStage);
                RacingDialog.close_();
            }
        });

        Container<Button> infoBtnContainer = new Container<Button>(infoBtn);
        infoBtnContainer.size(cWidth * .08F);
        infoBtnContainer.padRight(percentWidth);
        infoBtnContainer.right();
        // Stack layers its children in the order added: title art at the back, the track name over
        // it, and the info button on top.
        Stack stack = new Stack();
        stack.add(topImageContainer);
        stack.add(trackName);
        stack.add(infoBtnContainer);
        Image trackImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TRACK_IMAGE));
        trackImage.setScaling(Scaling.fit);
        float trackWidth = rowWidth * 0.64F;
        Button startBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED));
        Image coinImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
        coinImg.setScaling(Scaling.fit);
        startText = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        startText.setFontScale(.7F);
        startBtn.padLeft(rowWidth * 0.08F);
        startBtn.padRight(rowWidth * 0.08F);
        // The coin icon and the price label sit inside the button, so the price shown is the
        // amount the click will charge.
        startBtn.add(coinImg).size(rowWidth * 0.1F).pad(rowWidth * 0.01F);
        startBtn.add(startText).pad(rowWidth * 0.01F);
        startBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The ButtonGroup holds nothing checked until the player taps a row, because
                // initActorList unchecks all rows. With no selection, a toast is shown instead of
                // starting.
                if (radioButtons.getChecked() != null) {
                    final int racingPrice = UserDataManager.$().userData.getRacingPriceByLevel();
                    // A player whose coins are at least the price can race; otherwise the coin
                    // shop opens.
                    if (UserDataManager.$().userData.coin >= racingPrice) {
                        // Closes the dialog and takes the fee right away. postRunnable then defers
                        // the loading screen, creature creation and screen change until the
                        // current input event has finished.
                        RacingDialog.this.close();
                        ActionManager.$().doAction(ActionManager.ACTION_CHANGE_COIN, -racingPrice, false);
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LoadingManager.getInstance().showLoading();
                                // The race receives the result of clone() on the selected row's
                                // data, not the stored object itself.
                                RacingManager.$().setRacingCreature(new RacingCreature(GameStage.roInstance, radioButtons.getChecked().data.clone()));
                                IsoGame.$().showScreen(3);
                            }
                        });

                    } else {
                        BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
                        buyCoinsDialog.show();
                    }
                } else {
                    Toast.showToastUsingKey("select_creatures_for_racing");
                }

            }
        });
        // The empty expand() rows above and below the track image share the spare height. This
        // pushes the title and gene icons to the top and the start button to the bottom.
        rightPart.add(stack).size(cWidth, cHeight).top().padTop(width * .01F).row();
        rightPart.add(geneTable).row();
        rightPart.add().expand().row();
        rightPart.add(trackImage).size(trackWidth, (trackWidth / trackImage.getWidth()) * trackImage.getHeight()).row();
        rightPart.add().expand().row();
        rightPart.add(startBtn).padBottom(rowWidth * 0.1F).row();

        baseTable.add(rightPart).expand().fill();
        // pack() gives baseTable a size now, so getRight() and getTop() have values for placing
        // the close button before the first layout pass.
        baseTable.pack();
        // Scales the close button's height by the same factor as its width, keeping its drawable's
        // aspect ratio.
        btnClose.setSize(btnCloseWidth, (btnCloseWidth / btnClose.getWidth()) * btnClose.getHeight());
        btnClose.setPosition(baseTable.getRight(), baseTable.getTop(), Align.topRight);
        mainCont.addActor(btnClose);
    }

    @Override
    public void show() {
        // Rebuilds only when not already open. If no creature qualifies, the dialog is not
        // attached and a toast explains why.
        if (!isOpened) {
            if (initActorList() > 0) {
                // Must run before the parsing below. It stores a gene pair when the preference is
                // empty; without one, indexOf(" ") would be -1 and substring would throw.
                trackType();
                // The stored pair is two gene names joined by one space. For example, "Goat Bull"
                // splits into "Goat" and "Bull" at the first space.
                String firstGene = PreferenceManager.$().getRacingPlayed().substring(0, PreferenceManager.$().getRacingPlayed().indexOf(" "));
                String secondGene = PreferenceManager.$().getRacingPlayed().substring(PreferenceManager.$().getRacingPlayed().indexOf(" ") + 1);
                Map<String, Integer> geneList = UserDataManager.$().userData.getCreatureGeneIds();
                // The names are mapped to gene ids so their textures can be fetched. Unboxing to
                // int means both names must be present in the map.
                int firstGeneId = geneList.get(firstGene);
                int secondGeneId = geneList.get(secondGene);
                Image gene1 = new Image(GameScreen.roInstance.getGeneTexture(firstGeneId));
                Image gene2 = new Image(GameScreen.roInstance.getGeneTexture(secondGeneId));
                gene1Cell.setActor(gene1);
                gene2Cell.setActor(gene2);
                // The full stored string, for example "Goat Bull", is the lookup key for the track
                // name.
                trackName.setText(getTrackName(PreferenceManager.$().getRacingPlayed()));
                // Price and fee both come from getRacingPriceByLevel(), so the label matches what
                // the start button deducts.
                startText.setText(UserDataManager.$().userData.getRacingPriceByLevel() + "");
                isOpened = true;
                SimpleScreen.uiStage.addActor(this);
                super.show();

            } else
                Toast.showToastUsingKey("no_edult_eligible_creatures");
        }
    }

    /**
     * Returns false when no instance exists yet, so callers can ask without creating the dialog.
     */
    public static boolean isOpened() {
        return instance != null ? instance.isOpened : false;
    }

    /**
     * Static so listeners and other code can close the dialog without holding a reference. It does
     * nothing before the first $().
     */
    public static void close_() {
        if (instance != null)
            instance.close();
    }

    @Override
    public void dispose() {
        // Detaches only when open and resets the flag, so a later show() builds the list again.
        if (isOpened) {
            remove();
            isOpened = false;
        }
    }

    // Lists adult creatures whose genes are all racing genes, excluding pure fish.
    private int initActorList() {
        // Clears the previous rows, then adds a thin spacer row (rowWidth × 0.01 high) at the top.
        vGroup.clear();
        vGroup.add().height(rowWidth * 0.01F).row();
        int adultEligibleCreaturesCount = 0;
        for (int i = 0; i < GameStage.roInstance.getCreatures().size(); i++) {
            final CreatureData creatureData = GameStage.roInstance.getCreatures().get(i).getCreatureData();
            // Only adults are considered. Each gene must be one of eight names, compared without
            // case.
            if (creatureData.age == CreatureData.ADULT) {
                boolean isEligible = true;
                for (int id : creatureData.creatureGeneList) {
                    // Reset on every gene, so isEligible stays true only if the loop ends without
                    // hitting the break.
                    isEligible = true;
                    if (UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("human")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("horse")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("fish")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("bull")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("titan")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("royal")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("nature")
                            || UserDataManager.$().userData.getCreatureGeneById(id).equalsIgnoreCase("goat")) {

                    } else {
                        // The first gene outside the set rules the creature out, and the remaining
                        // genes are not checked.
                        isEligible = false;
                        break;
                    }
                }
                // A creature whose only gene is fish is excluded. For example, [fish] is dropped,
                // while [fish, horse] stays listed.
                if (creatureData.creatureGeneList.size() == 1
                        && UserDataManager.$().userData.getCreatureGeneById(creatureData.creatureGeneList.get(0)).equalsIgnoreCase("fish")) {
                    isEligible = false;
                }

                if (isEligible) {
                    initCreatureItemRow(creatureData);
                    adultEligibleCreaturesCount++;
                }
            }
        }
        // The trailing expandY cell takes the free height, so the rows stay packed at the top of
        // the scroll pane.
        vGroup.add().expandY();
        // ButtonGroup checks the first button it receives by default. uncheckAll clears that, so
        // the player has to choose a row explicitly.
        radioButtons.uncheckAll();
        return adultEligibleCreaturesCount;
    }

    /**
     * Builds one selectable row: creature icon, then name and upgrade level, then one or two gene
     * icons on a brown panel.
     */
    private void initCreatureItemRow(final CreatureData data) {
        CreatureItem creatureItem = new CreatureItem(data, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW_PRESSED),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW_PRESSED));
        // The icon texture is looked up by the creature's birdId under the adult icon folder.
        Image icon = new Image(AssetsManager.$().getTexture("/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/adult/" + data.birdId + ".png"));
        icon.setScaling(Scaling.fit);
        TextureRegion geneTexture = GameScreen.roInstance.getGeneTexture(data.creatureGeneList.get(0));
        Image gene1 = new Image(geneTexture);
        gene1.setScaling(Scaling.fit);
        Table rightPart = new Table(SimpleScreen.uiStage.frismoSkin);
        rightPart.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BROWN_BG));
        rightPart.add(gene1).size(rowWidth * 0.08F);

        // A second gene icon is added only when the creature has more than one gene. Only the
        // genes at index 0 and 1 are drawn.
        if (data.creatureGeneList.size() != 1) {
            geneTexture = GameScreen.roInstance.getGeneTexture(data.creatureGeneList.get(1));
            Image gene2 = new Image(geneTexture);
            gene2.setScaling(Scaling.fit);
            rightPart.add(gene2).size(rowWidth * 0.08F);

        }
        Label nameLabel = new Label(data.name, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        Label levelLabel = new Label("level " + data.upgradeLevel, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.GRAY));
        nameLabel.setAlignment(Align.left);
        levelLabel.setAlignment(Align.left);
        nameLabel.setFontScale(.7f);
        levelLabel.setFontScale(.7f);
        Table leftPart = new Table(SimpleScreen.uiStage.frismoSkin);
        leftPart.add(nameLabel).left().row();
        leftPart.add(levelLabel).left();
        creatureItem.add(icon).size(rowWidth * 0.16F).padLeft(rowWidth * 0.01F).padRight(rowWidth * 0.02F);
        creatureItem.add(leftPart).left().expandX();
        creatureItem.add(rightPart).pad(rowWidth * 0.0142F).bottom();
        // This listener only writes a debug log. Selection itself is handled by the ButtonGroup
        // the row joins below.
        creatureItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.debug("index", "clicked creatureItem--------------------------");
            }
        });

        // Joining the group is what makes the row selectable as a radio button and readable
        // through getChecked().
        radioButtons.add(creatureItem);

        vGroup.add(creatureItem).width(rowWidth).padBottom(rowWidth * 0.003F).row();
    }

    /**
     * Picks a track only when none is stored yet, so the same gene pair is reused on later opens
     * until the preference is set back to empty.
     */
    private void trackType() {
        if (PreferenceManager.$().getRacingPlayed().equals("")) {
            // MathUtils.random(int, int) includes both ends, so ids are drawn from 1 to the genes'
            // length.
            int firstGeneId = MathUtils.random(1, UserDataManager.$().userData.creatureGenes.length());
            int secondGeneId;

            // Keeps drawing until the id names one of the eight allowed genes, checked without
            // case.
            while (!UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("human")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("horse")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("bull")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("fish")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("royal")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("titan")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("nature")
                    && !UserDataManager.$().userData.getCreatureGeneById(firstGeneId).equalsIgnoreCase("goat")) {
                firstGeneId = MathUtils.random(1, UserDataManager.$().userData.creatureGenes.length());
            }
            // The second gene is redrawn until it is allowed and its id differs from the first.
            do {
                secondGeneId = MathUtils.random(1, UserDataManager.$().userData.creatureGenes.length());
            } while (firstGeneId == secondGeneId ||
                    (!UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("human")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("horse")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("bull")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("fish")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("royal")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("titan")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("nature")
                            && !UserDataManager.$().userData.getCreatureGeneById(secondGeneId).equalsIgnoreCase("goat")));

            // Saved as "First Second" with one space between, which is the format show() splits
            // and getTrackName looks up.
            String genePair = UserDataManager.$().userData.getCreatureGeneById(firstGeneId) + " "
                    + UserDataManager.$().userData.getCreatureGeneById(secondGeneId);
            PreferenceManager.$().setRacingPlayed(genePair);
        }
    }

    /**
     * Lookup is exact and case-sensitive, and an unknown pair returns null. Pairs of the five
     * basic genes map to one name in either order: "Goat Bull" and "Bull Goat" both give Demeter.
     */
    private String getTrackName(String genes) {
        if (trackNames == null) {
            trackNames = new ObjectMap<String, String>();
            trackNames.put("Goat Bull", "Demeter");
            trackNames.put("Goat Horse", "Hera");
            trackNames.put("Goat Fish", "Dionysus");
            trackNames.put("Goat Human", "Apollo");
            trackNames.put("Bull Horse", "Athena");
            trackNames.put("Bull Fish", "Artemis");
            trackNames.put("Bull Human", "Ares");
            trackNames.put("Horse Fish", "Aphrodite");
            trackNames.put("Horse Human", "Hermes");
            trackNames.put("Fish Human", "Hestia");
            trackNames.put("Bull Goat", "Demeter");
            trackNames.put("Horse Goat", "Hera");
            trackNames.put("Fish Goat", "Dionysus");
            trackNames.put("Human Goat", "Apollo");
            trackNames.put("Horse Bull", "Athena");
            trackNames.put("Fish Bull", "Artemis");
            trackNames.put("Human Bull", "Ares");
            trackNames.put("Fish Horse", "Aphrodite");
            trackNames.put("Human Horse", "Hermes");
            trackNames.put("Human Fish", "Hestia");
            // With Nature, Titan or Royal first, the value repeats the key. The reversed order
            // gives a hyphenated form: "Nature Goat" gives "Nature Goat", while "Goat Nature"
            // gives "Nature-Goat".
            trackNames.put("Nature Goat", "Nature Goat");
            trackNames.put("Nature Bull", "Nature Bull");
            trackNames.put("Nature Fish", "Nature Fish");
            trackNames.put("Nature Human", "Nature Human");
            trackNames.put("Nature Horse", "Nature Horse");
            trackNames.put("Titan Goat", "Titan Goat");
            trackNames.put("Titan Bull", "Titan Bull");
            trackNames.put("Titan Fish", "Titan Fish");
            trackNames.put("Titan Human", "Titan Human");
            trackNames.put("Titan Horse", "Titan Horse");
            trackNames.put("Titan Nature", "Titan Nature");
            trackNames.put("Royal Goat", "Royal Goat");
            trackNames.put("Royal Bull", "Royal Bull");
            trackNames.put("Royal Fish", "Royal Fish");
            trackNames.put("Royal Human", "Royal Human");
            trackNames.put("Royal Horse", "Royal Horse");
            trackNames.put("Royal Nature", "Royal Nature");
            trackNames.put("Royal Titan", "Royal Titan");
            trackNames.put("Goat Nature", "Nature-Goat");
            trackNames.put("Bull Nature", "Nature-Bull");
            trackNames.put("Fish Nature", "Nature-Fish");
            trackNames.put("Human Nature", "Nature-Human");
            trackNames.put("Horse Nature", "Nature-Horse");
            trackNames.put("Goat Titan", "Titan-Goat");
            trackNames.put("Bull Titan", "Titan-Bull");
            trackNames.put("Fish Titan", "Titan-Fish");
            trackNames.put("Human Titan", "Titan-Human");
            trackNames.put("Horse Titan", "Titan-Horse");
            trackNames.put("Nature Titan", "Titan-Nature");
            trackNames.put("Goat Royal", "Royal-Goat");
            trackNames.put("Bull Royal", "Royal-Bull");
            trackNames.put("Fish Royal", "Royal-Fish");
            trackNames.put("Human Royal", "Royal-Human");
            trackNames.put("Horse Royal", "Royal-Horse");
            trackNames.put("Nature Royal", "Royal-Nature");
            trackNames.put("Titan Royal", "Royal-Titan");
        }

        return trackNames.get(genes);
    }

    /**
     * A button that carries its creature's data, so the selected row in the ButtonGroup leads
     * straight to the creature to race. The down and checked states use the same drawable.
     */
    private class CreatureItem extends Button {
        CreatureData data;

        public CreatureItem(CreatureData data, Drawable up, Drawable down, Drawable checked) {
            super(up, down, checked);
            this.data = data;
        }
    }
}
