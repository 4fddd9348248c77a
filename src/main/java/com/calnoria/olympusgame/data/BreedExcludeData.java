/*
 * Holds a pair of gene ids read from JSON; both keys are required, and a missing one throws
 * JSONException.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BreedExcludeData {
    public int gene1;
    public int gene2;

    public BreedExcludeData(JSONObject jsonObject) throws JSONException {
        gene1 = jsonObject.getInt("gene1");
        gene2 = jsonObject.getInt("gene2");
    }
}
