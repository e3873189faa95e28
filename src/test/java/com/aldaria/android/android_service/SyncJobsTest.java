/*
 * Exercises background work, namely chat, the offline request queue, position tracking, device
 * statistics, and route and ETA synchronisation, with the app's services reached through get and a
 * server held by RouteServerRule. The @Before method sets the battery to 80, logs the driver in,
 * picks equipment and registers and stores a mobile device, so each test starts logged in on a
 * registered device. Tests start services through startedService and send broadcasts on the
 * application, then wait on server entities, local DAO counts and notifications, and destroy the
 * daemon services they start.
 */
package com.aldaria.android.android_service;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.ChatActivity;
import com.aldaria.android.activity.ConversationsActivity;
import com.aldaria.android.activity.RequestDetailActivity;
import com.aldaria.android.activity.SystemStatusActivity;
import com.aldaria.android.activity.list.ListRequestsActivity;
import com.aldaria.android.activity.list.ListUsersActivity;
import com.aldaria.android.android_service.polling.ETAStopSynchronizationPollingService;
import com.aldaria.android.android_service.polling.RouteSynchronizationPollingService;
import com.aldaria.android.android_service.push.RouteSynchronizationPushService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.gcm.GCMService;
import com.aldaria.driver.core.dao.DeviceStatisticLogDao;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.service.ETAStopService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.LocalCoordinateService;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.aldaria.driver.core.service.NodeConfigurationService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.service.synchronization.ETAStopSynchronizationService;
import com.aldaria.driver.core.service.synchronization.RouteSynchronizationService;
import com.google.gson.JsonObject;
import com.solberen.webclient.exception.MonetException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Chat, request queue, position tracking, device statistics and route and ETA sync, with
 * alice logged in through the app's own services against the route-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    /**
     * The Robolectric application used for broadcasts, system services and notifications in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** alice logs in and registers the device as DriverActivity and RegisterDeviceActivity do. */
    @Before
    public void logIn() throws Exception {
        // 80 is the battery level the statistics test later expects on the server.
        batteryAt(80);
        routeServer.loggedInDriver("alice");
        routeServer.useEquipment("TRUCK-01");
        MobileDeviceService devices = get(MobileDeviceService.class);
        // register's result supplies the device stored locally; insert must return true.
        assertTrue(devices.insert(await(devices.register(new MobileDevice())).getMobileDevice()));
    }

    private String lastNotification(String field) {
        // Reads one extra of the most recently posted notification; String.valueOf turns a missing
        // extra into "null", while an empty list throws.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(field));
    }

    @Test
    public void chatReceivesAcknowledgesReadsSendsAndCallsSupport() throws Exception {
        chatServiceBindable();
        ConversationsActivity conversations = Robolectric.buildActivity(ConversationsActivity.class,
                new Intent(app, ConversationsActivity.class)).setup().get();
        // Opening conversations connects user 1 to the chat server.
        waitUntil(() -> routeServer.server.chatUsers().contains(1));

        // A message from user 100 to user 1 adds one conversation row, and the server records a
        // receivedDate, so receipt is acknowledged.
        String id = routeServer.server.sendChatMessage(100, 1, "Where are you?").get("id").getAsString();
        ListView list = (ListView) conversations.findViewById(R.id.conversationList);
        waitUntil(() -> list.getAdapter().getCount() == 1
                && routeServer.server.entity("UserMessage", id).has("receivedDate"));
        assertEquals("Where are you?", lastNotification(Notification.EXTRA_TEXT));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(conversations).getNextStartedActivity();
        // Tapping the row opens the chat with user 100; opening it marks the message read on the
        // server.
        assertEquals(100, open.getIntExtra(BundleHelper.ID.getValue(), 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitUntil(() -> routeServer.server.entity("UserMessage", id).has("readDate"));
        chat.findViewById(R.id.buttonSubmit).performClick();
        // An empty submit only shows a toast.
        assertEquals("message.empty", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.fieldMessage)).setText("On my way");
        chat.findViewById(R.id.buttonSubmit).performClick();
        // The wait needs both a second message on the server and no pending local messages.
        waitUntil(() -> routeServer.server.entities("UserMessage").size() == 2
                && !get(UserMessageService.class).hasPendingMessages());
        JsonObject reply = routeServer.server.entities("UserMessage").get(1);
        // Joins message and recipient so one check asserts both.
        assertEquals("On my way to 100", reply.get("message").getAsString() + " to " + reply.get("to").getAsInt());

        // The options menu is created explicitly so its items can be clicked.
        conversations.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(conversations));
        shadowOf(conversations).clickMenuItem(R.id.addContact);
        ListUsersActivity contacts = Robolectric.buildActivity(ListUsersActivity.class,
                shadowOf(conversations).getNextStartedActivity()).setup().get();
        ListView users = (ListView) contacts.findViewById(R.id.list);
        // The first contact listed is the dispatcher user.
        assertEquals("Dana Dispatcher", ((User) users.getAdapter().getItem(0)).getName());

        // "call support" is in the menu and asks the chat server for a dispatcher
        assertTrue(menu(conversations).stream().anyMatch(item -> item.getItemId() == R.id.callSupport));
        shadowOf(conversations).clickMenuItem(R.id.callSupport);
        assertEquals("dispatcher.requested", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsMadeOfflineAreQueuedInspectedAndSentWhenTheNetworkReturns() throws Exception {
        routeServer.loadRouteOnScreen(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the chat host loaded with the route stays when its download fails offline
        NodeConfigurationService nodes = get(NodeConfigurationService.class);
        try {
            // The download must throw MonetException offline, while the configuration loaded with
            // the route stays.
            nodes.downloadAndSaveNodeConfiguration();
            fail("downloaded offline");
        } catch (MonetException expected) {
            assertNotNull(nodes.getNodeConfiguration());
        }
        get(StopService.class).arriveStop("R100-1");
        // StopDetailActivity asks for a sync after each action: offline, QueueSender keeps the queue
        app.sendBroadcast(new Intent("com.aldaria.android.QUEUE_SYNC"));
        chatServiceBindable();
        SystemStatusActivity status = Robolectric.buildActivity(SystemStatusActivity.class).setup().get();
        // The queue sync and daemon services run offline until the first queued request records an
        // error.
        startedService(QueueSyncService.class);
        RequestDao requests = get(RequestDao.class);
        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        waitUntil(() -> requests.queryAllRequests().get(0).getLastError() != null);

        status.findViewById(R.id.systemStatusButton).performClick();
        ListRequestsActivity list = Robolectric.buildActivity(ListRequestsActivity.class,
                shadowOf(status).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.requestsList);
        shadowOf(rows).populateItems();
        // The queued request is the arrive action, shown by its key.
        assertEquals("status.arrive", ((TextView) rows.getChildAt(0).findViewById(R.id.text_action_type)).getText().toString());
        shadowOf(rows).performItemClick(0);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail screen shows the request path and the not-connected error.
        assertEquals("Route/1/Stop/R100-1/Arrive?consumer=DRIVER", text(detail, R.id.status_error_label));
        assertTrue(text(detail, R.id.status_error).contains("General.connect.notConnectAvailable"));

        // Restoring the network, broadcasting the connectivity change and a queue sync, then
        // starting the service again, drains the queue, and stop 1001 gets its actual arrival.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent("com.aldaria.android.QUEUE_SYNC"));
        idle();
        startedService(QueueSyncService.class);
        waitUntil(() -> requests.queryAllRequests().isEmpty());
        assertTrue(routeServer.server.entity("Stop", 1001).has("actualArrival"));

        daemon.destroy();
    }

    @Test
    public void positionsAreStoredOnceAndSentToTheServer() throws Exception {
        // An extra equipment VAN-03 is added and used for this test.
        routeServer.server.add("Equipment", json("{key: 'VAN-03', description: 'Van without a tracker', enabled: true}"));
        routeServer.useEquipment("VAN-03");
        routeServer.loadRouteOnScreen(true);
        get(RouteService.class).startRoute();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Toggling GPS off and then on enables the provider before the position service starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        startedService(UpdatePositionService.class);
        Location fix = driverIsAt(40.71, -74.0);
        // the distance and the time listener both get the fix; the second copy is out of sequence
        assertEquals(1, get(LocalCoordinateService.class).count());
        // The stored time is the fix's own time.
        assertEquals(fix.getTime(), get(LocalCoordinateService.class).getLastCoordinateTime().getTime());
        // the van moves on and the GPS reports the next fix two seconds later: it is in sequence
        Location next = fix(40.72, -74.0);
        // A fix two seconds after the first is accepted: the count goes from 1 to 2 and the last
        // time moves to it.
        next.setTime(fix.getTime() + 2000);
        shadowOf(locations).simulateLocation(next);
        idle();
        assertEquals(2, get(LocalCoordinateService.class).count());
        assertEquals(next.getTime(), get(LocalCoordinateService.class).getLastCoordinateTime().getTime());

        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        // The daemon sends the stored coordinates in order with the equipment key and empties the
        // local table.
        waitUntil(() -> get(LocalCoordinateService.class).count() == 0);
        JsonObject sent = routeServer.server.entities("Coordinate").get(0);
        assertEquals("VAN-03", sent.get("equipmentKey").getAsString());
        assertEquals(40.71, sent.getAsJsonObject("position").get("latitude").getAsDouble(), 0);
        assertEquals(40.72, routeServer.server.entities("Coordinate").get(1).getAsJsonObject("position").get("latitude").getAsDouble(), 0);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        // Disabling GPS stops the position service.
        assertEquals(UpdatePositionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        daemon.destroy();
    }

    @Test
    public void deviceStatisticsAreLoggedAndSent() throws Exception {
        // One connectivity broadcast counts as one reconnection, matching the message's ending
        // Reconnections:1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ServiceController<DeviceStatisticLogService> statistics = startedService(DeviceStatisticLogService.class);
        DeviceStatisticLogDao logs = get(DeviceStatisticLogDao.class);
        // The statistics service writes one log; the daemon sends it and the local count goes back
        // to 0.
        waitUntil(() -> logs.countOf() == 1);
        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        waitUntil(() -> logs.countOf() == 0);
        JsonObject sent = routeServer.server.entities("DeviceStatistic").get(0);
        String message = sent.get("message").getAsString();
        assertTrue(message, message.startsWith("Periodic Logger: ") && message.endsWith("Reconnections:1"));
        assertEquals(80, sent.get("batteryLevel").getAsInt());
        daemon.destroy();
        statistics.destroy();
    }

    @Test
    public void dispatcherChangesReachTheDriverByPollingAndPush() throws Exception {
        get(HoursOfServiceService.class).startDuty(1);
        // R100-1 follows the ETA of bruno's stop R200-1
        routeServer.server.update("Stop", 1001, json("{stopEtaListeners: [{id: 2001}]}"));
        routeServer.loadRouteOnScreen(true);
        startedService(RouteSynchronizationPollingService.class);
        startedService(ETAStopSynchronizationPollingService.class);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

        // the dispatcher cancels a stop; the polling's next run syncs it
        routeServer.server.update("Stop", 1002, json("{actualDeparture: '" + now + "', cancelCode: {id: 1}}"));
        get(RouteSynchronizationService.class).sync();
        // After the sync, stop R100-2 has cancel code 1 and a stop notification is posted.
        assertEquals(Integer.valueOf(1), get(StopService.class).getStop("R100-2").getCancelCode().getId());
        assertEquals("sync.stop.notification.title", lastNotification(Notification.EXTRA_TITLE));

        // the dispatcher starts the route; the push names only the stored notification's id
        routeServer.server.update("Route", 1, json("{actualStart: '" + now + "'}"));
        // content is JSON whose body is itself the JSON text {"id": 1}, so the backslashes carry
        // one escape level for Java, one for the outer JSON string and one for the inner.
        String id = routeServer.server.add("NotificationMessage", json(
                "{type: 'ROUTE', action: 'START_ROUTE', content: '{\"body\": \"{\\\\\"id\\\\\": 1}\"}'}")).get("id").getAsString();
        // The default extra is Base64 of a leading 1 and a JSON object naming the stored
        // notification's id; NO_WRAP keeps it on one line.
        String payload = Base64.encodeToString(("1{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMService.class)
                .putExtra("from", "1234").putExtra("default", payload);
        // GCMService handles the delivery and must start the route push service, which the test
        // then runs.
        Robolectric.buildService(GCMService.class, delivery).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(RouteSynchronizationPushService.class.getName())));
        startedService(RouteSynchronizationPushService.class);
        // The route's actual start is stored locally before the route-started notification is
        // posted.
        waitUntil(() -> get(RouteService.class).getLoadedRoute().getActualStart() != null);
        // the notification follows the stored start on the push service's thread
        waitUntil(() -> "sync.routeStarted".equals(lastNotification(Notification.EXTRA_TITLE)));
        // An acknowledgement request naming the notification id is queued.
        assertTrue(get(RequestDao.class).queryRequestsFromStop("NotificationMessage/Ack").get(0).getRequestBody().contains(id));

        // bruno arrives at R200-1; the ETA polling's next run compares and stores it
        routeServer.server.update("Stop", 2001, json("{actualArrival: '" + now + "'}"));
        get(ETAStopSynchronizationService.class).sync();
        // now is truncated to whole seconds, so the stored arrival compares exactly with its
        // parsed value.
        assertEquals(Instant.parse(now).toEpochMilli(), get(ETAStopService.class).queryForAll().get(0).getActualArrival().getTime());
        assertEquals("eta.stop.sync.notification.title", lastNotification(Notification.EXTRA_TITLE));

        // the dispatcher completes the route; the polling's next run clears it and stores none of its stops again
        routeServer.server.update("Route", 1, json("{actualDeparture: '" + now + "', actualArrival: '" + now + "', actualComplete: '" + now + "'}"));
        get(RouteSynchronizationService.class).sync();
        // Completing the route leaves no stops stored locally.
        assertEquals(0, get(StopService.class).queryForAll().size());
    }
}
