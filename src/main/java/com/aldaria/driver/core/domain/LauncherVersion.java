/*
 * Maps the wanted updater version and its download address as one stored row with a
 * database-generated id. Both values are read-only and come in when the row is loaded.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The updater (launcher) version the server wants on the device, and where to download it. It
 * comes inside the GlobalConfiguration, and only one is stored.
 */
@DatabaseTable
public class LauncherVersion {

    /**
     * Generated when the row is created, so the stored GlobalConfiguration can refer to it.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Kept as the text sent; nothing here compares versions.
     */
    @DatabaseField
    private String versionName;

    /**
     * Download address of the updater package.
     */
    @DatabaseField
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }
}
