/*
 * Parses one shop item from a JSON object and answers lookups on its level limits and states. The
 * constructor reads the item's keys and builds the image url from the item id. It sets the release
 * flag from the JSON and the server time held by UserDataManager. Unless the category is
 * background, it also loads the item limits and item states and sorts the states by state number.
 * getItemLimitCountByUserLevel searches the limits by level range, and the other accessors read or
 * overwrite single fields.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.olympusgame.manager.UserDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemData implements FlingerItemData
{

	private String url;
	private String id;
	private String name;
	/**
	 * Kept as the raw string from the JSON, not parsed to a number.
	 */
	private String maxValue;
	private int level;
	private int price;
	private int buyPriceFeather;
	private String worldType;
	private String category;
	private int sellPriceFeather;
	private int sellPriceCoins;
	private int buyExp;
	private boolean isLoocked;
	private boolean isHasItem;
	private int unusedCount;
	private String description;
	private boolean isNew = false;
	private boolean isSpecial = false;
	private int itemType;
	private boolean isStandalone;
	private String type;
	private String subcategory = null;
	/**
	 * -1 and the one-tile sizes below are kept when the JSON omits z_index, width_in_tiles or
	 * height_in_tiles.
	 */
	private int zIndex = -1;
	private int cellNumberX = 1;
	private int cellNumberY = 1;
	private int creatureGene;
	private int version;

	private boolean isReleased = true;
	private long unreleaseDate;
	private String godId;

	private ArrayList<ItemLimitData> itemLimitList = new ArrayList<ItemLimitData>();
	private ArrayList<ItemStateData> itemStateDataList = new ArrayList<ItemStateData>();

	public ShopItemData()
	{
	}

	/**
	 * Missing required keys make getString or getInt throw JSONException to the caller. Keys
	 * checked with has or read with opt keep their defaults instead.
	 */
	public ShopItemData(JSONObject shopJson) throws JSONException
	{
		// The image url is the item id with ".png" added, so an id of "42" gives "42.png".
		url = shopJson.getString("item_id") + ".png";
		buyPriceFeather = shopJson.getInt("buy_price_feather");
		name = shopJson.getString("name");
		maxValue = shopJson.getString("max_value");
		id = shopJson.getString("item_id");
		level = shopJson.getInt("level");
		price = shopJson.getInt("price");
		category = shopJson.getString("category");
		creatureGene = shopJson.optInt("creature_gene");
		version = shopJson.optInt("version", 1);
		if (shopJson.has("description"))
			description = shopJson.getString("description");
		if (shopJson.has("type"))
			type = shopJson.getString("type");
		if (shopJson.has("unused_count"))
			unusedCount = shopJson.getInt("unused_count");
		// Only the value 1 counts as locked; any other number gives false.
		isLoocked = shopJson.getInt("locked") == 1 ? true : false;
		if (shopJson.has("has_item"))
			isHasItem = shopJson.getInt("has_item") == 1 ? true : false;
		isNew = shopJson.getInt("is_new") == 1 ? true : false;
		isSpecial = shopJson.optInt("special", 0) == 1;
		// A missing released key reads as 0, so the flag becomes false even though the field
		// starts as true.
		isReleased = shopJson.optInt("released", 0) == 1;
		unreleaseDate = shopJson.optLong("unrelease_date", 0);
		// Must run after unreleaseDate is read, because it can only clear isReleased.
		setIsReleasedByUnreleaseDate();
		if (shopJson.has("type_id"))
			itemType = shopJson.getInt("type_id");
		if (shopJson.has("standalone"))
			isStandalone = shopJson.getInt("standalone") == 1 ? true : false;
		// The background test ignores case, so "Background" also skips these keys. For such items,
		// buyExp and both sell prices stay 0.
		if (!category.equalsIgnoreCase("background"))
			buyExp = shopJson.getInt("buy_exp");
		if (!category.equalsIgnoreCase("background"))
			sellPriceCoins = shopJson.getInt("sell_price_coins");
		if (!category.equalsIgnoreCase("background"))
			sellPriceFeather = shopJson.getInt("sell_price_feather");
		subcategory = shopJson.optString("subcategory", "");
		zIndex = shopJson.optInt("z_index", -1);
		cellNumberX = shopJson.optInt("width_in_tiles", 1);
		cellNumberY = shopJson.optInt("height_in_tiles", 1);

		// Background items skip limits and states entirely, so both lists stay empty for them.
		if (!category.equalsIgnoreCase("background"))
		{

			JSONObject curJsonObj;

			JSONArray itemLimitArray = shopJson.optJSONArray("item_limit");
			for (int i = 0; i < itemLimitArray.length(); i++)
			{

				curJsonObj = (JSONObject) itemLimitArray.get(i);
				ItemLimitData itemLimitData = new ItemLimitData(curJsonObj);
				itemLimitList.add(itemLimitData);
			}

			JSONArray itemStateArray = shopJson.optJSONArray("item_states");

			for (int i = 0; i < itemStateArray.length(); i++)
			{
				curJsonObj = (JSONObject) itemStateArray.get(i);
				ItemStateData itemStateData = new ItemStateData(curJsonObj);
				itemStateDataList.add(itemStateData);
			}

			// Sorting right after loading makes list order follow the state number for every
			// caller of getItemStates.
			arrangeItemStatesListByState();
		}
		
		// optString yields an empty string when god_id is absent.
		godId = shopJson.optString("god_id");
		// Read last: a missing world_type throws after every other field is set, and the
		// constructor fails.
		worldType = shopJson.getString("world_type");
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
	

	public String getGodId() {
		return godId;
	}
	
	public int getVersion() {
		return version;
	}
	

	public void setGodId(String godId) {
		this.godId = godId;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String pId)
	{
		this.id = pId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String pName)
	{
		this.name = pName;
	}

	public String getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(String pMaxValue)
	{
		this.maxValue = pMaxValue;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int pLevel)
	{
		this.level = pLevel;
	}

	public int getPrice()
	{
		return price;
	}

	public void setPrice(int pPrice)
	{
		this.price = pPrice;
	}

	public int getBuyPriceFeather()
	{
		return this.buyPriceFeather;
	}

	public void setBuyPriceFeather(int pBuyPriceFeather)
	{
		this.buyPriceFeather = pBuyPriceFeather;
	}

	public String getWorldType()
	{
		return this.worldType;
	}

	public void setWorldType(String worldType)
	{
		this.worldType = worldType;
	}

	public String getCategory()
	{
		return this.category;
	}

	public void setCategory(String pCategory)
	{
		this.category = pCategory;
	}

	public boolean isStandalone()
	{
		return this.isStandalone;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(String pType)
	{
		this.type = pType;
	}

	public boolean isLocked()
	{
		return this.isLoocked;
	}

	public boolean isHasItem()
	{
		return this.isHasItem;
	}

	public int getUnusedCount()
	{
		return this.unusedCount;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String pDescription)
	{
		this.description = pDescription;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public boolean isSpecial()
	{
		return isSpecial;
	}

	public void setHasItem(boolean b)
	{

		this.isHasItem = b;
	}

	public int getSellPriceFeather()
	{

		return this.sellPriceFeather;
	}

	public int getSellPriceCoins()
	{
		return sellPriceCoins;
	}

	public int getBuyExp()
	{
		return buyExp;
	}

	public String getSubcategory()
	{
		return subcategory;
	}

	public int getCellNumberX()
	{
		return cellNumberX;
	}

	public int getCellNumberY()
	{
		return cellNumberY;
	}

	public int getItemType()
	{
		return this.itemType;
	}

	/**
	 * Returns the list itself, so a caller's changes reach this item. Call
	 * arrangeItemStatesListByState again to restore the order after such changes.
	 */
	public ArrayList<ItemStateData> getItemStates()
	{

		return this.itemStateDataList;
	}

	public ArrayList<ItemLimitData> getItemLimits()
	{

		return this.itemLimitList;
	}

	/**
	 * Returns the first limit whose inclusive minLevel..maxLevel range holds userLevel, or null
	 * when none does. Example: with ranges 1-10 and 11-20, level 11 gives the second one.
	 */
	public ItemLimitData getItemLimitCountByUserLevel(int userLevel)
	{

		ItemLimitData data;
		for (int i = 0; i < itemLimitList.size(); i++)
		{

			data = itemLimitList.get(i);
			if (userLevel >= data.minLevel && userLevel <= data.maxLevel)
			{

				return data;
			}
		}

		return null;
	}

	public void arrangeItemStatesListByState()
	{
		if (itemStateDataList != null)
		{
			Collections.sort(itemStateDataList, new ItemStateComperator());
		}
	}

	class ItemStateComperator implements Comparator<ItemStateData>
	{

		@Override
		public int compare(ItemStateData data1, ItemStateData data2)
		{

			// Ascending by state: states 2 and 5 give -3, so state 2 sorts first.
			return (data1.state - data2.state);
		}
	}

	public int getCreatureGene() {
		return creatureGene;
	}

	public void setCreatureGene(int creatureGene) {
		this.creatureGene = creatureGene;
	}

	@Override
	public boolean isReleased() {
		
		return isReleased;
	}
	
	public void setReleased(boolean released) {
		this.isReleased = released;
	}
	
	public long getItemUnreleaseDate() {
		return this.unreleaseDate;
	}
	
	/**
	 * An unreleaseDate of 0, or a missing manager or user data, leaves the JSON flag alone.
	 * Otherwise the flag is cleared only when the server time is strictly past the date. Example:
	 * with a date of 1000, a server time of 1000 keeps it and 1001 clears it.
	 */
	public void setIsReleasedByUnreleaseDate() {
		if (unreleaseDate != 0
				&& UserDataManager.$() != null
				&& UserDataManager.$().userData != null
				&& UserDataManager.$().userData.serverTime > unreleaseDate) {
			isReleased = false;
		}
	}
}
