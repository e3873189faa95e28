/*
 * Deprecated singleton that hands out the three injected dialog builders, attaching the shared
 * listenerSearch key listener to each the first time it is fetched. On top of them it offers
 * ready-made dialogs: stop event, try again, error, and an admin password prompt. It also
 * dismisses a dialog only when that is possible, and cancels every dialog the builders track. The
 * key listener is attached only in the getters, so dialogs made through a builder before any
 * getter has run have none.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.R;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.i18n.I18N;
import com.solberen.webclient.exception.MonetException;

/**
 * Utilities regarding dialogs.
 */
@Singleton
@Deprecated
public class DialogUtil {

    @Inject
    Context context;

    /**
     * I18N key for the label of the try-again button.
     */
    public static final String BUTTON_TRY_AGAIN = "general.buttonTryAgain";

    /**
     * Text that the password dialog compares the typed input against.
     */
    public static final String PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";

    @Inject
    AlertDialogBuilder alertDialogBuilder;

    @Inject
    ErrorDialogBuilder errorDialogBuilder;

    @Inject
    ProgressDialogBuilder progressDialogBuilder;

    @Inject
    ToastManager toastManager;

    @Inject
    I18N i18N;

    /**
     * Consumes search and menu key events with a repeat count of 0, so those keys do nothing while
     * a dialog is up. Returning false for other keys lets the back key and the rest reach the
     * dialog. For example, a menu event with repeat count 0 returns true and is swallowed, while a
     * repeat with count 1 returns false.
     */
    private final DialogInterface.OnKeyListener listenerSearch = (dialog, keyCode, event) -> {
        if (KeyEvent.KEYCODE_SEARCH == keyCode && event.getRepeatCount() == 0) {
            // Disable search button.
            return true;
        }
        // Disable menu button.
        return KeyEvent.KEYCODE_MENU == keyCode && 0 == event.getRepeatCount();
    };

    /**
     * Returns the error dialog builder. The builder is the same every time is called.
     */
    public ErrorDialogBuilder getErrorDialogBuilder() {
        // Attached only once. A listener that someone set earlier is left in place.
        if (!errorDialogBuilder.hasKeyListener()) {
            errorDialogBuilder.setKeyListener(listenerSearch);
        }

        return errorDialogBuilder;
    }

    /**
     * Returns the alert dialog builder. The builder is the same every time is called.
     */
    public AlertDialogBuilder getAlertDialogBuilder() {
        if (!alertDialogBuilder.hasKeyListener()) {
            alertDialogBuilder.setKeyListener(listenerSearch);
        }

        return alertDialogBuilder;
    }

    /**
     * Returns the progress dialog builder. The builder is the same every time is called.
     */
    public ProgressDialogBuilder getProgressDialogBuilder() {
        if (!progressDialogBuilder.hasKeyListener()) {
            progressDialogBuilder.setKeyListener(listenerSearch);
        }

        return progressDialogBuilder;
    }

    /**
     * Same as alertDialogOneButton with the app title and OK label; onCancelled runs when OK is
     * pressed.
     */
    public void showStopEventDialog(Activity context, DialogInterface.OnClickListener onCancelled, String body) {
        getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"), body, i18N.get("general.button.ok"),
                context, onCancelled);
    }

    public void showPasswordDialog(Activity activity, OnPasswordValidListener onPasswordValidListener) {

        // Masked, single-line input that becomes the dialog's only view.
        final EditText editPassword = new EditText(activity);
        editPassword.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.edit_box));
        editPassword.setTextColor(Color.WHITE);
        editPassword.setSingleLine();
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editPassword.setContentDescription("edit.admin.password");
        editPassword.setId(R.id.admin_pass_edit_box);

        // Shown directly rather than through a tracked builder, so this dialog is in no dialogs
        // list and cancelAll never reaches it.
        AlertDialog.Builder dialogPassword = new GmDialogBuilder(activity);

        dialogPassword.setIcon(R.drawable.icon_general);
        dialogPassword.setView(editPassword);
        dialogPassword.setTitle(i18N.get("aldaRia.label"));
        dialogPassword.setPositiveButton(i18N.get("general.button.ok"), (dialog1, which) -> {
            // Exact, case-sensitive match against PASSWORD. On a mismatch a long toast appears and
            // the dialog closes without calling the listener.
            if (editPassword.getText().toString().equals(PASSWORD)) {
                onPasswordValidListener.onPasswordValid();
                return;
            }
            toastManager.showLong(i18N.get("wrong.password"));
        });
        // A null listener means Cancel only closes the dialog.
        dialogPassword.setNegativeButton(i18N.get("general.button.cancel"), null);
        dialogPassword.setOnKeyListener(listenerSearch);
        dialogPassword.show();
    }

    public interface OnPasswordValidListener {

        void onPasswordValid();
    }

    /**
     * Show a dialog using {@link ErrorDialogBuilder#show}.
     *
     * @param activity
     * @param exception
     * @param onConfirmListener
     * @param onCancelListener
     */
    public void showTryAgainDialog(Activity activity, MonetException exception,
                                   DialogInterface.OnClickListener onConfirmListener,
                                   DialogInterface.OnClickListener onCancelListener) {
        // Passes both the exception's message and the exception itself, so extractMessage may
        // append that same text again when ErrorService has no resource for it. The positive
        // button uses the try-again label.
        getErrorDialogBuilder().show(activity, i18N.get("aldaRia.label"), exception.getMessage(),
                i18N.get(BUTTON_TRY_AGAIN), exception, onConfirmListener, onCancelListener);
    }

    public void showErrorDialog(MonetException e, DialogInterface.OnClickListener onConfirm) {
        // Fixed message: extractMessage puts the exception's resource text before it, or appends
        // the exception's message after it.
        getErrorDialogBuilder().show(context, i18N.get("aldaRia.label"), "Error creating route", e, onConfirm);
    }

    /**
     * This method avoid problems when calling {@link Dialog#dismiss}.
     *
     * @param activity
     * @param dialog
     */
    public void safeDismissDialog(Activity activity, Dialog dialog) {
        // Does nothing when there is no activity or no dialog, when the activity is finishing, or
        // when the dialog is not showing.
        if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The null checks cover the time before injection has filled these fields.
     */
    public void cancelAll() {
        if (alertDialogBuilder != null) {
            alertDialogBuilder.cancelAll();
        }

        if (errorDialogBuilder != null) {
            errorDialogBuilder.cancelAll();
        }

        if (progressDialogBuilder != null) {
            progressDialogBuilder.cancelAll();
        }
    }

    /**
     * Passes the activity on, so nothing is cancelled while that activity is finishing, yet each
     * builder's list is still cleared.
     */
    public void cancelAll(Activity activity) {
        if (alertDialogBuilder != null) {
            alertDialogBuilder.cancelAll(activity);
        }

        if (errorDialogBuilder != null) {
            errorDialogBuilder.cancelAll(activity);
        }

        if (progressDialogBuilder != null) {
            progressDialogBuilder.cancelAll(activity);
        }
    }
}
