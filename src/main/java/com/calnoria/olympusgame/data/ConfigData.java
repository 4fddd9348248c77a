/*
 * Parses one server configuration JSON object into public fields that hold game tuning values:
 * leveling thresholds, reward amounts, cage tiers, payment package tables, store SKU lists,
 * feature flags and probability tables. The constructor reads every value in one pass. Keys read
 * with get* must be present, or it throws JSONException and no object is produced. Keys read with
 * opt* fall back to 0, an empty string or a stated fallback, and a field keeps its initializer
 * only where its read is guarded by has(). The cages array becomes CagesConfig entries, which
 * getLowestPriceCage later compares with the current user's level and cage count, and
 * isExtraCurrencyEnabled is read early because several later sections depend on it.
 */
package com.calnoria.olympusgame.data;

import com.calnoria.olympusgame.manager.UserDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {
    public boolean sendNotifications = true;

    public boolean allowSharing = true;

    public int hadesUnlockCreatureCount = 1;
    public int hadesWorldUnlockPrice = 1;
    public int secondWorldCreatureUnlockCount = 1;

    public boolean enableNewTab = false;

    public int goalVersion = 0;
    public int goalLimit = 5;
    public boolean showGoals = false;

    public int collectionVersion = 0;
    public boolean showCollections = false;

    public int shopItemsVersion = 0;

    public boolean showRoulette = false;
    public int rouletteDailyFreeSpinsCount = 0;
    public int rouletteSpinFeather = 0;

    public int pullingSeconds = 3;

    public boolean showPromo = false;

    public int maxTypeCount = 0;
    public ArrayList<ElixirData> elixirsList = new ArrayList<ElixirData>();

    public boolean showFishDialog = false;
    public String fishAdventureMarketUri = "";

    public boolean isShowTutorial = true;

    public boolean sendHandledErrors = true;

    public ArrayList<CagesConfig> cagesConfig = new ArrayList<ConfigData.CagesConfig>();

    public boolean showBanner = true;

    public boolean enableGifts = false;
    public int giftDelayForFriend = 1;
    public boolean showGiftBoxMessage = false;
    public int maxGiftCountPerDay = 0;

    /**
     * Static, so one value is shared by every ConfigData instance; the constructor does not assign
     * it.
     */
    public static int giftBoxId;

    public int crossBreedingPrice = 0;
    public int crossBreedingExp = 0;
    public int crossBreedingFreeCount;
    public int enableCrossBreeding = 0;

    public int wpMaxBirdColorCount;
    public int wpMaxBirdCount;

    public int maxMembersInClan = 0;

    public int apiKey = 1;
    public boolean setNotificationAlarm = true;
    public int alarmRepeateInterval = 60 * 60 * 4;

    public boolean showDiscountOnFeatherPackages = true;
    public boolean showDiscountOnCoinPackages = false;
    public boolean showDiscountOnFoodPackages = false;
    public boolean showDiscountOnExtraCurrencyPackages = false;
    public boolean showDiscountBadge = false;
    public int discountBadgeValue = 0;

    /**
     * These defaults survive only when payment_packages lacks the matching *_skus key; otherwise
     * the constructor replaces the array with a new four-slot array filled from the JSON list in
     * order.
     */
    public String[] coin_skus = { "coin_opt_1", "coin_opt_2", "coin_opt_3", "coin_opt_4" };
    public String[] feather_skus = { "bone_opt_1", "bone_opt_2", "bone_op_3", "bone_opt_4" };
    public String[] food_skus = { "food_opt_1", "food_opt_2", "food_op_3", "food_opt_4" };
    public String[] extra_currnecy_skus = { "extra_opt_1", "extra_opt_2", "extra_op_3", "extra_opt_4" };

    public boolean showNewgamePlaybutton = false;
    public String newgamePlaybuttonAction = "";
    public String newgameTitle = "";

    public int fishUnlockFeather = 0;
    public int itemUnlockFeather = 0;
    public int themeUnlockFeather = 0;

    public boolean clearLocalCache = false;

    public boolean enableHalloween = false;
    public int halloweenCandyDelayForFriend = 1;
    /**
     * Always replaced by the constructor, because halloween_candies_probabilites is a required
     * key; the new array's length follows the JSON list, not this five-element initializer.
     */
    public int[] halloweenCandiesProbabilites = { 10, 20, 30, 40, 50 };

    public String resourceCacheDir = "";
    public String godResourceCacheDir = "";

    public float speedUpMoney = 0;
    public float speedUpTime = 0;

    public int breedTime = 0;

    public int maxFriendCount = 50;
    public int friendHelpDate = 24 * 60 * 60;
    public int friendHelpHabitatCount = 3;
    public int friendHelpCount = 10;

    /**
     * Three rows by five columns; the constructor fills row i from key String.valueOf(i + 1) with
     * columns coin, feather, food, exp and extra currency, and any cell it does not read stays 0.
     */
    public int[][] racingRewardProbability = new int[3][5];
    /**
     * Each of these defaults to {50, 50}; when racing_reward_money_probability is present, entries
     * are overwritten position by position from the matching JSON list, and a non-numeric element
     * reads as 0.
     */
    public int[] racingRewardCoinProbability = { 50, 50 };
    public int[] racingRewardFeatherProbability = { 50, 50 };
    public int[] racingRewardFoodProbability = { 50, 50 };
    public int[] racingRewardExpProbability = { 50, 50 };
    public int[] racingRewardExtraCurrencyProbability = { 50, 50 };

    public int halloweenReward = 0;

    public int creatureUpgradeLevelMin = 0;
    public int creatureUpgradeLevelAvg = 0;
    public int creatureUpgradeLevelMax = 0;

    public AdData appAdData = null;

    public boolean reloadShopOnAppUpdate = false;
    public boolean showFeedback = false;
    public boolean dailyPrizesEnabled = false;
    public boolean userInfoEnabled = false;

    /**
     * Filled from the required "leveling" array in JSON order, one long per element.
     */
    public long[] leveling;

    public int comeBackNotificationTime;

    public boolean showAds = false;
    public boolean isShuffleEnabled;
    public int shuffleBuyCreaturePriceStep;
    public boolean isExtraCurrencyEnabled;
    public String extraCurrencyName;

    public int showRateDialogLevel;

    public int chestMoney;
    public int chestExp;

    public int friendChestMoney;
    public int friendChestExp;

    public int happyMoney;
    public int happyExp;

    public int happyMoneyFriend;
    public int happyExpFriend;

    public int hungerMoney;
    public int hungerExp;

    public float feederMoney;
    public int feederExp;

    public float feederMoneyFriend;
    public int feederExpFriend;

    public int cleanCageMoney;
    public int cleanCageExp;
    public int cleanFriendCageMoney;
    public int cleanFriendCageExp;

    public int breedExp;

    public int buyBirdExp;
    public int buyItemExp;

    public int extraCurrencyAmount;
    public int extraCurrencyProb;

    /**
     * Allocated only when isExtraCurrencyEnabled is true; otherwise both stay null, so readers
     * must check the flag or null first.
     */
    public int[] extraCurrencyExcludedBuildings;
    public int[] extraCurrencyExcludedContracts;

    public float happySpeed;
    public float hungerSpeed;

    public int inviteBonus;

    /**
     * Each row is {element 1, element 0, element 2} of the matching JSON entry, so the first two
     * positions are swapped on load: the entry [1, 2, 3] becomes {2.0, 1.0, 3.0}. Missing elements
     * read as NaN in the double tables and as 0 in the int extra table. A table stays null when
     * its key is absent.
     */
    public double[][] paymentPackagesFeathers;
    public double[][] paymentPackagesCoins;
    public double[][] paymentPackagesFood;
    public int[][] paymentPackagesExtra;

    public boolean isGoogleAnalyticsActive;

    public int itemsDataVersion;

    public int genesPackVersion;

    public int showUpdateDialog;
    public int updateVersion;
    public String updateDialogText;
    public String updateDialogUrl;
    public int instantGrowPrice;
    public String shopTabName;

    public int giftClaimFeather;

    public int[] giftsProbability;

    public int[] birdIdsToClearCache;

    public int createClanCoins;

    public boolean showAdPackage;

    public int videoAdsLimit;
    public int videoAdsLimitDelayMin;
    public String privacyPolicyUrl;

    public String feedbackUrl;
    public String feedbackTitle;
    public String feedbackDescription;

    /**
     * Required keys are read with get*, and the first missing or wrongly typed one aborts
     * construction with JSONException. isExtraCurrencyEnabled is assigned before the exclusion
     * lists, gift probabilities and racing tables, because those reads depend on it.
     */
    public ConfigData(JSONObject configJson) throws JSONException {
        // Required: getJSONArray throws if "leveling" is missing or is not an array.
        JSONArray levelingArray = configJson.getJSONArray("leveling");
        leveling = new long[levelingArray.length()];
        for (int i = 0; i < levelingArray.length(); i++) {
            leveling[i] = levelingArray.getLong(i);
        }
        // optInt without a fallback yields 0 for a missing key, so this flag turns false when the
        // key is absent, even though its initializer is true; the same holds for every flag read
        // this way.
        sendNotifications = configJson.optInt("send_notifications") == 1;
        // The stored value is the JSON value multiplied by 60, so 30 becomes 1800; a missing key
        // gives 0.
        comeBackNotificationTime = configJson.optInt("come_back_notification_time") * 60;
        maxMembersInClan = configJson.getInt("max_members_in_clan");
        isShuffleEnabled = configJson.optInt("shuffling_enabled") == 1;
        shuffleBuyCreaturePriceStep = configJson.optInt("shuffle_buy_creature_price_step", 0);
        isExtraCurrencyEnabled = configJson.optInt("extra_currency_enabled", 0) == 1;
        extraCurrencyName = configJson.optString("extra_currency_name");
        // Falls back to 7 when the key is missing or not numeric.
        showRateDialogLevel = configJson.optInt("show_rate_dialog_level", 7);
        chestMoney = configJson.getInt("chest_money");
        chestExp = configJson.getInt("chest_exp");

        hadesUnlockCreatureCount = configJson.optInt("hades_world_creature_unlock_count");
        hadesWorldUnlockPrice = configJson.optInt("hades_world_unlock_price");

        secondWorldCreatureUnlockCount = configJson.optInt("second_world_creature_unlock_count");

        friendChestMoney = configJson.getInt("friend_chest_money");
        friendChestExp = configJson.getInt("friend_chest_exp");
        happyMoney = configJson.getInt("happy_money");
        happyExp = configJson.getInt("happy_exp");
        happyMoneyFriend = configJson.getInt("friend_happy_money");
        happyExpFriend = configJson.getInt("friend_happy_exp");
        hungerMoney = configJson.getInt("hunger_money");
        hungerExp = configJson.getInt("hunger_exp");
        // Read as double and narrowed to float, so a fractional JSON value keeps its fraction.
        feederMoney = (float) configJson.getDouble("feeder_money");
        feederExp = configJson.getInt("feeder_fill_exp");
        feederMoneyFriend = (float) configJson.getDouble("friend_feeder_money");
        feederExpFriend = configJson.getInt("friend_feeder_fill_exp");
        cleanCageMoney = configJson.getInt("clean_cage_money");
        cleanCageExp = configJson.getInt("clean_cage_exp");
        cleanFriendCageMoney = configJson.getInt("clean_cage_money");
        cleanFriendCageExp = configJson.getInt("clean_cage_exp");
        breedExp = configJson.getInt("breeding_exp");
        buyBirdExp = configJson.getInt("buy_parrot_exp");
        buyItemExp = configJson.getInt("buy_item_exp");
        // When extra currency is enabled, both exclusion lists become required, and getJSONArray
        // throws if either is missing.
        if (isExtraCurrencyEnabled) {
            extraCurrencyAmount = configJson.optInt("extra_currency_claim_amount");
            extraCurrencyProb = configJson.optInt("extra_currency_claim_prob");

            JSONArray extraBuildingExcludedArray = configJson.getJSONArray("extra_currency_excl_build");
            extraCurrencyExcludedBuildings = new int[extraBuildingExcludedArray.length()];
            for (int i = 0; i < extraBuildingExcludedArray.length(); i++) {
                extraCurrencyExcludedBuildings[i] = extraBuildingExcludedArray.getInt(i);
            }
            JSONArray extraExcludedContracsArray = configJson.getJSONArray("extra_currency_excl_contracts");
            extraCurrencyExcludedContracts = new int[extraExcludedContracsArray.length()];
            for (int i = 0; i < extraExcludedContracsArray.length(); i++) {
                extraCurrencyExcludedContracts[i] = extraExcludedContracsArray.getInt(i);
            }
        }
        happySpeed = (float) configJson.getDouble("happy_speed");
        hungerSpeed = (float) configJson.getDouble("hunger_speed");
        // getInt truncates a fractional JSON number before the result is widened to float, so 2.7
        // is stored as 2.0.
        speedUpMoney = configJson.getInt("speed_up_money");
        speedUpTime = configJson.getInt("speed_up_time");

        inviteBonus = configJson.getInt("invite_bonus");

        // Required array. Each element becomes a CagesConfig appended in order, and index is set
        // afterwards to its position because the JSON constructor does not set it.
        JSONArray cagesJson = configJson.getJSONArray("cages");

        for (int i = 0; i < cagesJson.length(); i++) {
            JSONObject cageJson = cagesJson.getJSONObject(i);
            CagesConfig curCageConfig = new CagesConfig(cageJson);
            curCageConfig.index = i;
            cagesConfig.add(curCageConfig);
        }

        // Any nonzero value enables these discount flags, while most flags here need exactly 1: a
        // value of 2 turns a discount on, but 2 for show_goals would leave goals off.
        showDiscountOnFeatherPackages = configJson.optInt("show_discount_on_feather_package", 0) != 0;
        showDiscountOnCoinPackages = configJson.optInt("show_discount_on_coin_package", 0) != 0;
        showDiscountOnFoodPackages = configJson.optInt("show_discount_on_food_package", 0) != 0;
        showDiscountOnExtraCurrencyPackages = configJson.optInt("show_discount_on_extra_currency_package", 0) != 0;
        showDiscountBadge = configJson.optInt("show_discount_badge", 0) != 0;
        discountBadgeValue = configJson.optInt("discount_badge_value", 0);

        // Required object; getJSONObject throws when payment_packages is missing.
        JSONObject paymentPackagesJson = configJson.getJSONObject("payment_packages");
        // Each package table is built only when its key exists, so an absent key leaves the field
        // null.
        if (paymentPackagesJson.has("feather")) {
            JSONArray feathers = paymentPackagesJson.getJSONArray("feather");
            paymentPackagesFeathers = new double[feathers.length()][3];
            for (int i = 0; i < feathers.length(); i++) {
                paymentPackagesFeathers[i][0] = feathers.getJSONArray(i).optDouble(1);
                paymentPackagesFeathers[i][1] = feathers.getJSONArray(i).optDouble(0);
                paymentPackagesFeathers[i][2] = feathers.getJSONArray(i).optDouble(2);
            }

        }
        if (paymentPackagesJson.has("coin")) {
            JSONArray coins = paymentPackagesJson.getJSONArray("coin");
            paymentPackagesCoins = new double[coins.length()][3];
            for (int i = 0; i < coins.length(); i++) {
                paymentPackagesCoins[i][0] = coins.getJSONArray(i).optDouble(1);
                paymentPackagesCoins[i][1] = coins.getJSONArray(i).optDouble(0);
                paymentPackagesCoins[i][2] = coins.getJSONArray(i).optDouble(2);
            }
        }
        if (paymentPackagesJson.has("food")) {
            JSONArray food = paymentPackagesJson.getJSONArray("food");
            paymentPackagesFood = new double[food.length()][3];
            for (int i = 0; i < food.length(); i++) {
                paymentPackagesFood[i][0] = food.getJSONArray(i).optDouble(1);
                paymentPackagesFood[i][1] = food.getJSONArray(i).optDouble(0);
                paymentPackagesFood[i][2] = food.getJSONArray(i).optDouble(2);
            }
        }
        if (paymentPackagesJson.has("extra_currency")) {
            JSONArray extraCurrency = paymentPackagesJson.getJSONArray("extra_currency");
            paymentPackagesExtra = new int[extraCurrency.length()][3];
            for (int i = 0; i < extraCurrency.length(); i++) {
                paymentPackagesExtra[i][0] = extraCurrency.getJSONArray(i).optInt(1);
                paymentPackagesExtra[i][1] = extraCurrency.getJSONArray(i).optInt(0);
                paymentPackagesExtra[i][2] = extraCurrency.getJSONArray(i).optInt(2);
            }
        }

        if (paymentPackagesJson.has("coin_skus")) {
            JSONArray skus = paymentPackagesJson.getJSONArray("coin_skus");
            // The array always gets four slots, and they are filled from the JSON list in order.
            coin_skus = new String[4];
            String prefix = "";
            if ("2".equals("5")) {
                prefix = "olymp_";
            }

            for (int i = 0; i < skus.length(); i++) {
                coin_skus[i] = prefix + skus.getString(i);
            }
        }
        if (paymentPackagesJson.has("feather_skus")) {
            JSONArray skus = paymentPackagesJson.getJSONArray("feather_skus");
            feather_skus = new String[4];
            String prefix = "";
            if ("2".equals("5")) {
                prefix = "olymp_";
            }

            for (int i = 0; i < skus.length(); i++) {
                feather_skus[i] = prefix + skus.getString(i);
            }
        }
        if (paymentPackagesJson.has("extra_currnecy_skus")) {
            JSONArray skus = paymentPackagesJson.getJSONArray("extra_currnecy_skus");
            extra_currnecy_skus = new String[4];
            String prefix = "";
            if ("2".equals("5")) {
                prefix = "olymp_";
            }

            for (int i = 0; i < skus.length(); i++) {
                extra_currnecy_skus[i] = prefix + skus.getString(i);
            }
        }
        // Unlike the other three SKU lists, no prefix is prepended here.
        if (paymentPackagesJson.has("food_skus")) {
            JSONArray skus = paymentPackagesJson.getJSONArray("food_skus");
            food_skus = new String[4];

            for (int i = 0; i < skus.length(); i++) {
                food_skus[i] = skus.getString(i);
            }
        }

        allowSharing = configJson.optInt("allow_sharing") == 1;

        shopItemsVersion = configJson.optInt("shop_items_version");

        // A missing or zero goal_limit gives 5; any other value is used as is, so 8 stays 8.
        goalLimit = configJson.optInt("goal_limit") == 0 ? 5 : configJson.optInt("goal_limit");
        goalVersion = configJson.optInt("goal_list_version");
        showGoals = configJson.optInt("show_goals") == 1;

        collectionVersion = configJson.optInt("collections_version");
        showCollections = configJson.optInt("show_collections") == 1;

        showRoulette = configJson.optInt("show_roulette") == 1;
        rouletteDailyFreeSpinsCount = configJson.optInt("roulette_free_spins");
        rouletteSpinFeather = configJson.optInt("roulette_spin_feather");

        showFishDialog = configJson.optInt("show_fish_dialog") == 1;
        fishAdventureMarketUri = configJson.optString("fish_url");

        showPromo = configJson.optInt("show_promo_tapjoy") == 1;
        showAds = configJson.optInt("show_ads") == 1;

        // These three keys fall back to 1 (on) when missing, while most other flags in this
        // constructor fall back to 0 (off).
        isShowTutorial = configJson.optInt("tutorial_flag", 1) == 1;
        sendHandledErrors = configJson.optInt("send_handled_errors") == 1;

        showBanner = configJson.optInt("show_banner", 1) == 1;

        clearLocalCache = configJson.optInt("clear_local_cache", 1) == 1;
        isGoogleAnalyticsActive = configJson.optInt("google_analytics_active", 0) == 1;

        itemsDataVersion = configJson.optInt("items_data_version", 0);

        genesPackVersion = configJson.optInt("genes_pack_version", 0);

        showUpdateDialog = configJson.optInt("show_update_dialog");
        updateVersion = configJson.optInt("update_version");
        updateDialogText = configJson.optString("update_dialog_text");
        updateDialogUrl = configJson.optString("update_dialog_url");
        // Falls back to 1 when the key is missing or not numeric.
        instantGrowPrice = configJson.optInt("instant_grow_feather", 1);

        apiKey = configJson.optInt("paypal_api_key", 1);

        fishUnlockFeather = configJson.optInt("fish_unlock_feather", 0);
        itemUnlockFeather = configJson.optInt("item_unlock_feather", 0);
        themeUnlockFeather = configJson.optInt("theme_unlock_feather", 0);

        setNotificationAlarm = configJson.optInt("set_notification_alarm") == 1;
        // No fallback is given, so a missing key sets 0 and replaces the 14400 initializer.
        alarmRepeateInterval = configJson.optInt("alarm_repeate_interval");

        shopTabName = configJson.optString("new_items_tab_name");

        enableNewTab = configJson.optInt("enable_new_tab") == 1;

        showNewgamePlaybutton = configJson.optInt("show_newgame_playbutton") == 1;

        newgamePlaybuttonAction = configJson.optString("newgame_playbutton_action");

        newgameTitle = configJson.optString("newgame_title");

        enableHalloween = configJson.optInt("enable_halloween", 0) == 1;
        halloweenCandyDelayForFriend = configJson.optInt("hallowen_candy_delay", 1);

        halloweenReward = configJson.optInt("halloween_reward", 0);

        {
            // The local variable shadows the field, so writes use this.; the key is required and
            // getJSONArray throws when it is absent.
            JSONArray halloweenCandiesProbabilites = configJson.getJSONArray("halloween_candies_probabilites");
            this.halloweenCandiesProbabilites = new int[halloweenCandiesProbabilites.length()];
            for (int i = 0; i < halloweenCandiesProbabilites.length(); i++) {
                this.halloweenCandiesProbabilites[i] = halloweenCandiesProbabilites.getInt(i);
            }
        }

        resourceCacheDir = configJson.optString("resource_cache_dir");
        godResourceCacheDir = configJson.optString("resource_god_dir");

        breedTime = configJson.optInt("breed_time");

        maxFriendCount = configJson.optInt("max_friend_count", 50);

        // The fallbacks match the field initializers, so missing keys keep 86400, 3 and 10.
        friendHelpDate = configJson.optInt("friend_help_date", 24 * 60 * 60);
        friendHelpHabitatCount = configJson.optInt("friend_help_habitat_count", 3);
        friendHelpCount = configJson.optInt("friend_help_count", 10);

        enableGifts = configJson.optInt("enable_gifts", 0) == 1;

        giftDelayForFriend = configJson.optInt("gift_delay_for_friend", 1);

        showGiftBoxMessage = configJson.optInt("show_gift_message_box", 0) == 1;

        giftClaimFeather = configJson.optInt("gift_claim_feather");

        maxGiftCountPerDay = configJson.optInt("max_gift_count_per_day", 0);

        {
            // Required object. Slots 0 to 3 hold coin, feather, food and extra currency in that
            // order, a slot stays 0 when its key is absent, and the extra-currency slot is read
            // only when that feature is enabled. The array length equals the number of keys in the
            // object.
            JSONObject giftsProb = configJson.getJSONObject("gifts_probability");
            giftsProbability = new int[giftsProb.length()];
            if (giftsProb.has("coin")) {
                giftsProbability[0] = giftsProb.getInt("coin");
            }

            if (giftsProb.has("feather")) {
                giftsProbability[1] = giftsProb.getInt("feather");
            }
            if (giftsProb.has("food")) {
                giftsProbability[2] = giftsProb.getInt("food");
            }
            if (isExtraCurrencyEnabled) {
                if (giftsProb.has("extra_currency")) {
                    giftsProbability[3] = giftsProb.getInt("extra_currency");
                }
            }
        }

        {
            // Row i is read from key i + 1 for as many rows as the object has keys, so the
            // numbered keys must run without gaps. For example, keys "1" and "3" alone make the
            // second pass look up "2", and getJSONObject throws.
            if (configJson.has("racing_reward_probability")) {
                JSONObject racingRewardProbabilityJson = configJson.getJSONObject("racing_reward_probability");
                for (int i = 0; i < racingRewardProbabilityJson.length(); i++) {
                    racingRewardProbability[i][0] = racingRewardProbabilityJson.getJSONObject(String.valueOf(i + 1)).optInt("coin", 0);
                    racingRewardProbability[i][1] = racingRewardProbabilityJson.getJSONObject(String.valueOf(i + 1)).optInt("feather", 0);
                    racingRewardProbability[i][2] = racingRewardProbabilityJson.getJSONObject(String.valueOf(i + 1)).optInt("food", 0);
                    racingRewardProbability[i][3] = racingRewardProbabilityJson.getJSONObject(String.valueOf(i + 1)).optInt("exp", 0);
                    // Column 4 is read only when extra currency is enabled, so it stays 0
                    // otherwise.
                    if (isExtraCurrencyEnabled) {
                        racingRewardProbability[i][4] = racingRewardProbabilityJson.getJSONObject(String.valueOf(i + 1)).optInt("extra_currency", 0);
                    }

                }
            }
        }

        {
            if (configJson.has("racing_reward_money_probability")) {
                JSONObject racingRewardMoneyProbabilityJson = configJson.getJSONObject("racing_reward_money_probability");
                // Once the outer object is present, all four lists are required, and getJSONArray
                // throws if any is missing.
                JSONArray racingRewardCoinProbabilityJson = racingRewardMoneyProbabilityJson.getJSONArray("coin");
                JSONArray racingRewardFeatherProbabilityJson = racingRewardMoneyProbabilityJson.getJSONArray("feather");
                JSONArray racingRewardFoodProbabilityJson = racingRewardMoneyProbabilityJson.getJSONArray("food");
                JSONArray racingRewardExpProbabilityJson = racingRewardMoneyProbabilityJson.getJSONArray("exp");

                // The extra-currency list is required only when the feature is enabled; when the
                // feature is off, the default {50, 50} is kept.
                if (isExtraCurrencyEnabled) {
                    JSONArray racingRewardExtraCurrencyProbabilityJson = racingRewardMoneyProbabilityJson.getJSONArray("extra_currency");
                    for (int i = 0; i < racingRewardExtraCurrencyProbabilityJson.length(); i++) {
                        racingRewardExtraCurrencyProbability[i] = racingRewardExtraCurrencyProbabilityJson.optInt(i, 0);
                    }
                }

                for (int i = 0; i < racingRewardCoinProbabilityJson.length(); i++) {
                    racingRewardCoinProbability[i] = racingRewardCoinProbabilityJson.optInt(i, 0);
                }
                for (int i = 0; i < racingRewardFeatherProbabilityJson.length(); i++) {
                    racingRewardFeatherProbability[i] = racingRewardFeatherProbabilityJson.optInt(i, 0);
                }
                for (int i = 0; i < racingRewardFoodProbabilityJson.length(); i++) {
                    racingRewardFoodProbability[i] = racingRewardFoodProbabilityJson.optInt(i, 0);
                }
                for (int i = 0; i < racingRewardExpProbabilityJson.length(); i++) {
                    racingRewardExpProbability[i] = racingRewardExpProbabilityJson.optInt(i, 0);
                }
            }
        }

        // Required array; optInt turns a non-numeric element into 0 rather than failing.
        JSONArray birdsToClearCacheJson = configJson.getJSONArray("birds_to_clear_cache");
        birdIdsToClearCache = new int[birdsToClearCacheJson.length()];
        for (int i = 0; i < birdsToClearCacheJson.length(); i++) {
            birdIdsToClearCache[i] = birdsToClearCacheJson.optInt(i);
        }

        // Required, and it replaces the initializer of 3.
        pullingSeconds = configJson.getInt("pulling_seconds");

        createClanCoins = configJson.getInt("create_clan_coins");

        creatureUpgradeLevelMin = configJson.optInt("creature_upgrade_level_min", 0);
        creatureUpgradeLevelAvg = configJson.optInt("creature_upgrade_level_avg", 0);
        creatureUpgradeLevelMax = configJson.optInt("creature_upgrade_level_max", 0);

        reloadShopOnAppUpdate = configJson.optInt("reload_shop_onapp_apdate", 0) == 1;

        // appAdData stays null when "app_ad" is absent, so readers must check for null.
        if (configJson.has("app_ad")) {
            appAdData = new AdData(configJson.getJSONObject("app_ad"));
            appAdData.setActionUrl();
        }

        // Guarded by has(), so the field stays false when the key is absent.
        if (configJson.has("show_ad_package"))
            showAdPackage = configJson.optInt("show_ad_package") == 1;

        // The fallback 10 applies only when the key exists but is not numeric; an absent key
        // leaves the field at 0. The 1440 fallback below works the same way.
        if (configJson.has("video_ads_limit")) {
            videoAdsLimit = configJson.optInt("video_ads_limit", 10);
        }
        if (configJson.has("video_ads_limit_delay")) {
            videoAdsLimitDelayMin = configJson.optInt("video_ads_limit_delay", 1440);
        }
        // An empty-string fallback keeps these String fields non-null when their keys are missing.
        privacyPolicyUrl = configJson.optString("privacy_policy_url", "");

        showFeedback = configJson.optInt("show_feedback", 0) == 1;

        dailyPrizesEnabled = configJson.optInt("enable_daily_prizes", 0) == 1;
        userInfoEnabled = configJson.optInt("enable_user_info", 0) == 1;

        feedbackUrl = configJson.optString("feedback_url", "");
        feedbackTitle = configJson.optString("feedback_title", "");
        feedbackDescription = configJson.optString("feedback_description", "");
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ConfigData. It holds the level
     * and price read from one cages entry, its currency type and its position in cagesConfig.
     */
    public class CagesConfig {
        public static final int TYPE_COIN = 1;
        public static final int TYPE_FEATHER = 2;

        /**
         * Starts as TYPE_COIN, and the no-argument constructor leaves it that way.
         */
        private int cageBuyType = TYPE_COIN;
        public int level;
        public int price;
        public int index;

        /**
         * Leaves level, price and index at 0 and the type at TYPE_COIN.
         */
        public CagesConfig() {
        }

        /**
         * Requires the level, price and type keys; index is not set here and is assigned by the
         * caller after construction.
         */
        public CagesConfig(JSONObject cageJson) throws JSONException {
            level = cageJson.getInt("level");
            price = cageJson.getInt("price");

            setType(cageJson.getString("type"));
        }

        /**
         * Only the exact string "coin" maps to TYPE_COIN; any other value, including "Coin" or
         * "feather", maps to TYPE_FEATHER.
         */
        public void setType(String type) {
            if (type.equals("coin")) {
                cageBuyType = TYPE_COIN;
            } else {
                cageBuyType = TYPE_FEATHER;
            }
        }

        public int getType() {
            return cageBuyType;
        }
    }

    /**
     * Walks cagesConfig from position 1 and returns the first entry whose level is at most the
     * user's level and whose position is at least the number of cages the user already has. For
     * example, with user level 5, two owned cages and entries at positions 1, 2 and 3 with levels
     * 1, 3 and 8, position 1 fails the count check and position 2 passes both checks and is
     * returned. Returns null when no entry qualifies, and position 0 is never returned.
     */
    public CagesConfig getLowestPriceCage() {
        // Reads the current user's level through UserDataManager.$(); the cage count is re-read on
        // each iteration.
        int userLevel = UserDataManager.$().userData.level;

        for (int i = 1; i < cagesConfig.size(); i++) {
            CagesConfig config = cagesConfig.get(i);
            if (config.level <= userLevel) {
                // i > size - 1 equals i >= size here; with no cages owned, size - 1 is -1 and
                // every position passes this check.
                if (i > UserDataManager.$().userData.cages.size() - 1) {
                    return config;
                }
            }
        }

        return null;
    }
}
