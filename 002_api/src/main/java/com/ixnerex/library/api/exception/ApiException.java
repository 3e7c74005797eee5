package com.ixnerex.library.api.exception;

import java.util.List;

/**
 * An error answered to the client. The code starts with the HTTP status it implies (4001 and 40011
 * give 400).
 */
public class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final List<String> causes;

	public ApiException(int code, String message) {
		this(code, message, null);
	}

	public ApiException(int code, String message, List<String> causes) {
		super(message);
		this.code = code;
		this.causes = causes;
	}

	public int getCode() {
		return code;
	}

	public List<String> getCauses() {
		return causes;
	}

	/**
	 * The first three digits of the code.
	 */
	public int getHttpStatusCode() {
		int status = code;
		while (status >= 1000) {
			status /= 10;
		}
		return status;
	}
}
