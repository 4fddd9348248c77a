/*
 * Declares the contract of an analytics tracker: string constants for event categories, actions,
 * event names and pv_-prefixed screen names, plus methods for setting the user id, logging generic
 * and notification events, and one method per tracked screen, ad or offer step. Only names and
 * signatures appear here, so how the constants are used and what each method sends rest on the
 * implementing class.
 */
package com.calnoria.olympusgame.util;

public interface GAUtil {

    int CUSTOM_VAR_INDEX_LEVEL = 1;

    String CATEGORY_TUTORIAL = "Tutorial";
    String CATEGORY_RACING = "Racing";
    String CATEGORY_SHOP = "Shop";
    String CATEGORY_NOTIFICATION = "Notification";
    String CATEGORY_INVITATION = "Invitation";
    String CATEGORY_REACHED_LEVEL = "LevelUp";
    String CATEGORY_PAYMENT = "Payment";
    String CATEGORY_GOAL = "Goal";
    String CATEGORY_OFFER = "offer";

    String ACTION_HARVEST_FOOD = "harvest_food";
    String ACTION_RETURN_TO_GAME ="return_to_game";
    String ACTION_REACHED_LEVEL = "reached_level_";

    String EVENT_ACCEPTED_JOIN_CLAN = "event_accepted_join_clan";
    String EVENT_INVITE_TO_CLAN = "event_invite_to_clan";
    String EVENT_BUY_ITEM = "event_buy_item";
    String EVENT_BUY_CREATURE = "event_buy_creature";
    String EVENT_ROOM_CLICKED = "shuffle_room_clicked";
    String EVENT_SHUFFLE_CARD_CLICKED = "shuffle_card_clicked";
    String EVENT_GET_CREATURE_FROM_SHUFFLE = "get_shuffle_creature";
    String EVENT_OPEN_OFFER_DIALOG = "open_offer_dialog";
    String EVENT_GET_OFFER_REWARD = "get_offer_reward";

    String ENTER_SHOP = "pv_enter_shop";
    String OPEN_SHUFFLE_ROOM = "pv_open_room";
    String OPEN_GOAL_DIALOG = "pv_open_goal_dialog";
    String OPEN_AD_DIALOG = "open_ad_dialog";
    String GET_AD_REWARD = "get_ad_reward";
    String PUT_GIFT = "pv_putegg_in_friends_basket";
    String VISIT_FRIEND_FROM_GIFTS = "pv_visit_friend_from_gifts";
    String VISIT_FRIEND_CAGE = "pv_visit_friend_cage";

    void setUserId();

    void trackNotificationEvent(String label, String notificationType, long payload);

    /**
     * Generic entry point taking a category, an action, a label and a numeric value; the CATEGORY_
     * and ACTION_ constants supply strings for the first two.
     */
    void trackEvent(String category, String action, String label, long value);

    void pvEnterShop();
    void pvOpenShuffleRoom();
    void pvOpenGoalDialog();
    void pvVisitFriendFromGifts();
    void pvVisitFriendCage();
    void pvPutGift();
    void eventOpenAdDialog();
    void eventGetAdReward();
    /**
     * Offer methods take the offer id as a String, whereas FAUtilAndroidImpl.eventPayment takes an
     * int offer id.
     */
    void eventOpenOfferDialog(String offerId);
    void eventGetOfferReward(String offerId);

}
