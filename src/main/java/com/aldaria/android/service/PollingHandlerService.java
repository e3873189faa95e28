/*
 * Answers whether background services may start, from driver, route and hours-of-service state.
 * Polling needs the driver on duty with a route loaded, GPS needs the loaded route started but not
 * completed, and chat needs a logged-in driver.
 */
package com.aldaria.android.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.RouteService;

@Singleton
public class PollingHandlerService {

	@Inject DriverService driverService;
	@Inject RouteService routeService;
	@Inject HoursOfServiceService hoursOfServiceService;
	@Inject Logger logger;

	@Inject
	public PollingHandlerService() {}

    public boolean canStartPollingServices(){
        // Both must hold; if the driver is off duty, the route check is not evaluated.
        return hoursOfServiceService.isOnDuty() && routeService.isLoadedRoute();
    }

    /**
     * Method check if GPS services can be started.
     * @return true/false
     */
	public boolean canStartGPSService() {
        // Loads only the two columns the check reads.
        Route currentRoute = routeService.getLoadedRouteColumns("actualStart", "actualComplete");
		// A route with no loaded route, not yet started, or already completed gives false.
		return currentRoute != null && (currentRoute.getActualStart() != null && currentRoute.getActualComplete() == null);
	}

    /**
     * Method check if current driver is logged in.
     * @return boolean
     */
	public boolean canStartChatService() {
		return driverService.isCurrentDriverLogged();
	}
}
