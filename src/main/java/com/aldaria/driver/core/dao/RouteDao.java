/*
 * Writes a route's planned and actual times, distance, modification date and stop count back to
 * its stored row in one UPDATE keyed on the route id. Only the listed columns are changed. Any
 * other columns of that row keep their stored values.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Route;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class RouteDao extends GenericDao<Route> {

    @Inject
    public RouteDao() {
        super(Route.class);
    }

    /**
     * Updates route's fields.
     *
     * @param route Route to update.
     * @throws MonetException If there is a problem updating the route.
     */
    public void updateRouteFields(final Route route) throws MonetException {
        try {
            logger.i("Updating route fields with value: " + route);

            // Each updateColumnValue call adds one SET column, and the single update() call below
            // applies all of them together.
            final UpdateBuilder<Route, Integer> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("plannedArrival", route.getPlannedArrival());
            updateBuilder.updateColumnValue("actualArrival", route.getActualArrival());
            updateBuilder.updateColumnValue("plannedDeparture", route.getPlannedDeparture());
            updateBuilder.updateColumnValue("actualDeparture", route.getActualDeparture());
            updateBuilder.updateColumnValue("plannedComplete", route.getPlannedComplete());
            updateBuilder.updateColumnValue("actualComplete", route.getActualComplete());
            updateBuilder.updateColumnValue("plannedStart", route.getPlannedStart());
            updateBuilder.updateColumnValue("actualStart", route.getActualStart());
            updateBuilder.updateColumnValue("actual_distance", route.getPlannedDistance());
            updateBuilder.updateColumnValue("last_modification_date", route.getLastModificationDate());
            updateBuilder.updateColumnValue("total_stops", route.getTotalStops());
            // This where clause limits the update to the row whose id equals route.getId(). If no
            // row matches, zero rows change and no error is raised, because the returned count is
            // not checked.
            updateBuilder.where().eq("id", route.getId());
            updateBuilder.update();
        } catch (SQLException e) {
            logger.e("Error while updating route " + route);
            throw new MonetException(e);
        }

    }

}
