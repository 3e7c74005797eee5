package com.ixnerex.library.api.domain;

import java.io.Serializable;

/**
 * An ordering key, a value of the order_by criteria.
 */
public class Sort implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
