/*
 * Parses with Integer.valueOf and ignores params; non-numeric or out-of-range text throws
 * NumberFormatException.
 */
package com.ixnerex.library.api.converter;

public class IntegerConverter implements Converter<Integer> {

	public Integer convert(String str, Object... params) {
		return Integer.valueOf(str);
	}

}
