/*
 * Looks up named request parameters stored as strings and converts them, through
 * ConverterResolver, into typed values or comma-separated lists. Any conversion failure is wrapped
 * in an ApiException with code 4001.
 */
package com.ixnerex.library.api.request;

import com.ixnerex.library.api.converter.ConverterResolver;
import com.ixnerex.library.api.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequestParameters {

	private static final String LIST_SEPARATOR = ",";
	private Map<String,String> parameters=new HashMap<String, String>();

	public ApiRequestParameters() {
	}
	
	public ApiRequestParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public <T> List<T> getParameterListAs(String paramName,Class<T> clazz,Object ... params) {
		try {
			String sListValues = parameters.get(paramName);
			// A missing parameter yields null and split then throws, so an absent list is reported
			// as the 4001 error, not returned as an empty list.
			return converList(clazz, sListValues,params);
			
		} catch (Exception e) {
			throw new ApiException(4001,"List Parameter "+ paramName+ " with value "+parameters.get(paramName)+ " cannot be converter to List of " + clazz.getName());
		}
	}

	private <T> List<T> converList(Class<T> clazz, String sListValues,Object ... params) {
		// Example: "a,,b" gives three elements, and the empty middle string goes to the converter.
		// Java's split drops trailing empty strings, so "a,b," gives two.
		String[] values = sListValues.split(LIST_SEPARATOR);
		List<T> result = new ArrayList<T>();
		for (String value : values) {
			// Every element receives the same extra params.
			T converted = convertValue(value, clazz,params);
			result.add(converted);
		}
		return result;
	}
	
	public<T> T getParameterAs(String paramName,Class<T> clazz,Object ... params) {
		try {
			 return convertValue(parameters.get(paramName), clazz,params);
		} catch (Exception e) {
			throw new ApiException(4001,"Parameter "+ paramName+ " with value "+parameters.get(paramName)+ " cannot be converter to " + clazz.getName());
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T convertValue(String value, Class<T> clazz,Object ... params) {
		// All enum targets share the converter registered for Enum, which is given the concrete
		// enum class. Other types are looked up by clazz and receive the extra params instead.
		if (Enum.class.isAssignableFrom(clazz)) {
			return (T) ConverterResolver.getConverter(Enum.class).convert(value, clazz);
		}
		return ConverterResolver.getConverter(clazz).convert(value,params);
	}

}
