package com.ixnerex.library.api.domain;

import java.io.Serializable;

/**
 * A currency code, a value of the currency_code criteria.
 */
public class AvailableCurrency implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
