/*
 * Builds photo file paths under the application storage directory: album photos under Cam/<album
 * key>/ and temporary photos under temp/. It saves temporary photos with sequential names, makes
 * scaled thumbnails, and deletes the temp or album directories.
 */
package com.aldaria.driver.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Photo;
import com.aldaria.driver.core.domain.PhotoAlbum;
import com.aldaria.driver.core.helper.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class PhotoHelper extends FileHelper {

    /**
     * Root Cam Path 'Cam'
     *
     * @return the current path
     */
    public StringBuilder getRootCamPath() {
        // Appends directly to the storage dir string, giving <storageDir>Cam/, so that string must
        // already end with a separator.
        StringBuilder path = new StringBuilder(getApplicationStorageDir());
        path.append("Cam");
        path.append("/");

        return path;
    }

    public StringBuilder getTempPath() {
        StringBuilder path = new StringBuilder(getApplicationStorageDir());
        path.append("temp");
        path.append("/");
        return path;
    }

    private StringBuilder getAlbumPath(PhotoAlbum photoAlbum) {
        StringBuilder path = getRootCamPath();
        path.append(photoAlbum.getKey());
        path.append("/");

        return path;
    }

    public File getPhoto(PhotoAlbum photoAlbum, Photo photo) {
        StringBuilder path = getAlbumPath(photoAlbum);
        // For album key K and photo id 7 this gives <storageDir>Cam/K/7.jpg.
        path.append(photo.getId());
        path.append(".jpg");
        return new File(path.toString());
    }

    public String saveTempPhoto(byte[] data) {
        String photoName = getTempPhotoName();
        String photoPath = getTempPath().toString();
        boolean saved = saveImage(data, photoPath, photoName);

        // Null when saveImage reports failure, otherwise the temp directory path plus the file
        // name.
        String fullPath = saved ? photoPath + photoName : null;

        return fullPath;
    }

    private String getTempPhotoName() {
        File tempDir = new File(getTempPath().toString());
        // Creates the temp directory on first use so listing and saving have a target.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        List<File> files = listImages(tempDir);

        String name;
        if (files == null) {
            name = "0.jpg";
        } else {
            // The name is the current image count, so three existing images give "3.jpg"; a null
            // listing gives "0.jpg".
            name = files.size() + ".jpg";
        }

        return name;
    }

    public static Bitmap getThumbnail(String path, int width, int height){
        FileInputStream input = null;
        Bitmap scaledBitmap = null;

        try {
            input = new FileInputStream(path);
            Bitmap bm = BitmapFactory.decodeStream(input);
            if (bm != null) {
                // Scales to exactly width by height without keeping aspect ratio. The full-size
                // bitmap is recycled right away to free its memory.
                scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, false);
                bm.recycle();
            }
        } catch (FileNotFoundException e) {
            // A missing file yields a null thumbnail instead of an exception.
            Ln.e(e, "Error to get thumbnail");
            scaledBitmap = null;
        }finally {
            // Closes the stream whether decoding succeeded or not; a close failure is only logged.
            if (input != null){
                try {
                    input.close();
                } catch (IOException e) {
                    Ln.e(e, "Error to close stream in get thumbnail");
                }
            }
        }
        return scaledBitmap ;
    }
    
    public boolean deleteTempPhotos() {
        // Removes the whole temp directory, so every saved temp photo is deleted.
        return deleteDirectory(new File(getTempPath().toString()));
    }

    public boolean deleteAlbumFiles(PhotoAlbum album) {
        // Removes the album's directory and every photo file in it.
        return deleteDirectory(new File(getAlbumPath(album).toString()));
    }
}
