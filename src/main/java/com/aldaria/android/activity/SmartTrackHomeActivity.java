/*
 * Runs the Smart Track home screen, and each time the screen resumes, a stop changes or an action
 * finishes it picks what to show from the next UI state. The next action from getNextAction() goes
 * into validateNextAction. That method either shows the inherited route view, opens stop detail or
 * the bulk-arrive list, or builds this class's own summary layout with visit counts and time in
 * route. The "arrive at customer" button opens customer picking. It is refused with an alert when
 * the first route has already arrived at its origin.
 */
package com.aldaria.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Date;

public class SmartTrackHomeActivity extends WelcomeRouteActivity {

	/**
	 * Read from the intent, defaulting to false. It is cleared after the stop list has been opened
	 * once, so later re-dispatches do not reopen the list.
	 */
	private boolean isFromController;
	private TextView arriveCustomerLabel;
	private TextView totalSuccessfulVisitsLabel;
	private TextView totalUnsuccessfulVisitsLabel;
	private TextView totalTimeInRoute;
	/**
	 * Queries the first route when tapped. A query failure is only logged, so the tap then does
	 * nothing.
	 */
	private final View.OnClickListener onClickArriveCustomer = v -> {
        try {
            Route route = routeService.queryForFirst();
            if (route != null && route.isArrivedOrigin()) {
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("add.Stop.When.Already.Arived.cd"), SmartTrackHomeActivity.this, null);
            } else {
                openPickCustomerActivity();
            }
        } catch (MonetException e) {
            logger.e("",e);
        }
    };


	@Override
	protected void extractParamsFromIntent() {
		super.extractParamsFromIntent();
		isFromController = getIntent().getBooleanExtra(BundleHelper.FROM_CONTROLLER.getValue(), false);
	}

	/**
	 * Left empty so the inherited view-setup hook does nothing here; the layout is chosen each
	 * time validateNextAction runs.
	 */
	@Override
	protected void initViews() {}

	/**
	 * setLayout replaces the content view and rebinds every label field, then the labels are reset
	 * to their bare text. This must run before setRouteStatusValues, which appends values to that
	 * text; without the reset, repeated calls would keep appending.
	 */
	public void initSmartTrackViews() {
		setLayout();
		
		arriveCustomerLabel.setText(i18N.get("arrive.at.customer"));
		totalSuccessfulVisitsLabel.setText(i18N.get("total.successful.visits"));
		totalUnsuccessfulVisitsLabel.setText(i18N.get("total.unsuccessful.visits"));
		totalTimeInRoute.setText(i18N.get("total.route.time"));
	}

	private void setLayout() {
		setContentView(R.layout.smart_track_home);
		ImageView arriveAtCustomerButton = (ImageView)findViewById(R.id.arrive_at_customer_button);
		arriveAtCustomerButton.setOnClickListener(onClickArriveCustomer);
		arriveCustomerLabel = (TextView)findViewById(R.id.arrive_at_customer_label);
		totalTimeInRoute = (TextView)findViewById(R.id.route_total_time_label);
		totalSuccessfulVisitsLabel = (TextView)findViewById(R.id.total_successful_visits_label);
		totalUnsuccessfulVisitsLabel = (TextView)findViewById(R.id.total_unsuccessful_visits_label);
	}

	/**
	 * Appends counts and elapsed time to the label text set by initSmartTrackViews. With no route
	 * nothing changes, and a route without an actual start hides the time label.
	 */
	private void setRouteStatusValues() throws MonetException {
        Route route = routeService.queryForFirst("actualStart");
        if (route != null) {
    		if (route.getActualStart() != null) totalTimeInRoute.setText(getTotalTimeInRouteValue(totalTimeInRoute.getText().toString()));
    		else totalTimeInRoute.setVisibility(View.GONE);
    		totalSuccessfulVisitsLabel.setText(generateSuccessfulVisitsValue(totalSuccessfulVisitsLabel.getText().toString()));
    		totalUnsuccessfulVisitsLabel.setText(generateUnsuccessfulVisitsValue(totalUnsuccessfulVisitsLabel.getText().toString()));
        }
	}
	
	private String generateSuccessfulVisitsValue(String message) {		
		return message + ' ' + stopService.getTotalSuccessfulStops();
	}
	
	private String generateUnsuccessfulVisitsValue(String message) {
		return message + ' ' + stopService.getTotalUnsuccessfulStops();
	}
	
	private String getTotalTimeInRouteValue(String message) {
		String result = null;
		try {
			Route currentRoute = routeService.queryForFirst("actualStart");
			Date startDate = currentRoute.getActualStart();
			long diffMilliseconds = DateUtil.getActualDate().getTime() - startDate.getTime();
			// Hours wrap modulo 24 and minutes modulo 60, with no separator after the message. For
			// example, 5,400,000 ms gives "1h 30m", and 93,600,000 ms (26 hours) gives "2h 0m". On
			// a query failure the result stays null.
			result = message + (diffMilliseconds / (1000 * 60 * 60) % 24) + "h " + (diffMilliseconds / (1000 * 60) % 60) + "m";
		} catch (MonetException e) {
			logger.e("",e);
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Re-dispatches on every resume, so returning from a child activity redraws whichever view
        // the current state calls for.
        try {
            validateNextAction(getNextAction());
        } catch (MonetException e) {
            logger.e("",e);
        }
	}

	/**
	 * Picks one view per state. The pre-start, off-duty and route-started states and pending stops
	 * show the inherited route view, with off duty also checking HOS. Arrived and pending start
	 * service open stop detail, multiple selected stops open the bulk-arrive list, and any other
	 * state builds the Smart Track summary.
	 */
	private void validateNextAction(UIState uiState) throws MonetException {
		if (getNextAction() == UIState.PRE_START_ROUTE)	toggleRouteView();
		else if (uiState == UIState.OFF_DUTY) 			{toggleRouteView(); validateRouteIsStartedAndHOSExist();}
		else if (getNextAction() == UIState.ROUTE_STARTED)	 toggleRouteView();
		else if (uiState ==UIState.ARRIVED
				|| uiState == UIState.PENDING_START_SERVICE) 	openStopDetail();
		else if (uiState == UIState.MULTIPLE_STOPS_SELECTED) showBulkArriveList();
		else if (getNextAction() == UIState.PENDING_STOPS) validateShouldShowStopList(); 
		else 				  	{initSmartTrackViews(); setRouteStatusValues();}
	}

	private void validateShouldShowStopList() {
		toggleRouteView();

		if (isFromController) {
			openListStop();
			isFromController = false;
		}
	}

	/**
	 * Calls the super versions directly because this class overrides setTextValues and
	 * fillResources as empty methods.
	 */
	private void toggleRouteView() {
		initRouteViews();
		super.setTextValues();
		super.fillResources();
	}

	private void openPickCustomerActivity() {
		Intent intent = new Intent(this, SmartTrackAddNewCustomerActivity.class);
		startActivity(intent);
	}


	/**
	 * Empty so inherited calls through these hooks do nothing; toggleRouteView reaches the base
	 * behavior explicitly.
	 */
	@Override
	protected void setTextValues() {}

	@Override
	protected void fillResources() {}
	
	/**
	 * Re-runs the state dispatch after the base handling, so the screen follows the changed stop.
	 */
	@Override
	public void onStopChanged(String changedStopKey) {
		super.onStopChanged(changedStopKey);
        try {
            validateNextAction(getNextAction());
        } catch (MonetException e) {
            logger.e("",e);
        }
    }

	@Override
	protected void afterExecAction() {
		super.afterExecAction();
        try {
            validateNextAction(getNextAction());
        } catch (MonetException e) {
            logger.e("",e);
        }
    }
	
}
