package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.MapItemData;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.database.DatabaseAdapter;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;
import com.calnoria.olympusgame.util.VideoAdCompletedAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map obstacles (rocks, trees and old temples) of the user's worlds. They live in the local
 * map_items table, keyed by their id; a row holds the kind (item_id), the position, the remove
 * date, the speed-up flag and the boosted seconds. The kinds themselves are fixed here: one per
 * world and MapItemData type, with item_id = world index * 10 + type.
 * <p>
 * Clearing an obstacle costs its remove price in coins and starts its clear time from the remove
 * date; once the time (less boosted seconds) has passed, or after a speed-up, the exp bubble
 * claims its exp and removes it. Every change marks the world's cage in the preferences, and the
 * cage's whole list is sent with sync_map_items when the player leaves that cage.
 */
public class MapItemDataManager {
    private static MapItemDataManager instance;

    /**
     * Remove dates are written in the form Utils.getDateDifferenceBySeconds reads.
     */
    private static final String REMOVE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Per MapItemData type: region name in the map item atlas, width and height in tiles, remove
     * price in coins, exp for clearing and clear time in seconds.
     */
    private static final Object[][] MAP_ITEM_TYPES = {
            {MapItemData.TYPE_HUGE_ROCK, "huge_rock", 4, 4, 300, 30, 3600},
            {MapItemData.TYPE_BIG_ROCK, "big_rock", 3, 3, 200, 20, 30 * 60},
            {MapItemData.TYPE_MEDIUM_ROCK, "medium_rock", 2, 2, 100, 10, 10 * 60},
            {MapItemData.TYPE_SMALL_ROCK, "small_rock", 1, 1, 50, 5, 2 * 60},
            {MapItemData.TYPE_HUGE_TREE, "huge_tree", 4, 4, 250, 25, 45 * 60},
            {MapItemData.TYPE_BIG_TREE, "big_tree", 3, 3, 150, 15, 20 * 60},
            {MapItemData.TYPE_MEDIUM_TREE, "medium_tree", 2, 2, 80, 8, 5 * 60},
            {MapItemData.TYPE_SMALL_TREE, "small_tree", 1, 1, 30, 3, 60},
            {MapItemData.TYPE_MEDIUM_TEMPLE, "medium_temple", 3, 3, 800, 80, 4 * 3600},
            {MapItemData.TYPE_SMALL_TEPMLE, "small_temple", 2, 2, 500, 50, 2 * 3600},
    };

    /**
     * The obstacles a world starts with: type, x, y and flip ("1" is drawn as is, "0" mirrored,
     * see MapItemData.parsePositionData). Placements that overlap an item of the cage are left out.
     */
    private static final int[][] DEFAULT_LAYOUT = {
            {MapItemData.TYPE_HUGE_ROCK, 30, 30, 1},
            {MapItemData.TYPE_HUGE_TREE, 64, 32, 1},
            {MapItemData.TYPE_BIG_ROCK, 36, 62, 0},
            {MapItemData.TYPE_BIG_TREE, 60, 64, 1},
            {MapItemData.TYPE_MEDIUM_TEMPLE, 46, 28, 1},
            {MapItemData.TYPE_SMALL_TEPMLE, 28, 46, 0},
            {MapItemData.TYPE_MEDIUM_ROCK, 68, 48, 1},
            {MapItemData.TYPE_MEDIUM_TREE, 48, 68, 0},
            {MapItemData.TYPE_SMALL_ROCK, 40, 40, 1},
            {MapItemData.TYPE_SMALL_TREE, 58, 42, 0},
            {MapItemData.TYPE_SMALL_TREE, 42, 57, 1},
            {MapItemData.TYPE_SMALL_ROCK, 57, 56, 0},
            {MapItemData.TYPE_HUGE_ROCK, 66, 66, 0},
    };

    /**
     * Kind properties by item_id, in the form MapItemData.setMapItemProperties reads.
     */
    private final HashMap<Integer, JSONObject> mapItemKinds = new HashMap<>();

    /**
     * The map items of the friend's cage being visited, as the backend sent them.
     */
    public ArrayList<MapItemData> mMapItemsBackend = new ArrayList<>();

    /**
     * The world init() builds the starting obstacles for; null means the current cage's world.
     */
    private String mapItemWorldType;

    /**
     * How often each user cage's map items have changed, to tell whether a sent list is still current.
     */
    private final HashMap<String, Integer> syncChangeCounts = new HashMap<>();

    private MapItemDataManager() {
        String[] worldTypes = new String[4];
        worldTypes[CageData.EARTH_INDEX] = CageData.WORLD_TYPE_EARTH;
        worldTypes[CageData.HADES_INDEX] = CageData.WORLD_TYPE_HADES;
        worldTypes[CageData.WATER_INDEX] = CageData.WORLD_TYPE_WATER;
        worldTypes[CageData.OLYMPUS_INDEX] = CageData.WORLD_TYPE_OLYMP;

        for (int worldIndex = 0; worldIndex < worldTypes.length; worldIndex++) {
            for (Object[] typeRow : MAP_ITEM_TYPES) {
                int type = (Integer) typeRow[0];
                int width = (Integer) typeRow[2];
                int height = (Integer) typeRow[3];
                try {
                    JSONObject kind = new JSONObject();
                    kind.put("pack_name", typeRow[1]);
                    kind.put("width_in_tiles", width);
                    kind.put("height_in_tiles", height);
                    kind.put("price", typeRow[4]);
                    kind.put("exp", typeRow[5]);
                    // The depth point sits where GameStage.sortByDepth puts it for items without one:
                    // half the footprint's screen height (tiles are 32 by 18).
                    kind.put("point1X", width * 16);
                    kind.put("point1Y", width * 9);
                    kind.put("claim_time_in_seconds", typeRow[6]);
                    kind.put("type", type);
                    kind.put("world_type", worldTypes[worldIndex]);
                    mapItemKinds.put(getItemId(worldIndex, type), kind);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static MapItemDataManager $() {
        if (instance == null)
            instance = new MapItemDataManager();
        return instance;
    }

    private static int getItemId(int worldIndex, int type) {
        return worldIndex * 10 + type;
    }

    private DatabaseAdapter getDatabase() {
        return IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance();
    }

    public void setMapItemWorldType(String worldType) {
        this.mapItemWorldType = worldType;
    }

    /**
     * Gives the world set with setMapItemWorldType its starting obstacles: its rows in the local
     * table are replaced by the default layout, with ids after the highest one stored, and its cage
     * is marked for sync so the backend gets them too.
     */
    public void init() {
        String worldType = mapItemWorldType;
        CageData cageData = null;
        if (worldType == null) {
            cageData = UserDataManager.$().getUserCurCage();
            worldType = cageData != null ? cageData.worldType : CageData.WORLD_TYPE_EARTH;
        } else {
            cageData = UserDataManager.$().userData.getCageDataByWorldType(worldType);
        }

        int worldIndex = getWorldIndex(worldType);
        if (worldIndex < 0) {
            return;
        }

        DatabaseAdapter database = getDatabase();
        int nextId = 1;
        for (MapItemData stored : database.getMapItems()) {
            JSONObject kind = mapItemKinds.get(stored.itemId);
            if (kind != null && worldType.equals(kind.optString("world_type"))) {
                database.removeMapItem(stored);
            } else {
                nextId = Math.max(nextId, stored.id + 1);
            }
        }

        ArrayList<int[]> occupied = new ArrayList<>();
        if (cageData != null) {
            for (ItemData itemData : cageData.itemDataList) {
                occupied.add(new int[]{itemData.x, itemData.y, itemData.cellNumberX, itemData.cellNumberY});
            }
        }

        for (int[] placement : DEFAULT_LAYOUT) {
            int itemId = getItemId(worldIndex, placement[0]);
            JSONObject kind = mapItemKinds.get(itemId);
            int width = kind.optInt("width_in_tiles");
            int height = kind.optInt("height_in_tiles");
            if (overlaps(occupied, placement[1], placement[2], width, height)) {
                continue;
            }
            occupied.add(new int[]{placement[1], placement[2], width, height});

            try {
                JSONObject item = new JSONObject();
                item.put("id", nextId++);
                item.put("item_id", itemId);
                item.put("position", "f:" + placement[3] + ",x:" + placement[1] + ",y:" + placement[2]);
                item.put("speed_up", 0);
                item.put("boosted_time", 0);
                item.put("remove_date", "");
                database.createOrUpdateMapItem(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (cageData != null) {
            markForSync(cageData.userCageId);
        }
    }

    private static boolean overlaps(ArrayList<int[]> areas, int x, int y, int width, int height) {
        for (int[] area : areas) {
            if (x < area[0] + area[2] && area[0] < x + width && y < area[1] + area[3] && area[1] < y + height) {
                return true;
            }
        }
        return false;
    }

    private static int getWorldIndex(String worldType) {
        if (CageData.WORLD_TYPE_EARTH.equals(worldType)) return CageData.EARTH_INDEX;
        if (CageData.WORLD_TYPE_HADES.equals(worldType)) return CageData.HADES_INDEX;
        if (CageData.WORLD_TYPE_WATER.equals(worldType)) return CageData.WATER_INDEX;
        if (CageData.WORLD_TYPE_OLYMP.equals(worldType)) return CageData.OLYMPUS_INDEX;
        return -1;
    }

    /**
     * Replaces the local table with the backend's map items of all the user's cages (restoring a
     * player). Each entry of data holds one cage's "map_items"; an entry with status "nodata" has
     * none. The items carry the keys the table's columns are filled from (id, item_id, position,
     * remove_date, speed_up, boosted_time).
     */
    public void initMapItemsFromResponse(JSONArray data) throws JSONException {
        DatabaseAdapter database = getDatabase();
        database.deleteAllMapItems();
        for (int i = 0; i < data.length(); i++) {
            JSONObject cageMapItems = data.getJSONObject(i);
            if (cageMapItems.optString("status").equals("nodata")) {
                continue;
            }
            JSONArray mapItems = cageMapItems.optJSONArray("map_items");
            if (mapItems == null) {
                continue;
            }
            for (int j = 0; j < mapItems.length(); j++) {
                database.createOrUpdateMapItem(mapItems.getJSONObject(j));
            }
        }
        // What came from the backend is what it has, so nothing is waiting to be sent.
        PreferenceManager.$().setSyncMapItemsUserCageIds("");
    }

    /**
     * Builds mMapItemsBackend, the visited friend's obstacles, from the backend's map item list.
     * Items of a kind not known here are left out.
     */
    public void initMapItemsFromBackendData(JSONArray mapItems) throws JSONException {
        ArrayList<MapItemData> result = new ArrayList<>();
        for (int i = 0; i < mapItems.length(); i++) {
            MapItemData mapItemData = new MapItemData(mapItems.getJSONObject(i));
            if (setKindProperties(mapItemData)) {
                result.add(mapItemData);
            }
        }
        mMapItemsBackend = result;
    }

    /**
     * The user's stored obstacles of the given world, completed with their kind's properties.
     */
    public ArrayList<MapItemData> getMapItems(String worldType) {
        ArrayList<MapItemData> result = new ArrayList<>();
        for (MapItemData mapItemData : getDatabase().getMapItems()) {
            if (setKindProperties(mapItemData) && worldType.equals(mapItemData.worldType)) {
                result.add(mapItemData);
            }
        }
        return result;
    }

    private boolean setKindProperties(MapItemData mapItemData) {
        JSONObject kind = mapItemKinds.get(mapItemData.itemId);
        if (kind == null) {
            return false;
        }
        mapItemData.setMapItemProperties(kind);
        return true;
    }

    /**
     * The "clear" control: after the player confirms paying the remove price, the clear time
     * starts now. The item shows its progress bar and its controls switch to speed-up.
     */
    public void setMapItemRemoveDate(final ItemActor mapItemActor) {
        final MapItemData mapItemData = (MapItemData) mapItemActor.itemData;
        if (!mapItemData.removeDate.equals("")) {
            return;
        }

        AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_COIN, mapItemData.removePrice, true,
                new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                    @Override
                    public void hasSufficientFunds() {
                        ActionManager.$().doAction(ActionManager.ACTION_REMOVE_MAP_ITEM, mapItemData, false);

                        SimpleDateFormat format = new SimpleDateFormat(REMOVE_DATE_FORMAT, Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        mapItemData.removeDate = format.format(new Date());
                        mapItemData.claimTimeDifInSeconds = 0;
                        mapItemData.boostedTimeInSeconds = 0;
                        mapItemData.speedUp = 0;

                        getDatabase().updateMapItemRemoveDate(mapItemData, mapItemData.removeDate);
                        markCurrentCageForSync();

                        mapItemActor.showProgressBar();
                        mapItemActor.progressBar.setProgress(0, 0, mapItemData.claimTimeInSeconds);
                        mapItemActor.refreshMenu();
                    }

                    @Override
                    public void hasNoSufficientFunds() {
                    }

                    @Override
                    public void confirmDialogCancel() {
                    }
                });
    }

    /**
     * The "speed-up" control of an item being cleared: diamonds finish the clear time at once, a
     * video takes off the seconds its reward gives.
     */
    public void setMapItemSpeedUp(final MapItemData mapItemData) {
        if (mapItemData.removeDate.equals("")) {
            return;
        }
        mapItemData.claimTimeDifInSeconds = Utils.getDateDifferenceBySeconds(mapItemData.removeDate);
        if (mapItemData.isReadyForExpClaim()) {
            return;
        }
        final int secondsLeft = mapItemData.claimTimeInSeconds - mapItemData.claimTimeDifInSeconds - mapItemData.boostedTimeInSeconds;

        Utils.showSpeedUpDialog(secondsLeft, new Utils.SpeedUpActions() {
            @Override
            public void onUseDiamondsClick(final int featherToSpend) {
                LoadingManager.getInstance().hideLoading();
                AvailableFundsSpendingManager.checkForFundAvailability(AvailableFundsSpendingManager.FUND_TYPE_FEATHER, featherToSpend,
                        new AvailableFundsSpendingManager.AvailableFundsCheckListner() {
                            @Override
                            public void hasSufficientFunds() {
                                ActionManager.$().doAction(ActionManager.ACTION_SPEED_UP_BY_FEATHER, featherToSpend, false);
                                mapItemData.speedUp = 1;
                                getDatabase().updateMapItemSpeedUp(mapItemData);
                                markCurrentCageForSync();

                                ItemActor mapItemActor = GameStage.roInstance != null ? GameStage.roInstance.getMapItemById(mapItemData) : null;
                                if (mapItemActor != null) {
                                    mapItemActor.removeProgresBar();
                                    showExpActor(mapItemActor);
                                    mapItemActor.refreshMenu();
                                }
                            }

                            @Override
                            public void hasNoSufficientFunds() {
                            }

                            @Override
                            public void confirmDialogCancel() {
                            }
                        });
            }

            @Override
            public void onWatchVideoClick() {
                LoadingManager.getInstance().hideLoading();
                if (!IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds()) {
                    Toast.showToastUsingKey("no_ads_available");
                    return;
                }
                IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().show(new VideoAdCompletedAction() {
                    @Override
                    public void rewardAction(VideoAdData adData) {
                        int timeToDecrease = adData.rewardCalcStrategy.calculateReward(adData, secondsLeft);
                        if (timeToDecrease > 0) {
                            // The item's progress bar notices the boost on its next refresh.
                            mapItemData.boostedTimeInSeconds += timeToDecrease;
                            getDatabase().updateMapItemBoostedTime(mapItemData, mapItemData.boostedTimeInSeconds);
                            markCurrentCageForSync();
                            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventVideoAdComplete(
                                    adData.adID, "Map Item Boost", adData.adName, "video", adData.rewardType, adData.rewardValue);
                        }
                    }

                    @Override
                    public void canceledAction(String message) {
                        Toast.showToastUsingKey(message, 4f);
                    }
                });
            }
        });
    }

    /**
     * Shows the exp bubble over a cleared item; tapping it claims the exp and removes the item.
     */
    public void showExpActor(final ItemActor mapItemActor) {
        if (mapItemActor.isExpReady) {
            return;
        }
        mapItemActor.showExpBubble(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!GameStage.roInstance.gridContainer.isMoving()) {
                    event.setBubbles(false);
                    claimMapItem(mapItemActor);
                }
            }
        });
    }

    /**
     * Gives the item's exp, counts it for the clear goals and takes it off the map and out of the
     * table.
     */
    private void claimMapItem(ItemActor mapItemActor) {
        MapItemData mapItemData = (MapItemData) mapItemActor.itemData;
        GameStage stage = GameStage.roInstance;
        mapItemActor.removeExpBubble();

        Vector2 vector = new Vector2(0, 0);
        Actor animatedActor = mapItemActor.getItemAnimatedActor();
        stage.localToStageCoordinates(animatedActor, vector);
        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, mapItemData.removeExp, true,
                vector.x, vector.y + animatedActor.getHeight() * stage.gridContainer.getScaleY(), true);
        GoalManager.$().updateGoal(GoalData.TYPE_CLEAR_X_TYPE_Y_MAP_ITEM, mapItemData.type, 0, 0, null);

        getDatabase().removeMapItem(mapItemData);
        markCurrentCageForSync();

        if (mapItemActor.equals(stage.menuControlsGroup.getActiveItemActor())) {
            stage.menuControlsGroup.setDefaultControls();
        }
        stage.gridContainer.removeBuilding(mapItemActor);
        stage.removeMapItem(mapItemActor);
    }

    /**
     * The user cages whose map items changed since they were last sent.
     */
    public synchronized ArrayList<String> getPrefUserCageIdsAsArrayList() {
        ArrayList<String> userCageIds = new ArrayList<>();
        String stored = PreferenceManager.$().getSyncMapItemsUserCageIds();
        if (!stored.equals("")) {
            for (String userCageId : stored.split(",")) {
                userCageIds.add(userCageId);
            }
        }
        return userCageIds;
    }

    private synchronized void storePrefUserCageIds(ArrayList<String> userCageIds) {
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < userCageIds.size(); i++) {
            if (i > 0) {
                stored.append(",");
            }
            stored.append(userCageIds.get(i));
        }
        PreferenceManager.$().setSyncMapItemsUserCageIds(stored.toString());
    }

    private synchronized void markForSync(String userCageId) {
        syncChangeCounts.put(userCageId, getChangeCount(userCageId) + 1);
        ArrayList<String> userCageIds = getPrefUserCageIdsAsArrayList();
        if (!userCageIds.contains(userCageId)) {
            userCageIds.add(userCageId);
            storePrefUserCageIds(userCageIds);
        }
    }

    private synchronized int getChangeCount(String userCageId) {
        Integer count = syncChangeCounts.get(userCageId);
        return count == null ? 0 : count;
    }

    private void markCurrentCageForSync() {
        CageData cageData = UserDataManager.$().getUserCurCage();
        if (cageData != null) {
            markForSync(cageData.userCageId);
        }
    }

    /**
     * Sends the whole obstacle list of the cage's world with sync_map_items, so the backend keeps
     * exactly the items the player still has. The cage stays marked until the backend has taken
     * them.
     */
    public void sendMapItems(final String userCageId, String worldType) {
        final int sentChangeCount = getChangeCount(userCageId);
        JSONArray items = new JSONArray();
        try {
            for (MapItemData mapItemData : getMapItems(worldType)) {
                JSONObject item = new JSONObject();
                item.put("id", mapItemData.id);
                item.put("item_id", mapItemData.itemId);
                item.put("position", mapItemData.position);
                item.put("remove_date", mapItemData.removeDate == null ? "" : mapItemData.removeDate);
                item.put("speed_up", mapItemData.speedUp);
                item.put("boosted_time", mapItemData.boostedTimeInSeconds);
                items.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        API.syncMapItems(userCageId, items, new API.RequestObserver() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (!API.RESPONSE_NOK.equals(response.optString("status"))) {
                    synchronized (MapItemDataManager.this) {
                        if (getChangeCount(userCageId) == sentChangeCount) {
                            ArrayList<String> userCageIds = getPrefUserCageIdsAsArrayList();
                            userCageIds.remove(userCageId);
                            storePrefUserCageIds(userCageIds);
                        }
                    }
                }
            }

            @Override
            public void onError(String response, Exception e) {
            }
        });
    }
}
