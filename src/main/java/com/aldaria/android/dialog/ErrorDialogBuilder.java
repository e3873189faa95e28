/*
 * Builds error dialogs whose text joins the caller's message with text derived from a
 * MonetException, then shows and tracks them the same way AlertDialogBuilder does. The shorter
 * show overloads delegate down to the five-argument one. The seven-argument variant adds a cancel
 * button and a custom positive label. extractMessage asks ErrorService for a resource key and
 * prefers its translated text over the exception's own message.
 */
package com.aldaria.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.ErrorService;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class ErrorDialogBuilder extends GenericDialogBuilder {

	@Inject
	ErrorService errorService;

	@Inject
	I18N i18N;

	/**
	 * Uses the app label as the title and passes no message, so the text comes only from the
	 * exception.
	 */
	public AlertDialog show(Context context, MonetException e) {
		return show(context, i18N.get("aldaRia.label"), null, e);
	}

	/**
	 * Show a dialog alerting to the users that something went wrong.
	 * 
	 * <p>
	 * The dialog is always created, but it is not shown if the context is an activity for which
	 * {@link android.app.Activity#isFinishing} is true.
	 * </p>
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param error
	 * @return
	 */
	public AlertDialog show(Context context, String title, String message, MonetException error) {
		return show(context, title, message, error, null);
	}

	/**
	 * Show a dialog alerting to the users that something went wrong and executes the given
	 * OnClickListener.
	 * 
	 * <p>
	 * The dialog is always created, but it is not shown if the context is an activity for which
	 * activity.isFinishing is true.
	 * </p>
	 * @param context
	 * @param title
	 * @param message
	 * @param error
	 * @param dialogClickListener
	 * @return
	 */
	public AlertDialog show(final Context context, final String title, final String message, final MonetException error,
                            final DialogInterface.OnClickListener dialogClickListener) {

		AlertDialog.Builder builder = new GmDialogBuilder(context);
		builder.setTitle(title).setMessage(extractMessage(message, error))
				.setPositiveButton(i18N.get("general.button.ok", "Ok"), dialogClickListener);

        return createDialog(context, builder.create());
	}

	public AlertDialog show(final Context context, final String title, final String message,
                            final String positiveButtonLabel, final MonetException error,
                            final DialogInterface.OnClickListener onClickPositive, final DialogInterface.OnClickListener onClickCancel) {
		AlertDialog.Builder builder = new GmDialogBuilder(context);
		builder.setTitle(title).setMessage(extractMessage(message, error))
				.setNegativeButton(i18N.get("options.button.cancel", "Cancel"), onClickCancel);

		// An empty label falls back to the general OK text.
		if (StringUtil.isEmpty(positiveButtonLabel)) {
			builder.setPositiveButton(i18N.get("general.button.ok", "Ok"), onClickPositive);

		} else {
			builder.setPositiveButton(positiveButtonLabel, onClickPositive);
		}

        return createDialog(context, builder.create());
	}

    /**
     * Same as in AlertDialogBuilder: the dialog is always created and tracked, and shown only when
     * the context is not a finishing activity.
     */
    private AlertDialog createDialog(Context context, AlertDialog dialog) {
        dialog.setOnKeyListener(getOnKeyListener());
        dialog.setCanceledOnTouchOutside(false);
        if (isProcessAlive(context)) {
            dialog.show();
        }
        dialogs.add(dialog);

        return dialog;
    }

	/**
	 * With no error, the message is returned unchanged. With a resource key, its translation goes
	 * first, so key text "Network down" and message "Retry later" give "Network down\nRetry
	 * later". Without a key, the exception's message is appended after the caller's. If both are
	 * empty, null is returned even when the caller gave a message.
	 */
	private String extractMessage(String message, MonetException error) {
		if (error != null) {
			String errorMessage = error.getMessage();
			String resourceID = errorService.getResource(error);
			if (!StringUtil.isEmpty(resourceID)) {
				if (!StringUtil.isEmpty(message)) {
					message = i18N.get(resourceID) + "\n" + message;
				} else {
					message = i18N.get(resourceID);
				}
			} else if (!StringUtil.isEmpty(errorMessage)) {
				if (!StringUtil.isEmpty(message)) {
					message = message + "\n" + errorMessage;
				} else {
					message = errorMessage;
				}
			} else {
				message = null;
			}
		}
		return message;
	}
}
