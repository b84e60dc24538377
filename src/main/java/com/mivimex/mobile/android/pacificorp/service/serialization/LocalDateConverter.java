/*
 * Converts Joda LocalDate values to and from JSON strings for Gson. Serializing writes a plain
 * year-month-day string. Deserializing uses the ISO date-optional-time parser, so the input may
 * also carry a time part, which is dropped when the LocalDate is built.
 */
package com.mivimex.mobile.android.pacificorp.service.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LocalDateConverter implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {
    /**
     * This pattern applies to output only; months and days are zero-padded to two digits.
     */
    private static final String pattern="yyyy-MM-dd";

    @Override
    public JsonElement serialize(LocalDate date, Type type, JsonSerializationContext jsonSerializationContext) {

        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        return new JsonPrimitive(fmt.print(date));
    }

    @Override
    public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Accepts either a bare date or a date followed by a time; only the calendar date is kept.
        DateTimeFormatter fmt = ISODateTimeFormat.dateOptionalTimeParser();
        return fmt.parseLocalDate(json.getAsString());
    }
}
