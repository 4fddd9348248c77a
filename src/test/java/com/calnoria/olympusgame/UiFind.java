package com.calnoria.olympusgame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.screen.GameScreen;

import java.util.function.Predicate;

import gamehost.GameHost;

/** Finds the actors a player sees on a stage (by kind, or a button by its text), and taps map items. */
final class UiFind {
    private UiFind() {
    }

    static Actor actor(Stage stage, Predicate<Actor> test) {
        return find(stage.getRoot(), test);
    }

    /** The matching actor that a tap on its middle reaches, as on the screen the player sees. */
    static Actor tappable(Stage stage, Predicate<Actor> test) {
        return find(stage.getRoot(), a -> {
            if (!test.test(a)) return false;
            Vector2 middle = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
            Actor hit = stage.hit(middle.x, middle.y, true);
            return hit != null && hit.isDescendantOf(a);
        });
    }

    /** Waits until the player can tap such an actor, and for its dialog to have come in. */
    static Actor await(GameHost host, Predicate<Actor> test) throws InterruptedException {
        host.waitUntil(() -> tappable(GameScreen.uiStage, test) != null, 600);
        host.waitFrames(30);
        return tappable(GameScreen.uiStage, test);
    }

    static TextButton button(Stage stage, String text) {
        return (TextButton) actor(stage, a -> a instanceof TextButton && a.isVisible()
                && text.contentEquals(((TextButton) a).getText()));
    }

    static Label label(Stage stage, String text) {
        return (Label) actor(stage, a -> a instanceof Label && text.contentEquals(((Label) a).getText()));
    }

    /** Drags the map until the item is in view, then taps where the building stands. */
    static void tapItem(GameHost host, ItemActor item) throws Exception {
        Actor art = item.getItemAnimatedActor();
        for (int i = 0; i < 4; i++) {
            Vector2 at = art.getStage().stageToScreenCoordinates(art.localToStageCoordinates(
                    new Vector2(art.getWidth() / 2, art.getHeight() / 2)));
            if (at.dst(640, 360) < 200) break;
            host.drag(640, 360, 640 + (640 - at.x) * 0.8f, 360 + (360 - at.y) * 0.8f, 10);
            host.waitFrames(30);
        }
        for (float fy = 0.05f; fy < 1; fy += 0.1f) {
            for (float fx = 0.05f; fx < 1; fx += 0.1f) {
                Vector2 point = art.localToStageCoordinates(new Vector2(art.getWidth() * fx, art.getHeight() * fy));
                Actor hit = art.getStage().hit(point.x, point.y, true);
                if (hit != null && hit.isDescendantOf(item)) {
                    art.getStage().stageToScreenCoordinates(point);
                    host.tap(point.x, point.y);
                    return;
                }
            }
        }
        throw new AssertionError("no place to tap " + item);
    }

    private static Actor find(Actor actor, Predicate<Actor> test) {
        if (test.test(actor)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
