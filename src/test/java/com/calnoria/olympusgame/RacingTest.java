package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.calnoria.olympusgame.actor.creature.RacingCreature;
import com.calnoria.olympusgame.actor.racing.RacingContainer;
import com.calnoria.olympusgame.actor.racing.RacingItem;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.RacingDialog;
import com.calnoria.olympusgame.dialog.RacingTutorialDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.scene.RacingStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A race as the player runs it: a level 5 player with a race track taps it, pages through the
 * racing tutorial, picks a creature and pays the entry, jumps over the obstacles, and takes the
 * reward back to the map.
 */
public class RacingTest extends GameTest {

    @Before
    @Override
    public void startGame() throws Exception {
        MiniGames.serverContent(folder.newFolder("content"), start -> {
            start.getJSONObject("user").put("level", 5).put("experience", 600);
            start.getJSONObject("worlds").getJSONObject("world").getJSONArray("items")
                    .put(new JSONObject().put("item_id", "601").put("x", 10).put("y", 22).put("state", 1));
        });
        super.startGame();
    }

    @Test
    public void racesFromTheTrackToTheReward() throws Exception {
        UserData user = UserDataManager.$().userData;
        JSONObject before = MiniGames.player(new File(folder.getRoot(), "server"));
        Group ui = SimpleScreen.uiStage.getRoot();
        // The track the device drew (Demeter: Goat and Bull) holds no gene of the Centaurs (Human,
        // Horse), the player's and the other racers' alike: the others slow down, the player does
        // not, and crosses the line among the first two.
        PreferenceManager.$().setRacingPlayed("Goat Bull");
        MiniGames.tapRaceTrack(host);
        assertNotNull(RacingTutorialDialog.getInstance());

        for (int page = 1; page <= 4; page++) {
            host.tapActor(MiniGames.find(ui, Image.class, i -> i.getDrawable() instanceof BaseDrawable
                    && "android/tut-arrow-right".equals(((BaseDrawable) i.getDrawable()).getName()) && onScreen(i)));
            host.waitFrames(70);
        }
        assertTrue(RacingDialog.isOpened());
        assertTrue(PreferenceManager.$().isRacingTuttorialDialogOpened());

        int price = user.getRacingPriceByLevel();
        host.tapActor(MiniGames.find(ui, Button.class, b -> b.getClass().getSimpleName().equals("CreatureItem")));
        host.tapActor(MiniGames.label(ui, String.valueOf(price)));
        host.waitUntil(() -> RacingManager.getInstance() != null && RacingManager.$().getCanMove(), 1500);
        assertEquals(before.getLong("money") - price, user.coin);

        // Back asks before leaving the race; the player stays.
        host.back();
        host.waitFrames(30);
        assertNotNull(MiniGames.label(AlertDialog.getInstance(), LanguagesManager.getInstance().getString("exit_racing_text")));
        host.tapActor(MiniGames.label(AlertDialog.getInstance(), LanguagesManager.getInstance().getString("no")));
        assertNull(AlertDialog.getInstance());
        assertTrue(IsoGame.$().getScreen() instanceof RacingScreen);

        jumpToTheFinish();
        // Places 1 to 3 are rewarded in a dialog.
        host.waitUntil(() -> AlertDialog.getInstance() != null && AlertDialog.getInstance().isShowing(), 900);
        host.waitFrames(30);
        host.tapActor(MiniGames.label(AlertDialog.getInstance(), LanguagesManager.getInstance().getString("ok")));
        host.waitUntil(() -> IsoGame.$().getScreen() instanceof GameScreen, 600);
        waitForServer(() -> MiniGames.player(new File(folder.getRoot(), "server")).optJSONObject("racing") != null
                && MiniGames.player(new File(folder.getRoot(), "server")).getJSONObject("racing").optInt("races") == 1);

        JSONObject racing = MiniGames.player(new File(folder.getRoot(), "server")).getJSONObject("racing");
        assertEquals(1, racing.getInt("races"));
        String type = racing.getString("last_reward_type");
        int value = racing.getInt("last_reward_value");
        assertTrue(racing.getInt("last_place") <= 3 && value > 0);
        String key = type.equals("coin") ? "money" : type.equals("exp") ? "experience" : type;
        long expected = before.getLong(key) + value - (key.equals("money") ? price : 0);
        long shown = type.equals("coin") ? user.coin : type.equals("exp") ? user.experience
                : type.equals("food") ? user.food : type.equals("feather") ? user.feather : user.extraCurrency;
        assertEquals(expected, shown);
        Group hud = GameStage.roInstance.getHudLayerContainer();
        if (type.equals("exp")) {
            // The level bar shows the experience when tapped.
            host.tapActor(MiniGames.find(hud, Image.class, i -> i.getDrawable() instanceof BaseDrawable
                    && SkinConstants.LAYOUT_EXP_BAR.equals(((BaseDrawable) i.getDrawable()).getName())));
        }
        if (!type.equals("extra_currency")) {
            String text = type.equals("exp") ? shown + "/" : Utils.formatNumber(shown);
            assertNotNull(type + " " + text, MiniGames.find(hud, Label.class, l -> l.getText().toString().equals(text)
                    || type.equals("exp") && l.getText().toString().startsWith(text)));
        }

        // Back on the map sends what the player earned and spent.
        for (int i = 0; i < 3 && !GameStage.roInstance.menuControlsGroup.getIsDefaultControls(); i++) {
            host.back();
        }
        host.back();
        host.waitUntil(() -> MiniGames.player(new File(folder.getRoot(), "server")).optLong(key) == expected, 300);
        assertEquals(before.getLong("money") - price + (key.equals("money") ? value : 0),
                MiniGames.player(new File(folder.getRoot(), "server")).getLong("money"));
    }

    /** Taps the ground ahead whenever the next obstacle in the player's lane is near. */
    private void jumpToTheFinish() throws InterruptedException {
        RacingContainer container = RacingStage.roInstance.getRacingContainer();
        RacingCreature me = RacingManager.$().getRacingCreature();
        ArrayList<RacingCreature> lanes = container.getRacingCreatures();
        ArrayList<RacingCreature> winners = container.getWinCreatures();
        assertEquals(RacingManager.RACING_CREATURES_CNT + 1, lanes.size());
        assertNotNull(me.getParticleActor().getParent());
        for (int frame = 0; !container.getIsFinish() && frame < 6000; frame++) {
            ArrayList<RacingItem> row = container.getObstaclesList().get(me.getCurrentObstacleIndex());
            if (row != null && !me.getBlockJumping() && !me.getFinishFlag()) {
                float range = row.get(container.getRacingCreatures().indexOf(me)).getX() - me.getX();
                if (range > 12 && range < 95) {
                    host.tap(host.width / 2f, host.height * 0.85f);
                    continue;
                }
            }
            host.waitFrames(1);
        }
        assertTrue(container.getIsFinish());
        // The first three, each once, on the stand under the winners' particles.
        assertEquals(3, new HashSet<>(winners).size());
        assertEquals(3, winners.size());
        assertEquals(RacingManager.RACING_CREATURES_CNT + 1, lanes.size());
        assertNotNull(container.getParticle());
    }

    private static boolean onScreen(Actor actor) {
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return middle.x > 0 && middle.x < actor.getStage().getWidth();
    }
}
