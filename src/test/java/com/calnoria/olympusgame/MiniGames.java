package com.calnoria.olympusgame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.badlogic.gdx.math.Vector2;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.RacingActor;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import gamehost.GameHost;

/**
 * What the racing and card shuffle tests share: the server's content for a player who has got
 * that far, and finding what the player sees.
 */
public final class MiniGames {
    private MiniGames() {
    }

    public interface Edit {
        void apply(JSONObject json) throws Exception;
    }

    /**
     * A copy of the server stand-in's content in which the new player's start is changed as given,
     * and the daily prize dialog, which greets a first start, is switched off. GameTest's server
     * reads it.
     */
    public static void serverContent(File dir, Edit start) throws Exception {
        dir.mkdirs();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        edit(new File(dir, "config.json"), config -> config.put("enable_daily_prizes", 0));
        edit(new File(dir, "start.json"), start);
        System.setProperty("gameserver.data", dir.getPath());
    }

    private static void edit(File file, Edit change) throws Exception {
        JSONObject json = read(file);
        change.apply(json);
        Files.write(file.toPath(), json.toString().getBytes());
    }

    public static JSONObject read(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player as the server keeps them. */
    public static JSONObject player(File serverDir) {
        return read(new File(serverDir, "state.json")).optJSONObject("users")
                .optJSONObject(UserDataManager.$().userData.id);
    }

    /** The first visible actor of the type under root that matches. */
    public static <T extends Actor> T find(Group root, Class<T> type, Predicate<T> test) {
        for (Actor child : root.getChildren()) {
            if (!child.isVisible()) continue;
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Group) {
                T found = find((Group) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Brings the race track into sight, as the player scrolls the map to it, and taps it where the
     * player sees it: a cell of its ground that its picture covers.
     */
    public static void tapRaceTrack(GameHost host) throws InterruptedException {
        ItemActor track = null;
        for (ItemActor item : GameStage.roInstance.mItems) {
            if (item instanceof RacingActor) track = item;
        }
        GameStage.roInstance.gridContainer.moveGridBuildingCenter(track);
        host.waitUntil(() -> !IsoGame.$().tweenManager.containsTarget(GameStage.roInstance.gridContainer), 300);
        for (int i = 0; i < track.itemData.cellNumberX; i++) {
            for (int j = 0; j < track.itemData.cellNumberY; j++) {
                GridData cell = GameStage.roInstance.gridContainer.getCellByCellXY(track.itemData.x + i, track.itemData.y + j);
                Vector2 point = track.getParent().localToStageCoordinates(new Vector2(cell.screenX + 16, cell.screenY + 9));
                Actor hit = GameStage.roInstance.hit(point.x, point.y, true);
                if (hit != null && hit.getParent() == track) {
                    GameStage.roInstance.stageToScreenCoordinates(point);
                    host.tap(point.x, point.y);
                    return;
                }
            }
        }
        throw new AssertionError("the race track is not in sight");
    }

    public static Label label(Group root, String text) {
        return find(root, Label.class, l -> l.getText().toString().equals(text));
    }
}
