/*
 * A full-screen photo capture screen. onResume opens the camera and sets it to take JPEG pictures
 * at quality 60, using the supported size whose height is nearest 600; onPause releases it. The
 * capture button calls takePicture, and its callback saves the bytes through the photo helper,
 * records the path and uri, and shows the confirm/cancel/redo bar. Subclasses get onCapturePicture
 * right after saving and onPictureTaken on confirm, after which the activity finishes. The photo
 * field outlives pause and resume, so onPostResume shows the saved photo in place of the live
 * preview.
 */
package com.aldaria.android.activity.base;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.component.CameraPreview;
import com.aldaria.driver.core.util.PhotoHelper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.camera)
public abstract class BaseCameraActivity extends BaseActivity {

    @InjectView(R.id.camera_preview)
    private CameraPreview preview;

    @InjectView(R.id.picture_preview)
    private ImageView photoPreview;

    @InjectView(R.id.buttonCameraMenuBar)
    private LinearLayout menuOptionBar;

    @InjectView(R.id.cameraMenuConfirm)
    private ImageButton buttonCameraMenuConfirm;

    @InjectView(R.id.cameraMenuCancel)
    private ImageButton buttonCameraMenuCancel;

    @InjectView(R.id.cameraMenuRedo)
    private ImageButton buttonCameraMenuRedo;

    @InjectView(R.id.btnTakePicture)
    private ImageButton buttonTakePictureButton;

    @Inject
    PhotoHelper imageHelper;

    private Camera camera;

    /**
     * Set only when the photo helper returns a path, and cleared by redo; onPostResume and the
     * confirm button both read it.
     */
    private Uri photo;

    /**
     * Path of the temporary file where the last captured picture was saved.
     */
    protected String tempPath = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are the same flag, so only the fullscreen bit is changed and the other
        // window flags are left as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!isCameraAvailable()) {
            cancelRequest();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        buttonTakePictureButton.setOnClickListener(onClickCapturePicture);

        buttonCameraMenuCancel.setOnClickListener(menuCancelButtonAction);
        buttonCameraMenuRedo.setOnClickListener(menuRedoButtonAction);
        buttonCameraMenuConfirm.setOnClickListener(menuConfirmButtonAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens a new camera on every resume, because onPause releases it and sets the field back
        // to null.
        getCamera();
        if (camera == null) {
            cancelRequest();
        } else {
            preview.setCamera(camera);
            preview.showSurfaceView();
        }
    }

    private void getCamera() {
        try {
            // Camera.open returns null when the device has no back-facing camera, and it throws a
            // RuntimeException when the camera is in use or cannot be reached; both cases end up
            // as null.
            camera = Camera.open();
        } catch (final RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }

        // Pick the supported picture size whose height is closest to 600
        Parameters standardImageParams = camera.getParameters();
        Camera.Size minorSize = getMinorSize(camera);
        standardImageParams.setPictureSize(minorSize.width, minorSize.height);
        standardImageParams.setPictureFormat(ImageFormat.JPEG);
        standardImageParams.set("jpeg-quality", 60);

        // Nothing takes effect until setParameters is called, so every change above is made on
        // this copy first.
        camera.setParameters(standardImageParams);
    }

    /**
     * Look up the supported picture size whose height is closest to 600.
     * On ties the first size found is kept.
     */
    private Camera.Size getMinorSize(final Camera camera) {
        Camera.Size minorSize = null;
        final int PREFERED_WIDTH = 600;
        for (final Camera.Size currentSize : camera.getParameters().getSupportedPictureSizes()) {
            //if prev size is null or the lastDiff is bigger than the current
            if (minorSize == null || Math.abs(PREFERED_WIDTH - minorSize.height) > Math.abs(PREFERED_WIDTH - currentSize.height)) {
                minorSize = currentSize;
            }
        }
        return minorSize;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onResume has already put the camera on the preview, so when a photo is still waiting for
        // confirmation this swaps back to the photo view.
        if (photo != null) {
            showMenu();
            showOrHideCameraPreview(false);
            photoPreview.setImageURI(photo);
            showOrHidePhotoPreview(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview is detached first so it no longer holds a camera that is about to be
            // released. The field is then nulled so a later click or resume does not use the
            // released instance.
            preview.setCamera(null);
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            preview.hideSurfaceView();
            camera = null;
        }
    }

    public void showMenu() {
        menuOptionBar.setVisibility(View.VISIBLE);
        showOrHideCaptureButton(false);
    }

    public void showOrHideCameraPreview(boolean show) {
        if (show) {
            preview.setVisibility(View.VISIBLE);
        } else {
            preview.setVisibility(View.GONE);
        }
    }

    public void showOrHidePhotoPreview(boolean show) {
        if (show) {
            photoPreview.setVisibility(View.VISIBLE);
        } else {
            photoPreview.setVisibility(View.GONE);
        }
    }

    private void showOrHideCaptureButton(final boolean show) {
        if (show) {
            buttonTakePictureButton.setVisibility(View.VISIBLE);
            // The two views cross-fade: when the capture button appears the menu bar fades out,
            // and the else branch reverses this.
            menuOptionBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            buttonTakePictureButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        } else {
            buttonTakePictureButton.setVisibility(View.GONE);
            menuOptionBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            buttonTakePictureButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
    }

    /**
     * This Button listener captures the image; once the photo has been
     * stored, the implementation is notified that the photo has been taken.
     */
    private final View.OnClickListener onClickCapturePicture = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Disabled so a second tap cannot call takePicture while a capture is still running.
            // Only the redo action enables it again.
            buttonTakePictureButton.setEnabled(false);
            // Capture the picture
            camera.takePicture(null, null, pictureCallback);
        }
    };

    private final PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // Show the image with the menu, but hide the capture button
            showMenu();
            // Store the image in a temporary location
            tempPath = imageHelper.saveTempPhoto(data);
            // If the save fails, photo keeps its earlier value, which is normally null after a
            // redo or a fresh start.
            if (tempPath != null) {
                photo = Uri.parse(tempPath);
            }
            onCapturePicture(photo);
        }
    };

    private final View.OnClickListener menuConfirmButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The subclass gets the confirmed uri before the activity closes.
            onPictureTaken(photo);
            finish();
        }
    };

    /**
     * Ends the screen without calling onPictureTaken, so the subclass is never given the photo.
     */
    private final View.OnClickListener menuCancelButtonAction = view -> {
        toastManager.showLong(i18N.get("picture.disacarded"));
        finish();
    };

    private final View.OnClickListener menuRedoButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            photo = null;
            hideMenu();
            buttonTakePictureButton.setEnabled(true);
            showOrHideCameraPreview(true);
            showOrHidePhotoPreview(false);
            // takePicture stops the camera preview, so it has to be restarted before another shot
            // can be taken.
            camera.startPreview();
        }
    };

    protected void hideMenu() {
        menuOptionBar.setVisibility(View.GONE);
        showOrHideCaptureButton(true);
    }

    /**
     * Called right after the picture has been captured.
     *
     * @param photoUri picture's uri taken on the device
     */
    public abstract void onCapturePicture(Uri photoUri);

    /**
     * Called with the image once the user has confirmed the picture taken on the device.
     *
     * @param uri picture's uri taken on the device
     */
    public abstract void onPictureTaken(Uri uri);

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The search and menu keys are consumed by returning true; every other key goes to the
        // default handling.
        return KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_MENU == keyCode ? true
                : super.onKeyDown(keyCode, event);
    }

    private void cancelRequest() {
        toastManager.showLong("Error");
        finish();
    }

    public boolean isCameraAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

}
