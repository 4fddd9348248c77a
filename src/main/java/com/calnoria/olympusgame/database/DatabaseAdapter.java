/*
 * Declares the contract for the game's local database: table and column names, SQL create
 * statements assembled from those names, and operations on notifications, friend help, sent gifts,
 * map items and goals. Every field is an interface constant, so callers and implementations share
 * one set of names, and renaming a constant changes both the schema text and every query built
 * from it. Lifecycle methods init, initialized and close sit beside the data operations. Reads
 * return lists or single data objects, and writes return a long, int or boolean.
 */
package com.calnoria.olympusgame.database;

import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.NotificationData;
import com.calnoria.olympusgame.data.SentGiftData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fields in an interface are implicitly public, static and final, so each name here is a
 * compile-time constant even where final is left off.
 */
public interface DatabaseAdapter {
    //TABLES
    public final String TABLE_WALLPAPER = "wallpaper";
    public final String TABLE_NOTIFICATIONS = "notification";
    public final String TABLE_FRIEND_HELP = "friend_help";
    public final String TABLE_SENT_GIFTS = "sent_gift";
    public final String TABLE_GOALS = "goals";
    public final String TABLE_COLLECTIONS = "collection";
    public final String TABLE_COLLECTION_ITEMS = "collection_item";
    public final String TABLE_TAKEN_CANDY = "taken_candy";
    public final String TABLE_UNLOCKED_GOODS = "unlocked_good";
    public final String TABLE_ROULETTE_GOOD = "roulette_good";
    public final String TABLE_THEME = "theme";
    public final String TABLE_MAP_ITEMS = "map_items";

    // common keys
    public final String KEY_NOTIFICATIONS_ROWID = "_id";

    // wallpaper table
    public final String KEY_WALLPAPER_FLAG_ISCHANGED = "ischanged";
    public final String KEY_WALLPAPER_FLAG_ISWALLPAPERSET = "iswallpaperset";

    // notifications table
    public final String KEY_NOTIFICATIONS_NAME = "name";
    public final String KEY_NOTIFICATIONS_MESSAGE = "message";

    // friend help
    public final String KEY_FRIEND_HELP_ROW_ID = "_id";
    public final String KEY_FRIEND_HELP_FRIEND_ID = "friend_id";
    public final String KEY_FRIEND_HELP_CLAIM_DATE = "claim_date";

    // taken candy keys
    public final String KEY_TAKENCANDY_OWNER_ID = "vase_owner_id";
    public final String KEY_TAKENCANDY_DATE_TAKEN = "date_taken";

    public final String DATABASE_NAME = "data";

    // sent gifts
    public final String KEY_SENTGIFTS_RECEIVER_ID = "receiver_id";
    public final String KEY_SENTGIFTS_DATE_SENT = "date_sent";

    // goals
    public final String KEY_GOALS_ROW_ID = "_id";
    public final String KEY_GOALS_TITLE = "title";
    public final String KEY_GOALS_DESCRIPTION = "description";
    public final String KEY_GOALS_VALUE = "value";
    public final String KEY_GOALS_COUNT = "count";
    public final String KEY_GOALS_TYPE = "type";
    public final String KEY_GOALS_REWARD = "reward";
    public final String KEY_GOALS_MAX_LEVEL = "max_level";
    public final String KEY_GOALS_MIN_LEVEL = "min_level";
    public final String KEY_GOALS_IMG_URL = "img_url";
    public final String KEY_GOALS_POSITION = "position";
    public final String KEY_GOALS_CAGE = "cage";
    public final String KEY_GOALS_HINT = "hint";
    public final String KEY_GOALS_RELEASED = "released";
    public final String KEY_GOALS_STATISTICS = "statistics";
    public final String KEY_GOALS_CUR_COUNT = "cur_count";
    public final String KEY_GOALS_STATUS = "status";
    public final String KEY_GOALS_SYNCED = "synched";
    public final String KEY_GOALS_WORLD_TYPE = "world_type";
    public final String KEY_GOALS_ACHIEVEMENT_ID = "achievement_id";
    public final String KEY_GOALS_DIRECTION = "direction";

    // collections
    public final String KEY_COLLECTIONS_ROW_ID = "_id";
    public final String KEY_COLLECTIONS_NAME = "name";
    public final String KEY_COLLECTIONS_PRICE = "price";
    public final String KEY_COLLECTIONS_REWARD = "reward";
    public final String KEY_COLLECTIONS_IMG_URL = "img_url";
    public final String KEY_COLLECTIONS_POSITION = "position";
    public final String KEY_COLLECTIONS_MIN_LEVEL = "min_level";
    public final String KEY_COLLECTIONS_MAX_LEVEL = "max_level";
    public final String KEY_COLLECTIONS_RELEASED = "released";
    public final String KEY_COLLECTIONS_CLAIMED_COUNT = "claimed_count";
    public final String KEY_COLLECTIONS_SYNCED = "synched";

    // collection items
    public final String KEY_COLLECTION_ITEMS_ROW_ID = "_id";
    public final String KEY_COLLECTION_ITEMS_COLLECTION_ID = "collection_id";
    public final String KEY_COLLECTION_ITEMS_NAME = "name";
    public final String KEY_COLLECTION_ITEMS_PRICE = "price";
    public final String KEY_COLLECTION_ITEMS_IMG_URL = "img_url";
    public final String KEY_COLLECTION_ITEMS_POSITION = "position";
    public final String KEY_COLLECTION_ITEMS_PROBABILITY = "probability";
    public final String KEY_COLLECTION_ITEMS_RELEASED = "released";
    public final String KEY_COLLECTION_ITEMS_MAX_COUNT = "max_count";
    public final String KEY_COLLECTION_ITEMS_COUNT = "count";
    public final String KEY_COLLECTION_ITEMS_SYNCED = "synched";

    // unlocked goods
    public final String KEY_UNLOCKED_GOODS_ROW_ID = "_id";
    public final String KEY_UNLOCKED_GOODS_GOOD_ID = "good_id";
    public final String KEY_UNLOCKED_GOODS_TYPE = "type";

    // theme
    public final String KEY_THEME_ROW_ID = "_id";
    public final String KEY_THEME_HAS_THEME = "has_theme";

    // roulette goods
    public final String KEY_ROULETTE_GOODS_ROW_ID = "_id";
    public final String KEY_ROULETTE_GOODS_GOOD_ID = "good_id";
    public final String KEY_ROULETTE_GOODS_TYPE = "type";
    public final String KEY_ROULETTE_GOODS_PROBABILITY = "probability";
    public final String KEY_ROULETTE_GOODS_COUNT = "count";
    public final String KEY_ROULETTE_GOODS_SYNCED = "synched";

    // map_items
    public final String KEY_MAP_ITEMS_ROW_ID = "_id";
    public final String KEY_MAP_ITEMS_ITEM_ID = "item_id";
    public final String KEY_MAP_ITEMS_POSITION = "position";
    public final String KEY_MAP_ITEMS_REMOVE_DATE = "remove_date";
    public final String KEY_MAP_ITEMS_SPEED_UP = "speed_up";
    public final String KEY_MAP_ITEMS_BOOSTED_TIME = "boosted_time";

    /**
     * Implicitly static and final like the other fields, so it cannot be reassigned at run time
     * even though it lacks the final keyword.
     */
    public int DATABASE_VERSION = 9;

    /**
     * Notification rows key on an integer _id and hold two text columns, name and message, neither
     * marked not null.
     */
    public final String CREATE_NOTIFICATIONS = "create table "
            + TABLE_NOTIFICATIONS + " (" + KEY_NOTIFICATIONS_ROWID
            + " integer primary key, " + KEY_NOTIFICATIONS_NAME + " text, "
            + KEY_NOTIFICATIONS_MESSAGE + " text);";

    /**
     * claim_date is an integer column, matching the long claim_date parameter of
     * createOrUpdateFriendHelp and the long returned by getFriendHelpClaimDate.
     */
    public final String CREATE_FRIEND_HELP = "create table " + TABLE_FRIEND_HELP
            + " (" + KEY_FRIEND_HELP_ROW_ID + " integer primary key, "
            + KEY_FRIEND_HELP_FRIEND_ID + " text, "
            + KEY_FRIEND_HELP_CLAIM_DATE + " integer);";

    /**
     * vase_owner_id is the primary key, so the table holds at most one taken date per owner; a
     * second insert for the same owner conflicts instead of adding a row.
     */
    public final String CREATE_TAKEN_CANDY = "create table " + TABLE_TAKEN_CANDY
            + " (" + KEY_TAKENCANDY_OWNER_ID + " text primary key, "
            + KEY_TAKENCANDY_DATE_TAKEN + " integer);";

    /**
     * Two integer flags and no key column, so nothing in the schema limits this table to a single
     * row.
     */
    public final String CREATE_WALLPAPER = "create table " + TABLE_WALLPAPER
            + " (" + KEY_WALLPAPER_FLAG_ISCHANGED + " integer, "
            + KEY_WALLPAPER_FLAG_ISWALLPAPERSET + " integer);";

    /**
     * receiver_id is the text primary key, so there is at most one row per receiver, and a later
     * gift to the same receiver has to replace or update that row.
     */
    public final String CREATE_SENT_GIFTS = "create table " + TABLE_SENT_GIFTS
            + " (" + KEY_SENTGIFTS_RECEIVER_ID + " text primary key, "
            + KEY_SENTGIFTS_DATE_SENT + " integer);";

    /**
     * Inserts that leave out count, type, reward, max_level, position or min_level fail on their
     * not null constraints. cur_count and synched default to 0, and direction defaults to the text
     * '{}', so a row inserted without them starts with cur_count 0, synched 0 and an empty JSON
     * object as its direction.
     */
    public final String CREATE_GOALS = "create table " + TABLE_GOALS + " ("
            + KEY_GOALS_ROW_ID + " integer primary key, " + KEY_GOALS_TITLE
            + " text, " + KEY_GOALS_DESCRIPTION + " text, " + KEY_GOALS_VALUE
            + " integer, " + KEY_GOALS_COUNT + " integer not null, "
            + KEY_GOALS_TYPE + " integer not null, " + KEY_GOALS_REWARD
            + " text not null, " + KEY_GOALS_IMG_URL + " text, "
            + KEY_GOALS_MAX_LEVEL + " integer not null, " + KEY_GOALS_POSITION
            + " integer not null, " + KEY_GOALS_MIN_LEVEL
            + " integer not null, " + KEY_GOALS_CAGE + " integer, "
            + KEY_GOALS_HINT + " text, " + KEY_GOALS_RELEASED + " integer, "
            + KEY_GOALS_STATISTICS + " text, " + KEY_GOALS_CUR_COUNT
            + " integer default 0, " + KEY_GOALS_STATUS + " integer, "
            + KEY_GOALS_SYNCED + " integer default 0, " + KEY_GOALS_WORLD_TYPE
            + " text, " + KEY_GOALS_ACHIEVEMENT_ID + " text, "
            + KEY_GOALS_DIRECTION + " text default '{}');";

    /**
     * reward, min_level and max_level are not null; claimed_count and synched start at 0 when
     * omitted.
     */
    public final String CREATE_COLLECTIONS = "create table "
            + TABLE_COLLECTIONS + " (" + KEY_COLLECTIONS_ROW_ID
            + " integer primary key, " + KEY_COLLECTIONS_NAME + " text, "
            + KEY_COLLECTIONS_PRICE + " integer, " + KEY_COLLECTIONS_REWARD
            + " text not null, " + KEY_COLLECTIONS_IMG_URL + " text,"
            + KEY_COLLECTIONS_RELEASED + " integer, "
            + KEY_COLLECTIONS_CLAIMED_COUNT + " integer default 0, "
            + KEY_COLLECTIONS_POSITION + " integer, "
            + KEY_COLLECTIONS_MIN_LEVEL + " integer not null, "
            + KEY_COLLECTIONS_MAX_LEVEL + " integer not null, "
            + KEY_COLLECTIONS_SYNCED + " integer default 0);";

    /**
     * collection_id is the only not null column besides the key, so every item insert must supply
     * it; count and synched start at 0.
     */
    public final String CREATE_COLLECTION_ITEMS = "create table "
            + TABLE_COLLECTION_ITEMS + " (" + KEY_COLLECTION_ITEMS_ROW_ID
            + " integer primary key, " + KEY_COLLECTION_ITEMS_NAME + " text, "
            + KEY_COLLECTION_ITEMS_PRICE + " integer, "
            + KEY_COLLECTION_ITEMS_COLLECTION_ID + " integer not null, "
            + KEY_COLLECTION_ITEMS_IMG_URL + " text,"
            + KEY_COLLECTION_ITEMS_RELEASED + " integer, "
            + KEY_COLLECTION_ITEMS_COUNT + " integer default 0, "
            + KEY_COLLECTION_ITEMS_MAX_COUNT + " integer, "
            + KEY_COLLECTION_ITEMS_POSITION + " integer, "
            + KEY_COLLECTION_ITEMS_PROBABILITY + " integer, "
            + KEY_COLLECTION_ITEMS_SYNCED + " integer default 0);";

    /**
     * good_id and type carry no uniqueness constraint, so the same good can be recorded more than
     * once.
     */
    public final String CREATE_UNLOCKED_GOODS = "create table "
            + TABLE_UNLOCKED_GOODS + " (" + KEY_UNLOCKED_GOODS_ROW_ID
            + " integer primary key, " + KEY_UNLOCKED_GOODS_GOOD_ID
            + " integer, " + KEY_UNLOCKED_GOODS_TYPE + " text);";

    /**
     * has_theme reads 0 for a row inserted without it.
     */
    public final String CREATE_THEME = "create table " + TABLE_THEME + " ("
            + KEY_THEME_ROW_ID + " integer primary key, " + KEY_THEME_HAS_THEME
            + " integer default 0);";

    /**
     * synched defaults to 0, while probability and count have no default and stay null when an
     * insert omits them.
     */
    public final String CREATE_ROULETTE_GOODS = "create table "
            + TABLE_ROULETTE_GOOD + " (" + KEY_ROULETTE_GOODS_ROW_ID
            + " integer primary key, " + KEY_ROULETTE_GOODS_GOOD_ID
            + " integer, " + KEY_ROULETTE_GOODS_TYPE + " text, "
            + KEY_ROULETTE_GOODS_PROBABILITY + " integer, "
            + KEY_ROULETTE_GOODS_COUNT + " integer, "
            + KEY_ROULETTE_GOODS_SYNCED + " integer default 0);";

    /**
     * Only this table declares autoincrement on _id. position and remove_date are text columns, so
     * both are stored as strings, and speed_up and boosted_time start at 0 for a fresh item.
     */
    public final String CREATE_MAP_ITEMS = "create table "
            + TABLE_MAP_ITEMS + " (" + KEY_MAP_ITEMS_ROW_ID
            + " integer primary key autoincrement, " + KEY_MAP_ITEMS_ITEM_ID
            + " integer, " + KEY_MAP_ITEMS_POSITION + " text, "
            + KEY_MAP_ITEMS_REMOVE_DATE + " text, "
            + KEY_MAP_ITEMS_SPEED_UP + " integer default 0,"
            + KEY_MAP_ITEMS_BOOSTED_TIME + " integer default 0);";

    public abstract void close();

    public abstract boolean initialized();

    public abstract void init();

    public abstract long getFriendHelpClaimDate(int receiver_id);

    /**
     * receiver_id is the sent_gift primary key, so at most one stored row can match the given id.
     */
    public abstract SentGiftData getSentGifByReceiver(String receiver_id);

    public abstract long createOrUpdateNotification(NotificationData nData);

    public abstract ArrayList<NotificationData> getAllNotifications();

    public abstract long createOrUpdateFriendHelp(int receiver_id, String friend_id,
                                                  long claim_date);

    public abstract int getFriendHelpCountForTheGivenPeriod(
            long friendHelpStartDate);

    public abstract long createOrUpdateSentGifts(SentGiftData data);

    public abstract int getSentGiftsCountForTheGivenPeriod(long startDate);

    /**
     * Takes a raw JSONObject while getMapItems returns MapItemData, so mapping the JSON onto
     * columns is left to the implementation.
     */
    public abstract long createOrUpdateMapItem(JSONObject item);

    public abstract ArrayList<MapItemData> getMapItems();

    public abstract int removeMapItem(MapItemData item);

    public abstract int deleteAllMapItems();

    /**
     * removeDate is a String because remove_date is a text column.
     */
    public abstract int updateMapItemRemoveDate(MapItemData item, String removeDate);

    public abstract int updateMapItemSpeedUp(MapItemData item);

    /**
     * boostedTime is an int to match the integer boosted_time column, which starts at 0.
     */
    public abstract int updateMapItemBoostedTime(MapItemData item, int boostedTime);

    public abstract boolean deleteGoal(long rowId);

    public abstract boolean clearGoals();

    public abstract long createOrUpdateGoal(GoalData goalData);

    public abstract ArrayList<GoalData> getAllGoals();

    /**
     * Goal rows carry a synched column that reads 0 whenever an insert leaves it out.
     */
    public abstract ArrayList<GoalData> getNotSynchedClaimedGoals();

    public abstract ArrayList<GoalData> getAllActiveGoals();
}
