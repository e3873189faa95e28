/*
 * Lets a driver who is on duty start and end a driving period, shown as a label, an image button
 * and a chronometer of the time spent driving. A tap on the image disables it and opens a start or
 * end confirmation, chosen by hoursOfServiceService.isDriving(). On confirmation, canStartHOSEvent
 * decides whether the action goes ahead. If it does, the action's ordinal is stored as the last
 * HOS event and the base class's executeAction runs it. Otherwise an elapsed-time error is shown.
 * startDriveAction and endDriveAction update the service and redraw the view through
 * changeStateView, and each listener path enables the image again.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseControlActivity;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity responsible for showing the control of the corresponding driving,
 * that is, start driving and end driving.
 */
@ContentView(2130903090)
public class DrivingControlActivity extends BaseControlActivity {

    @InjectView(R.id.btn_driving)
    private ImageView image;

    @InjectView(R.id.label_driving)
    private TextView infoLabel;

    @InjectView(R.id.cron_driving)
    private Chronometer chronometer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResources();

        // Without a stored driver, or without an open duty period, there is nothing to control
        // here, so a message is shown and the screen is finished.
        Driver driver = driverService.getCurrentDriver();
        if (driver == null) {
            toastManager.showLong(i18N.get("driver.notExistCredentialsSaved"));
            finish();
        } else if (!onDuty()) {
            toastManager.showLong(i18N.get("hos.startDutyBefore"));
            finish();
        }

        changeStateView();
        image.setContentDescription("hos.startDriving");
    }

    @Override
    protected void startEvent() {
        // When canStartHOSEvent refuses, the elapsed-time error dialog is shown and nothing is
        // stored under LAST_HOS_EVENT.
        if (canStartHOSEvent()) {
            image.setEnabled(true);
            // Stores the enum ordinal, so the saved value depends on the declaration order of
            // Action.
            preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.START_DRIVE.ordinal());
            executeAction(Action.START_DRIVE);
        } else {
            showErrorDialogElapsedTime(getMessageElapsedTime());
            image.setEnabled(true);
        }
    }

    @Override
    protected View.OnClickListener getOnImageClickListener() {
        return v -> {
            // The image stays disabled while a confirmation dialog is open, which keeps repeated
            // taps from stacking dialogs. The confirm and dismiss listeners below enable it again.
            image.setEnabled(false);
            if (isDriving()) {
                askEndDriving();
            } else {
                askStartDriving();
            }
        };
    }

    @Override
    protected DialogInterface.OnClickListener getOnConfirmStartEventListener() {
        return (dialog, which) -> startEvent();
    }

    @Override
    protected DialogInterface.OnClickListener getOnConfirmEndEventListener() {
        return (dialog, which) -> {
            if (canStartHOSEvent()) {
                image.setEnabled(true);
                preferences.addInt(SharedPreferenceKey.LAST_HOS_EVENT.getValue(), Action.END_DRIVE.ordinal());
                executeAction(Action.END_DRIVE);
            } else {
                showErrorDialogElapsedTime(getMessageElapsedTime());
                image.setEnabled(true);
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

    @Override
    protected void startDriveAction() {
        hoursOfServiceService.startDriving();
        changeStateView();
    }

    @Override
    protected void endDriveAction() {
        hoursOfServiceService.endDriving();
        changeStateView();
        // Ending a drive closes the screen with RESULT_OK, while starting one keeps it open with
        // the chronometer running.
        finishActivityWithResultOK();
    }

    @Override
    public void onBackPressed() {
        // When this screen was opened from the controller activity, going back logs the mobile
        // user out. Otherwise, leaving while driving is refused with a one-button dialog.
        if (wasCalledFromControllerActivity()) {
            loginService.mobileLogout();
            finish();
        } else if (isDriving()) {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(
                    i18N.get("aldaRia.label"),
                    i18N.get("hos.pleaseEndDrivingBefore"),
                    i18N.get("general.button.ok"),
                    this,
                    null);
        } else {
            finish();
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
        infoLabel.setText(i18N.get("hos.startDriving"));
    }

    private void changeStateView() {
        if (isDriving()) {
            infoLabel.setText(i18N.get("hos.endDriving"));
            image.setImageResource(2130837731);

            // The chronometer counts from a base on the elapsedRealtime clock. Subtracting the
            // wall-clock age of the last DRIVING_START event makes it show the time since that
            // event. For example, an event 90000 ms ago gives base = elapsedRealtime − 90000, and
            // the display reads 01:30.
            HoursOfServiceEvent event = hoursOfServiceService
                .getLastHoursOfServiceEventByType(HoursOfServiceEventType.DRIVING_START);
            long timeDiff = System.currentTimeMillis() - event.getEventTime().getTime();
            chronometer.setBase(SystemClock.elapsedRealtime() - timeDiff);

            chronometer.start();
        } else {
            infoLabel.setText(i18N.get("hos.startDriving"));
            image.setImageResource(2130837784);

            // In this branch the difference works out to zero, so the base is the current elapsed
            // time and the stopped chronometer reads 00:00.
            long timeDiff = System.currentTimeMillis() - System.currentTimeMillis();
            chronometer.setBase(SystemClock.elapsedRealtime() - timeDiff);

            chronometer.stop();
        }
    }

    private boolean isDriving() {
        return hoursOfServiceService.isDriving();
    }

    private void askStartDriving() {
        showAlertInfo(i18N.get("hos.sureStartDriving"), getOnConfirmStartEventListener());
    }

    private void askEndDriving() {
        showAlertInfo(i18N.get("hos.sureEndDriving"), getOnConfirmEndEventListener());
    }

}
