/*
 * Builds and swaps the row of context buttons along the bottom-right edge of the game UI. The row
 * can be the home menu, the friend-visit menu, or a menu for buying, moving, upgrading or
 * inspecting an item, map item or creature. Each set… method collects ActionData entries whose ids
 * are the CONTROLLER_ constants and passes them to addControls(list, type, itemData). That method
 * decides whether the switch is allowed, rebuilds the children through addControls(list) and
 * reports the opened menu to the game stage. Listeners then call managers, dialogs, the grid or
 * the server API at touch time, reading the shared targetItemActor field and the static
 * currentControlGroupType.
 */
package com.calnoria.olympusgame.actor.menugroup;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.ProgressBarActor;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.MapItemActor;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.data.ActionData;
import com.calnoria.olympusgame.data.BreedData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemStateData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.dialog.FarmContractDialog;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.dialog.HabitatInfoDialog;
import com.calnoria.olympusgame.dialog.RacingDialog;
import com.calnoria.olympusgame.dialog.RacingTutorialDialog;
import com.calnoria.olympusgame.dialog.RenameUserDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.AvailableFundsSpendingManager;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.StringHelper;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;
import com.calnoria.olympusgame.util.VideoAdCompletedAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every child of this group is expected to be a MenuButton: hideControls, showControls,
 * getButtonByType and removeButtonByCreatureId cast each child without checking, so adding any
 * other actor would make those casts fail.
 */
public class MenuGroup extends Group{
    public static final String TAG = "BuildingActionsManager";
    /**
     * Set by the constructor, so it points at the most recently created menu and gives other code
     * static access to it.
     */
    public static MenuGroup instance;
    /**
     * Type of the menu now shown, one of the *_CONTROLS values; it starts at -1 so the first
     * request always passes. Being static, it is shared by every MenuGroup. While it holds
     * BUY_ITEM_CONTROLS or ITEM_REPOSITION_CONTROLS, addControls refuses any other menu, so every
     * button that leaves those modes stores NO_CONTROLS before asking for the next menu.
     */
    public static int currentControlGroupType = -1;
    /**
     * No set… method passes this as a menu type; it is only stored to release the buy or
     * reposition lock before a new menu is requested.
     */
    public static final int NO_CONTROLS = 0;
    public static final int DEFAULT_CONTROLS = 1;
    public static final int BUY_ITEM_CONTROLS = 2;
    public static final int ITEM_PROPERTIES_CONTROLS = 3;
    public static final int ITEM_REPOSITION_CONTROLS = 4;
    public static final int BUY_HABITAT_CREATURE_CONTROLS = 5;
    public static final int MAP_ITEM_CONTROLS = 6;
    public static final int FRIEND_VISIT_CONTROLS = 7;

    /**
     * Game stage whose grid container the listeners use to lift, place, tint and remove buildings.
     */
    private GameStage stage;
    // CONTROLLERS
    public static final int CONTROLLER_ITEM_MOVE = 1;
    /**
     * Ids carried by ActionData entries; addControls(list) switches on them to choose icon, label
     * and touch listener. Most are also stored as the MenuButton type that getButtonByType
     * searches, but two are stored under other ids: a creature-buy cancel button is typed
     * CONTROLLER_CANCEL_BUY and a world button is typed CONTROLLER_HOME.
     */
    public static final int CONTROLLER_DONE_BUY = 2;
    public static final int CONTROLLER_CANCEL_BUY = 3;
    public static final int CONTROLLER_SHOP = 4;
    public static final int CONTROLLER_FRIENDS = 5;
    public static final int CONTROLLER_HOME = 6;
    public static final int CONTROLLER_CLAN = 7;
    public static final int CONTROLLER_SELL_ITEM = 8;
    public static final int CONTROLLER_ITEM_REPOSITION_DONE = 9;
    public static final int CONTROLLER_ITEM_REPOSITION_CANCEL = 10;
    public static final int CONTROLLER_ITEM_ADD_HABITAT_CREATURE = 11;
    public static final int CONTROLLER_SHOW_CREATURE_PROPERTIES = 12;
    public static final int CONTROLLER_ITEM_UPGRADE = 13;
    public static final int CONTROLLER_CANCEL_CREATURE_BUY = 14;
    public static final int CONTROLLER_MAP_ITEM_REMOVE = 15;
    public static final int CONTROLLER_MAP_ITEM_CANCEL = 16;
    public static final int CONTROLLER_COLLECTED_COINS = 17;
    public static final int CONTROLLER_BUILD_SPEED_UP = 18;
    public static final int CONTROLLER_PRAY_FOR_TEMPLE = 19;
    public static final int CONTROLLER_MAP_ITEM_SPEED_UP = 20;
    public static final int CONTROLLER_BREED = 21;
    public static final int CONTROLLER_EGG_HATCH_DIALOG = 22;
    public static final int CONTROLLER_HABITAT_INFO = 23;
    public static final int CONTROLLER_BREED_SPEED_UP = 24;
    public static final int CONTROLLER_FOOD_GROW_SPEED_UP = 25;
    public static final int CONTROLLER_UPGRADE_DONE = 26;
    public static final int CONTROLLER_UPGRADE_CANCEL = 27;
    public static final int CONTROLLER_FARM_CONTRACTS = 28;
    public static final int CONTROLLER_OPEN_GIFTBOX = 29;
    public static final int CONTROLLER_MAP_ITEM_INFO = 30;
    public static final int CONTROLLER_SHOW_GOALS_DIALOG = 31;
    public static final int CONTROLLER_BY_WORLD_TYPE = 32;
    public static final int CONTROLLER_RACING = 33;

    private String creatureName;
    /**
     * Target of the button most recently built by addControls(list). Listeners read this field
     * when they are touched rather than keeping their own copy, so they act on whatever item the
     * last case of the rebuild assigned; MenuButton.act also reads it to refresh the coin label.
     */
    private ItemActor targetItemActor = null;
    /**
     * Creature of the last creature-properties button built; the info dialogs created by info
     * buttons receive it.
     */
    private HabitatCreature habitatCreature;
    /**
     * Item the current menu belongs to; cleared to null by the home, friend-visit and creature-buy
     * menus.
     */
    private ItemActor activeItemActor = null;
    /**
     * When false, addControls skips both tweens, so buttons appear at their final positions
     * immediately and nothing slides.
     */
    private boolean isAnimate = true;
    /**
     * True after the home or friend-visit menu is requested, false after any item, buy, reposition
     * or habitat menu.
     */
    private boolean isDefaultControls = true;
    /**
     * Density scale copied once from the game stage; MenuButton multiplies its size, margin,
     * padding and overlay offsets by it.
     */
    private float dsf = 1f;

    public MenuGroup(GameStage _stage) {
        stage = _stage;
        instance = this;
        // Reads GameStage.roInstance, so the stage instance must already exist when the menu is
        // constructed.
        dsf = GameStage.roInstance.dsf;
    }

    public void setIsAnimate(boolean isAnimate) {
        this.isAnimate = isAnimate;
    }

    public ItemActor getActiveItemActor() {
        return activeItemActor;
    }

    /**
     * Replaces the shown buttons with the given list, unless a rule refuses. Asking for the home
     * or friend-visit menu while that same menu is shown does nothing, and nothing may replace a
     * buy or reposition menu until currentControlGroupType is reset. Example: current
     * BUY_ITEM_CONTROLS and type DEFAULT_CONTROLS pass the first two checks but fail the third, so
     * the Done and Cancel buttons stay until one of them releases the lock.
     */
    public void addControls(List<ActionData> controls, int type, ItemData itemData) {

        // False only when both the requested and the current type are DEFAULT_CONTROLS; every
        // other pair passes, including DEFAULT over any other menu.
        if (type != DEFAULT_CONTROLS || type != currentControlGroupType) {
            // Same rule for the friend-visit menu: only a repeated friend-visit request is
            // dropped.
            if (type != FRIEND_VISIT_CONTROLS || type != currentControlGroupType) {
                if (currentControlGroupType != BUY_ITEM_CONTROLS && currentControlGroupType != ITEM_REPOSITION_CONTROLS) {

                    // The type is stored before any button is built, so listeners and later checks
                    // already see the new menu.
                    currentControlGroupType = type;

                    if (isAnimate) {
                        // Tweens the old buttons down and out; addControls(list) then clears them
                        // from the group right away.
                        hideControls();
                    }

                    addControls(controls);
                    // Reports the opened menu to the game stage; item-properties and map-item
                    // menus send ACTION_ITEM_OPENED with their data, while reposition,
                    // friend-visit and creature-buy menus send nothing.
                    if (type == DEFAULT_CONTROLS) {
                        GameStage.roInstance.actionComplete(ActionListener.ACTION_GENERAL_OPENED, null, null);
                    } else if (type == ITEM_PROPERTIES_CONTROLS) {
                        GameStage.roInstance.actionComplete(ActionListener.ACTION_ITEM_OPENED, itemData, null);
                    } else if (type == MAP_ITEM_CONTROLS) {
                        GameStage.roInstance.actionComplete(ActionListener.ACTION_ITEM_OPENED, itemData, null);
                    } else if (type == BUY_ITEM_CONTROLS) {
                        // A buy menu reports ACTION_HABITAT_BOUGHT with the data of the item being
                        // placed, before the purchase is confirmed.
                        GameStage.roInstance.actionComplete(ActionListener.ACTION_HABITAT_BOUGHT, itemData, null);
                    }

                    if (isAnimate) {
                        // Each new button starts one slot lower and half a slot to the right, then
                        // slides in, staggered by its z-index.
                        showControls();
                    }

                }
            }
        }
    }

    /**
     * Hides every child with a short tween; it relies on the offset stored by that button's last
     * show call.
     */
    private void hideControls() {
        MenuButton btn;
        for (int i = 0; i < getChildren().size; i++) {
            btn = (MenuButton) getChildren().get(i);
            btn.hide();
        }
    }

    private void showControls() {
        MenuButton btn;
        for (int i = 0; i < getChildren().size; i++) {
            btn = (MenuButton) getChildren().get(i);
            btn.show();
        }
    }

    /**
     * Returns the first child whose type equals the id, or null when none does; children still
     * holding the default -1 are skipped. Because world buttons are stored as CONTROLLER_HOME,
     * searching for that id can return a world button.
     */
    public MenuButton getButtonByType(int type) {
        MenuButton button = null;
        for (int i = 0; i < getChildren().size; i++) {
            button = (MenuButton) getChildren().get(i);
            if (button.type != (-1)) {
                if (button.type == type)
                    return button;
            }
        }
        return null;
    }

    /**
     * Takes one creature or egg button out of the row when its creature's userBirdId matches the
     * given id, then slides it and every later child right by one slot so the row closes up. Only
     * the first match is handled; other button types are never touched.
     */
    public void removeButtonByCreatureId(String creatureId) {
        for (int i = 0; i < getChildren().size; i++) {
            MenuButton child = (MenuButton) getChildren().get(i);

            if (child.type != -1) {
                if (child.type == CONTROLLER_SHOW_CREATURE_PROPERTIES || child.type == CONTROLLER_EGG_HATCH_DIALOG) {
                    HabitatCreature creature = (HabitatCreature) child.control.getActionTarget();
                    String userBirdId = creature.getCreatureData().userBirdId;
                    // Matches when both ids are the same reference, including both null, or equal
                    // as strings.
                    if (userBirdId == creatureId || (creatureId != null && creatureId.equals(userBirdId))) {
                        child.hide();
                        // shift the following buttons one slot to the right
                        for (int j = i; j < getChildren().size; j++) {
                            // Later children sit further left, since x falls as position rises, so
                            // moving each by margin plus width closes the gap. Example: width 90
                            // and margin 8 move each from x to x + 98.
                            MenuButton childPrevious = (MenuButton) getChildren().get(j);
                            childPrevious.setX(childPrevious.getX() + childPrevious.margin + childPrevious.getWidth());
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all children from the list. Each entry's id selects icon, localized label and touch
     * listener, and its list index becomes the button position, index 0 at the right edge. Ids
     * without a case are skipped but still use up their index, leaving an empty slot.
     */
    public void addControls(List<ActionData> controls) {

        // Clearing first keeps exactly one button per entry; buttons hideControls just started
        // tweening are removed here as well.
        clear();
        String imageFileName = "";
        // One menu sound per rebuild, not per button.
        SoundManager.$().playSoundDefault("menu_btn", false);
        for (int i = 0; i < controls.size(); i++) {
            ActionData control = controls.get(i);
            MenuButton button = null;
            InputListener listener;
            switch (control.getId()) {
                case CONTROLLER_ITEM_MOVE:
                    imageFileName = "uiDecorate";
                    // Every case that has an item target stores it in the shared field; the
                    // listener built next reads the field when touched.
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            // Order matters: dragging is switched on, the menu becomes Done and
                            // Cancel, the building is lifted off the grid, and only then is its
                            // footprint tinted by whether the cells it covers are free. Lifting
                            // first keeps its own cells from counting as occupied.
                            targetItemActor.setIsDragging(true);

                            // Switching menus also records the cancel position: building the
                            // cancel button copies the current x and y into initialX and initialY
                            // before any drag happens.
                            setItemRepositionControls(targetItemActor);

                            stage.gridContainer.removeBuildingFromGrid(targetItemActor);

                            if (stage.gridContainer.checkBuildingOnCellAvailable(targetItemActor)) {
                                stage.gridContainer.highlightAvailable(targetItemActor);
                            } else {
                                stage.gridContainer.highlightNonAvailable(targetItemActor);
                            }
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_ITEM_MOVE, imageFileName, i, LanguagesManager.getInstance().getString("controller_move"), control, listener);

                    break;
                case CONTROLLER_DONE_BUY:
                    imageFileName = "uiDone";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // Kept in a final local because the shared field may point at another
                            // item by the time the server answers.
                            final ItemActor boughtItemActor = targetItemActor;
                            LoadingManager.getInstance().showLoading();
                            // Sends the item id and a position string; x 4 and y 7 give
                            // dir:1,x:4,y:7.
                            API.buyItemAsync(targetItemActor.itemData.itemId,
                                    "dir:1,x:" + targetItemActor.itemData.x + ",y:" + targetItemActor.itemData.y, false, Global.sizeString, new API.RequestObserver() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                // The item object in the response becomes the
                                                // actor's data further down, replacing what it was
                                                // placed with.
                                                final ItemData itmData = new ItemData(response.getJSONObject("item"));

                                                // Goal progress is reported with the item's price as
                                                // amount, together with the numeric item id or the
                                                // item type where the goal needs them; analytics
                                                // events follow.
                                                GoalManager.$().handleGoal(GoalData.TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE, itmData.price, Integer.parseInt(itmData.itemId));
                                                GoalManager.$().handleGoal(GoalData.TYPE_HAVE_X_ITEM_Y_CAGE, itmData.price);
                                                GoalManager.$().handleGoal(GoalData.TYPE_GET_X_OF_Y_ITEM, itmData.price, Integer.parseInt(itmData.itemId));
                                                GoalManager.$().handleGoal(GoalData.TYPE_COIN_SPENDER, itmData.price);
                                                GoalManager.$().handleGoal(GoalData.TYPE_GET_X_ITEM_Y_TYPE, itmData.price, Integer.parseInt(itmData.itemId));
                                                GoalManager.$().handleGoal(GoalData.TYPE_HAVE_X_ITEM_Y_TYPE, itmData.price, itmData.itemType);


                                                IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Shop", "event_buy_item", itmData.itemId, 1L);
                                                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventItemBuy(itmData.itemId, itmData.name, 0, itmData.price, UserDataManager.$().userData.coin, UserDataManager.$().userData.feather);

                                                // Hides loading and asks for the home menu again.
                                                // The touch listener already showed it, so if it is
                                                // still the shown menu addControls skips the
                                                // rebuild; highlight removal still runs.
                                                LoadingManager.getInstance().hideLoading();
                                                setDefaultControls();

                                                // Scene and grid changes are queued with
                                                // postRunnable so they run on the libGDX rendering
                                                // thread instead of inside the network callback.
                                                Gdx.app.postRunnable(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ItemActor targetItemActor = boughtItemActor;
                                                        // Data is added to the current cage and the actor to
                                                        // the stage's list, the server data swapped in,
                                                        // highlight and drag cleared, and only then is the
                                                        // actor put on the grid and its tiles computed, so
                                                        // the grid sees final data.
                                                        UserDataManager.$().getUserCurCage().itemDataList.add(itmData);
                                                        stage.mItems.add(targetItemActor);

                                                        targetItemActor.itemData = itmData;
                                                        stage.gridContainer.removeHighlight(targetItemActor);
                                                        targetItemActor.setIsDragging(false);
                                                        stage.gridContainer.addBuildingOnGrid(targetItemActor);
                                                        targetItemActor.computeAvailableTile();
                                                        GameStage.roInstance.actionComplete(ActionListener.ACTION_BUY_ITEM_DONE, targetItemActor.itemData, null);
                                                        // Starts the build timer from the new data; habitats
                                                        // also start their own timer afterwards.
                                                        targetItemActor.initBuildTime();

                                                        if (targetItemActor instanceof HabitatActor)
                                                            ((HabitatActor) targetItemActor).addTimer();

                                                        // A null standing point keeps the actor's existing
                                                        // one; the four walk states are always overwritten
                                                        // from the new data.
                                                        if (itmData.stateStandingPoint != null) {
                                                            targetItemActor.standingPoint1 = itmData.stateStandingPoint;
                                                        }
                                                        targetItemActor.walk1 = itmData.stateWalk1;
                                                        targetItemActor.walk2 = itmData.stateWalk2;
                                                        targetItemActor.walk3 = itmData.stateWalk3;
                                                        targetItemActor.walk4 = itmData.stateWalk4;
                                                    }
                                                });

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A response that cannot be parsed undoes the
                                                // placement: loading is hidden, the actor leaves the
                                                // stage without a grid change, and an error dialog
                                                // opens.
                                                cancelPendingBuy(boughtItemActor);
                                                AlertDialog errorDialog = Utils.createErrorDialog(0);
                                                errorDialog.show(GameScreen.uiStage);
                                            }
                                        }

                                        @Override
                                        public void onError(String message, Exception e) {
                                            // Request failures print the exception and show the
                                            // generic error dialog.
                                            e.printStackTrace();
                                            AlertDialog errorDialog = Utils.createErrorDialog(0);
                                            errorDialog.show(GameScreen.uiStage);
                                        }
                                    });


                            // Runs right after the request is sent, without waiting for the reply:
                            // the lock is released and the home menu appears while the purchase is
                            // still pending.
                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();

                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_DONE_BUY, imageFileName, i, LanguagesManager.getInstance().getString("controller_done"), control, listener);
                    break;
                case CONTROLLER_CANCEL_BUY:
                    imageFileName = "uiCancel";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            if (GameStage.roInstance != null) {
                                // The unbought actor is removed without touching the grid, since
                                // the buy path only adds it to the grid after a successful
                                // purchase.
                                GameStage.roInstance.gridContainer.removeBuildingWithoutGrid(targetItemActor);
                            }

                            // Releasing the lock first is needed, otherwise addControls would
                            // refuse to replace the buy menu.
                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();

                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_CANCEL_BUY, imageFileName, i, LanguagesManager.getInstance().getString("controller_cancel"), control, listener);
                    break;
                case CONTROLLER_SHOP:
                    imageFileName = "uiShop";

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);
                            // The shop button's own disabled flag, set when the menu was built
                            // before shop data loaded, chooses between a toast and the shop.
                            // disable(false) leaves the button touchable, so this listener still
                            // runs.
                            if (getButtonByType(CONTROLLER_SHOP).isDisabled()) {
                                Toast.showToastUsingKey("not_loaded_yet");
                            } else {
                                ShopDialog.$().show();
                            }
                            event.setBubbles(false);
                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_SHOP, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_shop"), control, listener);
                    // Checked only when the menu is built; a menu built before shop data loads
                    // stays dim until it is rebuilt.
                    if (ShopDataManager.isInitialized == false)
                        getButtonByType(CONTROLLER_SHOP).disable(false);
                    break;
                case CONTROLLER_FRIENDS:
                    imageFileName = "uiFriends";

                    listener = new InputListener() {
                        // State held by this one listener: the flag rejects a second touch while
                        // the dialog is opening, and renameDialog is reused until its own
                        // callbacks clear it.
                        boolean isFriendsOpening = false;
                        FriendsDialog friendsDialog = null;
                        RenameUserDialog renameDialog = null;

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            boolean isContinue = true;
                            // A repeated touch returns false and is left unhandled.
                            if (isFriendsOpening) {
                                isContinue = false;
                            } else {
                                isFriendsOpening = true;
                                openFriendDialogRunnable.run();
                            }
                            return isContinue;
                        }

                        Runnable openFriendDialogRunnable = new Runnable() {

                            @Override
                            public void run() {

                                // Players who already have a name go straight to the friends
                                // dialog; others get a rename dialog, and the friends dialog is
                                // not opened in that pass.
                                if (PreferenceManager.$().hasName()) {
                                    friendsDialog = FriendsDialog.$();
                                    friendsDialog.show();
                                } else {
                                    if (renameDialog == null) {
                                        // When the dialog clears its own reference, the listener's
                                        // copy is cleared too, so the next tap builds a fresh
                                        // dialog.
                                        renameDialog = new RenameUserDialog(GameScreen.uiStage.frismoSkin, 1, false, null, null) {
                                            public void setRefToNull() {
                                                renameDialog = null;
                                                super.setRefToNull();
                                            }
                                        };
                                    }

                                    renameDialog.button(LanguagesManager.getInstance().getString("ok"));
                                    renameDialog.setTitle(LanguagesManager.getInstance().getString("change_your_name"));
                                    renameDialog.setRenameListener(new RenameUserDialog.RenameListener() {

                                        @Override
                                        public void onRenameSuccess(String newName) {
                                            // A successful rename counts toward the name-change
                                            // goal and records that a name exists, so the next tap
                                            // opens friends; the dialog is then detached.
                                            GoalManager.$().handleGoal(GoalData.TYPE_CHANGE_NAME);
                                            PreferenceManager.$().setHasName(true);
                                            renameDialog.setRenameListener(null);
                                            renameDialog = null;
                                        }

                                        @Override
                                        public void onRenameError(String newName) {
                                        }
                                    });
                                    renameDialog.show();
                                }

                                // run is synchronous, so the guard is cleared as soon as whichever
                                // dialog was chosen has been shown.
                                isFriendsOpening = false;
                            }
                        };


                    };

                    button = addButton(CONTROLLER_FRIENDS, imageFileName, i, LanguagesManager.getInstance().getString("controller_friends"),
                            control, listener);
                    break;
                case CONTROLLER_HOME:
                    imageFileName = "uiHome";
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // Loads the player's current cage as their own by passing a null
                            // friend, then clears the visited-friend highlight.
                            GameScreen.roInstance.setCage(null, UserDataManager.$().getUserCurCage().userCageId);
                            FriendsDialog.unselectVisitedFriendBackground();
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_HOME, imageFileName, i, LanguagesManager.getInstance().getString("controller_home"),
                            control, listener);
                    break;
                case CONTROLLER_CLAN:
                    imageFileName = "uiChat";
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);

                            // An open chat is closed before the clan dialog opens; the dialog is
                            // kept on the game stage.
                            if (Chat.instance.isOpened()) {
                                Chat.instance.closeChat();
                            }
                            GameStage.roInstance.clanDialog = ClanDialog.$();
                            GameStage.roInstance.clanDialog.show();
                            event.setBubbles(false);
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_CLAN, imageFileName, i, LanguagesManager.getInstance().getString("clan"),
                            control, listener);
                    break;

                case CONTROLLER_SELL_ITEM:
                    imageFileName = "uiSell";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();

                            // A new confirmation dialog is built per tap. Its OK and Cancel
                            // listeners act on touchUp, so touchDown must return true for them to
                            // receive it.
                            final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                            confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                                public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                                         int button) {
                                    return true;
                                }

                                public void touchUp(InputEvent event, float x, float y, int pointer,
                                                    int button) {
                                    confirmDialog.close();

                                    // A habitat that still holds any creature cannot be sold and a
                                    // dialog explains it; every other item is sold through
                                    // UserDataManager.
                                    if (targetItemActor instanceof HabitatActor) {
                                        if (((HabitatActor) targetItemActor).getHabitatCreatureList().size() > 0) {
                                            DialogManager.$().showDialog(DialogManager.DIALOG_CANT_SELL_HABITAT);
                                        } else {
                                            UserDataManager.$().sellItem(targetItemActor);
                                        }
                                    } else {
                                        UserDataManager.$().sellItem(targetItemActor);
                                    }

                                    // The home menu is requested after OK even when selling was
                                    // refused.
                                    setDefaultControls();
                                }
                            }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
                                public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                                         int button) {
                                    return true;
                                }

                                public void touchUp(InputEvent event, float x, float y, int pointer,
                                                    int button) {
                                    confirmDialog.close();
                                }
                            });

                            // The localized template is filled with the item's name and its coin
                            // sell price.
                            confirmDialog.setDescription(String.format(LanguagesManager.getInstance().getString("sell_confirm"), targetItemActor.itemData.name, targetItemActor.itemData.sellPriceCoins));

                            confirmDialog.show(GameScreen.uiStage);

                            return true;
                        }

                    };

                    button = addButton(CONTROLLER_SELL_ITEM, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_sell"), control, listener);
                    break;
                case CONTROLLER_ITEM_REPOSITION_DONE:
                    imageFileName = "uiDone";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            // Marks the position as changed, clears the tint and drag, computes
                            // tiles and puts the building back on the grid at its new cells.
                            targetItemActor.isPositionChanged = true;
                            stage.gridContainer.removeHighlight(targetItemActor);
                            targetItemActor.setIsDragging(false);
                            targetItemActor.computeAvailableTile();
                            stage.gridContainer.addBuildingOnGrid(targetItemActor);

                            // Releases the reposition lock so the home menu can replace Done and
                            // Cancel.
                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();
                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_ITEM_REPOSITION_DONE, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_done"), control, listener);
                    break;
                case CONTROLLER_ITEM_REPOSITION_CANCEL:
                    imageFileName = "uiCancel";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    // Captured when the cancel button is built, i.e. when the reposition or
                    // upgrade menu opens, before the item is dragged.
                    targetItemActor.itemData.initialX = targetItemActor.itemData.x;
                    targetItemActor.itemData.initialY = targetItemActor.itemData.y;

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();

                            // Restores x and y first so tiles and grid placement are computed from
                            // the old spot; highlight and drag are cleared last.
                            targetItemActor.itemData.x = targetItemActor.itemData.initialX;
                            targetItemActor.itemData.y = targetItemActor.itemData.initialY;

                            targetItemActor.computeAvailableTile();
                            stage.gridContainer.addBuildingOnGrid(targetItemActor);
                            stage.gridContainer.removeHighlight(targetItemActor);
                            targetItemActor.setIsDragging(false);

                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();
                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_ITEM_REPOSITION_CANCEL, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_cancel"), control, listener);
                    break;
                case CONTROLLER_ITEM_ADD_HABITAT_CREATURE:
                    imageFileName = "hatch";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);
                            // Without loaded shop data only a toast appears; otherwise the shop
                            // opens on the creatures category with this habitat as target.
                            if (!ShopDataManager.isInitialized)
                                Toast.showToastUsingKey("not_loaded_yet");
                            else {
                                ShopDialog.$().show();
                                ShopDialog.$().setCurCategory("category.creatures");
                                ShopDialog.$().showShopView("category.creatures", targetItemActor);
                            }
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_ITEM_ADD_HABITAT_CREATURE, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_buy"), control, listener);
                    break;
                case CONTROLLER_CANCEL_CREATURE_BUY:
                    imageFileName = "uiCancel";

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Habitats are deselected only while the game stage exists; the lock
                            // reset and home menu follow either way.
                            event.stop();
                            if (GameStage.roInstance != null) {
                                UserDataManager.$().deselectHabitats();
                            }

                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();
                            return true;
                        }

                    };
                    // Stored as CONTROLLER_CANCEL_BUY, so a search for
                    // CONTROLLER_CANCEL_CREATURE_BUY does not find this button.
                    button = addButton(CONTROLLER_CANCEL_BUY, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_cancel"), control, listener);
                    break;
                case CONTROLLER_MAP_ITEM_REMOVE:
                    imageFileName = "shovel-icon";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            // Hands the item to the map-item manager to record a removal; the menu
                            // is not changed here.
                            MapItemDataManager.$().setMapItemRemoveDate(targetItemActor);
                            return true;
                        }
                    };
                    addButton(CONTROLLER_MAP_ITEM_REMOVE, imageFileName, i, LanguagesManager.getInstance().getString("controller_clear"), control, listener);
                    break;
                case CONTROLLER_COLLECTED_COINS:
                    imageFileName = "uiClaim";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);
                            // Plays the coin sound and lets the item collect; the amount on the
                            // button comes from MenuButton.act.
                            SoundManager.$().playSound("coin", false);
                            targetItemActor.interact();
                            return true;
                        }

                    };

                    button = addButton(CONTROLLER_COLLECTED_COINS, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_collect"), control, listener);
                    break;
                case CONTROLLER_BUILD_SPEED_UP:
                    imageFileName = "uiSpeedup";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    final int buildSpeedTime=targetItemActor.itemData.stateChangeTime;
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // never true: the speed-up dialog branch below is always taken
                            if("2".equals("4")){
                                final int feather = Utils.getSpeedUpMoney(targetItemActor.itemData.stateChangeTime);
                                AvailableFundsSpendingManager.checkForFundAvailabilityNewLayout(buildSpeedTime,"This building will finish in ", AvailableFundsSpendingManager.FUND_TYPE_FEATHER, feather, true,
                                        new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                            @Override
                                            public void hasSufficientFunds() {
                                                targetItemActor.itemData.stateChangeTime = 0;
                                                targetItemActor.itemData.curState = targetItemActor.itemData.statesCount;
                                                UserDataManager.$().itemBuildSpeedUp(targetItemActor.itemData.userItemId, feather);
                                                GameStage.roInstance.actionComplete(ActionListener.ACTION_BUILDING_SPEED_UP, targetItemActor.itemData, "item_selected");
                                                setItemPropertiesControls(targetItemActor);

                                            }

                                            @Override
                                            public void hasNoSufficientFunds() {

                                            }

                                            @Override
                                            public void confirmDialogCancel() {

                                            }
                                        });
                            }else{
                            // Opens the speed-up dialog with the remaining build time, offering
                            // feathers or a video.
                            Utils.showSpeedUpDialog(targetItemActor.itemData.stateChangeTime, new Utils.SpeedUpActions() {

                                @Override
                                public void onUseDiamondsClick(final int featherToSpend) {
                                    // Feathers: funds are checked first; only hasSufficientFunds
                                    // changes anything, the other two callbacks do nothing.
                                    LoadingManager.getInstance().hideLoading();
                                    AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                        @Override
                                        public void hasSufficientFunds() {

                                            // Finishes the build locally by zeroing the timer and
                                            // jumping to the last state, reports the feather cost,
                                            // fires the speed-up event and rebuilds this item's
                                            // menu from the new state.
                                            targetItemActor.itemData.stateChangeTime = 0;
                                            targetItemActor.itemData.curState = targetItemActor.itemData.statesCount;
                                            UserDataManager.$().itemBuildSpeedUp(targetItemActor.itemData.userItemId, featherToSpend);
                                            GameStage.roInstance.actionComplete(ActionListener.ACTION_BUILDING_SPEED_UP, targetItemActor.itemData, "item_selected");
                                            setItemPropertiesControls(targetItemActor);
                                        }

                                        @Override
                                        public void hasNoSufficientFunds() {

                                        }

                                        @Override
                                        public void confirmDialogCancel() {

                                        }
                                    });


                                }

                                @Override
                                public void onWatchVideoClick() {

                                    LoadingManager.getInstance().hideLoading();
                                    // Video: with no ad available only a toast appears.
                                    if (IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds()) {
                                        IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().show(new VideoAdCompletedAction() {
                                            @Override
                                            public void rewardAction(VideoAdData adData) {
                                                ItemData userItemData = targetItemActor.itemData;
                                                // The ad's strategy turns the time left into seconds
                                                // to remove. Example: 300 left and 500 cut gives
                                                // -200, clamped to 0, and the item jumps to its
                                                // final state; 300 and 100 leaves 200. The full cut,
                                                // not the clamped one, is sent to the server.
                                                int timeToDecrease = adData.rewardCalcStrategy.calculateReward(adData, userItemData.stateChangeTime);
                                                if (timeToDecrease > 0) {
                                                    userItemData.stateChangeTime -= timeToDecrease;
                                                    if (userItemData.stateChangeTime < 0) {
                                                        userItemData.stateChangeTime = 0;
                                                        targetItemActor.itemData.curState = targetItemActor.itemData.statesCount;
                                                    }
                                                    API.addUserItemBoostedTime(userItemData.userItemId, timeToDecrease, "state", null);
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventVideoAdComplete(
                                                            adData.adID, "Build/Upgrade Boost", adData.adName, "video", adData.rewardType, adData.rewardValue);
                                                }
                                            }

                                            @Override
                                            public void canceledAction(String message) {
                                                // A cancelled ad shows the returned message as a
                                                // toast key for 4 seconds.
                                                Toast.showToastUsingKey(message, 4f);
                                            }
                                        });
                                    } else {
                                        Toast.showToastUsingKey("no_ads_available");
                                    }
                                }
                            });
                            }
                            return true;
                        }

                    };

                    button = addButton(CONTROLLER_BUILD_SPEED_UP, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_speedup"), control, listener);
                    break;
                case CONTROLLER_PRAY_FOR_TEMPLE:
                    imageFileName = "pray-icon";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // Runs the item's upgrade directly, with no confirmation step.
                            targetItemActor.upgradeItem();
                            return true;
                        }

                    };

                    button = addButton(CONTROLLER_PRAY_FOR_TEMPLE, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_pray"), control, listener);
                    break;
                case CONTROLLER_MAP_ITEM_SPEED_UP:
                    imageFileName = "uiSpeedup";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            // Hands the map item to its manager for a speed-up, then returns to
                            // the home menu.
                            MapItemDataManager.$().setMapItemSpeedUp((MapItemData) targetItemActor.itemData);
                            setDefaultControls();
                            return true;
                        }
                    };
                    button = addButton(CONTROLLER_MAP_ITEM_SPEED_UP, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_speedup"), control, listener);
                    break;
                case CONTROLLER_BREED:
                    imageFileName = "heart-icon";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);
                            ObjectMap<String, Object> mMap = new ObjectMap<String, Object>();
                            // The nest's user item id goes to the cross-breeding dialog under the
                            // key breeding_nest.
                            mMap.put("breeding_nest", targetItemActor.itemData.userItemId);
                            DialogManager.$().showDialogWithParams(DialogManager.DIALOG_CROSS_TYPE_BREEDING, mMap);

                            return true;
                        }

                    };

                    button = addButton(CONTROLLER_BREED, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_breed"), control, listener);
                    break;
                case CONTROLLER_EGG_HATCH_DIALOG:
                    // Takes its creature from the control and leaves targetItemActor unchanged;
                    // eggHatchTime is read once, when the button is built.
                    HabitatCreature creatureEgg = (HabitatCreature) control.getActionTarget();
                    final int eggHatchTime = creatureEgg.getCreatureData().ageChangeTimeSeconds;
                    listener = new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // An egg still counting down and not already sped up gets the speed-up
                            // dialog; any other egg opens the hatch dialog at once.
                            if (creatureEgg.getCreatureData().ageChangeTimeSeconds != 0 && creatureEgg.getCreatureData().eggHatchSpeedUp == false) {
                                if("2".equals("4")){
                                    final int featherToSpend = Utils.getSpeedUpMoney(creatureEgg.getCreatureData().ageChangeTimeSeconds);
                                    AvailableFundsSpendingManager.checkForFundAvailabilityNewLayout(eggHatchTime,"The infant will grow in ", AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend, true,
                                            new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                                @Override
                                                public void hasSufficientFunds() {
                                                    creatureEgg.getCreatureData().ageChangeTimeSeconds = 0;
                                                    EggHatchDialog eggHatchDialog = new EggHatchDialog(stage, creatureEgg);
                                                    SimpleScreen.uiStage.addActor(eggHatchDialog);

                                                    API.eggHatchSpeedUp(creatureEgg.getCreatureData().userBirdId, featherToSpend, new API.RequestObserver() {

                                                        @Override
                                                        public void onSuccess(JSONObject response) throws JSONException {
                                                            ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, featherToSpend, false);
                                                            IsoGame.$().crossPlatformManager.getNotificationSenderInstance().cancelKindergartenNotification();
                                                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(featherToSpend, "hatch",UserDataManager.$().userData.feather);
                                                        }

                                                        @Override
                                                        public void onError(String message, Exception e) {
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void hasNoSufficientFunds() {

                                                }

                                                @Override
                                                public void confirmDialogCancel() {

                                                }
                                            });
                                }else{

                                Utils.showSpeedUpDialog(creatureEgg.getCreatureData().ageChangeTimeSeconds, new Utils.SpeedUpActions() {

                                    @Override
                                    public void onUseDiamondsClick(final int featherToSpend) {
                                        LoadingManager.getInstance().hideLoading();
                                        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                            @Override
                                            public void hasSufficientFunds() {
                                                // Zeroes the age timer and opens the hatch dialog
                                                // before the server call; success records the
                                                // feather spend, cancels the nursery notification
                                                // and logs analytics, while an error is ignored.
                                                creatureEgg.getCreatureData().ageChangeTimeSeconds = 0;
                                                EggHatchDialog eggHatchDialog = new EggHatchDialog(stage, creatureEgg);
                                                SimpleScreen.uiStage.addActor(eggHatchDialog);

                                                API.eggHatchSpeedUp(creatureEgg.getCreatureData().userBirdId, featherToSpend, new API.RequestObserver() {

                                                    @Override
                                                    public void onSuccess(JSONObject response) throws JSONException {
                                                        ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, featherToSpend, false);
                                                        IsoGame.$().crossPlatformManager.getNotificationSenderInstance().cancelKindergartenNotification();
                                                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(featherToSpend, "hatch",UserDataManager.$().userData.feather);
                                                    }

                                                    @Override
                                                    public void onError(String message, Exception e) {
                                                    }
                                                });
                                            }

                                            @Override
                                            public void hasNoSufficientFunds() {

                                            }

                                            @Override
                                            public void confirmDialogCancel() {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onWatchVideoClick() {

                                        LoadingManager.getInstance().hideLoading();
                                        if (IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds()) {
                                            IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().show(new VideoAdCompletedAction() {
                                                @Override
                                                public void rewardAction(VideoAdData adData) {
                                                    CreatureData creatureData = creatureEgg.getCreatureData();
                                                    // Same rule as builds: the cut is subtracted and
                                                    // clamped at zero, e.g. 120 left and 600 cut gives
                                                    // 0. No state changes here; the button's progress
                                                    // logic in act reacts to the new time.
                                                    int timeToDecrease = adData.rewardCalcStrategy.calculateReward(adData, creatureData.ageChangeTimeSeconds);
                                                    if (timeToDecrease > 0) {
                                                        creatureData.ageChangeTimeSeconds -= timeToDecrease;
                                                        if (creatureData.ageChangeTimeSeconds < 0) {
                                                            creatureData.ageChangeTimeSeconds = 0;
                                                        }
                                                        API.addEggHatchBoostedTime(creatureData.userBirdId, timeToDecrease, null);
                                                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventVideoAdComplete(
                                                                adData.adID, "Egg Hatch Boost", adData.adName, "video", adData.rewardType, adData.rewardValue);
                                                    }
                                                }

                                                @Override
                                                public void canceledAction(String message) {
                                                    Toast.showToastUsingKey(message, 4f);
                                                }
                                            });
                                        } else {
                                            Toast.showToastUsingKey("no_ads_available");
                                        }

                                    }
                                });
                                }
                            } else {
                                EggHatchDialog eggHatchDialog = new EggHatchDialog(stage, creatureEgg);
                                SimpleScreen.uiStage.addActor(eggHatchDialog);
                            }


                            return true;
                        }

                    };

                    MenuButton button2 = addButton(CONTROLLER_EGG_HATCH_DIALOG, "hatch", i, LanguagesManager.getInstance().getString("controller_hatch"), control, listener);
                    // The bar appears only for eggs still counting and not sped up. Progress is
                    // eggPeriod minus seconds left: a 3600 period with 900 left shows 2700 of
                    // 3600.
                    if (creatureEgg.getCreatureData().ageChangeTimeSeconds != 0 && creatureEgg.getCreatureData().eggHatchSpeedUp == false) {
                        button2.showProgressBar();
                        int eggPeriod = creatureEgg.getCreatureData().eggPeriod;
                        button2.progressBar.setProgress((eggPeriod - creatureEgg.getCreatureData().ageChangeTimeSeconds), 0, eggPeriod);
                    }

                    break;

                case CONTROLLER_HABITAT_INFO:
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            // Returning false leaves the touch unclaimed; the dialog also receives
                            // habitatCreature, the creature of the last creature button this
                            // object built.
                            HabitatInfoDialog habitatInfoDialog = new HabitatInfoDialog(stage, targetItemActor, habitatCreature);
                            SimpleScreen.uiStage.addActor(habitatInfoDialog);

                            return false;
                        }

                    };

                    button = addButton(CONTROLLER_HABITAT_INFO, "uiInfo", i, "Info", control, listener);

                    break;

                case CONTROLLER_BREED_SPEED_UP:
                    targetItemActor = (ItemActor) control.getActionTarget();
                    final int breedSpeedUpTime=((BreedingNest)targetItemActor).getBreedData().remainBreedSeconds;
                    listener = new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();

                            if ("2".equals("4")) {
                                final int feather = Utils.getSpeedUpMoney(((BreedingNest) targetItemActor).getBreedData().remainBreedSeconds);
                                AvailableFundsSpendingManager.checkForFundAvailabilityNewLayout(breedSpeedUpTime, "The creatures will finish breeding in", AvailableFundsSpendingManager.FUND_TYPE_FEATHER, feather, true,
                                        new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                            @Override
                                            public void hasSufficientFunds() {
                                                ((BreedingNest) targetItemActor).getBreedData().remainBreedSeconds = 0;

                                                setDefaultControls();
                                                API.breedSpeedUp(((BreedingNest) targetItemActor).getBreedData().userItemId, feather, new API.RequestObserver() {

                                                    @Override
                                                    public void onSuccess(JSONObject response) throws JSONException {
                                                        ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, feather, false);
                                                        GameStage.roInstance.actionComplete(ActionListener.ACTION_BREED_SPEED_UP, null, "item_selected");
                                                        IsoGame.$().crossPlatformManager.getNotificationSenderInstance().cancelBreedCompletedNotification();
                                                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(feather, "breed",UserDataManager.$().userData.feather);
                                                    }

                                                    @Override
                                                    public void onError(String message, Exception e) {
                                                    }
                                                });

                                            }

                                            @Override
                                            public void hasNoSufficientFunds() {

                                            }

                                            @Override
                                            public void confirmDialogCancel() {

                                            }
                                        });
                            }else{
                            // Feathers zero remainBreedSeconds before the server call; success
                            // records the spend, fires ACTION_BREED_SPEED_UP, cancels the breed
                            // notification and logs analytics.
                            Utils.showSpeedUpDialog(((BreedingNest) targetItemActor).getBreedData().remainBreedSeconds, new Utils.SpeedUpActions() {

                                @Override
                                public void onUseDiamondsClick(final int featherToSpend) {
                                    LoadingManager.getInstance().hideLoading();
                                    AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                        @Override
                                        public void hasSufficientFunds() {
                                            ((BreedingNest) targetItemActor).getBreedData().remainBreedSeconds = 0;
                                            API.breedSpeedUp(((BreedingNest) targetItemActor).getBreedData().userItemId, featherToSpend, new API.RequestObserver() {

                                                @Override
                                                public void onSuccess(JSONObject response) throws JSONException {
                                                    ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, featherToSpend, false);
                                                    GameStage.roInstance.actionComplete(ActionListener.ACTION_BREED_SPEED_UP, null, "item_selected");
                                                    IsoGame.$().crossPlatformManager.getNotificationSenderInstance().cancelBreedCompletedNotification();
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(featherToSpend, "breed",UserDataManager.$().userData.feather);
                                                }

                                                @Override
                                                public void onError(String message, Exception e) {
                                                }
                                            });

                                        }

                                        @Override
                                        public void hasNoSufficientFunds() {

                                        }

                                        @Override
                                        public void confirmDialogCancel() {

                                        }
                                    });
                                }

                                @Override
                                public void onWatchVideoClick() {

                                    LoadingManager.getInstance().hideLoading();
                                    if (IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds()) {

                                        IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().show(new VideoAdCompletedAction() {
                                            @Override
                                            public void rewardAction(VideoAdData adData) {

                                                BreedData breedData = ((BreedingNest) targetItemActor).getBreedData();
                                                // Cut and clamped as for builds, e.g. 50 left and
                                                // 200 cut gives 0; the full cut is sent as breed
                                                // boost time.
                                                int timeToDecrease = adData.rewardCalcStrategy.calculateReward(adData, breedData.remainBreedSeconds);
                                                if (timeToDecrease > 0) {
                                                    breedData.remainBreedSeconds -= timeToDecrease;
                                                    if (breedData.remainBreedSeconds < 0) {
                                                        breedData.remainBreedSeconds = 0;
                                                    }
                                                    API.addBreedBoostedTime(breedData.userItemId, timeToDecrease, null);
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventVideoAdComplete(
                                                            adData.adID, "Breeding Boost", adData.adName, "video", adData.rewardType, adData.rewardValue);
                                                }
                                            }

                                            @Override
                                            public void canceledAction(String message) {
                                                Toast.showToastUsingKey(message, 4f);
                                            }
                                        });
                                    } else {
                                        Toast.showToastUsingKey("no_ads_available");
                                    }

                                }
                            });
                            }

                            return true;
                        }
                    };
                    button = addButton(CONTROLLER_BREED_SPEED_UP, "uiSpeedup", i, LanguagesManager.getInstance().getString("controller_speedup"), control, listener);
                    break;

                case CONTROLLER_FOOD_GROW_SPEED_UP:
                    targetItemActor = (ItemActor) control.getActionTarget();
                    final  int foodGrowTime = targetItemActor.itemData.foodGrowTime;
                    listener = new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            if("2".equals("4")){
                                final int feather = Utils.getSpeedUpMoney(targetItemActor.itemData.foodGrowTime);
                                final int foodGrowTime = targetItemActor.itemData.foodGrowTime;
                                AvailableFundsSpendingManager.checkForFundAvailabilityNewLayout(foodGrowTime,"This item will complete growing in ", AvailableFundsSpendingManager.FUND_TYPE_FEATHER, feather, true,
                                    new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                        @Override
                                        public void hasSufficientFunds() {

                                            targetItemActor.itemData.foodGrowTime = 0;
                                            setDefaultControls();

                                            API.foodHarvestSpeedUp(targetItemActor.itemData.userItemId, feather, new API.RequestObserver() {

                                                @Override
                                                public void onSuccess(JSONObject response) throws JSONException {
                                                    ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, feather, false);
                                                    GameStage.roInstance.actionComplete(ActionListener.ACTION_CROP_GROW_SPEED_UP, targetItemActor.itemData, "general");
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(feather, "food_grow",UserDataManager.$().userData.feather);
                                                }

                                                @Override
                                                public void onError(String message, Exception e) {

                                                }
                                            });

                                        }

                                        @Override
                                        public void hasNoSufficientFunds() {

                                        }

                                        @Override
                                        public void confirmDialogCancel() {

                                        }
                                    });
                            }else{
                            // Works on foodGrowTime: feathers zero it and tell the server, whose
                            // success fires ACTION_CROP_GROW_SPEED_UP for this item.
                            Utils.showSpeedUpDialog(targetItemActor.itemData.foodGrowTime, new Utils.SpeedUpActions() {

                                @Override
                                public void onUseDiamondsClick(final int featherToSpend) {
                                    LoadingManager.getInstance().hideLoading();
                                    AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend, new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                                        @Override
                                        public void hasSufficientFunds() {

                                            targetItemActor.itemData.foodGrowTime = 0;

                                            API.foodHarvestSpeedUp(targetItemActor.itemData.userItemId, featherToSpend, new API.RequestObserver() {

                                                @Override
                                                public void onSuccess(JSONObject response) throws JSONException {
                                                    ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, featherToSpend, false);
                                                    GameStage.roInstance.actionComplete(ActionListener.ACTION_CROP_GROW_SPEED_UP, targetItemActor.itemData, "general");
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(featherToSpend, "food_grow",UserDataManager.$().userData.feather);
                                                }

                                                @Override
                                                public void onError(String message, Exception e) {

                                                }
                                            });

                                        }

                                        @Override
                                        public void hasNoSufficientFunds() {

                                        }

                                        @Override
                                        public void confirmDialogCancel() {

                                        }
                                    });
                                }

                                @Override
                                public void onWatchVideoClick() {

                                    LoadingManager.getInstance().hideLoading();
                                    if (IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds()) {
                                        IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().show(new VideoAdCompletedAction() {
                                            @Override
                                            public void rewardAction(VideoAdData adData) {

                                                ItemData foodItemData = targetItemActor.itemData;
                                                // Cut and clamped the same way; the full cut is sent
                                                // as food boost time.
                                                int timeToDecrease = adData.rewardCalcStrategy.calculateReward(adData, foodItemData.foodGrowTime);
                                                if (timeToDecrease > 0) {
                                                    foodItemData.foodGrowTime -= timeToDecrease;
                                                    if (foodItemData.foodGrowTime < 0) {
                                                        foodItemData.foodGrowTime = 0;
                                                    }
                                                    API.addUserItemBoostedTime(foodItemData.userItemId, timeToDecrease, "food", null);
                                                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventVideoAdComplete(
                                                            adData.adID, "Food Grow Boost", adData.adName, "video", adData.rewardType, adData.rewardValue);
                                                }
                                            }

                                            @Override
                                            public void canceledAction(String message) {
                                                Toast.showToastUsingKey(message, 4f);
                                            }
                                        });
                                    } else {
                                        Toast.showToastUsingKey("no_ads_available");
                                    }

                                }
                            });
                            }
                            return true;
                        }
                    };
                    button = addButton(CONTROLLER_FOOD_GROW_SPEED_UP, "uiSpeedup", i, LanguagesManager.getInstance().getString("controller_speedup"), control, listener);
                    break;

                case CONTROLLER_UPGRADE_DONE:
                    imageFileName = "uiDone";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                            event.stop();
                            // Applies the upgrade, then releases the lock that upgrade mode holds
                            // and returns to the home menu.
                            targetItemActor.upgradeItem();
                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();

                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_UPGRADE_DONE, imageFileName, i, LanguagesManager.getInstance().getString("controller_done"), control, listener);
                    break;
                case CONTROLLER_UPGRADE_CANCEL:
                    imageFileName = "uiCancel";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    // The upgrade menu is built when upgrade mode starts, so this captures where
                    // the item stood before its upgrade preview.
                    targetItemActor.itemData.initialX = targetItemActor.itemData.x;
                    targetItemActor.itemData.initialY = targetItemActor.itemData.y;

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();

                            // restore the item as it was before entering upgrade mode
                            targetItemActor.itemData.x = targetItemActor.itemData.initialX;
                            targetItemActor.itemData.y = targetItemActor.itemData.initialY;
                            // Size comes back from initialWidth and initialHeight; the standing
                            // point is copied into a new Vector2 or cleared when none was saved,
                            // then walk states and the animation state are reset before the grid
                            // is updated.
                            targetItemActor.itemData.cellNumberX = targetItemActor.itemData.initialWidth;
                            targetItemActor.itemData.cellNumberY = targetItemActor.itemData.initialHeight;
                            if (targetItemActor.itemData.initialStandingPoint != null) {
                                targetItemActor.standingPoint1 = new Vector2(targetItemActor.itemData.initialStandingPoint.x, targetItemActor.itemData.initialStandingPoint.y);
                            } else {
                                targetItemActor.standingPoint1 = null;
                            }
                            targetItemActor.walk1 = targetItemActor.itemData.initialWalk1;
                            targetItemActor.walk2 = targetItemActor.itemData.initialWalk2;
                            targetItemActor.walk3 = targetItemActor.itemData.initialWalk3;
                            targetItemActor.walk4 = targetItemActor.itemData.initialWalk4;
                            targetItemActor.getItemAnimatedActor().setUpgradeState(targetItemActor.itemData.state);

                            targetItemActor.computeAvailableTile();
                            stage.gridContainer.addBuildingOnGrid(targetItemActor);
                            stage.gridContainer.removeHighlight(targetItemActor);
                            targetItemActor.setIsDragging(false);

                            currentControlGroupType = NO_CONTROLS;
                            setDefaultControls();
                            return true;
                        }

                    };
                    button = addButton(CONTROLLER_UPGRADE_CANCEL, imageFileName, i,
                            LanguagesManager.getInstance().getString("controller_cancel"), control, listener);
                    break;
                case CONTROLLER_ITEM_UPGRADE:
                    imageFileName = "uiUpgrade";
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();

                            // A disabled upgrade button stays touchable and explains itself: if
                            // its label still reads the plain upgrade text the food state blocked
                            // it, otherwise the player's level did.
                            if (getButtonByType(CONTROLLER_ITEM_UPGRADE).isDisabled()) {
                                if (getButtonByType(CONTROLLER_ITEM_UPGRADE).controllerNameLabel.getText().toString().equals(LanguagesManager.getInstance().getString("controller_upgrade"))) {
                                    Toast.showToastUsingKey("farm_upgrade_disable");
                                } else {
                                    Toast.showToast(LanguagesManager.getInstance().getString("upgrade_disable_by_level", targetItemActor.itemData.upgradeLevel));
                                }
                            } else {
                                // An enabled button puts the item into upgrade mode.
                                targetItemActor.setItemToUpgradeMode();
                            }
                            return true;
                        }
                    };
                    String textUpgr = LanguagesManager.getInstance().getString("controller_upgrade");
                    // Level check: player level 5 with upgradeLevel 8 disables the button and
                    // relabels it with the localized level word followed by 8.
                    boolean disable = UserDataManager.$().userData.level < targetItemActor.itemData.upgradeLevel;
                    if (disable) {
                        textUpgr = LanguagesManager.getInstance().getString("level") + " " + targetItemActor.itemData.upgradeLevel;
                    }
                    // Food items that pass the level check are also blocked while foodItemState is
                    // 2, or 1 with grow time left; state 1 with 0 seconds left may upgrade.
                    if (disable == false && targetItemActor.itemData.itemTypeString.equals(ItemData.TYPE_FOOD)) {
                        disable = ((targetItemActor.itemData.foodItemState == 2) || ((targetItemActor.itemData.foodItemState == 1) && (targetItemActor.itemData.foodGrowTime != 0)));
                    }
                    // Disabled buttons are only dimmed, not made untouchable, so the listener
                    // above can still show the reason.
                    button = addButton(CONTROLLER_ITEM_UPGRADE, imageFileName, i, textUpgr, control, listener, disable);
                    break;
                case CONTROLLER_SHOW_CREATURE_PROPERTIES:
                    HabitatCreature creature = (HabitatCreature) control.getActionTarget();
                    // Kept on the menu so info buttons built later can hand it to their dialog.
                    habitatCreature = creature;
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();

                            ArrayList<BreedData> breedDataList = GameStage.roInstance.currentCage.breedDataList;
                            BreedData breedData = null;
                            for (int k = 0; k < breedDataList.size(); k++) {
                                // Looks through the cage's breed records for one that names this
                                // creature as father or mother.
                                if (Integer.valueOf(creature.getCreatureData().userBirdId) == breedDataList.get(k).creatureFather || Integer.valueOf(creature.getCreatureData().userBirdId) == breedDataList.get(k).creatureMother) {
                                    breedData = breedDataList.get(k);
                                    break;
                                }
                            }

                            if (breedData == null) {
                                // Without a breed, an info dialog opens only when shop data is
                                // loaded and the creature's shop entry lists upgrades; otherwise
                                // nothing happens. With a breed, the view moves to centre on that
                                // breeding nest.
                                if (ShopDataManager.isInitialized && ShopDataManager.$().getCreatureById(creature.getCreatureData().birdId).creatureUpgradeList.size() != 0) {
                                    CreatureInfoDialog creatureInfoDialog = new CreatureInfoDialog("", GameScreen.uiStage.frismoSkin, creature, stage, null, null, null, false);
                                    SimpleScreen.uiStage.addActor(creatureInfoDialog);
                                }
                            } else {
                                BreedingNest breedObject = stage.getBreedingNestById(String.valueOf(breedData.userItemId));
                                stage.gridContainer.moveGridBuildingCenter(breedObject);
                            }

                            return true;
                        }
                    };
                    imageFileName = "";
                    // The icon is a file in a cache folder chosen by age, adult for adults and
                    // baby for teenagers and eggs, named by birdId with a .png ending.
                    if (creature.getCreatureData().age == CreatureData.ADULT) {
                        imageFileName = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/adult/";
                    } else if((creature.getCreatureData().age == CreatureData.TEENAGE)||(creature.getCreatureData().age == CreatureData.EGG)){
                        imageFileName = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/baby/";
                    }

                    imageFileName = imageFileName + creature.getCreatureData().birdId + ".png";
                    button = addButton(CONTROLLER_SHOW_CREATURE_PROPERTIES, imageFileName, i, StringHelper.slice(creature.getCreatureData().name, 9, "..."), control, listener);
                    boolean showTxtLevel = false;

                    ArrayList<BreedData> breedDataListt = GameStage.roInstance.currentCage.breedDataList;

                    // Creatures that appear in a breed record get a heart badge; the rest show
                    // their upgrade level.
                    for (int m = 0; m < breedDataListt.size(); m++) {
                        if (Integer.valueOf(creature.getCreatureData().userBirdId) == breedDataListt.get(m).creatureFather || Integer.valueOf(creature.getCreatureData().userBirdId) == breedDataListt.get(m).creatureMother) {
                            showTxtLevel = true;
                            break;
                        }
                    }
                    if (showTxtLevel == true)
                        button.showOnCreatureHeart();
                    else
                        button.showCreatureLevel(creature.getCreatureData().upgradeLevel);

                    addActor(button);
                    break;

                case CONTROLLER_SHOW_GOALS_DIALOG:

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                                 int button) {
                            event.stop();
                            // Checks the shop button's disabled flag, not its own; goals only
                            // appear in the home menu, which always includes a shop button.
                            if (getButtonByType(CONTROLLER_SHOP).isDisabled()) {
                                Toast.showToastUsingKey("not_loaded_yet");
                            } else {
                                GoalManager.$().showMissionsDialog();
                            }
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_SHOW_GOALS_DIALOG, "goal-icon", i,
                            LanguagesManager.getInstance().getString("controller_goals"), control, listener);
                    // Dimmed when built while shop data has not loaded, sharing the rule of the
                    // shop button.
                    if (ShopDataManager.isInitialized == false)
                        getButtonByType(CONTROLLER_SHOW_GOALS_DIALOG).disable(false);
                    break;

                case CONTROLLER_FARM_CONTRACTS:
                    final MenuButton btn;
                    imageFileName = SkinConstants.LAYOUT_FOOD;
                    targetItemActor = (ItemActor) control.getActionTarget();
                    listener = new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            GameStage.roInstance.gridContainer.setShowDefaultMenuWithReset(false);

                            // FarmContractDialog.$ may return null, and then nothing opens; the
                            // item's menu is refreshed either way.
                            FarmContractDialog farmContractDialog = FarmContractDialog.$(targetItemActor);
                            if (farmContractDialog != null)
                                farmContractDialog.show();
                            targetItemActor.refreshMenu();
                            return true;
                        }
                    };
                    // While a contract dialog is open or a request is pending, disable(true) dims
                    // the button and also blocks touches.
                    boolean contractLocked = ((FoodActor) targetItemActor).isContractDialogOpened || ((FoodActor) targetItemActor).isContractRequestSent;

                    btn = addButton(CONTROLLER_FARM_CONTRACTS, imageFileName, i, LanguagesManager.getInstance().getString("controller_food"), control, listener);
                    if (contractLocked) {
                        btn.disable(true);

                    }

                    break;
                case CONTROLLER_OPEN_GIFTBOX:
                    imageFileName = "gift-icon";
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            ((GiftActor) targetItemActor).setGiftDialog();
                            // After the gift dialog is set, the lock value is cleared and the menu
                            // returns to the own or friend-visit menu according to view mode.
                            currentControlGroupType = NO_CONTROLS;
                            if (Global.viewMode == Global.VIEW_MODE_USER) {
                                setDefaultControls();
                            } else {
                                setFriendVisitControls();
                            }
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_OPEN_GIFTBOX, imageFileName, i, LanguagesManager.getInstance().getString("controller_gifts"), control, listener);
                    break;
                case CONTROLLER_MAP_ITEM_INFO:
                    targetItemActor = (MapItemActor) control.getActionTarget();

                    listener = new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            HabitatInfoDialog habitatInfoDialog = new HabitatInfoDialog(stage, targetItemActor, habitatCreature);
                            SimpleScreen.uiStage.addActor(habitatInfoDialog);
                            return false;
                        }
                    };

                    button = addButton(CONTROLLER_MAP_ITEM_INFO, "uiInfo", i, "Info", control, listener);
                    break;
                case CONTROLLER_BY_WORLD_TYPE:
                    // Localized names and icon names for the four world types, keyed by the cage's
                    // world type.
                    HashMap<String, String> worldTypeRes = new HashMap<String, String>();
                    worldTypeRes.put(CageData.WORLD_TYPE_EARTH, LanguagesManager.getInstance().getString("controller_earth"));
                    worldTypeRes.put(CageData.WORLD_TYPE_HADES, LanguagesManager.getInstance().getString("controller_hades"));
                    worldTypeRes.put(CageData.WORLD_TYPE_WATER, LanguagesManager.getInstance().getString("controller_water"));
                    worldTypeRes.put(CageData.WORLD_TYPE_OLYMP, LanguagesManager.getInstance().getString("controller_olymp"));
                    HashMap<String, String> worldTypeIcons = new HashMap<String, String>();
                    worldTypeIcons.put(CageData.WORLD_TYPE_EARTH, "earth-icon");
                    worldTypeIcons.put(CageData.WORLD_TYPE_HADES, "hades-icon");
                    worldTypeIcons.put(CageData.WORLD_TYPE_WATER, "water");
                    worldTypeIcons.put(CageData.WORLD_TYPE_OLYMP, "olymp-icon");
                    // The target of this control is a cage record, not an actor.
                    final CageData cageData = (CageData) control.getActionTarget();
                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Own mode loads the chosen cage and plays the music of that world;
                            // friend mode loads that cage of the friend being visited.
                            if (Global.viewMode == Global.VIEW_MODE_USER) {
                                GameScreen.roInstance.setCage(null, cageData.userCageId);
                                stage.setThemeMusic(UserDataManager.$().getUserCurCage().worldType);
                            } else {
                                GameScreen.roInstance.setCage(UserDataManager.$().userData.currentFriend, cageData.userCageId);
                            }

                            return true;
                        }
                    };

                    // Stored under type CONTROLLER_HOME with the icon and label of the cage's
                    // world.
                    button = addButton(CONTROLLER_HOME, worldTypeIcons.get(cageData.worldType), i, worldTypeRes.get(cageData.worldType), control, listener);
                    break;
                case CONTROLLER_RACING:
                    targetItemActor = (ItemActor) control.getActionTarget();

                    listener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            event.stop();
                            // Until the preference reports the tutorial as opened, the tutorial
                            // dialog is shown instead of the racing dialog.
                            if (!PreferenceManager.$().isRacingTuttorialDialogOpened()) {
                                RacingTutorialDialog racingTutorialDialog = new RacingTutorialDialog(GameScreen.uiStage.frismoSkin);
                                racingTutorialDialog.show(GameScreen.uiStage);
                            } else {
                                RacingDialog racingCreaturesDialog = RacingDialog.$();
                                racingCreaturesDialog.show();
                            }
                            return true;
                        }
                    };

                    button = addButton(CONTROLLER_RACING, "racingIcon", i, LanguagesManager.getInstance().getString("controller_race"), control, listener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the loading overlay and takes the unplaced bought item off the stage.
     */
    private void cancelPendingBuy(final ItemActor actor) {
        LoadingManager.getInstance().hideLoading();
        // Queued so the stage change runs on the rendering thread, since this is called from the
        // buy response callback.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                stage.gridContainer.removeBuildingWithoutGrid(actor);
            }
        });
    }

    private MenuButton addButton(int type, String iconName, int position, String controllerName,
                                 ActionData control, InputListener listener) {
        return addButton(type, iconName, position, controllerName, control, listener, false);
    }

    /**
     * Adds the button as the next child, so child order follows list order; with disable true it
     * is dimmed but left touchable.
     */
    private MenuButton addButton(int type, String iconName, int position, String controllerName,
                                 ActionData control, InputListener listener, boolean disable) {
        MenuButton btn;

        btn = new MenuButton(type, iconName, position, controllerName, control, listener);
        addActor(btn);

        if (disable) {
            btn.disable(false);
        }

        return btn;
    }

    public boolean getIsDefaultControls() {
        return isDefaultControls;
    }

    /**
     * Home menu: shop, friends, goals when the goal manager is initialized and enabled, then one
     * world button per cage other than the current one. Example: cages with index 0, 1 and 2 and
     * curCage 1 give shop, friends, goals, world 0 and world 2 at positions 0 to 4 from the right.
     */
    public void setDefaultControls() {
        isDefaultControls = true;
        activeItemActor = null;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_SHOP);
        controlsList.add(newActionData);

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_FRIENDS);
        controlsList.add(newActionData);

        if(!GoalManager.$().isDisabled && GoalManager.$().isInitialized){
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_SHOW_GOALS_DIALOG);
            controlsList.add(newActionData);
        }

        for (int i = 0; i < UserDataManager.$().userData.cages.size(); i++) {

            if (UserDataManager.$().userData.curCage != UserDataManager.$().userData.cages.get(i).index) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_BY_WORLD_TYPE);
                newActionData.actionTarget = UserDataManager.$().userData.cages.get(i);
                controlsList.add(newActionData);
            }

        }

        // Refused while a buy or reposition menu holds the lock, which is why those listeners
        // reset the type first; the building highlight is cleared either way.
        addControls(controlsList, DEFAULT_CONTROLS, null);
        GameStage.roInstance.removeHighlightFromBuilding();
    }

    /**
     * Friend-visit menu: home, friends, then a world button for each of the friend's cages except
     * the one at curFriendCageIndex. No cage buttons are added when the friend or its cage list is
     * null.
     */
    public void setFriendVisitControls() {
        isDefaultControls = true;
        activeItemActor = null;
        List<ActionData> controlsList = new ArrayList<ActionData>();

        ActionData newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_HOME);
        controlsList.add(newActionData);

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_FRIENDS);
        controlsList.add(newActionData);

        if (UserDataManager.$().userData.currentFriend != null && UserDataManager.$().userData.currentFriend.cages != null) {
            for (int i = 0; i < UserDataManager.$().userData.currentFriend.cages.size(); i++) {

                if (UserDataManager.$().userData.curFriendCageIndex != UserDataManager.$().userData.currentFriend.cages.get(i).index) {
                    newActionData = new ActionData();
                    newActionData.setId(MenuGroup.CONTROLLER_BY_WORLD_TYPE);
                    newActionData.actionTarget = UserDataManager.$().userData.currentFriend.cages.get(i);
                    controlsList.add(newActionData);
                }

            }
        }

        addControls(controlsList, FRIEND_VISIT_CONTROLS, null);
        GameStage.roInstance.removeHighlightFromBuilding();
    }

    /**
     * Done and Cancel for an item being placed; BUY_ITEM_CONTROLS then locks the menu until one of
     * them resets the type.
     */
    public void setBuyItemControls(ItemActor targetItemActor) {
        isDefaultControls = false;
        activeItemActor = targetItemActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData;

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_DONE_BUY);
        newActionData.actionTarget = targetItemActor;
        controlsList.add(newActionData);

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_CANCEL_BUY);
        newActionData.actionTarget = targetItemActor;
        controlsList.add(newActionData);

        addControls(controlsList, BUY_ITEM_CONTROLS, targetItemActor.itemData);
    }

    /**
     * Only a cancel button while the player picks a habitat for a new creature.
     */
    public void setHabitatControls() {
        isDefaultControls = false;
        activeItemActor = null;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData;

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_CANCEL_CREATURE_BUY);
        controlsList.add(newActionData);
        addControls(controlsList, BUY_HABITAT_CREATURE_CONTROLS, null);
    }

    /**
     * Move in own mode, info, then at most one action: breed for an empty nest past state 0;
     * otherwise breed speed-up while breeding time remains; otherwise build speed-up while the
     * nest is not built.
     */
    public void setBreedingNestPropertiesControls(BreedingNest breedingNestItem) {
        isDefaultControls = false;
        activeItemActor = breedingNestItem;

        List<ActionData> controlsList = new ArrayList<ActionData>();

        ActionData newActionData;

        if (Global.viewMode == Global.VIEW_MODE_USER) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_ITEM_MOVE);
            newActionData.actionTarget = breedingNestItem;
            controlsList.add(newActionData);
        }

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_HABITAT_INFO);
        newActionData.actionTarget = breedingNestItem;
        controlsList.add(newActionData);


        if (Global.viewMode == Global.VIEW_MODE_USER) {
            if ((breedingNestItem.getBreedCreatures().size() == 0) && breedingNestItem.itemData.state != 0) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_BREED);
                newActionData.actionTarget = breedingNestItem;
                controlsList.add(newActionData);

            } else if ((breedingNestItem.getBreedData() != null) && breedingNestItem.getBreedData().remainBreedSeconds > 0) {

                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_BREED_SPEED_UP);
                newActionData.actionTarget = breedingNestItem;
                controlsList.add(newActionData);

            } else if (!breedingNestItem.isBuilt()) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
                newActionData.actionTarget = breedingNestItem;
                controlsList.add(newActionData);
            }
        }

        addControls(controlsList, ITEM_PROPERTIES_CONTROLS, breedingNestItem.itemData);
    }

    /**
     * Move and upgrade in own mode, info, one hatch button per nursery creature, then build
     * speed-up while the nursery is not built.
     */
    public void setNurseryPropertiesControls(NurseryActor nurseryActor) {
        isDefaultControls = false;
        activeItemActor = nurseryActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData = new ActionData();

        if (Global.viewMode == Global.VIEW_MODE_USER) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_ITEM_MOVE);
            newActionData.actionTarget = nurseryActor;
            controlsList.add(newActionData);
        }

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_HABITAT_INFO);
        newActionData.actionTarget = nurseryActor;
        controlsList.add(newActionData);

        if (Global.viewMode == Global.VIEW_MODE_USER) {

            // Upgrade is offered when the current state is complete and a next state exists: with
            // 3 shop states, state 1 qualifies since 2 < 3, while state 2 does not.
            ArrayList<ItemStateData> itemStatesList = ShopDataManager.$().getShopItemStatesById(nurseryActor.itemData.itemId);
            if (nurseryActor.isStateComplete() && (itemStatesList != null) && (itemStatesList.size() > 0) && (nurseryActor.itemData.state + 1 < itemStatesList.size())) {
                newActionData = new ActionData();
                newActionData.actionTarget = nurseryActor;
                newActionData.setId(MenuGroup.CONTROLLER_ITEM_UPGRADE);
                controlsList.add(newActionData);
            }

            for (int i = 0; i < nurseryActor.getNurseryCreatures().size(); i++) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_EGG_HATCH_DIALOG);
                newActionData.actionTarget = nurseryActor.getNurseryCreatures().get(i);
                controlsList.add(newActionData);
            }

            if (!nurseryActor.isBuilt()) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
                newActionData.actionTarget = nurseryActor;
                controlsList.add(newActionData);
            }
        }

        addControls(controlsList, ITEM_PROPERTIES_CONTROLS, nurseryActor.itemData);
    }

    /**
     * Assembles an item's menu in a fixed order, so button positions stay stable: sell, move,
     * upgrade, info, collect, build speed-up, creatures, add creature, food actions, gift, racing,
     * clan. Most entries apply only in own view mode.
     */
    public void setItemPropertiesControls(ItemActor itemActor) {
        isDefaultControls = false;
        activeItemActor = itemActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();

        if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
            SoundManager.$().playSound("habitat", false);
        }

        ActionData newActionData = new ActionData();

        if (Global.viewMode == Global.VIEW_MODE_USER) {

            // Items in state 0, shrines and chat buildings get no sell button.
            if (itemActor.itemData.state != 0 && !itemActor.itemData.itemTypeString.equals(ItemData.TYPE_SHRINE)
                    && !itemActor.itemData.itemTypeString.equals(ItemData.TYPE_CHAT)) {
                newActionData.setId(MenuGroup.CONTROLLER_SELL_ITEM);
                newActionData.actionTarget = itemActor;
                controlsList.add(newActionData);
            }

            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_ITEM_MOVE);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);

            ArrayList<ItemStateData> itemStatesList = ShopDataManager.$().getShopItemStatesById(itemActor.itemData.itemId);
            if (itemActor.isStateComplete() && (itemStatesList != null) && (itemStatesList.size() > 0) && (itemActor.itemData.state + 1 < itemStatesList.size())) {
                newActionData = new ActionData();
                newActionData.actionTarget = itemActor;
                newActionData.setId(MenuGroup.CONTROLLER_ITEM_UPGRADE);
                controlsList.add(newActionData);
            }

        }
        // Decorations get no info button in either mode.
        if (!itemActor.itemData.itemTypeString.equals(ItemData.TYPE_DECORATION)) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_HABITAT_INFO);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        // Owned habitats past state 0 get a collect button whose label shows the stored coins.
        if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT) && (Global.viewMode == Global.VIEW_MODE_USER) && (itemActor.itemData.state != 0)) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_COLLECTED_COINS);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        if ((Global.viewMode == Global.VIEW_MODE_USER) && !itemActor.itemData.itemTypeString.equals(ItemData.TYPE_DECORATION) && !itemActor.isBuilt()) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_BUILD_SPEED_UP);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_HABITAT)) {
            ArrayList<HabitatCreature> creaturesList = ((HabitatActor) itemActor).getHabitatCreatureList();
            for (int i = 0; i < creaturesList.size(); i++) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_SHOW_CREATURE_PROPERTIES);
                newActionData.actionTarget = creaturesList.get(i);
                controlsList.add(newActionData);
            }

            // Add-creature appears while the habitat has room, e.g. 3 creatures with a limit of 4.
            if (Global.viewMode == Global.VIEW_MODE_USER && itemActor.itemData.state != 0 && creaturesList.size() < itemActor.itemData.creatureLimit) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_ITEM_ADD_HABITAT_CREATURE);
                newActionData.actionTarget = itemActor;
                controlsList.add(newActionData);
            }
        }

        if ((Global.viewMode == Global.VIEW_MODE_USER) && itemActor.itemData.itemTypeString.equals(ItemData.TYPE_FOOD)) {
            // Food items: grow speed-up while in state 1 with time left; farm contracts once
            // built, in state 0, with the state-change experience claimed.
            if (itemActor.itemData.foodItemState == 1 && itemActor.itemData.foodGrowTime != 0) {
                newActionData = new ActionData();
                newActionData.setId(MenuGroup.CONTROLLER_FOOD_GROW_SPEED_UP);
                newActionData.actionTarget = itemActor;
                controlsList.add(newActionData);

            }

            if (itemActor.itemData.foodItemState == 0 && itemActor.isBuilt()) {
                if (itemActor.itemData.isStateChangeExpClaimed) {
                    newActionData = new ActionData();
                    newActionData.setId(MenuGroup.CONTROLLER_FARM_CONTRACTS);
                    newActionData.actionTarget = itemActor;
                    controlsList.add(newActionData);
                }
            }
        }

        // Gift boxes appear in both modes once built; racing and clan below are own mode only.
        if (itemActor.itemData.itemTypeString.equals(ItemData.TYPE_COLLECT) && itemActor.isBuilt()) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_OPEN_GIFTBOX);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        if ((Global.viewMode == Global.VIEW_MODE_USER) && itemActor.itemData.itemTypeString.equals(ItemData.TYPE_RACING) && itemActor.isBuilt()) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_RACING);
            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        if ((Global.viewMode == Global.VIEW_MODE_USER) && itemActor.itemData.itemTypeString.equals(ItemData.TYPE_CHAT) && itemActor.isBuilt()) {
            newActionData = new ActionData();
            newActionData.setId(MenuGroup.CONTROLLER_CLAN);
            // The clan control carries no target; its listener does not use one.
            controlsList.add(newActionData);
        }

        addControls(controlsList, ITEM_PROPERTIES_CONTROLS, itemActor.itemData);

        // In friend mode a decoration gets none of the options limited to own mode or to
        // non-decoration items, so the friend-visit menu replaces it; its type differs from
        // ITEM_PROPERTIES_CONTROLS, so the switch is allowed.
        if (Global.viewMode == Global.VIEW_MODE_FRIEND && itemActor.itemData.itemTypeString.equals(ItemData.TYPE_DECORATION)) {
            setFriendVisitControls();
        }

    }

    /**
     * Done and Cancel while moving an item; ITEM_REPOSITION_CONTROLS locks out other menus until
     * either button resets the type.
     */
    public void setItemRepositionControls(ItemActor itemActor) {
        isDefaultControls = false;
        activeItemActor = itemActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData;

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_ITEM_REPOSITION_DONE);
        newActionData.actionTarget = itemActor;
        controlsList.add(newActionData);

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_ITEM_REPOSITION_CANCEL);
        newActionData.actionTarget = itemActor;
        controlsList.add(newActionData);

        addControls(controlsList, ITEM_REPOSITION_CONTROLS, null);
    }

    /**
     * Upgrade mode reuses ITEM_REPOSITION_CONTROLS as its type, so the same lock holds until Done
     * or Cancel.
     */
    public void setUpgradeModeControls(ItemActor itemActor) {
        isDefaultControls = false;
        activeItemActor = itemActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData;

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_UPGRADE_DONE);
        newActionData.actionTarget = itemActor;
        controlsList.add(newActionData);

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_UPGRADE_CANCEL);
        newActionData.actionTarget = itemActor;
        controlsList.add(newActionData);

        addControls(controlsList, ITEM_REPOSITION_CONTROLS, null);
    }

    /**
     * In own mode one action is added, remove when removeDate is empty and speed-up otherwise; the
     * info button is added in both modes.
     */
    public void setMapItemControls(ItemActor itemActor) {
        isDefaultControls = false;
        activeItemActor = itemActor;
        List<ActionData> controlsList = new ArrayList<ActionData>();
        ActionData newActionData = new ActionData();
        if (Global.viewMode == Global.VIEW_MODE_USER) {
            if (((MapItemData) itemActor.itemData).removeDate.equals("")) {
                newActionData.setId(MenuGroup.CONTROLLER_MAP_ITEM_REMOVE);
            } else {
                newActionData.setId(MenuGroup.CONTROLLER_MAP_ITEM_SPEED_UP);
            }

            newActionData.actionTarget = itemActor;
            controlsList.add(newActionData);
        }

        newActionData = new ActionData();
        newActionData.setId(MenuGroup.CONTROLLER_MAP_ITEM_INFO);
        newActionData.actionTarget = itemActor;
        controlsList.add(newActionData);

        addControls(controlsList, MAP_ITEM_CONTROLS, itemActor.itemData);
    }


    public String getCreatureName() {
        return creatureName;
    }

    public void setCreatureName(String creatureName) {

        this.creatureName = creatureName;
    }

    /**
     * @return the targetItemActor
     */
    public ItemActor getTargetItemActor() {
        return targetItemActor;
    }

    /**
     * Inner class that reads the outer menu's dsf, stage, child list and targetItemActor. Each
     * button is a skin Button with a centred icon, optional badges and labels, and a name label
     * below it, positioned by its index in the list.
     */
    public class MenuButton extends Group {

        /**
         * Base size is 9% of the UI stage width before the constructor scales it, e.g. 1000 wide
         * gives 90.
         */
        public float MENU_BUTTON_WIDTH = (SimpleScreen.uiStage.getWidth() * 0.09f);
        public float MENU_BUTTON_HEIGHT = (SimpleScreen.uiStage.getWidth() * 0.09f);
        public static final float TWEEN_TIME = 0.24f;
        public static final float TWEEN_DELAY = 0.04f;

        /**
         * Holds -1 until the constructor sets it; getButtonByType skips that value.
         */
        private int type = -1;
        private Button button;
        /**
         * Slide distance set by show and reused by hide, so hiding a button that was never shown
         * moves it by zero.
         */
        public float OFFSET;
        private Image image;
        /**
         * Integer spacing scaled in the constructor: margin separates buttons and lifts them off
         * the bottom edge, padding is the icon's inset.
         */
        private int margin = 8;
        private int padding = 38;
        private Label controllerNameLabel;
        private boolean isDisabled = false;
        private String imageUrl = "";

        private ProgressBarActor progressBar = null;
        /**
         * Seconds accumulated since the egg progress bar was last updated.
         */
        private float deltaSum = 0.0f;
        private ActionData control;
        private Label claimableCoinsAmount;
        private Label controllerGiftCountLabel;
        private Label creatureLevelLabel;
        /**
         * The smaller of the width and height ratios of the UI stage to Global.SIZE, so buttons
         * fit the tighter dimension.
         */
        float adjustment = Math.min(SimpleScreen.uiStage.getWidth() / Global.SIZE[1], SimpleScreen.uiStage.getHeight() / Global.SIZE[0]);

        public MenuButton(final int type, String imageFileName, int position,
                          String controllerName, final ActionData control, InputListener listener) {
            button = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_MENU), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_MENU_PRESSED));
            addActor(button);
            this.type = type;
            this.control = control;
            // Width and height are each multiplied by dsf, adjustment and Utils.ratioCoefGDX.
            MENU_BUTTON_HEIGHT *= dsf * adjustment * Utils.ratioCoefGDX;
            MENU_BUTTON_WIDTH *= dsf * adjustment * Utils.ratioCoefGDX;

            // Compound assignment on an int truncates: with dsf 1.5 and adjustment 0.8, padding 38
            // becomes 45 (from 45.6) and margin 8 becomes 9 (from 9.6).
            padding *= dsf * (adjustment);

            margin *= dsf * (adjustment);

            button.setWidth(MENU_BUTTON_WIDTH);
            button.setHeight(MENU_BUTTON_HEIGHT);

            setWidth(MENU_BUTTON_WIDTH);
            setHeight(MENU_BUTTON_HEIGHT);
            // Right-aligned by position: x = stage width - (width + margin) * (position + 1). With
            // 1000, 90 and 8, position 0 sits at 902 and position 1 at 804.
            setX(SimpleScreen.uiStage.getWidth() - ((getWidth() + margin) + (getWidth() + margin) * position));
            setY(margin);

            // Creature buttons load their icon as a texture from a file path; every other button
            // uses a named skin drawable.
            if (this.type == CONTROLLER_SHOW_CREATURE_PROPERTIES) {
                imageUrl = imageFileName;
                addImage(new Image(AssetsManager.$().getTexture(imageUrl)));
            } else {
                addImage(new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(imageFileName)));
            }

            addImage(image);

            if (this.type == CONTROLLER_COLLECTED_COINS) {
                // The coin label text is only a placeholder; act replaces it every frame.
                claimableCoinsAmount = new Label("coins", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("gold")));
                addActor(claimableCoinsAmount);
                claimableCoinsAmount.setAlignment(Align.center);
                claimableCoinsAmount.setX((getWidth() / 2) - (claimableCoinsAmount.getWidth() / 2));

                claimableCoinsAmount.setY(getHeight() / 2 - 2);
                claimableCoinsAmount.setFontScale(0.7f);
            }

            if (this.type == CONTROLLER_OPEN_GIFTBOX) {
                ItemActor targetItemActor = (ItemActor) control.getActionTarget();
                String userItemId = targetItemActor.itemData.userItemId;

                controllerGiftCountLabel = new Label("coins", new Label.LabelStyle(
                        SimpleScreen.getOutlineOriginal(), Color.WHITE));
                controllerGiftCountLabel.setFontScale(0.7f);
                // Friend mode says whether a gift can be put; own mode shows the count of gifts
                // stored for this item's user id, or No Gifts when there are none.
                if (Global.viewMode == Global.VIEW_MODE_FRIEND) {
                    GiftActor giftActor = (GiftActor) control.getActionTarget();
                    if (giftActor.checkIfUserCanPutAGift()) {
                        controllerGiftCountLabel.setText("Put Gift");
                    } else {
                        controllerGiftCountLabel.setText("Not now");
                    }
                } else {

                    // giftsList is looked up by the item's user id parsed as an integer.
                    if (UserDataManager.$().userData.giftsList.get(Integer.parseInt(userItemId)) != null && UserDataManager.$().userData.giftsList.get(Integer.parseInt(userItemId)).size() > 0) {
                        controllerGiftCountLabel.setText(UserDataManager.$().userData.giftsList.get(Integer.parseInt(userItemId)).size() + "");
                    } else {
                        controllerGiftCountLabel.setText("No Gifts");
                    }

                }
                addActor(controllerGiftCountLabel);
                controllerGiftCountLabel.setAlignment(Align.center);
                controllerGiftCountLabel.setX((getWidth() / 2) - (controllerGiftCountLabel.getWidth() / 2));
                controllerGiftCountLabel.setY(getHeight() / 2 - 1);
            }

            if (controllerName != null) {

                controllerNameLabel = new Label("coins", new Label.LabelStyle(
                        SimpleScreen.getOutlineOriginal(), Color.WHITE));
                // Devices with a diagonal over 6.8 get the smaller 0.5 font scale.
                if (Global.DEVICE_DIAGONAL > 6.8f) {
                    controllerNameLabel.setFontScale(0.5f);
                } else {
                    controllerNameLabel.setFontScale(0.7f);
                }

                controllerNameLabel.setText(controllerName);
                addActor(controllerNameLabel);
                controllerNameLabel.setAlignment(Align.center);
                controllerNameLabel.setX((getWidth() / 2) - (controllerNameLabel.getWidth() / 2));
                // A negative y puts the name just below the button.
                controllerNameLabel.setY(-8f * dsf * adjustment);
            }

            if (listener != null) {
                addListener(listener);
            }
        }

        /**
         * Jumps half a slot right and one slot down, then tweens back. Duration is (0.24 + 0.04 *
         * (children - z)) / 2 and delay z * 0.04. With 4 children, z 0 takes 0.2 s with no delay
         * and z 3 takes 0.14 s after 0.12 s.
         */
        private void show() {
            OFFSET = getHeight() + margin;
            moveBy(OFFSET / 2, -OFFSET);
            // tween type 1: relative move
            Timeline.createParallel()
                    .push(Tween
                            .to(this, ActorAccessor.XY, (TWEEN_TIME + TWEEN_DELAY
                                    * (MenuGroup.this.getChildren().size - getZIndex())) / 2)
                            .targetRelative(-OFFSET / 2, OFFSET).ease(Sine.OUT))
                    .delay(getZIndex() * TWEEN_DELAY).start(IsoGame.$().tweenManager);
        }

        /**
         * Moves down and right by the stored offset in 0.12 s, with no stagger.
         */
        private void hide() {
            Timeline.createParallel()
                    .push(Tween.to(this, ActorAccessor.XY, 0.12f)
                            .targetRelative(OFFSET / 2, -OFFSET).ease(Sine.IN))
                    .start(IsoGame.$().tweenManager);
        }

        /**
         * The bar sits inside the top of the button, inset by 7 and 15 scaled units; its progress
         * is set by the caller and refreshed in act.
         */
        public void showProgressBar() {
            progressBar = new ProgressBarActor(stage, "progressbar-small", false);
            progressBar.setX(7.0f * dsf);
            progressBar.setY(MENU_BUTTON_HEIGHT - progressBar.getHeight() - 20f * dsf);
            progressBar.setWidth(MENU_BUTTON_WIDTH - 15f * dsf);

            addActor(progressBar);
        }

        public void removeProgressBar() {
            if (progressBar != null) {
                progressBar.remove();
                progressBar = null;
            }
        }

        /**
         * Level badge: a 35 by 25 scaled group with a rounded background and the level text,
         * anchored to the button's top-right corner.
         */
        public void showCreatureLevel(int level) {
            Group levelCont = new Group();
            Image img = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("progressbar-round-bg"));
            creatureLevelLabel = new Label("-", new Label.LabelStyle(
                    SimpleScreen.getNormalOriginal(), Color.WHITE));
            creatureLevelLabel.setText("" + level);
            creatureLevelLabel.setFontScale(0.6f);
            levelCont.setSize(35f * dsf, 25f * dsf);
            Container levelTable = new Container(creatureLevelLabel);
            levelTable.setFillParent(true);
            levelTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable("progressbar-round-bg"));
            levelCont.addActor(levelTable);
            addActor(levelCont);
            ActorPositioningUtil.adjustPositionAndSize(img, true);
            ActorPositioningUtil.adjustPositionAndSize(creatureLevelLabel, true);
            levelCont.setPosition(MENU_BUTTON_WIDTH, MENU_BUTTON_HEIGHT, Align.topRight);
        }

        /**
         * A 35 by 35 heart at the top-right corner, shown instead of the level for creatures that
         * appear in a breed record.
         */
        public void showOnCreatureHeart() {
            Group heartCont = new Group();
            Image img = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("heart-icon"));
            img.setSize(35f * dsf, 35f * dsf);
            heartCont.addActor(img);
            heartCont.setX(MENU_BUTTON_WIDTH - img.getWidth());
            heartCont.setY(MENU_BUTTON_HEIGHT - img.getHeight());

            addActor(heartCont);
        }

        @Override
        public void act(float delta) {

            // Coins: refreshed every frame from the shared targetItemActor; 10000 and above are
            // shown in thousands by integer division, so 12345 shows 12K and 9999 stays 9999.
            if (type == CONTROLLER_COLLECTED_COINS) {
                if (claimableCoinsAmount != null) {

                    String coinAmount = String.valueOf(targetItemActor.getCollectedCoinAmountInteger());
                    if (targetItemActor.getCollectedCoinAmountInteger() >= 10000) {
                        coinAmount = targetItemActor.getCollectedCoinAmountInteger() / 1000 + "K";
                    }

                    claimableCoinsAmount.setText(coinAmount);
                }
            } else if (type == CONTROLLER_EGG_HATCH_DIALOG && progressBar != null) {

                // Eggs: once at least a second has built up, a bar showing the full eggPeriod is
                // removed and the timer zeroed; otherwise the bar is set to the elapsed time and
                // the counter reset.
                deltaSum += delta;
                if (deltaSum >= 1) {
                    HabitatCreature creature = (HabitatCreature) control.getActionTarget();

                    if (progressBar.getProgress() == creature.getCreatureData().eggPeriod) {
                        removeProgressBar();
                        creature.getCreatureData().ageChangeTimeSeconds = 0;
                    } else {
                        progressBar.setProgress(creature.getCreatureData().eggPeriod - creature.getCreatureData().ageChangeTimeSeconds, 0, creature.getCreatureData().eggPeriod);
                        deltaSum = 0;
                    }
                }
            }

            // Group.act keeps child actors and their actions updating.
            super.act(delta);
        }

        /**
         * Sizes the icon to the button minus padding, centres it, and makes it ignore touches so
         * taps reach the button's listener.
         */
        public void addImage(Image image) {
            this.image = image;
            image.setSize(MENU_BUTTON_WIDTH - padding, MENU_BUTTON_HEIGHT - padding);
            image.setX((getWidth() / 2) - (image.getWidth() / 2));
            image.setY((getHeight() / 2) - (image.getHeight() / 2));
            image.setTouchable(Touchable.disabled);
            addActor(image);
        }

        /**
         * Halves opacity; with touchDisable true touches are blocked as well, with false the
         * listener still runs and can read isDisabled.
         */
        public void disable(boolean touchDisable) {
            getColor().a = 0.5f;
            if (touchDisable) {
                setTouchable(Touchable.disabled);

            }
            isDisabled = true;
        }

        /**
         * Restores full opacity, touches and the flag set by disable.
         */
        public void enable() {
            getColor().a = 1f;
            setTouchable(Touchable.enabled);
            isDisabled = false;
        }

        public boolean isDisabled() {
            return isDisabled;
        }

        /**
         * Background task that fetches a creature icon for the button passed to it, using that
         * button's imageUrl.
         */
        class CreaturePropertiesIconDownloader extends AsyncTask<MenuButton, File> {
            MenuButton menuButton;

            @Override
            protected File doInBackground(MenuButton... params) {
                menuButton = params[0];
                File imgFile = null;
                try {
                    // The cache path is the icon folder plus the file name with its parent
                    // directory. The file is downloaded only if it does not already exist, and any
                    // exception yields a null result.
                    String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/" + Utils.getFileNameWithParentDir(menuButton.imageUrl);

                    imgFile = DataLoader.downloadIfNotExist(menuButton.imageUrl, fileRelativePath, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return imgFile;
            }

            @Override
            protected void onPostExecute(final File result) {
                if (result != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

        }
    }

}
