/*
 * Carries a list of user messages that MessageReceivedTask reads from a batch payload and handles
 * one at a time.
 */
package com.aldaria.android.chat.domain;

import com.aldaria.driver.core.domain.UserMessage;

import java.util.List;

public class BatchUserMessageWrapper {
    private List<UserMessage> message;

    public List<UserMessage> getMessage() {
        return message;
    }
}
