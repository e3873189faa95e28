/*
 * Holds one configuration record as an ORMLite row. It carries three size aliases, a files path
 * and FTP connection settings, device and chat permission flags, an authentication configuration
 * id, a mobile versions path, a service URL and a link to a launcher version. It is a plain
 * property bag: every getter returns exactly what was stored or loaded, with no defaults applied.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@SuppressWarnings("PMD")
public class GlobalConfiguration {

    /**
     * The column name equals the field name, and it is exposed so queries can select or filter on
     * the authentication configuration id without a literal string.
     */
    public static final String AUTH_CONFIG_COLUMN_NAME = "authConfigId";

    /**
     * The primary key comes with the record rather than being generated by the database.
     */
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String size1Alias;
    @DatabaseField
    private String size2Alias;
    @DatabaseField
    private String size3Alias;
    @DatabaseField
    private String filesPath;
    @DatabaseField
    private String ftpHost;
    @DatabaseField
    private String ftpUsername;
    @DatabaseField
    private String ftpPassword;
    /**
     * Port, flags and ids use wrapper types, so a missing value loads as null, and unboxing a
     * getter result without a null check fails.
     */
    @DatabaseField
    private Integer ftpPort;
    @DatabaseField
    private Boolean allowOnlyRegisteredDevices;
    @DatabaseField(columnName = AUTH_CONFIG_COLUMN_NAME)
    private Integer authConfigId;
    @DatabaseField
    private String mobileVersionsPath;
    @DatabaseField
    private Boolean requiredRTSRegionMapping;
    @DatabaseField
    private String routenetServiceUrl;
    @DatabaseField
    private Boolean allowChatBetweenDrivers;

    /**
     * Stored as the launcher version's id. Without auto-refresh, a loaded configuration's
     * LauncherVersion has only its id set until it is refreshed.
     */
    @DatabaseField(foreign = true)
    private LauncherVersion launcherVersion;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSize1Alias() {
        return size1Alias;
    }

    public void setSize1Alias(String size1Alias) {
        this.size1Alias = size1Alias;
    }

    public String getSize2Alias() {
        return size2Alias;
    }

    public void setSize2Alias(String size2Alias) {
        this.size2Alias = size2Alias;
    }

    public String getSize3Alias() {
        return size3Alias;
    }

    public void setSize3Alias(String size3Alias) {
        this.size3Alias = size3Alias;
    }

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    public String getFtpHost() {
        return ftpHost;
    }

    public void setFtpHost(String ftpHost) {
        this.ftpHost = ftpHost;
    }

    public String getFtpUsername() {
        return ftpUsername;
    }

    public void setFtpUsername(String ftpUsername) {
        this.ftpUsername = ftpUsername;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public Integer getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(Integer ftpPort) {
        this.ftpPort = ftpPort;
    }

    /**
     * Returns the stored Boolean, possibly null, so callers decide how null is treated.
     */
    public Boolean getAllowOnlyRegisteredDevices() {
        return allowOnlyRegisteredDevices;
    }

    public void setAllowOnlyRegisteredDevices(Boolean allowOnlyRegisteredDevices) {
        this.allowOnlyRegisteredDevices = allowOnlyRegisteredDevices;
    }

    public Integer getAuthConfigId() {
        return authConfigId;
    }

    public void setAuthConfigId(Integer authConfigId) {
        this.authConfigId = authConfigId;
    }

    public String getMobileVersionsPath() {
        return mobileVersionsPath;
    }

    public void setMobileVersionsPath(String mobileVersionsPath) {
        this.mobileVersionsPath = mobileVersionsPath;
    }

    /**
     * Like the other flags, this is returned as loaded and may be null.
     */
    public Boolean getRequiredRTSRegionMapping() {
        return requiredRTSRegionMapping;
    }

    public void setRequiredRTSRegionMapping(Boolean requiredRTSRegionMapping) {
        this.requiredRTSRegionMapping = requiredRTSRegionMapping;
    }

    public String getRoutenetServiceUrl() {
        return routenetServiceUrl;
    }

    public void setRoutenetServiceUrl(String routenetServiceUrl) {
        this.routenetServiceUrl = routenetServiceUrl;
    }

    public Boolean getAllowChatBetweenDrivers() {
        return allowChatBetweenDrivers;
    }

    public void setAllowChatBetweenDrivers(Boolean allowChatBetweenDrivers) {
        this.allowChatBetweenDrivers = allowChatBetweenDrivers;
    }

    public LauncherVersion getLauncherVersion() {
        return launcherVersion;
    }

    public void setLauncherVersion(LauncherVersion launcherVersion) {
        this.launcherVersion = launcherVersion;
    }
}
