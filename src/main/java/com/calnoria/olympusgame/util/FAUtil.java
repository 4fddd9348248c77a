/*
 * Defines the contract for reporting game analytics: string constants hold event keys and the
 * string values for reward, speed-up, sign-in and promotion fields, and each method takes the
 * fields of one event. All members are implicitly public. The constants are static final and can
 * be used unqualified inside any implementing class. No method returns a value, and the interface
 * itself imposes no order of calls.
 */
package com.calnoria.olympusgame.util;

public interface FAUtil {

    /**
     * Each event constant's value is a lowercase snake_case string. The string is the key, so
     * renaming a constant changes nothing for an implementation that sends the value.
     */
    String EVENT_RACING = "racing";
    String EVENT_GOAL_COMPLETE = "goal_complete";
    String EVENT_CREATE_GROUP = "create_group";
    String EVENT_INVITE_TO_GROUP = "invite_to_group";
    String EVENT_LEAVE_GROUP = "leave_group";

    // --- 크리처 ---
    String EVENT_CREATURE_BUY = "creature_buy";
    String EVENT_CREATURE_SELL = "creature_sell";
    String EVENT_CREATURE_MOVE = "creature_move";
    String EVENT_CREATURE_LEVEL_UP = "creature_level_up";
    String EVENT_CREATURE_BREED = "creature_breed";

    // --- 아이템 ---
    String EVENT_ITEM_BUY = "item_buy";
    String EVENT_ITEM_SELL = "item_sell";
    String EVENT_ITEM_UPGRADE_START = "item_upgrade_start";
    String EVENT_ITEM_UPGRADE_END = "item_upgrade_end";

    String EVENT_UNLOCK_WORLD = "unlock_world";

    // --- 결제 ---
    String EVENT_PURCHASE = "purchase";
    String EVENT_PAYMENT = "payment";

    /**
     * Unlike most keys here, these two values carry an event_ prefix, as does EVENT_FRIEND_HELP.
     * Use the constant rather than rebuilding the string from the constant's name.
     */
    String EVENT_GIFT_SEND = "event_gift_send";
    String EVENT_GIFT_CLAIM = "event_gift_claim";

    // --- 튜토리얼 ---
    String EVENT_TUTORIAL_STEP_COMPLETE = "tutorial_step_complete";

    // --- 친구 ---
    String EVENT_FRIEND_ADD = "friend_add";
    String EVENT_FRIEND_REMOVE = "friend_remove";
    String EVENT_FRIEND_HELP = "event_friend_help";

    // --- 광고 ---
    String EVENT_VIDEO_AD_COMPLETE = "video_ad_complete";

    // --- 기타 ---
    String EVENT_SPEED_UP = "speed_up";
    String EVENT_SIGN_IN = "sign_in";
    String EVENT_RATE_BUTTON_CLICKED = "rate_button_clicked";
    String EVENT_CROSS_PROMOTION_VIEW = "cross_promotion_view";
    String EVENT_CROSS_PROMOTION_INSTALL = "cross_promotion_install";



    /**
     * Value sets for string fields of events; for example, SPEED_UP_TYPE_BREED is "breed". They
     * are plain strings, so nothing in the signatures limits a parameter to these values.
     */
    String REWARD_TYPE_NONE = "none";
    String REWARD_TYPE_FOOD = "food";
    String REWARD_TYPE_COIN = "coin";
    String REWARD_TYPE_EXP = "exp";
    String REWARD_TYPE_DIAMOND = "diamond";
    String REWARD_TYPE_EXTRA_CURRENCY = "extra_currency";

    String SPEED_UP_TYPE_HATCH = "hatch";
    String SPEED_UP_TYPE_BUILD = "build";
    String SPEED_UP_TYPE_UPGRADE = "upgrade";
    String SPEED_UP_TYPE_BREED = "breed";
    String SPEED_UP_TYPE_FOOD_GROW = "food_grow";
    String SPEED_UP_TYPE_GIFT_OPEN = "gift_open";

    String SIGN_IN_GOOGLE = "google";
    String SIGN_IN_FACEBOOK = "facebook";

    String PROMOTION_TYPE_FULL = "full_screen";
    String PROMOTION_TYPE_VIDEO = "video";
    String PROMOTION_PROVIDER_CALNORIA = "calnoria";
    String PROMOTION_PROVIDER_VUNGLE = "vungle";

    /**
     * Sets per-user attributes rather than reporting one event. totalPurchase and isPayingUser are
     * passed separately, so this signature does not derive one from the other.
     */
    void setUserProperties(String userId, int totalPurchase, boolean isPayingUser);

    void setPreviousAction(String name);

    void eventRacing(int world, int episode, int race, String name, String type, String result, int score);

    /**
     * duration is a long while world and episode are ints. rewardType is an int here, whereas the
     * REWARD_TYPE_ constants are strings.
     */
    void eventGoalComplete(long duration, String name, int world, int episode, int rewardType, int rewardId);

    void eventCreateGroup(String groupId, String groupName, String playerId, int groupSize);

    void eventJoinGroup(String groupId, String targetId, int groupSize);

    void eventLeaveGroup(String groupId, String playerId);

    void eventInviteToGroup(String groupId, String groupName, String userId);

    /**
     * The cost is a long and currencyType is an int code. The item buy, sell and upgrade-start
     * methods use the same pairing.
     */
    void eventCreatureBuy(String creatureId, String creatureName, int creatureTier, int creatureCount, long creatureCost, int currencyType);

    void eventCreatureSell(String creatureId, String creatureName, int creatureTier, long creatureCost);

    void eventCreatureMove(String creatureId, String startLoc, String endLoc, String type);

    void eventCreatureLevelUp(String creatureId, String creatureName, int creatureTier);

    void eventCreatureBreed(String creatureId, String creatureName, String creatureElement, int creatureTier, String creatureRarity);

    void eventItemBuy(String type, String itemName, int tier, int count, long cost, int currencyType);

    void eventItemSell(String type, String itemName, int tier, int level, long cost, int currencyType);

    void eventItemUpgradeStart(String type, String itemName, int tier, int level, long cost, int currencyType);

    /**
     * The upgrade end call takes only type, name and tier. Level, cost and currency are therefore
     * reported only by eventItemUpgradeStart.
     */
    void eventItemUpgradeEnd(String type, String itemName, int tier);

    void eventLevelUp(int level);

    void eventUnlockWorld(int instNum, String worldName);

    /**
     * Takes price, value and priceMicros as doubles. eventPayment repeats value and priceMicros
     * and adds taxMicros, a receipt, a location and a store name.
     */
    void eventPurchase(String productId, int quantity, double price, double value, double priceMicros);

    void eventPayment(String name, String productId, String receipt, String location, int total, double value, double priceMicros, double taxMicros, String store);

    void eventGiftSend(String type, int index);

    void eventGiftClaim(String type, int index);

    /**
     * Takes no arguments, like eventBeginTutorial, which is declared last. Progress through
     * individual steps goes through eventCompleteTutorialStep with a tutorial id.
     */
    void eventCompleteTutorial();

    void eventCompleteTutorialStep(String tutorialId);

    void eventFriendAdd(String targetId);

    void eventFriendRemove(String targetId);

    void eventFriendHelp(String playerId, String helpingActionType, int waitTimeLeft);

    void eventVideoAdComplete(int waitTime, String rewardSetName, String rewardItemName, String type,String location, int itemId);
    void eventSpeedUp(int waitTime, String instanceName, int cost);

    void eventSignIn(String type);

    void eventRateButtonClicked();

    /**
     * View and install share one parameter list. The same promoId, app name, type, location,
     * provider and rewardId can be passed to both calls. PROMOTION_TYPE_ and PROMOTION_PROVIDER_
     * supply string values for type and provider.
     */
    void eventCrossPromotionView(int promoId, String appName, String type, String location, String provider, int rewardId);
    void eventCrossPromotionInstall(int promoId, String appName, String type, String location, String provider, int rewardId);

    void eventBeginTutorial();
}
