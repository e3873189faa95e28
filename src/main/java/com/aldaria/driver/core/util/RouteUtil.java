/*
 * Maps routes to their ids in list order, keeping duplicates; a null list throws
 * NullPointerException in the loop.
 */
package com.aldaria.driver.core.util;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Route;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class RouteUtil {

    public List<Integer> getRouteIds(List<Route> routes) {
        List<Integer> ids = new ArrayList<>();
        for (Route route : routes) {
            ids.add(route.getId());
        }
        return ids;
    }
}
