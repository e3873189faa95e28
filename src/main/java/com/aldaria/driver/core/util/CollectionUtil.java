/*
 * Static helpers for collections, including one that treats null as empty; the private constructor
 * prevents instantiation.
 */
package com.aldaria.driver.core.util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Utility class for Collection operations
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * @param collection collection to be checked
     * @return true if the collection is null or has no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Copies the collection into a new array of the given component type, in iteration order.
     * @param collection source collection
     * @param clazz component type of the returned array
     * @return the array with the collection's elements
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> collection, Class<T> clazz) {
        // The array is sized exactly to the collection, so toArray fills that array and returns
        // it. For example, a two-element list of strings with String.class gives a String[2]. A
        // null collection throws NullPointerException at size().
        return collection.toArray((T[]) Array.newInstance(clazz, collection.size()));
    }
}
