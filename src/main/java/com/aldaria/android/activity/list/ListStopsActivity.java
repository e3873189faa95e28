/*
 * Shows the driver's stops, searchable across pending or all stops, and adds menu actions for bulk
 * arrival and adding a stop. The base class calls the stop-query hooks, selection validation and
 * menu handling defined here. A bulk-arrive request is rejected if it includes planned stops,
 * warns if a stop has no location, and otherwise asks for confirmation. A confirmed bulk arrive
 * hands the checked stops to bulkArriveService and switches to ListBulkArriveStopsActivity. When
 * the delay-reason screen returns OK, onActivityResult sends the pending route delay.
 */
package com.aldaria.android.activity.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.activity.AddNewStopActivity;
import com.aldaria.android.activity.SmartTrackAddNewCustomerActivity;
import com.aldaria.android.activity.base.BaseListStopsActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.RouteDelayService;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

public class ListStopsActivity extends BaseListStopsActivity {

  @Inject
  RouteDelayService routeDelayService;

  @Override
  protected List<Stop> getSearchPendingStops(String filter) {
    return stopService.getSearchInPendingStops(filter);
  }

  @Override
  protected List<Stop> getSearchAllStops(String filter) {
    return stopService.getSearchInAllStops(filter);
  }

  @Override
  protected List<Stop> getAllStops() {
    return stopService.getAllStops();
  }

  @Override
  protected List<Stop> getPendingStops() {
    return stopService.getPendingStops();
  }

  @Override
  protected Context getActivityContext() {
    return this;
  }

  /**
   * A key is selectable if it is already checked, if nothing is checked yet, or if checkStopState
   * accepts it against PRE_ARRIVE for the current checked set.
   */
  @Override
  protected boolean isSelectItemValid(final String key) {
    return checkedStops.contains(key) || checkedStops.size() < 1 || checkStopState(checkedStops,
        key, UIState.PRE_ARRIVE);
  }

  /**
   * The filtered list must be built before prepareBulkArrive, which receives both it and the
   * checked keys. The activity finishes after launching, so back navigation does not return to
   * this list.
   */
  private void onBulkArrive() throws MonetException {
    Intent intentActivity = new Intent(getActivityContext(), ListBulkArriveStopsActivity.class);
    List<Stop> listFilteredStops = bulkArriveService.updateStopListToBulkArrive(checkedStops);
    bulkArriveService.prepareBulkArrive(checkedStops, listFilteredStops);
    startActivity(intentActivity);
    finish();
  }

  @Override
  protected void onMenuOptionSelected(UIAction action) {
    switch (action) {
      case START_BULK_ARRIVE:
        // Planned stops block bulk arrival outright with a one-button alert, and no confirmation
        // is shown.
        if (hasPlannedStopInList(checkedStops)) {
          dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.not.bulkarrive.planned"), this, null);
        } else {
          try {
            if (hasStopWithoutLocation()) {
              toastManager.showLong(i18N.get("stop.list.bulkarrive.without.location"));
            } else {
              showStartBulkArriveDialog();
            }
          } catch (MonetException | SQLException e) {
            dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"),
                i18N.get("stop.list.query.select.stops.without.location"), new MonetException(e));
            showStartBulkArriveDialog();
          }
        }
        break;
      case ADD_STOP:
        showAddStopDialog();
        break;
      default:
        super.onMenuOptionSelected(action);
        break;
    }
  }

  private void showAddStopDialog() {
    dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("route.what.add.stop"),
        getActivityContext(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            addStopAction();
          }
        });

  }

  /**
   * The bulk-arrive work runs only from the positive button; a MonetException there is shown as an
   * error, and the activity stays open.
   */
  private void showStartBulkArriveDialog() {
    DialogInterface.OnClickListener onClickStartBulkArrive = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        try {
          onBulkArrive();
        } catch (MonetException e) {
          dialogUtil.getErrorDialogBuilder().show(ListStopsActivity.this, e);
        }
      }
    };
    dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.whant.start.bulkArrive"),
        getActivityContext(), onClickStartBulkArrive);
  }

  private void addStopAction() {
    Intent intent;
    // Smart-track drivers open the customer screen without waiting for a result. Other drivers
    // open AddNewStopActivity under RequestCode.ADD_STOP so that the result returns through
    // onActivityResult.
    if (driverService.isDriverSmartTrack()) {
      intent = new Intent(this, SmartTrackAddNewCustomerActivity.class);
      startActivity(intent);
    } else {
      intent = new Intent(this, AddNewStopActivity.class);
      startActivityForResult(intent, RequestCode.ADD_STOP);
    }
  }

  @Override
  protected UIKey getUiKey() {
    Configuration configuration = Session.getSession().getConfiguration();
    // Route-preview mode uses a separate UI key, so the base class can apply a different set of
    // actions to the list.
    return configuration.isRoutePreview() ? UIKey.STOP_LIST_PREVIEW : UIKey.STOP_LIST;
  }

  /**
   * Picks the message for a rejected click by how many stops are checked: two or more gives the
   * planned-stops message, exactly one gives the two-items message, and none gives null.
   */
  @Override
  protected String getInvalidClickResource() {
    String invalid = null;
    if (checkedStops.size() >= 2) {
      invalid = i18N.get("bulkArrive.cantAdd.plannedStops");
    } else if (checkedStops.size() == 1) {
      invalid = i18N.get("general.list.cant.two.items");
    }
    return invalid;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // -1 is Activity.RESULT_OK, so the delay is sent only when the delay-reason list is confirmed
    // and not when it is cancelled.
    if (resultCode == -1) {
      if (requestCode == RequestCode.DELAY_REASON_LIST) {
        routeDelayService.sendRouteDelay(routeDelayService.getTempRouteDelay());
      }
    }
  }
}
