package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Guice singleton. In these queries "local" = true marks messages still pending, and mobileUid is
 * the key used for deletes and lookups.
 */
@Singleton
public class UserMessageDao extends GenericDao<UserMessage> {
    @Inject
    DriverDao driverDao;

    @Inject
    UserDao userDao;

    @Inject
    public UserMessageDao() {
        super(UserMessage.class);
    }

    /**
     * Synchronized with messageExists on this singleton. It is true when at least one local
     * message is waiting.
     */
    public synchronized boolean hasPendingMessages() throws MonetException {
        try {

            QueryBuilder<UserMessage, Integer> query = queryBuilder();
            query.setCountOf(true);
            Where<UserMessage, Integer> where = query.where();

            where.eq("local", true);
            PreparedQuery<UserMessage> preparedQuery = query.prepare();
            Dao<UserMessage, Integer> dao = getDao();
            long messagesQuantity = dao.countOf(preparedQuery);

            return (messagesQuantity > 0);
        } catch (SQLException e) {
            throw new MonetException(e);
        }

    }

    /**
     * Unread means received from that user with no readDate set. The result is in database order.
     */
    public List<UserMessage> getUnreadMessages(int conversationUserId) throws MonetException {
        try {
            Dao<UserMessage, Integer> dao = getDao();
            QueryBuilder<UserMessage, Integer> qb = dao.queryBuilder();
            qb.where()
                    .eq("fromUserId", conversationUserId)
                    .and()
                    .isNull("readDate");

            List<UserMessage> messages = qb.query();
            return messages;
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public synchronized boolean messageExists(UserMessage userMessage) throws MonetException {
        QueryBuilder<UserMessage, Integer> qb = queryBuilder();
        Where<UserMessage, Integer> where = qb.where();
        try {
            where.eq("local", false);

            if (userMessage.getId() != null) {
                where.or().eq("id", userMessage.getId());
            }

            qb.setCountOf(true);

            long count = qb.countOf();

            return (count > 0);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns the newest message sent to or by the user. It returns null when there is none, and
     * also when SQL fails (logged, not thrown).
     */
    public UserMessage getLastMessage(int userId) throws MonetException {
        try {
            Dao<UserMessage, Integer> dao = getDao();
            QueryBuilder<UserMessage, Integer> qb = dao.queryBuilder();
            qb.where().eq("toUserId", userId)
                    .or()
                    .eq("fromUserId", userId);
            qb.orderBy("createdDate", false);
            UserMessage message = qb.queryForFirst();

            if (message != null) {
                // Foreign users are reloaded so their fields are populated, not just their ids.
                userDao.refresh(message.getFromUser());
                userDao.refresh(message.getToUser());
                return message;
            }
        } catch (SQLException e) {
            logger.e("Error on get list of messages", e);
            return null;
        }
        return null;
    }

    /**
     * Whole conversation with the user, oldest first. On failure it returns an empty immutable
     * list, which callers must not modify.
     */
    public List<UserMessage> getMessagesFromUser(int userId) throws MonetException {
        List<UserMessage> userMessages;

        try {
            Dao<UserMessage, Integer> dao = getDao();
            QueryBuilder<UserMessage, Integer> qb = dao.queryBuilder();
            qb.where().eq("toUserId", userId)
                    .or()
                    .eq("fromUserId", userId);
            qb.orderBy("createdDate", true);
            userMessages = qb.query();
        } catch (SQLException e) {
            logger.e("Error retrieving the users from the database", e);
            userMessages = Collections.emptyList();
        }
        return userMessages;
    }

    /**
     * Oldest pending message first, so pending messages are taken in creation order. It returns
     * null when none are pending.
     */
    public UserMessage getNextPendingMessage() throws MonetException {
        Dao<UserMessage, Integer> dao = getDao();
        QueryBuilder<UserMessage, Integer> query = dao.queryBuilder();

        try {
            Where<UserMessage, Integer> where = query.where();

            where.eq("local", true);
            query.orderBy("createdDate", true);

            return query.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Covers every stored user, one conversation per user.
     */
    public List<UserMessage> getLastMessagesFromConversations() throws MonetException {
        List<User> conversationUsers = userDao.queryForAll();
        return getLastMessagesFromConversations(conversationUsers);
    }

    /**
     * Same as the unfiltered variant, limited to users whose name contains username.
     */
    public List<UserMessage> getLastMessagesFromConversations(String username) throws MonetException {
        List<User> conversationsUserFiltered = userDao.getUserByName(username);
        return getLastMessagesFromConversations(conversationsUserFiltered);
    }

    private List<UserMessage> getLastMessagesFromConversations(List<User> conversationUsers) throws MonetException {

        List<UserMessage> messages = new ArrayList<UserMessage>();

        // A message between two listed users is the last message for both of them. The contains
        // check keeps it once, using UserMessage equality.
        for (User user : conversationUsers) {

            UserMessage lastMessage = getLastMessage(user.getId());

            if (lastMessage != null && !messages.contains(lastMessage)) {
                messages.add(lastMessage);
            }
        }

        return messages;
    }

    /**
     * Removes every row with this mobileUid. An unknown uid deletes nothing.
     */
    public void deleteMessage(String uid) throws MonetException {
        Dao<UserMessage, Integer> dao = getDao();
        try {

            DeleteBuilder<UserMessage, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("mobileUid", uid);
            deleteBuilder.delete();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns only mobileUid values. The rest of each row is not loaded.
     */
    public List<String> getMessagesPendingStatusUpdates() throws MonetException {
        QueryBuilder<UserMessage, Integer> queryBuilder = queryBuilder();

        try {
            queryBuilder.selectColumns("mobileUid")
                    .where()
                    .isNull("id")
                    .or()
                    .isNull("readDate")
                    .and()
                    .eq("fromUserId", driverDao.getCurrentDriverId());


            List<UserMessage> userMessages = queryBuilder.query();

            return toListOfUUID(userMessages);

        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    private List<String> toListOfUUID(List<UserMessage> userMessages) {
        List<String> ids = new ArrayList<String>();
        for (UserMessage userMessage : userMessages) {
            ids.add(userMessage.getMobileUid());
        }
        return ids;
    }

    /**
     * Returns null when no message has this mobileUid. With duplicates, the first match wins.
     */
    public UserMessage getMessageFromMobileUID(String id) throws MonetException {
        QueryBuilder<UserMessage, Integer> query = queryBuilder();

        try {
            query.where().eq("mobileUid", id);
            UserMessage message = query.queryForFirst();
            return message;
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
