/*
 * Turns a JSON string or integer token into a Long, so a quoted " 42 " and a bare 42 both yield
 * 42L. Blank strings become null. Any other token, including a fraction, fails with an
 * ApiException quoting up to 30 characters of the text.
 */
package com.ixnerex.library.api.serializers;

import com.ixnerex.library.api.exception.ApiException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class NumberJsonDeserializer extends JsonDeserializer<Number> {

    @Override
    public Number deserialize(final JsonParser parser, final DeserializationContext ctx) throws IOException, JsonProcessingException {
        // The parser's current token decides which branch runs.
        JsonToken token = parser.getCurrentToken();
        
        if (token == JsonToken.VALUE_STRING) {
            // Trimming lets padded text parse and makes whitespace-only input count as empty.
            String number = parser.getText().trim();
           
            // trying empty values
            if (number.length() == 0) {
                return null;
            } else {
                try {
                    // Long.valueOf throws NumberFormatException, a subclass of
                    // IllegalArgumentException, for text like "12a" or values outside the long
                    // range.
                    return Long.valueOf(number);
                } catch (IllegalArgumentException e) {
                    // Text longer than 30 characters is cut to its first 30 to keep the message
                    // short.
                    throw new ApiException(40011, "Invalid number format: '" + ((number.length() > 30) ? number.substring(0, 30) : number) + "...'");
                }
            }
        } else if (token == JsonToken.VALUE_NUMBER_INT) {
        	return parser.getLongValue();
        } else {
        	// A decimal such as 1.5 arrives as a float token and ends here.
        	throw new ApiException(40011, "Invalid number format: '" + ((parser.getText().length() > 30) ? parser.getText().substring(0, 30) : parser.getText()) + "'.");
        }
    }
}
