/*
 * Static wrappers around the default Serialization reader and writer. They turn its
 * SerializationException into MonetException, keeping it as the cause, so callers handle one
 * checked exception type.
 */
package com.solberen.webclient.serializer;

import com.aldaria.serialization.Serialization;
import com.aldaria.serialization.exception.SerializationException;
import com.solberen.webclient.exception.MonetException;

/**
 * Converts models to and from JSON with the app wide default serializer, reporting failures as
 * MonetException.
 */
public final class SerializerUtil {

    private SerializerUtil() {
    }

    public static String objectToString(Object object) throws MonetException {
        try {
            return Serialization.write(object);
        } catch (SerializationException e) {
            throw new MonetException(e);
        }
    }

    /**
     * The JSON must map onto clazz; any parse or mapping failure surfaces as MonetException.
     */
    public static <T> T fromToObject(String json, Class<T> clazz) throws MonetException {
        try {
            return Serialization.read(json, clazz);
        } catch (SerializationException e) {
            throw new MonetException(e);
        }
    }
}
