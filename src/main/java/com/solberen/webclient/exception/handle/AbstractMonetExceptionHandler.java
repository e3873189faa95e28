/*
 * Turns an HTTP response into a thrown MonetException when its status equals the one a subclass
 * reports through statusCode(). handle compares the status, then createException asks
 * getErrorMessages for details. getErrorMessages deserializes the body as a ContentBody and takes
 * either its single old-style message, converted into a one-item list, or its list of messages.
 * The body is consumed whether reading succeeds or fails, and a failed read yields null instead of
 * an exception, so subclasses can fall back to a fixed message.
 */
package com.solberen.webclient.exception.handle;

import com.aldaria.serialization.Serializer;
import com.aldaria.serialization.SerializerFactory;
import com.aldaria.serialization.exception.SerializationException;
import com.solberen.webclient.domain.ContentBody;
import com.solberen.webclient.domain.DeprecatedErrorMessage;
import com.solberen.webclient.domain.ErrorMessage;
import com.solberen.webclient.domain.Resource;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractMonetExceptionHandler implements ExceptionHandler {

    /**
     * When this is null, getSerializer uses the factory default instead.
     */
    private Serializer serializer;

    public final String DEFAULT_DEPRECATED_ERROR_MESSAGE = "DeprecatedMessage";

    @Override
    public void handle(MonetHttpResponse response) throws MonetException {
        int statusCode = response.getStatusCode();
        // With the base value 0 no standard HTTP status matches, so a subclass has to override
        // statusCode() for this handler to act.
        if (statusCode() == statusCode) {
            MonetException ex = createException(response);
            // A null exception means there were no error details, and handle returns without
            // throwing.
            if (ex != null) {
                throw ex;
            }
        }
    }

    protected int statusCode() {
        return 0;
    }

    protected MonetException createException(MonetHttpResponse response) {
        List<ErrorMessage> errorMessages = getErrorMessages(response);
        // Null messages mean nothing usable was read, so no exception is built.
        return errorMessages == null ? null : new MonetException(errorMessages);
    }

    protected List<ErrorMessage> getErrorMessages(MonetHttpResponse response) {
        // A MonetException from reading the body is swallowed here, and the method returns null,
        // as it also does for a body with neither message field set.
        try {
            ContentBody content = deserializeResponse(response);
            if (content != null) {
                if (content.getErrorMessage() != null) {
                    // When both fields are set, the single old-style message wins over the list.
                    return convertDeprecatedErrorMessageToErrorMessage(content.getErrorMessage());
                } else if (content.getErrorMessages() != null) {
                    return content.getErrorMessages();
                }
            }
        } catch (MonetException ignored) { }

        return null;
    }

    private List<ErrorMessage> convertDeprecatedErrorMessageToErrorMessage(DeprecatedErrorMessage deprecatedErrorMessage) {
        List<ErrorMessage> errorMessages = new ArrayList<>();

        ErrorMessage errorMessage = new ErrorMessage();
        Resource resource = new Resource();

        // The old format's one message text is copied into key, value and localized message alike.
        resource.setKey(deprecatedErrorMessage.getMessage());
        resource.setValue(deprecatedErrorMessage.getMessage());
        resource.setI18nMessage(deprecatedErrorMessage.getMessage());

        errorMessage.setResource(resource);
        // The ID is the fixed constant, and the date is the time of conversion, not a value from
        // the server.
        errorMessage.setId(DEFAULT_DEPRECATED_ERROR_MESSAGE);
        errorMessage.setDate(new Date());

        errorMessages.add(errorMessage);

        return errorMessages;
    }

    private ContentBody deserializeResponse(MonetHttpResponse response) throws MonetException {
        try {
            // A missing body stream gives an empty ContentBody rather than null, so
            // getErrorMessages finds no messages and returns null.
            return response.getContent() == null ? new ContentBody() : getSerializer().read(response.getContent(), ContentBody.class);
        } catch (IllegalStateException | SerializationException | IOException e) {
            throw new MonetException(e);
        } finally {
            // Runs after success and after failure alike, so the response is discarded once its
            // body has been read or tried.
            response.consumeQuietly();
        }
    }

    private Serializer getSerializer() {
        return serializer == null ? SerializerFactory.getDefault() : serializer;
    }
}
