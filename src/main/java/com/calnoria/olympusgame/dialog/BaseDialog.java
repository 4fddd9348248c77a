/*
 * Base for full-screen modal popups: a dim layer made of one black image plus a content group,
 * both sized to the UI stage, with a slide-up entrance and removal on close. Subclasses add their
 * widgets to mainCont.
 */
package com.calnoria.olympusgame.dialog;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class BaseDialog extends Group {
     protected Image blackPixel;
    public Group mainCont;
    private float tweenTime = 0.2f;

    public BaseDialog() {
        // Stops every event that reaches the dialog so it travels no further up the actor tree,
        // and reports it as handled.
        addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                event.stop();
                return true;
            }
        });
        init();
        show();
    }

    /**
     * Does the same setup without the entrance animation; the flag's value is ignored, and the
     * caller must run show later.
     */
    public BaseDialog(boolean withoutCalledShowMethod) {
        addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                event.stop();
                return true;
            }
        });
        init();
    }

   private void init(){
       mainCont = new Group();

       blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));

       blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
       blackPixel.setHeight(SimpleScreen.uiStage.getHeight());

       mainCont.setSize(SimpleScreen.uiStage.getWidth(), SimpleScreen.uiStage.getHeight());
       setSize(SimpleScreen.uiStage.getWidth(), SimpleScreen.uiStage.getHeight());

       addActor(blackPixel);
       addActor(mainCont);
   }

    /**
     * Drops the content one stage height below its place and makes the dim layer transparent. In
     * parallel it then fades the layer to half alpha in 0.1 s, slides the content back up in 0.2 s
     * and fades the content to full opacity.
     */
    public void show() {
        mainCont.moveBy(0, -SimpleScreen.uiStage.getHeight());
        blackPixel.setColor(0, 0, 0, 0);

        // tween type 4 fades the alpha, type 1 slides the position
        Timeline.createParallel()
                .push(Tween.to(blackPixel, ActorAccessor.OPACITY, tweenTime/2f).target(0.5f).ease(Sine.OUT))
                .push(Tween.to(mainCont, ActorAccessor.XY, tweenTime).targetRelative(0, SimpleScreen.uiStage.getHeight()).ease(Quart.OUT))
                .push(Tween.to(mainCont, ActorAccessor.OPACITY, tweenTime).target(1).ease(Sine.OUT))
                .start(IsoGame.$().tweenManager);
        SoundManager.$().playSoundDefault("dialog_popup",false);
    }

    /**
     * Removes the dialog through dispose, which subclasses may override, then plays the same sound
     * as show.
     */
    public void close() {
        dispose();
        SoundManager.$().playSoundDefault("dialog_popup",false);
    }

    protected void dispose() {
        remove();
    }

    public Group getMainContainer() {
        return mainCont;
    }

}
