/*
 * Route Comparator that delegates every comparison to the bound RouteService's
 * compareRoutesByDate, so the sort order is whatever that method defines.
 */
package com.aldaria.android.activity;

import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.service.RouteService;

import java.util.Comparator;

final class LoadingActivity$$Lambda$55 implements Comparator {
    private final RouteService arg$1;

    private LoadingActivity$$Lambda$55(RouteService routeService) {
        this.arg$1 = routeService;
    }

    public static Comparator lambdaFactory$(RouteService routeService) {
        return new LoadingActivity$$Lambda$55(routeService);
    }

    public int compare(Object obj, Object obj2) {
        // Both arguments are cast to Route, so sorting a list that holds any other type throws
        // ClassCastException.
        return this.arg$1.compareRoutesByDate((Route) obj, (Route) obj2);
    }
}
