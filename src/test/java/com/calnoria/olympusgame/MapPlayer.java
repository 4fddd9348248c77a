package com.calnoria.olympusgame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.calnoria.android.view.flingview.FlingerItemData;
import com.calnoria.android.view.flingview.FlingerItemGDX;
import com.calnoria.olympusgame.actor.PopUpMessage;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.dialog.CrossTypeBreedingDialog;
import com.calnoria.olympusgame.dialog.DailyPrizesDialog;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import gamehost.GameHost;
import gameserver.GameServer;
import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * A player on the map of their world, for the jobs on it: finds what the player sees (dialogs,
 * buttons, the menu bar, the cells of a building) and taps it. Starts past the prizes of the
 * first look at the map, claimed as a new player does.
 */
public abstract class MapPlayer extends GameTest {

    /**
     * Starts the game in the session folder: the server stand-in with a copy of its content, without
     * missions, where the test changes the new player ({@link #startPlayer}, {@link #startWorld}) and the creatures
     * ({@link #changeCreatures}), on the state and the device storage kept there.
     */
    @Before
    @Override
    public void startGame() throws Exception {
        File data = new File(sessionDir(), "data");
        if (data.mkdirs()) {
            for (File file : GameServer.findDataDir().listFiles()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
            JSONObject start = read(new File(data, "start.json"));
            startPlayer(start);
            startWorld(start.getJSONObject("worlds").getJSONObject("world"));
            Files.write(new File(data, "start.json").toPath(), start.toString().getBytes());
            // Missions (another job's) pop up over any dialog a while after they are met.
            Files.write(new File(data, "goals.json").toPath(), "[]".getBytes());
            JSONObject shop = read(new File(data, "shop.json"));
            changeCreatures(shop.getJSONArray("parrots"));
            Files.write(new File(data, "shop.json").toPath(), shop.toString().getBytes());
        }
        System.setProperty("gameserver.data", data.getPath());
        server = GameServer.start(0, new File(sessionDir(), "server"));
        GameHost.useServer(server.port());
        host = new GameHost(1280, 720, new File(sessionDir(), "device"));
        host.start();
        host.waitForMap();
        claimPrizes();
    }

    /** Keeps the last frame the test saw in target/last-frame, to look at when it failed. */
    @After
    @Override
    public void stopGame() throws Exception {
        if (host != null && host.activity != null && GameStage.roInstance != null) {
            try {
                host.screenshot(new File("target/last-frame/" + getClass().getSimpleName() + ".png"));
            } catch (RuntimeException ignored) {
                // The game had already ended.
            }
        }
        super.stopGame();
    }

    /** Where the server's content and state and the device's storage are kept. */
    protected File sessionDir() {
        return folder.getRoot();
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath())));
    }

    /** Changes start.json's new player (its "user" and "first_worlds"); the README start as it is. */
    protected void startPlayer(JSONObject start) throws Exception {
    }

    /** Changes the new player's first world before the game starts; the README start as it is. */
    protected void startWorld(JSONObject world) throws Exception {
    }

    /** Changes the shop's creatures (shop.json "parrots"); the README start as it is. */
    protected void changeCreatures(JSONArray creatures) throws Exception {
    }

    /** Adds a building to the starting world, built; returns its index for the creatures' "item". */
    protected static int addItem(JSONObject world, String itemId, int x, int y) throws Exception {
        world.getJSONArray("items").put(new JSONObject().put("item_id", itemId).put("x", x).put("y", y).put("state", 1));
        return world.getJSONArray("items").length() - 1;
    }

    /** Claims the prizes the game hands the player: completed missions, then the daily bonus. */
    protected void claimPrizes() throws Exception {
        for (int i = 0; i < 20; i++) {
            Actor mission = find(a -> a instanceof GoalCompleteDialog && ((GoalCompleteDialog) a).isOpened);
            Actor dialog = mission != null ? mission : find(a -> a instanceof DailyPrizesDialog);
            if (dialog == null) {
                // A prize flies to the HUD, which shows the balances of when it was claimed once it
                // lands; the test's own changes come after.
                host.waitUntil(() -> find(GameStage.roInstance.bubbleContainer, a -> a instanceof PopUpMessage) == null, 600);
                return;
            }
            host.waitFrames(20);
            host.tapActor(find((Group) dialog, button("Claim")));
            // A tap the game took for something else (a slow frame made it a long press) is tried
            // again.
            for (int f = 0; f < 120 && dialog.getStage() != null; f++) {
                host.waitFrames(1);
            }
        }
        throw new AssertionError("prizes still waiting");
    }

    /** The first visible actor on the HUD and dialog stage that matches. */
    protected Actor find(Predicate<Actor> match) {
        return find(GameScreen.uiStage.getRoot(), match);
    }

    protected static Actor find(Group group, Predicate<Actor> match) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            if (match.test(a)) return a;
            if (a instanceof Group) {
                Actor found = find((Group) a, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Predicate<Actor> button(String text) {
        return a -> a instanceof TextButton && text.contentEquals(((TextButton) a).getText());
    }

    /** Taps the visible text button with this text, once it is there. */
    protected void tapButton(String text) throws InterruptedException {
        host.waitUntil(() -> find(button(text)) != null, 300);
        // Dialogs grow into place first.
        host.waitFrames(20);
        host.tapActor(find(button(text)));
        host.waitFrames(10);
    }

    /** Taps the visible label with this text, as on a tab or a card. */
    protected void tapLabel(String text) throws InterruptedException {
        Predicate<Actor> label = a -> a instanceof Label && text.contentEquals(((Label) a).getText());
        host.waitUntil(() -> find(label) != null, 300);
        host.tapActor(find(label));
        host.waitFrames(10);
    }

    /** Taps the button of the menu bar with this controller type, waiting until it is there. */
    protected void tapMenu(int controller) throws InterruptedException {
        MenuGroup menu = GameStage.roInstance.menuControlsGroup;
        host.waitUntil(() -> menu.getButtonByType(controller) != null, 300);
        host.waitFrames(20);
        host.tapActor(menu.getButtonByType(controller));
        host.waitFrames(10);
    }

    /** The card in the open shop list whose data matches. */
    protected FlingerItemGDX shopCard(Predicate<FlingerItemData> match) throws InterruptedException {
        host.waitUntil(() -> find(a -> a instanceof FlingerItemGDX && match.test(((FlingerItemGDX) a).getFlingerItemData())) != null, 300);
        return (FlingerItemGDX) find(a -> a instanceof FlingerItemGDX && match.test(((FlingerItemGDX) a).getFlingerItemData()));
    }

    /**
     * With the nest's menu up: opens the breeding lab, picks the first creature on the left and
     * the second on the right, and breeds them.
     */
    protected void breed(String first, String second) throws Exception {
        tapMenu(MenuGroup.CONTROLLER_BREED);
        host.waitUntil(() -> CrossTypeBreedingDialog.getInstance() != null, 300);
        host.waitFrames(20);
        for (String name : new String[] {first, second}) {
            boolean left = name == first;
            host.tapActor(find(CrossTypeBreedingDialog.getInstance(), a -> a instanceof Label && name.contentEquals(((Label) a).getText())
                    && (a.localToStageCoordinates(new Vector2()).x < GameScreen.uiStage.getWidth() / 2) == left));
            host.waitFrames(10);
        }
        tapButton("BREED");
    }

    /** Whether the HUD shows this text, as in "1,000" coins. */
    protected static boolean hudShows(String text) {
        return find(GameStage.roInstance.getHudLayerContainer(), a -> a instanceof Label && text.contentEquals(((Label) a).getText())) != null;
    }

    /** Taps a cell of the building's footprint where the player sees the building itself. */
    protected void tapItem(ItemActor item) throws InterruptedException {
        GameStage stage = GameStage.roInstance;
        for (int i = 0; i < item.itemData.cellNumberX; i++) {
            for (int j = 0; j < item.itemData.cellNumberY; j++) {
                GridData cell = stage.gridContainer.getCellByCellXY(item.itemData.x + i, item.itemData.y + j);
                Vector2 point = stage.gridContainer.localToStageCoordinates(new Vector2(cell.screenX + 16, cell.screenY + 9));
                Actor hit = stage.hit(point.x, point.y, true);
                if (hit != null && (hit == item || hit.isDescendantOf(item))) {
                    stage.stageToScreenCoordinates(point);
                    host.tap(point.x, point.y);
                    host.waitFrames(10);
                    return;
                }
            }
        }
        throw new AssertionError("no cell of " + item.itemData.name + " can be tapped");
    }

    /** Back closes the building's menu; Back again, to leave the map, saves the world at once. */
    protected void leaveMap() throws InterruptedException {
        host.back();
        host.waitUntil(() -> GameStage.roInstance.menuControlsGroup.getIsDefaultControls(), 300);
        host.back();
    }

    /** The player's record in the server stand-in's state. */
    protected JSONObject serverUser() throws Exception {
        JSONObject state = read(new File(sessionDir(), "server/state.json"));
        return state.getJSONObject("users").getJSONObject(com.calnoria.olympusgame.manager.UserDataManager.$().userData.id);
    }
}
