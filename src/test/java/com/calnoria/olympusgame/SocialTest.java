package com.calnoria.olympusgame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.GiftsListDialog;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.junit.Before;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gameserver.GameServer;

/** The social jobs' start: the new player's daily bonus claimed, then helpers to find what the player sees. */
public abstract class SocialTest extends GameTest {

    /** The player's user id, known once the player's first start has made them (firstStart). */
    protected String me;
    private GameServer arranging;

    /**
     * A returning player: their first start runs in its own process, as on a device, on this
     * test's device storage and server state; then the server stand-in (running on that state)
     * takes what other users or the player did since. A test class that needs this overrides
     * startGame: firstStart(), its server calls (as()), then super.startGame() resumes the player.
     */
    protected void firstStart() throws Exception {
        File script = folder.newFile("first.txt");
        Files.write(script.toPath(), "map\n".getBytes());
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dscript=" + script, "-Dplay.dir=" + folder.getRoot(), "-Dgameserver.data=" + GameServer.findDataDir(),
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", "gamehost.Play")
                .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "first.log")).start();
        if (first.waitFor() != 0) {
            throw new AssertionError(new String(Files.readAllBytes(new File(folder.getRoot(), "first.log").toPath())));
        }
        arranging = GameServer.start(0, new File(folder.getRoot(), "server"));
        JSONObject users = new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())))
                .getJSONObject("users");
        for (java.util.Iterator<String> it = users.keys(); it.hasNext(); ) {
            String id = it.next();
            if (me == null || Long.parseLong(id) > Long.parseLong(me)) me = id;
        }
    }

    /** Before the player's start: the server's answer to a command a user sends. */
    protected JSONObject as(String userId, String command, String params) throws Exception {
        return call(arranging != null ? arranging : server, userId, command, params);
    }

    /** The id of another user the server holds, by name. */
    protected String userNamed(String name) throws Exception {
        JSONArray users = as(me != null ? me : UserDataManager.$().userData.id, "search_user_by_name", "search_text=" + name)
                .getJSONArray("users");
        return users.getJSONObject(0).getString("user_id");
    }

    @Override
    @Before
    public void startGame() throws Exception {
        boolean returning = arranging != null;
        if (returning) {
            arranging.stop();
            arranging = null;
        }
        super.startGame();
        if (returning) {
            // A returning player is shown the cross promotion full screen; they close it.
            host.waitUntil(AdDialogFullScreen::isShowing, 600);
            for (Actor a : SimpleScreen.uiStage.getActors()) {
                if (a instanceof AdDialogFullScreen) {
                    host.tapActor(buttonShowing((Group) a, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP)));
                }
            }
            host.waitUntil(() -> !AdDialogFullScreen.isShowing(), 100);
        }
    }

    private static JSONObject call(GameServer server, String userId, String command, String params) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/isogame/api.php?t=" + command + "&user_id=" + userId
                + (params.isEmpty() ? "" : "&" + params));
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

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

    /** Taps the label with this text (a button's caption) once it is shown and settled. */
    protected void tapLabel(String text) throws Exception {
        host.waitUntil(() -> label(text) != null, 300);
        host.waitFrames(30);
        host.tapActor(label(text));
    }

    /** Taps the part of the button that is on the screen, where the player sees it. */
    protected void tapOnScreen(String text) throws Exception {
        host.waitUntil(() -> find(SimpleScreen.uiStage.getRoot(), text, TextButton.class) != null, 300);
        host.waitFrames(30);
        TextButton b = button(text);
        Vector2 top = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight()));
        Vector2 bottom = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, 0));
        b.getStage().stageToScreenCoordinates(top);
        b.getStage().stageToScreenCoordinates(bottom);
        host.tap(top.x, Math.min((top.y + bottom.y) / 2, (top.y + host.height) / 2));
    }

    /** The visible button with this text on the UI stage; fails when there is none. */
    protected TextButton button(String text) {
        TextButton b = find(SimpleScreen.uiStage.getRoot(), text, TextButton.class);
        if (b == null) throw new AssertionError("no button " + text);
        return b;
    }

    /** Drags the list the actor is in, as the player scrolls it, until the actor is well inside it. */
    protected void scrollIntoView(Actor actor) throws Exception {
        scrollIntoView(actor, 0.5f);
    }

    /** The same, until the actor is about at this share of the list's height (from its bottom). */
    protected void scrollIntoView(Actor actor, float at) throws Exception {
        Actor pane = actor;
        while (!(pane instanceof ScrollPane)) pane = pane.getParent();
        for (int i = 0; i < 10; i++) {
            Vector2 p = actor.localToActorCoordinates(pane, new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            float dy = pane.getHeight() * at - p.y;
            if (Math.abs(dy) < pane.getHeight() / 4) break;
            dy = Math.max(-pane.getHeight() / 3, Math.min(pane.getHeight() / 3, dy));
            Vector2 from = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 2, pane.getHeight() / 2 - dy / 2));
            Vector2 to = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 2, pane.getHeight() / 2 + dy / 2));
            pane.getStage().stageToScreenCoordinates(from);
            pane.getStage().stageToScreenCoordinates(to);
            host.drag(from.x, from.y, to.x, to.y, 10, 60);
            host.waitFrames(30);
        }
        waitAtRest(actor);
    }

    /** Lists and the map glide on after a drag; the player taps once the actor rests. */
    private void waitAtRest(Actor actor) throws Exception {
        Vector2 last = new Vector2(-1, -1);
        for (int i = 0; i < 100; i++) {
            Vector2 p = actor.localToStageCoordinates(new Vector2(0, 0));
            if (p.epsilonEquals(last, 0.5f)) return;
            last.set(p);
            host.waitFrames(5);
        }
    }

    /** Drags the map, as the player does, until the actor is well inside the screen. */
    protected void bringIntoView(Actor actor) throws Exception {
        for (int i = 0; i < 10; i++) {
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(p);
            float dx = Math.max(-300, Math.min(300, host.width / 2f - p.x));
            float dy = Math.max(-200, Math.min(200, host.height / 2f - p.y));
            if (Math.abs(dx) < 150 && Math.abs(dy) < 100) break;
            float x = host.width / 2f - dx / 2, y = host.height / 2f - dy / 2;
            host.drag(x, y, x + dx, y + dy, 10);
            host.waitFrames(10);
        }
        waitAtRest(actor);
    }

    /** The visible button on the stage that now shows this skin picture; fails when there is none. */
    protected static Button buttonShowing(Stage stage, String drawable) {
        Button b = buttonShowing(stage.getRoot(), SimpleScreen.uiStage.frismoSkin.getDrawable(drawable));
        if (b == null) throw new AssertionError("no button showing " + drawable);
        return b;
    }

    private static Button buttonShowing(Group group, Drawable drawable) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Button && a.isVisible() && ((Button) a).getStyle().up == drawable) return (Button) a;
            if (a instanceof Group && a.isVisible()) {
                Button b = buttonShowing((Group) a, drawable);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Slides the clan chat in with its toggle at the screen's edge, unless it is open. */
    protected void openChat() throws Exception {
        if (!Chat.instance.isOpened()) {
            host.tapActor(buttonShowing(SimpleScreen.uiStage, SkinConstants.LAYOUT_BTN_CHAT_OPEN));
        }
        host.waitFrames(30);
    }

    /** The first visit's gift dialog, closed with its X. */
    protected void closeGiftDialog() throws Exception {
        host.waitUntil(() -> GiftsListDialog.getInstance() != null, 600);
        host.waitFrames(20);
        host.tapActor(buttonShowing(GiftsListDialog.getInstance(), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP)));
        host.waitUntil(() -> GiftsListDialog.getInstance() == null, 100);
    }

    /** Types into the text field showing this text: the player taps it, then types on the keyboard. */
    protected void type(String shown, String text) throws Exception {
        TextField field = find(SimpleScreen.uiStage.getRoot(), shown, TextField.class);
        if (field == null) throw new AssertionError("no text field " + shown);
        host.tapActor(field);
        host.type(text);
    }

    /** The visible label whose text starts so (a toast with a number in it), or null. */
    protected Label labelStarting(String prefix) {
        return labelStarting(SimpleScreen.uiStage.getRoot(), prefix);
    }

    private static Label labelStarting(Group group, String prefix) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            if (a instanceof Label && ((Label) a).getText().toString().startsWith(prefix)) return (Label) a;
            if (a instanceof Group) {
                Label l = labelStarting((Group) a, prefix);
                if (l != null) return l;
            }
        }
        return null;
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
        // An empty field shows its hint.
        if (a instanceof TextField) {
            TextField f = (TextField) a;
            return f.getText().isEmpty() && f.getMessageText() != null ? f.getMessageText() : f.getText();
        }
        return null;
    }

    /** The server's next answer to a command of the player's, as the game would get it. */
    protected JSONObject answer(String command, String params) throws Exception {
        return call(server, UserDataManager.$().userData.id, command, params);
    }
}
