/*
 * Holds one goal's definition and progress, filled either from a database row or from a JSON
 * object, and fetches an image file for its icon. downloadGoalIcon uses the goal type to choose
 * where the picture comes from: a creature or shop item looked up by the goal's value in the
 * ShopDataManager lists, or a URL built from that value. Every one of these paths ends in
 * loadImgByUrl. update copies a newer definition's descriptive fields onto this instance while
 * keeping its id and counters. Reward and GoalDirectionData wrap the JSON text stored for the
 * reward and direction.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalData {
    /**
     * Goal type codes stored in type. downloadGoalIcon picks an icon source for codes 1, 2, 3, 5,
     * 7, 14, 15 and 16 and returns null for every other code.
     */
    public static final int TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE = 1;
    public static final int TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE = 2;
    public static final int TYPE_GET_X_OF_Y_ITEM = 3;
    public static final int TYPE_HAVE_X_ITEM_Y_TYPE = 4;
    public static final int TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL = 5;

    public static final int TYPE_BECOME_LEVEL_X = 6;
    public static final int TYPE_HARVEST_X_TIMES_Y_CONTRACT = 7;
    public static final int TYPE_HAVE_X_ITEM_Y_CAGE = 8;
    public static final int TYPE_GET_X_ITEM_Y_TYPE = 9;
    public static final int TYPE_COIN_SPENDER = 10;
    public static final int TYPE_BREED = 11;
    public static final int TYPE_HAVE_X_FRIEND = 12;
    public static final int TYPE_CHANGE_NAME = 13;
    public static final int TYPE_HATCH_CREATURE_OF_Y_TYPE = 14;
    public static final int TYPE_CLEAR_X_TYPE_Y_MAP_ITEM = 15;
    public static final int TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL = 16;
    public static final int TYPE_HAVE_X_CREATURE_Y_LEVEL = 17;
    public static final int TYPE_BREED_X_CREATURE_WITH_Y_CREATURE = 18;
    public static final int TYPE_HELP_X_FRIEND = 19;
    public static final int TYPE_HAVE_X_CREATURE = 20;
    public static final int TYPE_WIN_X_RACES = 21;
    public static final int TYPE_JOIN_CHAT_ROOM = 22;

    public static final int TYPE_WIN_X_RACES_WITH_Y_CREATURE = 23;

    public static final int TYPE_COLLECT_X_COIN_FROM_Y_HABITAT = 24;

    public static final int TYPE_HAVE_X_CREATURE_Y_GENE = 25;

    public static final int TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL = 26;


    public static final int TYPE_BREED_Y_LEVEL_CREATURES = 27;

    public static final int TYPE_FEED_CREATURE_X_TIMES = 28;

    public static final int TYPE_FEED_Y_HABITAT_CREATURE_X_TIMES = 29;

    /**
     * Status codes held in status. The JSON constructor always starts at 0, while the database
     * constructor restores the stored value.
     */
    public static final int STATUS_UNDETERMINED = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_CURRENT = 2;
    public static final int STATUS_CLAIMED = 3;

    private Image icon;

    public long id;
    public String title;
    public String description;
    public int value;
    public int count;
    public int type;
    public Reward reward;
    public String imgUrl;
    public int status = STATUS_UNDETERMINED;
    public int maxLevel;
    public int position;
    public int minLevel;
    public int cage;
    public String hint;
    public boolean released;
    public String statistics;
    public int curCount = 0;
    public String worldType;
    public String achievementId;
    public boolean isAchievementCompleted;
    public GoalDirectionData directionData;

    public boolean isIconNowLoading = false;
    public int synced = 0;

    public GoalData() {  }

    /**
     * Reads every column of the current row. The reward and direction columns must hold valid JSON
     * text, otherwise the JSONException escapes and no object is made. released is true only when
     * its column holds 1.
     */
    public GoalData(ResultSet rs) throws SQLException, JSONException {
        id = rs.getLong("_id");
        title = rs.getString("title");
        description = rs.getString("description");
        value = rs.getInt("value");
        count = rs.getInt("count");
        type = rs.getInt("type");
        reward = new Reward(new JSONObject(rs.getString("reward")));
        imgUrl = rs.getString("img_url");
        maxLevel = rs.getInt("max_level");
        position = rs.getInt("position");
        minLevel = rs.getInt("min_level");
        cage = rs.getInt("cage");
        hint = rs.getString("hint");
        released = rs.getInt("released") == 1;
        statistics = rs.getString("statistics");
        curCount = rs.getInt("cur_count");
        status = rs.getInt("status");
        worldType = rs.getString("world_type");
        achievementId = rs.getString("achievement_id");
        directionData = new GoalDirectionData(new JSONObject(rs.getString("direction")));
    }

    /**
     * Builds a goal from a server object. goal_id, title, goal_type, released and world_type are
     * required and throw JSONException when missing. The other keys fall back to org.json defaults
     * of 0 or an empty string, and achievementId defaults to empty. status and curCount start at
     * 0.
     */
    public GoalData(JSONObject json) throws JSONException {
        status = 0;
        id = json.getLong("goal_id");
        title = json.getString("title");
        description = json.optString("description");
        value = json.optInt("value");
        count = json.optInt("count");
        type = json.getInt("goal_type");
        // A missing or malformed reward is printed and leaves reward null, rather than failing the
        // whole goal.
        try{reward = new Reward(new JSONObject(json.getString("reward")));} catch(Exception e) {e.printStackTrace();}
        imgUrl = json.optString("img_url");
        maxLevel = json.optInt("max_level");
        position = json.optInt("position");
        minLevel = json.optInt("min_level");
        cage = json.optInt("cage");
        hint = json.optString("hint");
        released = json.getInt("released") == 1;
        statistics = json.optString("statistics");
        status = 0;
        worldType = json.getString("world_type");
        achievementId = json.optString("achievement_id", "");
        try {
            // optString gives an empty string when direction is absent, and JSONObject cannot
            // parse an empty string. Such a goal therefore ends with directionData null after the
            // stack trace is printed.
            directionData = new GoalDirectionData(new JSONObject(json.optString("direction")));
        } catch(Exception e){e.printStackTrace();}

        Gdx.app.debug("gag", "direction_data = " + directionData);
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * Scans allBirds in order for the entry whose id equals petId. birdData is reset to null after
     * each miss, so it stays null when nothing matches or when the manager or list is absent. A
     * match is fetched into the shop cache folder through loadImgByUrl.
     */
    public File loadPetImage(int petId) {
        ShopBirdData birdData = null;
        File img = null;
        if(ShopDataManager.$() != null && ShopDataManager.$().allBirds != null) {
            for (int i = 0; i < ShopDataManager.$().allBirds.size(); i++) {
                birdData = (ShopBirdData) ShopDataManager.$().allBirds.get(i);
                if (Integer.valueOf(birdData.getId()) == petId) {
                    break;
                }
                birdData = null;
            }
        }

        if(birdData != null)
            img = loadImgByUrl(birdData.getUrl(), "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/");

        return img;
    }

    /**
     * Same lookup as loadPetImage, run over allShopItems and keyed by itemId.
     */
    public File loadItemImage(int itemId) {
        ShopItemData shopItemData = null;
        File img = null;
        if(ShopDataManager.$() != null && ShopDataManager.$().allShopItems != null) {
            for (int i = 0; i < ShopDataManager.$().allShopItems.size(); i++) {
                shopItemData = (ShopItemData) ShopDataManager.$().allShopItems.get(i);
                if (Integer.valueOf(shopItemData.getId()) == itemId) {
                    break;
                }
                shopItemData = null;
            }
        }

        if(shopItemData != null)
            img = loadImgByUrl(shopItemData.getUrl(), "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/");

        return img;
    }

    /**
     * Builds the image URL from the contract id plus .png under a fixed contracts base, so
     * contract 12 ends in contracts/12.png. The file is stored under pathURL.
     */
    public File loadFarmContractImg(int contractId, String pathURL){
        String imgUrl = "http://static.games.example/isogame/resources/contracts/" + contractId + ".png";

        return loadImgByUrl(imgUrl, pathURL);
    }

    /**
     * Appends the URL's file name with its parent directory to pathURL to get the local relative
     * path. It passes the URL and that path to DataLoader.downloadIfNotExist and returns its File.
     * Any exception is printed and yields null.
     */
    public File loadImgByUrl(String imgURL, String pathURL) {
        File imgFile = null;
        try {
            String fileRelativePath = pathURL + Utils.getFileNameWithParentDir(imgURL);

            imgFile = DataLoader.downloadIfNotExist(imgURL, fileRelativePath, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgFile;
    }

    /**
     * value is the id passed on. Creature goals (1, 5, 14) look it up among shop birds, and item
     * goals (2, 3, 16) look it up among shop items. A contract goal (7) builds a contract image
     * URL, and a map-item goal (15) builds a map-item image URL. Any other type, failed lookup or
     * failed download returns null.
     */
    public File downloadGoalIcon() {
        File img = null;
        if(type == TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE || type == TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL || type == TYPE_HATCH_CREATURE_OF_Y_TYPE) {
            img = loadPetImage(value);
        } else if(type == TYPE_HARVEST_X_TIMES_Y_CONTRACT) {
            img = loadFarmContractImg(value, "/Android/data/com.calnoria.olympusgame/.cache/");
        } else if(type == TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE || type == TYPE_GET_X_OF_Y_ITEM || type == TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL) {
            img = loadItemImage(value);
        } else if(type == TYPE_CLEAR_X_TYPE_Y_MAP_ITEM) {
            String imgUrl = "http://static.games.example/isogame/resources/map_items_goal_new/" + value + ".png";
            img = loadImgByUrl(imgUrl, "/Android/data/com.calnoria.olympusgame/.cache/");
        }

        return img;
    }

    public void loadPetImageHandler(Image image) {
        icon = image;
    }

    /**
     * Reward amounts parsed from a JSON object with capitalised keys. Absent numbers become 0 and
     * absent names become empty strings. The source object is kept so toString returns it
     * unchanged. As a non-static inner class, each Reward belongs to the GoalData instance that
     * created it.
     */
    public class Reward {
        public int coin = 0;
        public int feather = 0;
        public int exp = 0;
        public int food = 0;
        public String bird;
        public String item;
        public String unlockBird;
        public String unlockItem;

        JSONObject asJson;

        public Reward(JSONObject json) {
            coin = json.optInt("Coin");
            feather = json.optInt("Feather");
            exp = json.optInt("Exp");
            food = json.optInt("Food");
            bird = json.optString("Bird");
            item = json.optString("Item");
            unlockBird = json.optString("UnlockBird");
            unlockItem = json.optString("UnlockItem");

            asJson = json;
        }

        @Override
        public String toString(){
            return asJson.toString();
        }
    }

    /**
     * Copies the descriptive fields from curData and leaves id, value, count, cage, imgUrl, status
     * and curCount as they are, so stored progress survives a refreshed definition. reward and
     * directionData become the same objects that curData holds.
     */
    public void update(GoalData curData){
        title = curData.title;
        description = curData.description;
        type = curData.type;
        reward = curData.reward;
        maxLevel = curData.maxLevel;
        position = curData.position;
        minLevel = curData.minLevel;
        hint = curData.hint;
        released = curData.released;
        statistics = curData.statistics;
        worldType = curData.worldType;
        achievementId = curData.achievementId;
        directionData = curData.directionData;
    }

    /**
     * Maps codes 1 to 4 onto the ItemData food, decoration, temple and habitat strings. The map is
     * built through an anonymous subclass, so every GoalData gets its own copy.
     */
    public HashMap<Integer, String> itemsTypeHashMap = new HashMap<Integer, String>() {
        {
            put(1, ItemData.TYPE_FOOD);
            put(2, ItemData.TYPE_DECORATION);
            put(3, ItemData.TYPE_TEMPLE);
            put(4, ItemData.TYPE_HABITAT);
        }
    };
}
