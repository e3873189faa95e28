/*
 * Checks in the background whether the network reports any route for the current route identity,
 * returning true only for a non-null, non-empty list.
 */
package com.aldaria.android.task;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.network.RouteNetwork;

import java.util.List;

public class HasRouteTask extends RoboAsyncTaskCallback<Boolean> {
    @Inject RouteNetwork routeNetwork;

    @Inject
    protected HasRouteTask(Context context) {
        super(context);
    }

    @Override
    public Boolean call() throws Exception {
        List<Route> routes = routeNetwork.retrieveRoutesFromNetwork(routeNetwork.getRouteIdentity());
        return routes != null && !routes.isEmpty();
    }

}
