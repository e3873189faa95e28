/*
 * Pairs a received user message with a company id; MessageReceivedTask fills it through the
 * setters and serializes it as a receipt sent over the chat client.
 */
package com.aldaria.android.chat.domain;

import com.aldaria.driver.core.domain.UserMessage;

public class ReceivedUserMessageWrapper {

    private UserMessage received;
    private Integer companyId;

    public ReceivedUserMessageWrapper() {
    }

    public void setReceived(UserMessage received) {
        this.received = received;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }
}
