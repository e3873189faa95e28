/*
 * Builds a dialog fragment from two subclass hooks. setTitle gives the title, applied in
 * onCreateDialog, and createView gives the content, returned from onCreateView. Outside listeners
 * are stored here and called after the base class has handled the dismiss or cancel.
 * removeFragment lets the same instance be shown again.
 */
package com.aldaria.android.checkpoint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldaria.android.fragment.base.BaseDialogFragment;

/**
 * Base of the checkpoint dialogs: a dialog titled with setTitle() around the view from
 * createView(). Listeners set here hear the dialog being dismissed or cancelled.
 */
public abstract class CheckpointGenericDialog extends BaseDialogFragment {

	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnCancelListener onCancelListener;

	/**
	 * @return the dialog title
	 */
	public abstract String setTitle();

	/**
	 * @return the dialog content, built when the dialog is shown
	 */
	public abstract View createView();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(setTitle());
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater and container are not passed on, so createView builds its view without
		// them.
		return createView();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A listener is optional; when none is set, only the base dismiss handling runs.
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialog);
		}
	}

	/**
	 * Removes this dialog from its fragment manager at once, so the same instance can be shown
	 * again right after.
	 */
	public void removeFragment() {
		// A fragment that is not added has nothing to remove, and getFragmentManager returns null
		// for it.
		if (isAdded()) {
			getFragmentManager().beginTransaction().remove(this).commit();
			// Runs the removal now rather than at the next pass of the main loop, so a show right
			// after finds the fragment already gone.
			getFragmentManager().executePendingTransactions();
		}
	}
}
