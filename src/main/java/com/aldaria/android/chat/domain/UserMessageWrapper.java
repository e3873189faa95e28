/*
 * Pairs a user message with a company id; PendingMessagesTask builds it for outgoing messages,
 * while MessageReceivedTask deserializes incoming strings into it and reads only the message.
 */
package com.aldaria.android.chat.domain;

import com.aldaria.driver.core.domain.UserMessage;

public class UserMessageWrapper {

    private UserMessage message;
    private Integer companyId;

    public UserMessageWrapper(UserMessage message, Integer companyId) {
        this.message = message;
        this.companyId = companyId;
    }

    public UserMessage getMessage() {
        return message;
    }
}
