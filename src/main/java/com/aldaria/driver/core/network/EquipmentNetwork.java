/*
 * Looks up enabled equipment by its key. It posts an AND-chained equality criteria on key and
 * enabled to the EQUIPMENT_CRITERIA path with the RouteFilters.EQUIPMENT field filter.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.constant.RouteFilters;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.AldariaServices;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EquipmentNetwork extends GenericNetwork<Equipment> {

    @Inject
    public EquipmentNetwork() {
        super(Equipment.class);
    }

    public List<Equipment> filterEquipmentByKey(String key) throws MonetException {
        String query = filterUtil.create(RouteFilters.EQUIPMENT);
        String[] fields = {"key", "enabled"};
        Object[] values = {key, true};

        // fields and values are paired by position: key with the given key, and enabled with true.
        String equipmentCriteria = criteriaUtil.eqWithCriteriaChanAnd(fields, values);
        Equipment[] equipments =
                post(AldariaServices.EQUIPMENT_CRITERIA.getText() + query, equipmentCriteria, Equipment[].class);
        // A null reply becomes an immutable empty list. Otherwise the list is a fixed-size view
        // over the returned array.
        return equipments == null ? Collections.<Equipment>emptyList() : Arrays.asList(equipments);
    }
}
