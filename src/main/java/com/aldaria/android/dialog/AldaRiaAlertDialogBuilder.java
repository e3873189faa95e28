/*
 * Collects alert settings through chained setters into fields, then build() turns them into an
 * AlertDialog, shows it and resets the fields. Every setter except context() calls validate()
 * first, so each chain must start with context(...). Because clearFields() clears the context, it
 * must be set again after every build(). The class is a singleton, so all callers share these
 * fields. The dialog field holds the last built dialog so that cancel(), safeCancel() and the next
 * build() can close it.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.inject.Singleton;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class AldaRiaAlertDialogBuilder extends BaseAldaRiaDialogBuilder {

	/**
	 * Last dialog built here. Only cancel() sets it back to null; clearFields() leaves it alone.
	 */
	private AlertDialog dialog;

	private DialogInterface.OnClickListener onNegativeListener;
	private DialogInterface.OnClickListener onPositiveListener;
	private DialogInterface.OnClickListener onNeutralListener;
	private DialogInterface.OnDismissListener onDismissListener;

	private String negativeMessage;
	private String positiveMessage;
	private String neutralMessage;

	/**
	 * No-op click listener. The message setters install it so that build() adds the negative or
	 * neutral button, which it skips while that listener is null.
	 */
	private DialogInterface.OnClickListener emptyListener = (dialog, which) -> {
    };

	private Throwable error;
	private boolean cancelable = false;

	/**
	 * Since && binds tighter than ||, this returns true (consuming the key) only for the first
	 * press of the search or menu key, with repeat count 0. Other keys and repeats are left to
	 * default handling.
	 */
	private final DialogInterface.OnKeyListener onKeyListenerSearch = (dialog, keyCode, event) -> KeyEvent.KEYCODE_SEARCH == keyCode && event.getRepeatCount() == 0 || KeyEvent.KEYCODE_MENU == keyCode && event.getRepeatCount() == 0;

	@Override
	protected void clearFields() {
		this.onKeyListener = null;
		this.neutralMessage = null;
		this.negativeMessage = null;
		this.positiveMessage = null;
		this.message = null;
		this.title = null;
		this.context = null;
		this.onNeutralListener = null;
		this.onNegativeListener = null;
		this.onPositiveListener = null;
		this.error = null;
		this.onCancelListener = null;
		this.onDismissListener = null;
		this.cancelable = false;
	}

	@Override
	protected void validate() {
		validateContext(context);
	}

	@Override
	protected void safeCancel(Context context) {
		// instanceof is false for null, so a null or non-Activity context does nothing, and so
		// does an Activity that is finishing.
		if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			cancel();
		}
	}

	@Override
	protected void cancel() {
		if (this.dialog != null && this.dialog.isShowing()) {
			// The cancel listener is detached first, so the caller's listener does not run for
			// this programmatic cancel.
			dialog.setOnCancelListener(null);
			this.dialog.cancel();
			this.dialog = null;
		}
	}

	public AldaRiaAlertDialogBuilder context(Context activityContext) {
		this.context = activityContext;
		return this;
	}

	public AldaRiaAlertDialogBuilder cancelable(boolean cancelable) {
		validate();
		this.cancelable = cancelable;
		return this;
	}

	public AldaRiaAlertDialogBuilder title(String title) {
		validate();
		this.title = title;
		return this;
	}

	public AldaRiaAlertDialogBuilder message(String message) {
		validate();
		this.message = message;
		return this;
	}

	/**
	 * This also replaces any earlier listener with the no-op one, so a real listener must be set
	 * after the message, as positiveButton() does.
	 */
	public AldaRiaAlertDialogBuilder positiveButtonMessage(String message) {
		validate();
		positiveMessage = message;
		emptyPositiveButtonListener();
		return this;
	}

	public AldaRiaAlertDialogBuilder negativeButtonMessage(String message) {
		validate();
		negativeMessage = message;
		emptyNegativeButtonListener();
		return this;
	}

	public AldaRiaAlertDialogBuilder neutralButtonMessage(String message) {
		validate();
		neutralMessage = message;
		emptyNeutralButtonListener();
		return this;
	}

	public AldaRiaAlertDialogBuilder positiveButtonListener(DialogInterface.OnClickListener onPositiveListener) {
		validate();
		this.onPositiveListener = onPositiveListener;
		return this;
	}

	public AldaRiaAlertDialogBuilder negativeButtonListener(DialogInterface.OnClickListener onNegativeListener) {
		validate();
		this.onNegativeListener = onNegativeListener;
		return this;
	}

	public AldaRiaAlertDialogBuilder neutralButtonListener(DialogInterface.OnClickListener onNeutralListener) {
		validate();
		this.onNeutralListener = onNeutralListener;
		return this;
	}

	public AldaRiaAlertDialogBuilder positiveButton(String message, DialogInterface.OnClickListener onPositiveListener) {
		positiveButtonMessage(message);
		// A null listener keeps the no-op one set by the message call.
		if (onPositiveListener != null) {
			positiveButtonListener(onPositiveListener);
		}
		return this;
	}

	public AldaRiaAlertDialogBuilder negativeButton(String message, DialogInterface.OnClickListener onNegativeListener) {
		negativeButtonMessage(message);
		if (onNegativeListener != null) {
			negativeButtonListener(onNegativeListener);
		}
		return this;
	}

	public AldaRiaAlertDialogBuilder neutralButton(String message, DialogInterface.OnClickListener onNeutralListener) {
		neutralButtonMessage(message);
		if (onNeutralListener != null) {
			neutralButtonListener(onNeutralListener);
		}
		return this;
	}

	public AldaRiaAlertDialogBuilder emptyPositiveButtonListener() {
		positiveButtonListener(emptyListener);
		return this;
	}

	public AldaRiaAlertDialogBuilder emptyNegativeButtonListener() {
		negativeButtonListener(emptyListener);
		return this;
	}

	public AldaRiaAlertDialogBuilder emptyNeutralButtonListener() {
		neutralButtonListener(emptyListener);
		return this;
	}

	public AldaRiaAlertDialogBuilder keyListener(DialogInterface.OnKeyListener onKeyListener) {
		validate();
		this.onKeyListener = onKeyListener;
		return this;
	}

	/**
	 * Installs the search/menu key filter only when no key listener is set yet. A later
	 * keyListener() call replaces it.
	 */
	public AldaRiaAlertDialogBuilder throwable(Throwable error) {
		validate();
		this.error = error;
		if (onKeyListener == null) {
			keyListener(onKeyListenerSearch);
		}
		return this;
	}

	public AldaRiaAlertDialogBuilder cancelListener(DialogInterface.OnCancelListener cancelListener) {
		validate();
		// A cancel listener always makes the dialog cancelable, overriding an earlier
		// cancelable(false).
		cancelable(true);
		this.onCancelListener = cancelListener;
		return this;
	}

	public AldaRiaAlertDialogBuilder dismissListener(DialogInterface.OnDismissListener dismissListener) {
		validate();
		this.onDismissListener = dismissListener;
		return this;
	}

	public AlertDialog build() {
		validate();
		// Closes the dialog from the previous build() if it is still showing.
		cancel();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (StringUtil.isEmpty(title)) {
			title = i18N.get("aldaRia.label");
		}
		builder.setTitle(title);

		// A message is only required when there is no error, since the error can supply the text.
		if (error == null) {
			validateMessage(message);
		}
		// Only a MonetException is passed on for message extraction. Any other Throwable is
		// passed as null.
		builder.setMessage(util.extractMessage(message, error instanceof MonetException ? (MonetException) error : null));

		// The positive button is always added, with the localized OK text when none was given.
		if (StringUtil.isEmpty(positiveMessage)) {
			positiveMessage = i18N.get("general.button.ok");
		}

		builder.setPositiveButton(positiveMessage, onPositiveListener);

		// The negative button appears only with a listener. For example, negativeButtonListener(l)
		// without a message gets the localized cancel text.
		if (onNegativeListener != null) {

			if (StringUtil.isEmpty(negativeMessage)) {
				negativeMessage = i18N.get("general.button.cancel");
			}

			builder.setNegativeButton(negativeMessage, onNegativeListener);
		}

		// The neutral button has no default text, so its message is passed as set, possibly null.
		if (onNeutralListener != null) {
			builder.setNeutralButton(neutralMessage, onNeutralListener);
		}

		dialog = builder.create();

		// Touching outside never closes the dialog. The back key closes it only when cancelable is
		// true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);

		if (onCancelListener != null) {
			dialog.setOnCancelListener(onCancelListener);
		}

		if (onDismissListener != null) {
			dialog.setOnDismissListener(onDismissListener);
		}

		if (onKeyListener != null) {
			dialog.setOnKeyListener(onKeyListener);
		}

		// When isProcessAlive() is false, the dialog is still created and returned, just not
		// shown.
		if (isProcessAlive()) {
			dialog.show();
		}

		// Reset after show, so the next use needs context(...) again. The built dialog stays in
		// the dialog field.
		clearFields();

		return dialog;
	}
}
