/*
 * Implements the platform services on Android through the Activity it is given. Most methods that
 * touch Play Games, push registration or restart flags cast that Activity to MainActivity, so it
 * must be one. Small flags and names go to a private SharedPreferences file. Ad, referral and save
 * state go through the game's PreferenceManager, AdManager and UserDataManager singletons.
 * installGame ties several of these together: it opens the ad URL, then registers a timer with
 * IsoGame that checks the install and grants the reward.
 */
package com.calnoria.olympusgame.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.AdData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.manager.AdManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.notification.service.RegistrationIntentService;
import com.google.android.gms.games.Games;

import java.io.RandomAccessFile;

public class CrossPlatformUtilsAndroidImpl implements CrossPlatformUtils {
	private Activity activity;
	/**
	 * App-private preference file, separate from the PreferenceManager singleton. Only the
	 * notification and creature-name setters write to it.
	 */
	private SharedPreferences preferenceManager;

	public CrossPlatformUtilsAndroidImpl(Activity activity) {
		this.activity = activity;
		preferenceManager = activity.getApplicationContext().getSharedPreferences("com.calnoria.olympgame.preference", Context.MODE_PRIVATE);
	}

	@Override
	public String getDeviceUniqueIdentifier() {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}

	@Override
	public boolean checkIfPackageInstalled(AdData data) {
		// Returns true only when the package manager finds data.packageName; a
		// NameNotFoundException means the package is not installed.
		PackageInfo info = null;
		try {
			info = activity.getPackageManager().getPackageInfo(data.packageName, 0);
			if (info != null) return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	@Override
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The startsWith test is case-sensitive. With manufacturer "acme" and model "acme x1" the
		// result is "Acme X1"; with model "x1" it is "Acme x1". One manufacturer is matched by
		// name and gets a fixed uppercase prefix.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else if (manufacturer.equalsIgnoreCase("HTC")) {
			return "HTC " + model;
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter after the start or after any whitespace. Non-letters do not
	 * clear the pending flag, so "2nd gen" becomes "2Nd Gen". Null or empty input is returned
	 * unchanged.
	 */
	private String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	/**
	 * Copies each non-empty stored utm value into API's static fields and then clears the stored
	 * value, so each value is forwarded only once. The referrer is cleared without being copied.
	 */
	@Override
	public void setReferralParameters() {
		Log.d("custom_receiver", "in setReferralParameters(): ");
		if (!PreferenceManager.$().getUtmReferrer().equals("")) {
			PreferenceManager.$().setUtmReferrer("");
		}
		if (!PreferenceManager.$().getUtmSource().equals("")) {
			Log.d("custom_receiver", "in main activity utm source: " + PreferenceManager.$().getUtmSource());
			API.utmSource = PreferenceManager.$().getUtmSource();
			PreferenceManager.$().setUtmSource("");
		}
		if (!PreferenceManager.$().getUtmMedium().equals("")) {
			Log.d("custom_receiver", "in main activity utm medium: " + PreferenceManager.$().getUtmMedium());
			API.utmMedium = PreferenceManager.$().getUtmMedium();
			PreferenceManager.$().setUtmMedium("");
		}
		if (!PreferenceManager.$().getUtmContent().equals("")) {
			Log.d("custom_receiver", "in main activity utm content: " + PreferenceManager.$().getUtmContent());
			API.utmContent = PreferenceManager.$().getUtmContent();
			PreferenceManager.$().setUtmContent("");
		}
	}

	@Override
	public void installGame(final AdData mAdData) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String finalUrl = mAdData.actionUrl;
		finalUrl = finalUrl + "&" + AdDialogFullScreen.INTERSTATIAL_REFERRER;
		intent.setData(Uri.parse(finalUrl));
		try {
			this.activity.startActivity(intent);
			// Each time the handler fires, it grants the reward only when all of these hold: the
			// ad has a reward type other than "none", the package is now installed, the reward was
			// not already given, the game is in user view mode, and the current cage is in the
			// earth world. After 180 passed seconds the timer removes itself whether or not the
			// reward was given.
			Timer timerCheckIfInstalled = new Timer(5.0f, true, true, new Timer.TimerCompleteHandler() {
				@Override
				public void complete(Timer timer) {
					boolean ifADIsInstalled = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().checkIfPackageInstalled(mAdData);
					boolean ifWasRewarded = AdManager.$().checkIfAdWasRewarded(mAdData.id);
					boolean isRewarded = !mAdData.rewardType.equals("none");
					if (isRewarded && ifADIsInstalled && !ifWasRewarded && Global.viewMode == Global.VIEW_MODE_USER &&
							UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_EARTH)) {
						AdManager.$().rewardUser(mAdData);
						IsoGame.$().removeUpdateable(timer);
					}
					if (timer.getPassedSeconds() > 180f) {
						IsoGame.$().removeUpdateable(timer);
					}
				}
			});
			// The timer only runs once IsoGame drives it as an updatable.
			IsoGame.$().addUpdatable(timerCheckIfInstalled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getAppVersion() {
		// Returns -1 if the app's own package cannot be looked up.
		int versionCode = -1;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	public String getDeviceId(boolean encrypt) {
		// The result is the hex form of MCrypt's encryption of ANDROID_ID. If encryption throws,
		// the empty string is returned.
		String deviceId = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
		String encryptedDeviceId = "";
		if (encrypt) {
			try {
				encryptedDeviceId = MCrypt.bytesToHex(MCrypt.$().encrypt(deviceId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encryptedDeviceId;

	}

	@Override
	public void requestPushRegistration() {
		// Registration starts only if no token has been sent yet and MainActivity's Play Services
		// check passes.
		if (!PreferenceManager.$().isGCMRegistrationTokenSent()) {
			if (((MainActivity) activity).checkPlayServices()) {
				// Start IntentService to register this application with GCM.
				Intent intent = new Intent(activity, RegistrationIntentService.class);
				activity.startService(intent);
			}
		}
	}

	@Override
	public void restartGame() {
		// The order matters: the alarm that relaunches the same intent 2.5 seconds later and the
		// five-flag save must both finish before the process is killed.
		PendingIntent restartIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, new Intent(activity.getIntent()), 1);
		AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2500, restartIntent);

		PreferenceManager.$().saveUserData(true, true, true, true, true);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void exitGame() {
		// Kills the process immediately, with no save and no relaunch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public String getVersionName() {
		// Returns null, not the empty string, when the package lookup fails.
		String verName = "";
		try {
			verName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			verName = null;
		}
		return verName;
	}

	@Override
	public boolean isAvailableNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// True only when there is an active network that is both available and connected.
		boolean connected = (cm != null) && (nInfo != null) && nInfo.isAvailable() && nInfo.isConnected();
		return connected;
	}

	@Override
	public void sendLog(Exception exception) {
		// User name, id and level are attached to the report only when the loaded config enables
		// sendHandledErrors; otherwise the exception is reported bare.
		if (UserDataManager.$() != null && UserDataManager.$().userData != null && UserDataManager.$().userData.configData.sendHandledErrors) {
			MetaData metaData = new MetaData();
			metaData.addToTab("user", "name", UserDataManager.$().userData.firstName);
			metaData.addToTab("user", "id", UserDataManager.$().userData.id);
			metaData.addToTab("user", "level", UserDataManager.$().userData.level);
			Bugsnag.notify(exception, metaData);
		} else {
			Bugsnag.notify(exception);
		}
	}

	@Override
	public void setUserIdBugsnag(String userId, String username, int level) {
		Bugsnag.setUserId(userId);
		Bugsnag.setUserName(username);
		Bugsnag.addToTab("user", "level", level);
	}

	@Override
	public boolean isGooglePlayerIdReceived() {
		// Both conditions must hold: the Google API client is connected and MainActivity has
		// recorded a player id.
		return ((MainActivity) activity).mGoogleApiClient.isConnected() && ((MainActivity) activity).isGooglePlayerIdReceived;
	}

	@Override
	public void signOutGooglePlayGames() {
		// Signs out, disconnects the client and clears the player-id flag, so
		// isGooglePlayerIdReceived returns false afterwards.
		Games.signOut(((MainActivity) activity).mGoogleApiClient);
		((MainActivity) activity).mGoogleApiClient.disconnect();
		((MainActivity) activity).isGooglePlayerIdReceived = false;
	}

	@Override
	public void signInGooglePlayGames(boolean fromFriendDialog) {
		MainActivity mainActivity = ((MainActivity) activity);
		// The flag stays set on MainActivity until resetDataForRestart clears it.
		mainActivity.isGoogleConnectFromFriendDialog = fromFriendDialog;
		mainActivity.connectGoogle();
	}

	@Override
	public void showPermissionsDialog() {
		// Below API 23, permissions are granted at install time, so the flag is set directly. On
		// newer versions, when permissions are missing the flag is not set here; the answer comes
		// back to the activity under request code 123.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteExternalStoragePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int hasWriteGetAccountsPermission = activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
			if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED &&
					hasWriteGetAccountsPermission == PackageManager.PERMISSION_GRANTED) {
				IsoGame.$().isAllPermissionsGranted = true;
			} else {
				activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS }, 123);
			}
		} else {
			IsoGame.$().isAllPermissionsGranted = true;
		}
	}

	@Override
	public void resetDataForRestart() {
		((MainActivity) activity).isGoogleConnectFromFriendDialog = false;
	}

	@Override
	public void setNotification(boolean isOn) {
		if (preferenceManager != null) {
			// apply() writes in the background. The null check protects against an unset
			// preference object, although the constructor always assigns one.
			preferenceManager.edit().putBoolean("preference.notificatins.on", isOn).apply();
		}
	}

	@Override
	public void setSendNotification(boolean isSend) {
		if (preferenceManager != null) {
			preferenceManager.edit().putBoolean("preference.send.notifications", isSend).apply();
		}
	}

	@Override
	public void setFirstCreatureName(String value) {
		if (preferenceManager != null) {
			preferenceManager.edit().putString("preference.breed.first.creature.name", value).apply();
		}
	}

	@Override
	public void setSecondCreatureName(String value) {
		if (preferenceManager != null) {
			preferenceManager.edit().putString("preference.breed.second.creature.name", value).apply();
		}
	}

	@Override
	public void setHatchedCreatureName(String value) {
		if (preferenceManager != null) {
			preferenceManager.edit().putString("preference.hached.creature.name", value).apply();
		}
	}

	@Override
	public void redirectToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			this.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUserIdICloud() {
		return null;
	}

	@Override
	public void setUserIdICloud(String value) {
	}

	@Override
	public long getDeviceRam() {
		// Returns 0 when neither source gives a value. On API 16 and above the value is
		// ActivityManager's totalMem in bytes.
		long totalMemory = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            totalMemory = memInfo.totalMem;
        } else {
            try
            {
            	// On older systems the first line of /proc/meminfo is parsed as a long. Any read
            	// or parse failure leaves the result at 0.
            	RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                totalMemory = Long.valueOf(reader.readLine());
            }
            catch(Exception e) {}
        }
        return totalMemory;
	}

}
