package com.calnoria.olympusgame.data;

/**
 * Bundles a clan's id, name and icon for a message; note the constructor takes them as id, name,
 * icon.
 */
public class ClanDataForMessage {
    public String clanId;
    public String clanIcon;
    public String clanName;

    public ClanDataForMessage(String clanId, String clanName, String clanIcon){
        this.clanId = clanId;
        this.clanIcon = clanIcon;
        this.clanName = clanName;
    }

}
