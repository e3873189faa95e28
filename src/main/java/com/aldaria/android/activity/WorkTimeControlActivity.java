/*
 * Runs the screen where a driver starts or ends a work shift, using whether a current
 * hours-of-service record exists as the sole on/off-duty test. Tapping the image disables it and
 * opens a two-button confirmation; the dialog listeners check the inherited elapsed-time rule,
 * then hand START_DUTY or END_DUTY to the inherited executeAction. The startDutyAction and
 * endDutyAction overrides then record the shift and either finish with RESULT_OK or return to the
 * controller screen. The shared-preference flags FROM_WELCOME_ROUTE, SHOULD_START_HOS and
 * LAST_HOS_EVENT are read and written across these steps and decide which path a start takes.
 */
package com.aldaria.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseWorkTimeControlActivity;
import com.aldaria.android.activity.list.ListHoursOfServiceTypesActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.HoursOfServiceTypeService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@ContentView(2130903156)
public class WorkTimeControlActivity extends BaseWorkTimeControlActivity {

    @InjectView(R.id.work_time_control_image)
    private ImageView image;
    @InjectView(R.id.infoLabel)
    private TextView infoLabel;
    @InjectView(R.id.driver_module_routes_preview)
    private ImageButton routePreview;

    @Inject
    LoginService loginService;
    @Inject
    RouteService routeService;
    @Inject
    ConfigurationService configurationService;
    @Inject
    HoursOfServiceTypeService hoursOfServiceTypeService;
    /**
     * Set only by treatHoursOfServiceResult from the type list's result; startDutyAction reads it
     * on the non-welcome path, and it stays 0 until a type is picked.
     */
    private int hoursOfServiceTypeId;

    /**
     * Filled from the intent in extractParamsFromIntent; when true, a back press logs the driver
     * out.
     */
    private Boolean isFromController = false;
    private Context context;
    /**
     * The cast keeps only the low 32 bits of the millisecond time, so the value can be negative;
     * it is returned as the survey history id.
     */
    private int uid = (int) DateUtil.getActualDate().getTime();

    /**
     * Disabling the image stops repeated taps from stacking dialogs; the dismiss listener or
     * either confirm listener enables it again.
     */
    private final View.OnClickListener onClickWorkTime = v -> {
        image.setEnabled(false);
        if (hasNotOnDuty()) {
            askStartDuty();
        } else {
            askEndDuty();
        }
    };

    private final DialogInterface.OnClickListener onDismissDialog = (dialog, which) -> image.setEnabled(true);

    private final DialogInterface.OnClickListener onConfirmStartWorkTime = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // When the inherited elapsed-time check fails, an error dialog is shown and no action
            // runs.
            if (shouldStartHOSEvent()) {
                image.setEnabled(true);
                // On the welcome-route path no type is asked for: the START_DUTY ordinal is stored
                // as the last event and the default type is used by startDutyAction.
                if (isFromWelcomeRoute()) {
                    SharedPreferenceHelper.setInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.START_DUTY.ordinal());
                    executeAction(Action.START_DUTY);
                } else {
                    // Otherwise the start time is reset to 0 and the driver picks a type; duty
                    // only starts once the list returns a valid id.
                    hoursOfServiceService.updateStartTimeHosEvent(0L);
                    openHoursOfServiceTypeView();
                }
            } else {
                showErrorDialogElapsedTime(getMessageElapsedTime());
                image.setEnabled(true);
            }
        }
    };

    private final DialogInterface.OnClickListener onConfirmEndWorkTime = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (shouldStartHOSEvent()) {
                image.setEnabled(true);
                SharedPreferenceHelper.setInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.END_DUTY.ordinal());
                // SHOULD_START_HOS is set true after the end action, and pending hours-remaining
                // work is cancelled using the context saved in onCreate.
                executeAction(Action.END_DUTY);
                SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), true);
                HoursRemainingUtil.cancelAll(context);
            } else {
                showErrorDialogElapsedTime(getMessageElapsedTime());
                image.setEnabled(true);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setResources();
        this.context = this;

        Driver driver = driverService.getCurrentDriver();

        // finish only schedules closing, so onCreate still returns normally after the toast.
        if (driver == null) {
            toastManager.showLong(i18N.get("driver.notExistCredentialsSaved"));
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the label and image in step with the current record after
        // returning from other screens.
        changeStateView();

        // Every resume while the welcome-route flag is set shows this one-button notice again.
        if (isFromWelcomeRoute()) {
            dialogUtil.getAlertDialogBuilder().
                    alertDialogOneButton(i18N.get("aldaRia.label"),
                            i18N.get("work.time.off.duty.with.route.in.progress"),
                            i18N.get("general.button.ok"), this, null);
        }
    }

    @Override
    protected void extractParamsFromIntent() {
        super.extractParamsFromIntent();
        this.isFromController = getIntent().getBooleanExtra(BundleHelper.FROM_CONTROLLER.getValue(), false);
    }

    private void setResources() {
        Session session = Session.getSession();
        Configuration configuration = session.getConfiguration();
        Configuration.RouteListCriteria routeListCriteria = configuration.getRouteListCriteria();

        infoLabel.setText(i18N.get("hos.startWorkTime"));

        setRoutePreview(routeListCriteria);
    }

    private void setRoutePreview(Configuration.RouteListCriteria routeListCriteria) {
        // The preview button is kept only when off duty, with no loaded route, and with criteria
        // DRIVER or DRIVER_OR_EQUIPMENT; this is decided once in onCreate and not re-checked on
        // resume.
        if (hasNotOnDuty() && routeService.getLoadedRoute() == null &&
                (routeListCriteria.equals(Configuration.RouteListCriteria.DRIVER) || routeListCriteria.equals(Configuration.RouteListCriteria.DRIVER_OR_EQUIPMENT))) {
            routePreview.setOnClickListener(onClickRoutePreviewListener);
        } else {
            routePreview.setVisibility(View.GONE);
        }
    }

    private void changeStateView() {
        if (hasNotOnDuty()) {
            infoLabel.setText(i18N.get("hos.startWorkTime"));
            image.setImageResource(2130837798);
            image.setContentDescription("hos.startWorkTime");
        } else {
            infoLabel.setText(i18N.get("hos.endWorkTime"));
            image.setImageResource(2130837797);
            image.setContentDescription("hos.endWorkTime");
        }
    }

    private boolean hasNotOnDuty() {
        return hoursOfServiceService.getCurrentHoursOfService() == null;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        image.setOnClickListener(onClickWorkTime);
    }

    private void askStartDuty() {
        showAlertInfo(i18N.get("hos.sureStartWorkTime"), onConfirmStartWorkTime);
    }

    private boolean existsHoursOfServiceInProgress() {
        return hoursOfServiceService.getCurrentHoursOfService() != null;
    }

    private void askEndDuty() {
        showAlertInfo(i18N.get("hos.sureEndWorkTime"), onConfirmEndWorkTime);
    }

    @Override
    protected void startDutyAction() throws MonetException {
        // If a shift is already in progress, the screen just finishes with RESULT_OK instead of
        // starting a second one.
        if (existsHoursOfServiceInProgress()) {
            this.finishActivityWithResultOK();
        } else {
            if (this.isFromWelcomeRoute()) {
                // Both flags are cleared before starting, so a later resume or back press no
                // longer takes the welcome-route branch.
                SharedPreferenceHelper.setBoolean(SharedPreferenceKey.FROM_WELCOME_ROUTE.getValue(), false);
                SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), false);
                Configuration configuration = configurationService.getConfiguration();
                // The session's default type is stored first, then duty starts with the id of the
                // default type from configurationService.
                hoursOfServiceTypeService.createOrUpdate(Session.getSession().getConfiguration().getDefaultHoursOfServiceType());
                hoursOfServiceService.startDuty(configuration.getDefaultHoursOfServiceType().getId());
            } else {
                hoursOfServiceService.startDuty(hoursOfServiceTypeId);
            }
            // This must follow startDuty: containsHoursRemaining dereferences the current record
            // without a null check.
            saveActualTimeForHoursRemaining();
            changeStateView();
            this.finishActivityWithResultOK();
        }
    }

    private boolean isFromWelcomeRoute() {
        return SharedPreferenceHelper.getBoolean(SharedPreferenceKey.FROM_WELCOME_ROUTE.getValue());
    }

    private boolean containsHoursRemaining() {
        if (hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType() == null) {
            return false;
        }
        HoursOfServiceType hoursOfServiceType = hoursOfServiceService.getCurrentHoursOfService()
                .getHoursOfServiceType();
        // For example, a break threshold of 0 and a lunch threshold of 30 give true, so the start
        // time is saved.
        return hoursOfServiceType.getBreakTimeThresholdMinutes() > 0
                || hoursOfServiceType.getLunchTimeThresholdMinutes() > 0;
    }

    private void saveActualTimeForHoursRemaining() {
        if (containsHoursRemaining()) {
            SharedPreferenceHelper.setLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue(),
                    System.currentTimeMillis());
        }
    }

    @Override
    protected void endDutyAction() {
        // Preferences are cleared and endDuty is started on an IO thread; logout and navigation to
        // the controller then proceed without waiting for it, and its result is ignored apart from
        // logging errors.
        this.clearSharedPreferences();
        // Ends the duty in the background; only failures are logged
        Observable.create(subscriber -> hoursOfServiceService.endDuty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    }, error -> logger.e("", error));
        changeStateView();
        loginService.mobileLogout();
        this.openControllerActivity();
    }

    private void clearSharedPreferences() {
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_ON_DUTY.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_VALIDATE_OFF_DUTY.getValue());
        // A stored value of 0 is treated as absent, so only a nonzero start time is removed.
        if (SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue()) != 0L) {
            SharedPreferenceHelper.remove(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue());
        }
    }

    private void openControllerActivity() {
        Intent intent = new Intent(this, ControllerActivity.class);
        // With CLEAR_TOP, if ControllerActivity is already in the back stack, the activities above
        // it are closed instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    private void showAlertInfo(String message, DialogInterface.OnClickListener onClickListener) {
        dialogUtil.getAlertDialogBuilder()
                .alertDialogTwoButtons(message, this, onClickListener, onDismissDialog);
    }

    private void finishActivityWithResultOK() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    private void openHoursOfServiceTypeView() {
        Intent intent = new Intent(this, ListHoursOfServiceTypesActivity.class);
        // The pick comes back through onActivityResult under HOURS_OF_SERVICE_TYPES.
        startActivityForResult(intent, RequestCode.HOURS_OF_SERVICE_TYPES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are left to the base class.
        if (requestCode == RequestCode.HOURS_OF_SERVICE_TYPES) {
            this.treatHoursOfServiceResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void treatHoursOfServiceResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // -1 marks a missing extra; a cancelled list (not RESULT_OK) or a missing id starts
            // nothing, and the image was already enabled by the confirm listener.
            hoursOfServiceTypeId = data.getIntExtra(BundleHelper.ID.getValue(), -1);
            if (hoursOfServiceTypeId != -1) {
                executeAction(Action.START_DUTY);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both checks are independent, so a screen opened from the controller on a welcome route
        // reaches mobileLogout in each branch.
        if (isFromController) {
            loginService.mobileLogout();
        }
        if (isFromWelcomeRoute()) {
            loginService.mobileLogout();
            // The welcome-route back press sets SHOULD_START_HOS and opens DriverActivity without
            // calling super, so this activity is not finished here.
            SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_START_HOS.getValue(), true);
            this.startActivity(new Intent(this, DriverActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Object getSurveyObjectToMatch() {
        // Null while off duty, since that is how hasNotOnDuty defines the state.
        return hoursOfServiceService.getCurrentHoursOfService();
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return uid;
    }

}
