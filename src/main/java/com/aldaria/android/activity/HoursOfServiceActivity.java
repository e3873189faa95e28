/*
 * Shows a grid of hours-of-service actions for the current driver and opens the activity that
 * matches the tapped action. onCreate reads the intent flags, deletes stored routes when the route
 * service reports completion, and builds the adapter over the shared menuItems list. onResume and
 * navigateToHOSActivity rebuild that list from the driver's current hours-of-service record, duty
 * and driving state and configuration, then notify the adapter. A child activity returning
 * RESULT_OK closes this screen, except route-list results, which go to the superclass; backing out
 * can log the driver out depending on the intent flags.
 */
package com.aldaria.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseWorkTimeControlActivity;
import com.aldaria.android.activity.list.ListHOSLogActivity;
import com.aldaria.android.adapter.MenuAdapter;
import com.aldaria.android.adapter.row.WindowMenuItem;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.HoursOfServiceLogService;
import com.aldaria.driver.core.service.HoursOfServiceTypeService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.hours_of_service)
public class HoursOfServiceActivity extends BaseWorkTimeControlActivity {

    @Inject
    ConfigurationService configurationService;
    @Inject
    LoginService loginService;
    @InjectView(R.id.hos_grid)
    private GridView grid;
    @Inject
    RouteService routeService;
    @Inject
    HoursOfServiceLogService hoursOfServiceLogService;
    @Inject
    HoursOfServiceTypeService hoursOfServiceTypeService;
    /**
     * MenuAdapter is built over this same list object, so the list is cleared and refilled in
     * place rather than reassigned, and notifyDataSetChanged must follow every refill.
     */
    private final List<WindowMenuItem.MenuCode> menuItems = new ArrayList<WindowMenuItem.MenuCode>();
    private MenuAdapter menuAdapter;
    private Context context;
    /**
     * Read from the launching intent, defaulting to false when the extra is absent; onBackPressed
     * uses this flag and the next one to decide whether to log out.
     */
    private Boolean isFromController = false;
    private Boolean startHosOnStartRouteEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        extractParamsFromIntent();
        // Runs before renderGridMenu so that the route-based menu checks see the route state after
        // a completed route has been deleted.
        sanityCheck();
        renderGridMenu();

    }

    /**
     * Deletes every stored route only when the route service reports it completed; a failure is
     * shown in an error dialog and the screen still builds its menu.
     */
    private void sanityCheck() {
        if (routeService.isCompleted()) {
            try {
                logger.d("SANITY CHECK");
                routeService.deleteAll();
            } catch (MonetException e) {
                dialogUtil.getErrorDialogBuilder().show(this, e);
            }
        }
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return buildMenu(menu, UIKey.HOS, null);
    }

    @Override
    protected void extractParamsFromIntent() {
        super.extractParamsFromIntent();
        isFromController = getIntent().getBooleanExtra(BundleHelper.FROM_CONTROLLER.getValue(), false);
        startHosOnStartRouteEnabled = getIntent().getBooleanExtra(BundleHelper.START_HOS_ON_START_ROUTE_ENABLED.getValue(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenuItems();
    }

    /**
     * With no current driver the screen shows a toast and closes. With no hours-of-service record
     * only start duty, load route, log and route preview are considered; with a record, all eight
     * checks run. The call order fixes the grid order, e.g. on duty, not driving, drive time not
     * inferred, and finishing not tied to route completion gives END_DUTY before START_DRIVING.
     */
    private void setMenuItems() {
        Driver driver = driverService.getCurrentDriver();
        if (driver == null) {
            toastManager.showLong(i18N.get("driver.notExistCredentialsSaved"));
            finish();
        } else {
            menuItems.clear();
            HoursOfService hos = hoursOfServiceService.getCurrentHoursOfServiceByDriver(driver);
            if (hos == null) {
                validateStartDutyMenu();
                validateLoadRouteMenu();
                validateHosLogMenu();
                validateRoutePreviewMenu();
            } else {
                try {
                    // A refresh failure is only logged, so the checks below still run with the
                    // type as already loaded.
                    hoursOfServiceTypeService.refresh(hos.getHoursOfServiceType());
                } catch (MonetException e) {
                    logger.e("Error while refreshing hours of service type", e);
                }
                validateStartDutyMenu();
                validateEndDutyMenu();
                validateDrivingMenu();
                validateLunchMenu(hos);
                validateBreakMenu(hos);
                validateHosLogMenu();
                validateLoadRouteMenu();
                validateRoutePreviewMenu();
            }
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void validateHosLogMenu() {
        if (hoursOfServiceService.isOnDuty()) {
            menuItems.add(WindowMenuItem.MenuCode.HOS_LOG);
        }
    }

    private void validateStartDutyMenu() {
        // START_DUTY is offered only when duty is not started automatically with the route and the
        // driver is off duty.
        if (!(configurationService.getStartHosOnStartRoute()) && !hoursOfServiceService.isOnDuty()) {
            menuItems.add(WindowMenuItem.MenuCode.START_DUTY);
        }
    }

    private void validateEndDutyMenu() {
        if (!(configurationService.getFinishHosOnCompleteRoute()) && hoursOfServiceService.isOnDuty()) {
            menuItems.add(WindowMenuItem.MenuCode.END_DUTY);
        }
    }

    private void validateLoadRouteMenu() {
        Configuration configuration = Session.getSession().getConfiguration();
        // Reads configuration from the session rather than configurationService. Example: off
        // duty, but configuration starts hours of service on route start and no route is loaded,
        // so LOAD_ROUTE still appears.
        if ((hoursOfServiceService.isOnDuty() || configuration.getStartHosOnStartRoute()) &&
                (!routeService.isLoadedRoute() || routeService.isPendingRouteDisabled())) {
            menuItems.add(WindowMenuItem.MenuCode.LOAD_ROUTE);
        }
    }

    private void validateRoutePreviewMenu() {
        Configuration configuration = Session.getSession().getConfiguration();
        Configuration.RouteListCriteria routeListCriteria = configuration.getRouteListCriteria();
        // Offered only when no route is loaded and routes are listed by DRIVER or
        // DRIVER_OR_EQUIPMENT; a null criteria never matches.
        if (routeService.getLoadedRoute() == null && (routeListCriteria == Configuration.RouteListCriteria.DRIVER
                || routeListCriteria == Configuration.RouteListCriteria.DRIVER_OR_EQUIPMENT)) {
            menuItems.add(WindowMenuItem.MenuCode.ROUTE_PREVIEW);
        }
    }

    private void validateBreakMenu(HoursOfService hoursOfService) {
        // A null allow flag counts as not allowed; whenever BREAK is not offered, the break alarms
        // are cancelled, so each rebuild clears them for an off-duty driver or a type that
        // disallows breaks.
        if (hoursOfService.getHoursOfServiceType().getAllowBreakAppointment() != null && hoursOfService.getHoursOfServiceType().getAllowBreakAppointment() && hoursOfServiceService.isOnDuty()) {
            menuItems.add(WindowMenuItem.MenuCode.BREAK);
        } else {
            HoursRemainingUtil.cancelBreakAlarms(context);
        }
    }

    private void validateLunchMenu(HoursOfService hoursOfService) {
        // Same rule as the break check: LUNCH needs a non-null true flag and on-duty state,
        // otherwise lunch alarms are cancelled.
        if (hoursOfService.getHoursOfServiceType().getAllowLunchAppointment() != null && hoursOfService.getHoursOfServiceType().getAllowLunchAppointment() && hoursOfServiceService.isOnDuty()) {
            menuItems.add(WindowMenuItem.MenuCode.LUNCH);
        } else {
            HoursRemainingUtil.cancelLunchAlarms(context);
        }
    }

    private void validateDrivingMenu() {
        // Driving toggles appear only when drive time is not inferred from route actions; exactly
        // one of END_DRIVING or START_DRIVING is added, chosen by the current driving state.
        if (!hoursOfServiceService.isInferringDriveTimeBasedRouteActions() && hoursOfServiceService.isOnDuty()) {
            if (hoursOfServiceService.isDriving()) {
                menuItems.add(WindowMenuItem.MenuCode.END_DRIVING);
            } else {
                menuItems.add(WindowMenuItem.MenuCode.START_DRIVING);
            }
        }
    }

    /**
     * The adapter must exist before setMenuItems, because that method calls notifyDataSetChanged
     * on it.
     */
    private void renderGridMenu() {
        menuAdapter = new MenuAdapter(this, menuItems);
        inject(menuAdapter);
        setMenuItems();
        grid.setAdapter(menuAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        grid.setOnItemClickListener(onItemClickedListener);
    }

    private final AdapterView.OnItemClickListener onItemClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is backed by menuItems, so the item at the tapped position is the
            // MenuCode shown there.
            WindowMenuItem.MenuCode itemClicked = (WindowMenuItem.MenuCode) grid.getAdapter().getItem(position);
            switch (itemClicked) {
                case START_DUTY:
                case END_DUTY:
                    openWorkTimeControlView();
                    break;
                case LUNCH:
                    openLunchControlView();
                    break;
                case BREAK:
                    openBreakControlView();
                    break;
                case LOAD_ROUTE:
                    navigateToLoadRoute();
                    break;
                case ROUTE_PREVIEW:
                    startRoutePreview();
                    break;
                case START_DRIVING:
                case END_DRIVING:
                    openDrivingControlView();
                    break;
                case HOS_LOG:
                    openHosLogView();
                    break;
            }
        }
    };

    @Override
    public void navigateToHOSActivity(final String message) {
        // Posted to the UI thread because it changes the adapter's list and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMenuItems();
                showAlertDialogWithMessage(message);
            }
        });
    }

    private void openWorkTimeControlView() {
        Intent intent = new Intent(this, WorkTimeControlActivity.class);
        startActivityForResult(intent, RequestCode.WORK_TIME_CONTROL);
    }

    private void openLunchControlView() {
        Intent intent = new Intent(this, LunchControlActivity.class);
        startActivityForResult(intent, RequestCode.LUNCH_CONTROL);
    }

    private void openBreakControlView() {
        Intent intent = new Intent(this, BreakControlActivity.class);
        startActivityForResult(intent, 1017);
    }

    private void openDrivingControlView() {
        Intent intent = new Intent(this, DrivingControlActivity.class);
        startActivityForResult(intent, 1017);
    }

    private void openEquipmentView() {
        Intent intent = new Intent(this, EquipmentActivity.class);
        startActivityForResult(intent, 1003);
    }

    private void openRouteView() {
        Intent intent = new Intent(this, ConfigureRouteActivity.class);
        startActivity(intent);
    }

    private void openHosLogView() {
        // Old log entries are removed before the log list opens.
        hoursOfServiceLogService.deleteOldLogs();
        Intent intent = new Intent(this, ListHOSLogActivity.class);
        startActivity(intent);
    }

    private void navigateToLoadRoute() {
        // ROUTE criteria opens route configuration; any other or null criteria opens the equipment
        // screen.
        if (isLoadingCriteriaRoute()) {
            openRouteView();
        } else {
            openEquipmentView();
        }
    }

    /**
     * Replaces the stored start time with the elapsed milliseconds since it: stored 1000 at time
     * 61000 becomes 60000. A stored zero is left unchanged.
     */
    private void saveTimeLogged() {
        long timeLogged = SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue());
        if (timeLogged != 0) {
            timeLogged = System.currentTimeMillis() - timeLogged;
            SharedPreferenceHelper.setLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue(), timeLogged);
        }
    }

    private boolean isLoadingCriteriaRoute() {
        Configuration configuration = Session.getSession().getConfiguration();
        return configuration.getRouteListCriteria() != null &&
                configuration.getRouteListCriteria().equals(Configuration.RouteListCriteria.ROUTE);
    }

    /**
     * Only an OK route-list result reaches the superclass; any other OK result closes this screen,
     * and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.ROUTE_LIST && resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * From the controller the driver is only logged out; otherwise, with start-on-route enabled,
     * the driver is logged out and DriverActivity is opened; the normal back handling runs in
     * every case.
     */
    @Override
    public void onBackPressed() {
        if (isFromController) {
            logoutDriver();
        } else if (startHosOnStartRouteEnabled) {
            logoutDriver();
            startActivity(new Intent(this, DriverActivity.class));
        }
        super.onBackPressed();
    }

    /**
     * Clears the jump flags, logs out through the login service, converts the stored start time to
     * elapsed time and cancels all hours-remaining alarms.
     */
    private void logoutDriver() {
        clearPreferences();
        loginService.mobileLogout();
        saveTimeLogged();
        HoursRemainingUtil.cancelAll(context);
    }

    private void clearPreferences() {
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_ON_DUTY.getValue());

    }

}
