package com.ixnerex.library.api.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * A criteria with each of its values and that value's count.
 */
public class Facet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String criteria;
	private Map<String, Integer> values;

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public Map<String, Integer> getValues() {
		return values;
	}

	public void setValues(Map<String, Integer> values) {
		this.values = values;
	}
}
