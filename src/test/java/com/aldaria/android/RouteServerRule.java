/*
 * JUnit rule and static helpers for driving the app under Robolectric. before() starts a
 * RouteServer from the seed file and saves its base URL through ServerAddressHelper, so services
 * fetched with get() reach it; after() stops it. Work done off the main thread reaches the app
 * only when Robolectric's main looper is idled. So waitUntil pumps that looper, and every helper
 * that waits on results or reacts to a click goes through it or through idle(). loggedInDriver
 * chooses a locale itself, and the route and equipment helpers use the session it leaves.
 */
package com.aldaria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.aldaria.android.activity.LoadingActivity;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.menu.MenuBuilder;
import com.aldaria.android.service.MenuService;
import com.aldaria.android.task.DownloadGeneralConfigurations;
import com.aldaria.android.task.DownloadRouteAsync;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.SurveyService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xata.ignition.communicator.IIPCCommunicator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import routeserver.RouteServer;
import rx.Observable;

/**
 * Starts the route-server stand-in (stubs/routeserver) on 127.0.0.1 from its example seed, and
 * points the app at it through the app's own server-address setting, as ServerActivity saves it.
 * Also the steps the tests share: the app's state before a job (through the app's own services,
 * as its screens call them), and what the device or the user does on a screen.
 */
public class RouteServerRule extends ExternalResource {

    /**
     * Public so a test can call the running server directly; each rule instance owns one server.
     */
    public final RouteServer server = new RouteServer();

    @Override
    protected void before() throws Throwable {
        // Started before the address is saved, since the saved address is the one baseUrl()
        // reports for the running server.
        server.start("stubs/routeserver/seed.json", 0);
        get(ServerAddressHelper.class).saveServerAddress(server.baseUrl());
    }

    @Override
    protected void after() {
        // ExternalResource calls this from a finally block, so the server stops even after a
        // failed test.
        server.stop();
    }

    /** An object as the app's injector builds it. */
    public static <T> T get(Class<T> type) {
        // Asks the application's own injector, so singleton bindings return the very objects the
        // app uses, while unscoped types are built fresh on each call.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 10 000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked right after each idle, so a condition that already holds returns after one
            // idle without sleeping.
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed condition, so a condition met in the
            // last pass still passes.
            assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
            // Pauses 20 ms so background threads can post before the next idle.
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last item (null for none) of an observable that delivers on the main looper; its error fails. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<T> observable) throws Exception {
        List<Object> items = new ArrayList<>();
        // A one-element array, because the lambdas may only capture effectively final locals; it
        // ends up holding either the error or the text "done".
        Object[] end = new Object[1];
        observable.subscribe(items::add, e -> end[0] = e, () -> end[0] = "done");
        // Returns only after onError or onCompleted; an observable that never ends fails after 10
        // s.
        waitUntil(() -> end[0] != null);
        if (end[0] instanceof Throwable) {
            throw new AssertionError((Throwable) end[0]);
        }
        // Example: emitting A, then B, then completing returns B; completing with no items returns
        // null.
        return items.isEmpty() ? null : (T) items.get(items.size() - 1);
    }

    /** The language picked on the server screen's list (the stand-in's locale at this index), unless one is chosen. */
    public void chooseLocale(int index) throws Exception {
        I18NLocaleService locales = get(I18NLocaleService.class);
        // Skipped once a locale is stored, so the first call fixes the language for the rest of
        // the test.
        if (!locales.hasI18nLocale()) {
            // The index counts into the list the network returns, so it must be below that list's
            // size.
            locales.insert(locales.retrieveFromNetwork().get(index));
        }
    }

    /**
     * The driver (password: login + "123") logged in as RetrieveDriverTask and DriverActivity do, the
     * first language chosen, and the general configurations downloaded as device registration does.
     */
    public Driver loggedInDriver(String login) throws Exception {
        chooseLocale(0);
        Driver typed = new Driver();
        typed.setLogin(login);
        typed.setPassword(login + "123");
        // login() takes no arguments, so the typed credentials go into the session first; for
        // example, login "d1" uses password "d1123".
        Session.getSession().addDriver(typed);
        get(LoginService.class).login();
        Driver search = new Driver();
        search.setLogin(login);
        // Searches by login alone and takes the first match, so the server must know this login.
        Driver driver = get(DriverService.class).retrieveDriverFromNetwork(search).get(0);
        // The fetched copy gets the typed password and the logged flag before it is stored as the
        // one driver.
        driver.setPassword(typed.getPassword());
        driver.setLogged(true);
        get(DriverService.class).createUniqueDriver(driver);
        get(MenuService.class).restoreMenu();
        // Waits until the configuration download completes; an error in it fails the test.
        await(get(DownloadGeneralConfigurations.class).downloadConfigurations());
        return driver;
    }

    /** The equipment found by its key, as the equipment screen stores it. */
    public void useEquipment(String key) throws Exception {
        EquipmentService equipments = get(EquipmentService.class);
        // Takes the first equipment whose key matches and stores it; with no match, the get(0)
        // call fails.
        equipments.createOrUpdateEquipment(equipments.filterEquipmentByKey(key).get(0));
    }

    /** On duty (hours of service type 1) with the equipment. */
    public void onDutyWith(String equipment) throws Exception {
        get(HoursOfServiceService.class).startDuty(1);
        useEquipment(equipment);
    }

    /** The driver's first route downloaded with LoadingActivity's calls, its survey step only if asked. */
    public Route downloadRoute(boolean surveys) throws Exception {
        // await yields the last list the observable emits, and the first route in that list is
        // used.
        Route route = await(get(RouteService.class).retrieveRoutesFromNetwork()).get(0);
        // Downloads by the route's id and waits until the download observable completes.
        await(get(DownloadRouteAsync.class).downloadRoute(route.getId()));
        if (surveys) {
            await(get(SurveyService.class).retrieveAndSaveRouteSurveys());
        }
        // Returns the listed route, not a reloaded copy of the downloaded data.
        return route;
    }

    /** LoadingActivity as EquipmentActivity starts it, until it finishes; the assignment it asks about accepted if allowed. */
    public int loadRouteOnScreen(boolean acceptAssignment) throws Exception {
        // setup() takes the activity through create, start and resume, as a launch would.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)).setup().get();
        // && binds tighter than ||. Without acceptAssignment only finishing ends the wait, so an
        // assignment dialog would stay open until the 10 s limit fails the test.
        waitUntil(() -> loading.isFinishing() || acceptAssignment && ShadowAlertDialog.getLatestAlertDialog() != null);
        // Still running at this point means the assignment dialog appeared, so its positive button
        // accepts the assignment.
        if (!loading.isFinishing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(loading::isFinishing);
        }
        // The code LoadingActivity passed to setResult, or RESULT_CANCELED (0) when it set none.
        return shadowOf(loading).getResultCode();
    }

    /** The device's sticky battery state. */
    public static void batteryAt(int level) {
        // Sticky, so a receiver registered later still gets it. Only EXTRA_LEVEL is set, so
        // readers of any other extra get their own defaults.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** A back camera on the device (for the scanner). */
    public static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A GPS fix taken now, 5 m accurate. */
    public static Location fix(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        // Stamped with the current wall-clock time, so the fix's age starts at zero.
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private static LocationManager gps() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** The device's GPS reports the driver here; the fix it reported. */
    public static Location driverIsAt(double latitude, double longitude) {
        Location here = fix(latitude, longitude);
        // Delivered to the listeners the app has registered; the looper is then idled so their
        // callbacks run.
        shadowOf(gps()).simulateLocation(here);
        idle();
        return here;
    }

    /** The device's GPS reports a fix here again and again until the condition holds. */
    public static void gpsUntil(double latitude, double longitude, Callable<Boolean> condition) throws Exception {
        Location here = fix(latitude, longitude);
        // The same fix, with its original timestamp, is sent on every pass before the condition is
        // checked, so listeners registered later still receive it.
        waitUntil(() -> {
            shadowOf(gps()).simulateLocation(here);
            return condition.call();
        });
    }

    /** The XRS in-cab app installed, answering every command so; the commands it gets. */
    public static List<String> inCabApp(String answer) {
        PackageInfo xrs = new PackageInfo();
        xrs.packageName = "com.xata.ignition";
        xrs.applicationInfo = new ApplicationInfo();
        // Installed so package lookups for this name find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xrs);
        List<String> commands = new ArrayList<>();
        // Any bind to the getData action in that package receives this binder. Each command is
        // recorded in order and answered with the same text, and the returned list keeps filling
        // as the app sends more.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xata.ignition.communicator.getData").setPackage(xrs.packageName),
                new ComponentName(xrs.packageName, "Communicator"), new IIPCCommunicator.Stub() {
                    @Override
                    public String sendCommandToServer(String command) {
                        commands.add(command);
                        return answer;
                    }
                });
        return commands;
    }

    /** Binding creates the ChatService, as Android does for BIND_AUTO_CREATE. */
    public static void chatServiceBindable() {
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatService.class);
        // The service is created here, at this call, and its one binder is handed to every later
        // bind of the ChatService intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(chat,
                new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class),
                Robolectric.buildService(ChatService.class, chat).create().get().onBind(chat));
    }

    /** Runs a service as Android would, with the last intent the app started it with. */
    public static <T extends Service> ServiceController<T> startedService(Class<T> type) {
        // Picks the last intent started for the class; get() throws NoSuchElementException if the
        // app never started it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
                .reduce((a, b) -> b).get();
        return Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** The intent the phone's launcher starts the app with. */
    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The intent ControllerActivity starts a screen with. */
    public static Intent fromController(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The next screen the activity starts, once background work has started it. */
    public static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields a later start;
        // the lambda stores that intent in the array.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands the result the screen finished with back to the caller that started it with this intent, as the system does. */
    public static void handBack(Activity caller, Intent request, Activity screen) {
        // The request intent tells the caller which of its starts this result answers.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The menu the action bar builds, submenu items included. */
    public static List<MenuItem> menu(Activity activity) {
        // The framework's internal MenuBuilder, fully qualified because the app's own MenuBuilder
        // is imported.
        Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
        // Filled through onCreatePanelMenu, the way the action bar fills the options panel.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
            // Only one submenu level is walked, and each item is followed by its own submenu
            // items.
            for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++) {
                items.add(menu.getItem(i).getSubMenu().getItem(j));
            }
        }
        return items;
    }

    /** Presses the screen's menu item of the action, by the action MenuBuilder gave its id. */
    public static void click(Activity activity, UIAction action) {
        for (MenuItem item : menu(activity)) {
            // Compared with ==, so the argument must be the same UIAction object MenuBuilder
            // returns for that id.
            if (get(MenuBuilder.class).getAction(item.getItemId()) == action) {
                shadowOf(activity).clickMenuItem(item.getItemId());
                idle();
                return;
            }
        }
        throw new AssertionError(action + " not in the menu");
    }

    /** Chooses a menu action as the user would, by the item id MenuBuilder added for the stored action. */
    public static void choose(Activity activity, UIKey view, UIState state, UIAction action) {
        for (MobileUIAction item : get(MenuService.class).retrieveActions(view, state)) {
            // Matches the stored key against the action's value, then clicks the item by its
            // stored id.
            if (item.getKey().equals(action.getValue())) {
                shadowOf(activity).clickMenuItem(item.getId());
                idle();
                return;
            }
        }
        throw new AssertionError(action + " not in the menu of " + view);
    }

    /** Answers yes to the confirmation shown; its message. */
    public static String confirm() {
        // Assumes the latest dialog is an AlertDialog; the assert fails if that dialog was already
        // dismissed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Read after the click; String.valueOf turns a null message into "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String text(Activity activity, int id) {
        // The view with this id must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static JsonObject json(String text) {
        // Fails unless the text parses to a JSON object.
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
