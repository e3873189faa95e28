/*
 * Pairs a user with a company id; AcknowledgeUserTask builds it from the current driver and emits
 * it serialized over the chat client.
 */
package com.aldaria.android.chat.domain;

import com.aldaria.driver.core.domain.User;

public class UserAvailableWrapper {

    private User available;
    private Integer companyId;

    public UserAvailableWrapper(User available, Integer companyId) {
        this.available = available;
        this.companyId = companyId;
    }
}
