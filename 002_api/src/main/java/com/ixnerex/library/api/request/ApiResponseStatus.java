/*
 * Maps the API's result kinds to HTTP statuses: OK and TOTAL both give 200, PARTIAL gives 206 and
 * NOT_MODIFIED gives 304.
 */
package com.ixnerex.library.api.request;

import org.springframework.http.HttpStatus;

public enum ApiResponseStatus {
	
	OK(HttpStatus.OK),
	TOTAL(HttpStatus.OK),
	PARTIAL(HttpStatus.PARTIAL_CONTENT),
	NOT_MODIFIED(HttpStatus.NOT_MODIFIED);
	
	private HttpStatus status;

	private ApiResponseStatus(HttpStatus status) {
		this.status = status;
	}

	public HttpStatus getStatus() {
		return status;
	}
}
