/*
 * Holds static settings shared across the game, which any code reads and writes directly: view
 * mode, promo choice, device flags, reward and speed tuning numbers, and resource paths and URLs.
 */
package com.calnoria.olympusgame.util;

public class Global {
	/**
	 * Starts as VIEW_MODE_USER and is meant to hold one of the three VIEW_MODE constants below.
	 */
	public static int viewMode = Global.VIEW_MODE_USER;

	public static final int VIEW_MODE_USER = 1;

	public static final int VIEW_MODE_FRIEND = 2;

	public static final int VIEW_MODE_BREED = 3;

	/**
	 * The array reference is final, but its two slots can still be changed and start at zero.
	 */
	public static final int[] SIZE = new int[2];

	public static boolean showBreedingAnimation = true;

	/**
	 * Starts as PROMO_OTHERAPP_DIALOG and is meant to hold one of the two PROMO constants.
	 */
	public static int promoDialog = Global.PROMO_OTHERAPP_DIALOG;

	public static final int PROMO_SHARE_DIALOG = 1;
	public static final int PROMO_OTHERAPP_DIALOG = 2;

	public static boolean isLow = false;
	public static boolean isTablet = false;
	public static boolean isLowMemoryDevice = false;
	
	public static float diagonal = 0;
	public static float DEVICE_DIAGONAL = 0;
	public static boolean lowResources = true;
	
	public static int APP_VERSION;
	
	public static float cleanCageMoney;
	public static float cleanCageExp;
	public static float feederMoney;
	public static float feederExp;
	public static float chestMoney;
	public static float chestExp;
	public static float chestMoneyFriend ;
	public static float chestExpFriend;
	
	public static float hungerSpeed;
	public static float happySpeed;

	public static String sizeString;
	public static String embedDir;
	public static String godsImagesPathRelative;
	public static String birdsImagesPathRelative;
	public static String birdsXmlPathRelative;
	public static String resourceUrl;
	
	/**
	 * Both URL fields end with a slash, so file names can be appended directly.
	 */
	public static String ITEMS_URL = "http://static.assets.example/isogame/items/";;
	public static String BIRDS_URL = "http://static.assets.example/isogame/birds/";;
	
	public static int animQualityInt;
	public static String animQualityString;
}
