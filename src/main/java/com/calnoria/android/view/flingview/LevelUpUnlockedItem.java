/*
 * Builds one level-up dialog cell from the shared skin. A square icon sits on a background tile,
 * and both are sized from the dialog's width. A caption label sits beneath the tile; it starts
 * empty and is filled in through setName.
 */
package com.calnoria.android.view.flingview;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.calnoria.olympusgame.dialog.LevelUpDialog;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class LevelUpUnlockedItem extends Table {

    private Image image;
    private Label name;
    private Table bgTable;
    private LevelUpDialog levelUpDialog;

    public LevelUpUnlockedItem(LevelUpDialog levelUpDialog, String imgName) {
        this.levelUpDialog = levelUpDialog;
        bgTable = new Table();

        image = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(imgName));
        name = new Label("", new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        name.setFontScale(.7f);

        bgTable.setBackground(SimpleScreen.uiStage.frismoSkin.getDrawable("unlock-item-bg"));
        // The icon is 10% of the dialog width inside a tile of 14%, so a 500-wide dialog gives a
        // 50 px icon in a 70 px tile.
        bgTable.add(image).width(levelUpDialog.width*0.1f).height(levelUpDialog.width*0.1f).expand().fill().center();

        add(bgTable).width(levelUpDialog.width*0.14f).height(levelUpDialog.width*0.14f).row();
        add(name);
        // Alignment 1 is the libGDX center value, so the caption centres under the tile.
        name.setAlignment(1);
    }

    public Label getname() {
        return name;
    }

    /**
     * Only the caption text changes; the actor's own name is never stored, so a lookup by name
     * will not find this item.
     */
    @Override
    public void setName(String name) {
        this.name.setText(name);
    }


}
