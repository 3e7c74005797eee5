/*
 * Checked failure of DateUtils.parseDate when no pattern matches.
 */
package com.ixnerex.library.api.utils;

public class DateParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DateParseException(String message) {
		super(message);
	}
}
