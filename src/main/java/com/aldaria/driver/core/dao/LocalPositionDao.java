/*
 * Plain generic DAO for position rows. LocalCoordinateDao uses it to create and delete each
 * coordinate's position.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.LocalPosition;

@Singleton
public class LocalPositionDao extends GenericDao<LocalPosition> {

    @Inject
    public LocalPositionDao() {
        super(LocalPosition.class);
    }
}
