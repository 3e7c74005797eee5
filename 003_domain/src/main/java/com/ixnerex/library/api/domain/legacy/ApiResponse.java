/*
 * Serializable wrapper pairing a payload with a string-keyed metadata map that grows through
 * addMetaProperty.
 */
package com.ixnerex.library.api.domain.legacy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApiResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> meta;
	private T data;

	ApiResponse(T data, Map<String, Object> meta) {
		// A null map becomes an empty HashMap, so getMeta and addMetaProperty never meet null.
		this.meta = meta != null ? meta : new HashMap<String, Object>(); 
		this.data = data;
	}

	public ApiResponse(T data) {
		this(data, null);
	}

	public T getData() {
		return data;
	}

	public Map<String, Object> getMeta() {
		return meta;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void addMetaProperty(String key, Object value) {
		meta.put(key, value);
	}
}
