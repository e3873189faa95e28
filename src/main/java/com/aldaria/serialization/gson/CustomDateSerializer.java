/*
 * Gson adapter converting java.util.Date to and from ISO-8601 text with Joda-Time formatters.
 * Reading accepts any form the ISO date-time parser allows, while writing prints the full
 * date-time form.
 */
package com.aldaria.serialization.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class CustomDateSerializer
        implements JsonDeserializer<Date>, JsonSerializer<Date> {

    /**
     * The parser accepts date-only, time-only or full date-time text, and text without an offset
     * is read in the JVM default zone.
     */
    private final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
    /**
     * The printer writes the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZZ, so output carries milliseconds
     * and an offset, and with no zone set it uses the JVM default zone.
     */
    private final DateTimeFormatter dateTimeUTC = ISODateTimeFormat.dateTime();

    @Override
    public Date deserialize(final JsonElement jsonElement, final Type type,
                            final JsonDeserializationContext context) {
        final String date = jsonElement.getAsString();
        return dateTimeFormatter.parseDateTime(date).toDate();

    }

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return new JsonPrimitive(dateTimeUTC.print(src.getTime()));
    }

}
