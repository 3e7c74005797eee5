/*
 * Parses HTTP-style date text by trying each pattern in DATE_FORMATS in turn and returning the
 * first that parses.
 */
package com.ixnerex.library.api.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	/**
	 * The Last-Modified form of SnapshotResponseEntityBuilder first, then the HTTP date forms.
	 */
	private static final String[] DATE_FORMATS = new String[] { "EEE, dd MMM yyyy HH:mm:ss.SSS zzz",
			"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss yyyy" };

	private DateUtils() {
	}

	public static Date parseDate(String date) throws DateParseException {
		for (String pattern : DATE_FORMATS) {
			// A new SimpleDateFormat is built on each call because instances are not thread-safe;
			// the English locale is needed to match day and month names.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			// GMT applies only when the text carries no zone, as in the last pattern.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return format.parse(date);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		// Reached only after every pattern has failed.
		throw new DateParseException("Invalid date: '" + date + "'");
	}
}
