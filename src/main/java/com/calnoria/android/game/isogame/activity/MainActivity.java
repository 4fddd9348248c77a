/*
 * Hosts the libGDX game inside an Android activity and connects it to analytics, referral
 * tracking, billing, Facebook and Google Play Games. onCreate sets up app state, analytics,
 * referral and version data, and fills GameConfig with quality and resolution before it hands
 * IsoGame to initialize; it builds a Google client when enabled. Lifecycle callbacks save
 * AppState, pause and resume GameWorld, connect and disconnect the Google client, and restart the
 * game after a long absence. Numbered dialogs are built once in onCreateDialog and filled before
 * each show in onPrepareDialog from the shared dialogParams bundle or rewardData, so callers must
 * set those first. When that data is missing, the dialog is dismissed shortly afterwards or the
 * game is restarted.
 */
package com.calnoria.android.game.isogame.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.android.R;
import com.calnoria.android.game.isogame.IsoGame;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.HashMap;

import myobfuscated.analytics.AnalyticsHolder;
import myobfuscated.analytics.AnalyticsManager;
import myobfuscated.data.AppState;
import myobfuscated.data.LevelRewards;
import myobfuscated.data.ResourceLoader;
import myobfuscated.data.SocialLogin;
import myobfuscated.data.UserDataManager;
import myobfuscated.help.HelpOverlay;
import myobfuscated.model.Reward;
import myobfuscated.overlay.OverlayManager;
import myobfuscated.push.PushRegistrar;
import myobfuscated.receivers.ReceiverManager;
import myobfuscated.screens.RacingScreen;
import myobfuscated.ui.ContextPanel;
import myobfuscated.ui.CrossBreedingDialog;
import myobfuscated.ui.CustomAlertDialog;
import myobfuscated.ui.DetailPanel;
import myobfuscated.ui.FeatherDialog;
import myobfuscated.ui.FeedDialog;
import myobfuscated.ui.GameOverlay;
import myobfuscated.ui.ListPanel;
import myobfuscated.ui.LoadingDialog;
import myobfuscated.ui.OverlayPanel;
import myobfuscated.ui.QuickMenu;
import myobfuscated.ui.RewardInfo;
import myobfuscated.ui.SidePanel;
import myobfuscated.ui.UnboxingAnimationDialog;
import myobfuscated.ui.UnboxingRewardDialog;
import myobfuscated.util.DebugLog;
import myobfuscated.util.DeviceUtils;
import myobfuscated.util.GameConfig;
import myobfuscated.world.GameWorld;

public class MainActivity extends AndroidApplication implements
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	protected static final String defaultValue = null;

	/**
	 * When true, onStart does not connect to Google. It is set in debug mode, when the Google
	 * client is not built, and after a successful connection. It is static, so it lasts for the
	 * whole process.
	 */
	public static boolean skipGoogleSignIn;
	/**
	 * The default is replaced in onCreate by a resource string. The Google client is built only
	 * when the value is "2".
	 */
	public static String configVersion = "2";
	public static String packageName = "com.calnoria.olympusgame";
	/**
	 * Holds the version code stored by the previous run. checkVersionCode reads it before it
	 * writes the new code, so it keeps the old value for the rest of the process.
	 */
	public static int storedVersionCode = 1;
	public static int pendingRequestCode = -1;
	IsoGame game;
	/**
	 * One bundle shared by dialogs 3, 5, 18, 19, 20 and 24, written by showDialogWithParams. A
	 * later call replaces it, so a dialog prepared afterwards sees the newer values.
	 */
	Bundle dialogParams;
	/**
	 * Read only when preparing dialog 22; the dialog is dismissed if this or its reward is null.
	 */
	public RewardInfo rewardData;
	public boolean versionChanged = false;
	public GoogleApiClient googleApiClient;
	/**
	 * When set, onConnected sends the Google player info to the server unless AppState says it was
	 * already sent.
	 */
	public boolean pendingSync;
	public String playerId;
	public String playerName;
	public int playerRank;
	/**
	 * One-shot flag: the next restartGameAfterSleep allows 600 seconds away instead of 120, then
	 * clears it.
	 */
	public boolean extendedOffline;
	private Dialog exitDialog;
	private GameDialog gameDialog;
	private Handler uiHandler;
	CustomAlertDialog rewardDialog = null;
	CustomAlertDialog secondaryDialog = null;
	/**
	 * Set by onResume when the window has no focus yet, so that GameWorld.resume waits for
	 * onWindowFocusChanged instead of running twice.
	 */
	private boolean pausedFlag = false;
	/**
	 * True while the window lacks focus or after onPause. onResume copies it into pausedFlag.
	 */
	private boolean paused = false;
	public boolean googleEnabled = false;
	public boolean sentinelFlag = false;
	/**
	 * Wall-clock milliseconds of the last onPause. It stays 0 until the first pause, so the first
	 * onResume skips the absence check.
	 */
	private long pauseTime = 0;
	/**
	 * Seconds of absence after which onResume restarts the game; restartGameAfterSleep resets it
	 * to 120 after each check.
	 */
	public long maxOfflineSeconds = 120;
	private Runnable onShowRunnable = new RewardShowTask(this);
	/**
	 * Set by stopActivity so that the next onStart restarts the game.
	 */
	private boolean stopped = false;
	public LoadingDialog loadingDialog = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initialize installs the game view, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setOrientation();

		// Read before anything else depends on them; configVersion later decides whether the
		// Google client is built.
		configVersion = getResources().getString(R.string.configVersion);
		packageName = getResources().getString(com.calnoria.olympusgame.R.string.packageName);

		// AppState is initialised first because every later step here reads or writes it.
		AppState.getInstance().init(this);
		
		AppState.getInstance().setStartTime(System.currentTimeMillis());
		
		AnalyticsManager.getInstance().init(this);
		// Runs after analytics init because it reports the referrer through the tracker.
		setReferralParameters();

		try {
			// A failure to register receivers is printed and startup continues.
			ReceiverManager.getInstance().register(getApplicationContext());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// on first launch read the install referrer
		try {
			// The first-launch flag is cleared before the referrer is read, and again in the
			// catch. Either way the referrer is parsed at most once per install.
			if (AppState.getInstance().isFirstLaunch()) {
				UserDataManager.firstLaunch = true;
				
				AppState.getInstance().setFirstLaunch(false);
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The referrer query is kept in default shared preferences under "referrer"; an
				// empty string means none was received, and only its user_id value is kept.
				String queryString = settings.getString("referrer", "");
		        
		        // Parse the query string into a HashMap
				if (! queryString.equals("")) {
			        HashMap referralParams = DeviceUtils.parseQuery(queryString);
			        if (referralParams != null)
			        	UserDataManager.referrerUserId = (String) referralParams.get("user_id");
				}
			}
		} catch (Exception e)	{
			AppState.getInstance().setFirstLaunch(false);
		}
		// Version and graphics settings are fixed before IsoGame is constructed and initialize
		// starts it.
		checkVersionCode();
		applyGraphicsSettings();

		uiHandler = new Handler();

		game = new IsoGame(this);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Accelerometer and compass are off; the wake lock keeps the screen on while the game
		// runs.
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;

		initialize(game, cfg);
		game.setStarted(false);

		ResourceLoader.getInstance().init(getApplicationContext());
		
		if (DebugLog.debugMode) skipGoogleSignIn = true;
		
		// The client needs API 8 or later and config "2". It is only built here; onStart connects
		// it. In the other case skipGoogleSignIn makes onStart never connect.
		if (android.os.Build.VERSION.SDK_INT >= 8 && configVersion.equals("2")) {
			googleEnabled = true;
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES)
					.build();
		} else {
			skipGoogleSignIn = true;
		}
		
		// check if opened from notification and log it
		if (getIntent().getExtras() != null &&
		    getIntent().getExtras().getBoolean("is_notification", false)) {
			
			// A launch from a notification carries is_notification=true; its "action" extra, "" if
			// absent, is sent as the event name.
			String campaign = getIntent().getExtras().getString("action", "");
			AnalyticsManager.getInstance().getTracker().trackEvent(campaign, "came_to_game", 1L);
		} 
	}

	/**
	 * Each pending value (referrer, UTM source, medium, content) is forwarded once to the tracker
	 * or PushRegistrar and then cleared in AppState, so a later launch does not send it again. An
	 * empty string means nothing is pending.
	 */
	public void setReferralParameters() {
		Log.d("custom_receiver", "in setReferralParameters(): ");
		
		if (! AppState.getInstance().getReferrer().equals("")) {
			// register referral for new user
			AnalyticsManager.getInstance().getTracker().trackReferral(AppState.getInstance().getReferrer());
			AppState.getInstance().setReferrer("");
		}
		
		if (! AppState.getInstance().getUtmSource().equals("")) {
			Log.d("custom_receiver", "in main activity utm source: " + AppState.getInstance().getUtmSource());
			PushRegistrar.utmSource = AppState.getInstance().getUtmSource();
			AppState.getInstance().setUtmSource("");
		}
		
		if (! AppState.getInstance().getUtmMedium().equals("")) {
			Log.d("custom_receiver", "in main activity utm medium: " + AppState.getInstance().getUtmMedium());
			PushRegistrar.utmMedium = AppState.getInstance().getUtmMedium();
			AppState.getInstance().setUtmMedium("");
		}
		
		if (! AppState.getInstance().getUtmContent().equals("")) {
			Log.d("custom_receiver", "in main activity utm content: " + AppState.getInstance().getUtmContent());
			PushRegistrar.utmContent = AppState.getInstance().getUtmContent();
			AppState.getInstance().setUtmContent("");
		}
	}
	
	/**
	 * Compares the stored version code with the installed one. On any difference it stores the new
	 * code and sets versionChanged. It flags an upgrade only when the change crosses 16→17 or
	 * 25→26. For example, 15→20 sets the flag, but 18→20 only sets versionChanged. If the package
	 * lookup fails, nothing changes.
	 */
	private void checkVersionCode() {
		try {
			storedVersionCode = AppState.getInstance().getVersionCode();
			int versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			if (storedVersionCode != versionCode) {
				if (versionCode >= 17 && storedVersionCode <= 16 
						|| versionCode >= 26 && storedVersionCode <= 25) {
					AppState.getInstance().setVersionUpgraded(true);
				}
				AppState.getInstance().setVersionCode(versionCode);
				versionChanged = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the package manager throws NameNotFoundException for the given name.
	 */
	public boolean isPackageInstalled(String mPackage) {
		boolean isPackageInstalled=false;
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(mPackage, 0);
			if (packageInfo != null) isPackageInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isPackageInstalled;
	}

	private void applyGraphicsSettings() {
		// set performance param according to app settings
		GameConfig.qualityLevel = AppState.getInstance().getQuality(1);
		if (GameConfig.qualityLevel == 2) {
			GameConfig.qualityName = "low";
			GameConfig.highQuality = false;
		} else {
			GameConfig.qualityName = "high";
			GameConfig.highQuality = true;
		}
 	     
		// set real /physical screen size 
		int screenWidth = 0;
		int screenHeight = 0;
		// The physical pixel size is kept in realScreenSize; screenSize below comes from the
		// display size and may be replaced by a fixed asset size.
		int[] realSize = DeviceUtils.getRealScreenSize(this);
		screenWidth = realSize[0];
		screenHeight = realSize[1];
		GameConfig.realScreenSize[0] = screenWidth;
		GameConfig.realScreenSize[1] = screenHeight;
		
		int[] displaySize = DeviceUtils.getDisplaySize((Context) this);
        
        // An empty stored resolution means none was chosen yet. It is picked from the display
        // width and saved. Widths other than 320, 480 and 752 leave resolution and gfxPath as
        // GameConfig already holds them, and that value is saved.
        if (AppState.getInstance().getResolution().equals(""))   {
        	GameConfig.screenSize[0] = displaySize[0];
        	GameConfig.screenSize[1] = displaySize[1];
        	
        	if (GameConfig.screenSize[0] == 320) {
        		GameConfig.lowResolution = true;
        		GameConfig.resolution = "low";
        		GameConfig.gfxPath =  "gfx/res_320_480/";
        	}
        	else if (GameConfig.screenSize[0] == 480) {
        		GameConfig.resolution = "medium";
        		GameConfig.gfxPath =  "gfx/res_480_800/";
        	}
        	else if (GameConfig.screenSize[0] == 752) {
        		
        		// A 752-wide screen over 5 inches keeps its size and is marked as a tablet; a
        		// smaller one is treated as 480×800. Both use the medium assets.
        		if (GameConfig.screenInches > 5)   {
        			GameConfig.tablet = true;
    
    				GameConfig.resolution = "medium";
    				GameConfig.gfxPath =  "gfx/res_480_800/";
        		}
        		else   {
        			GameConfig.screenSize[0] = 480;
        			GameConfig.screenSize[1] = 800;
        			
    				GameConfig.resolution = "medium";
    				GameConfig.gfxPath =  "gfx/res_480_800/";
        		}
        	}
        	
        	AppState.getInstance().setResolution(GameConfig.resolution);
        }
        else   {
        	// A saved choice forces the matching asset size: low gives 320×480, medium gives
        	// 752×1280 on screens over 5 inches and 480×800 otherwise. Any other saved value
        	// leaves screenSize unset here.
        	if (AppState.getInstance().getResolution().equals("low")) {
	        	GameConfig.screenSize[0] = 320;
	        	GameConfig.screenSize[1] = 480;
	        	GameConfig.lowResolution = true;
	        	GameConfig.resolution = "low";
	        	GameConfig.gfxPath =  "gfx/res_320_480/";
        	}
        	else if (AppState.getInstance().getResolution().equals("medium")) {
        		
        		if (GameConfig.screenInches > 5)   {
        			GameConfig.tablet = true;
        			GameConfig.screenSize[0] = 752;
        			GameConfig.screenSize[1] = 1280;
        		}
        		else   {
	        		GameConfig.screenSize[0] = 480;
	        		GameConfig.screenSize[1] = 800;
        		}
        		
        		
        		GameConfig.resolution = "medium";
        		GameConfig.gfxPath =  "gfx/res_480_800/";
        	}
        }
	}

	public void setOrientation() {
		// 0 is fixed landscape; from API 9 on, 6 is sensor landscape, which allows either
		// landscape direction.
		if (Build.VERSION.SDK_INT < 9) 
			this.setRequestedOrientation(0);
		else
			this.setRequestedOrientation(6);
	}

	public Handler getHandler() {
		return uiHandler;
	}

	public GameDialog getGameDialog() {
		return gameDialog;
	}

	public void showRewardDialog(Reward reward) {
		// The reward is always recorded, even when a dialog is already showing. Only one
		// GameDialog is shown at a time, and it is created once and reused.
		UserDataManager.getInstance().addReward(reward);
		if (gameDialog == null || !gameDialog.isShowing()) {
			if (gameDialog == null)
				gameDialog = new GameDialog(this);
	
			if (GameOverlay.instance != null)
				onShowRunnable.run();
	
			gameDialog.show();
			gameDialog.startAnimation();
			
			AnalyticsManager.getInstance().getTracker().trackRewardShown();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// paused follows focus. The world is resumed here only when onResume deferred it; an
		// IllegalStateException from resume is printed and ignored.
		paused = !hasFocus;
		if (hasFocus && pausedFlag) {
			pausedFlag = false;
			if (GameWorld.instance != null) {
				try {
					GameWorld.instance.resume();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume()  {
		// With no IsoGame instance there is nothing to resume, so the activity finishes.
		// super.onResume still runs because Android requires it even then.
		if (IsoGame.getInstance() == null) {
			this.finish();
		} else {
			// Points the running game at this activity so later callbacks reach the current
			// instance.
			IsoGame.getInstance().activity = this;
			if (IsoGame.getInstance().resumeHandler != null)
				IsoGame.getInstance().resumeHandler.onResume();
		}
		
		super.onResume();
		// If the window is still unfocused, GameWorld is resumed later by onWindowFocusChanged
		// instead of here.
		pausedFlag = paused;
		
		if (!paused) {
			if (GameWorld.instance != null) {
				try {
					GameWorld.instance.resume();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		// Reports an app activation to the Facebook SDK on every resume.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
		
		restartGameAfterSleep();
	}

	/**
	 * Restarts the game when the time away exceeds maxOfflineSeconds. Integer division truncates
	 * first: 125,500 ms gives 125 s, which is over 120 and restarts, while 120,999 ms gives 120
	 * and does not. With extendedOffline the limit is 600 for this one check.
	 */
	private void restartGameAfterSleep() {
		Log.d("my", "restartGameAfterSleep onPauseTime=" + pauseTime);
		if (pauseTime != 0) {
			long offlineTime = System.currentTimeMillis() - pauseTime;
			Log.d("my", "offline time = " + offlineTime);
			
			if (extendedOffline) {
				extendedOffline = false;
				maxOfflineSeconds = 10 * 60;//10 min
			}
			
			if (Math.ceil((offlineTime/1000))>maxOfflineSeconds) {
				IsoGame.getInstance().restart();
			}
			maxOfflineSeconds=120;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is shown as the framework builds it.
		return true;
	}

	@Override
	protected void onPause() {
		Log.d("my", "MainActivity-onPause");
		
		// The time is recorded before saving so restartGameAfterSleep measures from the moment of
		// pausing.
		pauseTime = System.currentTimeMillis();

		AppState.getInstance().save(true, true, true, true, true);

		// Set here so that the following onResume defers GameWorld.resume until focus returns,
		// unless focus came back in between.
		paused = true;
		
		if (GameWorld.instance != null) {
			GameWorld.instance.pause();
		}
		super.onPause();
	}
	
	/**
	 * Calls onStop directly, which disconnects Google and reports the stop to analytics, and marks
	 * the activity so that the next onStart restarts the game.
	 */
	public void stopActivity() {
		onStop();
		stopped = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (stopped) {
			IsoGame.getInstance().restart();
			stopped = false;
		}
		
		// Connects only when Google is enabled, sign-in is not skipped, the client exists and Play
		// services are available. The outcome arrives in onConnected or onConnectionFailed.
		if (googleEnabled)	{
                 if (!skipGoogleSignIn)   {
                	if (googleApiClient != null) {
	 		           	if (isGooglePlayAvailable()) googleApiClient.connect();
                	}
                 }
        }
			
		if (AnalyticsHolder.analytics != null) {
			AnalyticsHolder.analytics.reportActivityStart(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the connect in onStart. It runs whether or not a connect was started.
		if (googleEnabled && googleApiClient != null) googleApiClient.disconnect();
		
		if (AnalyticsHolder.analytics != null) {
			AnalyticsHolder.analytics.reportActivityStop(this);
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.info("MainActivity-onDestroy");
		
		try {
			// Failures while unregistering receivers are ignored so the rest of the teardown still
			// runs.
			ReceiverManager.getInstance().unregister();
		} catch (Exception e) {
		}
		
		AppState.getInstance().save(true, true, true, true, true);
		
		// Billing is released and unbound only if the game created it.
		if (game != null && game.billing != null) {
			game.billing.release();
			game.billing.unbind();
		}

		if (googleEnabled && googleApiClient != null) googleApiClient.disconnect();

		super.onDestroy();
		
		// Ends the process after teardown, so static state such as skipGoogleSignIn and
		// GameWorld.instance starts fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
		

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
			dialog = new CustomAlertDialog(this);
			break;

		case 3:
			dialog = new FeatherDialog(this);
			break;

		case 4:
			CustomAlertDialog alertDialog = new CustomAlertDialog(
					this);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(com.calnoria.olympusgame.R.string.no_network);

			dialog = alertDialog.setPositiveButton(com.calnoria.olympusgame.R.string.ok,
					new NoNetworkOkListener(this));
			break;

		case 5:
			CustomAlertDialog alertDialog2 = new CustomAlertDialog(
					this);
			dialog = alertDialog2;
			alertDialog2.setCancelable(false);
			// Without params the bare alert is returned and dismissed shortly afterwards.
			if (dialogParams == null) {
				dismissDialogDelayed(5);
				break;
			}
			// Error codes map to messages: 1 JSON, 2 client protocol, 3 IO, 0 unknown, 4
			// connection lost. Other codes get no message.
			int errorCode = dialogParams.getInt("error");
			if (errorCode == 1)
				alertDialog2.setMessage(com.calnoria.olympusgame.R.string.error_json);
			else if (errorCode == 2)
				alertDialog2
				.setMessage(com.calnoria.olympusgame.R.string.error_client_protocol);
			else if (errorCode == 3)
				alertDialog2.setMessage(com.calnoria.olympusgame.R.string.error_io);
			else if (errorCode == 0)
				alertDialog2.setMessage(com.calnoria.olympusgame.R.string.unknown_error);
			else if (errorCode == 4) {
				DebugLog.printf("NetworkConnectivityListener", new Object[] {"ERROR_CODE_CONNECTION_LOST"});	 
				alertDialog2.setMessage(com.calnoria.olympusgame.R.string.connection_error);
			}

			dialog = alertDialog2.setPositiveButton(
					com.calnoria.olympusgame.R.string.ok,
					new ConnectionErrorOkListener(this));
			break;
		case 6: // level up
			// Without a user the game restarts and null is returned, so no level-up dialog is
			// created.
			if (UserDataManager.getInstance() == null || UserDataManager.getInstance().user == null) {
				Log.d("my", "UserDataManager is null in DIALOG_LEVEL_UP");
				IsoGame.getInstance().restart();
				break;
			}
			CustomAlertDialog alertDialog3 = new CustomAlertDialog(
					this);
			dialog = alertDialog3;
			alertDialog3.setTitle(com.calnoria.olympusgame.R.string.levelup);
			alertDialog3.setMessage(getResources().getString(com.calnoria.olympusgame.R.string.levelup_description,
					UserDataManager.getInstance().user.level));
			alertDialog3.setIcon(com.calnoria.olympusgame.R.drawable.level_up);
			alertDialog3.setPositiveButton(android.R.string.ok,
					new LevelUpOkListener(this));
			break;
		case 7:
			CustomAlertDialog loadingDialogTmp = new CustomAlertDialog(this);
			dialog = loadingDialogTmp;
			loadingDialogTmp.setMessage(R.string.loading);
			break;
		case 8:
			CustomAlertDialog alertDialog4 = new CustomAlertDialog(
					this);
			dialog = alertDialog4;
			alertDialog4
			.setPositiveButton(com.calnoria.olympusgame.R.string.ok,
					new OutOfDateOkListener(this))
							.setNegativeButton(com.calnoria.olympusgame.R.string.postpone,
									new OutOfDatePostponeListener(this))
											.setMessage(com.calnoria.olympusgame.R.string.need_restart);
			break;
		case 10:
			dialog = null;
			try {
				// If the animated dialog cannot be built, a plain alert stands in for it so
				// showDialog still gets a dialog.
				dialog = new UnboxingAnimationDialog(this, com.calnoria.olympusgame.R.style.Theme_Transparent);
			} catch (Exception e) {
				dialog = null;
			}
			if (dialog == null) dialog = new CustomAlertDialog(this);
			break;
		case 11:
			dialog = new UnboxingRewardDialog(this, com.calnoria.olympusgame.R.style.Theme_Transparent);
			break;
			
		case 12:
			dialog = new CustomAlertDialog(this);
			break;
		
		case 14:
			CustomAlertDialog alertDialog5 = new CustomAlertDialog(this);
			dialog = alertDialog5;
			alertDialog5.setMessage(com.calnoria.olympusgame.R.string.buy_success).setCancelable(false);
			alertDialog5.setPositiveButton(com.calnoria.olympusgame.R.string.ok, new BuySuccessOkListener(this));
			alertDialog5.setOnCancelListener(new BuySuccessCancelListener(this));
			break;
		case 15:
			CustomAlertDialog alertDialog6 = new CustomAlertDialog(this);
			dialog = alertDialog6;
			alertDialog6.setMessage(com.calnoria.olympusgame.R.string.buy_fuilure)
					.setPositiveButton(com.calnoria.olympusgame.R.string.ok, new BuyFailureOkListener(this));
			break;

		case 16:
			dialog = new FeedDialog(this);
			break;

		case 17:
			CustomAlertDialog alertDialog7 = new CustomAlertDialog(
					this);
			dialog = alertDialog7;
			alertDialog7.setCancelable(false);
			alertDialog7
			.setPositiveButton(com.calnoria.olympusgame.R.string.ok,
					new RestartRequiredOkListener(this))
					.setMessage(com.calnoria.olympusgame.R.string.need_restart);
			break;

		case 18: // no habitat
			// Dialogs 18, 19 and 20 need dialogParams at creation; without them the game restarts
			// and no dialog is created.
			if (dialogParams == null) {
				Log.d("my", "dialogParams is null DIALOG_HAVENOT_HABITAT");
				IsoGame.getInstance().restart();
				break;
			}
			CustomAlertDialog alertDialog8 = new CustomAlertDialog(this);
			dialog = alertDialog8;
			
			alertDialog8.setMessage(dialogParams.getString("dialog_message"));
			alertDialog8.setPositiveButton(com.calnoria.olympusgame.R.string.ok, new MissingHabitatOkListener(this));
			break;
			
		case 19: // cross type breeding
			if (dialogParams == null) {
				Log.d("my", "dialogParams is null DIALOG_CROSS_TYPE_BREEDING");
				IsoGame.getInstance().restart();
				break;
			}
			
			dialog = new CrossBreedingDialog(this, dialogParams.getString("breeding_nest"));
			break;
			
		case 20: // move creature
			if (dialogParams == null) {
				Log.d("my", "dialogParams is null DIALOG_MOVE_CREATURE");
				IsoGame.getInstance().restart();
				break;
			}
			
			CustomAlertDialog alertDialog9 = new CustomAlertDialog(this);
			dialog = alertDialog9;
			
			alertDialog9.setMessage(dialogParams.getString("dialog_message"));
			alertDialog9.setNegativeButton(com.calnoria.olympusgame.R.string.controller_move, new MoveCreatureListener(this));
			alertDialog9.setPositiveButton(com.calnoria.olympusgame.R.string.ok, new MoveCreatureOkListener(this));
			break;
		case 21:
			CustomAlertDialog alertDialog10 = new CustomAlertDialog(this);
			dialog = alertDialog10;
			alertDialog10.setMessage(getString(com.calnoria.olympusgame.R.string.can_not_sell_habitat));
			alertDialog10.setPositiveButton(com.calnoria.olympusgame.R.string.ok, new CannotSellHabitatOkListener(this));
			break;
		case 22:
			// Dialogs 22 and 24 both store themselves in rewardDialog, which onPrepareDialog fills
			// with icon, message and button.
			rewardDialog = new CustomAlertDialog(
					this);
			dialog = rewardDialog;
			break;
		case 24:
			rewardDialog = new CustomAlertDialog(
					this);
			dialog = rewardDialog;

			break;
		default:
			// Any id not listed falls back to the framework, which creates no dialog.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	public void showDialogWithParams(int id, Bundle params) {
		Log.d("my", "showDialog2");
		// Without a GameWorld, the params are not stored and nothing is shown.
		if (GameWorld.instance != null) {
			dialogParams = params;
			// The network error dialog takes its message and button from the params when it is
			// created, so it is made anew for each show.
			if (id == 5) removeDialog(5);
			showDialog(id);
		}
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Runs before every show of a cached dialog. Missing data leads to a delayed dismissal
		// rather than a failure.
		switch (id) {

		case 3:
			if (GameWorld.instance == null || dialogParams == null) {
				dismissDialogDelayed(3);
				break;
			}
			((FeatherDialog) dialog).setItem(GameWorld.instance.getUserItem(dialogParams.getString("user.item.id")).price,
					dialogParams.getString("user.item.id"));
			break;

		case 6:
			if (GameWorld.instance == null
					|| UserDataManager.getInstance() == null
					|| UserDataManager.getInstance().user == null) {
				dismissDialogDelayed(6);
				break;
			}
			((CustomAlertDialog) dialog).setBadgeText(""
					+ UserDataManager.getInstance().user.level);
			// The level reward text covers the step from the previous level to the current one; at
			// level 5 it asks for rewards between 4 and 5.
			if (LevelRewards.enabled) {
				String xpString = LevelRewards.getInstance().getRewardText(UserDataManager.getInstance().user.level - 1,
						UserDataManager.getInstance().user.level);
				((CustomAlertDialog) dialog).setMessage(getResources().getString(
						com.calnoria.olympusgame.R.string.levelup_description, UserDataManager.getInstance().user.level)
						+ xpString);
			}
			break;

		case 10:
			if (UserDataManager.getInstance() == null || UserDataManager.getInstance().user == null
					|| GameWorld.instance == null || GameWorld.instance.pendingUnboxing == null) {
				dismissDialogDelayed(10);
			}
			break;

		case 13:
			if (game == null) {
				dismissDialogDelayed(13);
			}
			break;

		case 16:
			if (game == null) {
				// Unlike the other cases, this dismisses at once rather than after the delay.
				dismissDialog(16);
			}
			break;

		case 18:
			if (game == null || dialogParams == null) {
				dismissDialogDelayed(18);
				break;
			}
			((CustomAlertDialog)dialog).setMessage(dialogParams.getString("dialog_message"));
			break;

		case 19:
			if (dialogParams == null) {
				dismissDialogDelayed(19);
				break;
			}
			((CrossBreedingDialog) dialog).setNest(dialogParams.getString("breeding_nest"));
			break;
			
		case 20:
			if (game == null || dialogParams == null) {
				dismissDialogDelayed(20);
				break;
			}
			((CustomAlertDialog)dialog).setMessage(dialogParams.getString("dialog_message"));
			break;
		case 21:
			if (game == null) {
				dismissDialogDelayed(21);
				break;
			}
			((CustomAlertDialog)dialog).setMessage(getString(com.calnoria.olympusgame.R.string.can_not_sell_habitat));
			break;
		case 22:
			if (game == null || rewardData == null || rewardData.reward == null) {
				dismissDialogDelayed(22);
				break;
			}
			String rewardType =  "";
			// The type is matched ignoring case; an unknown type leaves the text empty and the
			// icon unchanged. Type "Coin" with amount 50 puts "50 coins" into the gift message.
			if (rewardData.reward.type.equalsIgnoreCase("coin")) {
				rewardType = rewardData.reward.amount + " coins";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_coin);
			}
			else if (rewardData.reward.type.equalsIgnoreCase("feather")) {
				rewardType = rewardData.reward.amount + " diamonds";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_feather);
			}
			else if (rewardData.reward.type.equalsIgnoreCase("food")) {
				rewardType = rewardData.reward.amount + " food";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_food);
			}
			else if (rewardData.reward.type.equalsIgnoreCase("extra_currency")) {
				rewardType = rewardData.reward.amount + " " + UserDataManager.getInstance().user.config.extraCurrencyName;
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.extra_icon);
			}
			rewardDialog.setMessage(String.format(getResources().getString(com.calnoria.olympusgame.R.string.gift_hatch_desc), rewardType));
			rewardDialog.setNegativeButton(com.calnoria.olympusgame.R.string.ok, new RewardOkListener(this));
			break;
		case 24:
			if (game == null || dialogParams == null) {
				dismissDialogDelayed(24);
				break;
			}
			
			String rewardTypeStr =  "";
			// The amount is read from the key named after reward_type, and the names match
			// exactly. Coin and diamond use singular text for 1: coin 1 gives "1 coin", coin 3
			// gives "3 coins". racing_point is the first format argument.
			if (dialogParams.getString("reward_type").equals("coin")) {
				rewardTypeStr = (dialogParams.getInt("coin") == 1) ? (dialogParams.getInt("coin")) + " coin" : (dialogParams.getInt("coin")) + " coins";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_coin);
			}
			else if (dialogParams.getString("reward_type").equals("feather")) {
				rewardTypeStr = (dialogParams.getInt("feather") == 1) ? (dialogParams.getInt("feather")) + " diamond" : (dialogParams.getInt("feather")) + " diamonds";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_feather);
			}
			else if (dialogParams.getString("reward_type").equals("food")) {
				rewardTypeStr = (dialogParams.getInt("food")) + " food";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_food);
			}
			else if (dialogParams.getString("reward_type").equals("exp")) {
				rewardTypeStr = (dialogParams.getInt("exp")) + " exp";
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.reward_exp);
			}
			else if (dialogParams.getString("reward_type").equals("extra_currency")) {
				rewardTypeStr = (dialogParams.getInt("extra_currency")) + UserDataManager.getInstance().user.config.extraCurrencyName;
				rewardDialog.setIcon(com.calnoria.olympusgame.R.drawable.extra_icon);
			}
			rewardDialog.setMessage(String.format(getResources().getString(com.calnoria.olympusgame.R.string.racing_reward_desc), dialogParams.getInt("racing_point"), rewardTypeStr));
			rewardDialog.setNegativeButton(com.calnoria.olympusgame.R.string.ok, new RacingRewardOkListener(this));
			break;
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Posts the dismissal with a 100 ms delay, so it runs after the current show call has returned
	 * instead of inside it.
	 */
	private void dismissDialogDelayed(int id) {
		PushRegistrar.log("Call to MainActivity dismissDialogDelayed DIALOG_ID: " + id);
		Log.d("my", "dismissDialogDelayed DIALOG_ID=" + id);
		handler.postDelayed(new DismissDialogTask(this, id), 100);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		DebugLog.print("MainActivity requestCode: " + requestCode + "resultCode: " + resultCode);
		// On success: code 1 runs DelayedResultTask after 5 seconds, codes 3 and 4 show the
		// purchase-success dialog 14, and code 7 reconnects Google after a resolved sign-in
		// problem.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				handler.postDelayed(new DelayedResultTask(this), 5000);
				break;
			case 3:
			case 4:
				showDialog(14);
				break;
				
			case 7:
				if (googleEnabled && googleApiClient != null) {
					googleApiClient.connect();
				}
				
				break;
			default:
				break;
			}
		}
		
		if (requestCode == 5) {
			// Billing results with code 5 are forwarded whatever the result code.
			IsoGame.getInstance().billing.handleActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 7 && resultCode != RESULT_OK) {
			game.setGoogleConnecting(false);
		}

		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results are passed to the active Session, after super has run.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		switch (keyCode) {
		// Back closes only the first open layer found, checked in this order: racing exit prompt,
		// help, quick menu, panels, overlays, editing, menu, then the world's own back. Only the
		// last branch and the no-world branch return true.
		case KeyEvent.KEYCODE_BACK:
			if (GameWorld.instance != null) {
				if (IsoGame.getInstance().getScreen() instanceof RacingScreen) {
					CustomAlertDialog exitRacing = new CustomAlertDialog(
							this);
					exitRacing.setTitle("Exit racing");
					exitRacing.setMessage("Are you sure you want to exit racing?");
					// Yes is the negative button and No the positive one.
					exitRacing.setNegativeButton("Yes", new ExitRacingYesListener(this, exitRacing));
					exitRacing.setPositiveButton("No", new ExitRacingNoListener(this, exitRacing));
					exitRacing.show();
				} else if (HelpOverlay.isShowing()) {
					HelpOverlay.close();
				} else if (QuickMenu.isOpen()) {
					QuickMenu.close();
				} 
				else if (OverlayPanel.instance != null && OverlayPanel.instance.isOpen()) {
					OverlayPanel.instance.setOpen(false);
					OverlayPanel.instance.hide();
				}
				else if (SidePanel.instance != null && SidePanel.instance.isOpen()) {
					SidePanel.instance.setOpen(false);
					SidePanel.instance.hide();
				}
				else if (ContextPanel.instance != null && ContextPanel.instance.visible) {
					ContextPanel.instance.visible = false;
					ContextPanel.instance.hide();
				}
				else if (OverlayManager.instance != null && OverlayManager.instance.isShowing()) {
					OverlayManager.instance.hide();
				}
				
				else if (DetailPanel.instance != null && DetailPanel.instance.isOpen()) {
					DetailPanel.instance.setOpen(false);
					DetailPanel.instance.hide();
				} else if (ListPanel.instance != null && ListPanel.instance.isOpen()) {
					ListPanel.instance.setOpen(false);
					ListPanel.instance.hide();
				} else if (GameWorld.instance.menu != null && GameWorld.instance.isEditing()) {
					UserDataManager.getInstance().resetSelection();
					GameWorld.instance.menu.close();
				} else if (GameWorld.instance.menu != null && !GameWorld.instance.menu.isClosed()) {
					// custom back button via options
					if (GameConfig.backButtonMode == 1) {
						GameWorld.instance.menu.close();
					}
					else if (GameConfig.backButtonMode == 2) {
						GameWorld.instance.menu.collapse();
					}
				} else {
					GameWorld.instance.onBack();
					// If the game overlay is visible, back unpauses the game screen instead of
					// offering exit.
					if (GameOverlay.instance != null && GameOverlay.instance.isVisible()) {
						IsoGame.getInstance().gameScreen.setPaused(false);
					} else {
						showAlertDialog();
					}
					result = true;
				}
			} else {
				showAlertDialog();
				result = true;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	public void showLoginDialog() {
		// Called from a game thread, the work is posted to the UI thread through the activity held
		// by IsoGame; on the UI thread the login shows directly.
		if (!IsoGame.getInstance().isOnUiThread()) {
				IsoGame.getInstance().activity.runOnUiThread(new ShowLoginTask(this));
			} else {
				SocialLogin.showLogin(this);
			}
	}
	
	public void showConnectPrompt() {
		if (!IsoGame.getInstance().isOnUiThread()) {
			IsoGame.getInstance().activity.runOnUiThread(new ShowConnectPromptTask(this));
		} else {
			// After the connect prompt is shown, pending Facebook info is synced at once.
			SocialLogin.showConnect((Activity) this);
			sendPendingInfo();
		}
	}
	
	public void sendPendingInfo() {
		// Needs UserDataManager and its user to exist, since it reads the user's Facebook id.
		PushRegistrar.syncFacebookUser(UserDataManager.getInstance().user.facebookId, new PendingInfoCallback(this));
	}
	
	final void postUiAction() {
		IsoGame.getInstance().uiActivity.runOnUiThread(new UiActionTask(this));
	}

	public void submitUserInfo(String fbId, String email, String fName, String lName) {
		if (UserDataManager.getInstance() != null) {
			// The Facebook id is stored on the user before registration is sent.
			UserDataManager.getInstance().user.facebookId = fbId;
			PushRegistrar.registerFacebookUser(fbId, email, fName, lName, new UserInfoCallback(this, fbId));
		}
		else {
			dismissLoadingDialog();
		}
		showLoadingDialog("");
	}

	public void showAlertDialog() {
		// Created on first use and reused for later exits.
		if (exitDialog == null) {
			exitDialog = DeviceUtils.createExitDialog(this);
		}
		exitDialog.show();
	}

	public void showLoadingDialog(String text) {
		// Created once and not cancelable. The key listener is set again on every show, and the
		// text is always the loading string.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCancelable(false);
		}
		
		TextView tv = (TextView) loadingDialog.findViewById(com.calnoria.olympusgame.R.id.loadingText);
		tv.setText(R.string.loading);

		loadingDialog.setOnKeyListener(new LoadingKeyListener(this));
		loadingDialog.show();
	}

	public void showLoading(String text, boolean useUIThread) {
		// With useUIThread the dialog is shown from a task on the UI thread; otherwise the caller
		// must already be on it.
		if (useUIThread)
			runOnUiThread(new ShowLoadingTask(this, text));
		else 
			showLoadingDialog(text);
			
	}
	
	public void dismissLoadingDialog() {
		try {
		  // Any exception is ignored, including the one thrown when no loading dialog was ever
		  // created.
		  loadingDialog.dismiss();
		}
		catch (Exception e) {
			//do nothing
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		
		// The current player may be null; id and name are stored only when it is present.
		Player currentPlayer = Games.Players.getCurrentPlayer(googleApiClient);
        if (currentPlayer != null) {
        	playerName = currentPlayer.getDisplayName();
        	playerId = currentPlayer.getPlayerId();
        	
        	AppState.getInstance().setPlayerId(playerId);
    		AppState.getInstance().setPlayerName(playerName);
        }
        
        game.setGoogleConnecting(false);
        // Later onStart calls do not reconnect in this process once a connection has succeeded.
        skipGoogleSignIn = true;
               
        // Player info waits for a connection; pendingSync marks that it was requested earlier.
        if (pendingSync && !AppState.getInstance().isPlayerInfoSent()) submitPlayerInfo();
	}
	
	public boolean isGooglePlayAvailable() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}
	
	public void submitPlayerInfo() {
		// Does nothing until a connected player has set playerId.
		if (playerId != null) {
			UserDataManager.getInstance().user.googlePlayerId = playerId;
			PushRegistrar.registerGooglePlayer(playerId, playerName, playerRank, new PlayerInfoCallback(this));
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		if (googleEnabled) {
		  // Reconnects when possible; otherwise the connecting flag is cleared so the game stops
		  // waiting.
		  if (googleApiClient != null && isGooglePlayAvailable()) googleApiClient.connect();
		  else game.setGoogleConnecting(false);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	   
        try {
	       // Request code 7 comes back in onActivityResult. On success there the client
	       // reconnects; on any other result, or with no resolution, the connecting flag is cleared.
	       if (result.hasResolution()) result.startResolutionForResult(this, 7);
	       else game.setGoogleConnecting(false);
        } catch (IntentSender.SendIntentException e) {
        	// A resolution that cannot be started also clears the connecting flag.
        	game.setGoogleConnecting(false);
        	
        }
	}
	
}
