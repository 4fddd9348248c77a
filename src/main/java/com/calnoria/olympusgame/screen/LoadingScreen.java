/*
 * Runs the loading phase as a per-frame state machine. Each render call checks network, permission
 * and flag state, then advances at most one step: sync pending cage data, check for or restore an
 * existing user, reset user data, fetch map items when restoring, and finally load cage resources
 * asynchronously. API observers and dialog buttons only set fields, and later frames read them, so
 * progress depends on render being called over and over. show must run first, because it builds
 * the stage and clears isPaused. Once resources are loaded, each later frame that passes the
 * network and permission checks calls the completion handler.
 */
package com.calnoria.olympusgame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.SimpleStage;
import com.calnoria.olympusgame.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingScreen extends SimpleScreen {
	private String textureName = "loader.png";
	private Texture loadingTexture;
	private Label infoLabel;
	/**
	 * When true, the next render only draws and returns, so the loading image is on screen before
	 * any work starts.
	 */
	private boolean isLoadingNotDrawn = true;
    public boolean isPaused = true;
    public boolean isNeedReset = false;
    private boolean isReseting = false;
    private boolean isLoadingResourses = false;
    private boolean isCageResourcesLoaded = false;
    private LoadingCompleteHandler loadingCompleteHandler;
    public boolean isNewUser = true;
    public boolean isNewUserCheckingDone = false;
    public boolean isRestoreGame = false;
    public boolean isMapItemsLoadingDone = false;
    public boolean isMapItemsRequestSent = false;
    private boolean isShowForceUpdateDialogIsInitialized = false;
    private boolean showForceUpdateDialog       = false;
    private boolean isShowForceUpdateDialogShown = false;
    private boolean isPermissionsDialogShown = false;
	public boolean isSyncDone = false;
	public boolean isNoNetworkDialogShown = false;
	/**
	 * Read once when the screen is constructed, not in show; an empty string means no cage data is
	 * waiting to be synced.
	 */
	public String syncCageDataStringFromPreference = PreferenceManager.$().getSyncCageData();
	/**
	 * Passed to UserDataManager.reset; only createNewGame sets it to true.
	 */
	private boolean updateUserId = false;
	private AlertDialog restoreExistingUserDialog = null;
	/**
	 * Stored user id read at construction; null means no stored user. restoreExistingGame replaces
	 * it, and a first-time user clears it.
	 */
	private String birdlandUserIdFromPreference = PreferenceManager.$().getBirdlandUserId();
	boolean disposed = false;

    @Override
    public void render(float delta) {
        super.render(delta);

		// Skips all loading work on the first frame after show.
		if(isLoadingNotDrawn) {
			isLoadingNotDrawn = false;
			return;
		}

		// Because the flag is never cleared, the no-network dialog appears at most once per screen
		// instance.
		if(!IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection() && !isNoNetworkDialogShown) {
			isNoNetworkDialogShown = true;
			IsoGame.$().showOtherErrorDialogs(4, "no internet connection");
		}

		else if(!IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection() || !IsoGame.$().shouldGameWaitForGoogleConnect) {

			// While online, the permissions dialog is requested once; later frames wait here until
			// isAllPermissionsGranted becomes true.
			if(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection() && !isPermissionsDialogShown) {
				isPermissionsDialogShown = true;
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().showPermissionsDialog();
			}

			else if(!IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection() || IsoGame.$().isAllPermissionsGranted) {

				// setLoadingCompleteHandler must have been called before resources finish loading,
				// since complete() is invoked on every frame that reaches this point.
				if (isCageResourcesLoaded) {
					loadingCompleteHandler.complete();
				} else {
					// The user branch runs only while online, after show (isPaused false), and
					// while a reset is requested but not already under way.
					if(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection() && !isPaused && (isNeedReset && !isReseting)) {

						// The user counts as known if there is a stored id and it is not the first
						// run, or if the existence check has already been sent (isNewUser false).
						if ((birdlandUserIdFromPreference != null && !UserDataManager.isFirstTime) || !isNewUser) {

							// Pending data is sent once; isSyncDone is set right away so later
							// frames do not resend it while the request is in flight. Success
							// empties the string in memory and in preferences, which lets the
							// reset below run on a later frame.
							if(!allValuesAreSyncedWithBackend() && !isSyncDone) {
								API.cageOwnerId = birdlandUserIdFromPreference;
								API.userId = birdlandUserIdFromPreference;
								API.syncUserCageId = null;
								API.syncCageData(syncCageDataStringFromPreference, new API.RequestObserver(){

									@Override
									public void onSuccess(JSONObject response) throws JSONException {
										syncCageDataStringFromPreference = "";
										PreferenceManager.$().setSyncCageData("");
									}

									@Override
									public void onError(String error, Exception e) {

									}

								});
								isSyncDone = true;

							} else {
								// The reset needs an empty pending-sync string and either a
								// finished new-user decision or a stored id. Setting isNeedReset
								// false and isReseting true keeps this branch closed until
								// userInfoObserver clears isReseting.
								if ((isNewUserCheckingDone || birdlandUserIdFromPreference!=null) && allValuesAreSyncedWithBackend()) {
									UserDataManager.reset("-1", updateUserId, userInfoObserver);
									isNeedReset = false;
									isReseting = true;
								}
							}

						} else {

							// On a first run, any stored id and pending data are dropped so the
							// existence check starts fresh.
							if(UserDataManager.isFirstTime) {
								birdlandUserIdFromPreference = null;
								syncCageDataStringFromPreference = "";
							}

							// An iCloud id goes straight to the restore dialog with a null
							// taldetor id; otherwise the backend is asked whether this user
							// exists.
							String userId = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().getUserIdICloud();
							if(userId != null) {
								showRestoreDialog(userId, null, LanguagesManager.getInstance().getString("restore_iCloud"));
							} else UserDataManager.checkforUserExistence(checkNewUserObserver);

							// Later frames take the known-user branch and wait there for
							// isNewUserCheckingDone, which the observer or a dialog choice sets.
							isNewUser = false;

						}

					}

					else if(isShowForceUpdateDialogIsInitialized && showForceUpdateDialog && !isShowForceUpdateDialogShown) {
						showForceUpdateDialog();
					}else if(IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().isAvailableNetworkConnection()&& !isPaused && !isNeedReset && !isReseting && !isLoadingResourses) {
						final UserDataManager userDataManager = UserDataManager.$();
						if(userDataManager == null) {
							isNeedReset = true;
						} else {
							// When restoring, map items are requested once and the frame ends. On
							// success isRestoreGame is cleared, which lets the load below start on
							// a later frame.
							if (isRestoreGame && !isMapItemsLoadingDone && !isMapItemsRequestSent) {
								API.cageOwnerId = userDataManager.userData.id;
								API.userId = userDataManager.userData.id;
								API.syncUserCageId = null;
								API.getMapItemsNew(1, new API.RequestObserver() {

									@Override
									public void onSuccess(JSONObject response) throws JSONException {
										MapItemDataManager.$().initMapItemsFromResponse(response.getJSONArray("data"));
										PreferenceManager.$().setMapItemInit();
										isMapItemsLoadingDone = true;
										isRestoreGame = false;
									}

									@Override
									public void onError(String error, Exception e) {

									}

								});
								isMapItemsRequestSent = true;
								return;
							}
							// Loading waits for isShowForceUpdateDialogIsInitialized, which only
							// userInfoObserver sets, and only when config data is present.
							if(userDataManager!=null && !isRestoreGame && isShowForceUpdateDialogIsInitialized && !showForceUpdateDialog) {

								if(PreferenceManager.$().getMapItemInit()) {
									MapItemDataManager.$().init();
									PreferenceManager.$().setMapItemInit();
								}
								// Set before the async call so the next frame cannot start a
								// second load.
								isLoadingResourses = true;
								DataLoader.loadCageResourcesAsync(userDataManager.getUserCurCage(), resourcesObserver, loadListener);
							}
						}
					}
				}
			}
		}
    }

    private boolean allValuesAreSyncedWithBackend() {
    	return syncCageDataStringFromPreference.equals("");
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		// The virtual size takes its width from index 1 and its height from index 0.
		int w = Global.SIZE[1];
		int h = Global.SIZE[0];
		mStage = new SimpleStage(new FillViewport(w, h));

		String text = LanguagesManager.getInstance().getString("loading");

		infoLabel = new Label("", new Label.LabelStyle(new Label.LabelStyle(getOutlineOriginal(), Color.WHITE)));
		infoLabel.setText(text);
		infoLabel.setAlignment(Align.center);
		infoLabel.setX(mStage.getWidth()/2);
		infoLabel.setY(uiStage.getHeight() * 0.08f);

		// FillViewport scales by the larger factor and crops the other axis. For example, 800x480
		// on 1920x1080 gives coefX 2.4 and coefY 2.25. The height becomes 1152, so 36 screen
		// pixels are cropped at each edge; times 800/1920 that is 15 virtual units, and the label
		// is raised by 15 to stay visible.
		float coefX = 1f * Gdx.graphics.getWidth() / w;
		float coefY = 1f * Gdx.graphics.getHeight() / h;
		if (coefX > coefY) { //coef of height needed to be corrected to scale
			float coef = ((h * coefX - Gdx.graphics.getHeight()) / 2f) * (1f * w / Gdx.graphics.getWidth());
			infoLabel.setY(infoLabel.getY() + coef);
		}

		isLoadingNotDrawn = true;
        isPaused = false;
		// This screen owns the texture and releases it in dispose.
		loadingTexture =  new Texture(AssetsManager.$().getFile("" + textureName));
		loadingTexture.setFilter(Texture.TextureFilter.Linear,  Texture.TextureFilter.Linear);
		loadingTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		Image backActor = new Image(loadingTexture);
		backActor.setSize(w, h);
		backActor.setScaling(Scaling.fill);

		mStage.addActor(backActor);
		mStage.addActor(infoLabel);

		SoundManager.$().loadSounds();

		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Assumes show has run, since loadingTexture is created there.
		disposed = true;
		loadingTexture.dispose();
		super.dispose();
	}

	public void setLoadingCompleteHandler(LoadingCompleteHandler handler){
		this.loadingCompleteHandler = handler;
	}

	public interface LoadingCompleteHandler{
		public void complete();
	}

	/**
	 * Passes download progress text to the label through postRunnable, so the actor is changed on
	 * the render thread.
	 */
	private DataLoader.DownloadListener loadListener = new DataLoader.DownloadListener() {

		@Override
		public void onDownload(final String info) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					infoLabel.setText(info);
				}
			});
		}
	};

	/**
	 * Success marks resources as loaded, and the next frame calls the completion handler. On
	 * error, isLoadingResourses stays true, so render does not start the load again.
	 */
	private API.RequestObserver resourcesObserver = new API.RequestObserver() {
		@Override
		public void onSuccess(JSONObject response) throws JSONException{
			isCageResourcesLoaded = true;
			Global.viewMode = Global.VIEW_MODE_USER;
		}

		@Override
		public void onError(String response, Exception e) {
			e.printStackTrace();
			IsoGame.$().showOtherErrorDialogs(3, response);
		}
	};

	/**
	 * A forced update is required when showUpdateDialog is 1 and updateVersion is above
	 * APP_VERSION; for example, 12 against 10 forces it and 10 against 10 does not. Clearing
	 * isReseting reopens the resource branch in render.
	 */
	private API.RequestObserver userInfoObserver = new API.RequestObserver() {
		@Override
		public void onSuccess(JSONObject response) throws JSONException {

			if(UserDataManager.$().userData != null && UserDataManager.$().userData.configData != null) {
				showForceUpdateDialog = UserDataManager.$().userData.configData.showUpdateDialog == 1
						&&
						UserDataManager.$().userData.configData.updateVersion > Global.APP_VERSION;

				isShowForceUpdateDialogIsInitialized = true;
			}

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					infoLabel.setText(LanguagesManager.getInstance().getString("loading_resources"));
				}
			});

			Global.viewMode = Global.VIEW_MODE_USER;
			isReseting = false;
		}
		@Override
		public void onError(String response, Exception e) {
			e.printStackTrace();
			IsoGame.$().showOtherErrorDialogs(0, response);
		}
	};

	/**
	 * Status 0 means a new user. Otherwise the old ids are restored: silently when
	 * show_restore_dialog is "0", and through the restore dialog in any other case, including when
	 * the key is absent.
	 */
	private API.RequestObserver checkNewUserObserver = new API.RequestObserver() {
		@Override
		public void onSuccess(JSONObject response) throws JSONException {

			boolean isOldUser = response.getInt("status") != 0;

			if(!isOldUser) {
				isNewUserCheckingDone = true;
			} else {
				final String oldUserId = response.getString("user_id");
				final String oldTaldetorId = response.optString("taldetor_id");
				boolean showRestoreDialog = true;
				String showRestoreDialogStr = response.optString("show_restore_dialog", "");
				if(showRestoreDialogStr.equals("0")){
					showRestoreDialog = false;
				}
				if(!showRestoreDialog)
					restoreExistingGame(oldUserId, oldTaldetorId);
					else
					showRestoreDialog(oldUserId, oldTaldetorId, LanguagesManager.getInstance().getString("restore_game"));
			}
		}

		@Override
		public void onError(String response, Exception e) {
			e.printStackTrace();
			IsoGame.$().showOtherErrorDialogs(0, response);
		}
	};

	/**
	 * Offers restore or new game. Each touchDown returns true so scene2d delivers the matching
	 * touchUp.
	 */
	private void showRestoreDialog(final String userId, final String taldeTorId, final String description){
		restoreExistingUserDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
		restoreExistingUserDialog.button(LanguagesManager.getInstance().getString("restore_game_btn"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				restoreExistingGame(userId, taldeTorId);
			}
		}, LanguagesManager.getInstance().getString("new_game_btn"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				createNewGame();
			}
		});
		restoreExistingUserDialog.setDescription(description);
		restoreExistingUserDialog.show(GameScreen.uiStage);
	}

	/**
	 * Writes the old ids to preferences and iCloud and marks the tutorial and name as done.
	 * isRestoreGame makes render fetch map items after the reset. The dialog is closed if one has
	 * been created.
	 */
	private void restoreExistingGame(String oldUserId, String oldTaldetorId) {
		PreferenceManager.$().setTutorialPassed(true);
		UserDataManager.isFirstTime = false;
		UserDataManager.isRestoring = true;
		PreferenceManager.$().setTaldetorUserId(oldTaldetorId);
		PreferenceManager.$().setBirdlandUserId(oldUserId);
		IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setUserIdICloud(oldUserId);
		birdlandUserIdFromPreference = oldUserId;
		PreferenceManager.$().setHasName(true);
		PreferenceManager.$().setJustConnected(true);

		isRestoreGame = true;
		isNewUserCheckingDone = true;

		if(restoreExistingUserDialog!=null)
			restoreExistingUserDialog.close();
	}

	/**
	 * Only reached from the restore dialog's button, so restoreExistingUserDialog is set;
	 * updateUserId goes to the next reset.
	 */
	private void createNewGame() {
		isNewUserCheckingDone = true;
		updateUserId = true;
		restoreExistingUserDialog.close();
	}

	public void showForceUpdateDialog() {
		// Set first so render does not open a second copy of this dialog on the next frame.
		isShowForceUpdateDialogShown = true;
		final AlertDialog forceUpdateDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);

		forceUpdateDialog.button(LanguagesManager.getInstance().getString("update"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				forceUpdateDialog.dispose();
				IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().redirectToMarket();
			}
		},
		LanguagesManager.getInstance().getString("quit"), new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						// User data is saved before the app exits.
						PreferenceManager.$().saveUserData(true, true, true, true, true);
						Gdx.app.exit();
					}
		});

		// Relies on the config data that userInfoObserver checked before enabling this dialog.
		forceUpdateDialog.setDescription(UserDataManager.$().userData.configData.updateDialogText);
		forceUpdateDialog.show(GameScreen.uiStage);
	}
}
