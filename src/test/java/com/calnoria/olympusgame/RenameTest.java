package com.calnoria.olympusgame;

import static com.calnoria.olympusgame.Scene.all;
import static com.calnoria.olympusgame.Scene.claimDailyBonus;
import static com.calnoria.olympusgame.Scene.serverUser;
import static com.calnoria.olympusgame.Scene.texts;
import static com.calnoria.olympusgame.Scene.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.actor.CageNameBackActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.RenameUserDialog;
import com.calnoria.olympusgame.keyboard.CalTextField;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Names checked as the rename dialog checks them, for a world (mode 2) and a creature (mode 3). */
public class RenameTest extends GameTest {

    @Test
    public void blankNamesAreRefusedUnchangedOnesCloseNewOnesAreSaved() throws Exception {
        CageData cage = UserDataManager.$().getUserCurCage();
        String cageName = cage.name;
        String serverName = serverCage(cage.userCageId).optString("name");

        // The world's name at the top of the map: a short tap opens nothing, a long press the dialog.
        host.waitUntil(() -> ui(DailyPrizesDialog.class) != null, 300);
        claimDailyBonus(host);
        CageNameBackActor banner = ui(CageNameBackActor.class);
        // The player taps it once the claim's loading text no longer covers it.
        host.waitUntil(() -> host.seenPoint(banner, banner) != null, 300);
        host.tapActor(banner);
        // Frames run until the game's clock is well past the long press's time.
        float[] since = {0};
        host.waitUntil(() -> (since[0] += Gdx.graphics.getDeltaTime()) > 3 * CageNameBackActor.LONG_TOUCH_DURATION_SECONDS, 300);
        assertNull(ui(RenameUserDialog.class));
        Vector2 at = host.seenPoint(banner, banner);
        host.press(at.x, at.y, 90);
        host.waitUntil(() -> ui(RenameUserDialog.class) != null
                && !IsoGame.$().tweenManager.containsTarget(ui(RenameUserDialog.class).getMainContainer()), 300);
        RenameUserDialog world = ui(RenameUserDialog.class);
        enter(world, "   ");
        assertTrue(world.isShowing());
        assertTrue(texts(world).contains(LanguagesManager.getInstance().getString("name_error")));
        enter(world, cageName);
        assertFalse(world.isShowing());
        assertEquals(cageName, cage.name);
        assertEquals(serverName, serverCage(cage.userCageId).optString("name"));

        world = open(2, null, null);
        enter(world, "  Elysium ");
        RenameUserDialog saved = world;
        host.waitUntil(() -> !saved.isShowing(), 300);
        assertEquals("Elysium", cage.name);
        assertEquals("Elysium", serverCage(cage.userCageId).getString("name"));

        // As the pencil of the creature dialog opens it.
        HabitatCreature creature = null;
        for (Creature c : GameStage.roInstance.getCreatures()) if (c instanceof HabitatCreature) creature = (HabitatCreature) c;
        Label nameLabel = new Label(creature.getCreatureData().name, new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
        RenameUserDialog named = open(3, creature, nameLabel);
        enter(named, "Pholus");
        host.waitUntil(() -> !named.isShowing(), 300);
        assertEquals("Pholus", creature.getCreatureData().name);
        assertEquals("Pholus", nameLabel.getText().toString());
        JSONArray parrots = serverCage(cage.userCageId).getJSONArray("parrots");
        for (int i = 0; i < parrots.length(); i++) {
            JSONObject p = parrots.getJSONObject(i);
            if (p.getString("user_parrot_id").equals(creature.getCreatureData().userBirdId)) assertEquals("Pholus", p.getString("name"));
        }
    }

    private RenameUserDialog open(int mode, HabitatCreature creature, Label nameLabel) throws Exception {
        RenameUserDialog dialog = new RenameUserDialog(SimpleScreen.uiStage.frismoSkin, mode, true, creature, nameLabel);
        dialog.button(LanguagesManager.getInstance().getString("ok"));
        dialog.show();
        host.waitFrames(30);
        return dialog;
    }

    /** Types the name into the dialog's field and taps its button. */
    private void enter(RenameUserDialog dialog, String name) throws Exception {
        host.tapActor(all(dialog, CalTextField.class).get(0));
        host.type(name);
        host.tapActor(all(dialog, TextButton.class).get(0));
        host.waitFrames(5);
    }

    private JSONObject serverCage(String userCageId) throws Exception {
        JSONArray cages = serverUser(folder.getRoot()).getJSONArray("cages");
        for (int i = 0; i < cages.length(); i++) {
            if (cages.getJSONObject(i).getString("user_cage_id").equals(userCageId)) return cages.getJSONObject(i);
        }
        throw new AssertionError("no cage " + userCageId);
    }
}
