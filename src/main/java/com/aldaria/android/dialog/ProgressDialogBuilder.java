/*
 * Singleton helper that builds a ProgressDialog from the given options, shows it when
 * isProcessAlive allows, and records it in the dialogs collection it inherits. The two shorter
 * show methods fill in defaults and pass everything to the six-argument one, so every dialog gets
 * the same key listener and outside-touch setting.
 */
package com.aldaria.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Singleton;

/**
 * Builds progress dialogs with the same arguments as ProgressDialog.show. The dialogs carry this
 * builder's key listener and are kept, so cancelAll can close them.
 */
@Singleton
public class ProgressDialogBuilder extends GenericDialogBuilder {

	/**
	 * Determinate and not cancelable, with no cancel listener.
	 */
	public ProgressDialog show(Context context, String title, String message) {
		return show(context, title, message, false);
	}

	public ProgressDialog show(Context context, String title, String message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	/**
	 * Creates the dialog and shows it, unless the context is an activity that is finishing; the
	 * dialog is returned either way. A touch outside never closes it.
	 *
	 * @param context
	 * @param title may be null for a dialog without a title
	 * @param message
	 * @param indeterminate
	 * @param cancelable whether the Back key cancels the dialog
	 * @param cancelListener called when the dialog is cancelled; may be null
	 */
	public ProgressDialog show(Context context, String title, String message, boolean indeterminate,
							   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnKeyListener(getOnKeyListener());
		dialog.setCanceledOnTouchOutside(false);

		if (isProcessAlive(context)) {
			dialog.show();
		}

		// Kept even when it was not shown; because the builder is a singleton, the collection
		// holds the dialogs of every caller.
		dialogs.add(dialog);
		return dialog;
	}
}
