/*
 * Loads cross-promotion ads from the backend, picks one at random weighted by each ad's
 * probability to fetch its images, and grants rewards for promoted apps the user has installed.
 * The constructor requests all ads unless config turns ads off. onSuccess hands the ad list to
 * init(JSONArray), which filters it into allAds and allAdsKeys, and the no-argument init then
 * marks the manager ready and runs the listener that picks an ad. rewardUser reports analytics,
 * confirms the reward with the backend, and then grants feathers or a creature. Video ads from the
 * same response go to the platform video manager.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.AdData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.loader.data.AdImagesDataLoader;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements API.RequestObserver {

    private static AdManager instance;

    /**
     * allAds is always null in a new instance, so each instance sends exactly one ad request
     * unless ads are disabled.
     */
    private AdManager() {
        isDisabled = !UserDataManager.$().userData.configData.showAds;
        if (isDisabled) {
            isInitialized = false;
        } else {
            if (allAds == null) {
                API.getAllAds(this);
            }
        }
    }

    public static AdManager $() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }


    public boolean isInitialized = false;
    public boolean isDisabled = false;

    /**
     * allAds and allAdsKeys hold the same ids. The key array keeps insertion order, which
     * getRandomAdId walks by index.
     */
    private ObjectMap<Integer, AdData> allAds = null;
    private Array<Integer> allAdsKeys = null;
    public final static int intersatialAdDialogTimerInterval = 3;
    private Timer timerRewardUserWithDelay;


    public interface AdsLoadCompleteListener {
        void onComplete();
    }

    /**
     * Called by init() once the list is ready; an id of 0 means no ad could be picked, so no
     * images are requested.
     */
    private AdsLoadCompleteListener adsLoadCompleteListener = new AdsLoadCompleteListener() {
        @Override
        public void onComplete() {
            int adId = getRandomAdId();
            if (adId > 0) {
                AdData adData = allAds.get(adId);
                AdImagesDataLoader.$().getAdIconsAndImages(adData);
            }
        }
    };


    private void init() {
        isInitialized = true;
        if (adsLoadCompleteListener != null) {
            adsLoadCompleteListener.onComplete();
        }
    }


    private void init(JSONArray mJsonArray) {
        try {
            allAds = new ObjectMap<Integer, AdData>(mJsonArray.length());
            allAdsKeys = new Array<>();
            AdData curData;
            for (int i = 0; i < mJsonArray.length(); i++) {
                curData = new AdData(mJsonArray.getJSONObject(i));
                boolean ifAdInstalled = IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().checkIfPackageInstalled(curData);
                boolean ifAdIsRewardable = false;
                boolean ifAdWasRewarded = checkIfAdWasRewarded(curData.id);
                if (!curData.rewardType.equals("none")) {
                    ifAdIsRewardable = true;
                }

                // Because && binds tighter than ||, an ad is kept for display when it is not
                // installed and either not rewardable or rewardable but not yet rewarded. An
                // installed, rewardable, unrewarded ad is instead considered for a reward, and all
                // other ads are dropped.
                if (!ifAdInstalled && !ifAdIsRewardable || !ifAdInstalled && ifAdIsRewardable && !ifAdWasRewarded) {
                    allAds.put(curData.id, curData);
                    allAdsKeys.add(curData.id);
                } else if (ifAdIsRewardable && ifAdInstalled && !ifAdWasRewarded) {
                    // A reward is scheduled only if an interstitial for this ad id has already
                    // been served.
                    if (PreferenceManager.$().hasInterstatialAdServed(curData.id)) {
                        final AdData finalAdData = curData;
                        // The timer runs as an updatable. Its handler waits until the game is set,
                        // the view is the user's own and the current cage is an earth world, then
                        // removes itself and rewards once.
                        timerRewardUserWithDelay = new Timer(2.0F, true, true, new Timer.TimerCompleteHandler() {
                            @Override
                            public void complete(Timer t) {
                                if (IsoGame.$().gameIsSet && Global.viewMode == Global.VIEW_MODE_USER && UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_EARTH)) {
                                    IsoGame.$().removeUpdateable(t);
                                    AdManager.$().rewardUser(finalAdData);
                                }
                            }
                        });
                        IsoGame.$().addUpdatable(timerRewardUserWithDelay);
                    }
                }
            }
            // Runs only after the loop finishes, so the listener always sees the fully filtered
            // list.
            init();
        } catch (Exception e) {
            // Any failure while parsing or filtering shows error dialog 1, and isInitialized stays
            // false.
            e.printStackTrace();
            AlertDialog errorDialog = Utils.createErrorDialog(1);
            errorDialog.show(GameScreen.uiStage);
        }
    }

    /**
     * Linear scan of the user's rewarded ad ids; an empty array gives false.
     */
    public boolean checkIfAdWasRewarded(int adId) {
        boolean adWasRewarded = false;
        int[] adsIds = UserDataManager.$().userData.rewardedAdIds;
        for (int i = 0; i < adsIds.length; i++) {
            if (adId == adsIds[i]) {
                adWasRewarded = true;
                break;
            }
        }
        return adWasRewarded;
    }


    public void rewardUser(final AdData mAdData) {
        IsoGame.$().crossPlatformManager.getGAUtilInstance().eventGetAdReward();
        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCrossPromotionInstall(mAdData.id, mAdData.title, "calnoria", "full_screen", mAdData.rewardType, mAdData.rewardValue);
        LoadingManager.getInstance().showLoading();

        API.setAdRewardRecieved(mAdData.id, mAdData.rewardType, mAdData.rewardValue, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject jResponse) {

                // Clearing the served flag means init will not schedule a reward for this ad on a
                // later load.
                PreferenceManager.$().setInterstatialAdServed(mAdData.id, false);


                LoadingManager.getInstance().hideLoading();
                // An item reward gets no local grant here. A creature reward passes rewardValue as
                // a string id, and a feather reward goes through ACTION_CLAIM_FEATHER without a
                // popup.
                if (!mAdData.rewardType.equalsIgnoreCase("item")) {
                    if (mAdData.rewardType.equalsIgnoreCase("creature")) {
                        InventoryManager.$().moveCreatureFromShopToInventory(String.valueOf(mAdData.rewardValue), null);
                    } else if (mAdData.rewardType.equals("feather")) {
                        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, mAdData.rewardValue, false);
                        Toast.showToast(String.format(LanguagesManager.getInstance().getString("add_reward_toast"), mAdData.rewardValue));
                    }
                }
            }

            @Override
            public void onError(String jResponse, Exception e) {
                e.printStackTrace();
                AlertDialog errorDialog = Utils.createErrorDialog(0);
                errorDialog.show(GameScreen.uiStage);
            }
        });
    }


    /**
     * Weighted pick. E.g. probabilities 10 and 30 give totalProb 40; with rand_val 25 the walk
     * reaches 10, then 40, ending at index 2, so index 1 (the second ad) is chosen. Any exception,
     * such as a null map or a zero total making nextInt throw, returns 0.
     */
    public int getRandomAdId() {
        int adId = 0;
        int rand_val;
        int score = 0;
        Random rand = new Random();
        try {
            //For random map, calculate total number first
            int totalProb = 0;
            AdData temp;
            int key;
            for (Iterator iter = allAds.keys().iterator(); iter.hasNext(); ) {
                key = (int) iter.next();
                temp = allAds.get(key);
                totalProb += temp.probability;
            }
            rand_val = rand.nextInt(totalProb);

            if (rand_val == 0) {
                rand_val++;
            }

            int index = 0;

            while (score < rand_val) {
                score += allAds.get(allAdsKeys.get(index)).probability;
                index++;
            }
            int chosenAdIndex = index - 1;


            adId = allAdsKeys.get(chosenAdIndex);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return adId;
    }

    public ObjectMap<Integer, AdData> getAllAds() {
        return allAds;
    }

    @Override
    public void onSuccess(JSONObject jResponse) throws JSONException {
        // org.json getJSONArray throws JSONException if the response has no "xpromotion" array.
        JSONArray jArrayAds = jResponse.getJSONArray("xpromotion");
        if (UserDataManager.$().userData.configData.showAds) {
            if (jArrayAds != null && jArrayAds.length() != 0) {
                init(jArrayAds);
            }
            if (UserDataManager.$().userData.configData.showAds && ("2".equals("2") || "2".equals("5"))) {
                JSONArray videoAdsJsonArray = jResponse.getJSONArray("video_ads");
                IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().init(videoAdsJsonArray);
            }
        }
    }

    @Override
    public void onError(String jResponse, Exception e) {

    }
}
