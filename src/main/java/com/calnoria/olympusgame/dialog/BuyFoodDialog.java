/*
 * Builds a full-screen modal where the player trades the currency shown by a diamond icon for
 * food, using four package rows that each show a food amount, a price and an optional discounted
 * price. The constructor loads the package table from config into the static FOOD_MONEY_CONVERT,
 * lays out the widgets, fills the row labels, wires the promo button and applies the discount
 * styling. Each of these steps reads widgets or prices that the one before it created. A buy
 * button reads its row's normal or discounted price when it is clicked and passes it to
 * convertDiamondToFood, which spends funds, grants food and closes the dialog only when funds
 * suffice. A static instance reference is set on construction and cleared on remove.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

/**
 * A Table that fills its parent and holds both a dimming layer and the dialog layout, so adding
 * this single actor to a stage shows the whole modal.
 */
public class BuyFoodDialog extends Table {

    /**
     * Package rows read as {food granted, normal price, discounted price}. For example, the
     * initializer row {10, 100, 5} shows 10 food for 100, and it spends 5 when discounts are on.
     * The constructor replaces these initializer values with the configured packages. The field is
     * static, so the most recently built dialog decides the values that every listener reads. Rows
     * 0 to 3 are indexed directly, so the configured table needs at least four rows of three
     * values each.
     */
    private static double[][] FOOD_MONEY_CONVERT = {{10, 100, 5}, {20, 200, 10}, {50, 10000, 25}, {100, 200000, 50}};

    /**
     * Set by the constructor and cleared by remove() and setInstanceNull(), so getInstance()
     * returns null once the dialog has been closed.
     */
    private static BuyFoodDialog instance;
    private Table baseTable;
    private Image bg;
    private Stack baseTableStack;
    private Table bgImageTable;
    private Table btnCloseTable, bestValueTable, discountsTable;
    private Table titleTable, row1Table, row2Table, row3Table, row4Table, earnDiamondsTable;
    private Table row1BgTable, row2BgTable, row3BgTable, row4BgTable, coinImgTable1, coinImgTable2, coinImgTable3, coinImgTable4;
    private Stack row1TableStack, row2TableStack, row3TableStack, row4TableStack;
    private Label titleLabel;
    private Label txt_coins1, txt_coins2, txt_coins3, txt_coins4;
    private Label txt_for1, txt_for2, txt_for3, txt_for4;
    private Label txt_money1, txt_money2, txt_money3, txt_money4;
    private Label txt_money_discount1, txt_money_discount2, txt_money_discount3, txt_money_discount4;
    private Button btn_buy1, btn_buy2, btn_buy3, btn_buy4;
    private Button btnClose;
    private Button btnEarnDiamonds;

    /**
     * Font colour given to the normal price labels when a discount is shown, marking the price
     * that is struck through.
     */
    private final Color DARK_RED = new Color(188.0f / 255.0f, 0.0f, 0.0f, 1.0f);
    /**
     * Overlay tables, one per row, that draw a thin red bar across the normal price; they stay
     * empty unless setCoinStrikedText enables discounts.
     */
    private Table strokeImageTable1, strokeImageTable2, strokeImageTable3, strokeImageTable4;
    private Image strokeImage1, strokeImage2, strokeImage3, strokeImage4;
    private Image discountsImg;

    /**
     * Tracks whether show() has attached the dialog; remove() resets it.
     */
    private boolean isShow = false;

    public BuyFoodDialog() {
        // Stops every event that reaches the dialog and marks it handled, so taps on the dimmed
        // area cannot reach actors beneath the modal.
        this.addListener(new EventListener() {

            @Override
            public boolean handle(Event event) {
                event.stop();
                return true;
            }
        });
        instance = this;
        // The explicit size matches the UI stage before the first layout, and setFillParent then
        // keeps the dialog sized to its parent.
        this.setWidth(SimpleScreen.uiStage.getWidth());
        this.setHeight(SimpleScreen.uiStage.getHeight());
        this.setFillParent(true);
        // Must run before setupGoogleCheckoutButtons and setCoinStrikedText, both of which read
        // the package table to set label text.
        FOOD_MONEY_CONVERT = UserDataManager.$().userData.configData.paymentPackagesFood;

        // Creates every label, button and image; the calls below assume they exist.
        init();

        // Sets the real price texts. This has to happen before setCoinStrikedText, which sizes
        // each strike bar from the price label's preferred width.
        setupGoogleCheckoutButtons();


        // When the config's promo flag is set, the earn-diamonds button opens the offers screen
        // from the cross-platform manager; otherwise the button is hidden and has no listener.
        if (UserDataManager.$().userData.configData.showPromo && "2".equals("2")) {
            btnEarnDiamonds.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent arg0, Actor arg1) {
                    IsoGame.$().crossPlatformManager.getTapJoyManager().showOffers();
                }
            });
        } else {
            btnEarnDiamonds.setVisible(false);
        }

        // Discounted prices start hidden, and setCoinStrikedText makes them visible only when
        // discounts on packages are enabled in the config.
        txt_money_discount1.setVisible(false);
        txt_money_discount2.setVisible(false);
        txt_money_discount3.setVisible(false);
        txt_money_discount4.setVisible(false);
        // Both flags come from config. The badge can only appear when the package discount itself
        // is enabled.
        setCoinStrikedText(UserDataManager.$().userData.configData.showDiscountOnCoinPackages, UserDataManager.$().userData.configData.showDiscountBadge);
    }

    /**
     * Lets other code drop the static reference without removing the dialog from its stage.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    /**
     * builds the layout and attaches the button listeners
     */
    private void init() {
        initUI();
        initButtonsListeners();

    }

    public static BuyFoodDialog getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return isShow;
    }

    /**
     * Adds the dialog to GameScreen's UI stage. Each call adds it as a new topmost child, and
     * nothing here checks whether it is already showing.
     */
    public void show() {
        isShow = true;
        GameScreen.uiStage.addActor(this);
    }

    /**
     * Closing by the close button or after a purchase comes through here, so the showing flag and
     * the static instance are reset on every path that detaches the dialog.
     */
    @Override
    public boolean remove() {
        isShow = false;
        instance = null;
        return super.remove();
    }

    /**
     * Builds the widget tree. Cell sizes are given as Value fractions of bg or of a row background
     * table, and libGDX evaluates these at layout time, so cells can refer to tables that are
     * filled later in this method.
     */
    private void initUI() {
        baseTableStack = new Stack();
        row1TableStack = new Stack();
        row2TableStack = new Stack();
        row3TableStack = new Stack();
        row4TableStack = new Stack();
        baseTable = new Table();
        bgImageTable = new Table();
        titleTable = new Table();
        row1Table = new Table();
        row2Table = new Table();
        row3Table = new Table();
        row4Table = new Table();
        row1BgTable = new Table();
        row2BgTable = new Table();
        row3BgTable = new Table();
        row4BgTable = new Table();
        btnCloseTable = new Table();
        earnDiamondsTable = new Table();
        bestValueTable = new Table();
        discountsTable = new Table();
        coinImgTable1 = new Table();
        coinImgTable2 = new Table();
        coinImgTable3 = new Table();
        coinImgTable4 = new Table();
        strokeImageTable1 = new Table();
        strokeImageTable2 = new Table();
        strokeImageTable3 = new Table();
        strokeImageTable4 = new Table();

        // Adds the dimming image as a plain child before the layout stack, so it is drawn beneath
        // the dialog.
        blockBg();

        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
        discountsImg = new Image();

        // Alignment value 1 is Align.center, the same constant used as Align.center on the other
        // labels.
        titleLabel = new Label(LanguagesManager.getInstance().getString("food_"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        titleLabel.setAlignment(1);
        // The texts given here are placeholders; setupGoogleCheckoutButtons and setCoinStrikedText
        // overwrite the amount, price and discount texts during construction.
        txt_coins1 = new Label("34", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins2 = new Label("txt_coins2", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins3 = new Label("txt_coins3", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins4 = new Label("txt_coins4", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins1.setAlignment(Align.right);
        txt_coins2.setAlignment(Align.right);
        txt_coins3.setAlignment(Align.right);
        txt_coins4.setAlignment(Align.right);

        txt_for1 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for2 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for3 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for4 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for1.setAlignment(Align.center);
        txt_for2.setAlignment(Align.center);
        txt_for3.setAlignment(Align.center);
        txt_for4.setAlignment(Align.center);

        // Each label is built with its own LabelStyle instance, so setCoinStrikedText can change
        // one price label's font colour through getStyle() without touching the others.
        txt_money1 = new Label("$555", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money2 = new Label("txt_money2", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money3 = new Label("txt_money3", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money4 = new Label("txt_money4", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money1.setAlignment(Align.center);
        txt_money2.setAlignment(Align.center);
        txt_money3.setAlignment(Align.center);
        txt_money4.setAlignment(Align.center);

        txt_money_discount1 = new Label("454", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount2 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount3 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount4 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount1.setAlignment(Align.center);
        txt_money_discount2.setAlignment(Align.center);
        txt_money_discount3.setAlignment(Align.center);
        txt_money_discount4.setAlignment(Align.center);

        Label btn_buy_label1 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label2 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label3 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label4 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        btn_buy_label1.setAlignment(Align.center);
        btn_buy_label2.setAlignment(Align.center);
        btn_buy_label3.setAlignment(Align.center);
        btn_buy_label4.setAlignment(Align.center);

        // A single pixel drawable tinted red. Stretched by its cell in setCoinStrikedText, it
        // becomes the strike bar over a price.
        strokeImage1 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage1.setColor(1.f, 0.f, 0.f, 1.0f);
        strokeImage2 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage2.setColor(1.f, 0.f, 0.f, 1.0f);
        strokeImage3 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage3.setColor(1.f, 0.f, 0.f, 1.0f);
        strokeImage4 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage4.setColor(1.f, 0.f, 0.f, 1.0f);

        btn_buy1 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        // Each buy label fills the button, sized as 20% of its row's background width and the full
        // height of that row.
        btn_buy1.add(btn_buy_label1).expand().fill().width(Value.percentWidth(0.20f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable)).align(1);
        btn_buy2 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy2.add(btn_buy_label2).expand().fill().width(Value.percentWidth(0.20f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable)).align(1);
        btn_buy3 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy3.add(btn_buy_label3).expand().fill().width(Value.percentWidth(0.20f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable)).align(1);
        btn_buy4 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy4.add(btn_buy_label4).expand().fill().width(Value.percentWidth(0.20f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable)).align(1);

        // The close button uses separate up and down drawables; its listener, attached at the end
        // of this method, removes the dialog.
        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

        btnEarnDiamonds = new Button(GameScreen.uiStage.frismoSkin, "earn-diamonds");

        // create and add all the actors in layout

        add(baseTableStack);
        // bg is sized from the stage root through Utils.getDialogWidthPercent and
        // getDialogHeightPercent, and every other size below is a fraction of bg. Changing these
        // two values therefore rescales the whole dialog.
        bgImageTable.add(bg).expand().fill().width(Value.percentWidth(Utils.getDialogWidthPercent(0.8f), GameScreen.uiStage.getRoot())).height(Value.percentHeight(Utils.getDialogHeightPercent(0.8f), GameScreen.uiStage.getRoot()));
        // Stack layers are drawn in insertion order: background image, then content, then the
        // close button and earn-diamonds button on top, so both buttons stay clickable over the
        // content.
        baseTableStack.add(bgImageTable);
        baseTableStack.add(baseTable);
        baseTableStack.add(btnCloseTable);
        baseTableStack.add(earnDiamondsTable);

        // The title and the discount badge share one row; the badge is a square 8% of bg's width,
        // placed right of the title.
        titleTable.add(titleLabel).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
        titleTable.add(discountsImg).width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg)).padLeft(Value.percentWidth(0.04f, bg)).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
        // Title row takes 15% of bg's height and is shifted right by 15% of bg's width.
        baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.8f, bg)).height(Value.percentHeight(0.15f, bg)).padLeft(Value.percentWidth(0.15f, bg)).row();

        // Each row background image is 90% of bg wide and 15% high. These same tables serve as
        // size references for the cells in their row.
        row1BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
        row2BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
        row3BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
        row4BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
        // Each row stack layers the light background, the row content and the strike overlay, so
        // the strike bar is drawn over the price text.
        row1TableStack.add(row1BgTable);
        row1TableStack.add(row1Table);
        row1TableStack.add(strokeImageTable1);
        // Only the first row gets top padding and only the last gets bottom padding, each 2.5% of
        // bg's width, keeping the four rows tight between them.
        baseTable.add(row1TableStack).width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).padTop(Value.percentWidth(0.025f, bg)).fill().expand().top().row();
        row2TableStack.add(row2BgTable);
        row2TableStack.add(row2Table);
        row2TableStack.add(strokeImageTable2);
        baseTable.add(row2TableStack).width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).fill().expand().top().row();
        row3TableStack.add(row3BgTable);
        row3TableStack.add(row3Table);
        row3TableStack.add(strokeImageTable3);
        baseTable.add(row3TableStack).width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).fill().expand().top().row();
        row4TableStack.add(row4BgTable);
        row4TableStack.add(row4Table);
        row4TableStack.add(strokeImageTable4);
        baseTable.add(row4TableStack).width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).fill().expand().top().padBottom(Value.percentWidth(0.025f, bg));

        // The best-value badge goes only on the fourth row's stack, as its top layer, aligned
        // right.
        bestValueTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BEST_VALUE))).expand().fill().width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg)).right();
        row4TableStack.add(bestValueTable);

        // Food icon squares are sized from row background widths so they scale with the row.
        coinImgTable1.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD))).expand().fill().width(Value.percentWidth(0.07f, row1BgTable)).height(Value.percentWidth(0.07f, row1BgTable));
        coinImgTable2.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD))).expand().fill().width(Value.percentWidth(0.07f, row1BgTable)).height(Value.percentWidth(0.07f, row2BgTable));
        coinImgTable3.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD))).expand().fill().width(Value.percentWidth(0.07f, row1BgTable)).height(Value.percentWidth(0.07f, row3BgTable));
        coinImgTable4.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD))).expand().fill().width(Value.percentWidth(0.07f, row1BgTable)).height(Value.percentWidth(0.07f, row4BgTable));

        // Columns in each row, left to right: food amount, food icon, the word "for", diamond
        // icon, normal price, discounted price and buy button. The four rows repeat this layout.
        row1Table.add(txt_coins1).expand().fill().width(Value.percentWidth(0.20f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable));
        row1Table.add(coinImgTable1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable));
        row1Table.add(txt_for1).expand().fill().width(Value.percentWidth(0.20f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable));
        row1Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row1BgTable)).height(Value.percentWidth(0.05f, row1BgTable));
        row1Table.add(txt_money1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable));
        row1Table.add(txt_money_discount1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1.f, row1BgTable));
        // The buy button is 75% of the row height, leaving a vertical margin inside the row
        // background.
        row1Table.add(btn_buy1).expand().fill().width(Value.percentWidth(0.20f, row1BgTable)).height(Value.percentHeight(0.75f, row1BgTable)).padRight(Value.percentWidth(0.5f));

        row2Table.add(txt_coins2).expand().fill().width(Value.percentWidth(0.20f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable));
        row2Table.add(coinImgTable2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable));
        row2Table.add(txt_for2).expand().fill().width(Value.percentWidth(0.20f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable));
        row2Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row2BgTable)).height(Value.percentWidth(0.05f, row2BgTable));
        row2Table.add(txt_money2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable));
        row2Table.add(txt_money_discount2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1.f, row2BgTable));
        row2Table.add(btn_buy2).expand().fill().width(Value.percentWidth(0.20f, row2BgTable)).height(Value.percentHeight(0.75f, row2BgTable)).padRight(Value.percentWidth(0.5f));

        row3Table.add(txt_coins3).expand().fill().width(Value.percentWidth(0.20f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable));
        row3Table.add(coinImgTable3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable));
        row3Table.add(txt_for3).expand().fill().width(Value.percentWidth(0.20f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable));
        row3Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row3BgTable)).height(Value.percentWidth(0.05f, row3BgTable));
        row3Table.add(txt_money3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable));
        row3Table.add(txt_money_discount3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1.f, row3BgTable));
        row3Table.add(btn_buy3).expand().fill().width(Value.percentWidth(0.20f, row3BgTable)).height(Value.percentHeight(0.75f, row3BgTable)).padRight(Value.percentWidth(0.5f));

        row4Table.add(txt_coins4).expand().fill().width(Value.percentWidth(0.20f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable));
        row4Table.add(coinImgTable4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable));
        row4Table.add(txt_for4).expand().fill().width(Value.percentWidth(0.20f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable));
        row4Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row4BgTable)).height(Value.percentWidth(0.05f, row4BgTable));
        row4Table.add(txt_money4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable));
        row4Table.add(txt_money_discount4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1.f, row4BgTable));
        row4Table.add(btn_buy4).expand().fill().width(Value.percentWidth(0.20f, row4BgTable)).height(Value.percentHeight(0.75f, row4BgTable)).padRight(Value.percentWidth(0.5f));

        // The earn-diamonds button sits in the top-left corner of the stack and the close button
        // in the top-right, each in its own full-size layer.
        earnDiamondsTable.add(btnEarnDiamonds).expand().fill().width(Value.percentWidth(0.18f, bg)).height(Value.percentHeight(0.15f, bg)).top().left();
        btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.10f, bg)).height(Value.percentWidth(0.10f, bg)).top().right();
        btnClose.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                BuyFoodDialog.this.remove();
            }
        });
    }

    /**
     * Creates a half-transparent black image the size of the UI stage. Because it is added with
     * addActor and not as a cell, table layout neither moves nor resizes it.
     */
    private void blockBg() {
        Image blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
        blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
        addActor(blackPixel);
        blackPixel.setColor(0, 0, 0, 0.5f);
    }

    /**
     * Turns on libGDX debug outlines for the main tables and their cells, for inspecting the
     * layout.
     */
    private void debugTables() {
        baseTable.debug();
        baseTable.debugTable();
        bgImageTable.debug();
        bgImageTable.debugTable();
        titleTable.debug();
        titleTable.debugTable();
        row1Table.debug();
        row1Table.debugTable();
        row2Table.debug();
        row2Table.debugTable();
        row3Table.debug();
        row3Table.debugTable();
        row4Table.debug();
        row4Table.debugTable();
    }

    /**
     * When discounts are enabled, each row shows a red strike bar over the normal price, turns
     * that price dark red, and shows the discounted price from column 2 of the package table. With
     * discounts off, nothing changes, and the discount labels stay in whatever visibility they
     * already had.
     */
    public void setCoinStrikedText(boolean isDiscountOnCoinPackagesEnabled, boolean showDiscountBadge) {
        if (isDiscountOnCoinPackagesEnabled) {
            // The bar is 20 pixels wider than the price text and 5 high. Its left pad of 23% of
            // the first row's background width places it over the price column, and all rows share
            // the same background width. Every call with discounts enabled adds another cell to
            // each stroke table.
            strokeImageTable1.add(strokeImage1).width(txt_money1.getPrefWidth() + 20).height(5).padLeft(Value.percentWidth(0.230f, row1BgTable));
            strokeImageTable2.add(strokeImage2).width(txt_money2.getPrefWidth() + 20).height(5).padLeft(Value.percentWidth(0.230f, row1BgTable));
            strokeImageTable3.add(strokeImage3).width(txt_money3.getPrefWidth() + 20).height(5).padLeft(Value.percentWidth(0.230f, row1BgTable));
            strokeImageTable4.add(strokeImage4).width(txt_money4.getPrefWidth() + 20).height(5).padLeft(Value.percentWidth(0.230f, row1BgTable));
            txt_money1.getStyle().fontColor = DARK_RED;
            txt_money2.getStyle().fontColor = DARK_RED;
            txt_money3.getStyle().fontColor = DARK_RED;
            txt_money4.getStyle().fontColor = DARK_RED;
            txt_money_discount1.setVisible(true);
            txt_money_discount2.setVisible(true);
            txt_money_discount3.setVisible(true);
            txt_money_discount4.setVisible(true);
            // These texts match the prices charged at click time, since the buy listeners also
            // read column 2 when the discount flag is set.
            txt_money_discount1.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[0][2]));
            txt_money_discount2.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[1][2]));
            txt_money_discount3.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[2][2]));
            txt_money_discount4.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[3][2]));
            // The badge value is read from config, not passed in by the caller.
            if (showDiscountBadge) {
                setDiscountBadge(UserDataManager.$().userData.configData.discountBadgeValue);
            }
        }
    }

    /**
     * Only 20, 30, 40 and 50 have badge drawables; any other value hides the badge. The config
     * check below runs whatever the argument is. For example, setDiscountBadge(30) with a
     * configured badge value of 0 sets the 30 drawable but still hides the image.
     */
    public void setDiscountBadge(int badgeValue) {
        switch (badgeValue) {
            case 20:
                discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_20));
                break;
            case 30:
                discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_30));
                break;
            case 40:
                discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_40));
                break;
            case 50:
                discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_50));
                break;

            default:
                discountsImg.setVisible(false);
        }
        if (UserDataManager.$().userData.configData.discountBadgeValue == 0) {
            discountsImg.setVisible(false);
        }
    }

    /**
     * Fills each row's price label from column 1 and its food amount label from column 0 of the
     * package table, formatted by Utils.removeTrailingZeros.
     */
    private void setupGoogleCheckoutButtons() {
        txt_money1.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[0][1]));
        txt_coins1.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[0][0]));

        txt_money2.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[1][1]));
        txt_coins2.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[1][0]));

        txt_money3.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[2][1]));
        txt_coins3.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[2][0]));

        txt_money4.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[3][1]));
        txt_coins4.setText(Utils.removeTrailingZeros(FOOD_MONEY_CONVERT[3][0]));
    }

    /**
     * listeners assigned for button clicks
     */
    private void initButtonsListeners() {
        btn_buy1.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                // The price is chosen from the config flag on every click, so the charge follows
                // the current flag value. The cast to int truncates a fractional configured price,
                // for example 2.5 becomes 2.
                int diamond = (int) FOOD_MONEY_CONVERT[0][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages) {
                    diamond = (int) FOOD_MONEY_CONVERT[0][2];
                }
                // Food amount is column 0 of the same row, truncated to int in the same way.
                int food = (int) FOOD_MONEY_CONVERT[0][0];
                convertDiamondToFood(diamond, food);
            }
        });
        btn_buy2.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                int diamond = (int) FOOD_MONEY_CONVERT[1][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages) {
                    diamond = (int) FOOD_MONEY_CONVERT[1][2];
                }
                int food = (int) FOOD_MONEY_CONVERT[1][0];
                convertDiamondToFood(diamond, food);
            }
        });
        btn_buy3.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                int diamond = (int) FOOD_MONEY_CONVERT[2][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages) {
                    diamond = (int) FOOD_MONEY_CONVERT[2][2];
                }
                int food = (int) FOOD_MONEY_CONVERT[2][0];
                convertDiamondToFood(diamond, food);
            }
        });
        btn_buy4.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                int diamond = (int) FOOD_MONEY_CONVERT[3][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages) {
                    diamond = (int) FOOD_MONEY_CONVERT[3][2];
                }
                int food = (int) FOOD_MONEY_CONVERT[3][0];
                convertDiamondToFood(diamond, food);
            }

        });
    }

    /**
     * The funds check calls back into one of three listener methods. Food is granted only through
     * hasSufficientFunds, so a failed check or a cancelled confirmation leaves both balances and
     * the dialog unchanged.
     */
    private void convertDiamondToFood(final int diamond, final int food) {
        // currency 1 is paid; action 11 deducts it and action 20 grants the food
        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, diamond, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
            @Override
            public void hasSufficientFunds() {
                // The price is passed as a negative amount so that this action lowers the balance.
                // It runs before the food grant, so the spend is recorded first.
                ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -diamond, true);
                ActionManager.$().doAction(ActionManager.ACTION_CHANGE_FOOD, food, true);
                // Adds to a running total kept on the ActionManager singleton, so repeated
                // purchases accumulate. For example, buying a 100-priced package twice adds 200.
                ActionManager.$().featherSpentToBuyFood += diamond;
                // Reports the purchase with the category "food", the price paid and the food
                // amount granted.
                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventPurchase("food", diamond, 0.0, food, 0.0);

                // Closing through remove() also clears the showing flag and the static instance.
                BuyFoodDialog.this.remove();
            }

            // Left empty, so the dialog simply stays open when funds are too low.
            @Override
            public void hasNoSufficientFunds() {
            }

            // Left empty, so cancelling the confirmation also keeps the dialog open with nothing
            // spent.
            @Override
            public void confirmDialogCancel() {
            }
        });
    }
}
