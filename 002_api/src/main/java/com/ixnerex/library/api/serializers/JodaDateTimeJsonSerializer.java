/*
 * Writes a Joda DateTime as ISO-8601 text in the value's own zone.
 */
package com.ixnerex.library.api.serializers;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes a DateTime as ISO-8601 text in its own zone.
 */
public class JodaDateTimeJsonSerializer extends JsonSerializer<DateTime> {

    @Override
    public void serialize(final DateTime value, final JsonGenerator generator, final SerializerProvider provider) throws IOException, JsonProcessingException {
        // No zone is forced here, so an offset such as +02:00 that was kept by
        // JodaDateTimeJsonDeserializer's withOffsetParsed is written back unchanged.
        generator.writeString(ISODateTimeFormat.dateTime().print(value));
    }
}
