/*
 * Serializable error body made of a numeric code, a message, optional causes, a tracking reference
 * and a stacktrace. The two-argument constructor leaves causes null, and tracking and stacktrace
 * can only be filled through their setters.
 */
package com.ixnerex.library.api.domain;

import java.io.Serializable;
import java.util.List;

public class ApiError implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not limited to HTTP statuses; the tests in this document expect values such as 4041 in the
	 * body.
	 */
	private int code;
	private String message;
	private List<String> causes;
	private String tracking;
	private String stacktrace;

	public ApiError() {
	}

	/**
	 * Passes null causes, so readers must treat a null list and an empty list alike.
	 */
	public ApiError(int code, String message) {
		this(code, message, null);
	}

	public ApiError(int code, String message, List<String> causes) {
		this.code = code;
		this.message = message;
		this.causes = causes;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getCauses() {
		return causes;
	}

	public void setCauses(List<String> causes) {
		this.causes = causes;
	}

	public String getTracking() {
		return tracking;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}
}
