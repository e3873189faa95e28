/*
 * Pairs a RequestDispatcher with a company id; RequestDispatcherTask fills both through the
 * setters and serializes the result for the chat client.
 */
package com.aldaria.android.chat.domain;

public class RequestDispatcherWrapper {

    private RequestDispatcher solicitar;
    private Integer companyId;

    public RequestDispatcherWrapper() {
    }

    public void setSolicitar(RequestDispatcher solicitar) {
        this.solicitar = solicitar;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }
}
