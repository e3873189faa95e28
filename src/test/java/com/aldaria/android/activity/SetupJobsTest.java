/*
 * Covers first-run setup: entering or scanning the server address with a locale, registering the
 * phone number, registering the device when only registered devices may log in, and downloading
 * and installing newer packages. Each test seeds the server held by RouteServerRule, builds the
 * screens with Robolectric and feeds results back through the shadow activity's receiveResult.
 * Checks then read toasts, started intents, shared preferences and server entities.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.StartAppAgainstStandIn;
import com.aldaria.android.activity.list.ListI18NLocaleActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.gcm.GCMRegistrationService;
import com.aldaria.android.rx.RxRetryWithDelay;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import rx.Observable;

/**
 * Server address, phone and device registration, language resources and version check (the typed
 * address and the start: StartAppAgainstStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

    /**
     * A new rule for each test, as JUnit builds a new instance per method.
     */
    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    @Test
    public void serverAddressIsCheckedThenScannedWithLocale() throws Exception {
        // Without a stored target URL, the launcher's next started activity is the server screen.
        routeServer.get(Preferences.class).remove("targetUrl");
        backCamera();
        Intent launcher = launcher();
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        // The intent ControllerActivity started builds the server screen.
        Activity screen = Robolectric.buildActivity(ServerActivity.class, shadowOf(controller).getNextStartedActivity()).setup().get();

        click(screen, UIAction.SAVE);
        assertEquals("Address server is required", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextServer)).setText("127.0.0.1:" + routeServer.server.port());
        click(screen, UIAction.SAVE);
        assertEquals("Invalid server address. Verify that the address contains http or https", ShadowToast.getTextOfLatestToast());
        assertNull(routeServer.get(ServerAddressHelper.class).getServerAddress());

        click(screen, UIAction.QR_CODE_READ);
        // The scanned JSON carries the server URL, the locale es and an auto flag; with it the
        // screen goes on to the locale list by itself.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                "SCAN_RESULT", "{\"server\":\"" + routeServer.server.baseUrl() + "\",\"locale\":\"es\",\"auto\":true}"));
        Intent locales = nextStarted(screen);
        Activity list = Robolectric.buildActivity(ListI18NLocaleActivity.class, locales).setup().get();
        waitUntil(list::isFinishing);
        // The list's result code is handed back with null data.
        shadowOf(screen).receiveResult(locales, shadowOf(list).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(routeServer.server.baseUrl(), routeServer.get(ServerAddressHelper.class).getServerAddress());
        assertEquals("es", routeServer.get(I18NLocaleService.class).getCurrentLocale().getLanguage());
        // The es resources are loaded: the login label key now reads Usuario.
        assertEquals("Usuario", routeServer.get(I18N.class).get("mobile.driver.login"));
    }

    @Test
    public void phoneNumberTakesTheCountryOfTheSim() throws Exception {
        // the list of countries: StartAppAgainstStandIn; with a SIM the country comes from it and the list is hidden
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("mx");
        // With a SIM country set, the country spinner is invisible.
        Activity phone = Robolectric.buildActivity(PhoneRegistrationActivity.class).setup().get();
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.spinner_country_code).getVisibility());
        phone.findViewById(R.id.button_phone_confirmation).performClick();
        assertEquals("The phone number field is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.editext_phone_registration)).setText("5512345678");
        phone.findViewById(R.id.button_phone_confirmation).performClick();
        confirm();
        assertTrue(phone.isFinishing());
        // mx gives calling code 52, so 5512345678 is stored as +525512345678; the first-time flag
        // is set as well.
        assertEquals("+525512345678", SharedPreferenceHelper.getString(SharedPreferenceKey.PHONE_NUMBER.getValue()));
        assertTrue(SharedPreferenceHelper.getBoolean(SharedPreferenceKey.FIRST_TIME_LOADING_APP.getValue()));
    }

    @Test
    public void deviceIsRegisteredOnceApprovedWithPushKeyAndInCabLogin() throws Exception {
        // Only registered devices may log in, so login passes through device registration, which
        // waits for approval.
        routeServer.server.update("GlobalConfiguration", 1, json("{allowOnlyRegisteredDevices:true}"));
        // the in-cab app is installed and answers the login command
        List<String> commands = inCabApp("Login failed: unknown driver");

        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
        ((EditText) driver.findViewById(R.id.input_login)).setText("alice");
        ((EditText) driver.findViewById(R.id.inputPassword)).setText("alice123");
        click(driver, UIAction.SAVE);
        Activity register = Robolectric.buildActivity(RegisterDeviceActivity.class, nextStarted(driver)).setup().get();
        // A GPS fix at latitude -23.55 is fed until the button bar shows; the stored device holds
        // that latitude.
        gpsUntil(-23.55, 0, () -> register.findViewById(R.id.groupButtonBar).getVisibility() == View.VISIBLE);
        JsonObject device = routeServer.server.entities("MobileDevice").get(0);
        assertEquals(-23.55f, device.get("registrationLatitude").getAsFloat(), 0.001f);

        // Approving on the server and retrying finishes registration with RESULT_OK; the in-cab
        // app's failed login shows a toast.
        routeServer.server.update("MobileDevice", device.get("id"), json("{waitingApproval:false}"));
        register.findViewById(R.id.buttonTryAgain).performClick();
        waitUntil(() -> "xrs.login.error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The first command sent to the in-cab app is a silent login with the typed credentials.
        assertEquals("cmd=login;did=alice;mode=silent;pwd=alice123;rememberdriver=1", commands.get(0));
        // Push registration runs as a started service and stores a pushKey on the device entity.
        startedService(GCMRegistrationService.class);
        waitUntil(() -> routeServer.server.entity("MobileDevice", device.get("id")).has("pushKey"));

        // a push token that cannot be had: once its retries are spent, the failure reaches the caller
        int[] tries = {0};
        // The same exception instance must come back as the cause of the blocking failure.
        IOException offline = new IOException("offline");
        try {
            Observable.<String>create(token -> {
                tries[0]++;
                token.onError(offline);
            }).retryWhen(new RxRetryWithDelay(3, 0, 0)).toBlocking().single();
            // Reaching fail would mean a value was emitted.
            fail("no token taken for success");
        } catch (RuntimeException failure) {
            assertSame(offline, failure.getCause());
        }
        assertEquals(3, tries[0]);
    }

    @Test
    public void newerUpdaterAndAppAreDownloadedCheckedAndInstalled() throws Exception {
        // The same three bytes are served for every path; their SHA-1 is given as the app's
        // checksum, so the downloaded file must match them byte for byte.
        byte[] apk = {1, 2, 3};
        // Port 0 picks a free port, read back to build the base URL.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        String host = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        // External storage is marked mounted before any download is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The updater at version 2.0 is offered along with the app at version 6.2; the updater is
        // handled first.
        routeServer.server.update("GlobalConfiguration", 1, json(
                "{launcherVersion:{versionName:'2.0',url:'" + host + "updater.apk'}}"));
        routeServer.server.add("MobileVersion", json(
                "{versionName:'6.2',url:'" + host + "driver.apk',checksum:'" + DigestUtils.sha1Hex(apk) + "'}"));
        try {
            Activity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
            Intent[] started = new Intent[1];
            // GPS fixes are fed until the screen starts an activity, captured in a one-element
            // array because a lambda cannot assign a local.
            gpsUntil(-23.55, 0, () -> (started[0] = shadowOf(register).getNextStartedActivity()) != null);
            // The first start is a VIEW of the downloaded updater file.
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertTrue(started[0].getData().getPath().endsWith("aldaria-updater.apk"));

            // Installing updater package 2.0 before returning the result lets the screen go on to
            // the app package.
            PackageInfo updater = new PackageInfo();
            updater.packageName = MobileVersionService.ALDARIA_UPDATER_PACKAGE_NAME;
            updater.versionName = "2.0";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(updater);
            shadowOf(register).receiveResult(started[0], Activity.RESULT_OK, null);
            // The install intent carries the APK type and the file, whose bytes equal those
            // served.
            Intent install = nextStarted(register);
            assertEquals(MobileVersionService.APK_DATA_TYPE, install.getType());
            assertTrue(install.getData().getPath().endsWith("aldaria.apk"));
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            // Stops the file server even when an assertion fails.
            files.stop(0);
        }
    }
}
