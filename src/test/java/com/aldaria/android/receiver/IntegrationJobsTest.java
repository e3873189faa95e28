/*
 * Robolectric test that plays a companion app. It sends broadcasts, collects the app's reply
 * intents through a registered receiver, and checks the reply extras along with state read back
 * through the content provider and the route server rule. The first test relies on call order:
 * each step uses the driver, route or stop state left by the step before it, from login through
 * arrival, departure, cancellation and completion. The second test checks that device broadcasts
 * become statistic log entries.
 */
package com.aldaria.android.receiver;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.aldaria.android.RouteServerRule;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.DeviceStatisticLog;
import com.aldaria.driver.core.service.DeviceStatisticLogService;
import com.aldaria.driver.core.service.RouteService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider, integration broadcasts, XRS in-cab app and logging broadcasts:
 * a companion app drives the app by broadcasts and reads the loaded route back through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationJobsTest {

    /**
     * Base URI for the provider; table paths such as Stop, or Stop/1001 for a single row, are
     * appended to it.
     */
    private static final String PROVIDER = "content://com.aldaria.android.provider.ContentProvider/";

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reply intents in the order they arrived; send reads back the first one added after its own
     * broadcast.
     */
    private final List<Intent> answers = new ArrayList<>();

    /** Sends a companion app's broadcast and waits for the app's answer; the device supplies a GPS fix. */
    private Intent send(Intent request) throws Exception {
        // Record the count first so that an older reply is never returned: with two replies
        // stored, the wait ends when a third arrives, and index 2 is returned.
        int before = answers.size();
        // setPackage limits delivery to the app's own receivers, so only the app under test
        // handles the request.
        app.sendBroadcast(request.setPackage(app.getPackageName()));
        gpsUntil(40.7, -74.0, () -> answers.size() > before);
        return answers.get(before);
    }

    private Cursor query(String path, String... columns) {
        // Sorting by plannedSequenceNum puts the first planned stop first, which the moveToFirst
        // checks depend on.
        return app.getContentResolver().query(Uri.parse(PROVIDER + path), columns, null, null, "plannedSequenceNum");
    }

    @Test
    public void companionAppLogsInLoadsRouteArrivesStopAndReadsIt() throws Exception {
        shadowOf(app).grantPermissions(GMIntegrationReceiver.RESPONSE_PERMISSION); // the companion app holds it
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.aldaria.gmintegration"));
        // The same arrive request is sent three times: before login it fails with no driver, after
        // the route loads it succeeds, and then it fails because the stop was already arrived.
        Intent arrive = new Intent("com.aldaria.broadcast.ArriveStop").putExtra("stopKey", "R100-1");
        Intent answer = send(arrive);
        assertTrue(answer.getBooleanExtra("hasError", false));
        assertEquals("driver.integration.error.no.driver.found", answer.getStringExtra("errorKey"));

        assertFalse(send(new Intent("com.aldaria.broadcast.Login").putExtra("Login", "alice")
                .putExtra("Password", "alice123")).hasExtra("hasError"));
        assertFalse(send(new Intent("com.aldaria.broadcast.LoadRoute").putExtra("equipmentKey", "TRUCK-01")
                .putExtra("routeID", 1)).hasExtra("hasError"));
        // The loaded route has three stops, and the first one, R100-1, has no arrival yet.
        try (Cursor stops = query("Stop", "AKEY", "actualArrival")) {
            assertEquals(3, stops.getCount());
            assertTrue(stops.moveToFirst() && "R100-1".equals(stops.getString(0)) && stops.isNull(1));
        }

        assertEquals("driver.integration.action.arrive.stop", send(arrive).getStringExtra("actionKey"));
        // A path with an id returns one stop; after the arrival its actualArrival is filled.
        try (Cursor stop = query("Stop/1001", "actualArrival")) {
            assertTrue(stop.moveToFirst() && !stop.isNull(0));
        }
        // Arriving also queues a request of type ARRIVESTOP for that stop.
        assertEquals(AldariaServices.ARRIVESTOP, get(RequestDao.class).queryRequestsFromStop("R100-1").get(0).getActionType());
        assertEquals("driver.integration.error.stop.already.arrived", send(arrive).getStringExtra("errorKey"));
        // A projection naming a column the provider does not expose must be rejected with an
        // IllegalArgumentException.
        try {
            query("Route", "AKEY", "password");
            throw new AssertionError("unknown column accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Unknown columns in projection", expected.getMessage());
        }

        // the route is run to its destination, then the companion app completes it
        assertFalse(send(new Intent("com.aldaria.broadcast.StartAndDepartRoute")).hasExtra("hasError"));
        assertFalse(send(new Intent("com.aldaria.broadcast.DepartStop").putExtra("stopKey", "R100-1")).hasExtra("hasError"));
        assertFalse(send(new Intent("com.aldaria.broadcast.CancelAllStop").putExtra("CancelCodeId", 1)).hasExtra("hasError"));
        get(RouteService.class).arriveDestination();
        Intent completed = send(new Intent("com.aldaria.broadcast.ArriveDestinationAndCompleteRoute"));
        // The errorKey is passed as the assertion message, so a failure shows why completion was
        // refused.
        assertFalse(completed.getStringExtra("errorKey"), completed.hasExtra("hasError"));
        // Completion has to reach the route server, which records actualComplete on route 1.
        assertTrue(routeServer.server.entity("Route", 1).has("actualComplete"));
    }

    @Test
    public void deviceEventsAreLoggedAsStatistics() throws Exception {
        // Sets the battery level before the connectivity and airplane mode broadcasts are sent.
        batteryAt(80);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle();
        List<DeviceStatisticLog> logs = get(DeviceStatisticLogService.class).queryForAll();
        // Only one entry is expected: the connectivity change gets no entry of its own and shows
        // up as Reconnections:1 inside the airplane mode message.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getMessage(), logs.get(0).getMessage().startsWith("AirPlane Mode Changed")
                && logs.get(0).getMessage().contains("Reconnections:1"));
    }
}
