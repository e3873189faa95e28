/*
 * Records GPS fixes as LocalCoordinate rows and uploads them. save keeps a fix only if it is at
 * least one second newer than the last accepted fix, whose time is kept in shared preferences
 * under "lastCoordinate". sendQueue sends the stored coordinates in order through
 * localCoordinateNetwork and deletes only those sent before the first failure. The remaining
 * getters read GPS thresholds from the session configuration and use 0 when a value is unset.
 */
package com.aldaria.driver.core.service;

import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocalCoordinateDao;
import com.aldaria.driver.core.dao.LocalPositionDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.LocalCoordinate;
import com.aldaria.driver.core.domain.LocalPosition;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.LocalCoordinateNetwork;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Singleton
public class LocalCoordinateService extends GenericService<LocalCoordinate> {

    private static final double KM_PER_HOURS_TO_METER_PER_SECOND_CONVERSION_RATE = 3.6;
    private static final int ONE_SECOND_MILLIS = 1000;
    @Inject
    LocalCoordinateDao localCoordinateDao;
    @Inject
    EquipmentService equipmentService;
    @Inject
    LocalPositionDao localPositionDao;
    @Inject
    LocalCoordinateNetwork localCoordinateNetwork;
    /**
     * Lock that serialises sendQueue runs. It is separate from the instance monitor taken by save,
     * so saving and sending can overlap.
     */
    private final Object sendQueue = new Object();
    /**
     * Re-read from the session by each getter that uses it, holding the last configuration read.
     */
    private Configuration configuration;

    @Inject
    public LocalCoordinateService() {
    }

    /**
     * Requires a session with a configuration. A missing ping interval becomes 0.
     */
    public int getDefaultGPSInterval() {
        configuration = Session.getSession().getConfiguration();
        Integer time = configuration.getGpsPingInterval();
        return time != null ? time : 0;
    }

    /**
     * Synchronized so that checking and updating the last accepted time happens together with the
     * persist. The coordinate is built even when it is then discarded.
     */
    public synchronized void save(Location location) throws MonetException {
        LocalCoordinate coordinate = getCoordinateFromLocation(location);
        if (compareIsRecentCoordinate(location)) {
            localCoordinateDao.persistLocalCoordinate(coordinate);
        } else {
            logger.w("Ignoring coordinate for being out of sequence");
        }
    }

    /**
     * A stored 0 means no previous fix, and that fix is accepted. Example: with a last time of
     * 10000 ms, a fix at 10500 gives an interval of 500 and is rejected with the stored time
     * unchanged. A fix at 11200 is accepted and stored. A fix older than the last gives a negative
     * interval and is rejected.
     */
    private synchronized boolean compareIsRecentCoordinate(Location location) {
        boolean isRecent = true;
        final double lastCoordinateTime = SharedPreferenceHelper.getDouble("lastCoordinate");
        // if there is never been a coordinate then the difference calculation
        // will be off so we just want to ignore it
        if (lastCoordinateTime != 0) {
            final double interval = (location.getTime() - lastCoordinateTime);
            if (interval < ONE_SECOND_MILLIS) {
                isRecent = false;
                logger.w("GM_GPS", "Current GPS is less than once second after the last one, ignoring");
            } else {
                logger.w("GM_GPS", "Coordinate is valid. Interval is more than one second " + interval + "ms");
                saveLastCoordinateTime(location.getTime());
            }
        } else {
            saveLastCoordinateTime(location.getTime());
        }
        return isRecent;
    }

    /**
     * The millisecond time is stored as a double. getLastCoordinateTime casts it back to long, and
     * a stored 0 yields the epoch start.
     */
    private void saveLastCoordinateTime(final long time) {
        SharedPreferenceHelper.setDouble("lastCoordinate", time);
    }

    public Date getLastCoordinateTime() {
        return new Date((long) SharedPreferenceHelper.getDouble("lastCoordinate"));
    }

    private LocalCoordinate getCoordinateFromLocation(Location location) throws MonetException {
        LocalPosition position = new LocalPosition();
        position.setLatitude(location.getLatitude());
        position.setLongitude(location.getLongitude());

        LocalCoordinate coordinate = new LocalCoordinate();
        coordinate.setPosition(position);
        coordinate.setDate(new Date(location.getTime()));
        coordinate.setSpeedKmh((float) (location.getSpeed() * KM_PER_HOURS_TO_METER_PER_SECOND_CONVERSION_RATE));
        Equipment equipment = equipmentService.getCurrentEquipment();
        if (equipment != null) {
            coordinate.setEquipmentId(equipment.getId());
            coordinate.setEquipmentKey(equipment.getKey());
        }

        return coordinate;
    }

    private void savePosition(LocalPosition position) {
        try {
            localPositionDao.create(position);
        } catch (MonetException e) {
            logger.e("Error on trying to create position", e);
        }
    }

    /**
     * True only when there is current equipment with neither a GPS unit id nor a GPS provider id.
     */
    public boolean shouldStartGps() {
        return equipmentService.getCurrentEquipment() != null && equipmentService.getCurrentEquipment().getGpsUnitId() == null && equipmentService.getCurrentEquipment().getGpsProviderId() == null;
    }


    private void deleteCoordinates(List<LocalCoordinate> coordinates) {
        try {
            localCoordinateDao.deleteAll(coordinates);
        } catch (MonetException e1) {
            logger.e("GM_GPS", "Error deleting coordinates", e1);
        }
    }

    /**
     * A missing distance setting becomes 0.
     */
    public int getDefaultDistanceMetersToGetPosition() {
        configuration = Session.getSession().getConfiguration();
        Integer distanceMetersToGetPosition = configuration.getDistanceMetersToGetPosition();
        return distanceMetersToGetPosition != null ? distanceMetersToGetPosition : 0;
    }

    /**
     * A null or negative accuracy setting becomes 0, which makes ignoreAccuracy false.
     */
    public Integer getDefaultAccuracyMetersToIgnorePosition() {
        configuration = Session.getSession().getConfiguration();
        Integer accuracyMetersToIgnorePosition = configuration.getAccuracyMetersToIgnorePosition();
        if (accuracyMetersToIgnorePosition != null && accuracyMetersToIgnorePosition >= 0) {
            return accuracyMetersToIgnorePosition;
        } else {
            return 0;
        }
    }

    /**
     * Stopping at the first failed send keeps the order. Example: if A is sent and B fails, only A
     * is deleted, and B and C are retried on the next run. A failed delete is only logged, so
     * coordinates already sent stay stored and are sent again.
     */
    public void sendQueue() {
        synchronized (sendQueue) {
            try {
                List<LocalCoordinate> coordinatesToSend = getLocalCoordinates();
                List<LocalCoordinate> coordinatesToDelete = new ArrayList<LocalCoordinate>();
                for (LocalCoordinate gps : coordinatesToSend) {
                    if (localCoordinateNetwork.sendGPS(gps)) {
                        coordinatesToDelete.add(gps);
                    } else {
                        break;
                    }
                }
                deleteCoordinates(coordinatesToDelete);
            } catch (MonetException e) {
                logger.e("Error while trying to queryAllRequests the gps coordinates", e);
            }
        }
    }

    /**
     * The dao's count is cast to int. A failure is logged and reported as 0 pending coordinates.
     */
    public int count() {
        int count;
        try {
            count = (int) localCoordinateDao.countOf();
        } catch (MonetException e) {
            logger.e("Error counting pending coordinates.", e);
            count = 0;
        }
        return count;
    }

    private List<LocalCoordinate> getLocalCoordinates() throws MonetException {
        List<LocalCoordinate> coordinates;
        try {
            coordinates = localCoordinateDao.getCoordinates();
        } catch (SQLException e) {
            coordinates = Collections.emptyList();
        }
        return coordinates;
    }

    public boolean ignoreAccuracy() {
        return getDefaultAccuracyMetersToIgnorePosition() != 0;
    }

    @Override
    protected GenericDao<LocalCoordinate> getDao() {
        return localCoordinateDao;
    }

    /**
     * Zeroes the stored distance and time counters before the inherited delete. The
     * "lastCoordinate" time is left untouched.
     */
    @Override
    public void deleteAll() throws MonetException {
        SharedPreferenceHelper.setInt(SharedPreferenceKey.COORDINATES_DISTANCE.getValue(), 0);
        SharedPreferenceHelper.setInt(SharedPreferenceKey.COORDINATES_TIME.getValue(), 0);
        super.deleteAll();
    }
}
