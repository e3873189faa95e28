/*
 * Checks the app's menus and system screens under Robolectric: the actions MenuService gives per
 * screen and state, the status screen's password-guarded database inspector with its mail and copy
 * paths, and the driver screen's privacy policy page. Menu items are found by title in the menu
 * the rule's menu helper builds, then fired through onMenuItemSelected with the options panel
 * feature, as the window would do. Started screens are rebuilt from the intent the previous screen
 * started, so their extras are those the app set.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.receiver.CopyDatabaseReceiver;
import com.aldaria.android.service.MenuService;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Menus from the stored MobileUI actions, system status (database inspector, database copy) and the
 * privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The item titled so in the screen's action bar menu (or its "more" submenu), built as the window builds it. */
    private static MenuItem menuItem(Activity activity, String title) {
        // Titles are compared in full after toString, and the first match wins; no match fails the
        // test with the title asked for.
        for (MenuItem item : menu(activity)) {
            if (title.equals(item.getTitle().toString())) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Returns the first row whose toString contains the text, so "contains" also matches longer
     * rows; no match fails the test.
     */
    private static int find(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void statusMenuOpensDatabaseInspectorBehindThePassword() throws Exception {
        // the device hands the bound chat service to the screen
        chatServiceBindable();
        // The status screen reports the server connection in the background, so the check waits
        // for the connected key.
        SystemStatusActivity status = Robolectric.buildActivity(SystemStatusActivity.class).setup().get();
        TextView server = (TextView) status.findViewById(R.id.systemStatusServerStatus);
        waitUntil(() -> server.getText().toString().equals("status.server.connected"));

        MenuItem inspect = menuItem(status, "Inspect Database");
        // The wrong password comes first; after both tries the latest toast is still the
        // wrong-password one and the only screen started is the inspector.
        for (String password : new String[]{"wrong", DialogUtil.PASSWORD}) {
            status.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, inspect);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.admin_pass_edit_box)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("wrong.password", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(DatabaseInspectorActivity.class.getName(), next.getComponent().getClassName());

        DatabaseInspectorActivity inspector = Robolectric.buildActivity(DatabaseInspectorActivity.class, next).setup().get();
        ListView list = (ListView) inspector.findViewById(R.id.db_inspector_list_content);
        // The first row of the inspector is the database file itself.
        File database = (File) list.getAdapter().getItem(0);
        assertEquals("aldaria.db", database.getName());
        inspector.findViewById(R.id.db_inspector_send_button).performClick();
        // The send button starts a wrapping intent whose EXTRA_INTENT holds the mail; its stream
        // must point to a non-empty file.
        Intent mail = shadowOf(inspector).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Clicking the database lists its tables; picking mobileuiaction then shows its rows in
        // the fragment at main_id.
        shadowOf(list).performItemClick(0);
        list = (ListView) inspector.findViewById(R.id.db_inspector_table_list_content);
        shadowOf(list).performItemClick(find(list.getAdapter(), "mobileuiaction"));
        list = (ListView) ((ViewGroup) inspector.getSupportFragmentManager().findFragmentById(R.id.main_id).getView()).getChildAt(0);
        // A row keyed InspectDatabase must exist, the stored action behind the menu item used
        // above.
        find(list.getAdapter(), "akey=InspectDatabase");

        // The broadcast makes the receiver copy the database to external storage; equal lengths
        // show the copy is whole.
        app.sendBroadcast(new Intent().setClass(app, CopyDatabaseReceiver.class));
        idle();
        assertEquals(database.length(), new File(Environment.getExternalStorageDirectory(), "Aldaria/database/aldaria.db").length());
    }

    @Test
    public void menuActionsFollowTheScreenState() {
        MenuService menus = routeServer.get(MenuService.class);
        List<String> offDuty = new ArrayList<>();
        for (MobileUIAction action : menus.retrieveActions(UIKey.STOP_LIST, UIState.OFF_DUTY)) {
            offDuty.add(action.getKey());
        }
        // The list is compared as a string, so both the keys and their order must match.
        assertEquals("[hoursOfService, allStops, camera, addStop]", offDuty.toString());
        // On duty the same screen offers a different first action.
        assertEquals("arriveStop", menus.retrieveActions(UIKey.STOP_LIST, UIState.ON_DUTY).get(0).getKey());
    }

    @Test
    public void driverMenuOpensPrivacyPolicyInTheChosenLanguage() throws Exception {
        // The chosen locale decides which language the privacy page URL points to.
        routeServer.chooseLocale(1);
        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
        driver.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(driver, "privacy.policy"));

        Intent next = shadowOf(driver).getNextStartedActivity();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals("http://website.example/es/politica-de-privacidad/",
                shadowOf((WebView) page.findViewById(R.id.privacy_policy)).getLastLoadedUrl());
        // The title is shown as its resource key.
        assertEquals("privacy.policy", page.getTitle());
    }
}
