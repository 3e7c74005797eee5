/*
 * Turns ISO-8601 text into a java.util.Date by letting JodaDateTimeJsonDeserializer parse it and
 * then dropping the offset, which keeps the same instant.
 */
package com.ixnerex.library.api.serializers;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.DateTime;

/**
 * Reads the text of {@link JodaDateTimeJsonDeserializer} as a Date.
 */
public class DateJsonDeserializer extends JsonDeserializer<Date> {

    private final JodaDateTimeJsonDeserializer dateTimeDeserializer = new JodaDateTimeJsonDeserializer();

    @Override
    public Date deserialize(final JsonParser parser, final DeserializationContext ctx) throws IOException, JsonProcessingException {
        // Blank text comes back as null and is passed on as null, while unparseable text fails
        // inside the delegate with its code-400 ApiException.
        DateTime dateTime = dateTimeDeserializer.deserialize(parser, ctx);
        return dateTime != null ? dateTime.toDate() : null;
    }
}
