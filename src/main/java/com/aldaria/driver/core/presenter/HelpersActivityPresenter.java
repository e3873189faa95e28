/*
 * Manages the helpers (other drivers) on the current route. It searches drivers to offer as
 * helpers and checks their hours-of-service state before adding or removing them. When adding, the
 * current driver's own hours-of-service decides whether the helper's status is checked. That check
 * may start a duty, end a pending break, lunch or wait, or go straight to the route assignment.
 * When removing, an active duty can be ended first. Request actions go through a network gate that
 * shows loading, failures go through one handler that hides it, and each subscription is handed to
 * the view through bindSubscription.
 */
package com.aldaria.driver.core.presenter;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceEventType;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.dto.RouteHelperAssignment;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HelperService;
import com.aldaria.driver.core.service.HoursOfServiceEventService;
import com.aldaria.driver.core.service.HoursOfServiceHelpersService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.NetworkUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.aldaria.driver.core.view.HelpersActivityView;
import com.solberen.webclient.exception.EntityNotFoundException;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HelpersActivityPresenter extends BasePresenter {

    /**
     * Guice fills these fields after construction, so none of the services can be used inside the
     * constructor.
     */
    @Inject
    NetworkUtil networkUtil;

    @Inject
    DriverService driverService;

    @Inject
    RouteService routeService;

    @Inject
    HelperService helperService;

    @Inject
    HoursOfServiceService hoursOfServiceService;

    @Inject
    HoursOfServiceHelpersService hoursOfServiceHelpersService;

    @Inject
    HoursOfServiceEventService hoursOfServiceEventService;

    /**
     * One minute in milliseconds; the same threshold is used for both adding and removing a
     * helper.
     */
    private static final int MILLIS_PER_MINUTE = 60000;

    private HelpersActivityView view;

    public HelpersActivityPresenter(HelpersActivityView helpersActivityView) {
        this.view = helpersActivityView;
    }

    /**
     * With no connection the runnable is never run and loading is hidden. Otherwise loading is
     * shown and the runnable's own callbacks must hide it again.
     */
    public void runRequestAction(Runnable runnable) {
        if (networkUtil.hasConnection()) {
            view.hideNetworkDisconnected();
            view.showLoading();
            runnable.run();
        } else {
            view.showNetworkDisconnected();
            view.hideLoading();
        }
    }

    public void handleSearchFilter(final String filter) {
        // An empty filter clears the list locally without any request or network check.
        if (StringUtil.isEmpty(filter)) {
            view.clearDriversHelper();
        } else {
            runRequestAction(() -> {
                final int organizationId = driverService.getCurrentDriver().getOrganization().getId();
                // These ids are excluded from the search, so existing helpers and the current
                // driver are never offered again.
                final List<Integer> notInIds = helperService.getHelperIdsAndCurrentDriverId();

                Observable<List<Driver>> observable = driverService.filterDrivers(filter, organizationId, notInIds);
                Subscription subscription = observable.subscribe(
                    drivers -> view.setContentFromDriversAdapter(drivers),
                    throwable -> treatException(throwable),
                    () -> {
                        // Loading is hidden only on completion; an error goes through
                        // treatException, which hides it there.
                        view.hideLoading();
                        view.refreshDriversNotFoundLayout(filter);
                    });
                view.bindSubscription(subscription);
            });
        }
    }

    public void handleHelperAdded(Helper helper, boolean validateHOS) {
        // When validation is off the helper is assigned directly. When it is on, a null status
        // means the helper has no hours-of-service, so the view is given the driver's start-duty
        // event to decide on.
        if (validateHOS) {
            final int driverId = driverService.getCurrentDriver().getId();
            Subscription subscription = hoursOfServiceHelpersService
                    .getStatusAsync(helper).subscribe(hos -> {
                if (hos == null) {
                    // retrieve the start duty event and user can finish this event and add the helper or not.
                    hoursOfServiceEventService.retrieveStartDutyEventByDriver(driverId)
                            .subscribe(hoursOfServiceEvent -> {
                                // A null start-duty event leaves the view unchanged.
                                if (hoursOfServiceEvent != null)
                                    view.handleRetrievedEvent(hoursOfServiceEvent, helper);
                            }, throwable -> treatException(throwable));
                } else {
                    finishPendentEventIfExistsAndCreateHelper(helper, hos);
                }
            }, throwable -> treatException(throwable));

            view.bindSubscription(subscription);
        } else {
            assignHelperToRoute(helper);
        }
    }

    public void addHelper(final Driver driver) {
        // Evaluated before the network check. The current driver's hours-of-service existing
        // decides whether the helper's status is checked later.
        final boolean validateHOS = hoursOfServiceService.getCurrentHoursOfService() != null;
        runRequestAction(() -> {
            Subscription subscription = helperService.retrieveHelper(driver.getId())
                .subscribe(helper -> {
                    handleHelperAdded(helper, validateHOS);
                    // Runs after handleHelperAdded has only started its asynchronous work, so
                    // loading may be hidden before that work finishes.
                    view.hideLoading();
                }, throwable -> treatException(throwable));
            view.bindSubscription(subscription);
        });
    }

    private void assignHelperToRoute(final Helper helper) {

        // A fresh assignment is sent each time, and the helper is persisted on screen only after
        // the server call succeeds.
        Subscription subscription = assignToRoute(helper).subscribe((assignment) -> {
            view.persistHelperAndRefreshScreen(helper);
            view.hideLoading();
        }, throwable -> treatException(throwable));
        view.bindSubscription(subscription);
    }

    /*
     * Adds the helper only if the last hos change is at least one minute old
     */
    public Runnable validateHOSTimeToAddHelper(final Driver driver) {
        return () -> {
            // Runs the blocking getStatus call on the io scheduler and delivers the result on the
            // Android main thread.
            Observable<HoursOfService> observable = Observable.<HoursOfService>create((subscriber) -> {
                try {
                    HoursOfService hoursOfService = hoursOfServiceService.getStatus(driver);
                    subscriber.onNext(hoursOfService);
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            Subscription subscription = observable.subscribe(hos -> {
                if (hos == null) {
                    addHelper(driver);
                } else {
                    // The first element of the copied events is treated as the latest change, so
                    // the list must hold at least one event.
                    List<HoursOfServiceEvent> events = new ArrayList<>(hos.getEvents());
                    HoursOfServiceEvent lastEvent = events.get(0);

                    // For example, with the last event at 12:00:00.000, a current time of
                    // 12:00:59.999 gives 59999 and the error dialog; 12:01:00.000 gives 60000 and
                    // the helper is added.
                    long difference = System.currentTimeMillis() - lastEvent.getEventTime().getTime();
                    if (difference >= MILLIS_PER_MINUTE) {
                        addHelper(driver);
                    } else {
                        view.showErrorDialog(i18N.get("cannot.add.helper.because.invalid.hos.time"));
                    }
                }
            }, throwable -> treatException(throwable));
            view.bindSubscription(subscription);
        };
    }

    /*
    * Verify if current helper driver is in a duty event, to inform if user want to finish it before remove the helper from list
    */
    public Runnable validateHOSTimeToRemoveHelper(final Helper helper) {
        return () -> {
            Subscription subscription = hoursOfServiceHelpersService
                    .getStatusAsync(helper).subscribe(hos -> {
                // No status means there is no duty to finish, so the helper is removed straight
                // away.
                if (hos == null) {
                    removeHelper(helper);
                } else {
                    List<HoursOfServiceEvent> events = new ArrayList<>(hos.getEvents());
                    HoursOfServiceEvent lastEvent = events.get(0);

                    long difference = System.currentTimeMillis() - lastEvent.getEventTime().getTime();
                    // Once the last event is at least a minute old, the view asks whether to end
                    // the helper's duty; a younger event blocks removal.
                    if (difference >= MILLIS_PER_MINUTE) {
                        view.askIfFinishHOSOfHelper(helper);
                    } else {
                        view.showErrorDialog(i18N.get("cannot.remove.helper.because.invalid.hos.time"));
                    }
                }
            }, throwable -> treatException(throwable));

            view.bindSubscription(subscription);

        };
    }

    public void removeHelperAndEndDuty(final Helper helper) {
        runRequestAction(() -> {
            // The helper is removed only after the server accepts the end of duty, stamped with
            // the current date.
            Subscription subscription = hoursOfServiceHelpersService.endDuty(helper.getId(), DateUtil.getActualDate())
                    .subscribe(s -> {
                        removeHelper(helper);
                        view.hideLoading();
                    }, throwable -> treatException(throwable));

            view.bindSubscription(subscription);
        });
    }

    public void createHoursOfServiceAndPersistHelper(Date eventTime, Helper helper) {
        // Requires a current hours-of-service for the driver; the helper's duty uses the same type
        // id as the driver's.
        int hoursOfServiceTypeId = hoursOfServiceService.getCurrentHoursOfService().getHoursOfServiceType().getId();
        startDuty(hoursOfServiceTypeId, helper, eventTime);
    }

    public void removeHelper(Helper helper) {
        runRequestAction(() -> {
            // Only the route id is loaded, because the delete call needs nothing else.
            Route route = routeService.getLoadedRouteColumns("id");
            Subscription subscription = helperService.deleteAssignment(route.getId(), helper.getId())
                    .subscribe(success -> {
                        view.deleteHelperAndRefreshScreen(helper);
                        view.hideLoading();
                    }, (throwable) -> {
                        view.hideLoading();
                        // A missing assignment is treated as already removed, so the helper is
                        // still taken off the screen.
                        if (throwable instanceof EntityNotFoundException) {
                            logger.e("RouteHelperAssignment not found, removing helper", throwable);
                            view.deleteHelperAndRefreshScreen(helper);
                        } else {
                            logger.e("Error trying delete route helper assignment", throwable);
                            // Any other failure keeps the helper on screen; a MonetException is shown to the user.
                            if (throwable instanceof MonetException) view.showErrorDialog((MonetException) throwable);
                        }
                    });

            view.bindSubscription(subscription);
        });
    }

    private void finishPendentEventIfExistsAndCreateHelper(Helper helper, HoursOfService hos) {
        List<HoursOfServiceEvent> events = new ArrayList<>(hos.getEvents());
        // The first event decides the case. A pending break, lunch or wait must be ended before
        // assignment; any other type is assigned at once.
        HoursOfServiceEvent lastEvent = events.get(0);

        Observable<Object> observable = null;
        String eventMessage = null;

        if (lastEvent.getEventType() == HoursOfServiceEventType.BREAK_START) {
            observable = hoursOfServiceHelpersService.endBreak(helper.getId(), DateUtil.getActualDate());
            eventMessage = i18N.get("hos.break");
        } else if (lastEvent.getEventType() == HoursOfServiceEventType.LUNCH_START) {
            observable = hoursOfServiceHelpersService.endLunch(helper.getId(), DateUtil.getActualDate());
            eventMessage = i18N.get("hos.lunch");
        } else if (lastEvent.getEventType() == HoursOfServiceEventType.WAIT_START) {
            observable = hoursOfServiceHelpersService.endWait(helper.getId(), DateUtil.getActualDate());
            eventMessage = i18N.get("hos.wait");
        } else {
            assignHelperToRoute(helper);
        }

        // This method does not subscribe to the end call; it is passed to the view together with a
        // localized event name, and the view decides whether it runs.
        if (observable != null) {
            view.askIfFinishPendentEventOfHelper(helper, observable, eventMessage);
        }
    }

    private void startDuty(int hoursOfServiceTypeId, Helper helper, Date eventTime) {
        // After the duty starts, the helper is assigned to the route; a failure there skips the
        // assignment.
        hoursOfServiceHelpersService.startDuty(hoursOfServiceTypeId, helper.getId(), eventTime)
            .subscribe(hos -> assignHelperToRoute(helper), throwable -> treatException(throwable));
    }

    /**
     * The argument is a Helper at every call here. Only its id is copied into a new Helper, so the
     * request carries just the two ids.
     */
    private Observable<RouteHelperAssignment> assignToRoute(Driver driver) {
        RouteHelperAssignment assignment = new RouteHelperAssignment();
        Route route = routeService.getLoadedRouteColumns("id");

        Helper helper = new Helper();
        helper.setId(driver.getId());

        assignment.setHelper(helper);
        assignment.setRoute(route);

        return helperService.assignToRoute(assignment);
    }

    /**
     * Every failure hides loading and is logged. Only a MonetException reaches the user as a
     * dialog; other errors leave the screen without a message.
     */
    public void treatException(Throwable throwable) {
        view.hideLoading();
        logger.e("", throwable);
        if (throwable instanceof MonetException) {
            view.showErrorDialog(MonetException.wrap(throwable));
        }
    }

}
