/*
 * Lets the user pick one stop type from a list loaded in the background, or picks it automatically
 * when only one exists, and returns its id to the calling activity as the result. onCreate binds
 * the adapter to the shared stopTypes list and starts StopTypesTask. The task chooses which
 * service query to run based on the driver type. When it finishes, it either shows an error dialog
 * with retry and finish actions, auto-returns a single type, or fills the list for the user to
 * confirm through onConfirm.
 */
package com.aldaria.android.activity.list;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.StopTypeAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.service.StopTypeService;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class ListStopTypesActivity extends BaseSingleListOptionActivity {
  private StopTypeAdapter adapter;
  @Inject
  StopTypeService stopTypeService;
  private StopTypesTask stopTypesTask;

  /**
   * Shared with the adapter, so it is cleared and refilled in place rather than replaced;
   * otherwise the adapter would keep showing the old list.
   */
  private List<StopType> stopTypes = new ArrayList<StopType>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(i18N.get("stop.stopType.title"));

    adapter = new StopTypeAdapter(this, stopTypes);
    listView.setAdapter(adapter);

    // Kept in a field because the retry listener replaces it with a fresh task; an AsyncTask can
    // only be executed once.
    stopTypesTask = new StopTypesTask();
    stopTypesTask.execute();
  }

  /**
   * Returns true and ends the activity with RESULT_OK when the list has exactly one entry, so the
   * user skips a one-item choice. For example, a list of one type with id 7 returns 7 under the
   * BundleHelper.ID key. Any other size returns false and leaves the activity open.
   */
  private boolean checkHasOnlyOneStopType(List<StopType> stopTypes) {
    boolean success = false;

    if (stopTypes.size() == 1) {
      success = true;
      Intent data = new Intent();
      data.putExtra(BundleHelper.ID.getValue(), stopTypes.get(0).getId());
      setResult(RESULT_OK, data);
      finish();
    }
    return success;
  }

  @Override
  protected void onConfirm() {
    // Does nothing until the user has selected a row, so confirming with no selection neither sets
    // a result nor closes the screen.
    if (isSelectedItem()) {
      StopType stopType = adapter.getItem(selectedItem);
      Intent data = new Intent();
      data.putExtra(BundleHelper.ID.getValue(), stopType.getId());
      setResult(RESULT_OK, data);
      finish();
    }
  }

  class StopTypesTask extends AsyncTask<Void, Void, List<StopType>> {
    /**
     * Set only by doInBackground and read in onPostExecute to choose between the error dialog and
     * showing the list.
     */
    private MonetException exception;
    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      progressDialog = dialogUtil.getProgressDialogBuilder()
          .show(ListStopTypesActivity.this, i18N.get("aldaRia.label"),
              i18N.get("stop.list.stopType"), true, true, onCancelDialogListener);
    }

    @Override
    protected List<StopType> doInBackground(Void... params) {
      List<StopType> list = null;
      try {
        // Smart-track drivers get only the types returned by retrieveStopTypesOfTypeStop; other
        // drivers get the full list.
        if (driverService.isDriverSmartTrack()) {
          list = stopTypeService.retrieveStopTypesOfTypeStop();
        } else {
          list = stopTypeService.retrieveStopTypes();
        }
      } catch (MonetException e) {
        Ln.e(e, "Could not find StopTypes");
        exception = e;
      }
      return list;
    }

    @Override
    protected void onPostExecute(List<StopType> result) {
      if (null != progressDialog && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      // On failure the dialog offers retry, which starts a new task, or finish, which closes with
      // RESULT_CANCELED.
      if (exception != null) {
        dialogUtil.getErrorDialogBuilder()
            .show(
                ListStopTypesActivity.this,
                i18N.get("aldaRia.label"),
                i18N.get("stop.error.download.types"),
                i18N.get("general.button.ok"),
                exception,
                onRetryListener,
                onFinishListener);
      } else {
        if (!checkHasOnlyOneStopType(result)) {
          stopTypes.clear();
          stopTypes.addAll(result);
          adapter.notifyDataSetChanged();
        }
      }

    }

    /**
     * Cancelling the progress dialog clears any stored error and cancels the task with
     * interruption; AsyncTask then skips onPostExecute.
     */
    private final DialogInterface.OnCancelListener onCancelDialogListener
        = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        exception = null;
        cancel(true);
      }
    };

    private final DialogInterface.OnClickListener onFinishListener
        = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
      }
    };

    private final DialogInterface.OnClickListener onRetryListener
        = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        stopTypesTask = new StopTypesTask();
        stopTypesTask.execute();
      }
    };
  }

}
