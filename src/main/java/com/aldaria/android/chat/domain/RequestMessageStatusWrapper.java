/*
 * Pairs a list of status strings with a company id; both are set only through the constructor.
 */
package com.aldaria.android.chat.domain;

import java.util.List;

public class RequestMessageStatusWrapper {

    private List<String> status;
    private Integer companyId;

    public RequestMessageStatusWrapper(List<String> status, Integer companyId) {
        this.status = status;
        this.companyId = companyId;
    }
}
