/*
 * Runs the creature purchase in the card shuffle from the HUD icon to the saved server data. Sixty
 * diamonds are given at the start. Two opened cards take Pegasus's price from 60 to 50, and buying
 * it leaves 10. Ten is below the Naiad's 45, so that button opens the diamond shop and charges
 * nothing. The helpers find rooms and cards by their layout and flags, so each step waits for the
 * actor it needs to exist before tapping.
 */
package com.calnoria.olympusgame.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.calnoria.olympusgame.GameTest;
import com.calnoria.olympusgame.MiniGames;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.SkinConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/**
 * Getting a room's creature for diamonds instead of finding its card: the price falls as cards are
 * opened, a found creature's room shows it instead of cards, and a price above the diamonds opens
 * the diamond shop instead.
 */
public class ShuffleCreatureTest extends GameTest {
    /**
     * Creature ids, matched against the parrot_id values in the server's player data; Pegasus's
     * room is the first from the left, the Naiad's the second.
     */
    private static final int PEGASUS = 3;
    private static final int NAIAD = 4;

    @Before
    @Override
    public void startGame() throws Exception {
        // The server content is written before super.startGame, so the game starts with 60
        // diamonds.
        MiniGames.serverContent(folder.newFolder("content"), start -> start.getJSONObject("user").put("feather", 60));
        super.startGame();
    }

    @Test
    public void buysTheCreatureForDiamonds() throws Exception {
        UserData user = UserDataManager.$().userData;
        // The shuffle icon exists only after the map has loaded; its first child takes the tap.
        host.waitUntil(() -> GameStage.roInstance.shuffleIconCont != null, 600);
        host.tapActor(GameStage.roInstance.shuffleIconCont.getChildren().first());
        ShuffleDialog dialog = ShuffleManager.shuffleDialogInstance;
        enter(dialog, 0);

        // Pegasus's room: 12 cards, 60 diamonds at first, at least 20; two cards opened make it 50.
        assertNotNull(MiniGames.label(dialog.roomView, "60"));
        for (int n = 0; n < 2; n++) {
            // After each tap the card is mid-flip and not matched by closedCard, so the next card
            // is waited for.
            host.waitUntil(() -> closedCard(dialog) != null, 1200);
            host.tapActor(closedCard(dialog));
        }
        // Two cards take the price from 60 to 50, that is 5 per card.
        host.waitUntil(() -> MiniGames.label(dialog.roomView, "50") != null, 300);
        int feathers = user.feather;
        host.tapActor(dialog.getCreatureBtn);
        // noRewardCreature turning false is the sign that the purchase went through.
        host.waitUntil(() -> !ShuffleManager.noRewardCreature(PEGASUS), 300);
        assertEquals(feathers - 50, user.feather);

        // Back on the rooms, Pegasus's room shows the creature and no cards.
        host.tapActor(dialog.backBtn);
        enter(dialog, 0);
        // The card group is off the stage once the room has its creature.
        assertNull(dialog.cardContainedGroup.getStage());
        assertNotNull(MiniGames.label(dialog.roomView, LanguagesManager.getInstance().getString("extra_timer_text_have_creature")));

        // The Naiad costs 45 diamonds: more than are left.
        host.tapActor(dialog.backBtn);
        enter(dialog, 1);
        host.tapActor(dialog.getCreatureBtn);
        host.waitFrames(10);
        // The 10 diamonds left are below 45: the shop opens, the Naiad stays unowned and no
        // diamonds are taken.
        assertTrue(BuyFeathersDialog.getInstance().isShowing());
        assertTrue(ShuffleManager.noRewardCreature(NAIAD));
        assertEquals(feathers - 50, user.feather);

        BuyFeathersDialog shop = BuyFeathersDialog.getInstance();
        // The close button has no text, so it is found by the name of its up drawable.
        host.tapActor(MiniGames.find(shop, Button.class, b -> b.getStyle().up instanceof BaseDrawable
                && SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP.equals(((BaseDrawable) b.getStyle().up).getName())));
        assertNull(shop.getStage());
        host.tapActor(dialog.closeBtn);
        assertFalse(ShuffleManager.isShuffleDialogOpened());
        // Back on the map sends the data; the server is polled until it shows the 50-diamond
        // charge.
        host.back();
        host.waitUntil(() -> MiniGames.player(new File(folder.getRoot(), "server")).optLong("feather") == feathers - 50, 300);
        JSONObject player = MiniGames.player(new File(folder.getRoot(), "server"));
        // The player JSON is searched as text, so only Pegasus may appear as an owned parrot_id.
        assertTrue(player.toString().contains("\"parrot_id\":\"" + PEGASUS + "\""));
        assertFalse(player.toString().contains("\"parrot_id\":\"" + NAIAD + "\""));
    }

    /** Taps the Enter button of the room at the given place from the left, once the rooms are open. */
    private void enter(ShuffleDialog dialog, int room) throws InterruptedException {
        host.waitUntil(() -> enterButton(dialog, room) != null, 120);
        host.tapActor(enterButton(dialog, room));
        host.waitFrames(10);
    }

    private static TextButton enterButton(ShuffleDialog dialog, int room) {
        // The rooms sit side by side in thirds of the dialog's width; for example, width 900 and
        // room 1 accept a touchable button whose x lies between 300 and 600.
        float third = dialog.getWidth() / 3;
        return MiniGames.find(dialog.rooms, TextButton.class, b -> b.isTouchable() && b.getX() > third * room && b.getX() < third * (room + 1));
    }

    private static CardItem closedCard(ShuffleDialog dialog) {
        // A closed card is touchable, showing neither the front nor the opened view, and not
        // opened in its data; null when none matches.
        return MiniGames.find(dialog.cardContainedGroup, CardItem.class, c -> c.getTouchable() == Touchable.enabled
                && !c.isActiveFrontView && !c.isActiveOpenedView && !c.data.isOpened);
    }
}
