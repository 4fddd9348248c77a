/*
 * Holds one creature's game state. It is filled from a server JSON object, from a shop entry or
 * from the field defaults, and clone copies it field by field. The life stage is kept as the int
 * EGG, TEENAGE or ADULT and is converted to and from the strings egg, teenage and adult by setAge,
 * convertAge and getAgeAsString. The JSON constructor turns periods given in minutes into seconds
 * or milliseconds as it reads them. As a FlingerItemData it always reports itself as not released
 * and builds its image URL from birdId.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatureData implements FlingerItemData {

	public static final String TYPE_HABITAT_FLYING_CREATURE = "habitat_flying";
	public static final String TYPE_HABITAT_CREATURE = "habitat_walking";
	public static final String TYPE_FOOD_CREATURE = "food_bot";
	public static final String TYPE_BOT_CREATURE = "bot";

	public static final String TYPE_CAT = "cat";
	public static final String TYPE_DOG = "dog";
	public static final String TYPE_BOT = "bot";

	/**
	 * MALE has the value 1, the same as EGG, so gender and age must each be compared only against
	 * their own constants.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 0;
	public static final int ADULT = 3;
	public static final int EGG = 1;
	public static final int TEENAGE = 2;
	public static final float ADULT_BABY_SCALE_RATIO = 0.7f;

	public String userBirdId = "11";
	public String birdId = "1";
	public String name = "birdName";
	public int age;

	public long updatedAtMillis = System.currentTimeMillis();

	public float dirt = 2;
	public String birthdate = "fa";
	public String title = "title";
	public int level = 1;
	public int price = 0;
	public int sellPriceCoins;
	public int buyPriceFeather;
	public int sellPriceFeather;
	public int sellExp;

	public int breedPriceCoin = 0;
	public int breedPriceFeather = 0;

	public int maxValue = 100;
	public int ageChangeTimeSeconds = 128;
	public float life;
	public boolean canBreed = true;
	public String specie;
	public String birdTextureName;
	public int gender;
	public String color = "1";
	public boolean fromEmbed = true;
	public int updateBreedTimeMillis = 0;
	public boolean isInInventory = false;
	/**
	 * 240 is the JSON constructor's fallback of 4 minutes times 60.
	 */
	public int updateBreedTimeSeconds = 240;
	public boolean crossTypeFlag = false;
	public boolean eggHatchSpeedUp = false;

	/**
	 * These defaults equal the JSON fallbacks: 10 minutes is 600000 ms and 5 minutes is 300000 ms.
	 */
	public long eggChangeMillis = 600000L;
	public long teenageChangeMillis = 300000L;

	public String userItemId;
	public int slotIndex;

	public ArrayList<String> type = new ArrayList<String>();

	public int upgradeLevel = 1;
	public int currentFeedLevel = 0;
	public int upgradeEarningCoin = 0;
	public boolean inStage = true;
	public boolean inPreparingForRace = true;
	public int eggPeriod = 1;
	public int skeleton = 1;

	public ArrayList<Integer> creatureHabitatsList = new ArrayList<>();
	public ArrayList<Integer> creatureGeneList =new ArrayList<>();
	public boolean isValueChanged;
	public float scale = 1.0f;
	public boolean isResLoaded = true;

	/**
	 * Returns null for any age other than the three stage constants, including the field's initial
	 * value of 0.
	 */
	public String getAgeAsString() {
		if (age == EGG) {
			return "egg";
		} else if (age == TEENAGE) {
			return "teenage";
		} else if (age == ADULT) {
			return "adult";
		}
		return null;
	}

	// Animation modes that were never set read as false.
	public HashMap<String, Boolean> animModes = new HashMap<String, Boolean>() {
		@Override
		public Boolean get(Object key) {
			Boolean returnVal = super.get(key);
			if (returnVal == null) {
				returnVal = new Boolean(false);
			}
			return returnVal;
		}
	};
	public String botImagesPathRelative = "birds/high";
	public String botXmlPathRelative = "birds/high/birds_xml";

	/**
	 * A string other than the three stage names leaves age unchanged, and a null string throws
	 * NullPointerException.
	 */
	public void setAge(String ageStr) {
		if (ageStr.equals("teenage")) {
			age = TEENAGE;
		} else if (ageStr.equals("egg")) {
			age = EGG;
		} else if (ageStr.equals("adult")) {
			age = ADULT;
		}

	}

	/**
	 * Unlike setAge, an unknown string gives Integer.MIN_VALUE, which matches none of the stage
	 * constants.
	 */
	public static int convertAge(String ageStr) {
		if (ageStr.equals("teenage")) {
			return TEENAGE;
		} else if (ageStr.equals("egg")) {
			return EGG;
		} else if (ageStr.equals("adult")) {
			return ADULT;
		}
		return Integer.MIN_VALUE;
	}

	public CreatureData() {

	}

	public CreatureData(String creatureType) {
		type.add(creatureType);
	}

	/**
	 * Keys read with get* must be present, or a JSONException is thrown partway through. Keys read
	 * with opt* fall back to the values given here, which can differ from the field initialisers:
	 * a missing can_breed gives false, not true.
	 */
	public CreatureData(JSONObject curJsonObj) throws JSONException {

		userBirdId = String.valueOf(curJsonObj.getInt("user_parrot_id"));
		birdId = curJsonObj.getString("parrot_id");
		name = curJsonObj.getString("name");
		title = curJsonObj.getString("title");
		gender = curJsonObj.getInt("gender");
		maxValue = curJsonObj.getInt("max_value");

		birthdate = curJsonObj.getString("birthdate");
		String ageStr = curJsonObj.getString("stage");
		setAge(ageStr);
		canBreed = curJsonObj.optInt("can_breed", 0) == 0 ? false : true;
		level = curJsonObj.optInt("level", 0) ;
		price = curJsonObj.getInt("price");
		slotIndex = curJsonObj.getInt("slot_index");
		sellPriceCoins = curJsonObj.getInt("sell_price_coins");
		buyPriceFeather = curJsonObj.optInt("buy_price_feather", 0);
		sellPriceFeather = curJsonObj.optInt("sell_price_feather", 0);
		specie = curJsonObj.getString("specie");
		color = curJsonObj.optString("colors", null);
		// A missing colors key, or the string null or 0, makes the color follow birdId. For
		// parrot_id 7 and colors 0, color becomes 7.
		if (color == null || color.equalsIgnoreCase("null") || color.equalsIgnoreCase("0")) {

			color = birdId;
		}

		ageChangeTimeSeconds = curJsonObj.optInt("age", 0);
		fromEmbed = curJsonObj.optInt("from_embed", 0) == 0 ? false : true;
		updateBreedTimeMillis = curJsonObj.optInt("remain_breed_seconds");
		isInInventory = curJsonObj.optInt("inventory", 0) == 0 ? false : true;
		// breed_period is in minutes, so the fallback of 4 gives 240 seconds. The two lines below
		// give egg_period 10 as 10 * 60 * 1000 = 600000 ms.
		updateBreedTimeSeconds = curJsonObj.optInt("breed_period", 4) * 60;
		eggChangeMillis = curJsonObj.optInt("egg_period", 10) * 60 * 1000;
		teenageChangeMillis = curJsonObj.optInt("teen_period", 5) * 60 * 1000;
		breedPriceCoin = curJsonObj.optInt("breed_price_coin", 0);
		breedPriceFeather = curJsonObj.optInt("breed_price_feather", 0);

		JSONArray habitatsListJson = curJsonObj.getJSONArray("habitats");
		for (int i = 0; i < habitatsListJson.length(); i++) {
			// Habitat ids are read as strings and then parsed, so a non-numeric entry throws
			// NumberFormatException rather than JSONException. All three lists are appended to,
			// not replaced.
			creatureHabitatsList.add(Integer.valueOf(habitatsListJson.getString(i)));
		}
		
		JSONArray creatureGeneListJson = curJsonObj.getJSONArray("creature_gene");
		for (int i = 0; i < creatureGeneListJson.length(); i++) {
			creatureGeneList.add(Integer.valueOf(creatureGeneListJson.getInt(i)));
		}
		
		JSONArray typeListJson = curJsonObj.getJSONArray("subcategory");
		for (int i = 0; i < typeListJson.length(); i++) {
			type.add(typeListJson.getString(i));
		}

		userItemId = curJsonObj.getString("user_item_id");
		sellExp = curJsonObj.getInt("sell_exp");

		upgradeLevel = curJsonObj.getInt("upgrade_level");
		currentFeedLevel = curJsonObj.getInt("current_feed_level");
		upgradeEarningCoin = curJsonObj.getInt("upgrade_earning_coin");
		skeleton = curJsonObj.getInt("skeleton");
		scale = (float) curJsonObj.getDouble("scale");
		// egg_period is read again here with a fallback of 0. A missing key therefore gives
		// eggPeriod 0 while eggChangeMillis stays 600000, and egg_period 10 gives 600.
		eggPeriod = curJsonObj.optInt("egg_period") * 60;

		// Only the exact value 1 sets this flag, while the int flags above treat any non-zero
		// value as true.
		eggHatchSpeedUp = curJsonObj.optInt("egg_hatch_speed_up", 0) == 1 ? true : false;

	}

	/**
	 * Copies only the shop fields. color is set to the shop id, the same as birdId, gender stays 0
	 * (FEMALE) and the lists start empty.
	 */
	public CreatureData(ShopBirdData shopBirdData) {
		birdId = shopBirdData.getId();
		title = shopBirdData.getTitle();
		maxValue = shopBirdData.getMaxValue();
		age = shopBirdData.getAge();
		level = shopBirdData.getLevel();
		price = shopBirdData.getPrice();
		sellPriceCoins = shopBirdData.getSellPriceCoins();
		buyPriceFeather = shopBirdData.getBuyPriceFeather();
		sellPriceFeather = shopBirdData.getSellPriceFeather();
		color = shopBirdData.getId();
		fromEmbed = false;
		scale = shopBirdData.getScale();
	}

	/**
	 * Any value other than MALE, out-of-range ones included, maps to female.
	 */
	public static String getGenderSting(int pGender) {
		String genderStr;
		if (pGender == MALE) {
			genderStr = "male";
		} else {
			genderStr = "female";
		}
		return genderStr;
	}

	public String getGenderString() {
		return getGenderSting(gender);
	}

	public void setCanBreed(int val) {
		canBreed = val != 0;
	}

	/**
	 * Builds the copy with the no-argument constructor instead of Object.clone. The type list, the
	 * animModes map and the habitat and gene lists are shared with the original, so a change to
	 * any of them shows in both. life, crossTypeFlag, inPreparingForRace, isValueChanged,
	 * isResLoaded and the two bot path fields are not copied and keep their initial values in the
	 * copy.
	 */
	@Override
	public CreatureData clone() {
		CreatureData mCreatureData = new CreatureData();
		mCreatureData.userBirdId = userBirdId;
		mCreatureData.birdId = birdId;
		mCreatureData.name = name;
		mCreatureData.age = age;
		mCreatureData.dirt = dirt;
		mCreatureData.birthdate = birthdate;
		mCreatureData.title = title;
		mCreatureData.level = level;
		mCreatureData.price = price;
		mCreatureData.sellPriceCoins = sellPriceCoins;
		mCreatureData.buyPriceFeather = buyPriceFeather;
		mCreatureData.sellPriceFeather = sellPriceFeather;
		mCreatureData.sellExp = sellExp;
		mCreatureData.breedPriceCoin = breedPriceCoin;
		mCreatureData.breedPriceFeather = breedPriceFeather;
		mCreatureData.maxValue = maxValue;
		mCreatureData.ageChangeTimeSeconds = ageChangeTimeSeconds;
		mCreatureData.canBreed = canBreed;
		mCreatureData.specie = specie;
		mCreatureData.birdTextureName = birdTextureName;
		mCreatureData.gender = gender;
		mCreatureData.color = color;
		mCreatureData.fromEmbed = fromEmbed;
		mCreatureData.updatedAtMillis = updatedAtMillis;
		mCreatureData.updateBreedTimeMillis = updateBreedTimeMillis;
		mCreatureData.type = type;
		mCreatureData.isInInventory = isInInventory;
		mCreatureData.updateBreedTimeSeconds = updateBreedTimeSeconds;
		mCreatureData.eggChangeMillis = eggChangeMillis;
		mCreatureData.teenageChangeMillis = teenageChangeMillis;
		mCreatureData.upgradeLevel = upgradeLevel;
		mCreatureData.currentFeedLevel = currentFeedLevel;
		mCreatureData.skeleton = skeleton;
		mCreatureData.inStage = inStage;
		mCreatureData.scale = scale;
		mCreatureData.animModes = animModes;
		mCreatureData.creatureGeneList = creatureGeneList;
		mCreatureData.userItemId = userItemId;
		mCreatureData.slotIndex = slotIndex;
		mCreatureData.creatureHabitatsList = creatureHabitatsList;
		mCreatureData.upgradeEarningCoin = upgradeEarningCoin;
		mCreatureData.eggPeriod = eggPeriod;
		mCreatureData.eggHatchSpeedUp = eggHatchSpeedUp;
		return mCreatureData;

	}

	@Override
	public boolean isReleased() {
		return false;
	}

	@Override
	public void setUrl(String url) {
	}

	/**
	 * For birdId 1 the URL is Global.BIRDS_URL followed by 1.png. setUrl ignores its argument, so
	 * this result cannot be changed from outside.
	 */
	@Override
	public String getUrl() {
		return Global.BIRDS_URL + birdId + ".png";
	}

}
