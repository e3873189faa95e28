/*
 * Checked base exception that carries a list of ErrorMessage entries and an optional resource ID.
 * Constructors given a message wrap it, with the resource ID, into a one-element list. The list
 * constructor adopts the caller's list and takes the exception message from its first entry. The
 * no-argument and cause-only forms leave the list null.
 */
package com.solberen.webclient.exception;

import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.domain.Resource;

import java.util.ArrayList;
import java.util.List;

public class MonetException extends Exception {

    private static final long serialVersionUID = -456662888751158235L;

    private List<ErrorMessage> errorMessages;
    private String resourceID;

    public MonetException() {
    }

    public MonetException(String message, Throwable cause) {
        super(message, cause);
        // The resourceID field is still null here, so the entry is built with a null ID.
        errorMessages = createErrorMessagesWithResourceI18nMessageAndKey(message, resourceID);
    }

    public MonetException(String message) {
        super(message);
        errorMessages = createErrorMessagesWithResourceI18nMessageAndKey(message, resourceID);
    }

    public MonetException(Throwable cause) {
        // errorMessages stays null, so getErrorMessages returns null for exceptions built this
        // way, including those made by wrap.
        super(cause);
    }

    /**
     * The error itself when it is a MonetException, otherwise a MonetException caused by it.
     */
    public static MonetException wrap(Throwable error) {
        return error instanceof MonetException ? (MonetException) error : new MonetException(error);
    }

    public MonetException(String message, String resourceID, Throwable cause) {
        super(message, cause);
        // Set before the list is built so that the single Resource carries this ID.
        this.resourceID = resourceID;
        errorMessages = createErrorMessagesWithResourceI18nMessageAndKey(message, resourceID);
    }

    public MonetException(String message, String resourceID) {
        super(message);
        this.resourceID = resourceID;
        errorMessages = createErrorMessagesWithResourceI18nMessageAndKey(message, resourceID);
    }

    public MonetException(List<ErrorMessage> errorMessages) {
        // The message comes from the first entry's resource; an empty list fails in get(0), and a
        // null list throws a NullPointerException.
        super(errorMessages.get(0).getResource().getI18nMessage());
        this.errorMessages = errorMessages;
    }

    private List<ErrorMessage> createErrorMessagesWithResourceI18nMessageAndKey(String message, String resourceID) {
        List<ErrorMessage> errorMessages = new ArrayList<ErrorMessage>();
        errorMessages.add(new ErrorMessage(new Resource(message, resourceID)));
        return errorMessages;
    }

    public List<ErrorMessage> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<ErrorMessage> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
}
