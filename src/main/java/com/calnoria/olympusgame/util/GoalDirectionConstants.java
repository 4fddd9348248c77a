/*
 * Collects the string keys and values that describe goal directions. As interface fields they are
 * implicitly public static final and shared by every class that uses them.
 */
package com.calnoria.olympusgame.util;

public interface GoalDirectionConstants {
	/**
	 * Keys under which a direction stores its type and its value.
	 */
	public final String TYPE = "type";
	public final String VALUE = "value";

	public final String VALUE_NAME = "name";

	public final String VALUE_TYPE_ID = "id";
	/**
	 * Same string as TYPE_LEVEL below, so the two can only be told apart by whether they were read
	 * under the TYPE key or the VALUE key.
	 */
	public final String VALUE_TYPE_LEVEL = "level";

	// DIRECTION TYPES
	public final String TYPE_LEVEL = "level";
	public final String TYPE_BREED = "breed";
	public final String TYPE_COLLECT = "collect";
	public final String TYPE_HARVEST = "harvest";
	public final String TYPE_FEED_ANY = "feed_any";
	public final String TYPE_RACE = "race";
	public final String TYPE_CHAT = "chat";
	public final String TYPE_SOCIAL = "social";
	public final String TYPE_SHOP = "shop";
	public final String TYPE_MAP_ITEM = "map_item";
	public final String TYPE_FEED_HABITAT = "feed_habitat";
	public final String TYPE_ANY_SHOP = "any_shop";
	public final String TYPE_CREATURE_LEVEL = "creature_level";
	public final String TYPE_ANY_CREATURE_LEVEL = "any_creature_level";
	public final String TYPE_ITEM_LEVEL = "item_level";
	public final String TYPE_CREATURE_GENE_LEVEL = "creature_gene_level";

	// VALUE TYPES
	public final String VALUE_CREATURE = "creature";
	public final String VALUE_DECOR = "decor";
	public final String VALUE_ITEM = "item";
	public final String VALUE_FRIENDS = "friends";
	public final String VALUE_HABITAT = "habitat";
	public final String VALUE_COMMUNITY = "community";

}
