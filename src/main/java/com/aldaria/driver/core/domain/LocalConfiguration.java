/*
 * ORMLite-mapped local settings row holding a server URL and a start and end time for bulk
 * arrival. It is keyed by a caller-supplied id.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class LocalConfiguration {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String urlServer;

    /**
     * The two dates are independent; nothing here checks that start comes before end.
     */
    @DatabaseField
    private Date startBulkArriveTime;

    @DatabaseField
    private Date endBulkArriveTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrlServer() {
        return urlServer;
    }

    public void setUrlServer(String urlServer) {
        this.urlServer = urlServer;
    }

    /**
     * Derives the answer only from the stored URL. It returns true when StringUtil.isEmpty reports
     * that URL as not empty.
     */
    public boolean isExistServerConfigured() {
        return !StringUtil.isEmpty(getUrlServer());
    }

    public Date getStartBulkArriveTime() {
        return startBulkArriveTime;
    }

    public void setStartBulkArriveTime(Date startBulkArriveTime) {
        this.startBulkArriveTime = startBulkArriveTime;
    }

    public Date getEndBulkArriveTime() {
        return endBulkArriveTime;
    }

    public void setEndBulkArriveTime(Date endBulkArriveTime) {
        this.endBulkArriveTime = endBulkArriveTime;
    }
}
