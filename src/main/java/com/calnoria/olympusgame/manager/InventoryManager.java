package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inventory of the user's current cage: creatures taken out of their habitats, hatched eggs
 * and creatures won as rewards wait here until they are moved into a habitat. The lists are the
 * cage's own inventory lists, so every change here is a change of the cage data.
 */
public class InventoryManager {
    private static InventoryManager instance;

    /**
     * Value of set_inventory_flag's "type" for creatures.
     */
    private static final String INVENTORY_TYPE_CREATURE = "parrot";
    private static final int IN_INVENTORY = 1;
    private static final int OUT_OF_INVENTORY = 0;

    /**
     * Stage sent with a creature bought straight into the inventory, the same one a shop purchase
     * sends.
     */
    private static final int BUY_STAGE = 2;
    private static final int BUY_GENDER = 1;

    private ArrayList<CreatureData> inventoryCreatures = new ArrayList<>();
    private ArrayList<ItemData> inventoryItems = new ArrayList<>();

    /**
     * The inventory creature the player is placing into a habitat; habitat selection and its
     * messages read it.
     */
    private CreatureData movingCreatureData;

    /**
     * Told the shop creature id once a creature has arrived in the inventory.
     */
    public interface ICreatureHandler {
        void handle(String creatureCode);
    }

    private InventoryManager() {
    }

    public static InventoryManager $() {
        if (instance == null)
            instance = new InventoryManager();
        return instance;
    }

    /**
     * Takes over the inventory lists of the cage being shown.
     */
    public void setInventoryContent(ArrayList<CreatureData> creatures, ArrayList<ItemData> items) {
        this.inventoryCreatures = creatures;
        this.inventoryItems = items;
    }

    public ArrayList<CreatureData> getInventoryCreatureList() {
        return inventoryCreatures;
    }

    public CreatureData getMovingCreatureData() {
        return movingCreatureData;
    }

    public void setMovingCreatureData(CreatureData creatureData) {
        this.movingCreatureData = creatureData;
    }

    /**
     * Drops a creature from the inventory, e.g. after it was sold.
     */
    public void removeCreatureData(CreatureData creatureData) {
        inventoryCreatures.remove(creatureData);
        if (creatureData == movingCreatureData) {
            movingCreatureData = null;
        }
    }

    /**
     * Moves a creature out of its habitat into the inventory. The caller shows the loading
     * indicator. set_inventory_flag sends the creature as "id" and the cage as
     * "inventory_cage_id", with the habitat it leaves as "user_item_id".
     */
    public void addCreatureToInventory(final HabitatCreature habitatCreature) {
        final CreatureData creatureData = habitatCreature.getCreatureData();
        final HabitatActor habitatActor = habitatCreature.getHabitatActor();
        final CageData cageData = UserDataManager.$().getUserCurCage();

        API.setInventoryFlag(INVENTORY_TYPE_CREATURE, creatureData.userBirdId, IN_INVENTORY, cageData.userCageId,
                creatureData.userItemId, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                cageData.birdDataList.remove(creatureData);
                                creatureData.isInInventory = true;
                                cageData.inventoryBirdList.add(creatureData);

                                if (GameStage.roInstance != null) {
                                    GameStage.roInstance.removeCreature(habitatCreature);
                                    if (habitatActor != null) {
                                        habitatActor.refreshMenu();
                                    }
                                }
                                LoadingManager.getInstance().hideLoading();
                                Toast.showToastUsingKey("successfully_added_to_inventory");
                            }
                        });
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        LoadingManager.getInstance().hideLoading();
                    }
                });
    }

    /**
     * Places the moving inventory creature into the habitat with the given user item id, the one
     * the player tapped during habitat selection.
     */
    public void removeCreatureFromInventory(final String userItemId) {
        final CreatureData creatureData = movingCreatureData;
        if (creatureData == null) {
            return;
        }
        final CageData cageData = UserDataManager.$().getUserCurCage();

        LoadingManager.getInstance().showLoading();
        API.setInventoryFlag(INVENTORY_TYPE_CREATURE, creatureData.userBirdId, OUT_OF_INVENTORY, cageData.userCageId,
                userItemId, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        final JSONObject resources = response.optJSONObject("resources");
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                cageData.inventoryBirdList.remove(creatureData);
                                creatureData.isInInventory = false;
                                creatureData.userItemId = userItemId;
                                cageData.birdDataList.add(creatureData);
                                movingCreatureData = null;
                                UserDataManager.$().setMoveCreatureFromInventoryFlag(false);

                                if (GameStage.roInstance == null) {
                                    LoadingManager.getInstance().hideLoading();
                                    return;
                                }
                                MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
                                GameStage.roInstance.menuControlsGroup.setDefaultControls();

                                final ItemActor habitatActor = GameStage.roInstance.getItemById(userItemId);
                                // Without its atlas at hand the creature's resources are fetched
                                // first, as for a bred creature.
                                if (GameScreen.roInstance.birdsTextureAtlases.containsKey(creatureData.color) || creatureData.fromEmbed || resources == null) {
                                    placeCreature(creatureData, habitatActor);
                                } else {
                                    DataLoader.downloadBirdResoursesAsync(resources, creatureData, new DataLoader.DownloadCompleteListener() {
                                        @Override
                                        public void onDownloadComplete(boolean isSuccess, Object data) {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    placeCreature(creatureData, habitatActor);
                                                }
                                            });
                                        }
                                    });
                                }
                                IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureMove(creatureData.birdId, creatureData.name, "Inventory", "Habitat");
                            }
                        });
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        LoadingManager.getInstance().hideLoading();
                    }
                });
    }

    private void placeCreature(CreatureData creatureData, ItemActor habitatActor) {
        if (GameStage.roInstance != null && habitatActor != null) {
            GameScreen.roInstance.addCreature(creatureData, habitatActor, true);
            habitatActor.refreshMenu();
        }
        LoadingManager.getInstance().hideLoading();
    }

    /**
     * Hatches the egg the player is moving straight into the inventory, for when no habitat has
     * room for it. The caller shows the loading indicator.
     */
    public void moveEggToInventory(final CreatureData eggData) {
        final CageData cageData = UserDataManager.$().getUserCurCage();
        String nurseryUserItemId = "";
        if (GameStage.roInstance != null && GameStage.roInstance.getNurseryActor() != null) {
            nurseryUserItemId = GameStage.roInstance.getNurseryActor().itemData.userItemId;
        }

        API.setInventoryFlag(INVENTORY_TYPE_CREATURE, eggData.userBirdId, IN_INVENTORY, cageData.userCageId,
                nurseryUserItemId, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GameStage.roInstance != null) {
                                    Creature egg = GameStage.roInstance.getCreatureById(eggData.userBirdId);
                                    if (egg instanceof HabitatCreature && GameStage.roInstance.getNurseryActor() != null) {
                                        // Takes the egg's data out of the cage and its actor off
                                        // the stage.
                                        GameStage.roInstance.getNurseryActor().removeEgg((HabitatCreature) egg, true);
                                    }
                                }
                                cageData.birdDataList.remove(eggData);
                                eggData.age = CreatureData.TEENAGE;
                                eggData.isInInventory = true;
                                cageData.inventoryBirdList.add(eggData);
                                UserDataManager.$().setMovedCreature(null);

                                // A hatched egg becomes one of the user's creatures, as when it
                                // moves into a habitat.
                                UserDataManager.$().userData.addCreatureIdToUserCreatureList(eggData);
                                GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE, 0, 0, 0, null);

                                LoadingManager.getInstance().hideLoading();
                                Toast.showToastUsingKey("successfully_added_to_inventory");
                            }
                        });
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        LoadingManager.getInstance().hideLoading();
                    }
                });
    }

    /**
     * Gets a shop creature, such as a prize or a reward, straight into the inventory of the cage of
     * its world: it is bought with "inventory" 1 and nothing is charged here. Its resources are
     * downloaded before the handler, if any, is told, since handlers may show it at once.
     */
    public void moveCreatureFromShopToInventory(final String creatureId, final ICreatureHandler handler) {
        final ShopBirdData shopBirdData = ShopDataManager.$().getCreatureById(creatureId);
        if (shopBirdData == null) {
            return;
        }

        LoadingManager.getInstance().showLoading();
        API.buyCreatureAsync(UserDataManager.$().userData.id, creatureId, "", shopBirdData.getTitle(), BUY_GENDER, BUY_STAGE, null,
                Global.sizeString, Global.animQualityString, IN_INVENTORY, shopBirdData.getWorldType(), new API.RequestObserver() {
                    @Override
                    public void onSuccess(final JSONObject response) throws JSONException {
                        final CreatureData creatureData = new CreatureData(response.getJSONObject("parrot"));
                        creatureData.isInInventory = true;
                        final JSONObject resources = response.optJSONObject("resources");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!creatureData.fromEmbed && resources != null) {
                                    try {
                                        DataLoader.downloadBirdResourses(resources);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        CageData cageData = UserDataManager.$().userData.getCageDataByWorldType(shopBirdData.getWorldType());
                                        if (cageData != null) {
                                            cageData.inventoryBirdList.add(creatureData);
                                        }
                                        UserDataManager.$().userData.addCreatureIdToUserCreatureList(creatureData);
                                        LoadingManager.getInstance().hideLoading();
                                        Toast.showToastUsingKey("successfully_added_to_inventory");
                                        if (handler != null) {
                                            handler.handle(creatureId);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        LoadingManager.getInstance().hideLoading();
                    }
                });
    }
}
