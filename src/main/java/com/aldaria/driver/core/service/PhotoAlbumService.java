/*
 * Creates photo albums and photos with locally generated ids, stores them through DAOs and queues
 * upload requests for them. Requests carry cut-down copies: an album is sent with its description,
 * key and time and with reference-only order, route, stop and user objects. Each photo goes as a
 * multipart request to a URL made from the service path and the album key, with only its comment
 * and the album user's id in the body and the image file attached. A local id is one more than the
 * largest stored id, so it is unique only against rows already saved.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.PhotoAlbumDao;
import com.aldaria.driver.core.dao.PhotoDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Photo;
import com.aldaria.driver.core.domain.PhotoAlbum;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.RequestType;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.PhotoHelper;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

@Singleton
public class PhotoAlbumService extends GenericService<PhotoAlbum>{

    @Inject
    PhotoAlbumDao photoAlbumDao;
    @Inject
    PhotoDao photoDao;
    @Inject
    RequestNetwork requestNetwork;
    @Inject
    PhotoHelper photoHelper;

    @Inject
    public PhotoAlbumService(){}

    /**
     * The album request goes to the plain service path, while photo requests add the album key to
     * the path.
     */
    public void saveAlbumInQueue(AldariaServices service, PhotoAlbum photoAlbum){
        //save album
        PhotoAlbum requestAlbum = getRequestAlbum(photoAlbum);
        String serviceURL = service.getText();

        Request request = new RequestBuilder()
            .setRequestBodySerialized(requestAlbum)
            .setService(serviceURL)
            .setActionType(service)
            .build();

        requestNetwork.makeAsyncRequest(request);
    }

    /**
     * One request is queued per photo, in list order.
     */
    public void savePhotosInQueue(AldariaServices service, PhotoAlbum album, List<Photo> photos){
        for (Photo photo : photos) {
            savePhotoInQueue(service, album, photo);
        }
    }

    /**
     * Each photo request gets priority 2 and the file path from photoHelper for this album and
     * photo; the album request sets no priority.
     */
    private void savePhotoInQueue(AldariaServices service, PhotoAlbum album, Photo photo){
        String serviceURL = buildURL(album.getKey(), service);

        Photo requestPhoto = getRequestPhoto(photo, album);

        Request request = new RequestBuilder()
            .setRequestBodySerialized(requestPhoto)
            .setService(serviceURL)
            .setActionType(service)
            .setRequestType(RequestType.MULTIPART)
            .setFilePath(photoHelper.getPhoto(album, photo).getPath())
            .setPriority(2)
            .build();

        requestNetwork.makeAsyncRequest(request);
    }


    /**
     * The body nests a fresh album that holds only the user's id, so the server can tie the photo
     * to a user without the full album.
     */
    private Photo getRequestPhoto(Photo photo, PhotoAlbum album){
        Photo requestPhoto = new Photo();

        PhotoAlbum requestAlbum = new PhotoAlbum();
        requestAlbum.setUser(getRequestUser(album.getUser()));

        requestPhoto.setPhotoAlbum(requestAlbum);
        requestPhoto.setPhotoComment(photo.getPhotoComment());

        return requestPhoto;
    }

    private PhotoAlbum getRequestAlbum(PhotoAlbum album){
        PhotoAlbum requestAlbum = new PhotoAlbum();
        requestAlbum.setDescription(album.getDescription());
        requestAlbum.setKey(album.getKey());
        requestAlbum.setOrder(getRequestOrder(album.getOrder()));
        requestAlbum.setRoute(getRequestRoute(album.getRoute()));
        requestAlbum.setStop(getRequestStop(album.getStop()));
        requestAlbum.setTime(album.getTime());
        requestAlbum.setUser(getRequestUser(album.getUser()));

        return requestAlbum;
    }

    /**
     * Unlike the stop, route and order helpers, this one has no null check, so the album must have
     * a user.
     */
    private User getRequestUser(User user){
        User requestUser = new User();
        requestUser.setId(user.getId());

        return requestUser;
    }

    /**
     * Stops are referenced by key, while routes and orders are referenced by id; a null input
     * gives a null reference.
     */
    private Stop getRequestStop(Stop stop){
        Stop requestStop = null;
        if (stop != null) {
            requestStop = new Stop();
            requestStop.setKey(stop.getKey());
        }

        return requestStop;
    }

    private Route getRequestRoute(Route route){
        Route requestRoute = null;
        if (route != null) {
            requestRoute = new Route();
            requestRoute.setId(route.getId());
        }

        return requestRoute;
    }

    private Order getRequestOrder(Order order){
        Order requestOrder = null;
        if (order != null) {
            requestOrder = new Order();
            requestOrder.setId(order.getId());
        }

        return requestOrder;
    }

    /**
     * The key is added after the service path with a trailing slash: path P and key 123 give P +
     * "123/".
     */
    private String buildURL(String key, AldariaServices action) {
        StringBuilder builder = new StringBuilder(action.getText());
        builder.append(key);
        builder.append("/");

        return builder.toString();
    }

    /**
     * Each photo gets a fresh id just before it is stored, replacing the one from createPhoto;
     * since the id is read from the table every time, photos saved one by one get rising ids. The
     * album's own id is not assigned here. A MonetException stops the loop, so later photos stay
     * unsaved.
     */
    public void saveAlbum(PhotoAlbum album){
        try {
            photoAlbumDao.createOrUpdate(album);
            for (Photo photo : album.getPhotos()) {
                photo.setId(generateLocalPhotoID());
                photoDao.createOrUpdate(photo);
            }
        } catch (MonetException e) {
            Ln.e(e, "Error to save album");
        }
    }

    public PhotoAlbum createPhotoAlbum(){
        PhotoAlbum album = new PhotoAlbum();

        album.setId(generateLocalAlbumID());
        // The key is the current time's getTime() value from DateUtil, as a decimal string.
        album.setKey(String.valueOf(DateUtil.getActualDate().getTime()));

        return album;
    }

    public Photo createPhoto(){
        Photo photo = new Photo();
        photo.setId(generateLocalPhotoID());

        return photo;
    }

    /**
     * Scans every stored album for the largest id: ids 1, 4 and 2 give 5, and no albums give 1. If
     * the query fails, albuns stays null and is passed to CollectionUtil.isEmpty.
     */
    private Integer generateLocalAlbumID() {
        List<PhotoAlbum> albuns = null;
        try {
            albuns = photoAlbumDao.queryForAll();
        } catch (MonetException e) {
            Ln.e(e, "Error to get albuns");
        }

        Integer id;

        if (CollectionUtil.isEmpty(albuns)) {
            id = 1;
        } else {
            int maxID = 0;
            for (PhotoAlbum photoAlbum : albuns) {
                if (maxID < photoAlbum.getId()) {
                    maxID = photoAlbum.getId();
                }
            }

            id = ++maxID;
            Ln.d("Generating new internal album id : " + id);
        }

        return id;
    }

    /**
     * Same scheme as generateLocalAlbumID, over photos; two calls with no save between them return
     * the same id.
     */
    private Integer generateLocalPhotoID() {
        List<Photo> photos = null;
        try {
            photos = photoDao.queryForAll();
        } catch (MonetException e) {
            Ln.e(e, "Error to get photos");
        }

        Integer id;

        if (CollectionUtil.isEmpty(photos)) {
            id = 1;
        } else {
            int maxID = 0;
            for (Photo photo : photos) {
                if (maxID < photo.getId()) {
                    maxID = photo.getId();
                }
            }

            id = ++maxID;
            Ln.d("Generating new internal photo id : " + id);
        }
        return id;
    }

    @Override
    protected GenericDao<PhotoAlbum> getDao() {
        return photoAlbumDao;
    }
}
