/*
 * Declares the platform services that shared game code calls: device and app identity, ad package
 * installs, network state, error reporting, Google Play Games sign-in, permissions, notification
 * and creature-name preferences, restart and exit, and memory size. Each platform supplies its own
 * implementation.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.data.AdData;

public interface CrossPlatformUtils {
	String getDeviceUniqueIdentifier();

	boolean checkIfPackageInstalled(AdData adData);

	String getDeviceName();

	void setReferralParameters();
	
	void installGame(AdData adData);

	int getAppVersion();
	
	String getDeviceId(boolean encrypt);

	void requestPushRegistration();

	void restartGame();

	void exitGame();

	String getVersionName();

	boolean isAvailableNetworkConnection();

	void sendLog(Exception exception);

	void setUserIdBugsnag(String userId, String username, int level);

	boolean isGooglePlayerIdReceived();

	void signOutGooglePlayGames();

	void signInGooglePlayGames(boolean fromFriendDialog);

	void showPermissionsDialog();

	void setNotification(boolean isOn);

	void setSendNotification(boolean isSend);
	
	void setFirstCreatureName(String name);
	
	void setHatchedCreatureName(String name);
	
	void setSecondCreatureName(String name);
	
	void redirectToMarket();
	
	void resetDataForRestart();	
	
	/**
	 * The Android implementation returns null here, and its setUserIdICloud does nothing.
	 */
	String getUserIdICloud();
	
	void setUserIdICloud(String value);

	long getDeviceRam();
}
