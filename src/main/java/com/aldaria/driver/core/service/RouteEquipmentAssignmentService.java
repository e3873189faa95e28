/*
 * Runs equipment-to-route assignment and removal through RouteEquipmentAssignmentNetwork inside
 * RxJava 1 Observables. These are subscribed on the io scheduler and observed on the Android main
 * thread, so the blocking network call stays off the UI thread and starts only on subscription.
 * Assignment emits one null item on success; removal completes after deleting each listed
 * assignment in order. The injected DAO is not used by these two methods and is only exposed to
 * GenericService through getDao.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.RouteEquipmentAssignmentDao;
import com.aldaria.driver.core.domain.RouteEquipmentAssignment;
import com.aldaria.driver.core.network.RouteEquipmentAssignmentNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The service for RouteEquipmentAssignment.
 * It's responsible to associate a service that handles network
 * and persistence processes for its RouteEquipmentAssignment domain
 *
 */
@Singleton
public class RouteEquipmentAssignmentService extends GenericService<RouteEquipmentAssignment> {
    @Inject
	RouteEquipmentAssignmentDao routeEquipmentAssignmentDao;


    @Inject
	RouteEquipmentAssignmentNetwork routeEquipmentAssignmentNetwork;
	@Inject
	public RouteEquipmentAssignmentService(){}

    /**
     * Each subscription repeats the network call, so subscribing twice sends the assignment twice.
     */
    public Observable<Object> assignEquipmentToRoute(final RouteEquipmentAssignment routeEquipmentAssignment){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try{
                    routeEquipmentAssignmentNetwork.assignEquipmentToRoute(routeEquipmentAssignment);
                    // The null item marks success; a MonetException skips it and goes to onError
                    // instead.
                    subscriber.onNext(null);
                }catch(MonetException e){
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> removeRouteEquipmentAssignmentsFromRoute(final List<RouteEquipmentAssignment> routeEquipmentAssignments){
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Returns on the first MonetException, so earlier deletions stand and the rest are
                // not attempted; an empty list just completes.
                for(RouteEquipmentAssignment routeEquipmentAssignment : routeEquipmentAssignments){
                    try{
                        routeEquipmentAssignmentNetwork.deleteEquipmentAssignment(routeEquipmentAssignment);
                    }catch(MonetException e){
                        subscriber.onError(e);
                        return;
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

	/**
	 * Gives GenericService the equipment assignment DAO, while the Rx methods above go only to the
	 * network.
	 */
	@Override
    protected GenericDao<RouteEquipmentAssignment> getDao(){
		return routeEquipmentAssignmentDao;
	}

}
