/*
 * Stores and reads chat messages between the current driver and other users through the message
 * DAO, and sends push acknowledgements over the network. Messages persisted through insert or
 * update first pass through prepareMessageForInsert, which turns the raw sender id and first
 * recipient id into User references and clears the local flag. prepareUserMessageForCreation
 * builds an outgoing message flagged as local, with a random mobile UID that
 * getMessageFromMobileUID can later look up. Conversation summaries come back newest first, and
 * unread messages are emitted one by one through an Observable.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.UserMessageDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MessageType;
import com.aldaria.driver.core.domain.RequestMethod;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import rx.Observable;

@Singleton
public class UserMessageService extends GenericService<UserMessage> {

    private static final long MINUTE_AS_SECOND = 60;
    /**
     * 5 * 60 = 300 seconds, used when the session configuration gives no chat sync interval.
     */
    public  static final long DEFAULT_SECONDS_TO_SYNC_CHAT_MESSAGES = 5 * MINUTE_AS_SECOND;

    @Inject
    UserMessageDao userMessageDao;

    @Inject
    RequestNetwork requestNetwork;

    @Inject
    public UserMessageService() {
    }

    /**
     * Writes with createOrUpdate, whereas addTemporaryMessage writes with create.
     */
    public void insert(UserMessage message) throws MonetException {
        prepareMessageForInsert(message);
        userMessageDao.createOrUpdate(message);
    }

    @Override
    public void update(UserMessage message) throws MonetException {
        prepareMessageForInsert(message);
        userMessageDao.update(message);
    }

    @Override
    public void deleteAll() throws MonetException {
        userMessageDao.deleteAll();
    }

    /**
     * The notification ids go as an array body in a POST with priority 1; makeAsyncRequest is
     * given the request and this method returns nothing about its outcome.
     */
    public void acknowledgePushMessages(List<String> notificationIds) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.ACKNOWLEDGE_PUSH_MESSAGE);
        requestBuilder.setService(AldariaServices.ACKNOWLEDGE_PUSH_MESSAGE.getText());
        requestBuilder.setRequestBodySerialized(notificationIds.toArray());
        requestBuilder.setRequestMethod(RequestMethod.POST);
        requestBuilder.setPriority(1);
        requestNetwork.makeAsyncRequest(requestBuilder.build());
    }

    public List<UserMessage> getMessagesFromUser(int userId) throws MonetException {
        return userMessageDao.getMessagesFromUser(userId);
    }

    public UserMessage getNextPendingMessage() throws MonetException {
        return userMessageDao.getNextPendingMessage();
    }

    public synchronized boolean messageExists(UserMessage userMessage) throws MonetException {
        return userMessageDao.messageExists(userMessage);
    }

    public List<UserMessage> getLastMessagesFromConversations() throws MonetException {
        return sortMessagesByDate(userMessageDao.getLastMessagesFromConversations());
    }

    public List<UserMessage> getLastConversationByUserName(String username) throws MonetException {
        return userMessageDao.getLastMessagesFromConversations(username);
    }

    /**
     * The id is the current time in milliseconds as text, so a time of 12345 ms gives id "12345";
     * two temporary messages made in the same millisecond get the same id.
     */
    public void addTemporaryMessage(UserMessage userMessage) throws MonetException {
        String id = String.valueOf(DateUtil.getActualDate().getTime());
        userMessage.setId(id);
        userMessageDao.create(userMessage);
    }

    public synchronized boolean hasPendingMessages() throws MonetException {
        return userMessageDao.hasPendingMessages();
    }

    public boolean isMessageFromCurrentUser(UserMessage userMessage) {
        // Prefers the sender User reference and falls back to the raw from id when no reference is
        // set.
        int fromUser = (userMessage.getFromUser() != null) ? userMessage.getFromUser().getId() : userMessage.getFrom();
        return fromUser == Session.getSession().getDriver().getId();
    }

    /**
     * The sender and recipient User objects carry only their ids, and the single recipient is
     * stored as a one-element to array.
     */
    public UserMessage prepareUserMessageForCreation(String body, int currentUser, int conversationUser) {
        UserMessage userMessage = new UserMessage();
        userMessage.setMessage(body);
        userMessage.setTo(new Integer[]{conversationUser});
        userMessage.setFrom(currentUser);
        userMessage.setFromUser(createMessageUser(currentUser));
        userMessage.setType(MessageType.TEXT);
        userMessage.setToUser(createMessageUser(conversationUser));
        userMessage.setCreatedDate(DateUtil.getActualDate());
        userMessage.setLocal(true);
        userMessage.setMobileUid(UUID.randomUUID().toString());
        return userMessage;
    }

    /**
     * Converts configured minutes to seconds, so 3 minutes gives 180; a missing configuration or
     * missing value gives the 300-second default.
     */
    public long getSecondToSyncChatMessage() {
        Configuration configuration = Session.getSession().getConfiguration();
        return (configuration != null && configuration.getMinutesToSyncChatMessages() != null) ? configuration.getMinutesToSyncChatMessages() * MINUTE_AS_SECOND : DEFAULT_SECONDS_TO_SYNC_CHAT_MESSAGES;
    }

    public boolean isMessageFromSameSender(UserMessage message, UserMessage messageToCompare) {
        // Returns false if either message is null; otherwise both messages must have a sender User
        // set, since the ids are compared through getFromUser.
        return message != null && messageToCompare != null && message.getFromUser().getId().equals(messageToCompare.getFromUser().getId());
    }

    /**
     * The DAO is queried only when a subscriber subscribes, and the returned list is flattened so
     * each message is emitted separately.
     */
    public Observable<UserMessage> getUnreadMessagesFromUser(int conversationUserId) {
        return Observable.<List<UserMessage>>create(subscriber -> {
            try {
                subscriber.onNext(userMessageDao.getUnreadMessages(conversationUserId));
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .flatMap(Observable::from);
    }

    public void deleteMessage(String uuid) throws MonetException {
        userMessageDao.deleteMessage(uuid);
    }

    private UserMessage getLastMessage(int userId) throws MonetException {
        return userMessageDao.getLastMessage(userId);
    }

    /**
     * Orders by creation date, oldest first; when a date is missing the caught
     * NullPointerException makes the result 1, ranking the first message as later.
     */
    private Comparator<UserMessage> createUserMessageDateComparator() {
        return (userMessage, userMessage2) -> {
            int compareTo;
            try {
                compareTo = userMessage.getCreatedDate().compareTo(userMessage2.getCreatedDate());
            } catch (NullPointerException e) {
                logger.e("fail-safe in case server misses any kind of date", e);
                compareTo = 1;
            }
            return compareTo;
        };
    }

    /**
     * Sorting oldest first and then reversing gives newest first; lists of zero or one element are
     * returned untouched, and longer lists are reordered in place rather than copied.
     */
    private List<UserMessage> sortMessagesByDate(List<UserMessage> messages) {
        if (messages.size() > 1) {
            Collections.sort(messages, createUserMessageDateComparator());
            Collections.reverse(messages);
        }
        return messages;
    }

    private User createMessageUser(int userId) {
        User user = new User();
        user.setId(userId);
        return user;
    }

    /**
     * Only the first entry of the to array becomes the recipient, so to = {7, 9} gives a recipient
     * User with id 7.
     */
    private void prepareMessageForInsert(UserMessage userMessage) {
        if (userMessage.getFrom() != null) {
            User fromUser = new User();
            fromUser.setId(userMessage.getFrom());
            userMessage.setFromUser(fromUser);
        }

        if(userMessage.getTo() != null) {
            User toUser = new User();
            toUser.setId(userMessage.getTo()[0]);
            userMessage.setToUser(toUser);
        }
        // Every message saved through insert or update is marked non-local, unlike messages built
        // by prepareUserMessageForCreation.
        userMessage.setLocal(false);
    }

    @Override
    protected GenericDao<UserMessage> getDao() {
        return  userMessageDao;
    }

    public List<String> getMessagesPendingStatusUpdates() throws MonetException{
        return  userMessageDao.getMessagesPendingStatusUpdates();
    }

    public UserMessage getMessageFromMobileUID(String mobileUUID) throws  MonetException{
        return  userMessageDao.getMessageFromMobileUID(mobileUUID);
    }
}
