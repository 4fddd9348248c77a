/*
 * Holds a clan parsed from JSON: its settings, funds, display text and icon, the member list and
 * the ids of banned users. The member list feeds the overall rating, the member count, the free
 * place check against the configured clan maximum and an in-place sort by rating. The no-arg
 * constructor and clone leave the member list null, so setClanMembersData must run before any
 * method that reads the list, except getClanMembersCount.
 */
package com.calnoria.olympusgame.data;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClanData {
    public static final int CLAN_TYPE_OPEN = 1;
    public static final int CLAN_TYPE_CAN_INVITE = 2;
    public static final int CLAN_TYPE_CLOSED = 3;
    public static final String FLAG = "flag-";
    public static final String STICKER = "sticker-";
    private ArrayList<ClanMemberData> clanMembersData;

    public int ownerId;
    public int requiredRating;
    public int clanTypeId;
    public String description;
    public int clanLevel;
    public int currentCoin;
    public int currentElixir;
    public String name;
    public String icon;
    public String clanId;

    public ArrayList<String> bannedUsersList = new ArrayList<>();
    
    public ClanData() {
    }

    /**
     * members is required: getJSONArray throws JSONException when it is absent. banned_users is
     * optional, and parse errors there are printed, keeping any ids added before the failure.
     */
    public ClanData(JSONObject curJsonObj) throws JSONException {
        ownerId = curJsonObj.optInt("owner_id", 0);
        clanTypeId = curJsonObj.optInt("clan_type_id", 0);
        requiredRating = curJsonObj.optInt("required_rating", 0);
        clanLevel = curJsonObj.optInt("level", 0);
        currentCoin = curJsonObj.optInt("current_coin", 0);
        currentElixir = curJsonObj.optInt("current_elixir", 0);
        try {
            // Name and description are URL-encoded, so "My+Clan%21" becomes "My Clan!". Malformed
            // escapes make decode throw IllegalArgumentException, and then the raw text is kept
            // instead.
            description = URLDecoder.decode(curJsonObj.optString("description", ""));
        } catch (IllegalArgumentException e) {
            description = curJsonObj.optString("description", "");
        }
        try {
        	name = URLDecoder.decode(curJsonObj.optString("name", ""));
        } catch (IllegalArgumentException e) {
        	name = curJsonObj.optString("name", "");
        }
        icon = curJsonObj.optString("icon", "");
        // The clan id is kept as a string and is "0" when the key is missing.
        clanId = curJsonObj.optString("id", "0");

        JSONArray clanMemberDataArray = curJsonObj.getJSONArray("members");
        clanMembersData = new ArrayList<>();
        for (int i = 0; i < clanMemberDataArray.length(); i++) {
            JSONObject curMemberDataJsonObj = clanMemberDataArray.getJSONObject(i);
            clanMembersData.add(new ClanMemberData(curMemberDataJsonObj));
        }

        if (curJsonObj.has("banned_users") && !curJsonObj.isNull("banned_users")) {
            try {
                JSONArray bannedUsers = curJsonObj.getJSONArray("banned_users");
                for (int i = 0; i < bannedUsers.length(); i++) {
                    bannedUsersList.add(bannedUsers.optString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies only the scalar fields. The clone gets no members, and its banned list is a new empty
     * one.
     */
    public ClanData clone() {
        ClanData clonedData = new ClanData();
        clonedData.ownerId = ownerId;
        clonedData.clanTypeId = clanTypeId;
        clonedData.requiredRating = requiredRating;
        clonedData.description = description;
        clonedData.clanLevel = clanLevel;
        clonedData.currentCoin = currentCoin;
        clonedData.currentElixir = currentElixir;
        clonedData.name = name;
        clonedData.icon = icon;
        clonedData.clanId = clanId;
        return clonedData;
    }

    /**
     * Adds up every member's rating, so ratings of 120 and 80 give 200; an empty list gives 0.
     */
    public int getClanOverallRating() {
        int overallClanRating = 0;
        for (int i = 0; i < clanMembersData.size(); i++) {
            overallClanRating = overallClanRating + clanMembersData.get(i).rating;
        }
        return overallClanRating;
    }

    /**
     * Any type id outside 1 to 3, including the 0 used when clan_type_id was missing, yields the
     * error label.
     */
    public String getClanAccessability() {
        String clanAccessibility;
        switch (clanTypeId) {
            case CLAN_TYPE_OPEN:
                clanAccessibility = "Anyone can join";
                break;
            case CLAN_TYPE_CAN_INVITE:
                clanAccessibility = "Invite only";
                break;
            case CLAN_TYPE_CLOSED:
                clanAccessibility = "Closed";
                break;
            default:
                clanAccessibility = "ERROR CLAN TYPE ID RECEIVED!";
                break;
        }
        return clanAccessibility;
    }

    /**
     * Always builds a new Image from the UI skin's chat/coin region, whatever the icon field
     * holds; GameScreen.uiStage must already exist.
     */
    public Image getClanIconImage() {
        return new Image(GameScreen.uiStage.frismoSkin, "chat/coin");
    }

    public ArrayList<ClanMemberData> getMembersDataList() {
        return clanMembersData;
    }

    public void setClanMembersData(ArrayList<ClanMemberData> clanMembersData) {
        this.clanMembersData = clanMembersData;
    }

    public void addNewClanMember(ClanMemberData data){
        clanMembersData.add(data);
    }

    /**
     * True while the count is below the configured maximum: with a maximum of 50, 49 members gives
     * true and 50 gives false.
     */
    public boolean hasAvailablePlaces() {
        return clanMembersData.size() < UserDataManager.$().userData.configData.maxMembersInClan;
    }

    /**
     * Sorts the member list in place in ascending rating order using ClanMemberData.compareTo, so
     * the lowest rated member comes first.
     */
    public void updateUserRatingInClan(){
        Collections.sort(clanMembersData);
    }

    /**
     * Drops the first five characters, the length of FLAG, without checking the prefix: "flag-12"
     * gives "12". An icon shorter than five characters, such as the empty default, throws
     * StringIndexOutOfBoundsException.
     */
    public String getClanIconId(){
        return icon.substring(FLAG.length(),icon.length());
    }

    public int getClanMembersCount(){
        return (clanMembersData != null ? clanMembersData.size() : 0);
    }
}
