/*
 * Loads the shop catalogue as JSON, either from a local cache file or from the backend, and sorts
 * its creatures, items and item-type limits into per-category lists. The singleton constructor
 * picks the source. A network fetch runs init, then stores the config versions and rewrites the
 * cache. A cached load runs init after a delay and falls back to the network if parsing fails.
 * init fills full lists per category, then createListByWorldType copies the entries that match
 * currentWorldType into the lists the shop UI reads through getList. The unlock helpers compare
 * level-tier limits to report what a level-up adds.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemLimitData;
import com.calnoria.olympusgame.data.ItemStateData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.ShopItemData;
import com.calnoria.olympusgame.util.Global;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDataManager
{

    /**
     * World-filtered view of allBuilding, rebuilt by createListByWorldType; decorations, temple,
     * habitat and birds follow the same rule against their all* counterparts.
     */
    public ArrayList<FlingerItemData> building;
    public ArrayList<FlingerItemData> decorations;
    public ArrayList<FlingerItemData> temple;
    public ArrayList<FlingerItemData> habitat;
    public ArrayList<FlingerItemData> birds;
    /**
     * Holds the creatures whose habitat list contains the clicked item's id; it is replaced on
     * each filtered creatures request in getList.
     */
    public ArrayList<FlingerItemData> filteredCreatures;
    /**
     * Background items, kept for every world type: createListByWorldType never filters this list,
     * and these items are left out of allShopItems.
     */
    public ArrayList<FlingerItemData> themes;
    public ArrayList<FlingerItemData> newItems;
    /**
     * Every non-theme item that passed the version check, including categories such as producer
     * that land in no narrower list; getShopItemData and the unlock counters search here.
     */
    public ArrayList<FlingerItemData> allShopItems;
    /**
     * New-flagged creatures and items from all worlds, filled only when the config enables the new
     * tab; newItems is its world-filtered view.
     */
    public ArrayList<FlingerItemData> allNewItems;
    /**
     * Rebuilt from InventoryManager each time getList is asked for CATEGORY_INVENTORY.
     */
    public ArrayList<FlingerItemData> inventory;

    /**
     * Per-type count limits by level range and world type, parsed from "item_type_limits"; habitat
     * unlock counts and getItemTypeLimitCountByUserLevel read them.
     */
    public ArrayList<ItemLimitData> itemTypeLimits;

    /**
     * World type used to filter the shop lists; a change only takes effect once
     * createListByWorldType runs again.
     */
    private String currentWorldType = "world";

    public static final String CATEGORY_TEMP = "halloween";

    public static final String CATEGORY_CREATURES = "category.creatures";
    public static final String CATEGORY_INVENTORY = "category.inventory";
    public static final String CATEGORY_NEW = "category.new";

    public static final String CATEGORY_BREED = "breed";
    public static final String CATEGORY_RACING = "racing";
    public static final String CATEGORY_FOOD = "food";
    public static final String CATEGORY_THEME = "background";
    public static final String CATEGORY_COLLECT = "collect";
    public static final String CATEGORY_DECORATIVE = "decorative";
    public static final String CATEGORY_HABITAT = "habitat";
    public static final String CATEGORY_INTERRACTION = "interraction";
    public static final String CATEGORY_BIRDHOUSE = "birdhouse";
    public static final String CATEGORY_PRODUCER = "producer";
    public static final String CATEGORY_CHAT = "chat";
    public static final String CATEGORY_SHRINE = "shrine";
    public static final String CATEGORY_GRAMMOPHON = "grammophon";
    public static final String CATEGORY_TEMPLE = "temple";
    public static final String CATEGORY_BUBBLER = "bubbler";

    /**
     * Cache file on external storage; saveCacheJson writes it and getCacheJson reads it, both as
     * one serialized String.
     */
    public static final String JSON_CACHE = Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/shopdata.txt";

    /**
     * Unfiltered lists per category, filled once per init and never cleared by world switches, so
     * lookups by id work across worlds.
     */
    public ArrayList<FlingerItemData> allBuilding;
    public ArrayList<FlingerItemData> allHabitat;
    public ArrayList<FlingerItemData> allBirds;
    public ArrayList<FlingerItemData> allDecorations;
    public ArrayList<FlingerItemData> allTemple;

    /**
     * Lazily created by $(); setInstanceNull drops it so the next $() reruns the constructor's
     * load decision.
     */
    private static ShopDataManager instance;

    /**
     * Set true at the end of a successful init and never reset here; getItemById and
     * getShopItemStatesById return null while it is false.
     */
    public static boolean isInitialized = false;

    /**
     * Called after every completed init, including a later reload from the network, not only the
     * first one.
     */
    ShopDataLoadHandler loadCompleteListener;

    public interface ShopDataLoadHandler
    {
        public void onShopDataLoadComplete();
    }

    /**
     * Chooses the data source once per instance; the cached path returns before any list exists,
     * so callers must wait for isInitialized or the load listener.
     */
    private ShopDataManager() {

        final JSONObject shopItems;
        int shopItemsSavedVersion = -1;

        // Stays -1 when preferences are not ready, which can never match a config version read
        // from user data and so forces a fetch.
        if (PreferenceManager.$() != null) {
            shopItemsSavedVersion = PreferenceManager.$().getShopItemsVersion();
        }

        shopItems = getCacheJson();

        // Any of these refetches: database not initialized, user data missing, saved version
        // differing from the config's shopItemsVersion, no readable cache, a cached "nok" status,
        // or an app update when the config asks for reload on update.
        if (!IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().initialized() || UserDataManager.$() == null || UserDataManager.$().userData == null || shopItemsSavedVersion != UserDataManager.$().userData.configData.shopItemsVersion || shopItems == null || shopItems.optString("status").equals("nok") || (IsoGame.$().appUpdated && UserDataManager.$().userData.configData.reloadShopOnAppUpdate)) {
            getShopItemsRequest();
        } else {

            // The cached JSON is parsed five seconds later on the libGDX Timer, and any exception
            // from init there falls back to a network request.
            Timer timer = com.badlogic.gdx.utils.Timer.instance();
            timer.scheduleTask(new com.badlogic.gdx.utils.Timer.Task() {
                @Override
                public void run() {
                    try {
                        init(shopItems, false);
                    } catch (Exception e) {
                        getShopItemsRequest();
                    }
                }
            }, 5f);
        }

    }

    /**
     * Response handling reads user config, so onSuccess quits without parsing or caching when
     * preferences or user config are not yet available.
     */
    private void getShopItemsRequest() {
        API.getShopItems(new API.RequestObserver() {

            @Override
            public void onSuccess(final JSONObject response) {

                try {
                    if (PreferenceManager.$() == null || UserDataManager.$() == null || UserDataManager.$().userData == null || UserDataManager.$().userData.configData == null)
                        return;

                    // Parsing comes first, so versions and cache are stored only for a response
                    // that init accepted.
                    init(response, true);

                    // Saving the current config version here is what lets the next constructor
                    // call accept the cache instead of refetching.
                    PreferenceManager.$().setShopItemsVersion(UserDataManager.$().userData.configData.shopItemsVersion);
                    PreferenceManager.$().setGenesPackVersion(UserDataManager.$().userData.configData.genesPackVersion);

                    saveCacheJson(response);

                } catch (Exception e) {
                    // Any parse failure shows error dialog 1 with the raw response text; the
                    // stored versions and cache stay as they were.
                    e.printStackTrace();
                    IsoGame.$().showOtherErrorDialogs(1, response.toString());
                }
            }

            @Override
            public void onError(String type, Exception exception) {

            }

        });
    }

    /**
     * Not synchronized; the first call triggers the load decision in the constructor.
     */
    public static ShopDataManager $()
    {
        if (instance == null)
        {
            instance = new ShopDataManager();
        }

        return instance;
    }

    public static void setInstanceNull()
    {
        instance = null;
    }

    public void setOnLoadCompleteListener(ShopDataLoadHandler listener)
    {
        this.loadCompleteListener = listener;
    }

    public String getCurrentWorldType()
    {
        return currentWorldType;
    }

    /**
     * Callers must follow this with createListByWorldType, since the filtered lists are not
     * rebuilt here.
     */
    public void setCurrentWorldType(String currentWorldType)
    {
        this.currentWorldType = currentWorldType;
    }

    /**
     * All lists are recreated before parsing, so a reload replaces earlier results. getJSONArray
     * throws JSONException when "parrots", "items" or "item_type_limits" is missing, leaving
     * isInitialized unchanged and the listener uncalled.
     */
    public void init(JSONObject jsonData, boolean isUpdateDb) throws JSONException
    {
        JSONArray jsonArray;

        // Each creature entry becomes a ShopBirdData; an item whose version exceeds
        // Global.APP_VERSION is dropped entirely, e.g. version 12 with APP_VERSION 11 is skipped.
        jsonArray = jsonData.getJSONArray("parrots");

        int len = jsonArray.length();

        // Lists are created here, so createListByWorldType and getList dereference null if called
        // before the first init.
        filteredCreatures = new ArrayList<FlingerItemData>();
        birds = new ArrayList<FlingerItemData>();
        building = new ArrayList<FlingerItemData>();
        decorations = new ArrayList<FlingerItemData>();
        themes = new ArrayList<FlingerItemData>();
        newItems = new ArrayList<FlingerItemData>();
        habitat = new ArrayList<FlingerItemData>();
        temple = new ArrayList<FlingerItemData>();

        allShopItems = new ArrayList<FlingerItemData>();
        itemTypeLimits = new ArrayList<ItemLimitData>();

        inventory = new ArrayList<FlingerItemData>();

        allBuilding = new ArrayList<FlingerItemData>();
        allHabitat = new ArrayList<FlingerItemData>();
        allBirds = new ArrayList<FlingerItemData>();
        allDecorations = new ArrayList<FlingerItemData>();
        allTemple = new ArrayList<FlingerItemData>();

        allNewItems = new ArrayList<FlingerItemData>();


        for (int i = 0; i < len; i++)
        {
            JSONObject cur = jsonArray.getJSONObject(i);
            ShopBirdData birdData = new ShopBirdData(cur);

            // Image URL is built from the creature id plus ".png" under Global.BIRDS_URL.
            if (birdData.getVersion() <= Global.APP_VERSION)
            {
                birdData.setUrl(Global.BIRDS_URL + birdData.getId() + ".png");
                allBirds.add(birdData);

                // Reads UserDataManager config directly, so user data must be loaded before init
                // runs.
                if (birdData.isNew() && UserDataManager.$().userData.configData.enableNewTab)
                {
                    allNewItems.add(birdData);
                }

            }
        }

        jsonArray = jsonData.getJSONArray("items");
        len = jsonArray.length();
        for (int i = 0; i < len; i++)
        {
            JSONObject cur = jsonArray.getJSONObject(i);
            ShopItemData itemData = new ShopItemData(cur);

            if (itemData.getVersion() <= Global.APP_VERSION)
            {
                // Themes stay out of allShopItems but are still checked for the new tab and added
                // to themes below.
                if (!itemData.getCategory().equals(CATEGORY_THEME)){
                    allShopItems.add(itemData);
                }

                if (itemData.isNew() && UserDataManager.$().userData.configData.enableNewTab)
                {
                    allNewItems.add(itemData);
                }

                // Six categories share the building list, and getList returns it for
                // CATEGORY_FOOD. Each category string maps to at most one of the all* lists, so an
                // item is never stored twice.
                if (itemData.getCategory().equals(ShopDataManager.CATEGORY_RACING) || itemData.getCategory().equals(ShopDataManager.CATEGORY_FOOD) || itemData.getCategory().equals(ShopDataManager.CATEGORY_BREED) || itemData.getCategory().equals(ShopDataManager.CATEGORY_COLLECT) || itemData.getCategory().equals(ShopDataManager.CATEGORY_SHRINE) || itemData.getCategory().equals(ShopDataManager.CATEGORY_CHAT))
                {
                    allBuilding.add(itemData);
                }
                if (itemData.getCategory().equals(ShopDataManager.CATEGORY_HABITAT))
                {
                    allHabitat.add(itemData);
                }
                if (itemData.getCategory().equals(ShopDataManager.CATEGORY_TEMPLE))
                {
                    allTemple.add(itemData);
                }
                if (itemData.getCategory().equals(ShopDataManager.CATEGORY_DECORATIVE))
                {
                    allDecorations.add(itemData);
                }

                // Themes take their image from a separate background location; every other item
                // uses Global.ITEMS_URL plus id and ".png".
                if (itemData.getCategory().equals(ShopDataManager.CATEGORY_THEME))
                    {
                    itemData.setUrl("http://static.assets.example/isogame/backgrounds/" + itemData.getId() + ".png");
                    themes.add(itemData);
                } else
                {
                    itemData.setUrl(Global.ITEMS_URL + itemData.getId() + ".png");
                }
            }
        }

        // Limits are kept in response order, which the unlock helpers rely on when comparing tier
        // indexes.
        jsonArray = jsonData.getJSONArray("item_type_limits");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject cur = jsonArray.getJSONObject(i);
            ItemLimitData itemLimitData = new ItemLimitData(cur);

            itemTypeLimits.add(itemLimitData);
        }

        // Builds the filtered lists for the current world type before isInitialized is raised.
        createListByWorldType();

        // isInitialized is set before the listener runs, so lookups inside the callback already
        // find the items.
        isInitialized = true;

        if (loadCompleteListener != null)
        {
            loadCompleteListener.onShopDataLoadComplete();
        }
    }

    /**
     * Keys are fresh String[] arrays, which HashMap compares by identity, so every put adds an
     * entry and lookups by an equal array never match. Element 0 holds the item type and element 1
     * holds the type followed by a translated world label in parentheses.
     */
    public HashMap<String[], Integer> getUnlockedItems(int userOldLevel, int userNewLevel)
    {
        // For each item, a tier whose maxLevel equals the old level must come before a tier whose
        // minLevel equals the new level, and the count is the difference of their maxCount values.
        HashMap<String[], Integer> result = new HashMap<String[], Integer>();
        String[] resultString = new String[2];
        int unlockedCount, indexOfMaxLevelOldUser = -1, indexOfMaxLevelNewUser = -1;
        String worldtype = "";

        if (allShopItems != null)
        {
            for (int i = 0; i < allShopItems.size(); i++)
            {
                unlockedCount = 0;

                indexOfMaxLevelOldUser = -1;
                indexOfMaxLevelNewUser = -1;
                worldtype = "";

                // Example: limits [{min 1, max 4, count 2}, {min 5, max 9, count 3}], old level 4
                // and new level 5 give indexes 0 and 1, so 3 - 2 = 1 newly unlocked.
                for (int j = 0; j < ((ShopItemData) allShopItems.get(i)).getItemLimits().size(); j++)
                {
                    ItemLimitData itemLimitData = ((ShopItemData) allShopItems.get(i)).getItemLimits().get(j);

                    // Later tiers with the same bound overwrite earlier indexes, so the last match
                    // wins.
                    if (itemLimitData.maxLevel == userOldLevel)
                    {
                        indexOfMaxLevelOldUser = j;
                    }

                    if (itemLimitData.minLevel == userNewLevel)
                    {
                        indexOfMaxLevelNewUser = j;
                    }

                    // Levels that don't sit exactly on tier borders, or a jump past one tier into
                    // a later one, leave an index at -1 and report nothing for that item.
                    if (indexOfMaxLevelOldUser != -1 && indexOfMaxLevelNewUser != -1)
                    {
                        if (indexOfMaxLevelOldUser < indexOfMaxLevelNewUser)
                        {
                            if (((ShopItemData) allShopItems.get(i)).getWorldType().equals(CageData.WORLD_TYPE_HADES))
                                worldtype = "(" + LanguagesManager.getInstance().getString("controller_hades") + ")";
                            else if (((ShopItemData) allShopItems.get(i)).getWorldType().equals(CageData.WORLD_TYPE_EARTH))
                                worldtype = "(" + LanguagesManager.getInstance().getString("controller_earth") + ")";
                            else if (((ShopItemData) allShopItems.get(i)).getWorldType().equals(CageData.WORLD_TYPE_WATER))
                                worldtype = "(" + LanguagesManager.getInstance().getString("controller_water") + ")";

                            // Unlocks are counted only for worlds in which the user has a cage;
                            // otherwise the count stays 0 and the item is omitted.
                            if(UserDataManager.$().userData.getCageDataByWorldType(((ShopItemData) allShopItems.get(i)).getWorldType()) != null){
                                unlockedCount = ((ShopItemData) allShopItems.get(i)).getItemLimits().get(indexOfMaxLevelNewUser).maxCount - ((ShopItemData) allShopItems.get(i)).getItemLimits().get(indexOfMaxLevelOldUser).maxCount;
                            }
                        }
                    }
                }

                // A negative difference is not 0, so it is reported too.
                if (unlockedCount != 0)
                {
                    resultString = new String[2];

                    resultString[0] = ((ShopItemData) allShopItems.get(i)).getType();
                    resultString[1] = ((ShopItemData) allShopItems.get(i)).getType() + worldtype;

                    result.put(resultString, unlockedCount);
                }
            }
        }

        // Habitat limits come from itemTypeLimits and only for the world of the user's current
        // cage, unlike items, which are checked for every world the user owns.
        unlockedCount = getUnlockedHabitatCount(userOldLevel, userNewLevel, UserDataManager.$().getUserCurCage().worldType);

        if (unlockedCount != 0)
        {
            worldtype = "";

            if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_HADES))
                worldtype = "(" + LanguagesManager.getInstance().getString("controller_hades") + ")";
            else if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_EARTH))
                worldtype = "(" + LanguagesManager.getInstance().getString("controller_earth") + ")";
            else if (UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_WATER))
                worldtype = "(" + LanguagesManager.getInstance().getString("controller_water") + ")";

            resultString = new String[2];

            resultString[0] = ItemData.TYPE_HABITAT;
            resultString[1] = ItemData.TYPE_HABITAT + worldtype;

            result.put(resultString, unlockedCount);
        }

        return result;
    }

    /**
     * Same tier rule as getUnlockedItems, applied to habitat entries of itemTypeLimits for one
     * world type; returns 0 when no pair of tiers fits or before init.
     */
    public int getUnlockedHabitatCount(int userOldLevel, int userNewLevel, String pWorldType)
    {
        int unlockedCount = 0, indexOfMaxLevelOldUser = -1, indexOfMaxLevelNewUser = -1;

        if (itemTypeLimits != null)
        {
            for (int i = 0; i < itemTypeLimits.size(); i++)
            {
                // Indexes point into the whole itemTypeLimits list, so entries of other types
                // between them don't affect the order check.
                if (itemTypeLimits.get(i).type.equals(ItemData.TYPE_HABITAT) && itemTypeLimits.get(i).worldType.equals(pWorldType))
                {
                    ItemLimitData itemLimitData = itemTypeLimits.get(i);
                    if (itemLimitData.maxLevel == userOldLevel)
                    {
                        indexOfMaxLevelOldUser = i;
                    }

                    if (itemLimitData.minLevel == userNewLevel)
                    {
                        indexOfMaxLevelNewUser = i;
                    }
                }

            }

            // Both tiers must exist and the old one must come earlier in the list; otherwise 0 is
            // returned.
            if (indexOfMaxLevelOldUser != -1 && indexOfMaxLevelNewUser != -1)
            {
                if (indexOfMaxLevelOldUser < indexOfMaxLevelNewUser)
                {
                    unlockedCount = itemTypeLimits.get(indexOfMaxLevelNewUser).maxCount - itemTypeLimits.get(indexOfMaxLevelOldUser).maxCount;
                }

            }
        }

        return unlockedCount;
    }

    /**
     * Copies the entries of each all* list whose world type equals currentWorldType into the list
     * the UI reads, keeping their order; themes are left untouched.
     */
    public void createListByWorldType()
    {
        ShopItemData itemData;

        building.clear();

        for (int i = 0; i < allBuilding.size(); i++)
        {
            itemData = (ShopItemData) allBuilding.get(i);
            if (itemData.getWorldType().equals(currentWorldType))
                building.add(allBuilding.get(i));
        }

        decorations.clear();

        for (int i = 0; i < allDecorations.size(); i++)
        {
            itemData = (ShopItemData) allDecorations.get(i);
            if (itemData.getWorldType().equals(currentWorldType))
                decorations.add(allDecorations.get(i));
        }

        habitat.clear();

        for (int i = 0; i < allHabitat.size(); i++)
        {
            itemData = (ShopItemData) allHabitat.get(i);
            if (itemData.getWorldType().equals(currentWorldType))
                habitat.add(allHabitat.get(i));
        }

        temple.clear();

        for (int i = 0; i < allTemple.size(); i++)
        {
            itemData = (ShopItemData) allTemple.get(i);
            if (itemData.getWorldType().equals(currentWorldType))
                temple.add(allTemple.get(i));
        }

        birds.clear();

        for (int i = 0; i < allBirds.size(); i++)
        {
            ShopBirdData shopBirdData = (ShopBirdData) allBirds.get(i);
            if (shopBirdData.getWorldType().equals(currentWorldType))
                birds.add(allBirds.get(i));
        }

        // New items mix creatures and items, so the world type is read per subtype; an entry of
        // any other type keeps "" and is only kept if currentWorldType is also "".
        newItems.clear();

        for (int i = 0; i < allNewItems.size(); i++)
        {
            FlingerItemData newItemData = allNewItems.get(i);
            String worldType = "";

            if (newItemData instanceof ShopBirdData)
            {
                worldType = ((ShopBirdData) newItemData).getWorldType();
            } else if (newItemData instanceof ShopItemData)
            {
                worldType = ((ShopItemData) newItemData).getWorldType();
            }

            if (worldType.equals(currentWorldType))
                newItems.add(allNewItems.get(i));
        }

    }

    /**
     * CATEGORY_FOOD returns the whole building list, which also holds racing, breed, collect,
     * shrine and chat items. An unknown category returns null.
     */
    public ArrayList<FlingerItemData> getList(String category, boolean filter)
    {
        ArrayList<FlingerItemData> list = null;
        if (category.equals(CATEGORY_FOOD))
        {
            list = filterListByReleaseFlag(building);
        } else if (category.equals(CATEGORY_NEW))
        {
            list = filterListByReleaseFlag(newItems);
        } else if (category.equals(CATEGORY_DECORATIVE))
        {
            list = filterListByReleaseFlag(decorations);
        } else if (category.equals(CATEGORY_THEME))
        {
            list = filterListByReleaseFlag(themes);
        } else if (category.equals(CATEGORY_CREATURES))
        {
            // Filtering needs a clicked item from UserDataManager, whose itemId is matched against
            // each creature's habitat ids.
            if (filter){
                filteredCreatures = new ArrayList<FlingerItemData>();
                ArrayList<Integer> creatureHabitatList;

                for (int i = 0; i < birds.size(); i++)
                {
                    ShopBirdData creatureData = (ShopBirdData) birds.get(i);
                    creatureHabitatList = creatureData.getCreatureHabitatsList();

                    for (int j = 0; j < creatureHabitatList.size(); j++)
                    {
                        // A creature is added once per matching habitat entry, so a repeated id in
                        // its list adds it twice.
                        if (creatureHabitatList.get(j).equals(Integer.valueOf(UserDataManager.$().getClickedItem().itemData.itemId)))
                        {
                            filteredCreatures.add(birds.get(i));
                        }
                    }
                }

                list = filterListByReleaseFlag(filteredCreatures);
            } else {
                list = filterListByReleaseFlag(birds);
            }
        } else if (category.equals(CATEGORY_HABITAT))
        {
            list = filterListByReleaseFlag(habitat);
        } else if (category.equals(CATEGORY_TEMPLE))
        {
            list = filterListByReleaseFlag(temple);
        } else if (category.equals(CATEGORY_INVENTORY))
        {
            // Inventory entries are CreatureData and skip the release filter.
            inventory = new ArrayList<>();
            ArrayList<CreatureData> currentInventoryCreatures = InventoryManager.$().getInventoryCreatureList();

            for (int i = 0; i < currentInventoryCreatures.size(); i++) {
                inventory.add(currentInventoryCreatures.get(i));
            }

            list = inventory;
        }

        return list;
    }

    /**
     * Returns a new list in the filtering branch, so callers may change it without touching the
     * stored lists; the other branch hands back the stored list itself.
     */
    public ArrayList<FlingerItemData> filterListByReleaseFlag(ArrayList<FlingerItemData> listData)
    {
        // Unreleased items are hidden unless the game talks to the staging API
        if (!"http://api.example/isogame/api.php?".equals("http://api.example/isogame_stage/api.php?"))
        {
            // Keeps only entries whose isReleased() is true, in their original order.
            ArrayList<FlingerItemData> filteredList = new ArrayList<FlingerItemData>();

            for (int i = 0; i < listData.size(); i++)
            {
                if (listData.get(i).isReleased())
                    filteredList.add(listData.get(i));
            }

            return filteredList;

        } else
        {
            return listData;
        }
    }

    /**
     * Searches building, decorations, habitat and temple in that order and returns the first id
     * match; themes, creatures and other categories such as producer are not found here, and null
     * is returned before init.
     */
    public ShopItemData getItemById(String itmId)
    {
        if (isInitialized)
        {
            ShopItemData data;

            // Ids are compared with equals on the stored id, so a null itmId finds nothing instead
            // of throwing.
            for (int i = 0; i < allBuilding.size(); i++)
            {
                data = (ShopItemData) allBuilding.get(i);
                if (data.getId().equals(itmId))
                {
                    return data;
                }
            }
            for (int i = 0; i < allDecorations.size(); i++)
            {
                data = (ShopItemData) allDecorations.get(i);
                if (data.getId().equals(itmId))
                {
                    return data;
                }
            }
            for (int i = 0; i < allHabitat.size(); i++)
            {
                data = (ShopItemData) allHabitat.get(i);
                if (data.getId().equals(itmId))
                {
                    return data;
                }
            }
            for (int i = 0; i < allTemple.size(); i++)
            {
                data = (ShopItemData) allTemple.get(i);
                if (data.getId().equals(itmId))
                {
                    return data;
                }
            }
        } else
        {
            return null;
        }

        return null;
    }

    /**
     * Returns true only when a theme with this id exists and reports isHasItem(); an unknown id
     * gives false.
     */
    public boolean checkIfHasTheme(String themeId)
    {
        boolean result = false;
        ShopItemData itemData;

        for (int i = 0; i < themes.size(); i++)
        {
            itemData = (ShopItemData) themes.get(i);
            if (itemData.getId().equals(themeId)){
                if(itemData.isHasItem()){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Searches every world's creatures, not only the filtered birds list; init must have run
     * because allBirds is created there.
     */
    public ShopBirdData getCreatureById(String creatureId)
    {
        ShopBirdData data;

        for (int i = 0; i < allBirds.size(); i++)
        {
            data = (ShopBirdData) allBirds.get(i);
            if (data.getId().equals(creatureId))
            {
                return data;
            }
        }

        return null;
    }

    /**
     * Writes the JSON text as one serialized String, the only form getCacheJson accepts. Returns
     * true only when the write completes without an IOException.
     */
    public boolean saveCacheJson(JSONObject json) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSaveSuccess = false;
        try {
            fos = new FileOutputStream(JSON_CACHE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(json.toString());

            isSaveSuccess = true;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // A stream left null by an earlier failure throws on close, and these empty catches
            // absorb that so the method still returns its flag.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSaveSuccess;
    }

    /**
     * Returns null when the file is absent, unreadable, not a serialized String, or not valid
     * JSON; the constructor then fetches from the network.
     */
    private static JSONObject getCacheJson() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        JSONObject result = null;
        try {
            fis = new FileInputStream(JSON_CACHE);
            // Every class descriptor is rejected, so only a plain serialized String, which is read
            // without class resolution, decodes; any other object fails with
            // InvalidClassException, an IOException caught below.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException(desc.getName(), "Only string data is expected in the shop data cache");
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Proxy classes are not expected in the shop data cache");
                }
            };
            String resultString = (String) ois.readObject();
            result = new JSONObject(resultString);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Sets the stored version to -1 so the next constructor's version check fails and forces a
     * fetch; the cache file itself is not deleted.
     */
    public void clearCache() {
        PreferenceManager.$().setShopItemsVersion(-1);
    }

    /**
     * Searches allShopItems, which covers every released-by-version item except themes; returns
     * null before init or when the id is absent.
     */
    public ShopItemData getShopItemData(String id)
    {
        if (allShopItems != null)
        {
            for (int i = 0; i < allShopItems.size(); i++)
            {
                if (((ShopItemData) allShopItems.get(i)).getId().equals(id))
                    return (ShopItemData) allShopItems.get(i);
            }

            return null;

        } else
        {
            return null;
        }
    }

    /**
     * Returns the item's state list, or null when shop data isn't loaded or the id is not a known
     * non-theme item.
     */
    public ArrayList<ItemStateData> getShopItemStatesById(String id)
    {

        if (isInitialized)
        {
            ShopItemData shopItemData = getShopItemData(id);

            if (shopItemData != null)
            {
                return shopItemData.getItemStates();
            } else
            {
                return null;
            }

        } else
        {
            return null;
        }
    }

    /**
     * Returns the first limit for this type and the current cage's world whose level range
     * includes userLevel at both ends. For example, ranges 1-4 and 5-9 put level 5 in the second;
     * null if none fits.
     */
    public ItemLimitData getItemTypeLimitCountByUserLevel(String type, int userLevel)
    {
        for (int i = 0; i < itemTypeLimits.size(); i++)
        {
            ItemLimitData curData = itemTypeLimits.get(i);
            if (curData.type.equals(type) && curData.worldType.equals(UserDataManager.$().getUserCurCage().worldType))
            {
                // Needs init to have run, since itemTypeLimits is created there.
                if (userLevel >= curData.minLevel && userLevel <= curData.maxLevel)
                {
                    return curData;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same habitat tier rule as getUnlockedHabitatCount for one world but returns text,
     * or "" when nothing unlocks.
     */
    public String getUnlockedItemTypeCount(int userOldLevel, int userNewLevel, String pWorldType)
    {
        String result = "";
        int unlockedCount = 0, indexOfMaxLevelOldUser = -1, indexOfMaxLevelNewUser = -1;
        for (int i = 0; i < itemTypeLimits.size(); i++)
        {
            if (itemTypeLimits.get(i).type.equals(ItemData.TYPE_HABITAT) && itemTypeLimits.get(i).worldType.equals(pWorldType))
            {
                ItemLimitData itemLimitData = itemTypeLimits.get(i);
                if (itemLimitData.maxLevel == userOldLevel)
                {
                    indexOfMaxLevelOldUser = i;
                }
                if (itemLimitData.minLevel == userNewLevel)
                {
                    indexOfMaxLevelNewUser = i;
                }
            }

        }

        if (indexOfMaxLevelOldUser != -1 && indexOfMaxLevelNewUser != -1)
        {
            if (indexOfMaxLevelOldUser < indexOfMaxLevelNewUser)
            {
                unlockedCount = itemTypeLimits.get(indexOfMaxLevelNewUser).maxCount - itemTypeLimits.get(indexOfMaxLevelOldUser).maxCount;
            }

        }
        if (unlockedCount != 0)
        {
            String worldType = pWorldType;
            // Only the earth world type is replaced with the literal "earth"; other world types
            // appear as their raw value.
            if (pWorldType.equals(CageData.WORLD_TYPE_EARTH))
                worldType = "earth";
            // Produces text such as "+2 earth " followed by the type of the new tier's limit
            // entry.
            result += "+" + unlockedCount + " " + worldType + " " + itemTypeLimits.get(indexOfMaxLevelNewUser).type;
        }

        return result;
    }

    /**
     * Joins one "+count name" part per item with ", ". For example, two items unlocking 1 and 2
     * give "+1 A, +2 B" with their shop names; allShopItems must exist.
     */
    public String getUnlockedItemCount(int userOldLevel, int userNewLevel)
    {
        String result = "";
        int unlockedCount, indexOfMaxLevelOldUser = -1, indexOfMaxLevelNewUser = -1;

        for (int i = 0; i < allShopItems.size(); i++)
        {
            unlockedCount = 0;

            indexOfMaxLevelOldUser = -1;
            indexOfMaxLevelNewUser = -1;

            for (int j = 0; j < ((ShopItemData) allShopItems.get(i)).getItemLimits().size(); j++)
            {
                ItemLimitData itemLimitData = ((ShopItemData) allShopItems.get(i)).getItemLimits().get(j);

                if (itemLimitData.maxLevel == userOldLevel)
                {
                    indexOfMaxLevelOldUser = j;
                }

                if (itemLimitData.minLevel == userNewLevel)
                {
                    indexOfMaxLevelNewUser = j;
                }

                if (indexOfMaxLevelOldUser != -1 && indexOfMaxLevelNewUser != -1)
                {
                    if (indexOfMaxLevelOldUser < indexOfMaxLevelNewUser)
                    {
                        unlockedCount = ((ShopItemData) allShopItems.get(i)).getItemLimits().get(indexOfMaxLevelNewUser).maxCount - ((ShopItemData) allShopItems.get(i)).getItemLimits().get(indexOfMaxLevelOldUser).maxCount;
                    }
                }
            }

            if (unlockedCount != 0)
            {
                // The separator is added only between parts, never before the first.
                if (!result.equals(""))
                    result += ", ";

                result += "+" + unlockedCount + " " + ((ShopItemData) allShopItems.get(i)).getName();
            }
        }

        return result;
    }

    /**
     * Combines habitat-type unlocks for every cage the user owns with per-item unlocks, each
     * non-empty block starting on a new line, so the text begins with "\n" when anything unlocks
     * and is "" otherwise.
     */
    public String getUnlockedString(int userOldLevel, int userNewLevel)
    {
        String unlockedText = "";
        String unlockedTextByWT = "";

        String unlockedText1 = "";
        // A cage with no unlock adds "" and adds no stray comma.
        for (int i = 0; i < UserDataManager.$().userData.cages.size(); i++)
        {
            unlockedTextByWT = $().getUnlockedItemTypeCount(userOldLevel, userNewLevel, UserDataManager.$().userData.cages.get(i).worldType);
            if (!unlockedTextByWT.equals("") && !unlockedText1.equals(""))
            {
                unlockedText1 += ", " + unlockedTextByWT;
            } else
            {
                unlockedText1 += unlockedTextByWT;
            }
        }

        String unlockedText2 = $().getUnlockedItemCount(userOldLevel, userNewLevel);

        if (!unlockedText1.equals(""))
        {
            unlockedText += "\n" + unlockedText1;
        }

        if (!unlockedText2.equals(""))
        {
            unlockedText += "\n" + unlockedText2;
        }

        return unlockedText;
    }

    /**
     * Joins the value returned by getCreatureGeneById for each gene id with " or ". Ids [3, 7]
     * give "X or Y", and an empty list gives "".
     */
    public String getHabitatNamesByCreatureGenes(ArrayList<Integer> creatureGenes)
    {
        String concatHabitatNames = "";

        for (int i = 0; i < creatureGenes.size(); i++)
        {
            concatHabitatNames += UserDataManager.$().userData.getCreatureGeneById(creatureGenes.get(i));

            // The separator is skipped after the last element so the text doesn't end in " or ".
            if (i != creatureGenes.size() - 1)
            {
                concatHabitatNames += " or ";
            }
        }

        return concatHabitatNames;
    }

}
