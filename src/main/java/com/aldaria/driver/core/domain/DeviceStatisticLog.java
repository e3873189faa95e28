/*
 * Records one snapshot of device state at a moment: airplane mode, battery level, GPS and network
 * status, connection type, the times of the last valid and last collected coordinates, pending
 * counts, a message and the related route. Each snapshot is stored as its own row with a generated
 * key. The IMEI and the MobileDevice object are kept only in memory; setImei copies the IMEI into
 * the device, creating a device if none is attached.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class DeviceStatisticLog {
	
	
	
	/**
	 * The database assigns this key on insert, under column _id; it stays null until then.
	 */
	@DatabaseField(generatedId = true,columnName="_id")
	private Integer id;
	
	/**
	 * Not persisted; kept only so the value can be read back onto device.
	 */
	private transient String imei;
	
	@DatabaseField
	private Date when;
	
	@DatabaseField
	private String message;
	
	@DatabaseField
	private boolean airPlaneMode;
	
	@DatabaseField
	private int batteryLevel;
	
	@DatabaseField
	private boolean gpsStatus;
	
	@DatabaseField
	private boolean gpsNetworkStatus;
	
	@DatabaseField
	private boolean connectionStatus;
	
	@DatabaseField
	private String connectionType;
	
	@DatabaseField
	private Date lastValidCoordinate;
	
	@DatabaseField
	private Date lastCollectedCoordinate;
	
	@DatabaseField
	private Integer pendingGPSCoordinates;
	
	@DatabaseField
	private Integer pendingQueue;
	
	/**
	 * Stored as the route's id in column ROUTEID; with auto refresh off, a loaded route holds only
	 * its id until refreshed.
	 */
	@DatabaseField(foreign = true,foreignAutoRefresh = false, columnName = "ROUTEID")
	private Route route;
	
	/**
	 * No DatabaseField annotation, so the device is rebuilt in memory and never written to this
	 * table.
	 */
	private MobileDevice device;

	/**
	 * imei is always stored, but the device is touched only for a non-empty value. A null or empty
	 * IMEI leaves any existing device and its IMEI unchanged. Calling setDevice after setImei
	 * replaces the device that carries the IMEI.
	 */
	public void setImei(String imei) {
		this.imei = imei;
		if(!StringUtil.isEmpty(imei)){
			if(device == null){
				device = new MobileDevice();
			}
			device.setImei(imei);
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isAirPlaneMode() {
		return airPlaneMode;
	}

	public void setAirPlaneMode(boolean airPlaneMode) {
		this.airPlaneMode = airPlaneMode;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public boolean isGpsStatus() {
		return gpsStatus;
	}

	public void setGpsStatus(boolean gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	public boolean isGpsNetworkStatus() {
		return gpsNetworkStatus;
	}

	public void setGpsNetworkStatus(boolean gpsNetworkStatus) {
		this.gpsNetworkStatus = gpsNetworkStatus;
	}

	public boolean isConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(boolean connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public Date getLastValidCoordinate() {
		return lastValidCoordinate;
	}

	public void setLastValidCoordinate(Date lastValidCoordinate) {
		this.lastValidCoordinate = lastValidCoordinate;
	}

	public Date getLastCollectedCoordinate() {
		return lastCollectedCoordinate;
	}

	public void setLastCollectedCoordinate(Date lastCollectedCoordinate) {
		this.lastCollectedCoordinate = lastCollectedCoordinate;
	}

	public Integer getPendingGPSCoordinates() {
		return pendingGPSCoordinates;
	}

	public void setPendingGPSCoordinates(Integer pendingGPSCoordinates) {
		this.pendingGPSCoordinates = pendingGPSCoordinates;
	}

	public Integer getPendingQueue() {
		return pendingQueue;
	}

	public void setPendingQueue(Integer pendingQueue) {
		this.pendingQueue = pendingQueue;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public MobileDevice getDevice() {
		return device;
	}

	public void setDevice(MobileDevice device) {
		this.device = device;
	}

}
