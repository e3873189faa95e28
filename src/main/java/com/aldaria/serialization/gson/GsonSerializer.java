/*
 * Gson-backed Serializer that reads and writes JSON as UTF-8, with Date values handled by
 * CustomDateSerializer. The constructor builds one Gson from getGsonBuilderWithAdapters, and every
 * call reuses it. Each read and write turns Gson's JsonParseException into SerializationException.
 * Stream reads close the input they are given, while the stream write only flushes its output.
 */
package com.aldaria.serialization.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.aldaria.serialization.Charsets;
import com.aldaria.serialization.Serializer;
import com.aldaria.serialization.exception.SerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class GsonSerializer implements Serializer {
    /**
     * transient keeps the Gson instance out of Java serialization, which this class takes part in
     * because Serializer extends Serializable.
     */
    private final transient Gson gson;

    public GsonSerializer() {
        super();
        gson = getGsonBuilderWithAdapters().create();
    }

    /**
     * Subclasses can override this to register more adapters, but it runs from the constructor, so
     * an override cannot rely on the subclass's own fields being set yet.
     */
    protected GsonBuilder getGsonBuilderWithAdapters() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new CustomDateSerializer());
    }

    @Override
    public <T> T read(final String json, final Class<T> objectClass) throws SerializationException {
        try {

                return gson.fromJson(json, objectClass);

        } catch (final JsonParseException e) {
            throw new SerializationException(e);

        }
    }

    @Override
    public <T> T read(final InputStream input, final Class<T> objectClass) throws SerializationException {

        JsonReader reader = null;

        try {
            // Decodes the bytes as UTF-8, whatever the platform's default charset is.
            reader = new JsonReader(new InputStreamReader(input, Charsets.UTF_8));
            return gson.fromJson(reader, objectClass);
        } catch (final JsonParseException e) {
            throw new SerializationException(e);
        } finally {
            // Closing the reader also closes the caller's input stream, and closeQuietly swallows
            // any close error.
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public <T> T read(final InputStream input, final Type objectType) throws SerializationException {

        JsonReader reader = null;

        try {

            reader = new JsonReader(new InputStreamReader(input, Charsets.UTF_8));

            // The Type form lets callers pass a generic type such as a parameterized list, which a
            // Class cannot express.
            return gson.fromJson(reader, objectType);

        } catch (final JsonParseException e) {
            throw new SerializationException(e);

        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public <T> void write(final OutputStream out, final T object) throws SerializationException {

        JsonWriter writer = null;

        try {

            // Encodes the output as UTF-8, matching the charset that getContentType declares.
            writer = new JsonWriter(new OutputStreamWriter(out, Charsets.UTF_8));

            // Passing the runtime class writes the fields of the actual subclass rather than only
            // those of T's erasure.
            gson.toJson(object, object.getClass(), writer);

        } catch (final JsonParseException e) {
            throw new SerializationException(e);

        } finally {
            if (writer != null) {
                try {
                    // Flushing without closing pushes the buffered text into out and leaves the
                    // stream open, as the Serializer contract requires, and a flush IOException is
                    // dropped.
                    writer.flush();
                } catch (final IOException e) {
                    // ignore, as closeQuietly did
                }
            }
        }
    }

    @Override
    public <T> String write(final T object) throws SerializationException {
        try {
            // A null object comes back as the text null rather than an exception.
            return gson.toJson(object);

        } catch (final JsonParseException e) {
            throw new SerializationException(e);

        }
    }

    @Override
    public String getContentType() {
        // Adding also the charset here to meet the Content-Type request header
        return "application/json;charset=UTF-8";
    }
}
