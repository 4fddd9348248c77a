/*
 * Keeps the game's local state (goals, map items, friend-help claims, sent gifts and
 * notifications) in an SQLite database file named "data", opened through the nested
 * SQLiteOpenHelper. init(Context) must run first: it opens the file, probes map_items, and on
 * failure deletes the file and reopens it once. The query and insert methods return a sentinel
 * (-1, null, false or an empty list) while the adapter is uninitialized. The delete and
 * single-column update methods use mDb directly without that check. Writes insert first and fall
 * back to an update on the same key. Reads walk a cursor through private row mappers and send
 * exceptions to the cross-platform logger.
 */
package com.calnoria.olympusgame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.GoalDirectionData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.NotificationData;
import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapterAndroidImpl implements DatabaseAdapter {
	/**
	 * Owns the connection; it is replaced on every init(Context) call, and close() acts only on
	 * it.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Writable handle taken from the helper; it is null until init(Context) runs.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Set only when the map_items probe succeeds. The guarded methods rely on it to avoid touching
	 * a missing or broken database.
	 */
	private boolean isInitialized = false;
	/**
	 * Kept so that init can delete the database file when opening or probing fails.
	 */
	private Context mCtx;

	/**
	 * Does nothing, so the adapter stays uninitialized until init(Context) is called.
	 */
	@Override
	public void init() {
	}

	public void init(Context ctx) {
		mCtx = ctx;
		// On re-init the previous helper and handle are closed first, and any error is ignored so
		// that a stale handle cannot stop reopening.
		if (mDbHelper != null) {
			try {
				mDbHelper.close();
				mDb.close();
			} catch(Exception e) {
			}
		}

		try {
			mDbHelper = new DatabaseHelper(mCtx);
			// Opening the writable database runs onCreate for a new file or onUpgrade for an older
			// version before the probe below.
			mDb = mDbHelper.getWritableDatabase();
			if(testIsDbNotCorrupted()) {
				isInitialized = true;
			} else {
				mDbHelper.close();
				// Throwing here sends a failed probe into the same recovery branch as an exception
				// from opening.
				throw new SQLException("map_items probe failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the file by the same name the helper uses, so the next getWritableDatabase
			// rebuilds the schema from onCreate and all stored data is lost.
			mCtx.deleteDatabase("data");
			try {
				// Only one retry is made. If this probe fails, or opening throws again, the flag
				// is not set here.
				mDb = mDbHelper.getWritableDatabase();
				if(testIsDbNotCorrupted()) {
					isInitialized = true;
				}
			} catch (Exception se) {
				se.printStackTrace();
				isInitialized = false;
			} catch (Error se) {
				se.printStackTrace();
				isInitialized = false;
			}
		}
	}

	/**
	 * Reads at most one row ("limit 0,1" means offset 0, count 1) from map_items. Any exception,
	 * such as a missing table or an unreadable file, is reported as false.
	 */
	public boolean testIsDbNotCorrupted() {
		boolean isSuccess = false;

		try {
			Cursor c = mDb.rawQuery("select * from map_items limit 0,1", null);
			c.close();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public boolean initialized() {
		return isInitialized;
	}

	@Override
	public void close() {
		// Closes only the helper. mDb and isInitialized are left as they were.
		mDbHelper.close();
	}

	@Override
	public long createOrUpdateGoal(GoalData goal) {

		if (!isInitialized) {
			return -1;
		}

		ContentValues initialValues = createGoalContentValues(goal);
		long inserted = -1;

		try {
			inserted = mDb.insertOrThrow("goals", null, initialValues);
			if (inserted == -1) {
				mDb.update("goals", initialValues, "_id=" + goal.id, null);
			}
		} catch (SQLException se) {
			mDb.update("goals", initialValues, "_id=" + goal.id, null);
		}

		return inserted;
	}

	@Override
	public boolean deleteGoal(long rowId) {
		// No initialization check. Returns true when at least one row was removed.
		return mDb.delete("goals", "_id=" + rowId, null) > 0;
	}

	@Override
	public ArrayList<GoalData> getAllActiveGoals() {
		if (!isInitialized)
			return null;

		ArrayList<GoalData> userGoals = null;
		Cursor cursor = null;

		try {
			// Active means min_level <= the player's level and status other than 3. Example: at
			// level 5, a goal with min_level 6 is left out, and so is one with min_level 2 and
			// status 3.
			int userLevel = UserDataManager.$().userData.level;
			cursor = mDb.rawQuery("select * from goals where min_level <=" + userLevel + " and status !=3" +
					" order by position asc;" , null);
			// Returns null rather than an empty list when no row matches or the query fails. If a
			// row fails to parse midway, the goals collected so far are returned.
			if (cursor.moveToFirst()) {
				userGoals = new ArrayList<GoalData>();
				while(!cursor.isAfterLast()) {
					userGoals.add(getGoalData(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				// The cursor is null if the query threw, and the resulting exception is swallowed
				// here.
				cursor.close();
			} catch (Exception e) {
				
			}
		}
		
		return userGoals;
	}

	@Override
	public ArrayList<GoalData> getAllGoals() {
		if (!isInitialized)
			return null;

		ArrayList<GoalData> goals = null;
		Cursor cursor = null;

		try {
			// All goals regardless of level or status, ordered by position. Like the active query,
			// it yields null when the table is empty.
			cursor = mDb.rawQuery("select * from goals order by position asc;" , null);
			if (cursor.moveToFirst()) {
				goals = new ArrayList<GoalData>();
				while(!cursor.isAfterLast()) {
					goals.add(getGoalData(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

		return goals;
	}

	@Override
	public boolean clearGoals() {
		if (!isInitialized)
			return false;

		mDb.execSQL("DROP TABLE IF EXISTS goals");
		mDb.execSQL("create table goals (_id integer primary key, title text, description text, value integer, count integer not null, type" +
				" integer not null, reward text not null, img_url text, max_level integer not null, position integer not null," +
				" min_level integer not null, cage integer, hint text, released integer, statistics text, cur_count integer default" +
				" 0, status integer, synched integer default 0, world_type text, achievement_id text, direction text default '{}');");
		
		return true;
	}

	/**
	 * Fills every goals column. reward and directionData are stored as their toString() text and
	 * read back as JSON by getGoalData, so both must be non-null here.
	 */
	private ContentValues createGoalContentValues(GoalData goal) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("_id", goal.id);
		initialValues.put("count", goal.count);
		initialValues.put("description", goal.description);
		initialValues.put("hint", goal.hint);
		initialValues.put("img_url", goal.imgUrl);
		initialValues.put("max_level", goal.maxLevel);
		initialValues.put("min_level", goal.minLevel);
		initialValues.put("position", goal.position);
		initialValues.put("released", goal.released ? 1 : 0);
		initialValues.put("reward", goal.reward.toString());
		initialValues.put("direction", goal.directionData.toString());
		initialValues.put("statistics", goal.statistics);
		initialValues.put("title", goal.title);
		initialValues.put("type", goal.type);
		initialValues.put("value", goal.value);
		initialValues.put("cur_count", goal.curCount);
		initialValues.put("cage", goal.cage);
		initialValues.put("status", goal.status);
		initialValues.put("synched", goal.synced);
		initialValues.put("world_type", goal.worldType);
		initialValues.put("achievement_id", goal.achievementId);

		return initialValues;
	}

	/**
	 * id, item_id and position are required. A missing one throws JSONException, which is logged,
	 * and the partly filled values are still returned. speed_up and boosted_time default to 0.
	 * Example: {"id":4,"item_id":12,"position":"p"} yields speed_up 0 and boosted_time 0 with no
	 * remove_date.
	 */
	private ContentValues createMapItemContentValues(JSONObject item) {
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put("_id", item.getInt("id"));
			initialValues.put("item_id", item.getInt("item_id"));
			initialValues.put("position", item.getString("position"));
			initialValues.put("speed_up", item.optInt("speed_up", 0));
			initialValues.put("boosted_time", item.optInt("boosted_time", 0));

			// remove_date is put only when present and non-empty. Otherwise the column stays NULL
			// on insert and unchanged on update.
			if (!item.isNull("remove_date") && !item.getString("remove_date").equals("")) {
				initialValues.put("remove_date", item.getString("remove_date"));
			}

		} catch (JSONException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
		return initialValues;
	}

	private ContentValues createSentGiftContentValues(SentGiftData sentGiftData) {
		ContentValues initialValues = new ContentValues();

		// receiver_id is the primary key of sent_gift, so the write path updates by it.
		initialValues.put("date_sent", sentGiftData.dateSent);
		initialValues.put("receiver_id", sentGiftData.receiverId);

		return initialValues;
	}

	/**
	 * Gets cursor info and uses it to create goal object instance
	 * @param cursor DB cursor
	 * @return {@link GoalData}
	 */
	private GoalData getGoalData(Cursor cursor) throws JSONException {
		// Throws JSONException when reward or direction is not valid JSON, and the calling loop
		// then stops. The direction column defaults to '{}', so rows written without it still
		// parse.
		GoalData goalData = new GoalData();
		goalData.id = cursor.getLong(cursor.getColumnIndex("_id"));
		goalData.title = cursor.getString(cursor.getColumnIndex("title"));
		goalData.description = cursor.getString(cursor.getColumnIndex("description"));
		goalData.value = cursor.getInt(cursor.getColumnIndex("value"));
		goalData.count = cursor.getInt(cursor.getColumnIndex("count"));
		goalData.type = cursor.getInt(cursor.getColumnIndex("type"));
		JSONObject rewardJson = new JSONObject(cursor.getString(cursor.getColumnIndex("reward")));
		goalData.reward = goalData.new Reward(rewardJson);
		JSONObject directioneJson = new JSONObject(cursor.getString(cursor.getColumnIndex("direction")));
		goalData.directionData = new GoalDirectionData(directioneJson);
		goalData.imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
		goalData.maxLevel = cursor.getInt(cursor.getColumnIndex("max_level"));
		goalData.position = cursor.getInt(cursor.getColumnIndex("position"));
		goalData.minLevel = cursor.getInt(cursor.getColumnIndex("min_level"));
		goalData.cage = cursor.getInt(cursor.getColumnIndex("cage"));
		goalData.hint = cursor.getString(cursor.getColumnIndex("hint"));
		// released is stored as 0/1 by createGoalContentValues; any non-zero value reads as true.
		goalData.released = cursor.getInt(cursor.getColumnIndex("released")) == 0 ? false : true;
		goalData.statistics = cursor.getString(cursor.getColumnIndex("statistics"));
		goalData.curCount = cursor.getInt(cursor.getColumnIndex("cur_count"));
		goalData.status = cursor.getInt(cursor.getColumnIndex("status"));
		goalData.worldType = cursor.getString(cursor.getColumnIndex("world_type"));
		goalData.achievementId = cursor.getString(cursor.getColumnIndex("achievement_id"));
		return goalData;
	}

	private MapItemData getMapItemData(Cursor cursor) {
		MapItemData itemData = new MapItemData();
		itemData.id = cursor.getInt(cursor.getColumnIndex("_id"));
		itemData.itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
		itemData.position = cursor.getString(cursor.getColumnIndex("position"));

		// A NULL remove_date leaves the removal fields unset. Otherwise the difference in seconds
		// is computed at read time, so it reflects the moment the items are loaded.
		if (!cursor.isNull(cursor.getColumnIndex("remove_date"))) {
			itemData.removeDate = cursor.getString(cursor.getColumnIndex("remove_date"));
			itemData.claimTimeDifInSeconds = Utils.getDateDifferenceBySeconds(itemData.removeDate);
		}
		itemData.boostedTimeInSeconds = cursor.getInt(cursor.getColumnIndex("boosted_time"));
		itemData.speedUp = cursor.getInt(cursor.getColumnIndex("speed_up"));
		itemData.itemTypeString = ItemData.TYPE_MAP;
		// Runs after position has been assigned, since it parses that value.
		itemData.parsePositionData();
		return itemData;
	}

	private SentGiftData getSentGiftData(Cursor cursor) {
		SentGiftData sentGiftData = new SentGiftData();

		sentGiftData.receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
		sentGiftData.dateSent = cursor.getLong(cursor.getColumnIndex("date_sent"));

		return sentGiftData;
	}

	private NotificationData getNotificationData(Cursor cursor) {
		NotificationData notificationData = new NotificationData();

		notificationData.id = cursor.getInt(cursor.getColumnIndex("_id"));
		notificationData.name = cursor.getString(cursor.getColumnIndex("name"));
		notificationData.message = cursor.getString(cursor.getColumnIndex("message"));

		return notificationData;
	}

	/**
	 * friend_help is keyed on the user item id, so each item keeps one row and a later claim
	 * overwrites the friend and date.
	 */
	private ContentValues createFriendHelpContentValues(int userItemId,
			String friendId, long claimDate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id", userItemId);
		initialValues.put("friend_id", friendId);
		initialValues.put("claim_date", claimDate);
		return initialValues;
	}

	@Override
	public long createOrUpdateMapItem(JSONObject mapItem) {
		if (!isInitialized)
			return -1;

		ContentValues initialValues = createMapItemContentValues(mapItem);
		long inserted = -1;

		try {
			inserted = mDb.insertOrThrow("map_items", null, initialValues);
			if (inserted == -1) {
				mDb.update("map_items", initialValues, "_id=" + mapItem.getInt("id"), null);
			}
		} catch (SQLException se) {
			try {
				mDb.update("map_items", initialValues, "_id=" + mapItem.getInt("id"), null);
			} catch (JSONException e) {
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
			} catch (SQLException e) {
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
			}
		} catch (JSONException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}

		return inserted;
	}

	@Override
	public ArrayList<MapItemData> getMapItems() {
		// Unlike the goal and notification queries, this returns an empty list, never null, when
		// uninitialized, empty or failing.
		ArrayList<MapItemData> userMapItems = new ArrayList<MapItemData>();
		if (!isInitialized)
			return userMapItems;

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select * from map_items;", null);
			if (cursor.moveToFirst()) {
				while(!cursor.isAfterLast()) {
					userMapItems.add(getMapItemData(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e){
				
			}
		}

		return userMapItems;
	}

	@Override
	public int removeMapItem(MapItemData item) {
		// No initialization check. Returns the number of rows deleted, which is 0 or 1 since _id
		// is the primary key.
		return mDb.delete("map_items", "_id=" + item.id, null);
	}

	@Override
	public int deleteAllMapItems() {
		// The where clause "1" matches every row, so the returned value is the count of rows
		// removed.
		return mDb.delete("map_items", "1", null);
	}

	@Override
	public int updateMapItemRemoveDate(MapItemData item, String date) {

		// Stays 0 when no row matches the id or the update throws; the exception is logged instead
		// of propagated.
		int numOfUpdtRows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("remove_date", date);
		try {
			numOfUpdtRows = mDb.update("map_items", initialValues, ("_id=" + item.id), null);
		} catch (SQLException e) {

			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
		return numOfUpdtRows;
	}

	@Override
	public int updateMapItemSpeedUp(MapItemData item) {
		int numOfUpdtRows = 0;
		ContentValues initialValues = new ContentValues();
		// Sets the flag to 1; the adapter has no path that resets it to 0 apart from rewriting the
		// whole row.
		initialValues.put("speed_up", 1);
		try {
			numOfUpdtRows = mDb.update("map_items", initialValues, ("_id=" + item.id), null);
		} catch (SQLException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
		return numOfUpdtRows;
	}

	@Override
	public int updateMapItemBoostedTime(MapItemData item, int boostedTime) {
		int numOfUpdtRows = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("boosted_time", boostedTime);
		try {
			numOfUpdtRows = mDb.update("map_items", initialValues, ("_id=" + item.id), null);
		} catch (SQLException e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		}
		return numOfUpdtRows;
	}

	@Override
	public long getFriendHelpClaimDate(int itemId) {
		if (!isInitialized)
			return 0;

		long retValue = 0;

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select * from friend_help where _id=" + itemId + ";", null);
			if (cursor.moveToFirst()) {
				while(!cursor.isAfterLast()) {
					retValue = cursor.getLong(cursor.getColumnIndex("claim_date"));
					break;
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e){
				
			}
		}

		return retValue;
	}

	@Override
	public int getFriendHelpCountForTheGivenPeriod(long seconds) {
		int friendHelpCount = 0;
		if (!isInitialized)
			return friendHelpCount = -1;

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select count(distinct friend_id) as friendHelpCount from friend_help where claim_date > "+ seconds + ";", null);
			if (cursor.moveToFirst()) {
				while(!cursor.isAfterLast()) {
					friendHelpCount = cursor.getInt(cursor.getColumnIndex("friendHelpCount"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
			cursor.close();
			} catch (Exception e) {
				
			}
		}
		return friendHelpCount;
	}

	@Override
	public long createOrUpdateFriendHelp(int userItemId, String friendId, long claimDate) {
		if (!isInitialized)
			return -1;

		ContentValues initialValues = createFriendHelpContentValues(userItemId, friendId, claimDate);
		long inserted = -1;

		try {
			inserted = mDb.insertOrThrow("friend_help", null, initialValues);
			if (inserted == -1) {
				mDb.update("friend_help", initialValues, "_id=" + userItemId, null);
			}
		} catch (SQLException se) {
			mDb.update("friend_help", initialValues, "_id=" + userItemId, null);
		}

		return inserted;
	}

	@Override
	public ArrayList<GoalData> getNotSynchedClaimedGoals() {
		if (!isInitialized)
			return null;

		ArrayList<GoalData> goals = null;
		Cursor cursor = null;

		try {
			cursor = mDb.rawQuery("select * from goals where status=3 and synched=0;", null);
			if (cursor.moveToFirst()) {
				goals = new ArrayList<GoalData>();
				while(!cursor.isAfterLast()) {
					goals.add(getGoalData(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

		return goals;
	}

	@Override
	public long createOrUpdateSentGifts(SentGiftData sentGiftData) {
		if (!isInitialized)
			return -1;

		ContentValues initialValues = createSentGiftContentValues(sentGiftData);
		long inserted = -1;

		try {
			inserted = mDb.insertOrThrow("sent_gift", null, initialValues);
			if (inserted == -1) {
				mDb.update("sent_gift", initialValues, "receiver_id=?", new String[] { String.valueOf(sentGiftData.receiverId) });
			}
		} catch (SQLException se) {
			mDb.update("sent_gift", initialValues, "receiver_id=?", new String[] { String.valueOf(sentGiftData.receiverId) });
		}

		return inserted;
	}

	@Override
	public SentGiftData getSentGifByReceiver(String receiverId) {
		if (!isInitialized)
			return null;

		SentGiftData sentGiftData = null;
		Cursor cursor = null;

		try {
			cursor = mDb.rawQuery("select * from sent_gift where receiver_id=?;", new String[] { String.valueOf(receiverId) });
			if (cursor.moveToFirst()) {
				sentGiftData = new SentGiftData();
				while(!cursor.isAfterLast()) {
					sentGiftData = getSentGiftData(cursor);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

		return sentGiftData;
	}

	@Override
	public int getSentGiftsCountForTheGivenPeriod(long currentTimeStampInSeconds) {
		int giftCount = 0;
		if (!isInitialized)
			return giftCount = -1;

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select count(*) as giftCount from sent_gift where date_sent >="+ (currentTimeStampInSeconds - 24 * 3600) +";", null);
			if (cursor.moveToFirst()) {
				while(!cursor.isAfterLast()) {
					giftCount = cursor.getInt(cursor.getColumnIndex("giftCount"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

		return giftCount;
	}

	@Override
	public long createOrUpdateNotification(NotificationData notificationData) {
		if (!isInitialized)
			return -1;

		ContentValues initialValues = createNotificationContentValues(notificationData);
		long inserted = -1;

		try {
			inserted = mDb.insertOrThrow("notification", null, initialValues);
			if (inserted == -1) {
				mDb.update("notification", initialValues, "_id=" + notificationData.id, null);
			}
		} catch (SQLException exp) {
			mDb.update("notification", initialValues, "_id=" + notificationData.id, null);
		}

		return inserted;
	}

	private ContentValues createNotificationContentValues(NotificationData notificationData) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("_id", notificationData.id);
		initialValues.put("name", notificationData.name);
		initialValues.put("message", notificationData.message);

		return initialValues;
	}

	@Override
	public ArrayList<NotificationData> getAllNotifications() {
		if (!isInitialized)
			return null;

		ArrayList<NotificationData> userNotifications = null;
		Cursor cursor = null;

		try {
			cursor = mDb.rawQuery("select * from notification", null);
			if (cursor.moveToFirst()) {
				userNotifications = new ArrayList<NotificationData>();
				while(!cursor.isAfterLast()) {
					userNotifications.add(getNotificationData(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

		return userNotifications;
	}

	/**
	 * Opens the file "data" at schema version 9. SQLiteOpenHelper calls onCreate for a new file
	 * and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "data", null, 9);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// clearGoals repeats this goals definition, so a column change here must be made there
			// as well.
			db.execSQL("create table goals (_id integer primary key, title text, description text, value integer, count integer not null, type" +
					" integer not null, reward text not null, img_url text, max_level integer not null, position integer not null," +
					" min_level integer not null, cage integer, hint text, released integer, statistics text, cur_count integer default" +
					" 0, status integer, synched integer default 0, world_type text, achievement_id text, direction text default '{}');");
			// autoincrement lets rows inserted without an explicit _id receive a new, never reused
			// key.
			db.execSQL("create table map_items (_id integer primary key autoincrement, item_id integer, position text, remove_date " +
					"text, speed_up integer default 0,boosted_time integer default 0);");
			db.execSQL("create table friend_help (_id integer primary key, friend_id" +
					" text, claim_date integer);");
			// The text primary key on receiver_id is what makes the sent-gift insert fail for a
			// repeat receiver and fall back to an update.
			db.execSQL("create table sent_gift (receiver_id text primary key, date_sent integer);");
			db.execSQL("create table notification (_id integer primary key, name text, message text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each branch applies every change needed to reach version 9 from that one version;
			// branches do not chain into each other.
			if (oldVersion == 1) {
				// From version 1 the sent_gift and notification tables are dropped and recreated,
				// so their rows are discarded.
				db.execSQL("DROP TABLE IF EXISTS sent_gift");
				db.execSQL("create table sent_gift (receiver_id text primary key, date_sent integer);");

				db.execSQL("DROP TABLE IF EXISTS notification");
				db.execSQL("create table notification (_id integer primary key, name text, message text);");

				db.execSQL("ALTER TABLE goals ADD COLUMN world_type text;");
				db.execSQL("ALTER TABLE goals ADD COLUMN achievement_id text;");
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
				db.execSQL("ALTER TABLE map_items ADD COLUMN boosted_time integer default 0;");
			} else if (oldVersion == 2) {
				db.execSQL("ALTER TABLE goals ADD COLUMN world_type text;");
				db.execSQL("ALTER TABLE goals ADD COLUMN achievement_id text;");

				db.execSQL("DROP TABLE IF EXISTS notification");
				db.execSQL("create table notification (_id integer primary key, name text, message text);");
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
				db.execSQL("ALTER TABLE map_items ADD COLUMN boosted_time integer default 0;");
			} else if (oldVersion == 3) {
				db.execSQL("DROP TABLE IF EXISTS notification");
				db.execSQL("create table notification (_id integer primary key, name text, message text);");

				db.execSQL("ALTER TABLE goals ADD COLUMN achievement_id text;");
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
				db.execSQL("ALTER TABLE map_items ADD COLUMN boosted_time integer default 0;");

			} else if (oldVersion == 4) {
				db.execSQL("ALTER TABLE goals ADD COLUMN achievement_id text;");
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
				db.execSQL("ALTER TABLE map_items ADD COLUMN boosted_time integer default 0;");
			} else if (oldVersion == 5) {
				db.execSQL("ALTER TABLE goals ADD COLUMN achievement_id text;");
				db.execSQL("ALTER TABLE map_items ADD COLUMN boosted_time integer default 0;");
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
			} else if (oldVersion == 8) {
				db.execSQL("ALTER TABLE goals ADD COLUMN direction text default '{}';");
			} else {
				// Versions 6 and 7, and any other unlisted version, drop all five tables and
				// rebuild them, losing all stored data.
				db.execSQL("DROP TABLE IF EXISTS goals");
				db.execSQL("DROP TABLE IF EXISTS map_items");
				db.execSQL("DROP TABLE IF EXISTS friend_help");
				db.execSQL("DROP TABLE IF EXISTS sent_gift");
				db.execSQL("DROP TABLE IF EXISTS notification");
				onCreate(db);
			}
		}
	}
}
