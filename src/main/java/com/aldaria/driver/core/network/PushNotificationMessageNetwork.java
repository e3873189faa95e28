/*
 * Requests the full push notification messages for a list of notification ids by posting the ids
 * and reading back an array of messages.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.dto.PushNotificationMessage;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class PushNotificationMessageNetwork extends GenericNetwork<PushNotificationMessage> {

    /**
     * The array class is kept in a constant so each post reads the response as a message array.
     */
    private static final Class<? extends PushNotificationMessage[]> PUSH_ARRAY_CLASS =
            PushNotificationMessage[].class;

    @Inject
    public PushNotificationMessageNetwork() {
        super(PushNotificationMessage.class);
    }

    public PushNotificationMessage[] getRemainingNotifications(List<String> remainingNotificationIds)
            throws MonetException {
        return post(
            AldariaServices.NOTIFICATION_MESSAGE.getText(),
            remainingNotificationIds.toArray(),
            PUSH_ARRAY_CLASS
        );
    }
}
