/*
 * Binds GenericDao's shared operations to Helper rows, with no queries of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Helper;

@Singleton
public class HelperDao extends GenericDao<Helper> {

    public HelperDao() {
        super(Helper.class);
    }

}
