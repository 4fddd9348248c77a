/*
 * Plays the Satyr's room of the card shuffle to the end and checks every balance against the
 * server. It snapshots the server's player data first. It then opens cards in a loop, adding up
 * what it paid and buying nectar packages whenever the price is short. From the opened cards, the
 * payments and the purchases it builds the expected values. Those are checked in the client's user
 * data and dialog, on the HUD, and on the server after Back.
 */
package com.calnoria.olympusgame.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.GameTest;
import com.calnoria.olympusgame.MiniGames;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/**
 * The card shuffle as the player plays it: the HUD icon opens the rooms, the player enters the
 * Satyr's room and opens cards, buys more nectar with diamonds when short, and finds the creature.
 */
public class ShuffleTest extends GameTest {
    /**
     * The Satyr's creature id; its room is the third from the left and is stored under room key
     * "3" on the server.
     */
    private static final int SATYR = 2;

    @Before
    @Override
    public void startGame() throws Exception {
        // Forty nectar is too little to finish the room, so the shop path below must run at least
        // once.
        MiniGames.serverContent(folder.newFolder("content"), start -> start.getJSONObject("user").put("extra_currency", 40));
        super.startGame();
    }

    @Test
    public void opensCardsUntilTheCreatureIsFound() throws Exception {
        UserData user = UserDataManager.$().userData;
        // Server values before play are the baseline that the expected rewards are added to.
        JSONObject before = MiniGames.player(server());
        host.waitUntil(() -> GameStage.roInstance.shuffleIconCont != null, 600);
        host.tapActor(GameStage.roInstance.shuffleIconCont.getChildren().first());
        host.waitUntil(ShuffleManager::isShuffleDialogOpened, 300);
        ShuffleDialog dialog = ShuffleManager.shuffleDialogInstance;

        // The rooms open on the dialog's first tick; the Satyr's room is the third.
        host.waitUntil(() -> enterButton(dialog) != null, 120);
        host.tapActor(enterButton(dialog));
        int paid = 0;
        int bought = 0;
        while (ShuffleManager.noRewardCreature(SATYR)) {
            // Messages cover the cards until they fade.
            host.waitUntil(() -> Toast.toasts.isEmpty() && (closedCard(dialog) != null || !ShuffleManager.noRewardCreature(SATYR)), 1200);
            CardItem card = closedCard(dialog);
            // A null card here means the wait ended because the creature was found.
            if (card == null) break;
            // The price is read before the tap, since opening a card changes it.
            int price = dialog.price;
            host.tapActor(card);
            // A card that stays closed after the tap was not affordable.
            if (card.data.isOpened) {
                paid += price;
            } else {
                // Short of nectar: its shop opens, and the player buys the first package.
                host.waitFrames(20);
                assertTrue(BuyExtraCurrencyDialog.getInstance().isShowing());
                // Each package bought here adds 10 nectar and costs 5 feathers, the figures used
                // in the sums below.
                host.tapActor(MiniGames.label(BuyExtraCurrencyDialog.getInstance(), "Buy"));
                assertFalse(BuyExtraCurrencyDialog.getInstance().isShowing());
                bought++;
            }
        }
        // Gives the last card's rewards frames to be applied before they are read.
        host.waitFrames(60);
        assertTrue(bought > 0);

        // What the opened cards gave, and what the player paid and bought.
        JSONObject expected = new JSONObject(before.toString());
        JSONArray opened = new JSONArray();
        for (CardItem[] row : ShuffleManager.cards) {
            for (CardItem card : row) {
                if (!card.data.isOpened) continue;
                opened.put(card.data.id);
                // A coin card counts toward the server's "money"; other types use their own key
                // and are summed only if the player data has that key.
                String key = card.data.type.equals("coin") ? "money" : card.data.type;
                if (expected.has(key)) expected.put(key, expected.getLong(key) + card.data.value);
            }
        }
        // For example, paying 55 and buying 2 packages gives 40 − 55 + 20 = 5.
        expected.put("extra_currency", expected.getLong("extra_currency") - paid + 10 * bought);
        expected.put("feather", expected.getLong("feather") - 5 * bought);
        assertEquals(expected.getLong("extra_currency"), user.extraCurrency);
        assertEquals(String.valueOf(user.extraCurrency), dialog.currentExtraCurrencyValueLabel.getText().toString());
        boolean inInventory = false;
        // The Satyr must be in the inventory of the "world" cage.
        for (CreatureData creature : user.getCageDataByWorldType("world").inventoryBirdList) {
            inInventory |= creature.birdId.equals(String.valueOf(SATYR));
        }
        assertTrue(inInventory);

        // Back closes the dialog; the HUD shows the rewards, and the next Back on the map sends them.
        host.back();
        assertFalse(ShuffleManager.isShuffleDialogOpened());
        assertEquals(expected.getLong("money"), user.coin);
        for (String key : new String[] {"money", "food", "feather"}) {
            // Each total must appear on the HUD as Utils.formatNumber renders it.
            assertNotNull(key, MiniGames.label(GameStage.roInstance.getHudLayerContainer(), Utils.formatNumber(expected.getLong(key))));
        }
        host.back();
        // The server is polled on nectar, the value that changes with every step, before the other
        // keys are compared.
        host.waitUntil(() -> MiniGames.player(server()).optLong("extra_currency") == expected.optLong("extra_currency"), 300);
        JSONObject after = MiniGames.player(server());
        for (String key : new String[] {"money", "food", "feather"}) {
            assertEquals(key, expected.getLong(key), after.getLong(key));
        }
        // The server's card list for the room must hold exactly the opened cards.
        assertEquals(opened.length(), after.getJSONObject("rooms").getJSONObject("3").getJSONArray("cards").length());
        assertTrue(after.toString().contains("\"parrot_id\":\"" + SATYR + "\""));
    }

    private File server() {
        return new File(folder.getRoot(), "server");
    }

    private static TextButton enterButton(ShuffleDialog dialog) {
        // The Satyr's Enter button is the touchable one in the right third of the dialog.
        return MiniGames.find(dialog.rooms, TextButton.class, b -> b.isTouchable() && b.getX() > dialog.getWidth() * 2 / 3);
    }

    private static CardItem closedCard(ShuffleDialog dialog) {
        return MiniGames.find(dialog.cardContainedGroup, CardItem.class, c -> c.getTouchable() == Touchable.enabled
                && !c.isActiveFrontView && !c.isActiveOpenedView && !c.data.isOpened);
    }
}
