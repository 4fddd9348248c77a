/*
 * Checks whether the player holds enough of a currency before spending and reports the result
 * through AvailableFundsCheckListner. The entry points can first show a confirm dialog, an
 * AlertDialog or a SpeedUpDialog, with a localized price text; confirming runs the three-argument
 * check and cancelling calls confirmDialogCancel. That check compares the amount with the balance
 * in UserDataManager's user data and calls hasSufficientFunds, or opens the matching buy dialog
 * for feathers, coins or extra currency and then calls hasNoSufficientFunds. Balances are only
 * read here; what happens after the check is up to the listener.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.BuyCoinsDialog;
import com.calnoria.olympusgame.dialog.BuyExtraCurrencyDialog;
import com.calnoria.olympusgame.dialog.BuyFeathersDialog;
import com.calnoria.olympusgame.dialog.SpeedUpDialog;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class AvailableFundsSpendingManager {

    /**
     * For a known fund type and a non-null listener, a check calls exactly one of the first two
     * methods; confirmDialogCancel fires only from a confirm dialog's cancel button.
     */
    public interface AvailableFundsCheckListner {

        public void hasSufficientFunds();

        public void hasNoSufficientFunds();

        public void confirmDialogCancel();
    }

    /**
     * Codes accepted as fundType; food has no confirm text and no buy dialog.
     */
    public static final int FUND_TYPE_FEATHER = 1;
    public static final int FUND_TYPE_COIN = 2;
    public static final int FUND_TYPE_FOOD = 3;
    public static final int FUND_TYPE_EXTRA_CURRENCY = 4;

    /**
     * Read once when the class initialises, so user data must already be loaded by then, and later
     * changes to the name are not picked up.
     */
    public static String extraName = UserDataManager.$().userData.configData.extraCurrencyName;


    public static void checkForFundAvailability(String msg, final int fundType, final int fundAmount, boolean showConfirmDialog, final AvailableFundsCheckListner listener) {
        // An amount of zero or less skips the dialog and checks at once; with 0, any balance of 0
        // or more counts as sufficient.
        if (showConfirmDialog && fundAmount > 0) {

            final AlertDialog confirmDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, false, false);
            // An empty msg is replaced by the localized default; a custom msg must still contain
            // format placeholders for the amount and, for extra currency, the currency name.
            String finalMessage = msg;

            String message = "";

            // FUND_TYPE_FOOD and unknown codes match no case, leaving the description empty.
            switch (fundType) {
                case FUND_TYPE_FEATHER:
                    if (msg.equals("")) {
                        finalMessage = LanguagesManager.getInstance().getString("pay_feather");
                    }

                    // The amount fills the template's integer placeholder, so with fundAmount 5 a
                    // "%d" becomes "5".
                    message = String.format(finalMessage, fundAmount);
                    break;

                case FUND_TYPE_COIN:

                    if (msg.equals("")) {
                        finalMessage = LanguagesManager.getInstance().getString("pay_coin");
                    }
                    message = String.format(finalMessage, fundAmount);
                    break;
                case FUND_TYPE_EXTRA_CURRENCY:

                    if (msg.equals("")) {
                        finalMessage = LanguagesManager.getInstance().getString("pay_extra");
                    }

                    message = String.format(finalMessage, fundAmount, extraName);
                    break;
            }
            confirmDialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    SoundManager.$().playSoundDefault("clean", false);
                    confirmDialog.close();
                    // The balance is checked only after confirmation, so it reflects any change
                    // made while the dialog was open.
                    checkForFundAvailability(fundType, fundAmount, listener);
                }

            }, LanguagesManager.getInstance().getString("cancel"), new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    confirmDialog.close();
                    // Cancelling reports only through confirmDialogCancel; neither funds callback
                    // runs.
                    listener.confirmDialogCancel();
                }

            });
            confirmDialog.setDescription(message);
            confirmDialog.show(GameScreen.uiStage);
        } else {
            checkForFundAvailability(fundType, fundAmount, listener);
        }
    }

    /**
     * Passes an empty message, which selects the localized default text for the fund type.
     */
    public static void checkForFundAvailability(final int fundType, final int fundAmount, boolean showConfirmDialog, final AvailableFundsCheckListner listener) {
        checkForFundAvailability("", fundType, fundAmount, showConfirmDialog, listener);
    }

    /**
     * speedTime and description go to the SpeedUpDialog; the price text always comes from the
     * localized defaults, and the dialog is added to SimpleScreen.uiStage as an actor instead of
     * being shown.
     */
    public static void checkForFundAvailabilityNewLayout(int speedTime, String description, final int fundType, final int fundAmount, boolean showConfirmDialog, final AvailableFundsCheckListner listener) {
        if (showConfirmDialog && fundAmount > 0) {

            final SpeedUpDialog confirmDialog = new SpeedUpDialog(GameStage.roInstance, speedTime, description);

            String message = "";

            switch (fundType) {
                case FUND_TYPE_FEATHER:
                    message = String.format(LanguagesManager.getInstance().getString("pay_feather"), fundAmount);
                    break;

                case FUND_TYPE_COIN:
                    message = String.format(LanguagesManager.getInstance().getString("pay_coin"), fundAmount);
                    break;
                case FUND_TYPE_EXTRA_CURRENCY:
                    message = String.format(LanguagesManager.getInstance().getString("pay_extra"), fundAmount, extraName);
                    break;
            }

            confirmDialog.description.setText(message);


            confirmDialog.btnOK.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent arg0, Actor arg1) {
                    SoundManager.$().playSoundDefault("speed_up", false);
                    // The check, and any buy dialog it opens, runs before this dialog closes.
                    checkForFundAvailability(fundType, fundAmount, listener);
                    confirmDialog.close();
                }
            });

            confirmDialog.btnCancel.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent arg0, Actor arg1) {
                    confirmDialog.close();
                    listener.confirmDialogCancel();
                }
            });

            SimpleScreen.uiStage.addActor(confirmDialog);
        } else {
            checkForFundAvailability(fundType, fundAmount, listener);
        }
    }

    /**
     * Food, feather, coin and extra currency each compare the amount with the matching user data
     * field; an unknown code reaches no case and notifies nobody.
     */
    public static void checkForFundAvailability(int fundType, int fundAmount, AvailableFundsCheckListner listener) {
        switch (fundType) {
            case FUND_TYPE_FEATHER:
                if (UserDataManager.$().userData.feather >= fundAmount) {

                    // With a null listener nothing is reported, and on a shortfall no buy dialog
                    // is shown either.
                    if (listener != null) {
                        listener.hasSufficientFunds();
                    }
                } else {

                    if (listener != null) {
                        // The buy dialog is shown before the listener hears of the shortfall.
                        BuyFeathersDialog feathersDialog = new BuyFeathersDialog();
                        feathersDialog.show();
                        listener.hasNoSufficientFunds();
                    }
                }

                break;

            case FUND_TYPE_COIN:
                if (UserDataManager.$().userData.coin >= fundAmount) {
                    if (listener != null) {
                        listener.hasSufficientFunds();
                    }
                } else {

                    if (listener != null) {
                        BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog();
                        buyCoinsDialog.show();
                        listener.hasNoSufficientFunds();
                    }
                }

                break;

            case FUND_TYPE_FOOD:

                // Food has no purchase dialog, so a shortfall only triggers hasNoSufficientFunds.
                if (UserDataManager.$().userData.food >= fundAmount) {
                    if (listener != null) {
                        listener.hasSufficientFunds();
                    }
                } else {

                    if (listener != null) {
                        listener.hasNoSufficientFunds();
                    }
                }


                break;

            case FUND_TYPE_EXTRA_CURRENCY:
                if (UserDataManager.$().userData.extraCurrency >= fundAmount) {
                    if (listener != null) {
                        listener.hasSufficientFunds();
                    }
                } else {

                    if (listener != null) {
                        // Extra currency follows the same order as coins and feathers: the buy
                        // dialog is shown first, then the listener is notified.
                        BuyExtraCurrencyDialog buyExtraCurrencyDialog = new BuyExtraCurrencyDialog();
                        buyExtraCurrencyDialog.show();
                        listener.hasNoSufficientFunds();
                    }
                }

                break;
        }
    }

    /**
     * Coins take precedence: coin 10 and feather 3 check only coins. When both are 0 or less,
     * nothing runs and the listener is never called.
     */
    public static void checkForCoinOrFeatherAvailability(int coin, int feather,
                                                 boolean showConfirmDialog, AvailableFundsCheckListner listener) {

        if (coin > 0) {
            checkForFundAvailability(FUND_TYPE_COIN, coin, showConfirmDialog,
                    listener);
        } else if (feather > 0) {
            checkForFundAvailability(FUND_TYPE_FEATHER, feather,
                    showConfirmDialog, listener);
        }
    }

}
