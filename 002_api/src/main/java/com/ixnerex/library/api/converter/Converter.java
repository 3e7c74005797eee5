/*
 * Parses a string into T; params can carry a format or target type.
 */
package com.ixnerex.library.api.converter;

public interface Converter<T> {
	public T convert(String str, Object... params);
}
