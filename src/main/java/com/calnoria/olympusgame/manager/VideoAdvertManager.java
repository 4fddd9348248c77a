/*
 * Contract for a video advert source: configured from a JSON array, shows an ad with a completion
 * action, reports availability.
 */
package com.calnoria.olympusgame.manager;

import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.util.VideoAdCompletedAction;

import org.json.JSONArray;
import org.json.JSONException;

public interface VideoAdvertManager
{
    public void init(JSONArray jsonArray) throws JSONException;

    public void show(VideoAdCompletedAction action);

    public Advert getCurrentAd();

    public boolean hasAvailableAds();
}
