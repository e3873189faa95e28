/*
 * Camera screen that returns the captured file's path to the caller as an OK result under the PATH
 * key, then closes.
 */
package com.aldaria.android.activity;

import android.content.Intent;
import android.net.Uri;

import com.aldaria.android.activity.base.BaseCameraActivity;
import com.aldaria.android.constant.BundleHelper;

public class PhotoActivity extends BaseCameraActivity {

  @Override
  public void onPictureTaken(Uri uri) {

  }

  private void photoDone() {
    Intent intent = new Intent();
    intent.putExtra(BundleHelper.PATH.getValue(), tempPath);
    setResult(RESULT_OK, intent);
  }

  @Override
  public void onCapturePicture(Uri uri) {
    // The result is set before finish so the caller receives it.
    photoDone();
    finish();
  }
}
