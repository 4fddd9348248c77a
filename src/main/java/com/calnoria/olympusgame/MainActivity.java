/*
 * Hosts the libGDX game inside an Android activity. onCreate starts crash reporting and the ad and
 * Facebook SDKs, builds an IsoGame whose CrossPlatformManager wraps the Android versions of
 * database, notifications, analytics, achievements, ads and offers, and puts the game view and a
 * keyboard view in one layout. The lifecycle methods keep the screen fullscreen, pause or restart
 * the stage's music, and save user data on pause. Google Play Games sign-in runs through
 * connectGoogle, the GoogleApiClient callbacks and onActivityResult, and each path that ends a
 * connect attempt clears IsoGame.$().shouldGameWaitForGoogleConnect. Facebook login results arrive
 * through the CallbackManager that onActivityResult feeds.
 */
package com.calnoria.olympusgame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.bugsnag.android.Bugsnag;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.database.DatabaseAdapterAndroidImpl;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.keyboard.AndroidKeyboard;
import com.calnoria.olympusgame.keyboard.AndroidVisibleView;
import com.calnoria.olympusgame.keyboard.ApplicationBundle;
import com.calnoria.olympusgame.manager.AchievementsManagerAndroidImpl;
import com.calnoria.olympusgame.manager.CrossPlatformManager;
import com.calnoria.olympusgame.manager.FacebookManagerAndroidImpl;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.TapJoyManagerAndroidImpl;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.CrossPlatformUtilsAndroidImpl;
import com.calnoria.olympusgame.util.FAUtilAndroidImpl;
import com.calnoria.olympusgame.util.GAUtilAndroidImpl;
import com.calnoria.olympusgame.util.NotificationSenderAndroidImpl;
import com.calnoria.olympusgame.util.PurchasePlatformResolverAndroidImpl;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.video.ads.VideoAdvertManagerAndroidImpl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AndroidApplication
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = "MainActivity";
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Used when a Google sign-in failure has a user-facing resolution; onActivityResult reconnects
     * on RESULT_OK and stops the game waiting otherwise.
     */
    public static final int REQUEST_GOOGLE_CONNECT_RESOLUTION = 124;
    public static final int REQUEST_GOOGLE_ACHIEVEMENTS = 125;

    /**
     * Size in pixels of the window's visible display frame. It is read in onCreate and refreshed
     * by the layout listener when the visible height changes, for example when the soft keyboard
     * opens.
     */
    public int visibleWidth;
    public int visibleHeight;
    public IsoGame game;
    private AndroidVisibleView androidVisibleView;
    private View rootView;
    /**
     * Music restarts only when the activity is both resumed and focused. onPause sets mLostFocus,
     * onResume copies it into mToBeResumed, and onWindowFocusChanged restarts music when focus
     * returns while mToBeResumed is set.
     */
    private boolean mToBeResumed = false;
    private boolean mLostFocus = false;
    public GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    /**
     * Set to true by connectGoogle when Play Services are available and no decline blocks it;
     * nothing in this class sets it back to false.
     */
    public boolean isGPlusEnabled = false;
    public String googlePlayerDisplayName;
    public String googlePlayerId;
    public int googlePlayerGender;
    /**
     * Set by onConnected; once true, connectGoogle no longer opens a connection and only clears
     * the wait flag.
     */
    public boolean isGooglePlayerIdReceived;
    /**
     * When true, a connect overrides an earlier decline, and onConnected shows the restore dialog
     * and updates the friends dialog.
     */
    public boolean isGoogleConnectFromFriendDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The crash reporter and the Facebook and ad SDKs are started before any game object is
        // built.
        Bugsnag.init(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        AppLovinSdk.initializeSdk(this);

        setOrientation();

        RelativeLayout mainLayout = new RelativeLayout(this);

        AndroidKeyboard androidKeyboard = new AndroidKeyboard(this);

        // The visible display frame leaves out the system bars and the area covered by the soft
        // keyboard, so its size is the space the game can draw in.
        rootView = getWindow().getDecorView().getRootView();
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        visibleWidth = r.width();
        visibleHeight = r.height();
        androidVisibleView = new AndroidVisibleView(visibleWidth, visibleHeight);

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Only a height change is handled; a change in width alone leaves the stored size
                // as it is. If a 1080x1920 frame shrinks to 1080x1100 when the keyboard opens,
                // both fields update and AndroidVisibleView is notified.
                if (visibleHeight != r.height()) {
                    visibleWidth = r.width();
                    visibleHeight = r.height();
                    androidVisibleView.onSizeChange(visibleWidth, visibleHeight);
                }
            }
        });

        // Gives the shared game code access to the visible-size tracker and the native keyboard.
        ApplicationBundle applicationBundle = new ApplicationBundle(androidVisibleView, androidKeyboard);

        // Every platform service is injected here. The implementations that need the activity
        // receive this, while the database adapter gets its context later, through init below.
        game = new IsoGame(new CrossPlatformManager(new DatabaseAdapterAndroidImpl(),
                                                    new CrossPlatformUtilsAndroidImpl(this),
                                                    new NotificationSenderAndroidImpl(this),
                                                    new GAUtilAndroidImpl(this),
                                                    new FAUtilAndroidImpl(this),
                                                    new FacebookManagerAndroidImpl(this),
                                                    new AchievementsManagerAndroidImpl(this),
                                                    new VideoAdvertManagerAndroidImpl(this),
                                                    new TapJoyManagerAndroidImpl(this),
                                                    applicationBundle));
        // Assigned after the constructor returns, so IsoGame's constructor cannot use this Android
        // resolver.
        game.purchasePlatformResolver = new PurchasePlatformResolverAndroidImpl();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // No sensors are read; the wakelock keeps the screen on while the game runs.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useWakelock = true;

        // initializeForView creates the libGDX render view and starts the game. The view is
        // returned instead of being set as content, so it can share a layout with the keyboard
        // view.
        View gdxView = initializeForView(game, config);

        mainLayout.addView(gdxView);
        // A RelativeLayout draws later children on top, so the keyboard view lies over the game
        // view.
        mainLayout.addView(androidKeyboard.getForView());

        setContentView(mainLayout);

        // A failed database init is only printed, and onCreate goes on with the rest of setup.
        try {
            ((DatabaseAdapterAndroidImpl) game.crossPlatformManager.getDatabaseAdapterInstance()).init(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The client is only built here; connectGoogle opens the connection when Google connect is
        // enabled.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        // onActivityResult passes every result to this manager, which is how a Facebook login
        // reaches the callback registered below.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // After a successful login, a Graph "me" request asks for id, name and
                        // email. A response with no JSON body is dropped, and optString turns any
                        // missing field into an empty string before the backend sign-in.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                           new GraphRequest.GraphJSONObjectCallback() {
                           @Override
                           public void onCompleted(JSONObject object, GraphResponse response) {
                               if (response.getJSONObject() == null) {
                                   return;
                               }
                               String facebookId = response.getJSONObject().optString("id", "");
                               String facebookUsername = response.getJSONObject().optString("name", "");
                               String facebookEmail = response.getJSONObject().optString("email", "");

                               // The sign-in analytics event is logged before the backend sign-in
                               // request is sent.
                               IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSignIn("facebook");
                               IsoGame.$().signInToFbInBackend(facebookId, facebookUsername, facebookEmail);

                               // If the friends dialog is open, it switches to its Facebook
                               // sign-out button.
                               if (FriendsDialog.instance != null) {
                                   FriendsDialog.instance.showFacebookSignOutButton();
                                }
                           }
                       });

                       Bundle parameters = new Bundle();
                       parameters.putString("fields", "id,name,email");
                       request.setParameters(parameters);
                       request.executeAsync();
                    }

                    // A cancelled or failed login is not handled: no state changes and no message
                    // is shown.
                    @Override
                    public void onCancel() { }

                    @Override
                    public void onError(FacebookException error) { }
                });

        IsoGame.$().crossPlatformManager.getTapJoyManager().init();

        // A launch from a notification carries is_notification and an action extra. The action, or
        // an empty string when it is missing, is tracked with the came_to_game event.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_notification", false)) {
            String action = getIntent().getExtras().getString("action", "");
            IsoGame.$().crossPlatformManager.getGAUtilInstance().trackNotificationEvent(action, "came_to_game", 1L);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex file is loaded, so it
        // runs as soon as the base context is attached.
        MultiDex.install(this);
    }

    /**
     * The game keeps its caches under Android/data/<package>/ of the external storage root
     * (Gdx.files.getExternalStoragePath() + "/Android/data/..."), so external files start at that
     * root rather than at this libGDX's app-specific folder.
     */
    @Override
    public AndroidFiles createFiles() {
        // The third argument turns on external file support, which makes libGDX call
        // initExternalFilesPath below.
        return new DefaultAndroidFiles(getAssets(), this, true) {
            @Override
            protected String initExternalFilesPath(ContextWrapper contextWrapper) {
                // The path ends in a separator so relative file names can be appended to it
                // directly.
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            }
        };
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other code returns false, and no
     * dialog is offered to repair Play Services.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getContext());
        if(resultCode == ConnectionResult.SUCCESS){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Fixed landscape is used below API 9. From API 9 the sensor variant lets the device turn
     * between both landscape sides.
     */
    public void setOrientation() {
        if (android.os.Build.VERSION.SDK_INT < 9) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus is recorded so that onResume can tell whether the window is still covered.
        mLostFocus = !hasFocus;
        if (hasFocus) {
            // Music held back by onResume starts once the window has focus again. An
            // IllegalStateException thrown while starting it is printed and ignored.
            if (mToBeResumed) {
                mToBeResumed = false;
                if (GameStage.roInstance != null) {
                    try {
                        GameStage.roInstance.startGameCurrentMusic();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Immersive sticky mode needs API 19. On API 16 to 18, plain fullscreen with hidden
            // navigation is used, and the system shows the bars again on any touch. The flags are
            // applied again each time focus returns, so fullscreen comes back after dialogs or
            // other windows.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else if (Build.VERSION.SDK_INT >= 16) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        }
    }

    @Override
    protected void onResume() {

        // finish() is requested when IsoGame.$() returns null.
        if (IsoGame.$() == null) {
            finish();
        }
        super.onResume();
        // If the window still has no focus, for example behind a dialog or the lock screen, music
        // waits for onWindowFocusChanged; otherwise it starts here.
        mToBeResumed = mLostFocus;
        if (!mLostFocus) {
            if (GameStage.roInstance != null) {
                try {
                    GameStage.roInstance.startGameCurrentMusic();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        // Below API 16 no flags are set; API 16 to 18 and API 19+ get the same flag sets as in
        // onWindowFocusChanged.
        if (android.os.Build.VERSION.SDK_INT != 15) {
            if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        // The listener reapplies the flags whenever the system changes UI visibility, such as bars
        // shown after a swipe, so the game goes back to fullscreen. A view holds only one such
        // listener, so setting it on each resume replaces the previous one.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (Build.VERSION.SDK_INT >= 19) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else if (Build.VERSION.SDK_INT >= 16) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // User data is saved with all five flags true before the activity can be stopped or its
        // process killed; what each flag selects is decided inside saveUserData.
        PreferenceManager.$().saveUserData(true, true, true, true, true);
        // Setting mLostFocus makes the next onResume wait for window focus before starting music.
        mLostFocus = true;
        if (GameStage.roInstance != null) {
            GameStage.roInstance.stopCurrentMusic();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The process is ended after destroy, so every static field, including
        // GameStage.roInstance and whatever IsoGame.$() returns, is built fresh on the next
        // launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the Facebook callback manager first, so Facebook login results
        // reach the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // After a Google resolution, RESULT_OK retries the connect. RESULT_CANCELED also stores a
        // decline, so connectGoogle skips later attempts unless they come from the friends dialog.
        // Any other result only stops the game waiting.
        if (requestCode == REQUEST_GOOGLE_CONNECT_RESOLUTION) {
            if (resultCode == RESULT_OK) {
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                IsoGame.$().shouldGameWaitForGoogleConnect = false;
                PreferenceManager.$().setGoogleConnectDecline(true);
            } else {
                IsoGame.$().shouldGameWaitForGoogleConnect = false;
            }
        }
    }

    /**
     * Does nothing until onConnected has stored a player id. Otherwise it stores the id on the
     * user data and sends id, name and gender to the backend. The status in the reply decides the
     * outcome: "replace" comes with another user's id, first cage id and level, and opens a dialog
     * for choosing between the current level and that one; "add" or "done" show a success toast;
     * any other status shows a failure toast.
     */
    public void showGPlusRestoreDialog() {
        if (googlePlayerId != null) {
            UserDataManager.$().userData.googlePlusId = googlePlayerId;
            API.connectGooglePlus(googlePlayerId, googlePlayerDisplayName, googlePlayerGender, new API.RequestObserver() {
                @Override
                public void onSuccess(final JSONObject response) throws JSONException {
                    final String status = response.getString("status");
                    // The restore dialog is marked as viewed on every successful reply, before the
                    // status is checked.
                    PreferenceManager.$().setGooglePlusRestoreDialogViewed(true);
                    // UI work is posted with Gdx.app.postRunnable so that it runs on the libGDX
                    // render thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equals("replace")) {
                                try {
                                    final AlertDialog alertDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
                                    alertDialog.setTitle(LanguagesManager.getInstance().getString("game_restart_title"));
                                    alertDialog.setWarningText(LanguagesManager.getInstance().getString("game_restart_text_warning"));
                                    // getString throws if restoringUserLvl is missing; the catch
                                    // below then prints the error and the dialog is never shown.
                                    String restoringUserLvl = response.getString("restoringUserLvl");
                                    String currentLevel = UserDataManager.$().userData.level + "";
                                    // The first button is labelled with the current level and
                                    // keeps this account. It asks the backend to update its
                                    // "gplus" mapping for the player id, and closes the dialog
                                    // when that succeeds.
                                    alertDialog.button(LanguagesManager.getInstance().getString("game_restart_btn_text", currentLevel),
                                            new InputListener() {
                                                @Override
                                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                                    // touchDown must return true for scene2d to send the
                                                    // matching touchUp to this listener.
                                                    return true;
                                                }

                                                @Override
                                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                                    API.updateGooglePlusOrFbMap(googlePlayerId, "gplus", new API.RequestObserver() {
                                                        @Override
                                                        public void onSuccess(JSONObject response) throws JSONException {
                                                            Gdx.app.postRunnable(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    alertDialog.close();
                                                                    if (GameStage.roInstance != null) {
                                                                        Toast.showToastUsingKey("success");
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(String response, Exception e) {
                                                        }
                                                    });
                                                }
                                            }, LanguagesManager.getInstance().getString("game_restart_btn_text", restoringUserLvl), new InputListener() {
                                                @Override
                                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                                    return true;
                                                }

                                                // The second button is labelled with the other
                                                // user's level and switches to that user. It clears
                                                // local user data, points the API ids at that user,
                                                // marks the tutorial and name as done, clears the
                                                // stored decline and resets data for the restart.
                                                @Override
                                                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                                    alertDialog.close();
                                                    UserDataManager.$().clearUserData();
                                                    UserDataManager.$().userData.clear();
                                                    // optString means a missing id or cage id becomes
                                                    // "-1" here instead of throwing.
                                                    String restoringUserId = response.optString("restoringUserId", "-1");
                                                    String restoringUserFirstCageId = response.optString("restoringUserFirstCageId", "-1");
                                                    UserDataManager.$().userData.id = restoringUserId;
                                                    API.userId = restoringUserId;
                                                    API.cageOwnerId = restoringUserId;
                                                    API.syncUserCageId = restoringUserFirstCageId;
                                                    PreferenceManager.$().setTutorialPassed(true);
                                                    PreferenceManager.$().setTaldetorUserId("-1");
                                                    PreferenceManager.$().setUpdateUserId(true);
                                                    PreferenceManager.$().setBirdlandUserId(restoringUserId);
                                                    PreferenceManager.$().setHasName(true);
                                                    PreferenceManager.$().setGoogleConnectDecline(false);
                                                    IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().resetDataForRestart();
                                                    // restartGame runs only after the fetched map items
                                                    // have been stored and marked as initialised.
                                                    API.getMapItemsNew(1, new API.RequestObserver() {

                                                        @Override
                                                        public void onSuccess(JSONObject response) throws JSONException {
                                                            MapItemDataManager.$().initMapItemsFromResponse(response.getJSONArray("data"));
                                                            PreferenceManager.$().setMapItemInit();
                                                            IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().restartGame();
                                                        }

                                                        @Override
                                                        public void onError(String response, Exception e) {
                                                        }
                                                    });
                                                }
                                            });
                                    alertDialog.setDescription(LanguagesManager.getInstance().getString("game_restart_text1"));
                                    alertDialog.show(GameScreen.uiStage);
                                    // Marks the account as just connected once the choice dialog
                                    // is on screen.
                                    PreferenceManager.$().setJustConnected(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (status.equals("add") || status.equals("done")) {
                                // Success and failure toasts are shown only while
                                // GameStage.roInstance exists.
                                if (GameStage.roInstance != null) {
                                    Toast.showToastUsingKey("success");
                                }


                            } else {
                                if (GameStage.roInstance != null) {
                                    Toast.showToastUsingKey("failure");
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(String response, Exception e) {
                }
            });
        }
    }

    /**
     * Turns on Google connect when no decline blocks it and Play Services are available, then
     * connects unless a player id has already been received. A call that does not connect clears
     * shouldGameWaitForGoogleConnect, so the game does not wait for an answer that will never
     * come.
     */
    public void connectGoogle() {
        if ("2".equals("2")) {
            // The condition comes down to "not declined, or started from the friends dialog". With
            // declined true and fromFriendDialog false, isGPlusEnabled keeps whatever value it
            // had.
            if (!PreferenceManager.$().isGoogleConnectDeclined()
                    || (PreferenceManager.$().isGoogleConnectDeclined() && isGoogleConnectFromFriendDialog)) {
                if (checkPlayServices()) {
                    isGPlusEnabled = true;
                }
            }
        }
        // Because isGPlusEnabled stays true once set, later calls connect again without checking
        // the decline or Play Services.
        if (isGPlusEnabled && !isGooglePlayerIdReceived && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            IsoGame.$().shouldGameWaitForGoogleConnect = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Stores the current player's name and id in fields and in preferences, and ends the
        // game's wait. isGooglePlayerIdReceived is set even when no player is returned, which
        // stops connectGoogle from connecting again.
        Player user = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (user != null) {
            googlePlayerDisplayName = user.getDisplayName();
            googlePlayerId = user.getPlayerId();
            PreferenceManager.$().setGooglePlayerId(googlePlayerId);
            PreferenceManager.$().setGooglePlayerName(googlePlayerDisplayName);
        }

        IsoGame.$().shouldGameWaitForGoogleConnect = false;
        isGooglePlayerIdReceived = true;

        // Only a connect started from the friends dialog clears the decline, runs the restore
        // flow, shows the Google sign-out button and logs the sign-in event.
        if (isGoogleConnectFromFriendDialog) {
            PreferenceManager.$().setGoogleConnectDecline(false);
            showGPlusRestoreDialog();

            if (FriendsDialog.instance != null) {
                FriendsDialog.instance.showGoogleSignOutButton();
            }

            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSignIn("google");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried at once while the client exists.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            IsoGame.$().shouldGameWaitForGoogleConnect = false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // With a resolution, such as account choice or sign-in, the system screen opens and
            // the result comes back to onActivityResult with REQUEST_GOOGLE_CONNECT_RESOLUTION;
            // the wait flag stays set until then. Without one, the wait ends.
            if (connectionResult.hasResolution()) {
                connectionResult.startResolutionForResult(this, REQUEST_GOOGLE_CONNECT_RESOLUTION);
            } else {
                IsoGame.$().shouldGameWaitForGoogleConnect = false;
            }
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent cannot be sent, the wait ends and a decline is stored, as
            // when the user cancels.
            IsoGame.$().shouldGameWaitForGoogleConnect = false;

            PreferenceManager.$().setGoogleConnectDecline(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty results array, which the platform passes when the request is interrupted,
            // is ignored.
            if (grantResults.length > 0) {
                boolean isAllPermissionsGranted = true;
                // Every entry is checked. For example, {GRANTED, DENIED} leaves
                // isAllPermissionsGranted false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllPermissionsGranted = false;
                    }
                }
                if (isAllPermissionsGranted) {
                    IsoGame.$().isAllPermissionsGranted = true;
                } else {
                    // After any denial, a long toast is shown and the game exits through
                    // Gdx.app.exit() once the Timer added to its updatables completes.
                    android.widget.Toast.makeText(this, LanguagesManager.getInstance().getString("deny_permissions_error"), android.widget.Toast.LENGTH_LONG).show();

                    final Timer timer = new Timer(3, false, true, new Timer.TimerCompleteHandler() {

                        @Override
                        public void complete(Timer timer) {
                            Gdx.app.exit();
                        }
                    });
                    IsoGame.$().addUpdatable(timer);
                }
            }
        }
    }
}
