/*
 * Places a full-size SurfaceView inside the frame and listens to its holder. The camera from
 * setCamera and the surface state are tracked separately, and the preview starts as soon as both
 * are there. setCamera starts it if the surface already exists, and surfaceCreated starts it if a
 * camera is already set. surfaceChanged restarts it with a fresh orientation, and surfaceDestroyed
 * stops it.
 */
package com.aldaria.android.component;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

import roboguice.util.Ln;

/**
 * Live camera preview. It holds a SurfaceView and starts the preview of the camera it was given
 * whenever that surface exists; hiding the surface view destroys the surface and so ends the
 * preview.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final SurfaceHolder holder;

    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. setCamera uses it to know whether the
     * preview can start now or must wait for the surface.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = surfaceView.getHolder();
        // The holder's callbacks drive every start and stop of the preview.
        holder.addCallback(this);
    }

    /**
     * Sets the camera to preview, or null to let the preview go. The caller opens, stops and
     * releases the camera.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        // With no surface yet, surfaceCreated starts the preview later.
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    public void showSurfaceView() {
        surfaceView.setVisibility(VISIBLE);
    }

    public void hideSurfaceView() {
        surfaceView.setVisibility(GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview must be stopped before its display orientation can change.
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // stopPreview can throw when no preview was running. That is logged at debug level,
            // and the restart goes ahead.
            Ln.d(e, "Preview was not running");
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            // The camera stays set, so the preview resumes when the surface is created again.
            camera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            // setPreviewDisplay can throw IOException. Any failure in these three calls is logged,
            // and the preview stays off.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Ln.e(e, "Error starting camera preview");
        }
    }

    /**
     * Rotation that shows the back camera's picture upright for the current screen rotation.
     */
    private int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        // Maps the Surface rotation constant to degrees; ROTATION_0 and any other value give 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }

        int sensorOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the sensor orientation of the first back-facing camera, whatever camera was set.
        // When none is found, it stays 0.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
                break;
            }
        }
        // Adding 360 keeps the result from going negative. For example, a sensor at 90 with the
        // screen at 270 gives (90 - 270 + 360) % 360 = 180, and at rotation 0 it gives 90.
        return (sensorOrientation - degrees + 360) % 360;
    }
}
