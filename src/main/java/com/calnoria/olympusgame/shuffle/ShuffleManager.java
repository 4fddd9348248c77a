/*
 * Runs a memory-style card shuffle mini-game on a grid of CardItem actors, using static state
 * shared by the dialog, the tween callbacks and the backend loader. Grid cells are numbered
 * 1..ROW_COUNT*COLUMN_COUNT in row-major order, and indexList holds the serials not yet handed out
 * in the current shuffle round. A round flips each unopened card to its back, flies it along
 * random waypoints to a freshly drawn cell, and re-enables touch once every move has finished.
 * After a delay it flips the cards face up and either hands control to the dialog or starts a new
 * round. initRoomData fills the room, reward and price tables, and getReward and CreatureHandler
 * grant rewards, including an animated creature arrival.
 */
package com.calnoria.olympusgame.shuffle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CardData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.RoomData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuffleManager {

    public static final String GET_SHUFFLE_CREAUTURE = "get_creature";
    /**
     * Number of random intermediate grid points each card's move tween bends through before
     * reaching its target cell.
     */
    public static final int WAYPOINTS_COUNT = 7;
    public static final int PADDING_BETWEEN_CARDS = 12;

    /**
     * Set only after a successful room-data response; until then showShuffleDialog does nothing.
     */
    public static boolean isInitialized = false;

    /**
     * Guards against opening the dialog twice, lets closeShuffleDialog run its teardown only once,
     * and stops a finishing round from scheduling a new flip after close.
     */
    private static boolean isShuffleDialogOpened = false;

    /**
     * Reused across shows; a new dialog is built only while this is null.
     */
    public static ShuffleDialog shuffleDialogInstance;

    public static boolean isShuffleDialogOpened() {
        return (isShuffleDialogOpened) ? true : false;
    }

    /**
     * Returns without effect before room data has loaded or while the dialog is already shown; the
     * flag is set before show() so re-entrant calls are ignored.
     */
    public static void showShuffleDialog(Stage stage) {
        if ((!isInitialized || isShuffleDialogOpened)) {
            return;
        }

        // openedCardsCount is reset only when a fresh dialog is built, so a reused dialog keeps
        // its count of opened cards.
        if (shuffleDialogInstance == null) {
            openedCardsCount = 0;
            shuffleDialogInstance = new ShuffleDialog();
        }

        isShuffleDialogOpened = true;
        SimpleScreen.uiStage.addActor(shuffleDialogInstance);
        shuffleDialogInstance.show();
    }

    public static void closeShuffleDialog() {
        if (isShuffleDialogOpened) {
            isShuffleDialogOpened = false;
            // shuffleTween is the pending delayed face-up flip; killing it keeps the flip from
            // firing after the dialog is gone.
            if (shuffleTween != null) {
                shuffleTween.kill();
            }
            shuffleDialogInstance.dispose();
        }
    }

    /**
     * Does nothing when no dialog has been built yet, so it can be called after any extra-currency
     * change.
     */
    public static void updateCurrencyLabel() {
        if (shuffleDialogInstance != null) {
            shuffleDialogInstance.currentExtraCurrencyValueLabel
                    .setText(String.valueOf(UserDataManager.$().userData.extraCurrency));
        }
    }

    /**
     * Grid dimensions; every serial, row and column conversion below depends on COLUMN_COUNT,
     * which must be set and non-zero before use.
     */
    public static int ROW_COUNT;
    public static int COLUMN_COUNT;

    /**
     * Card actors indexed [row][column], matching the layout of cardPositions.
     */
    public static CardItem[][] cards;

    /**
     * Rooms keyed by room id, filled from the backend response in initRoomData.
     */
    public static ObjectMap<Integer, RoomData> roomDataList = new ObjectMap<>();
    /**
     * Per room id, a map from opened-card count to price, read by getPriceByRoomId.
     */
    public static ObjectMap<Integer, ObjectMap<Integer, Integer>> priceList = new ObjectMap<>();
    public static Array<Integer> roomDataListKeys = new Array<>();

    /**
     * Number of cards already opened in the dialog; each round waits for ROW_COUNT*COLUMN_COUNT
     * minus this many finished moves.
     */
    static int openedCardsCount = 0;

    /**
     * @param  i row index
     * @param  j column index
     * @return index serialNumber of card position in [i][j], or -1 for a negative index
     */
    
    public static int getIndex(int i, int j) {
        // Negative coordinates map to -1, which getRow and getColumn never produce for a valid
        // cell.
        if (i < 0 || j < 0)
            return -1;
        // Row-major, 1-based serial: with COLUMN_COUNT 4, cell (1, 2) gives 1*4 + 2 + 1 = 7.
        int index = i * COLUMN_COUNT + j + 1;
        return index;
    }
    
    /**
     * @param  index ,serialNumber card in matrix
     * @return the first index i in [i][j]
     */
    public static int getRow(int index){
        // Serial 0 is not a cell because numbering starts at 1.
        if (index == 0)
            return -1;
        // A remainder of 0 marks the last column, which belongs to the previous row: with 4
        // columns, 7 gives row 1, and 8 gives 8/4 - 1 = 1.
        int rest = index % COLUMN_COUNT;
        return (rest == 0) ? index / COLUMN_COUNT - 1 : index / COLUMN_COUNT;
    }
    
    /**
     * @param  index ,serialNumber card in matrix
     * @return the second index j in [i][j]
     */
    public static int getColumn(int index){
        if (index == 0)
            return -1;
        // Undoes the +1 offset; a remainder of 0 is the last column: with 4 columns, 7 % 4 = 3
        // gives column 2, and 8 % 4 = 0 gives column 3.
        int j = index % COLUMN_COUNT;
        j = (j == 0) ? COLUMN_COUNT - 1 : j - 1;
        return j; 
    }

    /**
     * Pool of serials still free in the current round; each draw removes one, so no two cards in a
     * round get the same cell.
     */
    private static List<Integer> indexList = new ArrayList<>();

    /**
     * Refills the pool with every serial from start to end inclusive, dropping whatever was left.
     */
    public static void resetIndexList(int start, int end) {
        indexList.clear();
        for (int i = start; i <= end; i++) {
            indexList.add(i);
        }
    }

    /**
     * Draws one serial without replacement and returns it as x = column, y = row, or null once the
     * pool is empty.
     */
    public static Point getRandomPositionIJ() {
        Point position = new Point();
        if (indexList.size() < 1) {
            return null;
        } else if (indexList.size() == 1) {
            position.x = getColumn(indexList.get(0));
            position.y = getRow(indexList.get(0));
            indexList.remove(0);
        } else {
            // Uniform pick over the remaining serials; the single-entry branch above is the same
            // draw without calling the random generator.
            int random = MathUtils.random(0, indexList.size() - 1);
            position.x =  getColumn(indexList.get(random));
            position.y = getRow(indexList.get(random));
            indexList.remove(random);
        }
        return position;
    }

    private static BaseTween baseTween;

    /**
     * Holds the delayed face-up flip scheduled after a round ends, so closeShuffleDialog can kill
     * it.
     */
    static Tween shuffleTween;
    /**
     * Duration of each half of a card flip; xyTime is the duration of the waypoint flight to the
     * new cell.
     */
    static float scaleTime = 0.15F;
    static float xyTime = 1.15F;
    /**
     * Count of card moves finished in the current round; reset to 0 before each new round.
     */
    static int currentSum = 0;

    /**
     * Every tween and timeline created here is appended; the list is never trimmed within this
     * class.
     */
    static ArrayList<BaseTween> baseTweens = new ArrayList<>();

    /**
     * Builds, but does not start, one card's round: shrink, turn to back, regrow, then fly to a
     * new cell. The caller pushes it into a timeline and starts it.
     */
    public static Tween shuffleCardWithAnimation(final CardItem card) {
        // Scale target (0, 1) collapses the card horizontally so the view swap at the midpoint of
        // the flip is hidden.
        baseTween = Tween.to(card, ActorAccessor.SCALE, scaleTime).target(0, 1)
                .setCallback(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Runs when the card is at zero width; the second half regrows it with the
                        // back face showing.
                        card.changeView(CardItem.BACK_VIEW);
                        baseTween = Tween.to(card, ActorAccessor.SCALE, scaleTime).target(1, 1)
                                .setCallback(new TweenCallback() {
                                    Point position;

                                    @Override
                                    public void onEvent(int type, BaseTween<?> source) {
                                        // Takes the next free cell from indexList; if the pool is
                                        // already empty the card is sent to its current
                                        // coordinates and stays put.
                                        position = getNewPositionForCard(card);
                                        if (position == null) {
                                            position = new Point();
                                            position.x = card.getX();
                                            position.y = card.getY();
                                        } 
                                                                
                                        Tween tween1 = Tween.to(card, ActorAccessor.XY, xyTime)
                                                .target(position.x, position.y)
                                                .setCallback(new TweenCallback() {

                                                    @Override
                                                    public void onEvent(int type, BaseTween<?> source) {
                                                        // Counts finished moves; the end-of-round work runs
                                                        // exactly once, when the count equals the number of
                                                        // unopened cards, so openedCardsCount must match the
                                                        // cards whose data.isOpened is set.
                                                        currentSum++;
                                                        if (currentSum == ROW_COUNT * COLUMN_COUNT - openedCardsCount) {
                                                            // One parallel block of call tweens that re-enables
                                                            // touch on each unopened card at once.
                                                            Timeline t = Timeline.createSequence();
                                                            baseTweens.add(t);
                                                            t.beginParallel();
                                                            for (int i = 0; i < ROW_COUNT; i++) {
                                                                for (int j = 0; j < COLUMN_COUNT; j++) {
                                                                    if (!(cards[i][j].data.isOpened)) {
                                                                        t.push(Tween.call(new MyTweenCallBack(cards[i][j])));  
                                                                    }
                                                                }
                                                            }
                                                            t.end();
                                                            // Runs after touch is restored and arms the delayed
                                                            // flip that ends the player's picking time.
                                                            t.setCallback(new TweenCallback() {

                                                                @Override
                                                                public void onEvent(int type, BaseTween<?> source) {
                                                                    // A round started by a delayed call after closing must not
                                                                    // schedule a flip on the closed dialog.
                                                                    if (!isShuffleDialogOpened) return;
                                                                    // The flag lets the delayed call run only once per
                                                                    // arming; the dialog can clear it to cancel the
                                                                    // flip.
                                                                    shuffleDialogInstance.canCallShuffleTween = true;
                                                                    // After a delay of 16 on the shared tween manager,
                                                                    // this call flips all unopened cards face up unless
                                                                    // the dialog has cleared canCallShuffleTween.
                                                                    shuffleTween = Tween.call(new TweenCallback() {

                                                                        @Override
                                                                        public void onEvent(int type,
                                                                                BaseTween<?> source) {
                                                                            if (shuffleDialogInstance.canCallShuffleTween) {
                                                                                shuffleDialogInstance.canCallShuffleTween = false;
                                                                                Timeline q = Timeline.createSequence();
                                                                                q.beginParallel();
                                                                                // Touch is disabled before each flip so cards being
                                                                                // revealed can't be picked.
                                                                                for (int i = 0; i < ROW_COUNT; i++) {
                                                                                    for (int j = 0; j < COLUMN_COUNT; j++) {
                                                                                        if (!(cards[i][j].data.isOpened)) {
                                                                                            cards[i][j]
                                                                                                    .setTouchable(Touchable.disabled);
                                                                                            q.push(changeCardViewToFrontViewWithAnimation(cards[i][j]));
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // Fires when every card has reached the midpoint of
                                                                                // its flip; the regrow halves run on their own
                                                                                // tweens and may still be in progress.
                                                                                q.end().setCallback(new TweenCallback() {

                                                                                    @Override
                                                                                    public void onEvent(int type,
                                                                                            BaseTween<?> source) {

                                                                                        // If the reward card is already open, the dialog
                                                                                        // takes over; otherwise the reward card spins and a
                                                                                        // new round begins.
                                                                                        if (shuffleDialogInstance.rewardCard.data.isOpened) {
                                                                                            shuffleDialogInstance.shuffleTween();
                                                                                        } else {
                                                                                            // A full 360-degree spin with elastic ease, started
                                                                                            // after a delay of 2, marks the reward card before
                                                                                            // the cards scatter again.
                                                                                            Tween.to(shuffleDialogInstance.rewardCard,
                                                                                                    ActorAccessor.ROTATION,
                                                                                                    1)
                                                                                                    .target(360)
                                                                                                    .ease(Elastic.OUT)
                                                                                                    .setCallback(new TweenCallback() {

                                                                                                        @Override
                                                                                                        public void onEvent(
                                                                                                                int type,
                                                                                                                BaseTween<?> source) {
                                                                                                            // Reset to 0 because 360 looks identical but would
                                                                                                            // make a later rotation tween start from 360.
                                                                                                            shuffleDialogInstance.rewardCard
                                                                                                                    .setRotation(0);
                                                                                                            // Refills the pool with every serial in the grid and
                                                                                                            // restarts the move count, so the next round can
                                                                                                            // place cards anywhere.
                                                                                                            resetIndexList(1, ROW_COUNT * COLUMN_COUNT);
                                                                                                            currentSum = 0;
                                                                                                            Timeline z = Timeline.createSequence();
                                                                                                            z.beginParallel();
                                                                                                            for (int i = 0; i < ROW_COUNT; i++) {
                                                                                                                for (int j = 0; j < COLUMN_COUNT; j++) {
                                                                                                                    if (!(cards[i][j].data.isOpened)) {
                                                                                                                        z.push(shuffleCardWithAnimation(cards[i][j]));
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                            z.end().start(IsoGame.$().tweenManager);
                                                                                                        }
                                                                                                    }).delay(2)
                                                                                                    .start(IsoGame.$().tweenManager);
                                                                                        }
                                                                                    }
                                                                                }).start(IsoGame.$().tweenManager);
                                                                            }
                                                                        }
                                                                    }).delay(16)
                                                                            .start(IsoGame.$().tweenManager);
                                                                }
                                                            });
                                                            t.start(IsoGame.$().tweenManager);

                                                        }
                                                    }
                                                });

                                        // Waypoints are drawn with replacement from all grid
                                        // cells, so a path can revisit a cell or pass through
                                        // occupied ones; seven are added per move.
                                        for (int i = 0; i < WAYPOINTS_COUNT; i++) {
                                            int randomi = MathUtils.random(0, cardPositions.length - 1);
                                            int randomj = MathUtils.random(0, cardPositions[0].length - 1);
                                            tween1.waypoint(cardPositions[randomi][randomj].x,
                                                    cardPositions[randomi][randomj].y);
                                        }

                                       
                                        tween1.start(IsoGame.$().tweenManager);
                                        baseTweens.add(tween1);

                                    }
                                });
                        baseTween.start(IsoGame.$().tweenManager);
                        baseTweens.add(baseTween);
                    }
                });
        // The first scale tween is recorded and returned at once; the static baseTween is
        // reassigned later only when its callback runs.
        baseTweens.add(baseTween);
        return (Tween) baseTween;
    }

    /**
     * Returns only the shrinking half; the face swap, white tint of the back image and regrow
     * start from its callback, so a timeline holding this tween completes at the midpoint.
     */
    public static Tween changeCardViewToFrontViewWithAnimation(final CardItem card) {
        return Tween.to(card, ActorAccessor.SCALE, scaleTime).target(0, 1).setCallback(new TweenCallback() {

            @Override
            public void onEvent(int type, BaseTween<?> source) {
                card.changeView(CardItem.FRONT_VIEW);
                card.getBackImage().setColor(Color.WHITE);
                Tween tween = Tween.to(card, ActorAccessor.SCALE, scaleTime).target(1, 1);
                tween.start(IsoGame.$().tweenManager);
            }
        });
    }

    /**
     * Call-tween callback that makes its card touchable when the timeline reaches it.
     */
    static class MyTweenCallBack implements TweenCallback {
        CardItem card;

        public MyTweenCallBack(CardItem card) {
            this.card = card;
        }

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            card.setTouchable(Touchable.enabled);
        }
    }

    /**
     * A grid cell's coordinates; in getRandomPositionIJ x and y hold column and row instead of
     * pixels.
     */
    static class Point {
        float x;
        float y;
        boolean isBlocked = false;
    }

    /**
     * Pixel coordinates per grid cell, indexed [row][column] like cards; it must be filled before
     * any shuffle runs.
     */
    public static Point cardPositions[][];
    
    /**
     * @param  card card to move
     * @return new coordinates for current card in matrix, or null if no free position is left
     */
    public static Point getNewPositionForCard(CardItem card) {
        // Maps the drawn (column, row) pair to that cell's stored coordinates; the y value is the
        // row and the x value is the column.
        Point temp = getRandomPositionIJ();
        return ( temp== null) ? null : cardPositions[(int) temp.y][(int) temp.x];
    }

    /**
     * Multiplier on the creature's own scale for its enlarged display in the dialog.
     */
    static float creatureScale = 1.7F;

    /**
     * Runs once a shop creature has been moved to the inventory and plays its arrival in the
     * dialog's room view.
     */
    static class CreatureHandler implements InventoryManager.ICreatureHandler {
        /**
         * Captures the dialog at construction, so the handler keeps working with that dialog even
         * if shuffleDialogInstance changes later.
         */
        ShuffleDialog dialog = shuffleDialogInstance;

        public CreatureHandler() {
        }

        @Override
        public void handle(String id) {
            // Takes the card grid off the dialog so the room view can show the creature.
            dialog.cardContainedGroup.remove();
            final ShopBirdData shopBirdData = ShopDataManager.$().getCreatureById(id);
            GameScreen.roInstance.initCreatureAtlas(shopBirdData.getId());
            final HabitatCreature creature = new HabitatCreature(GameStage.roInstance, shopBirdData);
            CreatureData creatureData = creature.getCreatureData();
            creatureData.animModes.put("walk", true);
            creature.getCreatureData().inStage = false;
            creature.initAnimatedActor(true);
            creature.getAnimatedActor().setSkin("adult");
            creature.getAnimatedActor().play();
            // The creature starts at the centre of the get-creature button, and its animated actor
            // is zeroed so it draws at the creature's own origin.
            float x = dialog.getCreatureBtn.getX() + dialog.getCreatureBtn.getWidth() / 2F;
            creature.setX(x);
            float y = dialog.getCreatureBtn.getY() + dialog.getCreatureBtn.getHeight() / 2F;
            creature.setY(y);
            creature.getAnimatedActor().setX(0);
            creature.getAnimatedActor().setY(0);

            // Target point 200 to the right of and 130 below the room view's centre.
            final float finalX = dialog.roomView.getWidth() / 2F + 200;
            final float finalY = dialog.roomView.getHeight() / 2F - 130;
            // Empties the room view first, so the new creature is its only child.
            dialog.roomView.clear();
            dialog.roomView.addActor(creature);
            // Moves the back and close buttons to just before mainCont in the dialog's child
            // order.
            dialog.addActorBefore(dialog.mainCont, dialog.backBtn);
            dialog.addActorBefore(dialog.mainCont, dialog.closeBtn);
            // Movement and growth both take 3 and run in parallel; the glow is added only when the
            // scale tween ends.
            Tween tween = Tween.to(creature, ActorAccessor.XY, 3).target(finalX, finalY);
            tween.start(IsoGame.$().tweenManager);
            Tween tween2 = Tween
                    .to(creature, ActorAccessor.SCALE, 3).target(creatureData.scale * creatureScale,
                            creatureData.scale * creatureScale)
                    .setCallback(new TweenCallback() {

                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            // Glow that rotates by 1 degree per act call, so its spin speed
                            // follows the frame rate.
                            Image glowImage = new Image(GameScreen.uiStage.frismoSkin, "shuffle/glow") {

                                @Override
                                public void act(float delta) {
                                    super.act(delta);
                                    rotateBy(1F);
                                }
                            };
                            // Centred origin makes it spin in place; scale 3 and the x offset of
                            // half its width place it around the creature.
                            glowImage.setOrigin(glowImage.getWidth() / 2, glowImage.getHeight() / 2);
                            glowImage.setX((-glowImage.getWidth() / 2) + creature.getX());
                            glowImage.setY(creature.getY());
                            glowImage.setScale(3);
                            // The glow is added only if the creature is still in the room view;
                            // inserting it before the creature draws it behind.
                            if (dialog.roomView == creature.getParent()) {
                                dialog.roomView.addActorBefore(creature, glowImage);
                            }

                        }
                    });
                    tween2.start(IsoGame.$().tweenManager);                                                                
                    // Removes the map's shuffle icon once no room still offers a reward creature
                    // the user lacks.
                    if(GameStage.roInstance.shuffleIconCont != null && !(ShuffleManager.isShuffleActive())) {
                            GameStage.roInstance.shuffleIconCont.remove();
                    } 
          // Lets the dialog accept the get-creature button again now that this creature is placed.
          shuffleDialogInstance.canClickedbtnGetCreature = true;
        }

    }

    /**
     * True only when shuffle is enabled in config and at least one room's reward card holds a
     * creature id the user owns none of.
     */
    public static boolean isShuffleActive() {      
        boolean haveCreature = false; 
        // Each room's reward creature id is the value of the card found at rewardCardId in that
        // room's card list.
        for (int key : roomDataList.keys()) {
            if (ShuffleManager.noRewardCreature(ShuffleManager.roomDataList.get(key).cardDataList.get(ShuffleManager.roomDataList.get(key).rewardCardId).value)) {
                haveCreature = true;
                break;
            }             
        }      
        
        return ((UserDataManager.$().userData.configData.isShuffleEnabled && (haveCreature)) ? true : false) ;
    }

    /**
     * Interpolates linearly from the config's minimum price toward initPrice by
     * cardCount/rewardCardIndex, then rounds to the nearest 10.
     */
    public static int getCreaturePrice(int initPrice, int cardCount, int rewardCardIndex) {
        int price = 0;
        int minPrice = UserDataManager.$().userData.configData.shuffleBuyCreaturePriceStep;
        // Float division: cardCount 3 and rewardCardIndex 6 give 0.5; with initPrice 500 and
        // minimum 100 the price is 100 + 400 * 0.5 = 300.
        float rewardCardStepCount = (float) cardCount / rewardCardIndex;
        float tempPrice = minPrice + (initPrice - minPrice) * rewardCardStepCount;
        // Rounds to tens: a raw 233.33 becomes round(23.33) * 10 = 230.
        price = MathUtils.round(tempPrice / 10) * 10;
        return price;
    }

    /**
     * Reports the opened card to the backend without waiting for a reply.
     */
    public static void setCardOpend(int index, int roomId) {
        API.setCardOpened(index, roomId, null);
    }

    /**
     * Looks up the price for the next card to open, or for the one after it when isNextPrice is
     * set: with 2 cards opened that is count 3, or 4.
     */
    public static Integer getPriceByRoomId(int id, boolean isNextPrice) {
        // The room id must have a loaded price map; a count with no entry returns null.
        int k = openedCardsCount + 1;
        return (isNextPrice) ? priceList.get(id).get(k + 1) : priceList.get(id).get(k);
    }

    /**
     * Dispatches on the card's type string; any type not listed here grants nothing.
     */
    public static void getReward(CardData cardaData) {
        if (cardaData.type.equals("coin")) {
            ActionManager.$().doAction(ActionManager.ACTION_CHANGE_COIN, cardaData.value, false);
        } else if (cardaData.type.equals("feather")) {
            ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, cardaData.value, false);
        } else if (cardaData.type.equals("extra_currency")) {
            ActionManager.$().doAction(ActionManager.ACTION_CHANGE_EXTRA_CURRENCY, cardaData.value, false);
            updateCurrencyLabel();
        } else if (cardaData.type.equals("food")) {
            ActionManager.$().doAction(ActionManager.ACTION_CHANGE_FOOD, cardaData.value, false);
        } else if (cardaData.type.equals("creature")) {
            // The creature case empties the room view now, and the handler fills it once the
            // inventory move completes.
            shuffleDialogInstance.roomView.clear();
            // The id string is built by string concatenation from the card's value.
            InventoryManager.$().moveCreatureFromShopToInventory("" + cardaData.value,
                    new CreatureHandler());
            if(shuffleDialogInstance != null) {
                IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("get_shuffle_creature", String.valueOf(cardaData.value), String.valueOf(shuffleDialogInstance.price),
                            (long) 1);  
            }
        }
    }

    /**
     * True when the user's creature list has no entry for the id or records a count of 0.
     */
    public static boolean noRewardCreature(int rewardCreatureId) {
        Integer rewardCreatureCount = UserDataManager.$().userData.userCreatureList.get(rewardCreatureId);
        return (rewardCreatureCount == null || rewardCreatureCount == 0) ? true: false;
    }

    /**
     * Requests the extra rooms for the current asset size and animation quality; the shuffle stays
     * unavailable until a response with status "ok" arrives.
     */
    public static void initRoomData() {
        isInitialized = false;
        API.getExtraRooms(Global.sizeString, Global.animQualityString, new API.RequestObserver() {

            RoomData curData;

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray tempArray;
                JSONArray tempArray2;
                // Any other status leaves isInitialized false, and onError does nothing, so the
                // dialog then cannot be opened.
                if (response.get("status").equals("ok")) {
                    if (response.has("rooms")) {
                        tempArray = response.getJSONArray("rooms");
                        for (int i = 0; i < tempArray.length(); i++) {
                            curData = new RoomData(tempArray.getJSONObject(i));
                            roomDataList.put(curData.id, curData);
                            roomDataListKeys.add(curData.id);
                            // A failed resource download is printed and skipped, so one room can't
                            // stop the loop from loading the rest.
                            try {
                                DataLoader.downloadBirdResourses(tempArray.getJSONObject(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Each room's price list becomes a map from the card count to its price;
                    // missing fields read as 0 through optInt.
                    if (response.has("room_prices")) {
                        tempArray = response.getJSONArray("room_prices");
                        for (int i = 0; i < tempArray.length(); i++) {
                            tempArray2 = tempArray.getJSONObject(i).getJSONArray("prices");
                            ObjectMap<Integer, Integer> tempMap = new ObjectMap<Integer, Integer>();
                            for (int j = 0; j < tempArray2.length(); j++) {
                                tempMap.put(tempArray2.getJSONObject(j).optInt("count"),
                                        tempArray2.getJSONObject(j).optInt("price"));
                            }
                            priceList.put(tempArray.getJSONObject(i).optInt("room_id"), tempMap);
                        }
                    }
                    // Room data is ready; if the user's creatures loaded first, the room flag is
                    // cleared and the shuffle icon is built here.
                    isInitialized = true;
                    GameStage.isInitializedRoomData = isInitialized;
                    if(GameStage.isInitializedUserCreatures) {
                        GameStage.isInitializedRoomData = false;
                        // Posts the icon setup to the application's rendering thread, since this
                        // callback may run on a network thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameStage.roInstance.initShuffleIcon();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error, Exception e) {
            }
        });
    }

    /**
     * Moves the finger hint to the centre of a randomly chosen unopened card. With no cards it
     * returns null, and with one card it uses that card's centre.
     */
    private static Point getFingerImagePosition(ArrayList<CardItem> notOpenedCards, Point fingerPosition) {
        if (notOpenedCards.size() < 1) {
            fingerPosition = null;
        } else if (notOpenedCards.size() == 1) {
            CardItem tempCard = notOpenedCards.get(0);
            fingerPosition.x = tempCard.getX() + tempCard.getWidth() / 2f;
            fingerPosition.y = tempCard.getY() + tempCard.getHeight() / 2f;
        } else {
            int randomIndex = MathUtils.random(0, notOpenedCards.size() - 1);
            CardItem tempCard = notOpenedCards.get(randomIndex);
            // Draws again until the chosen card's centre differs from the current finger position,
            // so the hint moves; fingerPosition must be non-null when the list isn't empty.
            while ((tempCard.getX() + tempCard.getWidth() / 2f == fingerPosition.x)
                    && (tempCard.getY() + tempCard.getHeight() / 2f == fingerPosition.y)) {
                randomIndex = MathUtils.random(0, notOpenedCards.size() - 1);
                tempCard = notOpenedCards.get(randomIndex);
            }
            fingerPosition.x = tempCard.getX() + tempCard.getWidth() / 2f;
            fingerPosition.y = tempCard.getY() + tempCard.getHeight() / 2f;
        }
        return fingerPosition;
    }

}
