/*
 * Runs the bulk-arrive stop list. The inherited list is filled from bulkArriveService, and each
 * menu action opens a confirmation dialog whose listener does the actual arrive, depart or cancel.
 * Arriving all stops first caches the delayed stops in delayedStops. If there are any,
 * ListDelayReasonActivity is opened, and onActivityResult sends one RouteDelay per delayed stop
 * before arriving them. Departing is refused with an alert while configuration demands a signature
 * or confirmed delivery that a stop lacks. When the service reports the bulk arrive complete,
 * endBulkArrive takes every stop off bulk arrive and finishes the screen.
 */
package com.aldaria.android.activity.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseListStopsActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteDelay;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.RouteDelayService;
import com.aldaria.driver.core.view.ListBulkArriveStopsView;

import java.util.List;

public class ListBulkArriveStopsActivity extends BaseListStopsActivity implements ListBulkArriveStopsView {

    @Inject
    RouteDelayService routeDelayService;

    private List<Stop> delayedStops = null;

    /**
     * These listeners run only after the user accepts the matching two-button dialog; the on*
     * methods just open the dialog and these methods do the work.
     */
    private final DialogInterface.OnClickListener onDepartStopClickListener = (dialog, which) -> departStop();

    private final DialogInterface.OnClickListener onDepartAllStopClickListener = (dialog, which) -> departAllStops();

    private final DialogInterface.OnClickListener onArriveAllStopClickListener = (dialog, which) -> arriveAllStops();

    private final DialogInterface.OnClickListener onCancelBulkArriveClickListener = (dialog, which) -> cancelBulkArrive();

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back once the service reports the bulk arrive
        // complete closes this screen; otherwise the options menu is rebuilt to match current stop
        // states.
        if (bulkArriveService.isBulkArriveCompleted()) {
            //All stops arrived
            endBulkArrive();
        } else {
            invalidateOptionsMenu();
        }
    }

    /**
     * Back is ignored on purpose, so it cannot leave the bulk arrive.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }

    /**
     * True as soon as one pending stop still needs delivery confirmation; the loop stops at that
     * first match and an empty pending list gives false.
     */
    private boolean isMandatoryConfirmDelivery() {
        boolean result = false;
        List<Stop> pendingStops = bulkArriveService.getPendingStops();
        for (Stop stop : pendingStops) {
            if (isMandatoryConfirmDelivery(stop.getKey())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Applies only when the session configuration demands confirmed deliveries before departing;
     * the stop is reloaded by key so the check uses stopService's current data.
     */
    private boolean isMandatoryConfirmDelivery(String stopKey) {
        Configuration configuration = Session.getSession().getConfiguration();
        if (configuration.getConfirmDeliveriesBeforeDepart()) {
            Stop stop = stopService.getStop(stopKey);
            return !stopService.isDeliveryConfirmed(stop);
        }
        return false;
    }

    /**
     * Same pattern as the delivery check: any pending stop lacking a required signature makes this
     * true and blocks depart-all.
     */
    private boolean isMandatorySignature() {
        boolean result = false;
        List<Stop> pendingStops = bulkArriveService.getPendingStops();
        for (Stop stop : pendingStops) {
            if (isMandatorySignature(stop.getKey())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only the mandatory-signature setting makes a missing signature matter; with it off every
     * stop passes.
     */
    private boolean isMandatorySignature(String stopKey) {
        Configuration configuration = Session.getSession().getConfiguration();
        if (configuration.getMandatorySignature()) {
            Stop stop = stopService.getStop(stopKey);
            return !stopSignatureService.hasStopSignature(stop);
        }
        return false;
    }

    @Override
    protected List<Stop> getSearchPendingStops(String search) {
        return bulkArriveService.getSearchInPendingStops(search);
    }

    @Override
    protected List<Stop> getSearchAllStops(String search) {
        return bulkArriveService.getSearchInAllStops(search);
    }

    @Override
    protected List<Stop> getAllStops() {
        return bulkArriveService.getAllStops();
    }

    @Override
    protected List<Stop> getPendingStops() {
        return bulkArriveService.getPendingStops();
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    @Override
    protected boolean isSelectItemValid(String stopKey) {
        // A row may be selected only when nothing is checked yet or it is the already checked one,
        // so at most one stop is checked at a time; other clicks get the getInvalidClickResource
        // message.
        return checkedStops.contains(stopKey) || checkedStops.isEmpty();
    }

    @Override
    protected void onMenuOptionSelected(UIAction uiAction) {
        switch (uiAction) {
            case CANCEL_BULK_ARRIVE:
                onCancelBulkArrive();
                break;
            case ARRIVE_ALL_STOPS:
                onArriveAllStops();
                break;
            case DEPART_ALL_STOPS:
                if (isValidDepartAll()) {
                    onDepartAllStops();
                }
                break;
            case DEPART_STOP:
                if (isValidDepart()) {
                    onDepartStop();
                }
                break;
            default:
                super.onMenuOptionSelected(uiAction);
                break;
        }
    }

    /**
     * Uses only the first checked stop, since selection is limited to one, and needs checkedStops
     * to be non-empty. Signature is tested before delivery confirmation, so at most one alert
     * shows.
     */
    private boolean isValidDepart() {
        boolean valid = true;
        if (isMandatorySignature(checkedStops.get(0))) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.signature"), this, null);
            valid = false;
        } else if (isMandatoryConfirmDelivery(checkedStops.get(0))) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.confirm.delivery"), this, null);
            valid = false;
        }
        return valid;
    }

    /**
     * Same order as isValidDepart, but over all pending stops rather than the checked one.
     */
    private boolean isValidDepartAll() {
        boolean valid = true;
        if (isMandatorySignature()) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.signature"), this, null);
            valid = false;
        } else if (isMandatoryConfirmDelivery()) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.confirm.delivery"), this, null);
            valid = false;
        }
        return valid;
    }

    @Override
    protected UIKey getUiKey() {
        return UIKey.BULK_ARRIVE_STOP_LIST;
    }

    @Override
    protected UIState getUIState() {
        // OFF_DUTY passes through unchanged. With no selection the state comes from bulk arrive
        // progress, and with exactly one checked stop it is that stop's own state. Any other case
        // yields null.
        UIState state = super.getUIState();
        return UIState.OFF_DUTY == state ? UIState.OFF_DUTY : UIState.NO_STOPS_SELECTED == state ? getBulkArriveGeneralState() :
                checkedStops.size() == 1 ? getStopState(checkedStops.get(0)) : null;
    }

    @Override
    protected String getInvalidClickResource() {
        return i18N.get("general.list.cant.two.items");
    }

    private void onDepartStop() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("details.depart.stop"), this,
                onDepartStopClickListener);
    }

    private void departStop() {
        // A confirm with nothing checked does nothing; after departing, the selection is cleared
        // so the menu falls back to the general bulk arrive state.
        if (!checkedStops.isEmpty()) {
            stopService.departStop(checkedStops.get(0));
            checkedStops.clear();
            updateList();
        }
    }

    private void onDepartAllStops() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.depart.all.stops"), this,
                onDepartAllStopClickListener);
    }

    private void departAllStops() {
        // Departs every arrived stop. If that completes the bulk arrive, the service finishes it
        // and the screen ends; the list is refreshed either way.
        bulkArriveService.departAllArrivedStopsInBulkArrive();
        if (bulkArriveService.isBulkArriveCompleted()) {
            bulkArriveService.finishBulkArrive();
            endBulkArrive();
        }
        updateList();
    }


    private void onArriveAllStops() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.arrive.all.stops"), this,
                onArriveAllStopClickListener);
    }

    private void arriveAllStops() {
        //If have stops that need a reason

        if (validateShouldShowStopDelayActivity()) {
            openDelayReasonActivity();
        } else {
            arriveAllStopsAction();
        }
    }

    private void arriveAllStopsAction() {
        bulkArriveService.arriveAllNotArrivedStopsInBulkArrive();
        updateList();
    }


    public boolean validateShouldShowStopDelayActivity() {
        // Caches the delayed stops so that sendRouteDelays, which runs later from
        // onActivityResult, iterates this same list.
        delayedStops = bulkArriveService.getDelayedStopsInBulkArrive();
        return delayedStops.size() > 0;
    }

    private void openDelayReasonActivity() {
        Intent intent = new Intent(this, ListDelayReasonActivity.class);
        // ListDelayReasonActivity reads this temp delay to choose its reason list and writes the
        // chosen reason into it. It is built from an empty Stop because the stop is set per stop
        // when sending.
        routeDelayService.setTempRouteDelay(routeDelayService.createStopRouteDelay(new Stop()));
        startActivityForResult(intent, RequestCode.STOP_DELAY_REASON_BULK_ARRIVE);
    }

    private void onCancelBulkArrive() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.cancel.bulkArrive"), this,
                onCancelBulkArriveClickListener);
    }


    private void cancelBulkArrive() {
        // Cancelling is refused once any stop has arrived. Otherwise the bulk arrive is cancelled
        // and this screen is replaced by the normal stop list.
        if (bulkArriveService.hasArrivedStops()) {
            toastManager.showLong(i18N.get("stop.cant.cancel.bulkarrive"));
        } else {
            bulkArriveService.cancelBulkArrive();
            toastManager.showLong(i18N.get("stop.canceled.bulkArrive"));
            finish();
            startActivity(new Intent(this, ListStopsActivity.class));
        }
    }

    private UIState getStopState(String key) {
        return stopService.getStopState(key);
    }

    private UIState getBulkArriveGeneralState() {
        boolean hasArrivedStops = bulkArriveService.hasArrivedStops();
        boolean hasNotArrivedStops = bulkArriveService.hasNotArrivedStops();
        // If all stops are arrived and none are left, depart all is possible. If none are arrived
        // and some are left, arrive all is possible. A mix of both, or neither, allows neither
        // action.
        return hasArrivedStops && !hasNotArrivedStops ? UIState.BULK_ARRIVE_CAN_DEPART_ALL :
                !hasArrivedStops && hasNotArrivedStops ? UIState.BULK_ARRIVE_CAN_ARRIVE_ALL :
                        UIState.BULK_ARRIVE_CANNOT_ARRIVE_ALL_CANNOT_DEPART_ALL;
    }

    private void endBulkArrive() {
        bulkArriveService.updateAllStopsToNotOnBulkArrive();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RequestCode.STOP_DELAY_REASON_BULK_ARRIVE && resultCode == RESULT_OK) {
            // A missing extra gives 0, which sendRouteDelays treats as no reason chosen.
            final int delayTypeId = intent.getIntExtra(BundleHelper.DELAY_TYPE_ID.getValue(), 0);
            sendRouteDelays(delayTypeId);
        }
    }

    private void sendRouteDelays(int delayTypeIt) {
        // With id 0 no delay is sent and the stops stay not arrived.
        if (delayTypeIt == 0) {
            logger.i("Invalid delay reason");
        } else {
            for (Stop stop : delayedStops) {
                // Each delay starts from the temp RouteDelay, which carries the reason, date and
                // remarks set in ListDelayReasonActivity; route, stop and minutes are then set per
                // stop.
                RouteDelay routeDelay = routeDelayService.getTempRouteDelay();
                // The request stop and route carry only identifiers: the stop key looked up by the
                // stop's id, and the session route's id.
                Stop requestStop = new Stop();
                requestStop.setKey(stopService.getStop(stop.getId()).getKey());

                Route requestRoute = new Route();
                requestRoute.setId(Session.getSession().getRoute().getId());

                routeDelay.setRoute(requestRoute);
                routeDelay.setStop(requestStop);

                // Minutes between now and the stop's planned arrival, with the current time as the
                // first argument.
                routeDelay.setDelayMinutes(dateUtil.getTimeDifferenceInMinutes(System.currentTimeMillis(),
                        stop.getPlannedArrival().getTime()));
                routeDelayService.sendRouteDelay(routeDelay);
            }

            // Stops are arrived only after every delay has been sent.
            arriveAllStopsAction();
        }
    }
}
