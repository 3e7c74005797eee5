/*
 * Names the unit-of-work header and cookie, and the request-id header, plus their prefixes;
 * ExceptionControllerAdvice reads the header and cookie names to fill error tracking.
 */
package com.ixnerex.library.api.config;

public final class UowConstants {
	
	public static final String UNIT_OF_WORK_HEADER = "X-UOW";
	public static final String UNIT_OF_WORK_PREFIX = "UOW";
	public static final String UNIT_OF_WORK_COOKIE_NAME = "X-UOW-CUSTOM";
	
	public static final String REQUEST_ID_HEADER = "X-RequestId";
	public static final String REQUEST_ID_PREFIX = "RID";
}
