/*
 * Maps one registered mobile device to an ORMLite table row. The row holds identifiers for push
 * delivery and hardware, the platform, where and when the device registered, and its approval and
 * blocking state. Two fields point to User rows by id. All other fields are plain columns, read
 * and written through paired getters and setters that do no checks. toString renders every field
 * in one line.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class MobileDevice {

    /**
     * The field is marked id rather than generatedId, so ORMLite does not create it. The caller
     * must set it before the row is created, and it is the key used for updates and lookups by id.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String pushKey;

    @DatabaseField
    private String imei;

    /**
     * Stored as the constant's name, so renaming a MobilePlatform value means existing rows no
     * longer match any constant.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private MobilePlatform platform;

    @DatabaseField
    private String platformVersion;

    @DatabaseField
    private String wifiMacAddress;

    @DatabaseField
    private String bluetoothMacAddress;

    @DatabaseField
    private Date registrationDate;

    @DatabaseField
    private Date lastPing;

    /**
     * A foreign field keeps only the User's id, in the userApproved column. With
     * foreignAutoRefresh off, a loaded device holds a User with only its id filled in until that
     * User is refreshed through its own DAO.
     */
    @DatabaseField(columnName="userApproved", foreign=true, foreignAutoRefresh=false)
    private User userApproved;

    @DatabaseField
    private String cloudRegistrationError;

    /**
     * Uses the same foreign mapping as userApproved, but the column is named userRegisteredId, so
     * queries must use that name rather than the field name.
     */
    @DatabaseField(columnName="userRegisteredId", foreign=true, foreignAutoRefresh=false)
    private User userRegistered;

    @DatabaseField
    private String deviceModel;

    @DatabaseField
    private String registrationIp;

    /**
     * Latitude, longitude and accuracy are boxed types, so a device registered without a location
     * can leave all three null.
     */
    @DatabaseField
    private Float registrationLatitude;

    @DatabaseField
    private Float registrationLongitude;

    @DatabaseField
    private Integer registrationAccuracy;

    /**
     * Boxed Booleans stay null when never set, and the getters return that null. Unboxing blocked
     * or waitingApproval straight into a boolean condition then throws NullPointerException.
     */
    @DatabaseField
    private Boolean blocked;

    @DatabaseField
    private Boolean waitingApproval;

    @DatabaseField
    private Date approvedDate;

    /**
     * Kept as free text; nothing in this class restricts it to the MobileGPSProvider names.
     */
    @DatabaseField
    private String registrationGPSProvider;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPushKey() {
        return this.pushKey;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public MobilePlatform getPlatform() {
        return this.platform;
    }

    public void setPlatform(MobilePlatform platform) {
        this.platform = platform;
    }

    public String getPlatformVersion() {
        return this.platformVersion;
    }

    public void setPlatformVersion(String version) {
        this.platformVersion = version;
    }

    public String getWifiMacAddress() {
        return this.wifiMacAddress;
    }

    public void setWifiMacAddress(String address) {
        this.wifiMacAddress = address;
    }

    public String getBluetoothMacAddress() {
        return this.bluetoothMacAddress;
    }

    public void setBluetoothMacAddress(String address) {
        this.bluetoothMacAddress = address;
    }

    public Date getRegistrationDate() {
        return this.registrationDate;
    }

    public void setRegistrationDate(Date date) {
        this.registrationDate = date;
    }

    public void setLastPing(Date date) {
        this.lastPing = date;
    }

    public Date getLastPing() {
        return this.lastPing;
    }

    public String getCloudRegistrationError() {
        return this.cloudRegistrationError;
    }

    public void setCloudRegistrationError(String error) {
        this.cloudRegistrationError = error;
    }

    public User getUserRegistered() {
        return this.userRegistered;
    }

    public void setUserRegistered(User userRegistered) {
        this.userRegistered = userRegistered;
    }

    public Float getRegistrationLatitude() {
        return this.registrationLatitude;
    }

    public void setRegistrationLatitude(Float value) {
        this.registrationLatitude = value;
    }

    public Float getRegistrationLongitude() {
        return this.registrationLongitude;
    }

    public void setRegistrationLongitude(Float value) {
        this.registrationLongitude = value;
    }

    public Integer getRegistrationAccuracy() {
        return this.registrationAccuracy;
    }

    public void setRegistrationAccuracy(Integer value) {
        this.registrationAccuracy = value;
    }

    public Boolean getBlocked() {
        return this.blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getWaitingApproval() {
        return this.waitingApproval;
    }

    public void setWaitingApproval(Boolean waitingApproval) {
        this.waitingApproval = waitingApproval;
    }

    public String getRegistrationIp() {
        return this.registrationIp;
    }

    public void setRegistrationIp(String ip) {
        this.registrationIp = ip;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(String model) {
        this.deviceModel = model;
    }

    public User getUserApproved() {
        return userApproved;
    }

    public void setUserApproved(User userApproved) {
        this.userApproved = userApproved;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getRegistrationGPSProvider() {
        return registrationGPSProvider;
    }

    public void setRegistrationGPSProvider(String registrationGPSProvider) {
        this.registrationGPSProvider = registrationGPSProvider;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are not, so a null string
        // prints as 'null'. The two User references are appended through User's own toString, with
        // only their id filled in after a plain load.
        return "MobileDevice{" +
                "id=" + id +
                ", pushKey='" + pushKey + '\'' +
                ", imei='" + imei + '\'' +
                ", platform=" + platform +
                ", platformVersion='" + platformVersion + '\'' +
                ", wifiMacAddress='" + wifiMacAddress + '\'' +
                ", bluetoothMacAddress='" + bluetoothMacAddress + '\'' +
                ", registrationDate=" + registrationDate +
                ", lastPing=" + lastPing +
                ", userApproved=" + userApproved +
                ", cloudRegistrationError='" + cloudRegistrationError + '\'' +
                ", userRegistered=" + userRegistered +
                ", deviceModel='" + deviceModel + '\'' +
                ", registrationIp='" + registrationIp + '\'' +
                ", registrationLatitude=" + registrationLatitude +
                ", registrationLongitude=" + registrationLongitude +
                ", registrationAccuracy=" + registrationAccuracy +
                ", blocked=" + blocked +
                ", waitingApproval=" + waitingApproval +
                ", approvedDate=" + approvedDate +
                ", registrationGPSProvider='" + registrationGPSProvider + '\'' +
                '}';
    }
}
