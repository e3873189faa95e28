/*
 * Turns Android Location fixes into LocalCoordinateRecord rows and reads them back. save converts
 * a fix, tags it with the current equipment when there is one, and creates it through the dao.
 * getLocalCoordinates returns the stored records and falls back to an empty list on an SQL error.
 */
package com.aldaria.driver.core.service;

import android.location.Location;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LocalCoordinateRecordDao;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.LocalCoordinateRecord;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalCoordinateRecordService extends GenericService<LocalCoordinateRecord> {

    /**
     * Location.getSpeed reports metres per second, and multiplying by 3.6 gives km/h.
     */
    private static final double KM_PER_HOURS_TO_METER_PER_SECOND_CONVERSION_RATE = 3.6;

    @Inject
    LocalCoordinateRecordDao dao;

    @Inject
    EquipmentService equipmentService;

    @Override
    protected GenericDao<LocalCoordinateRecord> getDao() {
        return dao;
    }

    public void save(Location location) throws MonetException {
        final LocalCoordinateRecord localCoord = getCoordinateFromLocation(location);
        dao.create(localCoord);
    }

    /**
     * Latitude and longitude are narrowed to float. Speed becomes km/h, so 10 m/s is stored as 36.
     * Equipment id and key stay unset when there is no current equipment.
     */
    private LocalCoordinateRecord getCoordinateFromLocation(Location location) throws MonetException {
        final LocalCoordinateRecord coordinate = new LocalCoordinateRecord();
        coordinate.setLatitude((float) location.getLatitude());
        coordinate.setLongitude((float) location.getLongitude());
        coordinate.setDate(new Date(location.getTime()));
        coordinate.setSpeedKmh((float) (location.getSpeed() * KM_PER_HOURS_TO_METER_PER_SECOND_CONVERSION_RATE));
        final Equipment equipment = equipmentService.getCurrentEquipment();
        if (equipment != null) {
            coordinate.setEquipmentId(equipment.getId());
            coordinate.setEquipmentKey(equipment.getKey());
        }
        return coordinate;
    }

    /**
     * An SQLException yields Collections.emptyList, which cannot be modified. Other MonetException
     * failures propagate.
     */
    public List<LocalCoordinateRecord> getLocalCoordinates() throws MonetException {
        List<LocalCoordinateRecord> coordinates;
        try {
            coordinates = dao.getCoordinates();
        } catch (SQLException e) {
            coordinates = Collections.emptyList();
        }
        return coordinates;
    }
}
