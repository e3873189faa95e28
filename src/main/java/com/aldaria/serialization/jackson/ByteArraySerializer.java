package com.aldaria.serialization.jackson;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ser.std.ArraySerializerBase;
import com.fasterxml.jackson.databind.type.TypeFactory;

public class ByteArraySerializer extends ArraySerializerBase<byte[]> {
	
	private final static JavaType VALUE_TYPE = TypeFactory.defaultInstance().uncheckedSimpleType(Byte.TYPE);

	public ByteArraySerializer() {
		// Handles byte[] values; the null argument means this instance is bound to no property.
		super(byte[].class, null);
	}
}
