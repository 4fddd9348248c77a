/*
 * Carries one breeding job: the parent creature ids, the child id, timing and completion flags.
 */
package com.calnoria.olympusgame.data;

public class BreedData {
	public int breedPeriod;
	public int creatureFather;
	public int creatureMother;
	public int childParrotId;
	public int id;
	public int userItemId;
	public int remainBreedSeconds;
	public boolean fromEmbed;
	public boolean completed;

	public BreedData() {
		this.id = 0;
		this.userItemId = 0;
	}
}
