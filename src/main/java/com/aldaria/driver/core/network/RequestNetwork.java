/*
 * Sends requests to the server either at once or later from a stored queue, on top of
 * GenericNetwork's post, put, get and multipart calls. makePostAsyncRequest and makeAsyncRequest
 * only save a Request through RequestDao. sendRequest later replays a stored one: it deletes it on
 * success or on a conflict or not-found reply, and otherwise records the error on it and rethrows
 * so it stays queued. makePostSyncRequest and makeSyncRequest send immediately and leave the
 * database alone. Every send path holds the one static lock, appends the DRIVER consumer query,
 * dispatches by HTTP method through makeRequest and reports the outcome to LogService.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.RequestMethod;
import com.aldaria.driver.core.domain.RequestType;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.EntityNotFoundService;
import com.aldaria.driver.core.service.HoursOfServiceLogService;
import com.aldaria.driver.core.service.LogService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.ConflictException;
import com.solberen.webclient.exception.EntityNotFoundException;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpFormPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Singleton
public class RequestNetwork extends GenericNetwork<Request> {
    
    private static final String IMAGE = "image/jpeg";

    private static final String FILE = "file";

    private static final String SIGNATURE = "signature";

    private static final String PHOTO = "pictureInformation";

    private static final String JSON = "application/json";

    /**
     * Static, so every RequestNetwork instance shares it, and holding it around each send keeps
     * synchronous sends and queue replays from running at the same time. Java monitors are
     * reentrant, so makePostSyncRequest can call makeSyncRequest while it already holds the lock.
     */
    private static final Object lock = new Object();

    /**
     * Appended once to a request's service path by addRequestConsumer before any send.
     */
    public static final String CONSUMER = "?consumer=DRIVER";

    @Inject
    I18N i18N;

    @Inject
    RequestDao requestDao;

    @Inject
    LogService logService;

    @Inject
    EntityNotFoundService entityNotFoundService;

    @Inject
    HoursOfServiceLogService hoursOfServiceLogService;

    @Inject
    FileHelper fileHelper;

    @Inject
    public RequestNetwork() {
        super(Request.class);
    }

    /**
     * Build an asynchronous request that will be sent later.<br/>
     * The request is saved in persistence memory with all necessary
     * information to send the same request to the server later.
     * @param requestBody a object to be transformed in string
     * @param actionType the action that describes what the request must accomplish
     * @param objectID hold the url with ids (for example routeId, stopId)
     */
    public void makePostAsyncRequest(Object requestBody, AldariaServices actionType, String objectID) {
        RequestBuilder requestBuilder = new RequestBuilder();
        Request request = requestBuilder
                .setRequestBodySerialized(requestBody)
                .setActionType(actionType)
                .setService(buildURL(requestBody, objectID, actionType)).build();
        // Nothing is sent here; the stored request goes out only when sendRequest is later called
        // with it.
        makeAsyncRequest(request);
    }

    public void makeAsyncRequest(Request request) {
        try {
            // A failure to save is only logged, so the caller gets no sign that the request was
            // not stored.
            requestDao.create(request);
        } catch (MonetException e) {
            logger.e("", e);
        }
    }

    /**
     * Build a synchronous request to execute post to server immediately<br/>
     * If there is a server error the exception is logged and rethrown.
     * @param actionType the action that describes what the request must accomplish
     * @param requestBody a object to be transformed in string
     * @param objectID hold the url with ids (for example routeId, stopId)
     * @return if the request was processed successfully
     * @throws MonetException if any error with the communication with server occurs
     */
    public boolean makePostSyncRequest(AldariaServices actionType, Object requestBody, String objectID) throws MonetException {
        synchronized (lock) {
            RequestBuilder requestBuilder = new RequestBuilder();
            Request request = requestBuilder
                    .setRequestBodySerialized(requestBody)
                    .setActionType(actionType)
                    .setService(buildURL(requestBody, objectID, actionType))
                    .build();
            // Delegates to makeSyncRequest, which takes the same lock again.
            return makeSyncRequest(request);
        }
    }

    /**
     * Sends at once without touching RequestDao. Success is logged and returns true, while any
     * MonetException is logged, reported to LogService and rethrown, so false is never returned.
     */
    public boolean makeSyncRequest(Request request) throws MonetException {
        synchronized (lock) {
            try {
                addRequestConsumer(request);
                makeRequest(request);
                logService.logAction(request);
                return true;
            } catch (MonetException me) {
                logger.e("Error when execute request to network", me);
                logService.logException(request, me);
                throw me;
            }
        }
    }

    /**
     * Send the request to server. If the request was processed
     * successfully it will be removed from the database. In other
     * hand, if process fail in server the request is updated with the error.<br/>
     * @param request a Request object
     * @throws MonetException if an error to execute request occurs
     */
    public void sendRequest(Request request) throws MonetException {
        synchronized (lock) {
            try {
                addRequestConsumer(request);
                makeRequest(request);

                String msgSucess = "The request sent with success.";
                // Deleted only after makeRequest returns, so a failed send leaves the row in place
                // for another try.
                requestDao.delete(request);
                logHoursOfServiceEvent(request);
                StringBuilder sb = new StringBuilder(msgSucess);
                sb.append("\nRequest Service : " ).append(request.getService());
                sb.append("\nRequest Body : " ).append(StringUtil.isEmpty(request.getRequestBody()) ? "Empty" : request.getRequestBody());
                logger.i(sb.toString());
                logService.logAction(request);
            } catch (ConflictException exception) {
                handleException(request,exception);
                logService.logException(request, exception);
            } catch (EntityNotFoundException exception) {
                handleException(request,exception);
                logService.logException(request, exception);
                // Not-found replies are also passed on to EntityNotFoundService.
                entityNotFoundService.handleEntityNotFound(exception);
            } catch (MonetException monetException) {
                // Any other failure, including an IOException wrapped by makeRequest, keeps the
                // request stored with its last try time and error text and is rethrown.
                logger.e("Error processing the request on server", monetException);
                String errorMessage = getErrorMessage(request, monetException);
                updateRequestWithResponseError(request, errorMessage);
                logService.logException(request, monetException);
                throw monetException;
            }
        }
    }

    /**
     * Checks for the marker anywhere in the path, so a request replayed several times gets it only
     * once; for example Route/5 becomes Route/5?consumer=DRIVER and stays that way on later sends.
     */
    private void addRequestConsumer(Request request) {
        if (!request.getService().contains(CONSUMER)) {
            request.setService(request.getService() + CONSUMER);
        }
    }

    /**
     * Runs only after a successful send, and requests without a log id skip it.
     */
    private void logHoursOfServiceEvent(Request request) {
        if (request.getLogId() != null) {
            hoursOfServiceLogService.enableHoursOfServiceLog(request.getLogId());
        }
    }

    /**
     * Logs the failure and removes the request from the queue; a failed delete is only logged.
     */
    private void handleException(Request request, MonetException exception) {
        logger.e("", exception);

        try {
            requestDao.delete(request);
        } catch (MonetException me) {
            logger.e("", me);
        }
    }

    /**
     * Builds a multi-line text with the service, the body (or Empty), the translated message when
     * the exception has a resource id, and the raw exception message. The text is logged here and
     * then stored on the request by updateRequestWithResponseError.
     */
    private String getErrorMessage(Request request, MonetException monetException) {
        StringBuilder sb = new StringBuilder("Request not processed successfully.");
        sb.append("\nRequest Service : " ).append(request.getService());
        sb.append("\nRequest Body : " ).append(StringUtil.isEmpty(request.getRequestBody()) ? "Empty" : request.getRequestBody());

        if (monetException.getResourceID() != null) {
            sb.append("\nRequest Error Message: " ).append(i18N.get(monetException.getResourceID()));
        }

        sb.append("\nRequest Detailed Error Message: " ).append(monetException.getMessage());

        String errorMessage = sb.toString();
        logger.e(errorMessage);

        return errorMessage;
    }

    private void makeRequest(Request request) throws MonetException  {
        // Checked before dispatch, so a null request or null method raises MonetException instead
        // of reaching the method comparisons.
        if (request == null || request.getRequestMethod() == null) {
            throw new MonetException("Method of the request is null", "Exception.request.methodIsNull");
        }
        if (RequestMethod.POST == request.getRequestMethod()) {
            // Multipart posts send the stored file plus the JSON body, and the local file is
            // deleted only after the upload returns.
            if (RequestType.MULTIPART == request.getRequestType()) {
                try {
                    multipart(request.getService(), getMultiPartEntity(request), clazzArray);
                    fileHelper.deleteFile(request.getFilePath());
                } catch (FileNotFoundException fne) {
                    requestDao.delete(request);
                } catch (IOException e) {
                    throw new MonetException(e);
                } // keep the request in queue to try again
            } else {
                if (request.getRequestBody() != null) {
                    // strip these numeric fields from the JSON body before posting
                    String[] parameterNames = { "\"lunchTimeThresholdMinutes\":[0-9]+",
                            "\"lunchTimeDurationMinutes\":[0-9]+",
                            "\"breakTimeThresholdMinutes\":[0-9]+",
                            "\"breakTimeDurationMinutes\":[0-9]+" };
                    // Each field is removed in three passes: first together with its leading
                    // comma, then right after a closing brace, then wherever it still appears.
                    // Only non-negative integer values match [0-9]+, so a null or decimal value is
                    // left in place. Example: {"id":7,"breakTimeDurationMinutes":15} becomes
                    // {"id":7} in the first pass.
                    for (String parameterName : parameterNames) {
                        request.setRequestBody(request.getRequestBody().replaceAll(
                                "," + parameterName + "(,)?", ""));
                        request.setRequestBody(request.getRequestBody().replaceAll(
                                "\\}" + parameterName, "}"));
                        request.setRequestBody(request.getRequestBody().replaceAll(
                                parameterName, ""));
                    }
                }
                post(request.getService(), request.getRequestBody());
            }
        } else if (RequestMethod.PUT == request.getRequestMethod()) {
            // PUT sends the body as stored, with no field stripping.
            put(request.getService(), request.getRequestBody());
        } else if (RequestMethod.GET == request.getRequestMethod()) {
            get(request.getService());
        } else {
            // Any method other than POST, PUT or GET is rejected with MonetException.
            throw new MonetException("Method of the request not valid", "Exception.request.methodInvalid");
        }
    }

    /**
     * Names the JSON form part: pictureInformation for POD_PHOTO, signature for POD_SIGNATURE, and
     * null for any other action type.
     */
    private String getParameterName(Request request) {
        String parameterName = null;
        if (request.getActionType() == AldariaServices.POD_PHOTO) {
            parameterName = PHOTO;
        } else if (request.getActionType() == AldariaServices.POD_SIGNATURE) {
            parameterName = SIGNATURE;
        }
        return parameterName;
    }

    /**
     * Always builds two parts in this order: the file at filePath sent as image/jpeg under the
     * name file, then the request body as application/json under the name from getParameterName.
     */
    private List<MonetHttpFormPart> getMultiPartEntity(Request request) throws IOException {
        List<MonetHttpFormPart> multiPartRequest = new ArrayList<>();

        File file = new File(request.getFilePath());
        multiPartRequest.add(new MonetHttpFormPart(FILE, IMAGE, file, file.getName()));
        multiPartRequest.add(new MonetHttpFormPart(getParameterName(request), JSON, request.getRequestBody()));

        return multiPartRequest;
    }

    /**
     * Stamps the current date as the last try and stores the error text, so the queued row shows
     * why its latest send failed; a failed update is only logged.
     */
    private void updateRequestWithResponseError(Request request, String errorMessage) {
        request.setLastTry(DateUtil.getActualDate());
        request.setLastError(errorMessage);
        try {
            requestDao.update(request);
        } catch (MonetException e) {
            logger.e("", e);
        }
    }
}
