/*
 * Applies changes to the player's coins, feathers, experience, food and config-named extra
 * currency for a numbered action type, then refreshes the HUD and saves user data. The
 * six-argument doAction works out signed deltas from an action-specific payload, adds them
 * straight onto the shared UserData, adds most of them to the public sending counters, and checks
 * the new experience against the configured leveling table. With popups on, floating messages fly
 * toward the matching HUD bars, and the HUD refresh and save happen only when a message is
 * removed. With popups off, both happen at once. The shorter overloads fill in the default start
 * point, popup flag and save flag.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.actor.PopUpMessage;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.data.ConfigData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.CreatureUpgradeData;
import com.calnoria.olympusgame.data.FarmContractData;
import com.calnoria.olympusgame.data.GiftData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemStateData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.PaymentCoinLevelData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.LevelUpDialog;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Constants;

/**
 * Lazily created singleton reached through $(). Its public counters live as long as the instance,
 * so they keep growing across calls until setInstanceNull drops it.
 */
public class ActionManager implements Constants {
    public static final String TAG = "ActionManager";

    /**
     * Action codes passed as actionType. Each code except ACTION_INVALID has its own case in
     * doAction. ACTION_INVALID matches no case, so it changes no balance but still runs the level
     * check, HUD refresh and save.
     */
    public static final int ACTION_INVALID = 0;
    public static final int ACTION_CLAIM_COIN = 1;
    public static final int ACTION_CLAIM_FOOD = 2;
    public static final int ACTION_REDUCE_FOOD = 3;
    public static final int ACTION_UPGRADE_ITEM = 4;
    public static final int ACTION_REMOVE_MAP_ITEM = 5;
    public static final int ACTION_CLAIM_EXP = 6;
    public static final int ACTION_CLAIM_STATE_CHANGE_EXP = 7;
    public static final int ACTION_SELL_CREATURE = 8;
    public static final int ACTION_SELL_ITEM = 9;
    public static final int ACTION_SPEED_UP_BY_FEATHER = 10;
    public static final int ACTION_CLAIM_FEATHER = 11;
    public static final int ACTION_CLAIM_COIN_INT = 12;
    public static final int ACTION_CLAIM_GOAL = 13;
    public static final int ACTION_CLAIM_GIFT = 14;
    public static final int ACTION_EARLY_CLAIM_GIFT = 15;
    public static final int ACTION_GET_PURCHASED_COIN = 16;
    public static final int ACTION_GET_PURCHASAED_FEATHER = 17;
    public static final int ACTION_GET_PURCHASAED_FOOD = 18;
    public static final int ACTION_CHANGE_COIN = 19;
    public static final int ACTION_CHANGE_FOOD = 20;
    public static final int ACTION_CHANGE_EXTRA_CURRENCY = 21;

    private static ActionManager instance;

    /**
     * Running totals of deltas that doAction has applied. No method in this class resets or reads
     * them, and the sell and purchased-package cases change balances without adding to them.
     */
    public long sendingExp = 0;
    public long sendingMoney = 0;
    public int sendingFeather = 0;
    public long sendingFood = 0;
    public long sendingExtraCurrency = 0;

    /**
     * Feather spend counters that doAction never touches.
     */
    public int featherSpentToBuyCoin = 0;
    public int featherSpentToBuyFood = 0;
    public int featherSpentToBuyExtraCurrency = 0;


    private ActionManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object until setInstanceNull
     * clears it.
     */
    public static ActionManager $() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next $() builds a fresh one with every counter back at zero.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    /***
     * this function can be used for any action, take parameter to indicate the action type
     *
     * @param actionType the action type (use constants ACTION_..)
     * @param obj        object that contains the action data, could be any and won't be stored, but used just for number calculation
     */
    public void doAction(int actionType, Object obj, boolean showPopup, float bubbleAnimationStartX, float bubbleAnimationStartY, boolean saveData) {
        // userData is changed in place below, so every other holder of this UserData sees the new
        // balances right away.
        UserData userData = UserDataManager.$().userData;
        ConfigData configData = userData.configData;
        int changeExp = 0;
        int changeCoin = 0;
        int changeFeather = 0;
        int changeFood = 0;
        int changeExtraCurrency = 0;
        // Localized names used only to build the popup texts.
        String moneyName = LanguagesManager.getInstance().getString("coin");
        String featherName = LanguagesManager.getInstance().getString("feather");
        String expName = LanguagesManager.getInstance().getString("exp_");
        String foodName = LanguagesManager.getInstance().getString("food_");
        String extraCurrencyName = configData.extraCurrencyName;
        // Each case only sets the change deltas: positive values are gains and negated price
        // fields are costs. Shared balances are updated after the switch.
        switch (actionType) {
            case ACTION_CLAIM_COIN_INT:
            case ACTION_CHANGE_COIN:
                // obj must be a boxed Integer here; any other type throws ClassCastException, and
                // null throws on unboxing.
                changeCoin = (Integer) obj;
                sendingMoney += changeCoin;
                break;
            case ACTION_CLAIM_COIN:
                // The amount is read before claim() runs, so the delta is what the habitat held at
                // claim time; the (int) cast narrows it.
                changeCoin = (int) ((HabitatActor) obj).itemData.collectedAmount;
                ((HabitatActor) obj).claim();
                sendingMoney += changeCoin;
                break;
            case ACTION_CHANGE_FOOD:
                changeFood = (Integer) obj;
                sendingFood += changeFood;
                break;
            case ACTION_CHANGE_EXTRA_CURRENCY:
                changeExtraCurrency = (Integer) obj;
                sendingExtraCurrency += changeExtraCurrency;
                break;
            case ACTION_CLAIM_FOOD:
                // A farm contract pays food and experience together.
                changeFood = ((FarmContractData) obj).foodAmount;
                changeExp = ((FarmContractData) obj).exp;
                sendingFood += changeFood;
                sendingExp += changeExp;
                break;
            case ACTION_REDUCE_FOOD:
                // Negated so feeding costs food, e.g. unitFeed 5 gives changeFood -5.
                changeFood = -((CreatureUpgradeData) obj).unitFeed;
                sendingFood += changeFood;
                break;
            case ACTION_UPGRADE_ITEM:
                // An upgrade can cost coins and feathers at the same time; both prices are
                // negated.
                changeCoin = -((ItemStateData) obj).stateChangeMoney;
                changeFeather = -((ItemStateData) obj).stateChangeFeather;
                sendingMoney += changeCoin;
                sendingFeather += changeFeather;
                break;
            case ACTION_REMOVE_MAP_ITEM:
                changeCoin = -((MapItemData) obj).removePrice;
                sendingMoney += changeCoin;
                break;
            case ACTION_CLAIM_EXP:
                changeExp = (Integer) obj;
                sendingExp += changeExp;
                break;
            case ACTION_CLAIM_STATE_CHANGE_EXP:
                changeExp = ((ItemData) obj).stateChangeExp;
                sendingExp += changeExp;
                break;
            case ACTION_SELL_CREATURE:
                CreatureData cData = (CreatureData) obj;
                // A nonzero feather price takes precedence, e.g. sellPriceFeather 3 with
                // sellPriceCoins 100 pays 3 feathers and no coins.
                if (cData.sellPriceFeather == 0) {
                    changeCoin = cData.sellPriceCoins;
                } else {
                    changeFeather = cData.sellPriceFeather;
                }
                break;
            case ACTION_GET_PURCHASAED_FOOD:
                String foodPackage = obj.toString();
                // obj.toString() must parse as an int package index, and column 0 of that row
                // holds the amount, e.g. obj "2" reads paymentPackagesFood[2][0]; a non-number
                // throws NumberFormatException.
                changeFood = (int) UserDataManager.$().userData.configData.paymentPackagesFood[Integer.parseInt(foodPackage)][0];
                break;
            case ACTION_GET_PURCHASED_COIN:
                String coinPackage = obj.toString();
                changeCoin = (int) UserDataManager.$().userData.configData.paymentPackagesCoins[Integer.parseInt(coinPackage)][0];
                break;
            case ACTION_SELL_ITEM:
                ItemData itemData = (ItemData) obj;
                if (itemData.sellPriceFeather == 0) {
                    changeCoin = itemData.sellPriceCoins;
                } else {
                    changeFeather = itemData.sellPriceFeather;
                }
                break;
            case ACTION_GET_PURCHASAED_FEATHER:
                String featherPackage = obj.toString();
                changeFeather = (int) UserDataManager.$().userData.configData.paymentPackagesFeathers[Integer.parseInt(featherPackage)][0];
                break;
            case ACTION_SPEED_UP_BY_FEATHER:
                changeFeather = -((Integer) obj);
                sendingFeather += changeFeather;
                break;
            case ACTION_CLAIM_FEATHER:
                changeFeather = (Integer) obj;
                sendingFeather += changeFeather;
                break;
            case ACTION_EARLY_CLAIM_GIFT:
                // Claiming a gift early costs the configured giftClaimFeather.
                changeFeather = -UserDataManager.$().userData.configData.giftClaimFeather;

                sendingFeather += -UserDataManager.$().userData.configData.giftClaimFeather;

                break;
            case ACTION_CLAIM_GIFT:
                GiftData gData = (GiftData) obj;
                // goodId is used as the amount for the matched currency; a type outside these four
                // leaves every delta at zero.
                if (gData.type.equals("coin")) {
                    changeCoin = gData.goodId;
                    sendingMoney += gData.goodId;
                } else if (gData.type.equals("feather")) {
                    changeFeather = gData.goodId;
                    sendingFeather += gData.goodId;
                } else if (gData.type.equals("food")) {
                    changeFood = gData.goodId;
                    sendingFood += gData.goodId;
                } else if (gData.type.equals("extra_currency")) {
                    changeExtraCurrency = gData.goodId;
                    sendingExtraCurrency += gData.goodId;
                }
                break;
            case ACTION_CLAIM_GOAL:
                GoalData goalData = (GoalData) obj;
                // Goal rewards may hold several currencies at once; each is narrowed to int.
                changeCoin = (int) goalData.reward.coin;
                changeExp = (int) goalData.reward.exp;
                changeFeather = (int) goalData.reward.feather;
                changeFood = (int) goalData.reward.food;

                sendingMoney += changeCoin;
                sendingExp += changeExp;
                sendingFeather += changeFeather;
                sendingFood += changeFood;
                break;
        }

        // Every delta is applied here in one place, so a switch case must not touch userData
        // itself.
        userData.coin += changeCoin;
        userData.feather += changeFeather;
        userData.experience += changeExp;
        userData.food += changeFood;
        userData.extraCurrency += changeExtraCurrency;

        // Snapshots taken after this call's deltas are applied, so the delayed popup callbacks
        // show these values even if other actions change userData before the animation ends.
        final long newCoinValue = userData.coin;
        final int newFeatherValue = userData.feather;
        final long newExpValue = userData.experience;
        final long newFoodValue = userData.food;

        PopUpMessage expPopup = null;
        // leveling[level] is the experience threshold for the current level. levelUp is called at
        // most once per doAction call.
        if (userData.experience >= configData.leveling[userData.level]) {

            userData.levelUp();
            GoalManager.$().handleGoal(GoalData.TYPE_BECOME_LEVEL_X);

            // After a level-up, each coin SKU's package amount is reread for the new level and
            // written into both the dialog table and the config table; a SKU with no data for that
            // level keeps its old amount.
            for (int i = 0; i < UserDataManager.$().userData.configData.coin_skus.length; i++) {
                PaymentCoinLevelData pcld = UserDataManager.$().userData.getPaymentCoinLevelDataByLevel(userData.level, UserDataManager.$().userData.configData.coin_skus[i]);
                if (pcld != null) {
                    int coinValue = pcld.amount;
                    BuyCoinsDialog.COIN_MONEY_CONVERT[i][0] = coinValue;
                    UserDataManager.$().userData.configData.paymentPackagesCoins[i][0] = coinValue;
                }
            }

            // The dialog is created through postRunnable, so it is built on the render thread on a
            // later frame.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    LevelUpDialog lvlUp = new LevelUpDialog();
                    lvlUp.show();
                }
            });

        }

        // Read after any level-up so the exp bar uses the new level's range; e.g. at level 3 the
        // bar runs from leveling[2] to leveling[3], which needs level of at least 1.
        final int userLevel = userData.level;
        final long expMaxValue = configData.leveling[userData.level];
        final long expMinValue = configData.leveling[userData.level - 1];

        if (showPopup) {
            // color ends up as the color of the last branch below that matches, and that color is
            // used for the resource popup.
            String color = "white";

            // The exp popup flies to the exp bar, and that bar is only updated once this popup is
            // removed.
            if (changeExp != 0) {
                final String expString;
                if (changeExp > 0) {
                    expString = "+" + changeExp + " " + expName;
                    color = "blue";
                } else {
                    expString = changeExp + " " + expName;
                    color = "blue";
                }

                expPopup = new PopUpMessage("", GameScreen.uiStage.frismoSkin, color);
                GameStage.roInstance.bubbleContainer.addActor(expPopup);
                expPopup.animate(bubbleAnimationStartX, bubbleAnimationStartY, GameStage.roInstance.getExpBarX(), GameStage.roInstance.getExpBarY(), expString, new PopUpMessage.OnMessageRemoved() {
                    @Override
                    public void onRemoved(PopUpMessage popupMessage) {
                        GameStage.roInstance.setExp(newExpValue, expMaxValue, expMinValue, userLevel);
                    }
                });
            }
            // Only one resource popup is shown. Each later branch overwrites text, color and
            // target, so extra currency wins over food, food over feather, and feather over coin;
            // e.g. a goal paying coin and food shows only the food line.
            if (changeCoin != 0 || changeFeather != 0 || changeFood != 0 || changeExtraCurrency != 0) {
                float fX = 0;
                float fY = 0;

                String moneyString = null;

                if (changeCoin != 0) {
                    final String coinString;
                    if (changeCoin > 0) {
                        coinString = "+" + changeCoin + " " + moneyName;
                        color = "gold";
                    } else {
                        coinString = changeCoin + " " + moneyName;
                        color = "gold";
                    }
                    fX = GameStage.roInstance.getMoneyBarX();
                    fY = GameStage.roInstance.getMoneyBarY();

                    moneyString = coinString;
                }
                if (changeFeather != 0) {
                    final String featherString;
                    if (changeFeather > 0) {
                        featherString = "+" + changeFeather + " " + featherName;
                        color = "white";
                    } else {
                        featherString = changeFeather + " " + featherName;
                        color = "white";
                    }
                    fX = GameStage.roInstance.getFeatherLabelX();
                    fY = GameStage.roInstance.getFeatherLabelY();

                    moneyString = featherString;
                }
                if (changeFood != 0) {
                    final String foodString;
                    if (changeFood > 0) {
                        foodString = "+" + changeFood + " " + foodName;
                        color = "lightBrown";
                    } else {
                        foodString = changeFood + " " + foodName;
                        color = "lightBrown";
                    }

                    fX = GameStage.roInstance.getFoodLabelX();
                    fY = GameStage.roInstance.getFoodLabelY();

                    moneyString = foodString;
                }

                if (changeExtraCurrency != 0) {
                    final String extraCurrencyString;
                    if (changeExtraCurrency > 0) {
                        extraCurrencyString = "+" + changeExtraCurrency + " " + extraCurrencyName;
                        color = "red";
                    } else {
                        extraCurrencyString = changeExtraCurrency + " " + extraCurrencyName;
                        color = "red";
                    }
                    fX = GameStage.roInstance.getExtarCurrencyLabelX();
                    fY = GameStage.roInstance.getExtarCurrencyLabelY();

                    moneyString = extraCurrencyString;
                }

                final String msgText = moneyString;
                // saveData is copied into a final local so the anonymous callback below can read
                // it.
                final boolean saveToFile = saveData;

                // if an exp popup is shown, offset this popup from it
                bubbleAnimationStartX += expPopup == null ? 0 : 30;
                bubbleAnimationStartY += expPopup == null ? 0 : -20;

                PopUpMessage popup = new PopUpMessage("", GameScreen.uiStage.frismoSkin, color);
                GameStage.roInstance.bubbleContainer.addActor(popup);
                popup.animate(bubbleAnimationStartX, bubbleAnimationStartY, fX, fY, msgText, new PopUpMessage.OnMessageRemoved() {
                    @Override
                    public void onRemoved(PopUpMessage popupMessage) {
                        // The coin, feather and food labels are refreshed and data is saved only
                        // after this popup disappears; the exp bar is handled by the exp popup's
                        // own callback.
                        GameStage.roInstance.setCoin(newCoinValue);
                        GameStage.roInstance.setFeather(newFeatherValue);
                        GameStage.roInstance.setFood(newFoodValue);

                        PreferenceManager.$().saveUserData(saveToFile, true, true, true, true);
                    }
                });
            }

        } else {
            // With no popup, every HUD value including the exp bar is set and data is saved at
            // once.
            GameStage.roInstance.setCoin(newCoinValue);
            GameStage.roInstance.setFeather(newFeatherValue);
            GameStage.roInstance.setFood(newFoodValue);
            GameStage.roInstance.setExp(newExpValue, expMaxValue, expMinValue, userLevel);
            PreferenceManager.$().saveUserData(saveData, true, true, true, true);
        }


    }

    /**
     * this function can be used for any action without action data, take parameter to indicate the action type
     *
     * @param actionType the action type (use constants ACTION_..)
     */
    public void doAction(int actionType, boolean showPopup, float bubbleAnimationStartX, float bubbleAnimationStartY) {
        // obj is passed as null, so this overload only suits actions whose case ignores obj, such
        // as ACTION_EARLY_CLAIM_GIFT or ACTION_INVALID. Cases that cast or dereference obj would
        // throw.
        doAction(actionType, null, showPopup, bubbleAnimationStartX, bubbleAnimationStartY, true);
    }

    public void doAction(int actionType, boolean showPopup) {
        // The popup starts at the center of the game stage.
        doAction(actionType, null, showPopup, GameStage.roInstance.getWidth() * 0.5f, GameStage.roInstance.getHeight() * 0.5f, true);
    }

    public void doAction(int actionType, Object obj, boolean showPopup) {
        doAction(actionType, obj, showPopup, GameStage.roInstance.getWidth() * 0.5f, GameStage.roInstance.getHeight() * 0.5f, true);
    }

    public void doAction(int actionType, Object obj, float bubbleAnimationStartX, float bubbleAnimationStartY) {
        doAction(actionType, obj, true, bubbleAnimationStartX, bubbleAnimationStartY, true);
    }

    public void doAction(int actionType) {
        // No popup is shown, so the -1 start coordinates are never used.
        doAction(actionType, null, false, -1, -1, true);
    }

}
