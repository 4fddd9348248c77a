/*
 * Holds one breeding log entry read from JSON: the two parent ids, the child's ids, its cage, name
 * and elixir id.
 */
package com.calnoria.olympusgame.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BreedLogData {
    public int firstParentId;
    public int secondParentId;
    public int parrotId;
    public int userPetId;
    public int petCurCageId;
    public String name;
    public int elixirId;

    public BreedLogData() {
    }

    /**
     * Every key is required; getInt and getString throw JSONException if one is absent. The
     * mother's id goes to firstParentId and the father's to secondParentId.
     */
    public BreedLogData(JSONObject curJsonObj) throws JSONException {
        firstParentId = curJsonObj.getInt("parrot_id_mother");
        secondParentId = curJsonObj.getInt("parrot_id_father");
        parrotId = curJsonObj.getInt("parrot_id");
        userPetId = curJsonObj.getInt("user_parrot_id");
        petCurCageId = curJsonObj.getInt("user_cage_id");
        name = curJsonObj.getString("name");
        elixirId = curJsonObj.getInt("elixir_id");
    }

    /**
     * Copies each field into a new instance without calling Object.clone; name is shared, which is
     * harmless because strings are immutable.
     */
    public BreedLogData clone() {
        BreedLogData clonedData = new BreedLogData();
        clonedData.firstParentId = firstParentId;
        clonedData.secondParentId = secondParentId;
        clonedData.parrotId = parrotId;
        clonedData.userPetId = userPetId;
        clonedData.petCurCageId = petCurCageId;
        clonedData.name = name;
        clonedData.elixirId = elixirId;
        return clonedData;
    }
}
