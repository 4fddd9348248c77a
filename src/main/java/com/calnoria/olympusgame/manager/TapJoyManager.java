/*
 * Contract for an offer-wall service: connect, show offers, report user id and coins.
 */
package com.calnoria.olympusgame.manager;

public interface TapJoyManager
{
    public void init();

    public void showOffers();

    public void setUserId(String userId, int coins);
}
