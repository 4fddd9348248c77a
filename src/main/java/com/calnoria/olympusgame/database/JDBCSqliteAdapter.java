/*
 * Stores game state in one SQLite file through JDBC. The state is goals, map items, friend help
 * claims, sent gifts and notifications, each in its own table named by DatabaseTableContract. init
 * must run first: it opens the connection pool, creates or migrates the schema by comparing the
 * version stored in PreferenceManager with version 9, and only then sets isInitialized, which most
 * methods check before touching the database. Every create-or-update method tries an insert and,
 * if SQLite rejects it, runs an update keyed on the same id. SQL errors are printed and turned
 * into results such as -1, 0, false or null instead of being thrown.
 */
package com.calnoria.olympusgame.database;

import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.NotificationData;
import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JDBCSqliteAdapter implements DatabaseAdapter
{
    /**
     * Created in init from the database file path; every query goes through it, either via
     * getConnection or by calling it directly.
     */
    private SingletonConnectionPool connectionPool;
    /**
     * Set only at the end of init, after the schema work; methods that check it return their
     * default value while it is false.
     */
    private boolean isInitialized = false;
    
    /**
     * Order matters here: the pool must exist before createTables or alterTables run, and
     * isInitialized is set last so guarded methods do nothing during schema work.
     */
    @Override
    public void init()
    {
        // The database lives at HOME/Documents/db.sqlite; if HOME is unset, File treats the null
        // parent as absent and the path becomes relative to the working directory.
        File dbFile = new File(System.getenv("HOME"), "Documents/db.sqlite"); 
        // Creates the Documents folder when needed, because SQLite creates the database file
        // itself but not missing parent directories.
        dbFile.getParentFile().mkdirs();
        
        connectionPool = new SingletonConnectionPool("jdbc:sqlite:" + dbFile.getAbsolutePath());
        
        // A stored version above zero means the tables already exist; zero or below leads to a
        // fresh createTables.
        int oldVersion = PreferenceManager.$().getDbVersion();
        if (oldVersion > 0)
        {
            // Target schema version; it must equal the value saved below, or every start would run
            // the migration again.
            int newVersion = 9;
            
            // Equal versions skip migration entirely; for example a stored 8 runs alterTables(8,
            // 9), which only adds the direction column to goals.
            if (oldVersion != newVersion)
            {
                alterTables(oldVersion, newVersion);
            }
        }
        else
        {
            createTables();
        }
        
        // Written after either path, so the next start skips both createTables and alterTables;
        // this happens even when a schema statement failed, since the helpers catch their own
        // errors.
        PreferenceManager.$().setDbVersion(9);
        
        isInitialized = true;
    }

    @Override
    public boolean initialized()
    {
        return isInitialized;
    }
    
    /**
     * Closes the connection handed out by the pool; the pool field is kept and isInitialized stays
     * true afterwards.
     */
    @Override
    public void close()
    {
        try
        {
            getConnection().close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a goal row keyed on goalData.id. Returns the rowid after an insert, goalData.id
     * after an update, or -1 when uninitialized or when the SQL fails.
     */
    @Override
    public long createOrUpdateGoal(GoalData goalData)
    {
        long id = -1;
        
        if (!isInitialized)
            return id;
        
        try
        {
            StringBuilder insertGoalStatement = new StringBuilder();
    
            // The column order here sets the parameter indexes bound below: _ID is 1, COUNT is 2,
            // and so on up to DIRECTION at 21. Adding a column means changing this list, the
            // placeholder count and every index after it.
            insertGoalStatement.append("insert into ")
                               .append(DatabaseTableContract.Goal.TABLE_NAME)
                               .append(" (")
                               .append(DatabaseTableContract.Goal._ID)
                               .append(",")
                               .append(DatabaseTableContract.Goal.COUNT)
                               .append(",")
                               .append(DatabaseTableContract.Goal.DESCRIPTION)
                               .append(",")
                               .append(DatabaseTableContract.Goal.HINT)
                               .append(",")
                               .append(DatabaseTableContract.Goal.IMG_URL)
                               .append(",")
                               .append(DatabaseTableContract.Goal.MAX_LEVEL)
                               .append(",")
                               .append(DatabaseTableContract.Goal.MIN_LEVEL)
                               .append(",")
                               .append(DatabaseTableContract.Goal.POSITION)
                               .append(",")
                               .append(DatabaseTableContract.Goal.RELEASED)
                               .append(",")
                               .append(DatabaseTableContract.Goal.REWARD)
                               .append(",")
                               .append(DatabaseTableContract.Goal.STATISTICS)
                               .append(",")
                               .append(DatabaseTableContract.Goal.TITLE)
                               .append(",")
                               .append(DatabaseTableContract.Goal.TYPE)
                               .append(",")
                               .append(DatabaseTableContract.Goal.VALUE)
                               .append(",")
                               .append(DatabaseTableContract.Goal.CUR_COUNT)
                               .append(",")
                               .append(DatabaseTableContract.Goal.CAGE)
                               .append(",")
                               .append(DatabaseTableContract.Goal.STATUS)
                               .append(",")
                               .append(DatabaseTableContract.Goal.SYNCHED)
                               .append(",")
                               .append(DatabaseTableContract.Goal.WORLD_TYPE)
                               .append(",")
                               .append(DatabaseTableContract.Goal.ACHIEVEMENT_ID)
                               .append(",")
                               .append(DatabaseTableContract.Goal.DIRECTION)
                               .append(")")
                               .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            PreparedStatement pStmt = getConnection().prepareStatement(insertGoalStatement.toString());
    
            // The id is supplied explicitly, so the integer primary key takes this value instead
            // of one chosen by SQLite.
            pStmt.setLong(1, goalData.id);
            pStmt.setInt(2, goalData.count);
            pStmt.setString(3, goalData.description);
            pStmt.setString(4, goalData.hint);
            pStmt.setString(5, goalData.imgUrl);
            pStmt.setInt(6, goalData.maxLevel);
            pStmt.setInt(7, goalData.minLevel);
            pStmt.setInt(8, goalData.position);
            // The released column is an integer, so the boolean is stored as 1 or 0.
            pStmt.setInt(9, goalData.released ? 1 : 0);
            // reward and directionData are saved through toString, so both must be non-null; a
            // null makes toString throw NullPointerException before any SQL runs.
            pStmt.setString(10, goalData.reward.toString());
            pStmt.setString(11, goalData.statistics);
            pStmt.setString(12, goalData.title);
            pStmt.setInt(13, goalData.type);
            pStmt.setInt(14, goalData.value);
            pStmt.setInt(15, goalData.curCount);
            pStmt.setInt(16, goalData.cage);
            pStmt.setInt(17, goalData.status);
            pStmt.setInt(18, goalData.synced);
            pStmt.setString(19, goalData.worldType);
            pStmt.setString(20, goalData.achievementId);
            pStmt.setString(21, goalData.directionData.toString());
    
            try
            {
                pStmt.executeUpdate();
                
                pStmt.close();
                // last_insert_rowid reports the most recent insert on this connection; because _ID
                // is an integer primary key it equals goalData.id here.
                Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
                if (rs.next())
                {
                    // The rowid is cast to int, so a value above Integer.MAX_VALUE wraps before
                    // being widened back to long.
                    int lastInsertId = (int)rs.getLong(1);
                    stmt.close();
                    return lastInsertId;
                }
                
                // Reached only if the rowid query returns no row, in which case id is still -1.
                return id;
            }
            catch (SQLException e)
            {
                // The insert fails for an existing id, so the row is updated instead
                StringBuilder updateGoalStatement = new StringBuilder();
        
                // Sets the same 20 data columns in the same order as the insert, minus _ID, which
                // moves to the where clause as parameter 21.
                updateGoalStatement.append("update ")
                                   .append(DatabaseTableContract.Goal.TABLE_NAME)
                                   .append(" set ")
                                   .append(DatabaseTableContract.Goal.COUNT)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.DESCRIPTION)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.HINT)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.IMG_URL)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.MAX_LEVEL)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.MIN_LEVEL)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.POSITION)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.RELEASED)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.REWARD)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.STATISTICS)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.TITLE)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.TYPE)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.VALUE)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.CUR_COUNT)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.CAGE)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.STATUS)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.SYNCHED)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.WORLD_TYPE)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.ACHIEVEMENT_ID)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Goal.DIRECTION)
                                   .append("=? ")
                                   .append("where ")
                                   .append(DatabaseTableContract.Goal._ID)
                                   .append("=?");
                // The failed insert statement is closed before the variable is reused for the
                // update.
                pStmt.close();
        
                pStmt = getConnection().prepareStatement(updateGoalStatement.toString());
        
                pStmt.setInt(1, goalData.count);
                pStmt.setString(2, goalData.description);
                pStmt.setString(3, goalData.hint);
                pStmt.setString(4, goalData.imgUrl);
                pStmt.setInt(5, goalData.maxLevel);
                pStmt.setInt(6, goalData.minLevel);
                pStmt.setInt(7, goalData.position);
                pStmt.setInt(8, (goalData.released) ? 1 : 0);
                pStmt.setString(9, goalData.reward.toString());
                pStmt.setString(10, goalData.statistics);
                pStmt.setString(11, goalData.title);
                pStmt.setInt(12, goalData.type);
                pStmt.setInt(13, goalData.value);
                pStmt.setInt(14, goalData.curCount);
                pStmt.setInt(15, goalData.cage);
                pStmt.setInt(16, goalData.status);
                pStmt.setInt(17, goalData.synced);
                pStmt.setString(18, goalData.worldType);
                pStmt.setString(19, goalData.achievementId);
                pStmt.setString(20, goalData.directionData.toString());
                // _ID is bound last because its placeholder follows the 20 set placeholders.
                pStmt.setLong(21, goalData.id);
        
                // Any SQLException from the insert leads here, not only a key clash; if this
                // update throws too, the outer catch prints it and -1 is returned, since id is
                // assigned only afterwards.
                pStmt.executeUpdate();
        
                pStmt.close();
                // The changed-row count is not checked, so goalData.id is returned even if no row
                // had that id.
                id = goalData.id;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return id;
    }

    /**
     * Deletes the goal with the given _id. Returns true only when at least one row was removed; an
     * unknown id or an SQL error gives false.
     */
    @Override
    public boolean deleteGoal(long id)
    {
        boolean success = false;
        
        try
        {
            PreparedStatement pStmt = getConnection().prepareStatement("delete from goals where _id=?");
            pStmt.setLong(1, id);
            int affectedRowCount = pStmt.executeUpdate();
            if (affectedRowCount > 0)
            {
                success = true;
            }
            else
            {
                success = false;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return success;
    }

    /**
     * Returns goals unlocked at the user's current level that are not claimed, sorted by position.
     * Returns null when uninitialized or when no row matches, so callers get null rather than an
     * empty list.
     */
    @Override
    public ArrayList<GoalData> getAllActiveGoals()
    {
        ArrayList<GoalData> result = null;
        
        if (!isInitialized)
            return result;
        
        try
        {
            // The level is read from UserDataManager at call time; a goal with MIN_LEVEL 5 shows
            // up once userData.level reaches 5 and stays hidden at level 4.
            int userLevel = UserDataManager.$().userData.level;
            
            PreparedStatement pStmt = getConnection().prepareStatement("select * from goals where " + 
                                                                       DatabaseTableContract.Goal.MIN_LEVEL + 
                                                                       " <=? and " +
                                                                       DatabaseTableContract.Goal.STATUS + 
                                                                       " !=? order by " +
                                                                       DatabaseTableContract.Goal.POSITION + 
                                                                       " asc");
            pStmt.setInt(1, userLevel);
            // status of claimed goals
            pStmt.setInt(2, 3);
            ResultSet rs = pStmt.executeQuery();
            while (rs.next())
            {
                // The list is created lazily on the first row, which is why an empty result is
                // null.
                if (result == null)
                    result = new ArrayList<GoalData>();
                // GoalData builds itself from the current row and can throw JSONException; goals
                // added before that exception stay in the returned list.
                result.add(new GoalData(rs));
            }
            pStmt.close();
				
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        return result;
    }
    
    /**
     * Returns every goal ordered by position regardless of level or status. Like
     * getAllActiveGoals, it returns null when there are no rows and keeps the rows read before a
     * JSONException.
     */
    @Override
    public ArrayList<GoalData> getAllGoals()
    {
        ArrayList<GoalData> result = null;
        
        if (!isInitialized)
            return result;
        
        try
        {
            Statement stmt = getConnection().createStatement();
            ResultSet rs = stmt.executeQuery("select * from " + DatabaseTableContract.Goal.TABLE_NAME + " order by " +
            																	DatabaseTableContract.Goal.POSITION + " asc");
            while (rs.next())
            {
                if (result == null)
                    result = new ArrayList<GoalData>();
                result.add(new GoalData(rs));
            }
            stmt.close();
           
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        return result;
    }
    
    /**
     * Selects claimed goals whose synched flag is still 0, in no set order; null means there are
     * none or the adapter is uninitialized.
     */
    @Override
    public ArrayList<GoalData> getNotSynchedClaimedGoals()
    {
        ArrayList<GoalData> result = null;
        
        if (!isInitialized)
            return result;
        
        try
        {
            PreparedStatement pStmt = getConnection().prepareStatement("select * from goals where " + 
                                                                       DatabaseTableContract.Goal.STATUS + 
                                                                       "=? and " +
                                                                       DatabaseTableContract.Goal.SYNCHED + 
                                                                       "=?");
            // status of claimed goals
            pStmt.setInt(1, 3);
            // 0 is the default of the synched column, so a goal is picked up here until a later
            // upsert stores a non-zero synced value.
            pStmt.setInt(2, 0);
            ResultSet rs = pStmt.executeQuery();
            while (rs.next())
            {
                if (result == null)
                    result = new ArrayList<GoalData>();
                result.add(new GoalData(rs));
            }
            pStmt.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        return result;
    }

    /**
     * Empties the goals table by dropping and recreating it instead of deleting rows, so the
     * schema here must match the goals table in createTables. Returns false only when
     * uninitialized; an SQL failure is printed and still yields true.
     */
    @Override
    public boolean clearGoals()
    {
        if (!isInitialized)
            return false;
        
        try
        {
            Statement stmt = getConnection().createStatement();
            
            // IF EXISTS lets this run even when the table was never created.
            stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Goal.TABLE_NAME);
            
            stmt.executeUpdate("create table " + DatabaseTableContract.Goal.TABLE_NAME +
                    " (" + DatabaseTableContract.Goal._ID + " integer primary key, "  + 
                    DatabaseTableContract.Goal.TITLE + " text, " +
                    DatabaseTableContract.Goal.DESCRIPTION + " text, " +
                    DatabaseTableContract.Goal.VALUE + " integer, " +
                    DatabaseTableContract.Goal.COUNT + " integer not null, " +
                    DatabaseTableContract.Goal.TYPE + " integer not null, " +
                    DatabaseTableContract.Goal.REWARD + " text not null, " +
                    DatabaseTableContract.Goal.IMG_URL + " text, " +
                    DatabaseTableContract.Goal.MAX_LEVEL + " integer not null, " +
                    DatabaseTableContract.Goal.POSITION + " integer not null, " +
                    DatabaseTableContract.Goal.MIN_LEVEL + " integer not null, " + 
                    DatabaseTableContract.Goal.CAGE + " integer, " +
                    DatabaseTableContract.Goal.HINT + " text, " +
                    DatabaseTableContract.Goal.RELEASED + " integer, " +
                    DatabaseTableContract.Goal.STATISTICS + " text, " +
                    DatabaseTableContract.Goal.CUR_COUNT + " integer default 0, " +
                    DatabaseTableContract.Goal.STATUS + " integer, " +
                    DatabaseTableContract.Goal.SYNCHED + " integer default 0, " +
                    DatabaseTableContract.Goal.WORLD_TYPE + " text, " +
                    DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text, " +
                    DatabaseTableContract.Goal.DIRECTION + " text default '{}'" +
                    ");");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return true;
    }

    /**
     * Upserts a map item read straight from a JSON object and keyed on its id field. Returns the
     * rowid after an insert, the id after an update, and -1 when uninitialized, when the SQL
     * fails, or when a required key is missing.
     */
    @Override
    public long createOrUpdateMapItem(JSONObject jsonObject)
    {
        long rowPosition = -1;
        
        if (!isInitialized)
            return rowPosition;
        
        try
        {
            StringBuilder insertMapItemStatement = new StringBuilder();
    
            // Parameter indexes follow this column order: _ID is 1, ITEM_ID 2, POSITION 3,
            // SPEED_UP 4, BOOSTED_TIME 5 and REMOVE_DATE 6.
            insertMapItemStatement.append("insert into ").append(DatabaseTableContract.MapItem.TABLE_NAME).append(" (")
                               .append(DatabaseTableContract.MapItem._ID)
                               .append(",")
                               .append(DatabaseTableContract.MapItem.ITEM_ID)
                               .append(",")
                               .append(DatabaseTableContract.MapItem.POSITION)
                               .append(",")
                               .append(DatabaseTableContract.MapItem.SPEED_UP)
                               .append(",")
                               .append(DatabaseTableContract.MapItem.BOOSTED_TIME)
                               .append(",")
                               .append(DatabaseTableContract.MapItem.REMOVE_DATE)
                               .append(") ")
                               .append("values(?,?,?,?,?,?)");
    
            PreparedStatement pStmt = getConnection().prepareStatement(insertMapItemStatement.toString());
    
            // id, item_id and position are required: getInt and getString throw JSONException when
            // they are absent, which skips all SQL and returns -1. speed_up and boosted_time fall
            // back to 0.
            pStmt.setLong(1, jsonObject.getInt("id"));
            pStmt.setInt(2, jsonObject.getInt("item_id"));
            pStmt.setString(3, jsonObject.getString("position"));
            pStmt.setInt(4, jsonObject.optInt("speed_up", 0));
            pStmt.setInt(5, jsonObject.optInt("boosted_time", 0));
            
            // A missing key, JSON null or empty string is stored as SQL NULL, so later reads see
            // no removal date rather than an empty text.
            if (jsonObject.isNull("remove_date") || jsonObject.getString("remove_date").equals(""))
            	pStmt.setNull(6, java.sql.Types.VARCHAR);
            else
            	pStmt.setString(6, jsonObject.getString("remove_date"));
            try
            {
                // On a duplicate _id this insert throws, and the catch below updates the existing
                // row instead.
                pStmt.executeUpdate();
                pStmt.close();
                Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
                // If the rowid query yields no row, control falls through to the end and -1 is
                // returned.
                if (rs.next())
                {
                    int id = (int)rs.getLong(1);
                    stmt.close();
                    return id;
                }
            }
            catch (SQLException e)
            {
                StringBuilder updateMapItemStatement = new StringBuilder();
                // Mirrors the insert without _ID, which becomes parameter 6 in the where clause.
                updateMapItemStatement.append("update ").append(DatabaseTableContract.MapItem.TABLE_NAME).append(" set ")
                                      .append(DatabaseTableContract.MapItem.ITEM_ID)
                                      .append("=?,")
                                      .append(DatabaseTableContract.MapItem.POSITION)
                                      .append("=?,")
                                      .append(DatabaseTableContract.MapItem.SPEED_UP)
                                      .append("=?,")
                                      .append(DatabaseTableContract.MapItem.BOOSTED_TIME)
                                      .append("=?,")
                                      .append(DatabaseTableContract.MapItem.REMOVE_DATE)
                                      .append("=? ")
                                      .append("where ")
                                      .append(DatabaseTableContract.MapItem._ID)
                                      .append("=?");
                pStmt.close();
            
                pStmt = getConnection().prepareStatement(updateMapItemStatement.toString());
            
                pStmt.setInt(1, jsonObject.getInt("item_id"));
                pStmt.setString(2, jsonObject.getString("position"));
                pStmt.setInt(3, jsonObject.optInt("speed_up", 0));
                pStmt.setInt(4, jsonObject.optInt("boosted_time", 0));
                
                if (jsonObject.isNull("remove_date") || jsonObject.getString("remove_date").equals(""))
                	pStmt.setNull(5, java.sql.Types.VARCHAR);
                else
                	pStmt.setString(5, jsonObject.getString("remove_date"));
                
                pStmt.setInt(6, jsonObject.getInt("id"));
    
                pStmt.executeUpdate();
                pStmt.close();
                // Set only after the update succeeds; a JSONException or SQLException before this
                // point leaves it at -1.
                rowPosition = jsonObject.getInt("id");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return rowPosition;
    }
    
    /**
     * Returns all map items in whatever order SQLite yields them. Unlike the goal readers, the
     * list is created up front, so an empty table or an uninitialized adapter gives an empty list,
     * not null.
     */
    @Override
    public ArrayList<MapItemData> getMapItems()
    {
        ArrayList<MapItemData> result = new ArrayList<MapItemData>();
        
        if (!isInitialized)
            return result;
        
        try
        {
            Statement stmt = getConnection().createStatement();
            ResultSet rs = stmt.executeQuery("select * from " + DatabaseTableContract.MapItem.TABLE_NAME);
            while (rs.next())
            {
                result.add(new MapItemData(rs));
            }
            stmt.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Deletes by mapItemData.id and returns how many rows were removed: 1 for a match, 0 for no
     * match or on an SQL error.
     */
    @Override
    public int removeMapItem(MapItemData mapItemData)
    {
        int affectedRowCount = 0;
        
        try
        {
            Statement stmt = getConnection().createStatement();
            affectedRowCount = stmt.executeUpdate("delete from " + DatabaseTableContract.MapItem.TABLE_NAME
                                                  + " where " + DatabaseTableContract.MapItem._ID + "=" + mapItemData.id);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return affectedRowCount;
    }
    
    /**
     * Deletes every map item row but keeps the table, returning the number of rows removed; 0 also
     * covers an SQL error.
     */
    @Override
    public int deleteAllMapItems()
    {
        int affectedRowCount = 0;
        
        try
        {
            Statement stmt = getConnection().createStatement();
            affectedRowCount = stmt.executeUpdate("delete from " + DatabaseTableContract.MapItem.TABLE_NAME);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return affectedRowCount;
    }
    
    /**
     * Replaces only the removal date of one map item, storing the string as given. Returns the
     * rows changed, which is 0 when the id is unknown or the update fails.
     */
    @Override
    public int updateMapItemRemoveDate(MapItemData mapItemData, String date)
    {
        int affectedRowCount = 0;
        
        try
        {
            PreparedStatement pStmt = getConnection().prepareStatement(
                    "update " + DatabaseTableContract.MapItem.TABLE_NAME + " set " + DatabaseTableContract.MapItem.REMOVE_DATE
                    + "=?" + " where " + DatabaseTableContract.MapItem._ID + "=?");
            pStmt.setString(1, date);
            pStmt.setInt(2, mapItemData.id);
            
            affectedRowCount = pStmt.executeUpdate();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return affectedRowCount;
    }

    /**
     * Marks one map item as sped up by writing 1 to its speed-up column, which the table and the
     * upsert default to 0; calling it again leaves the value at 1.
     */
    @Override
    public int updateMapItemSpeedUp(MapItemData mapItemData)
    {
        int affectedRowCount = 0;
        
        try
        {
            PreparedStatement pStmt = getConnection().prepareStatement(
                    "update " + DatabaseTableContract.MapItem.TABLE_NAME + " set " + DatabaseTableContract.MapItem.SPEED_UP + "=?"
                    + " where " + DatabaseTableContract.MapItem._ID + "=?");
            pStmt.setInt(1, 1);
            pStmt.setInt(2, mapItemData.id);
            
            affectedRowCount = pStmt.executeUpdate();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return affectedRowCount;
    }

    /**
     * Stores timeSec as the item's boosted time, replacing the previous value rather than adding
     * to it; for example 30 followed by 45 leaves 45.
     */
    @Override
    public int updateMapItemBoostedTime(MapItemData mapItemData, int timeSec) {
    	int affectedRowCount = 0;
        
        try
        {
            PreparedStatement pStmt = getConnection().prepareStatement(
                    "update " + DatabaseTableContract.MapItem.TABLE_NAME + " set " + DatabaseTableContract.MapItem.BOOSTED_TIME + "=?"
                    + " where " + DatabaseTableContract.MapItem._ID + "=?");
            pStmt.setInt(1, timeSec);
            pStmt.setInt(2, mapItemData.id);
            
            affectedRowCount = pStmt.executeUpdate();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return affectedRowCount;
	}

	/**
	 * Keeps one friend-help row per user item, using userItemId as the primary key. A first call
	 * inserts friendId and claimDate; a later call for the same item fails the insert and
	 * overwrites both fields. Returns the rowid, userItemId, or -1.
	 */
	@Override
	public long createOrUpdateFriendHelp(int userItemId, String friendId, long claimDate) {
		long id = -1;
        
        if (!isInitialized)
            return id;
        
        try
        {
            StringBuilder statement = new StringBuilder();
    
            statement.append("insert into ").append(DatabaseTableContract.FriendHelp.TABLE_NAME).append(" (")
                               .append(DatabaseTableContract.FriendHelp._ID)
                               .append(",")
                               .append(DatabaseTableContract.FriendHelp.FRIEND_ID)
                               .append(",")
                               .append(DatabaseTableContract.FriendHelp.CLAIM_DATE)
                               .append(") ")
                               .append("values(?,?,?)");
    
            PreparedStatement pStmt = getConnection().prepareStatement(statement.toString());
    
            // userItemId fills the integer primary key, so last_insert_rowid after the insert
            // equals userItemId.
            pStmt.setInt(1, userItemId);
            pStmt.setString(2, friendId);
            pStmt.setLong(3, claimDate);
            
            try
            {
                pStmt.executeUpdate();
                pStmt.close();
                
                Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
                if (rs.next())
                {
                	int lastInsertId = (int)rs.getLong(1);
                	stmt.close();
                	return lastInsertId;
                }
            }
            catch (SQLException e)
            {
                StringBuilder updateStatement = new StringBuilder();
        
                updateStatement.append("update ").append(DatabaseTableContract.FriendHelp.TABLE_NAME).append(" set ")
                                   .append(DatabaseTableContract.FriendHelp.FRIEND_ID)
                                   .append("=?,")
                                   .append(DatabaseTableContract.FriendHelp.CLAIM_DATE)
                                   .append("=? ")
                                   .append("where ")
                                   .append(DatabaseTableContract.FriendHelp._ID)
                                   .append("=?");
                pStmt.close();
        
                pStmt = getConnection().prepareStatement(updateStatement.toString());
        
                pStmt.setString(1, friendId);
                pStmt.setLong(2, claimDate);
                pStmt.setInt(3, userItemId);
        
                pStmt.executeUpdate();
                pStmt.close();
                id = userItemId;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return id;
	}
	
	/**
	 * Returns the stored claim date for a user item. Returns 0 when there is no row, when the
	 * adapter is uninitialized or when the query fails, so 0 cannot be told apart from a missing
	 * record.
	 */
	@Override
	public long getFriendHelpClaimDate(int userItemId)
	{
		long claimDate = 0;
		if (isInitialized)
		{
			try
			{
				// Calls the pool directly instead of getConnection, so an SQLException from the
				// pool is caught by this method's own handler.
				Statement stmt = connectionPool.getConnection().createStatement();
				// userItemId is an int, so concatenating it gives a plain numeric literal in the
				// where clause.
				ResultSet rs = stmt.executeQuery("select * from " + DatabaseTableContract.FriendHelp.TABLE_NAME +
												 " where "		  + DatabaseTableContract.FriendHelp._ID + "=" + userItemId);
				if (rs.next()) {
					claimDate = rs.getLong(DatabaseTableContract.FriendHelp.CLAIM_DATE);
				}
				stmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return claimDate;
	}
	
	/**
	 * Counts distinct friends whose claim date is strictly greater than dateDiff, which acts as a
	 * cutoff in the same units as CLAIM_DATE. Example: with rows (A, 200), (A, 150) and (B, 50)
	 * and a dateDiff of 100, only A counts, giving 1. Returns -1 when uninitialized and 0 when the
	 * query fails.
	 */
	@Override
	public int getFriendHelpCountForTheGivenPeriod(long dateDiff)
	{
		int friendHelpCount = 0;
		if (!isInitialized)
		{
			friendHelpCount = -1;
		}
		else
		{
			try
			{
				Statement stmt = connectionPool.getConnection().createStatement();
				// count(distinct) makes repeated help from one friend inside the window count
				// once.
				String query = "select count(distinct " + DatabaseTableContract.FriendHelp.FRIEND_ID +		") as friendHelpCount" +
							   " from " 				+ DatabaseTableContract.FriendHelp.TABLE_NAME +
							   " where "				+ DatabaseTableContract.FriendHelp.CLAIM_DATE + " > " + dateDiff;
				ResultSet rs = stmt.executeQuery(query);
				
				if (rs.next())
				{
					friendHelpCount = rs.getInt("friendHelpCount");
				}
				stmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return friendHelpCount;
	}

	/**
	 * Looks up the gift row for one receiver; RECEIVER_ID is the primary key, so at most one row
	 * matches. Returns null when no row exists, when uninitialized, or on an SQL error.
	 */
	@Override
	public SentGiftData getSentGifByReceiver(String receiverId)
	{
		SentGiftData sentGiftData = null;
		
		if (isInitialized)
		{
			try
			{
				PreparedStatement pStmt = connectionPool.getConnection().prepareStatement("select * from " + DatabaseTableContract.SentGift.TABLE_NAME +
	                    																  " where " + DatabaseTableContract.SentGift.RECEIVER_ID + "=?");
				pStmt.setString(1, receiverId);
				ResultSet rs = pStmt.executeQuery();
	            if (rs.next())
	            {
	                sentGiftData = new SentGiftData(rs);
	            }
	            pStmt.close();
	           
	        }
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return sentGiftData;
	}

	/**
	 * Records the latest gift time per receiver. The insert succeeds for a new receiver; a repeat
	 * receiver violates the primary key, so the update overwrites DATE_SENT instead.
	 */
	@Override
	public long createOrUpdateSentGifts(SentGiftData sentGiftData)
	{
		long id = -1;
		
        if (!isInitialized)
            return id;
        
        try
        {
            StringBuilder statement = new StringBuilder();
    
            statement.append("insert into ").append(DatabaseTableContract.SentGift.TABLE_NAME).append(" (")
                               .append(DatabaseTableContract.SentGift.DATE_SENT)
                               .append(",")
                               .append(DatabaseTableContract.SentGift.RECEIVER_ID)
                               .append(") ")
                               .append("values(?,?)");
    
            PreparedStatement pStmt = getConnection().prepareStatement(statement.toString());
    
            pStmt.setLong(1, sentGiftData.dateSent);
            pStmt.setString(2, sentGiftData.receiverId);
            
            try
            {
                pStmt.executeUpdate();
                
                pStmt.close();
                Statement stmt = getConnection().createStatement();
                // RECEIVER_ID is a text primary key, so the value returned here is SQLite's hidden
                // rowid, not the receiver id.
                ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
                if (rs.next())
                {
                	int lastInsertId = (int)rs.getLong(1);
                	stmt.close();
                	return lastInsertId;
                }
            }
            catch (SQLException e)
            {
                StringBuilder updateStatement = new StringBuilder();
        
                updateStatement.append("update ").append(DatabaseTableContract.SentGift.TABLE_NAME).append(" set ")
                                   .append(DatabaseTableContract.SentGift.DATE_SENT)
                                   .append("=? ")
                                   .append("where ")
                                   .append(DatabaseTableContract.SentGift.RECEIVER_ID)
                                   .append("=?");
                pStmt.close();
        
                pStmt = getConnection().prepareStatement(updateStatement.toString());
        
                pStmt.setLong(1, sentGiftData.dateSent);
                pStmt.setString(2, sentGiftData.receiverId);
        
                pStmt.executeUpdate();
                pStmt.close();
                // The update path returns receiverId parsed as a long; a non-numeric receiverId
                // makes Long.valueOf throw NumberFormatException, which none of the catch blocks
                // here handle.
                id = Long.valueOf(sentGiftData.receiverId);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return id;
	}

	/**
	 * Counts gifts sent within 24 hours before the given timestamp, which must use the same
	 * seconds scale as DATE_SENT. Example: a timestamp of 1000000 gives a lower bound of 913600,
	 * so a row sent at 913600 is counted and one sent at 913599 is not. Returns -1 when
	 * uninitialized.
	 */
	@Override
	public int getSentGiftsCountForTheGivenPeriod(long currentTimeStampInSecounds)
	{
		int friendHelpCount = 0;
		if (!isInitialized)
		{
			friendHelpCount = -1;
		}
		else
		{
			try
			{
				Statement stmt = connectionPool.getConnection().createStatement();
				// gifts sent during the last 24 hours
				String query = "select count(*) as giftCount" 					+
										" from " 		 + DatabaseTableContract.SentGift.TABLE_NAME +
										" where "		 + DatabaseTableContract.SentGift.DATE_SENT + " >=" + (currentTimeStampInSecounds - 86400L);
				// Each receiver has one row holding only its latest send, so this counts receivers
				// whose last gift falls in the window, not every gift sent.
				ResultSet rs = stmt.executeQuery(query);
				
				if (rs.next())
				{
					friendHelpCount = rs.getInt("giftCount");
				}
				stmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return friendHelpCount;
	}

	/**
	 * Upserts a notification keyed on notificationData.id with the same insert-then-update
	 * fallback, returning the rowid, the id, or -1.
	 */
	@Override
	public long createOrUpdateNotification(NotificationData notificationData)
	{
		long id = -1;
		
        if (!isInitialized)
            return id;
        
        try
        {
            StringBuilder statement = new StringBuilder();
    
            statement.append("insert into ").append(DatabaseTableContract.Notification.TABLE_NAME).append(" (")
                               .append(DatabaseTableContract.Notification._ID)
                               .append(",")
                               .append(DatabaseTableContract.Notification.NAME)
                               .append(",")
                               .append(DatabaseTableContract.Notification.MESSAGE)
                               .append(") ")
                               .append("values(?,?,?)");
    
            PreparedStatement pStmt = getConnection().prepareStatement(statement.toString());
    
            pStmt.setLong(1, notificationData.id);
            pStmt.setString(2, notificationData.name);
            pStmt.setString(3, notificationData.message);
            
            try
            {
                pStmt.executeUpdate();
                pStmt.close();
                
                Statement stmt = getConnection().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
                if (rs.next())
                {
                	int lastInsertId = (int)rs.getLong(1);
                	stmt.close();
                	return lastInsertId;
                }
            }
            catch (SQLException e)
            {
                StringBuilder updateStatement = new StringBuilder();
        
                updateStatement.append("update ").append(DatabaseTableContract.Notification.TABLE_NAME).append(" set ")
                                   .append(DatabaseTableContract.Notification.NAME)
                                   .append("=?,")
                                   .append(DatabaseTableContract.Notification.MESSAGE)
                                   .append("=? ")
                                   .append("where ")
                                   .append(DatabaseTableContract.Notification._ID)
                                   .append("=?");
                pStmt.close();
        
                pStmt = getConnection().prepareStatement(updateStatement.toString());
        
                pStmt.setString(1, notificationData.name);
                pStmt.setString(2, notificationData.message);
                pStmt.setLong(3, notificationData.id);
        
                pStmt.executeUpdate();
                pStmt.close();
                id = notificationData.id;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return id;
	}

	/**
	 * Returns all notifications in table order, or null when there are none or the adapter is
	 * uninitialized. An SQL error during the read returns the notifications collected so far.
	 */
	@Override
	public ArrayList<NotificationData> getAllNotifications()
	{
		ArrayList<NotificationData> result = null;
		
		if (!isInitialized)
			return result;
		
		try
		{
			Statement stmt = connectionPool.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("select * from " + DatabaseTableContract.Notification.TABLE_NAME);
			while (rs.next())
			{
				if (result == null)
					result = new ArrayList<NotificationData>();
				result.add(new NotificationData(rs));
			}
			stmt.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
    
    /**
     * Wraps the pool call so callers need not handle its SQLException; on failure it prints the
     * trace and returns null.
     */
    private Connection getConnection()
    {
        Connection conn = null;
        try
        {
            conn = connectionPool.getConnection();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return conn;
    }
    
    /**
     * Creates all five tables for a fresh database. The goals schema must stay identical to the
     * one in clearGoals. All statements share one try block, so an error in one stops the tables
     * after it from being created.
     */
    private void createTables()
    {
        try
        {
            Statement stmt = getConnection().createStatement();
            stmt.executeUpdate("create table " + DatabaseTableContract.Goal.TABLE_NAME +
                    " (" + DatabaseTableContract.Goal._ID + " integer primary key, " + 
                    DatabaseTableContract.Goal.TITLE + " text, " +
                    DatabaseTableContract.Goal.DESCRIPTION + " text, " +
                    DatabaseTableContract.Goal.VALUE + " integer, " +  
                    DatabaseTableContract.Goal.COUNT + " integer not null, " +
                    DatabaseTableContract.Goal.TYPE + " integer not null, " +
                    DatabaseTableContract.Goal.REWARD + " text not null, " +
                    DatabaseTableContract.Goal.IMG_URL + " text, " +
                    DatabaseTableContract.Goal.MAX_LEVEL + " integer not null, " +  
                    DatabaseTableContract.Goal.POSITION + " integer not null, " +
                    DatabaseTableContract.Goal.MIN_LEVEL + " integer not null, " +
                    DatabaseTableContract.Goal.CAGE + " integer, " +  
                    DatabaseTableContract.Goal.HINT + " text, " +
                    DatabaseTableContract.Goal.RELEASED + " integer, " +
                    DatabaseTableContract.Goal.STATISTICS + " text, " +
                    DatabaseTableContract.Goal.CUR_COUNT + " integer default 0, " + 
                    DatabaseTableContract.Goal.STATUS + " integer, " +
                    DatabaseTableContract.Goal.SYNCHED + " integer default 0, " +
                    DatabaseTableContract.Goal.WORLD_TYPE + " text, " +
                    DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text, " +
                    DatabaseTableContract.Goal.DIRECTION + " text default '{}'" +
                    ");");
        	
            // The map item id is declared autoincrement, but createOrUpdateMapItem in this class
            // always supplies _ID itself.
            stmt.executeUpdate("create table " + DatabaseTableContract.MapItem.TABLE_NAME + 
            		" (" + DatabaseTableContract.MapItem._ID + " integer primary key autoincrement, " + 
            		DatabaseTableContract.MapItem.ITEM_ID + " integer, " +  
            		DatabaseTableContract.MapItem.POSITION + " text, " +
            		DatabaseTableContract.MapItem.REMOVE_DATE + " text, " +
            		DatabaseTableContract.MapItem.SPEED_UP + " integer default 0," +
            		DatabaseTableContract.MapItem.BOOSTED_TIME + " integer default 0" +
            		");");
            
            // The help record's integer primary key takes userItemId, so each user item keeps a
            // single help record.
            stmt.executeUpdate("create table " + DatabaseTableContract.FriendHelp.TABLE_NAME + 
            		" (" + DatabaseTableContract.FriendHelp._ID + " integer primary key, " + 
            		DatabaseTableContract.FriendHelp.FRIEND_ID + " text, " +  
            		DatabaseTableContract.FriendHelp.CLAIM_DATE + " integer" +
            		");");
            
            // Keying on the receiver id limits this table to one row per receiver, which is what
            // sends repeat gifts in createOrUpdateSentGifts to the update path.
            stmt.executeUpdate("create table " + DatabaseTableContract.SentGift.TABLE_NAME + 
            		" (" + DatabaseTableContract.SentGift.RECEIVER_ID + " text primary key, " + 
            		DatabaseTableContract.SentGift.DATE_SENT + " integer" +
            		");");
            
            // The same notification definition is repeated in three migration branches and must be
            // kept identical to this one.
            stmt.executeUpdate("create table " + DatabaseTableContract.Notification.TABLE_NAME + 
            		" (" + DatabaseTableContract.Notification._ID + " integer primary key, " + 
            		DatabaseTableContract.Notification.NAME + " text, " +  
            		DatabaseTableContract.Notification.MESSAGE + " text" +
            		");");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Migrates an existing schema to the current one by branching on oldVersion alone; newVersion
     * is not read. Versions 1 to 4 and 8 get targeted changes. Any other value, such as 5, 6, 7 or
     * one above 9, drops all five tables and rebuilds them, losing their data.
     */
    private void alterTables(int oldVersion, int newVersion)
    {
    	try
        {
            Statement stmt = getConnection().createStatement();
            
            // From version 1, the sent-gift and notification tables are dropped and recreated and
            // WORLD_TYPE and ACHIEVEMENT_ID are added to goals; DIRECTION follows in the shared
            // step at the end.
            if (oldVersion == 1)
            {
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.SentGift.TABLE_NAME);
            	// Must match the sent-gift definition in createTables.
            	stmt.executeUpdate("create table " + DatabaseTableContract.SentGift.TABLE_NAME + 
                		" (" + DatabaseTableContract.SentGift.RECEIVER_ID + " text primary key, " + 
                		DatabaseTableContract.SentGift.DATE_SENT + " integer" +
                		");");
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Notification.TABLE_NAME);
            	stmt.executeUpdate("create table " + DatabaseTableContract.Notification.TABLE_NAME + 
                		" (" + DatabaseTableContract.Notification._ID + " integer primary key, " + 
                		DatabaseTableContract.Notification.NAME + " text, " +  
                		DatabaseTableContract.Notification.MESSAGE + " text" +
                		");");
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.WORLD_TYPE + " text;");
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text;");
            }
            else if (oldVersion == 2)
            {
            	// From version 2, goals gain WORLD_TYPE and ACHIEVEMENT_ID and the notification
            	// table is rebuilt, with DIRECTION added afterwards.
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.WORLD_TYPE + " text;");
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text;");
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Notification.TABLE_NAME);
            	stmt.executeUpdate("create table " + DatabaseTableContract.Notification.TABLE_NAME + 
                		" (" + DatabaseTableContract.Notification._ID + " integer primary key, " + 
                		DatabaseTableContract.Notification.NAME + " text, " +  
                		DatabaseTableContract.Notification.MESSAGE + " text" +
                		");");
            }
            else if (oldVersion == 3)
            {
            	// From version 3, this branch rebuilds notifications and adds only ACHIEVEMENT_ID
            	// to goals.
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Notification.TABLE_NAME);
            	stmt.executeUpdate("create table " + DatabaseTableContract.Notification.TABLE_NAME + 
                		" (" + DatabaseTableContract.Notification._ID + " integer primary key, " + 
                		DatabaseTableContract.Notification.NAME + " text, " +  
                		DatabaseTableContract.Notification.MESSAGE + " text" +
                		");");
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text;");
            }
            else if (oldVersion == 4) {
            	// Version 4 needs just ACHIEVEMENT_ID here; the final step adds DIRECTION.
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.ACHIEVEMENT_ID + " text;");
            }
            else if (oldVersion == 8) {
            	// Version 8 gets only DIRECTION, added here because the shared step below covers
            	// versions up to 4 only.
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.DIRECTION + " text default '{}';");
            }
            else
            {
            	// Drops every table so createTables can build the current schema; the order of the
            	// drops does not matter because no foreign keys are declared.
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Goal.TABLE_NAME);
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.MapItem.TABLE_NAME);
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.FriendHelp.TABLE_NAME);
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.SentGift.TABLE_NAME);
            	stmt.executeUpdate("DROP TABLE IF EXISTS " + DatabaseTableContract.Notification.TABLE_NAME);
            	// createTables gets its own statement and catches its own errors, so a failure
            	// there does not reach this method's catch.
            	createTables();
            }
            // Shared by versions 1 to 4, since each of their branches leaves goals without
            // DIRECTION; a version 1 database thus ends with WORLD_TYPE, ACHIEVEMENT_ID and
            // DIRECTION added.
            if (oldVersion <= 4) {
            	stmt.executeUpdate("ALTER TABLE " + DatabaseTableContract.Goal.TABLE_NAME + " ADD COLUMN " + 
            			DatabaseTableContract.Goal.DIRECTION + " text default '{}';");
            }
        }
        catch (SQLException e)
        {
            // An SQL error here stops the remaining migration steps, yet init still records
            // version 9 afterwards.
            e.printStackTrace();
        }
    }
}
