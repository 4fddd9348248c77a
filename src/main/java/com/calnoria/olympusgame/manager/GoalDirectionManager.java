package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GoalDirectionData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.data.ShopItemData;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.GoalDirectionConstants;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;

/**
 * The "go to" of a goal: leads the player to what the goal's direction names. An item or map
 * item on the map is centred and selected with its controls; without one on the map the shop
 * opens where it can be bought; social directions open the friends, clan or chat views. A
 * direction that cannot be followed here shows the "goal_not_available" toast.
 */
public class GoalDirectionManager implements GoalDirectionConstants {

    /**
     * Dialog id DialogManager.showDialogWithParams opens the breeding dialog with, as the breed control
     * does.
     */
    private static final int DIALOG_BREEDING = 6;

    private GoalDirectionManager() {
    }

    public static void doAction(GoalDirectionData directionData) {
        GameStage stage = GameStage.roInstance;
        // Only the player's own map can be worked on.
        if (directionData == null || stage == null || Global.viewMode != Global.VIEW_MODE_USER) {
            showNotAvailable();
            return;
        }

        String value = directionData.getValue();
        String valueType = directionData.getValueType();

        switch (directionData.getType()) {
            case TYPE_BREED:
                goToBreeding();
                break;
            case TYPE_COLLECT:
                // value: the habitat's item id
                goToItem(findItem(ItemData.TYPE_HABITAT, value, false), VALUE_HABITAT, value);
                break;
            case TYPE_HARVEST:
                goToItem(findItem(ItemData.TYPE_FOOD, null, false), ShopDataManager.CATEGORY_FOOD, null);
                break;
            case TYPE_RACE:
                goToItem(findItem(ItemData.TYPE_RACING, null, false), ShopDataManager.CATEGORY_FOOD, null);
                break;
            case TYPE_FEED_ANY:
            case TYPE_ANY_CREATURE_LEVEL:
                // Feeding and levelling up start from a creature in a habitat.
                goToItem(findItem(ItemData.TYPE_HABITAT, null, true), VALUE_HABITAT, null);
                break;
            case TYPE_FEED_HABITAT:
                // value: the habitat's item id
                goToItem(findItem(ItemData.TYPE_HABITAT, value, true), VALUE_HABITAT, value);
                break;
            case TYPE_CREATURE_LEVEL:
                // valueType: the creature's id, value: the level
                goToCreature(valueType);
                break;
            case TYPE_ITEM_LEVEL:
                // valueType: the item's id, value: the level
                goToItem(findItem(null, valueType, false), VALUE_ITEM, valueType);
                break;
            case TYPE_CREATURE_GENE_LEVEL:
                // value: the gene
                goToItem(findHabitatByGene(value), VALUE_HABITAT, null);
                break;
            case TYPE_MAP_ITEM:
                // value: the map item's item id
                goToMapItem(value);
                break;
            case TYPE_SHOP:
                // valueType: creature, decor, item or habitat; value: the id to scroll to
                openShop(valueType, value);
                break;
            case TYPE_ANY_SHOP:
                // value: creature, decor, item or habitat
                openShop(value, null);
                break;
            case TYPE_SOCIAL:
                goToSocial(value);
                break;
            case TYPE_CHAT:
                goToChat();
                break;
            default:
                // TYPE_LEVEL and unknown types name no place to go.
                showNotAvailable();
                break;
        }
    }

    private static void showNotAvailable() {
        Toast.showToastUsingKey("goal_not_available");
    }

    /**
     * The first item on the map of the given type (any type for null) and item id (any for null).
     * withCreatures keeps only habitats that hold a creature.
     */
    private static ItemActor findItem(String itemTypeString, String itemId, boolean withCreatures) {
        for (ItemActor itemActor : GameStage.roInstance.mItems) {
            ItemData itemData = itemActor.itemData;
            if (itemTypeString != null && !itemTypeString.equals(itemData.itemTypeString)) {
                continue;
            }
            if (itemId != null && !itemId.equals(itemData.itemId)) {
                continue;
            }
            if (withCreatures && !(itemActor instanceof HabitatActor && !((HabitatActor) itemActor).getHabitatCreatureList().isEmpty())) {
                continue;
            }
            return itemActor;
        }
        return null;
    }

    private static ItemActor findHabitatByGene(String gene) {
        for (HabitatActor habitatActor : GameStage.roInstance.getHabitatList()) {
            if (String.valueOf(habitatActor.itemData.habitatGene).equals(gene)) {
                return habitatActor;
            }
        }
        return null;
    }

    /**
     * Centres and selects the item as a tap on it does; without it the shop opens at the kind or
     * category given.
     */
    private static void goToItem(ItemActor itemActor, String shopKind, String shopId) {
        if (itemActor == null) {
            openShop(shopKind, shopId);
            return;
        }
        GameStage stage = GameStage.roInstance;
        stage.menuControlsGroup.setItemPropertiesControls(itemActor);
        stage.gridContainer.moveGridBuildingCenter(itemActor);
        itemActor.setViewMode(ItemActor.MODE_SELECTED);
        stage.gridContainer.setShowDefaultMenuWithReset(false);
    }

    /**
     * Opens the breeding dialog of the first breeding nest, centred on the map; with no nest the
     * shop's building list opens.
     */
    private static void goToBreeding() {
        ItemActor nest = findItem(ItemData.TYPE_BREED, null, false);
        if (nest == null) {
            openShop(ShopDataManager.CATEGORY_FOOD, null);
            return;
        }
        GameStage.roInstance.gridContainer.moveGridBuildingCenter(nest);
        ObjectMap<String, Object> params = new ObjectMap<String, Object>();
        params.put("breeding_nest", nest.itemData.userItemId);
        DialogManager.$().showDialogWithParams(DIALOG_BREEDING, params);
    }

    /**
     * Selects the habitat of a grown creature with the given id; without one the shop opens at
     * that creature.
     */
    private static void goToCreature(String creatureId) {
        for (Creature creature : GameStage.roInstance.getCreatures()) {
            if (creature instanceof HabitatCreature && creature.getCreatureData().birdId.equals(creatureId)
                    && creature.getCreatureData().age != CreatureData.EGG && ((HabitatCreature) creature).getHabitatActor() != null) {
                goToItem(((HabitatCreature) creature).getHabitatActor(), VALUE_CREATURE, creatureId);
                return;
            }
        }
        openShop(VALUE_CREATURE, creatureId);
    }

    /**
     * Centres a map item of the given item id that is not being cleared yet and shows its
     * controls.
     */
    private static void goToMapItem(String itemId) {
        ItemActor mapItemActor = null;
        try {
            mapItemActor = GameStage.roInstance.getFreeMapItemByItemId(Integer.parseInt(itemId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mapItemActor == null) {
            showNotAvailable();
            return;
        }
        GameStage stage = GameStage.roInstance;
        stage.menuControlsGroup.setMapItemControls(mapItemActor);
        stage.gridContainer.moveGridBuildingCenter(mapItemActor);
        mapItemActor.setViewMode(ItemActor.MODE_SELECTED);
        stage.gridContainer.setShowDefaultMenuWithReset(false);
    }

    /**
     * Opens the shop at the list of the kind (creature, decor, item or habitat) or shop category
     * given, scrolled to the id when the list of the current world holds it.
     */
    private static void openShop(String kind, String id) {
        if (!ShopDataManager.isInitialized) {
            Toast.showToastUsingKey("not_loaded_yet");
            return;
        }
        if (kind == null) {
            showNotAvailable();
            return;
        }

        String category;
        if (kind.equals(VALUE_CREATURE)) {
            category = ShopDataManager.CATEGORY_CREATURES;
        } else if (kind.equals(VALUE_DECOR)) {
            category = ShopDataManager.CATEGORY_DECORATIVE;
        } else if (kind.equals(VALUE_HABITAT)) {
            category = ShopDataManager.CATEGORY_HABITAT;
        } else if (kind.equals(VALUE_ITEM)) {
            category = getItemCategory(id);
        } else {
            category = kind;
        }

        ShopDialog shopDialog = ShopDialog.$();
        shopDialog.show();
        shopDialog.setCurCategory(category);
        if (id != null && isInShopList(category, id)) {
            shopDialog.showShopView(category, id);
        } else {
            shopDialog.showShopView(category, (ItemActor) null);
        }
    }

    /**
     * The shop list an item is sold in. Temples, habitats and decorations have their own lists;
     * every other building is in the list ShopDataManager gives for the food category.
     */
    private static String getItemCategory(String itemId) {
        ShopItemData shopItemData = itemId != null ? ShopDataManager.$().getItemById(itemId) : null;
        if (shopItemData != null) {
            String category = shopItemData.getCategory();
            if (category.equals(ShopDataManager.CATEGORY_TEMPLE) || category.equals(ShopDataManager.CATEGORY_HABITAT)
                    || category.equals(ShopDataManager.CATEGORY_DECORATIVE)) {
                return category;
            }
        }
        return ShopDataManager.CATEGORY_FOOD;
    }

    private static boolean isInShopList(String category, String id) {
        ArrayList<FlingerItemData> list = ShopDataManager.$().getList(category, false);
        if (list == null) {
            return false;
        }
        for (FlingerItemData data : list) {
            if (data instanceof ShopBirdData && ((ShopBirdData) data).getId().equals(id)) {
                return true;
            }
            if (data instanceof ShopItemData && ((ShopItemData) data).getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * value "friends" opens the friends dialog, once the player has a name (the friends button
     * asks for one first); "community" opens the clan dialog.
     */
    private static void goToSocial(String value) {
        if (VALUE_FRIENDS.equals(value) && PreferenceManager.$().hasName()) {
            FriendsDialog.$().show();
        } else if (VALUE_COMMUNITY.equals(value)) {
            ClanDialog.$().show();
        } else {
            showNotAvailable();
        }
    }

    /**
     * A clan member gets the clan chat; a player without a clan the clan dialog to join one.
     */
    private static void goToChat() {
        if (UserDataManager.$().userData.clanData != null && Chat.instance != null) {
            Chat.instance.openChat();
        } else {
            ClanDialog.$().show();
        }
    }
}
