/*
 * Writes a Date as ISO-8601 text in UTC, with milliseconds and a Z suffix.
 */
package com.ixnerex.library.api.serializers;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes a Date as ISO-8601 text in UTC.
 */
public class DateJsonSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize(final Date value, final JsonGenerator generator, final SerializerProvider provider) throws IOException, JsonProcessingException {
        // The zone is fixed to UTC, so the server's default zone never shows in the output; only
        // the instant in milliseconds is used.
        generator.writeString(ISODateTimeFormat.dateTime().withZoneUTC().print(value.getTime()));
    }
}
