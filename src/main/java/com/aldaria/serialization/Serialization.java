package com.aldaria.serialization;

import com.aldaria.serialization.exception.SerializationException;

/**
 * Automatically provides a concrete {@link Serializer} implementation to act as the
 * default serializer app wide.
 *
 * @see Serializer
 * @see GsonSerializer
 * @see JacksonSerializer
 */
public class Serialization {
    /**
     * Resolved once when the class loads; every call goes to this same factory default.
     */
    private static Serializer serializer;

    static {
        // Loading this class fails if neither Gson nor Jackson is on the classpath.
        serializer = SerializerFactory.getDefault();
    }

    /**
     * @param object to write as a {@link String}
     * @param <T>    type of object
     * @return string
     */
    public static <T> String write(T object) throws SerializationException {
        return serializer.write(object);
    }


    public static <T> T read(final String json, final Class<T> objectClass) throws SerializationException {
        return serializer.read(json, objectClass);
    }
}
