/*
 * Each getter re-reads Session.getSession() on every call instead of caching, so its text tracks
 * logins and route changes. A missing session and a missing entity both give null.
 */
package com.aldaria.driver.core.logger;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.util.ServerAddressHelper;

/**
 * Describes who is using the application, for the keys attached to crash reports. The driver,
 * equipment and route are read from the Session when asked; the customer is identified by the
 * server the application is configured to use.
 */
public class UserIdentifierProvider {

    /**
     * Field injection runs after the empty constructor, so serverAddressHelper is still null
     * inside the constructor and is set once the injector finishes.
     */
    @Inject
    ServerAddressHelper serverAddressHelper;

    @Inject
    public UserIdentifierProvider() {
    }

    /**
     * @return e.g. "id: 12, key: D01, name: John", or null when no driver is in the session
     */
    public String getDriverInfo() {
        final Session session = Session.getSession();
        // The session itself may be absent, so it is checked before the driver is read.
        final Driver driver = session == null ? null : session.getDriver();
        if (driver == null) {
            return null;
        }
        // Plain concatenation: a null key or name shows as the text "null", e.g. "id: 12, key:
        // null, name: John".
        return "id: " + driver.getId() + ", key: " + driver.getKey() + ", name: " + driver.getName();
    }

    /**
     * @return e.g. "id: 3, key: TRUCK-1", or null when no equipment is in the session
     */
    public String getEquipmentInfo() {
        final Session session = Session.getSession();
        final Equipment equipment = session == null ? null : session.getEquipment();
        if (equipment == null) {
            return null;
        }
        return "id: " + equipment.getId() + ", key: " + equipment.getKey();
    }

    /**
     * @return e.g. "id: 40, key: R-0815", or null when no route is in the session
     */
    public String getRouteInfo() {
        final Session session = Session.getSession();
        final Route route = session == null ? null : session.getRoute();
        if (route == null) {
            return null;
        }
        return "id: " + route.getId() + ", key: " + route.getKey();
    }

    /**
     * @return the configured server address, or null when no server is configured
     */
    public String getCustomerId() {
        // Returns whatever ServerAddressHelper has saved, unchanged.
        return serverAddressHelper.getServerAddress();
    }
}
