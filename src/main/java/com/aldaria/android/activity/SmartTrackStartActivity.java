/*
 * Shows a single start button for Smart Track that launches LoadingActivity for a result. When
 * that activity returns, this screen passes the result code back to its own caller and closes
 * itself.
 */
package com.aldaria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.driver.core.constant.RequestCode;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.smart_track_start)
public class SmartTrackStartActivity extends BaseActivity {

	@InjectView(R.id.start_smart_track_button)
	private ImageView startSmartTrackButton;

	@InjectView(R.id.start_smart_track_label)
	private TextView startRouteLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startRouteLabel.setText(i18N.get("status.start"));
	}

	@Override
	protected void setListeners() {
		// Uses startActivityForResult so that onActivityResult below can close this screen once
		// loading ends.
		startSmartTrackButton.setOnClickListener(v -> {
            Intent intent = new Intent(SmartTrackStartActivity.this, LoadingActivity.class);
            startActivityForResult(intent, RequestCode.SMART_TRACK_START);
        });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request code and the returned data. Only the result code is forwarded, so
		// the caller sees success or cancel exactly as LoadingActivity reported it.
		setResult(resultCode);
		finish();
	}

}
