/*
 * Base for the dialog builders. It holds one optional key listener for every dialog a subclass
 * creates, the list of created dialogs, a shared no-op click listener, and the finishing-activity
 * check used before showing. Subclasses add each dialog they create to dialogs, and the cancelAll
 * methods cancel those still showing and empty the list.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericDialogBuilder {
	/**
	 * Static, so every builder returns the same instance.
	 */
	private static final DialogInterface.OnClickListener emptyClickListener = (dialog, which) -> {
    };

	private DialogInterface.OnKeyListener keyListener;

	protected List<AlertDialog> dialogs = new ArrayList<>();

	/**
	 * Sets the key listener attached to the dialogs created by this builder.
	 * 
	 * @param keyListener
	 */
	public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	/**
	 * Return true if a key listener was already set; otherwise false.
	 */
	public boolean hasKeyListener() {
		return keyListener != null;
	}

	public DialogInterface.OnKeyListener getOnKeyListener() {
		return keyListener;
	}

	public DialogInterface.OnClickListener getEmptyClickListener() {
		return emptyClickListener;
	}

	public boolean isProcessAlive(Context context) {
		// A non-activity context always counts as alive; an activity counts only while it is not
		// finishing.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	public void cancelAll() {
		for (AlertDialog dialog : dialogs) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
		// Cleared even for dialogs that weren't showing, so they are no longer tracked.
		dialogs.clear();
	}

	public void cancelAll(Activity activity) {
		for (AlertDialog dialog : dialogs) {
			// While the activity is finishing, no dialog is cancelled, but the list below is still
			// cleared. The activity must not be null.
			if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
		dialogs.clear();
	}
}
