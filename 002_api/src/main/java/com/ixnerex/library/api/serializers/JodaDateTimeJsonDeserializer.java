package com.ixnerex.library.api.serializers;

import com.ixnerex.library.api.exception.ApiException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.http.HttpStatus;

/**
 * Reads ISO-8601 text as a DateTime that keeps the offset it was written with. Blank strings become
 * null, and unparseable text fails with code 400.
 */
public class JodaDateTimeJsonDeserializer extends JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(final JsonParser parser, final DeserializationContext ctx) throws IOException, JsonProcessingException {
        String text = parser.getText().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
        } catch (IllegalArgumentException e) {
            throw new ApiException(HttpStatus.BAD_REQUEST.value(), "Invalid date format: '" + text + "'");
        }
    }
}
