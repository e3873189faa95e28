/*
 * Guice singleton giving PhotoAlbum records the generic base DAO operations, adding no queries of
 * its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.PhotoAlbum;

@Singleton
public class PhotoAlbumDao extends GenericDao<PhotoAlbum> {

    @Inject
    public PhotoAlbumDao() {
        super(PhotoAlbum.class);
    }

}
