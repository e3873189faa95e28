/*
 * Stores one service call as a table row. The row holds the body, the service, the action type and
 * HTTP method, and whether the call is sent as JSON or multipart with a file path. The reply
 * handling is kept as three strings: a class name, a method name and a parameter type. lastTry and
 * lastError record the most recent attempt. Public column constants for actionType, priority and
 * createdAt let queries filter or sort on those fields.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.DateUtil;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Request {

    /**
     * HIGH_PRIORITY is 0 and LOW_PRIORITY is 2, so sorting ascending on priority puts
     * high-priority rows first.
     */
    public static final int HIGH_PRIORITY = 0;
    public static final int MEDIUM_PRIORITY = 1;
    public static final int LOW_PRIORITY = 2;

    public static final String COLUMN_ACTION_TYPE = "actionType";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_CREATED_AT = "createdAt";
    /**
     * The database assigns this key under the _id column on create. getId returns int and unboxes
     * this Integer, so calling it on a request that was never saved throws NullPointerException.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer id;
    @DatabaseField
    private String requestBody;
    @DatabaseField
    private String service;
    /**
     * Stored by constant name, so renaming a AldariaServices value breaks saved rows.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private AldariaServices actionType;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private RequestMethod requestMethod;
    @DatabaseField
    private Date lastTry;
    @DatabaseField
    private String lastError;
    /**
     * Set when the object is constructed, not when the row is saved.
     */
    @DatabaseField(columnName = COLUMN_CREATED_AT)
    private Date createdAt = DateUtil.getActualDate();
    /**
     * responseClassName, methodInvoke and responseParamType hold names as plain strings; nothing
     * in this class checks that they resolve to anything.
     */
    @DatabaseField
    private String responseClassName;
    @DatabaseField
    private String methodInvoke;
    @DatabaseField
    private String responseParamType;
    /**
     * JSON unless set otherwise; MULTIPART is the only other value.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private RequestType requestType = RequestType.JSON;
    @DatabaseField
    private String filePath;
    /**
     * A primitive int, so the column never holds null, and new requests start at HIGH_PRIORITY.
     */
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int priority = HIGH_PRIORITY;
    @DatabaseField
    private Integer logId;

    /**
     * New requests default to POST. ORMLite builds loaded rows through this no-arg constructor and
     * then overwrites the method with the stored value.
     */
    public Request() {
        this.requestMethod = RequestMethod.POST;
    }

    public int getId() {
        return id;
    }

    /**
     * Overloads the Integer setter. A literal int resolves here, while a null Integer resolves to
     * the Integer version and stores null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public AldariaServices getActionType() {
        return actionType;
    }

    public void setActionType(AldariaServices actionType) {
        this.actionType = actionType;
    }

    public Date getLastTry() {
        return lastTry;
    }

    public void setLastTry(Date lastTry) {
        this.lastTry = lastTry;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getResponseClassName() {
        return responseClassName;
    }

    public void setResponseClassName(String responseClassName) {
        this.responseClassName = responseClassName;
    }

    public String getMethodInvoke() {
        return methodInvoke;
    }

    public void setMethodInvoke(String methodInvoke) {
        this.methodInvoke = methodInvoke;
    }

    public String getResponseParamType() {
        return responseParamType;
    }

    public void setResponseParamType(String responseParamType) {
        this.responseParamType = responseParamType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLogId() {
        return logId;
    }

    public void setLogId(Integer logId) {
        this.logId = logId;
    }

}
