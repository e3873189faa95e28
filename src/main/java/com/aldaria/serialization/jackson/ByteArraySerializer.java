package com.aldaria.serialization.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContainerSerializer;
import com.fasterxml.jackson.databind.ser.std.ArraySerializerBase;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

public class ByteArraySerializer extends ArraySerializerBase<byte[]> {
	
	private final static JavaType VALUE_TYPE = TypeFactory.defaultInstance().uncheckedSimpleType(Byte.TYPE);

	public ByteArraySerializer() {
		// Handles byte[] values; the null argument means this instance is bound to no property.
		super(byte[].class, null);
	}

	/**
	 * Each byte is written as a JSON number, e.g. {1, -2} gives [1,-2], instead of Jackson's
	 * default Base64 string.
	 */
	@Override
	protected void serializeContents(byte[] value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		for (byte b : value) {
			gen.writeNumber(b);
		}
	}

	@Override
	public JavaType getContentType() {
		return VALUE_TYPE;
	}

	@Override
	public JsonSerializer<?> getContentSerializer() {
		// Bytes are written directly, without a serializer of their own.
		return null;
	}

	@Override
	public boolean hasSingleElement(byte[] value) {
		return value.length == 1;
	}

	@Override
	protected ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
		// Numbers carry no type information, so there is nothing to change.
		return this;
	}
}
