/*
 * Reads hours-of-service records over HTTP GET, either the current status for one driver or all
 * records attached to a route. Both methods build the path by adding the id to a configured
 * service path.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.HoursOfService;
import com.solberen.webclient.exception.MonetException;

public class HoursOfServiceNetwork extends GenericNetwork<HoursOfService> {
    @Inject
    public HoursOfServiceNetwork() {
        super(HoursOfService.class);
    }

    public HoursOfService getStatus(Driver driver) throws MonetException {
        // A null driver fails before any request is made, with a message and a message key the
        // caller can show.
        if (driver == null) {
            throw new MonetException(
                "Not exist driver credentials saved",
                "driver.notExistCredentialsSaved"
            );
        }

        // The driver id is appended directly, so driver 42 yields the status path followed by
        // "42".
        String serviceURL = AldariaServices.HOS_STATUS_BY_DRIVER.getText() + driver.getId();
        return get(serviceURL, HoursOfService.class);
    }

    public HoursOfService[] retrieveHOSByRoute(int routeId) throws MonetException {
        // The configured path holds a {routeID} placeholder that is replaced by the route number,
        // for example route 7 gives the path with 7 in that spot.
        String pathWithinServer = AldariaServices.HOS_BY_ROUTE.getText()
                .replace("{routeID}", String.valueOf(routeId));
        return get(pathWithinServer, HoursOfService[].class);
    }

}
