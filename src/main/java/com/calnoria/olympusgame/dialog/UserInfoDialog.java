/*
 * Builds a centered form that collects a user's age and gender and sends them to the backend. The
 * constructor runs initUi, which lays out a background table inside the inherited mainCont. The
 * table holds a title, a two-digit age field, a gender row with two check boxes of which at most
 * one can be checked, a description and an accept button. Tapping accept parses the age, shows the
 * loading indicator and calls API.sendUserInfo. Its callbacks close the dialog and hide the
 * indicator. Sizes are read from SimpleScreen.uiStage when the class loads, so that stage must
 * exist before first use.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.SkinConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialog extends BaseDialog {
    /**
     * Static, so it is computed once at class load and later stage resizes are not picked up. Both
     * sizes derive from the stage width: a 1000-wide stage gives a 700 by 300 table.
     */
    private static final float WIDTH = SimpleScreen.uiStage.getWidth() * 0.7f;
    private static final float HEIGHT = SimpleScreen.uiStage.getWidth() * 0.3f;

    /**
     * The BaseDialog constructor runs before this body, so mainCont is already available when
     * initUi adds to it.
     */
    public UserInfoDialog() {
        initUi();
    }

    private void initUi() {
        Table mainTable = new Table(SimpleScreen.uiStage.frismoSkin);
        mainTable.setBackground("dialog-bg-border");
        mainCont.addActor(mainTable);
        mainTable.setSize(WIDTH, HEIGHT);
        // Centers the table on the stage. For a 1000 by 600 stage and a 700 by 300 table, the
        // position is (150, 150).
        mainTable.setPosition(SimpleScreen.uiStage.getWidth() / 2 - mainTable.getWidth() / 2, SimpleScreen.uiStage.getHeight() / 2 - mainTable.getHeight() / 2);

        Label titleLabel = new Label(LanguagesManager.getInstance().getString("user_info_dialog_title"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        Container<Label> titleLabelContainer = new Container<Label>(titleLabel);
        titleLabel.setFontScale(0.6f);
        // All row sizes here are fractions of mainTable's height or width. The title takes 10% of
        // the height, plus 10% padding above and 5% below.
        mainTable.add(titleLabelContainer).height(Value.percentHeight(0.1f, mainTable)).width(Value.percentWidth(1, mainTable)).padBottom(Value.percentHeight(0.05f, mainTable)).padTop(Value.percentHeight(0.1f, mainTable)).center().row();

        final TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(SimpleScreen.getOutlineOriginal(), Color.WHITE, null, null, SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_TEXT_FIELD_BG));
        // The scale is set on the font's data, not on the style. Any other widget drawing with
        // this same BitmapFont object also renders at 0.4.
        textFieldStyle.font.getData().setScale(0.4f);

        final TextField ageTextField = new TextField("", textFieldStyle);
        ageTextField.setAlignment(Align.center);
        // Together with the filter below, the field accepts only an empty text or a value from 1
        // to 99.
        ageTextField.setMaxLength(2);
        // Only digits pass. A '0' is rejected only as the first character, so "10" can be typed
        // but "05" cannot.
        ageTextField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // no leading zero in the age
                if (textField.getText() != null && textField.getText().length() == 0 && c == '0') {
                    return false;
                } else {
                    return super.acceptChar(textField, c);
                }
            }
        });
        ageTextField.setTextFieldListener(new TextField.TextFieldListener() {
            public void keyTyped(TextField textField, char key) {
                // Pressing Enter hides the on-screen keyboard; the typed text is kept.
                if (key == '\r') {
                    textField.getOnscreenKeyboard().show(false);
                }
            }
        });
        ageTextField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                // Losing focus, for example by touching elsewhere on the stage, also hides the
                // keyboard.
                if (focused == false) {
                    ageTextField.getOnscreenKeyboard().show(false);
                }
            }
        });
        // Both dimensions come from the table height: with a 300-high table the field is 75 wide
        // and 45 high.
        mainTable.add(ageTextField).size(Value.percentHeight(0.25f, mainTable), Value.percentHeight(0.15f, mainTable)).row();

        Table genderTable = new Table();
        mainTable.add(genderTable).width(Value.percentWidth(1, mainTable)).height(Value.percentHeight(0.15f, mainTable)).row();

        Label genderLabel = new Label(LanguagesManager.getInstance().getString("user_info_dialog_gender"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        genderLabel.setFontScale(0.5f);
        genderTable.add(genderLabel).width(Value.percentWidth(0.2f, genderTable)).height(Value.percentHeight(1, genderTable));

        Label genderMaleLabel = new Label(LanguagesManager.getInstance().getString("user_info_dialog_gender_male"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        genderMaleLabel.setFontScale(0.45f);
        genderTable.add(genderMaleLabel);
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CHECK_BOX_UNCHECKED), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_CHECK_BOX_CHECKED), SimpleScreen.getOutlineOriginal(), Color.BLACK);
        final CheckBox genderMaleCheckBox = new CheckBox("", checkBoxStyle);
        // The check box side is half the gender row's height. That row is 15% of the table height,
        // so a 300-high table gives 22.5.
        genderTable.add(genderMaleCheckBox).size(Value.percentHeight(0.5f, genderTable)).padRight(Value.percentWidth(0.1f, genderTable)).padLeft(Value.percentWidth(0.05f, genderTable));

        Label genderFemaleLabel = new Label(LanguagesManager.getInstance().getString("user_info_dialog_gender_female"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        genderFemaleLabel.setFontScale(0.45f);
        genderTable.add(genderFemaleLabel);

        final CheckBox genderFemaleCheckbox = new CheckBox("", checkBoxStyle);
        genderTable.add(genderFemaleCheckbox).size(Value.percentHeight(0.5f, genderTable)).padLeft(Value.percentWidth(0.05f, genderTable));

        ButtonGroup buttonGroup = new ButtonGroup(genderMaleCheckBox, genderFemaleCheckbox);
        // With a maximum of one and uncheck-last enabled, checking the second box unchecks the
        // first instead of refusing the click.
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setUncheckLast(true);

        Label descriptionLabel = new Label(LanguagesManager.getInstance().getString("user_info_dialog_description"), new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);
        descriptionLabel.setFontScale(0.4f);
        // Wrapping needs a fixed width, which the Container provides at 90% of the table width.
        mainTable.add(new Container(descriptionLabel).width(Value.percentWidth(0.9f, mainTable)).height(Value.percentHeight(0.1f, mainTable))).padTop(Value.percentHeight(0.1f, mainTable)).row();

        TextButton acceptButton = new TextButton(LanguagesManager.getInstance().getString("user_info_dialog_accept_button_text"), new TextButton.TextButtonStyle(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE), SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED), null, SimpleScreen.getNormalOriginal()));
        acceptButton.getLabel().setFontScale(0.7f);
        mainTable.add(acceptButton).height(Value.percentHeight(0.2f, mainTable)).width(Value.percentWidth(0.2f, mainTable)).padTop(Value.percentHeight(0.1f, mainTable)).padBottom(Value.percentHeight(0, mainTable));
        acceptButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // If parsing fails, for example because the field is empty, the age stays 0 and is
                // still sent.
                int userAge = 0;
                try {
                    userAge = Integer.parseInt(ageTextField.getText());
                } catch (Exception e) {
                }
                // The indicator is shown before the request; each callback below hides it again.
                LoadingManager.getInstance().showLoading();
                // gender: -1 female, 1 male, 0 not chosen
                API.sendUserInfo(userAge, (genderFemaleCheckbox.isChecked()) ? -1 : (genderMaleCheckBox.isChecked()) ? 1 : 0, new API.RequestObserver() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                       // Only an "ok" status closes the dialog. A missing status reads as an empty
                       // string and leaves it open. The loading indicator is hidden either way.
                       if(response.optString("status", "").equals("ok")) {
                           UserInfoDialog.this.close();
                       }
                       LoadingManager.getInstance().hideLoading();
                    }

                    @Override
                    public void onError(String response, Exception e) {
                        // Unlike onSuccess, every error path closes the dialog after logging the
                        // stack trace and the raw response.
                        e.printStackTrace();
                        Gdx.app.log("gag", "response from add user info = " + response);
                        UserInfoDialog.this.close();
                        LoadingManager.getInstance().hideLoading();
                    }
                });
            }
        });
    }
}
