/*
 * Wraps the list of message status entries that MessageReceivedTask deserializes from a status
 * payload.
 */
package com.aldaria.android.chat.domain;

import java.util.List;

public class MessageStatusResponse {

    private List<MessageStatus> status;

    public MessageStatusResponse() {
    }

    public List<MessageStatus> getStatus() {
        return status;
    }
}
