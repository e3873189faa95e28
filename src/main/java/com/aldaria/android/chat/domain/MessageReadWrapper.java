/*
 * Pairs a user message with a company id; WrapMessageForReadEventAsync serializes it for outgoing
 * read events, and MessageReceivedTask deserializes incoming strings into it.
 */
package com.aldaria.android.chat.domain;

import com.aldaria.driver.core.domain.UserMessage;

public class MessageReadWrapper {

    private UserMessage read;
    private Integer companyId;

    public MessageReadWrapper(UserMessage read, int companyId) {
        this.read = read;
        this.companyId = companyId;
    }

    public UserMessage getRead() {
        return read;
    }
}
