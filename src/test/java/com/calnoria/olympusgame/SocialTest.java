package com.calnoria.olympusgame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The social jobs' start: the new player's daily bonus claimed, then helpers to find what the player sees. */
public abstract class SocialTest extends GameTest {

    /** The new player's first screen shows the daily bonus; the player claims it. */
    protected void claimDailyBonus() throws Exception {
        // The tutorial's hint box covers the button's left half; the player taps its right end.
        host.waitUntil(() -> find(SimpleScreen.uiStage.getRoot(), "Claim", TextButton.class) != null, 300);
        host.waitFrames(30);
        TextButton claim = button("Claim");
        Vector2 p = claim.localToStageCoordinates(new Vector2(claim.getWidth() * 0.85f, claim.getHeight() / 2));
        claim.getStage().stageToScreenCoordinates(p);
        host.tap(p.x, p.y);
        host.waitUntil(() -> find(SimpleScreen.uiStage.getRoot(), "Claim", TextButton.class) == null, 300);
    }

    /** A new player's first tap on Friends asks for a name; the player types one. */
    protected void renameFirst(String name) throws Exception {
        tapHud(MenuGroup.CONTROLLER_FRIENDS);
        type(UserDataManager.$().userData.firstName, name);
        tap("OK");
        host.waitUntil(() -> name.equals(UserDataManager.$().userData.firstName), 300);
    }

    /** A long press in the middle of the actor. */
    protected void press(Actor actor) throws Exception {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(p);
        host.press(p.x, p.y, 90);
    }

    /** The first visible actor of the type (not a subclass with text) inside the group. */
    @SuppressWarnings("unchecked")
    protected static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            if (a.getClass() == type) return (T) a;
            if (a instanceof Group) {
                T t = find((Group) a, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected void tapHud(int type) throws Exception {
        host.tapActor(MenuGroup.instance.getButtonByType(type));
        host.waitFrames(10);
    }

    /** Taps the button with this text once it is shown and its dialog has settled. */
    protected void tap(String text) throws Exception {
        host.waitUntil(() -> find(SimpleScreen.uiStage.getRoot(), text, TextButton.class) != null, 300);
        host.waitFrames(30);
        host.tapActor(button(text));
    }

    /** The visible button with this text on the UI stage; fails when there is none. */
    protected TextButton button(String text) {
        TextButton b = find(SimpleScreen.uiStage.getRoot(), text, TextButton.class);
        if (b == null) throw new AssertionError("no button " + text);
        return b;
    }

    /** Drags the map, as the player does, until the actor is well inside the screen. */
    protected void bringIntoView(Actor actor) throws Exception {
        for (int i = 0; i < 10; i++) {
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(p);
            float dx = Math.max(-300, Math.min(300, host.width / 2f - p.x));
            float dy = Math.max(-200, Math.min(200, host.height / 2f - p.y));
            if (Math.abs(dx) < 150 && Math.abs(dy) < 100) return;
            float x = host.width / 2f - dx / 2, y = host.height / 2f - dy / 2;
            host.drag(x, y, x + dx, y + dy, 10);
            host.waitFrames(10);
        }
    }

    /** Types into the text field showing this text: the player taps it, then types on the keyboard. */
    protected void type(String shown, String text) throws Exception {
        TextField field = find(SimpleScreen.uiStage.getRoot(), shown, TextField.class);
        if (field == null) throw new AssertionError("no text field " + shown);
        host.tapActor(field);
        host.type(text);
    }

    /** The visible label with this text on the UI stage, or null. */
    protected Label label(String text) {
        return find(SimpleScreen.uiStage.getRoot(), text, Label.class);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Actor> T find(Group group, String text, Class<T> type) {
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor a = group.getChildren().get(i);
            if (!a.isVisible()) continue;
            if (type.isInstance(a) && text.equals(textOf(a))) return (T) a;
            if (a instanceof Group) {
                T t = find((Group) a, text, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String textOf(Actor a) {
        if (a instanceof TextButton) return ((TextButton) a).getText().toString();
        if (a instanceof Label) return ((Label) a).getText().toString();
        if (a instanceof TextField) return ((TextField) a).getText();
        return null;
    }

    /** The server's next answer to a command of the player's, as the game would get it. */
    protected JSONObject answer(String command, String params) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/isogame/api.php?t=" + command + "&user_id="
                + UserDataManager.$().userData.id + (params.isEmpty() ? "" : "&" + params));
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
