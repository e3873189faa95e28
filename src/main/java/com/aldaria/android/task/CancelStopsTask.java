/*
 * Runs a stop cancellation in the background behind a progress dialog. Callers set the stops and
 * the cancel code through the two setters before execution, because call() reads both fields.
 * onPreExecute shows the dialog on the task's context, call() hands the list and code to the stop
 * service, and onFinally dismisses the dialog.
 */
package com.aldaria.android.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.StopService;

import java.util.List;

public class CancelStopsTask extends RoboAsyncTaskCallback<Void> {

    @Inject
    StopService stopService;

    @Inject
    I18N i18N;

    @Inject
    DialogUtil dialogUtil;

    private ProgressDialog dialog;

    private List<Stop> stopsToCancel;
    /**
     * Stays 0 if setCancelCodeID is never called before the task runs.
     */
    private int cancelCodeID;

    @Inject
    protected CancelStopsTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() throws Exception {
        dialog = dialogUtil.getProgressDialogBuilder().show(context, i18N.get("aldaRia.label"), i18N.get("cancel.stops.progress"));
    }

    @Override
    public Void call() throws Exception {
        stopService.cancelStops(stopsToCancel, cancelCodeID);

        return null;
    }

    @Override
    protected void onFinally() throws RuntimeException {
        // The null check covers a run where onPreExecute never assigned the dialog, and isShowing
        // avoids dismissing one that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setStopsToCancel(List<Stop> stopsToCancel) {
        this.stopsToCancel = stopsToCancel;
    }

    public void setCancelCodeID(int cancelCodeID) {
        this.cancelCodeID = cancelCodeID;
    }

}
