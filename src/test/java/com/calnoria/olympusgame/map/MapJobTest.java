package com.calnoria.olympusgame.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.olympusgame.GameTest;
import com.calnoria.olympusgame.actor.BuildingBubbleActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.dialog.PromoShareDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.SimpleScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A game start with the map shown (the daily bonus claimed), and the taps and looks the map jobs
 * share: taps land where the player sees an actor, the map is panned by dragging it.
 */
public abstract class MapJobTest extends GameTest {

    /**
     * The server stand-in's content as this test's player finds it: a copy of stubs/server/data
     * that changeData may edit before the start.
     */
    @Override
    public void startGame() throws Exception {
        File data = folder.newFolder("data");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        changeData(data);
        System.setProperty("gameserver.data", data.getPath());
        super.startGame();
        host.waitUntil(() -> find(ui().getRoot(), DailyPrizesDialog.class, d -> true) != null, 600);
        tapSeen(find(find(ui().getRoot(), DailyPrizesDialog.class, d -> true), TextButton.class, b -> true));
        host.waitUntil(() -> find(ui().getRoot(), DailyPrizesDialog.class, d -> true) == null, 300);
    }

    private boolean stopped;

    /** What the player saw last (in this process) is kept as target/TESTCLASS.png. */
    @Override
    public void stopGame() throws Exception {
        if (!stopped) host.screenshot(new File("target/" + getClass().getSimpleName() + ".png"));
        super.stopGame();
    }

    /**
     * The player's next start: a new process, as on a device, on this test's device storage and
     * server state (play.dir), running the JUnit class given (gamehost.Play with -Dscript=...).
     * Returns its output, and fails if it did.
     */
    protected String nextStart(String testClass, String... properties) throws Exception {
        host.stop();
        server.stop();
        stopped = true;
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx2g", "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dplay.dir=" + folder.getRoot(), "-Dgameserver.data=" + System.getProperty("gameserver.data")));
        command.addAll(List.of(properties));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", testClass));
        File log = new File(folder.getRoot(), "next.log");
        int exit = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        if (exit != 0) throw new AssertionError(output);
        return output;
    }

    /** Edits the copied content; nothing by default. */
    protected void changeData(File data) throws Exception {
    }

    protected interface JsonEdit {
        void edit(JSONObject json) throws Exception;
    }

    protected interface JsonArrayEdit {
        void edit(JSONArray json) throws Exception;
    }

    protected static void editJsonArray(File file, JsonArrayEdit edit) throws Exception {
        JSONArray json = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        edit.edit(json);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static void editJson(File file, JsonEdit edit) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        edit.edit(json);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The topmost visible actor of the type under root that passes the test, or null. */
    protected static <T extends Actor> T find(Actor root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        collect(root, type, test, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, Predicate<T> test, List<T> found) {
        if (actor == null || !actor.isVisible()) return;
        if (type.isInstance(actor) && test.test(type.cast(actor))) found.add(type.cast(actor));
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, test, found);
        }
    }

    protected static Stage ui() {
        return SimpleScreen.uiStage;
    }

    protected static TextButton button(String text) {
        return find(ui().getRoot(), TextButton.class, b -> text.contentEquals(b.getText()));
    }

    protected static Label label(String text) {
        return find(ui().getRoot(), Label.class, l -> l.getText().toString().contains(text));
    }

    protected void tapButton(String text) throws InterruptedException {
        host.waitUntil(() -> button(text) != null, 300);
        tapSeen(button(text));
    }

    /** Taps the actor where the player sees it: a point of it that nothing above covers. */
    protected void tapSeen(Actor actor) throws InterruptedException {
        tapSeen(actor, actor);
    }

    /** The same within the bounds of one of its parts (for a group drawn outside its own size). */
    protected void tapSeen(Actor actor, Actor area) throws InterruptedException {
        // The player taps once a dialog sliding or growing in has come to rest.
        Vector2 was = new Vector2(-1, -1);
        for (int i = 0; i < 60; i++) {
            Vector2 now = area.localToStageCoordinates(new Vector2(area.getWidth(), area.getHeight()));
            if (now.epsilonEquals(was, 0.5f)) break;
            was.set(now);
            host.waitFrames(2);
        }
        // A loading notice or a closing dialog may still lie over it for a moment.
        Vector2[] seen = new Vector2[1];
        try {
            host.waitUntil(() -> (seen[0] = host.seenPoint(actor, area)) != null, 600);
        } catch (IllegalStateException e) {
            Vector2 middle = area.localToStageCoordinates(new Vector2(area.getWidth() / 2, area.getHeight() / 2));
            throw new AssertionError("covered: " + actor + " by " + actor.getStage().hit(middle.x, middle.y, true));
        }
        host.tap(seen[0].x, seen[0].y);
    }

    /** A button of the bar at the bottom right, once it has slid in. */
    protected void tapMenu(int type) throws InterruptedException {
        host.waitUntil(() -> MenuGroup.instance.getButtonByType(type) != null, 300);
        host.waitFrames(20);
        tapSeen(MenuGroup.instance.getButtonByType(type));
    }

    protected static boolean hasMenu(int type) {
        return MenuGroup.instance.getButtonByType(type) != null;
    }

    /** Opens the shop from the bar and one of its tabs (New, Creatures, Habitats, Buildings, Decor). */
    protected void openShop(String tab) throws InterruptedException {
        // Until the shop's data has come the button only says so; the player taps again.
        host.waitUntil(() -> ShopDataManager.isInitialized, 600);
        for (int i = 0; i < 5 && label(tab) == null; i++) {
            tapMenu(MenuGroup.CONTROLLER_SHOP);
            host.waitFrames(60);
        }
        tapSeen(label(tab));
        host.waitFrames(30);
    }

    /** Taps a shop card, then Buy in its dialog. */
    protected void buyInShop(String itemId) throws InterruptedException {
        tapSeen(ShopDialog.$().getFlingerItem(itemId));
        tapButton("Buy");
    }

    /** Taps the Claim of the mission dialogs a goal reached by the last steps shows (after 2 s). */
    protected void claimMissions() throws InterruptedException {
        host.waitFrames(150);
        while (find(ui().getRoot(), GoalCompleteDialog.class, d -> true) != null) {
            tapButton("Claim");
            host.waitFrames(150);
        }
    }

    /**
     * Back, as the player leaves the game: it closes what is open (the item's bar, a dialog), and
     * on the bare map the game sends what it keeps for the server (sync_cage_data, once its
     * one-second tick has stored it) and offers its leaving dialog, which one more Back closes.
     */
    protected void saveOnBack() throws InterruptedException {
        host.waitFrames(90);
        for (int i = 0; i < 5 && !leaving(); i++) {
            host.back();
            host.waitFrames(30);
        }
        host.back();
        host.waitUntil(() -> !leaving(), 300);
    }

    private static boolean leaving() {
        return PromoShareDialog.getInstance() != null && PromoShareDialog.getInstance().isShowing();
    }

    protected static ItemActor item(String itemId) {
        for (ItemActor a : GameStage.roInstance.mItems) if (a.itemData.itemId.equals(itemId)) return a;
        return null;
    }

    /**
     * Taps the item on the map where the player sees it: the map is panned to it, then a cell of
     * its footprint (the middle one first) that nothing in front covers is tapped.
     */
    protected void tapItem(ItemActor item) throws InterruptedException {
        panTo(item.itemData.x + item.itemData.cellNumberX / 2, item.itemData.y + item.itemData.cellNumberY / 2);
        List<int[]> cells = new ArrayList<>();
        for (int i = 0; i < item.itemData.cellNumberX; i++) {
            for (int j = 0; j < item.itemData.cellNumberY; j++) cells.add(new int[] {item.itemData.x + i, item.itemData.y + j});
        }
        cells.sort((a, b) -> Math.abs(a[0] - item.itemData.x - item.itemData.cellNumberX / 2) + Math.abs(a[1] - item.itemData.y - item.itemData.cellNumberY / 2)
                - Math.abs(b[0] - item.itemData.x - item.itemData.cellNumberX / 2) - Math.abs(b[1] - item.itemData.y - item.itemData.cellNumberY / 2));
        Vector2[] seen = new Vector2[1];
        try {
            host.waitUntil(() -> {
                for (int[] cell : cells) {
                    Vector2 p = cellOnScreen(cell[0], cell[1]);
                    Vector2 s = GameStage.roInstance.screenToStageCoordinates(new Vector2(p));
                    Actor hit = GameStage.roInstance.hit(s.x, s.y, true);
                    Vector2 u = ui().screenToStageCoordinates(new Vector2(p));
                    Actor above = ui().hit(u.x, u.y, true);
                    if (hit != null && hit.isDescendantOf(item) && (above == null || above == ui().getRoot())) {
                        seen[0] = p;
                        return true;
                    }
                }
                return false;
            }, 600);
        } catch (IllegalStateException e) {
            Vector2 p = cellOnScreen(item.itemData.x, item.itemData.y), u = ui().screenToStageCoordinates(new Vector2(p));
            throw new AssertionError("covered: " + item.itemData.itemId + " by " + ui().hit(u.x, u.y, true));
        }
        host.tap(seen[0].x, seen[0].y);
        host.waitFrames(30);
    }

    /**
     * Drags an item being placed by its corner cell to about the cell (x, y): it lands within a
     * cell or so of it, as the item snaps to the cell under its anchor.
     */
    protected void dragItem(ItemActor item, int x, int y) throws InterruptedException {
        Vector2 from = cellOnScreen(item.itemData.x, item.itemData.y), to = cellOnScreen(x, y);
        host.drag(from.x, from.y, to.x, to.y, 10);
        host.waitFrames(10);
    }

    /** Whether the item's cells hold another item (the grid's own record of who is where). */
    protected static boolean coversAnother(ItemActor item) {
        for (int i = 0; i < item.itemData.cellNumberX; i++) {
            for (int j = 0; j < item.itemData.cellNumberY; j++) {
                GridData cell = GameStage.roInstance.gridContainer.getCellByCellXY(item.itemData.x + i, item.itemData.y + j);
                if (cell != null && cell.object != null && cell.object != item) return true;
            }
        }
        return false;
    }

    /** Taps the bubble (coins, experience) over an item on the map. */
    protected void tapBubble(ItemActor item) throws InterruptedException {
        panTo(item.itemData.x + item.itemData.cellNumberX / 2, item.itemData.y + item.itemData.cellNumberY / 2);
        host.waitUntil(() -> find(item, BuildingBubbleActor.class, b -> true) != null, 300);
        BuildingBubbleActor bubble = find(item, BuildingBubbleActor.class, b -> true);
        tapSeen(bubble, bubble.getChildren().first());
    }

    /** Drags the map, as the player pans it, until the cell is near the middle of the screen. */
    protected void panTo(int x, int y) throws InterruptedException {
        GridData cell = GameStage.roInstance.gridContainer.getCellByCellXY(x, y);
        panTo(new Vector2(cell.screenX + 16, cell.screenY + 9));
    }

    /** The same for a point of the map (in the grid's item layer). */
    protected void panTo(Vector2 point) throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            Vector2 p = onScreen(point);
            float dx = host.width / 2f - p.x, dy = host.height / 2f - p.y;
            if (Math.abs(dx) < 200 && Math.abs(dy) < 120) break;
            dx = Math.max(-400, Math.min(400, dx));
            dy = Math.max(-250, Math.min(250, dy));
            // The finger goes down on the map, not on a hint or button lying over it, and rests
            // before it lifts, so that the map does not fling on.
            float x = host.width / 2f - dx / 2, y = host.height / 2f - dy / 2;
            for (float[] start : new float[][] {{0.5f, 0.5f}, {0.7f, 0.3f}, {0.3f, 0.3f}, {0.6f, 0.6f}}) {
                x = host.width * start[0] - dx / 2;
                y = host.height * start[1] - dy / 2;
                Vector2 u = ui().screenToStageCoordinates(new Vector2(x, y));
                Actor above = ui().hit(u.x, u.y, true);
                if (above == null || above == ui().getRoot()) break;
            }
            host.drag(x, y, x + dx, y + dy, 8, 30);
            host.waitFrames(40);
        }
    }

    /** Screen pixels (from the top left) of a point of the map. */
    protected static Vector2 onScreen(Vector2 point) {
        Vector2 p = GameStage.roInstance.gridContainer.coreLayer.localToStageCoordinates(new Vector2(point));
        return GameStage.roInstance.stageToScreenCoordinates(p);
    }

    protected static Vector2 cellOnScreen(int x, int y) {
        GridData cell = GameStage.roInstance.gridContainer.getCellByCellXY(x, y);
        return onScreen(new Vector2(cell.screenX + 16, cell.screenY + 9));
    }

    /** The text the HUD shows in one of its labels (coinText, columnText for diamonds, levelLabel). */
    protected static String hud(String label) {
        try {
            Field field = GameStage.class.getDeclaredField(label);
            field.setAccessible(true);
            return ((Label) field.get(GameStage.roInstance)).getText().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server answers next to the player's command (its own API, as the game calls it). */
    protected JSONObject ask(String command, String params) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/isogame/api.php?t=" + command + "&user_id="
                + UserDataManager.$().userData.id + (params.isEmpty() ? "" : "&" + params));
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The player's coins, diamonds, experience and level as the server answers them. */
    protected JSONObject serverUser() throws Exception {
        return ask("get_user_info_new", "").getJSONObject("user_info");
    }

    /** One item of the player's first world as the server answers it, or null if it has none. */
    protected JSONObject serverItem(String userItemId) throws Exception {
        JSONObject items = ask("get_cage_info_new", "").getJSONObject("items");
        JSONArray ids = items.getJSONArray("user_item_id");
        for (int i = 0; i < ids.length(); i++) {
            if (String.valueOf(ids.get(i)).equals(userItemId)) {
                JSONObject item = new JSONObject();
                for (String key : new String[] {"item_id", "position", "state", "state_change_time_array", "collected_amount"}) {
                    item.put(key, items.getJSONArray(key).get(i));
                }
                return item;
            }
        }
        return null;
    }
}
