/*
 * Manages the one locally stored driver and looks drivers up on the server. Local reads go through
 * driverDao, where the first row is taken as the current driver. createUniqueDriver empties the
 * table before inserting, so only one row is kept. logDriver marks that row as logged, copies it
 * into Session and a shared preference, then saves it. Server queries go through driverNetwork,
 * either directly (throwing MonetException) or wrapped in Observables that run on the IO scheduler
 * and deliver on the Android main thread. Most local failures are logged and turned into null or a
 * no-op rather than thrown.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.DriverDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.DriverNetwork;
import com.aldaria.driver.core.util.ArrayUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class DriverService extends GenericService<Driver> {

    /**
     * Field-injected, so it is set only after the constructor runs and cannot be used from it.
     */
    @Inject
    DriverDao driverDao;

    @Inject
    DriverNetwork driverNetwork;

    @Inject
    public DriverService() {
    }

    public List<Driver> retrieveDriverFromNetwork(Driver driver) throws MonetException {
        return driverNetwork.retrieveDriverFromNetwork(driver);
    }

    /**
     * The network call runs on an IO thread when subscribed; its answer or its MonetException
     * reaches the subscriber on the main thread.
     */
    public Observable<Boolean> isDriverAlreadyAssignedAsHelperToCurrentRoute(final Integer driverId, final Integer routeId) {
        return Observable.create(
            (OnSubscribe<Boolean>) subscriber -> {
                try {
                    subscriber.onNext(driverNetwork.isDriverAlreadyAssignedAsHelperToCurrentRoute(driverId, routeId));
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
            })
            .subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> isDriverAlreadyAssignedAsHelperToAnyRouteInProgress(final Integer driverId, final Integer routeId) {
        return Observable
            .create((OnSubscribe<Boolean>) subscriber -> {
                try {
                    subscriber.onNext(driverNetwork
                        .isDriverAlreadyAssignedAsHelperToAnyRouteInProgress(driverId, routeId));
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
            })
            .subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When ArrayUtil reports the server array empty, this returns the immutable shared empty list;
     * otherwise it returns a fixed-size list backed by that array.
     */
    public List<Driver> filterDriversByKeyOrName(String filter, int orgId, List<Integer> driverIdsToExclude)
        throws MonetException {
        final Driver[] drivers = driverNetwork.filterDriversByKeyOrName(filter, orgId, driverIdsToExclude);
        return ArrayUtil.isEmpty(drivers) ? Collections.emptyList() : Arrays.asList(drivers);
    }

    /**
     * Wraps filterDriversByKeyOrName. The result or the MonetException is delivered on the main
     * thread, followed by a completion signal from the finally block.
     */
    public Observable<List<Driver>> filterDrivers(final String filter, final int organizationId,
                                                  final List<Integer> driverIdsToExclude) {
        return Observable
            .create((OnSubscribe<List<Driver>>) subscriber -> {
                try {
                    final List<Driver> drivers = filterDriversByKeyOrName(filter, organizationId, driverIdsToExclude);
                    subscriber.onNext(drivers);
                } catch (MonetException e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Since Driver is a Unique table in the DB.
     * There should be only one row allowed.
     *
     * @return the driver for login purposes.
     */
    public Driver getCurrentDriver() {
        Driver driver;
        try {
            // The first row counts as the current driver because createUniqueDriver keeps the
            // table at one row.
            driver = driverDao.queryForFirst();
        } catch (MonetException e) {
            Ln.e(e, "Driver does not exist.");
            driver = null;
        }
        return driver;
    }

    /**
     * Deleting before creating keeps a single driver row. If create fails after the delete, the
     * table is left empty and Session is not updated, since the error is only logged.
     */
    public void createUniqueDriver(final Driver driver) {
        try {
            driverDao.deleteAll();
            driverDao.create(driver);
            Session
                    .getSession()
                    .addDriver(driver);
        } catch (MonetException e) {
            Ln.e(e, "Error create driver");
        }
    }

    /**
     * Supplies the DAO that the GenericService base class works with.
     */
    @Override
    protected GenericDao<Driver> getDao() {
        return driverDao;
    }

    @Override
    public void update(Driver driver) {
        try {
            driverDao.update(driver);
        } catch (MonetException e) {
            Ln.e(e, "Error update Driver");
        }
    }

    /**
     * Reads the stored row, not Session, so a missing driver or a read error gives false.
     */
    public boolean isCurrentDriverLogged() {
        final Driver currentDriver = getCurrentDriver();

        return currentDriver == null
                ? false
                : currentDriver.isLogged();
    }

    /**
     * Compares against the driver held in Session, so a driver must already have been added there
     * or the getDriver().getId() chain fails.
     */
    public boolean isCurrentDriver(int driverId) {
        return Session.getSession().getDriver().getId() == driverId;
    }

    public boolean isDriverSmartTrack() {
        final Driver currentDriver = getCurrentDriver();
        // Parsed as (driver present && flag not null) ? flag : false, so a missing driver or a
        // null flag both give false.
        return currentDriver != null &&
                currentDriver.getSmartTrack() != null
                ? currentDriver.getSmartTrack()
                : false;
    }

    /**
     * Only the named columns are loaded into the returned driver; a read error gives null.
     */
    public Driver getDriverWithColumns(String... columns) {
        Driver driver;
        try {
            driver = driverDao.queryForFirst(columns);
        } catch (MonetException e) {
            Ln.e(e, "Error retrieving the current driver with select columns");
            driver = null;
        }
        return driver;
    }

    public void logDriver() {
        final Driver driver = getCurrentDriver();
        if (driver == null) {
            return;
        }
        // Session and the login preference are set before the row is saved. Because update only
        // logs its errors, they can show the driver as logged in even if the save fails.
        driver.setLogged(true);
        // Save the current driver in the session
        Session
            .getSession()
            .addDriver(driver);
        // Save the driver login name
        SharedPreferenceHelper
            .setString(SharedPreferenceKey.DRIVER_LOGIN.getValue(), driver.getLogin());
        update(driver);
    }
}
