/*
 * Implements the Serializer interface on one Jackson ObjectMapper that is built once in the
 * constructor and shared by every read and write call. The mapper leaves out null fields, formats
 * dates as ISO-8601, writes char arrays as JSON arrays, skips unknown properties when reading, and
 * writes byte arrays as arrays of numbers through ByteArraySerializer. Each Jackson IOException is
 * wrapped in a SerializationException, so callers deal with a single checked exception type.
 */
package com.aldaria.serialization.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.aldaria.serialization.Serializer;
import com.aldaria.serialization.exception.SerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public class JacksonSerializer implements Serializer {

	private final transient ObjectMapper objectMapper;

	public JacksonSerializer() {
		this.objectMapper = getObjectMapperWithAdapters();
	}

	/**
	 * Protected, so a subclass can return a mapper configured another way. It is called from the
	 * constructor, so an override runs before the subclass's own fields are initialised.
	 */
	protected ObjectMapper getObjectMapperWithAdapters() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		objectMapper.setDateFormat(new ISO8601DateFormat());
		// write leaves the caller's stream open, as the Serializer contract asks.
		objectMapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
		objectMapper.enable(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS);
		// JSON fields with no matching property are skipped instead of failing the whole read.
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		SimpleModule byteArraySerializer = new SimpleModule("byteArraySerializer");
		byteArraySerializer.addSerializer(new ByteArraySerializer());
		// The module maps byte[] to ByteArraySerializer, so byte arrays are written as number
		// arrays instead of Jackson's Base64 string.
		objectMapper.registerModule(byteArraySerializer);
		return objectMapper;
	}

	@Override
	public <T> T read(InputStream in, Class<T> type) throws SerializationException {
		try {
			return this.objectMapper.readValue(in, type);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public <T> T read(InputStream in, Type type) throws SerializationException {
		try {
			// The full type is used, so type arguments are kept: a List<Order> comes back as
			// a List of Order.
			return (T) this.objectMapper.readValue(in, this.objectMapper.getTypeFactory().constructType(type));
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public <T> T read(String in, Class<T> type) throws SerializationException {
		try {
			return this.objectMapper.readValue(in, type);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public <T> void write(OutputStream out, T object) throws SerializationException {
		try {
			this.objectMapper.writeValue(out, object);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public <T> String write(T object) throws SerializationException {
		try {
			return this.objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public String getContentType() {
		// When this serializer is in use, AbstractMonetRequest sends this value as the
		// Content-Type of every request body.
		return "application/json;charset=UTF-8";
	}
}
