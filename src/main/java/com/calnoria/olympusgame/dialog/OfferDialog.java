/*
 * Builds a single special-offer popup from the offer stored in user data. It shows a title, a
 * description, reward icons joined by plus signs with their amounts, an optional creature picture
 * loaded in the background, a discount badge, the old and new price, and a buy button. The
 * constructor does all layout once. After baseTable.pack() it places free-floating labels and a
 * red line using the laid-out cell positions. A dollar offer goes to the platform purchase
 * resolver by SKU, while any other currency asks for confirmation, checks feather funds, deducts
 * them and then grants the reward.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.OfferData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;

/**
 * Lazily created singleton dialog; the constructor is private, so callers go through $(), and
 * setInstanceNull() lets the next $() rebuild against a newer offer.
 */
public class OfferDialog extends BaseDialog {

    private static OfferDialog instance;
    /**
     * Guards show() and dispose() so the dialog is added to the UI stage at most once and only
     * removed when it was added.
     */
    private boolean isShow = false;
    private float width;
    private float height;
    /**
     * cells, images and labels are parallel: each reward type with a positive amount adds one
     * image and one label in the same order, and each image gets one cell, so index i links all
     * three.
     */
    private Array<Cell> cells = new Array<>();
    private Array<Image> images = new Array<>();
    private Array<Label> labels = new Array<>();
    /**
     * Read when the singleton is constructed, so the dialog keeps showing that offer until
     * setInstanceNull() drops the instance.
     */
    private OfferData offer = UserDataManager.$().userData.currentOffer;
    private TextureAtlas atlas;
    /**
     * Fit scale of the background region into the game stage; every fixed art measurement below is
     * multiplied by it.
     */
    private float coef;
    private float innerWidth;
    /**
     * innerWidth and innerHeight are fixed 480 by 245 units scaled by coef; all reward and price
     * sizing is derived from them.
     */
    private float innerHeight;
    private Table baseTable;
    private Table mainTable;
    /**
     * Stays null when the offer has no creature, and that null is what turns off the creature slot
     * and its two-item width share.
     */
    private String creatureName;
    private float itemWidth;
    private Button btnClose;
    private float btnCloseWidth;

    private OfferDialog() {
        super(true);
        width = SimpleScreen.uiStage.getWidth() * 0.9f;
        height = SimpleScreen.uiStage.getHeight();
        atlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/offerDialog/pack.atlas", Files.FileType.Internal));
        TextureRegionDrawable bg = new TextureRegionDrawable(atlas.findRegion("bg"));
        float regWidth = bg.getRegion().getRegionWidth();
        float regHeight = bg.getRegion().getRegionHeight();
        // scale factor that fits the background region into the game stage
        float coefW = GameStage.roInstance.getWidth() / regWidth;
        float coefH = GameStage.roInstance.getHeight() / regHeight;
        // Taking the smaller ratio keeps the whole background inside the stage; for a 1920 by 1080
        // region on a 960 by 600 stage, coefW is 0.5 and coefH about 0.556, so coef is 0.5.
        coef = coefW <= coefH ? coefW : coefH;
        innerWidth = 480 * coef;
        innerHeight = 245 * coef;

        mainCont.setSize(width, height);
        mainCont.setPosition(SimpleScreen.uiStage.getWidth() / 2f, SimpleScreen.uiStage.getHeight() / 2f, Align.center);

        baseTable = new Table();
        mainCont.addActor(baseTable);
        baseTable.setFillParent(true);
        baseTable.setBackground(bg);
        // Top spacer row; each baseTable.add(...).row() call below stacks one row, top to bottom.
        baseTable.add().height(15 * coef).row();
        Label name = new Label(offer.name, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));
        name.setAlignment(Align.center);
        baseTable.add(name).height(height * 0.12f).row();
        final Image titleBg = new Image(atlas.findRegion("title-bg"));
        titleBg.setScaling(Scaling.fit);
        float titleBgWidth = width * 0.32f;
        Label description = new Label(offer.description, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        description.setFontScale(0.7f);
        description.setAlignment(Align.center);
        Stack stack = new Stack();
        stack.add(titleBg);
        stack.add(description);
        // The title background is 32% of the dialog wide, and its height keeps the image's own
        // aspect ratio, because Image starts at its region's size.
        baseTable.add(stack).size(titleBgWidth, titleBgWidth / titleBg.getWidth() * titleBg.getHeight()).space(height * 0.01f).row();
        mainTable = new Table();
        if (offer.reward.coinAmount > 0) {
            final Label label = new Label(offer.reward.coinAmount + "", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            label.setFontScale(0.7f);
            label.setAlignment(Align.center);
            labels.add(label);
            Image img = new Image(new TextureRegionDrawable(atlas.findRegion("coin")));
            img.setScaling(Scaling.fit);
            images.add(img);
        }
        if (offer.reward.featherAmount > 0) {
            final Label label = new Label(offer.reward.featherAmount + "", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            label.setFontScale(0.7f);
            label.setAlignment(Align.center);
            labels.add(label);
            Image img = new Image(new TextureRegionDrawable(atlas.findRegion("diamond")));
            img.setScaling(Scaling.fit);
            images.add(img);
        }
        if (offer.reward.foodAmount > 0) {
            final Label label = new Label(offer.reward.foodAmount + "", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            label.setAlignment(Align.center);
            labels.add(label);
            Image img = new Image(new TextureRegionDrawable(atlas.findRegion("food")));
            img.setScaling(Scaling.fit);
            images.add(img);
        }
        // A creature id of "0" means no creature reward, so creatureName stays null.
        if (!offer.reward.creatureId.equals("0")) {
            creatureName = ShopDataManager.$().getCreatureById(offer.reward.creatureId).getTitle();
        }

        // The creature counts as two item widths, since its cell is sized at twice itemWidth.
        int count = labels.size + (creatureName != null ? 2 : 0);
        float plusWidth = innerWidth * 0.06f;
        // Subtracts three plus-widths for each gap and splits the rest evenly. With coef 1, coins,
        // feathers and a creature give count 4, two gaps, and (480 - 172.8) / 4 = 76.8. With no
        // creature, three rewards give (480 - 172.8) / 3 = 102.4. With nothing at all, count is 0,
        // the float division gives infinity and the clamp below turns it into maxItemWidth.
        itemWidth = (innerWidth - ((count - (creatureName != null ? 2 : 1)) * (plusWidth * 3))) / count;
        float maxItemWidth = innerHeight * 0.5f;
        itemWidth = itemWidth > maxItemWidth ? maxItemWidth : itemWidth;
        if (images.size > 0) {
            // Only the reward icons are recorded in cells, not the plus signs, so the label loop
            // below can index cells and labels together.
            cells.add(mainTable.add(images.get(0)).size(itemWidth * 0.6f));
            for (int i = 1; i < images.size; i++) {
                mainTable.add(new Image(atlas.findRegion("plus"))).size(plusWidth).spaceLeft(innerWidth * 0.03f).spaceRight(innerWidth * 0.03f);
                cells.add(mainTable.add(images.get(i)).size(itemWidth * 0.6f));
            }
        }
        if (creatureName != null) {
            if (images.size > 0) {
                mainTable.add(new Image(atlas.findRegion("plus"))).size(plusWidth).spaceLeft(plusWidth).spaceRight(plusWidth);
            }
            float creatureWidth = itemWidth * 2;
            // The slot is twice itemWidth unless 0.8 of that is over maxItemWidth. For example,
            // itemWidth 76.8 gives 153.6, and 0.8 of that is 122.88, which is over 122.5, so the
            // slot is 122.5. The cell is left empty until the downloaded picture arrives.
            Cell c = mainTable.add().size(0.8f * creatureWidth > maxItemWidth ? maxItemWidth : creatureWidth);
            addCreatureImage(c, offer.reward.creatureId);
        }
        // Empty expanding rows share the leftover height: one above the rewards and two below,
        // which pushes the rewards toward the upper part of the free space.
        baseTable.add().expandY().row();
        baseTable.add(mainTable).row();
        baseTable.add().expandY().row();
        baseTable.add().expandY().row();
        Table bottomTable = new Table();
        bottomTable.setBackground(GameScreen.uiStage.frismoSkin.getDrawable("round-bg"));
        float percentWidth = innerWidth * 0.28f;

        // Discount percent from the two price strings, truncated by the int cast. Price 10 and
        // discount 7.5 give 100 - 75 = 25. Price 3 and discount 2 give 100 - 66.67, which becomes
        // 33.
        int percent = (int) (100 - (Double.parseDouble(offer.reward.discountPrice) * 100 / Double.parseDouble(offer.reward.price)));
        final Label percentLabel = new Label(percent + "%", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
        percentLabel.setFontScale(0.9f);
        percentLabel.setAlignment(Align.center | Align.bottom);
        final Label offLabel = new Label("OFF!!", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("red")));
        offLabel.setFontScale(0.9f);
        offLabel.setAlignment(Align.center | Align.top);


        Table percentTable = new Table();
        percentTable.setBackground(new TextureRegionDrawable(atlas.findRegion("jugged-bg")));
        // Negative top padding pulls the two badge lines closer together on the jagged background.
        percentTable.add(percentLabel).padTop(-innerHeight * 0.05f).row();
        percentTable.add(offLabel).padTop(-innerHeight * 0.01f);

        // The negative left pad lets the badge hang out past the left edge of the rounded bottom
        // bar.
        bottomTable.add(percentTable).width(SimpleScreen.uiStage.getWidth() * 0.15f).height(SimpleScreen.uiStage.getWidth() * 0.15f).padLeft(-percentWidth * 0.18f);
        final Image line = new Image(GameScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        line.setColor(Color.RED);
        TextButton buyButton = new TextButton(LanguagesManager.getInstance()
                .getString("buy_now"), new TextButton.TextButtonStyle(
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
                null,
                SimpleScreen.getNormalOriginal()
        ));
        buyButton.getLabel().setFontScale(0.9f);
        buyButton.pad(0.02f * percentWidth);
        Cell priceCell;
        // Only the currency "dollar" takes the store purchase path; every other value is handled
        // as a feather price below.
        if (offer.reward.currency.equals("dollar")) {
            Label priceLabel = new Label("$" + offer.reward.price, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            priceLabel.setFontScale(0.8f);
            priceLabel.setAlignment(Align.center);
            Label discountPriceLabel = new Label("$" + offer.reward.discountPrice, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("yellow")));
            discountPriceLabel.setFontScale(0.8f);
            discountPriceLabel.setAlignment(Align.center);

            // Empty expanding cells between items spread the old price, new price and button
            // evenly across the bar; priceCell keeps the old price so the red line can be placed
            // over it later.
            bottomTable.add().expandX();
            priceCell = bottomTable.add(priceLabel);
            bottomTable.add().expandX();
            bottomTable.add(discountPriceLabel);
            bottomTable.add().expandX();
            buyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The dialog is closed first, and the purchase request only goes out when a
                    // purchase resolver is set.
                    OfferDialog.close_();
                    if (IsoGame.$().purchasePlatformResolver != null) {
                        IsoGame.$().purchasePlatformResolver.requestPurchase(offer.reward.sku);
                    }
                }
            });
        } else {
            Label priceLabel = new Label(offer.reward.price, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
            priceLabel.setFontScale(0.9f);
            priceLabel.setAlignment(Align.center);
            Label discountPriceLabel = new Label(offer.reward.discountPrice, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("yellow")));
            discountPriceLabel.setFontScale(0.9f);
            discountPriceLabel.setAlignment(Align.center);


            float imgWidth = percentWidth * 0.2f;
            HorizontalGroup priceGroup = new HorizontalGroup();
            Image i = new Image(new TextureRegionDrawable(atlas.findRegion("diamond")));
            i.setScaling(Scaling.fit);
            Container container = new Container(i);
            // Height keeps the diamond image's aspect ratio at the fixed icon width.
            container.size(imgWidth, imgWidth / i.getWidth() * i.getHeight());
            container.padTop(0.08f * percentWidth);

            priceGroup.addActor(container);
            priceGroup.addActor(priceLabel);

            HorizontalGroup discountPriceGroup = new HorizontalGroup();
            Image iDiscount = new Image(new TextureRegionDrawable(atlas.findRegion("diamond")));
            iDiscount.setScaling(Scaling.fit);
            Container containerDiscount = new Container(iDiscount);
            containerDiscount.size(imgWidth, imgWidth / i.getWidth() * i.getHeight());
            containerDiscount.padTop(0.08f * percentWidth);
            iDiscount.setSize(imgWidth, imgWidth / iDiscount.getWidth() * iDiscount.getHeight());
            discountPriceGroup.addActor(containerDiscount);
            discountPriceGroup.addActor(discountPriceLabel);

            bottomTable.add().expandX();
            // priceCell here holds the diamond-and-number group, so the red line spans the icon
            // and the old amount.
            priceCell = bottomTable.add(priceGroup).padTop(-percentWidth * 0.08f);
            bottomTable.add().expandX();
            bottomTable.add(discountPriceGroup).padTop(-percentWidth * 0.08f);
            bottomTable.add().expandX();
            buyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    OfferDialog.close_();
                    // discountPrice must be a whole-number string in this branch, or
                    // Integer.valueOf throws.
                    final int featherCount = Integer.valueOf(offer.reward.discountPrice);
                    final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                    confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("offer_confirm_dialog_text"), featherCount));
                    confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            confirmDialog.close();
                            // Funds are checked in feathers for exactly the discounted amount;
                            // only the sufficient-funds callback changes any state.
                            AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER,featherCount, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                @Override
                                public void hasSufficientFunds() {
                                    // The feathers are deducted first, by claiming a negative
                                    // amount, and only then is the offer's reward granted.
                                    ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -featherCount, false);
                                    UserDataManager.$().rewardUserAfterOffer(offer) ;
                                }

                                @Override
                                public void hasNoSufficientFunds() {

                                }

                                @Override
                                public void confirmDialogCancel() {

                                }
                            });


                        }
                    }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            confirmDialog.close();
                        }
                    });
                    confirmDialog.show(GameScreen.uiStage);
                }
            });
        }
        bottomTable.add(buyButton).width(SimpleScreen.uiStage.getWidth() * 0.2f).height(SimpleScreen.uiStage.getWidth() * 0.08f);
        baseTable.add(bottomTable).width(width * 0.7f).height(height * 0.16f).spaceBottom(height * 0.08f).row();
        baseTable.add().height(63 * coef / 2).row();
        // Packing lays out every cell now, so actor positions are valid for the red line, the
        // amount labels and the close button below.
        baseTable.pack();
        // The red line is 1.2 times the old price's width and centered on it, giving a strike
        // across the original price; its y is the price center scaled by 0.9.
        line.setSize(priceCell.getActorWidth() * 1.2f, 0.03f * percentWidth);
        line.setPosition(priceCell.getActor().getX(Align.center), priceCell.getActor().getY(Align.center) * 0.9f, Align.center);
        bottomTable.addActor(line);


        for (int i = 0; i < cells.size; i++) {
            Cell c = cells.get(i);
            Label label = labels.get(i);
            label.setFontScale(0.7f);
            // Labels are added straight to mainTable rather than to cells, so they sit 15% of the
            // stage height below each icon's center and do not change the row layout.
            label.setPosition(c.getActor().getX(Align.center), c.getActor().getY(Align.center) - SimpleScreen.uiStage.getHeight() * 0.15f, Align.center);
            mainTable.addActor(label);
        }


        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnCloseWidth = width * 0.09f;
        // The close button keeps the aspect ratio of its drawable's default size at 9% of the
        // dialog width.
        btnClose.setSize(btnCloseWidth, btnCloseWidth / btnClose.getWidth() * btnClose.getHeight());
        // Anchored by its top-right corner at 88% of the table's right edge and 98% of its top,
        // which places it just inside the background's corner.
        btnClose.setPosition(baseTable.getRight() * 0.88f, baseTable.getTop() * 0.98f, Align.topRight);

        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close_();
            }
        });
        mainCont.addActor(btnClose);

    }

    /**
     * Creates the dialog on first use; later calls return the same instance with the same offer.
     */
    public static OfferDialog $() {
        if (instance == null) {
            instance = new OfferDialog();
        }
        return instance;
    }

    /**
     * Frees the atlas and detaches the dialog, so the next $() builds fresh textures from the
     * offer that is current then.
     */
    public static void setInstanceNull() {
        if (instance != null) {
            instance.atlas.dispose();
            instance.remove();
        }
        instance = null;
    }

    @Override
    public void show() {
        // Repeated calls while shown are ignored, so the dialog is never added to the stage twice.
        if (!isShow) {
            isShow = true;
            SimpleScreen.uiStage.addActor(this);
            super.show();
        }
    }

    public static boolean isShowing() {
        // False whenever no instance exists, without creating one.
        return instance != null && instance.isShow;
    }

    /**
     * Static so listeners can close the dialog without holding a reference; does nothing when no
     * instance exists.
     */
    public static void close_() {
        if (instance != null) instance.close();
    }

    /**
     * Only detaches the dialog and resets the shown flag; the atlas is freed only by
     * setInstanceNull().
     */
    @Override
    public void dispose() {
        if (isShow) {
            remove();
            isShow = false;
        }
    }

    /**
     * Builds a new button on each call from the up and pressed regions of this dialog's atlas.
     */
    public Button getIcon() {
        Button button = new Button(new TextureRegionDrawable(atlas.findRegion("special-offer-btn")),
                new TextureRegionDrawable(atlas.findRegion("special-offer-btn-pressed")));

        return button;
    }

    /**
     * Any exception from building the path or downloading is printed and turned into a null
     * result, which the caller treats as nothing to show.
     */
    static File loadImg(String name) {
        File serverFile = null;
        try {
            String imgUrl = name;
            String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + Utils.getFileNameWithParentDir(imgUrl);
            serverFile = DataLoader.downloadIfNotExist(imgUrl, fileRelativePath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverFile;
    }

    /**
     * The download runs on a new thread so the UI is not blocked. The texture and actors are then
     * built in postRunnable, because libGDX textures and scene2d actors must be created on the
     * rendering thread.
     */
    private void addCreatureImage(final Cell c, final String creatureId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imgUrl = "http://static.creature-assets.example/isogame/birds/birds-high/" + creatureId + ".png";
                final File serverFile = loadImg(imgUrl);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // the download failed, nothing to show
                        if (serverFile == null) {
                            return;
                        }
                        Texture texture = new Texture(new FileHandle(serverFile));
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        Image img = new Image(texture);
                        img.setScaling(Scaling.fit);
                        // The image replaces the reserved empty cell at 15% of the stage width
                        // square.
                        c.setActor(img).width(SimpleScreen.uiStage.getWidth() * 0.15f).height(SimpleScreen.uiStage.getWidth() * 0.15f);
                        // Invalidating and packing again lays out the new image, so its position
                        // is valid before the name label is placed under it.
                        mainTable.invalidateHierarchy();
                        mainTable.pack();
                        Label label = new Label(creatureName, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
                        label.setFontScale(0.7f);
                        label.setAlignment(Align.center);
                        // The creature name goes the same 15% of stage height below the picture
                        // center as the other reward amounts.
                        label.setPosition(c.getActor().getX(Align.center), c.getActor().getY(Align.center) - SimpleScreen.uiStage.getHeight() * 0.15f, Align.center);
                        mainTable.addActor(label);
                    }
                });
            }
        }
        ).

                start();
    }
}
