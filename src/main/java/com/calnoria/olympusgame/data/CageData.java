/*
 * Holds one world (cage) of a player as parsed from server JSON: its placed and inventory items,
 * creatures and breeding records, plus counting and lookup queries over them. The constructor
 * picks a full load through init when the JSON carries a "parrots" array, and otherwise a light
 * summary through initNotLoaded; either way it then maps worldType to index. A full load ends by
 * starting a one-second timer that counts down item, food and nursery timers in place. getCageInfo
 * builds a separate, lighter instance from a friend's JSON, in which items come as objects rather
 * than parallel arrays.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CageData {
    /**
     * Always true here; getCageInfo sets it to true as well.
     */
    public boolean themeFromEmbed = true;
    /**
     * Creatures placed in the world; inventory creatures are kept apart in inventoryBirdList, and
     * most counters below walk both lists.
     */
    public ArrayList<CreatureData> birdDataList = new ArrayList<>();
    public ArrayList<CreatureData> inventoryBirdList = new ArrayList<>();
    public ArrayList<String> birdsPathsList = new ArrayList<>();
    public ArrayList<CreatureData> uniqCreaturesDataList = new ArrayList<>();
    public ArrayList<ItemData> itemDataList = new ArrayList<>();
    public ArrayList<ItemData> inventoryItemDataList = new ArrayList<>();
    public HashMap<String, ItemResData> itemsPaths = new HashMap<>();
    public ArrayList<BreedData> breedDataList = new ArrayList<>();
    /**
     * Set only near the end of init, after the item loop; initNotLoaded and getCageInfo leave it
     * false, which makes addItemData ignore new items and getAdultOrTeenageCreatureCount fall back
     * to birdCountIfCageNotLoaded.
     */
    public boolean isLoaded = false;
    /**
     * Creature count reported by the summary JSON, used only while the cage is not fully loaded.
     */
    private int birdCountIfCageNotLoaded = 0;
    public int maxBirdCount = 0;
    /**
     * Stays empty if neither loader reads "world_type", and then no branch in the constructor
     * matches.
     */
    public String worldType = "";

    private Timer claimTimer; //ticks item timers and nursery creatures' ageChangeTimeSeconds every second
    /**
     * Static, so it is shared by all instances and replaced by every call to
     * setTimerForClaimables; ticks of older claim timers still count down their own items but skip
     * the nursery block.
     */
    private static Timer nurseryTimer; //the only claim timer that ages nursery creatures

    public static String WORLD_TYPE_EARTH = "world";
    public static String WORLD_TYPE_HADES = "hades";
    public static String WORLD_TYPE_WATER = "water";
    public static String WORLD_TYPE_OLYMP = "olymp";

    public int index;//What type of world is it, Earth, Water, Underground or Olymp
    public static final int EARTH_INDEX = 0;
    public static final int HADES_INDEX = 1;
    public static final int WATER_INDEX = 2;
    public static final int OLYMPUS_INDEX = 3;
    /**
     * Gender codes compared against CreatureData.gender and returned by getGenderComparison.
     */
    public final int FEMALE = 0;
    public final int MALE = 1;
    public String name;
    public String themeId;
    public int unlockCreatureCount;
    public String userId;
    public String userCageId;
    public int width;
    public int height;
    public boolean isResLoaded = false;
    public boolean isChestEmpty;

    /**
     * Empty instance filled field by field in getCageInfo.
     */
    public CageData(){

    }

    /**
     * A "parrots" key marks a fully loaded cage; without it only the summary fields are read.
     */
    public CageData(JSONObject cageJson) throws JSONException {
        if (cageJson.has("parrots")) {
            init(cageJson);
        } else {
            initNotLoaded(cageJson);
        }
        // When worldType matches no constant, index keeps its default 0, the same value as
        // EARTH_INDEX.
        if(worldType.equals(WORLD_TYPE_EARTH)) index = EARTH_INDEX;
        else if(worldType.equals(WORLD_TYPE_HADES)) index = HADES_INDEX;
        else if(worldType.equals(WORLD_TYPE_WATER)) index = WATER_INDEX;
        else if(worldType.equals(WORLD_TYPE_OLYMP)) index = OLYMPUS_INDEX;

    }

    /**
     * The "items" object is columnar: each key maps to an array, and element i of every array
     * describes the same item. The loop runs over the length of user_item_id, so a shorter column
     * makes getInt throw. A JSONException is printed and swallowed, which leaves the items read so
     * far in the lists and skips the remaining steps, including setting isLoaded when it comes
     * from the item loop.
     */
    public void init(JSONObject cageJson) {
        try {
            JSONObject itemsArray = cageJson.getJSONObject("items");
            //all array of items
            JSONArray user_item_id = itemsArray.getJSONArray("user_item_id");
            JSONArray item_id = itemsArray.getJSONArray("item_id");
            JSONArray item_user_cage_id = itemsArray.getJSONArray("item_user_cage_id");
            JSONArray pack_id = itemsArray.getJSONArray("pack_id");
            JSONArray price = itemsArray.getJSONArray("price");
            JSONArray sell_price_coins = itemsArray.getJSONArray("sell_price_coins");
            JSONArray sell_price_feather = itemsArray.getJSONArray("sell_price_feather");
            JSONArray typeString = itemsArray.getJSONArray("type");
            JSONArray type_id = itemsArray.getJSONArray("type_id");
            JSONArray name = itemsArray.getJSONArray("name");
            JSONArray description = itemsArray.getJSONArray("description");
            JSONArray position = itemsArray.getJSONArray("position");
            JSONArray cell_number_x = itemsArray.getJSONArray("width_in_tiles");
            JSONArray cell_number_y = itemsArray.getJSONArray("height_in_tiles");
            JSONArray entry_point_x = itemsArray.getJSONArray("entry_point_x");
            JSONArray entry_point_y = itemsArray.getJSONArray("entry_point_y");
            JSONArray upgrade_level = itemsArray.getJSONArray("upgrade_level");
            JSONArray creature_limit = itemsArray.getJSONArray("creature_limit");
            JSONArray upgrade_width = itemsArray.getJSONArray("upgrade_width");
            JSONArray upgrade_height = itemsArray.getJSONArray("upgrade_height");
            JSONArray collected_amount = itemsArray.getJSONArray("collected_amount");
            JSONArray max_claim_amount = itemsArray.getJSONArray("max_claim_amount");
            itemsArray.getJSONArray("claim_type");
            JSONArray claim_amount = itemsArray.getJSONArray("claim_amount");
            JSONArray claim_period = itemsArray.getJSONArray("claim_period");
            JSONArray claim_time = itemsArray.getJSONArray("claim_time");
            JSONArray item_state = itemsArray.getJSONArray("state");
            JSONArray claim_change_time = itemsArray.getJSONArray("state_change_time_array");
            JSONArray claim_change_money = itemsArray.getJSONArray("state_change_money");
            JSONArray claim_change_feather = itemsArray.getJSONArray("state_change_feather");
            JSONArray stateChangePeriod = itemsArray.getJSONArray("state_change_period");
            JSONArray stateChangeExp = itemsArray.getJSONArray("state_change_exp");
            JSONArray stateChangeClaimed = itemsArray.getJSONArray("state_change_claimed");
            JSONArray godIds = itemsArray.getJSONArray("god_id");
            JSONArray foodItemStates = itemsArray.getJSONArray("food_item_state");
            JSONArray currentFarmContract = itemsArray.getJSONArray("current_farm_contract");
            JSONArray foodGrowTime = itemsArray.getJSONArray("food_grow_time");
            JSONArray gene = itemsArray.getJSONArray("habitat_gene");
            JSONArray paramsJsonArray = itemsArray.getJSONArray("item_params");
            JSONArray subtypeJsonArray = itemsArray.getJSONArray("subtype");

            // The inventory column is optional; without it every item counts as placed.
            JSONArray inventory = null;
            if (itemsArray.has("inventory")) {
                inventory = itemsArray.getJSONArray("inventory");
            }
            ItemData itemData;
            // optString and optInt fields fall back to defaults when an index is missing or the
            // value is of another type, while getInt fields throw and end the whole load.
            for (int i = 0; i < user_item_id.length(); i++) {
                itemData = new ItemData();
                itemData.userItemId = user_item_id.optString(i, "");
                itemData.itemId = item_id.optString(i, "");
                itemData.userCageId = item_user_cage_id.optString(i, "");
                itemData.packId = pack_id.optString(i, "");
                itemData.price = price.optInt(i, 0);
                itemData.sellPriceCoins = sell_price_coins.optInt(i, 0);
                itemData.sellPriceFeather = sell_price_feather.optInt(i, 0);
                itemData.itemTypeString = typeString.optString(i, "");
                itemData.name = name.optString(i, "");
                itemData.description = description.optString(i, "description");
                itemData.itemType = type_id.optInt(i, 0);

                if (inventory != null) {
                    itemData.isInInventory = inventory.optInt(i, 0) != 0;
                }
                //Position is three "key:value" pairs: flip, x, y
                String rawPosition = position.getString(i);
                // Example: "flip:1,x:10,y:20" gives flip false, x 10 and y 20, and any other flip
                // value gives true. A non-numeric x or y raises NumberFormatException, which the
                // JSONException handler does not catch.
                String[] splittedRawPos = rawPosition.split(",");
                itemData.flip = !splittedRawPos[0].split(":")[1].equals("1");
                itemData.x = Integer.parseInt(splittedRawPos[1].split(":")[1]);
                itemData.y = Integer.parseInt(splittedRawPos[2].split(":")[1]);
                itemData.cellNumberX = cell_number_x.getInt(i);
                itemData.cellNumberY = cell_number_y.getInt(i);
                itemData.entryPointX = entry_point_x.getInt(i);
                itemData.entryPointY = entry_point_y.getInt(i);
                itemData.upgradeLevel = upgrade_level.getInt(i);
                itemData.creatureLimit = creature_limit.getInt(i);
                itemData.upgradeWidth = upgrade_width.getInt(i);
                itemData.upgradeHeight = upgrade_height.getInt(i);
                //if it is a upgraded(special) habitat, cellNumber updates
                if (itemData.upgradeWidth != 0 && itemData.upgradeHeight != 0) {
                    itemData.cellNumberX = itemData.upgradeWidth;
                    itemData.cellNumberY = itemData.upgradeHeight;
                }
                itemData.collectedAmount = (float) collected_amount.getDouble(i);
                itemData.claimTime = claim_time.getInt(i);
                itemData.claimPeriod = claim_period.getInt(i);
                itemData.claimAmount = claim_amount.getInt(i);
                itemData.maxClaimAmount = max_claim_amount.getInt(i);

                // Each entry of the subtype column is itself an array of strings, all of which are
                // appended to the item's subType list.
                JSONArray subTypeListJson = subtypeJsonArray.getJSONArray(i);
                for (int j = 0; j < subTypeListJson.length(); j++) {
                    itemData.subType.add(subTypeListJson.getString(j));
                }

                itemData.state = item_state.optInt(i, 0);
                itemData.stateChangeTime = claim_change_time.getInt(i);
                itemData.stateChangeMoney = claim_change_money.getInt(i);
                itemData.stateChangeFeather = claim_change_feather.getInt(i);
                itemData.stateChangePeriod = stateChangePeriod.getInt(i);
                itemData.stateChangeExp = stateChangeExp.getInt(i);
                itemData.isStateChangeExpClaimed = stateChangeClaimed.optInt(i, 0) != 0;
                itemData.godId = godIds.optString(i);

                itemData.foodItemState = foodItemStates.optInt(i, 0);
                itemData.currentFarmContractId = currentFarmContract.optInt(i, 0);
                itemData.foodGrowTime = foodGrowTime.optInt(i, 0);

                itemData.habitatGene = gene.optInt(i, 0);

                // Optional per-item walking and standing points; -1 marks an absent coordinate, so
                // a real coordinate of exactly -1 cannot be expressed.
                JSONObject currParamsJson = paramsJsonArray.optJSONObject(i);
                if (currParamsJson != null) {
                    float walk1X = (float) currParamsJson.optDouble("walk1X", -1);
                    float walk1Y = (float) currParamsJson.optDouble("walk1Y", -1);
                    float walk2X = (float) currParamsJson.optDouble("walk2X", -1);
                    float walk2Y = (float) currParamsJson.optDouble("walk2Y", -1);
                    float walk3X = (float) currParamsJson.optDouble("walk3X", -1);
                    float walk3Y = (float) currParamsJson.optDouble("walk3Y", -1);
                    float walk4X = (float) currParamsJson.optDouble("walk4X", -1);
                    float walk4Y = (float) currParamsJson.optDouble("walk4Y", -1);
                    float standingPointX = (float) currParamsJson.optDouble("point1X", -1);
                    float standingPointY = (float) currParamsJson.optDouble("point1Y", -1);

                    // A point is created only when both its coordinates are present; otherwise the
                    // ItemData field keeps whatever value it had before.
                    if (walk1X != -1 && walk1Y != -1) {
                        itemData.stateWalk1 = new Vector2(walk1X, walk1Y);
                    }
                    if (walk2X != -1 && walk2Y != -1) {
                        itemData.stateWalk2 = new Vector2(walk2X, walk2Y);
                    }
                    if (walk3X != -1 && walk3Y != -1) {
                        itemData.stateWalk3 = new Vector2(walk3X, walk3Y);
                    }
                    if (walk4X != -1 && walk4Y != -1) {
                        itemData.stateWalk4 = new Vector2(walk4X, walk4Y);
                    }
                    if (standingPointX != -1 && standingPointY != -1) {
                        itemData.stateStandingPoint = new Vector2(standingPointX, standingPointY);
                    }
                }

                // Inventory items go to their own list, so lookups and counts over itemDataList
                // see only placed items.
                if (itemData.isInInventory) {
                    inventoryItemDataList.add(itemData);
                } else
                    itemDataList.add(itemData);
            }
            isLoaded = true;
            themeId = cageJson.getString("current_theme");
            maxBirdCount = cageJson.getInt("max_parrot");
            // A missing key defaults to 1, so the chest counts as empty unless the server says
            // otherwise.
            isChestEmpty = cageJson.optInt("cageChestMoneyIsUsed", 1) == 1;
            // An empty or missing name falls back to the localized "world_name" string, and the
            // literal text "null" is replaced by "Olympus".
            this.name = cageJson.optString("name", "").equals("") ? LanguagesManager.getInstance().getString("world_name") : cageJson.optString("name", "");
            if (this.name.equals("null"))
                this.name = "Olympus";

            userId = cageJson.getString("user_id");
            userCageId = cageJson.getString("user_cage_id");
            width = cageJson.getInt("screen_width");
            height = cageJson.getInt("screen_height");
            worldType = cageJson.getString("world_type");

            // Each creature object is parsed by CreatureData and, like items, split into placed
            // and inventory lists by its isInInventory flag.
            JSONArray birdsArray = cageJson.getJSONArray("parrots");
            for (int i = 0; i < birdsArray.length(); i++) {
                JSONObject curJsonObj = (JSONObject) birdsArray.get(i);
                CreatureData birdData = new CreatureData(curJsonObj);
                if (birdData.isInInventory)
                    inventoryBirdList.add(birdData);
                else {
                    birdDataList.add(birdData);
                }
            }

            // Breed records link parent creature ids to a child and hold the remaining breed time;
            // checkIfCreatureIsInBreedState compares creature ids against the parent ids.
            JSONArray userBreed = cageJson.getJSONArray("user_breed");
            for (int i = 0; i < userBreed.length(); i++) {
                JSONObject curJsonObj = (JSONObject) userBreed.get(i);
                BreedData breedData = new BreedData();
                breedData.id = curJsonObj.getInt("id");
                breedData.completed = curJsonObj.optInt("completed", 0) == 1;
                breedData.creatureFather = curJsonObj.getInt("up_id_father");
                breedData.creatureMother = curJsonObj.getInt("up_id_mother");
                breedData.remainBreedSeconds = curJsonObj.getInt("remain_breed_seconds");
                breedData.breedPeriod = curJsonObj.getInt("breed_period");
                breedData.userItemId = curJsonObj.optInt("user_item_id", 0);
                breedData.childParrotId = curJsonObj.getInt("child_parrot_id");
                breedData.fromEmbed = (curJsonObj.getInt("from_embed") == 1);
                breedDataList.add(breedData);
            }

            // The claim timer starts only after every field above has been read, so a failed full
            // load or a summary-only load never ticks.
            setTimerForClaimables();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed; if "user_cage_id" is missing, worldType is never read and stays
     * empty, so index stays 0. maxBirdCount defaults to 6 when absent.
     */
    public void initNotLoaded(JSONObject cageJson) {
        try {
            maxBirdCount = cageJson.optInt("max_parrot", 6);
            birdCountIfCageNotLoaded = cageJson.optInt("cage_parrot_counts", 0);
            userCageId = cageJson.getString("user_cage_id");
            worldType = cageJson.getString("world_type");
        } catch (Exception e) {
        }
    }

    /**
     * Matching placed creatures come first in the result, followed by matching inventory
     * creatures.
     */
    public ArrayList<CreatureData> getBirdsByColor(String colorId) {
        ArrayList<CreatureData> result = new ArrayList<>();
        for (int i = 0; i < birdDataList.size(); i++) {
            if (birdDataList.get(i).color.equals(colorId)) {
                result.add(birdDataList.get(i));
            }
        }

        for (int i = 0; i < inventoryBirdList.size(); i++) {
            if (inventoryBirdList.get(i).color.equals(colorId)) {
                result.add(inventoryBirdList.get(i));
            }
        }
        return result;
    }

    /**
     * Counts changes of birdId between neighbouring placed creatures, so the result equals the
     * number of distinct ids only when equal ids sit next to each other; for example A, A, B, A
     * gives 3. Inventory creatures are not counted.
     */
    public int getBirdTypeCount() {
        int count = 0;
        if (birdDataList == null || birdDataList.size() == 0) {
            return 0;
        } else {
            String oldBirdType = birdDataList.get(0).birdId;
            count = 1;
            for (int i = 1; i < birdDataList.size(); i++) {
                if (!birdDataList.get(i).birdId.equals(oldBirdType)) {
                    oldBirdType = birdDataList.get(i).birdId;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds a new local list that hides the field of the same name, which stays untouched. The
     * size check runs after each add, so a count of 0 or less never matches and the whole unique
     * creature list from the user data is copied.
     */
    public Array<CreatureData> uniqCreaturesDataList(int uniqCreaturesCount) {
        Array<CreatureData> uniqCreaturesDataList = new Array<>();
        for (int i = 0; i < UserDataManager.$().userData.uniqueCreatureList.size(); i++) {
            uniqCreaturesDataList.add(UserDataManager.$().userData.uniqueCreatureList.get(i));
            if (uniqCreaturesDataList.size == uniqCreaturesCount)
                break;
        }
        return uniqCreaturesDataList;
    }

    /**
     * Returns shop creatures whose id matches no placed creature; inventory creatures are not
     * checked, and the result is empty until ShopDataManager is initialized.
     */
    public ArrayList<ShopBirdData> getCreatureListToUnlock(){
        ArrayList<ShopBirdData> creatureListToUnlock = new ArrayList<>();
        if(ShopDataManager.isInitialized){
            boolean haveCreature;
            for(int i = 0;i<ShopDataManager.$().allBirds.size();i++){
                haveCreature = false;
                for (int j = 0;j<birdDataList.size();j++){
                    if(((ShopBirdData) ShopDataManager.$().allBirds.get(i)).getId().equals(birdDataList.get(j).birdId)){
                        haveCreature = true;
                        break;
                    }
                }
                if(!haveCreature){
                    creatureListToUnlock.add((ShopBirdData) ShopDataManager.$().allBirds.get(i));
                }
            }
        }
        return creatureListToUnlock;
    }

    /**
     * Eggs are skipped, so the count covers hatched creatures in both the placed and inventory
     * lists.
     */
    public int getCreatureCountById(String birdId){
        int count = 0;
        for(int i = 0;i<birdDataList.size();i++){
            if(birdDataList.get(i).birdId.equals(birdId)){
                if(birdDataList.get(i).age != CreatureData.EGG)
                count++;
            }
        }
        for(int i = 0;i<inventoryBirdList.size();i++){
            if(inventoryBirdList.get(i).birdId.equals(birdId)){
                if(inventoryBirdList.get(i).age != CreatureData.EGG)
                count++;
            }
        }
        return count;
    }

    /**
     * Counts creatures at the given upgrade level or higher, eggs included.
     */
    public int getCreatureCountByLevel(int level){
        int count = 0;
        for(int i = 0;i<birdDataList.size();i++){
            if(birdDataList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        for(int i = 0;i<inventoryBirdList.size();i++){
            if(inventoryBirdList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        return count;
    }

    public int getCreatureCountByIdAndLevel(String birdId,int level){
        int count = 0;
        for(int i = 0;i<birdDataList.size();i++){
            if(birdDataList.get(i).birdId.equals(birdId) && birdDataList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        for(int i = 0;i<inventoryBirdList.size();i++){
            if(inventoryBirdList.get(i).birdId.equals(birdId) && inventoryBirdList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        return count;
    }

    /**
     * For a summary-only cage the server's count is returned unchanged, since no creature data
     * exists to filter.
     */
    public int getAdultOrTeenageCreatureCount(){
        int count = 0;
        if(isLoaded){
            for(int i = 0;i<birdDataList.size();i++){
                if(birdDataList.get(i).age != CreatureData.EGG){
                    count++;
                }
            }
            for(int i = 0;i<inventoryBirdList.size();i++){
                if(inventoryBirdList.get(i).age != CreatureData.EGG){
                    count++;
                }
            }
        }else {
            count = birdCountIfCageNotLoaded;
        }
        return count;
    }

    /**
     * A creature counts once if its gene list contains the id, in either the placed or the
     * inventory list.
     */
    public int getCreatureCountByGeneId(int geneId){
        int count = 0;
        for(int i = 0;i<birdDataList.size();i++){
            if(birdDataList.get(i).creatureGeneList.contains(geneId)){
                count++;
            }
        }
        for(int i = 0;i<inventoryBirdList.size();i++){
            if(inventoryBirdList.get(i).creatureGeneList.contains(geneId)){
                count++;
            }
        }
        return count;
    }

    public int getCreatureCountByGeneIdAndLevel(int geneId,int level){
        int count = 0;
        for(int i = 0;i<birdDataList.size();i++){
            if(birdDataList.get(i).creatureGeneList.contains(geneId) && birdDataList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        for(int i = 0;i<inventoryBirdList.size();i++){
            if(inventoryBirdList.get(i).creatureGeneList.contains(geneId) && inventoryBirdList.get(i).upgradeLevel >= level){
                count++;
            }
        }
        return count;
    }

    /**
     * Only placed creatures are searched, and only the first match by user creature id is updated;
     * no match leaves everything unchanged.
     */
    public void changeCreatureHabitatId(String creatureId, String habitatId) {
        for (int i = 0; i < birdDataList.size(); i++) {
            if (birdDataList.get(i).userBirdId.equals(creatureId)) {
                birdDataList.get(i).userItemId = habitatId;
                break;
            }
        }
    }

    /**
     * Items added before a full load are dropped, since init would later fill the same list.
     */
    public void addItemData(ItemData itemData) {
        if (isLoaded)
            itemDataList.add(itemData);
    }

    /**
     * Value type of itemsPaths: a pack's id and path plus its embed flag.
     */
    public static class ItemResData {
        public String packId;
        public String packPath;
        public boolean embed;
    }


    /**
     * Used for a friend's world: items arrive as an array of objects parsed by ItemData, and
     * creatures by CreatureData; no inventory split, world type, breed data or timer is set up,
     * and isLoaded stays false. On a JSONException the partly filled instance is still returned,
     * so the result is never null.
     */
    public static CageData getCageInfo(JSONObject friendJson) {
        CageData result = null;
        try {
            result = new CageData();
            // Unlike init, this key is required here; a missing value throws and ends parsing
            // early.
            result.isChestEmpty = friendJson.getInt("cageChestMoneyIsUsed") == 1 ? true : false;
            result.userId = friendJson.getString("user_id");
            result.userCageId = friendJson.getString("user_cage_id");
            result.width = friendJson.getInt("screen_width");
            result.height = friendJson.getInt("screen_height");
            result.themeFromEmbed = true;

            JSONArray itemsArray = friendJson.getJSONArray("items");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject curJsonObj = (JSONObject) itemsArray.get(i);
                ItemData itmData = new ItemData(curJsonObj);
                result.itemDataList.add(itmData);
            }

            JSONArray birdsArray = friendJson.getJSONArray("parrots");

            for (int i = 0; i < birdsArray.length(); i++) {
                JSONObject curJsonObj = (JSONObject) birdsArray.get(i);
                CreatureData birdData = new CreatureData(curJsonObj);
                result.birdDataList.add(birdData);
            }
        } catch (JSONException e) {

        }

        return result;
    }

    /**
     * Returns the gender that is in short supply among placed creatures: for example 3 males and 2
     * females gives FEMALE. Any gender value other than MALE counts as female, and a tie,
     * including an empty list, gives -1.
     */
    public int getGenderComparison() {
        int femaleCount = 0, maleCount = 0;
        for (int i = 0; i < birdDataList.size(); i++) {
            if ((birdDataList.get(i)).gender == MALE) {
                maleCount++;
            } else {
                femaleCount++;
            }
        }

        if (maleCount > femaleCount) {
            return FEMALE;
        } else if (femaleCount > maleCount) {
            return MALE;
        } else
            return -1;
    }

    /**
     * Counts distinct color and species pairs among placed creatures; each new pair keeps its
     * first creature in viewedTypesBirds as the sample for later comparisons.
     */
    public int getDifferentBirdCount() {
        int count = 0;
        ArrayList<CreatureData> viewedTypesBirds = new ArrayList<CreatureData>();
        for (int i = 0; i < birdDataList.size(); i++) {
            CreatureData curBird = birdDataList.get(i);
            boolean has = false;
            for (int j = 0; j < viewedTypesBirds.size(); j++) {
                CreatureData curViewedBird = viewedTypesBirds.get(j);
                if (curViewedBird.color.equals(curBird.color) && curViewedBird.specie.equals(curBird.specie)) {
                    has = true;
                    break;
                }
            }
            if (has == false) {
                count++;
                viewedTypesBirds.add(curBird);
            }
        }
        return count;
    }

    /**
     * Matches the catalog item id, not the user item id, and returns the first placed item found,
     * or null.
     */
    public ItemData getItemDataById(String itemId) {
        for (int i = 0; i < itemDataList.size(); i++)
            if (itemDataList.get(i).itemId.equals(itemId))
                return itemDataList.get(i);
        return null;
    }

    /**
     * Each item's id string is parsed as an int, so a non-numeric id throws NumberFormatException.
     */
    public int getItemCount(int itemId) {
        if (itemDataList == null)
            return 0;
        int count = 0;
        for (int i = 0; i < itemDataList.size(); i++) {
            ItemData cur = itemDataList.get(i);
            if (Integer.parseInt(cur.itemId) == itemId)
                count++;
        }
        return count;
    }

    public int getItemCount() {
        return itemDataList != null ? itemDataList.size() : 0;
    }

    public int getItemCountByType(String itemType) {
        int count = 0;
        for (int i = 0; i < itemDataList.size(); i++) {
            if (itemDataList.get(i).itemTypeString.equals(itemType))
                count++;
        }
        return count;
    }

    /**
     * The habitat id is compared as its decimal string, so only ids stored in that exact form
     * match.
     */
    public int getHabitatCountByIdAndState(int habitatId,int stateId){
        int result = 0;
        for(int i = 0;i<itemDataList.size();i++){
            if(itemDataList.get(i).itemId.equals(String.valueOf(habitatId)) && itemDataList.get(i).state == stateId){
                result++;
            }
        }
        return result;
    }

    /**
     * Each tick walks the placed items: while a state change is pending, it counts down and
     * recomputes curState; for example, period 300 with 200 seconds left ticks to 199, and with
     * oneStateTime 50 gives (300 - 199) / 50, cut to 2. Only once no state change is pending do
     * the claim and food countdowns run, the claim countdown only after the state change
     * experience has been claimed, and the food countdown only for food items in state 1.
     * Inventory items never tick.
     */
    public void setTimerForClaimables() {
        claimTimer = new Timer(1, true, true, new Timer.TimerCompleteHandler() {
            @Override
            public void complete(Timer timer) {
                for (int i = 0; i < itemDataList.size(); i++) {
                    ItemData cur = itemDataList.get(i);
                    if (cur.stateChangeTime > 0) {
                        cur.stateChangeTime--;
                        cur.curState = (int) ((cur.stateChangePeriod - cur.stateChangeTime) / cur.oneStateTime);
                    } else {
                        if (cur.isStateChangeExpClaimed && cur.claimTime > 0) {
                            cur.claimTime--;
                        }
                        if (cur.itemTypeString.equals(ItemData.TYPE_FOOD) && cur.foodItemState == 1 && cur.foodGrowTime > 0) {
                            cur.foodGrowTime--;
                        }
                    }
                }

                // Nursery ages are counted down only by the latest timer and only while a game
                // stage with a nursery actor exists; all counters stop at 0.
                if (timer == nurseryTimer && GameStage.roInstance != null && GameStage.roInstance.getNurseryActor() != null) {
                    for (int i = 0; i < GameStage.roInstance.getNurseryActor().getNurseryCreatures().size(); i++) {
                        HabitatCreature nurseryCreature = GameStage.roInstance.getNurseryActor().getNurseryCreatures().get(i);
                        if (nurseryCreature.getCreatureData().ageChangeTimeSeconds > 0) {
                            nurseryCreature.getCreatureData().ageChangeTimeSeconds--;
                        }
                    }
                }
            }
        });
        // Registering the timer with the game's updatables is what makes it tick; each call
        // creates and registers a new timer.
        nurseryTimer = claimTimer;
        IsoGame.$().addUpdatable(claimTimer);
    }

    /**
     * The id string is parsed as an int and compared with both parents of every breed record,
     * completed ones included; a non-numeric id throws NumberFormatException.
     */
    public boolean checkIfCreatureIsInBreedState(String creatureId) {
        boolean isInBreedState = false;
        if (breedDataList != null && breedDataList.size() > 0) {
            for (int i = 0; i < breedDataList.size(); i++) {
                if (Integer.parseInt(creatureId) == breedDataList.get(i).creatureMother || Integer.parseInt(creatureId) == breedDataList.get(i).creatureFather) {
                    return true;
                }
            }
        }
        return isInBreedState;
    }

    /**
     * Diagnostic summary built from load flags, list sizes and the cage id.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" isResLoaded: ").append(isResLoaded)
                .append(" isLoaded: ").append(isLoaded)
                .append(" itemsPaths: ").append(itemsPaths.toString())
                .append(" birdDataListcount: ").append(birdDataList.size())
                .append(" itemDataList: ").append(itemDataList.size())
                .append(" userCageId").append(userCageId);

        return sb.toString();
    }
}
