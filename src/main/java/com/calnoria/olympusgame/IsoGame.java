package com.calnoria.olympusgame;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.ItemsData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.dialog.ServerErrorDialog;
import com.calnoria.olympusgame.keyboard.AndroidTextInputInterface;
import com.calnoria.olympusgame.loader.item.ItemXmlLoader;
import com.calnoria.olympusgame.manager.CrossPlatformManager;
import com.calnoria.olympusgame.manager.Facebook;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.LoadingScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.shuffle.ShuffleManager;
import com.calnoria.olympusgame.util.CrossPlatformUtils;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.PurchasePlatformResolver;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Updatable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The libGDX game: it starts on the loading screen and keeps one game screen for the rest of the
 * run, with racing screens made and dropped in between. Each frame it advances the tweens and the
 * registered updatables by the frame's delta before the screen renders.
 */
public class IsoGame extends Game {

    /**
     * Screen ids for showScreen.
     */
    private static final int SCREEN_GAME = 2;
    private static final int SCREEN_RACING = 3;

    /**
     * Internal file with the item definitions (walk points, keyframes) read into itemsData.
     */
    private static final String ITEMS_XML_PATH = "gfx/xml/items.xml";
    /**
     * Internal folder holding the embedded creature and item resources, laid out as the download
     * cache is.
     */
    private static final String EMBED_DIR = "embed/";
    /**
     * Devices with less memory than this get the low resources and may not switch to high ones.
     */
    private static final long LOW_MEMORY_BYTES = 1024L * 1024L * 1024L;
    /**
     * Quality values as PreferenceManager stores them: 1 high, 2 low.
     */
    private static final int QUALITY_HIGH = 1;
    private static final int QUALITY_LOW = 2;

    private static IsoGame instance;

    public final CrossPlatformManager crossPlatformManager;
    public final AndroidTextInputInterface androidTextInputInterface;
    /**
     * Set by the platform once the game is built; null leaves the buy buttons without a store.
     */
    public PurchasePlatformResolver purchasePlatformResolver;
    public TweenManager tweenManager;
    public ItemsData itemsData;

    /**
     * The loading screen goes on only once the Google sign-in has answered or been skipped; the
     * platform clears this when it has.
     */
    public boolean shouldGameWaitForGoogleConnect = true;
    public boolean isAllPermissionsGranted = false;
    /**
     * True once the first cage has been set on the game screen.
     */
    public boolean gameIsSet = false;
    /**
     * True when this start runs a newer app version than the one before.
     */
    public boolean appUpdated = false;

    private GameScreen gameScreen;
    private AlertDialog restartDialog;

    /**
     * Updatables are added and removed from any thread, and an updatable may remove itself while it
     * is being updated.
     */
    private final SnapshotArray<Updatable> updatables = new SnapshotArray<Updatable>(Updatable.class);
    private final ObjectMap<String, Updatable> singletonUpdatables = new ObjectMap<String, Updatable>();

    /**
     * Null while no game is running, which is how the notification services tell whether the
     * player is in the game.
     */
    public static IsoGame $() {
        return instance;
    }

    public IsoGame(CrossPlatformManager crossPlatformManager) {
        this.crossPlatformManager = crossPlatformManager;
        this.androidTextInputInterface = crossPlatformManager.getApplicationBundle() != null
                ? crossPlatformManager.getApplicationBundle().getAndroidTextInputInterface() : null;
        instance = this;
    }

    @Override
    public void create() {
        CrossPlatformUtils platform = crossPlatformManager.getCrossPlatformUtilsInstance();

        // The version goes first: API reads it once, when its class is loaded.
        Global.APP_VERSION = platform.getAppVersion();

        PreferenceManager.$().init();
        appUpdated = PreferenceManager.$().getVersionCode() < Global.APP_VERSION;
        PreferenceManager.$().setVersionCode(Global.APP_VERSION);
        UserDataManager.isFirstTime = PreferenceManager.$().isFirstTime();
        if (UserDataManager.isFirstTime) {
            PreferenceManager.$().setFirstTime(false);
        }

        initGlobals(platform);

        Tween.registerAccessor(Actor.class, new ActorAccessor());
        // The shuffle moves each card through ShuffleManager.WAYPOINTS_COUNT waypoints.
        Tween.setWaypointsLimit(ShuffleManager.WAYPOINTS_COUNT);
        tweenManager = new TweenManager();

        itemsData = loadItemsData();

        // Answers by clearing shouldGameWaitForGoogleConnect, at once when no sign-in is tried.
        platform.signInGooglePlayGames(false);

        LoadingScreen loadingScreen = new LoadingScreen();
        loadingScreen.setLoadingCompleteHandler(new LoadingScreen.LoadingCompleteHandler() {
            @Override
            public void complete() {
                showScreen(SCREEN_GAME);
            }
        });
        setScreen(loadingScreen);
    }

    /**
     * The design size follows the screen: 1280x720 from 720 pixels of height up, 800x480 from 480
     * up, else 480x320. The resources are "low" (drawn at half size, scaled up) or "medium", as
     * stored in the settings; the first start picks low only for a low-memory device.
     */
    private void initGlobals(CrossPlatformUtils platform) {
        int longSide = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        int shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (shortSide >= 720) {
            Global.SIZE[0] = 720;
            Global.SIZE[1] = 1280;
        } else if (shortSide >= 480) {
            Global.SIZE[0] = 480;
            Global.SIZE[1] = 800;
        } else {
            Global.SIZE[0] = 320;
            Global.SIZE[1] = 480;
        }

        // 0 means the memory could not be read; such a device is not taken as a low one.
        long ram = platform.getDeviceRam();
        Global.isLowMemoryDevice = ram > 0 && ram < LOW_MEMORY_BYTES;

        String resources = PreferenceManager.$().getResourcesSettings();
        if (resources.equals("")) {
            resources = Global.isLowMemoryDevice ? "low" : "medium";
            PreferenceManager.$().setResourcesSettings(resources);
        }
        Global.sizeString = resources;
        Global.isLow = resources.equals("low");

        Global.animQualityInt = PreferenceManager.$().getAnimQuality(Global.isLowMemoryDevice ? QUALITY_LOW : QUALITY_HIGH);
        Global.animQualityString = Global.animQualityInt == QUALITY_LOW ? "low" : "high";

        Global.embedDir = EMBED_DIR;

        float ppiX = Gdx.graphics.getPpiX();
        float ppiY = Gdx.graphics.getPpiY();
        if (ppiX > 0 && ppiY > 0) {
            float widthInches = longSide / ppiX;
            float heightInches = shortSide / ppiY;
            Global.DEVICE_DIAGONAL = (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        }
    }

    /**
     * A missing or broken file leaves the items without their extra definitions.
     */
    private ItemsData loadItemsData() {
        ItemsData data = new ItemsData();
        if (Gdx.files.internal(ITEMS_XML_PATH).exists()) {
            try {
                new ItemXmlLoader(ITEMS_XML_PATH, data).load(Files.FileType.Internal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        tweenManager.update(delta);
        synchronized (updatables) {
            Updatable[] items = updatables.begin();
            for (int i = 0, n = updatables.size; i < n; i++) {
                items[i].update(delta);
            }
            updatables.end();
        }
        super.render();
    }

    public void addUpdatable(Updatable updatable) {
        synchronized (updatables) {
            if (!updatables.contains(updatable, true)) {
                updatables.add(updatable);
            }
        }
    }

    public void removeUpdateable(Updatable updatable) {
        synchronized (updatables) {
            updatables.removeValue(updatable, true);
            String key = singletonUpdatables.findKey(updatable, true);
            if (key != null) {
                singletonUpdatables.remove(key);
            }
        }
    }

    /**
     * Keeps at most one updatable per key: one added under a key already in use takes the place of
     * the one there before.
     */
    public void addSingeltonUpdateable(String key, Updatable updatable) {
        synchronized (updatables) {
            Updatable previous = singletonUpdatables.get(key);
            if (previous != null && previous != updatable) {
                updatables.removeValue(previous, true);
            }
            singletonUpdatables.put(key, updatable);
            addUpdatable(updatable);
        }
    }

    /**
     * 2 shows the game screen, made on first use and kept; 3 a new racing screen. A screen left
     * for another is disposed, except the game screen.
     */
    public void showScreen(int screenId) {
        Screen previous = getScreen();
        switch (screenId) {
            case SCREEN_GAME:
                if (gameScreen == null) {
                    gameScreen = new GameScreen();
                }
                if (previous == gameScreen) {
                    return;
                }
                setScreen(gameScreen);
                break;
            case SCREEN_RACING:
                setScreen(new RacingScreen());
                break;
            default:
                return;
        }
        if (previous != null && previous != gameScreen) {
            previous.dispose();
        }
        // The way back from a race starts with the loading shown; the game screen is back now.
        if (previous instanceof RacingScreen) {
            LoadingManager.getInstance().hideLoading();
        }
    }

    /**
     * 4 is a lost connection, which may be retried. Any other type (0 a failed answer, 1 a broken
     * one, 3 a failed load) leaves the game in doubt, so the only way on is a restart; the message,
     * when given, is sent to the error log. Safe to call from any thread.
     */
    public void showOtherErrorDialogs(final int type, final String message) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (type != 4 && message != null) {
                    crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(new Exception(message));
                }
                if (type == 4) {
                    showServerErrorDialog(LanguagesManager.getInstance().getString("error_server"));
                } else {
                    showRestartDialog();
                }
            }
        });
    }

    /**
     * The server answered with an error status; the request waits to be sent again.
     */
    public void showNetworkLostDialog() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                showServerErrorDialog(null);
            }
        });
    }

    /**
     * Its retry wakes the request queue, which sends the waiting requests again. A new dialog is
     * shown for every failure, since one whose retry was just pressed may still be closing.
     */
    private void showServerErrorDialog(String description) {
        if (SimpleScreen.uiStage == null) {
            return;
        }
        new ServerErrorDialog(SimpleScreen.uiStage.frismoSkin, description).show(SimpleScreen.uiStage);
    }

    /**
     * One restart dialog at a time.
     */
    private void showRestartDialog() {
        if (SimpleScreen.uiStage == null || (restartDialog != null && restartDialog.getStage() != null)) {
            return;
        }
        final AlertDialog dialog = new AlertDialog(SimpleScreen.uiStage.frismoSkin, false, true, false);
        dialog.setTitle(LanguagesManager.getInstance().getString("error"));
        dialog.setDescription(LanguagesManager.getInstance().getString("error_data"));
        dialog.button(LanguagesManager.getInstance().getString("restart_now"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                restartGame();
            }
        });
        restartDialog = dialog;
        dialog.show(SimpleScreen.uiStage);
    }

    public void restartGame() {
        crossPlatformManager.getCrossPlatformUtilsInstance().restartGame();
    }

    /**
     * The platform's login answers through signInToFbInBackend.
     */
    public void startFacebookConnect() {
        Facebook facebook = crossPlatformManager.getFacebookManagerInstance();
        if (facebook != null) {
            facebook.signInToFb();
        }
    }

    /**
     * Signs out of Facebook, then drops the link here and on the server.
     */
    public void startFacebookDisConnect() {
        Facebook facebook = crossPlatformManager.getFacebookManagerInstance();
        if (facebook == null) {
            return;
        }
        facebook.signOutFromFb(new Facebook.CompleteHandler() {
            @Override
            public void onComplete() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String fbId = UserDataManager.$().userData.fbId;
                        UserDataManager.$().userData.fbId = UserData.NO_FB_ID;
                        if (FriendsDialog.instance != null) {
                            FriendsDialog.instance.showFacebookSignInButton();
                        }
                        API.disconnectFb(fbId, new API.SimpleRequestObserver() {
                            @Override
                            public void onSuccess(JSONObject response) throws JSONException {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Links the Facebook account to the player on the server; the link counts here once the
     * server has taken it.
     */
    public void signInToFbInBackend(final String facebookId, String facebookUsername, String facebookEmail) {
        API.connectToFb(facebookId, facebookUsername, facebookEmail, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                final boolean linked = !API.RESPONSE_NOK.equals(response.optString("status"));
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (linked) {
                            UserDataManager.$().userData.fbId = facebookId;
                            Toast.showToastUsingKey("success");
                        } else {
                            Toast.showToastUsingKey("failure");
                        }
                    }
                });
            }

            @Override
            public void onError(String response, Exception e) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.showToastUsingKey("failure");
                    }
                });
            }
        });
    }

    /**
     * The player leaves the game: the come-back reminder is set for the configured time, once the
     * player's data (and so the config) is loaded.
     */
    @Override
    public void pause() {
        super.pause();
        if (PreferenceManager.$().isNotificationOn() && UserDataManager.$() != null && UserDataManager.$().userData != null)
            crossPlatformManager.getNotificationSenderInstance().setupRemindAlarmdNotification(UserDataManager.$().userData.configData.comeBackNotificationTime);
    }

    @Override
    public void dispose() {
        super.dispose();
        tweenManager.killAll();
        synchronized (updatables) {
            for (Updatable updatable : updatables.toArray()) {
                updatable.dispose();
            }
            updatables.clear();
            singletonUpdatables.clear();
        }
        instance = null;
    }
}
