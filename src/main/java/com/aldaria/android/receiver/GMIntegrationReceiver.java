/*
 * Takes broadcast commands from another app, checks them against the current driver, the loaded
 * route and the target stop, runs the matching route or stop operation through the injected
 * services, and answers with a "com.aldaria.gmintegration" broadcast sent under
 * RESPONSE_PERMISSION. onReceive injects the fields and stores the context, then dispatches on the
 * intent action. Stop commands validate, act and reply on the receiver thread. Add stop, start
 * route and complete route do their work on a new thread. Login, load route and list routes hand
 * off to util objects that reply later through resultListener. Any MonetException from validation
 * or a service becomes the errorKey of an error reply.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.task.listener.IntegrationResultListener;
import com.aldaria.android.util.ListRoutesUtil;
import com.aldaria.android.util.LoadRouteUtil;
import com.aldaria.android.util.LoginAndRegisterDeviceUtil;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.IntegrationResponse;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.QueueService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.SaveRouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.StopTypeService;
import com.aldaria.driver.core.service.UndeliverableCodeService;
import com.aldaria.driver.core.util.StopUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.RoboGuice;

public class GMIntegrationReceiver extends WakefulBroadcastReceiver {
	/** Only apps that hold it (signed as this one) receive the answers, which carry route data. */
	static final String RESPONSE_PERMISSION = "com.aldaria.permission.INTEGRATION_RESPONSE";

	@Inject
	DriverService driverService;

	@Inject
	RouteService routeService;

	@Inject
	StopService stopService;

	@Inject
	QueueService queueService;

	@Inject
	UndeliverableCodeService undeliverableCodeService;

	@Inject
	CancelCodeService cancelCodeService;

	@Inject
	StopUtil stopUtil;

	@Inject
	I18N i18N;

	@Inject
	LoginService loginService;

	@Inject
	LoginAndRegisterDeviceUtil registerDeviceUtil;

	@Inject
	LoadRouteUtil loadRouteUtil;

	@Inject
	ListRoutesUtil listRoutesUtil;

	@Inject
	LocationService locationService;

	@Inject
	StopTypeService stopTypeService;

	@Inject
	SaveRouteService saveRouteService;

	/**
	 * Replaced on every onReceive and read by the send methods, which worker threads and listener
	 * callbacks may call after onReceive has returned.
	 */
	private Context context;

	/**
	 * Used only to turn the available-route list into the JSON string of the "listRoutes" extra.
	 */
	private final Gson gson = new Gson();

	/**
	 * Shared by the login, load-route and list-routes utils. onSuccess forwards the whole response
	 * so a route list can travel with it, while onError keeps only its action and error message.
	 */
	private final IntegrationResultListener resultListener = new IntegrationResultListener() {
		@Override
		public void onSuccess(IntegrationResponse integrationResponse) {
			sendSuccessResponse(integrationResponse);
		}

		@Override
		public void onError(IntegrationResponse integrationResponse) {
			sendErrorResponse(integrationResponse.getAction(), integrationResponse.getErrorMessage());
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run before any handler, because every handler reads the @Inject fields that this
		// call fills.
		RoboGuice.injectMembers(context.getApplicationContext(), this);
		this.context = context;
		String action = intent.getAction();

		// A String switch throws NullPointerException on a null action, so an intent without an
		// action never reaches a handler.
		switch (action) {
			case "com.aldaria.broadcast.ArriveStop": {
				handleArriveStopAction(intent);
				break;
			}

			case "com.aldaria.broadcast.DepartStop": {
				handleDepartStopAction(intent);
				break;
			}

			case "com.aldaria.broadcast.StartAndDepartRoute": {
				handleStartRouteAction();
				break;
			}

			case "com.aldaria.broadcast.ArriveDestinationAndCompleteRoute": {
				handleCompleteRouteAction();
				break;
			}

			case "com.aldaria.broadcast.Login": {
				handleLoginAction(intent);
				break;
			}

			case "com.aldaria.broadcast.LoadRoute": {
				handleLoadRouteAction(intent);
				break;
			}

			case "com.aldaria.broadcast.ListRoutes": {
				handleListRoutesAction(intent);
				break;
			}

			case "com.aldaria.broadcast.CancelStop": {
				handleCancelStopAction(intent);
				break;
			}

			case "com.aldaria.broadcast.CancelAllStop": {
				handleCancelAllStopsAction(intent);
				break;
			}

			case "com.aldaria.broadcast.UndeliverableStop": {
				handleUndeliverableStopAction(intent);
				break;
			}

			case "com.aldaria.broadcast.RedeliveryStop": {
				handleRedeliveryStopAction(intent);
				break;
			}

			case "com.aldaria.broadcast.AddStop": {
				handleAddStopAction(intent);
				break;
			}

			// Unrecognised actions are dropped and get no reply.
			default:
				break;
		}
	}

	/**
	 * The cancel code is checked once, then every pending stop must pass the arrive-stop checks,
	 * and the first failing stop aborts the whole batch before cancelStops runs. With no pending
	 * stops the loop never runs, so the driver and route checks inside it are skipped too.
	 */
	private void handleCancelAllStopsAction(Intent intent) {
		List<Stop> stops = stopService.getPendingStops();
		// -1 is the marker for a missing extra, and validateCancelCode rejects it.
		Integer cancelCodeId = intent.getIntExtra(BundleHelper.CANCEL_CODE_ID.getValue(), -1);

		try {
			validateCancelCode(cancelCodeId);

			for (Stop stop : stops) {
				validateActionArriveStop(stop.getKey());
			}

			stopService.cancelStops(stops, cancelCodeId);

			sendSuccessResponse("driver.integration.action.cancel.unprocessed.stops");
		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.cancel.unprocessed.stops", e.getMessage());
		}
	}

	/**
	 * The extras are read on the receiver thread and the service calls run on a new thread. The
	 * lookups come before validation, so a missing location or stop type reaches
	 * validateActionAddStop as null and is reported there. The stop returned by addStopSync is
	 * what gets stored through createOrUpdateStop.
	 */
	private void handleAddStopAction(Intent intent) {
		String locationKey = intent.getStringExtra(BundleHelper.LOCATION_KEY.getValue());
		Integer stopTypeId = intent.getIntExtra(BundleHelper.STOP_TYPE_ID.getValue(), -1);

		new Thread(() -> {
			try {
				Location location = locationService.retrieveLocationByKey(locationKey);
				StopType stopType = stopTypeService.queryForId(stopTypeId);

				validateActionAddStop(location, stopType);

				Stop requestStop = new Stop();
				requestStop.setLocation(location);
				requestStop.setStopType(stopType);

				Stop stop = stopService.addStopSync(requestStop);
				saveRouteService.createOrUpdateStop(stop);

				sendSuccessResponse("driver.integration.action.add.stop");
			} catch (MonetException e) {
				sendErrorResponse("driver.integration.action.add.stop", e.getMessage());
			}
		}).start();
	}

	/**
	 * Checks run in order: driver and route, then location, then stop type, then the loaded
	 * route's isArrivedOrigin flag. The first failure decides the message.
	 */
	private void validateActionAddStop(Location location, StopType stopType) throws MonetException {
		generalValidate();

		if (location == null) {
			throw new MonetException(i18N.get("driver.integration.error.location.not.found"));
		}

		if (stopType == null) {
			throw new MonetException(i18N.get("driver.integration.error.stop.type.not.found"));
		}

		Route route = routeService.getLoadedRoute();

		if (route.isArrivedOrigin()) {
			throw new MonetException(i18N.get("driver.integration.error.route.already.arrive.destination").replace("{routeKey}", route.getKey()));
		}
	}

	/**
	 * The code is checked before the stop, and the stop uses the depart rules, so a stop that has
	 * already arrived can still be redelivered as long as it is not finalized.
	 */
	private void handleRedeliveryStopAction(Intent intent) {
		String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
		Integer undeliverableId = intent.getIntExtra(BundleHelper.UNDELIVERABLE_CODE_ID.getValue(), -1);

		try {
			validateUndeliverableCode(undeliverableId);
			validateActionDepartStop(stopKey);

			stopService.redeliveryStop(stopKey, undeliverableId);

			sendSuccessResponse("driver.integration.action.redelivery.stop");
		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.redelivery.stop", e.getMessage());
		}
	}

	/**
	 * -1 means the extra was absent. Otherwise the id must exist. For id 7 with no match,
	 * "{undeliverableCodeId}" in the message becomes "7".
	 */
	private void validateUndeliverableCode(Integer undeliverableId) throws MonetException {
		if (undeliverableId == -1) {
			throw new MonetException(i18N.get("driver.integration.error.undeliverable.code.id.invalid"));
		}

		if (undeliverableCodeService.queryForId(undeliverableId) == null) {
			throw new MonetException(i18N.get("driver.integration.error.undeliverable.code.not.found").replace("{undeliverableCodeId}", undeliverableId.toString()));
		}
	}

	/**
	 * Follows the same order and rules as redelivery but ends with returnDelivery.
	 */
	private void handleUndeliverableStopAction(Intent intent) {
		String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
		Integer undeliverableId = intent.getIntExtra(BundleHelper.UNDELIVERABLE_CODE_ID.getValue(), -1);

		try {
			validateUndeliverableCode(undeliverableId);
			validateActionDepartStop(stopKey);

			stopService.returnDelivery(stopKey, undeliverableId);

			sendSuccessResponse("driver.integration.action.undeliverable.stop");
		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.undeliverable.stop", e.getMessage());
		}
	}

	/**
	 * Uses the arrive rules, so a stop that has already arrived cannot be cancelled.
	 */
	private void handleCancelStopAction(Intent intent) {
		String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
		Integer cancelCodeId = intent.getIntExtra(BundleHelper.CANCEL_CODE_ID.getValue(), -1);

		try {
			validateCancelCode(cancelCodeId);
			validateActionArriveStop(stopKey);

			stopService.cancelStop(stopKey, cancelCodeId);

			sendSuccessResponse("driver.integration.action.cancel.stop");

		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.cancel.stop", e.getMessage());
		}
	}

	/**
	 * -1 means the extra was absent. An id with no cancel code, for example 12, puts "12" in place
	 * of "{cancelCodeId}".
	 */
	private void validateCancelCode(Integer cancelCodeId) throws MonetException {
		if (cancelCodeId == -1) {
			throw new MonetException(i18N.get("driver.integration.error.cancel.code.id.invalid"));
		}

		if (cancelCodeService.queryCancelCodeById(cancelCodeId) == null) {
			throw new MonetException(i18N.get("driver.integration.error.cancel.code.not.found").replace("{cancelCodeId}", cancelCodeId.toString()));
		}
	}

	/**
	 * The listener is set before the download starts so the util's result comes back through this
	 * receiver.
	 */
	private void handleLoadRouteAction(Intent intent) {
		loadRouteUtil.setIntegrationResultListener(resultListener);

		Bundle bundle = intent.getExtras();
		String equipmentKey = bundle.getString(BundleHelper.EQUIPMENT_KEY.getValue());
		// getInt returns 0 when the extra is absent, so a missing route id and an explicit 0 both
		// get the empty-route-id error without any download.
		int routeId = bundle.getInt(BundleHelper.ROUTE_ID.getValue());

		if (routeId == 0) {
			sendErrorResponse("driver.integration.action.load.route", i18N.get("driver.integration.error.route.id.empty"));
		} else {
			loadRouteUtil.downloadRoute(equipmentKey, routeId);
		}
	}

	/**
	 * The route list arrives through resultListener.onSuccess, and
	 * sendSuccessResponse(IntegrationResponse) puts it in the reply as JSON.
	 */
	private void handleListRoutesAction(Intent intent) {
		listRoutesUtil.setIntegrationResultListener(resultListener);

		Bundle bundle = intent.getExtras();
		String equipmentKey = bundle.getString(BundleHelper.EQUIPMENT_KEY.getValue());
		listRoutesUtil.listRoutes(equipmentKey);
	}

	/**
	 * The action key passed here lets the util label its response, which then comes back through
	 * resultListener.
	 */
	private void handleLoginAction(Intent intent) {
		registerDeviceUtil.setResultListener(resultListener);
		Bundle bundle = intent.getExtras();
		registerDeviceUtil.login(bundle.getString(BundleHelper.LOGIN.getValue()), bundle.getString(BundleHelper.PASSWORD.getValue()), "driver.integration.action.login");
	}

	/**
	 * Runs on a new thread. The route is read before validation, but it is only dereferenced after
	 * validateActionComplete has ruled out null.
	 */
	private void handleCompleteRouteAction() {
		new Thread(() -> {
			try {
				Route route = routeService.getLoadedRoute();
				validateActionComplete();

				// Arriving, completing and logging out only happen after sendAllQueue returns
				// true. On false nothing changes and the error reply carries a null errorKey.
				if (queueService.sendAllQueue()) {
					// Arriving at the destination is skipped when the route's isArrivedOrigin flag
					// is already set.
					if (!route.isArrivedOrigin()) {
						routeService.arriveDestination();
					}

					routeService.completeRoute();
					loginService.mobileLogout();

					sendSuccessResponse("driver.integration.action.complete.route");
				} else {
					sendErrorResponse("driver.integration.action.complete.route", null);
				}
			} catch (MonetException e) {
				sendErrorResponse("driver.integration.action.complete.route", e.getMessage());
			}
		}).start();
	}

	/**
	 * The route must have zero pending stops and must not already be completed. With 2 pending
	 * stops, for example, the reply names the route through "{routeKey}".
	 */
	private void validateActionComplete() throws MonetException {
		generalValidate();

		Route route = routeService.getLoadedRoute();

		if (stopService.getCountPendingStops() > 0) {
			throw new MonetException(i18N.get("driver.integration.error.route.has.pending.stops").replace("{routeKey}", route.getKey()));
		}

		if (route.isCompleted()) {
			throw new MonetException(i18N.get("driver.integration.error.route.already.completed").replace("{routeKey}", route.getKey()));
		}
	}

	/**
	 * Validation rejects a route that has already departed the origin. startRoute runs only if the
	 * route has not started, and departOrigin always follows, so a route that was started but not
	 * departed only departs.
	 */
	private void handleStartRouteAction() {
		new Thread(() -> {
			try {
				Route route = routeService.getLoadedRoute();
				validateActionStartRoute();

				if (!route.isStarted()) {
					routeService.startRoute();
				}

				routeService.departOrigin();
				sendSuccessResponse("driver.integration.action.start.route");
			} catch (MonetException e) {
				sendErrorResponse("driver.integration.action.start.route", e.getMessage());
			}
		}).start();
	}

	private void validateActionStartRoute() throws MonetException {
		generalValidate();

		Route route = routeService.getLoadedRoute();

		if (route.isDepartedOrigin()) {
			throw new MonetException(i18N.get("driver.integration.error.route.already.departed").replace("{routeKey}", route.getKey()));
		}
	}

	/**
	 * actionKey holds the translated action and errorKey the raw message, which may be null.
	 * hasError is set only here, so success replies lack both hasError and errorKey.
	 */
	private void sendErrorResponse(String action, String errorMessage) {
		Intent i = new Intent();
		i.setAction("com.aldaria.gmintegration");
		i.putExtra("actionKey", i18N.get(action));
		i.putExtra("errorKey", errorMessage);
		i.putExtra("hasError", true);

		context.sendBroadcast(i, RESPONSE_PERMISSION);
	}

	/**
	 * Carries only the translated action key.
	 */
	private void sendSuccessResponse(String action) {
		Intent i = new Intent();
		i.putExtra("actionKey", i18N.get(action));
		i.setAction("com.aldaria.gmintegration");

		context.sendBroadcast(i, RESPONSE_PERMISSION);
	}

	private void sendSuccessResponse(IntegrationResponse integrationResponse) {
		Intent i = new Intent();
		i.putExtra("actionKey", i18N.get(integrationResponse.getAction()));
		// "listRoutes" is added only when the response has a non-null list, so login and
		// load-route successes reply without it.
		if (integrationResponse.getListAvailableRoutes() != null) {
			i.putExtra("listRoutes", gson.toJson(integrationResponse.getListAvailableRoutes()));
		}
		i.setAction("com.aldaria.gmintegration");

		context.sendBroadcast(i, RESPONSE_PERMISSION);
	}

	/**
	 * Runs entirely on the receiver thread.
	 */
	private void handleArriveStopAction(Intent intent) {
		String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
		try {
			validateActionArriveStop(stopKey);
			stopService.arriveStop(stopKey);

			sendSuccessResponse("driver.integration.action.arrive.stop");
		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.arrive.stop", e.getMessage());
		}
	}

	private void handleDepartStopAction(Intent intent) {
		String stopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
		try {
			validateActionDepartStop(stopKey);
			stopService.departStop(stopKey);

			sendSuccessResponse("driver.integration.action.depart.stop");
		} catch (MonetException e) {
			sendErrorResponse("driver.integration.action.depart.stop", e.getMessage());
		}
	}

	/**
	 * The depart checks plus one more rule: the stop must not have arrived yet.
	 */
	private void validateActionArriveStop(String stopKey) throws MonetException {
		generalValidate();
		generalStopValidation(stopKey);
		validateStopFinalized(stopKey);
		validateStopIsArrived(stopKey);
	}

	/**
	 * The stop must exist and must not be completed, canceled, redelivered or returned. An arrived
	 * stop passes.
	 */
	private void validateActionDepartStop(String stopKey) throws MonetException {
		generalValidate();
		generalStopValidation(stopKey);
		validateStopFinalized(stopKey);
	}

	/**
	 * Refetches the stop by key, as each stop check does, so an arrive validation looks up the
	 * same stop three times.
	 */
	private void validateStopIsArrived(String stopKey) throws MonetException {
		Stop stop = stopService.getStop(stopKey);

		if (stopUtil.isArrivedStop(stop)) {
			throw new MonetException(i18N.get("driver.integration.error.stop.already.arrived").replace("{stopKey}", stopKey));
		}
	}

	/**
	 * Four terminal states are checked in order: completed, canceled, redelivered, returned. Only
	 * the first match is reported.
	 */
	private void validateStopFinalized(String stopKey) throws MonetException {
		Stop stop = stopService.getStop(stopKey);

		if (stopUtil.isCompleted(stop)) {
			throw new MonetException(i18N.get("driver.integration.error.stop.already.completed").replace("{stopKey}", stopKey));
		}

		if (stopUtil.isCanceledStop(stop)) {
			throw new MonetException(i18N.get("driver.integration.error.stop.already.canceled").replace("{stopKey}", stopKey));
		}

		if (stopUtil.isRedelivered(stop)) {
			throw new MonetException(i18N.get("driver.integration.error.stop.already.redelivered").replace("{stopKey}", stopKey));
		}

		if (stopUtil.isReturned(stop)) {
			throw new MonetException(i18N.get("driver.integration.error.stop.already.undeliverable").replace("{stopKey}", stopKey));
		}
	}

	/**
	 * The stop is fetched before the null-key check, so getStop also receives a null key. A
	 * missing key then fails with the key-not-found message before the stop-not-found check.
	 */
	private void generalStopValidation(String stopKey) throws MonetException {
		Stop stop = stopService.getStop(stopKey);

		if (stopKey == null) {
			throw new MonetException(i18N.get("driver.integration.error.stop.key.not.found"));
		}

		if (stop == null) {
			throw new MonetException(i18N.get("driver.integration.error.stop.not.found").replace("{stopKey}", stopKey));
		}
	}

	/**
	 * Both lookups happen before either check, and the driver is checked first, so when both are
	 * missing only the no-driver message is sent.
	 */
	private void generalValidate() throws MonetException {
		Driver driver = driverService.getCurrentDriver();
		Route route = routeService.getLoadedRoute();

		if (driver == null) {
			throw new MonetException(i18N.get("driver.integration.error.no.driver.found"));
		}

		if (route == null) {
			throw new MonetException(i18N.get("driver.integration.error.no.route.found"));
		}
	}
}
