/*
 * Maps one request log row with plain getters and setters for every column. The three enum columns
 * are stored by constant name, so renaming a constant in AldariaServices, RequestType or
 * RequestMethod leaves older rows without a matching value. The id is generated on insert, and
 * executedAt is the column rows are ordered and purged by.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A record of one request sent to the server, and of its error if it failed. LogService writes
 * these rows and exports them as a report; LogDao orders and purges them by executedAt.
 */
@DatabaseTable
public class Log {

    /**
     * Generated by the database, so a new Log starts with a null id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Stored by constant name, like Request.actionType.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private AldariaServices actionType;

    /**
     * Ordering and purging go by this column, so a row saved without it has no date to be placed
     * by.
     */
    @DatabaseField
    private Date executedAt;

    @DatabaseField
    private String hostServer;

    @DatabaseField
    private String service;

    @DatabaseField
    private String requestBody;

    @DatabaseField
    private String userLogin;

    /**
     * Stored by constant name, like actionType.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private RequestType requestType;

    @DatabaseField
    private String filePath;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private RequestMethod requestMethod;

    /**
     * Raw error text, with errorResource as its translated counterpart; both stay null unless
     * their setters are called.
     */
    @DatabaseField
    private String errorMessage;

    /**
     * The translated text of the error's resource id.
     */
    @DatabaseField
    private String errorResource;

    public AldariaServices getActionType() {
        return actionType;
    }

    public void setActionType(AldariaServices actionType) {
        this.actionType = actionType;
    }

    public Date getExecutedAt() {
        return executedAt;
    }

    public void setExecutedAt(Date executedAt) {
        this.executedAt = executedAt;
    }

    public String getHostServer() {
        return hostServer;
    }

    public void setHostServer(String hostServer) {
        this.hostServer = hostServer;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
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

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorResource() {
        return errorResource;
    }

    public void setErrorResource(String errorResource) {
        this.errorResource = errorResource;
    }
}
