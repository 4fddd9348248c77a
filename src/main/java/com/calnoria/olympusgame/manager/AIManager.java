/*
 * Spawns and tracks wandering bot creatures on a GameStage. A repeating 3-second Timer, registered
 * with IsoGame as an updatable, compares the stage's item count and the bot list size, then calls
 * createBot. createBot places a bot at a random eligible building and sends it toward a building.
 * The list of bots is kept so they can later be sent out of buildings or removed.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.math.MathUtils;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.BotSpineAnimatedActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

public class AIManager {
    private static final int BOT_MAX_COUNT = 10;
    private static final int BOT_MIN_COUNT = 2;

    public Timer aiTimer;

    private ArrayList<Creature> bots = new ArrayList<Creature>();
    private GameStage stage;
    /**
     * Batch counter. It is refilled only when it reaches zero and is decremented by each createBot
     * call that gets past the habitat check.
     */
    private int curBotCount = 0;

    public AIManager(GameStage s) {
        stage = s;

        preloadBot();

        aiTimer = new Timer(3.f, true, new Timer.TimerCompleteHandler() {
            @Override
            public void complete(Timer timer) {
                // Spawning needs more than one stage item, and each tick calls createBot at most
                // once.
                if (stage.mItems.size() > 1) {
                    if (bots.size() < BOT_MIN_COUNT) {
                        if (curBotCount == 0)
                            curBotCount = BOT_MIN_COUNT;
                        createBot();
                    } else if (bots.size() >= BOT_MIN_COUNT && bots.size() < BOT_MAX_COUNT) {
                        if (curBotCount == 0)
                            curBotCount = MathUtils.random(1, Math.abs(BOT_MAX_COUNT - bots.size()));
                        createBot();
                    } else if (bots.size() >= BOT_MAX_COUNT) {
                    }
                }
            }
        });

        IsoGame.$().addUpdatable(aiTimer);
    }

    private void preloadBot() {
        CreatureData creatureData = new CreatureData("bot");
        // The directory is built as embedDir + relative bot path + "/" + color + "/".
        BotSpineAnimatedActor.preloadBot(Global.embedDir + creatureData.botImagesPathRelative + "/" + creatureData.color + "/", true);
    }

    public ArrayList<Creature> getBots() {
        return bots;
    }

    /**
     * An item counts as ineligible if it is not available for bots, is not built, or is a
     * decoration. Example: 5 items with 3 ineligible leaves 2, so the result is true.
     */
    public boolean checkForAvailableHabitats() {
        int countOfNotAvailable = 0;
        for (int l = 0; l < stage.mItems.size(); l++) {
            if (!stage.mItems.get(l).isAvailableForBots
                    || !stage.mItems.get(l).isBuilt()
                    || (stage.mItems.get(l).itemData.itemTypeString.equals(ItemData.TYPE_DECORATION))) {
                countOfNotAvailable++;
            }
        }

        return stage.mItems.size() - countOfNotAvailable >=2;
    }

    /**
     * Draws random indexes until it hits an eligible item. This ends only if such an item exists,
     * which createBot checks first with checkForAvailableHabitats.
     */
    public int chooseBuilding() {
        int building;
        do {
            building = Utils.getRundomNumber(0, stage.mItems.size());
        } while (!stage.mItems.get(building).isAvailableForBots
                || !stage.mItems.get(building).isBuilt()
                || (stage.mItems.get(building).itemData.itemTypeString.equals(ItemData.TYPE_DECORATION)));

        return building;
    }

    public void createBot() {
        // no bots in water worlds
        if (checkForAvailableHabitats() && (GameStage.roInstance == null ||
                GameStage.roInstance.currentCage == null ||
                !GameStage.roInstance.currentCage.worldType.equals(CageData.WORLD_TYPE_WATER))) {
            ItemActor startBuilding = stage.mItems.get(chooseBuilding());
            int avX = startBuilding.getAvailableX();
            int avY = startBuilding.getAvailableY();

            // A building that is being dragged gets no bot, but the batch counter still drops
            // below.
            if (!startBuilding.getIsDragging()) {
                // The building's free cell must lie in 0..99 on both axes.
                if (avX >= 0 && avX < 100 && avY >= 0 && avY < 100) {
                    CreatureData creatureData = new CreatureData("bot");
                    // addBot can return null. In that case nothing is placed or tracked.
                    Creature creature = GameScreen.roInstance.addBot(creatureData);
                    if (creature != null) {
                        // The life cycle starts with the chosen building before the creature is
                        // put on the stage at the free cell and told to move.
                        creature.startLifeCycle(startBuilding);
                        stage.addCreature(creature, avX, avY);
                        creature.moveToBuilding();
                        bots.add(creature);
                    }
                }
            }

            curBotCount--;
        }
    }

    public void endBotsInPlacePraying() {
        if (checkForAvailableHabitats()) {
            for (int i = 0; i < bots.size(); i++) {
                // Only bots whose current state is 3 are sent out, and only while at least two
                // eligible habitats exist.
                if (bots.get(i).getCurState() == 3) {
                    bots.get(i).moveFromBuliding();
                }
            }
        }
    }

    public void removeBots() {
        // Always takes the first element. This relies on removeBot shrinking the list, or the loop
        // never ends.
        while (bots.size() != 0) {
            removeBot(bots.get(0));
        }
    }

    public void removeBot(Creature pBot) {
        // Drops the bot from tracking first, then calls the creature's own remove.
        bots.remove(pBot);
        pBot.remove();
    }
}
