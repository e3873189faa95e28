/*
 * Album row that ties a set of Photo rows to its owner through nullable foreign columns for user,
 * route, stop and order, with column constants used in queries. Its id must be assigned before
 * saving because ORMLite does not generate it. The photos collection is filled by ORMLite from
 * Photo rows that point back here. An album saved with none of the four owners set has all four
 * columns null.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

/**
 * Photos taken together as proof of delivery, for the driver alone or for a route, stop or order.
 * The id is local (PhotoAlbumService picks the next free one); the key names the album on the
 * server and the folder its files are kept in.
 */
@DatabaseTable
public class PhotoAlbum {

    /**
     * Column names are spelled out so that query builders can refer to them; they must match the
     * columnName values below.
     */
    public static final String COLUMN_KEY = "AKEY";
    public static final String COLUMN_USER_ID = "USERID";
    public static final String COLUMN_ROUTE_ID = "ROUTEID";
    public static final String COLUMN_STOP_ID = "STOPID";
    public static final String COLUMN_ORDER_ID = "ORDERID";

    /**
     * id = true without generatedId: setId must be called before create, and creating with an id
     * already stored fails on the primary key.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_KEY)
    private String key;

    @DatabaseField
    private String description;

    @DatabaseField
    private Date time;

    /**
     * Only the ids of user, route, stop and order are stored and loaded.
     */
    @DatabaseField(columnName = COLUMN_USER_ID, foreign = true, foreignAutoRefresh = false)
    private User user;

    @DatabaseField(columnName = COLUMN_ROUTE_ID, foreign = true, foreignAutoRefresh = false)
    private Route route;

    @DatabaseField(columnName = COLUMN_STOP_ID, foreign = true, foreignAutoRefresh = false)
    private Stop stop;

    @DatabaseField(columnName = COLUMN_ORDER_ID, foreign = true, foreignAutoRefresh = false)
    private Order order;

    /**
     * The photos whose photoAlbum points here. ORMLite does not store the elements with the album;
     * PhotoAlbumService saves each photo itself.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "photoAlbum")
    private Collection<Photo> photos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * The collection is lazy, so each iteration queries the Photo table through the DAO that
     * loaded the album. On an album built in memory, it is whatever setPhotos stored, possibly
     * null.
     */
    public Collection<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(Collection<Photo> photos) {
        this.photos = photos;
    }
}
