/*
 * Builds non-cancellable one- and two-button alert dialogs on GmDialogBuilder, so only the first
 * button press reaches a listener. Short overloads take the title and labels from I18N keys and
 * delegate to the fullest overload. Every path ends in createDialog, which attaches the key
 * listener held by GenericDialogBuilder, shows the dialog only when the context is not a finishing
 * activity, and adds it to the shared dialogs list for cancelAll. As a singleton, one key listener
 * and one list serve every caller.
 */
package com.aldaria.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.StringUtil;

@Singleton
public class AlertDialogBuilder extends GenericDialogBuilder {

	@Inject
	I18N i18N;

	/**
	 * Creates a one-button dialog to alert the user of an event.
	 * <p>
	 * Be aware that the context will determine if the dialog will be shown. If the context is an activity
	 * that is finishing (Activity.isFinishing), the dialog will be created but not shown.
	 * </p>
	 * 
	 * <pre>
	 * Example: alertDialogBuilder.alertDialogOneButton(&quot;title&quot;, &quot;body&quot;, &quot;positive button&quot;, this,
	 * 		new DialogInterface.OnClickListener() {
	 * 			public void onClick(DialogInterface dialog, int which) { b.setText(&quot;option&quot;); } });
	 * </pre>
	 * 
	 * @param title
	 * @param textBody
	 * @param textButton
	 * @param context
	 * @param onClick
	 */
	public AlertDialog alertDialogOneButton(String title, String textBody, String textButton, Context context,
											DialogInterface.OnClickListener onClick) {
		// GmDialogBuilder forwards only the first button press to onClick, so repeated taps can't
		// run the listener twice.
		AlertDialog.Builder dialog = new GmDialogBuilder(context);

		// Together with setCanceledOnTouchOutside(false) in createDialog, this makes the back key
		// and outside taps leave the dialog open, so the user must press a button.
		dialog.setCancelable(false);

		// When StringUtil.isEmpty reports the body empty, no message is set and the dialog shows
		// only the title and button.
		if (!StringUtil.isEmpty(textBody)) {
			dialog.setMessage(textBody);
		}

		dialog.setTitle(title);

		dialog.setPositiveButton(textButton, onClick);

        return createDialog(context, dialog.create());
	}

	/**
	 * Uses the app label key as the title and the general OK key as the button text, then
	 * delegates to the five-argument version.
	 */
	public AlertDialog alertDialogOneButton(String textBody, Context context, DialogInterface.OnClickListener onClick) {
		return alertDialogOneButton(i18N.get("aldaRia.label"), textBody, i18N.get("general.button.ok"), context,
				onClick);
	}

	/**
	 * Creates a two-button dialog to alert the user of an event and confirm the user option.
	 * 
	 * <ul>
	 * <li>When the user clicks the positive button, the listener {@code onPositiveButton} is called.</li>
	 * <li>Clicking the negative button does nothing besides closing the dialog.</li>
	 * </ul>
	 * 
	 * <pre>
	 * <code>
	 * Example->	alertDialogBuilder.alertDialogTwoButtons(&quot;message&quot;, this,
	 * 			new DialogInterface.OnClickListener() {
	 * 				
	 * 				@Override
	 * 				public void onClick(DialogInterface dialog, int which) {
	 * 					// Executed if the positive button was clicked.
	 * 				}
	 * 			});
	 * </code>
	 * </pre>
	 * 
	 * 
	 * @param bodyMessage
	 * @param context
	 * @param onPositiveButton
	 *            Listener called when the positive button is clicked.
	 */
	public AlertDialog alertDialogTwoButtons(String bodyMessage, Context context,
                                             DialogInterface.OnClickListener onPositiveButton) {
        // The negative button gets the shared no-op listener from GenericDialogBuilder, so
        // pressing it only closes the dialog.
        return alertDialogTwoButtons(bodyMessage, context, onPositiveButton, getEmptyClickListener());
    }

	/**
	 * Creates a two-button dialog to alert the user of an event and confirm the user option.
	 * 
	 * <ul>
	 * <li>When the user clicks the positive button, the listener <code>onPositiveButton</code> is called.</li>
	 * <li>When the user clicks the negative button, the listener <code>onNegativeButton</code> is called.</li>
	 * <li>Positive label is obtained from <code>i18N.get("general.button.ok")</code></li>
	 * <li>Negative label is obtained from <code>i18N.get("general.button.cancel")</code></li>
	 * </ul>
	 * 
	 * <pre>
	 * <code>
	 * Example->	alertDialogBuilder.alertDialogTwoButtons(&quot;message&quot;, this,
	 * 			new DialogInterface.OnClickListener() {
	 * 				
	 * 				@Override
	 * 				public void onClick(DialogInterface dialog, int which) {
	 * 					// Executed if the positive button was clicked.
	 * 				}
	 * 			}, new DialogInterface.OnClickListener() {
	 * 				
	 * 				@Override
	 * 				public void onClick(DialogInterface dialog, int which) {
	 * 					// Executed if the negative button was clicked.
	 * 				}
	 * 			});
	 * </code>
	 * </pre>
	 * 
	 * 
	 * 
	 * @param bodyMessage
	 * @param context
	 * @param onPositiveButton
	 *            Listener called when the positive button is clicked.
	 * @param onNegativeButton
	 *            Listener called when the negative button is clicked
	 */
	public AlertDialog alertDialogTwoButtons(String bodyMessage, Context context,
                                             DialogInterface.OnClickListener onPositiveButton, DialogInterface.OnClickListener onNegativeButton) {
		// Button texts come from the general OK and cancel keys.
		return alertDialogTwoButtons(bodyMessage, context, onPositiveButton, i18N.get("general.button.ok"),
				onNegativeButton, i18N.get("general.button.cancel"));
	}

	/**
	 * Creates a two-button dialog to alert the user of an event and confirm the user option.
	 * 
	 * <ul>
	 * <li>When the user clicks the positive button, the listener <code>onPositiveButton</code> is called.</li>
	 * <li>When the user clicks the negative button, the listener <code>onNegativeButton</code> is called.</li>
	 * <li>Title is obtained from <code>i18N.get("aldaRia.label")</code></li>
	 * </ul>
	 * 
	 * 
	 * @param bodyMessage
	 * @param context
	 * @param onPositiveButton
	 *            Listener called when the positive button is clicked.
	 * @param positiveButtonLabel
	 * @param onNegativeButton
	 *            Listener called when the negative button is clicked
	 * @param negativeButtonLabel
	 */
	public AlertDialog alertDialogTwoButtons(String bodyMessage, Context context,
                                             DialogInterface.OnClickListener onPositiveButton, String positiveButtonLabel,
                                             DialogInterface.OnClickListener onNegativeButton, String negativeButtonLabel) {
		AlertDialog.Builder dialog = new GmDialogBuilder(context);
		
		dialog.setCancelable(false);

		if (!StringUtil.isEmpty(bodyMessage)) {
			dialog.setMessage(bodyMessage);
		}
		// This overload has no title parameter, so the title is always the app label.
		dialog.setTitle(i18N.get("aldaRia.label"));

		dialog.setPositiveButton(positiveButtonLabel, onPositiveButton);
		// Both buttons share GmDialogBuilder's single clicked flag, so once either is pressed,
		// neither listener runs again.
		dialog.setNegativeButton(negativeButtonLabel, onNegativeButton);

        return createDialog(context, dialog.create());
	}

    /**
     * Shared ending of every overload. The dialog is always created and tracked, but shown only
     * when isProcessAlive allows it. For example, when the context is a finishing activity, the
     * caller gets an unshown dialog that cancelAll still sees.
     */
    private AlertDialog createDialog(Context context, AlertDialog dialog) {
        // The key listener is null until setKeyListener is called, as DialogUtil does the first
        // time it hands out this builder.
        dialog.setOnKeyListener(getOnKeyListener());
        dialog.setCanceledOnTouchOutside(false);

        if (isProcessAlive(context)) {
            dialog.show();
        }

        // Added even when not shown. The list only empties through cancelAll.
        dialogs.add(dialog);
        return dialog;
    }
}
