/*
 * Shows a modal panel for a completed goal, with its title, icon and each nonzero reward, plus
 * close and claim buttons. The constructor sizes the table to the stage and registers it in a
 * static instance field. init builds every widget once and then calls initView, which fills them
 * from a GoalData and can be called again to show another goal. Close and claim both clear the
 * instance and remove the panel. A claim also moves a goal that is not at status 3 to status 3,
 * saves it, refreshes the active goals and fires the claim-goal action.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;

public class GoalCompleteDialog extends Table {

        /**
         * Points at the most recently constructed dialog. It is cleared by the close and claim
         * listeners and by setInstanceNull, so a non-null value means a dialog was built and not
         * yet dismissed.
         */
        private static GoalCompleteDialog instance;
        private Image bg, blackPixel, goalImageBg;
        private Button btnClose;
        private Stack baseTableStack;
        private Table baseTable, bgImageTable, titleTable, btnCloseTable, rewardsTable, goalImageBgTable,
                rewardsInnerTable, coinsTable, diamondTable, expTable, foodTable;
        private TextButton btnClaim;
        private Label titleLabel, descLabel, coinLabel, diamondLabel, expLabel, foodLabel;
        private Image goalImage, coinImage, diamondImage, expImage, foodImage;
        /**
         * Set to true in init and back to false by either button, so other code can check whether
         * the panel is showing.
         */
        public boolean isOpened = false;
        /**
         * Stays null until initView runs; the claim listener created in init reads it at click
         * time.
         */
        private GoalData completedGoal = null;
        /**
         * Kept so initView can detach the listener from the previous call before adding a new one,
         * so repeated calls do not stack goal-specific handlers.
         */
        private ChangeListener claimListener;
        /**
         * Read from the stage once, at construction, and not updated afterwards.
         */
        private float width, height;

        public static void setInstanceNull() {
                instance = null;
        }

        public GoalCompleteDialog() {
                // Stops every event that reaches this table and marks it handled, so taps on the
                // dialog's children do not bubble on to its parent actors.
                addListener(new EventListener() {
                        public boolean handle(Event event) {
                                event.stop();
                                return true;
                        }
                });

                // The instance is registered as soon as the object exists, before init has built
                // any widgets.
                instance = this;

                width = SimpleScreen.uiStage.getWidth();
                height = SimpleScreen.uiStage.getHeight();

                setWidth(width);
                setHeight(height);
                // setFillParent makes the parent's size win once the table is added; the explicit
                // size applies until then.
                setFillParent(true);
        }

        public static GoalCompleteDialog getInstance() {
                return instance;
        }

        /**
         * Creates all widgets and layout, then delegates the goal-specific content to initView,
         * which depends on the tables and labels made here.
         */
        public void init(final GoalData goal) {
                // Runs first so the full-stage shade is the first child and sits under the stack
                // added later.
                blockBg();
                isOpened = true;
                baseTableStack = new Stack();
                baseTable = new Table();
                bgImageTable = new Table();
                titleTable = new Table();
                btnCloseTable = new Table();
                rewardsTable = new Table();
                goalImageBgTable = new Table();
                rewardsTable = new Table();

                coinsTable = new Table();
                diamondTable = new Table();
                expTable = new Table();
                foodTable = new Table();

                rewardsInnerTable = new Table();

                titleLabel = new Label(LanguagesManager.getInstance().getString("mission_complete"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
                // The placeholder text is replaced by initView before the dialog is shown.
                descLabel = new Label("desc", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

                btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
                bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG));
                goalImageBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/sale-item"));
                goalImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BEST_VALUE));

                titleLabel.setFontScale(0.9f);
                descLabel.setFontScale(0.7f);

                coinImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
                diamondImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
                expImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_EXP_ICON));
                foodImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));

                add(baseTableStack);

                // Every other size below is a percentage of bg, so the whole panel scales with
                // this cell; the height factor is multiplied by Utils.ratioCoef.
                bgImageTable.add(bg).expand().fill()
                        .width(Value.percentWidth(Utils.getDialogWidthPercent(0.57f), GameScreen.uiStage.getRoot()))
                        .height(Value.percentHeight(Utils.getDialogHeightPercent(0.45f * Utils.ratioCoef), GameScreen.uiStage.getRoot()));

                // A Stack draws its children in the order they were added: background, then
                // content, then the close-button layer on top, where it stays clickable over the
                // content.
                baseTableStack.add(bgImageTable);
                baseTableStack.add(baseTable);

                baseTableStack.add(btnCloseTable);

                btnClaim = new TextButton("Claim", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED), null,
                        SimpleScreen.getNormalOriginal()));
                btnClaim.getLabel().setFontScale(0.7f);

                // Reads the completedGoal field when clicked, not when registered. It runs before
                // the claimListener added in initView because it was added first.
                btnClaim.addListener(new ChangeListener() {

                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                                // Refreshes the goals dialog if it is open, then detaches this
                                // panel and clears the instance.
                                isOpened = false;
                                if (GoalManager.$().isMissionsDialogOpened) {
                                        GameStage.roInstance.getGoalsDialog().updateView();
                                }
                                remove();
                                instance = null;

                                // Once the first listener sets the shared goal to 3, the
                                // claimListener running on the same click sees 3 and skips. The
                                // save and the action therefore happen once per click, and a goal
                                // already at 3 gets neither.
                                if (completedGoal.status != 3) {
                                        completedGoal.status = 3;
                                        IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(completedGoal);
                                        GoalManager.$().updateActiveGoalsList();
                                        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_GOAL, completedGoal, false);
                                }
                        }
                });

                coinLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
                diamondLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
                expLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
                foodLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));

                coinLabel.setFontScale(0.7f);
                diamondLabel.setFontScale(0.7f);
                expLabel.setFontScale(0.7f);
                foodLabel.setFontScale(0.7f);


                // These Values are read from goalImageBg's current width, which an Image takes
                // from its drawable when constructed. For a 100-px drawable, 0.35 gives a 35-px
                // square icon.
                coinsTable.add(coinImage).expand().fill().width(Value.percentWidth(0.35f, goalImageBg)).height(Value.percentWidth(0.35f, goalImageBg));
                // The gap is 1% of the stage width, for example 12.8 px on a 1280-px stage.
                coinsTable.add(coinLabel).expand().fill().padLeft(SimpleScreen.uiStage.getWidth() * .01f);

                coinsTable.align(Align.center);

                diamondTable.add(diamondImage).expand().fill().width(Value.percentWidth(0.35f, goalImageBg)).height(Value.percentWidth(0.35f, goalImageBg));
                diamondTable.add(diamondLabel).expand().fill().height(Value.percentWidth(0.4f, goalImageBg)).padLeft(SimpleScreen.uiStage.getWidth() * .01f);

                diamondTable.align(Align.center);

                expTable.add(expImage).expand().fill().width(Value.percentWidth(0.35f, goalImageBg)).height(Value.percentWidth(0.35f, goalImageBg));
                expTable.add(expLabel).expand().fill().height(Value.percentWidth(0.4f, goalImageBg)).padLeft(SimpleScreen.uiStage.getWidth() * .01f);

                expTable.align(Align.center);

                foodTable.add(foodImage).expand().fill().width(Value.percentWidth(0.35f, goalImageBg)).height(Value.percentWidth(0.35f, goalImageBg));
                foodTable.add(foodLabel).expand().fill().height(Value.percentWidth(0.4f, goalImageBg)).padLeft(SimpleScreen.uiStage.getWidth() * .01f);

                foodTable.align(Align.center);

                // The close button is a square 10% of bg's width, pinned to the top-right of its
                // own stack layer.
                btnCloseTable.add(btnClose).expand().fill().width(Value.percentWidth(0.10f, bg)).height(Value.percentWidth(0.10f, bg)).top().right();

                // Only dismisses the panel; the goal's status is left unchanged.
                btnClose.addListener(new ChangeListener() {

                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                                isOpened = false;
                                remove();
                                instance = null;
                        }
                });

                // bg.getWidth() is a plain number read now, unlike the Value sizes, which are
                // recomputed at each layout.
                titleTable.add(titleLabel).expand().fill().width(bg.getWidth()).height(Value.percentHeight(0.1f, bg));

                baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.9f, bg)).height(Value.percentHeight(0.15f, bg)).padTop(Value.percentHeight(0.03f, bg))
                        .top().colspan(2).row();

                titleLabel.setAlignment(Align.center);

                baseTable.add(goalImageBgTable).expand().fill().width(Value.percentWidth(0.28f, bg)).height(Value.percentWidth(0.28f, bg)).top().left().padLeft(Value.percentWidth(0.04f, bg));
                goalImageBgTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));

                baseTable.add(rewardsTable).expand().fill().width(Value.percentWidth(0.59f, bg)).height(Value.percentWidth(0.28f, bg)).top().left().row();
                // Spans both columns so the button sits centred under the icon and rewards boxes.
                baseTable.add(btnClaim).expand().fill().width(Value.percentWidth(0.18f, bg)).height(Value.percentHeight(0.15f, bg)).colspan(2).padBottom(Value.percentHeight(0.05f, bg));

                rewardsTable.add(descLabel).expand().fill().width(Value.percentWidth(0.9f, rewardsTable)).height(Value.percentHeight(0.3f, rewardsTable))
                        .top().padTop(Value.percentHeight(0.03f, bg)).colspan(2).row();
                descLabel.setAlignment(Align.center);
                descLabel.setWrap(true);

                // Left empty here; initView adds one cell per nonzero reward.
                rewardsTable.add(rewardsInnerTable).expand().fill()
                        .height(Value.percentHeight(0.3f, bg))
                        .center().bottom();

                rewardsTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));

                initView(goal);
        }

        /**
         * Can be called again on an open dialog to swap in another goal. The reward row is rebuilt
         * each time and the claim handler is replaced.
         */
        public void initView(GoalData goalData) {
                // The text is the localized prefix followed by the goal title in quotes.
                String goalCompleteNote = LanguagesManager.getInstance().getString("reward_note") + "\"" + goalData.title + "\" goal!";
                descLabel.setText(goalCompleteNote);

                // Clearing first drops the cells from a previous goal. Rewards are then re-added
                // in the order coin, exp, feather, food, so coin 50, exp 0, feather 5, food 0
                // yields a coin cell and then a diamond cell, each padded right by 2% of the stage
                // width.
                rewardsInnerTable.clear();
                rewardsInnerTable.align(Align.center);

                if (goalData.reward.coin != 0) {
                        rewardsInnerTable.add(coinsTable).padRight(SimpleScreen.uiStage.getWidth() * .02f);
                        coinsTable.setVisible(true);
                        coinLabel.setText("" + goalData.reward.coin);
                } else {
                        coinsTable.setVisible(false);
                }

                if (goalData.reward.exp != 0) {
                        rewardsInnerTable.add(expTable).padRight(SimpleScreen.uiStage.getWidth() * .02f);
                        expTable.setVisible(true);
                        expLabel.setText("" + goalData.reward.exp);
                } else {
                        expTable.setVisible(false);
                }

                // The feather reward is shown with the diamond icon and label.
                if (goalData.reward.feather != 0) {
                        rewardsInnerTable.add(diamondTable).padRight(SimpleScreen.uiStage.getWidth() * .02f);
                        diamondTable.setVisible(true);
                        diamondLabel.setText("" + goalData.reward.feather);
                } else {
                        diamondTable.setVisible(false);
                }

                if (goalData.reward.food != 0) {
                        rewardsInnerTable.add(foodTable).padRight(SimpleScreen.uiStage.getWidth() * .02f);
                        foodTable.setVisible(true);
                        foodLabel.setText("" + goalData.reward.food);
                } else {
                        foodTable.setVisible(false);
                }


                // Stored before the listeners are built, because the init claim listener and
                // getGoal read this field.
                completedGoal = goalData;

                // When getIcon returns null, the icon from GoalManager is only stored in goalImage
                // and goalImageBgTable is not touched in that branch.
                goalImage = completedGoal.getIcon();

                if (goalImage == null) {
                        goalImage = GoalManager.$().getGoalIcon(completedGoal);
                } else {
                        // Clearing keeps a single icon in the box, sized at 20% of bg's width.
                        goalImageBgTable.clear();
                        goalImageBgTable.add(goalImage).expand().fill().width(Value.percentWidth(0.2f, bg)).height(Value.percentWidth(0.2f, bg));
                }

                // Null on the first call; afterwards this removes the handler built for the
                // previous goal.
                if (claimListener != null) {
                        btnClaim.removeListener(claimListener);
                }
                claimListener = new ChangeListener() {

                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                                isOpened = false;
                                if (GoalManager.$().isMissionsDialogOpened) {
                                        GameStage.roInstance.getGoalsDialog().updateView();
                                }
                                remove();
                                instance = null;

                                // goalData is the same object as completedGoal, so this status
                                // check agrees with the one in the init listener.
                                if (goalData.status != 3) {
                                        goalData.status = 3;
                                        IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().createOrUpdateGoal(goalData);
                                        GoalManager.$().updateActiveGoalsList();
                                        ActionManager.$().doAction(ActionManager.ACTION_CLAIM_GOAL, goalData, false);
                                }
                        }
                };
                btnClaim.addListener(claimListener);
        }

        /**
         * Replaces the shown icon. The null check covers calls made before init has created the
         * box; in that case the image is only stored.
         */
        public void initGoalImage(Image goalImage) {
                this.goalImage = goalImage;
                if (goalImageBgTable != null) {
                        goalImageBgTable.clear();
                        goalImageBgTable.add(goalImage).expand().fill().width(Value.percentWidth(0.2f, bg)).height(Value.percentWidth(0.2f, bg));
                }
        }

        /**
         * Downloads a goal icon off the render thread and adds it to the icon box once the file is
         * back.
         */
        class GoalImageAsyncDownloader extends AsyncTask<GoalData, File> {
                GoalData goalData;

                @Override
                protected File doInBackground(final GoalData... goalDatas) {
                        // Only the first argument is used.
                        goalData = goalDatas[0];
                        File downloadedImgFile = null;
                        if (ShopDataManager.isInitialized) {
                                downloadedImgFile = goalData.downloadGoalIcon();
                        } else {
                                return null;
                        }
                        return downloadedImgFile;
                }

                @Override
                protected void onPostExecute(final File result) {
                        // goalData is assigned in doInBackground, so this skips the update if the
                        // background step never got that far.
                        if (goalData != null) {
                                // Scene2d actors are changed on the rendering thread, so the
                                // update is posted there rather than done on the calling thread.
                                // This path adds the icon at 25% of bg's width without clearing
                                // the box first.
                                Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                                Image image = GoalManager.$().getGoalImage(result);
                                                goalImage = image;
                                                goalImageBgTable.add(goalImage).expand().fill().width(Value.percentWidth(0.25f, bg)).height(Value.percentWidth(0.25f, bg));
                                        }
                                });
                        }
                }
        }

        /**
         * Adds a full-stage image behind the panel, so touches outside the panel land on a child
         * of this dialog, whose listener stops them.
         */
        private void blockBg() {
                blackPixel = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
                blackPixel.setWidth(SimpleScreen.uiStage.getWidth());
                blackPixel.setHeight(SimpleScreen.uiStage.getHeight());
                this.addActor(blackPixel);
                // Alpha 0 makes the shade invisible while it still covers the stage for input.
                blackPixel.setColor(0, 0, 0, 0);
        }

        /**
         * @return the completedGoal
         */
        public GoalData getGoal() {
                // Null until initView has run.
                return completedGoal;
        }

        /**
         * @return the btnClaim
         */
        public TextButton getBtnClaim() {
                return btnClaim;
        }

        /**
         * @param btnClaim the btnClaim to set
         */
        public void setBtnClaim(TextButton btnClaim) {
                // Only the field changes; the layout cell and the listeners stay with the button
                // created in init.
                this.btnClaim = btnClaim;
        }

}
