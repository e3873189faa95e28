/*
 * Drives the stop screens of the driver app through Robolectric as a user would, then checks both
 * the local services and what the route server received once the queue is flushed. Each test
 * changes server configuration with dispatcherSets, prepares the route with setUpRoute, and opens
 * screens with openStop, startBulkArrive or buildActivity. Menu actions go through choose, dialogs
 * through confirm, answer or pickOption, and child screens are started with next and closed with
 * finish, which hands their result back to the caller. Every helper shares the one
 * RouteServerRule, reading its server entities and its exchange log. Configuration must reach the
 * server before setUpRoute downloads the route, or be fetched again through ConfigurationService
 * as the line-item test does mid-run.
 */
package com.aldaria.android.activity;

import static com.aldaria.android.RouteServerRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.RouteServerRule;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.*;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.BoxObject;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.domain.*;
import com.aldaria.driver.core.service.*;
import com.aldaria.driver.core.util.NavigationHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import routeserver.RouteServer;

/**
 * Stop detail, orders and line items, bulk arrive and add a stop, for alice
 * logged in with route R100 downloaded, checked in the database and on the route-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StopJobsTest {

    /**
     * The rule owns the server whose entities and exchanges the assertions read; the helpers used
     * bare, such as get, confirm, idle and waitUntil, come from its static import.
     */
    @Rule
    public RouteServerRule routeServer = new RouteServerRule();

    /** Stop detail: start service, depart, clone, navigate, cancel, return and redeliver. */
    @Test
    public void stopDetailArrivesDepartsClonesCancelsReturnsAndRedelivers() throws Exception {
        // Set before setUpRoute so the downloaded configuration already demands the start-service
        // step, which is why the freshly opened stop sits in PENDING_START_SERVICE.
        dispatcherSets("driverMustDoStartService", true);
        setUpRoute();
        StopService stops = get(StopService.class);
        // With arrive set, openStop adds the arrival flag and date and waits for the background
        // stop refresh before returning.
        StopDetailActivity detail = openStop("R100-1", true);
        String window = ((TextView) detail.findViewById(R.id.timeWindow)).getText().toString();
        // The label is shown as its resource key followed by two on-the-hour times, for example a
        // text ending in "08:00 - 10:00"; the text itself is the failure message.
        assertTrue(window, window.matches("stop.detail.time.window - \\d\\d:00 - \\d\\d:00"));
        assertEquals("4321", stops.getStop("R100-1").getUdfs().iterator().next().getValue());
        assertEquals(UIState.PENDING_START_SERVICE, detail.getUIState());
        startService(detail);
        assertEquals(UIState.ARRIVED, detail.getUIState());
        depart(detail);
        // Departing finishes the detail screen with result code 2010, the same code the cancelled
        // stop returns further on.
        assertEquals(2010, shadowOf(detail).getResultCode());
        assertEquals(UIState.DEPARTED, stops.getStopState("R100-1"));

        // Reopened without arrival, so openStop sets FLAG_ACTIVITY_CLEAR_TOP instead and does not
        // wait for a refresh.
        detail = openStop("R100-1", false);
        choose(detail, UIAction.CLONE_STOP);
        confirm();
        assertEquals(2006, shadowOf(detail).getResultCode());
        // The clone's key only comes back in the result intent under STOP_KEY; it is kept to open
        // the clone later.
        String cloneKey = shadowOf(detail).getResultIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
        assertEquals(UIState.PRE_ARRIVE, stops.getStopState(cloneKey));

        // a navigation app on the device
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
        // The NAVIGATION action needs an activity that resolves a VIEW intent with the navigation
        // scheme, so an activity and this filter are registered with the shadow package manager
        // before the stop is opened.
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addDataScheme(NavigationHelper.GOOGLE_NAVIGATION_INTENT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, navigation);
        detail = openStop("R100-2", false);
        choose(detail, UIAction.NAVIGATION);
        // The started intent's data is the navigation scheme followed by the stop's latitude and
        // longitude from the downloaded route.
        assertEquals("google.navigation:q=40.715,-74.002", shadowOf(detail).getNextStartedActivity().getDataString());
        choose(detail, UIAction.CANCEL_STOP);
        // The first row of the cancel reason list becomes the stop's cancel code, with id 1.
        pickOption(detail, 0);
        assertEquals(2010, shadowOf(detail).getResultCode());
        assertEquals(1, stops.getStop("R100-2").getCancelCode().getId().intValue());
        // nothing was delivered at the cancelled stop: its order and the stop itself keep zero sizes
        Stop cancelled = stops.getStop("R100-2");
        // Every order of the cancelled stop is checked, not just the first.
        for (Order order : get(OrderService.class).getOrdersFromStop(cancelled.getId())) {
            assertEquals(Double.valueOf(0), order.getActualSize1());
        }
        assertEquals(Double.valueOf(0), cancelled.getActualSize1());

        // The clone is opened with arrival this time, then marked undeliverable with the second
        // reason row, which leaves it DEPARTED.
        detail = openStop(cloneKey, true);
        choose(detail, UIAction.UNDELIVERABLE);
        pickOption(detail, 1);
        assertEquals(UIState.DEPARTED, stops.getStopState(cloneKey));
        detail = openStop("R100-3", true);
        choose(detail, UIAction.REDELIVERY);
        pickOption(detail, 0);
        Stop redelivered = stops.getStop("R100-3");
        // getStopState accepts the Stop object here as well as a key.
        assertEquals(UIState.REDELIVERY, stops.getStopState(redelivered));

        get(QueueService.class).sendAllQueue();
        JsonObject served = routeServer.server.entity("Stop", 1001);
        // All three timestamps must be present, one each from arriving, starting service and
        // departing.
        assertTrue(served.has("actualArrival") && served.has("actualService") && served.has("actualDeparture"));
        assertEquals(1, routeServer.server.entity("Stop", 1002).getAsJsonObject("cancelCode").get("id").getAsInt());
        served = routeServer.server.entity("Stop", 1003);
        assertEquals(2, served.getAsJsonObject("undeliverableCode").get("id").getAsInt());
        // The redelivery stop is looked up locally by id; its key must equal the key the server
        // holds, so the new stop reached the server under the same key.
        assertEquals(stops.getStop(redelivered.getRedeliveryStop().getId()).getKey(),
                served.getAsJsonObject("redeliveryStop").get("key").getAsString());
    }

    /** Line items, stop sizes and orders: over, delivered, undeliverable, damaged, short. */
    @Test
    public void ordersAndLineItemsAreTreatedWithQuantitiesAndReasonCodes() throws Exception {
        dispatcherSets("driverMustDoStartService", true);
        // LINEITEM detail level makes the order list lead to boxes and then line items, the
        // three-level path walked below.
        dispatcherSets("detailLevel", "LINEITEM");
        // the dispatcher adds a second box to ORD-5001 besides BOX-1, its item LI-9010 (id 9010 on the server)
        routeServer.server.add("LineItem", json("{lineItemID: 'LI-9010', sku: {id: 3}, plannedSize1: 1,"
                + " plannedSize2: 1.5, plannedSize3: 0.1, boxKey: 'BOX-7', order: {id: 5001}}"));
        setUpRoute();
        // startService returns the same activity, so opening and starting service can be chained.
        StopDetailActivity detail = startService(openStop("R100-1", true));
        choose(detail, UIAction.ORDER_LIST);
        ActivityController<ListOrderDetailActivity> orders = next(detail, ListOrderDetailActivity.class);
        click(orders.get(), R.id.lineItemList, 0);
        ActivityController<ListBoxDetailActivity> boxes = next(orders.get(), ListBoxDetailActivity.class);
        // Row 1 of the box list holds BOX-1; row 2, checked below, holds the order's other box.
        click(boxes.get(), R.id.listView, 1);
        ActivityController<ListLineItemActivity> items = next(boxes.get(), ListLineItemActivity.class);
        click(items.get(), R.id.lineItemList, 0);
        ActivityController<LineItemDetailActivity> item = next(items.get(), LineItemDetailActivity.class);
        // Over-delivery of 8 with the first reason; the server later shows LineItem 9001 with
        // actualSize1 8 and an overReasonCode.
        choose(item.get(), UIKey.ORDER_LEVEL_DELIVERY, UIAction.ORDER_OVER);
        answer(item.get(), "8", 0);
        finish(item, items.get());
        choose(items.get(), UIKey.ORDER_LEVEL_DELIVERY_LIST, UIAction.ORDER_DELIVERY_ALL);
        // Deliver-all asks no quantity, so null skips the quantity field and only the first reason
        // row is picked.
        answer(items.get(), null, 0);
        // finish asserts the item list is finishing, destroys it and hands its result to the box
        // list, which refreshes its rows.
        finish(items, boxes.get());
        // delivering all of BOX-1 leaves the order's other box as it was: its item untreated, the box pending
        assertFalse("LI-9010 of BOX-7 treated", get(LineItemService.class).getLineItemsFromBox(5001, "BOX-7").get(0).isTreated());
        assertFalse(((BoxObject) ((ListView) boxes.get().findViewById(R.id.listView)).getItemAtPosition(2)).getTreated());
        click(boxes.get(), R.id.listView, 2);
        items = next(boxes.get(), ListLineItemActivity.class);
        // Marking BOX-7's items undeliverable; the server later holds LI-9010 (id 9010) with
        // actualSize1 0 and a shortReasonCode.
        choose(items.get(), UIKey.ORDER_LEVEL_DELIVERY_LIST, UIAction.ORDER_UNDELIVERABLE_ALL);
        answer(items.get(), null, 0);
        finish(items, boxes.get());
        // The back press finishes the box list so finish can pass its result up to the order list.
        boxes.get().onBackPressed();
        finish(boxes, orders.get());
        click(orders.get(), R.id.lineItemList, 1);
        boxes = next(orders.get(), ListBoxDetailActivity.class);
        // The second order is treated from its box list in one action, without opening its line
        // items.
        choose(boxes.get(), UIKey.ORDER_LEVEL_DELIVERY_LIST, UIAction.ORDER_UNDELIVERABLE_ALL);
        answer(boxes.get(), null, 0);
        finish(boxes, orders.get());
        orders.get().onBackPressed();
        finish(orders, detail);
        // The stop's size sums its items: 8 over-delivered plus 4 from deliver-all plus 0 for each
        // undeliverable item gives 12.
        assertEquals(12, get(StopService.class).getStop("R100-1").getActualSize1(), 0);
        depart(detail);

        dispatcherSets("detailLevel", "STOP");
        get(ConfigurationService.class).retrieveFromNetworkAndSave();
        detail = startService(openStop("R100-2", true));
        choose(detail, UIAction.ORDER_LIST);
        // At STOP level the ORDER_LIST action opens the stop-size screen instead of an order list.
        ActivityController<StopDeliveryDetailActivity> sizes = next(detail, StopDeliveryDetailActivity.class);
        choose(sizes.get(), UIKey.ORDER_LEVEL_DELIVERY, UIAction.ORDER_DAMAGED);
        // A damaged quantity of 1 on a stop; the server later holds damagedSize1 1 and actualSize1
        // 2 with a damagedReasonCode.
        answer(sizes.get(), "1", 0);
        finish(sizes, detail);
        depart(detail);

        // ORDER level goes from the order list straight to one order's detail, with no boxes or
        // line items.
        dispatcherSets("detailLevel", "ORDER");
        get(ConfigurationService.class).retrieveFromNetworkAndSave();
        detail = startService(openStop("R100-3", true));
        choose(detail, UIAction.ORDER_LIST);
        orders = next(detail, ListOrderDetailActivity.class);
        click(orders.get(), R.id.lineItemList, 0);
        ActivityController<OrderDetailActivity> order = next(orders.get(), OrderDetailActivity.class);
        choose(order.get(), UIKey.ORDER_LEVEL_DELIVERY, UIAction.ORDER_SHORT);
        answer(order.get(), "7", 0);
        // A short quantity of 7 is refused with the invalid-quantity toast and the dialog stays
        // open, so a valid 4 is entered next.
        assertEquals("order.invalid.quantity", ShadowToast.getTextOfLatestToast());
        answer(order.get(), "4", 0);
        finish(order, orders.get());
        orders.get().onBackPressed();
        finish(orders, detail);
        // The stop's size follows its one treated order: 4.
        assertEquals(4, get(StopService.class).getStop("R100-3").getActualSize1(), 0);
        depart(detail);

        get(QueueService.class).sendAllQueue();
        // Each call checks the delivered size and that the chosen reason-code field exists: 9001
        // over 8, 9002 delivered 4, 9003 and 9010 short 0, stop 1002 damaged with size 2, order
        // 5004 short 4.
        assertServed("LineItem", 9001, "overReasonCode", 8);
        assertServed("LineItem", 9002, "deliveryReasonCode", 4);
        assertServed("LineItem", 9003, "shortReasonCode", 0);
        assertServed("LineItem", 9010, "shortReasonCode", 0);
        assertServed("Stop", 1002, "damagedReasonCode", 2);
        assertEquals(1, routeServer.server.entity("Stop", 1002).get("damagedSize1").getAsDouble(), 0);
        assertServed("Order", 5004, "shortReasonCode", 4);
    }

    /** Bulk arrive prepared on the stop list, cancelled, prepared again, arrived and departed. */
    @Test
    public void bulkArriveIsPreparedCancelledArrivedAndDeparted() throws Exception {
        // Set before setUpRoute so the downloaded configuration carries it.
        dispatcherSets("stopAskDelayGreaterThan", 10000);
        setUpRoute();
        StopService stops = get(StopService.class);
        // Selects R100-1 and R100-2 on the stop list and opens the bulk arrive screen with them.
        ListBulkArriveStopsActivity bulk = startBulkArrive("R100-1", "R100-2");
        // While the screen can still arrive all, cancelling is allowed: it shows the cancelled
        // toast, returns to the stop list and clears the stops' bulk arrive flag.
        RouteServerRule.choose(bulk, UIKey.BULK_ARRIVE_STOP_LIST, UIState.BULK_ARRIVE_CAN_ARRIVE_ALL, UIAction.CANCEL_BULK_ARRIVE);
        confirm();
        assertEquals("stop.canceled.bulkArrive", ShadowToast.getTextOfLatestToast());
        assertEquals(ListStopsActivity.class.getName(), shadowOf(bulk).getNextStartedActivity().getComponent().getClassName());
        assertFalse(stops.getStop("R100-1").isBulkArrive());

        // The same two stops are prepared again for the real arrival.
        bulk = startBulkArrive("R100-1", "R100-2");
        RouteServerRule.choose(bulk, UIKey.BULK_ARRIVE_STOP_LIST, UIState.BULK_ARRIVE_CAN_ARRIVE_ALL, UIAction.ARRIVE_ALL_STOPS);
        confirm();
        assertEquals(UIState.ARRIVED, stops.getStopState("R100-2"));
        // Once the stops have arrived the screen is in BULK_ARRIVE_CAN_DEPART_ALL, and a cancel is
        // refused with a toast while the screen stays open.
        RouteServerRule.choose(bulk, UIKey.BULK_ARRIVE_STOP_LIST, UIState.BULK_ARRIVE_CAN_DEPART_ALL, UIAction.CANCEL_BULK_ARRIVE);
        confirm();
        assertEquals("stop.cant.cancel.bulkarrive", ShadowToast.getTextOfLatestToast());
        RouteServerRule.choose(bulk, UIKey.BULK_ARRIVE_STOP_LIST, UIState.BULK_ARRIVE_CAN_DEPART_ALL, UIAction.DEPART_ALL_STOPS);
        confirm();
        // Departing all ends the bulk arrive by finishing the screen.
        assertTrue(bulk.isFinishing());
        assertEquals(UIState.DEPARTED, stops.getStopState("R100-1"));
        get(QueueService.class).sendAllQueue();
        // Both stops must reach the server with arrival and departure times.
        for (int id : new int[]{1001, 1002}) {
            JsonObject served = routeServer.server.entity("Stop", id);
            assertTrue(served.has("actualArrival") && served.has("actualDeparture"));
        }
    }

    /** Add a stop: a location is searched on the server and added to the route as a new stop. */
    @Test
    public void stopIsAddedFromASearchedLocation() throws Exception {
        setUpRoute();
        // setup runs create, start and resume, so the screen is ready to search.
        AddNewStopActivity add = Robolectric.buildActivity(AddNewStopActivity.class).setup().get();
        TextView empty = (TextView) add.findViewById(android.R.id.empty);
        add.search("nowhere at all");
        // The search result arrives in the background, so the check polls until the empty view
        // shows the not-found key.
        waitUntil(() -> empty.getText().toString().equals("stop.not.found.locale"));
        ListView found = (ListView) add.findViewById(R.id.list);
        add.search("Riverside");
        // A match may also arrive late; the wait ends once the list has at least one location.
        waitUntil(() -> found.getAdapter().getCount() > 0);
        assertEquals("Riverside Diner", ((Location) found.getAdapter().getItem(0)).getDescription());
        // Picking a location asks for confirmation, and then the stop-type screen is started for a
        // result.
        shadowOf(found).performItemClick(0);
        confirm();
        ActivityController<ListStopTypesActivity> types = next(add, ListStopTypesActivity.class);
        ListView typeList = (ListView) types.get().findViewById(R.id.list);
        waitUntil(() -> typeList.getAdapter().getCount() > 0);
        shadowOf(typeList).performItemClick(0);
        types.get().findViewById(R.id.buttonOk).performClick();
        finish(types, add);
        // The screen finishes only after the stop is created in the background, hence the wait.
        waitUntil(() -> add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<Stop> stops = get(StopService.class).getAllStops();
        // The added stop is taken as the last in getAllStops, so this relies on new stops being
        // listed last.
        Stop added = stops.get(stops.size() - 1);
        assertEquals("Riverside Diner", added.getLocation().getDescription());
        // The server entity is fetched by the local id; its key must match and its route must be
        // id 1.
        JsonObject served = routeServer.server.entity("Stop", added.getId());
        assertEquals(added.getKey(), served.get("key").getAsString());
        assertEquals(1, served.getAsJsonObject("route").get("id").getAsInt());
    }

    /** alice logged in and on duty with her truck, route R100 downloaded (no surveys), started and departed from origin. */
    private void setUpRoute() throws Exception {
        // Order matters: the driver logs in, goes on duty with the truck, downloads the route,
        // then starts it and departs the origin before any stop is served.
        routeServer.loggedInDriver("alice");
        routeServer.onDutyWith("TRUCK-01");
        routeServer.downloadRoute(false);
        get(RouteService.class).startRoute();
        get(RouteService.class).departOrigin();
    }

    /** Changes the configuration on the server, as a dispatcher would. */
    private void dispatcherSets(String field, Object value) {
        // Gson turns the value (string, boolean or number) into a JSON element, so one helper
        // serves every setting type.
        JsonObject change = new JsonObject();
        change.add(field, new Gson().toJsonTree(value));
        routeServer.server.update("Configuration", null, change);
    }

    /** The server holds the delivered size and the reason code the driver chose. */
    private void assertServed(String entity, int id, String reasonCode, double actualSize1) {
        JsonObject served = routeServer.server.entity(entity, id);
        // The delta is 0, so the served size must equal the expected value exactly.
        assertEquals(actualSize1, served.get("actualSize1").getAsDouble(), 0);
        // The whole entity JSON is the failure message, which shows which fields did arrive.
        assertTrue(served.toString(), served.has(reasonCode));
    }

    /** Opens a stop as ListStopsActivity does, asking for its arrival or not. */
    private StopDetailActivity openStop(String key, boolean arrive) throws Exception {
        // The stop key goes in STOP_KEY, the same extra the clone's key came back in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopDetailActivity.class)
                .putExtra(BundleHelper.STOP_KEY.getValue(), key);
        // The count is taken before the screen is built, so only a refresh started by this opening
        // ends the wait.
        int refreshes = refreshes();
        if (arrive) {
            intent.putExtra(BundleHelper.ARRIVE_STOP.getValue(), true).putExtra(BundleHelper.ARRIVE_DATE.getValue(), new Date());
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        StopDetailActivity detail = Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get();
        if (arrive) {
            // the screen then refreshes the stop from the server in the background: let that land
            waitUntil(() -> refreshes() > refreshes);
            Thread.sleep(300);
        }
        idle();
        return detail;
    }

    /**
     * Counts the logged Stop/restrictions exchanges whose query asks for
     * redeliveryStop.stopType.type; with two such calls logged it returns 2, and openStop waits
     * until it reads 3.
     */
    private int refreshes() {
        int count = 0;
        for (RouteServer.Exchange exchange : routeServer.server.exchanges()) {
            count += exchange.path.equals("Stop/restrictions") && exchange.query.contains("redeliveryStop.stopType.type") ? 1 : 0;
        }
        return count;
    }

    /**
     * The start-service choice needs confirmation, and the activity is returned so callers can
     * chain on it.
     */
    private StopDetailActivity startService(StopDetailActivity detail) {
        choose(detail, UIAction.START_SERVICE);
        confirm();
        return detail;
    }

    /**
     * The depart choice also needs confirmation; the result code the screen sets is checked by
     * callers.
     */
    private void depart(StopDetailActivity detail) {
        choose(detail, UIAction.DEPART_STOP);
        confirm();
    }

    /** Checks the stops on the stop list and starts a bulk arrive with them. */
    private ListBulkArriveStopsActivity startBulkArrive(String... keys) {
        // Each row whose stop key is among the given keys gets its select area clicked; getView
        // with a null recycled view binds a fresh row to that position.
        ListStopsActivity list = Robolectric.buildActivity(ListStopsActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.layout_list_stops_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (Arrays.asList(keys).contains(((Stop) rows.getAdapter().getItem(i)).getKey())) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.selectStopArea).performClick();
            }
        }
        idle();
        // With several stops checked the list is in MULTIPLE_STOPS_SELECTED, where the bulk arrive
        // action is offered; after confirmation the started intent is replayed to build the bulk
        // screen.
        RouteServerRule.choose(list, UIKey.STOP_LIST, UIState.MULTIPLE_STOPS_SELECTED, UIAction.START_BULK_ARRIVE);
        confirm();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ListBulkArriveStopsActivity.class, intent).setup().get();
    }

    /** Chooses a menu action as the user would, by the item the MenuBuilder added for it. */
    private void choose(StopDetailActivity activity, UIAction action) {
        // The screen's current UI state is passed so the chosen action comes from the menu
        // actually offered in that state.
        RouteServerRule.choose(activity, UIKey.STOP_DETAIL, activity.getUIState(), action);
    }

    private void choose(Activity activity, UIKey view, UIAction action) {
        // Screens other than stop detail are always chosen from in the ON_DUTY state.
        RouteServerRule.choose(activity, view, UIState.ON_DUTY, action);
    }

    private static void click(Activity activity, int list, int row) {
        // Idling after the click lets work the click posted run before the next step.
        shadowOf((ListView) activity.findViewById(list)).performItemClick(row);
        idle();
    }

    /** Enters a quantity (if asked) and picks a reason code on the order dialog the activity shows. */
    private static void answer(BaseActivity activity, String quantity, int reason) {
        idle();
        // The order dialog is the DialogFragment tagged "Order"; it must be showing, or the lookup
        // fails.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Order")).getDialog();
        if (quantity != null) {
            ((EditText) dialog.findViewById(R.id.orderQuantity)).setText(quantity);
        }
        // The reason is a row index on the dialog's list; submitting then applies quantity and
        // reason together.
        shadowOf((ListView) dialog.findViewById(R.id.listView)).performItemClick(reason);
        dialog.findViewById(R.id.submitOrder).performClick();
        idle();
    }

    /** Picks a row on the option list the activity opened and hands its result back. */
    private static void pickOption(Activity caller, int row) {
        ActivityController<ListOptionsActivity> options = next(caller, ListOptionsActivity.class);
        ListView list = (ListView) options.get().findViewById(R.id.list);
        // Fails early when the list has fewer rows than the one asked for.
        assertTrue(list.getCount() > row);
        shadowOf(list).performItemClick(row);
        options.get().findViewById(R.id.buttonOk).performClick();
        // The option screen finishes on OK, and finish hands the chosen row back to the caller.
        finish(options, caller);
    }

    /** Starts the screen the caller asked for with its result expected. */
    private static <T extends Activity> ActivityController<T> next(Activity caller, Class<T> type) {
        // Only activities started for a result are taken, and the target class is checked so a
        // wrong screen fails here.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the caller's own intent, so its extras are those the caller
        // sent.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    /** Closes a finished screen and hands its result back to the caller, as the system does. */
    private static void finish(ActivityController<? extends Activity> screen, Activity caller) {
        Activity activity = screen.get();
        // The screen must already be finishing; the result exists only after the screen called
        // finish itself.
        assertTrue(activity.isFinishing());
        // The lifecycle is run to destroy before the result goes back, the order the system
        // follows.
        screen.pause().stop().destroy();
        handBack(caller, screen.getIntent(), activity);
        idle();
    }
}
