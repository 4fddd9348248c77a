package com.calnoria.olympusgame.util;

/**
 * The platform's in-app store. The buying dialogs hand it the product id of the pack the player
 * picked; what the store answers is settled with the game server, not in the dialog.
 */
public interface PurchasePlatformResolver {
	void requestPurchase(String sku);
}
