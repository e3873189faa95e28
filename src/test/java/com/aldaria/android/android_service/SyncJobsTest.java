package com.aldaria.android.android_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.ChatActivity;
import com.aldaria.android.activity.ConversationsActivity;
import com.aldaria.android.activity.LoadingActivity;
import com.aldaria.android.activity.RequestDetailActivity;
import com.aldaria.android.activity.SystemStatusActivity;
import com.aldaria.android.activity.list.ListRequestsActivity;
import com.aldaria.android.activity.list.ListUsersActivity;
import com.aldaria.android.android_service.polling.ETAStopSynchronizationPollingService;
import com.aldaria.android.android_service.polling.RouteSynchronizationPollingService;
import com.aldaria.android.android_service.push.RouteSynchronizationPushService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.gcm.GCMService;
import com.aldaria.android.task.DownloadGeneralConfigurations;
import com.aldaria.driver.core.dao.DeviceStatisticLogDao;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.LocalCoordinateService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.MobileDeviceService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.service.synchronization.RouteSynchronizationService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Jobs 24 to 28: chat, request queue, position tracking, device statistics and route sync, with
 * alice logged in through the app's own services against the route-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** alice logs in and registers the device as DriverActivity and RegisterDeviceActivity do. */
    @Before
    public void logIn() throws Exception {
        // the battery state, a sticky broadcast every device holds
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        I18NLocaleService locales = routeServer.get(I18NLocaleService.class);
        locales.insert(locales.retrieveFromNetwork().get(0));
        Driver driver = new Driver();
        driver.setLogin("alice");
        driver.setPassword("alice123");
        Session.getSession().addDriver(driver);
        routeServer.get(LoginService.class).login();
        DriverService drivers = routeServer.get(DriverService.class);
        driver = drivers.retrieveDriverFromNetwork(driver).get(0);
        driver.setPassword("alice123");
        driver.setLogged(true);
        drivers.createUniqueDriver(driver);
        chooseEquipment("TRUCK-01");
        MobileDeviceService devices = routeServer.get(MobileDeviceService.class);
        boolean[] done = new boolean[2];
        devices.register(new MobileDevice()).subscribe(r -> done[0] = devices.insert(r.getMobileDevice()));
        routeServer.get(DownloadGeneralConfigurations.class).downloadConfigurations().subscribe(o -> done[1] = true);
        RouteServerRule.waitUntil(() -> done[0] && done[1]);
    }

    private void chooseEquipment(String key) throws Exception {
        EquipmentService equipments = routeServer.get(EquipmentService.class);
        equipments.createOrUpdateEquipment(equipments.filterEquipmentByKey(key).get(0));
    }

    /** LoadingActivity downloads the driver's route as EquipmentActivity opens it; the driver accepts its assignment. */
    private void loadRoute() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)).setup().get();
        RouteServerRule.waitUntil(() -> loading.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (!loading.isFinishing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            RouteServerRule.waitUntil(loading::isFinishing);
        }
    }

    /** Runs a service as Android would, with the last intent the app started it with. */
    private <T extends Service> ServiceController<T> startedService(Class<T> type) {
        Intent started = shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(type.getName())).reduce((a, b) -> b).get();
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** Binding creates the ChatService, as Android does for BIND_AUTO_CREATE. */
    private void chatServiceBindable() {
        Intent chat = new Intent(app, ChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat, new ComponentName(app, ChatService.class),
                Robolectric.buildService(ChatService.class, chat).create().get().onBind(chat));
    }

    private String lastNotification(String field) {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(field));
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chatReceivesAcknowledgesReadsAndSends() throws Exception {
        chatServiceBindable();
        ConversationsActivity conversations = Robolectric.buildActivity(ConversationsActivity.class,
                new Intent(app, ConversationsActivity.class)).setup().get();
        RouteServerRule.waitUntil(() -> routeServer.server.chatUsers().contains(1));

        String id = routeServer.server.sendChatMessage(100, 1, "Where are you?").get("id").getAsString();
        ListView list = (ListView) conversations.findViewById(R.id.conversationList);
        RouteServerRule.waitUntil(() -> list.getAdapter().getCount() == 1
                && routeServer.server.entity("UserMessage", id).has("receivedDate"));
        assertEquals("Where are you?", lastNotification(Notification.EXTRA_TEXT));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(conversations).getNextStartedActivity();
        assertEquals(100, open.getIntExtra(BundleHelper.ID.getValue(), 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RouteServerRule.waitUntil(() -> routeServer.server.entity("UserMessage", id).has("readDate"));
        chat.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("message.empty", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.fieldMessage)).setText("On my way");
        chat.findViewById(R.id.buttonSubmit).performClick();
        RouteServerRule.waitUntil(() -> routeServer.server.entities("UserMessage").size() == 2
                && !routeServer.get(UserMessageService.class).hasPendingMessages());
        JsonObject reply = routeServer.server.entities("UserMessage").get(1);
        assertEquals("On my way to 100", reply.get("message").getAsString() + " to " + reply.get("to").getAsInt());

        conversations.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(conversations));
        shadowOf(conversations).clickMenuItem(R.id.addContact);
        ListUsersActivity contacts = Robolectric.buildActivity(ListUsersActivity.class,
                shadowOf(conversations).getNextStartedActivity()).setup().get();
        ListView users = (ListView) contacts.findViewById(R.id.list);
        assertEquals("Dana Dispatcher", ((User) users.getAdapter().getItem(0)).getName());
    }

    @Test
    public void requestsMadeOfflineAreQueuedInspectedAndSentWhenTheNetworkReturns() throws Exception {
        loadRoute();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        routeServer.get(StopService.class).arriveStop("R100-1");
        // StopDetailActivity asks for a sync after each action: offline, QueueSender keeps the queue
        app.sendBroadcast(new Intent("com.aldaria.android.QUEUE_SYNC"));
        chatServiceBindable();
        SystemStatusActivity status = Robolectric.buildActivity(SystemStatusActivity.class).setup().get();
        startedService(QueueSyncService.class);
        RequestDao requests = routeServer.get(RequestDao.class);
        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        RouteServerRule.waitUntil(() -> requests.queryAllRequests().get(0).getLastError() != null);

        status.findViewById(R.id.systemStatusButton).performClick();
        ListRequestsActivity list = Robolectric.buildActivity(ListRequestsActivity.class,
                shadowOf(status).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.requestsList);
        shadowOf(rows).populateItems();
        assertEquals("status.arrive", ((TextView) rows.getChildAt(0).findViewById(R.id.text_action_type)).getText().toString());
        shadowOf(rows).performItemClick(0);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Route/1/Stop/R100-1/Arrive?consumer=DRIVER", text(detail, R.id.status_error_label));
        assertTrue(text(detail, R.id.status_error).contains("General.connect.notConnectAvailable"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent("com.aldaria.android.QUEUE_SYNC"));
        shadowOf(Looper.getMainLooper()).idle();
        startedService(QueueSyncService.class);
        RouteServerRule.waitUntil(() -> requests.queryAllRequests().isEmpty());
        assertTrue(routeServer.server.entity("Stop", 1001).has("actualArrival"));

        daemon.destroy();
    }

    @Test
    public void positionsAreStoredOnceAndSentToTheServer() throws Exception {
        routeServer.server.add("Equipment", json("{key: 'VAN-03', description: 'Van without a tracker', enabled: true}"));
        chooseEquipment("VAN-03");
        loadRoute();
        routeServer.get(RouteService.class).startRoute();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        startedService(UpdatePositionService.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.71);
        fix.setLongitude(-74.0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // the distance and the time listener both get the fix; the second copy is out of sequence
        assertEquals(1, routeServer.get(LocalCoordinateService.class).count());
        assertEquals(fix.getTime(), routeServer.get(LocalCoordinateService.class).getLastCoordinateTime().getTime());

        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        RouteServerRule.waitUntil(() -> routeServer.get(LocalCoordinateService.class).count() == 0);
        JsonObject sent = routeServer.server.entities("Coordinate").get(0);
        assertEquals("VAN-03", sent.get("equipmentKey").getAsString());
        assertEquals(40.71, sent.getAsJsonObject("position").get("latitude").getAsDouble(), 0);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdatePositionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        daemon.destroy();
    }

    @Test
    public void deviceStatisticsAreLoggedAndSent() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<DeviceStatisticLogService> statistics = startedService(DeviceStatisticLogService.class);
        DeviceStatisticLogDao logs = routeServer.get(DeviceStatisticLogDao.class);
        RouteServerRule.waitUntil(() -> logs.countOf() == 1);
        ServiceController<DaemonService> daemon = startedService(DaemonService.class);
        RouteServerRule.waitUntil(() -> logs.countOf() == 0);
        JsonObject sent = routeServer.server.entities("DeviceStatistic").get(0);
        String message = sent.get("message").getAsString();
        assertTrue(message, message.startsWith("Periodic Logger: ") && message.endsWith("Reconnections:1"));
        assertEquals(80, sent.get("batteryLevel").getAsInt());
        daemon.destroy();
        statistics.destroy();
    }

    @Test
    public void dispatcherChangesReachTheDriverByPollingAndPush() throws Exception {
        routeServer.get(HoursOfServiceService.class).startDuty(1);
        loadRoute();
        startedService(RouteSynchronizationPollingService.class);
        startedService(ETAStopSynchronizationPollingService.class);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

        // the dispatcher cancels a stop; the polling's next run syncs it
        routeServer.server.update("Stop", 1002, json("{actualDeparture: '" + now + "', cancelCode: {id: 1}}"));
        routeServer.get(RouteSynchronizationService.class).sync();
        assertEquals(Integer.valueOf(1), routeServer.get(StopService.class).getStop("R100-2").getCancelCode().getId());
        assertEquals("sync.stop.notification.title", lastNotification(Notification.EXTRA_TITLE));

        // the dispatcher starts the route; the push names only the stored notification's id
        routeServer.server.update("Route", 1, json("{actualStart: '" + now + "'}"));
        String id = routeServer.server.add("NotificationMessage", json(
                "{type: 'ROUTE', action: 'START_ROUTE', content: '{\"body\": \"{\\\\\"id\\\\\": 1}\"}'}")).get("id").getAsString();
        String payload = Base64.encodeToString(("1{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMService.class)
                .putExtra("from", "1234").putExtra("default", payload);
        Robolectric.buildService(GCMService.class, delivery).create().startCommand(0, 1);
        RouteServerRule.waitUntil(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(RouteSynchronizationPushService.class.getName())));
        startedService(RouteSynchronizationPushService.class);
        RouteServerRule.waitUntil(() -> routeServer.get(RouteService.class).getLoadedRoute().getActualStart() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sync.routeStarted", lastNotification(Notification.EXTRA_TITLE));
        assertTrue(routeServer.get(RequestDao.class).queryRequestsFromStop("NotificationMessage/Ack").get(0).getRequestBody().contains(id));
    }
}
