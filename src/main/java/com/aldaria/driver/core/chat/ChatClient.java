package com.aldaria.driver.core.chat;

import com.aldaria.driver.core.domain.UserMessage;

/**
 * {@link ChatClient} provides way to connect and disconnect but also an easy way to update
 * {@link com.aldaria.driver.core.db.data.UserMessageQueue} statuses and read/deleted statuses
 * using a {@link ChatEventListener}
 */
public interface ChatClient {

    /**
     * {@link ChatEventListener} defines the connection state and how a {@link UserMessage} is updated.
     */
    public interface ChatEventListener {
        /**
         * Connection and message changes reach the client through these callbacks.
         * getChatEventListener returns a single listener.
         */
        void onConnected();
        void onError(Exception exception);
        void onMessageReceived(UserMessage userMessage);
        void onMessageUpdated(UserMessage userMessage);
        /**
         * Carries no message or position, unlike the two callbacks above.
         */
        void onMessageRead();
    }

    /**
     * Initialize a connection with chat server
     */
    void connect();

    /**
     * Inform a message request to all active devices
     */
    void requestDispatcher();

    /**
     * Drop connection with chat server
     */
    void disconnect();

    /**
     * @return true if is connected with chat server; false otherwise
     */
    boolean isConnected();

    /**
     * Notify all messages with readAt status greater than last marked position are read.
     *
     * @param lastMessagePosition Last position that contains a message already read.
     */
    void markMessagesAsRead(int lastMessagePosition);

    /**
     * Reset messageQueue status to SENDING if DB data is different from chat server state and call
     * ChatEventListener to update a new status
     */
    void checkMessageStatus();

    /**
     * Emit UserMessages with messageQueue equal to {@link com.aldaria.driver.core.db.data.UserMessageQueue#QUEUE#READY}
     */
    void emitPendingChatMessages();
    /**
     * Takes an already serialized JSON string, where emitPendingChatMessages takes no argument and
     * reads the queue itself.
     */
    void emit(String json);

    /**
     * Add a listener to analyze message chat status.
     *
     * @param chatEventListener Class that use {@link ChatClient} functionality.
     */
    void addChatEventListener(ChatEventListener chatEventListener);

    /**
     *
     * @return Attached listener
     */
    ChatEventListener getChatEventListener();

}
