package com.calnoria.olympusgame.hud;

import android.content.SharedPreferences;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.GameTest;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.LoadingDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import gamehost.GameHost;
import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** The game started as a player starts it, with what the HUD jobs' tests look for on the screen. */
public abstract class HudTest extends GameTest {

    /**
     * A later start of the same player on the same device (see startAgain): the device storage
     * and server state of the folder in the property play.dir.
     */
    public abstract static class LaterStart extends HudTest {
        @Override
        @Before
        public void startGame() throws Exception {
            server = GameServer.start(0, new File(home(), "server"));
            GameHost.useServer(server.port());
            host = new GameHost(1280, 720, new File(home(), "device"));
            host.start();
            host.waitForMap();
        }

        @Override
        protected File home() {
            return new File(System.getProperty("play.dir"));
        }
    }

    /** What the player saw last, kept in target/shots to look at after a run. */
    @After
    public void lastShot() {
        try {
            host.screenshot(new File("target/shots/" + getClass().getSimpleName() + ".png"));
        } catch (RuntimeException e) {
            // the game is already gone (startAgain)
        }
    }

    /**
     * Where this start keeps the device storage and the server state.
     */
    protected File home() {
        return folder.getRoot();
    }

    /**
     * Leaves the game and starts it again in a new process, as on a device, on the same device
     * storage and server state: the steps of the given LaterStart test run there. Fails with its
     * output unless they pass.
     */
    protected void startAgain(Class<? extends LaterStart> steps) throws Exception {
        host.stop();
        server.stop();
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dplay.dir=" + home()));
        if (System.getProperty("gameserver.data") != null) command.add("-Dgameserver.data=" + System.getProperty("gameserver.data"));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", steps.getName()));
        File log = new File(home(), "next.log");
        Process next = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        int exit = next.waitFor();
        if (exit != 0) throw new AssertionError("the next start failed:\n" + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Has the server stand-in serve its content from a copy of its data files with a change to
     * one of them, for a job that needs what the shared content does not give a new player. Call
     * it from a static block of the test class: the server reads its data when the game starts.
     */
    protected static void changeContent(String file, Change change) {
        try {
            String dir = System.getProperty("gameserver.data");
            if (dir == null) {
                Path copy = Files.createTempDirectory("gameserver-data");
                try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
                    for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, copy.resolve(f.getFileName()));
                }
                dir = copy.toString();
                System.setProperty("gameserver.data", dir);
            }
            Path path = Paths.get(dir, file);
            JSONObject json = new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
            change.apply(json);
            Files.write(path, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected interface Change {
        /** Changes the content in place; it may run twice (the test class loads twice), so it sets, not adds. */
        void apply(JSONObject content) throws Exception;
    }

    /** The first actor on the UI stage, front first, that the predicate takes; null if none. */
    protected static Actor find(Predicate<Actor> p) {
        List<Actor> all = all(SimpleScreen.uiStage.getRoot(), new ArrayList<>());
        for (int i = all.size() - 1; i >= 0; i--) if (p.test(all.get(i)) && all.get(i).hasParent() && shown(all.get(i))) return all.get(i);
        return null;
    }

    private static boolean shown(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) if (!a.isVisible()) return false;
        return true;
    }

    private static List<Actor> all(Group g, List<Actor> out) {
        for (Actor a : g.getChildren()) {
            out.add(a);
            if (a instanceof Group) all((Group) a, out);
        }
        return out;
    }

    /** The label that shows this text, once it is there. */
    protected Label label(String text) throws InterruptedException {
        return await(() -> (Label) find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text)));
    }

    /** The button that shows this text, once it is there. */
    protected TextButton button(String text) throws InterruptedException {
        return await(() -> (TextButton) find(a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)));
    }

    /** The nearest group of this type that holds the actor. */
    protected static <T> T holder(Actor actor, Class<T> type) {
        Actor a = actor;
        while (a != null && !type.isInstance(a)) a = a.getParent();
        return type.cast(a);
    }

    /** Runs frames until the supplier gives something, and gives that. */
    protected <T> T await(Supplier<T> thing) throws InterruptedException {
        host.waitUntil(() -> thing.get() != null, 600);
        return thing.get();
    }

    protected static <T> T first(Class<T> type) {
        return type.cast(find(type::isInstance));
    }

    /** A field of a game object, as the screen shows it (the HUD keeps its buttons in fields). */
    protected static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                @SuppressWarnings("unchecked") T v = (T) f.get(o);
                return v;
            } catch (NoSuchFieldException e) {
                // the superclass may hold it
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Taps the actor where the player sees it: its middle, or else the first point of it that
     * nothing in front covers (a tutorial hint may lie over a dialog). Waits while something
     * covers it (the loading dialog) or it still moves (a dialog sliding in).
     */
    protected void tapSeen(Actor actor) throws InterruptedException {
        Vector2[] last = new Vector2[1];
        int[] still = new int[1];
        host.waitUntil(() -> {
            Vector2 seen = null;
            for (int i = 0; i < 81 && actor.getStage() != null && seen == null; i++) {
                int k = (i + 40) % 81;
                Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * (k % 9 + 0.5f) / 9, actor.getHeight() * (k / 9 + 0.5f) / 9));
                Actor hit = actor.getStage().hit(p.x, p.y, true);
                // A text the player taps lets the touch through to the button under it.
                if (hit != null && (hit.isDescendantOf(actor) || actor.getTouchable() == Touchable.disabled)) seen = p;
            }
            still[0] = seen != null && seen.equals(last[0]) ? still[0] + 1 : 0;
            last[0] = seen;
            // Still, and not waiting to slide in (menu buttons come one after another); an actor
            // with a tween that never ends (the shuffle icon's spin) counts once still a while.
            return still[0] >= 5 && !tweened(actor) || still[0] >= 90;
        }, 300);
        actor.getStage().stageToScreenCoordinates(last[0]);
        host.tap(last[0].x, last[0].y);
    }

    /** Drags the map, as the player does, until the actor on it is in the middle of the screen. */
    protected void bringIntoView(Actor actor) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(p);
            float dx = Math.max(-300, Math.min(300, host.width / 2f - p.x));
            float dy = Math.max(-150, Math.min(150, host.height / 2f - p.y));
            if (Math.abs(dx) < 50 && Math.abs(dy) < 50) return;
            host.drag(host.width / 2f - dx / 2, host.height / 2f - dy / 2, host.width / 2f + dx / 2, host.height / 2f + dy / 2, 10);
            host.waitFrames(30);
        }
    }

    /** Types on the device's keyboard into the field that has the focus. */
    protected void type(String text) throws InterruptedException {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            host.view().dispatchKeyEvent(key);
        }
        host.waitFrames(2);
    }

    private static boolean tweened(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) if (IsoGame.$().tweenManager.containsTarget(a)) return true;
        return false;
    }

    /** The text of the string key, as the game shows it. */
    protected static String text(String key) {
        return LanguagesManager.getInstance().getString(key);
    }

    /** A new player first meets the daily prize, over the map; they claim it. */
    protected void claimDailyPrize() throws Exception {
        tapSeen(label("Claim").getParent());
        host.waitUntil(() -> first(DailyPrizesDialog.class) == null && first(LoadingDialog.class) == null, 300);
    }

    /** The game's preferences file, as Android keeps it. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceManager.NAME, 0);
    }

    /** The player as the server stand-in keeps them (it writes its state after each request). */
    protected JSONObject serverUser() {
        try {
            JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(home(), "server/state.json").toPath()), StandardCharsets.UTF_8));
            return state.getJSONObject("users").getJSONObject(UserDataManager.$().userData.id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
