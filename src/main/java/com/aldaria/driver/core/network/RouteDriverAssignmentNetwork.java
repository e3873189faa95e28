/*
 * Creates and removes route-driver assignments on the server through GenericNetwork, with a POST
 * to the ASSIGN_DRIVER service and a DELETE by id.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.solberen.webclient.exception.MonetException;

public class RouteDriverAssignmentNetwork extends GenericNetwork<RouteDriverAssignment> {

    @Inject
    public RouteDriverAssignmentNetwork() {
        super(RouteDriverAssignment.class);
    }

    public void assignDriverToRoute(RouteDriverAssignment routeDriver) throws MonetException {
        post(AldariaServices.ASSIGN_DRIVER.getText(), routeDriver, RouteDriverAssignment.class);
    }

    public void deleteDriverAssignment(RouteDriverAssignment routeDriverAssignment) throws MonetException {
        // The delete path is the fixed RouteDriver/ prefix plus the assignment id, so id 12 gives
        // RouteDriver/12.
        delete("RouteDriver/" + routeDriverAssignment.getId());
    }
}
