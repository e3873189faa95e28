/*
 * Loads a route, runs it through its route actions, and works the stop list and route map under
 * Robolectric against the route server rule. Each test logs a driver in and puts them on duty with
 * a vehicle, then loads a route through the loading screen or the rule, and drives screens or
 * calls the services directly. Server state is changed with update before login, so the download
 * picks up the change. Background work is awaited with waitUntil on a condition rather than a
 * fixed delay. The keys helpers turn stops into a bracketed list of keys, so stop order can be
 * checked with one string comparison.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.list.ListOptionsActivity;
import com.aldaria.android.activity.list.ListRouteActivity;
import com.aldaria.android.activity.list.ListStopsActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.listener.BaseLocationTimeoutListener;
import com.aldaria.driver.core.service.CancelCodeService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.SurveyService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A logged-in driver on duty with a truck loads a route, runs it from the
 * route summary, works the stop list and sees the route on the map; and the stop list's filters.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

    /**
     * JUnit gives each test method its own instance, so each test starts with its own rule.
     */
    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    /** Load route, and the service call: the route and its stops come over the network into the DAOs. */
    @Test
    public void loadRouteChosenFromTheDriversRoutes() throws Exception {
        // Assigns route 2 to driver id 1 as well, so the driver has two routes and the loading
        // screen has to ask which one.
        routeServer.server.update("Route", 2, json("{driverAssignments: [{id: 2, driver: {id: 1}}]}"));
        logIn("alice");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A one-element array lets the lambda below keep the intent it found.
        IntentForResult[] list = new IntentForResult[1];
        // The loading screen starts the route list for a result from background work, so this
        // polls until that request appears.
        waitUntil(() -> (list[0] = shadowOf(loading).getNextStartedActivityForResult()) != null);
        assertEquals(ListRouteActivity.class.getName(), list[0].intent.getComponent().getClassName());

        ListRouteActivity routes = Robolectric.buildActivity(ListRouteActivity.class, list[0].intent).setup().get();
        ListView rows = (ListView) routes.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        routes.findViewById(R.id.buttonOk).performClick();
        // The chosen route goes back to the loading screen, which then downloads it and finishes.
        handBack(loading, list[0].intent, routes);
        waitUntil(loading::isFinishing);

        // The loading screen ends with result code 2009 once the chosen route is loaded.
        assertEquals(2009, shadowOf(loading).getResultCode());
        assertEquals("R100", get(RouteService.class).getLoadedRoute().getKey());
        // The download filled every store: stops, orders of stop 1001, items of order 5001, cancel
        // codes, arrival surveys and the configuration.
        assertEquals("[R100-1, R100-2, R100-3]", keys(get(StopService.class).getAllStops()));
        assertEquals(2, get(OrderService.class).getOrdersFromStop(1001).size());
        assertEquals(2, get(LineItemService.class).getItemsFromOrder(5001).size());
        assertFalse(get(CancelCodeService.class).getAll().isEmpty());
        assertFalse(get(SurveyService.class).getSurveyApplyRulesByType(SurveyType.ARRIVE_STOP).isEmpty());
        assertTrue(get(ConfigurationService.class).getConfiguration().getCheckpointEnabled());
    }

    /** Load route without a route: a plain driver leaves with 2000, a SmartTrack driver gets one made where he stands. */
    @Test
    public void noRouteEndsOrCreatesOneWhereTheDriverStands() throws Exception {
        // Both routes are marked complete, so neither driver has an open route to load.
        routeServer.server.update("Route", 1, json("{actualComplete: '2024-01-01T10:00:00.000Z'}"));
        routeServer.server.update("Route", 2, json("{actualComplete: '2024-01-01T10:00:00.000Z'}"));
        logIn("alice");
        LoadingActivity plain = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(plain::isFinishing);
        // With no route to load, the first driver's loading screen ends with result code 2000.
        assertEquals(2000, shadowOf(plain).getResultCode());

        logIn("bruno");
        LoadingActivity smartTrack = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowLocationManager locations = shadowOf((LocationManager) smartTrack.getSystemService(Context.LOCATION_SERVICE));
        // The second driver's loading screen waits for a location fix, so the test waits until a
        // timeout-aware location listener is registered.
        waitUntil(() -> locations.getLocationUpdateListeners().stream()
                .anyMatch(l -> l instanceof BaseLocationTimeoutListener));
        // The fix goes to that listener; the screen then creates a route at this position and
        // finishes.
        driverIsAt(40.73, 0);
        waitUntil(smartTrack::isFinishing);

        assertEquals(2009, shadowOf(smartTrack).getResultCode());
        // The new route is the third Route on the server, after the two completed ones, and its
        // origin latitude is the fix's within 1e-4.
        JsonObject created = routeServer.server.entities("Route").get(2);
        assertEquals(40.73, created.get("origLatitude").getAsDouble(), 1e-4);
        assertEquals(created.get("id").getAsInt(), get(RouteService.class).getLoadedRoute().getId().intValue());
    }

    /** Route actions: start, depart origin, arrive at the destination (cancelling the pending stops), complete. */
    @Test
    public void routeRunFromTheSummary() throws Exception {
        // Server configuration is changed before login so that the downloaded configuration has
        // checkpoints off and both ask-delay thresholds at 1440.
        routeServer.server.update("Configuration", null,
                json("{checkpointEnabled: false, routeStartAskDelayGreaterThan: 1440, routeEndAskDelayGreaterThan: 1440}"));
        logIn("alice");
        loadRoute();
        WelcomeRouteActivity welcome = Robolectric.buildActivity(WelcomeRouteActivity.class,
                fromController(WelcomeRouteActivity.class)).setup().get();
        // The labels show the route key, the stop count and the pending count; none of the three
        // stops has been worked yet.
        assertEquals("R100 3 3", text(welcome, R.id.routeNumber) + " " + text(welcome, R.id.quantityStops)
                + " " + text(welcome, R.id.quantityPendingStops));

        RouteService routes = get(RouteService.class);
        // Each action completes in the background, so the test waits on RouteService's state
        // before the next action.
        click(welcome, UIAction.START_ROUTE);
        waitUntil(routes::isStarted);
        click(welcome, UIAction.DEPART_ORIGIN);
        waitUntil(routes::isDepartedOrigin);
        click(welcome, UIAction.ARRIVE_DESTINATION);
        // Arriving at the destination asks twice; confirm returns the dialog's message, and the
        // second one asks to cancel the pending stops.
        confirm();
        assertEquals("cancel.pending.stops", confirm());
        // Cancelling pending stops needs a cancel code, so the welcome screen opens the code list
        // for a result.
        IntentForResult codes = shadowOf(welcome).getNextStartedActivityForResult();
        ListOptionsActivity codeList = Robolectric.buildActivity(ListOptionsActivity.class, codes.intent).setup().get();
        // Picks the second code; that code ends up on the unworked third stop on the server.
        shadowOf((ListView) codeList.findViewById(R.id.list)).performItemClick(1);
        codeList.findViewById(R.id.buttonOk).performClick();
        handBack(welcome, codes.intent, codeList);
        waitUntil(routes::isArrivedDestination);
        click(welcome, UIAction.COMPLETE_ROUTE);
        // Completing the route asks once more, then the welcome screen finishes.
        confirm();
        waitUntil(welcome::isFinishing);

        JsonObject route = routeServer.server.entity("Route", 1);
        // All four route timestamps must have reached the server, showing each action was sent.
        for (String field : new String[]{"actualStart", "actualDeparture", "actualArrival", "actualComplete"}) {
            assertTrue(field, route.has(field));
        }
        assertTrue(route.getAsJsonArray("stops").get(2).getAsJsonObject().has("cancelCode"));
    }

    /** Stop list: pending stops in planned order (the next one first), search, all stops, open a stop. */
    @Test
    public void stopListSearchedAndOpened() throws Exception {
        logIn("alice");
        loadRoute();
        get(RouteService.class).startRoute();
        get(RouteService.class).departOrigin();
        get(StopService.class).cancelStop("R100-1", 1);
        ListStopsActivity stops = Robolectric.buildActivity(ListStopsActivity.class).setup().get();
        ListView list = (ListView) stops.findViewById(R.id.layout_list_stops_list);
        assertEquals("[R100-2, R100-3]", keys(list));

        // The first menu item's action view holds the search field; typing an order number narrows
        // the list.
        TextView search = (TextView) menu(stops).get(0).getActionView().findViewById(R.id.abs__search_src_text);
        search.setText("ORD-5004");
        // Filtering is not immediate, so the test waits until one row remains.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[R100-3]", keys(list));

        // All stops include the cancelled R100-1 again, in planned order.
        click(stops, UIAction.ALL_STOP);
        assertEquals("[R100-1, R100-2, R100-3]", keys(list));
        // Lets the list lay out its rows, so getChildAt(2) returns the third row's view.
        idle();
        // Clicking a row's detail area opens StopDetailActivity with that stop's key as the
        // STOP_KEY extra.
        list.getChildAt(2).findViewById(R.id.stopDetailArea).performClick();
        Intent open = shadowOf(stops).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("R100-3", open.getStringExtra(BundleHelper.STOP_KEY.getValue()));
    }

    /** Rules of the stop list: pending, all and searched stops, by location text and order number, and stop states. */
    @Test
    public void stopListFilters() throws Exception {
        logIn("alice");
        loadRoute();
        get(RouteService.class).startRoute();
        StopService stops = get(StopService.class);
        stops.arriveStop("R100-1");
        stops.departStop("R100-1");
        // R100-1 is worked, R100-2 cancelled and R100-3 untouched, so only R100-3 stays pending.
        stops.cancelStop("R100-2", 1);

        assertEquals("[R100-3]", keys(stops.getPendingStops()));
        assertEquals(1, stops.getCountPendingStops());
        assertEquals("[R100-1, R100-2, R100-3]", keys(stops.getAllStops()));
        // The Cafe stop is cancelled, so a pending search misses it while a search over all stops
        // finds it.
        assertEquals("[]", keys(stops.getSearchInPendingStops("Cafe")));
        assertEquals("[R100-2]", keys(stops.getSearchInAllStops("Cafe")));
        assertEquals("[R100-1]", keys(stops.getSearchInAllStops("Elm St")));
        assertEquals("[R100-3]", keys(stops.getSearchInPendingStops("ORD-5004")));
        // A partial customer number matches all three stops.
        assertEquals(3, stops.getSearchInAllStops("CUST-10").size());
        assertEquals(UIState.DEPARTED, stops.getStopState("R100-1"));
        // A cancelled stop reports DEPARTED, the same state as a stop that was visited and left.
        assertEquals(UIState.DEPARTED, stops.getStopState("R100-2"));
        assertEquals(UIState.PRE_ARRIVE, stops.getStopState("R100-3"));
    }

    /** Route map: origin, stops and destination as markers, and the route's encoded path as a line. */
    @Test
    public void routeMapShowsStopsAndPath() throws Exception {
        logIn("alice");
        loadRoute();
        MapRouteActivity map = Robolectric.buildActivity(MapRouteActivity.class).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).getMap();
        // The path line is drawn later than the markers, so the test waits until a polyline exists
        // before counting anything.
        waitUntil(() -> !googleMap.getPolylines().isEmpty());

        // Five markers: the origin, the three stops and the destination, with marker 1 being the
        // first stop.
        assertEquals(5, googleMap.getMarkers().size());
        // Stop markers are titled with the customer code, a dash and the customer name.
        assertEquals("CUST-102 - Green Grocer", googleMap.getMarkers().get(1).getTitle());
        // Points decoded from the route's encoded path; the third and fifth are checked to within
        // 1e-5 degrees.
        List<LatLng> path = googleMap.getPolylines().get(0).getPoints();
        assertEquals(40.7128, path.get(2).latitude, 1e-5);
        assertEquals(-73.999, path.get(4).longitude, 1e-5);
        click(map, UIAction.NEXT_STOP);
        click(map, UIAction.NEXT_STOP);
        // After two NEXT_STOP actions the camera is centred on marker 1.
        assertEquals(googleMap.getMarkers().get(1).getPosition(), googleMap.getCameraTarget());
    }

    /** The way to a route: the driver logged in, on duty, and the truck chosen (bruno's van for him). */
    private void logIn(String login) throws Exception {
        routeServer.loggedInDriver(login);
        // Each login gets its own vehicle: TRUCK-01 for the first login, VAN-02 for any other.
        routeServer.onDutyWith(login.equals("alice") ? "TRUCK-01" : "VAN-02");
    }

    private void loadRoute() throws Exception {
        // Loading through the screen must end with result code 2009, the same code a successful
        // load gives in the tests above.
        assertEquals(2009, routeServer.loadRouteOnScreen(false));
    }

    private static String keys(ListView list) {
        List<Stop> stops = new ArrayList<>();
        // Reads the adapter's items instead of the row views, so every stop counts, whether or not
        // it has been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            stops.add((Stop) list.getAdapter().getItem(i));
        }
        return keys(stops);
    }

    private static String keys(List<Stop> stops) {
        // List.toString gives the "[R100-1, R100-2]" form used in the assertions; an empty list
        // gives "[]".
        return stops.stream().map(Stop::getKey).collect(Collectors.toList()).toString();
    }
}
