/*
 * Guice singleton giving Photo records the generic base DAO operations, with no extra queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Photo;

@Singleton
public class PhotoDao extends GenericDao<Photo> {

    @Inject
    public PhotoDao() {
        super(Photo.class);
    }

}
