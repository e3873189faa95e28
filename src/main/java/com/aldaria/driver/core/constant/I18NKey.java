/*
 * Collects string constants whose values are dotted message keys, grouped loosely by feature:
 * welcome and sync notices, hours-of-service and helper dialogs, errors, menu labels, stop details
 * and surveys. The value is what callers pass on, and the constant names may differ from the key
 * they hold. All fields are implicitly public, static and final as interface members. The values
 * are plain literals with no lookup logic here.
 */
package com.aldaria.driver.core.constant;

public interface I18NKey {

    String WELCOME_ROUTE_TITLE = "welcome.route.title";
    String WELCOME_STOPS_TITLE = "welcome.stops.title";
    String WELCOME_PENDING_STOPS_TITLE = "welcome.pending.stops.title";
    String CHECK_DEVICE_IS_REGISTERED_ERROR = "check.device.registered.error";
    String REGISTER_DEVICE_ERROR = "register.device.error";
    /**
     * Several error keys do not mirror their constant names. STOP_ADDED_ERROR holds
     * stop.retrieved.from.server.error and RETRIEVED_ROUTES_IS_EMPTY holds
     * retrieving.routes.empty, so a key should be searched for by its value.
     */
    String RETRIEVED_ROUTES_IS_EMPTY = "retrieving.routes.empty";
    String STOP_ADDED_ERROR = "stop.retrieved.from.server.error";
    String STOP_TYPE_STOP = "stop.type.stop";
    /**
     * The stop.sync.* keys here and the sync.stop.* keys further down are distinct strings. For
     * example, STOP_SYNC_CANCELLED is stop.sync.cancelled while SYNC_STOP_CANCELLED is
     * sync.stop.cancelled, so the two resolve to separate entries.
     */
    String STOP_SYNC_CANCELLED = "stop.sync.cancelled";
    String STOP_SYNC_DEPARTURE = "stop.sync.departure";
    String STOP_SYNC_REDELIVERY = "stop.sync.redelivery";
    /**
     * Route sync keys end in a camel-case word such as sync.routeCompleted, while the stop sync
     * keys use dotted parts such as sync.stop.completed.
     */
    String SYNC_ROUTE_COMPLETED = "sync.routeCompleted";
    String SYNC_ROUTE_DEPARTED = "sync.routeDeparted";
    String SYNC_ROUTE_STARTED = "sync.routeStarted";
    String ETA_STOP_SYNC_NOTIFICATION_TITLE = "eta.stop.sync.notification.title";
    String ETA_STOP_SYNC_NOTIFICATION_CONTENT = "eta.stop.sync.notification.content";
    String SYNC_STOP_NOTIFICATION_TITLE = "sync.stop.notification.title";
    String SYNC_STOP_ARRIVED = "sync.stop.arrived";
    String SYNC_STOP_DEPARTED = "sync.stop.departed";
    String SYNC_STOP_COMPLETED = "sync.stop.completed";
    String SYNC_STOP_CLONED = "sync.stop.cloned";
    String SYNC_STOP_ADDED = "sync.stop.added";
    String SYNC_STOP_CANCELLED = "sync.stop.cancelled";
    String SYNC_STOP_REDELIVERED = "sync.stop.redelivered";
    String SYNC_STOP_REMOVED = "sync.stop.removed";
    /**
     * SYNC_ROUTE_ARRIVED sits among the stop keys but carries the route-style value
     * sync.routeArrived.
     */
    String SYNC_ROUTE_ARRIVED = "sync.routeArrived";
    String SYNC_STOP_RETURNED = "sync.stop.returned";

    String ADD_HELPER_DIALOG_HOS_MESSAGE = "add.helper.dialog.hos.message";
    String START_HOS_FROM_HELPER_DIALOG_MESSAGE = "start.hos.from.helper.dialog.message";
    String START_HOS_FROM_HELPER_WITHOUT_DRIVER_TIME_DIALOG_MESSAGE = "start.hos.from.helper.without.driver.time.dialog.message";
    String LOAD_ROUTE_START_HOS_FROM_HELPERS_MESSAGE = "load.route.start.hos.from.helpers.message";
    String LOAD_ROUTE_ORGANIZATION = "load.route.organization";
    /**
     * The value starts with cannot.finish rather than the hours.of.service prefix used by the
     * matching error keys below, so the two groups share no common prefix.
     */
    String HOURS_OF_SERVICE_CANNOT_FINISH_BREAK_EVENT = "cannot.finish.hours.of.service.break.event";
    String HOURS_OF_SERVICE_CANNOT_FINISH_LUNCH_EVENT = "cannot.finish.hours.of.service.lunch.event";
    String LOAD_ROUTE_FINISH_HOS_FROM_HELPERS_MESSAGE = "load.route.finish.hos.from.helpers.message";
    String ASK_FINISH_HOS_HELPER = "ask.finish.hos.helper";
    String REMOVE_HELPER_FINISH_PENDENT_HOS_EVENT = "remove.helper.finish.pendent.hos.event";
    String REMOVE_HELPER_FINISH_PENDENT_HOS_EVENT_QUESTION = "remove.helper.finish.pendent.hos.event.question";
    String NUMBER_REQUESTS_SENDING = "number.requests.sending";
    String FINISH_PENDENT_HOS_EVENT_FROM_HELPER_QUESTION = "finish.pendent.hos.event.from.helper.question";
    String HOURS_OF_SERVICE_FINISH_BREAK_EVENT_ERROR = "hours.of.service.finish.break.event.error";
    String HOURS_OF_SERVICE_FINISH_LUNCH_EVENT_ERROR = "hours.of.service.finish.lunch.event.error";
    String HELPERS = "helpers";
    String DRIVERS_SEARCH_NOT_FOUND = "drivers.search.not.found";
    String SURVEY_SEARCH_LIST_NOT_RESULT = "survey.search.list.not.result";
    String HELPERS_SEARCH_HINT = "helpers.search.hint";
    String CONTACTS_SEARCH_HINT = "contacts.search.hint";
    String QUEUE_SENDING = "queue.sending";
    String ENTITY_DELETE_ERROR = "error.delete.entity";


    String DISPATCHER_REQUESTED = "dispatcher.requested";
    /**
     * The value joins buttonTryAgain in camel case under general. By contrast, general.button.ok
     * and general.button.cancel further down split the words with dots.
     */
    String BUTTON_TRY_AGAIN= "general.buttonTryAgain";
    String WELCOME_PROCESSING = "welcome.processing";
    String MENU_ROUTE_ADD_STOP = "route.add.stop";
    String UPDATE_CONFIGURATION_ERROR = "configuration.update.error";
    String UPDATER_SDCARD_UNAVAILABLE = "sdcard.unavailable";
    /**
     * The three checksum keys live under different prefixes: updater.download.file.corrupted,
     * apk.checksum.not.present and updater.checksum.validation. Their values share no single
     * prefix, though the constant names all start with CHECKSUM.
     */
    String CHECKSUM_VALIDATION_ERROR = "updater.download.file.corrupted";
    String CHECKSUM_NOT_FOUND_ERROR = "apk.checksum.not.present";
    String CHECKSUM_VALIDATION = "updater.checksum.validation";
    String NETWORK_CONNECTION_INTERRUPTED = "driver.network.interrupted";
    String MENU_BULK_ARRIVE_CANCEL_BULK_ARRIVE = "stop.cancel.bulkArrive";
    String MENU_BULK_ARRIVE_ARRIVE_ALL_STOPS = "stop.arrive.all.stops";
    String MENU_BULK_ARRIVE_DEPART_ALL_STOPS = "stop.depart.all.stops";
    String BULK_ARRIVE_WITHOUT_STOPS_ERROR = "bulkarrive.without.stops.error";
    String STOP_TIMETABLE_TITLE = "stop.timetable.title";
    String STOP_DETAIL_TIME_WINDOW = "stop.detail.time.window";
    String STOP_DETAIL_INCONSISTENT_TIME = "stop.detail.inconsistent.time";
    String STOP_DETAIL_CONFIGURE_TIME = "configure.time";
    String INTEGRATION_UPDATE_MESSAGE_ERROR = "driver.integration.update.version.error";
    String DRIVER_ASSIGNED_AS_HELPER_TO_ROUTE_ERROR = "route.driver.assignment.as.helper.to.route.error";
    String DRIVER_ASSIGNED_AS_HELPER_TO_ANY_ROUTE_ERROR = "route.driver.assignment.as.helper.to.any.route.error";
    String ROUTE_PREVIEW_NETWORK_DISCONNECTED = "route.preview.network.disconnected";
    String STATUS_NETWORK_DISCONNECTED = "status.network.disconnected";
    String ROUTE_PLANNED_DISTANCE = "route.planned.distance";


    /**
     * The value keeps a capital letter in its middle exactly as written. A lookup that compares
     * strings exactly needs the same casing.
     */
    String ALDARIA_LABEL = "aldaRia.label";
    String MENU_STATUS_LABEL = "status.label";
    String USER_LOGOUT = "user.logout";

    String GENERAL_YES = "general.yes";
    String GENERAL_NO = "general.no";
    String GENERAL_BUTTON_OK = "general.button.ok";
    String GENERAL_BUTTON_CANCEL = "general.button.cancel";

    /**
     * Menu constants do not all use a menu prefix in their values. For example,
     * MENU_WELCOME_ROUTE_SHOW_MAP holds map.show and MENU_STOP_ARRIVE holds details.button.arrive.
     */
    String MENU_WELCOME_ROUTE_LOAD_ROUTE = "menu.load.route";
    String MENU_WELCOME_ROUTE_COMPLETE_ROUTE = "welcome.button.completeRoute";
    String MENU_WELCOME_ROUTE_LIST_STOPS = "welcome.button.listStops";
    /**
     * This value begins with a capital S, unlike the lower-case keys around it, and is stored as
     * written.
     */
    String MENU_SHOW_OR_HIDE_STOPS = "Stop.list.showOrHideComplete";
    String MENU_WELCOME_ROUTE_START_ROUTE = "welcome.button.startRoute";
    String MENU_WELCOME_ROUTE_SHOW_MAP = "map.show";
    String MENU_WELCOME_ROUTE_CHECKPOINT_START_LOAD = "checkpoint.start.load";
    String MENU_WELCOME_ROUTE_CHECKPOINT_START_UNLOAD = "checkpoint.start.unload";
    String MENU_WELCOME_ROUTE_DEPART_ORIGIN = "welcome.button.departOrigin";
    String MENU_WELCOME_ROUTE_ARRIVE_DESTINATION = "welcome.button.arriveDestination";
    String MENU_WELCOME_ROUTE_NAVIGATE_DESTINATION = "navigate.destination";
    String MENU_STOP_ARRIVE = "details.button.arrive";
    String MENU_STOP_DEPART = "stop.depart";
    String MENU_STOP_NAVIGATE = "stop.navigate";
    /**
     * MENU_STOP_DETAIL and STOP_DETAIL further down both hold stop.detail, so they resolve to the
     * same key. Changing one value splits them apart.
     */
    String MENU_STOP_DETAIL = "stop.detail";
    String MENU_STOP_BULK_ARRIVE = "stop.bulkArrive";
    String MENU_STOP_UNDELIVERABLE = "stop.undeliverable";
    String MENU_STOP_REDELIVERY = "stop.redelivery";
    String MENU_TAKE_PHOTO = "pod.take.photo";
    String MENU_STOP_CLONE = "stop.clone";
    String MENU_STOP_SIGNATURE = "stop.signature";
    String MENU_CANCEL_STOP = "menu.cancel.stop";
    String MENU_ORDERS_DELIVERY = "order.delivery";
    String MENU_ORDERS_DELIVERY_ALL = "orders.delivery.all";
    String MENU_ORDERS_NOT_DELIVERY = "order.notDelivery";
    String MENU_ORDERS_DAMAGED = "order.damaged";
    String MENU_ORDERS_OVER = "order.over";
    String MENU_ORDERS_SHORT = "order.short";
    String MENU_ORDERS_UNDELIVERABLE_ALL = "orders.undeliverable.all";
    /**
     * The value is android.settings, not a menu.* key, despite the MENU prefix in the constant
     * name.
     */
    String MENU_SETTINGS = "android.settings";
    String MENU_STOP_START_SERVICE = "stop.start.service";
    String MENU_CHANGE_LANGUAGE = "change.language";
    String MENU_SURVEY_ANSWER = "menu.survey.answer";
    String MENU_SURVEY_NEXT = "menu.survey.next";
    String MENU_SURVEY_BACK = "menu.survey.back";
    String MENU_SURVEY_CANCEL = "menu.survey.cancel";
    String MENU_CONFIGURE_SERVER = "menu.configure.server";
    String MENU_HOS_LABEL = "hos.label";
    String HOS_BREAK = "hos.break";
    String HOS_LUNCH = "hos.lunch";
    String HOS_WAIT = "hos.wait";
    String MENU_MAP_NEXT_STOP = "map.next.stop";
    String MENU_MAP_PREVIEW_STOP = "map.preview.stop";
    String MENU_PRIVACY_POLICY = "privacy.policy";
    String DRIVER_PHONE = "driver.phone";
    String DETAILS_LABEL_ARRIVAL = "details.label.arrival";
    /**
     * The key ends in the camel-case word actualNoColon, while the other labels here end in a
     * single lower-case word.
     */
    String DETAILS_LABEL_ACTUAL_NO_COLON = "details.label.actualNoColon";
    String DETAILS_LABEL_PLANNED = "details.label.planned";
    String DETAILS_LABEL_PROJECTED = "details.label.projected";
    String DETAILS_LABEL_INSTRUCTIONS = "details.label.instructions";
    String DETAILS_LABEL_OTHER_VISITS = "details.label.other.visits";
    String DETAILS_LABEL_DEPARTURE = "details.label.departure";
    String DETAILS_LABEL_OTHER_VISITS_PLANNED_FOR_TODAY = "details.label.other.visits.planned.for.today";
    /**
     * STATUS, NOW, PICKUP and DELIVERY hold single-word keys with no dotted prefix. They are
     * distinct from MENU_STATUS_LABEL, which holds status.label.
     */
    String STATUS = "status";
    String MESSAGE_EMPTY = "message.empty";
    String NOW = "now";
    /**
     * The last part keeps the capitals of ReasonCode as written, unlike the lower-case keys around
     * it.
     */
    String OPTIONS_EMPTY_REASON_CODE = "options.empty.ReasonCode";
    String MENU_NEW_MESSAGE = "message.new";
    String MENU_MESSAGE_LIST = "message.list";
    String LOADING_RETRIEVE_ROUTES_BY_ASSIGNMENT = "loading.retrieving.routes";
    String LOADING_RETRIEVE_ROUTE = "loading.downloading.route";
    String LOADING_RETRIEVE_ROUTES_BY_ASSIGNMENT_ERROR = "retrieving.routes.error";
    /**
     * QrCode.read and general.Orders further down are also mixed-case values stored as written.
     */
    String MENU_QRCODE_READ = "QrCode.read";
    String PICKUP =  "pickup";
    String DELIVERY =  "delivery";
    String GENERAL_VERSION = "general.version";
    String MENU_GENERAL_SAVE = "general.save";
    String STOP_REORDER = "stop.reorder";
    /**
     * Holds the same stop.detail value as MENU_STOP_DETAIL.
     */
    String STOP_DETAIL = "stop.detail";
    String MENU_GENERAL_ORDERS = "general.Orders";
    String MENU_GENERAL_NAVIGATION = "general.navigation";
    String GENERAL_DATE = "general.date";
    String NEW_MESSAGES = "new.messages";
    String MOBILE_DRIVER_LOGIN = "mobile.driver.login";
    String CLICK_TO_SEE_ALL = "click.to.see.all";
    String DRIVER_LOCATIONDETAIL = "driver.locationDetail";
    String SURVEY_SEARCH_LIST = "survey.search.list";
    String SURVEY_CANCELED = "survey.canceled";
    String HELPER_IN_ROUTE = "helper.in.route";
    String HELPER_LIST = "helper.list";
    String WITHOUT_HELPERS = "without.helpers";
    /**
     * Survey keys here start with survey., while the survey menu keys above start with
     * menu.survey.
     */
    String SURVEY_QUESTION_TYPE_NOT_FOUND = "survey.question.type.not.found";
    String SURVEY_QUESTION_NEED_BE_ANSWER = "survey.question.need.be.answer";
    String SURVEY_CAN_NOT_SKIP = "survey.can.not.skip";
    String SURVEY_SET_DATE = "survey.set.date";
    String SURVEY_SET_TIME = "survey.set.time";
    /**
     * The value delete.queue reverses the word order of the constant name and has no menu prefix.
     */
    String MENU_QUEUE_DELETE = "delete.queue";
}
