/*
 * Plain holder tying a collectible id to its count, position and collection id, all set by the
 * constructor.
 */
package com.calnoria.olympusgame.data;

public class SimpleCollectibleData {
	
	public int count = 0;
	public int position;
	public int id;
	public int collectionId;
	
	public SimpleCollectibleData(int pId, int pCount, int pPosition, int pCollectionId) {
		
		this.id = pId;
		this.count = pCount;
		this.position = pPosition;
		this.collectionId = pCollectionId;
	}
}
