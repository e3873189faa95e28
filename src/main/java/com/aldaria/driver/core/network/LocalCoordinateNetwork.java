/*
 * Sends a GPS reading to the server as a fresh copy holding only the fields the request needs. The
 * result reports whether the request completed without an exception, not whether the server
 * accepted it.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.LocalCoordinate;
import com.aldaria.driver.core.domain.LocalPosition;
import com.solberen.webclient.exception.MonetException;

public class LocalCoordinateNetwork extends GenericNetwork<LocalCoordinate> {

    @Inject
    public LocalCoordinateNetwork() {
        super(LocalCoordinate.class);
    }

    /**
     * Returns true whenever post finishes, even when it reports false, and false only on a
     * MonetException.
     */
    public boolean sendGPS(LocalCoordinate coordinate){
        try {
            // The id is read only for the log lines; it is not copied into the request object.
            Integer coordinateId = coordinate.getId();
            if (post(AldariaServices.SEND_GPS.getText(),
                getRequestLocalCoordinate(coordinate))) {
                logger.d("GM_GPS", "GPS with id " + coordinateId + " sent successfully");
            } else {
                logger.d("GM_GPS", "GPS with id " + coordinateId + " - error during request");
            }
            return true;
        } catch (MonetException e) {
            logger.e("GM_GPS", "GPS with exception", e);
            return false;
        }
    }

    /**
     * Copies date, equipment id, equipment key and speed; the id and any other fields are left
     * unset.
     */
    private LocalCoordinate getRequestLocalCoordinate(LocalCoordinate localCoordinate) {
        LocalCoordinate requestLocalCoordinate = new LocalCoordinate();
        LocalPosition requestLocalPosition = new LocalPosition();
        requestLocalCoordinate.setDate(localCoordinate.getDate());
        requestLocalCoordinate.setEquipmentId(localCoordinate.getEquipmentId());
        requestLocalCoordinate.setEquipmentKey(localCoordinate.getEquipmentKey());
        requestLocalCoordinate.setSpeedKmh(localCoordinate.getSpeedKmh());
        // A missing position is logged and replaced by an empty LocalPosition, so the request
        // always carries a position object.
        if (localCoordinate.getPosition() != null) {
            requestLocalPosition.setLatitude(localCoordinate.getPosition().getLatitude());
            requestLocalPosition.setLongitude(localCoordinate.getPosition().getLongitude());
        } else {
            logger.w("getRequestLocalCoordinate", "Ignoring Local Position because that is null");
        }
        requestLocalCoordinate.setPosition(requestLocalPosition);
        return requestLocalCoordinate;
    }
}
