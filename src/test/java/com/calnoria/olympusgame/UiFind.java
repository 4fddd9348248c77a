package com.calnoria.olympusgame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.function.Predicate;

/** Finds the actors a player sees on a stage: by kind, or a button by its text. */
final class UiFind {
    private UiFind() {
    }

    static Actor actor(Stage stage, Predicate<Actor> test) {
        return find(stage.getRoot(), test);
    }

    static TextButton button(Stage stage, String text) {
        return (TextButton) actor(stage, a -> a instanceof TextButton && a.isVisible()
                && text.contentEquals(((TextButton) a).getText()));
    }

    static Label label(Stage stage, String text) {
        return (Label) actor(stage, a -> a instanceof Label && text.contentEquals(((Label) a).getText()));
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
