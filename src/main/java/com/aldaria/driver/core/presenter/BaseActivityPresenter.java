/*
 * Reacts to route lifecycle and logout events for a base activity. Each handler first starts or
 * stops background services through ServiceProvider, then asks the view to navigate with a
 * localized message. Start, arrive and depart start services and go to the route summary; complete
 * and remove stop them and return to hours of service; logout stops them and returns to the driver
 * screen. The remaining methods forward hours-of-service checks to HoursOfServiceService. The
 * services are filled in by field injection, so they are null until the injector has populated
 * this instance.
 */
package com.aldaria.driver.core.presenter;

import com.google.inject.Inject;
import com.aldaria.driver.core.provider.ServiceProvider;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.view.BaseActivityView;
import com.solberen.webclient.exception.MonetException;

public class BaseActivityPresenter extends BasePresenter {

    @Inject
    ServiceProvider serviceProvider;

    @Inject
    HoursOfServiceService hoursOfServiceService;

    private BaseActivityView view;

    /**
     * The view is passed in directly, while the services and the inherited logger and i18N come
     * from field injection.
     */
    public BaseActivityPresenter(BaseActivityView view) {
        this.view = view;
    }

    public void handleStartedRoute() {
        // Start services
        serviceProvider.startServices();

        // navigate to route summary
        view.navigateToRouteSummaryActivity(i18N.get("sync.routeStarted"));
    }

    public void handleArrivedRoute() {
        // Start services
        serviceProvider.startServices();

        // navigate to route summary
        view.navigateToRouteSummaryActivity(i18N.get("sync.routeArrived"));
    }

    public void handleDepartedRoute() {
        // Start services
        serviceProvider.startServices();

        // navigate to route summary
        view.navigateToRouteSummaryActivity(i18N.get("sync.routeDeparted"));
    }

    /**
     * Stops services before leaving the route flow; the message key tells the next screen which
     * event ended the route.
     */
    public void handleCompletedRoute() {
        // Stop services
        serviceProvider.stopServices();

        // navigate to hours of service
        view.navigateToHOSActivity(i18N.get("sync.routeCompleted"));
    }

    public void handleRemovedRoute() {
        // Stop services
        serviceProvider.stopServices();

        // navigate to hours of service
        view.navigateToHOSActivity(i18N.get("sync.routeDeleted"));
    }

    public void handleLogoutUser() {
        // Stop services
        serviceProvider.stopServices();

        // navigate to DriverActivity
        view.navigateToDriverActivity(i18N.get("user.logout"));
    }

    public String getMessageElapsedTime() {
        return hoursOfServiceService.getMessageElapsedTimeLastHOSEvent();
    }

    public boolean validateTimeForStartHOSEvent() {
        return hoursOfServiceService.validateTimeForStartHOSEvent();
    }

    /**
     * MonetException from the service is passed straight through to the caller.
     */
    public boolean validateTimeForFinishHoursOfServiceBreakEvent() throws MonetException {
        return hoursOfServiceService.validateTimeForFinishHoursOfServiceBreakEvent();
    }

    public boolean validateTimeForFinishHoursOfServiceLunchEvent() throws MonetException {
        return hoursOfServiceService.validateTimeForFinishHoursOfServiceLunchEvent();
    }

}
