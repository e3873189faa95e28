/*
 * Creates and removes route-equipment assignments on the server through GenericNetwork, posting to
 * the ASSIGN_EQUIPMENT service and deleting by id.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.RouteEquipmentAssignment;
import com.solberen.webclient.exception.MonetException;

public class RouteEquipmentAssignmentNetwork extends GenericNetwork<RouteEquipmentAssignment> {

    @Inject
    public RouteEquipmentAssignmentNetwork() {
        super(RouteEquipmentAssignment.class);
    }

    public void assignEquipmentToRoute(RouteEquipmentAssignment routeEquipment) throws MonetException {
        post(AldariaServices.ASSIGN_EQUIPMENT.getText(), routeEquipment, RouteEquipmentAssignment.class);
    }

    public void deleteEquipmentAssignment(RouteEquipmentAssignment routeEquipmentAssignment) throws MonetException {
        // The delete path reuses the ASSIGN_EQUIPMENT service text with a slash and the assignment
        // id appended, so id 12 gives that path followed by /12.
        delete(AldariaServices.ASSIGN_EQUIPMENT.getText() + "/" + routeEquipmentAssignment.getId());
    }
}
