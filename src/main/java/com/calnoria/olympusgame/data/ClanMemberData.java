/*
 * Holds one clan member parsed from JSON, with ids, level, rating, name and role, and orders
 * members by rating for sorting.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

/**
 * Comparable lets ClanData sort its member list with Collections.sort.
 */
public class ClanMemberData implements Comparable<ClanMemberData>{

    public static final String ROLE_CO_OWNER = "co_owner";
    public static final String ROLE_MEMBER = "member";
    public static final String ROLE_OWNER = "owner";
    public static final String ROLE_KICK = "kick";
    public static final String ROLE_BAN = "ban";

    public String userId;
    public int level;
    public int rating;
    public int positionInClan;
    public String name;
    public String role;

    public String troopsDonatedTEXT = "Troops donated:";
    public String troopsReceivedTEXT = "Troops received:";
    
    public int troopsDonated = 48;
    public int troopsReceived = 125;
    
    /**
     * Missing keys become empty strings or 0. positionInClan always starts at 1, and the troop
     * counts keep their field defaults because the JSON is not read for them.
     */
    public ClanMemberData(JSONObject curJsonObject){
        userId = curJsonObject.optString("user_id", "");
        level = curJsonObject.optInt("level", 0);
        rating = curJsonObject.optInt("rating", 0);
        positionInClan = 1;
        name = curJsonObject.optString("name", "");
        role = curJsonObject.optString("role", "");
    }

    /**
     * Orders members by rating, ascending
     */
    public int compareTo(ClanMemberData clanMemberData) {
        // Comparing with relational operators instead of subtracting cannot overflow; a rating of
        // 300 against 250 returns 1, and equal ratings return 0.
        return (this.rating == clanMemberData.rating) ? 0 : (this.rating > clanMemberData.rating) ? 1 : -1;
    }
}
