/*
 * Records one HTTP exchange as a table row: the URL, request body and response, their sizes, the
 * method, the status code and the time of the request. Every field is filled through setters.
 * Nothing here computes the sizes from the strings, so they hold whatever the caller passes.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.DateUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class NetworkRegister {

    /**
     * The database generates this key under the _id column on create. Leave it null on new rows;
     * ORMLite writes the assigned value back into the field.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer id;

    @DatabaseField
    private String url;

    @DatabaseField
    private Integer urlSize;

    @DatabaseField
    private String body;

    @DatabaseField
    private Integer bodySize;

    @DatabaseField
    private String response;

    @DatabaseField
    private Integer responseSize;

    /**
     * Takes DateUtil.getActualDate() when the object is constructed, not when the row is saved. A
     * record built early and saved later keeps the construction time unless setRequestDate
     * replaces it.
     */
    @DatabaseField
    private Date requestDate = DateUtil.getActualDate();

    /**
     * Kept as a plain String, unlike Request, which uses the RequestMethod enum.
     */
    @DatabaseField
    private String requestMethod;

    @DatabaseField
    private Integer statusCode;

    public NetworkRegister() {
        super();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getUrlSize() {
        return urlSize;
    }

    public void setUrlSize(Integer urlSize) {
        this.urlSize = urlSize;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getBodySize() {
        return bodySize;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Integer getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(Integer responseSize) {
        this.responseSize = responseSize;
    }

    public void setBodySize(Integer bodySize) {
        this.bodySize = bodySize;
    }
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }
}
