package com.aldaria.driver.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public final class FilterUtil {

    @Inject
    public FilterUtil() {}

    /**
     * An empty array yields {"filters":[]}.
     */
    public String create(String[] fields) {
        return new FilterBuilder().addField(fields).build();
    }

    /**
     * The generic Object {@code maxResult} should match any valid value to the filter param
     *
     * @param maxResult generic object can be any valid value used to
     * @param fields
     * @return the filter body
     */
    public String create(Object maxResult, String[] fields) {
        // Produces, for example, {"filters":["id"], "maxResults": 5}. A null maxResult omits the
        // key.
        return new FilterBuilder().addField(fields).setMaxResults(maxResult).build();
    }
}
