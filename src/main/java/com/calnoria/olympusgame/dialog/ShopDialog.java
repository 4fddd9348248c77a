/*
 * A singleton full-screen scene2d table that shows the in-game shop. It first shows a menu of
 * category tabs, and once a tab is chosen it shows a horizontally scrolling list of FlingerItemGDX
 * cards built from ShopDataManager data. A click on a card starts one of several flows. Items go
 * through limit and currency checks, then a buy dialog and a backend call. Shop creatures open a
 * CreatureInfoDialog or a HeroUnlockDialog. Inventory creatures can be moved into a habitat or
 * sold. Card images come either from a local cache or from a background ImgLoaderRunnable thread
 * that downloads them and hands the textures back through Gdx.app.postRunnable. The
 * dontFireCloseEvent flag is shared between the purchase callbacks and close(), so a close caused
 * by a purchase skips the ACTION_SHOP_CLOSED notification.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemLimitData;
import com.calnoria.olympusgame.data.ItemStateData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.ShopItemData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.loader.data.DataLoader;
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
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget is built once in the constructor; later views reuse the same containers by clearing
 * and re-adding children to menuTable, middleTable and shopTable rather than creating new ones.
 */
public class ShopDialog extends Table {

    /**
     * Full data list that the pooled recycling in itemIsInvisible indexes into; recycling only
     * happens when it holds more entries than poolSize.
     */
    List<FlingerItemData> dataList;
    private static final int SHOP_TAB_PADDING = 20;
    /**
     * Threshold compared with Global.DEVICE_DIAGONAL: above it cards are split over two rows
     * (shopTopTable and shopBottomTable), otherwise they go in a single row directly in shopTable.
     */
    private float SHOP_MINI_TABLET_DIAGONAL = 7.1f;

    /**
     * Buy confirmation built by showItemBuy; held in a field so its own Buy and Cancel listeners
     * can close it.
     */
    public AlertDialog alertDialog;
    private CreatureInfoDialog birdBuyDialogGDX;


    private Table baseTable;

    private Stack baseTableStack;
    private Stack topTableStack;

    private Table topTable;
    private Table middleTable;
    private Table bottomTable;
    private Table categoryTable;
    private Table earnDiamondsTable;
    private Table shopTopTable;
    private Table shopBottomTable;

    private ScrollPane shopScroll;
    private Table shopTable;
    private Table menuTable;

    private Button backBtn;
    private Button buyCoinsBtn;
    private Button buyFeathersBtn;

    private Button btnEarnDiamonds;
    private Button btnClose;

    private Label coinsLabel;
    private Label diamondsLabel;
    private Label categoryLabel;
    private Image blackPixel;

    private Button newBtn;
    private Button creaturesBtn;
    private Button buildingsBtn;
    private Button habitatsBtn;
    private Button decorBtn;
    private Button inventoryBtn;

    private float width;
    private float height;

    /**
     * Key of the tab the user last chose. The listeners in initMenu set it before calling
     * showShopView, which reads it for the scroll position and the creature filter, and new cards
     * are constructed with it.
     */
    public String curCategory = "category.new";
    /**
     * Card from the most recent click; showItemBuy and showBirdBuy take the item they act on from
     * here.
     */
    private FlingerItemGDX selectedItm;
    private UserData userData;
    /**
     * Singleton reference, assigned by the constructor and by $(), cleared by setInstanceNull.
     */
    private static ShopDialog instance;
    private boolean isShow;

    private final String newText = "New";
    private final String creaturesText = "Creatures";
    private final String buildingsText = "Buildings";
    private final String decorText = "Decor";
    private final String inventoryText = "Inventory";
    private final String habitatsText = "Habitats";

    /**
     * When non-empty, buyCreature sends this name instead of the text typed into the creature
     * dialog.
     */
    public String birdGeneratedName = "";

    /**
     * Row toggle carried between setShopDesign calls; each showShopView resets it to true so a new
     * list starts in the top row.
     */
    boolean isTopTable = true;
    boolean isItemCountInit = false;
    /**
     * Cards per row, computed once by getItemCount and cached for the life of the dialog.
     */
    int itemsCount;

    /**
     * Horizontal offsets are remembered for the creatures and decorative lists only, so returning
     * to those tabs restores where the user was.
     */
    private float creaturesLastScrollX = 0;
    private float decorLastScrollX = 0;

    /**
     * Background image loader, created lazily by initShopView and stopped and dropped by close, so
     * the next opening starts a fresh thread.
     */
    private ImgLoaderRunnable imgLoaderRunnable;
    /**
     * Set by successful purchase callbacks just before they call close(); close then skips the
     * ACTION_SHOP_CLOSED notification and resets the flag, so it suppresses exactly one close.
     */
    boolean dontFireCloseEvent;
    /**
     * Every card built for the current list. The id lookups search it, and it is emptied on close,
     * on back and before an inventory refresh.
     */
    private Array<FlingerItemGDX> flingerItemsList;

    int poolSize = 10;
    /**
     * Recycled cards used by itemIsInvisible, ordered left to right; each card's item number is
     * its slot in this list.
     */
    List<FlingerItemGDX> itemsPool;

    private ShopDialog() {
        // the dialog swallows every event so nothing behind it reacts
        this.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // stop() halts propagation to parent actors, and returning true marks the event
                // handled.
                event.stop();
                return true;
            }
        });
        flingerItemsList = new Array<FlingerItemGDX>();
        itemsPool = new ArrayList<FlingerItemGDX>();
        // Assigning the singleton here, before init(), means any $() call reached while the
        // widgets are built returns this object instead of constructing another dialog.
        instance = this;
        width = SimpleScreen.uiStage.getWidth();
        height = SimpleScreen.uiStage.getHeight();
        setWidth(width);
        setHeight(height);
        // Fill-parent makes the table take the stage root's size on each layout, while the
        // explicit width and height cover the time before the first layout.
        setFillParent(true);
        // init runs last because it needs the collections above already created.
        init();
    }


    private void init() {
        // userData is captured before createWidgets because the coin and feather labels are first
        // filled from it. initMenu(true) is the only call that attaches tab listeners, so later
        // initMenu(false) calls from onBackButtonClick rebuild the menu without stacking duplicate
        // listeners.
        userData = UserDataManager.$().userData;
        createWidgets();
        initMenu(true);
        enableDebug(false);
    }


    public void show() {
        isShow = true;
        // showShopView hides the New tab when the creature list is filtered for a clicked habitat,
        // so opening the shop shows it again.
        newBtn.setVisible(true);
        SimpleScreen.uiStage.addActor(this);
        // Balances may have changed while the shop was closed, so the labels are refreshed on
        // every opening.
        refreshUserMoney();
        // Reports the opening to game-stage listeners with "category.new" as the payload, the same
        // payload onBackButtonClick sends when the user returns to the menu.
        GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_SHOP_OPENED, null, "category.new");
        IsoGame.$().crossPlatformManager.getGAUtilInstance().pvEnterShop();
    }


    public static ShopDialog $() {
        // Lazily builds the dialog; after setInstanceNull the next call creates a fresh dialog
        // with new widgets.
        if (instance == null) {
            instance = new ShopDialog();
        }
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public boolean isShowing() {
        return isShow;
    }

    public void close() {
        // Stopping the loader wakes its thread and empties its queue, so no card images keep
        // downloading while the shop is hidden.
        if (imgLoaderRunnable != null) {
            imgLoaderRunnable.stopThread();
            imgLoaderRunnable = null;
        }
        isShow = false;
        remove();
        flingerItemsList.clear();
        // Resets the dialog to the category menu without firing ACTION_SHOP_OPENED, so the next
        // show() starts from the menu.
        onBackButtonClick(false);
        // Purchase flows set dontFireCloseEvent before closing, so a close caused by a successful
        // buy is not reported as a plain shop close.
        if (!dontFireCloseEvent) {
            GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_SHOP_CLOSED, null, null);
        }
        dontFireCloseEvent = false;
    }


    public void disposeFlingerItems() {
    }


    public Button getCreaturesBtn() {
        return creaturesBtn;
    }


    public Button getHabitatsBtn() {
        return habitatsBtn;
    }


    public Button getBuildingsBtn() {
        return buildingsBtn;
    }


    /**
     * Finds the card whose shop data id equals the decimal text of id (for example 42 compared
     * with "42") and returns its buy button. Only ShopBirdData and ShopItemData cards can match;
     * null comes back when none does or when no list is showing.
     */
    public Button getHighlightFlingerItemBtn(int id) {
        FlingerItemData data;
        for (FlingerItemGDX item : flingerItemsList) {
            data = item.getFlingerItemData();
            if (data instanceof ShopBirdData) {
                if (((ShopBirdData) data).getId().equals(String.valueOf(id))) {
                    return item.getBuyBtn();
                }
            } else if (data instanceof ShopItemData) {
                if (((ShopItemData) data).getId().equals(String.valueOf(id))) {
                    return item.getBuyBtn();
                }
            }
        }
        return null;
    }


    /**
     * Same search as getHighlightFlingerItemBtn, but with a string id and returning the card
     * itself; showShopView(String, String) uses it to scroll a card into view.
     */
    public FlingerItemGDX getFlingerItem(String id) {
        FlingerItemData data;
        for (FlingerItemGDX item : flingerItemsList) {
            data = item.getFlingerItemData();
            if (data instanceof ShopBirdData) {
                if (((ShopBirdData) data).getId().equals(id)) {
                    return item;
                }
            } else if (data instanceof ShopItemData) {
                if (((ShopItemData) data).getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }


    private void createWidgets() {
        // blockBg runs first so the transparent full-stage image is the table's first child, drawn
        // beneath the layout added afterwards.
        blockBg();
        baseTable = new Table();
        menuTable = new Table();
        shopTable = new Table();
        topTable = new Table();
        middleTable = new Table();
        bottomTable = new Table();
        categoryTable = new Table();
        earnDiamondsTable = new Table();
        shopTopTable = new Table();
        shopBottomTable = new Table();
        topTableStack = new Stack();
        baseTableStack = new Stack();
        // An empty ScrollPaneStyle means no background or scroll bars are drawn; only the content
        // scrolls.
        shopScroll = new ScrollPane(shopTable, new ScrollPane.ScrollPaneStyle(null, null, null, null, null));
        // Culling to the stage rectangle lets the scroll pane skip drawing cards scrolled outside
        // the screen.
        shopScroll.setCullingArea(new Rectangle(0, 0, GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight()));
        btnEarnDiamonds = new Button(GameScreen.uiStage.frismoSkin, "earn-diamonds");
        // The earn-diamonds button sits alone in its own layer of baseTableStack, pinned
        // bottom-right at 16 percent of baseTable's width and 13 percent of its height, so it
        // floats above the shop content.
        earnDiamondsTable.add(btnEarnDiamonds).expand().fill().width(Value.percentWidth(0.16f, baseTable)).height(Value.percentHeight(0.13f, baseTable)).bottom().right();

        // Labels start from the userData balances; refreshUserMoney rewrites them later.
        coinsLabel = new Label(Utils.formatNumber(userData.coin), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        diamondsLabel = new Label(Utils.formatNumber(userData.feather), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        categoryLabel = new Label("Category", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));

        coinsLabel.setFontScale(0.6f);
        diamondsLabel.setFontScale(0.6f);
        categoryLabel.setFontScale(0.6f);

        // Hidden until a category is opened; showShopView shows it and initMenu hides it again.
        backBtn = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BACK_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BACK_BTN_DOWN));
        backBtn.setVisible(false);
        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBackButtonClick(true);
            }
        });
        buyCoinsBtn = new Button(GameScreen.uiStage.frismoSkin.newDrawable(SkinConstants.LAYOUT_TOP_BG), GameScreen.uiStage.frismoSkin.newDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
        // Value objects are evaluated at layout time, so sizing against topTable works even though
        // topTable is only filled later in this method. The small negative left pad pulls the icon
        // slightly past the button's left edge.
        buyCoinsBtn.add(new Image(GameScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN))).expand().fill().width(Value.percentHeight(0.6f, topTable)).height(Value.percentHeight(0.6f, topTable)).left().padLeft(Value.percentWidth(-0.018f, topTable));
        buyCoinsBtn.add(coinsLabel).expand().fill().width(Value.percentHeight(0.12f, topTable)).height(Value.percentHeight(0.4f, topTable)).left();

        buyFeathersBtn = new Button(GameScreen.uiStage.frismoSkin.newDrawable(SkinConstants.LAYOUT_TOP_BG), GameScreen.uiStage.frismoSkin.newDrawable(SkinConstants.LAYOUT_TOP_BG_PRESSED));
        buyFeathersBtn.add(new Image(GameScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND))).expand().fill().width(Value.percentHeight(0.6f, topTable)).height(Value.percentHeight(0.6f, topTable)).left().padLeft(Value.percentWidth(-0.018f, topTable));
        buyFeathersBtn.add(diamondsLabel).expand().fill().width(Value.percentHeight(0.12f, topTable)).height(Value.percentHeight(0.4f, topTable)).left();

        coinsLabel.setAlignment(Align.center);
        diamondsLabel.setAlignment(Align.center);

        createMenuButtons();

        // The brown-tinted background, baseTable and the earn-diamonds layer are stacked in that
        // order, so the background fills behind everything.
        Image bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        bg.setColor(GameScreen.uiStage.frismoSkin.getColor("darkestBrown"));
        add(baseTableStack).expand().fill();
        baseTableStack.add(bg);
        baseTableStack.add(baseTable);
        baseTableStack.add(earnDiamondsTable);

        topTableStack.add(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TOP_FRAME)));
        topTableStack.add(topTable);

        bottomTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BOT_FRAME));

        // The three rows take 10, 86 and 4 percent of the stage root height, summing to the full
        // screen.
        baseTable.add(topTableStack).expandX().fillX().top().height(Value.percentHeight(0.1f, GameScreen.uiStage.getRoot())).row();
        baseTable.add(middleTable).expandX().fillX().height(Value.percentHeight(0.86f, GameScreen.uiStage.getRoot())).row();
        baseTable.add(bottomTable).expandX().fillX().bottom().height(Value.percentHeight(0.04f, GameScreen.uiStage.getRoot()));

        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_BTN_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_DOWN));
        btnClose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                close();
            }
        });

        buyCoinsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
                buyCoinsDialog.show();
            }
        });

        buyFeathersBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BuyFeathersDialog buyFeathersDialog = new BuyFeathersDialog();
                buyFeathersDialog.show();
            }
        });


        // Top bar, left to right: back button, title, coin balance, feather balance, close button.
        topTable.add(backBtn).left().padLeft(SHOP_TAB_PADDING).padBottom(5).width(Value.percentWidth(0.06f, topTable)).height(Value.percentHeight(0.7f, topTable));

        topTable.add(new Label("Shop", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE))).expandX().fillX().top().right().height(Value.percentHeight(0.7f, topTable)).width(Value.percentWidth(0.18f, topTable)).padRight(Value.percentWidth(0.23f, topTable)).padTop(Value.percentHeight(0.35f, topTable));
        // The balance buttons' height is a fixed pixel value computed once from the stage height,
        // unlike the surrounding Value-based sizes that are recomputed at each layout.
        topTable.add(buyCoinsBtn).padRight(Value.percentWidth(0.03f, topTable)).padBottom(10).width(Value.percentWidth(0.18f, topTable)).height((GameScreen.uiStage.getHeight() * 0.06f) * Utils.ratioCoef).right().padTop(Value.percentHeight(0.2f, topTable));
        topTable.add(buyFeathersBtn).padRight(10).padBottom(10).width(Value.percentWidth(0.18f, topTable)).height((GameScreen.uiStage.getHeight() * 0.06f) * Utils.ratioCoef).right().padTop(Value.percentHeight(0.2f, topTable));
        topTable.add(btnClose).padRight(10).padBottom(12).width(Value.percentHeight(1.2f, topTable)).height(Value.percentHeight(1.2f, topTable)).right().padTop(Value.percentHeight(0.2f, topTable));

        if (UserDataManager.$().userData.configData.showPromo && "2".equals("2")) {
            // touchDown must return true for the button to receive the matching touchUp, which
            // opens the offer wall through the cross-platform manager.
            btnEarnDiamonds.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    IsoGame.$().crossPlatformManager.getTapJoyManager().showOffers();
                }
            });
        } else {
            // Without the promo the whole layer is hidden, so the button neither draws nor
            // receives touches.
            earnDiamondsTable.setVisible(false);
        }
    }


    /**
     * Returns from a category list to the menu: the menu is rebuilt without new listeners, all
     * cards are dropped and the shop tables are emptied. ACTION_SHOP_OPENED is sent only when the
     * user pressed back (argument true), not when close() resets the view.
     */
    private void onBackButtonClick(boolean isActionShopOpened) {
        clearMenuTable();
        clearMiddleTable();
        initMenu(false);
        flingerItemsList.clear();
        clearShopTable();
        if (isActionShopOpened) {
            GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_SHOP_OPENED, null, "category.new");
        }
        // Stores the current scroll offset for curCategory before the next list replaces the
        // content.
        GetShopScrollPosition(getCurCategory());
    }


    /**
     * Restores the saved horizontal offset for the creatures and decorative lists; every other
     * category starts at the left. The vertical offset is always reset to 0.
     */
    public void SetShopScrollPosition(String category) {
        if (category.equals("category.creatures")) {
            shopScroll.setScrollX(creaturesLastScrollX);
            shopScroll.setScrollY(0);
        } else if (category.equals("decorative")) {
            shopScroll.setScrollX(decorLastScrollX);
            shopScroll.setScrollY(0);
        } else {
            shopScroll.setScrollX(0);
            shopScroll.setScrollY(0);
        }
    }


    /**
     * Counterpart of SetShopScrollPosition: it stores the current horizontal offset for the
     * creatures and decorative lists and, for any other category, scrolls back to the origin
     * instead.
     */
    public void GetShopScrollPosition(String category) {
        if (category.equals("category.creatures")) {
            creaturesLastScrollX = shopScroll.getScrollX();
        } else if (category.equals("decorative")) {
            decorLastScrollX = shopScroll.getScrollX();
        } else {
            shopScroll.setScrollX(0);
            shopScroll.setScrollY(0);
        }
    }


    /**
     * Rebuilds the inventory list after a sale; passing a null clicked item also clears any
     * habitat filter held in UserDataManager.
     */
    private void refreshInventory() {
        flingerItemsList.clear();
        showShopView("category.inventory", (ItemActor) null);
        refreshUserMoney();
    }


    /**
     * The null checks let it run without failing if the labels have not been built.
     */
    public void refreshUserMoney() {
        if (coinsLabel != null) {
            coinsLabel.setText(Utils.formatNumber(userData.coin));
        }
        if (diamondsLabel != null) {
            diamondsLabel.setText(Utils.formatNumber(userData.feather));
        }
    }


    private void blockBg() {
        // A stage-sized image with a fully transparent colour: nothing shows, but it gives the
        // dialog a hit area over the whole screen, so touches that miss every widget still land on
        // the dialog and meet its event-stopping listener.
        blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
        blackPixel.setHeight(SimpleScreen.uiStage.getHeight());

        // Added with addActor rather than add, so the table layout does not move or resize it.
        addActor(blackPixel);
        blackPixel.setColor(0, 0, 0, 0);
    }


    // recycles the pooled items by moving the outermost one to the other end of the row
    public void itemIsInvisible(int itemNumber) {
        // Recycling is skipped entirely when all data fits in the pool. The first branch handles
        // the case where the card that just went invisible is the leftmost visible one (its right
        // neighbour visible, its left neighbour absent or hidden): the pool's first card is moved
        // to the right of the last card. A middle card with both neighbours visible changes
        // nothing.
        if (dataList.size() > poolSize) {
            if (itemNumber != itemsPool.size() - 1 && itemsPool.get(itemNumber + 1).isVisible()) {
                if (itemNumber == 0 || !itemsPool.get(itemNumber - 1).isVisible())
                {
                    // The moved card takes the data entry after the one the last card shows,
                    // wrapping to the start. For example, with 15 entries and the last card on
                    // index 14, itemDataIndex becomes -1 and the card gets entry 0.
                    FlingerItemGDX lastItem = itemsPool.get(poolSize - 1);
                    int itemDataIndex = lastItem.getItemDataIndex();
                    if (itemDataIndex == dataList.size() - 1) {
                        itemDataIndex = -1;
                    }
                    FlingerItemGDX firstItem = itemsPool.get(0);
                    float newPosX = lastItem.getX();
                    newPosX +=lastItem.getWidth();
                    firstItem.setX(newPosX);
                    firstItem.setData(dataList.get(itemDataIndex + 1));
                    firstItem.setItemDataIndex(firstItem.getItemDataIndex() + 1);

                    // Shifts every other card one slot left and lowers its item number to match,
                    // then puts the moved card in the last slot with item number poolSize - 1.
                    for (int i = 1; i < poolSize; i++)
                    {
                        itemsPool.get(i).setItemNumber(itemsPool.get(i).getItemNumber() - 1);
                        itemsPool.set(i - 1, itemsPool.get(i));
                    }
                    itemsPool.set(poolSize - 1, firstItem);

                    firstItem.setItemNumber(poolSize - 1);
                }
            }
            else
            {
                // Otherwise (the invisible card is in the last slot or its right neighbour is
                // hidden), the pool's last card is moved to the left of the first card and shows
                // the entry before the first card's, wrapping. For example, with 15 entries and
                // the first card on index 0, itemDataIndex becomes 15 and the card gets entry 14.
                FlingerItemGDX firstItem = itemsPool.get(0);
                int itemDataIndex = firstItem.getItemDataIndex();
                if (itemDataIndex == 0) {
                    itemDataIndex = dataList.size();
                }
                FlingerItemGDX lastItem = itemsPool.get(poolSize - 1);
                float newPosX = firstItem.getX();
                newPosX -=firstItem.getWidth();
                lastItem.setX(newPosX);
                lastItem.setData(dataList.get(itemDataIndex - 1));
                lastItem.setItemDataIndex(itemDataIndex - 1);
                // Shifts the cards one slot right starting from the end, raising each item number,
                // then places the moved card in slot 0 with item number 0.
                for (int i = poolSize - 2; i >= 0; i--)
                {
                    itemsPool.get(i).setItemNumber(itemsPool.get(i).getItemNumber() + 1);
                    itemsPool.set(i + 1, itemsPool.get(i));
                }
                itemsPool.set(0, lastItem);
                lastItem.setItemNumber(0);
            }
        }
    }


    /**
     * All six tabs share the "shop-tab" skin style and differ only in their icon and title;
     * initMenu decides which of them are placed and in what grid.
     */
    private void createMenuButtons() {
        newBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        newBtn.add(getMenuButton(newBtn, "New", "android/newTabIcon")).center();

        creaturesBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        creaturesBtn.add(getMenuButton(creaturesBtn, "Creatures", "android/creaturesTabIcon")).center();

        buildingsBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        buildingsBtn.add(getMenuButton(buildingsBtn, "Buildings", "android/buildingsTabIcon")).center();

        habitatsBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        habitatsBtn.add(getMenuButton(habitatsBtn, "Habitats", "android/habitatsTabIcon")).center();

        decorBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        decorBtn.add(getMenuButton(decorBtn, "Decor", "android/decorTabIcon")).center();

        inventoryBtn = new Button(GameScreen.uiStage.frismoSkin, "shop-tab");
        inventoryBtn.add(getMenuButton(inventoryBtn, "Inventory", "android/inventoryTabIcon")).center();
    }


    /**
     * Builds a two-layer stack: the icon, and over it a title strip whose background image and
     * label are themselves stacked. Every size is a fraction of the button passed in, so the
     * content scales with the tab.
     */
    private Stack getMenuButton(Button btn, String title, String drawableName) {
        Stack buttontableStack = new Stack();
        Stack titleStack = new Stack();
        Table iconTable;
        Table mainTitleTable;
        Table titleLabel;
        Table imageTable;

        iconTable = new Table();
        mainTitleTable = new Table();
        titleLabel = new Table();
        imageTable = new Table();

        // The icon is as wide as the button is tall and 80 percent as high, centred in its layer.
        iconTable.add(new Image(GameScreen.uiStage.frismoSkin.getDrawable(drawableName))).expand().fill().width(Value.percentHeight(1f, btn)).height(Value.percentHeight(0.8f, btn)).center();


        imageTable.add(new Image(GameScreen.uiStage.frismoSkin.getDrawable("android/tabTitleBg"))).expand().fill().width(Value.percentWidth(0.8f, btn)).height(Value.percentHeight(0.2f, btn)).bottom();
        Label titleLabelText = new Label(title, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        titleLabelText.setFontScale(0.7f);
        titleLabel.add(titleLabelText);

        mainTitleTable.add(titleLabel).expand().fill().width(Value.percentWidth(0.8f, btn)).height(Value.percentHeight(0.2f, btn)).bottom();

        titleStack.add(imageTable);
        titleStack.add(mainTitleTable);

        buttontableStack.add(iconTable);
        buttontableStack.add(titleStack);
        return buttontableStack;
    }


    /**
     * With the false that init passes, this does nothing.
     */
    private void enableDebug(boolean isEnabled) {
        if (isEnabled) {
            this.debug();
            this.debugTable();
            baseTable.debug();
            baseTable.debugTable();
            menuTable.debug();
            menuTable.debugTable();
            shopTable.debug();
            shopTable.debugTable();
            topTable.debug();
            topTable.debugTable();
            bottomTable.debug();
            bottomTable.debugTable();
            middleTable.debug();
            middleTable.debugTable();
            categoryTable.debug();
            categoryTable.debugTable();
        }
    }


    private void clearMiddleTable() {
        middleTable.clear();
    }


    private void clearTopTable() {
        topTable.clear();
    }


    private void clearMenuTable() {
        menuTable.clear();
    }


    /**
     * The two row tables are cleared as well because initShopView re-adds them to shopTable for
     * each new list.
     */
    private void clearShopTable() {
        shopTable.clear();
        shopTopTable.clear();
        shopBottomTable.clear();
    }


    /**
     * Opens a category list. It records the habitat the shop was opened from (or null), restores
     * the scroll offset for curCategory, swaps the menu for the scroll pane and fills it with
     * cards from ShopDataManager. Listeners are then told the tab changed, with the category as
     * payload.
     */
    public void showShopView(String category, ItemActor clickedItem) {
        isTopTable = true;
        UserDataManager.$().setClickedItem(clickedItem);
        SetShopScrollPosition(getCurCategory());
        backBtn.setVisible(true);
        clearMenuTable();
        clearMiddleTable();
        clearShopTable();
        middleTable.add(shopScroll).expand().fill().height(Value.percentHeight(1, middleTable)).top().padLeft(Value.percentHeight(0.05f, middleTable));
        boolean filter = false;
        // Only the creatures tab opened from a clicked habitat asks for a filtered list, and in
        // that case the New tab is hidden.
        if (curCategory.equals("category.creatures") && UserDataManager.$().getClickedItem() != null) {
            filter = true;
            newBtn.setVisible(false);
        }
        ArrayList<FlingerItemData> flingerItemDataList = ShopDataManager.$().getList(category, filter);
        initShopView(flingerItemDataList);

        GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_SHOP_TAB_CHANGED, null, category);
    }


    /**
     * Variant that opens a category already scrolled to one card; it leaves the clicked item
     * untouched and never filters. The id must match a card in the fetched list, since the found
     * card is used directly.
     */
    public void showShopView(String category, String id) {
        isTopTable = true;
        SetShopScrollPosition(getCurCategory());
        backBtn.setVisible(true);
        clearMenuTable();
        clearMiddleTable();
        clearShopTable();
        middleTable.add(shopScroll).expand().fill().height(Value.percentHeight(1, middleTable)).top().padLeft(Value.percentHeight(0.05f, middleTable));
        ArrayList<FlingerItemData> flingerItemDataList = ShopDataManager.$().getList(category, false);
        initShopView(flingerItemDataList);

        FlingerItemGDX curItem = getFlingerItem(id);
        // layout() runs first so the cards have their final positions; setting scrollX to the
        // card's x then brings that card to the left edge.
        shopScroll.layout();
        shopScroll.setScrollX(curItem.getX());
        GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_SHOP_TAB_CHANGED, null, category);
    }


    private void initShopView(ArrayList<FlingerItemData> flingerItemDataList) {
        // The loader thread is started only when it is not already running; isStopped turns false
        // once the thread's run() begins.
        if (imgLoaderRunnable == null) {
            imgLoaderRunnable = new ImgLoaderRunnable();
        }
        if (imgLoaderRunnable.isStopped()) {
            new Thread(imgLoaderRunnable).start();
        }
        // On larger devices the two row tables are inserted into shopTable once per list, and
        // setShopDesign then distributes the cards between them.
        if (Global.DEVICE_DIAGONAL > SHOP_MINI_TABLET_DIAGONAL) {
            shopTable.add(shopTopTable).expand().left().top().padTop(GameScreen.uiStage.getHeight() * 0.02f).row();
            shopTable.add(shopBottomTable).expand().left().top().padTop(GameScreen.uiStage.getHeight() * 0.02f).padBottom(GameScreen.uiStage.getHeight() * 0.05f);
        }
        for (int i = 0; i < flingerItemDataList.size(); i++) {
            // Each card is created with the current category; its listener below decides what a
            // click does from the type of data the card holds.
            final FlingerItemGDX flingerItemGDX = new FlingerItemGDX(curCategory);
            flingerItemGDX.setData(flingerItemDataList.get(i));
            flingerItemGDX.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // getListenerActor is the card this listener was added to, whichever child
                    // inside it was actually touched.
                    selectedItm = (FlingerItemGDX) event.getListenerActor();
                    if (selectedItm != null) {
                        if (selectedItm.getFlingerItemData() instanceof ShopItemData) {
                            final ShopItemData shopItemData = (ShopItemData) selectedItm.getFlingerItemData();
                            // Unowned items with both a zero coin price and a zero feather price
                            // do nothing on click.
                            if (!shopItemData.isHasItem()) {
                                if (shopItemData.getBuyPriceFeather() != 0 || shopItemData.getPrice() != 0) {
                                    boolean conditionItemLimit = false;
                                    int levelToBuyItem = 1;
                                    // An item's own limit list takes precedence; only when it has
                                    // none is the limit for its whole category used. Either way,
                                    // the limit for the user's level caps how many copies the
                                    // current cage may hold.
                                    if (shopItemData.getItemLimits().size() != 0) {
                                        ItemLimitData ild = shopItemData.getItemLimitCountByUserLevel(userData.level);
                                        if (ild != null) {
                                            int itemLimitCount = ild.maxCount;
                                            levelToBuyItem = ild.maxLevel + 1;
                                            int itemCountInCage = UserDataManager.$().getUserCurCage().getItemCount(Integer.parseInt(shopItemData.getId()));
                                            // For example, maxCount 2, maxLevel 4 and two copies
                                            // already in the cage block the purchase and make the
                                            // message name level 5. A maxCount of 0 or less never
                                            // blocks.
                                            if (itemLimitCount > 0 && itemCountInCage >= itemLimitCount) {
                                                conditionItemLimit = true;
                                            } else {
                                                conditionItemLimit = false;
                                            }
                                        }
                                    } else {
                                        ItemLimitData ild = ShopDataManager.$().getItemTypeLimitCountByUserLevel(shopItemData.getCategory(), userData.level);
                                        if (ild != null) {
                                            int itemLimitCount = ild.maxCount;
                                            levelToBuyItem = ild.maxLevel + 1;
                                            int itemCountByTypeInCage = UserDataManager.$().getUserCurCage().getItemCountByType(shopItemData.getCategory());
                                            if (itemLimitCount > 0 && itemCountByTypeInCage >= itemLimitCount) {
                                                conditionItemLimit = true;
                                            } else {
                                                conditionItemLimit = false;
                                            }
                                        }
                                    }

                                    // Below the item's level the click does nothing. Otherwise the
                                    // checks run in order: missing feathers open the feather
                                    // store, then missing coins open the coin store, then the
                                    // limit message, and only when all pass the buy dialog.
                                    if (userData.level >= shopItemData.getLevel()) {
                                        if (userData.feather < shopItemData.getBuyPriceFeather()) {
                                            BuyFeathersDialog buyFeathersDialog = new BuyFeathersDialog();
                                            buyFeathersDialog.show();
                                        } else if (userData.coin < shopItemData.getPrice()) {
                                            BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
                                            buyCoinsDialog.show();
                                        }
                                        else if (conditionItemLimit) {
                                            String desc;
                                            // A levelToBuyItem below 999 produces the level
                                            // message with that number; otherwise the item name is
                                            // formatted into the maximum-count message.
                                            if (levelToBuyItem < 999) {
                                                desc = String.format(LanguagesManager.getInstance().getString("not_enough_level_description"), levelToBuyItem);
                                            } else {
                                                desc = String.format(LanguagesManager.getInstance().getString("reached_max_count"), shopItemData.getName());
                                            }
                                            final AlertDialog notEnoughLevelDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
                                            notEnoughLevelDialog.setTitle(LanguagesManager.getInstance().getString("sorry"));
                                            notEnoughLevelDialog.setDescription(desc);
                                            notEnoughLevelDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                                                @Override
                                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                                    return true;
                                                }

                                                @Override
                                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                                    notEnoughLevelDialog.close();
                                                }
                                            });
                                            notEnoughLevelDialog.show(GameScreen.uiStage);
                                        } else {
                                            showItemBuy();
                                        }
                                    }
                                }
                            } else if (shopItemData.isHasItem() && !shopItemData.getId().equalsIgnoreCase(userData.currentTheme)) {
                            }
                        } else if (selectedItm.getFlingerItemData() instanceof ShopBirdData) {
                            ShopBirdData shopBirdData = (ShopBirdData) selectedItm.getFlingerItemData();
                            // Creatures of the OLYMP world go through HeroUnlockDialog, and only
                            // while the current cage has none of them at level 1. Other creatures
                            // open the buy dialog once the user's level is high enough.
                            if (shopBirdData.getWorldType().equals(CageData.WORLD_TYPE_OLYMP)) {
                                if (UserDataManager.$().getUserCurCage().getCreatureCountByIdAndLevel(shopBirdData.getId(), 1) <= 0) {
                                    HeroUnlockDialog heroUnlockDialog = new HeroUnlockDialog(GameScreen.uiStage.frismoSkin, 3, selectedItm, ShopDialog.$());
                                    heroUnlockDialog.show();
                                }
                            } else if (userData.level >= shopBirdData.getLevel()) {
                                showBirdBuy(selectedItm);
                            }
                        } else if (selectedItm.getFlingerItemData() instanceof CreatureData) {
                            // Cards holding CreatureData come from the inventory list and offer
                            // moving the creature into a habitat or selling it.
                            final CreatureData creatureData = (CreatureData) selectedItm.getFlingerItemData();
                            final AlertDialog moveDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, true);
                            moveDialog.setCloseBtn();
                            moveDialog.button(LanguagesManager.getInstance().getString("controller_move"), new InputListener() {
                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    return true;
                                }

                                @Override
                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                    // Hands the creature to InventoryManager and flags the move,
                                    // then asks UserDataManager to select among the creature's
                                    // habitats. The shop closes so the player can pick one.
                                    InventoryManager.$().setMovingCreatureData(creatureData);
                                    UserDataManager.$().setMoveCreatureFromInventoryFlag(true);
                                    UserDataManager.$().selectHabitat(creatureData.creatureHabitatsList, false, false, false, true);
                                    moveDialog.remove();
                                    close();
                                }
                            }, LanguagesManager.getInstance().getString("sell"), new InputListener() {
                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    return true;
                                }

                                @Override
                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                    final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                                    confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                                        @Override
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            return true;
                                        }

                                        @Override
                                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                            confirmDialog.remove();
                                            LoadingManager.getInstance().showLoading();
                                            // The local sell action runs before the server call is
                                            // made.
                                            ActionManager.$().doAction(ActionManager.ACTION_SELL_CREATURE, creatureData, true);
                                            API.sellBird(creatureData.userBirdId, null, new API.RequestObserver() {
                                                @Override
                                                public void onSuccess(JSONObject response) throws JSONException {
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureSell(creatureData.birdId,
                                                            creatureData.name, creatureData.sellPriceCoins, UserDataManager.$().userData.coin);
                                                    // On success the creature leaves the inventory and
                                                    // the user's creature list. The inventory list is
                                                    // then rebuilt on the next frame of the render
                                                    // thread, where scene2d changes belong.
                                                    InventoryManager.$().removeCreatureData(creatureData);
                                                    userData.removeIdFromUserCreaturesList(creatureData);
                                                    LoadingManager.getInstance().hideLoading();
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            refreshInventory();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String response, Exception e) {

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
                                            confirmDialog.remove();
                                        }
                                    });
                                    confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sell_confirm"), creatureData.name, creatureData.sellPriceCoins));
                                    confirmDialog.show(GameScreen.uiStage);
                                    moveDialog.remove();
                                }
                            });
                            moveDialog.setDescription(LanguagesManager.getInstance().getString("move_or_sell"));
                            moveDialog.show(GameScreen.uiStage);
                        }
                    }
                }
            });
            // Card placement depends on its index and the per-row count; see setShopDesign.
            setShopDesign(flingerItemGDX, i, getItemCount());

            flingerItemsList.add(flingerItemGDX);
            final String url = flingerItemGDX.getFlingerItemData().getUrl();
            // The cache path is built from the image URL's file name and parent directory.
            // ImgLoaderRunnable uses the same formula, so an image it downloaded is found here
            // next time.
            final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + Utils.getFileNameWithParentDir(url);
            // Cached images are turned into textures on the render thread; the rest are queued for
            // the background loader.
            if (AssetsManager.$().isShopItemDownloaded(fileRelativePath)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Texture texture = AssetsManager.$().getShopItemTexture(fileRelativePath);
                        flingerItemGDX.setImage(texture);
                    }
                });
            } else {
                imgLoaderRunnable.loadImg(flingerItemGDX);
            }
        }
    }


    /**
     * Computed once, taking each card as 32 percent of the stage height wide. For example, a 1920
     * by 1080 stage gives 345.6 per card, and 1920 / 345.6 = 5.55 is truncated to 5.
     */
    private int getItemCount() {
        if (isItemCountInit == false) {
            isItemCountInit = true;
            float itemWidth = GameScreen.uiStage.getHeight() * 0.32f;
            itemsCount = (int) (GameScreen.uiStage.getWidth() / itemWidth);
        }
        return itemsCount;
    }


    private void setShopDesign(FlingerItemGDX flingerItemGDX, int index, int count) {
        if (Global.DEVICE_DIAGONAL > SHOP_MINI_TABLET_DIAGONAL) {
            // The two-row layout fills rows in blocks of count, so both rows scroll together. With
            // count 5, indices 0-4 go to the top row, 5-9 to the bottom, 10-14 to the top again,
            // and so on.
            if (index % (count * 2) == 0) {
                isTopTable = true;
            } else if (index % count == 0) {
                isTopTable = false;
            }
            if (isTopTable) {
                shopTopTable.add(flingerItemGDX).height(GameScreen.uiStage.getHeight() * 0.35f).width(GameScreen.uiStage.getHeight() * 0.3f).padRight(GameScreen.uiStage.getHeight() * 0.03f);
                shopTopTable.align(Align.left);
            } else {
                shopBottomTable.add(flingerItemGDX).height(GameScreen.uiStage.getHeight() * 0.35f).width(GameScreen.uiStage.getHeight() * 0.3f).padRight(GameScreen.uiStage.getHeight() * 0.03f);
                shopBottomTable.align(Align.left);
            }
        } else {
            // Small devices use one row of cards, each a quarter of the stage wide and 60 percent
            // of its height.
            shopTable.add(flingerItemGDX).width(GameScreen.uiStage.getWidth() / 4).height(GameScreen.uiStage.getHeight() * 0.6f).padRight(GameScreen.uiStage.getHeight() * 0.03f);
            shopTable.align(Align.left);
        }
    }


    /**
     * The card comes from selectedItm, set by the click listener; the argument is not read. The
     * dialog receives this shop and the selected card and is added straight to the UI stage.
     */
    public void showBirdBuy(FlingerItemGDX flingerItemGDX) {
        ShopBirdData itmDataBird = (ShopBirdData) selectedItm.getFlingerItemData();
        birdBuyDialogGDX = new CreatureInfoDialog("", GameScreen.uiStage.frismoSkin, null, GameStage.roInstance, itmDataBird, this, selectedItm, true);
        SimpleScreen.uiStage.addActor(birdBuyDialogGDX);
    }


    /**
     * Shows the item's name, texture and description with Buy and Cancel. Buy closes the dialog,
     * shows the loading overlay and either buys a background theme or fetches the item's resources
     * and places it in the game.
     */
    public void showItemBuy() {
        alertDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, true, true, false);
        alertDialog.button(LanguagesManager.getInstance().getString("buy"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                final ShopItemData itmData = (ShopItemData) selectedItm.getFlingerItemData();

                alertDialog.close();

                LoadingManager.getInstance().showLoading();

                // Background items only call buyTheme and mark the item owned on success; they are
                // not placed on the map and the shop stays open.
                if(itmData.getCategory().equalsIgnoreCase("background")) {
                    API.buyTheme(itmData.getId(), "itemtype", Global.sizeString, new API.RequestObserver() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            itmData.setHasItem(true);
                            LoadingManager.getInstance().hideLoading();
                        }

                        @Override
                        public void onError(String response, Exception e) {

                        }
                    });
                }
                else {
                API.getItemResAsync(itmData.getId(), Global.sizeString, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The response carries the item's resource description and a pack id;
                            // the pack id keys both the current cage's itemsPaths and GameScreen's
                            // atlas map.
                            JSONObject itemJson = response.getJSONObject("resources").getJSONObject("item");
                            final String packId = response.getString("pack_id");
                            final String itemId = itmData.getId();

                            // Set before the async work so the close() at the end of a successful
                            // placement skips the shop-closed event; every failure path that
                            // reaches a catch resets it.
                            dontFireCloseEvent = true;

                            final CageData.ItemResData itemResData = new CageData.ItemResData();
                            itemResData.embed = itemJson.optInt("from_embed", 0) == 1;
                            // A pack not yet known to the current cage is downloaded (unless it
                            // ships embedded) and registered before its atlas is loaded. A known
                            // pack reuses the atlas already stored in itemsTextureAtlases.
                            if (!UserDataManager.$().getUserCurCage().itemsPaths.containsKey(packId)) {
                                try {
                                    if(!itemResData.embed) {
                                        DataLoader.downloadItemsResourses(response.getJSONObject("resources"));
                                    }
                                    itemResData.packId = packId;
                                    String firstImagePath = itemJson.getJSONArray("images").getString(0);
                                    // The pack path is the first image path without its file name;
                                    // for example, "items/pack7/a.png" gives "items/pack7". The
                                    // atlas file "pack" is read from that directory.
                                    itemResData.packPath = firstImagePath.substring(0, firstImagePath.lastIndexOf("/"));
                                    UserDataManager.$().getUserCurCage().itemsPaths.put(packId, itemResData);

                                    // The atlas is built on the render thread because TextureAtlas
                                    // loads its page textures into OpenGL, which needs the render
                                    // thread's context.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextureAtlas atlas;
                                            if (itemResData.embed) {
                                                atlas = new TextureAtlas(Gdx.files.internal(Global.embedDir + itemResData.packPath + "/pack"));
                                            } else {
                                                try {
                                                    atlas = new TextureAtlas(Gdx.files.external("/Android/data/com.calnoria.olympusgame/.cache/" + itemResData.packPath + "/pack"));
                                                } catch (UnsatisfiedLinkError e) {
                                                    e.printStackTrace();
                                                    UserDataManager.$().getUserCurCage().itemsPaths.remove(packId);
                                                    DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/" + itemResData.packPath));
                                                    IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
                                                    return;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    UserDataManager.$().getUserCurCage().itemsPaths.remove(packId);
                                                    DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/" + itemResData.packPath));
                                                    IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
                                                    return;
                                                }
                                            }
                                            GameScreen.roInstance.itemsTextureAtlases.put(itemResData.packId, atlas);


                                            // Builds the map item from the shop entry: footprint
                                            // cells and, when states exist, the first state's
                                            // standing and walk points.
                                            ShopItemData shopItemData = ShopDataManager.$().getShopItemData(itemId);
                                            ItemData itemData = new ItemData(itemId, shopItemData.getCategory(), shopItemData.getItemType());
                                            itemData.cellNumberX = shopItemData.getCellNumberX();
                                            itemData.cellNumberY = shopItemData.getCellNumberY();
                                            if (shopItemData.getItemStates().size() != 0) {
                                                ItemStateData stateData = shopItemData.getItemStates().get(0);
                                                itemData.stateStandingPoint = stateData.standingPoint;
                                                itemData.stateWalk1 = stateData.walk1;
                                                itemData.stateWalk2 = stateData.walk2;
                                                itemData.stateWalk3 = stateData.walk3;
                                                itemData.stateWalk4 = stateData.walk4;
                                            }
                                            GameStage.roInstance.addItemAtRandomPosition(itemData, GameScreen.roInstance.itemsTextureAtlases.get(packId));

                                            LoadingManager.getInstance().hideLoading();
                                            close();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dontFireCloseEvent = false;
                                    LoadingManager.getInstance().hideLoading();
                                }
                            } else {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShopItemData shopItemData = ShopDataManager.$().getShopItemData(itemId);
                                        ItemData itemData = new ItemData(itemId, shopItemData.getCategory(), shopItemData.getItemType());
                                        itemData.cellNumberX = shopItemData.getCellNumberX();
                                        itemData.cellNumberY = shopItemData.getCellNumberY();
                                        if (shopItemData.getItemStates().size() != 0) {
                                            ItemStateData stateData = shopItemData.getItemStates().get(0);
                                            itemData.stateStandingPoint = stateData.standingPoint;
                                            itemData.stateWalk1 = stateData.walk1;
                                            itemData.stateWalk2 = stateData.walk2;
                                            itemData.stateWalk3 = stateData.walk3;
                                            itemData.stateWalk4 = stateData.walk4;
                                        }
                                        GameStage.roInstance.addItemAtRandomPosition(itemData, GameScreen.roInstance.itemsTextureAtlases.get(packId));

                                        LoadingManager.getInstance().hideLoading();
                                        close();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dontFireCloseEvent = false;
                            LoadingManager.getInstance().hideLoading();
                        }

                    }

                    @Override
                    public void onError(String response, Exception e) {

                    }
                });
                }
            }
        }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                alertDialog.close();
            }
        });

        // Dialog content is filled from the selected card after the buttons are set up; the card's
        // current texture serves as the image.
        ShopItemData itmData = (ShopItemData) selectedItm.getFlingerItemData();
        alertDialog.setTitle(itmData.getName());
        alertDialog.setImage(selectedItm.getTexture());
        alertDialog.setDescription(itmData.getDescription());
        alertDialog.show(GameScreen.uiStage);
    }


    /**
     * Maps category keys to the English titles; an unknown key leaves the label as it was.
     */
    private void setShopTitle(String category) {
        if (category.equals("category.new")) {
            categoryLabel.setText(newText);
        } else if (category.equals("category.creatures")) {
            categoryLabel.setText(creaturesText);
        } else if (category.equals("habitat")) {
            categoryLabel.setText(habitatsText);
        } else if (category.equals("food")) {
            categoryLabel.setText(buildingsText);
        } else if (category.equals("decorative")) {
            categoryLabel.setText(decorText);
        } else if (category.equals("category.inventory")) {
            categoryLabel.setText(inventoryText);
        }
    }


    /**
     * Places the tabs in a two-row grid, each 30 percent of the menu width and 40 percent of its
     * height. The listeners are attached only when addListeners is true.
     */
    private void initMenu(boolean addListeners) {
        backBtn.setVisible(false);
        middleTable.add(menuTable).expand().fill();
        boolean isNew = false;
        if (ShopDataManager.$() != null && ShopDataManager.$().newItems != null && ShopDataManager.$().newItems.size() > 0) {
            isNew = true;
        }

        // With new items the first row holds New, Creatures and Habitats and the second Buildings,
        // Decor and Inventory. Without them the first row holds Creatures, Habitats and Buildings
        // and the second Decor and Inventory.
        if (isNew) {
            menuTable.add(newBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20).padBottom(20);
        }

        menuTable.add(creaturesBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20).padBottom(20);
        menuTable.add(habitatsBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padBottom(20).padRight(20);

        if (isNew) {
            menuTable.row();
            menuTable.add(buildingsBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20);
        } else {
            menuTable.add(buildingsBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20).padBottom(20).row();
        }
        menuTable.add(decorBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20);
        menuTable.add(inventoryBtn).width(Value.percentWidth(0.3f, menuTable)).height(Value.percentHeight(0.4f, menuTable)).fillX().padRight(20);

        if (addListeners) {
            // Each listener sets curCategory before calling showShopView, because showShopView
            // reads it for the scroll position and the creature filter.
            newBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "category.new";
                    showShopView("category.new", (ItemActor) null);
                }
            });

            creaturesBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "category.creatures";
                    showShopView("category.creatures", (ItemActor) null);
                }
            });

            habitatsBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "habitat";
                    showShopView("habitat", (ItemActor) null);
                }
            });

            buildingsBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "food";
                    showShopView("food", (ItemActor) null);
                }
            });

            decorBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "decorative";
                    showShopView("decorative", (ItemActor) null);
                }
            });

            inventoryBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    curCategory = "category.inventory";
                    showShopView("category.inventory", (ItemActor) null);
                }
            });
        }
    }


    /**
     * Returns true only when the user meets the level, has enough feathers and coins and, if the
     * shop was opened from a habitat, the creature lists that habitat's item id. A missing
     * currency opens the matching store; a wrong habitat shows a toast.
     */
    public boolean checkIfCanBuyCreature(ShopBirdData shopBirdData) {
        if (userData.level < shopBirdData.getLevel()) {
            return false;
        }

        // Feathers are checked before coins, so a user short of both sees only the feather store.
        // The store dialogs are added straight to the stage here rather than through show().
        if (userData.feather < shopBirdData.getBuyPriceFeather()) {
            BuyFeathersDialog buyFeathersDialog = new BuyFeathersDialog();
            SimpleScreen.uiStage.addActor(buyFeathersDialog);
            return false;
        } else if (userData.coin < shopBirdData.getPrice()) {
            BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
            SimpleScreen.uiStage.addActor(buyCoinsDialog);
            return false;
        }

        boolean creatureHabitatFlag = false;
        if (UserDataManager.$().getClickedItem() != null) {
            // For example, a habitats list [3, 7] and a clicked habitat whose item id is 7 set the
            // flag; with no clicked habitat, any creature passes.
            for (int i = 0; i < shopBirdData.getCreatureHabitatsList().size(); i++)
                if (((Integer) shopBirdData.getCreatureHabitatsList().get(i)).equals(Integer.valueOf(((ItemData) UserDataManager.$().getClickedItem().itemData).itemId))) {
                    creatureHabitatFlag = true;
                    break;
                }
        } else {
            creatureHabitatFlag = true;
        }
        if (creatureHabitatFlag) {
            // Menu icons are fetched before approving; a failure there is printed and the purchase
            // still goes ahead.
            try {
                DataLoader.downloadMenuIcons(shopBirdData.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Toast.showToastUsingKey("not_habitat_for_creature");
        }
        return false;
    }


    /**
     * Buys a creature into the clicked habitat. The chosen name, the habitat's claim state and the
     * user's quality settings go to the server. On success the creature is added to the game
     * either at once (embedded resources) or after its resources download on a worker thread.
     */
    public void buyCreature(final ShopBirdData itmDataBird, CreatureInfoDialog birdBuyDialogGDX) {
        String creatureName;
        // An empty birdGeneratedName means the name typed in the dialog is used.
        if (birdGeneratedName.length() <= 0) {
            creatureName = birdBuyDialogGDX.creatureName.getText().toString();
        } else {
            creatureName = birdGeneratedName;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject cur = new JSONObject();
        try {
            // Requires a clicked habitat in UserDataManager. Its claim time is set to the server
            // time and sent with the collected amount as a one-entry array, so the server receives
            // the habitat's claim state along with the purchase.
            ItemActor itemActor = UserDataManager.$().getClickedItem();
            itemActor.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
            cur.put("user_item_id", itemActor.itemData.userItemId);
            cur.put("claim_seconds", itemActor.itemData.secondsFromPreviousClaim);
            cur.put("collected_amount", itemActor.itemData.collectedAmount);
            jsonArray.put(cur);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        LoadingManager.getInstance().showLoading();

        API.buyCreatureAsync(userData.id, itmDataBird.getId(), UserDataManager.$().getClickedItem().itemData.userItemId,
                creatureName, 1, 2,
                jsonArray, Global.sizeString, Global.animQualityString, 0, UserDataManager.$().getUserCurCage().worldType,
                new API.RequestObserver() {
                    @Override
                    public void onSuccess(final JSONObject response) {

                        try {

                            ((HabitatActor) UserDataManager.$().getClickedItem()).setCollectedAmountSyncedWithBackend();
                            // After the server confirms, the habitat's collected amount is marked
                            // synced, and dontFireCloseEvent is set so the closing at the end is
                            // not reported as a plain shop close.
                            dontFireCloseEvent = true;
                            // The new creature is read from the response's "parrot" object. The
                            // gene goal uses its first gene, so that list must hold at least one
                            // entry.
                            final CreatureData creatureData = new CreatureData(response.getJSONObject("parrot"));

                            GoalManager.$().handleGoal(GoalData.TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE, creatureData.price, Integer.parseInt(creatureData.birdId));
                            GoalManager.$().handleGoal(GoalData.TYPE_HAVE_X_CREATURE_Y_GENE, creatureData.price, creatureData.creatureGeneList.get(0));
                            GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE, 0, 0, 0, null);
                            GoalManager.$().handleGoal(GoalData.TYPE_COIN_SPENDER, creatureData.price);

                            // Awards the creature's buy experience through the action manager.
                            ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, itmDataBird.getBuyExp(), true);

                            IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Shop", "event_buy_creature", creatureData.birdId, 1L);

                            // Embedded creatures need no download and are added on the next render
                            // frame. The others first download their resources on a new thread,
                            // keeping the download off the render thread, and then post the same
                            // additions.
                            if (creatureData.fromEmbed) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        (UserDataManager.$().userData).addCreatureIdToUserCreatureList(creatureData);
                                        GameScreen.roInstance.addCreature(creatureData, UserDataManager.$().getClickedItem(), true);
                                        UserDataManager.$().getUserCurCage().birdDataList.add(creatureData);
                                        GameStage.roInstance.actionComplete(ActionListener.ACTION_BUY_CREATURE_DONE, creatureData, null);
                                        UserDataManager.$().getClickedItem().refreshMenu();
                                        // OLYMP creatures deduct their feather price locally
                                        // through a claim with a negative amount.
                                        if (itmDataBird.getWorldType().equals(CageData.WORLD_TYPE_OLYMP)) {
                                            ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -itmDataBird.getBuyPriceFeather(), false);
                                        }
                                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureBuy(creatureData.birdId,
                                                creatureData.name, creatureData.buyPriceFeather, creatureData.price,
                                                UserDataManager.$().userData.coin, UserDataManager.$().userData.feather);

                                        LoadingManager.getInstance().hideLoading();
                                        close();
                                    }
                                });
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DataLoader.downloadBirdResourses(response.getJSONObject("resources"));
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    (UserDataManager.$().userData).addCreatureIdToUserCreatureList(creatureData);
                                                    GameScreen.roInstance.addCreature(creatureData, UserDataManager.$().getClickedItem(), true);
                                                    UserDataManager.$().getUserCurCage().birdDataList.add(creatureData);
                                                    GameStage.roInstance.actionComplete(ActionListener.ACTION_BUY_CREATURE_DONE, creatureData, null);
                                                    UserDataManager.$().getClickedItem().refreshMenu();
                                                    if (itmDataBird.getWorldType().equals(CageData.WORLD_TYPE_OLYMP)) {
                                                        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, -itmDataBird.getBuyPriceFeather(), false);
                                                    }
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureBuy(creatureData.birdId,
                                                            creatureData.name, creatureData.buyPriceFeather, creatureData.price,
                                                            UserDataManager.$().userData.coin, UserDataManager.$().userData.feather);

                                                    LoadingManager.getInstance().hideLoading();
                                                    close();
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A failed download resets the close flag, hides the
                                            // loading overlay and clears the cached images for
                                            // this creature's colour, so a later attempt starts
                                            // without partial files.
                                            e.printStackTrace();
                                            dontFireCloseEvent = false;
                                            LoadingManager.getInstance().hideLoading();
                                            DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + creatureData.color));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dontFireCloseEvent = false;
                                            LoadingManager.getInstance().hideLoading();
                                            DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + creatureData.color));
                                        }
                                    }
                                }).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String response, Exception e) {

                    }


                });

    }


    public CreatureInfoDialog getBirdBuyDialogGDX() {
        return birdBuyDialogGDX;
    }


    public void setBirdBuyDialogGDX(CreatureInfoDialog birdBuyDialogGDX) {
        this.birdBuyDialogGDX = birdBuyDialogGDX;
    }


    public String getCurCategory() {
        return curCategory;
    }


    public void setCurCategory(String curCategory) {
        this.curCategory = curCategory;
    }


    // downloads shop item images in the background and sets them on the game thread
    public class ImgLoaderRunnable implements Runnable {
        /**
         * Set true by run() when the worker starts and false by stopThread or an interrupt; the
         * loop exits once it is false.
         */
        private boolean isThreadStarted = false;
        /**
         * Synchronized list because the render thread adds cards while the worker reads and
         * removes them.
         */
        private List<FlingerItemGDX> itemsToLoad;
        /**
         * True while the worker waits for work; loadImg only notifies in that state.
         */
        private boolean isThreadPaused = true;


        public ImgLoaderRunnable() {
            itemsToLoad = Collections.synchronizedList(new ArrayList<FlingerItemGDX>());
        }


        public void loadImg(FlingerItemGDX item) {
            // Adding and notifying under the same monitor the worker waits on means a card queued
            // just before the worker sleeps still wakes it.
            synchronized (this) {
                itemsToLoad.add(item);
                if (isThreadPaused) {
                    this.notifyAll();
                }
            }
        }


        /**
         * True before run() begins and after stopThread; initShopView uses it to decide whether to
         * start a new thread.
         */
        public boolean isStopped() {
            return !isThreadStarted;
        }


        public void stopThread() {
            // Clears the flag, drops queued cards and wakes a waiting worker, so its loop sees the
            // flag and ends.
            synchronized (this) {
                isThreadStarted = false;
                itemsToLoad.clear();
                this.notifyAll();
            }
        }


        @Override
        public void run() {
            isThreadStarted = true;
            while (isThreadStarted) {
                if (itemsToLoad.size() > 0) {
                    isThreadPaused = false;
                    // Each pass downloads the image to the shop cache if it is missing, hands
                    // texture creation to the render thread and removes the card. Removing at i
                    // and stepping i back keeps the next card: with [A, B], A is removed at 0, i
                    // returns to 0 and B is processed next.
                    for (int i = 0; i < itemsToLoad.size(); i++) {
                        try {
                            final FlingerItemGDX flingerItem = itemsToLoad.get(i);
                            final String url = flingerItem.getFlingerItemData().getUrl();
                            final String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + Utils.getFileNameWithParentDir(url);
                            DataLoader.downloadIfNotExist(url, fileRelativePath, null);
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    Texture texture = AssetsManager.$().getShopItemTexture(fileRelativePath);
                                    flingerItem.setImage(texture);
                                }
                            });
                            // The size checks guard against stopThread emptying the list between
                            // the download and the removal.
                            if (itemsToLoad.size() > 0) {
                                itemsToLoad.remove(i);
                                i--;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A failed card is dropped too, so one bad URL is not retried forever.
                            if (itemsToLoad.size() > 0) {
                                itemsToLoad.remove(i);
                                i--;
                            }
                        }
                    }
                } else {
                    try {
                        synchronized (this) {
                            // Emptiness is checked again inside the monitor, so an item added by
                            // loadImg after the outer check is not missed before waiting.
                            isThreadPaused = true;
                            if (itemsToLoad.isEmpty()) {
                                this.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the loop, and the exception is sent to the
                        // cross-platform log.
                        isThreadStarted = false;
                        IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
                    }
                }

            }
        }
    }
}
