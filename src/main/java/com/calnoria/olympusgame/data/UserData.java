/*
 * Holds the signed-in player's profile, currencies, cages, friends, clan and level-based lookup
 * tables, filled in one pass by set() from the server's login JSON. set() requires the user_info,
 * current_cage, config, friend_help_list, farm_contracts, creature_genes and rewarded_ads entries
 * and treats most other sections as optional. After parsing, it saves preferences and starts two
 * timers: one counts serverTime and timeInGame up, the other counts gift claimTime values down.
 * The player's own entry is appended to friendsDataList, so the friend list doubles as a rank list
 * sorted by level. Most getters walk a list and return the first entry whose inclusive
 * minLevel..maxLevel range contains a level, or whose id or sku matches.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.MessageLogManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	public String firstName;
	public String lastName;
	public String id;
	public String networkId;
	public String picUrl;
	public String fbId = "";
	public String googlePlusId = "";
	public String currentTheme;
	public int level;
	public long experience;
	public long coin;
	public long coinSynced; // For tracking whether or not the coins are synced
							// with server
	public long food;
	public int feather;
	public long extraCurrency;
	public boolean isFirstTime;
	public boolean isChestEmpty;
	public boolean isUserInfoSaved;
	public int[] stickerPackIds;
	public int[] rewardedAdIds;
	
	public boolean isPayingUser;
	public int crossBreedLeftCount;
	public long crossBreedLeftTime;
	public String clanRole = "";
	public boolean hasGiftBox = false;
	public boolean hasHalloweenVase = false;
	public boolean hasHalloweenTheme = false;
	public boolean hasReceivedHalloweenReward = false;
	/**
	 * After set() on a new object the current cage sits at position 0; the same list object is
	 * handed to userFriendData.cages, so later additions show up there too.
	 */
	public ArrayList<CageData> cages = new ArrayList<CageData>();
	/**
	 * Includes the player's own userFriendData row, so its size counts the player as well; sort()
	 * keeps it ordered by level, highest first.
	 */
	public ArrayList<FriendData> friendsDataList = new ArrayList<FriendData>();
	public ArrayList<FriendHelpData> friendHelpList=new ArrayList<FriendHelpData>();
	public ArrayList<FarmContractData> farmContractList = new ArrayList<FarmContractData>();
	public JSONObject creatureGenes = new JSONObject();
	public FriendData userFriendData;
	public ClanData clanData;
	public ConfigData configData;
	/**
	 * Holds a CageData.index value, not a position in cages; setCurCageByCageId copies it from the
	 * matching cage.
	 */
	public int curCage = 0;
    /**
     * Holds a CageData.index value from currentFriend's cages, set by setFriendCurrentCage and
     * read by getFriendCurrentCageData.
     */
    public int curFriendCageIndex = 0;
	public int oldLastOnline = 0;

	/**
	 * Must be non-null before setFriendCurrentCage or getFriendCurrentCageData is called, since
	 * both read its cages.
	 */
	public FriendData currentFriend = null;
	public ArrayList<BreedLogData> logsDataList = null;
	public ArrayList<BreedExcludeData> breedExcludeList = new ArrayList<>();
	public ArrayList<PaymentCoinLevelData> paymentCoinLevelList = new ArrayList<>();
	/**
	 * Keyed by the integer form of each user_gifts property name; the timer from setGiftsTimer
	 * counts down the claimTime fields in each value list.
	 */
	public ObjectMap<Integer,ArrayList<GiftData>> giftsList = new ObjectMap<Integer, ArrayList<GiftData>>();
	public ArrayList<RacingPriceLevelData> racingPriceLevelDataList = new ArrayList<>();
	public ArrayList<ChatStickersData> chatStickersDataList = new ArrayList<>();
	public ArrayList<Integer> stickerPacksList = new ArrayList<>();
	public ArrayList<RacingRewardLevelData> racingRewardLevelDataList= new ArrayList<RacingRewardLevelData>();
	public ArrayList<GiftLevelData> giftsLevelDataList = new ArrayList<GiftLevelData>();
	public ArrayList<MessageLogData> messageLogDataList = new ArrayList<MessageLogData>();
	public ArrayList<CreatureData> uniqueCreatureList = new ArrayList<CreatureData>();
	/**
	 * Per-creature counts keyed by parsed birdId; it is null here and must be assigned before the
	 * add and remove methods run.
	 */
	public ObjectMap<Integer, Integer> userCreatureList = null;

	public Array<OfferData> userOffersList = new Array<OfferData>();
	public Array<DailyPrizeData> dailyPrizesData = new Array<DailyPrizeData>();
	/**
	 * The first entry of userOffersList when set() read any offers; otherwise it keeps its
	 * previous value.
	 */
	public OfferData currentOffer;

	/**
	 * Filled only when the preference manager reports a fresh connection and completed_goals is
	 * non-empty; on a new object it stays null otherwise.
	 */
	public long[] claimedGoalsIds;

	public static final String NO_FB_ID = "";
    /**
     * Returned by getClanId when clanData is null.
     */
    public static final String NO_CLAN_ID = "0";

	public UserData() {
	}

	public UserData(JSONObject jsonObject) throws JSONException {
		set(jsonObject);
	}

	/**
	 * Lists are appended to rather than replaced, and new timers are registered on each call, so
	 * each call adds onto what is already held. A missing required key throws JSONException
	 * partway through, and the fields read so far stay in place.
	 */
	public void set(JSONObject jsonObject) throws JSONException {
		id = String.valueOf(jsonObject.getJSONObject("user_info").getInt("uid"));
		firstName = jsonObject.getJSONObject("user_info").getString("first_name");
		lastName = jsonObject.getJSONObject("user_info").getString("last_name");
		picUrl = jsonObject.getJSONObject("user_info").getString("pic_square");
		level = jsonObject.getJSONObject("user_info").getInt("level");
		experience = jsonObject.getJSONObject("user_info").getLong("experience");
		coin = jsonObject.getJSONObject("user_info").getLong("money");
		// Both start equal, marking the coin count as matching the server at load time.
		coinSynced = coin;
		feather = jsonObject.getJSONObject("user_info").getInt("feather");
		food = jsonObject.getJSONObject("user_info").getLong("food");
		extraCurrency = jsonObject.getJSONObject("user_info").getLong("extra_currency");
		// Any nonzero first_time counts as true: 0 gives false, while 1 or 2 both give true.
		isFirstTime = jsonObject.getJSONObject("user_info").getInt("first_time") == 0 ? false : true;
		// Inverted: an open_chest of 0 means the chest is empty, and any other value means it is
		// not.
		isChestEmpty = jsonObject.getJSONObject("user_info").getInt("open_chest") == 0 ? true : false;
		hasGiftBox = jsonObject.getJSONObject("user_info").getInt("has_gift_box") == 0 ? false : true;
        hasHalloweenVase = jsonObject.getJSONObject("user_info").optInt("has_halloween_vase",0) == 0 ? false : true;
        hasHalloweenTheme = jsonObject.getJSONObject("user_info").optInt("has_halloween_theme",0) == 0 ? false : true;
		isPayingUser = jsonObject.getJSONObject("user_info").optInt("has_payment_transaction",0) == 0 ? false : true;
        currentTheme = jsonObject.getJSONObject("current_cage").getString("current_theme");
		fbId = jsonObject.getJSONObject("user_info").optString("fb_id", NO_FB_ID);
		googlePlusId = jsonObject.getJSONObject("user_info").optString("google_plus_id", "");
        oldLastOnline = jsonObject.getJSONObject("user_info").optInt("old_last_online",0);
		// Defaults to 1 when reward_taken is absent, so a missing key counts as taken; a value of
		// 2 gives false because only exactly 1 matches.
		isRewardTaken = jsonObject.getJSONObject("user_info").optInt("reward_taken",1) == 1 ? true : false;
		// Only exactly 1 gives true; an absent key defaults to 0.
		isUserInfoSaved = jsonObject.getJSONObject("user_info").optInt("is_user_info_saved",0) == 1 ? true : false;

		/* for rank list */
		userFriendData = new FriendData();
		userFriendData.id = this.id;
		userFriendData.level = this.level;
		userFriendData.firstName = this.firstName;
		userFriendData.lastName = this.lastName;
		userFriendData.experience = this.experience;
		userFriendData.thumbUrl = this.picUrl;
		// Shares the cages list object rather than a copy, so the cages added below also appear in
		// the player's rank-list row.
		userFriendData.cages = this.cages;

		// CURRENT CAGE
		JSONObject currentCage = jsonObject.getJSONObject("current_cage");
		CageData currentCageData = new CageData(currentCage);
		// Added first so the current cage sits at index 0 of cages.
		cages.add(currentCageData);
		JSONArray userCages = jsonObject.getJSONObject("user_info").getJSONArray("user_cages");
		// Every element of user_cages is read. Entries whose id equals the
		// current cage's are skipped so that cage is listed only once, at index 0.
		for(int i=0;i<userCages.length();i++){
			JSONObject aUserCage = userCages.getJSONObject(i);
			if(!aUserCage.getString("user_cage_id").equals(currentCageData.userCageId)) {
				CageData cageData = new CageData(aUserCage);
				cages.add(cageData);
			}
		}
		// If the player's uid appears among the members, clanRole takes that member's role; with
		// no break, a later duplicate entry overrides an earlier one, and a non-member leaves
		// clanRole empty.
		if (jsonObject.getJSONObject("user_info").has("clan")) {
			clanData = new ClanData( jsonObject.getJSONObject("user_info").getJSONObject("clan"));
			for (int i = 0; i < clanData.getMembersDataList().size(); i++) {
				if (clanData.getMembersDataList().get(i).userId.equals(id)) {
					clanRole = clanData.getMembersDataList().get(i).role;
				}
			}
		}

		// CONFIGDATA
		JSONObject config = jsonObject.getJSONObject("config");
		// Built before the friend-help and racing-reward loops because both pass
		// configData.isExtraCurrencyEnabled to their constructors.
		configData = new ConfigData(config);

		// FRIENDHELPDATA
		JSONArray friendHelpDataArray = jsonObject.getJSONArray("friend_help_list");
		for (int i = 0; i < friendHelpDataArray.length(); i++) {
			JSONObject friendHelpDataJson = friendHelpDataArray.getJSONObject(i);
			FriendHelpData friendHelpData = new FriendHelpData(friendHelpDataJson,configData.isExtraCurrencyEnabled);
			friendHelpList.add(friendHelpData);
		}

		// FARM CONTRACT
		JSONArray farmContractArray = jsonObject.getJSONArray("farm_contracts");
		for (int i = 0; i < farmContractArray.length(); i++) {
			JSONObject farmContractJson = farmContractArray.getJSONObject(i);
			FarmContractData farmContractData = new FarmContractData(farmContractJson);
			farmContractList.add(farmContractData);
		}

		// CREATURE_GENES
		creatureGenes = jsonObject.getJSONObject("creature_genes");

		// RACING_PRICES
		if(jsonObject.has("racing_prices")) {
			JSONArray racingPricesArray = jsonObject.getJSONArray("racing_prices");
			for (int i = 0; i < racingPricesArray.length(); i++) {
				JSONObject priceJson = racingPricesArray.getJSONObject(i);
				RacingPriceLevelData priceData = new RacingPriceLevelData(priceJson);
				racingPriceLevelDataList.add(priceData);
			}
		}

		//CHAT STICKERS LIST
        if (jsonObject.has("chat_stickers")) {
            JSONArray chatStickersArray = jsonObject.getJSONArray("chat_stickers");
            for (int i = 0; i < chatStickersArray.length(); i++) {
                JSONObject chatStickerObject = chatStickersArray.getJSONObject(i);
                ChatStickersData chatSticker = new ChatStickersData(chatStickerObject);
                chatStickersDataList.add(chatSticker);
            }
        }

        //STICKER PACKS LIST
		if(jsonObject.getJSONObject("user_info").has("sticker_packs")){
			// Each element is read as an int, so a pack list [3, 8] adds 3 and 8 to
			// stickerPacksList.
			JSONArray stickerPacks = jsonObject.getJSONObject("user_info").getJSONArray("sticker_packs");
			for (int i = 0; i < stickerPacks.length(); i++) {
				stickerPacksList.add(stickerPacks.getInt(i));
			}
		}

		// RACING REWARD LEVEL
		if(jsonObject.has("racing_reward")) {
			JSONArray racingRewardLevel = jsonObject.getJSONArray("racing_reward");
			for (int i = 0; i < racingRewardLevel.length(); i++) {
				JSONObject rewardLevelJson = racingRewardLevel.getJSONObject(i);
				RacingRewardLevelData rewardPriceData = new RacingRewardLevelData(rewardLevelJson,configData.isExtraCurrencyEnabled);
				racingRewardLevelDataList.add(rewardPriceData);
			}
		}

		//GIFTS LEVEL
		if(jsonObject.has("gifts_level")) {
			JSONArray giftsLevel = jsonObject.getJSONArray("gifts_level");
			for (int i = 0; i < giftsLevel.length(); i++) {
				JSONObject giftsLevelJson = giftsLevel.getJSONObject(i);
				GiftLevelData giftLevelData = new GiftLevelData(giftsLevelJson);
				giftsLevelDataList.add(giftLevelData);
			}
		}

		// MESSAGE_LOGS
		if(jsonObject.has("message_log")) {
			JSONArray messageLog = jsonObject.getJSONArray("message_log");
			// Keeps only the id of the entry at index 0; later entries are read but do not change
			// it.
			String messageId = "";
			for (int i = 0; i < messageLog.length(); i++) {
				JSONObject messageLogJson = messageLog.getJSONObject(i);
				MessageLogData messageLogData = new MessageLogData(messageLogJson);
				messageLogDataList.add(messageLogData);
				if(i == 0){
					messageId = messageLogData.id;
				}
			}

			if(!messageLogDataList.isEmpty()) {
				// A first id that differs from the one stored on the previous load clears
				// hasSeenInboxMessages and stores the new id, so the same id on the next load
				// leaves the seen flag untouched.
				if (!PreferenceManager.$().getLastInboxMessageId().equals(messageId)) {
					MessageLogManager.$().hasSeenInboxMessages = false;
					PreferenceManager.$().setLastInboxMessageId(messageId);
				}
			}
		}

		// FRIENDS
		if (jsonObject.has("friends")) {
			JSONArray friends = jsonObject.getJSONArray("friends");
			int len = friends.length();
			for (int i = 0; i < len; i++) {
				FriendData friend = new FriendData(friends.getJSONObject(i));
				friendsDataList.add(friend);

			}
			/*for rank list*/
			friendsDataList.add(userFriendData);

			// Sorting happens after the player's row is added so the player is ranked among the
			// friends; Collections.sort is stable, so the player lands after friends of the same
			// level.
			sort();
		} else {
			/* for rank list */
			friendsDataList.add(userFriendData);
		}
		// USER GIFTS
		try {
			// getInt turns each property name into the map key, so the names must be integer
			// strings: a name "4" holding two gift objects gives key 4 mapped to a two-element
			// list. Any exception in this block is caught, entries already put stay, and parsing
			// continues below.
			JSONObject userGifts = jsonObject.getJSONObject("user_info").getJSONObject("user_gifts");
			JSONArray namesArray = userGifts.names();
			// org.json returns null from names() for an object with no properties, which this
			// check covers.
			if (namesArray != null) {
				for (int j = 0; j < namesArray.length(); j++) {
					ArrayList<GiftData> giftDataList = new ArrayList<GiftData>();
					JSONArray jsonArray = userGifts.getJSONArray(namesArray.getString(j));

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject giftJson = jsonArray.getJSONObject(i);
						GiftData giftData = new GiftData(giftJson);
						giftDataList.add(giftData);
					}
					giftsList.put(namesArray.getInt(j), giftDataList);
				}
			}
		}catch (Exception e){

		}

		if(PreferenceManager.$().isJustConnected()) {
			// claimedGoalsIds
			String completedGoalsStr = jsonObject.getJSONObject("user_info").optString("completed_goals");
			if (completedGoalsStr != null && !completedGoalsStr.equals("")) {
				// completed_goals is comma-separated: "3,7,12" splits into three parts and gives
				// {3, 7, 12}. Each part goes through Integer.parseInt, so a space or a non-digit
				// throws NumberFormatException.
				String[] completedGoalsStrArray = completedGoalsStr.split(",");
				claimedGoalsIds = new long[completedGoalsStrArray.length];
				for (int i = 0; i < completedGoalsStrArray.length; i++) {
					claimedGoalsIds[i] = Integer.parseInt(completedGoalsStrArray[i]);
				}
			}
		}

		/* BREED EXCLUDe*/
		if(jsonObject.has("breed_exclusions")) {
			JSONArray breedExcludeArray = jsonObject.getJSONArray("breed_exclusions");
			for (int i = 0; i < breedExcludeArray.length(); i++) {
				JSONObject breedExcludeJson = breedExcludeArray.getJSONObject(i);
				BreedExcludeData breedExcludeData = new BreedExcludeData(breedExcludeJson);
				breedExcludeList.add(breedExcludeData);
			}
		}

		/*rewarded ads*/
		JSONArray ratedAdsArray = jsonObject.getJSONObject("user_info").getJSONArray("rewarded_ads");
		rewardedAdIds = new int[ratedAdsArray.length()];
		for(int i = 0; i < ratedAdsArray.length(); i++){
			rewardedAdIds[i] = ratedAdsArray.getInt(i);
		}

		// PAYMENT_COIN_LEVEL
		if(jsonObject.has("payment_coin_level")) {
			JSONArray paymentCoinLevel = jsonObject.getJSONArray("payment_coin_level");
			for (int i = 0; i < paymentCoinLevel.length(); i++) {
				JSONObject paymentCoinLevelJson = paymentCoinLevel.getJSONObject(i);
				PaymentCoinLevelData paymentCoinLevelData = new PaymentCoinLevelData(paymentCoinLevelJson);
				paymentCoinLevelList.add(paymentCoinLevelData);
			}
		}

         //user offers
		JSONArray userOffersArray = jsonObject.getJSONObject("user_info").optJSONArray("user_offers");
        if (userOffersArray != null) {
            for (int i = 0; i < userOffersArray.length(); i++) {
                OfferData offerData = new OfferData(userOffersArray.getJSONObject(i));
                userOffersList.add(offerData);
            }
            // The first offer read becomes currentOffer; an empty array leaves currentOffer
            // unchanged.
            if (userOffersList.size > 0)
                currentOffer = userOffersList.get(0);
        }

		//dailyPrizes
		if(jsonObject.getJSONObject("user_info").has("daily_prizes")) {
			// optJSONArray returns null when the key holds something other than an array, and the
			// null check covers that case.
			JSONArray dailyPrizes = jsonObject.getJSONObject("user_info").optJSONArray("daily_prizes");
			if(dailyPrizes!=null)
			{
				for (int k = 0; k < dailyPrizes.length(); k++) {
					DailyPrizeData dailyPrizeData = new DailyPrizeData(dailyPrizes.getJSONObject(k));
					dailyPrizesData.add(dailyPrizeData);
				}
			}
		}

        // Preferences are saved after every section is parsed and before the timers start.
        PreferenceManager.$().saveUserData(false, true, true, true, true);
		/* TIMERS */
		serverTime=jsonObject.getJSONObject("user_info").getLong("server_time");
		// serverTime has to be read first, because the timer only increments it from this starting
		// value.
		setServerTimeTimer();
		setGiftsTimer();


	}
	/**
	 * The server clock from user_info, advanced by one on each serverTimeTimer completion.
	 */
	public long serverTime;
	public boolean isRewardTaken;
	/**
	 * Starts at 0 and counts the same ticks as serverTime, so it measures ticks since the timer
	 * was registered.
	 */
	public long timeInGame;
	private Timer serverTimeTimer;
	private Timer claimTimer;

	/**
	 * Registers a timer with the game's updatables. Each time it completes, every gift's claimTime
	 * above zero drops by one and stops at 0: 3 becomes 2, then 1, then 0, and stays there.
	 */
	public void setGiftsTimer(){
		 claimTimer=new Timer(1, true, true, new Timer.TimerCompleteHandler() {
			@Override
			public void complete(Timer timer) {

				for (int key:giftsList.keys()) {
					ArrayList<GiftData> giftDataList=giftsList.get(key);
					for (int i = 0; i < giftDataList.size(); i++) {
						if(giftDataList.get(i).claimTime>0) {
							giftDataList.get(i).claimTime--;
						}
					}

				}
			}
		});
		IsoGame.$().addUpdatable(claimTimer);
	}
	/**
	 * Each completion adds one to both serverTime and timeInGame, which keeps a local clock
	 * running without asking the server again.
	 */
	public void setServerTimeTimer(){
		serverTimeTimer=new Timer(1, true, true, new Timer.TimerCompleteHandler() {
			@Override
			public void complete(Timer timer) {
				serverTime++;
				timeInGame++;
			}
		});
		IsoGame.$().addUpdatable(serverTimeTimer);
	}

	/**
	 * Matches on userCageId but stores the cage's index field. There is no break, so the last
	 * match wins; an unknown id leaves curCage unchanged, and a null chosenId throws.
	 */
	public void setCurCageByCageId(String chosenId) {
		for (int i = 0; i < cages.size(); i++) {
			if (chosenId.equals(cages.get(i).userCageId)) {
				curCage = cages.get(i).index;
			}
		}
	}

	/**
	 * Does the same lookup over currentFriend's cages; an unknown id leaves curFriendCageIndex as
	 * it was.
	 */
	public void setFriendCurrentCage(String chosenId){
        for (int i = 0; i < currentFriend.cages.size(); i++) {
            if (chosenId.equals(currentFriend.cages.get(i).userCageId)) {
                curFriendCageIndex = currentFriend.cages.get(i).index;
            }
        }
    }

    /**
     * Returns the friend's cage whose index equals curFriendCageIndex, the last one if several
     * match, or null if none does.
     */
    public CageData getFriendCurrentCageData(){
        CageData cageData = null;
        for(int i = 0; i < currentFriend.cages.size(); i++){
            if(currentFriend.cages.get(i).index == curFriendCageIndex){
                cageData = currentFriend.cages.get(i);
            }
        }
        return cageData;
    }

	/**
	 * Returns the first cage with that userCageId, or null; userCageId must not be null because
	 * equals is called on it.
	 */
	public CageData getCageDataByUserCageId(String userCageId) {
		CageData resultCageData = null;
		for (int i = 0; i < cages.size(); i++) {
			if (userCageId.equals(cages.get(i).userCageId)) {
				resultCageData = cages.get(i);
				break;
			}
		}
		return resultCageData;
	}

	/**
	 * Returns the first cage whose worldType equals the argument, or null; the argument must not
	 * be null.
	 */
	public CageData getCageDataByWorldType(String worldType) {
		CageData resultCageData = null;
		for (int i = 0; i < cages.size(); i++) {
			if (worldType.equals(cages.get(i).worldType)) {
				resultCageData = cages.get(i);
				break;
			}
		}
		return resultCageData;
	}

	/**
	 * Lists world types in cages order, so the current cage's type comes first; duplicates are
	 * kept.
	 */
	public ArrayList<String> getWorldTypesAsArrayList() {
		ArrayList<String> worldTypesAsArrayList = new ArrayList<String>();
		for (int i = 0; i < cages.size(); i++) {
			worldTypesAsArrayList.add(cages.get(i).worldType);
		}
		return worldTypesAsArrayList;
	}

	/**
	 * Compares each entry with currentFriend through FriendData.equals and keeps the last matching
	 * position, or -1 when none matches.
	 */
	public int getCurrentFriendIndex() {
		int res = -1;
		for (int i = 0; i < friendsDataList.size(); i++) {
			if (friendsDataList.get(i).equals(this.currentFriend)) {
				res = i;
			}
		}
		return res;
	}

	/**
	 * Returns the first friend with that id, or null; the player's own row is in the list, so the
	 * player's id can return userFriendData.
	 */
	public FriendData getFriendById(String id) {
		FriendData resData = null;
		if (friendsDataList != null) {
			for (int i = 0; i < friendsDataList.size(); i++) {
				if (id.equals(friendsDataList.get(i).id)) {
					resData = friendsDataList.get(i);
					break;
				}
			}
		}
		return resData;

	}

	/**
	 * Orders by level, highest first, so levels 12, 5, 9 become 12, 9, 5. Equal levels compare as
	 * 0, and because Collections.sort is stable they keep their current relative order.
	 */
	public void sort() {
		Collections.sort(friendsDataList, new Comparator<FriendData>() {
			@Override
			public int compare(FriendData object1, FriendData object2) {
				if (object1.level == object2.level) {
					return 0;
				} else if (object2.level - object1.level > 0) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Finds the player's row by id, since earlier sorts may have moved it; returns 0 when no row
	 * has the player's id.
	 */
	public int getUserFriendIndex() {
		for (int i = 0; i < friendsDataList.size(); i++) {
			if (friendsDataList.get(i).id.equals(this.id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Raises the level in three places that must agree: the field, userFriendData and the row
	 * found by id in friendsDataList. It then re-sorts so the rank list reflects the new level.
	 */
	public void levelUp() {
		this.level += 1;
		this.userFriendData.level = this.level;
		friendsDataList.get(getUserFriendIndex()).level = this.level;
		sort();
        // This tracking event fires only on reaching levels 5, 9 and 21, while the analytics call
        // below fires on every level-up.
        if(level == 5 || level == 9 || level == 21){
            IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("LevelUp",
                    "reached_level_" + level, "2", 1L);
        }
        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventLevelUp(this.level);
	}

	/**
	 * Resets the identity and currency fields to null, NO_FB_ID or -1 and gives cages a new empty
	 * list; the other collections and the timers keep their values.
	 */
	public void clear() {
		firstName = null;
		lastName = null;
		id = null;
		picUrl = null;
		fbId = NO_FB_ID;
		isFirstTime = false;
		level = -1;
		experience = -1;
		coin = -1;
		coinSynced = -1;
		feather = -1;
		isChestEmpty = true;
		cages = new ArrayList<CageData>();
	}

	/**
	 * Returns the first tier whose inclusive range holds the player's level: at level 10, a 5..10
	 * tier matches and a later 10..20 tier is never reached. Returns null if no tier matches.
	 */
	public FriendHelpData getFriendHelpDataByUserLevel(){
		FriendHelpData friendHelpData=null;
		for (int i = 0; i < friendHelpList.size(); i++) {
			 if(level>=friendHelpList.get(i).minLevel && level<=friendHelpList.get(i).maxLevel){
				friendHelpData=friendHelpList.get(i);
				break;
			}
		}
		return friendHelpData;
	}
	public FarmContractData getFarmContractDataById(int id) {
		FarmContractData farmContractData = null;
		for(int i = 0; i < farmContractList.size(); i++){
			if(farmContractList.get(i).id == id){
				farmContractData = farmContractList.get(i);
				break;
			}
		}
		return farmContractData;
	}

	/**
	 * Keeps contracts in the current cage's world type, as reported by UserDataManager, whose
	 * upgradeLevel is at most the argument: with 2, contracts at 1 and 2 pass and 3 does not.
	 */
	public ArrayList<FarmContractData> getFarmContractsByUpgradeLevel(int upgradeLevel){
		ArrayList<FarmContractData> farmContractListByUpgradeLevel = new ArrayList<FarmContractData>();
		for(int i = 0; i < farmContractList.size(); i++){
			if(farmContractList.get(i).worldType.equals(UserDataManager.$().getUserCurCage().worldType)) {
				if (farmContractList.get(i).upgradeLevel <= upgradeLevel) {
					farmContractListByUpgradeLevel.add(farmContractList.get(i));
				}
			}
		}
		return farmContractListByUpgradeLevel;
	}

	/**
	 * Reads creatureGenes under the id's decimal string, so 7 reads key "7"; a missing key prints
	 * the stack trace and returns the empty string.
	 */
	public String getCreatureGeneById(int id){
		String res = "";
		try {
			res = creatureGenes.getString(id+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
    private Map<String,Integer> geneIdMap;

    /**
     * Built once on first call, so later changes to creatureGenes do not show here. It covers ids
     * 1 to length: with length 4, that is 1, 2, 3 and 4. If gene strings repeat, the higher id
     * wins.
     */
    public Map<String,Integer> getCreatureGeneIds(){
        if(geneIdMap==null) {
            geneIdMap = new HashMap<String, Integer>();
            for (int i = 1; i <= creatureGenes.length(); i++){
                geneIdMap.put(getCreatureGeneById(i), i);
            }
        }

        return geneIdMap;
    }

	/**
	 * When configData.showDiscountOnCoinPackages is set, each stored sku is compared as
	 * "discount_" plus that sku, so a stored "coins_small" only matches an argument of
	 * "discount_coins_small". The first entry whose sku matches and whose inclusive range holds
	 * level is returned, else null.
	 */
	public PaymentCoinLevelData getPaymentCoinLevelDataByLevel(int level, String sku) {
		PaymentCoinLevelData data = null;
		String prefix = "";
		String discurl = "";

		if ("2".equals("5")) {
			prefix = "olymp_";
		}
		if (configData.showDiscountOnCoinPackages) {
			discurl = "discount_";
		}
		for (int i = 0; i < paymentCoinLevelList.size(); i++) {
			String skuP = prefix + discurl + paymentCoinLevelList.get(i).sku;
			if (skuP.equals(sku)) {
				if (level >= paymentCoinLevelList.get(i).minLevel && level <= paymentCoinLevelList.get(i).maxLevel) {
					data = paymentCoinLevelList.get(i);
					break;
				}
			}
		}
		return data;
	}

    /**
     * Returns the coin amount of the first price tier whose inclusive range holds the player's
     * level, or 0 when no tier matches or none were loaded.
     */
    public int getRacingPriceByLevel(){
        int price=0;
        for (int i = 0; i < racingPriceLevelDataList.size(); i++) {
            if(level>=racingPriceLevelDataList.get(i).minLevel
                    &&level<=racingPriceLevelDataList.get(i).maxLevel){
                price=racingPriceLevelDataList.get(i).coinAmount;
                break;
            }
        }
        return price;
    }
	/**
	 * Returns the first reward tier whose inclusive range holds the player's level, or null.
	 */
	public RacingRewardLevelData getRacingRewardByLevel() {
		RacingRewardLevelData rewardLevelData = null;
		for (int i = 0; i < racingRewardLevelDataList.size(); i++) {
			if (level >= racingRewardLevelDataList.get(i).minLevel && level <= racingRewardLevelDataList.get(i).maxLevel) {
				rewardLevelData = racingRewardLevelDataList.get(i);
				break;
			}
		}
		return rewardLevelData;
	}

	/**
	 * Takes the level as a parameter instead of using the player's level field; returns the first
	 * inclusive match, or null.
	 */
	public GiftLevelData getGiftLevelDataByLevel(int level){
		GiftLevelData data=null;
		for (int i = 0; i < giftsLevelDataList.size(); i++) {
			if(level>=giftsLevelDataList.get(i).minLevel&&level<=giftsLevelDataList.get(i).maxLevel){
				data=giftsLevelDataList.get(i);
				break;
			}
		}
		return data;
	}

	/**
	 * Returns NO_CLAN_ID when no clan data was loaded.
	 */
	public String getClanId() {
		String clanId = NO_CLAN_ID;
		if (clanData != null) {
			clanId = clanData.clanId;
		}
		return clanId;
	}

	/**
	 * Counts creatures per birdId, which must parse as an int; adding the same id twice leaves a
	 * count of 2.
	 */
	public void addCreatureIdToUserCreatureList(CreatureData creatureData){
		Integer count = userCreatureList.get(Integer.parseInt(creatureData.birdId));
		if(count == null)
			count = 0;
		count++;
		userCreatureList.put(Integer.parseInt(creatureData.birdId), count);
	}

	/**
	 * Decrements the count and removes the key instead of storing zero: a count of 3 becomes 2,
	 * and a count of 1 is removed. An id with no count is ignored.
	 */
	public void removeIdFromUserCreaturesList(CreatureData creatureData){
		Integer count = userCreatureList.get(Integer.parseInt(creatureData.birdId));
		if(count != null) {
			if (count > 1) {
				count--;
				userCreatureList.put(Integer.parseInt(creatureData.birdId), count);
			} else {
				userCreatureList.remove(Integer.parseInt(creatureData.birdId));
			}
		}
	}

	/**
	 * Skips offers with no reward and returns the first whose reward sku equals the argument, or
	 * null.
	 */
	public OfferData getUserOfferBySku (String sku) {
		OfferData offerData = null;
		for (int i = 0; i < userOffersList.size; i++) {
			if(userOffersList.get(i).reward != null){
				if(userOffersList.get(i).reward.sku.equals(sku)){
					offerData = userOffersList.get(i);
					break;
				}
			}
		}
		return offerData;
	}
}
