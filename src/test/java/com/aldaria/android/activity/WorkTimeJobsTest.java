/*
 * Robolectric tests that take a logged-in driver through the hours of service day, the hours of
 * service state rules, load and unload checkpoints with searches and quantity dialogs, and
 * SmartTrack customer stops, all against the server held by RouteServerRule. Each test builds the
 * next activity from the intent the previous one recorded and hands results back under the
 * original request. Because of that, the calls must follow the order in which the app starts its
 * screens. Assertions check both the local services' state and the rows the queue sent to the
 * server, which the rows helper flattens to strings.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.list.ListHOSLogActivity;
import com.aldaria.android.activity.list.ListHoursOfServiceTypesActivity;
import com.aldaria.android.activity.list.ListStopTypesActivity;
import com.aldaria.android.adapter.row.WindowMenuItem.MenuCode;
import com.aldaria.android.checkpoint.CheckpointBoxDialog;
import com.aldaria.android.checkpoint.CheckpointLoadActivity;
import com.aldaria.android.checkpoint.CheckpointUnloadActivity;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.gps.service.HOSGeocodeService;
import com.aldaria.android.gps.service.SmartGeocodeService;
import com.aldaria.android.task.EndDutyTask;
import com.aldaria.android.task.I18NResourceTask;
import com.aldaria.driver.core.domain.CheckpointType;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.service.CheckpointService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.OrderService;
import com.aldaria.driver.core.service.QueueService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Checkpoints, hours of service and SmartTrack, and the hours of service state rules. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeJobsTest {

    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    /**
     * The Robolectric application, used to reach the system services whose shadows the tests
     * inspect.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() drives the new activity through create, start, resume and visible, so its views
        // exist when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system destroys a screen once it has finished. */
    private static void closed(ActivityController<?> screen) {
        // Asserting first makes a screen that never finished fail the test, rather than being torn
        // down quietly.
        assertTrue(screen.get().isFinishing());
        // Walks the rest of the lifecycle in the order the system would.
        screen.pause().stop().destroy();
    }

    /** Answers the survey the caller opened (yes, or 1) and hands its result back. */
    private static void answerSurvey(Activity caller) {
        // Reading the next result request consumes it from the shadow, so a later call sees the
        // request after this one.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class, started.intent).setup();
        // The survey may show several pages. Each pass fills the current questions and answers
        // them, until the activity finishes.
        for (idle(); !survey.get().isFinishing(); idle()) {
            fill(survey.get().findViewById(R.id.survey_questions_frame_layout));
            survey.get().onMenuOptionSelected(UIAction.SURVEY_ANSWER);
        }
        // The survey's result goes back to the caller under the intent it was requested with, so
        // the caller can match it.
        handBack(caller, started.intent, survey.get());
        idle();
        closed(survey);
    }

    /**
     * RadioGroup is itself a ViewGroup, so it must be tested before the generic branch, or its
     * buttons would be recursed into instead of the first being checked.
     */
    private static void fill(View view) {
        if (view instanceof RadioGroup) {
            ((RadioButton) ((RadioGroup) view).getChildAt(0)).setChecked(true);
        } else if (view instanceof EditText) {
            ((EditText) view).setText("1");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fill(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Opens the screen the hours of service menu starts for this item. */
    private static <T extends Activity> T open(HoursOfServiceActivity menu, MenuCode code, Class<T> type) {
        // The hours of service menu is a grid whose items are MenuCode values.
        GridView grid = (GridView) menu.findViewById(R.id.hos_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Compares by identity, which works because MenuCode values are enum constants, and
            // clicks every position holding the code.
            if (grid.getItemAtPosition(i) == code) {
                shadowOf(grid).performItemClick(i);
            }
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Checks that the menu started the expected screen before building it from that intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** Taps the screen's image and confirms, a minute after the last event. */
    private void tap(Activity screen, int image) {
        get(HoursOfServiceService.class).updateStartTimeHosEvent(System.currentTimeMillis() - 60000);
        // The last event's start time was moved back one minute just before this, so the service's
        // under-a-minute refusal (seen in hoursOfServiceDay) does not block the tap.
        screen.findViewById(image).performClick();
        confirm();
    }

    /**
     * One full duty day through the screens: going on duty with a type and a survey, reminders,
     * driving, break, lunch, the log, and ending duty.
     */
    @Test
    public void hoursOfServiceDay() throws Exception {
        routeServer.loggedInDriver("alice");
        HoursOfServiceService hos = get(HoursOfServiceService.class);
        // The work time screen is opened with the intent the controller would use for it.
        ActivityController<WorkTimeControlActivity> workTime = Robolectric.buildActivity(WorkTimeControlActivity.class,
                fromController(WorkTimeControlActivity.class)).setup();
        // Tapping the image and confirming asks for an hours of service type through a result
        // request.
        workTime.get().findViewById(R.id.work_time_control_image).performClick();
        confirm();
        Intent pick = shadowOf(workTime.get()).getNextStartedActivityForResult().intent;
        ActivityController<ListHoursOfServiceTypesActivity> types = Robolectric.buildActivity(ListHoursOfServiceTypesActivity.class, pick).setup();
        ListView list = (ListView) types.get().findViewById(R.id.list);
        // The type list fills in later, so the test waits for both types before clicking.
        waitUntil(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        types.get().findViewById(R.id.buttonOk).performClick();
        // The type list's result is handed back to the work time screen under the original
        // request.
        shadowOf(workTime.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(types.get()).getResultIntent());
        idle();
        closed(types);
        answerSurvey(workTime.get());
        assertTrue(hos.isOnDuty());
        closed(workTime);
        // The geocode service, once started, receives the fix at 40.71, which later becomes the
        // ON_DUTY event's latitude.
        startedService(HOSGeocodeService.class);
        driverIsAt(40.71, -74.0);

        // the type's break and lunch reminders; the first fires while the phone is locked
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The chosen type scheduled 20 break and lunch alarms.
        assertEquals(20, shadowOf(alarms).getScheduledAlarms().size());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With restricted input mode on, the keyguard reports the phone as locked while the first
        // alarm fires.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // Fires the earliest alarm's PendingIntent directly, as the alarm manager would.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        // The reminder is looked up by notification id 2.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Break Time is in 1 hour", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Unlocks again so the later screens behave normally.
        shadowOf(keyguard).setinRestrictedInputMode(false);

        // The hours of service menu, from which each control screen below is opened.
        HoursOfServiceActivity menu = show(HoursOfServiceActivity.class, new Intent());
        DrivingControlActivity driving = open(menu, MenuCode.START_DRIVING, DrivingControlActivity.class);
        // An immediate tap, without the one-minute shift that tap() applies, is refused with the
        // elapsed-time message.
        driving.findViewById(R.id.btn_driving).performClick();
        confirm();
        // less than a minute after going on duty: refused
        assertEquals("hosEvent.elapsedTime.lessThanOneMinute", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(hos.isDriving());
        // The first tap starts driving and the second ends it. Each tap is shifted a minute after
        // the last event.
        tap(driving, R.id.btn_driving);
        assertTrue(hos.isDriving());
        tap(driving, R.id.btn_driving);
        BreakControlActivity pause = open(menu, MenuCode.BREAK, BreakControlActivity.class);
        // The break state is waited for rather than asserted at once.
        tap(pause, R.id.image);
        waitUntil(hos::isBreaking);
        tap(pause, R.id.image);
        LunchControlActivity lunch = open(menu, MenuCode.LUNCH, LunchControlActivity.class);
        // The lunch screen's image is addressed by a literal resource id.
        tap(lunch, 2131492930);
        waitUntil(hos::isLunching);
        tap(lunch, 2131492930);
        // After each end tap, no activity state remains.
        assertFalse(hos.isLunching() || hos.isBreaking() || hos.isDriving());

        get(QueueService.class).sendAllQueue();
        // Seven events in the order they happened. Only ON_DUTY carries a latitude, because the
        // fix arrived before any other event.
        assertEquals("ON_DUTY 40.71;DRIVING_START null;DRIVING_END null;BREAK_START null;BREAK_END null;LUNCH_START null;"
                + "LUNCH_END null;", rows(routeServer.server.entities("HoursOfServiceEvent"), "eventType", "latitude"));
        ListHOSLogActivity log = open(menu, MenuCode.HOS_LOG, ListHOSLogActivity.class);
        // The log lists the same seven events.
        assertEquals(7, ((ListView) log.findViewById(R.id.list_view)).getCount());

        // End duty goes back through the work time screen. Once off duty, the controller is
        // started and every reminder alarm is cancelled.
        WorkTimeControlActivity end = open(menu, MenuCode.END_DUTY, WorkTimeControlActivity.class);
        tap(end, R.id.work_time_control_image);
        waitUntil(() -> !hos.isOnDuty());
        assertEquals(ControllerActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /**
     * Builds a label such as "on duty, break" for a driver on duty with a break open. Every flag
     * that is true is appended, in a fixed order.
     */
    private static String state(HoursOfServiceService hos) {
        return (hos.isOnDuty() ? "on duty" : "off duty") + (hos.isDriving() ? ", driving" : "")
                + (hos.isBreaking() ? ", break" : "") + (hos.isLunching() ? ", lunch" : "");
    }

    /** What the service reports after each event, and after a login restores the server's status. */
    @Test
    public void hoursOfServiceStateRules() throws Exception {
        // Drives the service directly, without screens.
        Driver driver = routeServer.loggedInDriver("alice");
        HoursOfServiceService hos = get(HoursOfServiceService.class);
        assertEquals("off duty", state(hos));
        hos.startDuty(1);
        assertEquals("on duty", state(hos));
        hos.startDriving();
        assertEquals("on duty, driving", state(hos));
        hos.endDriving();
        hos.startBreak();
        assertEquals("on duty, break", state(hos));
        hos.endBreak();
        hos.startLunch();
        assertEquals("on duty, lunch", state(hos));
        hos.endLunch();
        assertEquals("on duty", state(hos));
        // A break is left open before the restore, so the restore has something to bring back.
        hos.startBreak();
        // as DriverActivity.persistDriver does at login
        get(QueueService.class).sendAllQueue();
        // Sending the queue first puts the events on the server. Deleting the local state and
        // inserting the server's status then rebuilds it as a login would.
        hos.deleteHos();
        hos.insertHOS(hos.getStatus(driver));
        // The open break survives the restore.
        assertEquals("on duty, break", state(hos));
        hos.endBreak();
        hos.endDuty();
        assertEquals("off duty", state(hos));
        get(QueueService.class).sendAllQueue();
        // Once the duty has ended and been sent, the server has no status for the driver.
        assertEquals(null, hos.getStatus(driver));
        // a type that infers driving from route actions drops the driving it is restored with
        hos.startDuty(2);
        hos.startDriving();
        get(QueueService.class).sendAllQueue();
        hos.deleteHos();
        hos.insertHOS(hos.getStatus(driver));
        assertEquals("on duty", state(hos));
        // the route screen ends the duty at once, where the driver is, when the route completes
        EndDutyTask endDuty = new EndDutyTask(app);
        endDuty.setLocation(fix(40.72, -74.0));
        endDuty.execute();
        waitUntil(() -> !hos.isOnDuty());
        assertEquals(null, hos.getStatus(driver));
        List<JsonObject> events = routeServer.server.entities("HoursOfServiceEvent");
        // Only the last event is checked: OFF_DUTY at 40.72.
        assertEquals("OFF_DUTY 40.72;", rows(events.subList(events.size() - 1, events.size()), "eventType", "latitude"));
    }

    /** What the route screen's START_LOAD or START_UNLOAD does, then the screen it opens. */
    private <T extends Activity> T startCheckpoint(CheckpointType type, Route route, Class<T> screen) throws Exception {
        get(OrderService.class).updatePendingOrders();
        get(LineItemQuantityService.class).deleteAll();
        get(CheckpointService.class).startCheckpoint(type, route.getId());
        // The screen needs no extras, because the checkpoint was already started in
        // CheckpointService just above.
        T activity = show(screen, new Intent());
        // Lets the screen finish loading its lists before the caller reads them.
        idle();
        return activity;
    }

    /** Types (or, with submit, types and submits) a search in the checkpoint screen's action bar. */
    private static void search(Activity checkpoint, String text, boolean submit) {
        // Finds the search item among the action bar items. Its SearchView is the first child of
        // the item's action view, and setQuery submits only when submit is true.
        for (MenuItem item : menu(checkpoint)) {
            if (item.getItemId() == R.id.action_search) {
                ((SearchView) ((ViewGroup) item.getActionView()).getChildAt(0)).setQuery(text, submit);
            }
        }
    }

    /** Checks the orders left, each in its dialog: nothing is pending and the load ends successfully. */
    private static void checkEachOrderInItsDialogAndEnd(CheckpointLoadActivity load, ListView orders) {
        // Each click opens the top order's dialog, and checking its items removes the order from
        // the list. The loop ends when the list is empty.
        while (orders.getCount() > 0) {
            shadowOf(orders).performItemClick(0);
            idle();
            lastDialog(load).getDialog().findViewById(R.id.checkItems).performClick();
            idle();
        }
        // Nothing may be left pending, with zero tolerance, before ending the load.
        assertEquals(0, get(LineItemQuantityService.class).getPendingQuantity(), 0);
        // Ending with nothing pending closes the screen without the warning dialog.
        shadowOf(load).clickMenuItem(R.id.action_end_checkpoint);
        assertTrue(load.isFinishing());
    }

    /**
     * The newest fragment is the last in the manager's list. An empty list makes get(-1) throw.
     */
    private static Fragment lastFragment(android.support.v4.app.FragmentActivity screen) {
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /**
     * The cast throws if the newest fragment is not a dialog.
     */
    private static DialogFragment lastDialog(android.support.v4.app.FragmentActivity screen) {
        return (DialogFragment) lastFragment(screen);
    }

    /**
     * A load checked order by order, then an unload at line item level and partial visibility that
     * ends with items still pending.
     */
    @Test
    public void loadAndUnloadCheckpoints() throws Exception {
        routeServer.loggedInDriver("alice");
        // The route is downloaded without its survey step.
        Route route = routeServer.downloadRoute(false); // its survey step left out
        CheckpointLoadActivity load = startCheckpoint(CheckpointType.LOAD, route, CheckpointLoadActivity.class);
        ListView orders = (ListView) load.findViewById(R.id.pager).findViewById(R.id.list);
        // The load lists four orders.
        assertEquals(4, orders.getCount());
        // Ending with orders unchecked shows a warning. The negative button stays on the screen so
        // the orders can still be checked.
        shadowOf(load).clickMenuItem(R.id.action_end_checkpoint);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("checkpoint.end.warning", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        checkEachOrderInItsDialogAndEnd(load, orders);

        // the dispatcher switches to line item detail, partially visible: unloading checks boxes, ends with some pending
        JsonObject level = new JsonObject();
        // The server's configuration changes first. The app only applies it after retrieving and
        // saving it on the next line.
        level.addProperty("detailLevel", "LINEITEM");
        level.addProperty("checkpointVisibility", "PARTIAL");
        routeServer.server.update("Configuration", null, level);
        get(ConfigurationService.class).retrieveFromNetworkAndSave();
        // The same route is now unloaded under the new configuration.
        CheckpointUnloadActivity unload = startCheckpoint(CheckpointType.UNLOAD, route, CheckpointUnloadActivity.class);
        ListView boxes = (ListView) unload.findViewById(R.id.pager).findViewById(R.id.checkpoint_item_list);
        // The unload lists four boxes.
        assertEquals(4, boxes.getCount());
        // backCamera prepares the camera used for scanning. The scan result "BOX-1" is handed back
        // to the take-picture request.
        backCamera(); // scanned: the box, nothing delivered from it yet, is found and opened
        shadowOf(unload).clickMenuItem(R.id.action_take_picture);
        shadowOf(unload).receiveResult(nextStarted(unload), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOX-1"));
        // The box dialog appears later, so the test waits until it is the newest fragment.
        waitUntil(() -> lastFragment(unload) instanceof CheckpointBoxDialog);
        // The scanned box holds two items.
        assertEquals(2, ((ListView) lastDialog(unload).getDialog().findViewById(R.id.list)).getCount());
        lastDialog(unload).getDialog().findViewById(R.id.checkItemsButton).performClick();
        idle();
        // Checking the box removes it, which leaves three boxes and 11 pending.
        assertEquals(3, boxes.getCount());
        assertEquals(11, get(LineItemQuantityService.class).getPendingQuantity(), 0);
        shadowOf(unload).clickMenuItem(R.id.action_end_checkpoint);
        idle();
        // Ending now lists the three pending entries. Accepting them closes the screen with the
        // unload unsuccessful.
        assertEquals(3, ((ListView) lastDialog(unload).getDialog().findViewById(R.id.list)).getCount());
        lastDialog(unload).getDialog().findViewById(R.id.ok).performClick();
        assertTrue(unload.isFinishing());
        get(QueueService.class).sendAllQueue();
        // The load succeeded and the unload did not.
        assertEquals("LOAD true;UNLOAD false;", rows(routeServer.server.entities("Checkpoint"), "type", "checkpointSuccessfull"));
        // Five checkpoint items reached the server.
        assertEquals(5, routeServer.server.entities("CheckpointItem").size());
    }

    /** bruno's route R200: order ORD-5006 holds a loose line item (2 sodas) besides its box (4 more sodas). */
    @Test
    public void checkpointSearchListsOrdersFoundAndTheItemDialogShowsItsQuantities() throws Exception {
        // Adds the remaining-quantity label so the dialog formats it through "Left: %s". The
        // translations are loaded just below, before the route.
        routeServer.server.add("I18NResource", json("{key: 'checkpoint.remaining.quantity.label', value: 'Left: %s',"
                + " i18nlocale: {id: 1}, module: {key: 'AldaRiaDriver'}, updatedAt: '2024-01-01T00:00:00.000Z'}"));
        routeServer.loggedInDriver("bruno");
        get(I18NResourceTask.class).execute(Session.getSession().getI18nLocale()).get(); // as LoadingActivity does
        // The route is downloaded after the driver's login and translations.
        Route route = routeServer.downloadRoute(false);
        CheckpointLoadActivity load = startCheckpoint(CheckpointType.LOAD, route, CheckpointLoadActivity.class);
        // Typed but not submitted, so only the delayed search runs.
        search(load, "ORD-50", false);
        // Advancing the main looper 750 ms lets the typed search's delayed run happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750)); // typed: the orders found are listed
        ListView found = (ListView) load.findViewById(R.id.search_list);
        // A single order matches the typed prefix.
        waitUntil(() -> found.getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        // The found row shows the order's location name.
        assertEquals("Hilltop Bakery", ((TextView) row.findViewById(R.id.locationNameLabel)).getText().toString());

        // checked by its number, the order's box with it; the other order in its dialog: the load ends successfully
        search(load, "ORD-5006", true);
        ListView orders = (ListView) load.findViewById(R.id.pager).findViewById(R.id.list);
        // Submitting the full order number checks that order, and its box with it, so only the
        // other order stays in the pager list.
        waitUntil(() -> orders.getCount() == 1);
        // The remaining order is checked in its dialog and the load ends successfully.
        checkEachOrderInItsDialogAndEnd(load, orders);

        // line item level: the loose item (2 planned) checked in its dialog
        routeServer.server.update("Configuration", null, json("{detailLevel: 'LINEITEM'}"));
        get(ConfigurationService.class).retrieveFromNetworkAndSave();
        // A fresh load under the line item level, in which the loose item is listed on its own.
        CheckpointLoadActivity items = startCheckpoint(CheckpointType.LOAD, route, CheckpointLoadActivity.class);
        ListView loose = (ListView) items.findViewById(R.id.pager).findViewById(R.id.list);
        shadowOf(loose).performItemClick(0);
        idle();
        Dialog dialog = lastDialog(items).getDialog();
        // Two planned units, formatted with two decimals through the translated label.
        assertEquals("Left: 2.00", ((TextView) dialog.findViewById(R.id.remaining)).getText().toString());
        ((EditText) dialog.findViewById(R.id.quantityInput)).setText("2");
        // Confirming all 2 units empties the list.
        dialog.findViewById(R.id.confirmCheckedItems).performClick();
        idle();
        assertEquals(0, loose.getCount());

        // a submitted box key opens one dialog, and the typing's pending search adds none; once checked, the box is listed
        search(items, "BOX-6", true);
        // Submitting the box key opens exactly one box dialog.
        waitUntil(() -> boxDialogs(items) == 1);
        // After the same 750 ms delay, the search pending from typing has had its chance to run,
        // and still no second dialog exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        idle();
        assertEquals(1, boxDialogs(items));
        ListView boxes = (ListView) items.findViewById(R.id.search_list);
        lastDialog(items).getDialog().findViewById(R.id.checkItemsButton).performClick();
        // Waits for either the box to be listed or a dialog to remain, so the two assertions below
        // decide which one happened.
        waitUntil(() -> boxes.getCount() == 1 || boxDialogs(items) > 0);
        assertEquals(0, boxDialogs(items));
        assertEquals(1, boxes.getCount());

        // partially visible: the loose item checked 1 of 2, then its dialog reopened, edited up by one and
        // confirmed: only the one added leaves pending
        routeServer.server.update("Configuration", null, json("{checkpointVisibility: 'PARTIAL'}"));
        get(ConfigurationService.class).retrieveFromNetworkAndSave();
        // A partially visible load of the same route.
        CheckpointLoadActivity partial = startCheckpoint(CheckpointType.LOAD, route, CheckpointLoadActivity.class);
        ListView left = (ListView) partial.findViewById(R.id.pager).findViewById(R.id.list);
        shadowOf(left).performItemClick(0);
        idle();
        ((EditText) lastDialog(partial).getDialog().findViewById(R.id.quantityInput)).setText("1");
        // Confirms 1 of the 2 units. The pending quantity is recorded right after, as the
        // baseline.
        lastDialog(partial).getDialog().findViewById(R.id.confirmCheckedItems).performClick();
        idle();
        double pending = get(LineItemQuantityService.class).getPendingQuantity();
        shadowOf(left).performItemClick(0);
        idle();
        Dialog edit = lastDialog(partial).getDialog();
        // The edit indicator is visible because one unit is already checked.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_quantity_indicator).getVisibility()); // "Edit" shown by the checked 1
        // Opens the checked value for editing, then raises it by one before confirming.
        edit.findViewById(R.id.checked_value_area).performClick();
        edit.findViewById(R.id.add_quantity_area).performClick();
        edit.findViewById(R.id.confirmCheckedItems).performClick();
        idle();
        // Only the added unit leaves the pending total. For example, a baseline of 1 becomes 0.
        assertEquals(pending - 1, get(LineItemQuantityService.class).getPendingQuantity(), 0);
    }

    /**
     * Counts box dialogs among all fragments, not only the newest, to catch a duplicate.
     */
    private static long boxDialogs(android.support.v4.app.FragmentActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CheckpointBoxDialog).count();
    }

    /**
     * SmartTrack customers: the nearest to the driver, a stop added from its detail, an immediate
     * arrival, and a search by name.
     */
    @Test
    public void smartTrackCustomerWhereTheDriverIs() throws Exception {
        routeServer.loggedInDriver("bruno");
        routeServer.downloadRoute(false);
        // as the stop list's add action opens it for a SmartTrack driver
        SmartTrackAddNewCustomerActivity add = show(SmartTrackAddNewCustomerActivity.class, new Intent());
        // The position is set after the screen is shown. The list then orders customers by
        // distance from it.
        driverIsAt(40.7129, -74.0061);
        ListView customers = (ListView) add.findViewById(R.id.list_view);
        waitUntil(() -> customers.getCount() > 0);
        View nearest = customers.getAdapter().getView(0, null, customers);
        // CUST-102 is the nearest customer to 40.7129, -74.0061.
        assertEquals("CUST-102", ((TextView) nearest.findViewById(R.id.location_key_label)).getText().toString());

        // the nearest customer's detail: add a stop there and go back home
        nearest.findViewById(R.id.location_option_1_location_detail).performClick();
        // started() waits for the background work that opens the detail screen.
        SmartTrackCustomerDetailActivity detail = show(SmartTrackCustomerDetailActivity.class, started(SmartTrackCustomerDetailActivity.class));
        assertEquals("CUST-102 - Green Grocer", ((TextView) detail.findViewById(R.id.stopTitle)).getText().toString());
        // Adding a stop is confirmed, then given a stop type through the type list.
        detail.onMenuOptionSelected(UIAction.ADD_STOP);
        confirm();
        pickStopType(detail);
        // Afterwards the SmartTrack home screen opens and stays open.
        assertFalse(show(SmartTrackHomeActivity.class, started(SmartTrackHomeActivity.class)).isFinishing());

        // or arrive at once at the next one; the arrival is geocoded where the driver is
        customers.getAdapter().getView(1, null, customers).findViewById(R.id.location_option_2_location_arrive).performClick();
        // Arriving at the second customer also asks for confirmation and a stop type, then opens
        // the stop's detail.
        confirm();
        pickStopType(add);
        show(StopDetailActivity.class, started(StopDetailActivity.class));
        // Starting the geocode service and reporting the fix gives the arrival its latitude.
        startedService(SmartGeocodeService.class);
        driverIsAt(40.7129, -74.0061);
        get(QueueService.class).sendAllQueue();
        // The route's stops in the server's order. Only the stop the driver arrived at has an
        // arrival latitude.
        assertEquals("{id:105} null;{id:106} null;{id:102} null;{id:103} 40.7129;",
                rows(routeServer.server.entity("Route", 2).getAsJsonArray("stops"), "location", "arrivalLatitude"));

        // or found by name alone, with no position
        SmartTrackAddNewCustomerActivity byName = show(SmartTrackAddNewCustomerActivity.class, new Intent());
        ((SearchView) byName.findViewById(R.id.search_view)).setQuery("grocer", false);
        // With no position set, the name search alone narrows the list to CUST-102.
        ListView named = (ListView) byName.findViewById(R.id.list_view);
        waitUntil(() -> named.getCount() == 1 && "CUST-102".equals(((TextView) named.getAdapter()
                .getView(0, null, named).findViewById(R.id.location_key_label)).getText().toString()));
    }

    /** The rows' fields as the server holds them: "a b;c d;". */
    private static String rows(Iterable<? extends JsonElement> rows, String... fields) {
        // Flattens each row's fields: fields are separated by a space and each row ends with ";".
        // For example, eventType and latitude give "ON_DUTY 40.71;".
        StringBuilder out = new StringBuilder();
        for (JsonElement row : rows) {
            for (String field : fields) {
                // A field the row lacks prints as "null". The separator is chosen by name, so any
                // field equal to the last one also ends a row with ";".
                out.append(row.getAsJsonObject().get(field)).append(field.equals(fields[fields.length - 1]) ? ";" : " ");
            }
        }
        // Strips JSON string quotes, so "\"ON_DUTY\"" reads ON_DUTY.
        return out.toString().replace("\"", "");
    }

    /** The next screen of this type the app started, once background work has started it. */
    private static Intent started(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda store the match.
        Intent[] found = {null};
        waitUntil(() -> {
            // Drains the application's started intents until one matches. Non-matching intents are
            // consumed and lost to later calls.
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // A non-matching intent leaves the slot null, so the loop goes on.
                found[0] = next.getComponent().getClassName().equals(type.getName()) ? next : null;
            }
            // Returns false while no match has been started, and waitUntil asks again.
            return found[0] != null;
        });
        return found[0];
    }

    /** The stop type list hands back its only type at once. */
    private static void pickStopType(Activity caller) throws Exception {
        // The result request the caller made for a stop type.
        IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<ListStopTypesActivity> types = Robolectric.buildActivity(ListStopTypesActivity.class, pick.intent).setup();
        // The list finishes on its own once it has handed back its single type.
        waitUntil(() -> types.get().isFinishing());
        // The type goes back to the caller under the original request.
        handBack(caller, pick.intent, types.get());
        idle();
    }
}
