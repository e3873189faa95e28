/*
 * Binds GenericDao's shared database operations to Equipment rows, with no queries of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Equipment;

@Singleton
public class EquipmentDao extends GenericDao<Equipment> {

    @Inject
    public EquipmentDao() {
        super(Equipment.class);
    }
}
