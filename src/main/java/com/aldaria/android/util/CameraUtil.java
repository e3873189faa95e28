/*
 * Singleton that scans the device's cameras by id and reports whether any of them faces back.
 */
package com.aldaria.android.util;

import android.hardware.Camera;

import com.google.inject.Singleton;

/**
 * Camera checks made before opening a screen that needs the camera.
 */
@Singleton
public class CameraUtil {

    /**
     * True when the device has a back-facing camera, the one Camera.open() opens for photos and QR
     * scans.
     */
    public boolean hasBackCamera() {
        // One CameraInfo is reused; getCameraInfo overwrites it for each id.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        }
        // Also reached when the device reports no cameras at all.
        return false;
    }
}
