/*
 * Describes one item: its identifiers, prices, map position and footprint, collection and
 * state-change timing, and walk and standing points. The JSON constructor fills it from a server
 * object, and the three-argument constructor sets only identity and type. clone copies a subset of
 * fields onto a fresh instance. The type strings are public static fields, and GoalData's type map
 * uses four of them.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemData {

    public static String TYPE_HABITAT = "habitat";
    public static String TYPE_TEMPLE = "temple";
    public static String TYPE_DECORATION = "decorative";
    public static String TYPE_FOOD = "food";
    public static String TYPE_SHIP = "ship";
    public static String TYPE_MAP = "map";
    public static String TYPE_BREED = "breed";
    public static String TYPE_NURSERY = "nursery";
    public static String TYPE_COLLECT = "collect";
    public static String TYPE_RACING = "racing";
    public static String TYPE_SHRINE = "shrine";
    public static String TYPE_CHAT = "chat";

    public static String SUB_TYPE_WATER = "water";
    public static String SUB_TYPE_EARTH = "earth";

    public String itemId;
    public String packId;
    public String name = "Untitled";
    public String description;
    public String itemTypeString;
    public String userItemId;
    public String userCageId;
    public int itemType;
    public int price;
    public int sellPriceCoins;
    public int sellPriceFeather;
    public int sellExp;
    public int x;
    public int y;
    public boolean flip;
    public boolean isInInventory;
    public String godId;

    public int claimTime = 0;
    public float collectedAmount = 0;
    public int claimAmount = 0;
    public int maxClaimAmount = 0;
    public long secondsFromPreviousClaim = 0;
    public int claimPeriod = 0;
    public ArrayList<String> subType = new ArrayList<String>();

    /**
     * Footprint in tiles, 1 by 1 by default. The JSON constructor replaces these with the parsed
     * sizes, so an object lacking width_in_tiles gets 0.
     */
    public int cellNumberX = 1;
    public int cellNumberY = 1;

    public int entryPointX = 0;
    public int entryPointY = 0;

    public Vector2 initialStandingPoint;
    public Vector2 initialWalk1;
    public Vector2 initialWalk2;
    public Vector2 initialWalk3;
    public Vector2 initialWalk4;
    public int initialX;
    public int initialY;
    public int initialWidth;
    public int initialHeight;

    public float oneStateTime;

    public int state = 0;
    public int stateChangeTime = 0;
    public int stateChangeMoney = 0;
    public int stateChangeFeather = 0;
    public int stateChangePeriod = 0;
    public int stateChangeExp = 0;
    /**
     * State walk points start as zero vectors and are replaced only when item_params holds both
     * coordinates of a point.
     */
    public Vector2 stateWalk1 = new Vector2();
    public Vector2 stateWalk2 = new Vector2();
    public Vector2 stateWalk3 = new Vector2();
    public Vector2 stateWalk4 = new Vector2();
    /**
     * Defaults to true, but the JSON constructor sets it to false unless state_change_claimed is
     * non-zero.
     */
    public boolean isStateChangeExpClaimed = true;
    public Vector2 stateStandingPoint;

    public int foodItemState = 0;
    public int currentFarmContractId = 0;
    public int foodGrowTime = 0;

    public int habitatGene;

    public int curState = 0;
    public int statesCount = 0;

    public int creatureLimit = 0;
    public int upgradeWidth = 0, upgradeHeight = 0, upgradeLevel = 0;

    public int layerIndex = 0;


    public ItemData(JSONObject jsonObject) {
        // user_item_id is read as a number and turned into text, so an absent key gives "0".
        this.userItemId = String.valueOf(jsonObject.optInt("user_item_id", 0));
        this.itemId = jsonObject.optString("item_id", "0");
        this.userCageId = jsonObject.optString("user_cage_id", "0");
        this.packId = jsonObject.optString("pack_id", "0");

        this.price = jsonObject.optInt("price", 0);
        this.sellPriceCoins = jsonObject.optInt("sell_price_coins", 0);
        this.sellPriceFeather = jsonObject.optInt("sell_price_feather", 0);
        this.itemTypeString = jsonObject.optString("type", "");
        this.name = jsonObject.optString("name", "");
        this.description = jsonObject.optString("description", "");
        this.itemType = jsonObject.optInt("type_id", 0);
        this.isInInventory = ((jsonObject.optInt("inventory", 0) == 0) ? false : true);
        // position is expected as three comma-separated key:value pairs in the order flip, x, y.
        // Only the text after each colon is read, and a string without these parts throws
        // ArrayIndexOutOfBoundsException. For example, flip:0,x:5,y:7 gives flip true, x 5 and y
        // 7, because only the text 1 maps to false.
        String position = jsonObject.optString("position", "");
        String[] positionArray = position.split(",");
        String[] flipStrArray = positionArray[0].split(":");
        this.flip = flipStrArray[1].equals("1") ? false : true;
        String[] xStrArray = positionArray[1].split(":");
        this.x = Integer.parseInt(xStrArray[1]);
        String[] yStrArray = positionArray[2].split(":");
        this.y = Integer.parseInt(yStrArray[1]);

        // Tile sizes and entry points arrive as strings and go through Integer.parseInt, so
        // non-numeric text throws NumberFormatException.
        this.cellNumberX = Integer.parseInt(jsonObject.optString("width_in_tiles", "0"));
        this.cellNumberY = Integer.parseInt(jsonObject.optString("height_in_tiles", "0"));

        this.entryPointX = Integer.parseInt(jsonObject.optString("entry_pointX", "0"));
        this.entryPointY = Integer.parseInt(jsonObject.optString("entry_pointY", "0"));

        // An absent upgrade_level becomes 1, and state_creature_limit defaults to 0.
        this.upgradeLevel = jsonObject.optInt("upgrade_level", 1);
        this.creatureLimit = jsonObject.optInt("state_creature_limit");

        this.upgradeWidth = jsonObject.optInt("upgrade_width", 0);
        this.upgradeHeight = jsonObject.optInt("upgrade_height", 0);

        // Upgrade dimensions replace the base footprint only when both are non-zero. For example,
        // width 3 with height 0 keeps the width_in_tiles size.
        if(this.upgradeWidth != 0 && this.upgradeHeight != 0) {
            cellNumberX = upgradeWidth;
            cellNumberY = upgradeHeight;
        }

        this.collectedAmount = (float) jsonObject.optDouble("collected_amount", 0);
        this.claimTime = jsonObject.optInt("claim_time", 0);
        this.claimPeriod = jsonObject.optInt("claim_period", 0);
        this.claimAmount = jsonObject.optInt("claim_amount", 0);
        this.maxClaimAmount = jsonObject.optInt("max_claim_amount", 0);

        // optJSONArray returns null when subtype is absent, so this loop needs the key to be
        // present as an array.
        JSONArray subTypeListJson = jsonObject.optJSONArray("subtype");
        for(int i = 0; i < subTypeListJson.length(); i++) {
            subType.add(subTypeListJson.optString(i));
        }

        this.state = jsonObject.optInt("state", 0);
        this.stateChangeTime = jsonObject.optInt("state_change_time", 0);
        this.stateChangeMoney = jsonObject.optInt("state_change_money", 0);
        this.stateChangeFeather = jsonObject.optInt("state_change_feather", 0);
        this.stateChangePeriod = jsonObject.optInt("state_change_period", 0);
        this.stateChangeExp = jsonObject.optInt("state_change_exp", 0);
        this.isStateChangeExpClaimed = jsonObject.optInt("state_change_claimed", 0) == 0 ? false : true;

        this.godId = jsonObject.optString("god_id");

        this.foodItemState = jsonObject.optInt("food_item_state", 0);
        this.currentFarmContractId = jsonObject.optInt("current_farm_contract", 0);
        this.foodGrowTime = jsonObject.optInt("food_grow_time", 0);

        this.habitatGene = jsonObject.optInt("creature_gene", 0);

        // Each coordinate defaults to -1 when missing, and a point is replaced only when neither
        // of its coordinates equals -1. A real coordinate of -1 is therefore treated as missing.
        // Without item_params the zero vectors stay and stateStandingPoint stays null.
        JSONObject itemParams = jsonObject.optJSONObject("item_params");
        if(itemParams != null) {
            float stateWalk1X = (float) itemParams.optDouble("walk1X", -1);
            float stateWalk1Y = (float) itemParams.optDouble("walk1Y", -1);
            float stateWalk2X = (float) itemParams.optDouble("walk2X", -1);
            float stateWalk2Y = (float) itemParams.optDouble("walk2Y", -1);
            float stateWalk3X = (float) itemParams.optDouble("walk3X", -1);
            float stateWalk3Y = (float) itemParams.optDouble("walk3Y", -1);
            float stateWalk4X = (float) itemParams.optDouble("walk4X", -1);
            float stateWalk4Y = (float) itemParams.optDouble("walk4Y", -1);
            float stateStandingPointX = (float) itemParams.optDouble("point1X", -1);
            float stateStandingPointY = (float) itemParams.optDouble("point1Y", -1);

            if(stateWalk1X != -1 && stateWalk1Y != -1) {
                stateWalk1 = new Vector2(stateWalk1X, stateWalk1Y);
            }
            if(stateWalk2X != -1 && stateWalk2Y != -1) {
                stateWalk2 = new Vector2(stateWalk2X, stateWalk2Y);
            }
            if(stateWalk3X != -1 && stateWalk3Y != -1) {
                stateWalk3 = new Vector2(stateWalk3X, stateWalk3Y);
            }
            if(stateWalk4X != -1 && stateWalk4Y != -1) {
                stateWalk4 = new Vector2(stateWalk4X, stateWalk4Y);
            }
            if(stateStandingPointX != -1 && stateStandingPointY != -1) {
                stateStandingPoint = new Vector2(stateStandingPointX, stateStandingPointY);
            }
        }
    }

    public ItemData() {
        super();
    }

    /**
     * Sets only id and type; every other field keeps its declared default.
     */
    public ItemData(String pItemId, String typeString, int type) {
        this.itemId = pItemId;
        this.itemTypeString = typeString;
        this.itemType = type;
    }

    /**
     * Copies identity, pricing, position, claim and state-change fields into a new instance made
     * by the no-argument constructor. Footprint sizes, entry points, initial and state walk
     * points, godId, the food and upgrade fields, curState, statesCount and layerIndex are not
     * copied and keep their defaults. cellNumberX and cellNumberY are therefore 1 in the copy.
     * subType is the same list object in both instances.
     */
    @Override
    public ItemData clone() {
        ItemData itmData = new ItemData();
        itmData.userItemId = this.userItemId;
        itmData.userCageId = this.userCageId;
        itmData.itemId = this.itemId;
        itmData.itemType = this.itemType;
        itmData.itemTypeString = this.itemTypeString;
        itmData.name = this.name;
        itmData.description = this.description;
        itmData.price = this.price;
        itmData.sellPriceCoins = this.sellPriceCoins;
        itmData.sellPriceFeather = this.sellPriceFeather;
        itmData.sellExp = this.sellExp;
        itmData.collectedAmount = this.collectedAmount;
        itmData.claimTime = this.claimTime;
        itmData.claimPeriod = this.claimPeriod;
        itmData.claimAmount = this.claimAmount;
        itmData.maxClaimAmount = this.maxClaimAmount;
        itmData.secondsFromPreviousClaim = this.secondsFromPreviousClaim;
        itmData.stateChangeTime = this.stateChangeTime;
        itmData.state = this.state;
        itmData.stateChangeMoney = this.stateChangeMoney;
        itmData.stateChangeFeather = this.stateChangeFeather;
        itmData.stateChangePeriod = this.stateChangePeriod;
        itmData.stateChangeExp = this.stateChangeExp;
        itmData.isStateChangeExpClaimed = this.isStateChangeExpClaimed;
        itmData.habitatGene = this.habitatGene;
        itmData.isInInventory = this.isInInventory;
        itmData.x = this.x;
        itmData.y = this.y;
        itmData.flip = this.flip;
        itmData.packId = this.packId;
        itmData.creatureLimit = this.creatureLimit;
        itmData.oneStateTime = this.oneStateTime;
        itmData.subType = this.subType;

        return itmData;
    }
}
