/*
 * Parses strings into Joda DateTime, by default with the ISO basic format yyyyMMdd'T'HHmmss.SSSZ.
 * When a first param is given, that string is used as the Joda pattern instead. Text that does not
 * match the pattern throws from parseDateTime.
 */
package com.ixnerex.library.api.converter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeConverter implements Converter<DateTime> {

	private DateTimeFormatter formatter = ISODateTimeFormat.basicDateTime();
	@Override
	public DateTime convert(String str, Object... params) {
		if(params.length == 0){
			return formatter.parseDateTime(str);
		}
		return DateTimeFormat.forPattern((String)params[0]).parseDateTime(str);
	}

}
