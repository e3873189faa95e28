package com.aldaria.serialization;

import com.aldaria.serialization.exception.SerializationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Implementations must provide means to transform objects to and from their serialized forms.
 *
 * @see Serialization
 */
public interface Serializer extends Serializable {

    /**
     * @param objectClass Type of the object to be read. Since the object may be of generic type,
     *                    the implementation must know the type to correctly transform the input.
     * @param <T>         Type of the object to be read
     * @return an instance of {@code T}
     * @throws SerializationException when return any parsing exception.
     */
    <T> T read(String json, Class<T> objectClass) throws SerializationException;

    /**
     * @param input       contents to transform into instance of T
     * @param objectClass Type of the object to be read. Since the object may be of generic type,
     *                    the implementation must know the type to correctly transform the input.
     * @param <T>         Type of the object to be read
     * @return an instance of {@code T}
     * @throws SerializationException when return any parsing exception.
     */
    <T> T read(InputStream input, Class<T> objectClass) throws SerializationException;

    /**
     * @param input      to parse.
     * @param objectType realised type to put in
     * @param <T>        generic type of the object to serialize
     * @return The instance specified by {@code objectType}
     * @throws SerializationException when return any parsing exception.
     */
    <T> T read(InputStream input, Type objectType) throws SerializationException;

    /**
     * @param object to serialize to the stream
     * @param out    Serializer must not close the stream
     * @param <T>    type of  object to be written
     */
    <T> void write(OutputStream out, T object) throws SerializationException;

    /**
     * @param object to write as a {@link String} regardless of content type.
     * @param <T>    type of object to write.
     * @return output as {@link String}.
     * @throws SerializationException when return any parsing exception.
     */
    <T> String write(T object) throws SerializationException;

    /**
     * @return To be used by downstream consumers of this library to set the
     * {@code Content-Type} header in HTTP protocol. Must support UTF-8 charset.
     */
    String getContentType();


}
