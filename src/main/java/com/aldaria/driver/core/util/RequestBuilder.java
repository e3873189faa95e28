/*
 * Collects fields on one Request through chained setters that each return the builder, then hands
 * out that same Request from build(). The body is converted to JSON text as it is set, and a
 * serialization failure is logged rather than thrown, which leaves the body null.
 */
package com.aldaria.driver.core.util;

import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.RequestMethod;
import com.aldaria.driver.core.domain.RequestType;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import roboguice.util.Ln;

public class RequestBuilder {

    /**
     * The single Request that every setter writes into; it is created in the constructor and never
     * replaced.
     */
    private Request request;

    public RequestBuilder() {
        request = new Request();
    }

    public RequestBuilder setFilePath(String filePath) {
        request.setFilePath(filePath);
        return this;
    }

    public RequestBuilder setPriority(int priority) {
        request.setPriority(priority);
        return this;
    }

    public RequestBuilder setService(String service) {
        request.setService(service);
        return this;
    }

    public RequestBuilder setRequestMethod(RequestMethod requestMethod) {
        request.setRequestMethod(requestMethod);
        return this;
    }

    public RequestBuilder setActionType(AldariaServices actionType) {
        request.setActionType(actionType);
        return this;
    }

    /**
     * Stores the serialized text, not the object, so changes to objectBody after this call are not
     * reflected in the request.
     */
    public RequestBuilder setRequestBodySerialized(Object objectBody) {
        request.setRequestBody(serializeToJson(objectBody));
        return this;
    }

    public RequestBuilder setRequestType(RequestType requestType) {
        request.setRequestType(requestType);
        return this;
    }

    public RequestBuilder setLogId(Integer logId) {
        request.setLogId(logId);
        return this;
    }


    /**
     * Returns the builder's own instance rather than a copy, so calling a setter after build()
     * still changes the returned Request.
     */
    public Request build() {
        return request;
    }


    /**
     * Only MonetException is caught; in that case null is returned and becomes the request body.
     */
    private String serializeToJson(Object object) {
        String json = null;

        try {
            json = SerializerUtil.objectToString(object);
        } catch (MonetException e) {
            Ln.e(e, "Error trying serialize Object to Json");
        }
        return json;
    }


}
