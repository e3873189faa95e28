/*
 * Builds and shows a ProgressDialog from chained settings, following the same flow as the alert
 * builder. context(...) comes first, since every other setter runs validate(). build() then closes
 * the previous dialog, creates and shows the new one, and clears the settings. A message is always
 * validated, while the title may stay null.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AldaRiaProgressDialogBuilder extends BaseAldaRiaDialogBuilder {

	/**
	 * Max of the determinate bar, so progress values act as percentages. For example,
	 * setProgress(25) fills a quarter.
	 */
	private static final int DIALOG_MAX_PROGRESS = 100;

	private boolean indeterminate = false;
	private boolean cancelable = false;

	private ProgressDialog progressDialog;
	
	@Override
	protected void validate() {
		validateContext(context);
	}
	
	@Override
	protected void clearFields() {
		this.onKeyListener = null;
		this.message = null;
		this.title = null;
		this.context = null;
		this.onCancelListener = null;
		this.cancelable = false;
		this.indeterminate = false;
	}
	
	@Override
	protected void safeCancel(Context context) {
		if (context!=null && context instanceof Activity && !((Activity) context).isFinishing()) {
			cancel();
		}
	}
	
	@Override
	protected void cancel() {
		// The cancel listener set on the dialog is kept, so it runs on this programmatic cancel,
		// unlike in the alert builder.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.cancel();
			this.progressDialog = null;
		}
	}

	public AldaRiaProgressDialogBuilder context(Context activityContext) {
		this.context = activityContext;
		return this;
	}

	public AldaRiaProgressDialogBuilder title(String title) {
		validate();
		this.title = title;
		return this;
	}

	public AldaRiaProgressDialogBuilder message(String message) {
		validate();
		this.message = message;
		return this;
	}

	/**
	 * Unlike in the alert builder, setting a cancel listener here does not make the dialog
	 * cancelable.
	 */
	public AldaRiaProgressDialogBuilder cancelListener(DialogInterface.OnCancelListener cancelListener) {
		validate();
		this.onCancelListener = cancelListener;
		return this;
	}

	public AldaRiaProgressDialogBuilder indeterminate(boolean indeterminate) {
		validate();
		this.indeterminate = indeterminate;
		return this;
	}

	public AldaRiaProgressDialogBuilder cancelable(boolean cancelable) {
		validate();
		this.cancelable = cancelable;
		return this;
	}

	public AldaRiaProgressDialogBuilder keyListener(DialogInterface.OnKeyListener onKeyListener) {
		validate();
		this.onKeyListener = onKeyListener;
		return this;
	}

	public ProgressDialog build() {

		validate();
		cancel();

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setTitle(title);

		validateMessage(this.message);
		this.progressDialog.setMessage(this.message);
		
		// Indeterminate keeps the default spinner style. Otherwise the dialog shows a horizontal
		// bar from 0 to DIALOG_MAX_PROGRESS.
		if (this.indeterminate) {
			this.progressDialog.setIndeterminate(true);
		} else {
			this.progressDialog.setMax(DIALOG_MAX_PROGRESS);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		this.progressDialog.setCancelable(this.cancelable);
		if (this.onCancelListener != null) {
			this.progressDialog.setOnCancelListener(this.onCancelListener);
		}

		if (this.onKeyListener != null) {
			this.progressDialog.setOnKeyListener(this.onKeyListener);
		}

		this.progressDialog.setCanceledOnTouchOutside(false);

		// When isProcessAlive() is false, the dialog is still created and returned, only not
		// shown.
		if (isProcessAlive()) {
			this.progressDialog.show();
		}
		
		// Clears the context too, so the next chain must call context(...) again. progressDialog
		// is kept for cancel().
		clearFields();

		return this.progressDialog;
	}
}
