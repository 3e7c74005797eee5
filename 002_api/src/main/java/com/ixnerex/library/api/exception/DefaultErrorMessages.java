package com.ixnerex.library.api.exception;

import org.springframework.http.HttpStatus;

public final class DefaultErrorMessages {

	private DefaultErrorMessages() {
	}

	/**
	 * The reason phrase of the HTTP status.
	 */
	public static String get(Integer status) {
		return HttpStatus.valueOf(status).getReasonPhrase();
	}
}
