package com.aldaria.serialization;

import com.aldaria.serialization.gson.GsonSerializer;
import com.aldaria.serialization.jackson.JacksonSerializer;

/**
 * Keeps a single app wide instance of {@link Serializer}, preferring Gson over Jackson.
 */
public final class SerializerFactory {

    private static Serializer defaultSerializer;

    static {
        // Gson is checked first, so it wins when both libraries are present.
        if (hasGsonOnClasspath()) {
            defaultSerializer = new GsonSerializer();
        } else if (hasJacksonOnClasspath()) {
            defaultSerializer = new JacksonSerializer();
        } else {
            // Thrown from the static initializer, so the first use of this class fails with
            // ExceptionInInitializerError.
            throw new IllegalStateException(
                    "Gson nor Jackson were found on the classpath"
            );
        }
    }

    /**
     * @return default instance to be used throughout the app. Always
     * guaranteeing the same ready-to-use instance of {@link Serializer}.
     */
    public static Serializer getDefault() {
        return defaultSerializer;
    }

    private static boolean hasGsonOnClasspath() {
        boolean result = false;
        try {
            // Only probes that the class can be loaded; nothing is instantiated here.
            Class.forName("com.google.gson.Gson");
            result = true;
        } catch (ClassNotFoundException cnfe) {
            // nothing to do here
        }

        return result;
    }

    private static boolean hasJacksonOnClasspath() {
        boolean result = false;
        try {
            Class.forName("com.fasterxml.jackson.databind.ObjectMapper");
            result = true;
        } catch (ClassNotFoundException cnfe) {
            // nothing to do here
        }

        return result;
    }
}
