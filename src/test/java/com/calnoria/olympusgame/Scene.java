package com.calnoria.olympusgame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.ServerErrorDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.json.JSONObject;

import gamehost.GameHost;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the player sees on the UI stage, and the server's answers, for the tests. */
final class Scene {
    private Scene() {
    }

    /** The actors of the class in the group, depth first. */
    static <T extends Actor> List<T> all(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) found.add(type.cast(actor));
            if (actor instanceof Group) found.addAll(all((Group) actor, type));
        }
        return found;
    }

    /** The first actor of the class on the UI stage, or null. */
    static <T extends Actor> T ui(Class<T> type) {
        List<T> found = all(SimpleScreen.uiStage.getRoot(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts of the labels in the group. */
    static List<String> texts(Group group) {
        List<String> texts = new ArrayList<>();
        for (Label label : all(group, Label.class)) texts.add(label.getText().toString());
        return texts;
    }

    /** An error dialog on the UI stage, if any: a failed request's, or an alert titled as an error. */
    static Actor errorDialog() {
        Actor error = ui(ServerErrorDialog.class);
        for (AlertDialog alert : all(SimpleScreen.uiStage.getRoot(), AlertDialog.class)) {
            if (texts(alert).contains(LanguagesManager.getInstance().getString("error"))) error = alert;
        }
        return error;
    }

    /** The player as the game server keeps them, in the state under the test's folder. */
    static JSONObject serverUser(File root) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(root, "server/state.json").toPath()), StandardCharsets.UTF_8))
                .getJSONObject("users").getJSONObject(UserDataManager.$().userData.id);
    }

    /** The game server's answer to an API call, as the client gets it. */
    static String api(String query) throws Exception {
        try (InputStream in = new URL("http://game-server.example/isogame/api.php?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The daily bonus greets a new player; its claim button peeks out beside the tutorial's hint. */
    static void claimDailyBonus(GameHost host) throws Exception {
        DailyPrizesDialog prizes = ui(DailyPrizesDialog.class);
        Actor claim = all(prizes, TextButton.class).get(0);
        Vector2 point = claim.localToStageCoordinates(new Vector2(claim.getWidth() * 0.9f, claim.getHeight() / 2));
        claim.getStage().stageToScreenCoordinates(point);
        host.tap(point.x, point.y);
        host.waitUntil(() -> prizes.getStage() == null, 300);
    }
}
