package com.aldaria.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldaria.driver.core.util.ServerAddressHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import routeserver.RouteServer;

/**
 * Starts the route-server stand-in (stubs/routeserver) on 127.0.0.1 from its example seed, and
 * points the app at it through the app's own server-address setting, as ServerActivity saves it.
 */
public class RouteServerRule extends ExternalResource {

    public final RouteServer server = new RouteServer();

    @Override
    protected void before() throws Throwable {
        server.start("stubs/routeserver/seed.json", 0);
        get(ServerAddressHelper.class).saveServerAddress(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** An object as the app's injector builds it. */
    public <T> T get(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
