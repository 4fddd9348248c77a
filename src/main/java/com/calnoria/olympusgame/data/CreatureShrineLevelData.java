/*
 * Reads one shrine level row from JSON: a gene id, a level range and a shrine level. Each missing
 * key falls back to 0, or to an empty shrine id, so the constructor never throws for absent keys.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONObject;

public class CreatureShrineLevelData {

	public int id;
	public int geneId;
	public int minLevel;
	public int maxLevel;
	public int shrineLevel;
	public String shrineId;

	public CreatureShrineLevelData(JSONObject data) {

		id = data.optInt("id", 0);
		geneId = data.optInt("gene_id", 0);
		minLevel = data.optInt("min_level", 0);
		maxLevel = data.optInt("max_level", 0);
		shrineLevel = data.optInt("shrine_level", 0);
		shrineId = data.optString("shrine_id", "");

	}

}
