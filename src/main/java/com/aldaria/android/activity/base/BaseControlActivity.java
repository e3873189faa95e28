/*
 * A base for activities that start HOS events. onCreate builds an HOS validator whose two cancel
 * callbacks close the activity with RESULT_CANCELED. validateStartEvent calls the subclass's
 * startEvent at once when the route has already started, and otherwise only after the validator
 * succeeds. Subclasses also supply the image click and dialog listeners, and canStartHOSEvent
 * makes sure at least a minute passes between HOS events.
 */
package com.aldaria.android.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.aldaria.android.util.HOSFromHelpersValidator;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.DateUtil;

public abstract class BaseControlActivity extends BaseActivity {

    /**
     * The cast keeps only the low 32 bits of the millisecond time, so the value can wrap around
     * and be negative.
     */
    protected int uid = (int) DateUtil.getActualDate().getTime();
    @Inject
    protected LoginService loginService;
    @Inject
    private RouteService routeService;
    private HOSFromHelpersValidator hosFromHelpersValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hosFromHelpersValidator = new HOSFromHelpersValidator(this);
        // The validator is created with new rather than by the injector, so it is passed to inject
        // before use.
        inject(hosFromHelpersValidator);
        hosFromHelpersValidator.setCancelFinishPendentEventFromHelpersRunnable(() -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        hosFromHelpersValidator.setCancelStartDutyFromHelpersRunnable(() -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    protected void validateStartEvent() {
        if (routeService.isStarted()) {
            startEvent();
        } else {
            // Replaces any earlier success action, so each call leaves only one pending
            // startEvent.
            hosFromHelpersValidator.setSuccessAction(() -> startEvent());
            hosFromHelpersValidator.validate();
        }
    }

    protected abstract void startEvent();

    protected abstract View.OnClickListener getOnImageClickListener();

    protected abstract DialogInterface.OnClickListener getOnConfirmEndEventListener();

    protected abstract DialogInterface.OnClickListener getOnConfirmStartEventListener();

    protected abstract DialogInterface.OnClickListener getOnDismissDialogListener();

    protected void showAlertInfo(String alertInfo, DialogInterface.OnClickListener onClickListencer) {

        // Both buttons are wired: the given listener and the subclass's dismiss listener.
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(alertInfo, this, onClickListencer,
                getOnDismissDialogListener());
    }

    protected void finishActivityWithResultOK() {
        setResult(RESULT_OK);
        finish();
    }

    public boolean canStartHOSEvent() {
        long lastHOSEventTime = preferences.getLong("startTimeEventHOS");
        long currentTime = System.currentTimeMillis();

        // At least one minute must pass between HOS events
        return ((lastHOSEventTime != 0 && currentTime - lastHOSEventTime < 60000L)
                || !shouldStartHOSEvent()) ? false : true;
    }

}
