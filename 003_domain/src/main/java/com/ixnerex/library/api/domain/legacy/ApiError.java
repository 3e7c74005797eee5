/*
 * Mutable holder for the legacy error shape, whose two collections are filled in place by callers.
 */
package com.ixnerex.library.api.domain.legacy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Legacy error body: {meta: {reference}, errors: [{description, code, stacktrace}]}.
 */
public class ApiError implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both collections start empty, and the getters return these same objects, since there are no
	 * setters to replace them.
	 */
	private Map<String, Object> meta = new HashMap<String, Object>();
	private List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();

	public Map<String, Object> getMeta() {
		return meta;
	}

	public List<Map<String, Object>> getErrors() {
		return errors;
	}
}
