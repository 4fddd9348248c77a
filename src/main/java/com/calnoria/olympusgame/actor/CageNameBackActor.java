/*
 * Turns a transparent image into a long-press target. The listener records where a touch began and
 * starts timing, and act adds frame time while that touch lasts. After 0.35 seconds without moving
 * more than 10 units the press fires once. It opens a rename dialog for the cage name, but only
 * while the global view mode is the user view. The touch fields are shared between the listener
 * callbacks and act.
 */
package com.calnoria.olympusgame.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.dialog.RenameUserDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.util.Global;

public class CageNameBackActor extends Image {
	
	/**
	 * Replaced by a new dialog on every long press that opens one; only the last one is kept.
	 */
	RenameUserDialog dialogRename;

	public static final float LONG_TOUCH_DURATION_SECONDS = 0.35f;
	/**
	 * Drag tolerance in local units per axis: a move of 11 in either x or y cancels the press,
	 * while 10 does not.
	 */
	public static final float LONG_TOUCH_DELTA = 10;
	
    protected float touchDownX, touchDownY;
    public boolean isLongTouched = false;
    public float longTouchTimer = 0;
    public boolean isTouching = false;

	public CageNameBackActor(TextureRegion region) {
		super(region);

        addListener();
        // Alpha 0 hides the image but it still gets touches, since hit testing ignores colour.
        super.getColor().a = 0;

	}
	
	private void addListener(){
		addListener(new InputListener() {

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                touchDownX = x;
                touchDownY = y;
                isTouching = true;
                longTouchTimer = 0;

                // Returning true claims the touch, so the later drag and up events for it come to
                // this listener.
                return true;
            };

            @Override
            public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {
                if (isTouching) {
                    final float distX = x - touchDownX;
                    final float distY = y - touchDownY;

                    if (Math.abs(distX) > LONG_TOUCH_DELTA || Math.abs(distY) > LONG_TOUCH_DELTA) {
                        longTouchTimer = 0;
                        isTouching = false;
                    }
                }
            };

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Lifting the finger before the timer reaches the duration cancels the press
                // without firing.
                isTouching = false;
                longTouchTimer = 0;
            };
        });
	}
	
	@Override
	public void act(float delta)
    {
        if (isTouching) {
            longTouchTimer += delta;
            if (longTouchTimer >= LONG_TOUCH_DURATION_SECONDS) {
                // Clearing isTouching before firing makes a press fire once, even if the finger
                // stays down afterwards.
                isTouching = false;
                longTouchTimer = 0;
                longTouch();
            }
        }

		super.act(delta);
    }
	
	private void longTouch() {
		if(Global.viewMode == Global.VIEW_MODE_USER)
			longTouchRunnable.run();
	}
	
	private Runnable longTouchRunnable = new Runnable() {
		@Override
		public void run() {
			
			dialogRename = new RenameUserDialog(GameScreen.uiStage.frismoSkin, 2, true, null, null);
			dialogRename.button(LanguagesManager.getInstance().getString("ok"));
			dialogRename.setTitle(LanguagesManager.getInstance().getString("change_cage_name"));
			dialogRename.show();
		}
	};

		
}
