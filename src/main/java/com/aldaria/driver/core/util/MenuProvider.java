/*
 * Builds the static catalogue of mobile screens and the actions each screen offers, as a list of
 * MobileUI objects with their MobileUIAction children. getMenuViews is the only public entry
 * point: it takes one timestamp and one Module, hands both to a private builder per screen, and
 * collects the screens in a fixed order. Each builder creates a MobileUI, fills its key,
 * description, module, enabled flag and timestamp, then appends actions that point back to that
 * same MobileUI. Actions can carry a display order, a SUB_MENU type and an array of UIState values
 * they depend on. The class keeps no fields, so every call builds a fresh object graph.
 */
package com.aldaria.driver.core.util;

import com.aldaria.driver.core.domain.MobileUI;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.Module;
import com.aldaria.driver.core.domain.ModuleKey;
import com.aldaria.driver.core.domain.UIActionKey;
import com.aldaria.driver.core.domain.UIActionType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state of its own, so instances are interchangeable and calls from different threads
 * share nothing except what the domain setters and DateUtil do.
 */
public class MenuProvider {

    /**
     * Returns a new list of 23 screens on each call, built entirely in memory from hard-coded
     * keys, descriptions, orders and state dependencies. Nothing is read from or written to
     * storage here.
     */
    public List<MobileUI> getMenuViews(){

        // Read once so that every screen built by this call carries the identical updatedAt value,
        // rather than values that differ by the time each builder takes to run.
        Date updatedAt = DateUtil.getActualDate();
        // A single Module instance is shared by reference across all 23 screens, so a later change
        // to its key through any screen is seen by all of them.
        Module module = new Module();
        module.setKey(ModuleKey.GREEN_MILE_DRIVER.getValue());

        // Builders run in this order, but the list below is filled in a different order (the paid
        // and unpaid detail screen is built fifth yet added fourteenth), so the returned order is
        // set only by the add calls.
        MobileUI stopListUI = getStopListUI(module,updatedAt);
        MobileUI stopListPreviewUI = getStopListPreviewUI(module,updatedAt);
        MobileUI stopDetailsUI = getStopDetailUI(module,updatedAt);
        MobileUI previewStopDetailsUI = getPreviewStopDetailUI(module,updatedAt);
        MobileUI paidAndUnpaidDetailUI = getPaidAndUnpaidStopDetailUI(module,updatedAt);
        MobileUI serverConfigurationUI = getServerConfigurationUI(module,updatedAt);
        MobileUI driverAuthenticateUI = getDriverAuthenticateUI(module,updatedAt);
        MobileUI equipmentUI = getEquipmentUI(module,updatedAt);
        MobileUI routePreviewUI = getRoutePreviewUI(module,updatedAt);
        MobileUI routeSummaryUI = getRouteSummaryUI(module,updatedAt);
        MobileUI launcherUI = getLauncherUI(module,updatedAt);
        MobileUI messagesListUI = getMessagesUI(module,updatedAt);
        MobileUI mapRouteUI = getMapRouteUI(module,updatedAt);
        MobileUI bulkArriveStopListUI = getBulkArriveStopListUI(module,updatedAt);
        MobileUI orderLevelDetailListUI = getOrderLevelDetailListUI(module,updatedAt);
        MobileUI orderLevelDetailUI = getOrderLevelDetailUI(module,updatedAt);
        MobileUI hoursOfServiceUI = getHoursOfServiceUI(module,updatedAt);
        MobileUI surveyUI = getSurveyUI(module,updatedAt);
        MobileUI smartTrackHomeUI = getSmartTrackHomeUI(module,updatedAt);
        MobileUI smartTrackCustomerDetailUI = getSmartTrackCustomerDetailUI(module,updatedAt);
        MobileUI systemStatusUI = getSystemStatusUI(module,updatedAt);
        MobileUI configureRouteUI = getConfigureRouteConfigurationUI(module,updatedAt);
        MobileUI helpersUI = getHelpersUI(module,updatedAt);


        // Insertion order here is the order callers see; reordering these adds changes the list
        // position of screens without touching their content.
        List<MobileUI> views = new ArrayList<>();

        // Stop list and its preview are added first, followed by the regular and preview stop
        // detail screens.
        views.add(stopListUI);
        views.add(stopListPreviewUI);
        views.add(stopDetailsUI);
        views.add(previewStopDetailsUI);

        views.add(serverConfigurationUI);
        views.add(driverAuthenticateUI);
        views.add(equipmentUI);
        views.add(routePreviewUI);
        views.add(routeSummaryUI);
        views.add(launcherUI);
        views.add(messagesListUI);
        views.add(mapRouteUI);
        views.add(bulkArriveStopListUI);
        // Placed after the bulk arrive list even though it is constructed right after the preview
        // stop detail screen.
        views.add(paidAndUnpaidDetailUI);

        views.add(orderLevelDetailListUI);
        views.add(orderLevelDetailUI);

        views.add(hoursOfServiceUI);
        views.add(surveyUI);

        views.add(smartTrackHomeUI);
        views.add(smartTrackCustomerDetailUI);

        views.add(systemStatusUI);

        views.add(configureRouteUI);

        views.add(helpersUI);

        // The list holds exactly one entry per builder call above, with no duplicates and no null
        // entries, since each builder returns a newly created MobileUI.
        return views;
    }

    /**
     * Screen keyed by UIKey.HELPERS with a single QR code action at order 0, no type and no state
     * dependencies. The same QR action key also appears on the server configuration, driver
     * authentication and order list screens, each as its own object.
     */
    private MobileUI getHelpersUI(Module module, Date updatedAt) {
        MobileUI mobileUI = new MobileUI();
        mobileUI.setKey(UIKey.HELPERS.getValue());
        mobileUI.setDescription("helpers");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // A fresh list per screen, so actions are never shared between MobileUI instances even
        // when keys and descriptions repeat.
        List<MobileUIAction> actions = new ArrayList<>();

        MobileUIAction action = new MobileUIAction();
        action.setKey(UIActionKey.QR_CODE_READ.getValue());
        action.setActionOrder(0);
        action.setDescription("QrCode.read");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Survey screen with four sequential actions at orders 0 to 3: back, answer, next and cancel.
     * None of them has UIState dependencies.
     */
    private MobileUI getSurveyUI(Module module, Date updatedAt) {
        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.SURVEY.getValue());
        mobileUI.setDescription("survey");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.SURVEY_BACK.getValue());
        action.setActionOrder(0);
        action.setDescription("menu.survey.back");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SURVEY_ANSWER.getValue());
        action.setActionOrder(1);
        action.setDescription("menu.survey.answer");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SURVEY_NEXT.getValue());
        action.setActionOrder(2);
        action.setDescription("menu.survey.next");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SURVEY_CANCEL.getValue());
        action.setActionOrder(3);
        action.setDescription("menu.survey.cancel");
        action.setEnabled(true);
        // Cancel is the only survey action given the SUB_MENU type; the other three keep whatever
        // default action type MobileUIAction has.
        action.setActionType(UIActionType.SUB_MENU.getValue());
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);
        return mobileUI;
    }

    /**
     * Hours of service screen offering server configuration, system status and language change at
     * orders 0, 1 and 2. None has a type or state dependencies, unlike the same keys on the route
     * summary screen, where they are SUB_MENU entries.
     */
    private MobileUI getHoursOfServiceUI(Module module, Date updatedAt) {
        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();
        
        mobileUI.setKey(UIKey.HOS.getValue());
        mobileUI.setDescription("HOS");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // The action object created at the top of the method is used for this first entry; every
        // later entry gets its own new MobileUIAction so the list never holds the same instance
        // twice.
        action.setKey(UIActionKey.SERVER_CONFIGURATION.getValue());
        action.setActionOrder(0);
        action.setDescription("menu.configure.server");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SYSTEM_STATUS.getValue());
        action.setActionOrder(1);
        action.setDescription("status.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.LANGUAGE_CONFIGURATION.getValue());
        action.setActionOrder(2);
        action.setDescription("change.language");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);
        return mobileUI;
    }

    /**
     * Stop list screen: starts from the five shared list actions returned by getListStopActions,
     * then appends four screen-specific ones, for nine actions in total. List order is insertion
     * order, not actionOrder, so for example the bulk arrive start (order 0) comes after the
     * shared clone action (order 2).
     */
    private MobileUI getStopListUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        // Called before the screen's key and other fields are set; this works because the helper
        // only stores the MobileUI reference on each action, and the fields are filled in on that
        // same object right after.
        List<MobileUIAction> actions = getListStopActions(mobileUI);

        mobileUI.setKey(UIKey.STOP_LIST.getValue());
        mobileUI.setDescription("stop.list");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Starting bulk arrive shares order 0 with the shared arrive action. The two differ in
        // their state arrays: ON_DUTY with MULTIPLE_STOPS_SELECTED here, ON_DUTY with PRE_ARRIVE
        // for arrive.
        action.setKey(UIActionKey.START_BULK_ARRIVE.getValue());
        action.setActionOrder(0);
        action.setDescription("stop.bulkArrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // State arrays are built fresh per action, so changing one action's dependencies never
        // affects another's.
        UIState[] states = {UIState.ON_DUTY,UIState.MULTIPLE_STOPS_SELECTED};
        action.setUiStateDependencies(states);

        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CANCEL_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("menu.cancel.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        // The only cancel action in this class whose state array lists three entries including
        // MULTIPLE_STOPS_SELECTED; the stop detail and paid/unpaid detail versions list only
        // ON_DUTY and PRE_ARRIVE.
        UIState[] states2 = {UIState.ON_DUTY,UIState.PRE_ARRIVE,UIState.MULTIPLE_STOPS_SELECTED};
        action.setUiStateDependencies(states2);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.NAVIGATION.getValue());
        // Order 3 is also used by the shared "show or hide complete" action, so two entries in
        // this list carry actionOrder 3, each with a different state setup (PRE_ARRIVE here, none
        // there).
        action.setActionOrder(3);
        action.setDescription("stop.navigate");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states3 = {UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states3);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ADD_STOP.getValue());
        // Add stop is a SUB_MENU action at order 5, with no state array at all, the highest order
        // on this screen.
        action.setActionOrder(5);
        action.setDescription("route.add.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Preview variant of the stop list with only a camera action at order 0. Unlike the camera
     * entry in the shared list actions, it has no SUB_MENU type.
     */
    private MobileUI getStopListPreviewUI(Module module, Date updatedAt) {

        MobileUI mobileUI = new MobileUI();
        MobileUIAction action = new MobileUIAction();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setEnabled(true);
        mobileUI.setModule(module);
        mobileUI.setDescription("Stop List Preview");
        mobileUI.setKey(UIKey.STOP_LIST_PREVIEW.getValue());
        mobileUI.setUpdatedAt(updatedAt);

        // No state array is set, so this action has whatever default dependency value
        // MobileUIAction starts with.
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setActionOrder(0);
        action.setDescription("pod.take.photo");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Shared base for the stop list and bulk arrive list screens. Each call creates five new
     * actions bound to the given MobileUI, so the two screens never share action objects. Added in
     * the order arrive (0), show or hide complete (3), hours of service (1), clone (2), camera
     * (4); callers append to the returned list.
     */
    private List<MobileUIAction> getListStopActions(MobileUI mobileUI) {
        MobileUIAction action = new MobileUIAction();
        List<MobileUIAction> actions = new ArrayList<>();

        // Arrive depends on ON_DUTY and PRE_ARRIVE, the same pair used for arrive on both stop
        // detail screens.
        action.setKey(UIActionKey.ARRIVE_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("details.button.arrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY, UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states);

        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ALL_STOP.getValue());
        // Order 3 is assigned here although it is inserted second; the hours of service and clone
        // actions added next fill orders 1 and 2.
        action.setActionOrder(3);
        action.setDescription("Stop.list.showOrHideComplete");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        // Hours of service has neither a type nor a state array in this list.
        action.setKey(UIActionKey.HOURS_OF_SERVICE.getValue());
        action.setActionOrder(1);
        action.setDescription("hos.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CLONE_STOP.getValue());
        action.setActionOrder(2);
        action.setDescription("stop.clone");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // Clone depends only on DEPARTED, matching the clone action on both stop detail screens.
        UIState[] states6 = {UIState.DEPARTED};
        action.setUiStateDependencies(states6);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setActionOrder(4);
        action.setDescription("pod.take.photo");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // Camera is a SUB_MENU entry at order 4 here, whereas the stop list preview screen offers
        // it as a plain action at order 0.
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);
        return actions;
    }

    /**
     * Full stop detail screen with twelve actions, gated mostly by combinations of ON_DUTY,
     * PRE_ARRIVE, ARRIVED, PENDING_START_SERVICE, OFF_DUTY and DEPARTED. Several actions share an
     * actionOrder and are told apart by their state arrays: arrive, depart and start service are
     * all order 0 with PRE_ARRIVE, ARRIVED and PENDING_START_SERVICE respectively.
     */
    private MobileUI getStopDetailUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.STOP_DETAIL.getValue());
        mobileUI.setDescription("stop.detail");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Arrive is the first entry and needs ON_DUTY plus PRE_ARRIVE.
        action.setKey(UIActionKey.ARRIVE_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("details.button.arrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY, UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states);

        actions.add(action);

        // Depart reuses order 0 and swaps PRE_ARRIVE for ARRIVED; the paid/unpaid variant
        // additionally lists PENDING_START_SERVICE.
        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("stop.depart");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states2 = {UIState.ON_DUTY, UIState.ARRIVED};
        action.setUiStateDependencies(states2);

        actions.add(action);

        // Cancel uses the same ON_DUTY and PRE_ARRIVE pair as arrive, at order 1.
        action = new MobileUIAction();
        action.setKey(UIActionKey.CANCEL_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("menu.cancel.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states3 = {UIState.ON_DUTY, UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states3);
        actions.add(action);

        action = new MobileUIAction();
        // Redelivery, undeliverable, orders, signature, camera and messages all repeat the state
        // triple ON_DUTY, ARRIVED, PENDING_START_SERVICE and are all SUB_MENU entries, at orders
        // 2, 3, 4, 5, 6 and 7.
        action.setKey(UIActionKey.REDELIVERY.getValue());
        action.setActionOrder(2);
        action.setDescription("stop.redelivery");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states4 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states4);
        actions.add(action);


        action = new MobileUIAction();
        action.setKey(UIActionKey.UNDELIVERABLE.getValue());
        action.setActionOrder(3);
        action.setDescription("stop.undeliverable");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states5 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states5);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ORDER_LIST.getValue());
        action.setActionOrder(4);
        action.setDescription("general.Orders");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states7 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states7);
        actions.add(action);

        // Navigation is the only action on this screen listing OFF_DUTY; its array is OFF_DUTY,
        // PRE_ARRIVE, DEPARTED. It shares order 3 with undeliverable.
        action = new MobileUIAction();
        action.setKey(UIActionKey.NAVIGATION.getValue());
        action.setActionOrder(3);
        action.setDescription("general.navigation");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states6 = {UIState.OFF_DUTY, UIState.PRE_ARRIVE, UIState.DEPARTED};
        action.setUiStateDependencies(states6);
        actions.add(action);

        // Clone shares order 2 with redelivery; its array holds only DEPARTED, while redelivery's
        // holds ON_DUTY, ARRIVED, PENDING_START_SERVICE.
        action = new MobileUIAction();
        action.setKey(UIActionKey.CLONE_STOP.getValue());
        action.setActionOrder(2);
        action.setDescription("stop.clone");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states8 = {UIState.DEPARTED};
        action.setUiStateDependencies(states8);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SIGNATURE.getValue());
        action.setActionOrder(5);
        action.setDescription("stop.signature");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states9 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states9);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setActionOrder(6);
        action.setDescription("pod.take.photo");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states10 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states10);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.MESSAGES.getValue());
        action.setActionOrder(7);
        action.setDescription("message.list");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states11 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states11);
        actions.add(action);

        // Start service is added last but carries order 0, and depends only on
        // PENDING_START_SERVICE.
        action = new MobileUIAction();
        action.setKey(UIActionKey.START_SERVICE.getValue());
        action.setActionOrder(0);
        action.setDescription("stop.start.service");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states12 = {UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states12);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Server configuration screen: QR code read at order 0 and save at order 1, both plain actions
     * with no state arrays.
     */
    private MobileUI getServerConfigurationUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.SERVER_CONFIGURATION.getValue());
        mobileUI.setDescription("Server Configuration");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.QR_CODE_READ.getValue());
        action.setActionOrder(0);
        action.setDescription("QrCode.read");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SAVE.getValue());
        action.setActionOrder(1);
        action.setDescription("general.save");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Configure route screen with a single save action at order 1; no action occupies order 0
     * here.
     */
    private MobileUI getConfigureRouteConfigurationUI(Module module,Date updatedAt) {

        MobileUI mobileUI = new MobileUI();
        MobileUIAction action = new MobileUIAction();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.CONFIGURE_ROUTE.getValue());
        mobileUI.setDescription("general.save");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.SAVE.getValue());
        action.setActionOrder(1);
        action.setDescription("general.save");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }


    /**
     * Driver authentication screen with six actions in two groups: QR read (0) and save (1)
     * without a type, then server configuration (0), language (1), system status (2) and privacy
     * policy (3) as SUB_MENU entries. Orders 0 and 1 therefore each appear twice, once per type
     * group.
     */
    private MobileUI getDriverAuthenticateUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.DRIVER_AUTHENTICATE.getValue());
        mobileUI.setDescription("Driver Authenticate");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.QR_CODE_READ.getValue());
        action.setActionOrder(0);
        action.setDescription("QrCode.read");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SAVE.getValue());
        action.setActionOrder(1);
        action.setDescription("general.save");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        // From here the sub-menu group starts, restarting its numbering at 0.
        action = new MobileUIAction();
        action.setKey(UIActionKey.SERVER_CONFIGURATION.getValue());
        action.setActionOrder(0);
        action.setDescription("menu.configure.server");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.LANGUAGE_CONFIGURATION.getValue());
        action.setActionOrder(1);
        action.setDescription("change.language");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SYSTEM_STATUS.getValue());
        action.setActionOrder(2);
        action.setDescription("status.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.PRIVACY_POLICY.getValue());
        action.setActionOrder(3);
        action.setDescription("privacy.policy");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Equipment screen with five actions; numbering starts at 1 and order 3 is used twice, by the
     * SUB_MENU camera and the plain messages action.
     */
    private MobileUI getEquipmentUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.EQUIPMENT.getValue());
        mobileUI.setDescription("Equipment");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.QR_CODE_READ.getValue());
        // QR read starts this screen at order 1 rather than 0.
        action.setActionOrder(1);
        action.setDescription("QrCode.read");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SAVE.getValue());
        action.setActionOrder(2);
        action.setDescription("general.save");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // Save is the only action on this screen with a state array, and it holds just ON_DUTY.
        UIState[] states4 = {UIState.ON_DUTY};
        action.setUiStateDependencies(states4);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setActionOrder(3);
        action.setDescription("pod.take.photo");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        // Messages is plain here, while the camera entry sharing order 3 is SUB_MENU.
        action = new MobileUIAction();
        action.setKey(UIActionKey.MESSAGES.getValue());
        action.setActionOrder(3);
        action.setDescription("message.list");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SYSTEM_STATUS.getValue());
        action.setActionOrder(4);
        action.setDescription("status.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Route preview screen with camera (0), stop list (1) and route map (2), none typed or
     * state-gated. The setters are called in a different sequence than elsewhere, which does not
     * change the resulting field values.
     */
    private MobileUI getRoutePreviewUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.ROUTE_PREVIEW.getValue());
        mobileUI.setDescription("Route Preview");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setEnabled(true);
        action.setActionOrder(0);
        action.setMobileUI(mobileUI);
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setDescription("pod.take.photo");
        actions.add(action);

        action = new MobileUIAction();
        action.setEnabled(true);
        action.setActionOrder(1);
        action.setMobileUI(mobileUI);
        action.setKey(UIActionKey.LIST_STOP.getValue());
        action.setDescription("welcome.button.listStops");
        actions.add(action);

        action = new MobileUIAction();
        action.setEnabled(true);
        action.setActionOrder(2);
        action.setMobileUI(mobileUI);
        action.setKey(UIActionKey.SHOW_ROUTE_MAP.getValue());
        action.setDescription("map.show");
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Route summary screen, the largest in this class with eighteen actions. A run of order-1
     * entries each pairs ON_DUTY with one route stage (PRE_START_ROUTE, ROUTE_STARTED,
     * ROUTE_DEPARTED_ORIGIN, ROUTE_ARRIVE_DESTINATION) or with a stop/selection state. Menu items
     * follow as SUB_MENU entries at orders 0 and 4 to 9, next to plain entries at orders 2 and 6.
     */
    private MobileUI getRouteSummaryUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.ROUTE_SUMMARY.getValue());
        mobileUI.setDescription("Route Summary");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Hours of service at order 0, plain and with no states.
        action.setKey(UIActionKey.HOURS_OF_SERVICE.getValue());
        action.setActionOrder(0);
        action.setDescription("hos.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        // Start route, depart origin, arrive destination and complete route all use order 1 and
        // each requires ON_DUTY plus the matching route stage, in that sequence: PRE_START_ROUTE,
        // ROUTE_STARTED, ROUTE_DEPARTED_ORIGIN, ROUTE_ARRIVE_DESTINATION.
        action.setKey(UIActionKey.START_ROUTE.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.startRoute");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY, UIState.PRE_START_ROUTE};
        action.setUiStateDependencies(states);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_ORIGIN.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.departOrigin");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states2 = {UIState.ON_DUTY, UIState.ROUTE_STARTED};
        action.setUiStateDependencies(states2);
        actions.add(action);

        // First of two arrive destination actions on this screen; this one is plain and tied to
        // ROUTE_DEPARTED_ORIGIN, while the one added later is SUB_MENU and tied to PENDING_STOPS.
        action = new MobileUIAction();
        action.setKey(UIActionKey.ARRIVE_DESTINATION.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.arriveDestination");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states3 = {UIState.ON_DUTY, UIState.ROUTE_DEPARTED_ORIGIN};
        action.setUiStateDependencies(states3);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.COMPLETE_ROUTE.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.completeRoute");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states4 = {UIState.ON_DUTY, UIState.ROUTE_ARRIVE_DESTINATION};
        action.setUiStateDependencies(states4);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("stop.depart");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states5 = {UIState.ON_DUTY, UIState.ARRIVED};
        action.setUiStateDependencies(states5);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.BULK_ARRIVE.getValue());
        action.setActionOrder(1);
        action.setDescription("stop.bulkArrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states6 = {UIState.ON_DUTY,UIState.MULTIPLE_STOPS_SELECTED};
        action.setUiStateDependencies(states6);
        actions.add(action);

        // The stop list entry carries the widest state array in the class, seven values covering
        // both duty states and every route stage listed here.
        action = new MobileUIAction();
        action.setKey(UIActionKey.LIST_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.listStops");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // Lists ON_DUTY and OFF_DUTY together, so the array is not limited to a single duty state.
        UIState[] states7 = {UIState.ON_DUTY, UIState.OFF_DUTY, UIState.PENDING_STOPS,
                UIState.ROUTE_DEPARTED_ORIGIN, UIState.PRE_START_ROUTE, UIState.ROUTE_STARTED,
                UIState.ROUTE_ARRIVE_DESTINATION};
        action.setUiStateDependencies(states7);
        actions.add(action);

        // Load route is a SUB_MENU entry at order 0, with no state array.
        action = new MobileUIAction();
        action.setKey(UIActionKey.LOAD_ROUTE.getValue());
        action.setActionOrder(0);
        action.setDescription("menu.load.route");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SERVER_CONFIGURATION.getValue());
        action.setActionOrder(4);
        action.setDescription("menu.configure.server");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SYSTEM_STATUS.getValue());
        action.setActionOrder(5);
        action.setDescription("status.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        // Camera and language change, added below, both use order 7 and both are SUB_MENU entries.
        action = new MobileUIAction();
        action.setKey(UIActionKey.CAMERA.getValue());
        action.setActionOrder(7);
        action.setDescription("pod.take.photo");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SHOW_ROUTE_MAP.getValue());
        action.setActionOrder(2);
        action.setDescription("map.show");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.MESSAGES.getValue());
        action.setActionOrder(6);
        action.setDescription("message.list");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        // Language change shares order 7 with the camera entry.
        action = new MobileUIAction();
        action.setKey(UIActionKey.LANGUAGE_CONFIGURATION.getValue());
        action.setActionOrder(7);
        action.setDescription("change.language");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.NAVIGATE_DESTINATION.getValue());
        action.setActionOrder(8);
        action.setDescription("navigate.destination");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        // Load and unload orders each depend on a single pending state with no ON_DUTY entry,
        // unlike the other order-1 route actions.
        action = new MobileUIAction();
        action.setKey(UIActionKey.LOAD_ORDERS.getValue());
        action.setActionOrder(1);
        action.setDescription("checkpoint.start.load");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states8 = {UIState.PENDING_LOAD_ORDERS};
        action.setUiStateDependencies(states8);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.UNLOAD_ORDERS.getValue());
        action.setActionOrder(1);
        action.setDescription("checkpoint.start.unload");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states9 = {UIState.PENDING_UNLOAD_ORDERS};
        action.setUiStateDependencies(states9);
        actions.add(action);

        // Second arrive destination entry, marked SUB_MENU and gated on ON_DUTY with PENDING_STOPS
        // instead of ROUTE_DEPARTED_ORIGIN.
        action = new MobileUIAction();
        action.setKey(UIActionKey.ARRIVE_DESTINATION.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.arriveDestination");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states11 = {UIState.ON_DUTY, UIState.PENDING_STOPS};
        action.setUiStateDependencies(states11);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        // Helpers sits at order 9, the highest on this screen; its states list PENDING_STOPS and
        // the four route stages but neither duty state.
        action = new MobileUIAction();
        action.setKey(UIActionKey.HELPERS.getValue());
        action.setActionOrder(9);
        action.setDescription("helpers");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states10 = {UIState.PENDING_STOPS, UIState.ROUTE_DEPARTED_ORIGIN,
                UIState.PRE_START_ROUTE, UIState.ROUTE_STARTED, UIState.ROUTE_ARRIVE_DESTINATION};
        action.setUiStateDependencies(states10);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Launcher screen with two actions both at order 0. The first is plain. The settings entry is
     * a SUB_MENU action and the only one in this class that also sets an alternative resource.
     */
    private MobileUI getLauncherUI(Module module,Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.LAUNCHER.getValue());
        mobileUI.setDescription("Launcher");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.GREEN_MILE.getValue());
        action.setActionOrder(0);
        action.setDescription("Aldaria");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.SETTINGS.getValue());
        action.setActionOrder(0);
        action.setDescription("android.settings");
        // Alternative resource is set only on this action; every other action leaves it at
        // MobileUIAction's default.
        action.setAlternativeResource("Device Settings");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Map route screen: hours of service (0), preview stop (2) and next stop (3). Order 1 is
     * unused, and only next stop is gated, on ON_DUTY.
     */
    private MobileUI getMapRouteUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.MAP_ROUTE.getValue());
        mobileUI.setDescription("Map Route");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.HOURS_OF_SERVICE.getValue());
        action.setActionOrder(0);
        action.setDescription("hos.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        // Preview stop has neither type nor states, so it is offered without any dependency.
        action = new MobileUIAction();
        action.setKey(UIActionKey.PREVIEW_STOP.getValue());
        action.setActionOrder(2);
        action.setDescription("map.preview.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.NEXT_STOP.getValue());
        action.setActionOrder(3);
        action.setDescription("map.next.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY};
        action.setUiStateDependencies(states);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Message list screen, keyed MESSAGE_LAST_MESSAGES, with one new-message action at order 2 and
     * no state array.
     */
    private MobileUI getMessagesUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<MobileUIAction>();

        mobileUI.setKey(UIKey.MESSAGE_LAST_MESSAGES.getValue());
        mobileUI.setDescription("Messages List");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Order 2 is set even though this is the screen's only action.
        action.setKey(UIActionKey.NEW_MESSAGE.getValue());
        action.setActionOrder(2);
        action.setDescription("message.new");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;

    }

    /**
     * Bulk arrive list screen: reuses the five shared list actions and appends cancel bulk arrive
     * (10), arrive all (8), depart all (9) and depart (0), for nine actions. Insertion order again
     * differs from actionOrder.
     */
    private MobileUI getBulkArriveStopListUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        // Called with this screen's own MobileUI, so the shared actions here are separate objects
        // from those on the regular stop list.
        List<MobileUIAction> actions = getListStopActions(mobileUI);

        mobileUI.setKey(UIKey.BULK_ARRIVE_STOP_LIST.getValue());
        mobileUI.setDescription("stop.bulkArrive");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Cancel bulk arrive is a SUB_MENU entry at order 10, with no states.
        action.setKey(UIActionKey.CANCEL_BULK_ARRIVE.getValue());
        action.setActionOrder(10);
        action.setDescription("stop.cancel.bulkArrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        // Arrive all and depart all each list ON_DUTY, their own "can" state and
        // BULK_ARRIVE_CAN_ARRIVE_DEPART_ALL. That last state therefore appears in both arrays.
        action = new MobileUIAction();
        action.setKey(UIActionKey.ARRIVE_ALL_STOPS.getValue());
        action.setActionOrder(8);
        action.setDescription("stop.arrive.all.stops");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states1 = {UIState.ON_DUTY, UIState.BULK_ARRIVE_CAN_ARRIVE_ALL, UIState.BULK_ARRIVE_CAN_ARRIVE_DEPART_ALL};
        action.setUiStateDependencies(states1);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_ALL_STOPS.getValue());
        action.setActionOrder(9);
        action.setDescription("stop.depart.all.stops");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states2 = {UIState.ON_DUTY, UIState.BULK_ARRIVE_CAN_DEPART_ALL, UIState.BULK_ARRIVE_CAN_ARRIVE_DEPART_ALL};
        action.setUiStateDependencies(states2);
        actions.add(action);

        // Depart at order 0 shares that order with the shared arrive action; arrive needs
        // PRE_ARRIVE, depart needs ARRIVED, both with ON_DUTY.
        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("stop.depart");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states3 = {UIState.ON_DUTY, UIState.ARRIVED};
        action.setUiStateDependencies(states3);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Reduced stop detail for the paid/unpaid case with five actions: arrive, depart, cancel,
     * navigation and clone. The SUB_MENU actions of the full stop detail screen are absent.
     */
    private MobileUI getPaidAndUnpaidStopDetailUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.PAID_UNPAID_STOP_DETAIL.getValue());
        mobileUI.setDescription("stop.detail");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.ARRIVE_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("details.button.arrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY, UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states);

        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.DEPART_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("stop.depart");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        // Differs from the full stop detail screen by also listing PENDING_START_SERVICE in
        // depart's state array.
        UIState[] states2 = {UIState.ON_DUTY, UIState.ARRIVED, UIState.PENDING_START_SERVICE};
        action.setUiStateDependencies(states2);

        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CANCEL_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("menu.cancel.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states3 = {UIState.ON_DUTY, UIState.PRE_ARRIVE};
        action.setUiStateDependencies(states3);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.NAVIGATION.getValue());
        action.setActionOrder(3);
        action.setDescription("general.navigation");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states5 = {UIState.OFF_DUTY, UIState.PRE_ARRIVE, UIState.DEPARTED};
        action.setUiStateDependencies(states5);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.CLONE_STOP.getValue());
        action.setActionOrder(2);
        action.setDescription("stop.clone");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states7 = {UIState.DEPARTED};
        action.setUiStateDependencies(states7);
        actions.add(action);
        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Preview stop detail screen with an empty, non-null action list, so consumers receive zero
     * actions rather than a missing list.
     */
    private MobileUI getPreviewStopDetailUI(Module module, Date updatedAt) {

        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.PREVIEW_STOP_DETAIL.getValue());
        mobileUI.setDescription("stop.detail");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);
        // Set directly with no entries added before or after.
        mobileUI.setActions(actions);

        return mobileUI;
    }

    /**
     * Order list screen: deliver all (0), QR read (1) and mark all undeliverable (2). Deliver all
     * and undeliverable all each depend on ON_DUTY alone; undeliverable all is a SUB_MENU entry.
     */
    private MobileUI getOrderLevelDetailListUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.ORDER_LEVEL_DELIVERY_LIST.getValue());
        mobileUI.setDescription("orders.title");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.ORDER_DELIVERY_ALL.getValue());
        action.setActionOrder(0);
        action.setDescription("orders.delivery.all");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY};
        action.setUiStateDependencies(states);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.QR_CODE_READ.getValue());
        action.setActionOrder(1);
        action.setDescription("QrCode.read");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);
        mobileUI.setActions(actions);

        // Appended to the same list object that was passed to setActions just above.
        action = new MobileUIAction();
        action.setKey(UIActionKey.ORDER_UNDELIVERABLE_ALL.getValue());
        action.setActionOrder(2);
        action.setDescription("orders.undeliverable.all");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] states1 = {UIState.ON_DUTY};
        action.setUiStateDependencies(states1);
        actions.add(action);
        return mobileUI;
    }

    /**
     * Single-order screen with five actions at orders 0 to 4, each depending on ON_DUTY alone.
     * Only the delivery action has no type; the undeliverable, short, over and damaged actions are
     * SUB_MENU entries.
     */
    private MobileUI getOrderLevelDetailUI(Module module, Date updatedAt) {

        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.ORDER_LEVEL_DELIVERY.getValue());
        mobileUI.setDescription("order.title");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.ORDER_DELIVERY.getValue());
        action.setActionOrder(0);
        action.setDescription("order.delivery");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        UIState[] states = {UIState.ON_DUTY};
        action.setUiStateDependencies(states);
        actions.add(action);

        // From this entry on, every action on the screen is SUB_MENU.
        action = new MobileUIAction();
        action.setKey(UIActionKey.ORDER_UNDELIVERABLE.getValue());
        action.setActionOrder(1);
        action.setDescription("order.notDelivery");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] state2 = {UIState.ON_DUTY};
        action.setUiStateDependencies(state2);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ORDER_SHORT.getValue());
        action.setActionOrder(2);
        action.setDescription("order.short");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] state3 = {UIState.ON_DUTY};
        action.setUiStateDependencies(state3);
        actions.add(action);

        action = new MobileUIAction();
        action.setActionOrder(3);
        action.setKey(UIActionKey.ORDER_OVER.getValue());
        action.setDescription("order.over");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] state4 = {UIState.ON_DUTY};
        action.setUiStateDependencies(state4);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ORDER_DAMAGED.getValue());
        action.setActionOrder(4);
        action.setDescription("order.damaged");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        UIState[] state5 = {UIState.ON_DUTY};
        action.setUiStateDependencies(state5);
        actions.add(action);

        mobileUI.setActions(actions);
        return mobileUI;
    }

    /**
     * Tracking home screen: hours of service (0), complete route (1) and messages (2, SUB_MENU).
     * Complete route has no state array here, unlike on the route summary screen, where it needs
     * ON_DUTY and ROUTE_ARRIVE_DESTINATION.
     */
    private MobileUI getSmartTrackHomeUI(Module module, Date updatedAt) {
        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.SMART_TRACK_HOME.getValue());
        mobileUI.setDescription("Smart Tracker Home");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        action.setKey(UIActionKey.HOURS_OF_SERVICE.getValue());
        action.setActionOrder(0);
        action.setDescription("hos.label");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        // No states are set, so this complete route action is not limited to a route stage.
        action = new MobileUIAction();
        action.setKey(UIActionKey.COMPLETE_ROUTE.getValue());
        action.setActionOrder(1);
        action.setDescription("welcome.button.completeRoute");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.MESSAGES.getValue());
        action.setActionOrder(2);
        action.setDescription("message.list");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        action.setActionType(UIActionType.SUB_MENU.getValue());
        actions.add(action);

        mobileUI.setActions(actions);
        return mobileUI;
    }

    /**
     * Tracking location detail screen with add stop (1) and arrive (0), neither typed nor
     * state-gated. Add stop is inserted first despite its higher order.
     */
    private MobileUI getSmartTrackCustomerDetailUI(Module module, Date updatedAt) {
        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.SMART_TRACK_CUSTOMER_DETAIL.getValue());
        mobileUI.setDescription("Smart Track Location Details");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Added ahead of the order-0 arrive action, so list position and actionOrder disagree for
        // both entries.
        action.setKey(UIActionKey.ADD_STOP.getValue());
        action.setActionOrder(1);
        action.setDescription("route.add.stop");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.ARRIVE_STOP.getValue());
        action.setActionOrder(0);
        action.setDescription("details.button.arrive");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);
        return mobileUI;
    }

    /**
     * System status screen with delete queue (1) and inspect database (2); order 0 is unused and
     * neither action has a type or states.
     */
    private MobileUI getSystemStatusUI(Module module, Date updatedAt) {
        MobileUIAction action = new MobileUIAction();
        MobileUI mobileUI = new MobileUI();
        List<MobileUIAction> actions = new ArrayList<>();

        mobileUI.setKey(UIKey.SYSTEM_STATUS.getValue());
        mobileUI.setDescription("System Status Menu");
        mobileUI.setModule(module);
        mobileUI.setEnabled(true);
        mobileUI.setUpdatedAt(updatedAt);

        // Description is set before the order here; the resulting fields are the same as with the
        // setter sequence used elsewhere.
        action.setKey(UIActionKey.DELETE_QUEUE.getValue());
        action.setDescription("delete.queue");
        action.setActionOrder(1);
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        action = new MobileUIAction();
        action.setKey(UIActionKey.INSPECT_DATABASE.getValue());
        action.setActionOrder(2);
        action.setDescription("Inspect Database");
        action.setEnabled(true);
        action.setMobileUI(mobileUI);
        actions.add(action);

        mobileUI.setActions(actions);

        return mobileUI;
    }

}
