/*
 * Collects device health snapshots and ships them to the server. log builds a DeviceStatisticLog
 * with time, a composed message, airplane mode, battery level, the loaded route id, connectivity,
 * GPS status and queue counts. It stores the snapshot and resets the reconnection counter in
 * shared preferences. sendQueue later reads every stored snapshot, stamps each with the device
 * IMEI and posts them one at a time. It deletes only those that were posted. Two separate lock
 * objects serialize concurrent log calls and concurrent sendQueue calls independently, so a log
 * call and a sendQueue call can still run at the same time.
 */
package com.aldaria.driver.core.service;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.DeviceStatisticLogDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.DeviceStatisticLog;
import com.aldaria.driver.core.domain.DeviceStatisticMessage;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.helper.NativeLocationHelper;
import com.aldaria.driver.core.helper.NetworkHelper;
import com.aldaria.driver.core.network.DeviceStatisticLogNetwork;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.DeviceUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Singleton
public class DeviceStatisticLogService extends GenericService<DeviceStatisticLog> {

    /**
     * Used only to choose which optional parts get appended. The base text is never cut, so a
     * message can still exceed this length.
     */
    private static final int MAX_MESSAGE_LENGTH = 100;

    @Inject
    LocalCoordinateService localCoordinateService;

    @Inject
    LocationManager locationManager;

    @Inject
    RouteService routeService;

    @Inject
    NativeLocationHelper locationHelper;

    @Inject
    RequestDao requestDao;

    @Inject
    Context context;

    @Inject
    NetworkHelper networkHelper;

    @Inject
    DeviceUtil deviceUtil;

    @Inject
    DeviceStatisticLogDao deviceStatisticLogDao;

    @Inject
    DeviceStatisticLogNetwork deviceStatisticLogNetwork;

    /**
     * IMEI cached after the first successful lookup in sendQueue and reused on later calls; read
     * and written only under the sendQueue lock.
     */
    private String imei;

    /**
     * Separate monitors, so logging a snapshot never waits for a send in progress and vice versa.
     */
    private final Object sendQueue = new Object();
    private final Object log = new Object();

    @Inject
    public DeviceStatisticLogService(){}

    /**
     * A MonetException from checkGPS skips both the save and the counter reset. A failed save is
     * logged inside save, and the reset still happens.
     */
    public void log(final DeviceStatisticMessage message) {
        synchronized (log) {

            try {
                DeviceStatisticLog statistic = new DeviceStatisticLog();
                statistic.setWhen(DateUtil.getActualDate());
                statistic.setMessage(getMessage(message));
                statistic.setAirPlaneMode(isInAirplaneMode());
                statistic.setBatteryLevel(deviceUtil.getBatteryLevel());
                setRoute(statistic);
                checkNetworkAvailable(statistic);
                checkGPS(statistic);

                save(statistic);

                // Zeroes the reconnection counter after each snapshot, so the next message's
                // "Reconnections" value counts only changes since this point.
                SharedPreferenceHelper.setLong(SharedPreferenceKey.CONNECTIVITY_CHANGE.getValue(), 0);

            } catch (MonetException e) {
                logger.e("Error saving DeviceStatisticLog", e);
            }
        }
    }

    /**
     * Builds the caller's text plus coordinate counts, then appends optional suffixes in a fixed
     * priority order. Each tier is appended only if the running total fits MAX_MESSAGE_LENGTH.
     * Example: base 60, ignored 15, reconnections 16, providers 20 gives totals 75, 91 and 111.
     * Since 111 exceeds 100 but 91 fits, ignored coordinates and reconnections are appended and
     * providers are dropped, for a length of 91.
     */
    private String getMessage(final DeviceStatisticMessage deviceStatisticMessage) {
        String receivedInformation = deviceStatisticMessage.getMessage() + ": " + getCoordinatePerProviders();
        final String ignoredCoordinatesMessage = getIgnoredCoordinates();
        final String connectivityChangedMessage = getConnectivityChanges();
        final String availableProvidersMessage = getAvailableProviders();

        int textSizeWithIgnoredCoordinates = receivedInformation.length() + ignoredCoordinatesMessage.length();
        int textSizeWithConnectivityChanged = textSizeWithIgnoredCoordinates + connectivityChangedMessage.length();
        int textSizeWithAvailableProviders = textSizeWithConnectivityChanged + availableProvidersMessage.length();

        if (textSizeWithAvailableProviders <= MAX_MESSAGE_LENGTH) {
            receivedInformation += ignoredCoordinatesMessage + connectivityChangedMessage + availableProvidersMessage;
        } else if (textSizeWithConnectivityChanged <= MAX_MESSAGE_LENGTH) {
            receivedInformation += ignoredCoordinatesMessage + connectivityChangedMessage;
        } else if (textSizeWithIgnoredCoordinates <= MAX_MESSAGE_LENGTH) {
            receivedInformation += ignoredCoordinatesMessage;
        }

        return receivedInformation;
    }

    private String getCoordinatePerProviders() {
        // Reads the two integer counters kept in shared preferences under the time and distance
        // keys.
        String timeCoordinates = " Coords by TIME: " + SharedPreferenceHelper.getInt(SharedPreferenceKey.COORDINATES_TIME.getValue());
        String distanceCoordinates = " Coords by DISTANCE: " + SharedPreferenceHelper.getInt(SharedPreferenceKey.COORDINATES_DISTANCE.getValue());

        return timeCoordinates + distanceCoordinates;
    }

    private String getAvailableProviders() {
        final StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append("Prov");
        builder.append(":");

        // Passing true limits the list to enabled providers. Each name is followed by a space, for
        // example " Prov:gps network ".
        final List<String> availableProviders = locationManager.getProviders(true);

        for (final String string : availableProviders) {
            builder.append(string);
            builder.append(" ");
        }

        return builder.toString();
    }

    private String getIgnoredCoordinates() {
        return " Ign_coords:" + String.valueOf(SharedPreferenceHelper.getLong(SharedPreferenceKey.IGNORED_COORDINATES.getValue()));
    }

    private String getConnectivityChanges() {
        return " Reconnections:"
                + String.valueOf(SharedPreferenceHelper.getLong(SharedPreferenceKey.CONNECTIVITY_CHANGE.getValue()));
    }

    /**
     * Failures are logged and not rethrown, so log continues to the counter reset.
     */
    private void save(DeviceStatisticLog statistic) {
        try {
            deviceStatisticLogDao.create(statistic);
        } catch (MonetException e) {
            logger.e("Error creating device statistics.", e);
        }
    }

    /**
     * The localCoordinateService and requestDao queries can throw MonetException, which aborts the
     * snapshot in log. The pending request count is narrowed from long to int.
     */
    private void checkGPS(DeviceStatisticLog statistic) throws MonetException {
        statistic.setGpsNetworkStatus(locationHelper.isNetworkProviderEnabled());
        statistic.setGpsStatus(locationHelper.isGPSProviderEnabled());
        statistic.setLastCollectedCoordinate(localCoordinateService.getLastCoordinateTime());
        statistic.setPendingGPSCoordinates(localCoordinateService.count());
        statistic.setPendingQueue((int) requestDao.countOf());
    }

    private void setRoute(DeviceStatisticLog statistic) {
        // Loads only the id column of the loaded route, which is all the snapshot stores.
        Route route = routeService.getLoadedRouteColumns("id");
        statistic.setRoute(route);
    }

    public void sendQueue() {

        // Uses its own lock, so two sends never post or delete the same snapshots concurrently.
        synchronized (sendQueue) {

            if (StringUtil.isEmpty(imei)) {
                imei = networkHelper.getIMEI();
            }

            List<DeviceStatisticLog> statistics = getDeviceStatisticLogs();

            List<DeviceStatisticLog> statisticsToDelete = new ArrayList<DeviceStatisticLog>();

            for (DeviceStatisticLog statistic : statistics) {
                statistic.setImei(imei);

                try {
                    deviceStatisticLogNetwork.sendStatisticLog(statistic);
                    statisticsToDelete.add(statistic);
                } catch (MonetException e) {
                    logger.e("Error send post to server with a device statistic.", e);
                    // Stops at the first failed post, leaving that snapshot and all later ones
                    // stored for the next call.
                    break;
                }
            }

            // Deletes only snapshots confirmed as posted; runs even when the list is empty.
            delete(statisticsToDelete);
        }
    }

    private void delete(List<DeviceStatisticLog> statisticsToDelete) {
        try {
            deviceStatisticLogDao.delete(statisticsToDelete);
        } catch (MonetException e) {
            logger.e("Error deleting device statistics.", e);
        }
    }

    private List<DeviceStatisticLog> getDeviceStatisticLogs() {
        List<DeviceStatisticLog> list;
        try {
            list = deviceStatisticLogDao.queryForAll();
        } catch (MonetException e) {
            logger.e("Error retrieving devices statistics.", e);
            // On a read error, sendQueue gets an empty list and posts nothing.
            list = Collections.emptyList();
        }

        return list;
    }

    private void checkNetworkAvailable(DeviceStatisticLog statistic) {
        try {
            // When this throws, the connection status and type are left unset; status is set to
            // true only after the check passes.
            networkHelper.checkIsConnectedAvailable();
            statistic.setConnectionStatus(true);
            statistic.setConnectionType(networkHelper.getActiveNetworkInfo().getTypeName());
        } catch (ConnectionNoAvailableException e) {
            logger.e("Check if network is available on the service check.", e);
        }
    }

    private boolean isInAirplaneMode() {
        // Reads the global airplane_mode_on setting with a default of 0; any non-zero value counts
        // as airplane mode.
        return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    @Override
    protected GenericDao<DeviceStatisticLog> getDao() {
        return deviceStatisticLogDao;
    }

}
