/*
 * Wraps blocking RouteDriverAssignmentNetwork calls in RxJava 1 Observables that run the call on
 * the io scheduler and deliver results on the Android main thread. Nothing runs until a caller
 * subscribes, and each subscription repeats the network work. Assignment emits a single null item
 * on success. Removal emits no items and completes once every assignment in the list has been
 * deleted, stopping at the first failure. No DAO backs this service.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.dto.RouteDriverAssignment;
import com.aldaria.driver.core.network.RouteDriverAssignmentNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The service for RouteDriverAssignment.
 * It handles the network processes for its RouteDriverAssignment domain
 */
@Singleton
public class RouteDriverAssignmentService extends GenericService<RouteDriverAssignment> {

    @Inject
    RouteDriverAssignmentNetwork routeDriverAssignmentNetwork;

    @Inject
    public RouteDriverAssignmentService() {
    }

    public Observable<Object> assignDriverToRoute(final RouteDriverAssignment routeDriverAssignment){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try{
                    routeDriverAssignmentNetwork.assignDriverToRoute(routeDriverAssignment);
                    // The null item only signals success, so subscribers should not expect a
                    // payload.
                    subscriber.onNext(null);
                }catch(MonetException e){
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> removeRouteDriverAssignmentsFromRoute(final List<RouteDriverAssignment> routeDriverAssignments){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Deletes one at a time, so an error leaves earlier deletions done and later ones
                // untried; an empty list completes at once.
                for(RouteDriverAssignment routeDriverAssignment : routeDriverAssignments){
                    try{
                        routeDriverAssignmentNetwork.deleteDriverAssignment(routeDriverAssignment);
                    }catch(MonetException e){
                        subscriber.onError(e);
                        return;
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



    @Override
    protected GenericDao<RouteDriverAssignment> getDao() {
        // No DAO is injected here, so this returns null.
        return null;
    }
}
