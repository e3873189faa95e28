/*
 * Runs the screen where a driver starts and ends a break in hours of service. The first tap of the
 * image starts a break, a later tap ends it, and each tap disables the image and asks for
 * confirmation. The confirm listeners check whether the event may happen, record the action's
 * ordinal under LAST_HOS_EVENT in preferences, run executeAction, and swap the hours-remaining
 * alarms tagged "hoursRemainingBreakFlag". The overrides startBreakAction and endBreakAction
 * update hoursOfServiceService and redraw the label and chronometer through changeStateView.
 */
package com.aldaria.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseControlActivity;
import com.aldaria.android.util.HoursRemainingUtil;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.solberen.webclient.exception.MonetException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(2130903063)
public class BreakControlActivity extends BaseControlActivity {

    /**
     * Set to this activity in onCreate and handed to HoursRemainingUtil when alarms are cancelled
     * or scheduled from inside the listeners.
     */
    private Context context;

    @InjectView(R.id.image)
    private ImageView image;

    @InjectView(R.id.chronometer)
    private Chronometer chronometer;

    @InjectView(R.id.info_label)
    private TextView infoLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setResources();
        Driver driver = driverService.getCurrentDriver();
        // Checks run in order: a current driver, then being on duty, then not driving; the first
        // one that fails shows its toast and closes the screen.
        if (driver == null) {
            toastManager.showLong(i18N.get("driver.notExistCredentialsSaved"));
            finish();
        } else if (!onDuty()) {
            toastManager.showLong(i18N.get("hos.startDutyBefore"));
            finish();
        } else if (hoursOfServiceService.isDriving()) {
            toastManager.showLong(i18N.get("hos.endDrivingBeforeStartBreak"));
            finish();
        }
        // Draws the state from the service, so reopening the screen during a break shows the
        // break's elapsed time rather than zero.
        changeStateView();
        image.setContentDescription("hos.startBreak");
    }

    @Override
    protected void startEvent() {
        // If the event may not start yet, an elapsed-time error is shown instead, and the image is
        // enabled again either way.
        if (canStartHOSEvent()) {
            image.setEnabled(true);
            // The action is recorded in preferences before it is executed.
            preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.START_BREAK.ordinal());
            executeAction(Action.START_BREAK);

            // Starting a break cancels the break alarms and schedules a limit alarm under the
            // flag; ending a break does the reverse.
            HoursRemainingUtil.cancelBreakAlarms(context);
            HoursRemainingUtil.scheduleLimit(hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(),
                    i18N, context, "hoursRemainingBreakFlag");
        } else {
            showErrorDialogElapsedTime(getMessageElapsedTime());
            image.setEnabled(true);
        }
    }

    @Override
    protected View.OnClickListener getOnImageClickListener() {
        return view -> {
            // Disabled so a second tap cannot open another dialog; the dismiss listener and the
            // confirm outcomes enable it again.
            image.setEnabled(false);
            if (isBreaking()) {
                askEndBreak();
            } else {
                askStartBreak();
            }
        };
    }

    @Override
    protected DialogInterface.OnClickListener getOnConfirmStartEventListener() {
        return (dialog, which) -> validateStartEvent();
    }

    @Override
    protected DialogInterface.OnClickListener getOnConfirmEndEventListener() {
        return (dialog, which) -> {
            try {
                // Both conditions must hold to end the break; the else branch tells them apart and
                // shows the elapsed-time message when only canStartHOSEvent failed, or the "cannot
                // finish" message when the break may not finish.
                if (shouldFinishHoursOfServiceBreakEvent() && canStartHOSEvent()) {
                    image.setEnabled(true);
                    preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.END_BREAK.ordinal());
                    executeAction(Action.END_BREAK);
                    HoursRemainingUtil.cancelLimitAlarms(context, "hoursRemainingBreakFlag");
                    HoursRemainingUtil.schedule(hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(),
                            i18N, context, "hoursRemainingBreakFlag", 0);
                } else {
                    if (shouldFinishHoursOfServiceBreakEvent()) {
                        showErrorDialogElapsedTime(getMessageElapsedTime());
                        image.setEnabled(true);
                    } else {
                        showErrorDialogElapsedTime(i18N.get("cannot.finish.hours.of.service.break.event"));
                        image.setEnabled(true);
                    }
                }
            } catch (MonetException e) {
                // The error goes to crash reporting and a message dialog is shown.
                logger.crashlytics(e);
                showAlertDialogWithMessage("hours.of.service.finish.break.event.error");
            }
        };
    }

    @Override
    protected DialogInterface.OnClickListener getOnDismissDialogListener() {
        return (dialog, which) -> image.setEnabled(true);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        image.setOnClickListener(getOnImageClickListener());
    }

    private void askStartBreak() {
        showAlertInfo(i18N.get("hos.sureStartBreak"), getOnConfirmStartEventListener());
    }

    @Override
    protected void startBreakAction() {
        hoursOfServiceService.startBreak();
        changeStateView();
    }

    @Override
    protected void endBreakAction() {
        hoursOfServiceService.endBreak();
        changeStateView();
        // Ending a break also closes this screen with an OK result.
        finishActivityWithResultOK();
    }

    @Override
    public void onBackPressed() {
        // When opened from the controller activity, back logs the driver out and closes; otherwise
        // back is refused during a break and allowed when not on a break.
        if (wasCalledFromControllerActivity()) {
            loginService.mobileLogout();
            finish();
        } else {
            if (isBreaking()) {
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                        i18N.get("hos.pleaseEndBreakBefore"), i18N.get("general.button.ok"), this, null);
            } else {
                finish();
            }
        }
    }

    @Override
    protected Object getSurveyObjectToMatch() {
        return hoursOfServiceService.getCurrentHoursOfService();
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return uid;
    }

    private void setResources() {
        infoLabel.setText(i18N.get("hos.startBreak"));
    }

    private void changeStateView() {
        // During a break the base is elapsedRealtime minus the break's age by the wall clock, so
        // for a break that started 90 s ago the chronometer shows 01:30 and keeps counting.
        if (isBreaking()) {
            infoLabel.setText(i18N.get("hos.endBreak"));
            HoursOfServiceEvent event = hoursOfServiceService.
                    getLastHoursOfServiceEventByType(HoursOfServiceEventType.BREAK_START);
            long timeDiff = System.currentTimeMillis() - event.getEventTime().getTime();
            chronometer.setBase(SystemClock.elapsedRealtime() - timeDiff);
            chronometer.start();
        } else {
            infoLabel.setText(i18N.get("hos.startBreak"));
            // Both reads of the clock are almost the same instant, so the base becomes now and the
            // stopped chronometer shows about 00:00.
            long timeDiff = System.currentTimeMillis() - System.currentTimeMillis();
            chronometer.setBase(SystemClock.elapsedRealtime() - timeDiff);
            chronometer.stop();
        }
    }

    private boolean isBreaking() {
        return hoursOfServiceService.isBreaking();
    }

    private void askEndBreak() {
        showAlertInfo(i18N.get("hos.sureEndBreak"), getOnConfirmEndEventListener());
    }
}
