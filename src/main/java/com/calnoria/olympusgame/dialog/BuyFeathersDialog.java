/*
 * Builds a full-screen modal that offers four feather packages, each showing an amount, a diamond
 * icon, a price, an optional discounted price and a Buy button. The constructor lays out the UI,
 * fills the labels from the rows of the config's payment package table, and then applies the
 * optional strike-through price and discount badge. The static instance and the isShow flag are
 * set when the dialog is built or shown and cleared by remove(). Each Buy button removes the
 * dialog and sends the matching SKU to the platform purchase resolver. The close button also goes
 * through remove().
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
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

/**
 * Fills the whole stage and swallows every event that reaches it, so input does not pass through
 * to the screen underneath while it is open.
 */
public class BuyFeathersDialog extends Table {


	public static final int DIALOG_BUY_SUCCESS = 1;
	public static final int DIALOG_BUY_FAILURE = 2;

	private Table baseTable;
	private Stack baseTableStack;

	private Stack row1TableStack;
	private Stack row2TableStack;
	private Stack row3TableStack;
	private Stack row4TableStack;

	private Table row1BgTable;
	private Table row1Table;
	private Table row2BgTable;
	private Table row2Table;
	private Table row3BgTable;
	private Table row3Table;
	private Table row4BgTable;
	private Table row4Table;

	private Table earnDiamondsTable;
	private Button btnEarnDiamonds;

	private Table btnCloseTable;
	private Button btnClose;

	private Table bestValueTable;

	private Table discountsTable;

	private Table diamondImgTable1;
	private Table diamondImgTable2;
	private Table diamondImgTable3;
	private Table diamondImgTable4;

	private Table bgImageTable;
	private Image bg;
	private Image discountsImg;

	private Table titleTable;
	private Label titleLabel;

	private Label txt_coins1;
	private Label txt_coins2;
	private Label txt_coins3;
	private Label txt_coins4;

	private Label txt_for1;
	private Label txt_for2;
	private Label txt_for3;
	private Label txt_for4;

	private Label txt_money1;
	private Label txt_money2;
	private Label txt_money3;
	private Label txt_money4;

	private Label txt_money_discount1;
	private Label txt_money_discount2;
	private Label txt_money_discount3;
	private Label txt_money_discount4;

	private Button btn_buy1;
	private Button btn_buy2;
	private Button btn_buy3;
	private Button btn_buy4;

	private Table strokeImageTable1;
	private Image strokeImage1;
	
	private Table strokeImageTable2;
	private Image strokeImage2;

	private Table strokeImageTable3;
	private Image strokeImage3;

	private Table strokeImageTable4;
	private Image strokeImage4;

	private final Color DARK_RED = new Color(188.0f / 255.0f,0.0f,0.0f,1.0f);

	/**
	 * Holds one row per package: column 0 is the amount, column 1 the price and column 2 the
	 * discounted price. This default is replaced by the config table in the constructor, and
	 * because the field is static, every instance shares the last table loaded.
	 */
	private static double[][] FEATHER_MONEY_CONVERT = {{40,2},{100,5},{200,10},{440,20}};

	/**
	 * Purchase ids, matched by index to the four Buy buttons: button 1 requests SKUS[0], and so
	 * on.
	 */
	private static String[] SKUS;
	/**
	 * Set to the newest dialog by the constructor and cleared by remove() or setInstanceNull(), so
	 * getInstance() returns null once the dialog is closed.
	 */
	private static BuyFeathersDialog instance;

	private Image blackPixel;

	/**
	 * True only between show() and remove().
	 */
	private boolean isShow = false;

	private float width;
	private float height;

	/**
	 * The order matters here. The config tables are loaded before init(), labels are filled before
	 * the strike-through is built, and the strike-through widths are read from the filled price
	 * text.
	 */
	public BuyFeathersDialog() {
		addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				// Stopping the event and returning true marks it handled. Taps inside the dialog
				// area then go no further.
				event.stop();
				return true;
			}
		});
		instance = this;
		width = SimpleScreen.uiStage.getWidth();
		height = SimpleScreen.uiStage.getHeight();

		setWidth(width);
		setHeight(height);
		setFillParent(true);

		// From here on, every index into this table assumes the config has at least four rows, and
		// at least three columns once discounts are enabled.
		FEATHER_MONEY_CONVERT = UserDataManager.$().userData.configData.paymentPackagesFeathers;
		SKUS = UserDataManager.$().userData.configData.feather_skus;

		init();

		// Must run before setFeatherStrikedText, because that method sizes each strike line from
		// the price label's preferred width. That width only matches the shown price after these
		// texts are set.
		setupGoogleCheckoutButtons();


		// The earn button opens the TapJoy offer wall only when showPromo is set in the config.
		// Otherwise it stays in the layout but is hidden.
		if (UserDataManager.$().userData.configData.showPromo && "2".equals("2")){

			btnEarnDiamonds.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					IsoGame.$().crossPlatformManager.getTapJoyManager().showOffers();
				}
			});

		} else {
			btnEarnDiamonds.setVisible(false);
		}


		// Discounted prices start hidden. setFeatherStrikedText shows them again only when
		// discounts are enabled.
		txt_money_discount1.setVisible(false);
		txt_money_discount2.setVisible(false);
		txt_money_discount3.setVisible(false);
		txt_money_discount4.setVisible(false);

		setFeatherStrikedText(
				UserDataManager.$().userData.configData.showDiscountOnFeatherPackages,
				UserDataManager.$().userData.configData.showDiscountBadge);

	}

	/**
	 * Clears the shared reference without removing the actor from the stage.
	 */
	public static void setInstanceNull (){
		instance = null;
	}

	/**
	 * Layout must exist before the listeners are attached, because the listeners are added to
	 * buttons that initUI creates.
	 */
	private void init() {
		initUI();
		initButtonsListeners();
	}

	public static BuyFeathersDialog getInstance() {
		return instance;
	}

	public boolean isShowing() {
		return isShow;
	}

	/**
	 * Adds the dialog to the game screen's UI stage. Calling it twice adds the same actor again,
	 * which re-parents it rather than duplicating it.
	 */
	public void show() {
		isShow = true;
		GameScreen.uiStage.addActor(this);
	}

	/**
	 * Clears the shared instance and the showing flag before detaching. Close and every Buy button
	 * go through here, so getInstance() returns null after any of them.
	 */
	@Override
	public boolean remove() {
		instance = null;
		isShow = false;
		return super.remove();
	}

	/**
	 * Builds the layer tree. A Stack draws its children in the order they were added, so later
	 * layers render on top of earlier ones.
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

		diamondImgTable1 = new Table();
		diamondImgTable2 = new Table();
		diamondImgTable3 = new Table();
		diamondImgTable4 = new Table();

		strokeImageTable1 = new Table();
		strokeImageTable2 = new Table();
		strokeImageTable3 = new Table();
		strokeImageTable4 = new Table();

		// init
		blockBg();
		// The dialog background; most sizes below are percentages of this image, so changing its
		// size rescales the whole layout.
		bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
		discountsImg = new Image();

		// Alignment 1 is Align.center.
		titleLabel = new Label(LanguagesManager.getInstance().getString("feathers"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
		titleLabel.setAlignment(1);

		// Every label gets its own LabelStyle instance. Because of that, setFeatherStrikedText can
		// change one price label's fontColor without recolouring the other labels. The initial
		// texts are replaced in setupGoogleCheckoutButtons.
		txt_coins1 = new Label("34", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_coins2 = new Label("txt_coins2", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_coins3 = new Label("txt_coins3", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_coins4 = new Label("txt_coins4", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		
		txt_for1 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_for2 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_for3 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_for4 = new Label("for", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

		txt_money1 = new Label("$555", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money2 = new Label("txt_money2", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money3 = new Label("txt_money3", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money4 = new Label("txt_money4", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));


		txt_money_discount1 = new Label("454", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount2 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount3 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
		txt_money_discount4 = new Label("txt_money_discount1", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

		Label btn_buy_label1 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label2 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label3 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		Label btn_buy_label4 = new Label("Buy", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
		
		// A tinted one-pixel drawable stretched into a thin red line. This is the strike-through
		// over each regular price when a discount is shown.
		strokeImage1 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage1.setColor(1.0f, 0.0f, 0.0f, 1.0f);

		strokeImage2 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage2.setColor(1.0f, 0.0f, 0.0f, 1.0f);

		strokeImage3 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage3.setColor(1.0f, 0.0f, 0.0f, 1.0f);

		strokeImage4 = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		strokeImage4.setColor(1.0f, 0.0f, 0.0f, 1.0f);
		
		
		// Each Buy label is sized against its row background. For example, the label is 20% of the
		// row's width and the row's full height.
		btn_buy1 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
							  SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy1.add(btn_buy_label1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable)).align(1);

		btn_buy2 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
							  SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy2.add(btn_buy_label2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable)).align(1);

		btn_buy3 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
							  SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy3.add(btn_buy_label3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable)).align(1);

		btn_buy4 = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
							  SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED));
		btn_buy4.add(btn_buy_label4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable)).align(1);


		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
							  SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		btnEarnDiamonds = new Button(GameScreen.uiStage.frismoSkin, "earn-diamonds");

		// add
		add(baseTableStack);

		// Layers from bottom to top: background image, content rows, close button, earn button.
		// This keeps both buttons clickable above the rows.
		baseTableStack.add(bgImageTable);
		baseTableStack.add(baseTable);
		baseTableStack.add(btnCloseTable);
		baseTableStack.add(earnDiamondsTable);

		// Utils maps the 0.8 fraction to the share of the stage root the dialog should take, for
		// both width and height.
		bgImageTable.add(bg).expand().fill().width(Value.percentWidth(Utils.getDialogWidthPercent(0.8f), GameScreen.uiStage.getRoot()))
				.height(Value.percentHeight(Utils.getDialogHeightPercent(0.8f), GameScreen.uiStage.getRoot()));

		// The discount badge sits to the right of the title, at 8% of the dialog width on both
		// sides. It is hidden later by setDiscountBadge when no valid badge applies.
		titleTable.add(titleLabel).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();
		titleTable.add(discountsImg).width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg))
				.padLeft(Value.percentWidth(0.04f, bg)).top().padTop(Value.percentHeight(0.04f, bg)).expandY().fillY();

		// The title row takes 15% of the dialog height and is shifted right by 15% of its width.
		baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.8f, bg)).height(Value.percentHeight(0.15f, bg))
				.padLeft(Value.percentWidth(0.15f, bg)).row();

		row1BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
		row2BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
		row3BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
		row4BgTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW))).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg));
		
		// Each row stacks three layers: the light background, the content cells, and the
		// strike-through line that is drawn over the price.
		row1TableStack.add(row1BgTable);
		row1TableStack.add(row1Table);
		row1TableStack.add(strokeImageTable1);
		// Only the first row gets top padding and only the last gets bottom padding. Both are 2.5%
		// of the dialog width, which spaces the block from the title and the frame.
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

		bestValueTable.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BEST_VALUE)))
				.expand().fill().width(Value.percentWidth(0.08f, bg)).height(Value.percentWidth(0.08f, bg)).right();

		// Added last, so the best-value badge is drawn over the fourth row's content at its right
		// edge.
		row4TableStack.add(bestValueTable);

		txt_coins1.setAlignment(Align.right);
		txt_coins2.setAlignment(Align.right);
		txt_coins3.setAlignment(Align.right);
		txt_coins4.setAlignment(Align.right);

		txt_for1.setAlignment(1);
		txt_for2.setAlignment(1);
		txt_for3.setAlignment(1);
		txt_for4.setAlignment(1);

		txt_money1.setAlignment(1);
		txt_money2.setAlignment(1);
		txt_money3.setAlignment(1);
		txt_money4.setAlignment(1);
		
		txt_money_discount1.setAlignment(1);
		txt_money_discount2.setAlignment(1);
		txt_money_discount3.setAlignment(1);
		txt_money_discount4.setAlignment(1);

		btn_buy_label1.setAlignment(1);
		btn_buy_label2.setAlignment(1);
		btn_buy_label3.setAlignment(1);
		btn_buy_label4.setAlignment(1);

		// The icon is square at 7% of the row width, inside a cell 10% wide.
		diamondImgTable1.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row1BgTable));
		diamondImgTable2.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row2BgTable));
		diamondImgTable3.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row3BgTable));
		diamondImgTable4.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).expand().fill().width(Value.percentWidth(0.07f,row1BgTable)).height(Value.percentWidth(0.07f,row4BgTable));

		// Cell widths per row add up as 20%, 10%, 30%, 10%, 10% and 20% of the row background's
		// width. The two price cells sit side by side so the discounted price appears right after
		// the struck one.
		row1Table.add(txt_coins1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable));
		row1Table.add(diamondImgTable1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable));
		row1Table.add(txt_for1).expand().fill().width(Value.percentWidth(0.3f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable));
		row1Table.add(txt_money1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable));
		row1Table.add(txt_money_discount1).expand().fill().width(Value.percentWidth(0.1f,row1BgTable)).height(Value.percentHeight(1.0f,row1BgTable));

		// Value.percentWidth with a single argument takes the cell's own actor. This pads the
		// right side by half the Buy button's width.
		row1Table.add(btn_buy1).expand().fill().width(Value.percentWidth(0.2f,row1BgTable)).height(Value.percentHeight(0.75f,row1BgTable)).padRight(Value.percentWidth(0.5f));

		row2Table.add(txt_coins2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable));
		row2Table.add(diamondImgTable2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable));
		row2Table.add(txt_for2).expand().fill().width(Value.percentWidth(0.3f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable));
		row2Table.add(txt_money2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable));
		row2Table.add(txt_money_discount2).expand().fill().width(Value.percentWidth(0.1f,row2BgTable)).height(Value.percentHeight(1.0f,row2BgTable));
		row2Table.add(btn_buy2).expand().fill().width(Value.percentWidth(0.2f,row2BgTable)).height(Value.percentHeight(0.75f,row2BgTable)).padRight(Value.percentWidth(0.5f));

		row3Table.add(txt_coins3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable));
		row3Table.add(diamondImgTable3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable));
		row3Table.add(txt_for3).expand().fill().width(Value.percentWidth(0.3f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable));
		row3Table.add(txt_money3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable));
		row3Table.add(txt_money_discount3).expand().fill().width(Value.percentWidth(0.1f,row3BgTable)).height(Value.percentHeight(1.0f,row3BgTable));
		row3Table.add(btn_buy3).expand().fill().width(Value.percentWidth(0.2f,row3BgTable)).height(Value.percentHeight(0.75f,row3BgTable)).padRight(Value.percentWidth(0.5f));

		row4Table.add(txt_coins4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable));
		row4Table.add(diamondImgTable4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable));
		row4Table.add(txt_for4).expand().fill().width(Value.percentWidth(0.3f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable));
		row4Table.add(txt_money4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable));
		row4Table.add(txt_money_discount4).expand().fill().width(Value.percentWidth(0.1f,row4BgTable)).height(Value.percentHeight(1.0f,row4BgTable));
		row4Table.add(btn_buy4).expand().fill().width(Value.percentWidth(0.2f,row4BgTable)).height(Value.percentHeight(0.75f,row4BgTable)).padRight(Value.percentWidth(0.5f));


		// Placed in its own stack layer at the top-left corner, as wide as 18% of the dialog.
		earnDiamondsTable.add(btnEarnDiamonds).expand().fill().width(Value.percentWidth(0.18f,bg)).height(Value.percentHeight(0.15f,bg)).top().left();
		// Placed in its own stack layer at the top-right corner as a square 10% of the dialog
		// width on each side.
		btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.1f, bg)).height(Value.percentWidth(0.1f, bg)).top().right();

		btnClose.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
			}
		});

	}

	/**
	 * A half-transparent black layer sized to the stage. It is added directly as a child, outside
	 * the table cells, so it covers the whole screen behind the dialog box.
	 */
	private void blockBg() {
		blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
		blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
		addActor(blackPixel);
		blackPixel.setColor(0, 0, 0, 0.5f);
	}

	/**
	 * Does nothing when the first flag is false. In that case the regular price keeps its brown
	 * colour and the discounted labels stay hidden.
	 */
	public void setFeatherStrikedText(boolean isDiscountOnCoinPackagesEnabled, boolean showDiscountBadge){

		if(isDiscountOnCoinPackagesEnabled){

			// Each line takes its width from its own row's regular price text plus 30, and a
			// height of 5. Each is pushed right by 28% of the row width.
			strokeImageTable1.add(strokeImage1).width(txt_money1.getPrefWidth()+30).height(5).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable2.add(strokeImage2).width(txt_money2.getPrefWidth()+30).height(5).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable3.add(strokeImage3).width(txt_money3.getPrefWidth()+30).height(5).padLeft(Value.percentWidth(0.28f, row1BgTable));
			strokeImageTable4.add(strokeImage4).width(txt_money4.getPrefWidth()+30).height(5).padLeft(Value.percentWidth(0.28f, row1BgTable));

			// This recolours only the matching label, because each label was built with its own
			// style object.
			txt_money1.getStyle().fontColor = DARK_RED;
			txt_money2.getStyle().fontColor = DARK_RED;
			txt_money3.getStyle().fontColor = DARK_RED;
			txt_money4.getStyle().fontColor = DARK_RED;

			txt_money_discount1.setVisible(true);
			txt_money_discount2.setVisible(true);
			txt_money_discount3.setVisible(true);
			txt_money_discount4.setVisible(true);

			// The discounted price comes from column 2 of each package row, with a leading dollar
			// sign and no surrounding spaces.
			txt_money_discount1.setText("$"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[0][2]));
			txt_money_discount2.setText("$"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[1][2]));
			txt_money_discount3.setText("$"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[2][2]));
			txt_money_discount4.setText("$"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[3][2]));

			// The badge is only considered when discounts are enabled and the badge flag is set.
			// Its value is read from the config.
			if (showDiscountBadge) {
				setDiscountBadge(UserDataManager.$().userData.configData.discountBadgeValue);
			}
		}

	}

	/**
	 * Maps a percent value to one of four badge images. For example, 30 shows the 30% image.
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

		// Any other value, such as 35 or a negative number, hides the badge and leaves its
		// previous drawable in place.
		default:
			discountsImg.setVisible(false);
			break;
		}
		
		// This checks the config value, not the argument. When the config badge value is 0, the
		// badge is hidden even if a valid value such as 20 was passed in.
		if(UserDataManager.$().userData.configData.discountBadgeValue == 0){
			discountsImg.setVisible(false);
		}
		
	}

	/**
	 * Copies each package row into its labels. For example, with the default row {100,5}, row 2's
	 * amount comes from 100 and its price label becomes " $" plus the formatted 5 plus a trailing
	 * space.
	 */
	private void setupGoogleCheckoutButtons() {
		// The spaces around the price widen the label's preferred width, and the strike line's
		// length is derived from that width.
		txt_money1.setText(" $"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[0][1])+" ");
		txt_coins1.setText(Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[0][0]));

		txt_money2.setText(" $"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[1][1])+" ");
		txt_coins2.setText(Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[1][0]));

		txt_money3.setText(" $"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[2][1])+" ");
		txt_coins3.setText(Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[2][0]));

		txt_money4.setText(" $"+Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[3][1])+" ");
		txt_coins4.setText(Utils.removeTrailingZeros(FEATHER_MONEY_CONVERT[3][0]));
	}
	/**
	 * All four handlers work the same way and differ only in the SKU index they request.
	 */
	private void initButtonsListeners() {
	
		btn_buy1.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The dialog closes before the purchase starts, so instance is already null while
				// the request runs.
				remove();
				LoadingManager.getInstance().showLoading();
				// The loading overlay is hidden right after requestPurchase returns, inside the
				// same branch. Any later purchase result is therefore handled elsewhere.
				if(IsoGame.$().purchasePlatformResolver!=null){
					IsoGame.$().purchasePlatformResolver.requestPurchase(SKUS[0]);
					LoadingManager.getInstance().hideLoading();
				}
			}
		});

		btn_buy2.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
				LoadingManager.getInstance().showLoading();
				if(IsoGame.$().purchasePlatformResolver!=null){
					IsoGame.$().purchasePlatformResolver.requestPurchase(SKUS[1]);
					LoadingManager.getInstance().hideLoading();
				}
			}
		});

		btn_buy3.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
				LoadingManager.getInstance().showLoading();
				if(IsoGame.$().purchasePlatformResolver!=null){
					IsoGame.$().purchasePlatformResolver.requestPurchase(SKUS[2]);
					LoadingManager.getInstance().hideLoading();
				}
			}
		});


		btn_buy4.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				remove();
				LoadingManager.getInstance().showLoading();
				if(IsoGame.$().purchasePlatformResolver!=null){
					IsoGame.$().purchasePlatformResolver.requestPurchase(SKUS[3]);
					LoadingManager.getInstance().hideLoading();
				}
			}
		});

	}


}
