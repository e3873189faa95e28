/*
 * Lets an on-duty driver start and end a lunch break in the hours-of-service record. Tapping the
 * image disables it and opens a confirmation dialog. Confirming a start calls validateStartEvent,
 * confirming an end runs the end-lunch checks, and dismissing re-enables the image. Each
 * successful transition stores the action's ordinal under LAST_HOS_EVENT, runs executeAction and
 * replaces the alarms through HoursRemainingUtil. changeStateView keeps the label and chronometer
 * in line with hoursOfServiceService.isLunching().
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

@ContentView(2130903118)
public class LunchControlActivity extends BaseControlActivity {
    /**
     * Counts up while a lunch is open; changeStateView sets its base from the time of the lunch
     * start event.
     */
    @InjectView(2131492931)
    private Chronometer chronometer;
    /**
     * Set to this in onCreate and used as the Context for every HoursRemainingUtil alarm call, so
     * those calls depend on onCreate having run.
     */
    private Context context;
    @InjectView(2131492930)
    private ImageView image;
    @InjectView(2131492932)
    private TextView infoLabel;

    /**
     * Runs the start-lunch transition only if canStartHOSEvent allows it, otherwise shows the
     * elapsed-time error; both branches re-enable the image that was disabled on tap.
     */
    protected void startEvent() {
        if (canStartHOSEvent()) {
            this.image.setEnabled(true);
            // Stores the START_LUNCH ordinal, so reordering the Action enum would change the
            // meaning of values already saved.
            this.preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.START_LUNCH.ordinal());
            executeAction(Action.START_LUNCH);
            // Lunch alarms are cancelled before the limit alarm is scheduled under the
            // hoursRemainingLunchFlag key, the same key the end path cancels.
            HoursRemainingUtil.cancelLunchAlarms(this.context);
            HoursRemainingUtil.scheduleLimit(this.hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(), this.i18N, this.context, "hoursRemainingLunchFlag");
        } else {
            showErrorDialogElapsedTime(getMessageElapsedTime());
            this.image.setEnabled(true);
        }
    }

    protected View.OnClickListener getOnImageClickListener() {
        return LunchControlActivity$$Lambda$1.lambdaFactory$(this);
    }

    static void _lambda$getOnImageClickListener$237(LunchControlActivity activity, View view) {
        // Disabling the image first stops a second tap from opening another confirmation while one
        // is pending; the dismiss listener and the start and end handlers re-enable it.
        activity.image.setEnabled(false);
        // Chooses end or start from the service's lunch state, not from the label text.
        if (activity.isLunching()) {
            activity.askEndLunch();
        } else {
            activity.askStartLunch();
        }
    }

    static void _lambda$getOnConfirmStartEventListener$238(LunchControlActivity activity, DialogInterface dialog, int which) {
        activity.validateStartEvent();
    }

    protected DialogInterface.OnClickListener getOnConfirmStartEventListener() {
        return LunchControlActivity$$Lambda$2.lambdaFactory$(this);
    }

    protected DialogInterface.OnClickListener getOnConfirmEndEventListener() {
        return LunchControlActivity$$Lambda$3.lambdaFactory$(this);
    }

    /**
     * Three outcomes: both checks pass and lunch ends; shouldFinishHoursOfServiceLunchEvent fails
     * and its own message shows; or only canStartHOSEvent fails and the elapsed-time message
     * shows.
     */
    static void _lambda$getOnConfirmEndEventListener$239(LunchControlActivity activity, DialogInterface dialog, int which) {
        try {
            if (activity.shouldFinishHoursOfServiceLunchEvent() && activity.canStartHOSEvent()) {
                activity.image.setEnabled(true);
                activity.preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.END_LUNCH.ordinal());
                activity.executeAction(Action.END_LUNCH);
                // Ending reverses the start: the lunch limit alarms under the same flag are
                // cancelled, and the regular schedule is set again with a 0L argument.
                HoursRemainingUtil.cancelLimitAlarms(activity.context, "hoursRemainingLunchFlag");
                HoursRemainingUtil.schedule(activity.hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType(), activity.i18N, activity.context, "hoursRemainingLunchFlag", 0L);
            } else if (!activity.shouldFinishHoursOfServiceLunchEvent()) {
                activity.showErrorDialogElapsedTime(activity.i18N.get("cannot.finish.hours.of.service.lunch.event"));
                activity.image.setEnabled(true);
            } else {
                activity.showErrorDialogElapsedTime(activity.getMessageElapsedTime());
                activity.image.setEnabled(true);
            }
        } catch (MonetException e) {
            activity.logger.crashlytics(e);
            activity.showAlertDialogWithMessage(activity.i18N.get("hours.of.service.finish.lunch.event.error"));
        }
    }

    static void _lambda$getOnDismissDialogListener$240(LunchControlActivity activity, DialogInterface dialog, int which) {
        activity.image.setEnabled(true);
    }

    protected DialogInterface.OnClickListener getOnDismissDialogListener() {
        return LunchControlActivity$$Lambda$4.lambdaFactory$(this);
    }

    /**
     * Toasts and calls finish() when there is no current driver, when the driver is not on duty,
     * or when the driver is driving; the checks run in that order and only the first match
     * applies.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setResources();
        Driver driver = this.driverService.getCurrentDriver();
        if (driver == null) {
            this.toastManager.showLong(this.i18N.get("driver.notExistCredentialsSaved"));
            finish();
        } else if (!onDuty()) {
            this.toastManager.showLong(this.i18N.get("hos.startDutyBefore"));
            finish();
        } else if (this.hoursOfServiceService.isDriving()) {
            this.toastManager.showLong(this.i18N.get("hos.endDrivingBeforeStartLunch"));
            finish();
        }
        changeStateView();
        this.image.setContentDescription("hos.startlunch");
    }

    protected void setListeners() {
        super.setListeners();
        // The image listener is attached after the base class has set its own listeners.
        this.image.setOnClickListener(getOnImageClickListener());
    }

    /**
     * Records the lunch start in the service, then refreshes the label and chronometer from the
     * new state.
     */
    protected void startLunchAction() {
        this.hoursOfServiceService.startLunch();
        changeStateView();
    }

    /**
     * Same as the start, but after refreshing it also closes the screen with an OK result.
     */
    protected void endLunchAction() {
        this.hoursOfServiceService.endLunch();
        changeStateView();
        finishActivityWithResultOK();
    }

    /**
     * If opened from ControllerActivity, Back logs the driver out and closes; during an open lunch
     * it only shows a reminder and stays; otherwise it closes.
     */
    public void onBackPressed() {
        if (wasCalledFromControllerActivity()) {
            this.loginService.mobileLogout();
            finish();
        } else if (isLunching()) {
            this.dialogUtil.getAlertDialogBuilder().alertDialogOneButton(this.i18N.get("aldaRia.label"), this.i18N.get("hos.pleaseEndLunchBefore"), this.i18N.get("general.button.ok"), this, null);
        } else {
            finish();
        }
    }

    protected Object getSurveyObjectToMatch() {
        return this.hoursOfServiceService.getCurrentHoursOfService();
    }

    protected Integer getSurveyObjectIdToHistory() {
        return this.uid;
    }

    private void askStartLunch() {
        showAlertInfo(this.i18N.get("hos.sureStartLunch"), getOnConfirmStartEventListener());
    }

    private void setResources() {
        this.infoLabel.setText(this.i18N.get("hos.startlunch"));
    }

    /**
     * With a lunch open, the chronometer base is moved back by the time since LUNCH_START.
     * Example: an event 600000 ms ago gives base = elapsedRealtime() - 600000, and the chronometer
     * reads 10:00.
     */
    private void changeStateView() {
        if (isLunching()) {
            this.infoLabel.setText(this.i18N.get("hos.endLunch"));
            // Relies on a LUNCH_START event existing whenever isLunching() is true, since event is
            // used without a null check.
            HoursOfServiceEvent event = this.hoursOfServiceService.getLastHoursOfServiceEventByType(HoursOfServiceEventType.LUNCH_START);
            long time = event.getEventTime().getTime();
            long timeStopped = System.currentTimeMillis() - time;
            // The wall-clock difference is carried over to the elapsedRealtime timebase that
            // Chronometer counts from.
            this.chronometer.setBase(SystemClock.elapsedRealtime() - timeStopped);
            this.chronometer.start();
            return;
        }
        this.infoLabel.setText(this.i18N.get("hos.startLunch"));
        // Here timeStopped is about zero, so the base becomes roughly now and the stopped
        // chronometer shows about 00:00.
        long timeStopped = System.currentTimeMillis() - System.currentTimeMillis();
        this.chronometer.setBase(SystemClock.elapsedRealtime() - timeStopped);
        this.chronometer.stop();
    }

    private boolean isLunching() {
        return this.hoursOfServiceService.isLunching();
    }

    private void askEndLunch() {
        showAlertInfo(this.i18N.get("hos.sureEndLunch"), getOnConfirmEndEventListener());
    }
}
