/*
 * Each nested class stands for one table and holds its table name plus its column names. Every
 * constant is a direct alias of a DatabaseAdapter constant, so a renamed column only has to change
 * there. The outer class and every nested class have private constructors and no instance state,
 * so they are used only through their static fields, for example Goal.TABLE_NAME or
 * MapItem.REMOVE_DATE.
 */
package com.calnoria.olympusgame.database;

/**
 * Table and column names of the local store, grouped by table for the JDBC adapter. Every value
 * is taken from the DatabaseAdapter constants, so both adapters read and write the same schema.
 */
public final class DatabaseTableContract
{
    /**
     * Nothing can instantiate the outer class; it only groups the per-table classes.
     */
    private DatabaseTableContract()
    {
    }

    /**
     * The goals table: each row describes one goal, with its text, target value and count, reward,
     * level range, world type and progress fields such as CUR_COUNT and STATUS.
     */
    public static final class Goal
    {
        /**
         * TABLE_NAME is the table to query; every field below it is a column of that same table.
         */
        public static final String TABLE_NAME = DatabaseAdapter.TABLE_GOALS;
        public static final String _ID = DatabaseAdapter.KEY_GOALS_ROW_ID;
        public static final String TITLE = DatabaseAdapter.KEY_GOALS_TITLE;
        public static final String DESCRIPTION = DatabaseAdapter.KEY_GOALS_DESCRIPTION;
        public static final String VALUE = DatabaseAdapter.KEY_GOALS_VALUE;
        public static final String COUNT = DatabaseAdapter.KEY_GOALS_COUNT;
        public static final String TYPE = DatabaseAdapter.KEY_GOALS_TYPE;
        public static final String REWARD = DatabaseAdapter.KEY_GOALS_REWARD;
        public static final String MAX_LEVEL = DatabaseAdapter.KEY_GOALS_MAX_LEVEL;
        public static final String MIN_LEVEL = DatabaseAdapter.KEY_GOALS_MIN_LEVEL;
        public static final String IMG_URL = DatabaseAdapter.KEY_GOALS_IMG_URL;
        public static final String POSITION = DatabaseAdapter.KEY_GOALS_POSITION;
        public static final String CAGE = DatabaseAdapter.KEY_GOALS_CAGE;
        public static final String HINT = DatabaseAdapter.KEY_GOALS_HINT;
        public static final String RELEASED = DatabaseAdapter.KEY_GOALS_RELEASED;
        public static final String STATISTICS = DatabaseAdapter.KEY_GOALS_STATISTICS;
        public static final String CUR_COUNT = DatabaseAdapter.KEY_GOALS_CUR_COUNT;
        public static final String STATUS = DatabaseAdapter.KEY_GOALS_STATUS;
        /**
         * The column itself is spelled "synched", like in every other table.
         */
        public static final String SYNCHED = DatabaseAdapter.KEY_GOALS_SYNCED;
        public static final String WORLD_TYPE = DatabaseAdapter.KEY_GOALS_WORLD_TYPE;
        public static final String ACHIEVEMENT_ID = DatabaseAdapter.KEY_GOALS_ACHIEVEMENT_ID;
        public static final String DIRECTION = DatabaseAdapter.KEY_GOALS_DIRECTION;

        private Goal()
        {
        }
    }

    /**
     * The table of items placed on the map, keyed by its own row id and pointing to the item
     * through ITEM_ID.
     */
    public static final class MapItem
    {
        public static final String TABLE_NAME = DatabaseAdapter.TABLE_MAP_ITEMS;
        public static final String _ID = DatabaseAdapter.KEY_MAP_ITEMS_ROW_ID;
        public static final String ITEM_ID = DatabaseAdapter.KEY_MAP_ITEMS_ITEM_ID;
        public static final String POSITION = DatabaseAdapter.KEY_MAP_ITEMS_POSITION;
        /**
         * A text column, so its dates compare as strings.
         */
        public static final String REMOVE_DATE = DatabaseAdapter.KEY_MAP_ITEMS_REMOVE_DATE;
        /**
         * SPEED_UP and BOOSTED_TIME sit next to REMOVE_DATE as extra per-item timing columns.
         */
        public static final String SPEED_UP = DatabaseAdapter.KEY_MAP_ITEMS_SPEED_UP;
        public static final String BOOSTED_TIME = DatabaseAdapter.KEY_MAP_ITEMS_BOOSTED_TIME;

        private MapItem()
        {
        }
    }

    /**
     * One row per friend help, holding the friend's id and the date the help was claimed.
     */
    public static final class FriendHelp
    {
        public static final String TABLE_NAME = DatabaseAdapter.TABLE_FRIEND_HELP;
        public static final String _ID = DatabaseAdapter.KEY_FRIEND_HELP_ROW_ID;
        public static final String FRIEND_ID = DatabaseAdapter.KEY_FRIEND_HELP_FRIEND_ID;
        public static final String CLAIM_DATE = DatabaseAdapter.KEY_FRIEND_HELP_CLAIM_DATE;

        private FriendHelp()
        {
        }
    }

    /**
     * Only two columns are named here, the gift's receiver and the date it was sent, and there is
     * no row id constant.
     */
    public static final class SentGift
    {
        public static final String TABLE_NAME = DatabaseAdapter.TABLE_SENT_GIFTS;
        public static final String RECEIVER_ID = DatabaseAdapter.KEY_SENTGIFTS_RECEIVER_ID;
        public static final String DATE_SENT = DatabaseAdapter.KEY_SENTGIFTS_DATE_SENT;

        private SentGift()
        {
        }
    }

    /**
     * Named notifications, each with its own row id and message text.
     */
    public static final class Notification
    {
        public static final String TABLE_NAME = DatabaseAdapter.TABLE_NOTIFICATIONS;
        public static final String _ID = DatabaseAdapter.KEY_NOTIFICATIONS_ROWID;
        public static final String NAME = DatabaseAdapter.KEY_NOTIFICATIONS_NAME;
        public static final String MESSAGE = DatabaseAdapter.KEY_NOTIFICATIONS_MESSAGE;

        /**
         * Each nested class above closes with a private constructor, so none of them can be
         * instantiated either.
         */
        private Notification()
        {
        }
    }
}
