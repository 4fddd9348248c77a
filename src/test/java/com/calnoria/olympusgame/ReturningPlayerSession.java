package com.calnoria.olympusgame;

import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * VideoBoostTest's player coming back, in a process of its own as on a device: from their second
 * session on, the speed-up dialogs' videos play and take their reward (300 seconds, see
 * stubs/server/data/ads.json) off the timers.
 */
public class ReturningPlayerSession extends MapPlayer {

    @Override
    protected File sessionDir() {
        return new File(System.getProperty("session.dir"));
    }

    @Test
    public void watchesVideosForTheBreedingAndTheEgg() throws Exception {
        BreedingNest nest = GameStage.roInstance.getBreedingNestList().get(0);
        NurseryActor nursery = GameStage.roInstance.getNurseryActor();
        // A returning player is first shown the cross-promotion; Back closes it.
        host.waitUntil(AdDialogFullScreen::isShowing, 900);
        host.back();

        long breedEnd = cage().getJSONArray("breeds").getJSONObject(0).getLong("end");
        watchVideo(() -> tapItem(nest), MenuGroup.CONTROLLER_BREED_SPEED_UP);
        host.waitUntil(() -> value("breeds", 0, "end") == breedEnd - 300, 300);

        long eggEnd = cage().getJSONArray("parrots").getJSONObject(2).getLong("age_end");
        watchVideo(() -> tapItem(nursery), MenuGroup.CONTROLLER_EGG_HATCH_DIALOG);
        host.waitUntil(() -> value("parrots", 2, "age_end") == eggEnd - 300, 300);
    }

    interface Step {
        void run() throws Exception;
    }

    private void watchVideo(Step select, int speedUp) throws Exception {
        host.waitUntil(() -> IsoGame.$().crossPlatformManager.getVideoAdvertManagerInstance().hasAvailableAds(), 1200);
        select.run();
        tapMenu(speedUp);
        host.waitUntil(() -> SpeedUpOrBoostDialogNew.instance != null, 300);
        host.waitFrames(20);
        host.tapActor(SpeedUpOrBoostDialogNew.instance.btnWatchVideo);
        // The video plays on the device's main thread.
        host.waitFrames(60);
    }

    private JSONObject cage() throws Exception {
        return serverUser().getJSONArray("cages").getJSONObject(0);
    }

    private long value(String list, int index, String key) {
        try {
            return cage().getJSONArray(list).getJSONObject(index).getLong(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
