/*
 * Builds a modal popup with a title, a wrapped description, a row of item pictures looked up by
 * id, and an OK button that closes it. `$` caches one static instance and rebuilds it only when
 * the title, description or id list differs. When a replaced instance is not open, its textures
 * are freed. Each picture is fetched through `DataLoader` into a local cache folder, turned into a
 * `Texture` owned by the dialog, and memoised per id in `images`. `show` adds the dialog to the UI
 * stage once, and `dispose` removes it, with `isOpened` tracking which state it is in.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ShrineDialog extends BaseDialog {

    /**
     * Shared by `$`, `isOpened()`, `close_()` and the OK button. The constructor assigns it, so
     * building a dialog always makes it the current instance.
     */
    public static ShrineDialog instance;
    private boolean isOpened = false;
    private Drawable bg = SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DIALOG_BG);
    private ObjectMap<String, Image> images = new ObjectMap<>();
    private Table mainTable = new Table(SimpleScreen.uiStage.frismoSkin);
    private HorizontalGroup vGroup = new HorizontalGroup();
    /**
     * Fraction of the stage width used for the dialog, and the base for most paddings and sizes
     * below. For example, 0.54 × 0.03 gives a pad of 1.62% of the stage width.
     */
    private float width = 0.54f;
    private String desc, titleStr;
    private ArrayList<String> shrineItemIds;
    /**
     * Every texture this dialog creates, kept so that `disposeTextures` can free them.
     */
    private ArrayList<Texture> textures = new ArrayList<>();

    private ShrineDialog(ArrayList<String> shrineItemIds, String desc, String titleStr) {
        super(true);
        instance = this;

        this.desc = desc;
        this.titleStr = titleStr;
        // A copy is stored, so a later change to the caller's list cannot change the equality test
        // in `$`.
        this.shrineItemIds = new ArrayList<>(shrineItemIds);

        // Height is 70% of the dialog width, capped at the stage height. On a 1280×720 stage the
        // width is 691.2 and the height 483.8, which is under 720 and is kept.
        float height = SimpleScreen.uiStage.getWidth() * width * 0.7f;

        if (height > SimpleScreen.uiStage.getHeight()) {
            height = SimpleScreen.uiStage.getHeight();
        }

        mainCont.setSize(SimpleScreen.uiStage.getWidth() * width, height);
        mainCont.setPosition(SimpleScreen.uiStage.getWidth() / 2, SimpleScreen.uiStage.getHeight() / 2, Align.center);
        mainTable.setFillParent(true);
        mainTable.setBackground(bg);
        mainCont.addActor(mainTable);

        Label title = new Label(titleStr, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE));
        title.setFontScale(0.7f);
        // The negative bottom pad (−0.54% of stage width) pulls the next row slightly closer to
        // the title.
        mainTable.add(title).colspan(2).pad(Value.percentWidth(width * 0.03f, SimpleScreen.uiStage.getRoot()))
                .padTop(Value.percentHeight(0.02f, mainTable))
                .padBottom(Value.percentWidth(-width * 0.01f, SimpleScreen.uiStage.getRoot())).row();

        // Ids whose image cannot be loaded are skipped, so the row can hold fewer pictures than
        // there are ids.
        for (String id : shrineItemIds) {
            Image img = loadImg(id);
            if (img == null) {
                continue;
            }
            img.setScaling(Scaling.fit);

            Container imgContainer = new Container(img);
            // The inner box is 8.64% of the stage width wide, and its height follows the image's
            // aspect ratio so that `Scaling.fit` fills it. A 100×50 image gets a height of 4.32%
            // of the stage width.
            imgContainer.size(Value.percentWidth(width * 0.16f, SimpleScreen.uiStage.getRoot())
                    , Value.percentWidth(width * 0.16f * img.getHeight() / img.getWidth(), SimpleScreen.uiStage.getRoot()));
            imgContainer.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));

            Image imgBg = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_DARK_BG));

            Stack imgStack = new Stack();
            imgStack.add(imgBg);
            imgStack.add(imgContainer);

            Container imgStackContainer = new Container(imgStack);
            // The outer box is 11.88% of the stage width, larger than the inner one, so the
            // stacked dark background frames the picture.
            imgStackContainer.size(Value.percentWidth(width * 0.22f, SimpleScreen.uiStage.getRoot())
                    , Value.percentWidth(width * 0.22f * img.getHeight() / img.getWidth(), SimpleScreen.uiStage.getRoot()));
            imgStackContainer.pad(Value.percentWidth(width * 0.03f, SimpleScreen.uiStage.getRoot()));
            vGroup.addActor(imgStackContainer);
        }


        Label descLabel = new Label(desc, new Label.LabelStyle(SimpleScreen.getNormalOriginal(),
                SimpleScreen.uiStage.frismoSkin.getColor("darkBrown")));
        descLabel.setWrap(true);
        descLabel.setFontScale(0.7f);
        // Takes 70% of the table width and wraps inside it. The 10% top and bottom pads are
        // relative to the table height.
        mainTable.add(descLabel).width(Value.percentWidth(0.7f, mainTable)).expand().fill().center()
                .padTop(Value.percentHeight(0.1f, mainTable)).padBottom(Value.percentHeight(0.1f, mainTable)).row();
        descLabel.setAlignment(Align.center);

        mainTable.add(vGroup).fillY().expandY().center().row();

        final TextButton okBtn = new TextButton(LanguagesManager.getInstance().getString("ok"),
                new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
                        SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
                        null,
                        SimpleScreen.getNormalOriginal()));
        okBtn.getLabel().setFontScale(.7f);
        // Closes whichever dialog is in the static `instance` at click time, which is this one
        // unless it has since been replaced.
        okBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                instance.close();
            }
        });

        // Button size is 11.88% by 4.374% (0.54 × 0.18 × 0.45) of the stage width.
        mainTable.add(okBtn).pad(Value.percentWidth(width * 0.03f, SimpleScreen.uiStage.getRoot())).colspan(2).size(
                Value.percentWidth(width * 0.22f, SimpleScreen.uiStage.getRoot())
                , Value.percentWidth((width * 0.18f) * 0.45f, SimpleScreen.uiStage.getRoot()));
    }

    /**
     * An existing instance is reused only when title, description and item ids all match.
     */
    public static ShrineDialog $(ArrayList<String> shrineItemIds, String desc, String titleStr) {
        // List equality compares element by element in order, so the same ids in a different order
        // produce a new dialog.
        if (instance == null || !instance.titleStr.equals(titleStr)
                || !instance.desc.equals(desc) || !instance.shrineItemIds.equals(shrineItemIds)) {
            // An instance that is currently open keeps its textures when it is replaced; only a
            // closed one has them freed.
            if (instance != null && !instance.isOpened) {
                instance.disposeTextures();
            }
            instance = new ShrineDialog(shrineItemIds, desc, titleStr);
        }

        return instance;
    }

    /**
     * Drops the cached reference only; the old instance's textures and its place on the stage are
     * left as they are.
     */
    public static void setInstanceNull() {
        instance = null;
    }

    @Override
    public void show() {
        // Repeated calls while open do nothing, so the dialog is added to the stage only once per
        // opening.
        if (!isOpened) {
            isOpened = true;
            SimpleScreen.uiStage.addActor(this);
            super.show();
        }
    }

    public static boolean isOpened() {
        // Reports false when no instance exists.
        return instance != null ? instance.isOpened : false;
    }

    public static void close_() {
        if (instance != null)
            instance.close();
    }

    @Override
    public void dispose() {
        // Removes the dialog from the stage and resets the flag so a later `show` can add it
        // again. Textures are kept for reuse.
        if (isOpened) {
            this.remove();
            isOpened = false;
        }
    }

    /**
     * Returns the memoised image for the id, or builds one from `Global.ITEMS_URL` + id + ".png".
     * The local cache path keeps the file name with its parent directory.
     */
    Image loadImg(String imgUrl) {
        Image img = images.get(imgUrl, null);
        if (img == null) {
            try {
                String s = Global.ITEMS_URL + imgUrl + ".png";

                String fileRelativePath = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/"
                        + Utils.getFileNameWithParentDir(s);
                // Any exception from fetching the file or decoding the texture lands in the catch,
                // leaving `img` null so the caller skips this id.
                File imgFile = DataLoader.downloadIfNotExist(s, fileRelativePath, null);

                Texture texture = new Texture(new FileHandle(imgFile));
                textures.add(texture);
                img = new Image(texture);
                // The map is filled only on success, so an id that failed is tried again on the
                // next call.
                images.put(imgUrl, img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    private void disposeTextures() {
        for (Texture texture : textures) {
            texture.dispose();
        }
        // Clearing the list means a second call has nothing left to dispose.
        textures.clear();
    }
}
