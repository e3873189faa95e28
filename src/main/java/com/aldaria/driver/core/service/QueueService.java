/*
 * Sends stored requests through requestNetwork one by one, reading the queue from requestDao each
 * time. The send methods are synchronized, so two sends on this singleton never overlap. A
 * listener, if set, is told before each send how many requests are left, counting the one about to
 * go.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.network.RequestNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class QueueService {
    @Inject
    Logger logger;

    @Inject
    RequestDao requestDao;
    @Inject
    RequestNetwork requestNetwork;

    private NumberOfRequests numberOfRequests;

    public synchronized void sendQueue() throws MonetException {
        internalSendQueue(requestDao.queryAllRequests());
    }

    /**
     * Reads the queue fresh before each of at most two passes and returns true as soon as it is
     * empty; otherwise it returns whether the queue is empty after the second pass.
     */
    public synchronized boolean sendAllQueue() throws MonetException {
        for (int i = 0; i < 2; i++) {
            List<Request> queueRequest = requestDao.queryAllRequests();
            if (queueRequest.isEmpty()) {
                return true;
            }

            internalSendQueue(queueRequest);
        }

        return requestDao.queryAllRequests().isEmpty();
    }

    private synchronized void internalSendQueue(List<Request> queue) throws MonetException {
        logger.i("GM_REQUEST", "The queue size is: " + queue.size());
        for (int i = 0; i < queue.size(); i++) {
            if (numberOfRequests != null) {
                // With a queue of 5 the listener hears 5, 4, 3, 2, 1 and never 0.
                numberOfRequests.numberOfRequests(queue.size() - i);
            }
            requestNetwork.sendRequest(queue.get(i));
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the notifications.
     */
    public void setNumberOfRequestsListener(NumberOfRequests listener) {
        numberOfRequests = listener;
    }

    public static interface NumberOfRequests {
        void numberOfRequests(int number);
    }
}
