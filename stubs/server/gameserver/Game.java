package gameserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's game rules and player state (see GameServer for the command list). One lock
 * guards everything; each API call is answered from the state and the state is written to
 * state.json after it.
 */
class Game {

	static final String RESOURCE_URL = "http://static.assets.example/isogame/resources/";
	static final String ADS_URL = "http://static.assets.example/isogame/ads/";

	static final String[] WORLDS = { "world", "hades", "water", "olymp" };

	/* content */
	final JSONObject config;
	final JSONObject shop;
	final JSONObject content;
	final JSONObject start;
	final JSONArray goals;
	final JSONObject rooms;
	final JSONObject adsData;
	final Map<String, JSONObject> itemDefs = new LinkedHashMap<>();
	final Map<String, JSONObject> parrotDefs = new LinkedHashMap<>();

	/* state */
	private final File stateFile;
	private JSONObject state;
	private final Random random = new Random();

	Game(File dataDir, File stateDir) throws IOException {
		try {
			config = readObject(new File(dataDir, "config.json"));
			shop = readObject(new File(dataDir, "shop.json"));
			content = readObject(new File(dataDir, "content.json"));
			start = readObject(new File(dataDir, "start.json"));
			goals = new JSONArray(read(new File(dataDir, "goals.json")));
			rooms = readObject(new File(dataDir, "rooms.json"));
			adsData = readObject(new File(dataDir, "ads.json"));
			JSONArray items = shop.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				itemDefs.put(items.getJSONObject(i).getString("item_id"), items.getJSONObject(i));
			}
			JSONArray parrots = shop.getJSONArray("parrots");
			for (int i = 0; i < parrots.length(); i++) {
				parrotDefs.put(parrots.getJSONObject(i).getString("parrot_id"), parrots.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException("bad data file in " + dataDir.getAbsolutePath() + ": " + e.getMessage(), e);
		}

		stateDir.mkdirs();
		stateFile = new File(stateDir, "state.json");
		if (stateFile.isFile()) {
			try {
				state = new JSONObject(read(stateFile));
			} catch (JSONException e) {
				throw new IOException("bad state file " + stateFile.getAbsolutePath(), e);
			}
		} else {
			state = new JSONObject();
		}
		try {
			ensure(state, "users");
			ensure(state, "devices");
			ensure(state, "clans");
			ensure(state, "chat");
			if (!state.has("next_id")) {
				state.put("next_id", 1000);
			}
			if (!state.optBoolean("seeded")) {
				seed();
				state.put("seeded", true);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		save();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static JSONObject readObject(File f) throws IOException, JSONException {
		return new JSONObject(read(f));
	}

	private static JSONObject ensure(JSONObject o, String key) throws JSONException {
		JSONObject v = o.optJSONObject(key);
		if (v == null) {
			v = new JSONObject();
			o.put(key, v);
		}
		return v;
	}

	private static JSONArray ensureArray(JSONObject o, String key) throws JSONException {
		JSONArray v = o.optJSONArray(key);
		if (v == null) {
			v = new JSONArray();
			o.put(key, v);
		}
		return v;
	}

	synchronized void save() {
		try {
			File tmp = new File(stateFile.getPath() + ".tmp");
			Files.write(tmp.toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	private long nextId() throws JSONException {
		long id = state.getLong("next_id") + 1;
		state.put("next_id", id);
		return id;
	}

	/*****************************************************************
	 *                     Entry points
	 ******************************************************************/

	synchronized String call(Map<String, String> p) {
		String t = p.getOrDefault("t", "");
		try {
			Object reply = dispatch(t, p);
			save();
			return reply.toString();
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject err = new JSONObject();
			try {
				err.put("status", "nok");
				err.put("error", String.valueOf(e.getMessage()));
			} catch (JSONException ignored) {
			}
			return err.toString();
		}
	}

	/**
	 * The ads server: the cross-promotion list with icon and image URLs on the static host, and
	 * the rewarded video entries.
	 */
	synchronized String ads(Map<String, String> p) {
		try {
			JSONObject r = new JSONObject(adsData.toString());
			JSONArray xp = r.getJSONArray("xpromotion");
			for (int i = 0; i < xp.length(); i++) {
				JSONObject ad = xp.getJSONObject(i);
				ad.put("icon_url", ADS_URL + "icon_" + ad.getInt("ad_id") + ".png");
				ad.put("image_url", ADS_URL + "image_" + ad.getInt("ad_id") + ".png");
				ad.put("action_url", "https://market.android.com/details?id=" + ad.optString("package_name"));
			}
			r.put("status", "ok");
			return r.toString();
		} catch (JSONException e) {
			return "{\"status\":\"nok\"}";
		}
	}

	private Object dispatch(String t, Map<String, String> p) throws JSONException {
		switch (t) {
			case "check_new_user": return checkNewUser(p);
			case "get_user_info_new": return getUserInfo(p);
			case "get_cage_info_new": return getCageInfo(p);
			case "get_resources": return getResources(p);
			case "get_item_resources": return getItemResources(p);
			case "get_shop_items": return getShopItems(p);
			case "get_goals": return new JSONArray(goals.toString());
			case "get_map_items":
			case "get_map_items_new": return getMapItems(p);
			case "sync_map_items": return syncMapItems(p);
			case "get_user_creature_count": return getUserCreatureCount(p);
			case "get_unique_creatures": return getUniqueCreatures(p);
			case "get_cross_breeded_parrots": return ok().put("logs", new JSONArray());

			case "buy_item": return buyItem(p);
			case "sell_item": return sellItem(p);
			case "change_user_item_state": return changeUserItemState(p);
			case "upgrade_user_item": return upgradeUserItem(p);
			case "item_build_speedup": return itemBuildSpeedUp(p);
			case "add_user_item_boosted_time": return addUserItemBoostedTime(p);
			case "reset_user_item_boosted_time": return ok();
			case "set_farm_contract": return setFarmContract(p);
			case "food_harvest_speed_up": return foodHarvestSpeedUp(p);
			case "set_items_position": return setItemsPosition(p);
			case "set_inventory_flag": return setInventoryFlag(p);
			case "sync_cage_data": return syncCageData(p);
			case "sync_cage": return syncCage(p);
			case "sync": return sync(p);
			case "add_cage": return addCage(p);
			case "set_cage_name": return setCageName(p);
			case "set_theme": return setTheme(p);
			case "buy_theme": return buyTheme(p);
			case "set_open_chest": return setOpenChest(p);

			case "buy_parrot": return buyCreature(p);
			case "sell_parrot": return sellCreature(p);
			case "change_creature_habitat": return changeCreatureHabitat(p);
			case "set_creatures_to_breed_new": return setCreaturesToBreed(p);
			case "breeding": return breeding(p);
			case "breed_speed_up": return breedTime(p, true);
			case "add_breed_boosted_time": return breedTime(p, false);
			case "egg_hatch_speed_up": return eggTime(p, true);
			case "add_egg_hatch_boosted_time": return eggTime(p, false);
			case "set_parrot_name": return setCreatureName(p);

			case "add_neighbor": return addNeighbor(p);
			case "remove_neighbor": return removeNeighbor(p);
			case "get_random_users": return randomUsers(p);
			case "search_user_by_name": return searchUsers(p);
			case "rename_user_name": return renameUser(p);
			case "add_gift_for_friend": return addGiftForFriend(p);
			case "open_easter_gift": return openGift(p);
			case "send_inbox_message": return sendInboxMessage(p);
			case "delete_inbox_message": return deleteInboxMessage(p);

			case "get_clan_list": return clanList(p, false, null);
			case "get_top_clans": return clanList(p, true, null);
			case "search_clan": return clanList(p, false, p.getOrDefault("search_text", ""));
			case "add_clan": return addClan(p);
			case "edit_clan": return editClan(p);
			case "join_clan": return joinClan(p);
			case "leave_clan": return leaveClan(p);
			case "set_role_in_clan": return setRoleInClan(p);
			case "send_message": return sendMessage(p);
			case "pull_message": return pullMessage(p);
			case "buy_sticker_pack": return buyStickerPack(p);

			case "save_racing_stats": return saveRacingStats(p);
			case "get_user_rooms": return getUserRooms(p);
			case "open_room_card": return openRoomCard(p);
			case "claim_reward": return claimReward(p);
			case "add_user_info": return addUserInfo(p);
			case "set_ad_reward_recieved": return setAdRewardReceived(p);
			case "set_offer_end_date": return setOfferEndDate(p);
			case "set_first_time": return setFirstTime(p);
			case "save_gcm_registration": return saveRegistration(p, "gcm_reg_id");
			case "save_adm_registration": return saveRegistration(p, "adm_reg_id");
			case "save_apn_registration": return saveRegistration(p, "apn_reg_id");
			case "connect_google_plus": return connectGooglePlus(p);
			case "update_google_plus_or_fb_map": return ok();
			case "connect_fb": return connectFb(p, true);
			case "disconnect_fb": return connectFb(p, false);
			case "log": return ok();

			case "google_checkout_callback":
			case "amazon_inapp_purchase":
			case "amazon_inappshopping_purchase":
			case "add_payment_transaction":
			case "offer_purchase":
			case "buy_item_fb":
			case "donate_kakapo":
				// Nothing can be paid here, so every purchase callback is refused.
				return new JSONObject().put("status", "nok").put("error", "unpaid");
			default:
				return new JSONObject().put("status", "nok").put("error", "unknown command " + t);
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "ok");
	}

	private static int intParam(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(p.getOrDefault(key, "").trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	private static long longParam(Map<String, String> p, String key, long def) {
		try {
			return Long.parseLong(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(p.getOrDefault(key, "").trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/*****************************************************************
	 *                     Users
	 ******************************************************************/

	private JSONObject users() throws JSONException {
		return state.getJSONObject("users");
	}

	JSONObject user(String uid) throws JSONException {
		if (uid == null) {
			return null;
		}
		return users().optJSONObject(uid.trim());
	}

	/** The acting player: user_id, else cage_owner_id. */
	private JSONObject me(Map<String, String> p) throws JSONException {
		JSONObject u = user(p.get("user_id"));
		if (u == null) {
			u = user(p.get("cage_owner_id"));
		}
		if (u == null) {
			throw new JSONException("unknown user " + p.get("user_id"));
		}
		u.put("last_online", now());
		return u;
	}

	private JSONObject createUser(String name, String device) throws JSONException {
		long uid = nextId();
		JSONObject su = start.getJSONObject("user");
		JSONObject u = new JSONObject();
		u.put("uid", uid);
		u.put("first_name", name);
		u.put("last_name", "");
		u.put("level", su.optInt("level", 1));
		u.put("experience", su.optLong("experience", 0));
		u.put("money", su.optLong("money", 0));
		u.put("feather", su.optInt("feather", 0));
		u.put("food", su.optLong("food", 0));
		u.put("extra_currency", su.optLong("extra_currency", 0));
		u.put("first_time", 1);
		u.put("created", now());
		u.put("last_online", now());
		u.put("device", device == null ? "" : device);
		u.put("clan_id", "0");
		u.put("sticker_packs", new JSONArray().put(1));
		u.put("themes", new JSONArray());
		u.put("rewarded_ads", new JSONArray());
		u.put("neighbors", new JSONArray());
		u.put("gifts", new JSONArray());
		u.put("inbox", new JSONArray());
		u.put("completed_goals", new JSONArray());
		u.put("map_items", new JSONObject());
		u.put("rooms", new JSONObject());
		u.put("racing", new JSONObject());
		JSONArray offers = new JSONArray();
		JSONArray offerDefs = content.optJSONArray("offers");
		for (int i = 0; offerDefs != null && i < offerDefs.length(); i++) {
			JSONObject def = offerDefs.getJSONObject(i);
			offers.put(new JSONObject().put("user_offer_id", nextId()).put("offer_id", def.getInt("offer_id"))
					.put("end_date", now() + def.optLong("duration", 86400)).put("ended", 0));
		}
		u.put("offers", offers);
		JSONArray cages = new JSONArray();
		u.put("cages", cages);
		users().put(String.valueOf(uid), u);
		// The worlds a new player has, "world" unless start.json lists them as first_worlds.
		JSONArray first = start.optJSONArray("first_worlds");
		for (int i = 0; i < (first == null ? 1 : first.length()); i++) {
			cages.put(newCage(u, first == null ? "world" : first.getString(i)));
		}
		return u;
	}

	/** Other players to visit, befriend and meet in clans; made once from data/content.json. */
	private void seed() throws JSONException {
		JSONArray players = content.optJSONArray("seed_players");
		Map<String, JSONObject> byName = new LinkedHashMap<>();
		for (int i = 0; players != null && i < players.length(); i++) {
			JSONObject sp = players.getJSONObject(i);
			JSONObject u = createUser(sp.getString("name"), "");
			int level = sp.optInt("level", 1);
			u.put("level", level);
			u.put("experience", levelStart(level));
			u.put("first_time", 0);
			byName.put(sp.getString("name"), u);
		}
		JSONArray clans = content.optJSONArray("seed_clans");
		for (int i = 0; clans != null && i < clans.length(); i++) {
			JSONObject sc = clans.getJSONObject(i);
			JSONObject owner = byName.get(sc.optString("owner"));
			if (owner == null) {
				continue;
			}
			JSONObject clan = newClan(owner, sc.getString("name"), sc.optString("icon", "flag-1"), sc.optString("description"),
					sc.optInt("clan_type_id", 1), sc.optInt("required_rating", 0));
			for (JSONObject other : byName.values()) {
				if (other != owner) {
					addMember(clan, other, "member");
				}
			}
		}
	}

	private long levelStart(int level) throws JSONException {
		JSONArray leveling = config.getJSONArray("leveling");
		return level - 1 < leveling.length() ? leveling.getLong(Math.max(0, level - 1)) : 0;
	}

	/**
	 * Level follows experience through config leveling: leveling[level] is what leaving the
	 * level takes, as ActionManager counts it.
	 */
	private void updateLevel(JSONObject u) throws JSONException {
		JSONArray leveling = config.getJSONArray("leveling");
		int level = Math.max(1, u.optInt("level", 1));
		long exp = u.optLong("experience");
		while (level < leveling.length() - 1 && exp >= leveling.getLong(level)) {
			level++;
		}
		u.put("level", level);
	}

	private void addCurrencies(JSONObject u, long money, long exp, long feather, long food, long extra) throws JSONException {
		u.put("money", u.optLong("money") + money);
		u.put("experience", Math.max(0, u.optLong("experience") + exp));
		u.put("feather", u.optLong("feather") + feather);
		u.put("food", u.optLong("food") + food);
		u.put("extra_currency", u.optLong("extra_currency") + extra);
		updateLevel(u);
	}

	private static JSONObject events(JSONObject u) throws JSONException {
		return new JSONObject().put("money", u.optLong("money")).put("feather", u.optLong("feather"))
				.put("food", u.optLong("food")).put("experience", u.optLong("experience"))
				.put("extra_currency", u.optLong("extra_currency"));
	}

	private JSONObject checkNewUser(Map<String, String> p) throws JSONException {
		String device = p.getOrDefault("jexp", "");
		String uid = device.isEmpty() ? null : state.getJSONObject("devices").optString(device, null);
		String google = p.getOrDefault("google_player_id", "");
		if (uid == null && !google.isEmpty()) {
			uid = findUserBy("google_player_id", google);
		}
		if (uid == null || user(uid) == null) {
			return new JSONObject().put("status", 0);
		}
		return new JSONObject().put("status", 1).put("user_id", uid).put("taldetor_id", "-1").put("show_restore_dialog", "0");
	}

	private String findUserBy(String key, String value) throws JSONException {
		Iterator<String> it = users().keys();
		while (it.hasNext()) {
			String k = it.next();
			if (value.equals(users().getJSONObject(k).optString(key))) {
				return k;
			}
		}
		return null;
	}

	private JSONObject getUserInfo(Map<String, String> p) throws JSONException {
		String device = p.getOrDefault("armando", "");
		JSONObject u = user(p.get("user_id"));
		if (u == null && p.containsKey("taldetor_id")) {
			u = user(p.get("taldetor_id"));
		}
		boolean isNew = false;
		if (u == null) {
			String name = "Player";
			if (p.containsKey("google_player_name") && !p.get("google_player_name").isEmpty()) {
				name = p.get("google_player_name");
			}
			u = createUser(name, device);
			isNew = true;
		}
		if (!device.isEmpty()) {
			state.getJSONObject("devices").put(device, String.valueOf(u.getLong("uid")));
			u.put("device", device);
		}
		if (p.containsKey("google_player_id") && !p.get("google_player_id").isEmpty()) {
			u.put("google_player_id", p.get("google_player_id"));
		}
		long oldLastOnline = u.optLong("last_online", now());
		u.put("last_online", now());
		// The totals the device saved (PreferenceManager, -1 where none) are the player's own.
		String[][] totals = { { "money", "money" }, { "exp", "experience" }, { "feather", "feather" }, { "food", "food" },
				{ "extra_curerncy", "extra_currency" } };
		for (String[] total : totals) {
			long value = longParam(p, total[0], -1);
			if (value >= 0) {
				u.put(total[1], value);
			}
		}
		updateLevel(u);

		JSONObject r = ok();
		JSONObject info = userInfo(u, isNew);
		info.put("old_last_online", oldLastOnline);
		r.put("user_info", info);
		JSONObject current = u.getJSONArray("cages").getJSONObject(0);
		r.put("current_cage", cageJson(u, current));
		r.put("config", new JSONObject(config.toString()));
		for (String key : new String[] { "friend_help_list", "farm_contracts", "creature_genes", "racing_prices",
				"chat_stickers", "racing_reward", "gifts_level", "breed_exclusions", "payment_coin_level" }) {
			r.put(key, new JSONObject(content.toString()).get(key));
		}
		r.put("message_log", inbox(u));
		JSONArray friends = new JSONArray();
		JSONArray neighbors = u.getJSONArray("neighbors");
		for (int i = 0; i < neighbors.length(); i++) {
			JSONObject f = user(neighbors.getString(i));
			if (f != null) {
				friends.put(friendJson(f));
			}
		}
		r.put("friends", friends);
		if (isNew) {
			u.put("first_time", 0);
		}
		return r;
	}

	private JSONObject userInfo(JSONObject u, boolean firstTime) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("uid", u.getLong("uid"));
		info.put("first_name", u.optString("first_name"));
		info.put("last_name", u.optString("last_name"));
		info.put("pic_square", "");
		info.put("level", u.optInt("level", 1));
		info.put("experience", u.optLong("experience"));
		info.put("money", u.optLong("money"));
		info.put("feather", u.optLong("feather"));
		info.put("food", u.optLong("food"));
		info.put("extra_currency", u.optLong("extra_currency"));
		info.put("first_time", firstTime ? 1 : 0);
		JSONObject first = u.getJSONArray("cages").getJSONObject(0);
		info.put("open_chest", first.optInt("chest_used", 1) == 1 ? 0 : 1);
		info.put("has_gift_box", hasItemType(u, "collect") ? 1 : 0);
		info.put("has_payment_transaction", 0);
		info.put("fb_id", u.optString("fb_id", ""));
		info.put("google_plus_id", u.optString("google_player_id", ""));
		info.put("reward_taken", todayString().equals(u.optString("prize_day")) ? 1 : 0);
		info.put("is_user_info_saved", u.optInt("user_info_saved", 0));
		JSONArray cages = new JSONArray();
		JSONArray all = u.getJSONArray("cages");
		for (int i = 0; i < all.length(); i++) {
			cages.put(cageSummary(all.getJSONObject(i)));
		}
		info.put("user_cages", cages);
		JSONObject clan = clan(u.optString("clan_id", "0"));
		if (clan != null) {
			info.put("clan", clanJson(clan));
		}
		info.put("sticker_packs", new JSONArray(u.getJSONArray("sticker_packs").toString()));
		info.put("user_gifts", userGifts(u));
		StringBuilder goalsDone = new StringBuilder();
		JSONArray done = u.getJSONArray("completed_goals");
		for (int i = 0; i < done.length(); i++) {
			goalsDone.append(done.get(i)).append(',');
		}
		info.put("completed_goals", goalsDone.toString());
		info.put("rewarded_ads", new JSONArray(u.getJSONArray("rewarded_ads").toString()));
		info.put("user_offers", userOffers(u));
		info.put("daily_prizes", dailyPrizes(u));
		info.put("server_time", now());
		return info;
	}

	private static String todayString() {
		return LocalDate.now(ZoneOffset.UTC).toString();
	}

	/** Today's prize first, then the next ones, as DailyPrizesDialog shows them. */
	private JSONArray dailyPrizes(JSONObject u) throws JSONException {
		JSONArray all = content.getJSONArray("daily_prizes");
		JSONArray out = new JSONArray();
		int index = u.optInt("prize_index", 0);
		for (int i = 0; i < all.length(); i++) {
			out.put(new JSONObject(all.getJSONObject((index + i) % all.length()).toString()));
		}
		return out;
	}

	private JSONArray userOffers(JSONObject u) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray offers = u.optJSONArray("offers");
		JSONArray defs = content.optJSONArray("offers");
		for (int i = 0; offers != null && defs != null && i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			if (o.optInt("ended") == 1 || o.optLong("end_date") < now()) {
				continue;
			}
			for (int j = 0; j < defs.length(); j++) {
				JSONObject def = defs.getJSONObject(j);
				if (def.getInt("offer_id") == o.getInt("offer_id")) {
					JSONObject offer = new JSONObject(def.toString());
					offer.remove("duration");
					offer.put("user_offer_id", o.getLong("user_offer_id"));
					// The client counts the offer down from this: the seconds it has left.
					offer.put("end_date", o.getLong("end_date") - now());
					out.put(offer);
				}
			}
		}
		return out;
	}

	private JSONObject friendJson(JSONObject f) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("user_id", String.valueOf(f.getLong("uid")));
		j.put("name", f.optString("first_name"));
		j.put("level", f.optInt("level", 1));
		j.put("experience", f.optLong("experience"));
		JSONObject clan = clan(f.optString("clan_id", "0"));
		j.put("clan_id", clan == null ? "0" : clan.getString("id"));
		j.put("clan_name", clan == null ? "" : clan.optString("name"));
		j.put("icon", clan == null ? "" : clan.optString("icon"));
		return j;
	}

	private JSONObject renameUser(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String name = p.getOrDefault("update_name", "").trim();
		if (name.isEmpty()) {
			return new JSONObject().put("status", "nok");
		}
		u.put("first_name", name);
		return ok().put("name", name);
	}

	private JSONObject setFirstTime(Map<String, String> p) throws JSONException {
		me(p).put("first_time", 0);
		return ok();
	}

	private JSONObject addUserInfo(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		u.put("user_info_saved", 1);
		u.put("age", intParam(p, "user_age", 0));
		u.put("gender", intParam(p, "user_gender", 0));
		return ok();
	}

	private JSONObject saveRegistration(Map<String, String> p, String key) throws JSONException {
		JSONObject u = user(p.get("user_id"));
		if (u != null) {
			u.put(key, p.getOrDefault(key, ""));
		}
		return ok();
	}

	private JSONObject connectGooglePlus(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String gid = p.getOrDefault("google_player_id", "");
		if (gid.isEmpty()) {
			return new JSONObject().put("status", "nok");
		}
		String other = findUserBy("google_player_id", gid);
		if (other != null && !other.equals(String.valueOf(u.getLong("uid")))) {
			JSONObject o = user(other);
			return new JSONObject().put("status", "replace").put("restoringUserLvl", String.valueOf(o.optInt("level", 1)))
					.put("restoringUserId", other)
					.put("restoringUserFirstCageId", o.getJSONArray("cages").getJSONObject(0).getString("user_cage_id"));
		}
		boolean had = gid.equals(u.optString("google_player_id"));
		u.put("google_player_id", gid);
		return new JSONObject().put("status", had ? "done" : "add");
	}

	private JSONObject connectFb(Map<String, String> p, boolean connect) throws JSONException {
		JSONObject u = me(p);
		u.put("fb_id", connect ? p.getOrDefault("fbId", "") : "");
		return ok();
	}

	/*****************************************************************
	 *                     Worlds (cages)
	 ******************************************************************/

	private JSONObject newCage(JSONObject u, String worldType) throws JSONException {
		JSONObject w = start.getJSONObject("worlds").optJSONObject(worldType);
		JSONObject cage = new JSONObject();
		cage.put("user_cage_id", String.valueOf(nextId()));
		cage.put("world_type", worldType);
		cage.put("name", w == null ? "" : w.optString("name"));
		cage.put("theme", w == null ? "" : w.optString("theme"));
		cage.put("max_parrot", 30);
		cage.put("chest_used", 0);
		JSONArray items = new JSONArray();
		JSONArray parrots = new JSONArray();
		cage.put("items", items);
		cage.put("parrots", parrots);
		cage.put("breeds", new JSONArray());
		if (w != null) {
			JSONArray startItems = w.getJSONArray("items");
			List<JSONObject> made = new ArrayList<>();
			for (int i = 0; i < startItems.length(); i++) {
				JSONObject si = startItems.getJSONObject(i);
				JSONObject it = newItem(si.getString("item_id"), "dir:1,x:" + si.getInt("x") + ",y:" + si.getInt("y"));
				setState(it, si.optInt("state", 1), true);
				// Coins a habitat of the starting world already holds.
				it.put("collected", si.optDouble("collected", 0));
				items.put(it);
				made.add(it);
			}
			JSONArray startCreatures = w.getJSONArray("creatures");
			for (int i = 0; i < startCreatures.length(); i++) {
				JSONObject sc = startCreatures.getJSONObject(i);
				JSONObject home = made.get(sc.optInt("item", 0));
				JSONObject c = newCreature(sc.getString("parrot_id"), sc.optString("name", "Friend"), sc.optInt("gender", 1),
						sc.optString("stage", "adult"), home.getString("user_item_id"), 0);
				c.put("upgrade_level", sc.optInt("upgrade_level", 1));
				parrots.put(c);
			}
		}
		return cage;
	}

	JSONObject cage(JSONObject u, String userCageId) throws JSONException {
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			if (cages.getJSONObject(i).getString("user_cage_id").equals(userCageId)) {
				return cages.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject ownerOfCage(String userCageId) throws JSONException {
		if (userCageId == null) {
			return null;
		}
		Iterator<String> it = users().keys();
		while (it.hasNext()) {
			JSONObject u = users().getJSONObject(it.next());
			if (cage(u, userCageId) != null) {
				return u;
			}
		}
		return null;
	}

	/** The cage a request works on: sync_user_cage_id, else the player's first world. */
	private JSONObject currentCage(JSONObject u, Map<String, String> p) throws JSONException {
		String id = p.get("sync_user_cage_id");
		if (id == null || id.isEmpty() || id.equals("null")) {
			id = p.get("user_current_cage_id");
		}
		JSONObject c = id == null ? null : cage(u, id);
		return c != null ? c : u.getJSONArray("cages").getJSONObject(0);
	}

	private JSONObject cageSummary(JSONObject cage) throws JSONException {
		int count = 0;
		JSONArray parrots = cage.getJSONArray("parrots");
		for (int i = 0; i < parrots.length(); i++) {
			if (!"egg".equals(parrots.getJSONObject(i).optString("stage"))) {
				count++;
			}
		}
		return new JSONObject().put("user_cage_id", cage.getString("user_cage_id")).put("world_type", cage.getString("world_type"))
				.put("max_parrot", cage.optInt("max_parrot", 30)).put("cage_parrot_counts", count);
	}

	/** The full cage as CageData.init reads it: items as parallel arrays. */
	JSONObject cageJson(JSONObject u, JSONObject cage) throws JSONException {
		JSONObject c = new JSONObject();
		String[] keys = { "user_item_id", "item_id", "item_user_cage_id", "pack_id", "price", "sell_price_coins",
				"sell_price_feather", "type", "type_id", "name", "description", "position", "width_in_tiles",
				"height_in_tiles", "entry_point_x", "entry_point_y", "upgrade_level", "creature_limit", "upgrade_width",
				"upgrade_height", "collected_amount", "max_claim_amount", "claim_type", "claim_amount", "claim_period",
				"claim_time", "state", "state_change_time_array", "state_change_money", "state_change_feather",
				"state_change_period", "state_change_exp", "state_change_claimed", "god_id", "food_item_state",
				"current_farm_contract", "food_grow_time", "habitat_gene", "item_params", "subtype", "inventory" };
		JSONObject arrays = new JSONObject();
		for (String k : keys) {
			arrays.put(k, new JSONArray());
		}
		JSONArray items = cage.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject o = itemJson(cage, it);
			arrays.getJSONArray("user_item_id").put(o.get("user_item_id"));
			arrays.getJSONArray("item_id").put(o.get("item_id"));
			arrays.getJSONArray("item_user_cage_id").put(o.get("user_cage_id"));
			arrays.getJSONArray("pack_id").put(o.get("pack_id"));
			arrays.getJSONArray("price").put(o.get("price"));
			arrays.getJSONArray("sell_price_coins").put(o.get("sell_price_coins"));
			arrays.getJSONArray("sell_price_feather").put(o.get("sell_price_feather"));
			arrays.getJSONArray("type").put(o.get("type"));
			arrays.getJSONArray("type_id").put(o.get("type_id"));
			arrays.getJSONArray("name").put(o.get("name"));
			arrays.getJSONArray("description").put(o.get("description"));
			arrays.getJSONArray("position").put(o.get("position"));
			arrays.getJSONArray("width_in_tiles").put(Integer.parseInt(o.getString("width_in_tiles")));
			arrays.getJSONArray("height_in_tiles").put(Integer.parseInt(o.getString("height_in_tiles")));
			arrays.getJSONArray("entry_point_x").put(Integer.parseInt(o.getString("entry_pointX")));
			arrays.getJSONArray("entry_point_y").put(Integer.parseInt(o.getString("entry_pointY")));
			arrays.getJSONArray("upgrade_level").put(o.get("upgrade_level"));
			arrays.getJSONArray("creature_limit").put(o.get("state_creature_limit"));
			arrays.getJSONArray("upgrade_width").put(o.get("upgrade_width"));
			arrays.getJSONArray("upgrade_height").put(o.get("upgrade_height"));
			arrays.getJSONArray("collected_amount").put(o.get("collected_amount"));
			arrays.getJSONArray("max_claim_amount").put(o.get("max_claim_amount"));
			arrays.getJSONArray("claim_type").put(o.get("claim_type"));
			arrays.getJSONArray("claim_amount").put(o.get("claim_amount"));
			arrays.getJSONArray("claim_period").put(o.get("claim_period"));
			arrays.getJSONArray("claim_time").put(o.get("claim_time"));
			arrays.getJSONArray("state").put(o.get("state"));
			arrays.getJSONArray("state_change_time_array").put(o.get("state_change_time"));
			arrays.getJSONArray("state_change_money").put(o.get("state_change_money"));
			arrays.getJSONArray("state_change_feather").put(o.get("state_change_feather"));
			arrays.getJSONArray("state_change_period").put(o.get("state_change_period"));
			arrays.getJSONArray("state_change_exp").put(o.get("state_change_exp"));
			arrays.getJSONArray("state_change_claimed").put(o.get("state_change_claimed"));
			arrays.getJSONArray("god_id").put(o.get("god_id"));
			arrays.getJSONArray("food_item_state").put(o.get("food_item_state"));
			arrays.getJSONArray("current_farm_contract").put(o.get("current_farm_contract"));
			arrays.getJSONArray("food_grow_time").put(o.get("food_grow_time"));
			arrays.getJSONArray("habitat_gene").put(o.get("creature_gene"));
			arrays.getJSONArray("item_params").put(o.get("item_params"));
			arrays.getJSONArray("subtype").put(o.get("subtype"));
			arrays.getJSONArray("inventory").put(o.get("inventory"));
		}
		c.put("items", arrays);
		c.put("current_theme", cage.optString("theme"));
		c.put("max_parrot", cage.optInt("max_parrot", 30));
		c.put("cageChestMoneyIsUsed", cage.optInt("chest_used", 1));
		c.put("name", cage.optString("name"));
		c.put("user_id", String.valueOf(u.getLong("uid")));
		c.put("user_cage_id", cage.getString("user_cage_id"));
		c.put("screen_width", 40);
		c.put("screen_height", 40);
		c.put("world_type", cage.getString("world_type"));
		JSONArray parrots = new JSONArray();
		JSONArray stored = cage.getJSONArray("parrots");
		for (int i = 0; i < stored.length(); i++) {
			parrots.put(creatureJson(cage, stored.getJSONObject(i)));
		}
		c.put("parrots", parrots);
		JSONArray breeds = new JSONArray();
		JSONArray storedBreeds = cage.getJSONArray("breeds");
		for (int i = 0; i < storedBreeds.length(); i++) {
			JSONObject b = storedBreeds.getJSONObject(i);
			long remain = Math.max(0, b.getLong("end") - now());
			breeds.put(new JSONObject().put("id", b.getLong("id")).put("completed", remain == 0 ? 1 : 0)
					.put("up_id_father", b.getLong("father")).put("up_id_mother", b.getLong("mother"))
					.put("remain_breed_seconds", remain).put("breed_period", b.optInt("period"))
					.put("user_item_id", b.getLong("user_item_id")).put("child_parrot_id", Integer.parseInt(b.getString("child")))
					.put("from_embed", 0));
		}
		c.put("user_breed", breeds);
		return c;
	}

	private JSONObject getCageInfo(Map<String, String> p) throws JSONException {
		JSONObject owner = user(p.get("cage_owner_id"));
		if (owner == null) {
			owner = me(p);
		}
		JSONObject cage = currentCage(owner, p);
		JSONObject r = cageJson(owner, cage);
		JSONArray cages = new JSONArray();
		cages.put(cageSummary(cage));
		JSONArray all = owner.getJSONArray("cages");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) != cage) {
				cages.put(cageSummary(all.getJSONObject(i)));
			}
		}
		r.put("cages", cages);
		r.put("level", owner.optInt("level", 1));
		r.put("first_name", owner.optString("first_name"));
		r.put("status", "ok");
		return r;
	}

	private JSONObject addCage(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String world = p.get("world_type");
		if (world == null) {
			int index = intParam(p, "cage_index", 1);
			world = WORLDS[Math.max(0, Math.min(WORLDS.length - 1, index))];
		}
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			if (cages.getJSONObject(i).getString("world_type").equals(world)) {
				return ok().put("user_cage", cageJson(u, cages.getJSONObject(i)));
			}
		}
		JSONObject cage = newCage(u, world);
		cages.put(cage);
		return ok().put("user_cage", cageJson(u, cage));
	}

	private JSONObject setCageName(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject cage = cage(u, p.getOrDefault("user_cage_id", ""));
		if (cage == null) {
			return new JSONObject().put("status", "nok");
		}
		cage.put("name", p.getOrDefault("name", ""));
		return ok();
	}

	private JSONObject setTheme(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		currentCage(u, p).put("theme", p.getOrDefault("theme_id", ""));
		return ok();
	}

	/** Backgrounds are owned, not placed; their price is taken here. */
	private JSONObject buyTheme(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String id = p.getOrDefault("item_id", "");
		JSONObject def = itemDefs.get(id);
		if (def == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONArray themes = u.getJSONArray("themes");
		if (!contains(themes, id)) {
			themes.put(id);
			addCurrencies(u, -def.optInt("price"), 0, -def.optInt("buy_price_feather"), 0, 0);
		}
		return ok().put("events", events(u));
	}

	private JSONObject setOpenChest(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject cage = cage(u, p.getOrDefault("user_cage_id", ""));
		if (cage != null) {
			cage.put("chest_used", 1);
		}
		return ok();
	}

	private static boolean contains(JSONArray a, String v) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(a.get(i)).equals(v)) {
				return true;
			}
		}
		return false;
	}

	private static void removeValue(JSONArray a, String v) throws JSONException {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (String.valueOf(a.get(i)).equals(v)) {
				a.remove(i);
			}
		}
	}

	/*****************************************************************
	 *                     Items
	 ******************************************************************/

	private JSONObject newItem(String itemId, String position) throws JSONException {
		JSONObject it = new JSONObject();
		it.put("user_item_id", String.valueOf(nextId()));
		it.put("item_id", itemId);
		it.put("position", position);
		it.put("state", 0);
		it.put("state_end", 0);
		it.put("state_claimed", 1);
		it.put("collected", 0.0);
		it.put("collected_at", now());
		it.put("food_state", 0);
		it.put("contract", 0);
		it.put("food_end", 0);
		it.put("inventory", 0);
		return it;
	}

	JSONObject itemDef(JSONObject it) {
		return itemDefs.get(it.optString("item_id"));
	}

	private JSONArray states(JSONObject def) {
		JSONArray s = def == null ? null : def.optJSONArray("item_states");
		return s == null ? new JSONArray() : s;
	}

	private JSONObject stateData(JSONObject def, int state) throws JSONException {
		JSONArray s = states(def);
		if (s.length() == 0) {
			return new JSONObject();
		}
		return s.getJSONObject(Math.max(0, Math.min(state, s.length() - 1)));
	}

	/**
	 * Moves an item to a state. Reaching it directly (claimed) means built; otherwise the state's
	 * change period runs first, as the build of a new item does.
	 */
	private void setState(JSONObject it, int state, boolean claimed) throws JSONException {
		JSONObject st = stateData(itemDef(it), state);
		it.put("state", state);
		it.put("state_claimed", claimed ? 1 : 0);
		it.put("state_end", claimed ? 0 : now() + st.optInt("state_change_period", 0));
	}

	static String packId(String itemId) {
		return "item_" + itemId;
	}

	static String packPath(String itemId) {
		return "items/" + packId(itemId);
	}

	/** One item as ItemData(JSONObject) reads it; cageJson turns these into parallel arrays. */
	JSONObject itemJson(JSONObject cage, JSONObject it) throws JSONException {
		JSONObject def = itemDef(it);
		if (def == null) {
			def = new JSONObject().put("item_id", it.optString("item_id")).put("category", "decorative");
		}
		int state = it.optInt("state");
		JSONObject st = stateData(def, state);
		long now = now();
		JSONObject o = new JSONObject();
		o.put("user_item_id", Long.parseLong(it.getString("user_item_id")));
		o.put("item_id", it.getString("item_id"));
		o.put("user_cage_id", cage == null ? "0" : cage.getString("user_cage_id"));
		o.put("pack_id", packId(it.getString("item_id")));
		o.put("price", def.optInt("price"));
		o.put("sell_price_coins", def.optInt("sell_price_coins"));
		o.put("sell_price_feather", def.optInt("sell_price_feather"));
		o.put("type", def.optString("category"));
		o.put("type_id", def.optInt("type_id"));
		o.put("name", def.optString("name"));
		o.put("description", def.optString("description"));
		o.put("inventory", it.optInt("inventory"));
		o.put("position", it.optString("position", "dir:1,x:0,y:0"));
		o.put("width_in_tiles", String.valueOf(def.optInt("width_in_tiles", 1)));
		o.put("height_in_tiles", String.valueOf(def.optInt("height_in_tiles", 1)));
		o.put("entry_pointX", "0");
		o.put("entry_pointY", "0");
		o.put("upgrade_level", st.optInt("upgrade_level", 1));
		o.put("state_creature_limit", st.optInt("state_creature_limit", 0));
		o.put("upgrade_width", st.optInt("upgrade_width", 0));
		o.put("upgrade_height", st.optInt("upgrade_height", 0));
		o.put("collected_amount", "habitat".equals(def.optString("category")) ? collected(cage, it, def) : 0);
		o.put("claim_time", 0);
		o.put("claim_period", st.optInt("claim_period", 0));
		o.put("claim_amount", st.optInt("claim_amount", 0));
		o.put("max_claim_amount", st.optInt("max_claim_amount", 0));
		o.put("claim_type", st.optString("claim_type", ""));
		o.put("subtype", new JSONArray(def.optJSONArray("subtype") == null ? "[]" : def.getJSONArray("subtype").toString()));
		o.put("state", state);
		o.put("state_change_time", Math.max(0, it.optLong("state_end") - now));
		o.put("state_change_money", st.optInt("state_change_money", 0));
		o.put("state_change_feather", st.optInt("state_change_feather", 0));
		o.put("state_change_period", st.optInt("state_change_period", 0));
		o.put("state_change_exp", st.optInt("state_change_exp", 0));
		o.put("state_change_claimed", it.optInt("state_claimed", 1));
		o.put("god_id", def.optString("god_id", ""));
		int foodState = it.optInt("food_state");
		long grow = Math.max(0, it.optLong("food_end") - now);
		o.put("food_item_state", foodState);
		o.put("current_farm_contract", it.optInt("contract"));
		o.put("food_grow_time", foodState == 1 ? grow : 0);
		o.put("creature_gene", def.optInt("creature_gene"));
		o.put("item_params", st.has("item_params") ? new JSONObject(st.getJSONObject("item_params").toString()) : new JSONObject());
		return o;
	}

	/**
	 * Coins a habitat has gathered: the stored amount plus, since it was stored, each grown
	 * creature's upgrade earning per minute (as HabitatCreature counts it), up to the state's cap.
	 */
	private double collected(JSONObject cage, JSONObject it, JSONObject def) throws JSONException {
		JSONObject st = stateData(def, it.optInt("state"));
		double max = st.optInt("max_claim_amount", 0);
		double amount = it.optDouble("collected", 0);
		if (cage == null || it.optLong("state_end") > now()) {
			return Math.min(max, amount);
		}
		double perSecond = 0;
		JSONArray parrots = cage.getJSONArray("parrots");
		for (int i = 0; i < parrots.length(); i++) {
			JSONObject c = parrots.getJSONObject(i);
			if (it.getString("user_item_id").equals(c.optString("user_item_id")) && !"egg".equals(c.optString("stage"))
					&& c.optInt("inventory") == 0 && breedOf(cage, c.getString("user_parrot_id")) == null) {
				perSecond += earning(c) / 60.0;
			}
		}
		long since = Math.max(0, now() - it.optLong("collected_at", now()));
		return Math.min(max, Math.floor((amount + since * perSecond) * 100) / 100.0);
	}

	private int earning(JSONObject c) throws JSONException {
		JSONObject def = parrotDefs.get(c.optString("parrot_id"));
		JSONArray ups = def == null ? null : def.optJSONArray("creature_upgrade");
		int level = c.optInt("upgrade_level", 1);
		for (int i = 0; ups != null && i < ups.length(); i++) {
			if (ups.getJSONObject(i).optInt("level") == level) {
				return ups.getJSONObject(i).optInt("earning_coin");
			}
		}
		return 0;
	}

	/** Stores a habitat's amount as of a moment, as the "json" claim lists report it. */
	private void applyClaims(JSONObject u, String claimsJson) throws JSONException {
		if (claimsJson == null || claimsJson.isEmpty()) {
			return;
		}
		JSONArray claims = new JSONArray(claimsJson);
		for (int i = 0; i < claims.length(); i++) {
			JSONObject c = claims.getJSONObject(i);
			Object[] found = findItem(u, c.optString("user_item_id"));
			if (found != null) {
				JSONObject it = (JSONObject) found[1];
				it.put("collected", c.optDouble("collected_amount", 0));
				it.put("collected_at", c.optLong("claim_seconds", now()));
			}
		}
	}

	/** Returns {cage, item} for a user item id in any of the player's worlds. */
	Object[] findItem(JSONObject u, String userItemId) throws JSONException {
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray items = cages.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				if (items.getJSONObject(j).getString("user_item_id").equals(userItemId)) {
					return new Object[] { cages.getJSONObject(i), items.getJSONObject(j), j };
				}
			}
		}
		return null;
	}

	private JSONObject itemOf(JSONObject u, Map<String, String> p) throws JSONException {
		Object[] found = findItem(u, p.getOrDefault("user_item_id", p.getOrDefault("id", "")));
		if (found == null) {
			throw new JSONException("unknown user item " + p.get("user_item_id"));
		}
		return (JSONObject) found[1];
	}

	private boolean hasItemType(JSONObject u, String category) throws JSONException {
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray items = cages.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject def = itemDef(items.getJSONObject(j));
				if (def != null && category.equals(def.optString("category"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places a shop item at the given position. Its coin and diamond price is taken here (the
	 * client only sends what it counted itself as sending_mon / sending_fet); free=1 costs
	 * nothing. It starts in state 0 with its build time running.
	 */
	private JSONObject buyItem(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject def = itemDefs.get(p.getOrDefault("item_id", ""));
		if (def == null) {
			return new JSONObject().put("status", "nok");
		}
		addCurrencies(u, longParam(p, "sending_mon", 0), 0, longParam(p, "sending_fet", 0), 0, 0);
		if (intParam(p, "free", 0) != 1) {
			addCurrencies(u, -def.optInt("price"), def.optInt("buy_exp"), -def.optInt("buy_price_feather"), 0, 0);
		}
		JSONObject cage = currentCage(u, p);
		JSONObject it = newItem(def.getString("item_id"), p.getOrDefault("position", "dir:1,x:0,y:0"));
		setState(it, 0, states(def).length() <= 1 || stateData(def, 0).optInt("state_change_period") == 0);
		if (it.optInt("state_claimed") == 1 && states(def).length() > 1) {
			setState(it, 1, true);
		}
		cage.getJSONArray("items").put(it);
		return ok().put("item", itemJson(cage, it)).put("events", events(u));
	}

	/** Sells an item for its sell price; creatures living in it go to the inventory. */
	private JSONObject sellItem(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		Object[] found = findItem(u, p.getOrDefault("user_item_id", ""));
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject cage = (JSONObject) found[0];
		JSONObject it = (JSONObject) found[1];
		JSONObject def = itemDef(it);
		if (def != null) {
			if (def.optInt("sell_price_feather") == 0) {
				addCurrencies(u, def.optInt("sell_price_coins"), 0, 0, 0, 0);
			} else {
				addCurrencies(u, 0, 0, def.optInt("sell_price_feather"), 0, 0);
			}
		}
		JSONArray parrots = cage.getJSONArray("parrots");
		for (int i = 0; i < parrots.length(); i++) {
			if (it.getString("user_item_id").equals(parrots.getJSONObject(i).optString("user_item_id"))) {
				parrots.getJSONObject(i).put("inventory", 1);
			}
		}
		cage.getJSONArray("items").remove((Integer) found[2]);
		return ok().put("events", events(u));
	}

	/** The client claimed the state-change experience; the item now has the new state's values. */
	private JSONObject changeUserItemState(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject it = itemOf(u, p);
		int state = intParam(p, "state", it.optInt("state") + 1);
		int max = Math.max(0, states(itemDef(it)).length() - 1);
		setState(it, Math.min(state, max), true);
		return ok();
	}

	/** Starts the upgrade of the current state; its cost was counted by the client. */
	private JSONObject upgradeUserItem(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject it = itemOf(u, p);
		JSONObject st = stateData(itemDef(it), it.optInt("state"));
		it.put("state_claimed", 0);
		it.put("state_end", now() + st.optInt("state_change_period", 0));
		return ok();
	}

	private JSONObject itemBuildSpeedUp(Map<String, String> p) throws JSONException {
		JSONObject it = itemOf(me(p), p);
		it.put("state_end", 0);
		return ok();
	}

	private JSONObject addUserItemBoostedTime(Map<String, String> p) throws JSONException {
		JSONObject it = itemOf(me(p), p);
		int seconds = intParam(p, "boosted_time", 0);
		String key = "food".equals(p.get("boost_type")) ? "food_end" : "state_end";
		if (it.optLong(key) > 0) {
			it.put(key, Math.max(now(), it.optLong(key) - seconds));
		}
		return ok();
	}

	private JSONObject setFarmContract(Map<String, String> p) throws JSONException {
		JSONObject it = itemOf(me(p), p);
		int id = intParam(p, "farm_contract_id", 0);
		JSONObject contract = null;
		JSONArray all = content.getJSONArray("farm_contracts");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				contract = all.getJSONObject(i);
			}
		}
		if (contract == null) {
			return new JSONObject().put("status", "nok");
		}
		it.put("contract", id);
		it.put("food_state", 1);
		it.put("food_end", now() + contract.optInt("claim_period"));
		return ok();
	}

	private JSONObject foodHarvestSpeedUp(Map<String, String> p) throws JSONException {
		JSONObject it = itemOf(me(p), p);
		it.put("food_end", now());
		return ok();
	}

	/** Positions (json: [{user_item_id, position}]) and creature homes (parrots). */
	private JSONObject setItemsPosition(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String json = p.get("json");
		if (json != null && !json.isEmpty()) {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Object[] found = findItem(u, o.optString("user_item_id"));
				if (found != null && o.has("position")) {
					((JSONObject) found[1]).put("position", o.getString("position"));
				}
			}
		}
		String parrots = p.get("parrots");
		if (parrots != null && parrots.trim().startsWith("[")) {
			JSONArray a = new JSONArray(parrots);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				Object[] found = o == null ? null : findCreature(u, o.optString("user_parrot_id"));
				if (found != null && o.has("user_item_id")) {
					((JSONObject) found[1]).put("user_item_id", o.getString("user_item_id"));
				}
			}
		}
		return ok();
	}

	/**
	 * Moves a creature (type "parrot") or an item (type "item"), named by id, into the inventory
	 * (flag_value 1) or out of it (0) in the world inventory_cage_id. A creature leaving the
	 * inventory goes to the habitat user_item_id; an egg put away there comes out grown (young).
	 */
	private JSONObject setInventoryFlag(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		boolean isItem = p.getOrDefault("type", "").contains("item");
		int flag = intParam(p, "flag_value", 0);
		String id = p.getOrDefault("id", "");
		Object[] found = isItem ? findItem(u, id) : findCreature(u, id);
		if (found == null) {
			found = isItem ? findItem(u, p.getOrDefault("user_item_id", "")) : findCreature(u, p.getOrDefault("user_item_id", ""));
		}
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject from = (JSONObject) found[0];
		JSONObject thing = (JSONObject) found[1];
		thing.put("inventory", flag);
		if (!isItem) {
			if (flag == 1 && "egg".equals(thing.optString("stage"))) {
				setStage(thing, "teenage");
			}
			if (flag == 0) {
				thing.put("user_item_id", p.getOrDefault("user_item_id", "0"));
			}
		}
		JSONObject target = cage(u, p.getOrDefault("inventory_cage_id", ""));
		if (target != null && target != from) {
			String list = isItem ? "items" : "parrots";
			from.getJSONArray(list).remove((Integer) found[2]);
			target.getJSONArray(list).put(thing);
		}
		JSONObject r = ok();
		if (!isItem) {
			r.put("parrot", creatureJson(target != null ? target : from, thing));
			r.put("resources", birdResources(thing.getString("parrot_id")));
		}
		return r;
	}

	/**
	 * The periodic save of GameStage: item positions, coin claims and food states, creature
	 * stages and levels, the currency deltas the client counted, and expired gifts.
	 */
	private JSONObject syncCageData(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String data = p.get("sync_data");
		if (data != null && !data.isEmpty()) {
			applySyncData(u, new JSONObject(data));
		}
		boolean deltas = false;
		for (String k : new String[] { "sending_money", "sending_exp", "sending_feather", "sending_food", "sending_extra_currency" }) {
			deltas |= p.containsKey(k);
		}
		addCurrencies(u, longParam(p, "sending_money", 0), longParam(p, "sending_exp", 0), longParam(p, "sending_feather", 0),
				longParam(p, "sending_food", 0), longParam(p, "sending_extra_currency", 0));
		removeExpiredGifts(u, p.get("expired_gifts"));
		JSONObject r = ok();
		if (deltas) {
			r.put("events", events(u));
		}
		return r;
	}

	private void applySyncData(JSONObject u, JSONObject data) throws JSONException {
		JSONArray items = data.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			Object[] found = findItem(u, o.optString("user_item_id"));
			if (found == null) {
				continue;
			}
			JSONObject it = (JSONObject) found[1];
			if (o.has("position")) {
				it.put("position", o.getString("position"));
			}
			if (o.has("claim_seconds")) {
				it.put("collected", 0);
				it.put("collected_at", o.optLong("claim_seconds", now()));
			}
			if (o.has("food_item_state")) {
				it.put("food_state", o.optInt("food_item_state"));
			}
		}
		JSONArray creatures = data.optJSONArray("creatures");
		for (int i = 0; creatures != null && i < creatures.length(); i++) {
			JSONObject o = creatures.getJSONObject(i);
			Object[] found = findCreature(u, o.optString("user_parrot_id"));
			if (found == null) {
				continue;
			}
			JSONObject c = (JSONObject) found[1];
			if (o.has("stage") && !o.isNull("stage")) {
				setStage(c, o.getString("stage"));
			}
			if (o.has("upgrade_level")) {
				c.put("upgrade_level", o.optInt("upgrade_level", 1));
			}
			if (o.has("current_feed_level")) {
				c.put("feed_level", o.optInt("current_feed_level"));
			}
		}
	}

	/** The older whole-cage save: currency deltas, item and creature lists, expired gifts. */
	private JSONObject syncCage(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		addCurrencies(u, longParam(p, "sending_money", 0), longParam(p, "sending_exp", 0), longParam(p, "sending_feather", 0),
				longParam(p, "sending_food", 0), 0);
		JSONObject data = new JSONObject();
		if (p.containsKey("items")) {
			data.put("items", new JSONArray(p.get("items")));
		}
		applySyncData(u, data);
		removeExpiredGifts(u, p.get("expired_gifts"));
		return ok().put("events", events(u));
	}

	/** Claimed goals (GoalData ids) reported by UserDataManager.sendSyncRequest. */
	private JSONObject sync(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject r = ok();
		String s = p.get("sync");
		if (s != null && !s.isEmpty()) {
			JSONObject data = new JSONObject(s);
			JSONArray claimed = data.optJSONArray("claimed_goals");
			if (claimed != null) {
				JSONArray done = u.getJSONArray("completed_goals");
				for (int i = 0; i < claimed.length(); i++) {
					if (!contains(done, String.valueOf(claimed.get(i)))) {
						done.put(claimed.getLong(i));
					}
				}
				r.put("claimed_goals", 1);
			}
		}
		return r;
	}

	private JSONObject getShopItems(Map<String, String> p) throws JSONException {
		JSONObject u = user(p.get("user_id"));
		JSONObject r = new JSONObject(shop.toString());
		JSONArray items = r.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			boolean has = u != null && contains(u.getJSONArray("themes"), it.getString("item_id"));
			it.put("has_item", has ? 1 : 0);
		}
		r.put("status", "ok");
		return r;
	}

	/*****************************************************************
	 *                     Resources
	 ******************************************************************/

	static String creatureDir() {
		return "creatures/high";
	}

	private String creatureDirConfig() {
		return config.optString("resource_cache_dir", creatureDir());
	}

	JSONArray creatureImages(String color) {
		String dir = creatureDirConfig() + "/" + color + "/";
		return new JSONArray().put(dir + "skeleton.json").put(dir + "pack.atlas").put(dir + "pack.png");
	}

	private JSONObject birdResources(String parrotId) throws JSONException {
		return new JSONObject().put("url", RESOURCE_URL).put("bird", new JSONObject().put("images", creatureImages(parrotId)));
	}

	/**
	 * The resources of one world. DataLoader names only the world (sync_user_cage_id), also for a
	 * friend's world, so its owner is looked up by the world id.
	 */
	private JSONObject getResources(Map<String, String> p) throws JSONException {
		JSONObject u = ownerOfCage(p.get("sync_user_cage_id"));
		if (u == null) {
			u = user(p.get("cage_owner_id"));
		}
		if (u == null) {
			u = me(p);
		}
		JSONObject cage = currentCage(u, p);
		Set<String> colors = new LinkedHashSet<>();
		JSONArray parrots = cage.getJSONArray("parrots");
		for (int i = 0; i < parrots.length(); i++) {
			colors.add(parrots.getJSONObject(i).getString("parrot_id"));
		}
		JSONArray breeds = cage.getJSONArray("breeds");
		for (int i = 0; i < breeds.length(); i++) {
			colors.add(breeds.getJSONObject(i).getString("child"));
		}
		JSONArray birds = new JSONArray();
		for (String c : colors) {
			birds.put(new JSONObject().put("images", creatureImages(c)));
		}
		Set<String> itemIds = new LinkedHashSet<>();
		Set<String> gods = new LinkedHashSet<>();
		JSONArray items = cage.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			itemIds.add(it.getString("item_id"));
			JSONObject def = itemDef(it);
			if (def != null && !def.optString("god_id").isEmpty()) {
				gods.add(def.optString("god_id"));
			}
		}
		JSONArray packs = new JSONArray();
		for (String id : itemIds) {
			packs.put(new JSONObject().put("name", packId(id)).put("embed", 0)
					.put("images", new JSONArray().put(packPath(id) + "/pack").put(packPath(id) + "/pack.png")));
		}
		JSONArray godsJson = new JSONArray();
		String godDir = config.optString("resource_god_dir", "gods/high");
		for (String g : gods) {
			godsJson.put(new JSONObject().put("images", new JSONArray().put(godDir + "/" + g + "/skeleton.json")
					.put(godDir + "/" + g + "/pack.atlas").put(godDir + "/" + g + "/pack.png")));
		}
		JSONObject r = ok();
		r.put("url", RESOURCE_URL);
		r.put("birds", birds);
		r.put("gods", godsJson);
		r.put("items", packs);
		r.put("item_ids", new JSONArray(itemIds));
		r.put("birds_xmls", new JSONArray());
		r.put("gods_xmls", new JSONArray());
		r.put("back", "backgrounds/" + cage.optString("theme", "0") + ".png");
		r.put("res_url", RESOURCE_URL);
		r.put("genes", new JSONArray().put("genes/pack").put("genes/pack.png"));
		return r;
	}

	private JSONObject getItemResources(Map<String, String> p) throws JSONException {
		String id = p.getOrDefault("item_id", "");
		JSONObject r = ok();
		r.put("pack_id", packId(id));
		r.put("url", RESOURCE_URL);
		r.put("resources", new JSONObject().put("url", RESOURCE_URL).put("item", new JSONObject().put("from_embed", 0)
				.put("images", new JSONArray().put(packPath(id) + "/pack").put(packPath(id) + "/pack.png"))));
		return r;
	}

	/*****************************************************************
	 *                     Map items
	 ******************************************************************/

	private JSONObject mapEntry(JSONObject u, JSONObject cage) throws JSONException {
		JSONArray stored = u.getJSONObject("map_items").optJSONArray(cage.getString("user_cage_id"));
		return new JSONObject().put("user_cage_id", cage.getString("user_cage_id")).put("world_type", cage.getString("world_type"))
				.put("status", stored == null ? "nodata" : "ok")
				.put("map_items", stored == null ? new JSONArray() : new JSONArray(stored.toString()));
	}

	private JSONObject getMapItems(Map<String, String> p) throws JSONException {
		JSONObject owner = user(p.get("cage_owner_id"));
		if (owner == null) {
			owner = me(p);
		}
		JSONArray data = new JSONArray();
		if (intParam(p, "all", 0) == 1) {
			JSONArray cages = owner.getJSONArray("cages");
			for (int i = 0; i < cages.length(); i++) {
				data.put(mapEntry(owner, cages.getJSONObject(i)));
			}
		} else {
			data.put(mapEntry(owner, currentCage(owner, p)));
		}
		return ok().put("data", data);
	}

	private JSONObject syncMapItems(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		// The list is the one of user_current_cage_id, the world being left; sync_user_cage_id is
		// already the world being entered.
		JSONObject cage = cage(u, p.getOrDefault("user_current_cage_id", ""));
		if (cage == null) {
			cage = currentCage(u, p);
		}
		String items = p.getOrDefault("map_items", "[]");
		u.getJSONObject("map_items").put(cage.getString("user_cage_id"), new JSONArray(items));
		return ok();
	}

	/*****************************************************************
	 *                     Creatures
	 ******************************************************************/

	private JSONObject newCreature(String parrotId, String name, int gender, String stage, String userItemId, int slot)
			throws JSONException {
		JSONObject c = new JSONObject();
		c.put("user_parrot_id", String.valueOf(nextId()));
		c.put("parrot_id", parrotId);
		c.put("name", name);
		c.put("gender", gender);
		c.put("birthdate", LocalDate.now(ZoneOffset.UTC).toString());
		c.put("user_item_id", userItemId == null ? "0" : userItemId);
		c.put("inventory", 0);
		c.put("upgrade_level", 1);
		c.put("feed_level", 0);
		c.put("slot_index", slot);
		c.put("can_breed", 1);
		setStage(c, stage);
		return c;
	}

	/** A stage starts its own timer: egg_period for eggs, teen_period for the young (minutes). */
	private void setStage(JSONObject c, String stage) throws JSONException {
		if (stage.equals(c.optString("stage"))) {
			return;
		}
		JSONObject def = parrotDefs.get(c.optString("parrot_id"));
		c.put("stage", stage);
		if ("egg".equals(stage)) {
			c.put("age_end", now() + 60L * (def == null ? 1 : def.optInt("egg_period", 1)));
		} else if ("teenage".equals(stage)) {
			c.put("age_end", now() + 60L * (def == null ? 1 : def.optInt("teen_period", 1)));
		} else {
			c.put("age_end", 0);
		}
	}

	/** One creature as CreatureData(JSONObject) reads it. */
	JSONObject creatureJson(JSONObject cage, JSONObject c) throws JSONException {
		JSONObject def = parrotDefs.get(c.optString("parrot_id"));
		if (def == null) {
			def = new JSONObject();
		}
		JSONObject o = new JSONObject();
		o.put("user_parrot_id", Long.parseLong(c.getString("user_parrot_id")));
		o.put("parrot_id", c.getString("parrot_id"));
		o.put("name", c.optString("name"));
		o.put("title", def.optString("title", "Creature"));
		o.put("gender", c.optInt("gender"));
		o.put("max_value", def.optInt("max_value", 100));
		o.put("birthdate", c.optString("birthdate"));
		o.put("stage", c.optString("stage", "adult"));
		JSONObject breed = cage == null ? null : breedOf(cage, c.getString("user_parrot_id"));
		o.put("can_breed", breed == null && c.optInt("can_breed", 1) == 1 ? 1 : 0);
		o.put("level", def.optInt("level", 1));
		o.put("price", def.optInt("price"));
		o.put("slot_index", c.optInt("slot_index"));
		o.put("sell_price_coins", def.optInt("sell_price_coins"));
		o.put("buy_price_feather", def.optInt("buy_price_feather"));
		o.put("sell_price_feather", def.optInt("sell_price_feather"));
		o.put("specie", String.valueOf(def.optInt("specie", 1)));
		o.put("colors", c.getString("parrot_id"));
		o.put("age", Math.max(0, c.optLong("age_end") - now()));
		o.put("from_embed", 0);
		o.put("remain_breed_seconds", breed == null ? 0 : Math.max(0, breed.getLong("end") - now()));
		o.put("inventory", c.optInt("inventory"));
		o.put("breed_period", def.optInt("breed_period", 2));
		o.put("egg_period", def.optInt("egg_period", 1));
		o.put("teen_period", def.optInt("teen_period", 1));
		o.put("breed_price_coin", def.optInt("breed_price_coin"));
		o.put("breed_price_feather", def.optInt("breed_price_feather"));
		o.put("habitats", new JSONArray(def.optJSONArray("habitats") == null ? "[]" : def.getJSONArray("habitats").toString()));
		o.put("creature_gene", new JSONArray(def.optJSONArray("creature_gene") == null ? "[]" : def.getJSONArray("creature_gene").toString()));
		o.put("subcategory", movementTypes(def));
		o.put("user_item_id", c.optString("user_item_id", "0"));
		o.put("sell_exp", def.optInt("buy_exp") / 2);
		o.put("upgrade_level", c.optInt("upgrade_level", 1));
		o.put("current_feed_level", c.optInt("feed_level"));
		o.put("upgrade_earning_coin", earning(c));
		o.put("skeleton", 1);
		o.put("scale", def.optDouble("scale", 1.0));
		o.put("egg_hatch_speed_up", c.optInt("hatch_speed_up"));
		return o;
	}

	/**
	 * How a creature moves (walk, fly, swim), which HabitatCreature matches against its habitat's
	 * subtypes: the subtypes of the habitats it may live in.
	 */
	private JSONArray movementTypes(JSONObject def) throws JSONException {
		Set<String> types = new LinkedHashSet<>();
		JSONArray habitats = def.optJSONArray("habitats");
		for (int i = 0; habitats != null && i < habitats.length(); i++) {
			JSONObject habitat = itemDefs.get(habitats.getString(i));
			JSONArray subtypes = habitat == null ? null : habitat.optJSONArray("subtype");
			for (int j = 0; subtypes != null && j < subtypes.length(); j++) {
				types.add(subtypes.getString(j));
			}
		}
		if (types.isEmpty()) {
			types.add("walk");
		}
		return new JSONArray(types);
	}

	/** Returns {cage, creature, index}. */
	Object[] findCreature(JSONObject u, String userParrotId) throws JSONException {
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
			for (int j = 0; j < parrots.length(); j++) {
				if (parrots.getJSONObject(j).getString("user_parrot_id").equals(userParrotId)) {
					return new Object[] { cages.getJSONObject(i), parrots.getJSONObject(j), j };
				}
			}
		}
		return null;
	}

	private JSONObject breedOf(JSONObject cage, String userParrotId) throws JSONException {
		JSONArray breeds = cage.getJSONArray("breeds");
		for (int i = 0; i < breeds.length(); i++) {
			JSONObject b = breeds.getJSONObject(i);
			if (b.getString("father").equals(userParrotId) || b.getString("mother").equals(userParrotId)) {
				return b;
			}
		}
		return null;
	}

	private String nurseryId(JSONObject cage) throws JSONException {
		JSONArray items = cage.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject def = itemDef(items.getJSONObject(i));
			if (def != null && "nursery".equals(def.optString("category"))) {
				return items.getJSONObject(i).getString("user_item_id");
			}
		}
		return "0";
	}

	/**
	 * Buys a creature into a habitat (or, with inventory=1, into the inventory as a gift that
	 * costs nothing). Coins are taken here; Olympus creatures are paid in diamonds by the client.
	 */
	private JSONObject buyCreature(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject def = parrotDefs.get(p.getOrDefault("parrot_id", ""));
		if (def == null) {
			return new JSONObject().put("status", "nok");
		}
		applyClaims(u, p.get("json"));
		addCurrencies(u, longParam(p, "sending_mon", 0), 0, longParam(p, "sending_fet", 0), 0, 0);
		boolean toInventory = intParam(p, "inventory", 0) == 1;
		JSONObject cage = currentCage(u, p);
		if (toInventory) {
			// A gift creature goes to the world of its kind, when the player has that world.
			JSONArray cages = u.getJSONArray("cages");
			for (int i = 0; i < cages.length(); i++) {
				if (cages.getJSONObject(i).getString("world_type").equals(def.optString("world_type"))) {
					cage = cages.getJSONObject(i);
				}
			}
		}
		if (!toInventory && !"olymp".equals(def.optString("world_type"))) {
			addCurrencies(u, -def.optInt("price"), 0, 0, 0, 0);
		}
		String stage = p.getOrDefault("stage", "adult");
		if (!stage.equals("egg") && !stage.equals("teenage")) {
			stage = "adult";
		}
		String name = p.getOrDefault("name", "").isEmpty() ? def.optString("title") : p.get("name");
		String home = toInventory ? "0" : p.getOrDefault("user_item_id", "0");
		if (stage.equals("egg")) {
			home = nurseryId(cage);
		}
		JSONObject c = newCreature(def.getString("parrot_id"), name, intParam(p, "gender", 1), stage, home, 0);
		c.put("inventory", toInventory ? 1 : 0);
		cage.getJSONArray("parrots").put(c);
		return ok().put("parrot", creatureJson(cage, c)).put("resources", birdResources(def.getString("parrot_id")))
				.put("events", events(u));
	}

	/** Sells a creature (or an egg) for its sell price in coins, or diamonds when it has one. */
	private JSONObject sellCreature(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		applyClaims(u, p.get("json"));
		Object[] found = findCreature(u, p.getOrDefault("user_parrot_id", ""));
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject cage = (JSONObject) found[0];
		JSONObject c = (JSONObject) found[1];
		JSONObject def = parrotDefs.get(c.optString("parrot_id"));
		if (def != null) {
			if (def.optInt("sell_price_feather") == 0) {
				addCurrencies(u, def.optInt("sell_price_coins"), 0, 0, 0, 0);
			} else {
				addCurrencies(u, 0, 0, def.optInt("sell_price_feather"), 0, 0);
			}
		}
		cage.getJSONArray("parrots").remove((Integer) found[2]);
		return ok().put("events", events(u));
	}

	/** Moves a creature to another habitat; hatch=1 takes an egg out of the nursery as young. */
	private JSONObject changeCreatureHabitat(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		applyClaims(u, p.get("json"));
		Object[] found = findCreature(u, p.getOrDefault("user_parrot_id", ""));
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject c = (JSONObject) found[1];
		c.put("user_item_id", p.getOrDefault("user_item_id", "0"));
		c.put("inventory", 0);
		if (intParam(p, "hatch", 0) == 1 || "egg".equals(c.optString("stage"))) {
			setStage(c, "teenage");
		}
		return ok();
	}

	/**
	 * Puts two creatures into a breeding nest. The child is one of the parents' kinds, or, when a
	 * creature of the same world shares a gene with both, sometimes that one.
	 */
	private JSONObject setCreaturesToBreed(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		applyClaims(u, p.get("json"));
		Object[] mother = findCreature(u, p.getOrDefault("mother_id", ""));
		Object[] father = findCreature(u, p.getOrDefault("father_id", ""));
		if (mother == null || father == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject cage = (JSONObject) mother[0];
		String nest = p.getOrDefault("user_item_id", "0");
		JSONArray breeds = cage.getJSONArray("breeds");
		for (int i = breeds.length() - 1; i >= 0; i--) {
			if (breeds.getJSONObject(i).getString("user_item_id").equals(nest)) {
				breeds.remove(i);
			}
		}
		String child = childOf(((JSONObject) mother[1]).getString("parrot_id"), ((JSONObject) father[1]).getString("parrot_id"));
		JSONObject childDef = parrotDefs.get(child);
		int period = config.optInt("breed_time", 120);
		if (childDef != null && childDef.has("breed_period")) {
			period = childDef.optInt("breed_period", 2) * 60;
		}
		JSONObject b = new JSONObject();
		b.put("id", nextId());
		b.put("mother", ((JSONObject) mother[1]).getString("user_parrot_id"));
		b.put("father", ((JSONObject) father[1]).getString("user_parrot_id"));
		b.put("user_item_id", nest);
		b.put("end", now() + period);
		b.put("period", period);
		b.put("child", child);
		breeds.put(b);
		return ok().put("breed_time", period).put("child_parrot_id", child);
	}

	private String childOf(String a, String b) throws JSONException {
		List<String> options = new ArrayList<>();
		options.add(a);
		options.add(b);
		JSONObject da = parrotDefs.get(a);
		JSONObject db = parrotDefs.get(b);
		if (da != null && db != null) {
			for (JSONObject d : parrotDefs.values()) {
				if (d.optString("world_type").equals(da.optString("world_type")) && sharesGene(d, da) && sharesGene(d, db)
						&& !options.contains(d.getString("parrot_id"))) {
					options.add(d.getString("parrot_id"));
				}
			}
		}
		return options.get(random.nextInt(options.size()));
	}

	private static boolean sharesGene(JSONObject x, JSONObject y) throws JSONException {
		JSONArray gx = x.optJSONArray("creature_gene");
		JSONArray gy = y.optJSONArray("creature_gene");
		for (int i = 0; gx != null && i < gx.length(); i++) {
			for (int j = 0; gy != null && j < gy.length(); j++) {
				if (gx.getInt(i) == gy.getInt(j)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The nest's breeding is done: the child comes as an egg into the nursery slot, and the nest
	 * is free again. A request without an earlier breeding (breeding in the nursery directly)
	 * picks the child here.
	 */
	private JSONObject breeding(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		applyClaims(u, p.get("json"));
		Object[] mother = findCreature(u, p.getOrDefault("mother_id", ""));
		Object[] father = findCreature(u, p.getOrDefault("father_id", ""));
		JSONObject cage = mother != null ? (JSONObject) mother[0] : currentCage(u, p);
		String nest = p.getOrDefault("user_item_id", "0");
		String child = null;
		JSONArray breeds = cage.getJSONArray("breeds");
		for (int i = breeds.length() - 1; i >= 0; i--) {
			if (breeds.getJSONObject(i).getString("user_item_id").equals(nest)) {
				child = breeds.getJSONObject(i).getString("child");
				breeds.remove(i);
			}
		}
		if (child == null) {
			if (mother == null || father == null) {
				return new JSONObject().put("status", "nok");
			}
			child = childOf(((JSONObject) mother[1]).getString("parrot_id"), ((JSONObject) father[1]).getString("parrot_id"));
		}
		JSONObject def = parrotDefs.get(child);
		String name = p.getOrDefault("name", "");
		if (name.isEmpty()) {
			name = def == null ? "Baby" : def.optString("title");
		}
		JSONObject egg = newCreature(child, name, intParam(p, "gender", 0), "egg", nurseryId(cage), intParam(p, "slot_index", 0));
		cage.getJSONArray("parrots").put(egg);
		addCurrencies(u, 0, config.optInt("breeding_exp"), 0, 0, 0);
		return ok().put("parrot", creatureJson(cage, egg)).put("resources", birdResources(child));
	}

	private JSONObject breedTime(Map<String, String> p, boolean finish) throws JSONException {
		JSONObject u = me(p);
		String nest = p.getOrDefault("user_item_id", "");
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray breeds = cages.getJSONObject(i).getJSONArray("breeds");
			for (int j = 0; j < breeds.length(); j++) {
				JSONObject b = breeds.getJSONObject(j);
				if (b.getString("user_item_id").equals(nest)) {
					b.put("end", finish ? now() : Math.max(now(), b.getLong("end") - intParam(p, "boosted_time", 0)));
				}
			}
		}
		return ok();
	}

	private JSONObject eggTime(Map<String, String> p, boolean finish) throws JSONException {
		JSONObject u = me(p);
		Object[] found = findCreature(u, p.getOrDefault("user_parrot_id", ""));
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject c = (JSONObject) found[1];
		if (finish) {
			c.put("age_end", now());
			c.put("hatch_speed_up", 1);
		} else {
			c.put("age_end", Math.max(now(), c.optLong("age_end") - intParam(p, "boosted_time", 0)));
		}
		return ok();
	}

	private JSONObject setCreatureName(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		Object[] found = findCreature(u, p.getOrDefault("user_parrot_id", ""));
		if (found == null) {
			return new JSONObject().put("status", "nok");
		}
		((JSONObject) found[1]).put("name", p.getOrDefault("name", ""));
		return ok();
	}

	private JSONObject getUserCreatureCount(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		Map<String, Integer> counts = new LinkedHashMap<>();
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
			for (int j = 0; j < parrots.length(); j++) {
				counts.merge(parrots.getJSONObject(j).getString("parrot_id"), 1, Integer::sum);
			}
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			out.put(new JSONObject().put("creature_id", Integer.parseInt(e.getKey())).put("count", e.getValue()));
		}
		return ok().put("creature_counts", out);
	}

	private JSONObject getUniqueCreatures(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		Set<String> seen = new LinkedHashSet<>();
		JSONArray out = new JSONArray();
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length(); i++) {
			JSONArray parrots = cages.getJSONObject(i).getJSONArray("parrots");
			for (int j = 0; j < parrots.length(); j++) {
				JSONObject c = parrots.getJSONObject(j);
				if (!"egg".equals(c.optString("stage")) && seen.add(c.getString("parrot_id"))) {
					out.put(creatureJson(cages.getJSONObject(i), c));
				}
			}
		}
		return ok().put("unique_creatures", out);
	}

	/*****************************************************************
	 *                     Friends and gifts
	 ******************************************************************/

	private JSONObject addNeighbor(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String id = p.getOrDefault("neighbor_id", "");
		JSONObject f = user(id);
		if (f == null || f == u) {
			return new JSONObject().put("status", "nok");
		}
		if (!contains(u.getJSONArray("neighbors"), id)) {
			u.getJSONArray("neighbors").put(id);
		}
		String me = String.valueOf(u.getLong("uid"));
		if (!contains(f.getJSONArray("neighbors"), me)) {
			f.getJSONArray("neighbors").put(me);
		}
		return ok().put("neighbor", friendJson(f));
	}

	private JSONObject removeNeighbor(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String id = p.getOrDefault("neighbor_id", "");
		removeValue(u.getJSONArray("neighbors"), id);
		JSONObject f = user(id);
		if (f != null) {
			removeValue(f.getJSONArray("neighbors"), String.valueOf(u.getLong("uid")));
		}
		return ok();
	}

	private JSONObject randomUsers(Map<String, String> p) throws JSONException {
		return usersMatching(me(p), null);
	}

	private JSONObject searchUsers(Map<String, String> p) throws JSONException {
		return usersMatching(me(p), p.getOrDefault("search_text", ""));
	}

	/** Other players, not yet friends, whose name holds the text; at most 20. */
	private JSONObject usersMatching(JSONObject u, String text) throws JSONException {
		JSONArray out = new JSONArray();
		Iterator<String> it = users().keys();
		while (it.hasNext() && out.length() < 20) {
			String k = it.next();
			JSONObject o = users().getJSONObject(k);
			if (o == u || contains(u.getJSONArray("neighbors"), k)) {
				continue;
			}
			if (text == null || o.optString("first_name").toLowerCase().contains(text.toLowerCase())) {
				out.put(friendJson(o));
			}
		}
		return ok().put("users", out);
	}

	/**
	 * A gift goes into the basket (referenced_item_id) of the receiver; it can be opened after a
	 * wait and expires after a week.
	 */
	private JSONObject addGiftForFriend(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject receiver = user(p.get("receiver_id"));
		if (receiver == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject g = new JSONObject();
		g.put("id", nextId());
		g.put("good_id", intParam(p, "good_id", 0));
		g.put("type", p.getOrDefault("good_type", "coin"));
		g.put("basket", p.getOrDefault("referenced_item_id", "0"));
		g.put("claim_end", now() + 3600L * Math.max(1, config.optInt("gift_delay_for_friend", 1)));
		g.put("expire_end", now() + 7 * 86400L);
		g.put("sender_id", String.valueOf(u.getLong("uid")));
		g.put("sender_name", u.optString("first_name"));
		g.put("message", p.getOrDefault("message", ""));
		receiver.getJSONArray("gifts").put(g);
		return ok();
	}

	/** The gifts in each basket, keyed by the basket's user item id, as UserData reads them. */
	private JSONObject userGifts(JSONObject u) throws JSONException {
		JSONObject out = new JSONObject();
		JSONArray gifts = u.getJSONArray("gifts");
		String basket = null;
		JSONArray cages = u.getJSONArray("cages");
		for (int i = 0; i < cages.length() && basket == null; i++) {
			JSONArray items = cages.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject def = itemDef(items.getJSONObject(j));
				if (def != null && "collect".equals(def.optString("category"))) {
					basket = items.getJSONObject(j).getString("user_item_id");
					break;
				}
			}
		}
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			long expire = g.optLong("expire_end") - now();
			String key = findItem(u, g.optString("basket")) != null ? g.optString("basket") : basket;
			if (key == null) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("id", g.getLong("id"));
			o.put("good_id", g.optInt("good_id"));
			o.put("type", g.optString("type"));
			o.put("claim_time", Math.max(0, g.optLong("claim_end") - now()));
			o.put("expire_time", Math.max(0, expire));
			o.put("sender_id", g.optString("sender_id"));
			o.put("sender_name", g.optString("sender_name"));
			o.put("message", g.optString("message"));
			ensureArray(out, key).put(o);
		}
		return out;
	}

	private void removeExpiredGifts(JSONObject u, String ids) throws JSONException {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		JSONArray a = new JSONArray(ids);
		for (int i = 0; i < a.length(); i++) {
			removeGift(u, String.valueOf(a.get(i)));
		}
	}

	private boolean removeGift(JSONObject u, String id) throws JSONException {
		JSONArray gifts = u.getJSONArray("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			if (String.valueOf(gifts.getJSONObject(i).getLong("id")).equals(id)) {
				gifts.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Opens a gift; its value is counted by the client (ActionManager), early opening too. */
	private JSONObject openGift(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		if (!removeGift(u, p.getOrDefault("gift_id", ""))) {
			return new JSONObject().put("status", "nok");
		}
		return ok();
	}

	private JSONArray inbox(JSONObject u) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray inbox = u.optJSONArray("inbox");
		for (int i = inbox == null ? -1 : inbox.length() - 1; i >= 0; i--) {
			out.put(new JSONObject(inbox.getJSONObject(i).toString()));
		}
		return out;
	}

	private JSONObject sendInboxMessage(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject receiver = user(p.get("receiver_id"));
		if (receiver == null) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject m = new JSONObject();
		m.put("id", String.valueOf(nextId()));
		m.put("sender_id", String.valueOf(u.getLong("uid")));
		m.put("sender_name", p.getOrDefault("sender_name", u.optString("first_name")));
		m.put("type", p.getOrDefault("type", ""));
		m.put("message", "");
		m.put("date_created", LocalDate.now(ZoneOffset.UTC).toString());
		String extra = p.getOrDefault("extra", "");
		if (extra.trim().startsWith("{")) {
			m.put("extra", new JSONObject(extra));
		}
		String actions = p.getOrDefault("actions", "");
		if (actions.trim().startsWith("[")) {
			m.put("actions", new JSONArray(actions));
		}
		ensureArray(receiver, "inbox").put(m);
		return ok();
	}

	private JSONObject deleteInboxMessage(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONArray inbox = ensureArray(u, "inbox");
		for (int i = inbox.length() - 1; i >= 0; i--) {
			if (inbox.getJSONObject(i).optString("id").equals(p.getOrDefault("message_id", ""))) {
				inbox.remove(i);
			}
		}
		return ok();
	}

	/*****************************************************************
	 *                     Clans and chat
	 ******************************************************************/

	JSONObject clan(String id) throws JSONException {
		if (id == null || id.equals("0") || id.isEmpty()) {
			return null;
		}
		return state.getJSONObject("clans").optJSONObject(id);
	}

	private JSONObject newClan(JSONObject owner, String name, String icon, String description, int type, int required)
			throws JSONException {
		JSONObject clan = new JSONObject();
		String id = String.valueOf(nextId());
		clan.put("id", id);
		clan.put("name", name);
		clan.put("icon", icon);
		clan.put("description", description);
		clan.put("clan_type_id", type);
		clan.put("required_rating", required);
		clan.put("owner_id", owner.getLong("uid"));
		clan.put("level", 1);
		clan.put("current_coin", 0);
		clan.put("current_elixir", 0);
		clan.put("members", new JSONArray());
		clan.put("banned_users", new JSONArray());
		state.getJSONObject("clans").put(id, clan);
		addMember(clan, owner, "owner");
		return clan;
	}

	private void addMember(JSONObject clan, JSONObject u, String role) throws JSONException {
		JSONObject old = clan(u.optString("clan_id", "0"));
		if (old != null && old != clan) {
			removeMember(old, String.valueOf(u.getLong("uid")));
		}
		clan.getJSONArray("members").put(new JSONObject().put("user_id", String.valueOf(u.getLong("uid"))).put("role", role));
		u.put("clan_id", clan.getString("id"));
	}

	private void removeMember(JSONObject clan, String uid) throws JSONException {
		JSONArray members = clan.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.getJSONObject(i).getString("user_id").equals(uid)) {
				members.remove(i);
			}
		}
		JSONObject u = user(uid);
		if (u != null && clan.getString("id").equals(u.optString("clan_id"))) {
			u.put("clan_id", "0");
		}
	}

	/** A member's rating is their level times ten. */
	private JSONObject memberJson(JSONObject m) throws JSONException {
		JSONObject u = user(m.getString("user_id"));
		int level = u == null ? 1 : u.optInt("level", 1);
		return new JSONObject().put("user_id", m.getString("user_id")).put("level", level).put("rating", level * 10)
				.put("name", u == null ? "" : u.optString("first_name")).put("role", m.optString("role", "member"));
	}

	private JSONObject clanJson(JSONObject clan) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "name", "icon", "description", "clan_type_id", "required_rating", "owner_id",
				"level", "current_coin", "current_elixir" }) {
			o.put(k, clan.opt(k));
		}
		JSONArray members = new JSONArray();
		JSONArray stored = clan.getJSONArray("members");
		for (int i = 0; i < stored.length(); i++) {
			members.put(memberJson(stored.getJSONObject(i)));
		}
		o.put("members", members);
		o.put("banned_users", new JSONArray(clan.getJSONArray("banned_users").toString()));
		return o;
	}

	private int rating(JSONObject clan) throws JSONException {
		int sum = 0;
		JSONArray m = clan.getJSONArray("members");
		for (int i = 0; i < m.length(); i++) {
			sum += memberJson(m.getJSONObject(i)).getInt("rating");
		}
		return sum;
	}

	private JSONObject clanList(Map<String, String> p, boolean top, String search) throws JSONException {
		me(p);
		List<JSONObject> list = new ArrayList<>();
		Iterator<String> it = state.getJSONObject("clans").keys();
		while (it.hasNext()) {
			JSONObject c = state.getJSONObject("clans").getJSONObject(it.next());
			if (search == null || c.optString("name").toLowerCase().contains(search.toLowerCase())) {
				list.add(c);
			}
		}
		if (top) {
			list.sort((a, b) -> {
				try {
					return Integer.compare(rating(b), rating(a));
				} catch (JSONException e) {
					return 0;
				}
			});
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size() && i < 20; i++) {
			out.put(clanJson(list.get(i)));
		}
		return ok().put("clans", out);
	}

	/** Creating a clan costs create_clan_coins, counted by the client (ClanDialog) and synced as sending_money. */
	private JSONObject addClan(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String name = p.getOrDefault("name", "").trim();
		if (name.isEmpty()) {
			return new JSONObject().put("status", "nok");
		}
		JSONObject clan = newClan(u, name, p.getOrDefault("icon", "flag-1"), p.getOrDefault("description", ""),
				intParam(p, "clan_type_id", 1), intParam(p, "required_rating", 0));
		return ok().put("clan_data", clanJson(clan));
	}

	private JSONObject editClan(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject clan = clan(p.get("clan_id"));
		if (clan == null || !isLeader(clan, String.valueOf(u.getLong("uid")))) {
			return new JSONObject().put("status", "nok");
		}
		clan.put("icon", p.getOrDefault("icon", clan.optString("icon")));
		clan.put("description", p.getOrDefault("description", clan.optString("description")));
		clan.put("clan_type_id", intParam(p, "clan_type_id", clan.optInt("clan_type_id")));
		clan.put("required_rating", intParam(p, "required_rating", clan.optInt("required_rating")));
		return ok();
	}

	private boolean isLeader(JSONObject clan, String uid) throws JSONException {
		JSONArray m = clan.getJSONArray("members");
		for (int i = 0; i < m.length(); i++) {
			JSONObject o = m.getJSONObject(i);
			if (o.getString("user_id").equals(uid)) {
				return "owner".equals(o.optString("role")) || "co_owner".equals(o.optString("role"));
			}
		}
		return false;
	}

	private JSONObject joinClan(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String uid = String.valueOf(u.getLong("uid"));
		JSONObject clan = clan(p.get("clan_id"));
		if (clan == null) {
			return new JSONObject().put("status", "no_clan");
		}
		if (contains(clan.getJSONArray("banned_users"), uid)) {
			return new JSONObject().put("status", "banned_user");
		}
		if (clan.getJSONArray("members").length() >= config.optInt("max_members_in_clan", 30)) {
			return new JSONObject().put("status", "full_clan");
		}
		int rating = u.optInt("level", 1) * 10;
		if (rating < clan.optInt("required_rating")) {
			return new JSONObject().put("status", "low_rating").put("required_rating", clan.optInt("required_rating"));
		}
		addMember(clan, u, "member");
		JSONObject member = memberJson(new JSONObject().put("user_id", uid).put("role", "member"));
		chat(clan.getString("id"), u, "join", "", null, member, "member");
		JSONObject r = ok().put("clan_member", member);
		// An invitation's join asks for the whole clan (MessageLogManager reads clan_data).
		return "1".equals(p.get("get_all_clan_data")) ? r.put("clan_data", clanJson(clan)) : r;
	}

	/** A leaving owner hands the clan to the next member; an empty clan is closed. */
	private JSONObject leaveClan(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String uid = String.valueOf(u.getLong("uid"));
		JSONObject clan = clan(p.get("clan_id"));
		if (clan == null) {
			u.put("clan_id", "0");
			return ok();
		}
		boolean wasOwner = clan.optLong("owner_id") == u.getLong("uid");
		removeMember(clan, uid);
		chat(clan.getString("id"), u, "leave", "", null, null, p.getOrDefault("sender_role", "member"));
		JSONArray members = clan.getJSONArray("members");
		if (members.length() == 0) {
			state.getJSONObject("clans").remove(clan.getString("id"));
			state.getJSONObject("chat").remove(clan.getString("id"));
		} else if (wasOwner) {
			JSONObject next = members.getJSONObject(0);
			next.put("role", "owner");
			clan.put("owner_id", Long.parseLong(next.getString("user_id")));
		}
		return ok();
	}

	private JSONObject setRoleInClan(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String uid = String.valueOf(u.getLong("uid"));
		JSONObject clan = clan(p.get("clan_id"));
		String target = p.getOrDefault("choosen_user_id", "");
		if (clan == null || !isLeader(clan, uid)) {
			return new JSONObject().put("status", "nok");
		}
		String type = p.getOrDefault("message_type", "");
		String role = p.getOrDefault("role", "member");
		JSONObject targetUser = user(target);
		if (type.equals("kick") || type.equals("ban")) {
			removeMember(clan, target);
			if (type.equals("ban") && !contains(clan.getJSONArray("banned_users"), target)) {
				clan.getJSONArray("banned_users").put(target);
			}
		} else {
			JSONArray m = clan.getJSONArray("members");
			for (int i = 0; i < m.length(); i++) {
				if (m.getJSONObject(i).getString("user_id").equals(target)) {
					m.getJSONObject(i).put("role", role);
				}
			}
		}
		chat(clan.getString("id"), u, type, "", targetUser, null, role);
		return ok().put("messages", messagesSince(clan.getString("id"), p.getOrDefault("last_timestamp", "0")));
	}

	private static String timestamp() {
		return String.format(java.util.Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0);
	}

	private void chat(String clanId, JSONObject sender, String type, String message, JSONObject target, JSONObject extra, String role)
			throws JSONException {
		JSONArray list = ensureArray(state.getJSONObject("chat"), clanId);
		JSONObject m = new JSONObject();
		m.put("message_id", String.valueOf(nextId()));
		String ts = timestamp();
		if (list.length() > 0 && Double.parseDouble(list.getJSONObject(list.length() - 1).getString("timestamp")) >= Double.parseDouble(ts)) {
			ts = String.format(java.util.Locale.ROOT, "%.3f",
					Double.parseDouble(list.getJSONObject(list.length() - 1).getString("timestamp")) + 0.001);
		}
		m.put("timestamp", ts);
		m.put("sender_user_id", String.valueOf(sender.getLong("uid")));
		m.put("sender_name", sender.optString("first_name"));
		m.put("type", type);
		m.put("message", message);
		m.put("role", role == null ? "" : role);
		m.put("target_user_id", target == null ? "" : String.valueOf(target.getLong("uid")));
		m.put("target_name", target == null ? "" : target.optString("first_name"));
		if (extra != null) {
			m.put("extra_object", extra);
		}
		list.put(m);
		while (list.length() > 200) {
			list.remove(0);
		}
	}

	/** Messages after the timestamp, newest first, as ChatManager.updateMessages expects. */
	private JSONArray messagesSince(String clanId, String since) throws JSONException {
		double t;
		try {
			t = Double.parseDouble(since);
		} catch (NumberFormatException e) {
			t = 0;
		}
		JSONArray list = state.getJSONObject("chat").optJSONArray(clanId);
		JSONArray out = new JSONArray();
		for (int i = list == null ? -1 : list.length() - 1; i >= 0 && out.length() < 50; i--) {
			JSONObject m = list.getJSONObject(i);
			if (Double.parseDouble(m.getString("timestamp")) > t) {
				out.put(new JSONObject(m.toString()));
			}
		}
		return out;
	}

	private JSONObject sendMessage(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String clanId = p.getOrDefault("clan_id", "0");
		if (clan(clanId) == null) {
			return new JSONObject().put("status", "nok");
		}
		chat(clanId, u, p.getOrDefault("message_type", "text"), p.getOrDefault("message", ""), null, null,
				p.getOrDefault("sender_role", ""));
		return ok().put("messages", messagesSince(clanId, p.getOrDefault("last_timestamp", "0")));
	}

	private JSONObject pullMessage(Map<String, String> p) throws JSONException {
		me(p);
		String clanId = p.getOrDefault("clan_id", "0");
		return ok().put("messages", messagesSince(clanId, p.getOrDefault("timestamp", "0")));
	}

	/** The pack's price was counted by the client. */
	private JSONObject buyStickerPack(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String pack = p.getOrDefault("pack_id", "");
		if (!contains(u.getJSONArray("sticker_packs"), pack)) {
			u.getJSONArray("sticker_packs").put(Integer.parseInt(pack));
		}
		return ok();
	}

	/*****************************************************************
	 *                     Racing, rooms, prizes, ads, offers
	 ******************************************************************/

	private JSONObject saveRacingStats(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONObject racing = ensure(u, "racing");
		racing.put("races", racing.optInt("races") + 1);
		int place = intParam(p, "user_place", 0);
		if (place == 1) {
			racing.put("wins", racing.optInt("wins") + 1);
		}
		racing.put("last_place", place);
		racing.put("last_reward_type", p.getOrDefault("reward_type", ""));
		racing.put("last_reward_value", intParam(p, "reward_value", 0));
		return ok();
	}

	/**
	 * Rooms with their cards (opened ones marked) and the creature art of the reward card. A room
	 * runs for its duration from the player's start on; each new run starts with closed cards.
	 */
	private JSONObject getUserRooms(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONArray out = new JSONArray();
		JSONArray all = rooms.getJSONArray("rooms");
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = new JSONObject(all.getJSONObject(i).toString());
			JSONArray openedCards = openedCards(u, room);
			JSONArray cards = room.getJSONArray("cards");
			for (int j = 0; j < cards.length(); j++) {
				JSONObject card = cards.getJSONObject(j);
				card.put("opened", contains(openedCards, String.valueOf(card.getInt("id"))) ? 1 : 0);
			}
			long startDate = roomStart(u, room);
			room.put("start_date", startDate);
			room.put("end_date", startDate + room.optLong("duration", 604800));
			room.remove("duration");
			String creature = room.optString("reward_creature_id", "1");
			room.remove("reward_creature_id");
			room.put("url", RESOURCE_URL);
			room.put("bird", new JSONObject().put("images", creatureImages(creature)));
			out.put(room);
		}
		return ok().put("rooms", out).put("room_prices", new JSONArray(rooms.getJSONArray("room_prices").toString()));
	}

	private long roomStart(JSONObject u, JSONObject room) {
		long created = u.optLong("created", now());
		long duration = room.optLong("duration", 604800);
		return created + ((now() - created) / duration) * duration;
	}

	/** The cards opened in the room's current run, kept in the player's state as {start_date, cards}. */
	private JSONArray openedCards(JSONObject u, JSONObject room) throws JSONException {
		JSONObject run = ensure(u, "rooms").optJSONObject(String.valueOf(room.getInt("id")));
		if (run == null || run.optLong("start_date") != roomStart(u, room)) {
			run = new JSONObject().put("start_date", roomStart(u, room)).put("cards", new JSONArray());
			ensure(u, "rooms").put(String.valueOf(room.getInt("id")), run);
		}
		return run.getJSONArray("cards");
	}

	private JSONObject openRoomCard(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String roomId = p.getOrDefault("room_id", "0");
		String card = p.getOrDefault("card_id", "");
		JSONArray all = rooms.getJSONArray("rooms");
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = all.getJSONObject(i);
			if (String.valueOf(room.getInt("id")).equals(roomId)) {
				JSONArray cards = openedCards(u, room);
				if (!contains(cards, card)) {
					cards.put(Integer.parseInt(card));
				}
				return ok();
			}
		}
		return new JSONObject().put("status", "nok").put("error", "no room " + roomId);
	}

	/** One daily prize a day; the next day offers the next prize of the list. */
	private JSONObject claimReward(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		if (todayString().equals(u.optString("prize_day"))) {
			return new JSONObject().put("status", "nok").put("error", "already claimed today");
		}
		u.put("prize_day", todayString());
		u.put("prize_index", (u.optInt("prize_index") + 1) % Math.max(1, content.getJSONArray("daily_prizes").length()));
		return ok();
	}

	private JSONObject setAdRewardReceived(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		String ad = p.getOrDefault("ad_id", "");
		if (!contains(u.getJSONArray("rewarded_ads"), ad)) {
			u.getJSONArray("rewarded_ads").put(Integer.parseInt(ad));
		}
		return ok();
	}

	private JSONObject setOfferEndDate(Map<String, String> p) throws JSONException {
		JSONObject u = me(p);
		JSONArray offers = ensureArray(u, "offers");
		for (int i = 0; i < offers.length(); i++) {
			if (String.valueOf(offers.getJSONObject(i).getLong("user_offer_id")).equals(p.getOrDefault("user_offer_id", ""))) {
				offers.getJSONObject(i).put("ended", 1);
			}
		}
		return ok();
	}

	/** Lists what a static pack path holds, for Placeholders. */
	JSONObject itemDefByPack(String packId) {
		if (packId.startsWith("item_")) {
			return itemDefs.get(packId.substring(5));
		}
		return itemDefs.get(packId);
	}

	int geneCount() {
		JSONObject genes = content.optJSONObject("creature_genes");
		return genes == null ? 8 : genes.length();
	}
}
