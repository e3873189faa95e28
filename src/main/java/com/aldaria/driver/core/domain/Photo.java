/*
 * Stores one photo comment as a row, tied to a PhotoAlbum by the album's id in the PHOTOALBUMID
 * column.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Photo {

    /**
     * Exposed so queries can filter photos by album using the same column name as the mapping
     * below.
     */
    public static final String PHOTO_ALBUM_ID = "PHOTOALBUMID";

    /**
     * Not generated, so each photo must be given its id before it is created.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String photoComment;

    /**
     * With foreignAutoRefresh off, a loaded photo holds a PhotoAlbum with only its id set.
     */
    @DatabaseField(columnName = PHOTO_ALBUM_ID, foreign = true, foreignAutoRefresh = false)
    private PhotoAlbum photoAlbum;

    public Photo() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhotoComment() {
        return photoComment;
    }

    public void setPhotoComment(String photoComment) {
        this.photoComment = photoComment;
    }

    public PhotoAlbum getPhotoAlbum() {
        return photoAlbum;
    }

    public void setPhotoAlbum(PhotoAlbum photoAlbum) {
        this.photoAlbum = photoAlbum;
    }
}
