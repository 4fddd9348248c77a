package com.calnoria.olympusgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.calnoria.olympusgame.dialog.ServerErrorDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;


public class ServerErrorTest extends GameTest {

    @Test
    public void failedRequestsShowTheDialogWhoseRetryLetsThePendingSyncGoOut() throws Exception {
        // The daily bonus gives 100 coins, which the next sync takes to the server.
        Actor claim = UiFind.button(GameScreen.uiStage, "Claim");
        Vector2 point = claim.localToStageCoordinates(new Vector2(claim.getWidth() * 0.9f, claim.getHeight() / 2));
        claim.getStage().stageToScreenCoordinates(point);
        host.tap(point.x, point.y);
        host.waitUntil(() -> ActionManager.$().sendingMoney == 100, 300);
        long coins = serverMoney();

        // The connection is lost: Back sends the sync (and offers the promotion); its answer
        // never comes, and the network-lost dialog shows.
        server.failRequests(-1);
        host.back();
        host.waitUntil(() -> ServerErrorDialog.getInstance() != null, 300);
        String text = LanguagesManager.getInstance().getString("server_error_Description");
        assertNotNull(UiFind.label(GameScreen.uiStage, text));

        // The server is back but fails the request: retried, the sync fails again.
        server.failRequests(503);
        retryThenSync();
        assertNotNull(UiFind.label(GameScreen.uiStage, text));
        assertEquals(coins, serverMoney());

        // The server answers again: after the retry the pending coins reach it.
        server.failRequests(0);
        retryThenSync();
        host.waitUntil(() -> ActionManager.$().sendingMoney == 0, 300);
        assertNull(ServerErrorDialog.getInstance());
        assertEquals(coins + 100, serverMoney());
    }

    /** Retry, then Back closes the promotion and Back again syncs. */
    private void retryThenSync() throws Exception {
        host.waitFrames(60);
        host.tapActor(UiFind.button(GameScreen.uiStage, LanguagesManager.getInstance().getString("retry")));
        host.waitUntil(() -> ServerErrorDialog.getInstance() == null, 300);
        host.back();
        host.back();
        host.waitUntil(() -> ServerErrorDialog.getInstance() != null || ActionManager.$().sendingMoney == 0, 300);
    }

    private long serverMoney() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath())))
                .getJSONObject("users").getJSONObject(UserDataManager.$().userData.id).getLong("money");
    }
}
