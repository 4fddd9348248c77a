/*
 * Tracks a habitat building's creatures, earns coins from them up to a cap, and lets the player
 * claim the coins or a friend's help reward. The timer adds each housed creature's earnings every
 * tick while the owner is viewing. act shows the claim bubble once the stored coins pass a share
 * of the cap, and interact pays them out. In a friend's view, setFriendHelp picks a random reward
 * type and interact grants it, storing the claim time for the cooldown. Taps also finish three
 * flows that flag habitats: buying a creature, moving a creature or egg here, or placing one from
 * inventory.
 */
package com.calnoria.olympusgame.actor.building;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.FriendHelpData;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Timer;

import java.util.ArrayList;
import java.util.List;

public class HabitatActor extends ItemActor {

    /**
     * Creatures housed here. Filled by initHabitatCreatureList and addHabitatCreature; another
     * habitat's touch handler removes an entry when that creature moves away.
     */
    private ArrayList<HabitatCreature> habitatCreatureList = new ArrayList<HabitatCreature>();
    /**
     * Flags set from outside to start a placement flow; touchDown reads them on the tapped habitat
     * and clears them on every habitat. moveEgg and speedUpEgg only change the moveCreature path.
     */
    private boolean selectHabitatForCreature = false;
    private boolean moveCreature = false;
    private boolean moveFromInventory = false;
    private boolean moveEgg = false;
    private boolean speedUpEgg = false;

    public static final String FRIEND_HELP_FEATHER = "feather";
    public static final String FRIEND_HELP_COIN = "coin";
    public static final String FRIEND_HELP_EXP = "exp";
    /**
     * Read once when the class initializes, so the user config must already be loaded by then.
     */
    public final static String FRIEND_HELP_EXTRA_CURRENCY = UserDataManager.$().userData.configData.extraCurrencyName;


    String claimableImageName = SkinConstants.LAYOUT_COIN;
    /**
     * Claim bubble threshold as a percentage of maxClaimAmount: with a cap of 200 the bubble
     * appears once collectedAmount is over 200 * 50 / 100 = 100.
     */
    int claimCoinAvailableOn = 50; // %

    /**
     * Stays empty until setFriendHelp picks a type; with no match, interact sends action id 0 with
     * value 0.
     */
    private String friendHelpType = "";
    private FriendHelpData friendHelp = null;

    public HabitatActor(GameStage s, ItemData data, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsStateList, ArrayList<Array<TextureAtlas.AtlasRegion>> mTextureRegionsUpgrade) {
        super(s, data, mTextureRegionsStateList, mTextureRegionsUpgrade);
        // Only the owner's view gets the income timer and the initial claim bubble.
        if (Global.viewMode == Global.VIEW_MODE_USER) {
            // The timer key includes userItemId, so items without one get no timer.
            if(data.userItemId != null) {
                addTimer();
            }
            if(isBuilt() && itemData.isStateChangeExpClaimed && itemData.collectedAmount > 0 && itemData.collectedAmount > (itemData.maxClaimAmount * claimCoinAvailableOn)/100) {
                showClaimBubble(claimableImageName);
            }
        }
    }

    //Timer for calculate money
    private Timer habitatCreatureGivingMoneyTimer = new Timer(1, true, true, new Timer.TimerCompleteHandler() {
        // Adds each creature's earningMoneyUnit unless the current cage reports it in breed state,
        // and adds nothing once the cap is reached; the clamp then trims overshoot: cap 100,
        // stored 95, two creatures at 4 each gives 103, cut to 100.
        @Override
        public void complete(Timer t) {
            // No income while the user has no cages, because getUserCurCage is read below.
            if (habitatCreatureList != null && UserDataManager.$().userData.cages.size() > 0) {
                if(itemData.collectedAmount < itemData.maxClaimAmount) {
                    for (int i = 0; i < habitatCreatureList.size(); i++) {
                        boolean isInBreedState = UserDataManager.$().getUserCurCage().checkIfCreatureIsInBreedState(habitatCreatureList.get(i).getCreatureData().userBirdId);
                        if (!isInBreedState) {
                            itemData.collectedAmount += habitatCreatureList.get(i).earningMoneyUnit;
                        }
                    }
                }

                if(itemData.collectedAmount > itemData.maxClaimAmount) {
                    itemData.collectedAmount = itemData.maxClaimAmount;
                }
            }

        }
    });

    public void addTimer() {
        // The key joins the class name and userItemId, so each habitat has its own entry.
        IsoGame.$().addSingeltonUpdateable(getClass().getName() + itemData.userItemId, habitatCreatureGivingMoneyTimer);
    }

    @Override
    public void initListener() {
        itemAnimatedActor.addListener(new HabitatInputListener());
    }

    private class HabitatInputListener extends IListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            boolean result = false;
            // Only the first pointer is handled.
            if (pointer != 0) return false;
            // Goes on when no habitat is flagged or this one is; a tap on an unflagged habitat
            // while another is flagged returns false.
            if (!isSelectedHabitat()) {

                // While dragging, remember the cell the item sits on and stop the event from
                // bubbling.
                if (isDragging) lastGrid = stage.gridContainer.getCellByCellXY(itemData.x, itemData.y);
                event.setBubbles(!isDragging);

                // Creating new creature (by buying)
                if (selectHabitatForCreature) {
                    // Clears the flag on every habitat, this one included, so one tap ends the
                    // flow and all views return to normal.
                    ArrayList<HabitatActor> buildings = GameStage.roInstance.getHabitatList();
                    for (int i = 0; i < buildings.size(); i++) {
                        if (buildings.get(i).selectHabitatForCreature) {
                            buildings.get(i).selectHabitatForCreature = false;
                            buildings.get(i).setViewMode(ItemActor.MODE_NORMAL);
                        }
                    }
                    // The clicked item records this habitat as the target that buyCreature uses.
                    UserDataManager.$().setClickedItem(HabitatActor.this);
                    ShopDialog.$().buyCreature(UserDataManager.$().getBoughtBirdData(), ShopDialog.$().getBirdBuyDialogGDX());

                // Moving creatures from another Habitat.
                } else if (moveCreature) {
                    ArrayList<HabitatActor> buildings = GameStage.roInstance.getHabitatList();
                    for (int i = 0; i < buildings.size(); i++) {
                        if (buildings.get(i).moveCreature) {
                            buildings.get(i).moveCreature = false;
                            buildings.get(i).setViewMode(ItemActor.MODE_NORMAL);
                        }
                    }
                    UserDataManager.$().setClickedItem(HabitatActor.this);
                    HabitatCreature creatureMoved = (HabitatCreature) UserDataManager.$().getMovedCreature();
                    String creatureUserItemId;

                    // Moving creature from nursery to Habitat
                    if (moveEgg) {
                        // A hatched egg comes from the nursery, so the nursery's id is the source.
                        NurseryActor nursery = GameStage.roInstance.getNurseryActor();
                        creatureUserItemId = nursery.itemData.userItemId;

                    // Moving creature from one habitat to other habitat
                    } else {
                        // The creature is taken out of its old habitat's list first, but the old
                        // habitat is still passed below as the source.
                        creatureUserItemId = creatureMoved.getHabitatActor().itemData.userItemId;
                        creatureMoved.getHabitatActor().getHabitatCreatureList().remove(creatureMoved);
                    }
                    // changeCreatureHabitat is skipped when the source and target ids match.
                    if (!creatureUserItemId.equals(itemData.userItemId)) {
                        UserDataManager.$().changeCreatureHabitat(creatureMoved.getCreatureData().birdId, creatureMoved.getCreatureData().userBirdId, HabitatActor.this, creatureMoved.getHabitatActor(), moveEgg, speedUpEgg);
                    }
                    // Hatching also updates the creature-count goal, fires the hatch action, and
                    // adds the creature to the user's list.
                    if (moveEgg) {
                        GoalManager.$().updateGoal(GoalData.TYPE_HAVE_X_CREATURE, 0, 0, 0, null);
                        GameStage.roInstance.actionComplete(ActionListener.ACTION_HATCH_DONE, null, null);
                        UserDataManager.$().userData.addCreatureIdToUserCreatureList(creatureMoved.getCreatureData());
                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureMove(creatureMoved.getCreatureData().birdId, creatureMoved.getCreatureData().name, "Nursery", "Habitat");
                    }else {
                        IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureMove(creatureMoved.getCreatureData().birdId, creatureMoved.getCreatureData().name, "Habitat", "Habitat");
                    }

                // Move creature from inventory to a new Habitat
                } else if (moveFromInventory) {
                    ArrayList<HabitatActor> buildings = GameStage.roInstance.getHabitatList();
                    for (int i = 0; i < buildings.size(); i++) {
                        if (buildings.get(i).moveFromInventory) {
                            buildings.get(i).moveFromInventory = false;
                            buildings.get(i).setViewMode(ItemActor.MODE_NORMAL);
                        }
                    }
                    UserDataManager.$().setClickedItem(HabitatActor.this);
                    // Removal from inventory is keyed by this habitat's userItemId.
                    InventoryManager.$().removeCreatureFromInventory(itemData.userItemId);
                }
                // true whenever the tap passes the selection check, even if no flag was set.
                result = true;
            }
            return result;
        }
    }

    /**
     * Picks the stage's creatures whose userItemId matches this habitat and casts each to
     * HabitatCreature; addHabitatCreature does not check for duplicates, so calling this twice
     * adds each creature twice.
     */
    public void initHabitatCreatureList() {
        if (itemData.userItemId != null) {
            for (int i = 0; i < GameStage.roInstance.getCreatures().size(); i++) {
                if (itemData.userItemId.equals(GameStage.roInstance.getCreatures().get(i).getCreatureData().userItemId)) {
                    HabitatCreature hc = (HabitatCreature) GameStage.roInstance.getCreatures().get(i);
                    addHabitatCreature(hc);
                }
            }
        }
    }

    @Override
    public void act(float delta) {

        if (Global.viewMode == Global.VIEW_MODE_USER) {

            // While the building is under construction a progress bar is shown. It is refreshed
            // once per second of accumulated delta with remaining = period - time: period 60, time
            // 45 gives 15.
            if (!isBuilt() && !isProgressBarShown) {
                showProgressBar();
            }

            if (!isBuilt() && isProgressBarShown) {

                deltaSum += delta;

                if (deltaSum >= 1) {
                    progressBar.setProgress(itemData.stateChangePeriod - itemData.stateChangeTime, 0, itemData.stateChangePeriod);
                    deltaSum = 0;
                }
            }

            // On the first frame after the build finishes, the bar gives way to the build exp
            // bubble.
            if (isBuilt() && isProgressBarShown) {
                removeProgresBar();
                showExpBubble(stateChangeExpClaimListener);
                refreshMenu();
            }

            // Skipped while isCoinReady is set; otherwise uses the same threshold test as the
            // constructor.
            if(!isCoinReady && isBuilt() && itemData.collectedAmount > 0 && itemData.collectedAmount > (itemData.maxClaimAmount * claimCoinAvailableOn) / 100) {
                showClaimBubble(claimableImageName);
            }

        }

        super.act(delta);
    }

    @Override
    public void interact() {

        // Habbitat coin claim
        if (Global.viewMode == Global.VIEW_MODE_USER) {
            // Claims only when coins are stored. The actor's origin, converted to stage
            // coordinates and raised by its scaled height, places the reward effect.
            if (itemData.collectedAmount > 0) {
                Vector2 vector = new Vector2(0, 0);
                Actor actor = getItemAnimatedActor();
                stage.localToStageCoordinates(actor, vector);

                // Resets the claim timer and marks the coins claimed until
                // setCollectedAmountSyncedWithBackend clears the mark; the server time is stored
                // as the claim moment.
                itemData.claimTime = itemData.claimPeriod;
                isCoinClaimed = true;
                itemData.secondsFromPreviousClaim = UserDataManager.$().userData.serverTime;


                // The goal gets the stored amount before doAction runs; itemId must parse as an
                // int.
                GoalManager.$().handleGoal(GoalData.TYPE_COLLECT_X_COIN_FROM_Y_HABITAT, (int) itemData.collectedAmount, Integer.valueOf(itemData.itemId));
                ActionManager.$().doAction(ActionManager.ACTION_CLAIM_COIN, this, true, vector.x, vector.y + getItemAnimatedActor().getHeight() * stage.gridContainer.getScaleY(), true);
                removeClaimBubble();
            }

        // Friend help claim
        } else if (Global.viewMode == Global.VIEW_MODE_FRIEND) {

            Vector2 vector = new Vector2(0, 0);
            Actor actor = getItemAnimatedActor();
            stage.localToStageCoordinates(actor, vector);
            int actionId = 0;
            int value = 0;
            String friendHelpTypeForFA = "";

            // Maps the chosen help type to an action id, an amount from friendHelp, and an
            // analytics label.
            if (friendHelpType.equals(FRIEND_HELP_FEATHER)) {
                actionId = ActionManager.ACTION_CLAIM_FEATHER;
                value = friendHelp.featherAmount;
                friendHelpTypeForFA = "food";
            } else if (friendHelpType.equals(FRIEND_HELP_COIN)) {
                actionId = ActionManager.ACTION_CLAIM_COIN_INT;
                value = friendHelp.coinAmount;
                friendHelpTypeForFA = "coin";
            } else if (friendHelpType.equals(FRIEND_HELP_EXP)) {
                actionId = ActionManager.ACTION_CLAIM_EXP;
                value = friendHelp.expAmount;
                friendHelpTypeForFA = "exp";
            } else if (friendHelpType.equals(FRIEND_HELP_EXTRA_CURRENCY)) {
                actionId = ActionManager.ACTION_CHANGE_EXTRA_CURRENCY;
                value = friendHelp.extraCurrencyAmount;
                friendHelpTypeForFA = "extra_currency";
            }

            ActionManager.$().doAction(actionId, value, true, vector.x, vector.y + getItemAnimatedActor().getHeight() * stage.gridContainer.getScaleY(), true);
            removeClaimBubble();
            // Stores the claim time in seconds, which setFriendHelp compares against the cooldown.
            IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateFriendHelp(Integer.parseInt(itemData.userItemId), UserDataManager.$().userData.currentFriend.id, System.currentTimeMillis() / 1000);

            // The help-friend goal counts once until GameScreen.isUserHelpFriend is reset.
            if(!GameScreen.isUserHelpFriend) {
                GoalManager.$().updateGoal(GoalData.TYPE_HELP_X_FRIEND, -1, -1, -1, null);
                GameScreen.isUserHelpFriend = true;
            }

            IsoGame.$().crossPlatformManager.getFaUtilInstance().eventFriendHelp(UserDataManager.$().userData.currentFriend.id, friendHelpTypeForFA, value);
        }

    }

    /**
     * Help is offered when no claim is stored (0) or when at least friendHelpDate seconds have
     * passed: with 3600 and a claim 1800 s ago it stays hidden.
     */
    public void setFriendHelp() {

        boolean isShow = true;
        long updateTime = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getFriendHelpClaimDate(Integer.parseInt(itemData.userItemId));
        if (updateTime != 0) {
            //check cooldown time
            long nowTime = System.currentTimeMillis() / 1000;
            long diff = (nowTime - updateTime);
            if (diff < (UserDataManager.$().userData.configData.friendHelpDate)) {
                isShow = false;
            }
        }

        if (isShow) {

            friendHelp = UserDataManager.$().userData.getFriendHelpDataByUserLevel();
            // The probabilities work as cumulative cutoffs over a 1..100 roll: with feather 30,
            // extra 50, coin 80, exp 100, a roll of 42 picks extra currency and 90 picks exp. A
            // roll above expProb keeps the earlier type, and the bubble still shows.
            int value = MathUtils.random(1, 100);

            if (value <= friendHelp.featherProb) {
                friendHelpType = FRIEND_HELP_FEATHER;
            } else if (value > friendHelp.featherProb && value <= friendHelp.extraCurrencyProb) {
                friendHelpType = FRIEND_HELP_EXTRA_CURRENCY;
            } else if (value > friendHelp.extraCurrencyProb && value <= friendHelp.coinProb) {
                friendHelpType = FRIEND_HELP_COIN;
            } else if (value > friendHelp.coinProb && value <= friendHelp.expProb) {
                friendHelpType = FRIEND_HELP_EXP;
            }

            showClaimBubble("friend-help-icon");
        }
    }

    public void addHabitatCreature(HabitatCreature birdActor) {
        this.habitatCreatureList.add(birdActor);
    }

    public ArrayList<HabitatCreature> getHabitatCreatureList() {
        return this.habitatCreatureList;
    }

    public void setHabitatForCreature(boolean isTrue) {
        this.selectHabitatForCreature = isTrue;
    }

    public boolean getHabitatForCreature() {
        return this.selectHabitatForCreature;
    }

    public void setMoveCreature(boolean isTrue) {
        this.moveCreature = isTrue;
    }

    public void setMoveFromInventory(boolean isTrue) {
        this.moveFromInventory = isTrue;
    }

    public boolean getMoveFromInventory() {
        return this.moveFromInventory;
    }

    public boolean getMoveCreature() {
        return this.moveCreature;
    }

    public void setMoveEgg(boolean isTrue) {
        this.moveEgg = isTrue;
    }

    public boolean getMoveEgg() {
        return this.moveEgg;
    }

    public void setSpeedUpEgg(boolean isTrue) {
        this.speedUpEgg = isTrue;
    }

    public boolean getSpeedUpEgg() {
        return this.speedUpEgg;
    }

    @Override
    public void claim() {
        // Zeroes both counters so the timer refills from nothing.
        itemData.claimAmount = 0;
        itemData.collectedAmount = 0f;
    }

    @Override
    public boolean isSelectedHabitat() {

        // true only when some other habitat is flagged and this one is not: with A flagged and B
        // not, B gets true and A gets false.
        ArrayList<HabitatActor> habitatList = GameStage.roInstance.getHabitatList();
        boolean isSelectedHabitat = false;

        List<HabitatActor> selectedHabitats = new ArrayList<>();
        for (int i = 0; i < habitatList.size(); i++) {

            if (habitatList.get(i).getHabitatForCreature() || habitatList.get(i).getMoveCreature() || habitatList.get(i).getMoveFromInventory()) {
                isSelectedHabitat =  true;
                selectedHabitats.add(habitatList.get(i));
            }
        }

        for(int i = 0; i < selectedHabitats.size(); i++) {
            if(selectedHabitats.get(i).equals(this)) {
                isSelectedHabitat =  false;
                break;
            }
        }

        return isSelectedHabitat;
    }

    /**
     * Clears the isCoinClaimed mark set in interact.
     */
    public void setCollectedAmountSyncedWithBackend() {
        isCoinClaimed = false;
    }
}
