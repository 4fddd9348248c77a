/*
 * Full-screen modal panel listing the player's current goals as GoalItem rows under a title, with
 * a close button and an achievements button. The constructor sizes the panel to the UI stage and
 * builds everything through initUI, which fills the list from GoalManager. updateView refreshes
 * the goals and rebuilds only the rows. Clicking a row runs its goal's direction action and closes
 * the panel, while the Claim button marks the goal claimed, runs the claim action and stores the
 * goal. Closing through remove also clears GoalManager's open-dialog flag.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.GoalDirectionManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

/**
 * Dialog to show all player goals and missions
 */
public class GoalsDialog extends Table
{
    private Button btnClose,btnAchiev;
    private Image bg, blackPixel;
    private Table bgImageTable, titleTable, baseTable, btnCloseTable, goalListTable,  achievBtnTable;
    private Stack baseTableStack, goalsTableStack;
    private Label titleLabel;
    /**
     * Stage size captured once at construction; the panel is not resized if the stage changes
     * later.
     */
    private float width, height;

    public GoalsDialog()
    {
        // Stopping every event and reporting it handled keeps touches and keys on this panel from
        // propagating to ancestor actors.
        addListener(new EventListener()
        {
            @Override
            public boolean handle(Event event) {
                event.stop();
                return true;
            }
        });
        width = SimpleScreen.uiStage.getWidth();
        height = SimpleScreen.uiStage.getHeight();

        setWidth(width);
        setHeight(height);
        setFillParent(true);
        initUI();
    }
    private void debugtables() {
        baseTable.debug();
        baseTable.debugTable();
        bgImageTable.debug();
        bgImageTable.debugTable();
        titleTable.debug();
        titleTable.debugTable();
        btnCloseTable.debug();
        btnCloseTable.debugTable();
        goalListTable.debug();
        goalListTable.debugTable();
    }
    /**
     * Half-transparent black layer the size of the stage, added as a plain child rather than a
     * table cell.
     */
    private void blockBg() {
        blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
        blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
        blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
        this.addActor(blackPixel);
        blackPixel.setColor(0, 0, 0, 0.5f);
    }



    private void initUI()
    {

        baseTableStack = new Stack();
        goalsTableStack = new Stack();

        baseTable = new Table();
        bgImageTable = new Table();
        titleTable = new Table();
        btnCloseTable = new Table();
        goalListTable = new Table();
        achievBtnTable = new Table();

        titleLabel = new Label(LanguagesManager.getInstance().getString("controller_goals"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(),GameScreen.uiStage.frismoSkin.getColor("white")));

        btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnAchiev = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_achievement"), SimpleScreen.uiStage.frismoSkin.getDrawable("android/profile/btn_achievement_pressed"));
        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
        // blockBg must run before add(baseTableStack) so the dim layer is an earlier child and is
        // drawn beneath the dialog.
        blockBg();
        // The achievements button sits top-left at 30% of bg width from the left. Its top pad is
        // 4% of the stage height, computed once here as a fixed number.
        achievBtnTable.add(btnAchiev).expand().fill().width(Value.percentWidth(0.1f,bg)).height(Value.percentWidth(0.1f,bg)).top().left().padLeft(Value.percentWidth(0.3f,bg)).padTop(SimpleScreen.uiStage.getHeight()*0.04f);
        btnAchiev.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().showAchievements();
            }
        });
        add(baseTableStack);

        // The dialog background is 70% of the root's width, and its height is 82% of the root's
        // height scaled by Utils.ratioCoef.
        bgImageTable.add(bg).expand().fill().width(Value.percentWidth(0.7f, GameScreen.uiStage.getRoot())).height(Value.percentHeight(0.82f*Utils.ratioCoef, GameScreen.uiStage.getRoot()));
        baseTableStack.add(bgImageTable);
        baseTableStack.add(baseTable);
        baseTableStack.add(btnCloseTable);
        baseTableStack.add(achievBtnTable);
        btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.1f,bg)).height(Value.percentWidth(0.1f,bg)).top().right();
        btnClose.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                GoalsDialog.this.remove();
            }
        });
        // bg.getWidth() is read once here as a number, not as a Value that follows later layout
        // changes.
        titleTable.add(titleLabel).expand().fill().width(bg.getWidth()).height(Value.percentHeight(0.12f,bg));
        baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.15f,bg)).top().row();
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.9f);
        // Rows are built before goalListTable joins the stack; their percentage sizes resolve only
        // at layout.
        initGoalView(GoalManager.$().getCurrentGoals(true));
        goalsTableStack.add(goalListTable);
        // The list area is 57% of bg height and each row is 20%, so close to three rows fill it.
        baseTable.add(goalsTableStack).expand().fill().width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.57f,bg)).bottom();
    }

    private void initGoalView(ArrayList<GoalData> goalDataList)
    {
        for (int i = 0; i < goalDataList.size(); i++)
        {
            final GoalItem goalItem = new GoalItem(bg,goalDataList.get(i));
            // Each row is 90% of bg width and 20% of bg height, one per line in the goal list's
            // order.
            goalListTable.add(goalItem).width(Value.percentWidth(0.9f,bg)).height(Value.percentHeight(0.2f,bg)).row();
            goalItem.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // A claim closes the list (the claimed row is not rebuilt) but does not
                    // run the goal's navigation.
                    if (event.getTarget().isDescendantOf(goalItem.getBtnClaim())) {
                        GoalsDialog.this.remove();
                        return;
                    }
                    GoalDirectionManager.doAction(goalItem.getGoalData().directionData);
                    GoalsDialog.this.remove();

                }
            });
            // A click on Claim bubbles from the hit actor up through the button to the row. This
            // listener therefore runs before the row listener above, which then closes the panel.
            goalItem.getBtnClaim().addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    claim(goalItem.getGoalData());
                }
            });
        }
    }

    private void claim(GoalData gd)
    {
        final GoalData claimed = gd;
        // Status 3 is set before the thread starts, so both the claim action and the database
        // write receive the goal already marked as claimed.
        claimed.status = 3;
        (new Thread(new Runnable() {
            @Override
            public void run() {
               ActionManager.$().doAction(ActionManager.ACTION_CLAIM_GOAL, claimed,false);
            }
        })).start();

        //update database
        IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(claimed);

        GoalManager.$().updateActiveGoalsList();
    }

    /**
     * Requires initUI to have run. Only the rows are rebuilt from the refreshed goals, while title
     * and buttons stay in place.
     */
    public void updateView() {
        GoalManager.$().updateCurrentGoals();
        clearUI();
        initGoalView(GoalManager.$().getCurrentGoals(true));
        // Achievements visibility is set only here, so before the first updateView the button
        // shows regardless of platform support.
        if (IsoGame.$().crossPlatformManager.getAchievementsManagerInstance().isEnabledAchievements()){
            btnAchiev.setVisible(true);
        } else {
            btnAchiev.setVisible(false);
        }
    }
    @Override
    public boolean remove() {
        // The flag is cleared before detaching, and every close path in this panel (close button,
        // row click, claim) goes through this override.
        GoalManager.$().isMissionsDialogOpened = false;
        return super.remove();
    }
    /**
     * Clearing only goalListTable leaves the title, close and achievements buttons untouched for
     * the rebuild.
     */
    private void clearUI() {
        goalListTable.clear();
    }


}
