/*
 * Rejects a request before its handler runs when the X-ClientId header is absent, empty or only
 * whitespace, by throwing an ApiException with code 400. Otherwise it lets the chain go on, and
 * its post-handle and completion callbacks do nothing.
 */
package com.ixnerex.library.api.interceptor;

import com.ixnerex.library.api.exception.ApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class ClientIdValidator implements HandlerInterceptor {

	private static final String CLIENT_ID_HEADER = "X-ClientId";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// isBlank is true for a null header, so an absent header fails the same way as an empty
		// one.
		if (StringUtils.isBlank(request.getHeader(CLIENT_ID_HEADER))) {
			throw new ApiException(HttpStatus.BAD_REQUEST.value(), "Missing " + CLIENT_ID_HEADER + " header");
		}
		// Returning true lets the handler and any later interceptors run.
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
		// Not needed
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		// Not needed
	}

}
