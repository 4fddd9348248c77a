/*
 * Builds and runs a full-screen scene2d dialog that sells four packages of the configured extra
 * currency, paid for from the feather fund shown with a diamond icon. Each package is one row of
 * EXTRA_CURRENCY_CONVERT: index 0 is the extra-currency amount, 1 the regular price and 2 the
 * discounted price. The constructor builds the layout in initUI, wires the buy buttons, fills the
 * labels from the array, then applies the discount styling, and it depends on that order. A buy
 * click goes to convertDiamondToExtra, which checks funds through AvailableFundsSpendingManager.
 * On success it moves the currencies through ActionManager, closes the dialog and shows a toast.
 * The static instance and the isShow flag let other code find the most recently built dialog and
 * ask whether it is attached.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.shuffle.ShuffleManager;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

/**
 * Full-screen Table that dims the stage and stops every event that reaches it, while its children
 * are laid out relative to the bg image.
 */
public class BuyExtraCurrencyDialog extends Table {

	/**
	 * Set by show() and cleared by remove(), so isShowing() reports whether the dialog was last
	 * attached or detached through these two methods.
	 */
	private boolean isShow;

	/**
	 * Each Stack draws its children in the order added, so later layers such as the close button
	 * and the strike lines appear over the earlier ones.
	 */
	private Stack baseTableStack;
	private Stack row1TableStack;
	private Stack row2TableStack;
	private Stack row3TableStack;
	private Stack row4TableStack;
	
	private Table baseTable;
	private Table bgImageTable;
	private Table titleTable;
	private Table row1Table;
	private Table row2Table;
	private Table row3Table;
	private Table row4Table;
	
	/**
	 * Each holds only the light row background image, and the row's labels and buttons take their
	 * widths and heights as fractions of this table.
	 */
	private Table row1BgTable;
	private Table row2BgTable;
	private Table row3BgTable;
	private Table row4BgTable;
	
	private Table btnCloseTable;
	private Table earnDiamondsTable;
	private Table bestValueTable;
	private Table discountsTable;
	
	/**
	 * Each wraps the candy image of one package row.
	 */
	private Table candyImgTable1;
	private Table candyImgTable2;
	private Table candyImgTable3;
	private Table candyImgTable4;
	
	/**
	 * Each holds the red strike line of one row, and stays empty unless setCoinStrikedText runs
	 * with discounts enabled.
	 */
	private Table strokeImageTable1;
	private Table strokeImageTable2;
	private Table strokeImageTable3;
	private Table strokeImageTable4;

	/**
	 * Hold the extra-currency amount of each package, taken from index 0 of its row.
	 */
	private Label txt_candy1;
	private Label txt_candy2;
	private Label txt_candy3;
	private Label txt_candy4;
	
	/**
	 * Hold the regular price of each package, from index 1, padded with a space on each side.
	 */
	private Label txt_money1;
	private Label txt_money2;
	private Label txt_money3;
	private Label txt_money4;
	
	/**
	 * Hold the discounted price from index 2. The constructor hides them, and only
	 * setCoinStrikedText shows them again.
	 */
	private Label txt_money_discount1;
	private Label txt_money_discount2;
	private Label txt_money_discount3;
	private Label txt_money_discount4;

	private Button	btnClose;
	private Button	btnEarnDiamonds;

	/**
	 * One buy button per package row, and button n reads row n-1 of EXTRA_CURRENCY_CONVERT.
	 */
	private Button btn_buy1;
	private Button btn_buy2;
	private Button btn_buy3;
	private Button btn_buy4;

	private Image bg;

	public static final int DIALOG_PROGRESS = 1;

	/**
	 * Read from UserDataManager when the class is first initialized, so user config data must
	 * already be loaded by then. Rows 0 to 3 are read, each needing at least indices 0 and 1, and
	 * index 2 as well when discounts are shown.
	 */
	public static int[][] EXTRA_CURRENCY_CONVERT = UserDataManager.$().userData.configData.paymentPackagesExtra;
	/**
	 * Shown as the dialog title text, and read once at class initialization.
	 */
	public static String extraName =  UserDataManager.$().userData.configData.extraCurrencyName;

	/**
	 * Points to the last constructed dialog, because each constructor overwrites it.
	 */
	private static BuyExtraCurrencyDialog instance;

	/**
	 * Clears the shared reference, after which getInstance() returns null until another dialog is
	 * constructed.
	 */
	public static void setInstanceNull() {
		instance = null;
	}

	/**
	 * Returns null if no dialog has been constructed since start or since setInstanceNull().
	 */
	public static BuyExtraCurrencyDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * Attaches the dialog to GameScreen's UI stage and marks it as showing, and remove() reverses
	 * both.
	 */
	public void show() {
		isShow = true;
		GameScreen.uiStage.addActor(this);
	}

	/**
	 * Builds the whole dialog and registers it as the shared instance, but does not attach it to a
	 * stage until show() is called.
	 */
	public BuyExtraCurrencyDialog() {
		// Swallow all input so it doesn't reach the actors underneath the dialog.
		addListener(new EventListener() {
			// This is a normal listener, not a capture one, so child buttons still handle their
			// own events before the event bubbles up here and is stopped.
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});

		this.isShow = false;
		instance = this;

		// The explicit size covers use before the first layout, and setFillParent then makes the
		// dialog take its parent's size whenever it is laid out.
		setWidth(SimpleScreen.uiStage.getWidth());
		setHeight(SimpleScreen.uiStage.getHeight());
		setFillParent(true);

		// Re-reading the config here means a dialog built after the config changes uses the array
		// current at construction rather than the one read at class load.
		EXTRA_CURRENCY_CONVERT = UserDataManager.$().userData.configData.paymentPackagesExtra;
		// Must run before setupGoogleCheckoutButtons and the code after it, because the labels,
		// buttons and tables they touch are created in initUI.
		init();
		setupGoogleCheckoutButtons();

		// The offers button is wired to the TapJoy offer wall when the showPromo config flag is
		// set, and is hidden otherwise.
		if(UserDataManager.$().userData.configData.showPromo && "2".equals("2"))
			btnEarnDiamonds.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					IsoGame.$().crossPlatformManager.getTapJoyManager().showOffers();
				}
			});
		else
			btnEarnDiamonds.setVisible(false);
		
		// All discount labels start hidden, so they stay hidden unless setCoinStrikedText turns
		// discounts on below.
		txt_money_discount1.setVisible(false);
		txt_money_discount2.setVisible(false);
		txt_money_discount3.setVisible(false);
		txt_money_discount4.setVisible(false);
		
		// Must come after setupGoogleCheckoutButtons, because the strike line width is measured
		// from the price text set there.
		setCoinStrikedText(UserDataManager.$().userData.configData.showDiscountOnExtraCurrencyPackages, UserDataManager.$().userData.configData.showDiscountBadge);		
	}

	/**
	 * Builds the widgets first, then adds the buy listeners that refer to those buttons.
	 */
	private void init() {
		initUI();
		initButtonsListeners();
	}

	/**
	 * Creates every widget, nests the tables inside the stacks, and wires the close button. All
	 * sizes are Values resolved at layout time, mostly as fractions of bg or of a row background.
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
		
		candyImgTable1 = new Table();
		candyImgTable2 = new Table();
		candyImgTable3 = new Table();
		candyImgTable4 = new Table();
		
		strokeImageTable1 = new Table();
		strokeImageTable2 = new Table();
		strokeImageTable3 = new Table();
		strokeImageTable4 = new Table();

		// Called before anything else is added, so the dimming layer is the first child and is
		// drawn beneath the dialog content.
		blockBg();
		bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
		discountsImg = new Image();
		
		// The title uses the configured extra-currency name in the outline font.
		Label titleLabel = new Label(extraName, new LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));

		// The placeholder texts here are replaced by setupGoogleCheckoutButtons and
		// setCoinStrikedText before the dialog can be shown.
		txt_candy1 = new Label("txt_candy1", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_candy2 = new Label("txt_candy2", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_candy3 = new Label("txt_candy3", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_candy4 = new Label("txt_candy4", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		Label txt_for1 = new Label("for", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		Label txt_for2 = new Label("for", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		Label txt_for3 = new Label("for", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		Label txt_for4 = new Label("for", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		txt_money1 = new Label("txt_money1", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money2 = new Label("txt_money2", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money3 = new Label("txt_money3", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money4 = new Label("txt_money4", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		// Each label gets its own LabelStyle instance, so setCoinStrikedText can change one
		// label's font colour without affecting the others.
		txt_money_discount1 = new Label("454", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount2 = new Label("txt_money_discount1", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount3 = new Label("txt_money_discount1", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount4 = new Label("txt_money_discount1", new LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		Label btn_buy_label1 = new Label("Buy", new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label2 = new Label("Buy", new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label3 = new Label("Buy", new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label4 = new Label("Buy", new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		
		// The black pixel drawable tinted pure red makes the thin strike line placed over a
		// regular price.
		strokeImage1 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage1.setColor(1, 0, 0, 1);
		strokeImage2 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage2.setColor(1, 0, 0, 1);
		strokeImage3 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage3.setColor(1, 0, 0, 1);
		strokeImage4 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage4.setColor(1, 0, 0, 1);
		
		btn_buy1 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		// The Buy text fills the button and is sized from the row background, so it grows with the
		// row.
		btn_buy1.add(btn_buy_label1).expand().fill().width(Value.percentWidth(0.2f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable)).align(Align.center);
		
		btn_buy2 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy2.add(btn_buy_label2).expand().fill().width(Value.percentWidth(0.2f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable)).align(Align.center);
		
		btn_buy3 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy3.add(btn_buy_label3).expand().fill().width(Value.percentWidth(0.2f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable)).align(Align.center);
		
		btn_buy4 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy4.add(btn_buy_label4).expand().fill().width(Value.percentWidth(0.2f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable)).align(Align.center);
		
		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		// This button takes the "earn-diamonds" style from the skin instead of explicit drawables.
		btnEarnDiamonds = new Button(GameScreen.uiStage.frismoSkin, "earn-diamonds");	
		
		{
			// The whole visual dialog is one stack in the single cell of this full-screen table,
			// which centres it.
			add(baseTableStack);
			{
				// bg sets the dialog size as a fraction of the stage root, adjusted by Utils from
				// 0.8, and nearly every other size below is a fraction of bg.
				bgImageTable.add(bg).expand().fill().width(Value.percentWidth(Utils.getDialogWidthPercent(0.8f), GameScreen.uiStage.getRoot())).height(Value.percentHeight(Utils.getDialogHeightPercent(0.8f), GameScreen.uiStage.getRoot()));
				baseTableStack.add(bgImageTable);
				
				baseTableStack.add(baseTable);
				baseTableStack.add(btnCloseTable);
				baseTableStack.add(earnDiamondsTable);
				{
					// The title and the discount badge share one row at the top, each padded down
					// by 4% of bg's height.
					titleTable.add(titleLabel).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
					// The badge is square at 8% of bg's width, and it stays empty until
					// setDiscountBadge gives it a drawable.
					titleTable.add(discountsImg).width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg)).padLeft(Value.percentWidth(0.04f, bg)).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
					// The title row spans 80% of bg's width and is pushed right by 15% of that
					// width.
					baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.8f, bg)).height(Value.percentHeight(0.15f, bg)).padLeft(Value.percentWidth(0.15f, bg)).row();
					titleLabel.setAlignment(Align.center);
				{
					// Each row background is 90% of bg wide and 15% of bg high, the same as the
					// row cells in baseTable, so each row table lines up with its background.
					row1BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
					row2BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
					row3BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
					row4BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
					
					// Layer order per row is background, then content, then strike line, so the
					// line is drawn over the price text.
					row1TableStack.add(row1BgTable);
					row1TableStack.add(row1Table);
					row1TableStack.add(strokeImageTable1);
					// Only the first row gets top padding and only the last gets bottom padding,
					// which keeps a gap between the title and the bottom edge.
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
				}
					// The best-value badge is a right-aligned square of 8% of bg's width, added
					// only to the fourth row and drawn over everything else in that row.
					bestValueTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BEST_VALUE))).expand().fill().width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg)).right();
					row4TableStack.add(bestValueTable);
					{
						// The amount is right-aligned so it sits next to the candy icon in the
						// following cell.
						txt_candy1.setAlignment(Align.right);
						txt_candy2.setAlignment(Align.right);
						txt_candy3.setAlignment(Align.right);
						txt_candy4.setAlignment(Align.right);
						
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
						
						// The candy icons are square-ish cells of 6% of a row background's width.
						candyImgTable1.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/candy"))).expand().fill().width(Value.percentWidth(0.06f, row1BgTable)).height(Value.percentWidth(0.06f, row1BgTable));
						candyImgTable2.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/candy"))).expand().fill().width(Value.percentWidth(0.06f, row1BgTable)).height(Value.percentWidth(0.06f, row2BgTable));
						candyImgTable3.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/candy"))).expand().fill().width(Value.percentWidth(0.06f, row1BgTable)).height(Value.percentWidth(0.06f, row3BgTable));
						candyImgTable4.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("shuffle/candy"))).expand().fill().width(Value.percentWidth(0.06f, row1BgTable)).height(Value.percentWidth(0.06f, row4BgTable));
						
						// Column order in each row is amount, candy icon, "for", diamond icon,
						// regular price, discounted price and buy button. The strike line padding
						// in setCoinStrikedText assumes this order.
						row1Table.add(txt_candy1).expand().fill().width(Value.percentWidth(0.2f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable));
						row1Table.add(candyImgTable1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable));
						row1Table.add(txt_for1).expand().fill().width(Value.percentWidth(0.3f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable));
						row1Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row1BgTable)).height(Value.percentWidth(0.05f, row1BgTable));		
						row1Table.add(txt_money1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable));
						row1Table.add(txt_money_discount1).expand().fill().width(Value.percentWidth(0.1f, row1BgTable)).height(Value.percentHeight(1f, row1BgTable));
						// The buy button is 75% of the row height, so it sits inside the row
						// background with a margin above and below.
						row1Table.add(btn_buy1).expand().fill().width(Value.percentWidth(0.2f, row1BgTable)).height(Value.percentHeight(0.75f, row1BgTable)).padRight(Value.percentWidth(0.5f));
						
						row2Table.add(txt_candy2).expand().fill().width(Value.percentWidth(0.2f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable));
						row2Table.add(candyImgTable2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable));
						row2Table.add(txt_for2).expand().fill().width(Value.percentWidth(0.3f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable));
						row2Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row2BgTable)).height(Value.percentWidth(0.05f, row2BgTable));		
						row2Table.add(txt_money2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable));
						row2Table.add(txt_money_discount2).expand().fill().width(Value.percentWidth(0.1f, row2BgTable)).height(Value.percentHeight(1f, row2BgTable));
						row2Table.add(btn_buy2).expand().fill().width(Value.percentWidth(0.2f, row2BgTable)).height(Value.percentHeight(0.75f, row2BgTable)).padRight(Value.percentWidth(0.5f));
						
						row3Table.add(txt_candy3).expand().fill().width(Value.percentWidth(0.2f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable));
						row3Table.add(candyImgTable3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable));
						row3Table.add(txt_for3).expand().fill().width(Value.percentWidth(0.3f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable));
						row3Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row3BgTable)).height(Value.percentWidth(0.05f, row3BgTable));		
						row3Table.add(txt_money3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable));
						row3Table.add(txt_money_discount3).expand().fill().width(Value.percentWidth(0.1f, row3BgTable)).height(Value.percentHeight(1f, row3BgTable));
						row3Table.add(btn_buy3).expand().fill().width(Value.percentWidth(0.2f, row3BgTable)).height(Value.percentHeight(0.75f, row3BgTable)).padRight(Value.percentWidth(0.5f));
						
						row4Table.add(txt_candy4).expand().fill().width(Value.percentWidth(0.2f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable));
						row4Table.add(candyImgTable4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable));
						row4Table.add(txt_for4).expand().fill().width(Value.percentWidth(0.3f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable));
						row4Table.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).width(Value.percentWidth(0.05f, row4BgTable)).height(Value.percentWidth(0.05f, row4BgTable));		
						row4Table.add(txt_money4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable));
						row4Table.add(txt_money_discount4).expand().fill().width(Value.percentWidth(0.1f, row4BgTable)).height(Value.percentHeight(1f, row4BgTable));
						row4Table.add(btn_buy4).expand().fill().width(Value.percentWidth(0.2f, row4BgTable)).height(Value.percentHeight(0.75f, row4BgTable)).padRight(Value.percentWidth(0.5f));
					}
					
					// The offers button and the close button each sit in their own full-size stack
					// layer, pinned to the top-left and top-right corners of the dialog.
					earnDiamondsTable.add(btnEarnDiamonds).expand().fill().width(Value.percentWidth(0.18f, bg)).height(Value.percentHeight(0.15f, bg)).top().left();
					btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.1f, bg)).height(Value.percentWidth(0.1f, bg)).top().right();

				}
			}
		}

		// Closing goes through the overridden remove(), so the showing flag is cleared as well.
		btnClose.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
			}
		});
	}

	/**
	 * Both the close button and a successful purchase detach the dialog through this method, which
	 * keeps isShow in step with them.
	 */
	@Override
	public boolean remove() {
		isShow = false;
		return super.remove();
	}

	/**
	 * Adds a half-transparent black full-stage image directly as an actor, outside the table's
	 * cell layout, to darken whatever is behind the dialog.
	 */
	private void blockBg() {
		Image blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		addActor(blackPixel);
		// Alpha 0.5 tints the black pixel, so the screen below shows through at half brightness.
		blackPixel.setColor(0, 0, 0, 0.5f);
	}

	/**
	 * Turns on scene2d debug lines for these tables and their cells, so their bounds are drawn on
	 * screen.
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
	
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	
	/**
	 * Red of 188/255, about 0.74, with full opacity, applied to the regular price when it is
	 * struck through.
	 */
	private final Color DARK_RED = new Color(188f / 255f, 0f, 0f, 1f);
	/**
	 * Holds the percentage badge next to the title, and its drawable is chosen by
	 * setDiscountBadge.
	 */
	private Image discountsImg;
	private Image strokeImage1;
	private Image strokeImage2;
	private Image strokeImage3;
	private Image strokeImage4;

	/**
	 * With discounts enabled, it strikes through each regular price in dark red and shows the
	 * discounted price from index 2 beside it. When disabled it changes nothing, so the regular
	 * prices stay as they are and the discount labels keep whatever visibility they had.
	 */
	public void setCoinStrikedText(boolean isDiscountOnCoinPackagesEnabled, boolean showDiscountBadge) {
		if (isDiscountOnCoinPackagesEnabled) {
			// The line is 5 px tall and takes its width from its own row's regular price text
			// plus 30 px. All four rows use the same padding.
			strokeImageTable1.add(strokeImage1).width(txt_money1.getPrefWidth()+30).height(5f).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable2.add(strokeImage2).width(txt_money2.getPrefWidth()+30).height(5f).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable3.add(strokeImage3).width(txt_money3.getPrefWidth()+30).height(5f).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable4.add(strokeImage4).width(txt_money4.getPrefWidth()+30).height(5f).padLeft(Value.percentWidth(0.28f, row1BgTable));
			
			// Changing fontColor on the label's own style recolours that label when it is next
			// drawn.
			txt_money1.getStyle().fontColor = DARK_RED;
			txt_money2.getStyle().fontColor = DARK_RED;
			txt_money3.getStyle().fontColor = DARK_RED;
			txt_money4.getStyle().fontColor = DARK_RED;
			
			txt_money_discount1.setVisible(true);
			txt_money_discount2.setVisible(true);
			txt_money_discount3.setVisible(true);
			txt_money_discount4.setVisible(true);
			
			// The shown discounted price is the same index 2 value that the buy listeners charge
			// when the discount flag is on.
			txt_money_discount1.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[0][2]));
			txt_money_discount2.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[1][2]));
			txt_money_discount3.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[2][2]));
			txt_money_discount4.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[3][2]));

			// The badge level comes from config rather than from the arguments, so callers only
			// choose whether it is shown.
			if (showDiscountBadge) {
				setDiscountBadge(UserDataManager.$().userData.configData.discountBadgeValue);
			}
		}
	}

	/**
	 * Picks the badge image for 50, 40, 30 or 20 and hides it for any other value. For example, 30
	 * shows LAYOUT_DISCOUNT_30, while 25 or 0 hide the badge. The matching cases do not make it
	 * visible again, so a hidden badge stays hidden.
	 */
	public void setDiscountBadge(int badgeValue) {

		switch (badgeValue) {
		case 50:
			discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_50));
			break;
		case 40:
			discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_40));
			break;
		case 30:
			discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_30));
			break;
		case 20:
			discountsImg.setDrawable(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DISCOUNT_20));
			break;
		default:
			discountsImg.setVisible(false);
			break;
		}

		// This reads the configured value, not the argument, so a configured value of 0 hides the
		// badge even when a valid value such as 40 was passed in.
		if (UserDataManager.$().userData.configData.discountBadgeValue == 0) {
			discountsImg.setVisible(false);
		}
	}

	/**
	 * Copies the amounts and regular prices of packages 0 to 3 into the row labels, so the array
	 * needs at least four rows or this throws while the dialog is being constructed.
	 */
	private void setupGoogleCheckoutButtons() {
		
		// For example, a row {100, 20, 15} shows "100" beside the candy and " 20 " as the price.
		// The spaces also widen the label's preferred width, which sets the length of the strike
		// line.
		txt_money1.setText(" " + String.valueOf(EXTRA_CURRENCY_CONVERT[0][1]) + " ");
        txt_candy1.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[0][0]));
		
		txt_money2.setText(" " + String.valueOf(EXTRA_CURRENCY_CONVERT[1][1]) + " ");
		txt_candy2.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[1][0]));
		
		txt_money3.setText(" " + String.valueOf(EXTRA_CURRENCY_CONVERT[2][1]) + " ");
		txt_candy3.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[2][0]));
		
		txt_money4.setText(" " + String.valueOf(EXTRA_CURRENCY_CONVERT[3][1]) + " ");
		txt_candy4.setText(String.valueOf(EXTRA_CURRENCY_CONVERT[3][0]));
	}

	/**
	 * Each buy button reads its package row and the discount flag at click time, not at
	 * construction, so config changes made while the dialog is open affect the price charged.
	 */
	private void initButtonsListeners() {

		btn_buy1.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The regular price is the default, and the discounted price at index 2 replaces
				// it only while showDiscountOnExtraCurrencyPackages is set.
				int feather = EXTRA_CURRENCY_CONVERT[0][1];
				if(UserDataManager.$().userData.configData.showDiscountOnExtraCurrencyPackages){
					feather = EXTRA_CURRENCY_CONVERT[0][2];
				}
				int extraCurrency = EXTRA_CURRENCY_CONVERT[0][0];
				convertDiamondToExtra(feather, extraCurrency);
			}
		});

		btn_buy2.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int feather = EXTRA_CURRENCY_CONVERT[1][1];
				if(UserDataManager.$().userData.configData.showDiscountOnExtraCurrencyPackages){
					feather = EXTRA_CURRENCY_CONVERT[1][2];
				}
				int extraCurrency = EXTRA_CURRENCY_CONVERT[1][0];
				convertDiamondToExtra(feather, extraCurrency);
			}
		});

		btn_buy3.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int feather = EXTRA_CURRENCY_CONVERT[2][1];
				if(UserDataManager.$().userData.configData.showDiscountOnExtraCurrencyPackages){
					feather = EXTRA_CURRENCY_CONVERT[2][2];
				}
				int extraCurrency = EXTRA_CURRENCY_CONVERT[2][0];
				convertDiamondToExtra(feather, extraCurrency);
			}
		});

		btn_buy4.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int feather = EXTRA_CURRENCY_CONVERT[3][1];
				if(UserDataManager.$().userData.configData.showDiscountOnExtraCurrencyPackages){
					feather = EXTRA_CURRENCY_CONVERT[3][2];
				}
				int extraCurrency = EXTRA_CURRENCY_CONVERT[3][0];
				convertDiamondToExtra(feather, extraCurrency);
			}
		});
	}

	/**
	 * Charges diamond units of the feather fund for extraCurrency units of the extra currency, but
	 * only after AvailableFundsSpendingManager reports sufficient funds. For example, a row {100,
	 * 20, 15} with discounts on arrives here as (15, 100).
	 */
	public void convertDiamondToExtra(final int diamond, final int extraCurrency) {
		AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, diamond, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {

			@Override
			public void hasSufficientFunds() {
				final int feather = diamond;
				// The feather cost is taken off by claiming a negative amount, and the extra
				// currency is then added. With (15, 100) that is -15 feathers and +100 extra
				// currency.
				ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -feather, false);
				ActionManager.$().doAction(ActionManager.ACTION_CHANGE_EXTRA_CURRENCY, extraCurrency, false);
				// Keeps a running total of feathers spent on this conversion, so repeated
				// purchases add up, for example 15 + 15 = 30.
				ActionManager.$().featherSpentToBuyExtraCurrency += feather;
				
				
				 // Logs the purchase for analytics with the feather cost and the amount received,
				 // and with both monetary values at zero because no real money changes hands.
				 IsoGame.$().crossPlatformManager.getFaUtilInstance().eventPurchase("extra_currency", feather, 0.00d, 0.00d, extraCurrency);
				 // Refreshes the shown currency amounts after both balances have changed.
				 ShuffleManager.updateCurrencyLabel();
				// The dialog is closed before the success toast is shown, so the toast does not
				// appear behind the dialog.
				BuyExtraCurrencyDialog.this.remove();
				Toast.showToastUsingKey("buy_extra_succes");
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
