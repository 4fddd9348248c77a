/*
 * Builds a world whose nursery holds an egg by editing the server content files. The edits must
 * come before the inherited startGame, so the game starts from the edited content. Subclasses also
 * get lookups into Robolectric's shadow AlarmManager and the stage's nursery actor.
 */
package com.calnoria.olympusgame;

import android.app.AlarmManager;
import android.content.Context;

import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.building.NurseryActor;
import com.calnoria.olympusgame.scene.GameStage;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/**
 * A player whose nursery holds an egg with half an hour to hatch, with no daily bonus at the
 * start; the config asks for the repeating alarm when the given value is 1.
 */
public abstract class EggWorldTest extends GameTest {
    protected static final String EGG = "Centaur";

    protected abstract int repeatingAlarm();

    @Before
    @Override
    public void startGame() throws Exception {
        // In config, daily prizes are turned off and the alarm flag is set from repeatingAlarm().
        // In the shop, the first parrot's egg_period becomes 30. In start, an egg of parrot 1 is
        // attached to item 2 of the world.
        new ServerContent(new File(folder.getRoot(), "data"))
                .edit("config.json", c -> c.put("enable_daily_prizes", 0).put("set_notification_alarm", repeatingAlarm()))
                .edit("shop.json", s -> s.getJSONArray("parrots").getJSONObject(0).put("egg_period", 30))
                .edit("start.json", s -> s.getJSONObject("worlds").getJSONObject("world").getJSONArray("creatures")
                        .put(new JSONObject().put("parrot_id", "1").put("item", 2).put("stage", "egg")));
        super.startGame();
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists every alarm currently scheduled in Robolectric's shadow of the application's
        // AlarmManager.
        return Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent names the given class,
     * compared by class name. Returns null when there is none.
     */
    protected ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            if (service.getName().equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Returns the first NurseryActor among the stage's items, or null when the world has none.
     */
    protected NurseryActor nursery() {
        for (ItemActor item : GameStage.roInstance.mItems) {
            if (item instanceof NurseryActor) return (NurseryActor) item;
        }
        return null;
    }
}
