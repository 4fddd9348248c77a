/*
 * Builds the settings dialog on the game's UI stage. A centered square table stacks a background
 * image under a content table with six rows: a title with a close button, then music, sound,
 * notification, resources and privacy policy, each a label on the left and a TextButton on the
 * right. Button handlers change preferences through PreferenceManager and keep local flags and
 * button text in step with them. A resource change goes through a confirmation AlertDialog, which
 * saves the choice, clears a cache directory and restarts the game. A static instance is set in
 * init and cleared on close or dispose, so getInstance returns null while no dialog is up.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;

public class SettingsDialog extends BaseDialog {
    /**
     * Assigned in init and reset to null by close, dispose and setInstanceNull; getInstance never
     * creates one, so callers must handle null.
     */
    private static SettingsDialog instance;

    /**
     * Set only by show(Stage) and cleared by close and dispose; isShowing reports it.
     */
    boolean isShow = false;
    /**
     * isMusicOff and isSoundOff are true when the channel is off and the button reads "off".
     * isNotificationOn and isResourceHigh are direct.
     */
    public boolean isMusicOff = false;
    public boolean isSoundOff = false;
    public boolean isNotificationOn = false;
    /**
     * True when the saved resource setting is "medium", which the button presents with the
     * localized "high" text.
     */
    public boolean isResourceHigh = false;

    /**
     * Static sizes are computed once, when the class loads, from Utils and ratioCoef, and are not
     * recomputed if the screen later changes. For example, a width of 800 gives a square 800 by
     * 800 dialog, buttons about 94.1 high and 200 wide, and a button text padding of 32.
     */
    private static float DIALOG_WIDTH = Utils.getDialogWidthSize(0.42f);
    private static float DIALOG_HEIGHT = DIALOG_WIDTH;

    private static float BUTTONS_HEIGHT = DIALOG_HEIGHT / 8.5f;
    private static float BUTTONS_WIDTH = DIALOG_HEIGHT / 4;
    /**
     * With a dialog width of 800 and ratioCoef 1 this gives 800 / 10 = 80, and the rows use twice
     * that as their side margin.
     */
    private static float PADDING = DIALOG_WIDTH / (10 * Utils.ratioCoef);
    private static float BUTTON_PADDING = DIALOG_WIDTH / 25;

    private Table mainTable;
    private Stack stack;
    private Table contentTable;
    private Table bgTable;

    private Table titleCont;
    private Label titleLabel;

    private Table musicCont;
    TextButton musicButton;
    Label musicLabel;

    private Table soundTable;
    TextButton soundButton;
    Label soundLabel;

    private Table resourcesTable;
    Label resourcesLabel;
    TextButton resourcesButton;

    private Table notifTable;
    TextButton notifButton;
    Label notifLabel;

    private Table privacyPolicyTable;
    TextButton privacyPolicyButton;
    Label privacyPolicyLabel;

    /**
     * The resource setting last read from preferences by setResourcesButton. The restart handler
     * compares against it so that it clears the cache and restarts only when the chosen value
     * differs.
     */
    private String previousResourceSetting;
    private Skin skin;

    public SettingsDialog(Skin skin) {
        super(false);
        this.skin = skin;
        init();
    }

    public static void setInstanceNull() {
        instance = null;
    }

    public void init() {
        SettingsDialog.instance = this;

        // The dialog actor covers the whole UI stage, and the visible panel is the centered
        // mainTable inside it.
        this.setSize(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());

        mainTable = new Table(skin);
        mainCont.addActor(mainTable);
        mainTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

        // Centers the panel on the stage. A 1920 by 1080 stage with an 800 wide dialog puts it at
        // x = 560 and y = 140.
        mainTable.setPosition(getWidth() / 2 - DIALOG_WIDTH / 2,
                getHeight() / 2 - DIALOG_HEIGHT / 2);

        // The Stack draws its children in the order they are added, so bgTable lies under
        // contentTable and both fill the same square.
        stack = new Stack();
        mainTable.add(stack).size(DIALOG_WIDTH, DIALOG_HEIGHT);

        bgTable = new Table();
        contentTable = new Table();

        Image bgImage = new Image(skin, SkinConstants.LAYOUT_DIALOG_BG);
        bgTable.add(bgImage).size(DIALOG_WIDTH, DIALOG_HEIGHT).fill().expand();
        bgTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        contentTable.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

        stack.add(bgTable);
        stack.add(contentTable);

        //region titles
        titleCont = new Table();
        musicCont = new Table();
        soundTable = new Table();
        notifTable = new Table();
        resourcesTable = new Table();
        privacyPolicyTable = new Table();

        // Row heights and paddings are Value percentages of contentTable, so they are evaluated at
        // layout time against its current height rather than fixed here.
        contentTable.add(titleCont).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.15f, contentTable));
        // In Music Table
        contentTable.row();
        contentTable.add(musicCont).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.12f, contentTable)).top().padTop(Value.percentHeight(0.09f, contentTable));
        contentTable.row();
        contentTable.add(soundTable).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.12f, contentTable)).top().padTop(Value.percentHeight(0.03f,  contentTable));
        contentTable.row();
        contentTable.add(notifTable).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.12f, contentTable)).top().padTop(Value.percentHeight(0.03f, contentTable));
        contentTable.row();
        contentTable.add(resourcesTable).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.12f, contentTable)).top().padTop(Value.percentHeight(0.03f, contentTable));
        contentTable.row();
        contentTable.add(privacyPolicyTable).width(Value.percentWidth(1, contentTable)).height(Value.percentHeight(0.12f, contentTable)).top().padTop(Value.percentHeight(0.03f, contentTable)).padBottom(Value.percentHeight(0.1f, contentTable));
        contentTable.row();

        // The order matters. setSoundTable runs before setMusicTable and setNotifTable because
        // their label padding reads soundLabel's width. setResourcesTable needs notifLabel, and
        // setPrivacyPolicyTable needs resourcesLabel. setTitle fills titleCont before setCloseBtn
        // adds the button beside the title.
        setTitle();
        setCloseBtn();
        setSoundTable();
        setMusicTable();
        setNotifTable();
        setResourcesTable();
        setPrivacyPolicyTable();
        //endregion

        initButtonsText();
    }

    public static SettingsDialog getInstance() {
        return instance;
    }

    public void setTitle() {
        titleLabel = new Label(LanguagesManager.getInstance().getString("controller_settings"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        // The left padding of half the dialog width minus half the label width centers the title.
        // The width is measured before the 0.9 font scale is applied.
        titleCont.add(titleLabel).left().padLeft(DIALOG_WIDTH / 2 - titleLabel.getWidth() / 2).top().padTop(Value.percentHeight(0.08f, contentTable));
        titleLabel.setFontScale(0.9f);
    }

    public void initButtonsText() {
        // Music playing in preferences gives isMusicOff false, so the button reads "on".
        if (PreferenceManager.$().isPlayMusic) {
            isMusicOff = false;
            musicButton.setText(LanguagesManager.getInstance().getString("on"));
        } else {
            isMusicOff = true;
            musicButton.setText(LanguagesManager.getInstance().getString("off"));
        }

        if (PreferenceManager.$().isPlaySound) {
            isSoundOff = false;
            soundButton.setText(LanguagesManager.getInstance().getString("on"));
        } else {
            isSoundOff = true;
            soundButton.setText(LanguagesManager.getInstance().getString("off"));
        }

        if (PreferenceManager.$().isNotificationOn()) {
            isNotificationOn = true;
            notifButton.setText(LanguagesManager.getInstance().getString("on"));
        } else {
            isNotificationOn = false;
            notifButton.setText(LanguagesManager.getInstance().getString("off"));
        }

        setResourcesButton();
    }

    public void setResourcesButton() {
        // Only "medium" and "low" are handled. Any other stored value leaves isResourceHigh and
        // the button text unchanged, which after init means the localized "off".
        previousResourceSetting = PreferenceManager.$().getResourcesSettings();

        if (previousResourceSetting.equals("medium")) {
            isResourceHigh = true;
            resourcesButton.setText(LanguagesManager.getInstance().getString("high"));
        } else if (previousResourceSetting.equals("low")) {
            isResourceHigh = false;
            resourcesButton.setText(LanguagesManager.getInstance().getString("low"));
        }
    }

    public void setMusicTable() {
        musicLabel = new Label(LanguagesManager.getInstance().getString("music"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        // Offsets this label from the sound label's width so the row labels line up. The music
        // label width is scaled by the stage width times 0.0012, so a 1000 wide stage multiplies
        // it by 1.2. The widths are measured before setFontScale(0.7f) below, so they are
        // unscaled.
        musicCont.add(musicLabel).expand().left().padLeft(PADDING + soundLabel.getWidth() - musicLabel.getWidth() * GameScreen.uiStage.getWidth() * 0.0012f);

        musicButton = new TextButton(LanguagesManager.getInstance().getString("off"),
                new TextButton.TextButtonStyle(
                        skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE), skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        musicButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, so this listener then receives touchUp on
                // release, and the toggle runs on release.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The preference is toggled first, then the local flag and text follow. If isMusicOff
                // ever disagrees with the preference, the label stays inverted relative to
                // playback.
                PreferenceManager.$().toggleMusic(GameScreen.roInstance.music);

                if (!isMusicOff) {
                    musicButton.setText(LanguagesManager.getInstance().getString("off"));
                    isMusicOff = true;
                } else {
                    musicButton.setText(LanguagesManager.getInstance().getString("on"));
                    isMusicOff = false;
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });
        // Buttons share a fixed size from the static constants and sit right-aligned with a double
        // margin, matching every other row.
        musicCont.add(musicButton).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH).expand().right().padRight(PADDING * 2);
        musicButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);

        musicLabel.setFontScale(0.7f);
        musicButton.getLabel().setFontScale(0.7f);
    }

    /**
     * Built before the music, notification and resources rows because their label padding depends
     * on soundLabel's width.
     */
    public void setSoundTable() {
        soundLabel = new Label(LanguagesManager.getInstance().getString("sound"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        soundTable.add(soundLabel).expand().left().padLeft(PADDING * 2);

        soundButton = new TextButton(LanguagesManager.getInstance().getString("off"),
                new TextButton.TextButtonStyle(
                        skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE), skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        soundButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Like music, the preference is flipped here by its own toggle method, and the
                // local flag and text are then flipped separately rather than read back from
                // preferences.
                PreferenceManager.$().toggleSound();

                if (!isSoundOff) {
                    soundButton.setText(LanguagesManager.getInstance().getString("off"));
                    isSoundOff = true;
                } else {
                    soundButton.setText(LanguagesManager.getInstance().getString("on"));
                    isSoundOff = false;
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });
        soundTable.add(soundButton).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH).expand().right().padRight(PADDING * 2);
        soundButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);

        soundLabel.setFontScale(0.7f);
        soundButton.getLabel().setFontScale(0.7f);
    }

    public void setNotifTable() {
        notifLabel = new Label(LanguagesManager.getInstance().getString("notification"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        notifTable.add(notifLabel).expand().left().padLeft(PADDING * 2 + soundLabel.getWidth() - notifLabel.getWidth());

        notifButton = new TextButton(LanguagesManager.getInstance().getString("off"),
                new TextButton.TextButtonStyle(
                        skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE), skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        notifButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Unlike music and sound, the local flag is flipped first. Its new value is then
                // pushed to both the preferences and the platform utilities, so those two follow
                // the flag.
                if (isNotificationOn) {
                    notifButton.setText(LanguagesManager.getInstance().getString("off"));
                    isNotificationOn = false;
                } else {
                    notifButton.setText(LanguagesManager.getInstance().getString("on"));
                    isNotificationOn = true;
                }

                PreferenceManager.$().setNotification(isNotificationOn);
                IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setNotification(isNotificationOn);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        notifTable.add(notifButton).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH).expand().right().padRight(PADDING * 2);
        notifButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);

        notifLabel.setFontScale(0.7f);
        notifButton.getLabel().setFontScale(0.7f);
    }

    public void setResourcesTable() {
        resourcesLabel = new Label(LanguagesManager.getInstance().getString("resources"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        // Aligned against notifLabel's width, which requires setNotifTable to have run first.
        resourcesTable.add(resourcesLabel).expand().left().padLeft(PADDING * 2 + notifLabel.getWidth() - resourcesLabel.getWidth());

        // The initial "off" text is replaced by setResourcesButton during initButtonsText when the
        // stored setting is "medium" or "low".
        resourcesButton = new TextButton(LanguagesManager.getInstance().getString("off"),
                new TextButton.TextButtonStyle(
                        skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE), skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        resourcesButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // From high, the handler asks to switch to "low". From low, a low-memory device
                // only gets a toast, and any other device is asked to switch to "medium", shown as
                // high. The button text is not changed here; it follows the preference through
                // setResourcesButton.
                if (isResourceHigh) {
                    showRestartDialog("low", LanguagesManager.getInstance().getString("low"));
                } else {
                    if (Global.isLowMemoryDevice) {
                        // The toast is posted with postRunnable, so it is shown on the application
                        // thread on a later frame rather than inside this input callback.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Toast.showToast(LanguagesManager.getInstance().getString("low_memory_device_warning"));
                            }
                        });

                    } else {
                        showRestartDialog("medium", LanguagesManager.getInstance().getString("high"));
                    }
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });
        resourcesTable.add(resourcesButton).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH).expand().right().padRight(PADDING * 2);
        resourcesButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);

        resourcesLabel.setFontScale(0.7f);
        resourcesButton.getLabel().setFontScale(0.7f);
    }

    public void setPrivacyPolicyTable() {
        privacyPolicyLabel = new Label(LanguagesManager.getInstance().getString("privacy_policy"), new Label.LabelStyle(SimpleScreen.getNormalOriginal(), GameScreen.uiStage.frismoSkin.getColor("darkBrown")));
        privacyPolicyTable.add(privacyPolicyLabel).expand().left().padLeft(PADDING * 2 + resourcesLabel.getWidth() - privacyPolicyLabel.getWidth());

        privacyPolicyButton = new TextButton(LanguagesManager.getInstance().getString("show"),
                new TextButton.TextButtonStyle(
                        skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE), skin.newDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        privacyPolicyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Opens the privacy policy link stored in the user config data in the system
                // handler. This handler does not call super.touchUp.
                Gdx.net.openURI(UserDataManager.$().userData.configData.privacyPolicyUrl);
            }
        });
        privacyPolicyTable.add(privacyPolicyButton).height(BUTTONS_HEIGHT).width(BUTTONS_WIDTH).expand().right().padRight(PADDING * 2);
        privacyPolicyButton.getLabelCell().pad(0, BUTTON_PADDING, 0, BUTTON_PADDING);

        privacyPolicyLabel.setFontScale(0.7f);
        privacyPolicyButton.getLabel().setFontScale(0.7f);
    }

    public void setCloseBtn() {
        // The close button uses drawables from the UI stage's own skin, not the skin passed to the
        // constructor.
        Button btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
        btnClose.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // ChangeListener fires when the button is clicked, which closes the dialog and
                // clears the static instance.
                close();
            }
        });

        // The close button is square, 1.3 times the title row's height on both sides, and pinned
        // to the top right.
        titleCont.add(btnClose).height(Value.percentHeight(1.3f, titleCont)).width(Value.percentHeight(1.3f, titleCont)).expand().fill().right().top().padTop(DIALOG_HEIGHT * 0.05f);
    }

    @Override
    public void close() {
        isShow = false;
        SettingsDialog.instance = null;
        super.close();
    }

    @Override
    public void dispose() {
        isShow = false;
        SettingsDialog.instance = null;
        super.dispose();
    }

    /**
     * Marks the dialog as showing, attaches it to the given stage, and then runs the base show, so
     * the actor is on the stage before show runs.
     */
    public void show(Stage stage) {
        isShow = true;
        stage.addActor(this);
        this.show();
    }

    public boolean isShowing() {
        return isShow;
    }

    /**
     * size is the value stored in preferences ("low" or "medium"), and sizeStr is the localized
     * name placed into the "need_restart" text through String.format.
     */
    public void showRestartDialog(final String size, String sizeStr) {
        final AlertDialog restartDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);

        restartDialog.setDescription(String.format(LanguagesManager.getInstance().getString("need_restart"), sizeStr));

        restartDialog.button(LanguagesManager.getInstance().getString("restart_now"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The choice is saved in every case. Clearing the cache directory and restarting
                // happen only when size differs from previousResourceSetting, which is updated
                // first. If it matches, the preference is written and nothing else happens in this
                // handler.
                PreferenceManager.$().setResourcesSettings(size);

                if (!previousResourceSetting.equals(size)) {
                    previousResourceSetting = size;
                    // The cache folder under external storage is emptied before the restart, so
                    // the restarted game loads its data for the new resource setting.
                    DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/"));
                    IsoGame.$().restartGame();
                }
            }
        }, LanguagesManager.getInstance().getString("dont_change"), new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Cancel closes the alert and re-reads the stored setting, so the resources button
                // keeps showing the value actually saved.
                restartDialog.close();
                setResourcesButton();
            }
        });

        restartDialog.show(GameScreen.uiStage);
    }
}
