package com.calnoria.olympusgame.manager;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.NotificationActor;
import com.calnoria.olympusgame.scene.GameStage;

import java.util.LinkedList;

/**
 * Shows the in-game notification actors one after another. Each one slides in from the left edge
 * after its start delay, stays for its show time and then hides itself; NotificationActor calls
 * show() again once it has slid out, which brings on the next waiting one.
 */
public class NotificationManager {
    private static NotificationManager instance;

    /**
     * Tween type 1 sets an actor's position, as in NotificationActor.hide().
     */
    private static final int TWEEN_POSITION = 1;
    private static final float SLIDE_IN_DURATION = 0.5f;

    private final LinkedList<NotificationActor> waitingNotifications = new LinkedList<>();

    private NotificationManager() {
    }

    public static NotificationManager $() {
        if (instance == null)
            instance = new NotificationManager();
        return instance;
    }

    /**
     * Takes the next waiting notification, if any, and runs it: start() places it just off the
     * left edge, it slides to x 0 after startDelay seconds, and hide() is called showTime seconds
     * later. Nothing happens while no game stage exists.
     */
    public void show() {
        if (GameStage.roInstance == null || waitingNotifications.isEmpty()) {
            return;
        }

        final NotificationActor actor = waitingNotifications.poll();
        actor.start();
        // hide() removes the actor from the same root.
        GameStage.roInstance.getRoot().addActor(actor);

        Timeline.createSequence()
                .pushPause(actor.startDelay)
                .push(Tween.to(actor, TWEEN_POSITION, SLIDE_IN_DURATION).target(0, actor.getY()))
                .pushPause(actor.showTime)
                .setCallback(new TweenCallback() {

                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        actor.hide();
                    }
                }).start(IsoGame.$().tweenManager);
    }
}
