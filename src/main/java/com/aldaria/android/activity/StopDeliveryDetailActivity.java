/*
 * Specialises the base delivery detail screen for a single stop. It takes the stop key from the
 * intent and loads deliveries through stopService. Stop treatment goes only to
 * stopService.treatStop, and the title comes from the stop's location.
 */
package com.aldaria.android.activity;

import android.os.Bundle;

import com.aldaria.android.activity.base.BaseDeliveryDetailActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.AbstractDelivery;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Stop;

public class StopDeliveryDetailActivity extends BaseDeliveryDetailActivity {
	private String stopKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check runs only when the base class loaded a delivery. An invalid one shows a toast
		// and closes the screen before the user can act on it.
		if (abstractDelivery != null && !abstractDelivery.isValid()) {
			toastManager.showLong(i18N.get("stop.invalid.delivery"));
			finish();
		}
	}

	@Override
	protected void extractParamsFromIntent() {
		super.extractParamsFromIntent();
		stopKey = getIntent().getStringExtra(BundleHelper.STOP_KEY.getValue());
	}

	@Override
	public String getActionBarResourceKey() {
		return "stop.key";
	}

	@Override
	public AbstractDelivery getAbstractDeliveryById(Integer id) {
		return stopService.getStop(id);
	}

	@Override
	public void treatDelivery(AbstractDelivery abstractDelivery, Integer reasonCodeId, ReasonCodeType reasonCodeType) {
		// Only Stop instances can be treated here, since the cast below would otherwise fail.
		if (!(abstractDelivery instanceof Stop)) throw new IllegalArgumentException("AbstractDelivery must be of type stop");
		stopService.treatStop((Stop) abstractDelivery, reasonCodeId, reasonCodeType);
	}
	
	@Override
	public void setupDeliveryDescription() {
		disableDeliveryDescription();
	}
	
	@Override
	protected String getStopKey() {
		return stopKey;
	}
	
	@Override
	protected String applyTitle() {
		Stop stop = stopService.getStop(stopKey);
		Location l = stop.getLocation();
		// Prefers the location description and falls back to the location key when the description
		// is null.
		return l.getDescription() != null? l.getDescription() : l.getKey();
	}

}
