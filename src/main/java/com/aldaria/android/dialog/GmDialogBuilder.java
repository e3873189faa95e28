/*
 * Every button setter stores the caller's listener and registers an internal one in its place. All
 * three internal listeners share one clicked flag, which is never reset. The flag belongs to the
 * builder, so dialogs created from the same builder instance share it as well.
 */
package com.aldaria.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog builder that handles only the first button click of a dialog, using a flag, so
 * repeated clicks don't run the listeners more than once.
 */
public class GmDialogBuilder extends AlertDialog.Builder {

	private DialogInterface.OnClickListener externalPositiveClick;
	private DialogInterface.OnClickListener externalNegativeClick;
	private DialogInterface.OnClickListener externalNeutralClick;
	/**
	 * One flag for all buttons: after the negative button is pressed the positive one does
	 * nothing, and the reverse.
	 */
	private boolean clicked = false;

	public GmDialogBuilder(Context context) {
		super(context);
	}

	private DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A null stored listener leaves clicked unset. For example, with a null positive
			// listener and a real negative one, pressing positive does nothing, and a later
			// negative press still runs its listener.
			if (!clicked && externalPositiveClick != null) {
				clicked = true;
				externalPositiveClick.onClick(dialog, which);
			}
		}
	};

	private DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!clicked && externalNegativeClick != null) {
				clicked = true;
				externalNegativeClick.onClick(dialog, which);
			}
		}
	};

	private DialogInterface.OnClickListener neutralOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!clicked && externalNeutralClick != null) {
				clicked = true;
				externalNeutralClick.onClick(dialog, which);
			}
		}
	};

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// Stored before super so the internal listener reads it when clicked. Calling the setter
		// again replaces the earlier listener.
		externalPositiveClick = listener;
		return super.setPositiveButton(text, positiveOnClickListener);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		externalPositiveClick = listener;
		return super.setPositiveButton(textId, positiveOnClickListener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		externalNegativeClick = listener;
		return super.setNegativeButton(text, negativeOnClickListener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		externalNegativeClick = listener;
		return super.setNegativeButton(textId, negativeOnClickListener);
	}

	@Override
	public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		externalNeutralClick = listener;
		return super.setNeutralButton(text, neutralOnClickListener);
	}

	@Override
	public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		externalNeutralClick = listener;
		return super.setNeutralButton(textId, neutralOnClickListener);
	}
}
