/*
 * Parses with Double.valueOf and ignores params; malformed text throws NumberFormatException.
 */
package com.ixnerex.library.api.converter;

public class DoubleConverter implements Converter<Double> {

	public Double convert(String str, Object... params) {
		return Double.valueOf(str);
	}

}
