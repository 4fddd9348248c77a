/*
 * UiStage is the UI layer's scene2d Stage: it builds the skin that dialogs draw from, and it turns
 * the Back and Escape keys into game actions. Drawable lookups in the skin retry once under the
 * other layout's name when the first name fails. A Back press on the racing screen asks for
 * confirmation before leaving. Elsewhere it closes the first open dialog found in a fixed order of
 * checks, otherwise resets the menu controls, and otherwise closes settings or opens the promo
 * dialog. When no GameStage exists, Back exits the game, and all other keys go to the normal Stage
 * handling.
 */
package com.calnoria.olympusgame.scene;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.chat.Chat;
import com.calnoria.olympusgame.dialog.AdDialogFullScreen;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.BuyFoodDialog;
import com.calnoria.olympusgame.dialog.ClanDialog;
import com.calnoria.olympusgame.dialog.CreatureInfoDialog;
import com.calnoria.olympusgame.dialog.CrossTypeBreedingDialog;
import com.calnoria.olympusgame.dialog.EggHatchDialog;
import com.calnoria.olympusgame.dialog.FarmContractDialog;
import com.calnoria.olympusgame.dialog.FriendsDialog;
import com.calnoria.olympusgame.dialog.GiftDialog;
import com.calnoria.olympusgame.dialog.GiftsListDialog;
import com.calnoria.olympusgame.dialog.GoalCompleteDialog;
import com.calnoria.olympusgame.dialog.GoogleSignInDialog;
import com.calnoria.olympusgame.dialog.HabitatInfoDialog;
import com.calnoria.olympusgame.dialog.LevelUpDialog;
import com.calnoria.olympusgame.dialog.OfferDialog;
import com.calnoria.olympusgame.dialog.PromoShareDialog;
import com.calnoria.olympusgame.dialog.RacingDialog;
import com.calnoria.olympusgame.dialog.RacingTutorialDialog;
import com.calnoria.olympusgame.dialog.RateDialog;
import com.calnoria.olympusgame.dialog.RenameUserDialog;
import com.calnoria.olympusgame.dialog.ServerErrorDialog;
import com.calnoria.olympusgame.dialog.SettingsDialog;
import com.calnoria.olympusgame.dialog.ShopDialog;
import com.calnoria.olympusgame.dialog.SpeedUpDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.dialog.WorldUnlockDialog;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.shuffle.ShuffleManager;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;

public class UiStage extends Stage {
    /**
     * Built once in the constructor and read by other code through the stage, as in
     * GameScreen.uiStage.frismoSkin below, so dialogs share this skin and its layout fallback.
     */
    public Skin frismoSkin;

    public UiStage(ScreenViewport screenViewport, Batch batch) {
        super(screenViewport, batch);

        // Both files are internal assets, and the atlas is created inline and referenced only by
        // this skin. The anonymous subclass changes only how drawables are looked up by name.
        frismoSkin = new Skin(Gdx.files.getFileHandle("gfx/skin/frismoSkin.json", Files.FileType.Internal), new TextureAtlas(Gdx
                .files.getFileHandle("gfx/skin/pack.atlas", Files.FileType.Internal))) {
            @Override
            public Drawable getDrawable(String name) {
                // libGDX's Skin throws when no drawable or region has the given name, so a failed
                // lookup lands in the catch instead of returning null.
                Drawable region = null;
                try {
                    region = super.getDrawable(name);
                }
                catch (Exception e) {
                    // fall back to the drawable of the other layout
                    if (SkinConstants.LAYOUT.equals(SkinConstants.LAYOUT_HIGH)) {
                        // String.replace swaps every occurrence of the layout token. If the name
                        // holds neither token it comes back unchanged, the retry fails the same
                        // way, and that second exception reaches the caller.
                        name = name.replace(SkinConstants.LAYOUT_HIGH, SkinConstants.LAYOUT_LOW);
                    }
                    else {
                        name = name.replace(SkinConstants.LAYOUT_LOW, SkinConstants.LAYOUT_HIGH);
                    }
                    // Only one retry is made, with the swapped name, and its result is returned as
                    // is.
                    region = super.getDrawable(name);
                }
                return region;
            }

            @Override
            public Drawable newDrawable(String name) {
                // Same fallback as getDrawable, but newDrawable gives the caller a new Drawable
                // rather than the skin's stored one, so changes to it do not affect other users.
                Drawable region = null;
                try {
                    region = super.newDrawable(name);
                }
                catch (Exception e) {
                    // fall back to the drawable of the other layout
                    if (SkinConstants.LAYOUT.equals(SkinConstants.LAYOUT_HIGH)) {
                        name = name.replace(SkinConstants.LAYOUT_HIGH, SkinConstants.LAYOUT_LOW);
                    }
                    else {
                        name = name.replace(SkinConstants.LAYOUT_LOW, SkinConstants.LAYOUT_HIGH);
                    }
                    region = super.newDrawable(name);
                }
                return region;
            }
        };
    }

    @Override
    public boolean keyTyped(char character) {
        // Delegates unchanged and is kept only as an override point.
        return super.keyTyped(character);
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Logs every key code at debug level, so it shows only when the application's log level
        // includes debug.
        Gdx.app.debug("index", "keyCode = " + keyCode);
        // true when the key closed a dialog or reset the controls
        boolean handled = true;

        // Android's Back key and desktop Escape share one path. Every other key goes to the
        // default case.
        switch (keyCode) {
            case Input.Keys.BACK:
            case Input.Keys.ESCAPE:

                // A null roInstance means the game stage has not been created, so Back leaves the
                // app through the branch at the bottom.
                if (GameStage.roInstance != null) {

                    // While racing, Back never closes dialogs here. It only builds a confirmation,
                    // and the key counts as handled.
                    if (IsoGame.$().getScreen() instanceof RacingScreen) {

                        final AlertDialog alertDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
                        alertDialog.setTitle(LanguagesManager.getInstance().getString("exit_racing"));
                        alertDialog.button(LanguagesManager.getInstance().getString("yes"), new InputListener() {
                            // touchDown must return true so that scene2d sends the matching
                            // touchUp to this listener. Without it the Yes action would never run.
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                // Shows the loading overlay, switches screens, stops both race
                                // music tracks and then closes the dialog, so the music does not
                                // carry over to the next screen.
                                LoadingManager.getInstance().showLoading();
                                IsoGame.$().showScreen(2);
                                SoundManager.stop(GameScreen.roInstance.racingMusic);
                                SoundManager.stop(GameScreen.roInstance.tgdinMusic);
                                alertDialog.close();

                            }
                        }, LanguagesManager.getInstance().getString("no"), new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                // No only dismisses the dialog and leaves the race running.
                                alertDialog.close();

                            }
                        });
                        alertDialog.setDescription(LanguagesManager.getInstance().getString("exit_racing_text"));
                        alertDialog.show(GameScreen.uiStage);
                    }
                    else {
                        // The order of these checks sets the priority, and each press closes at
                        // most one dialog. For example, with both the clan dialog and chat open,
                        // the clan dialog is tested first and closes, and a second press closes
                        // chat.
                        if (FarmContractDialog.isOpened()) {
                            FarmContractDialog.close_();
                        }
                        else if (ShuffleManager.isShuffleDialogOpened()) {
                            ShuffleManager.closeShuffleDialog();
                        }
                        else if (CreatureInfoDialog.instance != null && CreatureInfoDialog.instance.isIsopened()) {
                            // The flag is cleared by hand before close because this chain tests
                            // isIsopened(), not whether the dialog is on the stage. The same
                            // pattern holds for the other isopened dialogs below.
                            CreatureInfoDialog.instance.setIsopened(false);
                            CreatureInfoDialog.instance.close();
                        }
                        else if (EggHatchDialog.instance != null && EggHatchDialog.instance.isIsopened()) {
                            EggHatchDialog.instance.setIsopened(false);
                            EggHatchDialog.instance.close();
                        }
                        else if (ClanDialog.isOpened()) {
                            ClanDialog.close_();
                        }
                        else if (Chat.instance != null && Chat.instance.isOpened()) {
                            Chat.instance.closeChat();
                        }
                        else if (HabitatInfoDialog.instance != null && HabitatInfoDialog.instance.isIsopened()) {
                            HabitatInfoDialog.instance.setIsopened(false);
                            HabitatInfoDialog.instance.close();
                        }
                        else if (AdDialogFullScreen.isShowing()) {
                            // The ad dialog is handled through static methods, so there is no
                            // instance to null-check.
                            AdDialogFullScreen.removeInstance();
                        }
                        else if (AlertDialog.getInstance() != null && AlertDialog.getInstance().isShowing()) {
                            AlertDialog.getInstance().close();
                        }
                        else if (BuyCoinsDialog.getInstance() != null && BuyCoinsDialog.getInstance().isShowing()) {
                            // Dialogs closed with remove() are detached from the stage as actors
                            // instead of going through a dialog close routine.
                            BuyCoinsDialog.getInstance().remove();
                        }

                        else if (GiftsListDialog.getInstance() != null && GiftsListDialog.getInstance().isShowing()) {
                            GiftsListDialog.getInstance().remove();
                        }
                        else if (GiftDialog.getInstance() != null && GiftDialog.getInstance().isShowing()) {
                            GiftDialog.getInstance().remove();
                        }
                        else if (BuyExtraCurrencyDialog.getInstance() != null && BuyExtraCurrencyDialog.getInstance().isShowing()) {
                            BuyExtraCurrencyDialog.getInstance().remove();
                        }
                        else if (BuyFeathersDialog.getInstance() != null && BuyFeathersDialog.getInstance().isShowing()) {
                            BuyFeathersDialog.getInstance().remove();
                        }
                        else if (BuyFoodDialog.getInstance() != null && BuyFoodDialog.getInstance().isShowing()) {
                            BuyFoodDialog.getInstance().remove();
                        }

                        else if (CrossTypeBreedingDialog.getInstance() != null && CrossTypeBreedingDialog.getInstance().isShowing()) {
                            CrossTypeBreedingDialog.getInstance().remove();
                        }
                        else if (RenameUserDialog.getInstance() != null && RenameUserDialog.getInstance().isShowing()) {
                            RenameUserDialog.getInstance().close();

                        }
                        else if (FriendsDialog.isOpened()) {
                            // The friends dialog is detected by a static flag but closed by
                            // disposing its static instance.
                            FriendsDialog.instance.dispose();
                        }
                        else if (GoalCompleteDialog.getInstance() != null && GoalCompleteDialog.getInstance().isOpened) {
                            // GoalCompleteDialog exposes its open state as a public field, which
                            // is reset before the actor is removed so later presses skip this
                            // branch.
                            GoalCompleteDialog.getInstance().isOpened = false;
                            GoalCompleteDialog.getInstance().remove();
                        }
                        else if (GoogleSignInDialog.getInstance() != null && GoogleSignInDialog.getInstance().isShowing()) {
                            GoogleSignInDialog.getInstance().close();
                        }
                        else if (GoalManager.$().isMissionsDialogOpened) {
                            GoalManager.$().getGoalsDialog().remove();
                        }
                        else if (PromoShareDialog.getInstance() != null && PromoShareDialog.getInstance().isShowing()) {
                            PromoShareDialog.getInstance().close();
                        }
                        else if (RacingDialog.isOpened()) {
                            RacingDialog.close_();
                        }

                        else if (RacingTutorialDialog.getInstance() != null && RacingTutorialDialog.getInstance().isShowing()) {
                            RacingTutorialDialog.getInstance().remove();
                        }

                        else if (ShopDialog.$() != null && ShopDialog.$().isShowing()) {
                            ShopDialog.$().close();
                        }
                        else if (ServerErrorDialog.getInstance() != null && ServerErrorDialog.getInstance().isShowing()) {
                            // Back on a server error runs the dialog's retry action instead of
                            // just dismissing it.
                            ServerErrorDialog.getInstance().retry();
                        }
                        else if (WorldUnlockDialog.getInstance() != null && WorldUnlockDialog.getInstance().isShowing()) {
                            WorldUnlockDialog.getInstance().remove();
                        }

                        else if (SpeedUpDialog.instance != null && SpeedUpDialog.instance.isIsopened()) {
                            SpeedUpDialog.instance.setIsopened(false);
                            SpeedUpDialog.instance.close();
                        }
                        else if (SpeedUpOrBoostDialogNew.instance != null && SpeedUpOrBoostDialogNew.instance.isIsopened()) {
                            SpeedUpOrBoostDialogNew.instance.setIsopened(false);
                            SpeedUpOrBoostDialogNew.instance.close();
                        }

                        else if (LevelUpDialog.getInstance() != null && LevelUpDialog.getInstance().isShowing()) {
                            LevelUpDialog.getInstance().close_();
                        }
                        else if (RateDialog.getInstance() != null && RateDialog.getInstance().isShowing()) {
                            RateDialog.getInstance().close_();
                        }
                        else if (OfferDialog.isShowing()) {
                            OfferDialog.close_();
                        }
                        else if (GameStage.roInstance.menuControlsGroup != null && GameStage.roInstance.isSelectedHabitat()) {
                            UserDataManager.$().deselectHabitats();
                            GameStage.roInstance.menuControlsGroup.setDefaultControls();

                        }
                        else if (GameStage.roInstance.menuControlsGroup != null && !GameStage.roInstance.menuControlsGroup.getIsDefaultControls()) {
                            if (Global.viewMode == Global.VIEW_MODE_USER) {
                                GameStage.roInstance.menuControlsGroup.setDefaultControls();
                            }
                            else if (Global.viewMode == Global.VIEW_MODE_FRIEND) {
                                GameStage.roInstance.menuControlsGroup.setFriendVisitControls();
                            }
                        }
                        else {

                            // This last branch runs callSyncCage on every press that reaches it.
                            // It then toggles between closing settings and opening the promo
                            // dialog.
                            GameStage.roInstance.callSyncCage();
                            if (SettingsDialog.getInstance() != null && SettingsDialog.getInstance().isShowing()) {
                                SettingsDialog.getInstance().close();
                            }
                            else {
                                DialogManager.$().openPromoDialog();

                            }
                            // Reporting false lets a caller such as libGDX's InputMultiplexer
                            // offer the key to the next input processor.
                            handled = false;
                        }
                    }
                }
                else {

                    // Leaves through the platform layer and also returns false.
                    IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().exitGame();
                    handled = false;
                }

                return handled;
            default:
                // Other keys follow Stage's default routing to the actor that has keyboard focus.
                return super.keyDown(keyCode);

        }
    }

}
