/*
 * Builds a JSON filter body as text. It starts with an open filters array, appends quoted field
 * names, then closes the array in build and adds optional paging values. With fields "a","b" and
 * maxResults 10, build returns {"filters":["a","b"], "maxResults": 10}.
 */
package com.aldaria.driver.core.util;

public final class FilterBuilder {

    private static final String FILTER_START = "{\"filters\":[";
    private static final String FILTER_ARRAY_END = "]";
    private static final String FILTER_END = "}";

    /**
     * Accumulates the whole body; build appends to it rather than copying.
     */
    private StringBuilder filter;
    private Object firstResult;
    private Object maxResults;

    public FilterBuilder() {
        filter = new StringBuilder(FILTER_START);
    }

    public FilterBuilder addField(String field) {
        appendField(field);
        return this;
    }

    public FilterBuilder addField(String[] fieldArray) {
        for (String field : fieldArray) {
            appendField(field);
        }
        return this;
    }

    private void appendField(String field) {
        // A trailing quote means a field is already present, so a comma is needed. The first field
        // follows '[' and gets none.
        if (filter.charAt(filter.length() - 1) == '"') {
            filter.append(',');
        }
        filter.append("\"");
        filter.append(field);
        filter.append("\"");
    }

    public FilterBuilder setFirstResult(Object firstResult) {
        this.firstResult = firstResult;
        return this;
    }

    public FilterBuilder setMaxResults(Object maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Appends the closers to the same buffer, so build is meant to be called once per builder and
     * fields added afterwards would land outside the array.
     */
    public String build() {
        filter.append(FILTER_ARRAY_END);
        if(maxResults != null){
            // Values are appended with their string form, unquoted, so a number yields a JSON
            // number.
            filter.append(", \"maxResults\": ").append(maxResults);
        }
        if(firstResult != null){
            filter.append(", \"firstResult\": ").append(firstResult);
        }
        filter.append(FILTER_END);
        return filter.toString();
    }
}
