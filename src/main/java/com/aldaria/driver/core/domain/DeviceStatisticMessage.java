/*
 * Fixed descriptions for device statistic events; getMessage returns the string bound to each
 * constant, for example PERIODIC_LOGGER gives "Periodic Logger".
 */
package com.aldaria.driver.core.domain;

public enum DeviceStatisticMessage {
	
	AIRPLANE_MODE_CHANGED("AirPlane Mode Changed"),
	BOOT_COMPLETED("Boot Complete"),
	REBOOT("Reboot"),
	SHUTDOWN("Shutdown"),
	CONNECTIVITY_CHANGE("Connectivity Change"),
	GPS_CHANGE("Gps Changed"),
	PERIODIC_LOGGER("Periodic Logger"),
	DEVICE_WITHOUT_GOOGLE_SERVICES("DeviceStatistic.deviceWithoutGoogleServices"),
	TIME_CHANGED("Time Changed");
	
	private final String message;
	
	DeviceStatisticMessage(String message){
		this.message = message;
	}
	
	public String getMessage(){
		return this.message;
	}

}
