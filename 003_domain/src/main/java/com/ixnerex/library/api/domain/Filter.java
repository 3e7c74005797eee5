package com.ixnerex.library.api.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A criteria with its values, as ResponseEntityBuilder writes "currencies" and "sorting".
 */
public class Filter<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String criteria;
	private List<T> values;

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public List<T> getValues() {
		return values;
	}

	public void setValues(List<T> values) {
		this.values = values;
	}
}
