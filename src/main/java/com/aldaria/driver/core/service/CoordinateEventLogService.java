/*
 * Exposes CoordinateEventLog persistence by handing coordinateEventLogDao to the inherited
 * GenericService through getDao; the class defines no operations of its own.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.CoordinateEventLogDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.CoordinateEventLog;

@Singleton
public class CoordinateEventLogService extends GenericService<CoordinateEventLog> {

    @Inject
    CoordinateEventLogDao coordinateEventLogDao;

    @Override
    protected GenericDao<CoordinateEventLog> getDao() {
        return coordinateEventLogDao;
    }
}
