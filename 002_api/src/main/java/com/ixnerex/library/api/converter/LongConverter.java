/*
 * Parses with Long.valueOf and ignores params; non-numeric or out-of-range text throws
 * NumberFormatException.
 */
package com.ixnerex.library.api.converter;

public class LongConverter implements Converter<Long> {

	public Long convert(String str, Object... params) {
		return Long.valueOf(str);
	}

}
