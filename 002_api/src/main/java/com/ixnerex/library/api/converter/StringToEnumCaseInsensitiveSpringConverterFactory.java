/*
 * A Spring GenericConverter that claims String to Enum conversions and matches constant names
 * regardless of case, by trimming and upper-casing the text.
 */
package com.ixnerex.library.api.converter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.GenericConverter;

public class StringToEnumCaseInsensitiveSpringConverterFactory implements GenericConverter{

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set<ConvertiblePair> getConvertibleTypes() {
		ConvertiblePair pair = new ConvertiblePair(String.class, Enum.class);
		return new HashSet(Arrays.asList(pair));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object convert(Object source, TypeDescriptor sourceType,
			TypeDescriptor targetType) {
		String ssource = (String) source; 
		// An empty string converts to null instead of failing.
		if(ssource.length() == 0){
			return null;
		}
		Class enumType = targetType.getType();  
		// Whitespace-only input such as " " passes the empty check but trims to "", which matches
		// no constant, so valueOf throws IllegalArgumentException.
		return Enum.valueOf(enumType, ssource.trim().toUpperCase());  
	}

}
