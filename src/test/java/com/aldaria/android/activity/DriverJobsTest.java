/*
 * Drives the driver-facing screens end to end under Robolectric against the server that
 * RouteServerRule runs, checking both what the screens show and the entities the server ends up
 * holding. The private helpers build on each other: chooseLanguage picks a locale and a back
 * camera, logIn types credentials and runs device registration, and loadRoute adds equipment and
 * the loading screen on top of logIn. Scanner results go back through scan, which pauses the
 * screen, delivers the result and resumes it, so the screen handles it as a returning activity.
 * The assigned helpers read a route's assignment arrays from the server, so each test can assert
 * which ids the route now holds.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.list.ListEquipmentActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.task.I18NResourceTask;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Organization;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Login and logout, equipment, helpers, route configuration (scanner results handed back by the host). */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own rule; tests
     * reach server entities through its server field and the app's services through get.
     */
    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    /** The language chosen on the server screen (job 2), required before login; and a back camera for the scanner. */
    private void chooseLanguage() throws Exception {
        // Locale 0 of the rule's list is chosen, and the back camera is set here so every caller
        // of chooseLanguage can start the scanner later.
        routeServer.chooseLocale(0);
        backCamera();
    }

    /** Starts the login screen with the intent ControllerActivity sends. */
    private static ActivityController<DriverActivity> loginScreen() {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen's
        // views can be filled right away.
        return Robolectric.buildActivity(DriverActivity.class, fromController(DriverActivity.class)).setup();
    }

    /** Hands a scanned text back from the scanner the screen started. */
    private static void scan(ActivityController<? extends Activity> screen, String text) {
        // The scanner must be the next activity the screen started; getNextStartedActivity takes
        // it off the shadow's queue, so a second call for the same start gets null and fails on
        // getComponent.
        Intent scanner = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.dm.zbar.android.scanner.ZBarScannerActivity", scanner.getComponent().getClassName());
        // Pausing before receiveResult and resuming after follows the lifecycle around a returning
        // activity: the result arrives while paused, and onResume then sees its effects.
        screen.pause();
        shadowOf(screen.get()).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        screen.resume();
    }

    /**
     * Yields the newest alert's message, or null when there is none or the newest is a
     * ProgressDialog, which extends AlertDialog; waits built on this skip progress spinners and
     * stop only at a real message.
     */
    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Runs device registration (past its location timeout) and hands its result back to the login screen. */
    private static void registerDevice(DriverActivity login) throws Exception {
        // Login must have started RegisterDeviceActivity next; the same intent builds the device
        // screen and is later handed back as the request.
        Intent register = nextStarted(login);
        assertEquals(RegisterDeviceActivity.class.getName(), register.getComponent().getClassName());
        RegisterDeviceActivity device = Robolectric.buildActivity(RegisterDeviceActivity.class, register).setup().get();
        // Each check advances the main looper by one simulated second, so a timeout measured on
        // the looper's clock passes without real sleeping; the loop ends once the device screen
        // calls finish.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return device.isFinishing();
        });
        handBack(login, register, device);
    }

    private void logIn() throws Exception {
        chooseLanguage();
        DriverActivity login = loginScreen().get();
        ((EditText) login.findViewById(R.id.input_login)).setText("alice");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("alice123");
        // SAVE on the DRIVER_AUTHENTICATE key submits the typed credentials, with no UIState
        // given.
        choose(login, UIKey.DRIVER_AUTHENTICATE, null, UIAction.SAVE);
        registerDevice(login);
    }

    /** Logs alice in and loads her route R100 with its truck. */
    private void loadRoute() throws Exception {
        logIn();
        EquipmentActivity equipment = Robolectric.buildActivity(EquipmentActivity.class).setup().get();
        ((EditText) equipment.findViewById(R.id.edit_text_equipment)).setText("TRUCK-01");
        choose(equipment, UIKey.EQUIPMENT, UIState.ON_DUTY, UIAction.SAVE);
        // The loading screen is built from the intent the equipment save started and run until it
        // finishes; later steps rely on it having finished with result code 2009.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, nextStarted(equipment)).setup().get();
        waitUntil(loading::isFinishing);
        assertEquals(2009, shadowOf(loading).getResultCode());
    }

    /** The ids the stand-in's route R100, or another, holds in one of its assignment lists. */
    private String assigned(String assignments, String member) {
        // Route id 1 is the one that route configuration stores when R100 is chosen for today.
        return assigned(1, assignments, member);
    }

    /**
     * Looks up the Route entity by id and joins the id of the named member of each entry in the
     * named array with single spaces; entries with equipment ids 2 and 5 give "2 5", an empty
     * array gives "". Ids are written with JsonElement.toString, so a string id would keep its
     * quotes.
     */
    private String assigned(Object route, String assignments, String member) {
        StringBuilder ids = new StringBuilder();
        for (JsonElement assignment : routeServer.server.entity("Route", route).getAsJsonArray(assignments)) {
            ids.append(' ').append(assignment.getAsJsonObject().getAsJsonObject(member).get("id"));
        }
        return ids.toString().trim();
    }

    @Test
    public void driverLogsInByQrCodeThenWrongPasswordIsDenied() throws Exception {
        chooseLanguage();
        ActivityController<DriverActivity> screen = loginScreen();
        choose(screen.get(), UIKey.DRIVER_AUTHENTICATE, null, UIAction.QR_CODE_READ);
        // The scanned JSON holds the login, the password and an auto flag; with it the screen logs
        // in without a further SAVE, so the next step is device registration.
        scan(screen, "{\"login\":\"alice\",\"password\":\"alice123\",\"auto\":true}");
        registerDevice(screen.get());
        DriverService drivers = routeServer.get(DriverService.class);
        // D001 is the key of the driver the server holds for that login.
        assertEquals("D001", drivers.getCurrentDriver().getKey());
        assertTrue(drivers.getCurrentDriver().isLogged());
        // A successful login finishes the login screen.
        assertTrue(screen.get().isFinishing());

        // Logging out through the service clears the logged flag on the same current driver object
        // the next assertion reads.
        routeServer.get(LoginService.class).mobileLogout();
        assertFalse(drivers.getCurrentDriver().isLogged());

        // A new login screen shows the last login again, so only the password is typed.
        DriverActivity again = loginScreen().get();
        assertEquals("alice", ((EditText) again.findViewById(R.id.input_login)).getText().toString());
        ((EditText) again.findViewById(R.id.inputPassword)).setText("wrong");
        choose(again, UIKey.DRIVER_AUTHENTICATE, null, UIAction.SAVE);
        // The denial arrives asynchronously, so the alert is waited for before its text is
        // compared.
        waitUntil(() -> latestAlert() != null);
        assertEquals("Access Denied. Check your credentials", latestAlert());
        assertFalse(drivers.getCurrentDriver().isLogged());
    }

    @Test
    public void equipmentIsChosenOrScannedAndAssignedToRoute() throws Exception {
        logIn();
        // get() blocks until the task's result, so the language resources are in place before the
        // equipment screen is built.
        routeServer.get(I18NResourceTask.class).execute(Session.getSession().getI18nLocale()).get(); // as LoadingActivity does
        ActivityController<EquipmentActivity> screen = Robolectric.buildActivity(EquipmentActivity.class).setup();
        EquipmentActivity equipment = screen.get();
        EditText key = (EditText) equipment.findViewById(R.id.edit_text_equipment);
        // A key with no equipment on the server gives the not-found alert, shown as its key.
        key.setText("NOPE");
        choose(equipment, UIKey.EQUIPMENT, UIState.ON_DUTY, UIAction.SAVE);
        waitUntil(() -> "equipment.not.found".equals(latestAlert()));

        // two trucks under one key: picked from the list
        JsonObject twin = routeServer.server.entity("Equipment", 1);
        // Without its id the copy is stored by add as a new entity that shares the key of
        // equipment 1 and differs by description.
        twin.remove("id");
        twin.addProperty("description", "Box truck 01 (spare)");
        routeServer.server.add("Equipment", twin);
        key.setText("TRUCK-01");
        choose(equipment, UIKey.EQUIPMENT, UIState.ON_DUTY, UIAction.SAVE);
        // Two matches under one key make the screen start the pick list rather than loading.
        Intent pick = nextStarted(equipment);
        ListEquipmentActivity list = Robolectric.buildActivity(ListEquipmentActivity.class, pick).setup().get();
        ListView trucks = (ListView) list.findViewById(R.id.list);
        for (int row = 0; row < 2; row++) { // each row's templates filled with its own vehicle's values
            assertEquals("Vehicle: Box truck 01" + (row == 0 ? "" : " (spare)") + "\nCompany: Aldaria Demo Logistics",
                    ((TextView) trucks.getAdapter().getView(row, null, trucks).findViewById(R.id.holder_option)).getText().toString());
        }
        // Row 1 is the spare; choosing it and pressing OK returns it to the equipment screen,
        // which then starts loading with it as the current equipment.
        shadowOf(trucks).performItemClick(1);
        list.findViewById(R.id.buttonOk).performClick();
        handBack(equipment, pick, list);
        assertEquals(LoadingActivity.class.getName(), nextStarted(equipment).getComponent().getClassName());
        assertEquals("Box truck 01 (spare)", routeServer.get(EquipmentService.class).getCurrentEquipment().getDescription());

        // the van, scanned, replaces the route's truck
        choose(equipment, UIKey.EQUIPMENT, UIState.ON_DUTY, UIAction.QR_CODE_READ);
        scan(screen, "VAN-02");
        // The scanned text fills the key field; SAVE then looks it up as a typed key would be.
        choose(equipment, UIKey.EQUIPMENT, UIState.ON_DUTY, UIAction.SAVE);
        Intent load = nextStarted(equipment);
        assertEquals("VAN-02", routeServer.get(EquipmentService.class).getCurrentEquipment().getKey());
        // The latest alert is remembered so the wait below ends only at a dialog the loading
        // screen shows, not at the earlier not-found one.
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(LoadingActivity.class, load).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != notFound && latestAlert() != null);
        // Agreeing to the prompt makes the app post a RouteEquipment; the wait searches the
        // server's exchange log for that request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> routeServer.server.exchanges().toString().contains("POST RouteEquipment "));
        // Afterwards route 1's equipment list holds the single id 2; the earlier truck is no
        // longer on it.
        assertEquals("2", assigned("equipmentAssignments", "equipment"));
    }

    /** A route held by another driver, another van or both: once alice agrees, it is hers and her truck's alone. */
    @Test
    public void routeHeldElsewhereIsAssignedToTheDriverAndHerTruck() throws Exception {
        // Sets routeListCriteria to ROUTE in the configuration before the driver is logged in.
        routeServer.server.update("Configuration", null, json("{routeListCriteria: 'ROUTE'}"));
        routeServer.loggedInDriver("alice");
        routeServer.onDutyWith("TRUCK-01");
        // Three rounds: a copy held only through driver assignments, a copy held only through
        // equipment assignments, and, for null, route 2 itself holding both; held also labels each
        // assertion message.
        for (String held : new String[]{"driverAssignments", "equipmentAssignments", null}) {
            JsonObject route = routeServer.server.entity("Route", 2); // bruno's, with his van
            if (held != null) { // a copy held by bruno alone, or by his van alone
                // Stripping the id, stops, udfs, the other assignment array and the first kept
                // entry's id turns route 2 into a new route that add stores with fresh ids.
                route.remove("id");
                route.remove("stops");
                route.remove("udfs");
                route.remove(held.equals("driverAssignments") ? "equipmentAssignments" : "driverAssignments");
                route.getAsJsonArray(held).get(0).getAsJsonObject().remove("id");
                // route now refers to the entity the server stored, which carries its new id.
                route = routeServer.server.add("Route", route);
            }
            // Clears the previous round's route data so each round loads from scratch.
            routeServer.get(LoginService.class).cleanRouteData();
            routeServer.useEquipment("TRUCK-01");
            // The route id in shared preferences is the route the loading screen loads.
            SharedPreferenceHelper.setInt(SharedPreferenceKey.ROUTE_ID.getValue(), route.get("id").getAsInt()); // as route configuration picks it
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // The prompt must be a dialog newer than before, so the previous round's alert cannot
            // end the wait.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && latestAlert() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(loading::isFinishing);
            // After agreeing, the route ends with driver 1 and equipment 1 alone, whatever held it
            // before.
            assertEquals(held, 2009, shadowOf(loading).getResultCode());
            assertEquals(held, "1", assigned(route.get("id"), "driverAssignments", "driver"));
            assertEquals(held, "1", assigned(route.get("id"), "equipmentAssignments", "equipment"));
        }
    }

    @Test
    public void helperIsScannedAddedOnDutyAndRemoved() throws Exception {
        // The pattern matches the server's event times: UTC with milliseconds and a literal Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 7200000 ms is 2 × 3600 × 1000, so the driver's open duty started two hours before now.
        String started = iso.format(new Date(System.currentTimeMillis() - 7200000));
        routeServer.server.add("HoursOfService", json("{'driver':{'id':1},'hoursOfServiceType':{'id':1},"
                + "'inProgress':true,'events':[{'eventType':'ON_DUTY','eventTime':'" + started + "'}]}"));
        loadRoute();
        ActivityController<HelpersActivity> screen = Robolectric.buildActivity(HelpersActivity.class).setup();
        HelpersActivity helpers = screen.get();
        idle();
        choose(helpers, UIKey.HELPERS, null, UIAction.QR_CODE_READ);
        scan(screen, "carla");
        // One simulated second lets the helper search started by the scan run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // found by the search, carla starts her duty when the driver started his
        waitUntil(() -> "add.helper.dialog.hos.message".equals(latestAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HelperService helperService = routeServer.get(HelperService.class);
        // The helper shows in the service's list once the add completes, and id 3 then sits on
        // route 1.
        waitUntil(() -> !helperService.getHelpers().isEmpty());
        assertEquals("3", assigned("helperAssignments", "helper"));
        // Index 1 is the duty created for the helper after the driver's at index 0; its first
        // event carries the driver's start time rather than the current time.
        JsonObject duty = routeServer.server.entities("HoursOfService").get(1);
        assertEquals(started, duty.getAsJsonArray("events").get(0).getAsJsonObject().get("eventTime").getAsString());

        // Deleting asks whether to finish the helper's duty; agreeing empties the route's helper
        // assignments and closes that duty.
        helpers.findViewById(R.id.delete_view).performClick();
        waitUntil(() -> "ask.finish.hos.helper".equals(latestAlert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> helperService.getHelpers().isEmpty());
        assertEquals("", assigned("helperAssignments", "helper"));
        assertFalse(routeServer.server.entities("HoursOfService").get(1).get("inProgress").getAsBoolean());
    }

    /** A helper still waiting (her status lists its latest event first): she is added once her wait is ended. */
    @Test
    public void waitingHelperIsAddedOnceHerWaitEnds() throws Exception {
        // Driver 3's open duty lists ON_DUTY then WAIT_START, so her latest state is a wait.
        routeServer.server.add("HoursOfService", json("{'driver':{'id':3},'hoursOfServiceType':{'id':1},'inProgress':true,'events':["
                + "{'eventType':'ON_DUTY','eventTime':'2024-01-01T08:00:00.000Z'},{'eventType':'WAIT_START','eventTime':'2024-01-01T09:00:00.000Z'}]}"));
        routeServer.loggedInDriver("alice");
        routeServer.onDutyWith("TRUCK-01");
        routeServer.loadRouteOnScreen(true);
        backCamera();
        ActivityController<HelpersActivity> screen = Robolectric.buildActivity(HelpersActivity.class).setup();
        idle();
        choose(screen.get(), UIKey.HELPERS, null, UIAction.QR_CODE_READ);
        scan(screen, "carla");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app asks before ending the pending wait, and confirming lets the add go ahead.
        waitUntil(() -> "remove.helper.finish.pendent.hos.event.question".equals(latestAlert()));
        confirm();
        waitUntil(() -> !routeServer.get(HelperService.class).getHelpers().isEmpty());
        JsonElement events = routeServer.server.entities("HoursOfService").get(0).get("events");
        // Ending the wait appends WAIT_END as the third event, after the two seeded ones.
        assertEquals("WAIT_END", events.getAsJsonArray().get(2).getAsJsonObject().get("eventType").getAsString());
    }

    @Test
    public void routeIsConfiguredByKeyDateAndOrganization() throws Exception {
        logIn();
        ConfigureRouteActivity configure = Robolectric.buildActivity(ConfigureRouteActivity.class).setup().get();
        // The organization spinner starts on the organization keyed ALD.
        assertEquals("ALD", ((Organization) ((Spinner) configure.findViewById(R.id.spinnerOrganizations)).getSelectedItem()).getKey());
        choose(configure, UIKey.CONFIGURE_ROUTE, null, UIAction.SAVE);
        // SAVE with an empty route key is refused at once, so no wait is needed.
        assertEquals("route.activity.fieldIsEmpty", latestAlert());

        ((EditText) configure.findViewById(R.id.inputRouteKey)).setText("R100");
        // The same Calendar moves by +1 then -1 day, so the first pass picks tomorrow and the
        // second today again.
        Calendar day = Calendar.getInstance();
        for (int offset : new int[]{1, -1}) {
            day.add(Calendar.DAY_OF_MONTH, offset);
            configure.findViewById(R.id.calendarButton).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the date picker's callback reach the screen before SAVE.
            idle();
            choose(configure, UIKey.CONFIGURE_ROUTE, null, UIAction.SAVE);
            if (offset == 1) {
                // R100 is today's route: tomorrow there is none
                waitUntil(() -> "Route.Load.RouteNotFound".equals(latestAlert()));
            }
        }
        // Today's pass finds R100, starts the equipment screen and stores route id 1.
        assertEquals(EquipmentActivity.class.getName(), nextStarted(configure).getComponent().getClassName());
        assertEquals(1, SharedPreferenceHelper.getInt(SharedPreferenceKey.ROUTE_ID.getValue()));
    }
}
