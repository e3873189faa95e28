/*
 * Walks the whole app under Robolectric against a RouteServer seeded from a JSON file:
 * ControllerActivity is built from the launcher intent, then each loop pass idles, sends it to the
 * background, plays the screen it started through act, and brings it back to the front so it
 * starts the next one. act records each screen's simple name, prints its visible texts and menu,
 * and performs the user's input; screens that start a child of their own walk that child
 * recursively and get its result code back. The loop ends at the first screen act has no steps
 * for. The test then checks the order of screens and what the app stored: address, locale, a
 * translated text and the phone number.
 */
package com.aldaria.android;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldaria.android.activity.ControllerActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import routeserver.RouteServer;

/**
 * The README's start command: the app starts as a phone starts it (the manifest's Application, then
 * the launcher intent) against the route-server stand-in on 127.0.0.1, the stand-in's address is
 * typed into the server screen, and the walk goes on through the screens ControllerActivity picks,
 * printing the texts each one shows: address saved, locale and resources downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppAgainstStandIn {

    private final RouteServer server = new RouteServer();
    /**
     * Simple names of the screens act opened, in visiting order, including children opened
     * recursively.
     */
    private final List<String> screens = new ArrayList<>();
    /**
     * Result code of the screen act finished last; a parent screen reads it right after the
     * recursive act call returns.
     */
    private final int[] result = new int[1];
    /**
     * Latest toast already printed; compared by identity, so each new toast is printed once.
     */
    private Toast toast;

    @Test
    public void walk() throws Exception {
        server.start("stubs/routeserver/seed.json", 0);
        try {
            Intent launcher = launcher();
            ActivityController<ControllerActivity> controller = Robolectric.buildActivity(ControllerActivity.class, launcher).setup();
            // the controller picks the next screen each time it comes back to the front
            do {
                idle();
                // ActivityController.resume returns the controller itself, never null, so the
                // second operand only runs restart, start and resume, making ControllerActivity
                // choose again.
                controller.pause().stop();
            } while (act(shadowOf(controller.get()).getNextStartedActivity()) && controller.restart().start().resume() != null);
        } finally {
            // The server is stopped in finally, so a failing step does not leave it running.
            server.stop();
        }
        assertEquals(Arrays.asList("ServerActivity", "ListI18NLocaleActivity", "PhoneRegistrationActivity",
                "DriverActivity", "RegisterDeviceActivity", "WorkTimeControlActivity"), screens);
        assertEquals(server.baseUrl(), get(ServerAddressHelper.class).getServerAddress());
        assertEquals("en", get(I18NLocaleService.class).getCurrentLocale().getLanguage());
        assertEquals("Login", get(I18N.class).get("mobile.driver.login"));
        // The stored number is the typed 5551234 preceded by +93.
        assertEquals("+935551234", SharedPreferenceHelper.getString(SharedPreferenceKey.PHONE_NUMBER.getValue()));
    }

    /** Opens the screen and does what the user does there until it closes; false where the walk ends. */
    private boolean act(Intent intent) throws Exception {
        // The class named in the intent is built reflectively, so screens started by the
        // controller and by other screens are opened the same way; setup carries each one to
        // resumed.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        String name = screen.getClass().getSimpleName();
        screens.add(name);
        View list = screen.findViewById(R.id.list);
        // Screens whose list is missing or not a ListView pass at once; otherwise the wait holds
        // until the list has an adapter, so the printed texts include its rows.
        waitUntil(() -> !(list instanceof ListView) || ((ListView) list).getAdapter() != null);
        print(screen);
        if (name.equals("ServerActivity") || name.equals("DriverActivity")) {
            // Both screens go through this path: findViewById returns null for fields a screen
            // lacks, so each screen fills only the fields it has.
            EditText[] fields = {screen.findViewById(R.id.editTextServer), screen.findViewById(R.id.input_login),
                    screen.findViewById(R.id.inputPassword)};
            String[] values = {server.baseUrl(), "alice", "alice123"};
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    fields[i].setText(values[i]);
                }
            }
            click(screen, UIAction.SAVE);
            Intent child = nextStarted(screen);
            // The child is walked before this screen continues; its finishing sets result[0],
            // which the next line hands back as if the child had returned.
            act(child);
            shadowOf(screen).receiveResult(child, result[0], null);
        } else if (name.equals("ListI18NLocaleActivity")) {
            // Picks the first locale, then confirms with OK.
            shadowOf((ListView) list).performItemClick(0);
            screen.findViewById(R.id.buttonOk).performClick();
        } else if (name.equals("PhoneRegistrationActivity")) {
            ((EditText) screen.findViewById(R.id.editext_phone_registration)).setText("5551234");
            screen.findViewById(R.id.button_phone_confirmation).performClick();
            // Confirming the phone number raises a dialog; its message is printed and it is
            // accepted with the positive button.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("  [dialog] " + shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (name.equals("RegisterDeviceActivity")) {
            // registers by itself once the GPS has a fix
            gpsUntil(0, 0, screen::isFinishing);
        } else {
            // Any other screen ends the walk: it is recorded and printed, but walk's loop stops.
            return false;
        }
        // Every handled screen must finish by itself before its result code is read.
        waitUntil(screen::isFinishing);
        result[0] = shadowOf(screen).getResultCode();
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        return true;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
        for (MenuItem item : menu(activity)) {
            System.out.println("  [menu] " + item.getTitle());
        }
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The sum is positive when the view has text or a hint; text wins, and a hint alone is
        // printed in parentheses, e.g. an empty field with hint Server prints "  (Server)".
        if (view instanceof TextView && ((TextView) view).length() + (((TextView) view).getHint() == null ? 0 : 1) > 0) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? "  " + text.getText() : "  (" + text.getHint() + ")");
        }
        // Recursion stops at views that are not visible, so children of a hidden group are never
        // printed.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
