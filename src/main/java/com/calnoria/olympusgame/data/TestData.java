/*
 * Builds a fixed sample holding one adult female creature with id and specie "23". itemDataList
 * starts empty.
 */
package com.calnoria.olympusgame.data;

import java.util.ArrayList;

public class TestData {
	
	public ArrayList<CreatureData> birdDataList = new ArrayList<CreatureData>();
	public ArrayList<ItemData> itemDataList = new ArrayList<ItemData>();
	
	public TestData() {
		
		CreatureData birdData = new CreatureData("bot");
		birdData.birdId = "23";
		birdData.age = CreatureData.ADULT;
		birdData.gender = CreatureData.FEMALE;
		birdData.name = "name1";
		birdData.specie = "23";
		this.birdDataList.add(birdData);
	}
}
