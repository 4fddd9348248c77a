/*
 * Builds a full-screen dialog that trades the feather fund (the code's "diamonds") for coins, in
 * four fixed packages. The constructor copies the package table from config into the static
 * COIN_MONEY_CONVERT, builds the layout, fills in the labels, and then may switch to discounted
 * prices, which strikes out the regular prices. Each buy button reads its row of
 * COIN_MONEY_CONVERT when clicked and passes the price and coin count to convertDiamondToCoin.
 * That method checks the funds, applies both balance changes, and closes the dialog. A static
 * instance field tracks the live dialog from construction until remove().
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

public class BuyCoinsDialog extends Table {

    /**
     * Set by the constructor and cleared by remove() and setInstanceNull(), so it holds the most
     * recently built dialog that has not been closed.
     */
    private static BuyCoinsDialog instance;

    /**
     * Returns null before any dialog is built and again after remove() or setInstanceNull().
     */
    public static BuyCoinsDialog getInstance()
    {
        return instance;
    }

    /**
     * Clears only the static reference; unlike remove(), it does not detach the dialog from the
     * stage or reset isShow.
     */
    public static void setInstanceNull(){instance = null;}



    private Button btnEarnDiamonds;
    private Table earnDiamondsTable;

    private Image bg;
    private Image discountsImg;

    private Label titleLabel;
    /**
     * The numeric suffix 1 to 4 matches row index 0 to 3 of COIN_MONEY_CONVERT: coins shows column
     * 0, money column 1 and money_discount column 2.
     */
    private Label txt_coins1,txt_coins2,txt_coins3,txt_coins4;
    private Label txt_for1,txt_for2,txt_for3,txt_for4;
    private Label txt_money1,txt_money2,txt_money3,txt_money4;
    private Label txt_money_discount1,txt_money_discount2,txt_money_discount3,txt_money_discount4;
    private Button btn_buy1,btn_buy2,btn_buy3,btn_buy4;
    private Button btnClose;

    private Table baseTable;
    private Table bgImageTable;
    private Table titleTable;
    private Table row1Table,row2Table,row3Table,row4Table;
    private Table row1BgTable,row2BgTable,row3BgTable,row4BgTable;
    private Table btnCloseTable;
    private Table bestValueTable;
    private Table discountsTable;
    private Table coinImgTable1,coinImgTable2,coinImgTable3,coinImgTable4;

    /**
     * One table per package row, stacked over that row so its line can sit across the regular
     * price when discounts are on.
     */
    private Table strokeImageTable1,strokeImageTable2,strokeImageTable3,strokeImageTable4;
    private Image strokeImage1,strokeImage2,strokeImage3,strokeImage4;

    /**
     * The base stack layers the background, the content, the close button and the earn button;
     * each row stack layers its background, content and strikethrough.
     */
    private Stack baseTableStack,row1TableStack,row2TableStack,row3TableStack,row4TableStack;

    /**
     * About 74% red (188 of 255), applied to regular prices when they are struck out.
     */
    private final Color DARK_RED = new Color(188/255f,0,0,1);

    /**
     * One row per package as {coins, regular feather price, discounted feather price}. Code
     * indexes rows 0 to 3 directly, so the config array must have at least four rows of three
     * values. It is public and static, so the constructor's reassignment is seen by every reader,
     * not just this dialog.
     */
    public static double[][] COIN_MONEY_CONVERT = {{10,100,5},{20,200,10},{50,10000,25},{100,200000,50}};
    /**
     * True from show() until remove(); the constructor alone leaves it false.
     */
    private boolean isShow = false;

    public boolean isShowing(){
        return isShow;
    }

    /**
     * Order matters here: the package table must be loaded before setupGoogleCheckoutButtons
     * writes label text. setCoinStrikedText must run after that, because its stroke widths come
     * from the price labels' preferred widths.
     */
    public BuyCoinsDialog()
    {
        // Swallow all input so nothing behind the dialog receives it
        addListener(new EventListener() {
            @Override
            public boolean handle(Event event)
            {
                event.stop();
                return true;
            }
        });

        // Registers this dialog for getInstance() as soon as it exists, even before show() puts it
        // on a stage.
        instance = this;

        // Sized to the stage and set to fill its parent, so the input-swallowing listener covers
        // the whole screen once the dialog is added.
        setWidth(SimpleScreen.uiStage.getWidth());
        setHeight(SimpleScreen.uiStage.getHeight());
        setFillParent(true);
        // Replaces the static default packages with the server/config packages before any label or
        // listener reads them.
        COIN_MONEY_CONVERT = UserDataManager.$().userData.configData.paymentPackagesCoins;

        // init() creates every label and button, so it must come before anything that sets text or
        // attaches listeners below.
        init();
        setupGoogleCheckoutButtons();
        // When showPromo is set, the earn button opens the TapJoy offer wall through the
        // cross-platform manager; otherwise the button is hidden and no listener is attached.
        if(UserDataManager.$().userData.configData.showPromo && "2".equals("2"))
        {
            btnEarnDiamonds.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent arg0, com.badlogic.gdx.scenes.scene2d.Actor arg1) {
                    IsoGame.$().crossPlatformManager.getTapJoyManager().showOffers();
                }
            });
        }
        else
        {
            btnEarnDiamonds.setVisible(false);
        }
        // Discount labels start hidden; setCoinStrikedText shows them again only when discounts
        // are enabled in config.
        txt_money_discount1.setVisible(false);
        txt_money_discount2.setVisible(false);
        txt_money_discount3.setVisible(false);
        txt_money_discount4.setVisible(false);
        setCoinStrikedText(UserDataManager.$().userData.configData.showDiscountOnCoinPackages, UserDataManager.$().userData.configData.showDiscountBadge);
    }

    /**
     * Adds the dialog to GameScreen's UI stage; the constructor alone never displays it.
     */
    public void show()
    {
        isShow = true;
        GameScreen.uiStage.addActor(this);
    }



    /**
     * Layout must be built first, because initButtonsListeners attaches to the buy buttons that
     * initUI creates.
     */
    private void init()
    {
        initUI();
        initButtonsListeners();
    }

    /**
     * Every size below is a libGDX Value resolved at layout time, mostly as a fraction of bg or of
     * a row background. So the whole dialog scales with bg, which itself scales with the stage
     * root.
     */
    private void initUI()
    {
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

        strokeImageTable1 = new Table();;
        strokeImageTable2 = new Table();;
        strokeImageTable3 = new Table();;
        strokeImageTable4 = new Table();;

        // Called before add(baseTableStack), so the overlay is the first child and draws beneath
        // the dialog. It is added with addActor, not as a cell, so the table layout does not move
        // or resize it.
        blockBg();

        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));

        discountsImg = new Image();

        // The texts other than the title and "for" are placeholders; setupGoogleCheckoutButtons
        // and setCoinStrikedText overwrite them from COIN_MONEY_CONVERT. Each label gets its own
        // new LabelStyle, so changing one style's fontColor later affects only that label.
        titleLabel = new Label(LanguagesManager.getInstance().getString("coins"),new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        txt_coins1 = new Label("34",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins2 = new Label("txt_coins2",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins3 = new Label("txt_coins3",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_coins4 = new Label("txt_coins4",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        txt_for1 = new Label("for",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for2 = new Label("for",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for3 = new Label("for",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_for4 = new Label("for",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        txt_money1 = new Label("$555",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money2 = new Label("txt_money2",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money3 = new Label("txt_money3",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money4 = new Label("txt_money4",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        txt_money_discount1 = new Label("454",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount2 = new Label("txt_money_discount1",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount3 = new Label("txt_money_discount1",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        txt_money_discount4 = new Label("txt_money_discount1",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

        // Each strikethrough line uses the skin's blackPixel drawable, tinted with
        // setColor(1,0,0,1), and stretched into a line by the cell size set in setCoinStrikedText.
        strokeImage1 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage1.setColor(1,0,0,1);

        strokeImage2 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage2.setColor(1,0,0,1);

        strokeImage3 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage3.setColor(1,0,0,1);

        strokeImage4 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        strokeImage4.setColor(1,0,0,1);

        Label btn_buy_label1 = new Label("Buy",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label2 = new Label("Buy",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label3 = new Label("Buy",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        Label btn_buy_label4 = new Label("Buy",new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));

        // The button's label cell is sized from the row background: a fifth of its width and its
        // full height.
        btn_buy1 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy1.add(btn_buy_label1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable)).align(Align.center);

        btn_buy2 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy2.add(btn_buy_label2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable)).align(Align.center);

        btn_buy3 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy3.add(btn_buy_label3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable)).align(Align.center);

        btn_buy4 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
        btn_buy4.add(btn_buy_label4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable)).align(Align.center);

        btnClose =  new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));

        btnEarnDiamonds = new Button(GameScreen.uiStage.frismoSkin, "earn-diamonds");

        // The dialog itself holds a single cell with the layered stack; the overlay from blockBg
        // is outside the cell layout.
        add(baseTableStack);

        // bg size comes from Utils.getDialogWidthPercent/HeightPercent applied to 0.8 and taken
        // against the stage root. Everything else derives from bg, so this is the one place that
        // sets the dialog's overall size.
        bgImageTable.add(bg)
                .expand()
                .fill()
                .width(Value.percentWidth(Utils.getDialogWidthPercent(0.8f), GameScreen.uiStage.getRoot()))
                .height(Value.percentHeight(Utils.getDialogHeightPercent(0.8f), GameScreen.uiStage.getRoot()));

        // Stack order is draw order: background first, then content, then the close button and
        // earn button on top where they can receive touches.
        baseTableStack.add(bgImageTable);
        baseTableStack.add(baseTable);
        baseTableStack.add(btnCloseTable);
        baseTableStack.add(earnDiamondsTable);
        // The title and the discount badge share one row. The badge is a square 8% of bg's width,
        // padded 4% of bg's width left of the title.
        titleTable.add(titleLabel).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
        titleTable.add(discountsImg)
                .width(Value.percentWidth(0.08f,bg))
                .height(Value.percentWidth(0.08f, bg))
                .padLeft(Value.percentWidth(0.04f,bg)).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();

        // The title row takes 15% of bg's height, so four 15% package rows plus it leave room for
        // the row padding.
        baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.8f,bg)).height(Value.percentHeight(0.15f,bg)).padLeft(Value.percentWidth(0.15f,bg)).row();
        titleLabel.setAlignment(Align.center);

        // Each row background is 90% of bg wide and 15% high. Those same sizes are reused for the
        // row stacks and as the base for the row content sizes.
        row1BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg));
        row2BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg));
        row3BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg));
        row4BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg));

        // Row stack layers: light background, then the content row, then the strikethrough table.
        // The strike table starts empty and gets its line only in setCoinStrikedText.
        row1TableStack.add(row1BgTable);
        row1TableStack.add(row1Table);
        row1TableStack.add(strokeImageTable1);
        // The first row gets top padding and the last row bottom padding, each 2.5% of bg's width,
        // framing the four packages.
        baseTable.add(row1TableStack).width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg)).padTop(Value.percentWidth(0.025f,bg)).fill().expand().top().row();

        row2TableStack.add(row2BgTable);
        row2TableStack.add(row2Table);
        row2TableStack.add(strokeImageTable2);
        baseTable.add(row2TableStack).width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg)).fill().expand().top().row();

        row3TableStack.add(row3BgTable);
        row3TableStack.add(row3Table);
        row3TableStack.add(strokeImageTable3);
        baseTable.add(row3TableStack).width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg)).fill().expand().top().row();


        row4TableStack.add(row4BgTable);
        row4TableStack.add(row4Table);
        row4TableStack.add(strokeImageTable4);
        baseTable.add(row4TableStack).width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg)).fill().expand().top().padBottom(Value.percentWidth(0.025f,bg));


        // The best-value image sits right-aligned in its own table and is stacked as a fourth
        // layer on row 4 only, so it overlaps the last package.
        bestValueTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BEST_VALUE))).expand().fill().width(Value.percentWidth(0.08f,bg)).height(Value.percentWidth(0.08f,bg)).right();

        row4TableStack.add(bestValueTable);

        // Coin counts are right-aligned so they sit against the coin icon in the next column.
        txt_coins1.setAlignment(Align.right);
        txt_coins2.setAlignment(Align.right);
        txt_coins3.setAlignment(Align.right);
        txt_coins4.setAlignment(Align.right);

        txt_for1.setAlignment(Align.center);
        txt_for2.setAlignment(Align.center);
        txt_for3.setAlignment(Align.center);
        txt_for4.setAlignment(Align.center);

        txt_money1.setAlignment(Align.center);
        txt_money2.setAlignment(Align.center);
        txt_money3.setAlignment(Align.center);
        txt_money4.setAlignment(Align.center);

        txt_money_discount1.setAlignment(Align.center);
        txt_money_discount2.setAlignment(Align.center);
        txt_money_discount3.setAlignment(Align.center);
        txt_money_discount4.setAlignment(Align.center);

        btn_buy_label1.setAlignment(Align.center);
        btn_buy_label2.setAlignment(Align.center);
        btn_buy_label3.setAlignment(Align.center);
        btn_buy_label4.setAlignment(Align.center);

        // Coin icons are square cells sized from 7% of a row background's width.
        coinImgTable1.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN)))
                .expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row1BgTable));
        coinImgTable2.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN)))
                .expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row2BgTable));
        coinImgTable3.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN)))
                .expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row3BgTable));
        coinImgTable4.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN)))
                .expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row4BgTable));

        // Each package row runs left to right: coin count, coin icon, "for", diamond icon, regular
        // price, discounted price, buy button. Column widths are fractions of the row background,
        // for example 0.2+0.1+0.2+0.05+0.1+0.1+0.2 = 0.95 of it.
        row1Table.add(txt_coins1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable));
        row1Table.add(coinImgTable1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable));
        row1Table.add(txt_for1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable));
        row1Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f,row1BgTable)).height(Value.percentWidth(0.05f,row1BgTable));
        row1Table.add(txt_money1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable));
        row1Table.add(txt_money_discount1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1f,row1BgTable));
        row1Table.add(btn_buy1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(0.75f,row1BgTable)).padRight(Value.percentWidth(0.5f));

        row2Table.add(txt_coins2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable));
        row2Table.add(coinImgTable2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable));
        row2Table.add(txt_for2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable));
        row2Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f,row2BgTable)).height(Value.percentWidth(0.05f,row2BgTable));
        row2Table.add(txt_money2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable));
        row2Table.add(txt_money_discount2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1f,row2BgTable));

        row2Table.add(btn_buy2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(0.75f,row2BgTable)).padRight(Value.percentWidth(0.5f));

        row3Table.add(txt_coins3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable));
        row3Table.add(coinImgTable3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable));
        row3Table.add(txt_for3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable));
        row3Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f,row3BgTable)).height(Value.percentWidth(0.05f,row3BgTable));
        row3Table.add(txt_money3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable));
        row3Table.add(txt_money_discount3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1f,row3BgTable));
        row3Table.add(btn_buy3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(0.75f,row3BgTable)).padRight(Value.percentWidth(0.5f));

        row4Table.add(txt_coins4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable));
        row4Table.add(coinImgTable4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable));
        row4Table.add(txt_for4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable));
        row4Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f,row4BgTable)).height(Value.percentWidth(0.05f,row4BgTable));
        row4Table.add(txt_money4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable));
        row4Table.add(txt_money_discount4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1f,row4BgTable));
        row4Table.add(btn_buy4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(0.75f,row4BgTable)).padRight(Value.percentWidth(0.5f));

        // The earn button is pinned to the top-left of its layer and the close button to the
        // top-right, both over the stacked background.
        earnDiamondsTable.add(btnEarnDiamonds).expand().fill().width(Value.percentWidth(0.18f, bg)).height(Value.percentHeight(0.15f, bg)).top().left();
        btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.1f,bg)).height(Value.percentWidth(0.1f,bg)).top().right();

        // Closing goes through the overridden remove(), so isShow and the static instance are
        // reset as well.
        btnClose.addListener(new ChangeListener() {
            public void changed(ChangeEvent arg0, Actor arg1) {


                remove();
            }
        });
    }

    /**
     * Overrides Actor.remove() so that every path that closes the dialog, the close button or a
     * completed purchase, clears isShow and the static instance before detaching. Returns
     * super.remove()'s result.
     */
    public boolean remove(){
        isShow = false;
        instance = null;

        return super.remove();
    }

    // Half-transparent black overlay covering the whole stage behind the dialog
    private void blockBg()
    {
        // Sized once from the stage at construction; it does not follow later changes to the stage
        // size.
        Image blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
        blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
        addActor(blackPixel);
        blackPixel.setColor(0,0,0,0.5f);
    }



    /**
     * Turns on libGDX debug outlines for the base, background, title and four row tables, to
     * inspect cell bounds while laying out.
     */
    private void debugTables()
    {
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
     * When discounts are off, nothing changes: no stroke cell is added, prices stay dark brown and
     * the discount labels stay hidden. Called from the constructor after the price texts are set,
     * so getPrefWidth() measures real prices rather than placeholders.
     */
    public void setCoinStrikedText(boolean isDiscountOnCoinPackagesEnabled, boolean showDiscountBadge){
        if (isDiscountOnCoinPackagesEnabled) {
            // Each line takes its width from its own row's regular price text plus 20, and all take
            // their left pad from the first row's background. They share one offset.
            strokeImageTable1.add(strokeImage1).width(txt_money1.getPrefWidth()+20).height(5).padLeft(Value.percentWidth(0.23f,row1BgTable));
            strokeImageTable2.add(strokeImage2).width(txt_money2.getPrefWidth()+20).height(5).padLeft(Value.percentWidth(0.23f,row1BgTable));
            strokeImageTable3.add(strokeImage3).width(txt_money3.getPrefWidth()+20).height(5).padLeft(Value.percentWidth(0.23f,row1BgTable));
            strokeImageTable4.add(strokeImage4).width(txt_money4.getPrefWidth()+20).height(5).padLeft(Value.percentWidth(0.23f,row1BgTable));

            // Safe to change in place because each price label was created with its own
            // LabelStyle.
            txt_money1.getStyle().fontColor = DARK_RED;
            txt_money2.getStyle().fontColor = DARK_RED;
            txt_money3.getStyle().fontColor = DARK_RED;
            txt_money4.getStyle().fontColor = DARK_RED;

            txt_money_discount1.setVisible(true);
            txt_money_discount2.setVisible(true);
            txt_money_discount3.setVisible(true);
            txt_money_discount4.setVisible(true);

            // Discounted prices come from column 2 of each package row; the regular price in
            // column 1 stays visible beside them.
            txt_money_discount1.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[0][2]));
            txt_money_discount2.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[1][2]));
            txt_money_discount3.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[2][2]));
            txt_money_discount4.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[3][2]));

            // The badge is only considered when discounts are on; with discounts off,
            // showDiscountBadge has no effect.
            if (showDiscountBadge) {
                setDiscountBadge(UserDataManager.$().userData.configData.discountBadgeValue);
            }
        }
    }

    /**
     * Only 20, 30, 40 and 50 map to a badge drawable; any other value, such as 35, hides the
     * image. The visibility is never set back to true here, so a badge hidden once stays hidden on
     * later calls.
     */
    public void setDiscountBadge(int badgeValue){

        switch (badgeValue) {
            case 20: discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_20));
                break;
            case 30: discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_30));
                break;
            case 40: discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_40));
                break;
            case 50: discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_50));
                break;
            default: discountsImg.setVisible(false);
        }

        // Reads the config value, not badgeValue, so a config value of 0 hides the badge whatever
        // argument was passed.
        if (UserDataManager.$().userData.configData.discountBadgeValue == 0)
            discountsImg.setVisible(false);

    }

    /**
     * Fills the coin count from column 0 and the regular feather price from column 1 of each
     * package row. Must run after initUI, which creates the labels.
     */
    private void setupGoogleCheckoutButtons()
    {
        txt_money1.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[0][1]));
        txt_coins1.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[0][0]));

        txt_money2.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[1][1]));
        txt_coins2.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[1][0]));

        txt_money3.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[2][1]));
        txt_coins3.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[2][0]));

        txt_money4.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[3][1]));
        txt_coins4.setText(Utils.removeTrailingZeros(COIN_MONEY_CONVERT[3][0]));

    }

    /**
     * Each buy button reads its package row and the discount flag from config at click time, not
     * at construction. The price charged follows the config flag in effect at the click.
     */
    private void initButtonsListeners()
    {


        btn_buy1.addListener(new ChangeListener() {
            public void changed(ChangeEvent arg0, Actor arg1) {
                // Casting truncates toward zero, so a fractional price or coin count in config is
                // rounded down when charged or granted.
                int diamond = (int)COIN_MONEY_CONVERT[0][1];
                // Example with a row {20,200,10}: discounts off charges 200 feathers for 20 coins;
                // discounts on charges 10 for the same 20 coins.
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages)
                    diamond = (int)COIN_MONEY_CONVERT[0][2];
                int coin = (int)COIN_MONEY_CONVERT[0][0];
                convertDiamondToCoin(diamond, coin);
            }
        });

        btn_buy2.addListener(new ChangeListener() {
            public void changed(ChangeEvent arg0, Actor arg1) {
                int diamond = (int)COIN_MONEY_CONVERT[1][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages)
                    diamond = (int)COIN_MONEY_CONVERT[1][2];
                int coin = (int)COIN_MONEY_CONVERT[1][0];
                convertDiamondToCoin(diamond, coin);
            }
        });

        btn_buy3.addListener(new ChangeListener() {
            public void changed(ChangeEvent arg0, Actor arg1) {
                int diamond = (int)COIN_MONEY_CONVERT[2][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages)
                    diamond = (int)COIN_MONEY_CONVERT[2][2];
                int coin = (int)COIN_MONEY_CONVERT[2][0];
                convertDiamondToCoin(diamond, coin);
            }
        });

        btn_buy4.addListener(new ChangeListener() {
            public void changed(ChangeEvent arg0, Actor arg1){
                int diamond = (int)COIN_MONEY_CONVERT[3][1];
                if (UserDataManager.$().userData.configData.showDiscountOnCoinPackages)
                    diamond = (int)COIN_MONEY_CONVERT[3][2];
                int coin = (int)COIN_MONEY_CONVERT[3][0];
                convertDiamondToCoin(diamond, coin);
            }
        });
    }

    /**
     * Hands the price to AvailableFundsSpendingManager for a feather availability check; only its
     * hasSufficientFunds callback performs the trade. The other two callbacks do nothing, so a
     * failed or cancelled check leaves balances unchanged and the dialog open.
     */
    private void convertDiamondToCoin(final int diamond, final int coin)
    {
        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, diamond, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

            @Override
            public void hasSufficientFunds() {
                // When ShopDialog is showing, the first action is told false and the coin action
                // is told not to send progress; otherwise both get true.
                boolean isBuyFromShop = false;
                boolean sendProgress = true;
                if(ShopDialog.$().isShowing()){
                    isBuyFromShop = true;
                    sendProgress = false;
                }
                // The feather change is passed as a negative amount, so ACTION_CLAIM_FEATHER
                // deducts the price before the coins are added.
                ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -diamond, !isBuyFromShop);
                ActionManager.$().doAction(ActionManager.ACTION_CHANGE_COIN, coin, sendProgress);
                // Keeps a running total, on ActionManager, of feathers spent on coins across
                // purchases.
                ActionManager.$().featherSpentToBuyCoin += diamond;
                // Reports the purchase to the analytics utility as type "coin" with the feathers
                // spent and coins received.
                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventPurchase("coin", diamond, coin, 0, 0);
                // Uses the overridden remove(), so the dialog closes and clears its static
                // instance after a successful trade. isBuyFromShop was captured earlier, so the
                // check below does not depend on this dialog's state.
                BuyCoinsDialog.this.remove();
                if (isBuyFromShop)
                {
                    // Refreshes the shop's displayed balances, which changed while the shop stayed
                    // open underneath.
                    ShopDialog.$().refreshUserMoney();
                }
            }

            @Override
            public void hasNoSufficientFunds() {
            }

            @Override
            public void confirmDialogCancel() {
            }
        });


    }


}
