/*
 * Handles driver login and the wiping of local data. login stores the session id and target URL
 * from the network response in Preferences. logoutAndCleanRouteData records time logged, logs the
 * driver out, clears route-related preferences and then deletes route tables and files.
 * cleanRoutePreviewData and cleanData each wipe a different, smaller set of tables. Nothing of
 * type LoginResponse is stored, so getDao returns null.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HelperDao;
import com.aldaria.driver.core.dao.LocationDao;
import com.aldaria.driver.core.dao.LocationOverrideTimeWindowDao;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.dao.TimeWindowTypeDao;
import com.aldaria.driver.core.dao.TimeWindowTypeDaysDao;
import com.aldaria.driver.core.dao.UserMessageDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.network.LoginResponseNetwork;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.provider.NotificationProvider;
import com.aldaria.driver.core.provider.ServiceProvider;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.domain.LoginResponse;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class LoginService extends GenericService<LoginResponse> {

    @Inject
    LoginResponseNetwork loginResponseNetwork;
    @Inject
    UserService userService;
    @Inject
    EquipmentService equipmentService;
    @Inject
    DriverService driverService;
    @Inject
    UserMessageDao userMessageDao;
    @Inject
    RouteService routeService;
    @Inject
    CheckpointService checkpointService;
    @Inject
    RequestDao requestDao;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    ServiceProvider serviceProvider;
    @Inject
    NotificationProvider notificationBuilder;
    @Inject
    FileHelper fileHelper;
    @Inject
    SurveyService surveyService;
    @Inject
    SurveyHistoryService surveyHistoryService;
    @Inject
    LocationDao locationDao;
    @Inject
    LocationOverrideTimeWindowDao locationOverrideTimeWindowDao;
    @Inject
    TimeWindowTypeDao timeWindowTypeDao;
    @Inject
    TimeWindowTypeDaysDao timeWindowTypeDaysDao;
    @Inject
    LocalCoordinateService localCoordinateService;
    @Inject
    HelperDao helperDao;
    @Inject
    Preferences preferences;
    @Inject
    CoordinateEventLogService coordinateEventLogService;
    @Inject
    LocalCoordinateRecordService localCoordinateRecordService;
    @Inject
    ServerAddressHelper serverAddressHelper;

    @Inject
    public LoginService(){}

    /**
     * Returns true whenever the network call succeeds; a failed login surfaces as MonetException,
     * so false is never returned.
     */
    public boolean login() throws MonetException {
        LoginResponse loginResponse = loginResponseNetwork.login();
        saveJSessionIdOnPreferences(loginResponse.getJsessionid());
        saveTargetUrlOnPreferences(loginResponse.getTargetUrl());
        return true;
    }

    private void saveJSessionIdOnPreferences(String jSessionId) {
        preferences.addString("JSESSIONID", jSessionId);
    }

    private void saveTargetUrlOnPreferences(String targetUrl) {
        preferences.addString("targetUrl", targetUrl);
    }

    /**
     * Formats the stored value as "JSESSIONID = <value>", reading the same key that login writes.
     */
    public String getJSessionID() {
        return "JSESSIONID" + " = " + SharedPreferenceHelper.getString("JSESSIONID");
    }

    /**
     * mobileLogout has to run before cleanRouteData, because disableRoute reads the loaded route
     * that routeService.deleteAll later removes.
     */
    public void logoutAndCleanRouteData() {
        saveTimeLogged();
        mobileLogout();
        resetPreferences();
        cleanRouteData();
    }

    /**
     * Background services stop before any table is emptied. Deletions run in order, and a
     * MonetException stops the rest, leaving later tables intact. Drivers and surveys are not
     * deleted here.
     */
    public void cleanRouteData(){
        try {
            serviceProvider.stopServices();
            helperDao.deleteAll();
            equipmentService.deleteAll();
            userMessageDao.deleteAll();
            routeService.deleteAll();
            checkpointService.deleteAll();
            delayTypeService.deleteAll();
            userService.deleteAll();
            surveyHistoryService.deleteAll();
            requestDao.deleteAll();
            fileHelper.deleteAldariaFiles();
            localCoordinateService.deleteAll();
            locationDao.deleteAll();
            locationOverrideTimeWindowDao.deleteAll();
            timeWindowTypeDao.deleteAll();
            timeWindowTypeDaysDao.deleteAll();
            localCoordinateRecordService.deleteAll();
            coordinateEventLogService.deleteAll();
        } catch (MonetException e) {
            logger.e("Error while cleaning route data", e);
        }
    }

    /**
     * Clears only route, user, location and time-window data; services keep running and
     * checkpoints, requests and files remain.
     */
    public void cleanRoutePreviewData(){
        try {
            routeService.deleteAll();
            userService.deleteAll();
            locationDao.deleteAll();
            locationOverrideTimeWindowDao.deleteAll();
            timeWindowTypeDao.deleteAll();
            timeWindowTypeDaysDao.deleteAll();
        } catch (MonetException e) {
            logger.e("Error while cleaning route data", e);
        }
    }

    private void resetPreferences() {
        SharedPreferenceHelper.remove(SharedPreferenceKey.IGNORED_COORDINATES.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.ROUTE_ID.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.ROUTE_DATE.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.ROUTE_KEY.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.ORGANIZATION_ID.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_JUMP_ON_DUTY.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_START_HOS.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.SHOULD_VALIDATE_OFF_DUTY.getValue());
        SharedPreferenceHelper.remove(SharedPreferenceKey.FROM_WELCOME_ROUTE.getValue());
    }

    /**
     * The stored value is a start time in milliseconds and is replaced by the time elapsed since
     * then. For example, a start of 1,000,000 and a current time of 1,600,000 store 600,000. A
     * value of 0 means no start was recorded, and it is left as is.
     */
    private void saveTimeLogged() {
        long timeLogged = SharedPreferenceHelper.getLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue());
        if (timeLogged != 0) {
            timeLogged = System.currentTimeMillis() - timeLogged;
            SharedPreferenceHelper.setLong(SharedPreferenceKey.HOURS_REMAINING_INITIAL_TIME.getValue(), timeLogged);
        }
    }

    /**
     * Does nothing when there is no current driver, so services and notifications are then left
     * untouched. The driver is marked logged out and the route disabled before services stop. A
     * failure while deleting users or messages is logged, and the temporary server address is
     * still removed.
     */
    public void mobileLogout() {
        Driver driver = driverService.getCurrentDriver();
        if(driver != null){
            logoutDriver(driver);
            disableRoute();
            serviceProvider.stopServices();
            notificationBuilder.cancelAll();
            try {
                userService.deleteAll();
                userMessageDao.deleteAll();
            } catch (MonetException e) {
                logger.e("Error on logout", e);
            }
            serverAddressHelper.removeTemporaryServerAddress();
        }
    }

    /**
     * Clears the in-progress flag on the loaded route, if there is one, and saves it with
     * updateRouteQuietly.
     */
    private void disableRoute(){
        Route route = routeService.getLoadedRoute();
        if(route != null){
            route.setInProgress(false);
            routeService.updateRouteQuietly(route);
        }
    }

    private void logoutDriver(Driver driver) {
        driver.setLogged(false);
        driverService.update(driver);
    }

    /**
     * Unlike cleanRouteData, this deletes drivers and surveys, but it keeps locations, time
     * windows, helpers, delay types and users. Services stop only after the route tables are gone.
     * resetPreferences runs last, so an earlier MonetException skips it.
     */
    public void cleanData(){
        try {
            driverService.deleteAll();
            equipmentService.deleteAll();
            userMessageDao.deleteAll();
            fileHelper.deleteAldariaFiles();
            routeService.deleteAll();
            checkpointService.deleteAll();
            requestDao.deleteAll();
            serviceProvider.stopServices();
            surveyService.deleteAll();
            surveyHistoryService.deleteAll();
            localCoordinateService.deleteAll();
            resetPreferences();
        } catch (MonetException e) {
            logger.e("Error cleaning data", e);
        }
    }

    /**
     * Returns null because no LoginResponse table exists; only its fields are kept, in
     * preferences.
     */
    @Override
    protected GenericDao<LoginResponse> getDao() {
        return null;
    }

}
