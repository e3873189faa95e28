package com.aldaria.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.StartAppAgainstStandIn;
import com.aldaria.android.activity.list.ListI18NLocaleActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.gcm.GCMRegistrationService;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.xata.ignition.communicator.IIPCCommunicator;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs 2, 3, 4, 30 and 31 (the typed address and job 1: StartAppAgainstStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    private Intent[] started = new Intent[1];

    private Intent startedBy(Activity activity) throws Exception {
        RouteServerRule.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A GPS fix, as the device hands it in, until the condition holds. */
    private static void gpsUntil(Callable<Boolean> condition) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        RouteServerRule.waitUntil(() -> {
            shadowOf(gps).simulateLocation(fix);
            return condition.call();
        });
    }

    @Test
    public void serverAddressIsCheckedThenScannedWithLocale() throws Exception {
        routeServer.get(Preferences.class).remove("targetUrl");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        Activity screen = Robolectric.buildActivity(ServerActivity.class, shadowOf(controller).getNextStartedActivity()).setup().get();

        StartAppAgainstStandIn.click(screen, UIAction.SAVE);
        assertEquals("Address server is required", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextServer)).setText("127.0.0.1:" + routeServer.server.port());
        StartAppAgainstStandIn.click(screen, UIAction.SAVE);
        assertEquals("Invalid server address. Verify that the address contains http or https", ShadowToast.getTextOfLatestToast());
        assertNull(routeServer.get(ServerAddressHelper.class).getServerAddress());

        StartAppAgainstStandIn.click(screen, UIAction.QR_CODE_READ);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                "SCAN_RESULT", "{\"server\":\"" + routeServer.server.baseUrl() + "\",\"locale\":\"es\",\"auto\":true}"));
        Intent locales = startedBy(screen);
        Activity list = Robolectric.buildActivity(ListI18NLocaleActivity.class, locales).setup().get();
        RouteServerRule.waitUntil(list::isFinishing);
        shadowOf(screen).receiveResult(locales, shadowOf(list).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(routeServer.server.baseUrl(), routeServer.get(ServerAddressHelper.class).getServerAddress());
        assertEquals("es", routeServer.get(I18NLocaleService.class).getCurrentLocale().getLanguage());
        assertEquals("Usuario", routeServer.get(I18N.class).get("mobile.driver.login"));
    }

    @Test
    public void phoneNumberTakesTheCountryOfTheSim() throws Exception {
        // the list of countries: StartAppAgainstStandIn; with a SIM the country comes from it and the list is hidden
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("mx");
        Activity phone = Robolectric.buildActivity(PhoneRegistrationActivity.class).setup().get();
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.spinner_country_code).getVisibility());
        phone.findViewById(R.id.button_phone_confirmation).performClick();
        assertEquals("The phone number field is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.editext_phone_registration)).setText("5512345678");
        phone.findViewById(R.id.button_phone_confirmation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.isFinishing());
        assertEquals("+525512345678", SharedPreferenceHelper.getString(SharedPreferenceKey.PHONE_NUMBER.getValue()));
        assertTrue(SharedPreferenceHelper.getBoolean(SharedPreferenceKey.FIRST_TIME_LOADING_APP.getValue()));
    }

    @Test
    public void deviceIsRegisteredOnceApprovedWithPushKeyAndInCabLogin() throws Exception {
        routeServer.server.update("GlobalConfiguration", 1, new JsonParser().parse("{allowOnlyRegisteredDevices:true}").getAsJsonObject());
        // the in-cab app is installed and answers the login command
        PackageInfo xrs = new PackageInfo();
        xrs.packageName = "com.xata.ignition";
        xrs.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xrs);
        List<String> commands = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xata.ignition.communicator.getData").setPackage(xrs.packageName),
                new ComponentName(xrs.packageName, "Communicator"), new IIPCCommunicator.Stub() {
                    @Override
                    public String sendCommandToServer(String command) {
                        commands.add(command);
                        return "Login failed: unknown driver";
                    }
                });

        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
        ((EditText) driver.findViewById(R.id.input_login)).setText("alice");
        ((EditText) driver.findViewById(R.id.inputPassword)).setText("alice123");
        StartAppAgainstStandIn.click(driver, UIAction.SAVE);
        Activity register = Robolectric.buildActivity(RegisterDeviceActivity.class, startedBy(driver)).setup().get();
        gpsUntil(() -> register.findViewById(R.id.groupButtonBar).getVisibility() == View.VISIBLE);
        JsonObject device = routeServer.server.entities("MobileDevice").get(0);
        assertEquals(-23.55f, device.get("registrationLatitude").getAsFloat(), 0.001f);

        routeServer.server.update("MobileDevice", device.get("id"), new JsonParser().parse("{waitingApproval:false}").getAsJsonObject());
        register.findViewById(R.id.buttonTryAgain).performClick();
        RouteServerRule.waitUntil(() -> "xrs.login.error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("cmd=login;did=alice;mode=silent;pwd=alice123;rememberdriver=1", commands.get(0));
        Intent push;
        do {
            push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (push.getComponent() == null || !push.getComponent().getClassName().equals(GCMRegistrationService.class.getName()));
        Robolectric.buildService(GCMRegistrationService.class, push).create().startCommand(0, 1);
        RouteServerRule.waitUntil(() -> routeServer.server.entity("MobileDevice", device.get("id")).has("pushKey"));
    }

    @Test
    public void newerUpdaterAndAppAreDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = {1, 2, 3};
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        String host = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        routeServer.server.update("GlobalConfiguration", 1, new JsonParser().parse(
                "{launcherVersion:{versionName:'2.0',url:'" + host + "updater.apk'}}").getAsJsonObject());
        routeServer.server.add("MobileVersion", new JsonParser().parse(
                "{url:'" + host + "driver.apk',checksum:'" + DigestUtils.sha1Hex(apk) + "'}").getAsJsonObject());
        try {
            Activity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
            gpsUntil(() -> (started[0] = shadowOf(register).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertTrue(started[0].getData().getPath().endsWith("aldaria-updater.apk"));

            PackageInfo updater = new PackageInfo();
            updater.packageName = MobileVersionService.ALDARIA_UPDATER_PACKAGE_NAME;
            updater.versionName = "2.0";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(updater);
            shadowOf(register).receiveResult(started[0], Activity.RESULT_OK, null);
            Intent install = startedBy(register);
            assertEquals(MobileVersionService.APK_DATA_TYPE, install.getType());
            assertTrue(install.getData().getPath().endsWith("aldaria.apk"));
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            files.stop(0);
        }
    }
}
