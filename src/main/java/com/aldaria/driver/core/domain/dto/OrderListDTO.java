/*
 * Wraps orders for a request body, holding the caller's list itself rather than a copy.
 */
package com.aldaria.driver.core.domain.dto;

import com.aldaria.driver.core.domain.Order;

import java.util.List;

/**
 * Request body carrying a list of orders, as {"orders":[...]}.
 */
public class OrderListDTO {

    private List<Order> orders;

    public OrderListDTO(List<Order> orders) {
        this.orders = orders;
    }
}
