/*
 * Manages hours-of-service log records through hoursOfServiceLogDao, which getDao also hands to
 * the generic base service. Logs are read for the first stored driver, purged through the DAO, and
 * switched on one at a time by id. A MonetException is logged on each path rather than passed to
 * the caller.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.DriverDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.HoursOfServiceLogDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;

@Singleton
public class HoursOfServiceLogService extends GenericService<HoursOfServiceLog>{

    @Inject
    DriverDao driverDao;

    @Inject
    HoursOfServiceLogDao hoursOfServiceLogDao;

    @Inject
    public HoursOfServiceLogService(){

    }

    @Override
    public void update(HoursOfServiceLog hoursOfServiceLog) {
        try {
            this.hoursOfServiceLogDao.update(hoursOfServiceLog);
        } catch (MonetException e) {
            logger.e("Error to update Hours of service log", e);
        }
    }

    @Override
    protected GenericDao<HoursOfServiceLog> getDao() {
        return hoursOfServiceLogDao;
    }

    public List<HoursOfServiceLog> getHoursOfServiceLogFromActualDriver() {
        // The first driver row is taken as the current driver. When the table is empty or the
        // query fails, driver stays null and an empty, immutable list is returned.
        Driver driver = null;
        try {
            driver = driverDao.queryForFirst();
        } catch (MonetException e) {
            logger.e("", e);
        }
        return driver != null ? hoursOfServiceLogDao.getHoursOfServiceLogFromDriver(driver) : Collections.<HoursOfServiceLog>emptyList();
    }

    public void deleteOldLogs() {
        hoursOfServiceLogDao.deleteOldLogs();
    }

    public void enableHoursOfServiceLog(Integer logId) {
        HoursOfServiceLog hoursOfServiceLog = null;
        try {
            hoursOfServiceLog = hoursOfServiceLogDao.queryForId(logId);
            if (hoursOfServiceLog != null) {
                hoursOfServiceLog.setEnable(true);
                // This goes through the overriding update, which catches its own MonetException,
                // so the catch below only covers the lookup by id. An unknown id does nothing.
                update(hoursOfServiceLog);
            }
        } catch (MonetException e) {
            logger.e("Error to enable Hours of service log", e);
        }
    }
}
