/*
 * Abstract base for dialog builders that keep the context, title, message and key and cancel
 * listeners as fields between calls. Subclasses define how those fields are validated, cleared and
 * cancelled. The base supplies the shared null checks for context and message and the
 * finishing-activity test. Injection provides the util and I18N helpers.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.aldaria.driver.core.i18n.I18N;

public abstract class BaseAldaRiaDialogBuilder {

    @Inject
    protected AldaRiaDialogBuilderUtil util;

    @Inject
    protected I18N i18N;

    protected Context context;

    protected String title;

    protected String message;


    protected DialogInterface.OnKeyListener onKeyListener;

    protected DialogInterface.OnCancelListener onCancelListener;

    /**
     * Validate all the required field of this dialog. In case any of them is missing throw IllegalStateException.
     */
    protected abstract void validate();

    /**
     * Clears the fields and releases any reference to the previous context.
     */
    protected abstract void clearFields();

    protected abstract void cancel();

    protected void validateContext(final Context context) {
        if (context == null) {
            throw new IllegalStateException("Context cannot be null");
        }
    }

    /**
     * True for any non-activity context, including null, since instanceof is false for null. For
     * an activity, it is true only while the activity is not finishing.
     */
    public boolean isProcessAlive() {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * A null message means it was never set, which is why the error text asks for a "message" call
     * first.
     */
    protected void validateMessage(final String message) {
        if (message == null) {
            throw new IllegalStateException("You must call \"message\" first");
        }
    }

    protected abstract void safeCancel(Context contet);


}
