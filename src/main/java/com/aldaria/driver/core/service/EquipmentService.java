/*
 * Keeps one current equipment record locally and searches equipment on the server.
 * createOrUpdateEquipment empties the table before writing and copies the record into Session,
 * while getCurrentEquipment reads the first row back. Server filtering passes through
 * equipmentNetwork. tempEquipments is an in-memory list kept between setTempEquipments and
 * getTempEquipments; because the service is a singleton, every caller shares it and it is never
 * persisted.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.EquipmentDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.network.EquipmentNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class EquipmentService extends GenericService<Equipment> {

    @Inject
    EquipmentDao equipmentDao;

    @Inject
    EquipmentNetwork equipmentNetwork;

    /**
     * Null until setTempEquipments is called; stored by reference, not copied.
     */
    private List<Equipment> tempEquipments;

    @Inject
    public EquipmentService() {
    }

    @Override
    protected GenericDao<Equipment> getDao() {
        return equipmentDao;
    }

    /**
     * Deleting first keeps a single equipment row. On failure the error is only logged, and
     * Session is left untouched.
     */
    public void createOrUpdateEquipment(Equipment equip) {
        try {
            equipmentDao.deleteAll();
            equipmentDao.createOrUpdate(equip);
            Session
                    .getSession()
                    .addEquipment(equip);
        } catch (MonetException e) {
            Ln.e(e, "Failed to create the equipment");
        }
    }

    public Equipment getCurrentEquipment() {
        Equipment equipment;
        try {
            // First row taken as the current equipment; a read error is logged and gives null.
            equipment = equipmentDao.queryForFirst();
        } catch (MonetException e) {
            Ln.e(e, "No equipment configured");
            equipment = null;
        }
        return equipment;
    }

    /**
     * Unlike getCurrentEquipment, this passes MonetException to the caller, and only the chosen
     * columns are filled.
     */
    public Equipment getCurrentEquipmentWithColumn(String... columnToSelect) throws MonetException {
        return equipmentDao.queryForFirst(columnToSelect);
    }

    public List<Equipment> filterEquipmentByKey(String userKey) throws MonetException {
        return equipmentNetwork.filterEquipmentByKey(userKey);
    }

    public List<Equipment> getTempEquipments() {
        return tempEquipments;
    }

    public void setTempEquipments(List<Equipment> tempEquipments) {
        this.tempEquipments = tempEquipments;
    }
}
