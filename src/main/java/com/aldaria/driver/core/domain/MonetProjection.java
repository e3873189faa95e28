/*
 * Read-only holder for a projection's field names; filters stays null when the JSON has no filters
 * entry.
 */
package com.aldaria.driver.core.domain;

import java.util.List;

/**
 * The field list of a projection, read from JSON such as {"filters":["key","name"]} (the form
 * FilterBuilder writes).
 */
public class MonetProjection {

    private List<String> filters;

    public List<String> getFilters() {
        return filters;
    }
}
