/*
 * Checks the hours-of-service (HOS) state of the driver's helpers and asks the user, one helper at
 * a time, how to bring each into line. It first downloads the helpers' HOS records, then closes
 * any pending break, lunch or wait events the user confirms, then starts duty for helpers with no
 * HOS at either the driver's start-duty time or the current time. Each step runs inside the
 * completion callback of the step before, so the phases always run in that order. The map of
 * confirmed helpers is shared by both dialog loops and is cleared between them. The run ends in
 * the success action, a cancel runnable, or an error dialog.
 */
package com.aldaria.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.aldaria.android.dialog.AldaRiaDialogBuilder;
import com.aldaria.android.interfaces.Action;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.service.HoursOfServiceEventService;
import com.aldaria.driver.core.service.HoursOfServiceHelpersService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HOSFromHelpersValidator
{

    @Inject
    HoursOfServiceHelpersService hoursOfServiceHelpersService;

    @Inject
    HoursOfServiceEventService hoursOfServiceEventService;

    @Inject
    HoursOfServiceService hoursOfServiceService;

    @Inject
    DriverService driverService;

    @Inject
    ConfigurationService configurationService;

    @Inject
    HelperService helperService;

    @Inject
    DateUtil dateUtil;

    @Inject
    AldaRiaDialogBuilder dialogBuilder;

    @Inject
    I18N i18N;

    @Inject
    Logger logger;

    private Activity activity;

    /**
     * Holds, by helper id, the helpers the user has already answered in the current dialog loop;
     * getNext* methods skip these ids to choose the next helper to ask about.
     */
    private Map<Integer, Helper> confirmedHelpers = new HashMap<>();

    /**
     * Run when the user answers no to closing a helper's pending event; this ends the chain before
     * any event is finished.
     */
    private Runnable cancelFinishPendentEventFromHelpersRunnable;

    /**
     * Run when the start-duty dialog is dismissed without pressing a button.
     */
    private Runnable cancelStartDutyFromHelpersRunnable;

    /**
     * Run when the whole run ends normally, including when there are no helpers or nothing to fix.
     */
    private Action successAction;

    public HOSFromHelpersValidator(Activity activity)
    {
        this.activity = activity;
    }

    public void setCancelFinishPendentEventFromHelpersRunnable(Runnable cancelFinishPendentEventFromHelpersRunnable)
    {
        this.cancelFinishPendentEventFromHelpersRunnable = cancelFinishPendentEventFromHelpersRunnable;
    }

    public void setCancelStartDutyFromHelpersRunnable(Runnable cancelStartDutyFromHelpersRunnable)
    {
        this.cancelStartDutyFromHelpersRunnable = cancelStartDutyFromHelpersRunnable;
    }

    public void setSuccessAction(Action successAction)
    {
        this.successAction = successAction;
    }

    /**
     * Returns at once; the result comes later through successAction, one of the cancel runnables,
     * or treatException.
     */
    public void validate()
    {
        downloadHOSsFromHelpers();
    }

    private void downloadHOSsFromHelpers()
    {
        hoursOfServiceHelpersService.retrieveHOSFromHelpers().subscribe((hoursOfServices) -> {
            // When no helper ids are present, nothing is checked, even if HOS records were
            // downloaded.
            boolean hasHelpers = !CollectionUtil.isEmpty(helperService.getHelperIds());

            if (hasHelpers) {
                validateHOSFromHelpers(hoursOfServices);
            } else {
                execIfHasValue(successAction);
            }
        }, (throwable) -> {
            treatException(throwable);
        });
    }

    private void validateHOSFromHelpers(List<HoursOfService> hoursOfServices)
    {
        HOSFromHelpersExtractor extractor = new HOSFromHelpersExtractor(helperService.getHelpers(), hoursOfServices);


        // Pending events take priority; in that branch the without-HOS phase is reached later from
        // finishPendentEventFromHelpers, after the events are closed.
        if (extractor.hasHelpersWithPendentEvent()) {
            validateHelpersWithPendentEvent(extractor);
        } else if (extractor.hasHelpersWithoutHOS()) {
            int driverId = driverService.getCurrentDriver().getId();

            hoursOfServiceEventService.retrieveStartDutyEventByDriver(driverId).subscribe((event) -> {
                    // If the driver has no start-duty event, the current time is offered as the
                    // driver's time.
                    Date startDutyTime = event == null ? DateUtil.getActualDate() : event.getEventTime();
                    validateHelpersWithoutHOS(extractor, startDutyTime);
                },
                (throwable) -> {
                    treatException(throwable);
                }
            );
        } else {
            execIfHasValue(successAction);
        }
    }

    /**
     * Closes every confirmed pending event with one shared timestamp. Emitted items are ignored;
     * only the completion callback moves on, either to the start-duty questions or to the success
     * action.
     */
    private void finishPendentEventFromHelpers(HOSFromHelpersExtractor extractor)
    {
        hoursOfServiceHelpersService.finishEventsFromHelpers(
            extractor.getHelpersWithPendentBreakEvent(),
            extractor.getHelpersWithPendentLunchEvent(),
            extractor.getHelpersWithPendentWaitEvent(),
            DateUtil.getActualDate()
        ).subscribe(
            (o) -> {},
            (throwable) -> treatException(throwable),
            () -> {
                if (extractor.hasHelpersWithoutHOS()) {
                    int driverId = driverService.getCurrentDriver().getId();

                    hoursOfServiceEventService.retrieveStartDutyEventByDriver(driverId).subscribe(
                        (event) -> {
                            Date startDutyTime = event == null ? DateUtil.getActualDate() : event.getEventTime();
                            validateHelpersWithoutHOS(extractor, startDutyTime);
                        },
                        (throwable) -> treatException(throwable)
                    );
                } else {
                    execIfHasValue(successAction);
                }
            }
        );
    }

    /**
     * Starts duty for helpers in up to two calls, grouped by the start time chosen for each in the
     * dialogs.
     */
    private void startDutyEventFromHelpers(List<Helper> helpers, Date driverStartDutyTime)
    {
        boolean driverHasHOS = hoursOfServiceService.getCurrentHoursOfService() != null;

        // Uses the type of the driver's current HOS when there is one, otherwise the configured
        // default type.
        int hoursOfServiceTypeId = driverHasHOS ?
            hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType().getId() :
            configurationService.getConfiguration().getDefaultHoursOfServiceType().getId();

        List<Integer> helperWithDriverTimeIds = new ArrayList();
        List<Integer> helperWithNowTimeIds = new ArrayList();

        // Any time type other than DRIVER goes to the current-time group.
        for (Helper helper : helpers) {
            if (helper.getStartHOSTimeType().equals(Helper.TimeType.DRIVER)) {
                helperWithDriverTimeIds.add(helper.getId());
            } else {
                helperWithNowTimeIds.add(helper.getId());
            }
        }

        // Kept as a runnable so it can run either at once or after the driver-time call completes.
        Runnable startDutyFromHelperWithNowTimeRunnable = () -> {
            hoursOfServiceHelpersService
                .startDuty(hoursOfServiceTypeId, helperWithNowTimeIds, DateUtil.getActualDate())
                .subscribe(
                    (hoursOfService) -> {},
                    (throwable) -> treatException(throwable),
                    () -> execIfHasValue(successAction)
                );
        };

        // Example: helpers A (DRIVER), B (NOW), C (DRIVER) give [A, C] started at
        // driverStartDutyTime, then on completion [B] started at the current date, then the
        // success action; with no DRIVER helpers only the current-time call is made.
        if (CollectionUtil.isEmpty(helperWithDriverTimeIds)) {
            startDutyFromHelperWithNowTimeRunnable.run();
        } else {
            hoursOfServiceHelpersService
                .startDuty(hoursOfServiceTypeId, helperWithDriverTimeIds, driverStartDutyTime)
                .subscribe(
                    (hoursOfService) -> {},
                    (throwable) -> treatException(throwable),
                    () -> {
                        if (CollectionUtil.isEmpty(helperWithNowTimeIds)) {
                            execIfHasValue(successAction);
                        } else {
                            startDutyFromHelperWithNowTimeRunnable.run();
                        }
                    }
                );
        }
    }

    /**
     * Shows the localized text for the exception's resource id when it has one, otherwise builds
     * the alert from the exception itself.
     */
    private void showErrorDialog(MonetException exception)
    {
        if (exception.getResourceID() == null){
            dialogBuilder.alert()
                .context(activity)
                .throwable(exception)
                .build();
        } else {
             dialogBuilder.alert()
                .context(activity)
                .message(i18N.get(exception.getResourceID()))
                .build();
        }
    }

    private void execIfHasValue(Runnable runnable)
    {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * A MonetException thrown by the action is routed to treatException, so it is logged and shown
     * in a dialog.
     */
    private void execIfHasValue(Action action)
    {
        if (action != null) {
            try {
                action.run();
            } catch (MonetException e) {
                treatException(e);
            }
        }
    }

    private Helper getNextHelperWithPendentEvent(HOSFromHelpersExtractor extractor)
    {
        if (extractor.hasHelpersWithPendentEvent()) {
            // With nothing confirmed the first helper is returned directly, which is the same
            // result the loop would give.
            if (confirmedHelpers.isEmpty()) {
                return extractor.getHelpersWithPendentEvent().get(0);
            } else {
                for (Helper helper : extractor.getHelpersWithPendentEvent()) {
                    if (!confirmedHelpers.keySet().contains(helper.getId())) {
                        return helper;
                    }
                }
            }
        }
        // Null means every helper in the list has been answered; the callers treat it as the end
        // of their dialog loop.
        return null;
    }

    private Helper getNextHelperWithoutHOS(HOSFromHelpersExtractor extractor)
    {
        if (extractor.hasHelpersWithoutHOS()) {
            if (confirmedHelpers.isEmpty()) {
                return extractor.getHelpersWithoutHOS().get(0);
            } else {
                for (Helper helper : extractor.getHelpersWithoutHOS()) {
                    if (!confirmedHelpers.keySet().contains(helper.getId())) {
                        return helper;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Asks about one helper per call; the yes button records the helper and calls this method
     * again, so the loop runs one dialog at a time until getNextHelperWithPendentEvent returns
     * null.
     */
    private void validateHelpersWithPendentEvent(HOSFromHelpersExtractor extractor)
    {
        Helper helper = getNextHelperWithPendentEvent(extractor);

        if (helper == null) {
            // Cleared so the without-HOS loop does not skip helpers whose ids were confirmed in
            // this loop.
            confirmedHelpers.clear();
            finishPendentEventFromHelpers(extractor);
        } else {
            DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                confirmedHelpers.put(helper.getId(), helper);
                validateHelpersWithPendentEvent(extractor);
            };

            DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                execIfHasValue(cancelFinishPendentEventFromHelpersRunnable);
            };

            // If the activity is finishing, no dialog is shown and the chain stops with no
            // callback.
            if (!activity.isFinishing()) {
                // The format gets two arguments: the localized text for the helper's HOS resource
                // id and the helper's name in quotes.
                String dialogMessage = String.format(
                    i18N.get("finish.pendent.hos.event.from.helper.question"),
                    i18N.get(helper.getHosResourceId()),
                    "\"" + helper.getName() + "\""
                );

                dialogBuilder.alert()
                    .context(activity).message(dialogMessage)
                    .positiveButton(i18N.get("general.yes"), positiveListener)
                    .negativeButton(i18N.get("general.no"), negativeListener)
                    .cancelListener((dialog) -> {
                        // Dismissing the dialog resets the answers, and no cancel runnable is run.
                        confirmedHelpers.clear();
                    }).build();
            }
        }
    }

    /**
     * Same one-dialog-per-call loop as the pending-event one; each answer sets the helper's start
     * time type before moving to the next helper.
     */
    private void validateHelpersWithoutHOS(final HOSFromHelpersExtractor extractor, final Date driverStartDutyTime)
    {
        final Helper helper = getNextHelperWithoutHOS(extractor);

        if (helper == null) {
            confirmedHelpers.clear();
            // The full list is passed, and each helper now carries the time type chosen for it.
            startDutyEventFromHelpers(extractor.getHelpersWithoutHOS(), driverStartDutyTime);
        } else if (!activity.isFinishing()) {
            boolean driverHasHOS = hoursOfServiceService.getCurrentHoursOfService() != null;
            boolean startHosOnStartRoute = configurationService.getStartHosOnStartRoute();

            // Without a running HOS and with HOS starting on route start, there is no driver time to offer
            boolean hasTimeToValidate = (driverHasHOS || !startHosOnStartRoute);

            String dialogMessage;
            String positiveButtonMessage;
            String negativeButtonMessage;


            // This branch is taken when the driver has a running HOS (true) or when HOS does not
            // start on route start (no HOS, false); only no HOS with start on route start (true)
            // gives the yes/no dialog.
            if (hasTimeToValidate) {
                dialogMessage = String.format(
                    i18N.get("start.hos.from.helper.dialog.message"),
                    "\"" + helper.getName() + "\"",
                    dateUtil.getFormattedDate(driverStartDutyTime),
                    dateUtil.getFormattedDate(DateUtil.getActualDate())
                );
                positiveButtonMessage = i18N.get("mobile.driver.login");
                negativeButtonMessage = i18N.get("now");
            } else {
                // replace is used instead of format, so every %s in the text becomes the quoted
                // helper name.
                dialogMessage = i18N.get("start.hos.from.helper.without.driver.time.dialog.message")
                    .replace("%s", "\"" + helper.getName() + "\"");
                positiveButtonMessage = i18N.get("general.yes");
                negativeButtonMessage = i18N.get("general.no");
            }

            // Chooses the driver's start-duty time for this helper.
            final DialogInterface.OnClickListener listener = (dialog, which) -> {
                    helper.setStartHOSTimeType(Helper.TimeType.DRIVER);
                    confirmedHelpers.put(helper.getId(), helper);
                    validateHelpersWithoutHOS(extractor, driverStartDutyTime);
                };

            // Chooses the current time for this helper.
            DialogInterface.OnClickListener nowTimeClickListener = (dialog, which) -> {
                helper.setStartHOSTimeType(Helper.TimeType.NOW);
                confirmedHelpers.put(helper.getId(), helper);
                validateHelpersWithoutHOS(extractor, driverStartDutyTime);
            };

            // Used as the no button when there is no driver time; it clears the answers and ends
            // the loop without starting duty.
            DialogInterface.OnClickListener cancelClickListener = (dialog, which) -> {
                confirmedHelpers.clear();
            };

            // With a driver time the buttons mean driver time or now; without one, yes means now
            // and no cancels.
            dialogBuilder.alert().context(activity)
                .message(dialogMessage)
                .positiveButtonMessage(positiveButtonMessage)
                .positiveButtonListener(!hasTimeToValidate ? nowTimeClickListener : listener)
                .negativeButtonMessage(negativeButtonMessage)
                .negativeButtonListener(!hasTimeToValidate ? cancelClickListener : nowTimeClickListener)
                .cancelListener((dialog) -> {
                    // Dismissing resets the answers and reports the cancel through
                    // cancelStartDutyFromHelpersRunnable.
                    confirmedHelpers.clear();
                    execIfHasValue(cancelStartDutyFromHelpersRunnable);
                }).build();
        }
    }

    /**
     * Logs every error, but only a MonetException also shows a dialog to the user.
     */
    public void treatException(Throwable throwable)
    {
        logger.e("", throwable);
        if (throwable instanceof MonetException) {
            showErrorDialog(MonetException.wrap(throwable));
        }
    }
}
