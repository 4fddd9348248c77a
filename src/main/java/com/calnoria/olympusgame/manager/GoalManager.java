/*
 * Keeps the player's goal list and its progress. The constructor loads active goals from the local
 * database, or asks the server when a force flag is set, the stored goal version differs from the
 * config version, or the database returns null; onSuccess then merges the server's answer with the
 * stored rows in init(JSONObject). updateCurrentGoals fills curGoals with up to goalLimit goals
 * for the user's level and world, and updateCurrentCageGoals then recounts the cage-based ones.
 * Game events arrive through handleGoal or updateGoal, which run a pooled runnable at once on the
 * calling thread; apart from handleLevelUp, updateCountableGoal is the one place that sets status
 * 1, saves the goal and queues it in completeGoals. Queued goals are shown one at a time by a
 * Timer task that the completion dialog re-arms each time it is removed.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.dialog.GoalsDialog;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalManager implements API.RequestObserver {
    /**
     * Seconds setDialogComplete waits before its task looks at the queue; a TYPE_BREED goal gets
     * the longer wait.
     */
    public static final int SHOW_REWARD_DEF_DELAY_SECONDS = 2;
    public static final int SHOW_REWARD_BREED_DELAY_SECONDS = 10;

    /**
     * Created lazily by $(); after setInstanceNull the next $() builds a new manager, which reads
     * the config and loads the goals again.
     */
    private static GoalManager instance;

    private static final String GOAL_COMPLETED = "goal_completed";

    /**
     * Static so that completeAchievements() can record a request before any instance exists.
     * Nothing in this class sets it back to false, so once set, every later constructor that sends
     * no request, and every server answer, completes achievements again.
     */
    private static boolean completeAchievements = false;
    private GoalLoadCompleteListener goalLoadCompleteListener;

    /**
     * Set to true only by init(). Most entry points do nothing unless this is true and isDisabled
     * is false.
     */
    public boolean isInitialized = false;
    public boolean isDisabled = true;
    /**
     * Stays null until the database or a server answer supplies goals; updateCurrentGoals and
     * removeGoalFromDbById both read it.
     */
    private ArrayList<GoalData> allGoals = null;
    /**
     * Cleared and refilled on every updateCurrentGoals call; the capacity of 5 only sizes the
     * list, and goalLimit is the real cap.
     */
    private ArrayList<GoalData> curGoals = new ArrayList<>(5);
    /**
     * FIFO queue of completed goals waiting for their dialog; the timer task in setDialogComplete
     * always takes the head.
     */
    private ArrayList<GoalData> completeGoals = new ArrayList<>();
    private GoalCompleteDialog goalCompleteDialog = null;
    /**
     * Goal whose completion dialog was opened last, so a late icon download can still put its
     * image into that dialog.
     */
    private GoalData shownCompleteGoal = null;
    private GoalsDialog goalsDialog;

    /**
     * Holds one Image per bitmapMappingArray entry, at the same index, so getTypeBitmap can index
     * it directly by goal type.
     */
    public ArrayList<Image> bitmapArray = new ArrayList<>();
    /**
     * Entry i is the file number used for goal type i; initImages loads gfx/<n>.png from it, and a
     * -1 entry would load gfx/1.png instead.
     */
    private int[] bitmapMappingArray = new int[]{
            1, 1, 1, 1, 4, 1, 9, 1,
            4, 4, 2, 11, 12, 12, 1, 1,
            1, 17, 11, 19, 20, 21, 22, 21,
            2, 5, 5, 11, 5, 5
    };

    /**
     * Once true, showMissionsDialog does nothing, so whoever closes the dialog must set this back
     * to false before it can be shown again.
     */
    public boolean isMissionsDialogOpened = false;
    /**
     * Guards only the pools' obtain and free calls; the runnables themselves run without holding
     * it.
     */
    private Object lockObject = new Object();
    /**
     * Goal types whose achievements are advanced step by step (incrementAchievement) instead of
     * being revealed and then completed in one step.
     */
    private List<Integer> incrementalGoalTypes = new ArrayList<Integer>();
    /**
     * True until the first completion dialog is scheduled, so only that first schedule calls the
     * dialog's init instead of initView.
     */
    private boolean goalCompleteDialogFlag = true;
    /**
     * True while no dialog timer task is pending. completeDialog schedules a task only when this
     * is true, and the task sets it back to true once the queue is empty.
     */
    private boolean isOnceInit = true;

    /**
     * With goals turned off in the config, nothing loads and isInitialized stays false. Otherwise
     * the goals come from the database unless a request is needed; for example, a saved version of
     * 3 against a config version of 4 sends API.getAllGoals. An exception while reading is only
     * printed, which leaves isInitialized false.
     */
    private GoalManager() {
        this.isDisabled = UserDataManager.$().userData.configData.showGoals ? false : true;
        if (this.isDisabled) {
            isInitialized = false;
        } else {
            // The images and types come first: the goals' answer may arrive on the request
            // thread before this constructor ends, and listing the goals reads them.
            initImages();
            addIncrementalGoalTypes();
            int goalSavedVersion = PreferenceManager.$().getGoalVersion();
            int goalCurVersion = UserDataManager.$().userData.configData.goalVersion;
            boolean apiIsCalled = false;
            try {
                allGoals = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllActiveGoals();
                boolean forceUpdate = PreferenceManager.$().getGoalsForceUpdate();
                // A null result from the database counts as having no cache, so it triggers a
                // server request the same way a version mismatch does.
                if (forceUpdate || goalSavedVersion != goalCurVersion || allGoals == null) {
                    API.getAllGoals(this);
                    apiIsCalled = true;
                } else {
                    // On this path curGoals stays empty until getCurrentGoals or
                    // updateCurrentGoals is called, because init() does not build it.
                    init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When a request was sent, onSuccess completes the deferred achievements instead,
            // after the merged goals have been saved.
            if (completeAchievements && !apiIsCalled) {
                completeAchieves();
            }
        }
    }

    /**
     * Not synchronized; the first call runs the constructor, which may start a network request.
     */
    public static GoalManager $() {
        if (instance == null)
            instance = new GoalManager();
        return instance;
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public GoalsDialog getGoalsDialog() {
        return this.goalsDialog;
    }

    /**
     * The dialog is created once and reused. updateView refreshes it before it is added to
     * uiStage, and the game stage, analytics and action listener are then told it opened.
     */
    public void showMissionsDialog() {
        if (!isMissionsDialogOpened) {
            isMissionsDialogOpened = true;
            if (goalsDialog == null) {
                this.goalsDialog = new GoalsDialog();
            }
            this.goalsDialog.updateView();
            GameScreen.uiStage.addActor(this.goalsDialog);
            GameStage.roInstance.setGoalsDialog(this.goalsDialog);
            IsoGame.$().crossPlatformManager.getGAUtilInstance().pvOpenGoalDialog();
            GameStage.roInstance.actionComplete(ActionListener.ACTION_GOAL_DIALOG_OPENED, null, null);
        }
    }

    /**
     * Only detaches the actor; it does not clear isMissionsDialogOpened.
     */
    public void hideMissionsDialog() {
        if (goalsDialog != null) {
            goalsDialog.remove();
        }
    }


    /**
     * On the database path, init() runs inside the constructor before any caller can reach this
     * setter, so a listener set after $() returns only hears a later init(), such as the one after
     * a server answer.
     */
    public void setGoalLoadCompleteListener(GoalLoadCompleteListener goalLoadCompleteListener) {
        this.goalLoadCompleteListener = goalLoadCompleteListener;
    }

    /**
     * Order does not matter here; the list is only used through contains().
     */
    private void addIncrementalGoalTypes() {
        incrementalGoalTypes.add(GoalData.TYPE_CLEAR_X_TYPE_Y_MAP_ITEM);
        incrementalGoalTypes.add(GoalData.TYPE_COIN_SPENDER);
        incrementalGoalTypes.add(GoalData.TYPE_GET_X_ITEM_Y_TYPE);
        incrementalGoalTypes.add(GoalData.TYPE_GET_X_OF_Y_ITEM);
        incrementalGoalTypes.add(GoalData.TYPE_HARVEST_X_TIMES_Y_CONTRACT);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_CREATURE_Y_GENE);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_CREATURE);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_FRIEND);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_ITEM_Y_CAGE);
        incrementalGoalTypes.add(GoalData.TYPE_HELP_X_FRIEND);
        incrementalGoalTypes.add(GoalData.TYPE_HAVE_X_ITEM_Y_TYPE);
        incrementalGoalTypes.add(GoalData.TYPE_WIN_X_RACES);
        incrementalGoalTypes.add(GoalData.TYPE_WIN_X_RACES_WITH_Y_CREATURE);
    }

    /**
     * Because bitmapArray starts empty, add(i, image) just appends, which keeps index i in step
     * with bitmapMappingArray[i]; for example, entry 4 loads gfx/4.png.
     */
    public void initImages() {
        for (int i = 0; i < bitmapMappingArray.length; i++) {
            Image image;
            if (bitmapMappingArray[i] != -1) {
                image = new Image(AssetsManager.$().getEmbededGoalImageTexture("gfx/" + bitmapMappingArray[i] + ".png"));
                bitmapArray.add(i, image);
            } else {
                image = new Image(AssetsManager.$().getEmbededGoalImageTexture("gfx/" + "1.png"));
                bitmapArray.add(i, image);
            }
        }
    }

    /**
     * A type outside 0..size-1 throws inside get and falls back to the last image; with 30
     * entries, type 40 returns index 29.
     */
    public Image getTypeBitmap(int type) {
        Image result;
        try {
            result = bitmapArray.get(type);
        } catch (Exception e) {
            result = bitmapArray.get(bitmapMappingArray.length - 1);
        }
        return result;
    }

    public int getCurrentGoalsCount() {
        return curGoals.size();
    }

    /**
     * Joins the ids of curGoals with commas, e.g. ids 7 and 12 give "7,12", and drops the trailing
     * comma; with no goals it returns an empty string.
     */
    public String getCurrentGoalsAsString() {
        String goalsStr = "";
        for (int i = 0; i < curGoals.size(); i++) {
            goalsStr += curGoals.get(i).id + ",";
        }
        if (!goalsStr.isEmpty()) goalsStr = goalsStr.substring(0, goalsStr.length() - 1);
        return goalsStr;
    }


    /**
     * Returns the internal list itself, so a later rebuild changes what the caller holds. It
     * rebuilds when the list is empty or isUpdate is true.
     */
    public ArrayList<GoalData> getCurrentGoals(boolean isUpdate) {
        if (curGoals.size() == 0 || isUpdate) {
            updateCurrentGoals(null);
        }
        return curGoals;
    }

    /**
     * Rebuilds curGoals from allGoals, in allGoals order. A goal is kept when its world type
     * matches, the user's level lies in [minLevel, maxLevel) and its status is not 3; for example,
     * minLevel 5 and maxLevel 10 cover levels 5 to 9.
     */
    public void updateCurrentGoals(CageData cageData) {
        if (!isDisabled) {
            if (isInitialized) {
                int userLevel = UserDataManager.$().userData.level;
                int curGoalsSize = UserDataManager.$().userData.configData.goalLimit;
                this.curGoals.clear();
                if (allGoals != null && allGoals.size() > 0) {
                    for (int i = 0; i < allGoals.size(); i++) {

                        GoalData curData = allGoals.get(i);

                        // With a cage given, its world type must match. Without one, every goal
                        // passes when there is no user manager or current cage; otherwise it must
                        // match the current cage's world.
                        if (cageData != null ? cageData.worldType.equals(curData.worldType) :
                                UserDataManager.$() == null || UserDataManager.$().getUserCurCage() == null || UserDataManager.$().getUserCurCage().worldType.equals(curData.worldType)) {
                            int minLevel = curData.minLevel;
                            int maxLevel = curData.maxLevel;

                            if (userLevel >= minLevel && userLevel < maxLevel && curData.status != 3) {
                                // Status 0 becomes 2 the first time the goal is listed; statuses 1
                                // and 2 stay as they are.
                                if (curData.status == 0) {
                                    curData.status = 2;
                                }
                                this.curGoals.add(curData);

                                // For downloaded icons this may only start the download, so the
                                // icon can be null until GoalImageAsyncDownloader finishes.
                                curData.setIcon(getGoalIcon(curData));

                                if (curData.achievementId != null && !curData.achievementId.equals("")
                                        && IsoGame.$().crossPlatformManager.getAchievementsManagerInstance()
                                        .isEnabledAchievements()) {
                                    // This runs on every rebuild, so each listed goal with an
                                    // achievement id is incremented or revealed again each time.
                                    if (incrementalGoalTypes.contains(curData.type)) {
                                        IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().incrementAchievement(curData);
                                    } else {
                                        IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().revealAchievement(curData.achievementId);
                                    }
                                }
                                // The check comes after the add, so at least one matching goal is
                                // kept even when goalLimit is 0 or negative.
                                if (this.curGoals.size() >= curGoalsSize) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Counts are recomputed right after the rebuild, against the given cage, else the
                // current cage, else with no cage.
                if (cageData != null) {
                    updateCurrentCageGoals(cageData);
                } else if (UserDataManager.$() != null && UserDataManager.$().getUserCurCage() != null) {
                    updateCurrentCageGoals(UserDataManager.$().getUserCurCage());
                } else {
                    updateCurrentCageGoals(null);
                }
            }
        }
    }

    public void updateCurrentGoals() {
        updateCurrentGoals(null);
    }

    /**
     * Sets counts on current goals from a cage snapshot. Level-based types go to the first branch,
     * goals tied to this cage go to the second, and cage-free goals, or every goal when cageData
     * is null, go to the third. A goal bound to another cage is left as it is.
     */
    public void updateCurrentCageGoals(CageData cageData) {
        if (!isDisabled) {
            if (isInitialized) {
                for (int i = 0; i < curGoals.size(); i++) {
                    GoalData cur = curGoals.get(i);
                    int goalType = cur.type;
                    // For these three types, cur.cage holds a level or state rather than a cage
                    // number, so the branch is picked by type before any cage-index test.
                    if (cageData != null && cur.cage != 0 && (goalType == GoalData.TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL
                            || goalType == GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL
                            || goalType == GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL)) {
                        switch (goalType) {
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL:
                                int id = cur.value;
                                // cur.value is the creature id and cur.cage the required level,
                                // both passed straight to the cage's counter.
                                int level = cur.cage;
                                int count = cageData.getCreatureCountByIdAndLevel(String.valueOf(id), level);
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL:
                                count = cageData.getCreatureCountByGeneIdAndLevel(cur.value, cur.cage);
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL:
                                count = cageData.getHabitatCountByIdAndState(cur.value, cur.cage);
                                updateCountableGoal(cur, count);
                                break;
                        }
                    } else if (cageData != null && cur.cage != 0 && cur.cage == cageData.index + 1) {
                        switch (goalType) {
                            case GoalData.TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE:
                                int id = cur.value;
                                int count = cageData.getCreatureCountById(String.valueOf(id));
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE:
                                id = cur.value;
                                count = cageData.getItemCount(id);
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_ITEM_Y_CAGE:
                                count = cageData.getItemCount();
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_LEVEL:
                                count = cageData.getCreatureCountByLevel(cur.value);
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_CREATURE:
                                count = cageData.getAdultOrTeenageCreatureCount();
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_GENE:
                                count = cageData.getCreatureCountByGeneId(cur.value);
                                updateCountableGoal(cur, count);
                                break;
                        }

                    } else if (cageData == null || cur.cage == 0) {
                        switch (goalType) {
                            case GoalData.TYPE_HAVE_X_ITEM_Y_TYPE:
                                if (UserDataManager.$().getUserCurCage() == null) {
                                    break;
                                }
                                // cur.value is a key into itemsTypeHashMap, and the mapped type is
                                // counted in the current cage, not in cageData.
                                int count = UserDataManager.$().getUserCurCage().getItemCountByType(cur.itemsTypeHashMap.get(cur.value));
                                updateCountableGoal(cur, count);
                                break;
                            case GoalData.TYPE_HAVE_X_FRIEND:
                                count = UserDataManager.$().userData.friendsDataList.size() - 1;//except current player(he/she)
                                updateCountableGoal(cur, count);
                                break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Marks the goals as loaded and notifies the listener, if one is set; it does not touch
     * allGoals or curGoals.
     */
    private void init() {
        isInitialized = true;
        if (this.goalLoadCompleteListener != null) {
            this.goalLoadCompleteListener.onComplete();
        }
    }

    /**
     * Merges the server's "values" with the stored goals. A known id takes the server's fields
     * into the stored copy and saves it. An unknown id is listed only if maxLevel exceeds the
     * user's level; otherwise it is saved with status 3 (e.g. at level 12 a new goal with maxLevel
     * 10 is stored but not listed).
     */
    private void init(JSONObject jObj) {
        try {
            final long[] claimedIds;
            allGoals = new ArrayList<>(100);
            JSONArray jArr = jObj.getJSONArray("values");
            int userLevel = UserDataManager.$().userData.level;
            ArrayList<GoalData> dbGoals = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllGoals();
            for (int i = 0; i < jArr.length(); i++) {
                GoalData curData = new GoalData(jArr.getJSONObject(i));
                boolean contains = false;
                if (dbGoals != null && dbGoals.size() > 0) {
                    for (int j = 0; j < dbGoals.size(); j++) {
                        GoalData curDbGoal = dbGoals.get(j);
                        if (curDbGoal.id == curData.id) {
                            curDbGoal.update(curData);
                            IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(curDbGoal);

                            // Together these add the stored goal when its status is not 3, or
                            // always right after connecting; claimed goals are then removed below.
                            if (curDbGoal.status != 3 && !PreferenceManager.$().isJustConnected()) {
                                allGoals.add(curDbGoal);
                            } else if (PreferenceManager.$().isJustConnected()) {
                                allGoals.add(curDbGoal);
                            }
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    if (curData.maxLevel > userLevel) {
                        allGoals.add(curData);
                    } else {
                        curData.status = 3;
                    }
                    // New goals are saved whether or not they were listed, so the next database
                    // load already has them.
                    IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(curData);
                }
            }

            claimedIds = UserDataManager.$().userData.claimedGoalsIds;

            // Right after connecting, the user data's claimedGoalsIds decides which goals are
            // done: those goals get status 3, are saved and are taken out of allGoals.
            if (PreferenceManager.$().isJustConnected()) {

                if (claimedIds != null && claimedIds.length != 0) {
                    // the index only advances when the current goal was not removed
                    for (int i = 0; i < allGoals.size(); ) {
                        GoalData curGoal = allGoals.get(i);
                        for (int j = 0; j < claimedIds.length; j++) {
                            // Trace for goals [A, B] and claimed [B]: A fails on the last id, so i
                            // becomes 1; B matches and is removed, the size drops to 1 and the
                            // loop ends.
                            if (curGoal.id == claimedIds[j]) {
                                curGoal.status = 3;
                                IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(curGoal);
                                allGoals.remove(curGoal);
                                break;
                            } else if (j == claimedIds.length - 1) {
                                i++;
                            }
                        }
                    }
                }
                // Cleared here, so later answers keep stored status-3 goals out of allGoals
                // through the first branch above.
                PreferenceManager.$().setJustConnected(false);
            }

            // init() has to come first, because updateCurrentGoals does nothing until
            // isInitialized is true.
            init();
            PreferenceManager.$().setGoalsForceUpdate(false);
            updateCurrentGoals(null);

        } catch (Exception e) {
            // Resets the saved version to -1, so the next construction requests the goals again
            // unless the config version is also -1.
            PreferenceManager.$().setGoalVersion(-1);
            e.printStackTrace();
            AlertDialog errorDialog = Utils.createErrorDialog(1);
            errorDialog.show(GameScreen.uiStage);
        }
    }

    /**
     * Runs at once when the instance is loaded; otherwise it sets the static flag, which the
     * constructor or onSuccess act on.
     */
    public static void completeAchievements() {
        if (instance != null && instance.isInitialized) {
            instance.completeAchieves();
        } else {
            completeAchievements = true;
        }
    }

    /**
     * Reads every stored goal, not just the active ones, and completes the achievement of each
     * goal with status 1 or 3 and a non-empty achievement id. If the database read throws, goals
     * stays null and nothing is done.
     */
    public void completeAchieves() {
        ArrayList<GoalData> goals = null;
        try {
            goals = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllGoals();
            if (goals == null) goals = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (goals != null && goals.size() > 0) {
            for (int i = 0; i < goals.size(); i++) {
                GoalData goalData = goals.get(i);

                if ((goalData.status == 3 || goalData.status == 1)
                        && goalData.achievementId != null
                        && !goalData.achievementId.equals("")
                        && IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().isEnabledAchievements()) {
                    IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().completeAchievement(goalData);
                }
            }
        }
    }

    /**
     * Removes the first goal in allGoals with that id, then deletes its row. Any exception ends
     * the method silently; when allGoals is null that happens before deleteGoal is reached.
     * curGoals keeps the goal until it is next rebuilt.
     */
    public void removeGoalFromDbById(long id) {
        try {

            for (int i = 0; i < allGoals.size(); ++i) {
                GoalData cur = allGoals.get(i);
                if (cur.id == id) {
                    allGoals.remove(cur);
                    break;
                }
            }
            IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().deleteGoal(id);
        } catch (Exception e) {

        }
    }

    /**
     * Schedules a one-shot task after 2 s (10 s for TYPE_BREED). The task shows the queue head,
     * not necessarily goal; goal and isInit only pick the delay and the dialog setup call, and are
     * passed on when it reschedules.
     */
    public void setDialogComplete(final GoalData goal, final boolean isInit) {
        float delayTime = SHOW_REWARD_DEF_DELAY_SECONDS;
        if (goal.type == GoalData.TYPE_BREED) {
            delayTime = SHOW_REWARD_BREED_DELAY_SECONDS;
        }
        final Timer timer = Timer.instance();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (completeGoals.size() > 0) {
                    GoalData showingGoal = completeGoals.get(0);
                    // goalCompleteDialog is not null here, because completeDialog creates it
                    // before any task is scheduled. While the dialog is open the task does
                    // nothing, and the dialog's remove() override schedules the next one.
                    if (showingGoal.status != 3 && !goalCompleteDialog.isOpened) {
                        shownCompleteGoal = showingGoal;
                        if (isInit) {
                            goalCompleteDialog.init(completeGoals.remove(0));
                        } else {
                            goalCompleteDialog.initView(completeGoals.remove(0));
                        }
                        GameScreen.uiStage.addActor(goalCompleteDialog);
                    } else if (!goalCompleteDialog.isOpened) {
                        // A head whose status became 3 is dropped, and the queue is checked again
                        // after another delay.
                        completeGoals.remove(0);
                        setDialogComplete(goal, isInit);
                    }

                } else {
                    isOnceInit = true;
                    // clear() cancels every task on the shared Timer.instance(), not just this
                    // one.
                    timer.clear();
                }
            }
        }, delayTime);
    }

    /**
     * Queues the goal and starts a timer task only when none is pending; otherwise the running
     * chain or the dialog's remove() will reach it. Only the first schedule ever passes isInit
     * true.
     */
    private void completeDialog(final GoalData goal) {
        completeGoals.add(goal);
        if (goalCompleteDialog == null) {
            initCompleteDialog(goal);
        }

        if (goalCompleteDialogFlag && isOnceInit) {
            isOnceInit = false;
            goalCompleteDialogFlag = false;

            setDialogComplete(goal, true);
        } else if (isOnceInit) {
            isOnceInit = false;
            setDialogComplete(goal, false);
        }
    }

    /**
     * The dialog is created once, capturing the first completed goal. Every schedule triggered by
     * closing it uses that goal's type for the delay; for example, if the first goal was
     * TYPE_BREED, each later close waits 10 s.
     */
    private void initCompleteDialog(final GoalData goal) {
        goalCompleteDialog = new GoalCompleteDialog() {
            @Override
            public boolean remove() {
                setDialogComplete(goal, false);
                return super.remove();
            }
        };
    }

    /**
     * Completes only when the user's level equals cur.value exactly: going from level 4 straight
     * to 6 never completes a goal with value 5. Goals with status 1 or 3 are left alone.
     */
    private void handleLevelUp(GoalData cur) {
        if (cur.status != 3 && cur.status != 1) {
            int userLevel = UserDataManager.$().userData.level;
            if (userLevel == cur.value) {
                cur.status = 1;

                completeDialog(cur);
                IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(cur);

                IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Goal",
                        cur.title, String.valueOf(cur.id), 1L);
                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventGoalComplete(
                        cur.id, cur.title, cur.reward.coin, cur.reward.feather, cur.reward.food, cur.reward.exp);
            }
        }
    }

    /**
     * Runs at once on the caller's thread; the pool only reuses the runnable objects. coin and
     * someValue mean what GoalHandleRunnable reads for each type, and the runnable frees itself
     * when run ends.
     */
    public void handleGoal(int goalType, int coin, int someValue) {
        if (isInitialized && !isDisabled) {
            GoalHandleRunnable goalHandleRunnable = null;
            synchronized (lockObject) {
                goalHandleRunnable = goalHandleRunnablePool.obtain();
            }
            if (goalHandleRunnable != null) {
                goalHandleRunnable.coin = coin;
                goalHandleRunnable.goalType = goalType;
                goalHandleRunnable.someValue = someValue;
                goalHandleRunnable.run();
            }
        }
    }

    /**
     * Same as handleGoal(type, 0, 0), for events with no coin amount or item value.
     */
    public void handleGoal(int type) {
        handleGoal(type, 0, 0);
    }

    /**
     * Same as handleGoal(type, coin, 0), for coin events with no item value.
     */
    public void handleGoal(int type, int coin) {
        handleGoal(type, coin, 0);
    }

    /**
     * The version is saved before parsing, so a later start reads from the database unless
     * init(JSONObject) fails and resets it to -1. Achievements are completed last, after the
     * merged goals have been saved.
     */
    @Override
    public void onSuccess(JSONObject response) throws JSONException {
        PreferenceManager.$().setGoalVersion(UserDataManager.$().userData.configData.goalVersion);
        init(response);
        // The bar is rebuilt on the render thread, where scene2d lays out its labels.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
                GameStage.roInstance.menuControlsGroup.setDefaultControls();
            }
        });
        if (completeAchievements) {
            completeAchieves();
        }
    }

    @Override
    public void onError(String error, Exception e) {

    }

    /**
     * Does nothing and returns false when the count is unchanged or the status is 1 or 3.
     * Otherwise it stores the count and returns true. For example, with count 10, curCount 8 and
     * newCount 12: an incremental goal's achievement is incremented, the count is clamped to 10,
     * the status becomes 1, and the goal is queued and saved.
     */
    private boolean updateCountableGoal(GoalData goalData, int newCount) {
        boolean result, isUpdated = false;
        if (newCount != goalData.curCount && goalData.status != 3 &&
                goalData.status != 1) {
            goalData.curCount = newCount;
            isUpdated = true;

            // incrementAchievement runs before the clamp below, so it sees the unclamped count;
            // unlike updateCurrentGoals, this call does not check isEnabledAchievements.
            if (incrementalGoalTypes.contains(goalData.type) && goalData.achievementId != null
                    && !goalData.achievementId.equals("")) {
                IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().incrementAchievement(goalData);
            }

            if (goalData.curCount > goalData.count) {
                goalData.curCount = goalData.count;
            }
            // Reaching count marks the goal done; status 1 then blocks any further updates through
            // the guard above.
            if (goalData.curCount >= goalData.count) {
                goalData.status = 1;

                IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Goal",
                        goalData.title, String.valueOf(goalData.id), 1L);
                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventGoalComplete(
                        goalData.id, goalData.title, goalData.reward.coin, goalData.reward.feather, goalData.reward.food, goalData.reward.exp);

                completeDialog(goalData);
                // Incremental types are left to their increments, so only the other types are
                // completed here.
                if (goalData.achievementId != null && !goalData.achievementId.equals("") &&
                        IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().isEnabledAchievements()
                        && !incrementalGoalTypes.contains(goalData.type)) {
                    IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().completeAchievement(goalData);
                }
            }
            // Saved on every change of count, not only on completion.
            IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(goalData);
            result = true;
        } else {
            result = isUpdated;
        }
        return result;
    }

    /**
     * Like handleGoal but with up to three per-type values, as read by GoalUpdateRunnable; it also
     * runs at once on the calling thread.
     */
    public void updateGoal(int type, int value1, int value2, int value3, Object object) {
        if (!isDisabled && isInitialized) {
            GoalUpdateRunnable runnable = null;
            synchronized (lockObject) {
                runnable = goalUpdateRunnablePool.obtain();
            }
            if (runnable != null) {
                runnable.goalType = type;
                runnable.value1 = value1;
                runnable.value2 = value2;
                runnable.value3 = value3;
                runnable.run();
            }
        }
    }

    /**
     * The listed types show an embedded image chosen by type. Any other type downloads its icon
     * once; isIconNowLoading stops repeat downloads, and the returned icon is null until the
     * download has set it.
     */
    public Image getGoalIcon(final GoalData goalData) {
        Image result = null;

        // these types use an embedded image; all others are downloaded
        if (goalData.type != GoalData.TYPE_HAVE_X_ITEM_Y_TYPE &&
                goalData.type != GoalData.TYPE_BECOME_LEVEL_X &&
                goalData.type != GoalData.TYPE_HAVE_X_ITEM_Y_CAGE &&
                goalData.type != GoalData.TYPE_GET_X_ITEM_Y_TYPE &&
                goalData.type != GoalData.TYPE_COIN_SPENDER &&
                goalData.type != GoalData.TYPE_BREED &&
                goalData.type != GoalData.TYPE_HAVE_X_FRIEND &&
                goalData.type != GoalData.TYPE_CHANGE_NAME &&
                goalData.type != GoalData.TYPE_HAVE_X_CREATURE_Y_LEVEL &&
                goalData.type != GoalData.TYPE_BREED_X_CREATURE_WITH_Y_CREATURE &&
                goalData.type != GoalData.TYPE_HELP_X_FRIEND &&
                goalData.type != GoalData.TYPE_HAVE_X_CREATURE &&
                goalData.type != GoalData.TYPE_WIN_X_RACES &&
                goalData.type != GoalData.TYPE_JOIN_CHAT_ROOM &&
                goalData.type != GoalData.TYPE_WIN_X_RACES_WITH_Y_CREATURE &&
                goalData.type != GoalData.TYPE_COLLECT_X_COIN_FROM_Y_HABITAT &&
                goalData.type != GoalData.TYPE_HAVE_X_CREATURE_Y_GENE &&
                goalData.type != GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL &&
                goalData.type != GoalData.TYPE_BREED_Y_LEVEL_CREATURES &&
                goalData.type != GoalData.TYPE_FEED_CREATURE_X_TIMES &&
                goalData.type != GoalData.TYPE_FEED_Y_HABITAT_CREATURE_X_TIMES) {

            if (!goalData.isIconNowLoading && goalData.getIcon() == null) {
                goalData.isIconNowLoading = true;

                // The download task is started from the render thread; its result is applied back
                // on that thread in onPostExecute.
                Gdx.app.postRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                new GoalImageAsyncDownloader().execute(goalData);
                            }
                        }
                );
            }

            result = goalData.getIcon();

        } else {
            result = getTypeBitmap(goalData.type);
        }
        return result;
    }

    /**
     * Returns null when file is null, which happens when the download produced no file.
     */
    public Image getGoalImage(File file) {
        Image image = null;
        if (file != null) {
            image = new Image(AssetsManager.$().getDownloadedGoalImageTexture(file.getPath()));
        }
        return image;
    }

    /**
     * Clears only the stored rows and the saved version; allGoals and curGoals in memory are
     * unchanged until the next load.
     */
    public void clearCache() {
        if (!isDisabled && isInitialized) {
            IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().clearGoals();
            PreferenceManager.$().setGoalVersion(-1);
        }
    }

    /**
     * Reloads the active goals from the database, rebuilds curGoals and refreshes an existing
     * dialog. It never sets isInitialized to true, so before loading the rebuild does nothing.
     */
    public void updateActiveGoalsList() {
        if (isDisabled) {
            this.isInitialized = false;
        } else {
            try {
                this.allGoals = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getAllActiveGoals();
                updateCurrentGoals();

                if (this.goalsDialog != null) {
                    this.goalsDialog.updateView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from init() once the goals are loaded.
     */
    public interface GoalLoadCompleteListener {
        void onComplete();
    }

    /**
     * One task per goal icon; the goal is held in a field between the background step and the
     * render-thread step.
     */
    class GoalImageAsyncDownloader extends AsyncTask<GoalData, File> {

        GoalData goalData;

        @Override
        protected File doInBackground(GoalData... params) {
            goalData = params[0];
            // Gives null until ShopDataManager is initialized. The null then becomes a null icon
            // with the loading flag cleared, so a later getGoalIcon call tries again.
            return !ShopDataManager.isInitialized ? null : goalData.downloadGoalIcon();
        }


        @Override
        protected void onPostExecute(File result) {

            final File finalFile = result;
            if (goalData != null) {

                Gdx.app.postRunnable(
                        new Runnable() {
                            @Override
                            public void run() {

                                // The image, and the dialogs that show it, are updated on the
                                // render thread, where scene2d actors may be changed.
                                final Image image = getGoalImage(finalFile);
                                goalData.setIcon(image);
                                goalData.isIconNowLoading = false;

                                if (goalsDialog != null) {
                                    goalsDialog.updateView();
                                }

                                // The field is cleared before the comparison, so the local copy is
                                // what is checked against shownCompleteGoal to update an open
                                // completion dialog.
                                GoalData loadedGoal = goalData;
                                goalData = null;
                                if (goalCompleteDialog != null && loadedGoal == shownCompleteGoal) {

                                    goalCompleteDialog.initGoalImage(image);
                                }
                            }
                        }
                );

            }

        }
    }

    /**
     * Applies one event to every current goal of the matching type; what value1 to value3 mean
     * depends on the type, as each case shows. Progress is shown once a goal changes.
     */
    private class GoalUpdateRunnable implements Runnable {
        public int goalType;
        int value1, value2, value3;

        @Override
        public void run() {
            boolean isupdate = false;
            for (int i = 0; i < curGoals.size(); i++) {
                GoalData cur = curGoals.get(i);

                if (goalType == cur.type) {

                    switch (goalType) {
                        case GoalData.TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE:
                        case GoalData.TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE:
                        case GoalData.TYPE_HAVE_X_ITEM_Y_TYPE:
                            if (cur.cage == value1 && cur.value == value2) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL:
                            // value1 is the level just reached, so reaching level 4 counts toward
                            // a goal that needs level 3 (cage 3).
                            if (cur.cage <= value1 && cur.value == value2) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_BECOME_LEVEL_X:
                            handleLevelUp(cur);
                            break;
                        case GoalData.TYPE_HARVEST_X_TIMES_Y_CONTRACT:
                            if (cur.value == value1) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_ITEM_Y_CAGE:
                            if (cur.cage == value2) {
                                // value1 is an absolute item count and replaces the stored count
                                // rather than adding to it.
                                isupdate = updateCountableGoal(cur, value1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_FRIEND:
                            isupdate = updateCountableGoal(cur, value1);
                            break;
                        case GoalData.TYPE_CLEAR_X_TYPE_Y_MAP_ITEM:
                            if (cur.value == value1) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_HABITAT_OF_Y_TYPE_Z_LEVEL:
                            if (value2 == cur.value && value3 == cur.cage) {
                                // Adds value1 habitats at once, but only for the habitat type
                                // cur.value at the state cur.cage.
                                isupdate = updateCountableGoal(cur, cur.curCount + value1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_CREATURE_Y_LEVEL:
                            if (cur.value == value1) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_BREED_X_CREATURE_WITH_Y_CREATURE:
                            // The pair matches in either order: creatures 3 and 8 count for a goal
                            // with value 8 and cage 3.
                            if (cur.value == value1 && cur.cage == value2 || cur.value == value2 && cur.cage == value1) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HELP_X_FRIEND:
                            isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            break;
                        case GoalData.TYPE_HAVE_X_CREATURE:
                            isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            break;
                        case GoalData.TYPE_WIN_X_RACES:
                            isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            break;
                        case GoalData.TYPE_WIN_X_RACES_WITH_Y_CREATURE:
                            if (value1 == cur.value) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_CREATURE_Y_GENE:
                            if (value1 == cur.value) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_HAVE_X_CREATURE_Y_GENE_Z_LEVEL:
                            if (value1 == cur.value && value2 == cur.cage) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                        case GoalData.TYPE_BREED_Y_LEVEL_CREATURES:
                            // Both parents must be at or above cur.value: with value 5, levels 5
                            // and 7 count, levels 4 and 9 do not.
                            if (value1 >= cur.value && value2 >= cur.value) {
                                isupdate = updateCountableGoal(cur, cur.curCount + 1);
                            }
                            break;
                    }
                    if (isupdate) {
                        GameStage.roInstance.showGoalProgress();
                    }
                }
            }
            synchronized (lockObject) {
                // The runnable goes back to the pool and must not be used after this call.
                goalUpdateRunnablePool.free(this);
            }
        }
    }

    /**
     * Handles simple events for goals that are global (cage 0) or tied to the current cage. coin
     * carries an amount and someValue the item or habitat id to match.
     */
    private class GoalHandleRunnable implements Runnable {
        public int goalType;
        public int coin;
        public int someValue;

        @Override
        public void run() {
            boolean isUpdated = false;
            for (int i = 0; i < curGoals.size(); ++i) {
                GoalData cur = curGoals.get(i);

                // && binds tighter than ||, so this reads as (goal cage set, current cage known
                // and equal to index + 1) or goal cage 0.
                if (cur.cage != 0 && UserDataManager.$().getUserCurCage() != null && cur.cage == UserDataManager.$().getUserCurCage().index + 1 || cur.cage == 0) {
                    if (goalType == cur.type) {
                        switch (goalType) {
                            case GoalData.TYPE_HAVE_X_BIRD_Y_ID_Z_CAGE:
                            case GoalData.TYPE_HAVE_X_ITEM_Y_ID_Z_CAGE:
                            case GoalData.TYPE_GET_X_OF_Y_ITEM:
                            case GoalData.TYPE_HAVE_X_ITEM_Y_TYPE:
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_ID_Z_LEVEL:
                            case GoalData.TYPE_GET_X_ITEM_Y_TYPE:
                            case GoalData.TYPE_HATCH_CREATURE_OF_Y_TYPE:
                            case GoalData.TYPE_HAVE_X_CREATURE_Y_GENE:
                                if (cur.value == someValue) {
                                    isUpdated = updateCountableGoal(cur, cur.curCount + 1);
                                }
                                break;
                            case GoalData.TYPE_BECOME_LEVEL_X:
                                handleLevelUp(cur);
                                break;
                            case GoalData.TYPE_HAVE_X_ITEM_Y_CAGE:
                            case GoalData.TYPE_BREED:
                            case GoalData.TYPE_HAVE_X_FRIEND:
                            case GoalData.TYPE_CHANGE_NAME:
                            case GoalData.TYPE_JOIN_CHAT_ROOM:
                                isUpdated = updateCountableGoal(cur, cur.curCount + 1);
                                break;
                            case GoalData.TYPE_COIN_SPENDER:
                                // Math.abs makes a spend of -150 and one of 150 both add 150
                                // toward the goal.
                                isUpdated = updateCountableGoal(cur, cur.curCount + Math.abs(coin));
                                break;
                            case GoalData.TYPE_COLLECT_X_COIN_FROM_Y_HABITAT:
                                if (cur.value == someValue) {
                                    isUpdated = updateCountableGoal(cur, cur.curCount + Math.abs(coin));
                                }
                                break;
                            case GoalData.TYPE_FEED_CREATURE_X_TIMES:
                                isUpdated = updateCountableGoal(cur, cur.curCount + 1);
                                break;
                            case GoalData.TYPE_FEED_Y_HABITAT_CREATURE_X_TIMES:
                                if (cur.value == someValue) {
                                    isUpdated = updateCountableGoal(cur, cur.curCount + 1);
                                }
                                break;
                        }
                    }
                }
            }
            // The stage may not exist yet when events arrive, so the progress display is skipped
            // in that case.
            if (isUpdated && GameStage.roInstance != null) {
                GameStage.roInstance.showGoalProgress();
            }
            synchronized (lockObject) {
                goalHandleRunnablePool.free(this);
            }
        }
    }


    /**
     * free() keeps at most 2 idle runnables, and obtain() builds a new one whenever none is idle.
     */
    private Pool<GoalHandleRunnable> goalHandleRunnablePool = new Pool<GoalHandleRunnable>(2, 2) {
        @Override
        protected GoalHandleRunnable newObject() {
            return new GoalHandleRunnable();
        }
    };


    /**
     * Keeps up to 15 idle update runnables; beyond that, freed ones are simply not retained.
     */
    private Pool<GoalUpdateRunnable> goalUpdateRunnablePool = new Pool<GoalUpdateRunnable>(15, 15) {
        @Override
        protected GoalUpdateRunnable newObject() {
            return new GoalUpdateRunnable();
        }
    };
}
