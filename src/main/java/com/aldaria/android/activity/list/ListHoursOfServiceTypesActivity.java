/*
 * Lets the driver pick an hours-of-service type from a single-choice list. A background task first
 * downloads the types and saves them, then reloads every stored type into the adapter. Choosing a
 * type returns its id as the RESULT_OK extra, may schedule reminders, records a start-duty event
 * and finishes. A type is chosen either by confirming a selection or automatically when exactly
 * one type is stored. If nothing is stored, a one-button alert closes the activity.
 */
package com.aldaria.android.activity.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.HoursOfServiceTypeListAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.service.HoursOfServiceTypeService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpClientFactory;

import java.io.IOException;
import java.util.List;

import roboguice.util.Ln;

public class ListHoursOfServiceTypesActivity extends BaseSingleListOptionActivity {

    @Inject
    HoursOfServiceTypeService hoursOfServiceTypeService;

    private HoursOfServiceTypeListAdapter adapter;

    private Context context;

    private final DialogInterface.OnClickListener onClickOKButtonDialog = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        context = this;
        setTitle(i18N.get("hos.types"));
        // The task starts before the adapter exists, which works because onPostExecute, the only
        // task code that touches adapter, runs on the main thread after this method returns.
        new HoursOfServiceTypeTask().execute();
        adapter = new HoursOfServiceTypeListAdapter(this);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onConfirm() {
        // Nothing happens when no row is selected, so the activity stays open.
        if(isSelectedItem()){
            onSelectedRoute(selectedItem);
        }
    }

    private void onSelectedRoute(int selectedItem){

        HoursOfServiceType hoursOfServiceType = adapter.getItem(selectedItem);

        Intent intent = new Intent();
        intent.putExtra(BundleHelper.ID.getValue(), hoursOfServiceType.getId());
        setResult(RESULT_OK, intent);

        // Both reminder flags are scheduled when either threshold is positive, e.g. lunch 30 with
        // break 0 still schedules the break flag.
        if(hoursOfServiceType.getLunchTimeThresholdMinutes() > 0
                || hoursOfServiceType.getBreakTimeThresholdMinutes() > 0){
            HoursRemainingUtil.schedule(hoursOfServiceType, i18N, context, "hoursRemainingBreakFlag", 0L);
            HoursRemainingUtil.schedule(hoursOfServiceType, i18N, context, "hoursRemainingLunchFlag", 0L);
        }

        // The ordinal of START_DUTY is what gets stored, so reordering the Action constants
        // changes what existing stored values mean.
        SharedPreferenceHelper.setInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.START_DUTY.ordinal());
        hoursOfServiceService.updateStartTimeHosEvent(System.currentTimeMillis());

        finish();

    }

    class HoursOfServiceTypeTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        private MonetException error;

        /**
         * Cancelling the progress dialog cancels the task, and a cancelled AsyncTask calls
         * onCancelled instead of onPostExecute, so the list then stays empty and no alert appears.
         */
        private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HoursOfServiceTypeTask.this.cancel(true);
            }
        };

        private HoursOfServiceTypeTask() {}

        @Override
        protected void onPreExecute() {

            progressDialog = dialogUtil.getProgressDialogBuilder().show(
                    ListHoursOfServiceTypesActivity.this, i18N.get("aldaRia.label"),
                    i18N.get("hos.download.types"), true, true, onCancelListener
            );

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The download gets a 10 second timeout, and the timeout is set back to 60000
                // after the try so that this happens whether or not a MonetException was caught.
                MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(10000);
                hoursOfServiceTypeService.getTypesFromNetworkAndSave();
            } catch (MonetException e) {
                // Failures with no connection or an IOException cause are only logged and leave
                // error null, so onPostExecute still lists whatever types were already stored. Any
                // other MonetException sets error, and the user sees a toast instead.
                if(e instanceof ConnectionNoAvailableException || e.getCause() instanceof IOException) {
                    Ln.e(e, "Error retrieving Hours of Sevice Types");
                } else {
                    error = e;
                }
            }
            MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(60000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed only while the activity is still alive.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                progressDialog.dismiss();
            }

            if(error != null){
                toastManager.showLong(i18N.get("hos.errorRetrieveTypes"));
            } else {
                List<HoursOfServiceType> hoursOfServiceTypeList = null;
                try {
                    // The list is read back from storage rather than from the download, so it
                    // reflects what was saved.
                    hoursOfServiceTypeList = hoursOfServiceTypeService.queryForAll();
                } catch (MonetException e) {
                    Ln.e(e);
                }
                if(hoursOfServiceTypeList != null && !hoursOfServiceTypeList.isEmpty()){
                    adapter.setListProvider(hoursOfServiceTypeList);
                    adapter.notifyDataSetChanged();
                    if(hoursOfServiceTypeList.size() == 1){
                        // With a single type, its row is clicked programmatically and then handled
                        // exactly as if the driver had confirmed row 0.
                        listView.performItemClick(listView.getChildAt(0), 0, listView.getAdapter().getItemId(0));
                        onSelectedRoute(0);
                    }
                } else {
                    // When the stored list is null or empty, pressing OK on this alert finishes
                    // the activity.
                    dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("no.HoursOfServiceType"),
                            ListHoursOfServiceTypesActivity.this, onClickOKButtonDialog);
                }
            }
        }
    }
}
