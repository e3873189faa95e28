/*
 * Turns stop sync events into screen changes inside the injected activity. Arrival opens the
 * stop's detail screen with an arrival dialog, while departure and cancellation reopen the stop
 * list with a matching dialog and finish the current screen. Returned and removed stops show a
 * message dialog whose confirm button goes back to the SmartTrack home or the stop list, depending
 * on the driver. The remaining events are accepted and ignored.
 */
package com.aldaria.android.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.activity.SmartTrackHomeActivity;
import com.aldaria.android.activity.StopDetailActivity;
import com.aldaria.android.activity.list.ListStopsActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;

public class StopChangeService {

    @Inject Activity activity;
	@Inject DriverService driverService;
	@Inject DialogUtil dialogUtil;
	@Inject I18N i18N;
    @Inject Logger logger;

	/**
	 * Shared confirm handler for every event dialog, so each confirmation leads to the same return
	 * path.
	 */
	private final DialogInterface.OnClickListener onClickConfirm = (dialogInterface, i) -> returnToStopList();

	//TODO: not supported events yet

	public void onStopAdded(String stopKey) {
    }

	public void onStopArrived(String stopKey) {
        logger.d("GM_STOP_SYNC", "executing arrive stop action");
        Intent intent = new Intent(activity, StopDetailActivity.class);
        intent.putExtra(BundleHelper.ARRIVAL_DIALOG.getValue(), true);
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);
        // CLEAR_TOP removes screens above an existing detail screen instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result under DETAILS_STOP, so the current activity is told when the detail
        // screen closes.
        activity.startActivityForResult(intent, RequestCode.DETAILS_STOP);
	}

	/**
	 * The list screen gets the stop key and a flag to show its departure dialog.
	 */
	public void onStopDeparted(String stopkey) {
        Intent intent = new Intent(activity, ListStopsActivity.class);
        intent.putExtra(BundleHelper.DEPARTURE_DIALOG.getValue(), true);
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopkey);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing after the start keeps the current screen from staying under the stop list.
        activity.finish();
	}

    public void onStopCancelled(String stopKey) {
        Intent intent = new Intent(activity, ListStopsActivity.class);
        intent.putExtra(BundleHelper.CANCEL_STOP_DIALOG.getValue(), true);
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), stopKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

	/**
	 * Ignored: completion triggers no screen change.
	 */
	public void onStopCompleted(String stopKey) {
	}

	public void onStopRedelivered(String stopKey) {
	}

	public void onStopReturned(String stopKey) {
		// The argument is an i18n key, resolved to text in showStopEventDialog.
		showStopEventDialog("stop.sync.returned");
	}

	public void onStopRemoved(String stopKey) {
		showStopEventDialog("stop.sync.deleted");
	}

	public void onStopCloned(String stopKey) {
	}

	public void onStopsReordered() {
	}

	/**
	 * Resolves the key through I18N and shows the dialog on the current activity.
	 */
	public void showStopEventDialog(String resourceID) {
        dialogUtil.showStopEventDialog(activity, onClickConfirm, i18N.get(resourceID));
	}

	private void returnToStopList() {
        // SmartTrack drivers go to their home screen with FROM_CONTROLLER set; other drivers go to
        // the stop list. Unlike departure, the current activity is not finished here.
        if(driverService.isDriverSmartTrack()){
            Intent intent = new Intent(activity, SmartTrackHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ListStopsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
	}
}
