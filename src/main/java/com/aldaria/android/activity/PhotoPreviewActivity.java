/*
 * Previews a captured photo with an editable comment and reports the user's choice back to the
 * calling screen. The path, position and existing comment arrive in the intent extras, and a 200
 * by 200 thumbnail is loaded from the path and shown. Discard returns DISCARD_PHOTO with the
 * position, Save returns UPDATE_PHOTO with the position and the edited comment, and both close the
 * screen.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.util.PhotoHelper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_photo_preview)
public class PhotoPreviewActivity extends BaseActivity {

  @InjectView(R.id.image_photo_preview)
  private ImageView imagePreview;
  @InjectView(R.id.editext_photo_comment)
  private EditText editPhotoComment;
  @InjectView(R.id.btn_photo_discard)
  private Button btnPhotoDiscard;
  @InjectView(R.id.btn_photo_save)
  private Button btnPhotoSave;
  @InjectView(R.id.label_photo_comment)
  private TextView labelComment;

  private String photoPath;

  private Integer photoPosition;

  private Bitmap bitmap;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResources();
    // Relies on photoPath having been filled by extractParamsFromIntent; it stays null when the
    // intent has no extras.
    bitmap = PhotoHelper.getThumbnail(photoPath, 200, 200);
    setPhotoPreview();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null check covers a thumbnail that was never loaded; the recycled check avoids recycling
    // the same bitmap twice.
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
  }

  private void setResources() {
    labelComment.setText(i18N.get("pod.photo.comment"));
    editPhotoComment.setHint(i18N.get("general.comment"));
    btnPhotoDiscard.setText(i18N.get("pod.photo.discard"));
    btnPhotoSave.setText(i18N.get("pod.photo.save"));
  }

  @Override
  protected void setListeners() {
    super.setListeners();
    btnPhotoDiscard.setOnClickListener(onClickDiscardPhoto);
    btnPhotoSave.setOnClickListener(onClickSavePhoto);
  }

  private final View.OnClickListener onClickDiscardPhoto = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      // The position lets the caller tell which photo to drop or update.
      intent.putExtra(BundleHelper.PHOTO_POSITION.getValue(), photoPosition);
      setResult(ResultCode.DISCARD_PHOTO, intent);
      finish();
    }
  };

  private final View.OnClickListener onClickSavePhoto = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra(BundleHelper.PHOTO_POSITION.getValue(), photoPosition);
      intent.putExtra(BundleHelper.PHOTO_COMMENT.getValue(), editPhotoComment.getText().toString());
      setResult(ResultCode.UPDATE_PHOTO, intent);
      finish();
    }
  };

  @Override
  protected void extractParamsFromIntent() {
    final Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      photoPath = bundle.getString(BundleHelper.PATH.getValue());
      // The position is read from the ID extra but sent back under PHOTO_POSITION; a missing ID
      // yields 0.
      photoPosition = bundle.getInt(BundleHelper.ID.getValue());
      // Pre-fills the comment so an earlier comment can be edited rather than retyped.
      editPhotoComment.setText(bundle.getString(BundleHelper.COMMENT.getValue()));
    }
  }

  private void setPhotoPreview() {
    imagePreview.setImageBitmap(bitmap);
  }

}
