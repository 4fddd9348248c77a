/*
 * Builds and manages one shared, scrollable dialog that lists the farm contracts for a food
 * building's current upgrade state, and starts food growing when the player picks one. The static
 * accessor $ rebuilds the dialog whenever the target building or its state changes. The
 * constructor lays out one FarmContractItem row per contract inside a scroll pane and pins a close
 * button to the panel's top-right corner. Each row's icon comes from the local cache, or else an
 * IconAsyncTask downloads it and fills the row's container on the render thread. show and dispose
 * are paired through isOpened, and each sets the building's dialog flag and reports an open or
 * close action to the game stage.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.actor.building.FoodActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.data.FarmContractData;
import com.calnoria.olympusgame.loader.asyncTask.AsyncTask;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

public class FarmContractDialog extends BaseDialog{

    /**
     * The single live dialog: replaced by $, cleared by setInstanceNull, and read by the static
     * helpers below.
     */
    public static FarmContractDialog instance;
    // Main Content
    private Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
    /**
     * Holds the contract rows and serves as the scroll pane's content, so the rows scroll inside a
     * pane of fixed size.
     */
    private Table listTable = new Table(SimpleScreen.uiStage.frismoSkin);
    private ScrollPane scrollPane = new ScrollPane(listTable);

    private Table mainTable = new Table(SimpleScreen.uiStage.frismoSkin);
    /**
     * Makes show and dispose idempotent: a second show without a dispose in between, or a dispose
     * while closed, returns at once.
     */
    private boolean isOpened = false;

    /**
     * Fraction of the stage width, used as the left pad of each row cell and, negated, to pull
     * each row's icon stack leftward.
     */
    private float minusPad=Utils.getDialogWidthPercent(0.028f);

    private Drawable bg = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
    /**
     * Kept as a field because FarmContractItem reads its left border width to offset the icon
     * stack.
     */
    final  Drawable  upDrawable = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_UP);


    /**
     * The building and its state as they were at construction; $ compares the current values
     * against these to decide whether to rebuild.
     */
    private ItemActor targetItemActor;
    private int targetItemActorState;
    private ArrayList<FarmContractData> farmContractList;

    /**
     * Cell of the first contract row, handed out by getFirstCell; it stays null when the contract
     * list is empty.
     */
    public Cell firstCell;

    /**
     * Pairs a download URL with the container that the loaded image must fill.
     */
    private static class Icon{
        String imgURl;
        Container  imgContainer;
        public Icon(String imgURl, Container imgContainer) {
            this.imgURl = imgURl;
            this.imgContainer = imgContainer;
        }

    }

    // Downloads the icon into the local cache unless it is already there
    private static void loadImg(String imgUrl){
        // Any exception is printed and swallowed, so a failed download leaves the row's icon
        // container empty.
        try {
            // The cache path is built from the URL's file name and parent directory, exactly as in
            // onPostExecute and the row constructor, so all three point at the same file.
            String fileName = Utils.getFileNameWithParentDir(imgUrl);
            String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/" +fileName;
             DataLoader.downloadIfNotExist(imgUrl,fileRelativePath,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class IconAsyncTask extends AsyncTask<Icon, String>{

          @Override
          protected String doInBackground(final Icon... url) {
              // Only the first Icon argument is used; execute is always called with a single one.
              final String imageUrl=url[0].imgURl;
                  loadImg(imageUrl);
              return imageUrl;
          }

          @Override
          protected void onPostExecute(final String imageUrl){
              // Texture creation and scene-graph changes must happen on the libGDX render thread,
              // while doInBackground runs off it.
              Gdx.app.postRunnable(new Runnable() {
                  @Override
                  public void run() {
                      String fileName = Utils.getFileNameWithParentDir(imageUrl);
                      String filePath = "/Android/data/com.calnoria.olympusgame/.cache/" +fileName;
                      Image img = new Image(AssetsManager.$().getFarmContractTexture(filePath));
                      img.setScaling(Scaling.fit);
                      data[0].imgContainer.setActor(img);
                  }
              });
          }
    }


    /**
     * Private, so callers go through $, which keeps instance pointing at the newest dialog.
     */
    private FarmContractDialog(ItemActor target){
        super(true);
        instance = this;
        targetItemActor = target;
        targetItemActorState = target.itemData.state;

        // Contracts are chosen by the building's state at the moment of construction, so a later
        // state change needs a new dialog.
        farmContractList = UserDataManager.$().userData.getFarmContractsByUpgradeLevel(targetItemActor.itemData.state);

        // Drops the scroll pane's own background so the dialog background drawn by mainTable shows
        // through.
        scrollPane.getStyle().background = null;
        scrollPane.setSmoothScrolling(true);

        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        for(int i = 0;i < farmContractList.size(); i++) {
            FarmContractData data = farmContractList.get(i);
            FarmContractItem item = new FarmContractItem(data);
            // Every size here is a Value taken as a fraction of the UI root's width, so it is
            // computed at layout time rather than fixed in pixels.
            Cell cell=listTable.add(item).width(Value.percentWidth(Utils.getDialogWidthPercent(0.36f), SimpleScreen.uiStage.getRoot()))
                                                        .height(Value.percentWidth(Utils.getDialogWidthPercent(0.09f), SimpleScreen.uiStage.getRoot()))
                                                        .space(Value.percentWidth(Utils.getDialogWidthPercent(0.01f), SimpleScreen.uiStage.getRoot()))
                                                        .padLeft(Value.percentWidth(minusPad, SimpleScreen.uiStage.getRoot()));
            // Ends the table row, so the contracts stack vertically, one per row.
            cell.row();

            if(i==0)
            {
                this.firstCell=cell;
                // Gives the first row's actor an explicit pixel size from the stage width, using
                // 0.37 where the cell width uses 0.36.
                cell.getActor().setSize(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.37f),(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.09f)));

            }
        }

        // mainCont comes from BaseDialog; its size is set before mainTable, which fills its
        // parent, is added to it.
        mainCont.setSize(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.48f), SimpleScreen.uiStage.getHeight()*Utils.getDialogHeightPercent(0.8f));

        mainTable.setFillParent(true);
        mainTable.setBackground(bg);


        Label title = new Label("FOOD", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        title.setAlignment(Align.top);
        title.setFontScale(0.9f);

        // Target width of the close button; its height is derived from this below.
        float width = SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.08f);


        mainTable.add(title).expandX().row();
        // The scroll pane gets a fixed share of the root's width and height, and the list scrolls
        // inside that box.
        mainTable.add(scrollPane).width(Value.percentWidth(Utils.getDialogWidthPercent(0.45f), SimpleScreen.uiStage.getRoot()))
                                 .height(Value.percentHeight(Utils.getDialogHeightPercent(0.62f), SimpleScreen.uiStage.getRoot()))
                                 .colspan(2)
                                 .padBottom(Value.percentHeight(Utils.getDialogHeightPercent(0.04f), SimpleScreen.uiStage.getRoot()));


        mainCont.addActor(mainTable);

        mainCont.setPosition(SimpleScreen.uiStage.getWidth()/2.0f, SimpleScreen.uiStage.getHeight()/2.0f, Align.center);

        listTable.setSize(Utils.getDialogWidthPercent(0.43f)*SimpleScreen.uiStage.getWidth() , Utils.getDialogHeightPercent(0.6f)*SimpleScreen.uiStage.getHeight());

        // This trailing empty cell takes all spare height, so a short list stays packed at the top
        // instead of spreading out.
        listTable.add().expandY();
        listTable.padTop(Utils.getDialogHeightPercent(0.02f)*SimpleScreen.uiStage.getHeight());

        // Both tables are packed before the close button is placed, because mainTable's getRight
        // and getTop are only meaningful after layout.
        listTable.pack();

        mainTable.pack();

        // Scales the height by the same factor as the width to keep the aspect ratio; for example,
        // a 100x80 button with a width of 64 gets a height of 51.2.
        btnClose.setSize(width, (width / btnClose.getWidth()) * btnClose.getHeight());
        btnClose.setPosition(mainTable.getRight(), mainTable.getTop(), Align.topRight);

        mainCont.addActor(btnClose);

    }

    /**
     * Reuses the instance unless it is null, the building is a different object, or its state
     * changed; for example, after the state goes from 1 to 2 the next call builds a dialog with
     * the level-2 contracts.
     */
    public static FarmContractDialog $(ItemActor targetFarm){
        if (instance == null || instance.targetItemActor != targetFarm || instance.targetItemActorState!=targetFarm.itemData.state) {
            instance = new FarmContractDialog(targetFarm);
        }
        return instance;
    }


    /**
     * Reports false when no dialog exists yet.
     */
    public static boolean isOpened(){
        return  instance != null ? instance.isOpened : false;
    }

    /**
     * Forces the next $ call to build a fresh dialog.
     */
    public static void setInstanceNull(){
        instance= null;
    }

    /**
     * Does nothing when no dialog exists.
     */
    public static void close_(){
        if(instance!=null)
        instance.close();
    }

    public static Cell getFirstCell(){
        return instance != null ? instance.firstCell : null;
    }


    @Override
    public void show() {
        // The target is cast to FoodActor here, in dispose, and in the row click handler, so a
        // target of another type throws ClassCastException.
        if (isOpened) {
            return;
        }
        isOpened = true;
        ((FoodActor)targetItemActor).isContractDialogOpened=true;
        // Adds the dialog to the UI stage before BaseDialog.show runs.
        SimpleScreen.uiStage.addActor(this);
        super.show();

        GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_CONTRACT_DIALOG_OPENED, targetItemActor.itemData , null);
    }

    @Override
    public void dispose() {
        // Without this guard, a second dispose would report another close action and refresh the
        // menu again.
        if (!isOpened) {
            return;
        }
        ((FoodActor)targetItemActor).isContractDialogOpened=false;
        GameStage.roInstance.actionCompleteOnGameThread(ActionListener.ACTION_CONTRACT_DIALOG_CLOSED,null , null);
        // Runs after the flag is cleared, so anything the refresh reads from the building sees the
        // dialog as closed.
        targetItemActor.refreshMenu();
        remove();
        // Cleared last, so a later show passes its guard and adds the dialog back to the stage.
        isOpened = false;
    }


    /**
     * One clickable contract row: icon on a circle, then name, food amount and claim period, then
     * price with a coin.
     */
    class FarmContractItem extends Button {
        Image img;
        Image bgImg;
        Image coinImg;
        Label farmItemName;
        Label farmItemfoodAmount ;
        Label farmItemClaimPeriod;
        Label farmItemPrice;

        FarmContractData farmContractData;
        Stack stack;
        Table vGroup;
        HorizontalGroup hGroup;

        boolean blockedFlag = false;

        FarmContractItem(FarmContractData data) {
            super(upDrawable,SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TAB_DOWN));
            bgImg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_FARM_CIRCLE));
            coinImg=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_COIN));

            stack = new Stack();
            hGroup = new HorizontalGroup();
            vGroup = new Table(SimpleScreen.uiStage.frismoSkin);
            farmItemName = new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkestBrown")));
            farmItemfoodAmount =new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
            farmItemClaimPeriod =new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
            farmItemPrice=new Label("", new Label.LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
            farmContractData = data;

            // The icon address is built from the contract id, so each contract has its own image.
            String imgUrl="http://static.game-assets.example/isogame/resources/contracts/"+farmContractData.id+".png";

            farmItemName.setFontScale(0.6f);
            farmItemfoodAmount.setFontScale(0.6f);
            farmItemClaimPeriod.setFontScale(0.6f);
            farmItemPrice.setFontScale(0.8f);

            bgImg.setScaling(Scaling.fit);
            coinImg.setScaling(Scaling.fit);

            final Container imgContainer=new Container();
            // A square slot sized from the root width, which the icon fills now or after its
            // download.
            imgContainer.size(Value.percentWidth(Utils.getDialogWidthPercent(0.064f), SimpleScreen.uiStage.getRoot()));

            // A cached icon is shown at once; otherwise the slot stays empty until IconAsyncTask
            // completes.
            if(AssetsManager.$().isFarmCOntractDownloaded(imgUrl)){
                String fileName = Utils.getFileNameWithParentDir(imgUrl);
                String filePath = "/Android/data/com.calnoria.olympusgame/.cache/" +fileName;

                Image img = new Image(AssetsManager.$().getFarmContractTexture(filePath));
                img.setScaling(Scaling.fit);
                imgContainer.setActor(img);
            }
            else {
                new IconAsyncTask().execute(new Icon(imgUrl,imgContainer));
            }

            // Stack draws later children on top, so the icon sits over the circle background.
            stack.add(bgImg);
            stack.add(imgContainer);

            farmItemName.setText(farmContractData.name);
            farmItemName.setAlignment(Align.left);

            farmItemfoodAmount.setText( Utils.formatNumber(farmContractData.foodAmount) + " Food");

            // The claim period is in seconds and is shown in the time format that Utils produces.
            farmItemClaimPeriod.setText(String.valueOf(Utils.convertTimeInSecondsToTimeFormat(farmContractData.claimPeriod)));
            farmItemClaimPeriod.setAlignment(Align.left);
            farmItemfoodAmount.setAlignment(Align.left);

            // The three text lines each take a third of the column's height, with extra gaps below
            // the name and above the period.
            vGroup.add(farmItemName).padBottom(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.025f)).height(Value.percentHeight(0.33f)).left().row();
            vGroup.add(farmItemfoodAmount).height(Value.percentHeight(0.33f)).left().row();
            vGroup.add(farmItemClaimPeriod).height(Value.percentHeight(0.33f)).padTop(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.02f)).left();

            farmItemPrice.setText(Utils.formatNumber(farmContractData.price));

            Container coinContainer=new Container(coinImg);
            coinContainer.size(Value.percentWidth(Utils.getDialogWidthPercent(0.055f), SimpleScreen.uiStage.getRoot()));
            coinContainer.padLeft(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.01f));

            hGroup.addActor(farmItemPrice);
            hGroup.addActor(coinContainer);

            // The negative pad moves the icon stack left by the button's left border width plus
            // minusPad of the stage width, so it overlaps the row's left edge; with a stage width
            // of 1000, a border of 12 and a minusPad of 0.028, the pad is -40.
            this.add(stack).size(SimpleScreen.uiStage.getWidth()*Utils.getDialogWidthPercent(0.096f)).left().padLeft(-upDrawable.getLeftWidth()-SimpleScreen.uiStage.getWidth()*minusPad);
            // Only the text column expands, so the price group stays against the row's right edge.
            this.add(vGroup).expandX().left().spaceLeft(Value.percentWidth(0.01f, SimpleScreen.uiStage.getRoot()));
            this.add(hGroup).height(Value.percentWidth(Utils.getDialogWidthPercent(0.08f), SimpleScreen.uiStage.getRoot())).right(); // right

            addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    // The dialog is closed first, so the building's dialog flag is already false
                    // when growing starts with the chosen contract.
                    dispose();
                    ((FoodActor)targetItemActor).startFoodGrowing(farmContractData);
                }
            });
        }

        FarmContractData getFarmContractData() {
            return  farmContractData;
        }

        Image getImg() {
            return img;
        }


    }

}
