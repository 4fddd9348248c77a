/*
 * Holds the signed-in player's data as a single shared instance and runs the player actions that
 * change it, sending each one to the backend through API. reset asks the server for the user and
 * builds the instance in the success callback, so $() returns null until that callback has run.
 * Breeding, selling, speed-ups and habitat moves update local state and send the change; their
 * callbacks post scene updates to the render thread with Gdx.app.postRunnable. The moved-creature,
 * clicked-item and bought-bird fields carry state between selectHabitat, deselectHabitats and
 * changeCreatureHabitat, so callers must set them before those run. handleEvents merges server
 * balances and then notifies the money listeners.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.BreedLogData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ElixirData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.OfferData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.CrossTypeBreedingDialog;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created only inside reset's success callback; the constructor is private, so each
 * successful reset replaces the previous instance.
 */
public class UserDataManager {
    /**
     * Callback that handleEvents fires when a server sync changes the coin or feather balance; a
     * change in food alone does not fire it.
     */
    public interface MoneyChangedListener {
        void onMoneyChanged();
    }
    public UserData userData;
    private static UserDataManager sInstance;
    /**
     * Passed to the server on every reset as the referrer parameter; empty unless set elsewhere.
     */
    public static String referrerId = "";
    /**
     * Only read in reset's error callback, where it decides whether the failure is also sent to
     * the crash log.
     */
    public static boolean isFirstTime = false;
    public static boolean isRestoring = false;
    public ArrayList<String> invitedPlayers = new ArrayList<>();
    public String appInstallUrl;
    public boolean tooManyBirdTypesInBreed = false;
    /**
     * Partly filled log entry for a cross-type breeding; breedObserver completes it with the
     * child's ids and may prepend it to the user's log list.
     */
    public BreedLogData newCrossBasketData;
    /**
     * Built once when the class loads, from the platform's external storage root;
     * saveUserIdJsonOnSdCard writes to this file.
     */
    public static final String USER_ID_SDCARD_PATH = Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/userdata.txt";
    private static String lang;
    /**
     * The creature being moved between habitats or hatched; changeCreatureHabitat reads it in its
     * callback and clears it when the move finishes.
     */
    private Creature movedCreature = null;
    private ItemActor clickedItem = null;
    private boolean moveCreature = false;
    private boolean moveCreatureFromInventory = false;
    private ShopBirdData boughtBirdData = null;
    /**
     * Guarded by synchronizing on the list itself in add, remove and the notify loop in
     * handleEvents.
     */
    private ArrayList<MoneyChangedListener> moneyChangeListeners = new ArrayList<UserDataManager.MoneyChangedListener>();



    /**
     * Parses the server JSON into UserData and then registers the new user id with the platform
     * helpers, the preferences store and the file on external storage. API.userId is set first so
     * requests made after this use the new id.
     */
    private UserDataManager(JSONObject json, String networkuserId) throws JSONException {
        userData = new UserData(json);
        userData.networkId = networkuserId;
        API.userId = userData.id;

        IsoGame.$().crossPlatformManager.getTapJoyManager().setUserId(userData.id, userData.level);
        IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setUserIdBugsnag(userData.id, userData.firstName, userData.level);
        IsoGame.$().crossPlatformManager.getFaUtilInstance().setUserProperties(userData.id, userData.level, userData.isPayingUser);
        PreferenceManager.$().setBirdlandUserId(userData.id);
        //set iCloud backup
        IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setUserIdICloud(userData.id);

        saveUserIdJsonOnSdCard(userData.id);
        appInstallUrl = "http://mobile.petgame.example/apps/pet/?user_id=" + userData.id;
    }

    /**
     * Returns null before the first successful reset and after setInstanceNull.
     */
    public static UserDataManager $() {
        return sInstance;
    }

    public static void setInstanceNull() {
        sInstance = null;
    }

    /**
     * Chooses which stored user id to send. The stored id is reused when taldetorId is null, "-1"
     * or equal to the stored social id. A different social id clears stored user data first. The
     * server then gets userId only if the check below restores it.
     */
    public static void reset(final String taldetorId, boolean updateUserdata, final API.RequestObserver observer) {
        String userId = null;
        String updateTaldetorId = null;
        boolean updateUserId = false;
        // The stored user id is reused when there is no social id, or when it matches the social
        // id stored last time; any other social id clears the stored data.
        if (taldetorId == null || taldetorId.equals("-1") || taldetorId.equals(PreferenceManager.$().getTaldetorUserId())) {
            userId = PreferenceManager.$().getBirdlandUserId();
        } else {
            PreferenceManager.$().clearUserData();
        }
        // This check also runs after data was cleared: when no social id was stored yet, for
        // example stored "-1" and a new id "abc", the stored user id is still read and sent.
        if (taldetorId == null || taldetorId.equals("-1") || PreferenceManager.$().getTaldetorUserId().equals("-1")) {
            userId = PreferenceManager.$().getBirdlandUserId();
        }
        // The social id is sent as the one to link only on its first use, meaning it is a real id
        // and the stored value is still "-1".
        if (taldetorId != null && !taldetorId.equals("-1") && PreferenceManager.$().getTaldetorUserId().equals("-1")) {
            updateTaldetorId = taldetorId;
        }
        // The update flag is consumed here and reset to false, so a stored update request is sent
        // once even if the caller passed false.
        if (PreferenceManager.$().updateUserId() || updateUserdata) {
            updateUserId = true;
            PreferenceManager.$().setUpdateUserId(false);
        }

       API.RequestObserver observer2 = new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // The instance is set before the caller's observer runs, so that observer can
                // already use $().
                sInstance = new UserDataManager(json, taldetorId);
                observer.onSuccess(json);
                // Server config decides whether a repeating notification alarm is scheduled with
                // the configured interval or cancelled.
                if (sInstance.userData.configData.setNotificationAlarm) {
                    IsoGame.$().crossPlatformManager.getNotificationSenderInstance().setupRepeatedAlarm(sInstance.userData.configData.alarmRepeateInterval);
                } else {
                    IsoGame.$().crossPlatformManager.getNotificationSenderInstance().cancelRepeatedAlarm();
                }
            }

            @Override
            public void onError(String error, Exception exception) {
                observer.onError(error, exception);
                // Only on a first-time run is the failure also sent as a crash log: a
                // 1000-character error is cut to its first 600 characters, and a null error leaves
                // only the suffix.
                int maxLength = 600;
                String sendingStr = "";
                if (isFirstTime) {
                    //new user crash start
                    if (error != null) {
                        if (error.length() > maxLength) {
                            sendingStr = error.substring(0, maxLength);
                        } else {
                            sendingStr = error.substring(0, error.length());
                        }
                    }
                    sendingStr += "  " + "++New User";
                    IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().sendLog(new Exception(sendingStr));
                }
                //new user crash end
            }
        };

        // Language is read into the static field just before the request so the server gets the
        // current preference.
        lang = PreferenceManager.$().getLanguage();

        IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setReferralParameters();
        API.getUserInfoAsyncByUserId(userId, taldetorId, updateTaldetorId, PreferenceManager.$().getCoins(), PreferenceManager.$().getFeather(), PreferenceManager.$().getExperience(), PreferenceManager.$().getFood(), PreferenceManager.$().getExtraCurrency(),Global.SIZE, referrerId, PreferenceManager.$().getAPNDeviceToken(), observer2, lang, updateUserId);
        // The new social id is stored only after the request is issued, so the checks above always
        // compare against the previous value.
        PreferenceManager.$().setTaldetorUserId(taldetorId);
    }

    public static void checkforUserExistence(final API.RequestObserver observer) {
        API.checkForNewUser(observer);
    }

    /**
     * The loop has no break, so if several cages share the current index the last one wins;
     * returns null when none matches.
     */
    public CageData getUserCurCage() {
        CageData data = null;
        for (int i = 0; i < userData.cages.size(); i++) {
            if (userData.cages.get(i).index == userData.curCage) {
                data = userData.cages.get(i);
            }
        }
        return data;
    }

    /**
     * Stops at the first cage whose user cage id matches; returns null when none matches.
     */
    public CageData getUserCageById(String id) {
        CageData data = null;
        for (int i = 0; i < userData.cages.size(); i++) {
            if (userData.cages.get(i).userCageId.equals(id)) {
                data = userData.cages.get(i);
                break;
            }
        }
        return data;
    }

    /**
     * Keeps only the current cage's items whose type string is the habitat type, in list order.
     */
    public ArrayList<ItemData> getUserCurCageHabitatData() {
        ArrayList<ItemData> data = new ArrayList<ItemData>();
        CageData curCage = getUserCurCage();
        for (int i = 0; i < curCage.itemDataList.size(); i++) {
        	if(curCage.itemDataList.get(i).itemTypeString.equals(ItemData.TYPE_HABITAT))
        	{
        		 data.add(curCage.itemDataList.get(i));
        	}	
        }
        return data;
    }

    /**
     * Matches the user's own id against the friends list, so the result is a list position and -1
     * means the user is not listed.
     */
    public int getUserPositionInFriendList() {
        final int len = userData.friendsDataList.size();
        for (int i = 0; i < len; i++) {
            if (userData.id.equals(userData.friendsDataList.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public void setClickedItem(ItemActor selectedItem) {
        this.clickedItem = selectedItem;
    }

    public ItemActor getClickedItem() {
        return clickedItem;
    }

    public void setMovedCreature(Creature movedCreature) {
        this.movedCreature = movedCreature;
    }

    public Creature getMovedCreature() {
        return movedCreature;
    }

    /**
     * Renames the current cage in the data model and updates the stage label only when a stage
     * exists.
     */
    public void setCageName(String newCageName) {
        getUserCurCage().name = newCageName;
        if (GameStage.roInstance != null) {
            GameStage.roInstance.setCageName(newCageName);
        }
    }

    public void setMovedCreatureFlag(boolean flag) {
        this.moveCreature = flag;
    }

    public boolean getMovedCreatureFlag() {
        return moveCreature;
    }

    public void setMoveCreatureFromInventoryFlag(boolean flag) {
        this.moveCreatureFromInventory = flag;
    }

    public boolean getMoveCreatureFromInventoryFlag() {
        return moveCreatureFromInventory;
    }

    public String getFemaleName() {
        return femaleName;
    }

    public String getMaleName() {
        return maleName;
    }

    /**
     * Collects the ids of goals claimed locally but not yet synced and sends them in one sync
     * request; nothing is sent when there are none.
     */
    public void sendSyncRequest() {
        try {
            ArrayList<GoalData> claimedNotSynchedGoals = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getNotSynchedClaimedGoals();
            boolean clamaedNotSynched = false;
            JSONObject requestJson = null;
            if (claimedNotSynchedGoals != null && claimedNotSynchedGoals.size() > 0) {
                JSONArray claimedJsonArray = new JSONArray();
                for (int i = 0; i < claimedNotSynchedGoals.size(); i++) {
                    claimedJsonArray.put(i, claimedNotSynchedGoals.get(i).id);
                }
                if (!clamaedNotSynched) {
                    requestJson = new JSONObject();
                    clamaedNotSynched = true;
                }
                // Goal ids go in the order the database adapter returned them, for example goals 4
                // and 9 become claimed_goals [4, 9].
                requestJson.put("claimed_goals", claimedJsonArray);
            }

            if (requestJson != null) {
                API.sync(requestJson.toString(), new API.SimpleRequestObserver() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // clear goal synch

                        if (claimedNotSynchedGoals != null && claimedNotSynchedGoals.size() > 0) {
                            // Goals are marked synced and saved only when the server answers
                            // claimed_goals with 1; any other answer leaves them unsynced, so the
                            // next sync sends them again.
                            boolean clamaedChanged = response.optInt("claimed_goals") == 1;
                            if (clamaedChanged) {
                                for (int i = 0; i < claimedNotSynchedGoals.size(); i++) {
                                    GoalData cur = claimedNotSynchedGoals.get(i);
                                    cur.synced = 1;
                                    IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(cur);
                                }
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parent names of the last breeding, set by breedCreatures and read through getMaleName and
     * getFemaleName.
     */
    private String femaleName = null;
    private String maleName = null;
    /**
     * Shared success handler for breedCreatures: it builds the child from the "parrot" object and
     * adds it to the current cage, showing it at once when its textures are available and
     * otherwise after they download.
     */
    private API.RequestObserver breedObserver = new API.SimpleRequestObserver() {
        @Override
        public void onSuccess(JSONObject json) throws JSONException {

            final CreatureData creatureData = new CreatureData(json.getJSONObject("parrot"));
            final JSONObject resources = json.optJSONObject("resources");
            // Marked unloaded until the download listener sets it back to true.
            creatureData.isResLoaded = false;
            DataLoader.DownloadCompleteListener downloadListener = new DataLoader.DownloadCompleteListener() {

                @Override
                public void onDownloadComplete(final boolean success, Object objectToPass) {
                    // Scene changes are posted to the render thread; a failed download adds
                    // nothing to the scene.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                creatureData.isResLoaded = true;
                                GameScreen.roInstance.addCreature(creatureData, null, false);
                                GameStage.roInstance.gridContainer.moveGridBuildingCenter(GameStage.roInstance.getNurseryActor());
                            }
                        }
                    });
                    // Runs on the listener's own thread and hides the loading indicator whether or
                    // not the download succeeded.
                    LoadingManager.getInstance().hideLoading();
                }
            };

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The child is added to the cage data before any actor exists, so the data is
                    // present even while resources are still downloading.
                    UserDataManager.this.getUserCurCage().birdDataList.add(creatureData);
                    if (GameScreen.roInstance != null) {
                        // Either a cached texture atlas or an embedded bird skips the download;
                        // the camera then centres on the nursery.
                        if (GameScreen.roInstance.birdsTextureAtlases.containsKey(creatureData.birdId) || creatureData.fromEmbed) {
                            GameScreen.roInstance.addCreature(creatureData, null, false);
                            GameStage.roInstance.gridContainer.moveGridBuildingCenter(GameStage.roInstance.getNurseryActor());
                            LoadingManager.getInstance().hideLoading();
                        } else {
                            DataLoader.downloadBirdResoursesAsync(resources, creatureData, downloadListener);
                        }

                        if (UserDataManager.this.newCrossBasketData != null) {
                            // Integer.valueOf throws NumberFormatException if the bird or user
                            // bird id is not numeric.
                            UserDataManager.this.newCrossBasketData.parrotId = Integer.valueOf(creatureData.birdId);
                            UserDataManager.this.newCrossBasketData.name = creatureData.name;
                            UserDataManager.this.newCrossBasketData.userPetId = Integer.valueOf(creatureData.userBirdId);
                            UserDataManager.this.newCrossBasketData.petCurCageId = UserDataManager.this.userData.curCage;
                            // The entry is added to the log only after the cross-type request was
                            // sent, and goes to the front so the newest entry comes first.
                            if (CrossTypeBreedingDialog.isRequestSentFlag) {
                                if (UserDataManager.this.userData.logsDataList == null) {
                                    UserDataManager.this.userData.logsDataList = new ArrayList<>();
                                    UserDataManager.this.userData.logsDataList.add(UserDataManager.this.newCrossBasketData);
                                } else {
                                    UserDataManager.this.userData.logsDataList.add(0, UserDataManager.this.newCrossBasketData);
                                }
                            }
                        }
                    } else {
                        // With no game screen the child is only downloaded; the actor is added
                        // later by the download listener, and the cross-basket entry is left as it
                        // is.
                        DataLoader.downloadBirdResoursesAsync(resources, creatureData, downloadListener);
                    }

                }
            });
        }
    };

    /**
     * Places both creatures in the nest locally and blocks them from breeding before the server
     * answers; the breeding timer starts only after an "ok" status.
     */
    public void breedBirds(Creature creature1, Creature creature2, String userItemId) {
        // The nest is looked up by userItemId; the habitat casts below require both creatures to
        // be HabitatCreature.
        BreedingNest breedingNest = GameStage.roInstance.getBreedingNestById(userItemId);
        breedingNest.addBreedCreatures((HabitatCreature) creature1, null);
        breedingNest.addActor(creature1);

        creature1.getCreatureData().updateBreedTimeMillis = userData.configData.breedTime;
        creature1.getCreatureData().canBreed = false;
        breedingNest.addBreedCreatures((HabitatCreature) creature2, null);
        breedingNest.addActor(creature2);
        creature2.getCreatureData().updateBreedTimeMillis = userData.configData.breedTime;
        creature2.getCreatureData().canBreed = false;
        JSONArray jsonArray = new JSONArray();
        final HabitatActor creature1Habitat = ((HabitatCreature) creature1).getHabitatActor();
        final HabitatActor creature2Habitat = ((HabitatCreature) creature2).getHabitatActor();

        // Each parent's habitat gets claim_seconds set to the server time and reports its
        // collected amount; when both parents share a habitat its entry is sent once.
        creature1Habitat.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
        try {
            JSONObject cur = new JSONObject();
            cur.put("user_item_id", creature1Habitat.itemData.userItemId);
            cur.put("claim_seconds", creature1Habitat.itemData.secondsFromPreviousClaim);
            cur.put("collected_amount", creature1Habitat.itemData.collectedAmount);
            jsonArray.put(cur);
            if (!creature2Habitat.itemData.userItemId.equals(creature1Habitat.itemData.userItemId)) {
                creature2Habitat.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
                cur = new JSONObject();
                cur.put("user_item_id", creature2Habitat.itemData.userItemId);
                cur.put("claim_seconds", creature2Habitat.itemData.secondsFromPreviousClaim);
                cur.put("collected_amount", creature2Habitat.itemData.collectedAmount);
                jsonArray.put(cur);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Breed-complete is reported to the stage and loading is shown before the request is sent.
        GameStage.roInstance.actionComplete(ActionListener.ACTION_BREED_COMPLETE, null, null);
        LoadingManager.getInstance().showLoading();
        API.setCreaturesToBreed(creature1.getCreatureData().userBirdId, creature2.getCreatureData().userBirdId, userItemId, breedingNest.itemData.itemId, jsonArray, new API.RequestObserver() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                LoadingManager.getInstance().hideLoading();

                String status = json.optString("status", "nok");
                if (status.equals("ok")) {
                    // The server's breed_time wins over the configured default; createBreedData
                    // must run before initBreedTimer, which starts the timer on that data.
                    int breedTime = json.optInt("breed_time", UserDataManager.this.userData.configData.breedTime);
                    breedingNest.createBreedData(breedTime);
                    breedingNest.initBreedTimer();
                    creature1Habitat.setCollectedAmountSyncedWithBackend();
                    creature2Habitat.setCollectedAmountSyncedWithBackend();
                    // The child id defaults to "0" when missing and is used only for the analytics
                    // event.
                    String childParrotId = json.optString("child_parrot_id", "0");
                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureBreed(creature1.getCreatureData().birdId, creature2.getCreatureData().birdId, childParrotId, breedTime, breedingNest.itemData.itemId);
                } else {
                    AlertDialog dialog = Utils.createErrorDialog(0);
                    dialog.show(GameScreen.uiStage);
                }
            }

            @Override
            public void onError(String response, Exception e) {
                e.printStackTrace();
                AlertDialog dialog = Utils.createErrorDialog(0);
                dialog.show(GameScreen.uiStage);
            }
        });
        // Goals are counted as soon as the request is sent, without waiting for the reply.
        GoalManager.$().handleGoal(GoalData.TYPE_BREED);

        // Integer.valueOf requires numeric bird ids; goal checks get the pair of species ids and
        // then the pair of upgrade levels.
        GoalManager.$().updateGoal(GoalData.TYPE_BREED_X_CREATURE_WITH_Y_CREATURE, Integer.valueOf(creature1.getCreatureData().birdId), Integer.valueOf(creature2.getCreatureData().birdId), 0, null);
        GoalManager.$().updateGoal(GoalData.TYPE_BREED_Y_LEVEL_CREATURES, creature1.getCreatureData().upgradeLevel, creature2.getCreatureData().upgradeLevel, 0, null);

    }

    /**
     * Needs at least two creatures and uses only the first two; the server creates the child and
     * breedObserver adds it.
     */
    public void breedCreatures(ArrayList<HabitatCreature> creatures, ElixirData selectedElixirData, int nurserySlotNum, int nestId) {
        // A random 0 means a male child, so it gets a male name and gender "1" is sent; 1 gives a
        // female name and "0".
        final boolean gender = MathUtils.random(0, 1) == 0;

        String childName = "";

        if (gender)
            childName = Utils.getRandomMaleName();
        else
            childName = Utils.getRandomFemaleName();
        HabitatCreature creature1 = creatures.get(0);
        HabitatCreature creature2 = creatures.get(1);
        CreatureData maleCreatureData = null;
        CreatureData femaleCreatureData = null;
        // If the first creature is male it is the male parent, otherwise the second one is; the
        // female is always the other one. Two females give male = second creature and female =
        // first.
        if (creature1.getCreatureData().gender == CreatureData.MALE) {
            maleCreatureData = creature1.getCreatureData();
        } else {
            maleCreatureData = creature2.getCreatureData();
        }

        if (creature1.getCreatureData() == maleCreatureData) {
            femaleCreatureData = creature2.getCreatureData();
        } else {
            femaleCreatureData = creature1.getCreatureData();
        }

        maleName = maleCreatureData.name;
        femaleName = femaleCreatureData.name;

        // -1 is sent when no elixir is selected.
        int selectedElixirId = -1;
        if (selectedElixirData != null)
            selectedElixirId = selectedElixirData.id;
        JSONArray jsonArray = new JSONArray();

        final HabitatActor creature1Habitat = creature1.getHabitatActor();
        final HabitatActor creature2Habitat = creature2.getHabitatActor();
        creature1Habitat.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
        try {
            JSONObject cur = new JSONObject();
            cur.put("user_item_id", creature1Habitat.itemData.userItemId);
            cur.put("claim_seconds", creature1Habitat.itemData.secondsFromPreviousClaim);
            cur.put("collected_amount", creature1Habitat.itemData.collectedAmount);
            jsonArray.put(cur);
            // The second habitat is added only when it differs from the first, so a shared habitat
            // appears once in the claims array.
            if (!creature1Habitat.itemData.userItemId.equals(creature2Habitat.itemData.userItemId)) {
                creature2Habitat.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
                cur = new JSONObject();
                cur.put("user_item_id", creature2Habitat.itemData.userItemId);
                cur.put("claim_seconds", creature2Habitat.itemData.secondsFromPreviousClaim);
                cur.put("collected_amount", creature2Habitat.itemData.collectedAmount);
                jsonArray.put(cur);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        LoadingManager.getInstance().showLoading();
        // As in breedBirds, collected amounts are marked synced only on a successful response.
        API.breedBirds(maleCreatureData.userBirdId, femaleCreatureData.userBirdId, nestId, selectedElixirId, nurserySlotNum, childName, String.valueOf(gender ? 1 : 0), jsonArray, Global.sizeString, Global.animQualityString, new API.RequestObserver() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                creature1Habitat.setCollectedAmountSyncedWithBackend();
                creature2Habitat.setCollectedAmountSyncedWithBackend();
                breedObserver.onSuccess(json);
            }

            @Override
            public void onError(String response, Exception e) {
                breedObserver.onError(response, e);
            }
        });
    }

    public void getCrossBreededPets(API.RequestObserver crossBreededObserver) {
        API.getCrossBreededPets(crossBreededObserver);
    }

    /**
     * The sell action is applied locally before the request; scene and data cleanup wait for the
     * server's success.
     */
    public void sellItem(final ItemActor building) {
        ActionManager.$().doAction(ActionManager.ACTION_SELL_ITEM, building.itemData, true);
        final ItemActor item = building;

        API.sellItem(building.itemData.userItemId, new API.RequestObserver() {

            @Override
            public void onSuccess(JSONObject json) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (GameStage.roInstance != null)
                            GameStage.roInstance.gridContainer.removeBuilding(item);
                        // Counts are read before the sold item's data is removed from the cage
                        // list; the goals get the cage as index+1, so cage index 0 is sent as 1.
                        CageData userCurCageData = getUserCurCage();
                        // parseInt throws on a non-numeric item id, which would stop the rest of
                        // this runnable.
                        final int goalCheckItemId = Integer.parseInt(building.itemData.itemId);
                        final int count = userCurCageData.getItemCount(goalCheckItemId);
                        final int allItemsCount = userCurCageData.getItemCount();
                        final int generatorsCount = userCurCageData.getItemCountByType(building.itemData.itemTypeString);

                        UserDataManager.$().getUserCurCage().itemDataList.remove(building.itemData);

                        GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE, count, goalCheckItemId, userCurCageData.index+1, null);
                        GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_ITEM_Y_CAGE, allItemsCount, userCurCageData.index+1, -1, null);
                        GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_ITEM_Y_TYPE, generatorsCount, userCurCageData.index+1, -1,  null);
                        GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL, -1, Integer.valueOf(building.itemData.itemId), building.itemData.state, 0);
                        if (GameStage.roInstance != null)
                            GameStage.roInstance.actionComplete(ActionListener.ACTION_GENERAL_OPENED, true, null);

                        // Reports the sale with its feather and coin prices and the balances at
                        // this moment.
                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventItemSell(building.itemData.itemId, building.itemData.name, building.itemData.sellPriceFeather, building.itemData.sellPriceCoins, UserDataManager.$().userData.coin, UserDataManager.$().userData.feather);
                    }
                });

            }

            @Override
            public void onError(String response, Exception e) {

            }
        });
    }

    /**
     * Speeds up the item's build or upgrade for feathers; the experience flag is cleared before
     * the request so the finished state's experience can be claimed again.
     */
    public void itemBuildSpeedUp(final String itemId, final int feather) {
        final ItemActor itemActor = GameStage.roInstance.getItemById(itemId);
        itemActor.itemData.isStateChangeExpClaimed = false;
        API.itemBuildSpeedUp(itemId, feather, new API.RequestObserver() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Success jumps the item to its last state with a full claim timer: statesCount 3
                // sets curState 3 and claimTime equal to claimPeriod.
                itemActor.itemData.stateChangeTime = 0;
                itemActor.itemData.curState = itemActor.itemData.statesCount;
                itemActor.itemData.claimTime = itemActor.itemData.claimPeriod;
                ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, feather, false);
                // curState equals statesCount here, so an item with one state is reported as a
                // build and any other as an upgrade.
                if (itemActor.itemData.curState == 1)
                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(feather, "build", UserDataManager.$().userData.feather);
                else
                    IsoGame.$().crossPlatformManager.getFaUtilInstance().eventSpeedUp(feather, "upgrade", UserDataManager.$().userData.feather);
            }

            @Override
            public void onError(String response, Exception e) {

            }
        });
    }

    /**
     * The destination habitat is always sent with its claim time and collected amount; the source
     * is sent only when the moved creature is not an egg. onError does nothing: API has already
     * hidden the loading indicator and shown the restart dialog before calling it.
     */
    public void changeCreatureHabitat(final String creatureId, final String userCreatureId, final HabitatActor whereToMove, final ItemActor moveFrom, final boolean moveEgg, final boolean speedUp) {
        // Requires setMovedCreature and setClickedItem to have been called, because the success
        // runnable reads both fields rather than the parameters.
        JSONArray jsonArray = new JSONArray();
        try {
            // The destination's claim time is set locally to the server time before the request is
            // sent.
            whereToMove.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
            JSONObject cur = new JSONObject();
            cur.put("user_item_id", whereToMove.itemData.userItemId);
            cur.put("claim_seconds", whereToMove.itemData.secondsFromPreviousClaim);
            cur.put("collected_amount", whereToMove.itemData.collectedAmount);
            jsonArray.put(cur);
            if (!moveEgg) {
                moveFrom.itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;
                cur = new JSONObject();
                cur.put("user_item_id", moveFrom.itemData.userItemId);
                cur.put("claim_seconds", moveFrom.itemData.secondsFromPreviousClaim);
                cur.put("collected_amount", moveFrom.itemData.collectedAmount);
                jsonArray.put(cur);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        LoadingManager.getInstance().showLoading();
        API.changeCreatureHabitat(creatureId, userCreatureId, whereToMove.itemData.userItemId, whereToMove.itemData.itemId, moveEgg, jsonArray, new API.RequestObserver() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The data model is updated with the clicked item's id, not whereToMove's,
                        // so both must refer to the same habitat.
                        UserDataManager.$().getUserCurCage().changeCreatureHabitatId(movedCreature.getCreatureData().userBirdId, UserDataManager.$().getClickedItem().itemData.userItemId);
                        if (moveEgg) {
                            GameStage.roInstance.getNurseryActor().removeEgg((HabitatCreature) movedCreature, false);
                            if (speedUp) {
                                // The feather cost is computed from the egg's remaining age time
                                // before that time is set to zero.
                                int userMoney = Utils.getSpeedUpMoney(movedCreature.getCreatureData().ageChangeTimeSeconds);
                                ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, userMoney, false);
                                movedCreature.getCreatureData().ageChangeTimeSeconds = 0;
                            }
                            // A hatched egg becomes a teenager as soon as it reaches the habitat.
                            movedCreature.getCreatureData().age = CreatureData.TEENAGE;
                        } else {
                            ((HabitatActor) moveFrom).setCollectedAmountSyncedWithBackend();
                        }

                        // A new actor is built at the clicked item and the old one is removed, so
                        // the creature actor is replaced, not moved.
                        Creature creature = GameScreen.roInstance.addCreature(movedCreature.getCreatureData(), UserDataManager.$().getClickedItem(), true, false);
                        GameStage.roInstance.removeCreature(movedCreature);
                        GameStage.roInstance.addCreatureToList(creature);
                        whereToMove.setCollectedAmountSyncedWithBackend();
                        UserDataManager.$().setMovedCreature(null);
                        whereToMove.refreshMenu();
                    }
                });
                // Loading is hidden right after posting, before the posted runnable has run.
                LoadingManager.getInstance().hideLoading();
            }

            @Override
            public void onError(String response, Exception e) {

            }
        });
    }

    public ShopBirdData getBoughtBirdData() {
        return boughtBirdData;
    }

    public void setBoughtBirdData(ShopBirdData bird) {
        this.boughtBirdData = bird;
    }

    /**
     * Reverts the highlighting done by selectHabitat, taking the habitat types from whichever move
     * is active: moved creature, inventory move, then bought bird.
     */
    public void deselectHabitats() {
        ArrayList<Integer> creatureHabitatsList = null;
        if (UserDataManager.$().getMovedCreatureFlag()) {
            creatureHabitatsList = ((HabitatCreature) UserDataManager.$().getMovedCreature()).getCreatureData().creatureHabitatsList;
        } else if (UserDataManager.$().getMoveCreatureFromInventoryFlag()) {
            // The inventory move flag is cleared here, so this call also ends an inventory move.
            UserDataManager.$().setMoveCreatureFromInventoryFlag(false);
            creatureHabitatsList = InventoryManager.$().getMovingCreatureData().creatureHabitatsList;
        } else if (this.boughtBirdData != null) {
            creatureHabitatsList = this.boughtBirdData.getCreatureHabitatsList();
        }

        if (creatureHabitatsList != null) {
            ArrayList<HabitatActor> habitatActorList = GameStage.roInstance.getHabitatList();
            for (int i = 0; i < creatureHabitatsList.size(); i++) {
                for (int j = 0; j < habitatActorList.size(); j++) {
                    // Only habitats with space are reset, matching those selectHabitat could have
                    // highlighted; full habitats are left untouched.
                    if (habitatActorList.get(j).getHabitatCreatureList().size() < habitatActorList.get(j).itemData.creatureLimit) {
                        if (creatureHabitatsList.get(i).equals(Integer.valueOf(habitatActorList.get(j).itemData.itemId))) {
                            habitatActorList.get(j).setHabitatForCreature(false);
                            habitatActorList.get(j).setMoveCreature(false);
                            habitatActorList.get(j).setMoveFromInventory(false);
                            habitatActorList.get(j).setViewMode(ItemActor.MODE_NORMAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights every built habitat with space whose item id is in creatureHabitatsList, and
     * returns whether there was at least one. When there is none, it shows a dialog that explains
     * why.
     */
    public boolean selectHabitat(ArrayList<Integer> creatureHabitatsList, boolean patchCreature, boolean moveEgg, boolean speedUpEgg, boolean moveFromInventory) {
        ArrayList<HabitatActor> habitatActorList = GameStage.roInstance.getHabitatList();
        boolean haveHabitatForCreature = false;
        boolean haveHabitatOfType = false;
        boolean cameraShouldMove = false;
        for (int i = 0; i < creatureHabitatsList.size(); i++) {
            for (int j = 0; j < habitatActorList.size(); j++) {
                // For a plain move the creature's current habitat is skipped; patching, egg and
                // inventory moves check every habitat. A plain move needs getMovedCreature to be a
                // HabitatCreature.
                if (moveFromInventory || patchCreature || moveEgg || !((HabitatCreature) getMovedCreature()).getHabitatActor().itemData.userItemId.equals(habitatActorList.get(j).itemData.userItemId)) {
                    if (creatureHabitatsList.get(i).equals(Integer.valueOf(habitatActorList.get(j).itemData.itemId))) {

                        // Counts a habitat of the right type even if it is full or not built,
                        // which decides the dialog text.
                        haveHabitatOfType = true;
                    }

                    // State 0 habitats are skipped for placement, as are habitats at their
                    // creature limit.
                    if (habitatActorList.get(j).itemData.state != 0) {
                        if (habitatActorList.get(j).getHabitatCreatureList().size() < habitatActorList.get(j).itemData.creatureLimit) {
                            if (creatureHabitatsList.get(i).equals(Integer.valueOf(habitatActorList.get(j).itemData.itemId))) {
                                haveHabitatForCreature = true;
                                // Only one mode flag is set, in the order patch, inventory, then
                                // plain move; the egg flags are added only on the plain-move path.
                                if (patchCreature) {
                                    habitatActorList.get(j).setHabitatForCreature(true);
                                } else if (moveFromInventory) {
                                    habitatActorList.get(j).setMoveFromInventory(true);
                                } else {
                                    habitatActorList.get(j).setMoveCreature(true);
                                    if (moveEgg) {
                                        habitatActorList.get(j).setMoveEgg(true);
                                        if (speedUpEgg)
                                            habitatActorList.get(j).setSpeedUpEgg(true);
                                    }
                                }
                                habitatActorList.get(j).setViewMode(ItemActor.MODE_SELECT_FOR_CREATURE);
                                // After the first centering this flag is true, so the camera
                                // centres only on the first matching habitat.
                                if (!cameraShouldMove) {
                                    GameStage.roInstance.gridContainer.moveGridBuildingCenter(habitatActorList.get(j));
                                    cameraShouldMove = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Built before the check below, so its preconditions hold on every call: a bought bird for
        // patching, a moving inventory creature for inventory moves, otherwise a moved creature.
        String dialogMessage = composeDialogMessage(haveHabitatOfType, patchCreature, moveFromInventory);

        if (!haveHabitatForCreature) {
            ObjectMap<String, Object> mMap = new ObjectMap<String, Object>();
            if (patchCreature) {
                mMap.put("dialog_message", dialogMessage);
                DialogManager.$().showDialogWithParams(DialogManager.DIALOG_HAVENOT_HABITAT, mMap);
            } else if (moveFromInventory) {
                mMap.put("dialog_message", dialogMessage);
                DialogManager.$().showDialogWithParams(DialogManager.DIALOG_HAVENOT_HABITAT, mMap);
            } else if (moveEgg) {
                mMap.put("dialog_message", dialogMessage);
                DialogManager.$().showDialogWithParams(DialogManager.DIALOG_MOVE_CREATURE, mMap);
            } else {
                mMap.put("dialog_message", dialogMessage);
                DialogManager.$().showDialogWithParams(DialogManager.DIALOG_HAVENOT_HABITAT, mMap);
            }
        }
        GameStage.roInstance.menuControlsGroup.setHabitatControls();
        return haveHabitatForCreature;
    }

    /**
     * Plain move or patch without egg, speed-up or inventory flags.
     */
    public boolean selectHabitat(ArrayList<Integer> creatureHabitatsList, boolean patchCreature) {
        return selectHabitat(creatureHabitatsList, patchCreature, false);
    }

    public boolean selectHabitat(ArrayList<Integer> creatureHabitatsList, boolean patchCreature, boolean moveEgg) {
        return selectHabitat(creatureHabitatsList, patchCreature, moveEgg, false, false);
    }

    /**
     * Lists the habitat names that fit the creature's genes; if such a habitat exists the text
     * says it has no space, otherwise it says which habitats the creature needs.
     */
    private String composeDialogMessage(boolean haveHabitatOfType, boolean patchCreature, boolean moveFromInventory) {
        String dialogMessage = "";
        String labelText = "";
        String habitatNames = "";
        if (patchCreature) {
            habitatNames = ShopDataManager.$().getHabitatNamesByCreatureGenes(getBoughtBirdData().creatureGeneList);
        } else if (moveFromInventory) {
            habitatNames = ShopDataManager.$().getHabitatNamesByCreatureGenes(InventoryManager.$().getMovingCreatureData().creatureGeneList);
        } else {
            habitatNames = ShopDataManager.$().getHabitatNamesByCreatureGenes(getMovedCreature().getCreatureData().creatureGeneList);
        }
        if (haveHabitatOfType) {
            if (moveFromInventory) {
                labelText = "no_available_space_in_habitat_from_inventory";
                dialogMessage = String.format(LanguagesManager.getInstance().getString(labelText), habitatNames);
            } else {
                labelText = "no_available_space_in_habitat";
                dialogMessage = String.format(LanguagesManager.getInstance().getString(labelText), habitatNames);
            }
        } else {
            // Moves get a "cannot move" line and a newline before the habitat hint; patching a
            // bought creature gets only the hint.
            if (!patchCreature) {
                labelText = "can_not_move_creature";
                dialogMessage = LanguagesManager.getInstance().getString(labelText) + "\n";
            }
            labelText = "have_habitat_text";
            dialogMessage += String.format(LanguagesManager.getInstance().getString(labelText), habitatNames);
        }
        return dialogMessage;
    }

    /**
     * Starts hatching by treating the egg as the moved creature and highlighting habitats in egg
     * mode; the move ends in changeCreatureHabitat when a habitat is picked.
     */
    public void eggHatchAction(HabitatCreature egg, boolean speedUp) {
        MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
        GameStage.roInstance.menuControlsGroup.setDefaultControls();
        UserDataManager.$().setMovedCreature(egg);
        // Stores the egg's shop entry as the bought bird, so deselectHabitats can fall back to it
        // once the move flags are cleared.
        UserDataManager.$().setBoughtBirdData(ShopDataManager.$().getCreatureById(egg.getCreatureData().birdId));
        UserDataManager.$().selectHabitat(egg.getCreatureData().creatureHabitatsList, false, true, speedUp, false);
        GameStage.roInstance.actionComplete(ActionListener.ACTION_ADOPT_CLICKED, null, null);
        // The hatch goal gets the egg's price and its species id as an int.
        GoalManager.$().handleGoal(GoalData.TYPE_HATCH_CREATURE_OF_Y_TYPE, egg.getCreatureData().price, Integer.valueOf(egg.getCreatureData().birdId).intValue());
    }

    /**
     * Clears the shop and goal caches and the stored preferences; the in-memory userData is left
     * unchanged.
     */
    public void clearUserData() {
        ShopDataManager.$().clearCache();
        GoalManager.$().clearCache();
        PreferenceManager.$().clearUserData();
    }

    /**
     * Applies a server event payload on the render thread: it updates the shown balances and
     * announces invite bonuses.
     */
    public static class EventHandlerRunnable implements Runnable {
        public JSONObject eventsJson;
        public UserData userData;

        @Override
        public void run() {
            try {
                // A missing "experience" key throws, and the catch below then skips the balances
                // and the invite dialog too.
                long exp = eventsJson.getLong("experience");
                if (GameStage.roInstance != null) {
                    // Experience only goes up: local 500 with server 450 keeps 500.
                    if (exp > userData.experience) {
                        userData.experience = exp;
                    }

                    GameStage.roInstance.setCoin(userData.coin);
                    GameStage.roInstance.setFeather(userData.feather);
                    GameStage.roInstance.setFood(userData.food);
                }

                // invite bonus
                JSONArray acceptedUsers = eventsJson.optJSONArray("accepted_users");
                // An empty array throws on getString(0) and is skipped without a message.
                if (acceptedUsers != null) {
                    String name1 = acceptedUsers.getString(0);
                    String name2 = null;
                    if (acceptedUsers.length() > 1) {
                        name2 = acceptedUsers.getString(1);
                    }

                    // The bonus is per accepted invite: a bonus of 10 with 3 users shows 30.
                    String msg = String.format(LanguagesManager.getInstance().getString("you_got_text")) + " " + UserDataManager.$().userData.configData.inviteBonus * acceptedUsers.length() + " " + String.format(LanguagesManager.getInstance().getString("feathers_for_inviting")) + " ";
                    // One name is shown as is, two are joined with "and", and more show the first
                    // two plus the rest as a count: 5 users give "A and B and 3 others".
                    if (name2 == null) {
                        msg += name1;
                    } else if (acceptedUsers.length() == 2) {
                        msg += name1 + " " + String.format(LanguagesManager.getInstance().getString("and")) + " " + name2;
                    } else {
                        msg += name1 + " " + String.format(LanguagesManager.getInstance().getString("and")) + " " + name2 + " " + String.format(LanguagesManager.getInstance().getString("and")) + " " + (acceptedUsers.length() - 2) + " " + String.format(LanguagesManager.getInstance().getString("others"));
                    }
                    // The single button only closes the dialog; touchDown must return true for
                    // touchUp to be delivered.
                    final AlertDialog dialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
                    dialog.button(LanguagesManager.getInstance().getString("cancel"), new InputListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            dialog.close();
                        }
                    });
                    dialog.setDescription(msg);
                    dialog.show(GameScreen.uiStage);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Balances from the server have the amounts still being sent added on top, so pending local
     * changes survive: money 1000 with sendingMoney 50 gives 1050.
     */
    public void handleEvents(JSONObject json) throws JSONException {

        try {
            final long tmpCoin = userData.coin;
            final int tmpFeather = userData.feather;
            userData.coin = json.getLong("money") + ActionManager.$().sendingMoney;
            userData.feather = json.getInt("feather") + ActionManager.$().sendingFeather;
            userData.food = json.getLong("food") + ActionManager.$().sendingFood;
            // Listeners run on the calling thread and only when coin or feather changed; the
            // display update is posted to the render thread afterwards.
            synchronized (sInstance.moneyChangeListeners) {
                if (sInstance.moneyChangeListeners.size() != 0) {
                    if (userData.coin != tmpCoin || userData.feather != tmpFeather) {
                        for (int i = 0; i < sInstance.moneyChangeListeners.size(); i++) {
                            sInstance.moneyChangeListeners.get(i).onMoneyChanged();
                        }
                    }
                }
            }
            EventHandlerRunnable eventHandler = new EventHandlerRunnable();
            eventHandler.eventsJson = json;
            eventHandler.userData = userData;
            Gdx.app.postRunnable(eventHandler);
        } catch (Exception e) {
            // Any missing key or listener failure is printed and the display runnable is not
            // posted.
            e.printStackTrace();
        }
    }

    public void addMoneyChangedListener(MoneyChangedListener moneyChangedListener){
        synchronized (moneyChangeListeners){
            moneyChangeListeners.add(moneyChangedListener);
        }
    }

    public void removeMoneyChangedListener(MoneyChangedListener moneyChangedListener){
        synchronized (moneyChangeListeners){
            moneyChangeListeners.remove(moneyChangedListener);
        }
    }

    /**
     * Clears without taking the list's lock, unlike add and remove.
     */
    public void clearMoneyChangeListeners(){
        moneyChangeListeners.clear();
    }

    /**
     * ObjectOutputStream writes the text as a serialized Java String object, so the file holds
     * serialization headers around the JSON text, not plain text.
     */
    public boolean saveUserIdJsonOnSdCard(String userId) {
        //userdata sdcard
        boolean isSaveSuccess = false;
        ObjectOutputStream os = null;
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(USER_ID_SDCARD_PATH);
                os = new ObjectOutputStream(fos);
                os.writeObject("{\"userId\":" + "\"" + userId + "\"}");
                // True only when writeObject returned without an exception; failures to close the
                // streams do not change it.
                isSaveSuccess = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Close errors are swallowed, including when a stream was never opened because its
            // constructor failed.
            try {
                os.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSaveSuccess;
    }

    /**
     * Grants each positive reward amount through ActionManager and moves a reward creature to the
     * inventory, then removes the offer from the user's list.
     */
    public void rewardUserAfterOffer(OfferData offerData) {
        // The end-date request and the icon removal happen only while a stage exists; the rewards
        // are granted either way.
        if (GameStage.roInstance != null) {
            API.setOfferEndDate(offerData.userOfferId, null);
            GameStage.roInstance.removeOfferIcon(true);
        }
        if (offerData.reward.coinAmount > 0) {
            ActionManager.$().doAction(ActionManager.ACTION_CHANGE_COIN, offerData.reward.coinAmount, false);
        }
        if (offerData.reward.featherAmount > 0) {
            ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, offerData.reward.featherAmount, false);
        }
        if (offerData.reward.foodAmount > 0) {
            ActionManager.$().doAction(ActionManager.ACTION_CHANGE_FOOD, offerData.reward.foodAmount, false);
        }

        // A creature id of "0" means the offer has no creature reward.
        if (!offerData.reward.creatureId.equals("0")) {
            InventoryManager.$().moveCreatureFromShopToInventory(offerData.reward.creatureId, null);
        }

        // Removes only the first offer with a matching id; the list is a libGDX Array, so it uses
        // size and removeIndex.
        for (int i = 0; i < userData.userOffersList.size; i++) {
            if (userData.userOffersList.get(i).id == offerData.id) {
                userData.userOffersList.removeIndex(i);
                break;
            }
        }
        IsoGame.$().crossPlatformManager.getGAUtilInstance().eventGetOfferReward(offerData.name);
    }

}
