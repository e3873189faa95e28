/*
 * Manages route helpers: assignments of helpers to routes live on the server through
 * HelperNetwork, while known helpers are kept locally through HelperDao. The Observable methods
 * run their network call on the io scheduler and deliver results on the Android main thread. Their
 * finally blocks signal onCompleted on every path, including after onError. The synchronous
 * methods log errors and return empty results instead of throwing.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HelperDao;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.dto.RouteHelperAssignment;
import com.aldaria.driver.core.network.HelperNetwork;
import com.aldaria.driver.core.util.ArrayUtil;
import com.solberen.webclient.exception.EntityNotFoundException;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class HelperService extends GenericService<Helper> {
    @Inject
    DriverService driverService;
    @Inject
    HelperDao helperDao;
    @Inject
    HelperNetwork helperNetwork;

    @Override
    protected GenericDao<Helper> getDao() {
        return helperDao;
    }

    public Observable<RouteHelperAssignment> assignToRoute(final RouteHelperAssignment assignment) {
        return Observable.create(new Observable.OnSubscribe<RouteHelperAssignment>() {
            @Override
            public void call(Subscriber<? super RouteHelperAssignment> subscriber) {
                try {
                    RouteHelperAssignment retrievedAssignment = helperNetwork.assignToRoute(assignment);
                    subscriber.onNext(retrievedAssignment);
                } catch (MonetException e) {
                    subscriber.onError(e);
                    return;
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Helper> retrieveHelper(final int helperId) {
        return Observable.create(new Observable.OnSubscribe<Helper>() {
            @Override
            public void call(Subscriber<? super Helper> subscriber) {
                try {
                    Helper[] retrievedHelpers = helperNetwork.retrieveHelper(helperId);
                    // With no helper returned, the subscriber gets only onCompleted, never onNext.
                    if (!ArrayUtil.isEmpty(retrievedHelpers)) {
                        subscriber.onNext(retrievedHelpers[0]);
                    }
                } catch (MonetException e) {
                    subscriber.onError(e);
                    return;
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Makes two server calls: the route's assignments are reduced to helper IDs, then those
     * helpers are fetched. An empty result or any MonetException yields an immutable empty list.
     * On success the result is a fixed-size list backed by the array.
     */
    public List<Helper> retrieveHelpers(int routeId) {
        try {
            RouteHelperAssignment[] retrievedAssignments = helperNetwork.retrieveHelperAssignment(routeId);
            if (!ArrayUtil.isEmpty(retrievedAssignments)) {
                List<Integer> helperIds = getHelperIds(retrievedAssignments);
                Helper[] retrievedHelpers = helperNetwork.retrieveHelpers(helperIds);
                if (!ArrayUtil.isEmpty(retrievedHelpers)) {
                    return Arrays.asList(retrievedHelpers);
                }
            }
        } catch (MonetException e) {
            logger.e("Error while retrieving helper", e);
        }

        return Collections.emptyList();
    }

    public Observable<Object> deleteAssignment(final int routeId, final int helperId) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    RouteHelperAssignment[] retrievedAssignments = helperNetwork.retrieveHelperAssignment(routeId, helperId);
                    // A missing assignment is reported as an EntityNotFoundException through
                    // onError rather than thrown.
                    if (ArrayUtil.isEmpty(retrievedAssignments)) {
                        subscriber.onError(new EntityNotFoundException("RouteHelperAssignment not found"));
                    } else {
                        // Only the first matching assignment is deleted, even if the server
                        // returned several.
                        RouteHelperAssignment assignment = retrievedAssignments[0];
                        helperNetwork.deleteAssignment(assignment);
                        // Emits null purely as a success signal; there is no payload.
                        subscriber.onNext(null);
                    }
                } catch (MonetException e) {
                    subscriber.onError(e);
                    return;
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Appends the current driver's ID after all helper IDs. This relies on getHelperIds returning
     * a mutable ArrayList. For helpers 4 and 9 and driver 2 the result is [4, 9, 2].
     */
    public List<Integer> getHelperIdsAndCurrentDriverId() {
        List<Integer> ids = getHelperIds();
        ids.add(driverService.getCurrentDriver().getId());
        return ids;
    }

    /**
     * Reads helper IDs from the local store, not the server; a DAO error yields an empty list.
     */
    public List<Integer> getHelperIds() {
        List<Integer> ids = new ArrayList<>();
        try {
            List<Helper> helpers = helperDao.queryForAll();
            for (Helper helper : helpers) {
                ids.add(helper.getId());
            }
        } catch (MonetException e) {
            logger.e("", e);
        }

        return ids;
    }

    public void persistHelper(Helper helper) {
        try {
            createOrUpdate(helper);
        } catch (MonetException e) {
            logger.e("Error while persisting helper", e);
        }
    }

    public void deleteHelper(Helper helper) {
        try {
            delete(helper);
        } catch (MonetException e) {
            logger.e("Error while deleting helper", e);
        }
    }

    /**
     * Keeps the input order and any duplicates. Every assignment must carry a non-null helper.
     */
    public List<Integer> getHelperIds(RouteHelperAssignment[] assignments) {
        List<Integer> helperIds = new ArrayList<>();

        for (RouteHelperAssignment assignment : assignments) {
            helperIds.add(assignment.getHelper().getId());
        }

        return helperIds;
    }

    /**
     * Returns an empty list if the DAO query fails; otherwise it returns the DAO result as is.
     */
    public List<Helper> getHelpers() {
        List<Helper> helpers = new ArrayList<>();
        try {
            helpers = queryForAll();
        } catch (MonetException e) {
            logger.e("", e);
        }

        return helpers;
    }
}
