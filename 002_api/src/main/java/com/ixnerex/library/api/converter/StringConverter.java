/*
 * Returns the input unchanged and ignores params, so String targets use the same Converter lookup.
 */
package com.ixnerex.library.api.converter;

public class StringConverter implements Converter<String> {

	@Override
	public String convert(String str, Object... params) {
		return str;
	}
}
