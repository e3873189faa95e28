/*
 * Wraps line items for a request body; the constructor keeps the caller's list itself, not a copy.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.LineItem;

import java.util.List;

/**
 * Request body carrying a list of line items, as {"lineItems":[...]}.
 */
public class LineItemListDTO {

    private List<LineItem> lineItems;

    public LineItemListDTO(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }
}
