/*
 * Turns exceptions that reach Spring MVC into ApiError bodies made of a meta reference and one
 * error map with a description, a code and, when the request has d=1, a stack trace. An
 * ApiException keeps its own message and HTTP status, while any other exception thrown from a
 * handler becomes a 500 with a default message. Spring's built-in MVC exceptions reach
 * handleExceptionInternal, which gives 400 and 500 the same body shape and leaves other statuses
 * with Spring's body. Every path logs the exception at error level.
 */
package com.ixnerex.library.api.legacy.exception;

import com.ixnerex.library.api.domain.legacy.ApiError;
import com.ixnerex.library.api.exception.ApiException;
import com.ixnerex.library.api.exception.DefaultErrorMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ExceptionControllerAdvice extends ResponseEntityExceptionHandler {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ExceptionControllerAdvice.class);
	
	@ExceptionHandler(ApiException.class)
	public ResponseEntity<ApiError> handleApiException(HttpServletRequest request, ApiException ex) {
		
		ApiError body = new ApiError();
		// The reference lets a client's error report be matched to the server's log entries for
		// the same request.
		body.getMeta().put("reference", extractUnitOfWork(request));
		
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("description", ex.getMessage());
		error.put("code", ex.getCode());
		
		String stacktrace = getStacktraceIfDebugging(request.getParameter("d"), ex);
		if (stacktrace != null) {
			error.put("stacktrace", stacktrace);
		}
		body.getErrors().add(error);
		
		LOGGER.error(ex.getMessage(), ex);
		// HttpStatus.valueOf throws IllegalArgumentException if the exception carries a code that
		// is not a known HTTP status.
		return new ResponseEntity<ApiError>(body, HttpStatus.valueOf(ex.getHttpStatusCode()));
		
	}
	
	/**
	 * Spring picks the most specific matching handler, so ApiException goes to the method above
	 * and only other exceptions land here.
	 */
	@ExceptionHandler(Exception.class)
	public ResponseEntity<ApiError> handlerUnknownException(HttpServletRequest request, Exception ex) {
		
		ApiError body = new ApiError();
		body.getMeta().put("reference", extractUnitOfWork(request));
		
		Map<String, Object> error = new HashMap<String, Object>();
		// The exception's own message is replaced by a generic one for 500, so internal details
		// reach the client only through the debug stack trace.
		error.put("description", DefaultErrorMessages.get(HttpStatus.INTERNAL_SERVER_ERROR.value()));
		error.put("code", HttpStatus.INTERNAL_SERVER_ERROR.value());
		
		String stacktrace = getStacktraceIfDebugging(request.getParameter("d"), ex);
		if (stacktrace != null) {
			error.put("stacktrace", stacktrace);
		}
		
		body.getErrors().add(error);
		
		LOGGER.error(ex.getMessage(), ex);
		return new ResponseEntity<ApiError>(body, HttpStatus.INTERNAL_SERVER_ERROR);
	}
	
	private String extractUnitOfWork(HttpServletRequest httpRequest) {
		// Values come from the logging MDC set up elsewhere for the thread; if absent,
		// concatenation gives "null-null", and with uow "abc" and requestId "42" the result is
		// "abc-42".
		return MDC.get("uow") + "-" + MDC.get("requestId");
	}
	
	private String getStacktraceIfDebugging(String debugParameterValue, Exception ex) {
		// Only the exact value "1" enables the trace; "true" or "yes" return null and the caller
		// adds no stacktrace entry.
		if (debugParameterValue != null && "1".equals(debugParameterValue)) {
			StringWriter w = new StringWriter();
			PrintWriter writer = new PrintWriter(w);
			ex.printStackTrace(writer);
			String stacktrace = w.toString();
			return stacktrace;
		}
		return null;
	}
	
	@Override
	protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers, HttpStatus status, WebRequest request) {
		
		// Stores the exception under the servlet error attribute for 500s so components further
		// along the request can see what failed.
		if (HttpStatus.INTERNAL_SERVER_ERROR.equals(status)) {
			request.setAttribute("javax.servlet.error.exception", ex, WebRequest.SCOPE_REQUEST);
		}
		
		LOGGER.error(ex.getMessage(), ex);
		
		ApiError newBody;
		switch(status) {
		
			case BAD_REQUEST:
				String message = null;
				// A nested exception usually wraps the real cause, such as a JSON parse error
				// inside an unreadable-body exception; getMostSpecificCause yields the deepest
				// cause, or the exception itself when there is none.
				if (ex instanceof NestedRuntimeException) {
					NestedRuntimeException e = (NestedRuntimeException) ex;
					message = e.getMostSpecificCause().getMessage();
				} else {
					message = ex.getMessage();
				}
				
				newBody = new ApiError();
				// These Spring exceptions get a fixed "N/A" reference instead of the MDC value
				// used by the handlers above.
				newBody.getMeta().put("reference", "N/A");
				
				Map<String, Object> error = new HashMap<String, Object>();
				error.put("description", message);
				error.put("code", status.value());
				
				String stacktrace = getStacktraceIfDebugging(request.getParameter("d"), ex);
				if (stacktrace != null) {
					error.put("stacktrace", stacktrace);
				}
				
				newBody.getErrors().add(error);
				
				return new ResponseEntity<Object>(newBody, headers, status);
				
			case INTERNAL_SERVER_ERROR:

				newBody = new ApiError();
				newBody.getMeta().put("reference", "N/A");
				
				Map<String, Object> ierror = new HashMap<String, Object>();
				ierror.put("description", DefaultErrorMessages.get(status.value()));
				ierror.put("code", status.value());
				
				String istacktrace = getStacktraceIfDebugging(request.getParameter("d"), ex);
				if (istacktrace != null) {
					ierror.put("stacktrace", istacktrace);
				}
				
				newBody.getErrors().add(ierror);
				
				return new ResponseEntity<Object>(newBody, headers, status);
				
			default:
				// Statuses such as 405 or 415 keep whatever body Spring passed in, so they do not
				// get the ApiError shape.
				return new ResponseEntity<Object>(body, headers, status);	
		}
		
		
		
	}
	
}
