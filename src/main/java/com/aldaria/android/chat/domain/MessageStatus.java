/*
 * Holds one status entry for a message: the id to assign, the mobile uid used to find the local
 * copy, and its created and read dates, which MessageReceivedTask applies to that copy.
 */
package com.aldaria.android.chat.domain;

import java.util.Date;

public class MessageStatus {

    private Date createdDate;
    private Date readDate;
    private String id;
    private String mobileUid;

    public MessageStatus() {
    }

    public String getMobileUid() {
        return mobileUid;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getReadDate() {
        return readDate;
    }

    public String getId() {
        return id;
    }
}
