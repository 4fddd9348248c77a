/*
 * Builds one row of the goals list from a GoalData. The row shows a background with the goal's
 * title, description and icon, then either progress text or a Claim button, and a strip of reward
 * amounts next to a Show button. The constructor builds everything once through initView. Sizes
 * are Value percentages of the passed container image, of the row's own bg, or of two images that
 * are never placed and only serve as size references. The goal's status and count decide which of
 * progress text, Claim button and description are visible, and the Claim button is exposed so the
 * owning list can attach its click handling.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

public class GoalItem extends Table
{
    /**
     * Created in initView and returned by getBtnClaim. setBtnClaim only swaps this reference, so a
     * button passed in later is not placed in the row's layout.
     */
    private TextButton btnClaim;
    /**
     * Progress text of the form current / target. It is hidden when the goal has status 1 or a
     * target count of 0.
     */
    private Label value;
    private Label title, description;
    private TextButton goToButton;
    private Label rewardLabel, coinLabel, diamondLabel, foodLabel, expLabel;
    private Table baseTable, bgImageTable, goalImageBgTable, goalImageTable, titleTable, descriptionTable, valueTable, claimBtnTable, rewardsTable,
            coinsTable, diamondTable, foodTable, expTable,rewardsInnerTable, rewardsBgTable, rewardsLabelTable;
    private Stack baseStack, rewardLabelStack, rewardsStack;
    private Image bg, rewardBg, goalImageBg, goalImage, coinImage, diamondImage, expImage, foodImage;
    /**
     * Container image whose width and height, read at layout time, size the row's background,
     * title, description and icon square.
     */
    private Image parentContainer;
    /**
     * setGoalData replaces this reference without rebuilding any widget, so the row keeps showing
     * the goal given to the constructor.
     */
    private GoalData goalData;
    public TextButton getBtnClaim() {
        return btnClaim;
    }
    public void setBtnClaim(TextButton btnClaim) {
        this.btnClaim = btnClaim;
    }
    public GoalItem(Image parentContainer, GoalData goalData )
    {
        setFillParent(true);


        this.parentContainer = parentContainer;
        this.goalData = goalData;

        // initView reads the goalData field rather than a parameter, so the field must be assigned
        // before this call.
        initView(parentContainer);
    }

    private void initView(Image parentContainer) {

        baseStack = new Stack();
        rewardsStack = new Stack();
        rewardLabelStack = new Stack();

        baseTable = new Table();
        bgImageTable = new Table();
        goalImageBgTable = new Table();
        goalImageTable = new Table();
        titleTable = new Table();
        descriptionTable = new Table();
        valueTable = new Table();
        claimBtnTable = new Table();
        rewardsTable = new Table();
        coinsTable = new Table();
        diamondTable = new Table();
        expTable = new Table();
        foodTable = new Table();
        rewardsInnerTable = new Table();
        rewardsBgTable = new Table();
        rewardsLabelTable =new Table();

        bg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG_NEW));
        rewardBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG));
        goalImageBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("android/sale-item"));
        goalImage = new Image();
        coinImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));
        diamondImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIAMOND));
        expImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_EXP_ICON));
        foodImage = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FOOD));

        add(baseStack);
        // The background fixes the row's size at 90% of the container's width and 19% of its
        // height. For example, a 1000×800 container gives a 900×152 row, and the claim, value and
        // reward sizes below are fractions of this bg.
        bgImageTable.add(bg).expand().fill().width(Value.percentWidth(0.9f,parentContainer)).height(Value.percentHeight(0.19f,parentContainer));



        // A Stack sizes every child to itself and draws later children over earlier ones. The
        // background is therefore at the bottom, the text table sits above it, and the rewards
        // strip is on top.
        baseStack.add(bgImageTable);
        baseStack.add(baseTable);
        baseStack.add(goalImageBgTable);
        baseStack.add(goalImageTable);
        baseStack.add(valueTable);
        baseStack.add(claimBtnTable);
        baseStack.add(rewardsStack);
        goalImageTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));


        // A scene2d actor has one parent, so adding goalImageTable here moves it out of baseStack.
        // It is drawn inside goalImageBgTable as a left-aligned square, because both width and
        // height are 12% of the container width. With a 1000-wide container that is a 120×120
        // square padded 10 from the left.
        goalImageBgTable.add(goalImageTable).expand().fill().width(Value.percentWidth(0.12f,parentContainer)).height(Value.percentWidth(0.12f,parentContainer)).left().padLeft(Value.percentWidth(0.01f,parentContainer));
        btnClaim = new TextButton("Claim", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED), null, SimpleScreen.getNormalOriginal()));
        // Claim sits top-right at 18% of bg width and 45% of bg height. A 900×152 bg gives about
        // 162×68, with a right and top pad of 9.
        claimBtnTable.add(btnClaim).expand().fill().width(Value.percentWidth(0.18f,bg)).height(Value.percentHeight(0.45f,bg)).top().right().padRight(Value.percentWidth(0.01f,bg)).padTop(Value.percentWidth(0.01f,bg));
        btnClaim.getLabel().setFontScale(0.6f);

        goToButton = new TextButton("Show", new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_SIMPLE_GREEN_PRESSED), null, SimpleScreen.getNormalOriginal()));
        goToButton.getLabel().setFontScale(0.5f);
        // "Rewards: " opens the reward strip. Amount cells are appended after it further down,
        // only for rewards that are present.
        rewardLabel = new Label("Rewards: ", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        coinLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        diamondLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        expLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        foodLabel = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        rewardLabel.setFontScale(0.6f);
        coinLabel.setFontScale(0.45f);
        diamondLabel.setFontScale(0.45f);
        expLabel.setFontScale(0.45f);
        foodLabel.setFontScale(0.45f);
        // The reward strip and the Show button share one row at the bottom right of rewardsTable.
        // Their right and bottom pads are fractions of rewardBg, which is never added to the
        // layout, so those gaps follow the size rewardBg takes from its drawable rather than the
        // row's size.
        rewardsTable.add(rewardsInnerTable).expand().fill().width(Value.percentWidth(0.5f,bg)).height(Value.percentHeight(0.3f,bg)).right().bottom().padRight(Value.percentWidth(0.4f,rewardBg)).padBottom(Value.percentWidth(0.3f,rewardBg));
        rewardsInnerTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_LIGHT_BG));
        rewardsTable.add(goToButton).expand().fill().width(Value.percentWidth(0.12f,bg)).height(Value.percentHeight(0.3f,bg)).right().bottom().padRight(Value.percentWidth(0.29f,rewardBg)).padBottom(Value.percentWidth(0.3f,rewardBg));
        rewardsStack.add(rewardsTable);
       rewardsInnerTable.add(rewardLabel).expand().fill().left();


        // Each reward cell pairs an icon with its amount. The icon is a square 20% of
        // goalImageBg's width, and goalImageBg is likewise only a size reference, never placed in
        // the row.
        coinsTable.add(coinImage).expand().fill().width(Value.percentWidth(0.2f,goalImageBg)).height(Value.percentWidth(0.2f,goalImageBg));
        coinsTable.add(coinLabel).expand().fill().padLeft(Value.percentWidth(0.06f,rewardBg));
        diamondTable.add(diamondImage).expand().fill().width(Value.percentWidth(0.2f,goalImageBg)).height(Value.percentWidth(0.2f,goalImageBg));
        diamondTable.add(diamondLabel).expand().fill().height(Value.percentWidth(0.4f,goalImageBg)).padLeft(Value.percentWidth(0.06f,rewardBg));
        expTable.add(expImage).expand().fill().width(Value.percentWidth(0.2f,goalImageBg)).height(Value.percentWidth(0.2f,goalImageBg));
        expTable.add(expLabel).expand().fill().height(Value.percentWidth(0.4f,goalImageBg)).padLeft(Value.percentWidth(0.06f,rewardBg));
        foodTable.add(foodImage).expand().fill().width(Value.percentWidth(0.2f,goalImageBg)).height(Value.percentWidth(0.2f,goalImageBg));
        foodTable.add(foodLabel).expand().fill().height(Value.percentWidth(0.4f,goalImageBg)).padLeft(Value.percentWidth(0.06f,rewardBg));



        // Placeholder text, replaced below whenever the goal has a non-zero target count.
        value = new Label("value", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        // Progress text sits top-right in a box 10% of bg width and 35% of bg height.
        valueTable.add(value).expand().fill().width(Value.percentWidth(0.1f,bg)).height(Value.percentHeight(0.35f,bg)).top().right().padRight(Value.percentWidth(0.002f,bg)).padTop(Value.percentWidth(0.0005f,bg));
        value.setFontScale(0.55f);

        title = new Label("title", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkestBrown")));
        // The title spans the full container width, which is wider than the 90% bg. Its centred
        // text therefore centres on the container.
        titleTable.add(title).expand().fill().width(Value.percentWidth(1f,parentContainer)).height(Value.percentHeight(0.2f,bg)).top().padTop(Value.percentHeight(0.05f,bg));
        title.setFontScale(0.55f);

        description = new Label("description", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        // The negative top pad of 8% of container height pulls the description up toward the
        // title. An 800-high container gives a pad of -64.
        descriptionTable.add(description).width(Value.percentWidth(0.7f,parentContainer)).height(Value.percentHeight(0.2f,bg)).padLeft(Value.percentWidth(0.05f,parentContainer)).padTop(Value.percentHeight(-0.08f,parentContainer));
        description.setFontScale(0.53f);



        // Title is placed above description, both 86% wide; the title uses bg's width and the
        // description uses the container's width.
        baseTable.add(titleTable).expand().fill().width(Value.percentWidth(0.86f,bg)).top().padTop(Value.percentWidth(0.0002f,bg)).row();
        baseTable.add(descriptionTable).expand().fill().width(Value.percentWidth(0.86f,parentContainer)).height(Value.percentWidth(0.11f	,bg));

        title.setAlignment(Align.center);
        description.setAlignment(Align.center);
        // Wrapping lets long descriptions break across lines inside the 70%-of-container width
        // instead of overflowing.
        description.setWrap(true);
        title.setText(goalData.title);
        // Three cases. Status 1 shows Claim and hides progress. Otherwise a count of 0 hides both.
        // Otherwise progress shows, e.g. curCount 3 and count 10 give the two formatted numbers
        // joined by " / ".
        if(goalData.status == 1 || goalData.count == 0)
        {
            if(goalData.status == 1)
            {
                value.setVisible(false);
                btnClaim.setVisible(true);
            }
            else
            {
                btnClaim.setVisible(false);
                value.setVisible(false);
            }
        }
        else
        {
            btnClaim.setVisible(false);
            value.setVisible(true);
            value.setText(Utils.formatLargeNumber(goalData.curCount) + " / " + Utils.formatLargeNumber(goalData.count));
        }

        // The description is hidden only for status 1, the same case that shows the Claim button.
        if(goalData.status == 1)
        {
            description.setVisible(false);
        }
        else
        {
            description.setVisible(true);
        }


        description.setText(goalData.description);
        // This runs after the status checks. Any goal with a non-zero count ends up with visible
        // progress text unless its status is 1. Status 1 and count == 0 keep it hidden.
        if(goalData.count!=0 && goalData.status != 1)
        {
            value.setVisible(true);
            value.setText(Utils.formatLargeNumber(goalData.curCount) + " / " + Utils.formatLargeNumber(goalData.count));

        }

        // Reward cells are appended left to right in the order coin, feather, exp, food. Only the
        // last padRight call on a cell takes effect, so each right pad is 10% of rewardBg's width.
        if(goalData.reward.coin>0)
        {
            rewardsInnerTable.add(coinsTable).expand().fill().padRight(Value.percentWidth(0.2f,rewardBg)).right().padRight(Value.percentWidth(0.1f,rewardBg));
            coinLabel.setText(goalData.reward.coin+"");
        }
        else
        {
            // A table for an absent reward is never added to the strip; clearing it removes its
            // icon and label.
            coinsTable.clear();
        }

        // The feather amount is shown in the diamond cell, next to the diamond icon.
        if(goalData.reward.feather>0)
        {
            rewardsInnerTable.add(diamondTable).expand().fill().padRight(Value.percentWidth(0.2f,rewardBg)).padRight(Value.percentWidth(0.1f,rewardBg));
            diamondLabel.setText(goalData.reward.feather+"");
        }
        else
        {
            diamondTable.clear();
        }

        if(goalData.reward.exp>0)
        {
            rewardsInnerTable.add(expTable).expand().fill().padRight(Value.percentWidth(0.2f,rewardBg)).padRight(Value.percentWidth(0.1f,rewardBg));
            expLabel.setText(goalData.reward.exp+"");
        }
        else
        {
            expTable.clear();
        }

        // Food is tested with != 0 rather than > 0, so a negative amount such as -5 is also
        // listed, as "-5".
        if(goalData.reward.food!=0)
        {
            rewardsInnerTable.add(foodTable).expand().fill().padRight(Value.percentWidth(0.2f,rewardBg)).padRight(Value.percentWidth(0.1f,rewardBg));
            foodLabel.setText(goalData.reward.food+"");
        }
        else
        {
            foodTable.clear();
        }
        // Without an icon, goalImageTable stays an empty dark square. With one, the icon fills 80%
        // of that square in both directions.
        if(goalData.getIcon()!=null)
        {


            goalImage = new Image();
            goalImage.setDrawable(goalData.getIcon().getDrawable());
            goalImageTable.add(goalImage).expand().fill().width(Value.percentWidth(0.8f,goalImageTable)).height(Value.percentWidth(0.8f,goalImageTable));
        }

    }



    private void clearTables() {
        baseTable.clear();
        bgImageTable.clear();
        goalImageBgTable.clear();
        goalImageTable.clear();
        titleTable.clear();
        descriptionTable.clear();
        valueTable.clear();
        claimBtnTable.clear();
        rewardsTable.clear();
        coinsTable.clear();
        diamondTable.clear();
        expTable.clear();
        foodTable.clear();
        rewardsInnerTable.clear();
        rewardsBgTable.clear();
        rewardsLabelTable.clear();


    }

    public GoalData getGoalData() {
        return goalData;
    }

    public void setGoalData(GoalData goalData) {
        this.goalData = goalData;
    }
}
