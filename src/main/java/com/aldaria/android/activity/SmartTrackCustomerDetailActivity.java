/*
 * Shows a chosen location and lets the driver add a new stop there, either only adding it or
 * adding it and arriving at once. onCreate binds the title views and loads the location named by
 * the LOCATION_ID extra. A menu action records the mode in autoArrive and opens a dialog whose
 * button starts the stop type list. The returned type builds a Stop that addStop sends through
 * stopService. saveAddedStop then persists the result, and handleStopAdded either returns to the
 * home screen or triggers the arrive action, which opens the stop detail for arrivingStop.
 */
package com.aldaria.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListStopTypesActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.service.SaveRouteService;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class SmartTrackCustomerDetailActivity extends BaseActivity {

	@Inject
	LocationService locationService;
	
	@Inject
	SaveRouteService saveRouteService;
	
	private ProgressDialog progressDialog;
	
	private Location actualLocation;
	
	TextView stopTitle;
	
	TextView stopSubTitle;
	
	private boolean autoArrive;
	
	private Date arrivingStopTime;
	
	private Stop arrivingStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903145);
		// Binds stopTitle and stopSubTitle before the location is loaded, so the views exist
		// before anything writes to them.
		ButterKnife.inject(this);
		extractLocationIdFromIntent();
	}
	
	private void fillStopTitleAndSubTitle(Location stopLocation) {
		// Joins key and description: key "K1" with "Bakery" gives "K1 - Bakery", a null key gives
		// "Bakery", and a null description gives "K1 - "; a null address line gives an empty
		// subtitle.
		String title = stopLocation.getKey() == null ? "" : stopLocation.getKey() + " - ";
		title = title + (stopLocation.getDescription() == null ? "" : stopLocation.getDescription());
		stopTitle.setText(title);
		String subTitle = stopLocation.getAddressLine1() == null ? "" : stopLocation.getAddressLine1();
		stopSubTitle.setText(subTitle);
	}
	
	@Override
	protected void fillResources() {
		fillStopTitleAndSubTitle(actualLocation);
	}
	
	protected void extractLocationIdFromIntent() {
		Integer locationID = this.getIntent().getIntExtra(BundleHelper.LOCATION_ID.getValue(), 0);
		// 0 is the getIntExtra default, so a missing extra counts as invalid: a toast is shown and
		// the screen finishes without loading a location.
		if (locationID == 0) {
			toastManager.showLong(i18N.get("invalid.location"));
			finish();
		} else {
			saveLocation(locationID);
		}
	}
	
	private void saveLocation(Integer locationID) {
		actualLocation = locationService.getLocationById(locationID);
	}
	
	@Override
	protected boolean onPrepareToBuildMenu(final Menu menu) {
		return buildMenu(menu, UIKey.SMART_TRACK_CUSTOMER_DETAIL, getUIState());
	}
	
	@Override
	protected void onMenuOptionSelected(UIAction action) {
		switch (action) {
		case ARRIVE_STOP:
			createStopAndArrive();
			break;
		case ADD_STOP: 
			createStopAndLeave();
			break;
		// Only the arrive and add options are expected on this menu; any other action throws.
		default:
			throw new IllegalStateException("Illegal option Must be arrive stop or add stop");
			
		}
	}
	
	/**
	 * Both listeners open the stop type list and differ only in the request code, which
	 * onActivityResult uses to decide whether to arrive after adding.
	 */
	private final DialogInterface.OnClickListener chooseTypeAddStop = (dialog, which) -> {
		Intent intent = new Intent(SmartTrackCustomerDetailActivity.this, ListStopTypesActivity.class);
		startActivityForResult(intent, RequestCode.ADD_STOP);
	};
	
	private final DialogInterface.OnClickListener chooseTypeAddStopAndArrive = (dialog, which) -> {
		Intent intent = new Intent(SmartTrackCustomerDetailActivity.this, ListStopTypesActivity.class);
		startActivityForResult(intent, RequestCode.ADD_STOP_AND_ARRIVE);
	};
	
	private void createStopAndLeave() {
		autoArrive = false;
		dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(
				i18N.get("stop.choose.stopType"), 
				this, 
				chooseTypeAddStop);
	}
	
	private void createStopAndArrive() {
		autoArrive = true;
		dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(
				i18N.get("stop.choose.stopType"), 
				this, 
				chooseTypeAddStopAndArrive);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ADD_STOP needs RESULT_OK, while ADD_STOP_AND_ARRIVE goes ahead whenever data comes back;
		// autoArrive is set again from the request code, so the arrive mode follows the request
		// that returned.
		if ((resultCode == Activity.RESULT_OK && requestCode == RequestCode.ADD_STOP) || (requestCode == RequestCode.ADD_STOP_AND_ARRIVE && data != null)) {
			if (requestCode == RequestCode.ADD_STOP_AND_ARRIVE) {
				autoArrive = true;
			}
			Stop requestStop = new Stop();
			requestStop.setLocation(actualLocation);
			StopType stopType = new StopType();
			// The stop type id comes from the ID extra (0 if absent) and the key is a fresh random
			// UUID; the stop is tied to the location loaded in onCreate.
			stopType.setId(data.getIntExtra(BundleHelper.ID.getValue(), 0));
			requestStop.setKey(UUID.randomUUID().toString());
			requestStop.setStopType(stopType);
			addStop(requestStop);
		}
	}
	
	private void addStop(final Stop stop) {
		// Earlier subscriptions are cancelled first so only one add is in flight, and cancelling
		// the progress dialog cancels them as well.
		cancelSubscriptions();

		progressDialog = dialogUtil.getProgressDialogBuilder().show(
				this,
				i18N.get("aldaRia.label"),
				i18N.get("stop.add.stop"),
				(true),
				(true),
				dialog -> cancelSubscriptions());

		Observable<Stop> observable = AndroidObservable.bindActivity(this, stopService.addStop(stop));

		// Each emitted stop goes to saveAddedStop, an error is wrapped in MonetException for the
		// error dialog, and completion dismisses the progress dialog.
		Subscription subscription = observable.subscribe(
				addedStop -> saveAddedStop(addedStop),
				error -> dialogErrorToAddStop(MonetException.wrap(error)), 
				() -> dialogUtil.safeDismissDialog(SmartTrackCustomerDetailActivity.this, progressDialog));

		compositeSubscription.add(subscription);

	}
	
	final void saveAddedStop(Stop stop) {
		try {
			// A null stop is turned into a MonetException that is caught just below, so it reaches
			// the same error dialog as a failed save.
			if (stop == null) {
				throw new MonetException(i18N.get("stop.retrieved.from.server.error"));
			}
			saveRouteService.createOrUpdateStop(stop);
			toastManager.showLong(i18N.get("stop.add.stop.success"));
			handleStopAdded(stop);
		} catch (MonetException e) {
			logger.e("Error to persist stop", e);
			dialogErrorToAddStop(e);
		}
	}
	
	private void dialogErrorToAddStop(MonetException e) {
		dialogUtil.getErrorDialogBuilder().show(SmartTrackCustomerDetailActivity.this, i18N.get("aldaRia.label"), null, e);
	}
	
	private void handleStopAdded(Stop stop) {
		// In arrive mode the stop and the current time are kept for arriveStopAction and the
		// survey getters before ARRIVE_STOP is executed; otherwise SmartTrackHomeActivity is
		// brought forward with CLEAR_TOP and FROM_CONTROLLER set.
		if (autoArrive) {
			arrivingStop = stop;
			arrivingStopTime = DateUtil.getActualDate();
			executeAction(Action.ARRIVE_STOP);
		} else {
			Intent intent = new Intent(this, SmartTrackHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
			startActivity(intent);
		}
		
	}
	
	private void arriveStop(Stop stop) {
    	Intent intent = new Intent(this, StopDetailActivity.class);
    	intent.putExtra(BundleHelper.STOP_KEY.getValue(), stop.getKey());
    	intent.putExtra(BundleHelper.ARRIVE_STOP.getValue(), true);
    	// Passes on the arrival time captured in handleStopAdded, not the time this intent is
    	// built.
    	intent.putExtra(BundleHelper.ARRIVE_DATE.getValue(), arrivingStopTime);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RequestCode.DETAILS_STOP);
        finish();
	}

	@Override
	protected void arriveStopAction() {
		arriveStop(arrivingStop);
	}
	
	/**
	 * These survey getters read arrivingStop, which only handleStopAdded sets in arrive mode;
	 * until then it is null, and the id getters would throw a NullPointerException.
	 */
	@Override
	protected Object getSurveyObjectToMatch() {
		return arrivingStop;
	}
	
	@Override
	protected Integer getSurveyObjectIdToHistory() {
		return arrivingStop.getId();
	}
	
	@Override
	protected Integer getStopIdOfSurvey() {
		return arrivingStop.getId();
	}
}
