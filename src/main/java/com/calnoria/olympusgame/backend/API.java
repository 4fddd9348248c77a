/*
 * Turns game actions into signed HTTP requests for the game server and delivers each parsed JSON
 * reply to a caller-supplied RequestObserver. Each public method builds either a query string or a
 * POST parameter map, then passes it through the private sendRequestAsync/sendRequestToUrlAsync
 * helpers. Those helpers add the static userId, cageOwnerId and syncUserCageId, append an md5
 * signature, and enqueue a RequestObject on the shared requestStack. A daemon RequestThread,
 * started when the class loads, takes the head of that list and hands it to Gdx.net. Its listener
 * parses the reply, calls onSuccess, and then forwards any "events" object to UserDataManager. The
 * static ids are read when a request is enqueued, so they must be set before the call that needs
 * them.
 */
package com.calnoria.olympusgame.backend;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.L;
import com.calnoria.olympusgame.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the whole game shares one queue, one worker thread and one set of
 * identity fields.
 */
public class API {

	/**
	 * One queued request: the full URL including signature, the command name used for logging, the
	 * observer to notify, the HTTP method, and the POST body when there is one.
	 */
	private static class RequestObject {
		static final int POST_METHOD = 1;
		static final int GET_METHOD = 2;
		RequestObserver requestObserver = null;
		String requestString = null;
		String command = null;
		/**
		 * GET is the default; only the map-based helpers set POST.
		 */
		int requestMethod = GET_METHOD;
		/**
		 * Form-encoded body, used only when requestMethod is POST_METHOD.
		 */
		String params = null;
		/**
		 * When true, a failed request is dropped quietly instead of showing an error dialog and
		 * blocking on requestStack. Only the helpers that take an explicit silent argument can set
		 * it; POST requests keep false.
		 */
		boolean silent = false;
		/**
		 * Holds the md5 signature that is also appended to the URL as "sig".
		 */
		String secret;
	
	}
		
	/**
	 * Raised inside the response handler when the HTTP status marks a server failure, so that case
	 * gets its own catch branch and the network-lost dialog.
	 */
	private static class ServerErrorExeption extends Exception {
		public ServerErrorExeption (String msg) {
			super(msg);
		}
	}

	public static final String secret = "YOUR_API_SECRET";
	/**
	 * Appended as sync_user_cage_id to every request built by the shared helpers, but only while
	 * non-null.
	 */
	public static String syncUserCageId;
	/**
	 * Added as cage_owner_id by the shared helpers. The GET helper writes it even when null, which
	 * yields the text "null"; the POST helpers skip it when null.
	 */
	public static String cageOwnerId;

	public static final int appVersion = Global.APP_VERSION;

	public static final String TAG = "birdland_api";

	public static final String RESPONSE_OK = "ok";
	public static final String RESPONSE_NOK = "nok";
	/**
	 * Attribution values that getUserInfoAsyncByUserId appends only when they are non-empty; no
	 * other method reads them.
	 */
	public static String utmSource = "";
	public static String utmMedium = "";
	public static String utmContent = "";

	/**
	 * Created here, but started in the static initializer below.
	 */
	private static RequestThread requestThread = new RequestThread();
	/**
	 * Used as a FIFO queue despite its name: producers add at the tail and the worker reads index
	 * 0. Its monitor also serves for wait/notify between producers, the worker, error callbacks
	 * and resend().
	 */
	private static LinkedList<RequestObject> requestStack = new LinkedList<RequestObject>();

	public final static String LOG = "log";

	/**
	 * Sent as user_id and mixed into every request signature. It is read at enqueue time, so
	 * changing it affects only requests queued afterwards.
	 */
	public static String userId = "";
	
	/**
	 * Each command string becomes the "t" query parameter of the request URL and labels the
	 * request in debug logs.
	 */
	public static final String RESTORE_USER_DATA = "restore_user_data";
	public static final String SET_FIRST_TIME = "set_first_time";
	public static final String GET_SHOP_ITEMS = "get_shop_items";
	public static final String GET_USER_INFO = "get_user_info_new";
	public static final String GET_CAGE_INFO = "get_cage_info_new";
	public static final String GET_RESOURCES = "get_resources";
	public static final String GET_ITEM_RESOURCES = "get_item_resources";
	public static final String SAVE_IMAGE = "save_image";
	public static final String SAVE_PHOTO_TO_FB = "save_photo_to_FB";
	public static final String BUY_THEME = "buy_theme";
	public static final String BUY_ITEM = "buy_item";
	public static final String EXPAND_CAGE = "expand_cage";
	public static final String SELL_BIRD = "sell_parrot";
	public static final String ACCEPT_GIFT_FROM_GAME = "accept_gift_from_game";
	public static final String OPEN_GIFT = "open_easter_gift";
	public static final String ADD_GIFT_FOR_FRIEND = "add_gift_for_friend";
	public static final String SET_THEME = "set_theme";
	public static final String ADD_CAGE = "add_cage";
	public static final String CHANGE_PARROT_CAGE = "change_parrot_cage";
	public static final String CHANGE_ITEM_CAGE = "change_item_cage";
	public static final String SET_CAGE_NAME = "set_cage_name";
	public static final String SET_CREATURES_TO_BREED = "set_creatures_to_breed_new";
	public static final String CROSS_BREEDED_PETS = "get_cross_breeded_parrots";
	public static final String FRIEND_HELPOUT = "friend_helpout";
	public static final String PUBLISH_HELPER = "publish_helper";
	public static final String PUT_BIRD_FOR_ADOPTION = "put_bird_for_adoption";
	public static final String CHANGE_ITEM_STATE = "change_item_state";
	public static final String BUY_ITEM_FB = "buy_item_fb";
	public static final String SELL_ITEM = "sell_item";
	public static final String SET_OPEN_CHEST = "set_open_chest";
	public static final String SET_INVENTORY_FLAG = "set_inventory_flag";
	public static final String CLAIM_REWARD = "claim_reward";
	public static final String SET_BIRD_NAME = "set_parrot_name";
	public static final String SET_EXTRA_CARD_FLAG = "open_room_card";
	public static final String GET_EXTRA_ROOMS = "get_user_rooms";

	public static final String SYNC = "sync";
	public static final String SET_AD_REWARD_RECEIVED = "set_ad_reward_recieved";
	public static final String GET_ADS = "get_all_ads";
	public static final String SEND_INBOX_MESSAGE = "send_inbox_message";
	public static final String DELETE_INBOX_MESSAGE = "delete_inbox_message";
	public static final String SET_HALLOWEEN_REWARD_RECEIVED = "set_halloween_reward_received";
	public static final String SET_OFFER_END_DATE = "set_offer_end_date";
	public static final String GET_UNIQUE_CREATURES = "get_unique_creatures";
	public static final String SET_ROLE_IN_CLAN  = "set_role_in_clan";
	public static final String SEND_MESSAGE = "send_message";
	public static final String SYNC_MAP_ITEMS = "sync_map_items";
	public static final String GET_MAP_ITEMS = "get_map_items";
	public static final String GET_MAP_ITEMS_NEW = "get_map_items_new";
	public static final String SET_FARM_CONTRACT = "set_farm_contract";

	public static final String BUY_CREATURE = "buy_parrot";
	public static final String SET_ITEMS_POSITION = "set_items_position";
	public static final String UPGRADE_USER_ITEM = "upgrade_user_item";
	public static final String CHANGE_CREATURE_HABITAT = "change_creature_habitat";
	public static final String CHANGE_USER_ITEM_STATE = "change_user_item_state";
	public static final String ITEM_BUILD_SPEED = "item_build_speedup";
	public static final String ADD_USER_ITEM_BOOSTED_TIME = "add_user_item_boosted_time";
	public static final String RESET_USER_ITEM_BOOSTED_TIME = "reset_user_item_boosted_time";
	public static final String DONATE_KAKAPO  = "donate_kakapo"; 
	public static final String BREED = "breeding";
	public static final String ADD_BREED_BOOSTED_TIME = "add_breed_boosted_time";
	public static final String BREED_SPEED_UP = "breed_speed_up";
	public static final String FOOD_HARVEST_SPEED_UP = "food_harvest_speed_up";
	public static final String EGG_HATCH_SPEED_UP = "egg_hatch_speed_up";
	public static final String ADD_EGG_HATCH_BOOSTED_TIME = "add_egg_hatch_boosted_time";
	public static final String SET_ITEMS_VALUE = "set_item_value";

	public static final String SET_PARROT_STAT = "set_parrot_stat";
	
	public static final String SET_ENERGY = "set_energy";
	public static final String BUY_ENERGY = "buy_energy";
	public static final String UPDATE_EVENTS = "update_events";
	public static final String UNLOCK_DOVE = "unlock_dove";
	
	public static final String ADD_NEIGHBOR = "add_neighbor";
	public static final String REMOVE_NEIGHBOR = "remove_neighbor";
	public static final String GET_RANDOM_USERS = "get_random_users";
	
	public static final String SAVE_RACING_STATS= "save_racing_stats";

	public static final String SYNC_CAGE = "sync_cage";

	public static final String PULL_MESSAGE = "pull_message";

	public static final String BUY_STICKER_PACK = "buy_sticker_pack";
	
	public static final String SYNC_CAGE_DATA = "sync_cage_data";

	public static final String ADD_USER_INFO = "add_user_info";
	
	public static final String GOOGLE_CHECKOUT_CALLBACK = "google_checkout_callback";
	public static final String AMAZON_INAPP_PURCHASE = "amazon_inapp_purchase";
	public static final String AMAZON_INAPPSHOPPING_PURCHASE = "amazon_inappshopping_purchase";
	public static final String ADD_PAYMENT_TRANSACTION = "add_payment_transaction";
	public static final String OFFER_PURCHASE = "offer_purchase";
	
	public static final String SET_GOAL = "set_goal";
	public static final String COMPLETE_GOAL = "complete_goal";
	public static final String GET_GOALS = "get_goals";
	public static final String GET_USER_GOALS = "get_user_goals";
	
	public static final String SAVE_GCM_REGISTRATION = "save_gcm_registration";
	public static final String SAVE_ADM_REGISTRATION = "save_adm_registration";
	public static final String SAVE_APN_REGISTRATION = "save_apn_registration";
	
	public static final String CONNECT_FB = "connect_fb";
	public static final String DISCONNECT_FB = "disconnect_fb";
	
	public static final String GET_TOP_CLANS = "get_top_clans";
	public static final String SEARCH_CLANS_BY_NAME= "search_clan";
	public static final String GET_CLAN_DATA = "get_clan_list";
	public static final String JOIN_CLAN = "join_clan";
	public static final String LEAVE_CLAN = "leave_clan";
	public static final String ADD_CLAN = "add_clan";
	public static final String EDIT_CLAN = "edit_clan";

	public static final String REPLACE_REMOVE = "replace_remove_user";
	public static final String CHECK_NEW_USER = "check_new_user";
	public static final String RENAME_USER = "rename_user_name";
	public static final String SEARCH_NEIGHBOR_BY_NAME= "search_user_by_name";
	public static final String GET_USER_CREATURE_COUNT= "get_user_creature_count";
	
	public static final String CONNECT_GOOGLE_PLUS= "connect_google_plus";
	public static final String UPDATE_GOOGLE_PLUS_OR_FB_MAP = "update_google_plus_or_fb_map";
	
	/**
	 * marks the halloween reward as received for the user
	 * @param lis
	 */
	public static void setHalloweenRewardReceived(RequestObserver lis) {
		sendRequestAsync(SET_HALLOWEEN_REWARD_RECEIVED, "", lis);
	}
	
	/**
	 * Queues the first identification request, keyed by device id and Google player id, with the
	 * fixed taldetor_id of -1.
	 */
	public static void checkForNewUser(API.RequestObserver lis) {
		String rand = String.valueOf(MathUtils.random(1, 1000000)); 
		String deviceId  = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getDeviceId(true);
		String googleId = PreferenceManager.$().getGooglePlayerId();
		// Must run before sendRequestToUrlAsync, because the signature is computed from userId.
		// This request is therefore signed with "-1", as are any requests queued afterwards until
		// userId changes.
		API.userId = "-1";
		String url = "http://game-server.example/isogame/api.php?t=" + CHECK_NEW_USER + "&jexp=" +
				deviceId + "&taldetor_id=-1&google_player_id=" + googleId;
        sendRequestToUrlAsync(url, CHECK_NEW_USER, false, lis, rand);
	}
	
	/**
	 * Builds its own URL instead of using the shared GET helper, so it sends only user_id and the
	 * given cage id; the static cageOwnerId and syncUserCageId are not added.
	 */
	public static void getCageResources(String scale, String userCageId, String animQuality, API.RequestObserver lis) {
		String reqStr = "user_id=" + userId + "&sync_user_cage_id=" + userCageId +
			"&size=" + scale + "&anim_quality=" + animQuality;
		reqStr = "http://game-server.example/isogame/api.php?t=" + GET_RESOURCES + "&" + reqStr;
		String rand = String.valueOf(MathUtils.random(1, 1000000)); 
        sendRequestToUrlAsync(reqStr, GET_RESOURCES, false, lis, rand);
	}
	
	/**
	 * Sends the breed command with parents, slot, offspring name and gender, and the asset size
	 * and quality for the result.
	 */
	public static void breedBirds(String faParrotId, String moParrotId,
			int userItemId, int elixirId, int slotNum, String name, String gender, JSONArray jsonArray,
			String scale, String animQuality, API.RequestObserver lis) {
		String strReq = "mother_id=" + moParrotId + "&father_id=" + faParrotId
				+ "&user_item_id=" + userItemId + "&slot_index=" + slotNum 
				+ "&name=" + name + "&gender=" + gender + "&size=" + scale + "&anim_quality=" + animQuality ;
		// -1 means no elixir; any other value adds elixir_id, e.g. 7 gives "&elixir_id=7".
		if (elixirId != -1) {
			strReq = strReq + "&elixir_id=" + elixirId;
		}
		// When a JSON array is supplied, the request becomes a POST: the array goes in the body as
		// "json" and the other fields stay in the URL. Without one, everything goes as a GET
		// query.
		if (jsonArray != null) {
			Map<String, String> map = new HashMap<String, String>();
			String json = jsonArray.toString();
			map.put("json", json);
			sendRequestAsync(BREED, strReq, map, lis, RequestObject.POST_METHOD);
		} else {
			sendRequestAsync(BREED, strReq, lis);
		}
	}
	
	/**
	 * Follows the same GET or POST choice as breedBirds, depending on whether jsonArray is null.
	 */
	public static void setCreaturesToBreed(String faParrotId, String moParrotId,
			String userItemId, String userParrotId, JSONArray jsonArray, API.RequestObserver lis) {
		String strReq = "mother_id=" + moParrotId + "&father_id=" + faParrotId
				+ "&user_item_id=" + userItemId + "&item_id=" + userParrotId;
		if (jsonArray != null) {
			Map<String, String> map = new HashMap<String, String>();
			String json = jsonArray.toString();
			map.put("json", json);
			sendRequestAsync(SET_CREATURES_TO_BREED, strReq, map, lis, RequestObject.POST_METHOD);
		} else {
			sendRequestAsync(SET_CREATURES_TO_BREED, strReq, lis);
		}
	}
	
	public static void getCrossBreededPets(API.RequestObserver lis) {
		// Null params makes the GET helper send only the owner, user and cage ids.
		sendRequestAsync(CROSS_BREEDED_PETS, null, lis);
	}

	/**
	 * Login and profile request: it reports the client's current currency and experience totals,
	 * along with screen size, language and device id. The server response is delivered to lis.
	 */
	public static void getUserInfoAsyncByUserId(String email, String taldetorId,
			String usocialinId, long coins, int feathers, long exp, long foods, long extraCur, int[] scale, String referrer, String apnId,
			API.RequestObserver lis, String language, boolean fromLogIn) {
		
        String rand = String.valueOf(MathUtils.random(1, 1000000)); 
        // Assigned before the URL is built, and possibly replaced by email below, so the signature
        // and every later request use the id chosen here.
        userId = taldetorId;
		String deviceId  = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getDeviceId(true);

		// scale is read as {height, width}. For example, {720, 1280} sends width=1280 and
		// height=720.
		String reqStr = "http://game-server.example/isogame/api.php?t=" + GET_USER_INFO + "&money=" + coins + "&exp=" + exp + "&feather=" +
		feathers + "&food=" + foods + "&extra_curerncy=" + extraCur 
		+ "&width=" + scale[1] + "&height=" + scale[0] + "&lang=" + language + "&armando=" + deviceId;
		if (referrer != null && !referrer.equals("")) {
			reqStr = reqStr + "&referrer=" + referrer;
		}

		// A non-null email takes priority: it becomes user_id and the static userId. Otherwise a
		// taldetorId that is neither null nor the literal text "null" is sent as taldetor_id.
		if (email != null) {
			reqStr = reqStr + "&user_id=" + email;
			userId = email;			
		} else if (taldetorId != null && !taldetorId.equals("null")) {
			reqStr = reqStr + "&taldetor_id=" + taldetorId;	
		}
		
		if (usocialinId != null && !usocialinId.equals("null")) {
			reqStr = reqStr + "&update_taldetor_id=" + usocialinId;	
		}
		
		if (fromLogIn) {
			reqStr = reqStr + "&update_user_id=1";
		}
		
		// Adds a fetch flag for unlocked goods and for roulette goods while PreferenceManager
		// reports that set as not yet synced.
		if (!PreferenceManager.$().isUnlockedGoodSynched()) {
			reqStr =  reqStr + "&get_unlocked_goods=1";
		}
		
		if (!PreferenceManager.$().isRouletteGoodsSynched()) {
			reqStr =  reqStr + "&get_roulette_goods=1";
		}
		
		if (!PreferenceManager.$().getGooglePlayerId().isEmpty()){
			reqStr =  reqStr  + "&google_player_id=" + PreferenceManager.$().getGooglePlayerId();  
		}
		
		// The player name is URL-encoded, but the player id above is appended as is.
		if (!PreferenceManager.$().getGooglePlayerName().isEmpty()){
			try {
				reqStr =  reqStr  + "&google_player_name=" + URLEncoder.encode(PreferenceManager.$().getGooglePlayerName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (!utmSource.equals("")) {
			reqStr = reqStr + "&utm_source=" + utmSource;
		}
		
		if (!utmMedium.equals("")) {
			reqStr = reqStr + "&utm_medium=" + utmMedium;
		}
		
		if (!utmContent.equals("")) {
			reqStr = reqStr + "&utm_content=" + utmContent;
		}
		
		// apnId must be non-null; an empty string leaves the token parameter out.
		if(!apnId.isEmpty() )
		{
			reqStr =  reqStr  + "&apn_device_token=" + apnId;  
		}
		
		sendRequestToUrlAsync(reqStr, GET_USER_INFO, false, lis, rand);
	}

	/**
	 * The parameters shadow the static fields of the same names, and the statics are not changed.
	 * user_id comes from UserDataManager's user data here, not from the static userId.
	 */
	public static void getCageInfo(String cageOwnerId, String syncUserCageId, API.RequestObserver lis) {
		String reqStr = "&cage_owner_id=" + cageOwnerId + "&user_id=" + UserDataManager.$().userData.id;
		if (syncUserCageId != null) {
			reqStr += "&sync_user_cage_id=" + syncUserCageId;
		}
        String reqBase = "http://game-server.example/isogame/api.php?t=" + GET_CAGE_INFO + reqStr;
        String rand = String.valueOf(MathUtils.random(1, 1000000)); 
        sendRequestToUrlAsync(reqBase, GET_CAGE_INFO, false, lis, rand);
	}

	/**
	 * email and themes must be non-null, or URLEncoder throws. UTF-8 is always supported by Java,
	 * so the catch branch is not expected to run.
	 */
	public static void restoreUserData(String gameId, String email, String themes, API.RequestObserver lis) {
		String strEmail = "";
		String strThemes = "";
		try {
			strEmail = URLEncoder.encode(email, "UTF-8");
			strThemes = URLEncoder.encode(themes, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			strEmail = "";
		}
        String strReq = "new_taldetor_id=" + gameId + "&name=" + strEmail +
        	"&theme_ids=" + strThemes;
        sendRequestAsync(RESTORE_USER_DATA, strReq, lis);
	}
	
	/**
	 * Both ids go into the query unencoded, together with the device id.
	 */
	public static void replaceRemove(String userEmail, String newUserEmail, API.RequestObserver lis) {
        String deviceId  = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getDeviceId(true);
        sendRequestAsync(REPLACE_REMOVE, "replace_id=" + userEmail +
            "&new_id=" + newUserEmail + "&armando=" + deviceId, lis);
	}

	/**
	 * name and email are URL-encoded; uid is sent as given.
	 */
	public static void connectToFb(String uid, String name, String email, API.RequestObserver lis) {
		String strName = "";
		String strEmail = "";
		try {
			strName = URLEncoder.encode(name, "UTF-8");
			strEmail = URLEncoder.encode(email, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			strName = "";
		}
        sendRequestAsync(CONNECT_FB, "fbId=" + uid + "&fbName=" + strName + "&email=" + strEmail, lis);
	}

	public static void disconnectFb(String uid, API.RequestObserver lis) {
        sendRequestAsync(DISCONNECT_FB, "fbId=" + uid, lis);
	}
	
	/**
	 * gender is sent as the given integer.
	 */
	public static void connectGooglePlus(String uid, String name, int gender, API.RequestObserver lis) {
		String strName = "";
		try {
			strName = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
        sendRequestAsync(CONNECT_GOOGLE_PLUS, "google_player_id=" + uid + "&display_name=" + strName +
        		"&gender=" + gender, lis);
	}
	
	public static void updateGooglePlusOrFbMap(String type, String id, API.RequestObserver lis) {
        sendRequestAsync(UPDATE_GOOGLE_PLUS_OR_FB_MAP, "google_plus_or_fb_id=" + type +
            "&connect_param=" + id, lis);
	}
	
	public static void getUniqueCreaturesForAllWorlds(API.RequestObserver lis) {
        sendRequestAsync(GET_UNIQUE_CREATURES, "", lis);
	}

	/**
	 * The search text is URL-encoded, so spaces and symbols in a name survive the query string.
	 */
	public static void  searchNeighborByName( String name ,API.RequestObserver lis)
	{
		String encodeName = "";
		try {
			encodeName = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		
		sendRequestAsync(SEARCH_NEIGHBOR_BY_NAME, "search_text="+encodeName ,lis);
	}
	
	public static void addNeighbor( String neighbor_user_id, API.RequestObserver lis) 
	{
		sendRequestAsync(ADD_NEIGHBOR, "neighbor_id="+neighbor_user_id , lis);
	}
	
	public static void removeNeighbor( String neighbor_user_id, API.RequestObserver lis) 
	{
		sendRequestAsync(REMOVE_NEIGHBOR, "neighbor_id="+neighbor_user_id , lis);
	}
	
	public static void renameUser(String updateName, API.RequestObserver lis) {
		String strName = "";
		try {
			strName = URLEncoder.encode(updateName, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		sendRequestAsync(RENAME_USER, "update_name=" + strName, lis);
	}
	
	public static void getRandomUsers( API.RequestObserver lis) 
	{
		sendRequestAsync(GET_RANDOM_USERS, "" , lis);
	}
	
	/**
	 * Like the other null-params calls, this sends only the command and the shared identity
	 * fields.
	 */
	public static void getClanDataAsync(API.RequestObserver lis) {	
		sendRequestAsync(GET_CLAN_DATA,null,  lis);
		
	}
	
	public static void getTopClansAsync(API.RequestObserver lis) {
		sendRequestAsync(GET_TOP_CLANS,null, lis);
	}
	
	public static void searchClansByName( String name ,API.RequestObserver lis)
	{
		String encodeName = "";
		try {
			encodeName = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		sendRequestAsync(SEARCH_CLANS_BY_NAME, "search_text="+encodeName ,lis);
	}
	
	/**
	 * Sent as a POST body. The icon gets a "flag-" prefix, e.g. symbolName "lion" is stored as
	 * "flag-lion". The owner comes from UserDataManager's user data.
	 */
	public static void addClanData(String clanName, String symbolName, String description, String typeID,
			String requiedLevel, API.RequestObserver lis){
		 Map<String, String> paramsMap = new HashMap<String, String>();
		  paramsMap.put("name",clanName);
		  paramsMap.put("icon","flag-" +symbolName);
		  paramsMap.put("description",description);
		  paramsMap.put("clan_type_id",typeID);
		  paramsMap.put("required_rating",requiedLevel);
		  paramsMap.put("owner_id",UserDataManager.$().userData.id);
		 sendRequestAsync(ADD_CLAN, paramsMap, lis, RequestObject.POST_METHOD);
	}
	
	/**
	 * Unlike addClanData, the icon value is sent exactly as passed, with no prefix added.
	 */
	public static void editClanData(String clanID, String clanSymbolName, String description, String typeID,
									  String requiedLevel, API.RequestObserver lis){
			 Map<String, String> paramsMap = new HashMap<String, String>();
			  paramsMap.put("clan_id",clanID);
			  paramsMap.put("icon",clanSymbolName);
			  paramsMap.put("description",description);
			  paramsMap.put("clan_type_id",typeID);
			  paramsMap.put("required_rating",requiedLevel);
			  paramsMap.put("owner_id",UserDataManager.$().userData.id);
			 sendRequestAsync(EDIT_CLAN, paramsMap, lis, RequestObject.POST_METHOD);
		}
	
	/**
	 * The helper adds user_id from the static userId; the level is sent as user_rating.
	 */
	public static void joinClan(String clanID, String userId, String userName, String getAllClanData,
										  int userLevel, API.RequestObserver lis) {	
				 Map<String, String> paramsMap = new HashMap<String, String>();
				  paramsMap.put("clan_id",clanID);
				  paramsMap.put("user_name",userName);
				  paramsMap.put("get_all_clan_data",getAllClanData);
				  paramsMap.put("user_rating", String.valueOf(userLevel));
				 sendRequestAsync(JOIN_CLAN, paramsMap, lis, RequestObject.POST_METHOD);
				
			}
	
	public static void leaveClan(String clanID, String userId, String userName, String senderRole,
				  API.RequestObserver lis){
		 Map<String, String> paramsMap = new HashMap<String, String>();
		  paramsMap.put("clan_id",clanID);
		  paramsMap.put("sender_role",senderRole);
		  paramsMap.put("user_name",userName);
		  sendRequestAsync(LEAVE_CLAN, paramsMap, lis, RequestObject.POST_METHOD);
		}

	/**
	 * All fields travel in the POST body; the helper then adds the shared user and cage ids.
	 */
	public static void setRoleInClan(String ownerUserId, String choosenUserId,
			String ownerUserName, String choosenUserName, String role,
			String messageType, String clanId, String senderRole, String lastTimeStamp, API.RequestObserver lis) {
			   HashMap<String, String> paramsMap = new HashMap<String, String>();
			  paramsMap.put("owner_user_id", ownerUserId);
			  paramsMap.put("choosen_user_id", choosenUserId);
			  paramsMap.put("owner_user_name", ownerUserName);
			  paramsMap.put("choosen_user_name", choosenUserName);
			  paramsMap.put("role", role);
			  paramsMap.put("message_type", messageType);
			  paramsMap.put("clan_id", clanId);
			  paramsMap.put("sender_role", senderRole);
			  paramsMap.put("last_timestamp", lastTimeStamp);
			  sendRequestAsync(SET_ROLE_IN_CLAN, paramsMap, lis, RequestObject.POST_METHOD);
		
	}
	/**
	 * receiverid, type, extra and actions are put into the body without changes.
	 */
	public static void sendInboxMessage( String receiverid, String sendername, String type, String extra, String actions, API.RequestObserver lis)
	{
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("receiver_id", receiverid);
		paramsMap.put("sender_name", sendername);
		paramsMap.put("type",type);
		paramsMap.put("extra", extra);
		paramsMap.put("actions", actions);
		
		sendRequestAsync(SEND_INBOX_MESSAGE, paramsMap, lis, RequestObject.POST_METHOD);
	}
	
	public static void deleteInboxMessage( String message_id, API.RequestObserver lis)
	{
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("message_id", message_id);
		
		sendRequestAsync(DELETE_INBOX_MESSAGE, paramsMap, lis, RequestObject.POST_METHOD);
	}
	
	public static void getUserCreatureCount( API.RequestObserver lis)
	{
		sendRequestAsync(GET_USER_CREATURE_COUNT, "" , lis);
	}
	
	/**
	 * Reports the pending coin and feather amounts from ActionManager with the purchase.
	 */
	public static void buyItemAsync(String itemId, String itemPos, boolean isFree, String scale, API.RequestObserver lis) {
		sendRequestAsync(BUY_ITEM, "item_id=" + itemId + "&position=" +
				itemPos + "&sending_mon=" + ActionManager.$().sendingMoney +
				"&sending_fet=" + ActionManager.$().sendingFeather + "&free=" +
				(isFree ? 1 : 0)+"&size=" + scale, lis);
		// Zeroed only after the values are copied into the queued request, so each pending amount
		// goes to the server once.
		ActionManager.$().sendingMoney = 0;
		ActionManager.$().sendingFeather = 0;
	}
	
	/**
	 * hatch is sent as 1 or 0. Adding a JSON array turns the request into a POST, as in
	 * breedBirds.
	 */
	public static void changeCreatureHabitat(String creatureId, String uCreatureId,
			String uHabitatId, String HabitatId, boolean hatch, JSONArray jsonArray, API.RequestObserver lis) {
		String strReq = "parrot_id=" + creatureId + "&user_parrot_id=" + uCreatureId
				+ "&user_item_id=" + uHabitatId + "&item_id=" + HabitatId + 
				"&hatch=" + (hatch ? 1 : 0);
		if (jsonArray != null) {
			Map<String, String> map = new HashMap<String, String>();
			String json = jsonArray.toString();
			map.put("json", json);
			sendRequestAsync(CHANGE_CREATURE_HABITAT, strReq, map, lis, RequestObject.POST_METHOD);
		} else {
			sendRequestAsync(CHANGE_CREATURE_HABITAT, strReq, lis);
		}
	}
	
	public static void changeUserItemState(String uHabitatId, int state, API.RequestObserver lis) {
		sendRequestAsync(CHANGE_USER_ITEM_STATE, "user_item_id=" + uHabitatId + "&state=" + state, lis);
	}
	
	public static void upgradeUserItem(String uHabitatId, API.RequestObserver lis) {
		sendRequestAsync(UPGRADE_USER_ITEM, "user_item_id=" + uHabitatId , lis);
	}
	
	/**
	 * Sends the feather cost as featherToSpend; breedSpeedUp, foodHarvestSpeedUp and
	 * eggHatchSpeedUp use the same pattern for their own target ids.
	 */
	public static void itemBuildSpeedUp(String userItemId, int feather, API.RequestObserver lis) {
		sendRequestAsync(ITEM_BUILD_SPEED, "user_item_id=" + userItemId + "&featherToSpend=" + feather, lis);
	}
	
	public static void addUserItemBoostedTime(String userItemId, int time, String boostType, API.RequestObserver lis) {
		sendRequestAsync(ADD_USER_ITEM_BOOSTED_TIME, "user_item_id=" + userItemId + "&boosted_time=" + time + "&boost_type=" + boostType, lis);
	}
	
	public static void resetUserItemBoostedTime(String userItemId, String boostType, API.RequestObserver lis) {
		sendRequestAsync(RESET_USER_ITEM_BOOSTED_TIME, "user_item_id=" + userItemId + "&boost_type=" + boostType, lis);
	}
	
	public static void breedSpeedUp(int userItemId, int feather, API.RequestObserver lis) {
		sendRequestAsync(BREED_SPEED_UP, "user_item_id=" + userItemId + "&featherToSpend=" + feather, lis);
	}
	
	public static void addBreedBoostedTime(int userItemId, int time, API.RequestObserver lis) {
		sendRequestAsync(ADD_BREED_BOOSTED_TIME, "user_item_id=" + userItemId + "&boosted_time=" + time, lis);
	}
	
	public static void foodHarvestSpeedUp(String userItemId, int feather, API.RequestObserver lis) {
		sendRequestAsync(FOOD_HARVEST_SPEED_UP, "user_item_id=" + userItemId + "&featherToSpend=" + feather, lis);
	}
	
	public static void setFarmContract(String userItemId, int contractId,  API.RequestObserver lis) {
		sendRequestAsync(SET_FARM_CONTRACT, "user_item_id=" + userItemId + "&farm_contract_id=" + contractId, lis);
	}
	
	public static void eggHatchSpeedUp(String uBirdId, int feather, API.RequestObserver lis) {
		sendRequestAsync(EGG_HATCH_SPEED_UP, "user_parrot_id=" + uBirdId + "&featherToSpend=" + feather, lis);
	}
	
	public static void addEggHatchBoostedTime(String uBirdId, int time, API.RequestObserver lis) {
		sendRequestAsync(ADD_EGG_HATCH_BOOSTED_TIME, "user_parrot_id=" + uBirdId + "&boosted_time=" + time, lis);
	}
	
	public static void getItemResAsync(String itemId, String scale, API.RequestObserver lis) {
		sendRequestAsync(GET_ITEM_RESOURCES, "item_id=" + itemId + "&size=" + scale, lis);
	}
	
	public static void setOfferEndDate( int userOfferId, API.RequestObserver lis)
	{
		sendRequestAsync(SET_OFFER_END_DATE, "user_offer_id=" + userOfferId, lis);
	}
	
	/**
	 * A null json or parrots value is left out of the body rather than being sent empty.
	 */
	public static void setItemsPosition(String json, String parrots, API.RequestObserver lis) {
		 HashMap<String, String> params = new HashMap<String, String>();
		if (json != null)
		{
			params.put("json", json);
		}
		if (parrots != null )
		{
			params.put("parrots", parrots );
		}
		
		sendRequestAsync(SET_ITEMS_POSITION, params, lis,RequestObject.POST_METHOD );
	}
	
	/**
	 * Builds its own POST with cage_owner_id and user_id both taken from the static userId and the
	 * given cage id, instead of using the shared helper.
	 */
	public static void setItemsPosition(String userCageId, String json, String parrots, API.RequestObserver lis) {
		 HashMap<String, String> params = new HashMap<String, String>();
			params.put("cage_owner_id", userId);
			params.put("user_id", userId);
			params.put("sync_user_cage_id",userCageId);
		if (json != null)
		{
			params.put("json", json);
		}
		if (parrots != null )
		{
			params.put("parrots", parrots );
		}
		 String rand = String.valueOf(MathUtils.random(1, 1000000)); 
        String reqBase = "http://game-server.example/isogame/api.php?t=" + SET_ITEMS_POSITION;

		// convertHttpParameters turns the map into the key=value&... body string sent with the
		// POST.
		sendRequestToUrlAsync(reqBase, SET_ITEMS_POSITION, HttpParametersUtils.convertHttpParameters(params), lis, RequestObject.POST_METHOD, rand);
	}
	
	
	/**
	 * Encodes the message text before it goes into the body map; the other fields are put in
	 * unchanged.
	 */
	public static void sendChatMessage(String message_type, String message, String user_token, String user_name ,String owner_id,String sender_role  , String last_timestamp,API.RequestObserver lis) {
		
		 HashMap<String, String> params = new HashMap<String, String>();
		 
		 String encodeMessage = "";

		try {
			encodeMessage = URLEncoder.encode(message, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		 
		  params.put("message",encodeMessage);
		  params.put("message_type",message_type);
		  // The user_token argument is sent under the clan_id key.
		  params.put("clan_id",user_token);
		  params.put("name",user_name);
		  params.put("owner_id",owner_id);
		  params.put("sender_role", sender_role);
		  params.put("last_timestamp", last_timestamp);
	
		sendRequestAsync(SEND_MESSAGE, params, lis,RequestObject.POST_METHOD );
	}
	
	/**
	 * Polls for clan messages newer than last_timestamp; owner_id comes from UserDataManager's
	 * user data.
	 */
	public static void pullMessage(String last_timestamp, String user_clan_id, API.RequestObserver lis) {
		
		 HashMap<String, String> params = new HashMap<String, String>();
		  params.put("timestamp",last_timestamp);
		  params.put("clan_id",user_clan_id);
		  params.put("owner_id",UserDataManager.$().userData.id);
		  sendRequestAsync(PULL_MESSAGE, params, lis,RequestObject.POST_METHOD );
	}
	
	public static void buyStickerPack( String pack_id, API.RequestObserver lis)
	{
		 HashMap<String, String> params = new HashMap<String, String>();
		  params.put("pack_id", pack_id );
		  sendRequestAsync(BUY_STICKER_PACK, params, lis,RequestObject.POST_METHOD );
	}
	
	public static void syncCageData(String syncDataJson, API.RequestObserver lis) {
		    HashMap<String, String> params = new HashMap<String, String>();
			params.put("sync_data", syncDataJson);
		    sendRequestAsync(SYNC_CAGE_DATA, params, lis,RequestObject.POST_METHOD );
	}

	/**
	 * syncDataJson must be non-null; an empty string leaves sync_data out.
	 */
	public static void syncCageData(String syncDataJson, long sendingMoney, long sendingExp, int sendingFeather,
									  long sendingfood, long sendingExtraCurrency,int buyFeatherForCoins, int buyFeatherForFood,
									  int buyFeatherForExtraCurrency, JSONArray expiredGifts,API.RequestObserver lis) {
		
		    HashMap<String, String> params = new HashMap<String, String>();
		    
		    if(!syncDataJson.equals(""))
			    params.put("sync_data", syncDataJson);
			// A null or empty expiredGifts array is left out; otherwise it is sent as JSON text.
			if(expiredGifts != null) {
				if (expiredGifts.length() > 0) {
					params.put("expired_gifts", expiredGifts.toString());
				}
			}
		    
		    // Each zero amount is left out, so only actual changes are sent. For example, money 0
		    // and feather 5 send only sending_feather=5.
		    if(sendingMoney != 0) 
		    	params.put("sending_money", String.valueOf(sendingMoney));
		    
		    if(sendingExp !=  0) 
		    	params.put("sending_exp", String.valueOf(sendingExp));
		    
		    if(sendingFeather !=  0)  
		    	params.put("sending_feather", String.valueOf(sendingFeather));
		    
		    if(sendingfood != 0) 
		    	params.put("sending_food", String.valueOf(sendingfood));
		    
		    if(sendingExtraCurrency != 0) 
		    	params.put("sending_extra_currency",String.valueOf(sendingExtraCurrency));
		    
		    if(buyFeatherForCoins != 0 )
		    	params.put("buy_coin_feather",String.valueOf(buyFeatherForCoins));
		    if(buyFeatherForFood != 0 )
		    	params.put("buy_food_feather",String.valueOf(buyFeatherForFood));
		    if(buyFeatherForExtraCurrency != 0)
		    	params.put("fill_extracurrency_feather",String.valueOf(buyFeatherForExtraCurrency));
		    
		    sendRequestAsync(SYNC_CAGE_DATA, params, lis,RequestObject.POST_METHOD );
	}

	
	/**
	 * Sends a GET, or a POST with the array as "json", depending on whether jsonArray is null.
	 */
	public static void sellBird(String userBirdId, JSONArray jsonArray, API.RequestObserver lis) {
		if (jsonArray != null) {
			Map<String, String> map = new HashMap<String, String>();
			String json = jsonArray.toString();
			map.put("json", json);
			sendRequestAsync(SELL_BIRD, "user_parrot_id=" + userBirdId, map, lis, RequestObject.POST_METHOD);
		} else {
			sendRequestAsync(SELL_BIRD, "user_parrot_id=" + userBirdId, lis);
		}
	}
	
	/**
	 * The argument names do not match the keys: userCageId is sent as "id" and id is sent as
	 * "inventory_cage_id".
	 */
	public static void setInventoryFlag(String type, String userCageId, int value, String id, String userItemId, API.RequestObserver lis) {
		String strReq = "type=" + type + "&id=" + userCageId + 
		"&flag_value=" + value + "&inventory_cage_id=" + id + "&user_item_id=" + userItemId;
		sendRequestAsync(SET_INVENTORY_FLAG, strReq, lis);
	}
	
	public static void claimDailyPrize(API.RequestObserver lis) {
		sendRequestAsync(CLAIM_REWARD, "", lis);
	}
	public static void setBirdName(String userId, String name, API.RequestObserver lis) {
	
		String strName = "";
		try {
			strName = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		sendRequestAsync(SET_BIRD_NAME, "user_parrot_id=" + userId + "&name=" + strName, lis);
	}
	
	public static void setCardOpened(int cardId, int roomId, API.RequestObserver lis) {
		sendRequestAsync(SET_EXTRA_CARD_FLAG, "card_id=" + cardId + "&room_id=" + roomId, lis);
	}
	
	
	public static void getExtraRooms(String scale, String animQuality, API.RequestObserver lis) {
		sendRequestAsync(GET_EXTRA_ROOMS, "anim_quality=" + animQuality+ "&size=" + scale, lis);
	}
	
	/**
	 * isFree becomes free=1 or free=0.
	 */
	public static void openGift(String giftId, String goodId, String type, 
			String pos, boolean isFree, String scale, String animQuality, int skip_waiting, API.RequestObserver lis) {
        String requestString = "gift_id=" + giftId + "&good_id=" + goodId + "&type=" +
        	type + "&anim_quality=" + animQuality + "&position=" + pos + "&free=" + (isFree ? 1 : 0) + "&size=" + scale;
        // Only the value 1 adds claim_early=1; any other value leaves the gift waiting.
        if (skip_waiting == 1) {
        	requestString += "&claim_early=1";
        }
		sendRequestAsync(OPEN_GIFT, requestString, lis);
	}

	/**
	 * message must be non-null. It is trimmed before encoding, so "  hi " is sent as "hi".
	 */
	public static void addGiftForFriend(int goodId, String goodType, String receiverId, String itemId, String message, API.RequestObserver lis) {
		String requestString = null;
		String messageEncoded = "";
		try {
			messageEncoded = URLEncoder.encode(message.trim(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		requestString = "good_id=" + goodId + "&good_type=" +
				goodType + "&receiver_id=" + receiverId + "&referenced_item_id="+itemId+ "&message=" +  messageEncoded;
		sendRequestAsync(ADD_GIFT_FOR_FRIEND, requestString, lis);
	}

	/**
	 * Reports a completed store purchase; the token is sent as txnid.
	 */
	public static void googleCheckoutCallback(String token, String goodType, String goodSku, long purchaseTime, int userLevel,
										API.RequestObserver lis) {
		String requestString = "txnid=" + token + "&good_type=" + goodType +
				"&good_sku=" + goodSku + "&purchase_time=" + purchaseTime + "&user_level=" + userLevel;
		sendRequestAsync(GOOGLE_CHECKOUT_CALLBACK, requestString, lis);
	}
	
	public static void amazonInappPurchaseCallback(String request_id, String token, String userId, String goodType, String goodSku,
										API.RequestObserver lis) {
		String requestString = "request_id=" + request_id + "&good_type=" + goodType + "&good_sku=" + goodSku + "&amazon_user_id=" + userId +
				"&token=" + token;
		sendRequestAsync(AMAZON_INAPP_PURCHASE, requestString, lis);
	}
	
	/**
	 * isCanceled becomes is_canceled=1 or is_canceled=0.
	 */
	public static void amazonInappShoppingPurchaseCallback(String request_id, String token, String userId, String productId, String receiptId,
			boolean isCanceled, API.RequestObserver lis) {
		
		String requestString = "request_id=" + request_id + "&product_id=" + productId + "&receipt_id=" + receiptId +
				"&amazon_user_id=" + userId + "&is_canceled=" + (isCanceled ? 1 : 0) + "&token=" + token;
		sendRequestAsync(AMAZON_INAPPSHOPPING_PURCHASE, requestString, lis);
	}
	
	/**
	 * Encodes the purchase payload and signature for the query string.
	 */
	public static void addPaymentTransaction(String transactionId, String goodType, String goodSku, long purchaseTime, int userLevel,
			String market, String purchaseData, String signature, API.RequestObserver lis) {
		String purchaseDataEnc = "";
		String signatureEnc = "";
		try {
			purchaseDataEnc = URLEncoder.encode(purchaseData, "UTF-8");
			signatureEnc = URLEncoder.encode(signature, "UTF-8");
		} catch (Exception e) {
			// Any failure resets the payload to "", and the signature stays "" if it was not yet
			// encoded. For example, a null purchaseData sends both fields empty, and a null
			// signature also blanks the already encoded payload.
			purchaseDataEnc = "";
		}
		String requestString = "transaction_id=" + transactionId + "&good_type=" + goodType +
				"&good_sku=" + goodSku + "&transaction_time=" + purchaseTime + "&user_level=" + userLevel +
				"&market=" + market + "&purchase_data=" + purchaseDataEnc + "&purchase_signature=" + signatureEnc;
		sendRequestAsync(ADD_PAYMENT_TRANSACTION, requestString, lis);
	}
	
	public static void offerPurchase(String token, int offerId, String goodSku, String amazonToken, String amazonUserId,
			String purchaseData, String signature, API.RequestObserver lis) {
		
		String purchaseDataEnc = "";
		String signatureEnc = "";
		try {
			purchaseDataEnc = URLEncoder.encode(purchaseData, "UTF-8");
			signatureEnc = URLEncoder.encode(signature, "UTF-8");
		} catch (Exception e) {
			purchaseDataEnc = "";
		}
		// market is fixed at 2 here, while addPaymentTransaction takes it as an argument.
		String requestString = "transaction_id=" + token + "&offer_id=" + offerId + "&sku=" + goodSku 
				+ "&market=2&amazon_token=" + amazonToken + "&amazon_user_id=" + amazonUserId + "&purchase_data=" + purchaseDataEnc + 
				"&purchase_signature=" + signatureEnc;
		
		sendRequestAsync(OFFER_PURCHASE, requestString, lis);
	}
	
	public static void buyCreatureAsync(String email, String uParrotId, String uItemId, String name, int gender, int stage, JSONArray jsonArray,
			String scale, String animQuality,int sendToInventory, String worldType,API.RequestObserver lis) {
		// stage maps 3 to adult, 1 to egg and 2 to teenage. Any other value leaves stageName null,
		// which concatenates as "&stage=null".
		String stageName = null;
		// stage: 3 adult, 1 egg, 2 teenage
		if (stage == 3) {
			stageName = "adult";
		} else if (stage == 1) {
			stageName = "egg";			
		} else if (stage == 2) {
			stageName = "teenage";
		}
		String nameEncoded = "";
		try {
			nameEncoded = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		String requestString = "user_id=" + email + "&parrot_id=" + uParrotId +
				"&name=" + nameEncoded + "&gender=" + gender + "&stage=" + 
				stageName + "&size=" + scale + "&anim_quality=" + animQuality + "&user_item_id=" + uItemId
				+ "&sending_mon=" + ActionManager.$().sendingMoney + 
				"&sending_fet=" + ActionManager.$().sendingFeather+ "&inventory=" + sendToInventory+
				"&world_type=" +worldType;
		if (jsonArray != null) {
			Map<String, String> map = new HashMap<String, String>();
			String json = jsonArray.toString();
			map.put("json", json);
			sendRequestAsync(BUY_CREATURE, requestString, map, lis, RequestObject.POST_METHOD);
		} else {
			sendRequestAsync(BUY_CREATURE, requestString, lis);
		}
		// Pending coin and feather amounts are cleared after they are queued, as in buyItemAsync.
		ActionManager.$().sendingMoney = 0;
		ActionManager.$().sendingFeather = 0;
	}
	
	public static void setFirstTime(API.RequestObserver lis) {
        sendRequestAsync(SET_FIRST_TIME, "", lis);
	}
	
	public static void getShopItems(API.RequestObserver lis) {
		sendRequestAsync(GET_SHOP_ITEMS, "", lis);
	}

	public static void sendSnapShot(String message, API.RequestObserver lis) {
		sendRequestAsync(SAVE_IMAGE, "image=" + message, lis);
	}
	
	public static void sendAlbum(String message, String tags, String desc, API.RequestObserver lis) {
		sendRequestAsync(SAVE_PHOTO_TO_FB, "image=" + message + "&tags=" + tags + "&desc=" + desc, lis);
	}

	public static void expandCage(String email, API.RequestObserver lis) {
        sendRequestAsync(EXPAND_CAGE, "user_cage_id=" + email, lis);
	}

	public static void acceptGift(String uGiftId, String uCageId, String pos, API.RequestObserver lis) {
        sendRequestAsync(ACCEPT_GIFT_FROM_GAME, "user_gift_id=" + uGiftId +
                "&user_cage_id=" + uCageId + "&position=" + pos, lis);
	}

	public static void setTheme(String theme, API.RequestObserver lis) {
		sendRequestAsync(SET_THEME, "theme_id=" + theme, lis);
	}
	
	/**
	 * This overload also sends the asset size; the two-argument overload below omits it.
	 */
	public static void buyTheme(String skuId, String skuType, String scale, API.RequestObserver lis) {
		sendRequestAsync(BUY_THEME, "item_type=" + skuType + "&item_id=" +
				skuId + "&size=" + scale, lis);
	}
	
	public static void buyTheme(String skuId, String skuType, API.RequestObserver lis) {
		sendRequestAsync(BUY_THEME, "item_type=" + skuType + "&item_id=" + skuId, lis);
	}

	/**
	 * The two addCage overloads send different keys: an int sends cage_index, and a String sends
	 * world_type.
	 */
	public static void addCage(int pos, API.RequestObserver lis) {
        sendRequestAsync(ADD_CAGE, "cage_index=" + pos, lis);
	}
	public static void addCage(String worldType, API.RequestObserver lis) {
        sendRequestAsync(ADD_CAGE, "world_type=" + worldType, lis);
	}

	public static void changeParrotCage(String uBirdId, String currentUserCageId, API.RequestObserver lis) {
        sendRequestAsync(CHANGE_PARROT_CAGE, "user_parrot_id=" + uBirdId +
				"&user_cage_id=" + currentUserCageId, lis);
	}

	public static void changeItemCage(String uItemId, String currentUserCageId, API.RequestObserver lis) {
        sendRequestAsync(CHANGE_ITEM_CAGE, "user_item_id=" + uItemId +
				"&user_cage_id=" + currentUserCageId, lis);
	}

	public static void setCageName(String uCageId, String name, API.RequestObserver lis) {
		String strName = "";
		try {
			strName = URLEncoder.encode(name, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
       
        sendRequestAsync(SET_CAGE_NAME, "user_cage_id=" + uCageId +
				"&name=" + strName, lis);
	}
		
	public static void friendHelpout(String friend_id, API.RequestObserver lis) {
        sendRequestAsync(FRIEND_HELPOUT, "friend_id=" + friend_id, lis);
	}

	public static void excludDialog(String publishType, API.RequestObserver lis) {
        sendRequestAsync(PUBLISH_HELPER, "publishType=" + publishType+"&cancel=1", lis);
	}

	public static void sendAdoptParrot(String uBirdId, API.RequestObserver lis) {
        sendRequestAsync(PUT_BIRD_FOR_ADOPTION, "friend_id=" + uBirdId , lis);
	}

	public static void changeItemState( String user_item_id, API.RequestObserver lis) {
		sendRequestAsync(CHANGE_ITEM_STATE, "id=" + user_item_id , lis);
	}
	
	public static void buyItemFB( String order_id, API.RequestObserver lis) {
		sendRequestAsync(BUY_ITEM_FB, "order_id=" + order_id , lis);
	}
	
	public static void sellItem( String user_item_id, API.RequestObserver lis) {
		sendRequestAsync(SELL_ITEM, "user_item_id=" + user_item_id , lis);
	}
	
	public static void setOpenChest(String user_cage_id, API.RequestObserver lis) {
		sendRequestAsync(SET_OPEN_CHEST, "user_cage_id=" + user_cage_id , lis);
	}
	
	public static void setAdRewardRecieved(int ad_id, String rewardtType, int rewardValue, API.RequestObserver lis) {
		sendRequestAsync(SET_AD_REWARD_RECEIVED, "ad_id=" + ad_id + "&reward_type="+ rewardtType
				+ "&reward_value="+rewardValue
				, lis);
	}
	
	public static void saveRacingStats(int level, int racingPrize, int place, String rewardType, int rewardValue, RequestObserver lis) {
		sendRequestAsync(SAVE_RACING_STATS, "level="+ level +
				"&racing_price="+ racingPrize +
				"&user_place="+ place +
				"&reward_type="+ rewardType+
				"&reward_value=" + rewardValue, lis);
	}
	
	public static void setEnergyStats( String str,API.RequestObserver lis) {
		sendRequestAsync(SET_ENERGY, "data=" + str , lis);
	}
	
	public static void buyEnergy(API.RequestObserver lis) {
		sendRequestAsync(BUY_ENERGY,  "", lis);
	}
	
	public static void updateEvents(API.RequestObserver lis) {
		sendRequestAsync(UPDATE_EVENTS, "",lis);
	}
	
	public static void unlockDove( int g, String birdName, int type, API.RequestObserver lis) {
		sendRequestAsync(UNLOCK_DOVE, "g=" + g + "&birdName=" + birdName + "&type=" + type, lis);
	}
	
	public static void unlockKakapo(String order_id, API.RequestObserver lis) {
		sendRequestAsync(DONATE_KAKAPO, "order_id=" + order_id, lis);
	}

	/**
	 * The whole payload is URL-encoded into one sync value, so its own & and = characters do not
	 * split the query.
	 */
	public static void sync(String requestString, API.RequestObserver lis) {
		String requestStringEncoded = "";
		try {
			requestStringEncoded = URLEncoder.encode(requestString, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		String reqStr = "sync=" + requestStringEncoded;
		sendRequestAsync(SYNC, reqStr, lis);
	}
	
	/**
	 * Pushes pending resource deltas and changed entities for the current cage as one POST.
	 * sentParrots and sentMapItems must be non-null; empty strings leave them out.
	 */
	public static void syncCage(String userCageId, int mon, int exp, int fet,
			int food, JSONArray sentItems, String sentParrots, String sentMapItems, JSONArray deleteGifts, API.RequestObserver lis) {
		
		HashMap<String, String> params = new HashMap<String, String>();

	    if(mon != 0) 
	    	params.put("sending_money", String.valueOf(mon));
	    
	    if(exp !=  0) 
	    	params.put("sending_exp", String.valueOf(exp));
	    
	    if(fet !=  0)  
	    	params.put("sending_feather", String.valueOf(fet));
	    
	    if(food != 0) 
	    	params.put("sending_food", String.valueOf(food));
	    
	    if (sentItems != null && sentItems.length() > 0) {
	    	params.put("items", sentItems.toString());
	    }
	    
	    if (!sentParrots.equals("")) {
	    	params.put("parrots", sentParrots);
	    }
	    
	    if (!sentMapItems.equals("")) {
	    	params.put("sync_items", sentMapItems);
	    }
	    
	    if (deleteGifts != null && deleteGifts.length() > 0) {
	    	params.put("expired_gifts", deleteGifts.toString());
	    }
		
	    // Reads the running instant-grow count from the GameStage instance and sends it only when
	    // positive.
	    if (GameStage.roInstance.instantGrowCount > 0) {
	    	params.put("instantGrow", String.valueOf(GameStage.roInstance.instantGrowCount));
	    }

	    // Always sent, even when no other field is present.
	    params.put("user_current_cage_id",userCageId);
	    sendRequestAsync(SYNC_CAGE, params, lis,RequestObject.POST_METHOD );
		
	}

	public static void sendUserInfo(int age, int gender, API.RequestObserver lis) {
        sendRequestAsync(ADD_USER_INFO, "user_age=" + age + "&user_gender=" + gender, lis);
	}
	
	/**
	 * Requests the ad list from a separate ads host with market, app id, screen size from
	 * Global.SIZE and device details.
	 */
	public static void getAllAds(API.RequestObserver lis) {
		String mark = "2";
		String app = LanguagesManager.getInstance().getString("si_app_uid");

		String deviceId  = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getDeviceId(true);
		String deviceModel  = URLEncoder.encode(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getDeviceName());
		
		String strReq = "market=" + mark + "&app=" + app
				+ "&video_ads=1" + "&screen_width=" + Global.SIZE[1]
				+ "&screen_height=" + Global.SIZE[0]
				+ "&dev_id="+deviceId+"&device_model=" + deviceModel;
		// Uses the base-URL helper with silent=true, so a failure here drops the request instead
		// of blocking with a dialog. No user or cage ids are added.
		sendRequestAsync(GET_ADS, strReq, "http://ads-server.example/appservice/api.php?", true, lis);
	}
	
	/**
	 * items must be non-null; even an empty array is sent as "[]".
	 */
	public static void syncMapItems(String userCageId, JSONArray items, API.RequestObserver lis) {
		
		HashMap<String, String> params = new HashMap<String, String>();

	    params.put("map_items", items.toString());
	    params.put("user_current_cage_id",userCageId);
		sendRequestAsync(SYNC_MAP_ITEMS, params, lis,RequestObject.POST_METHOD );
		
	}
	
	public static void getMapItems(int allItems, API.RequestObserver lis) {
		sendRequestAsync(GET_MAP_ITEMS, "all=" + allItems, lis);
	}
	
	public static void getMapItemsNew(int allItems, API.RequestObserver lis) {
		sendRequestAsync(GET_MAP_ITEMS_NEW, "all=" + allItems, lis);
	}
	
	public static void setGoal(String data, API.RequestObserver lis) {
		String strName = "";
		try {
			strName = URLEncoder.encode(data, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		sendRequestAsync(SET_GOAL, "goals=" + strName, lis);
	}
	
	public static void completeGoal(String id, API.RequestObserver lis) {
		sendRequestAsync(COMPLETE_GOAL, "goal_id=" + id, lis);
	}
	
	public static void getAllGoals( API.RequestObserver lis) {
		sendRequestAsync(GET_GOALS, "", lis);
	}

	/**
	 * The command name is built from the language code, e.g. "en" becomes "en_front", with no
	 * extra parameters.
	 */
	public static void getLanguage(String language, API.RequestObserver requestObserver) {
		sendRequestAsync(language + "_front", null, requestObserver);
	}
	
	/**
	 * String.valueOf makes a null errorString arrive as the text "null"; colin is concatenated
	 * directly, so null also shows as "null".
	 */
	public static void logMessage(String errorString, Number colin, API.RequestObserver lis) {
		String strError = "";
		try {
			strError = URLEncoder.encode(String.valueOf(errorString), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		sendRequestAsync(LOG, "error=" + strError + "&colin=" + colin, lis);
	}

	/**
	 * The helper adds user_id from the static userId to the body; gcmRegId is the only value set
	 * here.
	 */
	public static void saveGCMRegistrationId(String userId, String gcmRegId, API.RequestObserver lis) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gcm_reg_id", gcmRegId);
		sendRequestAsync(SAVE_GCM_REGISTRATION, params, lis, RequestObject.POST_METHOD);
	}
	
		
	public static void saveADMRegistrationId(String userId, String admRegId, API.RequestObserver lis) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adm_reg_id", admRegId);
		sendRequestAsync(SAVE_ADM_REGISTRATION, params, lis, RequestObject.POST_METHOD);
	}
		
	public static void saveAPNRegistrationId(String userId, String devToken, API.RequestObserver lis) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apn_reg_id", devToken);
		sendRequestAsync(SAVE_APN_REGISTRATION, params, lis, RequestObject.POST_METHOD);
	}

	/**
	 * Wakes every thread waiting on requestStack. This includes the worker when it is idle and any
	 * response callback blocked after an error dialog, so queued work can continue.
	 */
	public static void resend(API.RequestObserver lis) {
		synchronized (requestStack) {
			requestStack.notifyAll();
		}
	}
	
	/**
	 * Prefixes command and params with the given base URL and adds none of the shared identity
	 * fields. baseUrl must end where "t=" can follow directly, e.g. with "?".
	 */
	private static  void sendRequestAsync(String command, String params,
			String baseUrl, boolean silent, API.RequestObserver lis) {
        String rand = String.valueOf(MathUtils.random(1, 1000000));
        String reqBase = baseUrl + "t=" + command + "&" + params;

        sendRequestToUrlAsync(reqBase, command, silent, lis, rand);
	}
	
	/**
	 * uses cageOwnerId and syncUserCageId
	 * @param params
	 * @param lis
	 */
	private static void sendRequestAsync(String command, String params, API.RequestObserver lis) {
		  // Starts the query with the shared identity fields, so the command-specific params
		  // follow them.
		  String reqStr = "&cage_owner_id=" + cageOwnerId + "&user_id=" + userId;
          if (syncUserCageId != null) {
        	  reqStr = reqStr + "&sync_user_cage_id=" + syncUserCageId;
          }

          // Null or empty params adds nothing, which avoids a trailing "&".
          if (params != null && !params.equals("")) {
       	   	reqStr = reqStr + "&" + params;
          }
          
          String rand = String.valueOf(MathUtils.random(1, 1000000));
          String reqBase = "http://game-server.example/isogame/api.php?t=" + command + reqStr;

          sendRequestToUrlAsync(reqBase, command, false, lis, rand);
	}
	
	/**
	 * Enqueues a GET request. silent decides whether failures block with a dialog or are dropped.
	 */
	private static void sendRequestToUrlAsync(String url, String command, boolean silent, API.RequestObserver lis, String rand) {
         RequestObject rObject = new RequestObject();
         rObject.requestObserver = lis;
         rObject.requestString = url;
         rObject.command = command;
         rObject.silent = silent;
        
         // Signature is md5 of the random number, the secret and userId, in that order. For
         // example, rand "4821" and userId "77" hash "4821" + secret + "77", and "r=4821" is sent
         // so the server can repeat the hash.
         rObject.secret = Utils.md5(rand + secret + userId);
         rObject.requestString += "&sig=" + rObject.secret + "&r=" + rand +
            "&v=" + appVersion + "&configVersion=2&package=" + LanguagesManager.getInstance().getString("packageKey");
         
         // Adding and notifying under the same lock wakes a worker that is waiting on an empty
         // list.
         synchronized (requestStack) {
             requestStack.add(rObject);
             requestStack.notifyAll();
         }
	}

	/**
	 * adds cage owner, user and sync cage id to the POST params, requestString is appended to the url
	 * @param command
	 * @param requestString
	 * @param params
	 * @param lis
	 * @param method
	 */
	private static void sendRequestAsync(String command, String requestString, Map<String, String> params, API.RequestObserver lis, int method) {
		// Adds identity fields directly into the caller's map, so the map is changed.
		// cage_owner_id and sync_user_cage_id are added only when non-null. requestString stays in
		// the URL and the map becomes the POST body.
		if (cageOwnerId != null)
			params.put("cage_owner_id", cageOwnerId);
		params.put("user_id", userId);
		if (syncUserCageId != null)
			params.put("sync_user_cage_id",syncUserCageId);

		String rand = String.valueOf(MathUtils.random(1, 1000000));
		String url = "http://game-server.example/isogame/api.php?t=" + command + "&" + requestString;

		sendRequestToUrlAsync(url, command, HttpParametersUtils.convertHttpParameters(params), lis, method, rand);
	}

	/**
	 * Same as the overload above, but with no query part: only the command goes in the URL and all
	 * data travels in the body.
	 */
	private static void sendRequestAsync(String command, Map<String, String> params, API.RequestObserver lis, int method) {
		 params.put("user_id", userId);
		if (syncUserCageId != null)
			 params.put("sync_user_cage_id",syncUserCageId);
		if (cageOwnerId != null)
			params.put("cage_owner_id",cageOwnerId);

		String rand = String.valueOf(MathUtils.random(1, 1000000));
		String url = "http://game-server.example/isogame/api.php?t=" + command;

		sendRequestToUrlAsync(url, command, HttpParametersUtils.convertHttpParameters(params), lis, method, rand);
	}
    
	/**
	 * POST counterpart of the GET enqueue helper: it stores the method and body string, signs the
	 * request the same way and appends the same metadata.
	 */
	private static void sendRequestToUrlAsync(String url, String command, String params, API.RequestObserver lis, int method, String rand) {
	
		
		RequestObject rObject = new RequestObject();
		rObject.requestObserver = lis;
		rObject.requestString = url;
		rObject.command = command;
		rObject.requestMethod = method;
		rObject.params = params;

		rObject.secret = Utils.md5(rand + secret + userId);
		rObject.requestString += "&sig=" + rObject.secret + "&r=" + rand
				+ "&v=" + appVersion + "&configVersion=2&pacakge=" + LanguagesManager.getInstance().getString("packageKey");
		synchronized (requestStack) {
			requestStack.add(rObject);
			requestStack.notifyAll();
		}
	}
	
	/**
	 * Interrupting ends the loop: a wait() throws InterruptedException, and otherwise the loop
	 * condition sees the flag.
	 */
	public static void stopThread() {
	    requestThread.interrupt();
	}
	
    static {
    	
    	// Runs once when the class loads, so the worker exists before any request is queued. The
    	// priority is lowered to 4, just below Thread.NORM_PRIORITY (5), after start.
    	requestThread.start();
    	requestThread.setPriority(4);
    }
    
    /**
     * Logs only at debug level. When jsonObj is null, the response line throws and the catch
     * absorbs it, so only the request lines appear.
     */
    private static void debugLog(Object requestObject, JSONObject jsonObj, String command) {
    	if (Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
     	   Gdx.app.debug(TAG, "+++++++++++++++++++++++++++++++++++++");
            try {
				if (requestObject instanceof RequestObject) {
					RequestObject r = (RequestObject)requestObject;
			        Gdx.app.debug(TAG, command + ":" + r.requestString);
                    if (r.requestMethod == RequestObject.POST_METHOD) {
                        Gdx.app.debug(TAG, r.params);
                    }
				} else {
					Gdx.app.debug(TAG, requestObject.toString());
				}
				
	        	Gdx.app.debug(TAG, "response: " + jsonObj.toString(3));
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Single consumer of requestStack. It passes each request to Gdx.net and routes the reply or
     * failure to the observer and the game's dialogs.
     */
    private static class RequestThread extends Thread {
    	public RequestThread() {
    		// Daemon status means this thread does not keep the JVM alive on exit.
    		setDaemon(true);
    	}
    	
		/**
		 * Loop: wait while the list is empty, read the head, build a GET or POST from it, send it,
		 * then remove that entry. The listener runs when the reply or failure arrives.
		 */
		public void run() {
			try {
				do {
					synchronized (requestStack) {
						// An if rather than a loop, so a plain notify (e.g. from resend) can wake
						// the thread with nothing queued.
						if (requestStack.size() == 0) {
							requestStack.wait();
						}
					}

					// Covers waking to an empty list, e.g. after resend or after an error cleared
					// the queue; the loop goes back to waiting.
					if (requestStack.size() == 0) {
						continue;
					}
					
					RequestObject r = null;
					
					synchronized (requestStack) {
						r = requestStack.get(0);
					}
					
					Net.HttpRequest req = null;
					// Only the two RequestObject method constants are handled: GET sends the URL
					// alone, and POST sends the URL with the stored body.
					if (r.requestMethod == RequestObject.GET_METHOD) {
						req = new Net.HttpRequest("GET");
						req.setUrl(r.requestString);
					} else if (r.requestMethod == RequestObject.POST_METHOD) {
						req = new Net.HttpRequest("POST");
						req.setUrl(r.requestString);
						req.setContent(r.params);
					}
					// Effectively final copy so the anonymous listener can refer to this request.
					final RequestObject requestObject = r;
					Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {

						@Override
						public void cancelled() {
						}

						@Override
						public void handleHttpResponse(Net.HttpResponse response) {
							JSONObject jsonObject = null;
							String strResponse = null;
							try {
								debugLog(requestObject, null, requestObject.command);

								int status = response.getStatus().getStatusCode();
								L.d(TAG, "statusCode = " + status);
								// Any status of 400 or above, or -1, is treated as a server
								// failure and goes to the ServerErrorExeption branch.
								if (status >= 400 || status == -1) {
									throw new ServerErrorExeption("Server is down, statusCode: "
											+ status);
								}
								strResponse = response.getResultAsString();
								// A top-level JSON array is wrapped as {"values": [...]}, so
								// observers always get a JSONObject. If the text is neither an
								// object nor an array, the JSONException goes to the error branch
								// below.
								try {
									jsonObject = new JSONObject(strResponse);
									
								} catch (JSONException ex) {
									JSONArray jsonArray = new JSONArray(strResponse);
									jsonObject = new JSONObject();
									jsonObject.put("values", jsonArray);
								}

								// A JSONException thrown by the observer's onSuccess also lands in
								// the error branch, so an observer parse failure is handled like a
								// bad response.
								if (requestObject.requestObserver != null) {
									requestObject.requestObserver
											.onSuccess(jsonObject);
								}

								// Runs after onSuccess, so server events are applied after the
								// observer has seen the reply.
								if (jsonObject.has("events")) {
									UserDataManager.$().handleEvents(
											jsonObject.getJSONObject("events"));
								}

								debugLog(requestObject, jsonObject, requestObject.command);
							} catch (final JSONException e) {
								e.printStackTrace();
								Gdx.app.debug(TAG, strResponse);
									if (!requestObject.silent) {
										//remove all pending requests
										synchronized (requestStack) {
											// Clearing drops every request queued after the failed
											// one, so none of them is sent.
											requestStack.clear();
										}
										
										// Dialog and loading-screen changes are posted to the
										// render thread, because this callback runs off it.
										Gdx.app.postRunnable(new Runnable() {
											@Override
											public void run() {
												LoadingManager.getInstance().hideLoading();
												IsoGame.$().showOtherErrorDialogs(1, null);
											}
										});
										
										if (strResponse != null) {
											final String f = strResponse;
											try {
												Gdx.app.postRunnable(new Runnable() {
													@Override
													public void run() {
												IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().
													sendLog(new Exception (f.substring(0, f.length() < 600 ? f.length() : 600)));
													}
												});
											} catch (Exception ex) {
											}
										}
	 									// Called after clearing and after posting the dialog, so
	 									// the observer sees an empty queue.
	 									if (requestObject.requestObserver != null)
	 										requestObject.requestObserver.onError(strResponse, e);
										// Blocks the thread delivering this callback until
										// resend() or a new request notifies requestStack.
										synchronized (requestStack) {
				 					        try {
				 								requestStack.wait();
				 							} catch (InterruptedException e1) {
				 								e1.printStackTrace();
				 							}
										}
									} else {
										//remove the current element
										synchronized (requestStack) {
			 								// Silent failure: only this entry is removed, and
			 								// later requests stay queued.
			 								requestStack.remove(requestObject);										
			 							}
									}
									debugLog(requestObject, null, requestObject.command);

									
							} catch (final ServerErrorExeption e) {
 								e.printStackTrace();
								// Non-silent server failure shows the network-lost dialog and
								// waits on requestStack. Unlike the JSON branch, it does not clear
								// the queue.
								if (!requestObject.silent) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											LoadingManager.getInstance().hideLoading();
											IsoGame.$().showNetworkLostDialog();
										}
									});
									synchronized (requestStack) {
										try {
											requestStack.wait();
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}
								} else {
									synchronized (requestStack) {
		 								requestStack.remove(requestObject);										
		 							}
								}
							}
						}

						@Override
						public void failed(Throwable t) {
							t.printStackTrace();
							// I/O failures follow the silent or non-silent split: show the
							// no-connection dialog and wait, or drop the entry quietly.
							if (t instanceof IOException) {
								if (!requestObject.silent) {
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											LoadingManager.getInstance().hideLoading();
											IsoGame.$().showOtherErrorDialogs(
												4,
												"no internet connection");
										}
									});
									
									synchronized (requestStack) {
										try {
											requestStack.wait();
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}
								} else {
									synchronized (requestStack) {
 										requestStack.remove(requestObject);										
 									}
								}
							} else {
								// Any other failure shows the generic error dialog whether or not
								// the request is silent, and does not wait.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										LoadingManager.getInstance().hideLoading();
										IsoGame.$().showOtherErrorDialogs(1, null);
									}
								});
							}
						}
					});
					
					// Runs right after handing the request to Gdx.net, so the entry is removed
					// from the list whatever the later outcome.
					synchronized (requestStack) {
						requestStack.remove(r);
					}

				} while(!Thread.interrupted());
			} catch (InterruptedException e) {
				// Reached when stopThread interrupts a wait; the worker then ends.
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Base for observers that only need onSuccess; onError does nothing unless overridden.
     */
    public static abstract class SimpleRequestObserver implements RequestObserver {
		@Override
		public void onError(String response, Exception e) {
		}
	}
	
	/**
	 * Callback pair for one request: onSuccess gets the parsed reply (arrays wrapped under
	 * "values"), and onError gets the raw response text and the cause on a parse failure.
	 */
	public static interface RequestObserver {
		public void onError(String response, Exception e);
		/**
		 * May throw JSONException; the worker then runs its error branch, which for non-silent
		 * requests clears the queue and shows the error dialog.
		 */
		public void onSuccess(JSONObject response) throws JSONException;
	}
}
