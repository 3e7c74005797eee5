/*
 * Stamps each request with a nanosecond start time before its handler runs, then adds an
 * X-Execution-Time header holding the elapsed milliseconds once the handler returns, passing the
 * start time between the two callbacks through a request attribute.
 */
package com.ixnerex.library.api.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class ExecutionTimeCalculator implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// The start time lives on the request rather than in a field, so concurrent requests never
		// share it and one interceptor instance can serve them all.
		request.setAttribute("v3-start-time", System.nanoTime());
		return true;
	}

	/**
	 * Spring calls postHandle only after the handler returns normally, so a request that throws
	 * gets no header; for example, 2,500,000 ns elapsed yields "2.5ms".
	 */
	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
		// elapsed nanoseconds converted to milliseconds
		response.addHeader("X-Execution-Time", new Double( ( System.nanoTime() - (long) request.getAttribute("v3-start-time") ) * 0.000001).toString() + "ms");
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		// Not needed
	}

}
