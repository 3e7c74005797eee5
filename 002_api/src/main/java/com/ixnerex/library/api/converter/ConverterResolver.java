/*
 * Finds a Converter by target class in a static map shared by all instances. setConverters on any
 * instance replaces that map, so it must run before getConverter. Asking for a class with no
 * registered converter throws a RuntimeException.
 */
package com.ixnerex.library.api.converter;

import java.util.Map;

public class ConverterResolver {
	
	private static Map<Class<?>, Converter<?>> converters;
	
	@SuppressWarnings("unchecked")
	public static <T> Converter<T> getConverter(Class<T> clazz){
		if(converters.containsKey(clazz)){
			return (Converter<T>) converters.get(clazz);
		}
		else{
			throw new RuntimeException("No converter for class " + clazz.getName());
		}
	}
	
	public void setConverters(Map<Class<?>, Converter<?>> _converters){
		converters = _converters;
	}
}
