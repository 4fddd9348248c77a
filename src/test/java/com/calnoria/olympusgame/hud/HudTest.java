package com.calnoria.olympusgame.hud;

import android.content.SharedPreferences;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.calnoria.olympusgame.GameTest;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.TutorialView;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The game started as a player starts it, with what the HUD jobs' tests look for on the screen. */
public abstract class HudTest extends GameTest {

    /** The first actor on the UI stage, front first, that the predicate takes; null if none. */
    protected static Actor find(Predicate<Actor> p) {
        List<Actor> all = all(SimpleScreen.uiStage.getRoot(), new ArrayList<>());
        for (int i = all.size() - 1; i >= 0; i--) if (p.test(all.get(i)) && all.get(i).isVisible()) return all.get(i);
        return null;
    }

    private static List<Actor> all(Group g, List<Actor> out) {
        for (Actor a : g.getChildren()) {
            out.add(a);
            if (a instanceof Group) all((Group) a, out);
        }
        return out;
    }

    /** The label that shows this text. */
    protected static Label label(String text) {
        return (Label) find(a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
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
     * nothing in front covers (a tutorial hint may lie over a dialog). Waits while it slides in
     * or something covers it (the loading dialog).
     */
    protected void tapSeen(Actor actor) throws InterruptedException {
        for (int frame = 0; frame < 300; frame++) {
            for (int i = 0; i < 81 && actor.getStage() != null; i++) {
                int k = (i + 40) % 81;
                Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * (k % 9 + 0.5f) / 9, actor.getHeight() * (k / 9 + 0.5f) / 9));
                Actor hit = actor.getStage().hit(p.x, p.y, true);
                if (hit != null && hit.isDescendantOf(actor) && !moving(actor)) {
                    actor.getStage().stageToScreenCoordinates(p);
                    host.tap(p.x, p.y);
                    return;
                }
            }
            host.waitFrames(1);
        }
        throw new AssertionError("nothing of " + actor + " is seen");
    }

    /** Whether the actor or a group holding it is sliding (a dialog coming in). */
    private static boolean moving(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (IsoGame.$().tweenManager.containsTarget(a) && !(a instanceof TutorialView)) return true;
        }
        return false;
    }

    /** The text of the string key, as the game shows it. */
    protected static String text(String key) {
        return LanguagesManager.getInstance().getString(key);
    }

    /** A new player first meets the daily prize, over the map; they claim it. */
    protected void claimDailyPrize() throws Exception {
        tapSeen(label("Claim").getParent());
        host.waitUntil(() -> first(DailyPrizesDialog.class) == null, 300);
    }

    /** The game's preferences file, as Android keeps it. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceManager.NAME, 0);
    }

    /** The player as the server stand-in keeps them. */
    protected JSONObject serverUser() throws Exception {
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())));
        return state.getJSONObject("users").getJSONObject(UserDataManager.$().userData.id);
    }
}
