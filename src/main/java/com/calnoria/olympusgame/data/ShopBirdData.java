/*
 * Parses one creature shop entry from a JSON object and answers lookups on the parsed data. The
 * object is filled either by the JSON constructor or by a later call to init. init first reads the
 * scalar fields and derives the release flag from the server time held by UserDataManager. It then
 * fills the habitat, gene, unlock-count, upgrade and per-gene shrine-level collections.
 * getCreatureUpgradeByLevel and getCreatureShrineByGeneAndLevel search those collections, and the
 * other accessors read or overwrite single fields.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.olympusgame.manager.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBirdData implements FlingerItemData
{
	public int version;
	private String url;
	private String birdId;
	private String title;
	private String description;
	private int level;
	private int price;
	private int buyPriceFeather;
	private int sellPriceFeather;
	private int sellPriceCoins;
	private int buyExp;
	private boolean locked;
	private int specie;
	private int maxValue;
	private int currentCount;
	private int maxCount;
	private String subcategory = null;
	private boolean isNew = false;
	private boolean isSpecial = false;
	private boolean isReleased = true;
	private int age;
	/**
	 * Keeps its default of 1 only when init is never run, because init always overwrites it.
	 */
	private int eggPeriod = 1;
	private float scale;

	private String worldType = "";
	
	private ArrayList<Integer> creatureHabitatsList = new ArrayList<Integer>();
	public ArrayList<Integer> creatureGeneList = new ArrayList<Integer>();
	/**
	 * Maps a creature id to a count, with one entry per id.
	 */
	public ObjectMap<Integer, Integer> creautureUnlockGeneList = new ObjectMap<Integer, Integer>();
	public ArrayList<CreatureUpgradeData> creatureUpgradeList = new ArrayList<CreatureUpgradeData>();
	/**
	 * Keyed by the gene id as a decimal string, so lookups must convert the int gene with
	 * String.valueOf.
	 */
	public HashMap<String, ArrayList<CreatureShrineLevelData>> creatureShrineLevelByGene = new HashMap<String, ArrayList<CreatureShrineLevelData>>();
	private long unreleaseDate;

	public ShopBirdData()
	{
	}
	
	public ShopBirdData(JSONObject jsonBirdData)
	{
		init(jsonBirdData);
	}
	
	/**
	 * A JSONException stops parsing at the failing key and only prints its stack trace. Fields set
	 * before that key keep their parsed values, and the rest keep their previous values.
	 * Collections are appended to and never cleared, so each call adds to whatever earlier calls
	 * left.
	 */
	public void init(JSONObject jsonBirdData){
		
		try
		{
			birdId = jsonBirdData.getString("parrot_id");
			title = jsonBirdData.getString("title");
			description = jsonBirdData.getString("description");
			level = jsonBirdData.getInt("level");
			price = jsonBirdData.getInt("price");
			sellPriceCoins = jsonBirdData.getInt("sell_price_coins");
			buyPriceFeather = jsonBirdData.getInt("buy_price_feather");
			sellPriceFeather = jsonBirdData.getInt("sell_price_feather");
			buyExp = jsonBirdData.getInt("buy_exp");
			// Only the value 1 counts as locked; 0, 2 or any other number gives false.
			locked = jsonBirdData.getInt("locked") == 1 ? true : false;
			specie = jsonBirdData.getInt("specie");
			maxValue = jsonBirdData.getInt("max_value");
			// optInt yields 0 when the key is missing, so an absent count reads as 0, not as
			// unknown.
			currentCount = jsonBirdData.optInt("current_count");
			maxCount = jsonBirdData.optInt("max_count");
			version = jsonBirdData.optInt("version", 1);
			subcategory = jsonBirdData.optString("subcategory", "");
			scale = (float)jsonBirdData.optDouble("scale", 1.0);
			isNew = jsonBirdData.getInt("is_new") == 1 ? true : false;
			isSpecial = jsonBirdData.optInt("special") == 1 ? true : false;
			// A missing released key reads as 0, so the flag becomes false even though the field
			// starts as true.
			isReleased = jsonBirdData.optInt("released", 0) == 1;
			unreleaseDate = jsonBirdData.optLong("unrelease_date", 0);
			// Must run after unreleaseDate is read. It can only clear isReleased, never set it.
			setIsReleasedByUnreleaseDate();
			age = jsonBirdData.optInt("teen_period");
			// A missing egg_period gives 0, which replaces the default of 1. Otherwise the value
			// is multiplied by 60, so 5 becomes 300.
			eggPeriod = jsonBirdData.optInt("egg_period") * 60;
			worldType = jsonBirdData.getString("world_type");
			
			JSONArray habitatsListJson;
			
			if (jsonBirdData.has("habitats")) {
				
				habitatsListJson = jsonBirdData.getJSONArray("habitats");
				for (int i = 0; i < habitatsListJson.length(); i++) {
					// Entries are read as strings and parsed with Integer.valueOf, so both 3 and
					// "3" give 3.
					creatureHabitatsList.add(Integer.valueOf(habitatsListJson
							.getString(i)));
				}
			}
			
			if (jsonBirdData.has("creature_gene")) {
				
				JSONArray creatureGeneListJson = jsonBirdData.getJSONArray("creature_gene");
				for (int i = 0; i < creatureGeneListJson.length(); i++) {
					creatureGeneList.add(creatureGeneListJson.getInt(i));
				}
			}
			
			if (jsonBirdData.has("unlock_creatures")) {
				
				JSONArray creatureUnlockGeneListJson = jsonBirdData.getJSONArray("unlock_creatures");
				for (int i = 0; i < creatureUnlockGeneListJson.length(); i++) {
					// A later entry with the same creature_id replaces the earlier one. A missing
					// creature_id or count falls back to 0.
					creautureUnlockGeneList.put(creatureUnlockGeneListJson.getJSONObject(i).optInt("creature_id", 0)
							, creatureUnlockGeneListJson.getJSONObject(i).optInt("count", 0));
				}
			}
			
			if (jsonBirdData.has("creature_upgrade")) {
				
				JSONArray creatureUpgradeListJson = jsonBirdData.getJSONArray("creature_upgrade");
				
				for (int i = 0; i < creatureUpgradeListJson.length(); i++) {
					
					JSONObject upgradeJson = (JSONObject) creatureUpgradeListJson.get(i);
					CreatureUpgradeData creatureUpgradeData = new CreatureUpgradeData(upgradeJson);
					creatureUpgradeList.add(creatureUpgradeData);
				}
			}
			
			if (jsonBirdData.has("shrine_level")) {
				
				JSONArray shrineLevelListJson = jsonBirdData.getJSONArray("shrine_level");
				
				for (int i = 0; i < shrineLevelListJson.length(); i++) {
					
					// Stored as a string key so that getCreatureShrineByGeneAndLevel can find it
					// with String.valueOf(gene).
					String geneId = String.valueOf(shrineLevelListJson.getJSONObject(i).getInt("gene_id"));
					// Each gene's levels become their own list, kept in JSON order, which sets
					// which range is matched first.
					JSONArray currentGeneShrineLevelListJson = shrineLevelListJson.getJSONObject(i).getJSONArray("levels");
					ArrayList<CreatureShrineLevelData> creatureShrineLevelList = new ArrayList<CreatureShrineLevelData>();
					
					for (int j = 0; j < currentGeneShrineLevelListJson.length(); j++) {
						CreatureShrineLevelData shrineLevelData = new CreatureShrineLevelData(currentGeneShrineLevelListJson.getJSONObject(j));
						creatureShrineLevelList.add(shrineLevelData);
					}
					
					creatureShrineLevelByGene.put(geneId, creatureShrineLevelList);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getId()
	{
		return birdId;
	}
	
	public void setId(String id)
	{
		this.birdId = id;
	}
	public void setTitle(String pTitle)
	{
		this.title = pTitle;
	}
	public String getTitle()
	{
		return title;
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
	
	public int getVersion()
	{
		return version;
	}

	public int getBuyPriceFeather()
	{
		return this.buyPriceFeather;
	}
	
	public void setBuyPriceFeather(int pBuyPriceFeather)
	{
		this.buyPriceFeather = pBuyPriceFeather;
	}
	
	public int getSellPriceFeather()
	{
		return this.sellPriceFeather;
	}
	
	public int getSellPriceCoins()
	{
		return this.sellPriceCoins;
	}
	
	public void setSellPriceCoins(int pSellPriceCoins)
	{
		this.sellPriceCoins = pSellPriceCoins;
	}
	
	public void setSellPriceFeather(int pSellPriceFeather)
	{
		this.sellPriceFeather = pSellPriceFeather;
	}
	
	public int getBuyExp()
	{
		return this.buyExp;
	}
	
	public void setBuyExp(int pBuyExp)
	{
		this.buyExp = pBuyExp;
	}
	
	public boolean getLocked()
	{
		return this.locked;
	}
	
	public void setLocked(boolean pLocked)
	{
		this.locked = pLocked;
	}
	
	public int getSpecie()
	{
		return this.specie;
	}

	public void setSpecie(int pSpecie)
	{
		this.specie = pSpecie;
	}
	
	public int getMaxValue()
	{
		return this.maxValue;
	}
	
	public void setMaxValue(int pMaxValue)
	{
		this.maxValue = pMaxValue;
	}
	
	public int getCurrentCount()
	{
		return this.currentCount;
	}

	public void setCurrentCount(int pCurrentCount)
	{
		this.currentCount = pCurrentCount;
	}
	
	public int getMaxCount()
	{
		return this.maxCount;
	}
	
	public void setmaxCount(int pMaxCount)
	{
		this.maxCount = pMaxCount;
	}
	
	public String getSubcategory()
	{
		return this.subcategory;
	}
	
	public boolean isNew()
	{
		return isNew;
	}
	
	public boolean isSpecial()
	{
		return this.isSpecial;
	}
	
	public int getAge()
	{
		return this.age;
	}
	
	public void setAge(int pAge)
	{
		this.age = pAge;
	}
	
	public int getEggPeriod()
	{
		return eggPeriod;
	}

	public void setEggPeriod(int pEggPeriod)
	{
		this.eggPeriod = pEggPeriod;
	}
	
	public String getWorldType()
	{
		return this.worldType;
	}
	
	public void setWorldType(String worldType)
	{
		this.worldType = worldType;
	}
	
	public float getScale()
	{
		return this.scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	public ArrayList<Integer> getCreatureHabitatsList() {
		return creatureHabitatsList;
	}

	public void setCreatureHabitatsList(ArrayList<Integer> habList) {
		creatureHabitatsList = habList;
	}
	
	/**
	 * Linear search that returns the first upgrade whose level equals the argument, or null when
	 * none matches.
	 */
	public CreatureUpgradeData getCreatureUpgradeByLevel(int level) {
		
		CreatureUpgradeData data;
		for (int i = 0; i < creatureUpgradeList.size(); i++) {
			
			if (level == creatureUpgradeList.get(i).level) {
				data = creatureUpgradeList.get(i);
				return data;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first shrine entry whose inclusive minLevel..maxLevel range holds the level.
	 * Example: with ranges 1-5 and 6-10, level 6 gives the second entry and level 11 gives null.
	 * An unknown gene also gives null.
	 */
	public CreatureShrineLevelData getCreatureShrineByGeneAndLevel(int gene, int level) {
		
		ArrayList<CreatureShrineLevelData> shrineLevelList = creatureShrineLevelByGene.get(String.valueOf(gene));
		
		if (shrineLevelList != null) {
			
			for (int i = 0; i < shrineLevelList.size(); i++) {
				
				if (level >= shrineLevelList.get(i).minLevel && level <= shrineLevelList.get(i).maxLevel) {
					return shrineLevelList.get(i);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isReleased() {
		
		return isReleased;
	}

	public void setReleased(boolean isReleased) {
		this.isReleased = isReleased;
	}
	
	public long getBirdUnreleaseDate() {
		return this.unreleaseDate;
	}
	
	/**
	 * An unreleaseDate of 0 leaves the flag alone. Otherwise the flag is cleared once the server
	 * time reaches the date. Example: with a date of 1000, a server time of 1000 already clears
	 * it.
	 */
	public void setIsReleasedByUnreleaseDate() {
		if (unreleaseDate != 0
				&& UserDataManager.$().userData.serverTime >= unreleaseDate) {
			isReleased = false;
		}
	}
	
	/**
	 * Holds one creature id and count pair, reading the same keys that init reads for each
	 * unlock_creatures entry; each defaults to 0.
	 */
	public static class CreatureUnlockGeneData {
		
		public int creatureId;
		public int count;
		
		public CreatureUnlockGeneData() {
		}
		
		public CreatureUnlockGeneData(JSONObject data) {
			
			creatureId = data.optInt("creature_id", 0);
			count = data.optInt("count", 0);
		}
	}
}
