/*
 * Starts the app under Robolectric from what its manifest declares, with no server saved. One test
 * follows the launcher intent into ControllerActivity and expects it to open ServerActivity. The
 * other loads every declared component class and checks the provider's authority.
 */
package com.aldaria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aldaria.android.activity.ControllerActivity;
import com.aldaria.android.activity.ServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app starts as a phone starts it, from the manifest's Application and launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithNoServerOpensServerConfiguration() {
        Intent launcher = RouteServerRule.launcher();
        // The launcher intent must resolve to ControllerActivity, or the rest of the test would
        // start the wrong screen.
        assertEquals(ControllerActivity.class.getName(), launcher.getComponent().getClassName());

        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, launcher).setup().get();
        // Runs the work ControllerActivity posted to the main looper, so its next screen has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(controller).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everyDeclaredComponentIsAClassOfTheApp() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        List<ComponentInfo> components = new ArrayList<>();
        // Arrays.asList throws on a null array, so the manifest must declare at least one
        // component of each kind.
        components.addAll(Arrays.asList(info.activities));
        components.addAll(Arrays.asList(info.services));
        components.addAll(Arrays.asList(info.receivers));
        components.addAll(Arrays.asList(info.providers));
        for (ComponentInfo component : components) {
            // Class.forName throws ClassNotFoundException for a declared name with no class behind
            // it, which fails the test.
            Class.forName(component.name);
        }
        assertEquals("com.aldaria.android.provider.ContentProvider", info.providers[0].authority);
    }
}
