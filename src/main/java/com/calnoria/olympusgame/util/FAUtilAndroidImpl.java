/*
 * Sends the game's analytics events to Firebase Analytics. Each public event method builds a fresh
 * Bundle of event-specific parameters, appends a shared set of player-state parameters through
 * addGeneralValues, logs the Bundle under a fixed event name and then stores that name as the
 * previous action. Because the name is stored only after logging, each event carries the name of
 * the event logged just before it, so all event methods share one piece of mutable state,
 * previousAction. Player state is read at logging time from UserDataManager and GoalManager, and
 * is skipped when no user data is available. setUserProperties sets the Firebase user id and
 * user-level properties apart from any event.
 */
package com.calnoria.olympusgame.util;

import android.os.Bundle;

import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FAUtilAndroidImpl implements FAUtil {

    /**
     * Obtained in the constructor; each method checks it for null, and while it is null a method
     * neither logs nor updates previousAction.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Bundle keys for the player-state parameters added by addGeneralValues; PAYING_USER also
     * names a user property, where its value is a string rather than an int.
     */
    private static final String COIN_VALUE = "coin_value";
    private static final String DIAMOND_VALUE = "diamond_value";
    private static final String FOOD_VALUE = "food_value";
    private static final String EXTRA_CURRENCY_VALUE = "extra_currency_value";
    private static final String EXP_VALUE = "exp_value";
    private static final String HABITAT_COUNT = "habitat_count";
    private static final String GOAL_COUNT = "goal_count";
    private static final String GOALS = "goals";
    private static final String PREVIOUS_ACTION = "previous_action";
    private static final String WORLD_TYPE = "world_type";
    private static final String TIME_IN_GAME = "time_in_game";
    private static final String PAYING_USER = "paying_user";

    /**
     * Name of the last event logged, or the last value given to setPreviousAction; it starts empty
     * and is copied into each event's Bundle as previous_action before the current event
     * overwrites it.
     */
    private String previousAction = "";

    /**
     * Uses the activity as the Android Context that FirebaseAnalytics.getInstance requires.
     */
    public FAUtilAndroidImpl(MainActivity mainActivity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
    }

    @Override
    public void setPreviousAction(String action) {
        previousAction = action;
    }

    @Override
    public void setUserProperties(String userId, int level, boolean isPayingUser) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(userId);
            mFirebaseAnalytics.setUserProperty("level", String.valueOf(level));
            // The market property is the fixed literal "2"; the same literal is sent as the market
            // parameter of payment and purchase events.
            mFirebaseAnalytics.setUserProperty("market", "2");
            mFirebaseAnalytics.setUserProperty(PAYING_USER, isPayingUser ? "1" : "0");
        }
    }

    @Override
    public void eventBeginTutorial() {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("tutorial_begin", params);
            // Stored only after logEvent, so this name reaches Firebase in the next event's
            // previous_action: eventBeginTutorial followed by eventLevelUp(5) gives a level_up
            // Bundle with new_level 5 and previous_action "tutorial_begin".
            setPreviousAction("tutorial_begin");
        }
    }

    @Override
    public void eventCompleteTutorial() {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("tutorial_complete", params);
            setPreviousAction("tutorial_complete");
        }
    }

    @Override
    public void eventCompleteTutorialStep(String stepName) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("step_name", stepName);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("tutorial_step_complete", params);
            setPreviousAction("tutorial_step_complete");
        }
    }

    @Override
    public void eventLevelUp(int level) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt("new_level", level);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("level_up", params);
            setPreviousAction("level_up");
        }
    }

    @Override
    public void eventCreatureBuy(String creatureId, String creatureName, int priceDiamond, int priceCoin, long coinBalanceAfter, int diamondBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("creature_id", creatureId);
            params.putString("creature_name", creatureName);
            params.putInt("price_diamond", priceDiamond);
            params.putInt("price_coin", priceCoin);
            params.putLong("coin_balance_after", coinBalanceAfter);
            params.putLong("diamond_balance_after", diamondBalanceAfter);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("creature_buy", params);
            setPreviousAction("creature_buy");
        }
    }

    @Override
    public void eventCreatureSell(String creatureId, String creatureName, int sellPriceCoin, long coinBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("creature_id", creatureId);
            params.putString("creature_name", creatureName);
            params.putInt("sell_price_coin", sellPriceCoin);
            params.putLong("coin_balance_after", coinBalanceAfter);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("creature_sell", params);
            setPreviousAction("creature_sell");
        }
    }

    @Override
    public void eventCreatureBreed(String motherId, String fatherId, String childId, int breedTime, String breedPlace) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("creature_id", childId);
            params.putString("mother_id", motherId);
            params.putString("father_id", fatherId);
            params.putInt("breed_time", breedTime);
            params.putString("breed_place", breedPlace);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("creature_breed", params);
            setPreviousAction("creature_breed");
        }
    }

    @Override
    public void eventCreatureMove(String creatureId, String creatureName, String from, String to) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("creature_id", creatureId);
            params.putString("creature_name", creatureName);
            params.putString("move_from", from);
            params.putString("move_to", to);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("creature_move", params);
            setPreviousAction("creature_move");
        }
    }

    @Override
    public void eventCreatureLevelUp(String creatureId, String creatureName, int level) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("creature_id", creatureId);
            params.putString("creature_name", creatureName);
            params.putInt("creature_level", level);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("creature_level_up", params);
            setPreviousAction("creature_level_up");
        }
    }

    @Override
    public void eventItemBuy(String itemId, String itemName, int priceDiamond, int priceCoin, long coinBalanceAfter, int diamondBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            params.putString("item_name", itemName);
            params.putInt("price_diamond", priceDiamond);
            params.putInt("price_coin", priceCoin);
            params.putLong("coin_balance_after", coinBalanceAfter);
            params.putInt("diamond_balance_after", diamondBalanceAfter);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("item_buy", params);
            setPreviousAction("item_buy");
        }
    }

    @Override
    public void eventItemSell(String itemId, String itemName, int priceDiamond, int priceCoin, long coinBalanceAfter, int diamondBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            params.putString("item_name", itemName);
            params.putInt("price_diamond", priceDiamond);
            params.putInt("price_coin", priceCoin);
            params.putLong("coin_balance_after", coinBalanceAfter);
            params.putInt("diamond_balance_after", diamondBalanceAfter);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("item_sell", params);
            setPreviousAction("item_sell");
        }
    }

    @Override
    public void eventItemUpgradeStart(String itemId, String itemName, int priceDiamond, int priceCoin, long coinBalanceAfter, int diamondBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            params.putString("item_name", itemName);
            params.putInt("price_diamond", priceDiamond);
            params.putInt("price_coin", priceCoin);
            params.putLong("coin_balance_after", coinBalanceAfter);
            params.putInt("diamond_balance_after", diamondBalanceAfter);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("item_upgrade_start", params);
            setPreviousAction("item_upgrade_start");
        }
    }

    @Override
    public void eventItemUpgradeEnd(String itemId, String itemName, int exp) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            params.putString("item_name", itemName);
            params.putInt("exp_gained", exp);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("item_upgrade_end", params);
            setPreviousAction("item_upgrade_end");
        }
    }

    @Override
    public void eventSpeedUp(int diamondSpent, String speedUpType, int diamondBalanceAfter) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("type", speedUpType);
            params.putInt("diamond_spent", diamondSpent);
            params.putInt("diamond_balance_after", diamondBalanceAfter);
            params.putInt("value", diamondSpent);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("speed_up", params);
            setPreviousAction("speed_up");
        }
    }

    @Override
    public void eventUnlockWorld(int diamondSpent, String worldType) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("type", worldType);
            params.putInt("diamond_spent", diamondSpent);
            params.putInt("value", diamondSpent);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("unlock_world", params);
            setPreviousAction("unlock_world");
        }
    }

    @Override
    public void eventRacing(int racingPrice, int racingTime, int place, String creatureId, String creatureName, String rewardType, int rewardValue) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt("racing_price", racingPrice);
            params.putInt("racing_time", racingTime);
            params.putInt("place", place);
            params.putString("creature_id", creatureId);
            params.putString("creature_name", creatureName);
            params.putString("reward_type", rewardType);
            params.putInt("reward_value", rewardValue);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("racing", params);
            setPreviousAction("racing");
        }
    }

    @Override
    public void eventRateButtonClicked() {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("rate_button_clicked", params);
            setPreviousAction("rate_button_clicked");
        }
    }

    @Override
    public void eventSignIn(String type) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("type", type);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("sign_in", params);
            setPreviousAction("sign_in");
        }
    }

    @Override
    public void eventPayment(String type, String packageName, String price, String sku, int offerId, double coin, double diamond, double food, String creatureId) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("type", type);
            params.putString("package_name", packageName);
            params.putString("price", price);
            params.putString("sku", sku);
            params.putInt("offer_id", offerId);

            params.putString("market", "2");
            params.putDouble("coin_amount", coin);
            params.putDouble("diamond_amount", diamond);
            params.putDouble("food_amount", food);
            params.putString("creature_id", creatureId);
            params.putString("value", price);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("payment", params);
            setPreviousAction("payment");
        }
    }

    @Override
    public void eventPurchase(String type, int price, double coin, double food, double extraCurrency) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("type", type);
            params.putInt("price_in_diamonds", price);
            params.putString("market", "2");
            params.putDouble("coin_amount", coin);
            params.putDouble("food_amount", food);
            params.putDouble("extra_currency_amount", extraCurrency);
            params.putString("value", String.valueOf(price));
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("purchase", params);
            setPreviousAction("purchase");
        }
    }

    @Override
    public void eventFriendAdd(String friendId) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("friend_id", friendId);
            params.putInt("value", 1);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("friend_add", params);
            setPreviousAction("friend_add");
        }
    }

    @Override
    public void eventFriendRemove(String friendId) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("friend_id", friendId);
            params.putInt("value", 1);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("friend_remove", params);
            setPreviousAction("friend_remove");
        }
    }

    @Override
    public void eventFriendHelp(String friendId, String rewardType, int rewardAmount) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("friend_id", friendId);
            params.putString("reward_type", rewardType);
            params.putInt("reward_amount", rewardAmount);
            params.putString("value", "1");
            addGeneralValues(params);
            // Friend help and both gift methods use event names beginning with event_; in each
            // method the logged name and the stored previous action are the same literal.
            mFirebaseAnalytics.logEvent("event_friend_help", params);
            setPreviousAction("event_friend_help");
        }
    }

    @Override
    public void eventGiftSend(String giftType, int giftValue) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("gift_type", giftType);
            params.putInt("gift_value", giftValue);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("event_gift_send", params);
            setPreviousAction("event_gift_send");
        }
    }

    @Override
    public void eventGiftClaim(String giftType, int giftValue) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("gift_type", giftType);
            params.putInt("gift_value", giftValue);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("event_gift_claim", params);
            setPreviousAction("event_gift_claim");
        }
    }

    @Override
    public void eventCreateGroup(String id, String name, String groupType, int requiredLevel) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("group_id", id);
            params.putString("group_name", name);
            params.putString("group_type", groupType);
            params.putInt("required_level", requiredLevel);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("create_group", params);
            setPreviousAction("create_group");
        }
    }

    @Override
    public void eventJoinGroup(String id, String name, int fromInvite) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("group_id", id);
            params.putString("group_name", name);
            params.putInt("from_invite", fromInvite);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("join_group", params);
            setPreviousAction("join_group");
        }
    }

    @Override
    public void eventLeaveGroup(String id, String name) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("group_id", id);
            params.putString("group_name", name);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("leave_group", params);
            setPreviousAction("leave_group");
        }
    }

    @Override
    public void eventInviteToGroup(String id, String name, String userId) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("group_id", id);
            params.putString("group_name", name);
            params.putString("user_id", userId);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("invite_to_group", params);
            setPreviousAction("invite_to_group");
        }
    }

    @Override
    public void eventGoalComplete(long id, String name, int coinReward, int diamondReward, int foodReward, int experienceReward) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putLong("goal_id", id);
            params.putString("goal_name", name);
            params.putInt("coin_amount", coinReward);
            params.putInt("diamond_amount", diamondReward);
            params.putInt("food_amount", foodReward);
            params.putInt("exp_amount", experienceReward);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("goal_complete", params);
            setPreviousAction("goal_complete");
        }
    }

    @Override
    public void eventCrossPromotionView(int adId, String adName, String providerName, String type, String rewardType, int rewardAmount) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt("ad_id", adId);
            params.putString("add_name", adName);
            params.putString("provider", providerName);
            params.putString("type", type);
            params.putString("reward_type", rewardType);
            params.putInt("reward_value", rewardAmount);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("cross_promotion_view", params);
            setPreviousAction("cross_promotion_view");
        }
    }

    @Override
    public void eventCrossPromotionInstall(int adId, String adName, String providerName, String type, String rewardType, int rewardAmount) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt("ad_id", adId);
            params.putString("add_name", adName);
            params.putString("provider", providerName);
            params.putString("type", type);
            params.putString("reward_type", rewardType);
            params.putInt("reward_value", rewardAmount);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("cross_promotion_install", params);
            setPreviousAction("cross_promotion_install");
        }
    }

    @Override
    public void eventVideoAdComplete(int adId, String adName, String providerName, String type, String rewardType, int rewardAmount) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putInt("ad_id", adId);
            params.putString("add_name", adName);
            params.putString("provider", providerName);
            params.putString("type", type);
            params.putString("reward_type", rewardType);
            params.putInt("reward_value", rewardAmount);
            addGeneralValues(params);
            mFirebaseAnalytics.logEvent("video_ad_complete", params);
            setPreviousAction("video_ad_complete");
        }
    }

    /**
     * Runs after the event-specific puts, and Bundle puts replace an existing key, so a general
     * key would win over an event key of the same name. When the Bundle is null or
     * canAddGeneralValues returns false, nothing is added and the event is logged with only its
     * own parameters.
     */
    private void addGeneralValues(Bundle bundle) {
        if (bundle != null && canAddGeneralValues()) {
            // Each value is read through UserDataManager.$() at logging time; paying status
            // becomes the int 1 or 0 here, whereas setUserProperties sends it as the string "1" or
            // "0".
            bundle.putInt("level", UserDataManager.$().userData.level);
            bundle.putInt(PAYING_USER, UserDataManager.$().userData.isPayingUser ? 1 : 0);
            // diamond_value is taken from the userData.feather field.
            bundle.putInt(DIAMOND_VALUE, UserDataManager.$().userData.feather);
            bundle.putLong(COIN_VALUE, UserDataManager.$().userData.coin);
            bundle.putLong(FOOD_VALUE, UserDataManager.$().userData.food);
            bundle.putLong(EXTRA_CURRENCY_VALUE, UserDataManager.$().userData.extraCurrency);
            bundle.putLong(EXP_VALUE, UserDataManager.$().userData.experience);
            // habitat_count is the size of the collection returned by getUserCurCageHabitatData().
            bundle.putInt(HABITAT_COUNT, UserDataManager.$().getUserCurCageHabitatData().size());
            bundle.putInt(GOAL_COUNT, GoalManager.$().getCurrentGoalsCount());
            bundle.putString(GOALS, GoalManager.$().getCurrentGoalsAsString());
            bundle.putString(WORLD_TYPE, UserDataManager.$().getUserCurCage().worldType);
            bundle.putLong(TIME_IN_GAME, UserDataManager.$().userData.timeInGame);
            // Read before the calling event method overwrites the field, which is how
            // previous_action names the earlier event.
            bundle.putString(PREVIOUS_ACTION, previousAction);
        }
    }

    /**
     * Requires both UserDataManager.$() and its userData field to be non-null; if either is null,
     * addGeneralValues adds nothing.
     */
    private boolean canAddGeneralValues() {
        return UserDataManager.$() != null && UserDataManager.$().userData != null;
    }

}
