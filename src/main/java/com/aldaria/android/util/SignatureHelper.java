/*
 * Keeps one signature image per stop on disk and uses the inherited FileHelper methods to read,
 * write and delete it. Every operation locates the file through getSignPath, so the stop's key
 * alone identifies its signature.
 */
package com.aldaria.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.helper.FileHelper;

import java.io.File;

@Singleton
public class SignatureHelper extends FileHelper {

    /**
     * Appends "Sign/" straight after the storage directory with no separator added. It returns the
     * builder so getSignPath can keep appending.
     */
    public StringBuilder getRootSignPath() {
        StringBuilder builder = new StringBuilder(this.getApplicationStorageDir());
        builder.append("Sign").append("/");
        return builder;
    }

    /**
     * Builds a path such as the storage directory followed by "Sign/42.jpg" for a stop whose key
     * is 42.
     */
    public String getSignPath(Stop stop) {
        StringBuilder signPathBuilder = getRootSignPath();
        signPathBuilder.append(stop.getKey());
        signPathBuilder.append(".jpg");
        return signPathBuilder.toString();
    }

    public Bitmap getSign(Stop stop) {
        return this.getBitmap(this.getSignPath(stop));
    }

    public boolean deleteSign(Stop stop) {
        return this.deleteFile(new File(this.getSignPath(stop)));
    }

    public boolean saveSign(Bitmap bitmap, Stop stop) {
        return this.saveImage(bitmap, this.getSignPath(stop));
    }

    /**
     * Captures the view as it currently draws and stores it at the same per-stop path as the
     * Bitmap overload.
     */
    public boolean saveSign(View view, Stop stop) {
        return this.saveImage(this.toBitmap(view), this.getSignPath(stop));
    }

    private Bitmap toBitmap(View view) {
        // Uses the view's measured size, so the view must have been measured. A zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas bitmapHolder = new Canvas(bitmap);
        view.draw(bitmapHolder);
        return bitmap;
    }
}
