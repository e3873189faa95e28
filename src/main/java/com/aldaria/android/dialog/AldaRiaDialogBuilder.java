/*
 * Singleton entry point that hands out the injected alert and progress builders and offers
 * shortcuts to cancel their current dialogs. alert() and progress() return the same shared
 * instances each time, so all callers work on one builder state.
 */
package com.aldaria.android.dialog;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AldaRiaDialogBuilder {

	@Inject
	AldaRiaAlertDialogBuilder alertBuilder;

	@Inject
	AldaRiaProgressDialogBuilder progressBuilder;
	
	public AldaRiaAlertDialogBuilder alert() {
		return this.alertBuilder;
	}

	public AldaRiaProgressDialogBuilder progress() {
		return this.progressBuilder;
	}

	public void cancelProgress() {
		progress().cancel();
	}

	public void safeCancelProgress(Context context) {
		progress().safeCancel(context);
	}

	public void cancelAlert() {
		alert().cancel();
	}

	public void safeCancelAlert(Context context) {
		alert().safeCancel(context);
	}
}
