/*
 * Starts or stops the GPS service whenever this receiver fires, based on whether the GPS location
 * provider is enabled at that moment rather than on anything in the intent.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.aldaria.android.provider.AndroidServiceProvider;

public class GpsChangeReceiver extends BaseReceiver {
	@Inject
	AndroidServiceProvider androidServiceProvider;

	@Inject
	LocationManager locationManager;

	@Override
	protected void handleReceive(Context context, Intent intent) {
		// The provider state is read fresh on each broadcast, so repeated broadcasts just repeat
		// the same start or stop call.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			logger.i("GM_GPS","GPS Enabled, starting gps service");
			androidServiceProvider.startGpsService();
		}else{
			logger.i("GM_GPS","GPS disabled, stopping gps service");
			androidServiceProvider.stopGpsService();
		}
	}
}
