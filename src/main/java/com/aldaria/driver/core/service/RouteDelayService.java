/*
 * Builds and sends route delay reports for the current session's driver. The two factory methods
 * fill a fresh RouteDelay with new Driver, Route and Stop objects that carry only ids or keys
 * taken from the Session or the passed entities. They set a delay type and compute delay minutes
 * from the current time against a planned time through DateUtil. sendRouteDelay serializes a delay
 * into a ROUTE_DELAY request and hands it to RequestNetwork asynchronously. tempRouteDelay holds
 * one delay between calls and is shared by every caller of this singleton.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.RouteDelayDao;
import com.aldaria.driver.core.domain.DelayTypeEnum;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteDelay;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;

@Singleton
public class RouteDelayService extends GenericService<RouteDelay> {
    @Inject
	RouteDelayDao routeDelayDao;
    @Inject RequestNetwork requestNetwork;
    @Inject DateUtil dateUtil;
    /**
     * Holds one delay between calls; since the service is a singleton, every caller reads and
     * overwrites the same value.
     */
    private RouteDelay tempRouteDelay;


	@Inject
	public RouteDelayService(){}

    /**
     * Requires an active Session with a driver and a route, and copies only the key of the given
     * stop.
     */
    public RouteDelay createStopRouteDelay(Stop stop) {
        RouteDelay routeDelay = new RouteDelay();
        Driver driver = new Driver();
        Stop newStop = new Stop();
        Route route = new Route();
        // driver object
        driver.setId(Session.getSession().getDriver().getId());
        routeDelay.setUser(driver);
        // stop object
        newStop.setKey(stop.getKey());
        // route object
        route.setId(Session.getSession().getRoute().getId());
        routeDelay.setRoute(route);

        routeDelay.setStop(newStop);
        routeDelay.setDelayType(DelayTypeEnum.STOP.getValue());
        // Calculate delay
        if (stop.getPlannedArrival() != null)
            routeDelay.setDelayMinutes(dateUtil.getTimeDifferenceInMinutes(System.currentTimeMillis(), stop.getPlannedArrival().getTime()));

        // When the stop has no planned arrival, delay minutes are left unset.
        return routeDelay;
    }
    /**
     * create a route delay object
     */
    public RouteDelay createRouteDelay(Route route, DelayTypeEnum delayType) {
        RouteDelay routeDelay = new RouteDelay();
        Driver driver = new Driver();
        driver.setId(Session.getSession().getDriver().getId());
        routeDelay.setUser(driver);

        Route newRoute = new Route();
        newRoute.setId(route.getId());
        routeDelay.setDelayType(delayType.getValue());
        routeDelay.setRoute(newRoute);

        // ROUTE_END measures against planned completion and every other delay type against planned
        // start; the chosen planned date must be non-null or getTime throws.
        if(delayType == DelayTypeEnum.ROUTE_END)
            routeDelay.setDelayMinutes(dateUtil.getTimeDifferenceInMinutes(System.currentTimeMillis(), route.getPlannedComplete().getTime()));
        else
            routeDelay.setDelayMinutes(dateUtil.getTimeDifferenceInMinutes(System.currentTimeMillis(), route.getPlannedStart().getTime()));

        return routeDelay;
    }


    public RouteDelay getTempRouteDelay() {
        return tempRouteDelay;
    }

    public void setTempRouteDelay(RouteDelay tempRouteDelay) {
        this.tempRouteDelay = tempRouteDelay;
    }

    /**
     * Hands the built request to makeAsyncRequest and returns nothing, so callers get no response
     * from this method.
     */
    public void sendRouteDelay(RouteDelay routeDelay) {
        RequestBuilder requestBuilder = new RequestBuilder();
        // The same ROUTE_DELAY constant sets both the action type and, through its text, the
        // service name.
        requestBuilder.setActionType(AldariaServices.ROUTE_DELAY);
        requestBuilder.setService(AldariaServices.ROUTE_DELAY.getText());
        requestBuilder.setRequestBodySerialized(routeDelay);
        requestNetwork.makeAsyncRequest((requestBuilder.build()));
    }

	@Override
    protected GenericDao<RouteDelay> getDao(){
		return routeDelayDao;
	}

}
