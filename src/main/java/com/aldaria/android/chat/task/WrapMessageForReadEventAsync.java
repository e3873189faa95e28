/*
 * Turns the unread messages from one user into serialized read-event strings, delivered as an
 * RxJava Observable. run reads the company id once, then maps each unread message to a
 * MessageReadWrapper and serializes it. Nothing is sent here; the subscriber decides what to do
 * with each string.
 */
package com.aldaria.android.chat.task;

import com.google.inject.Inject;
import com.aldaria.android.chat.domain.MessageReadWrapper;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.UserMessageService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import rx.Observable;

public class WrapMessageForReadEventAsync {

    @Inject
    GlobalConfigurationService globalConfigurationService;
    @Inject
    UserMessageService userMessageService;
    @Inject
    Logger logger;

    @Inject
    public WrapMessageForReadEventAsync() {
    }

    /**
     * Returns an empty Observable when reading the company id or querying unread messages throws
     * MonetException, so callers see the same result as having no unread messages.
     */
    public Observable<String> run(int fromUserId) {
        try {
            int companyId = globalConfigurationService.getCompanyId();
            return userMessageService.getUnreadMessagesFromUser(fromUserId)
                    .flatMap(userMessage -> Observable.just(new MessageReadWrapper(userMessage, companyId)))
                    .flatMap(messageReadWrapper -> Observable.just(wrapperToString(messageReadWrapper)));
        } catch (MonetException e) {
            logger.e("GM_CHAT", "Error getting unread messages from user: userId = " + fromUserId, e);
            return Observable.empty();
        }
    }

    /**
     * Returns null instead of throwing when serialization fails, so the stream continues and
     * subscribers receive null for that message.
     */
    private String wrapperToString(MessageReadWrapper wrapper) {
        String wrapperString;
        try {
            wrapperString = SerializerUtil.objectToString(wrapper);
        } catch (MonetException e) {
            logger.e("GM_CHAT", "Error serializing MessageReadWrapper to string ", e);
            wrapperString = null;
        }
        return wrapperString;
    }

}
