/*
 * Holds a response body's error data: one DeprecatedErrorMessage and a list of ErrorMessage,
 * exposed only through getters.
 */
package com.solberen.webclient.domain;

import java.util.List;

public class ContentBody {

    private DeprecatedErrorMessage errorMessage;
    private List<ErrorMessage> errorMessages;

    public DeprecatedErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public List<ErrorMessage> getErrorMessages() {
        return errorMessages;
    }

}
