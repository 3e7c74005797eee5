/*
 * Turns exceptions thrown by controllers into ApiError JSON responses. An ApiException supplies
 * its own code, message, causes and HTTP status. Any other exception becomes a 500 with the
 * default message, and the exception's message is listed as its cause. Spring's standard MVC
 * exceptions go through the handleExceptionInternal override, which rewrites 400 and 500 bodies.
 * The two handlers also copy a tracking id from the X-UOW header or cookie into the body. Every
 * path adds a stack trace when the request has d=1.
 */
package com.ixnerex.library.api.exception;

import com.ixnerex.library.api.config.UowConstants;
import com.ixnerex.library.api.domain.ApiError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ExceptionControllerAdvice extends ResponseEntityExceptionHandler  {
	
	private static Logger LOGGER =  LoggerFactory.getLogger(ExceptionControllerAdvice.class);
	
    /**
     * Uses the exception's own status code. HttpStatus.valueOf throws for a code outside the
     * standard set.
     */
    @ExceptionHandler(ApiException.class)
    public ResponseEntity<ApiError> handleApiException(HttpServletRequest request, ApiException ex) { 
    	
    	ApiError body = new ApiError();
        body.setCode(ex.getCode());
        body.setMessage(ex.getMessage());
        body.setCauses(ex.getCauses());
        body.setTracking(extractUnitOfWork(request));
        injectStacktraceIfDebugging(request.getParameter("d"), ex, body);
        
        LOGGER.error(ex.getMessage(), ex);
        return new ResponseEntity<ApiError>(body, HttpStatus.valueOf(ex.getHttpStatusCode()));
    }
    
    
    /**
     * Catches everything not matched by a more specific handler, so ApiException still goes to its
     * own handler.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ApiError> handlerUnknownException(HttpServletRequest request, Exception ex){
    	ApiError body = new ApiError(HttpStatus.INTERNAL_SERVER_ERROR.value(), DefaultErrorMessages.get(HttpStatus.INTERNAL_SERVER_ERROR.value()));
    	List<String> causes = new ArrayList<String>(1);
    	causes.add(ex.getMessage());
        body.setCauses(causes);
        body.setTracking(extractUnitOfWork(request));
        injectStacktraceIfDebugging(request.getParameter("d"), ex, body);
        
        LOGGER.error(ex.getMessage(), ex);
        return new ResponseEntity<ApiError>(body, HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    
    
    /**
     * The header wins. When it is null or empty, the cookie is tried, and with neither the
     * tracking id is null.
     */
    private String extractUnitOfWork(HttpServletRequest httpRequest) {
        String currentUowValue = httpRequest.getHeader(UowConstants.UNIT_OF_WORK_HEADER);
        if (StringUtils.isEmpty(currentUowValue)) {
        	Cookie uowCookie = getCookieByName(httpRequest.getCookies(), UowConstants.UNIT_OF_WORK_COOKIE_NAME);
        	if(uowCookie != null){
        		LOGGER.debug("UOW received through cookie, uow=" + uowCookie.getValue());
                return uowCookie.getValue();
        	}
            LOGGER.debug("No UOW received");
            return null; 
        } else {
            LOGGER.debug("UOW received: " + currentUowValue);
            return currentUowValue;
        }
    }
    
    /**
     * Returns the first cookie whose name matches ignoring case, or null. getCookies returns null
     * when the request has no cookies, and that also yields null here.
     */
    private Cookie getCookieByName(Cookie[] cookies, String cookieName){
    	Cookie cookieSelected = null;
		if(cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                if(cookie.getName().equalsIgnoreCase(cookieName)){
                	cookieSelected = cookie;
                	break;
                }
            }
        }
		return cookieSelected;
	}

	/**
	 * Only the exact value "1" turns on the stack trace; "true" or "01" leave the body unchanged.
	 */
	private void injectStacktraceIfDebugging(String debugParameterValue, Exception ex, ApiError body) {
        if (debugParameterValue != null && "1".equals(debugParameterValue)) {
            StringWriter w = new StringWriter();
            PrintWriter writer = new PrintWriter(w);
            ex.printStackTrace(writer);
            String stacktrace = w.toString();
            body.setStacktrace(stacktrace);
        }   
    }
	
    @Override
    protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers, HttpStatus status, WebRequest request) {
        // For 500s, the exception is stored under the standard servlet error attribute so later
        // request processing can see it.
        if (HttpStatus.INTERNAL_SERVER_ERROR.equals(status)) {
            request.setAttribute("javax.servlet.error.exception", ex, WebRequest.SCOPE_REQUEST);
        }
        
        LOGGER.error(ex.getMessage(), ex);
        ApiError newBody = null;
        switch (status) {
        	case BAD_REQUEST:
	            String message = null;
	            // For a nested exception the innermost cause's message is reported. For example, a
	            // read failure wrapping a JSON parse error shows the parser's message.
	            if (ex instanceof NestedRuntimeException) {
	                NestedRuntimeException e = (NestedRuntimeException) ex;
	                message = e.getMostSpecificCause().getMessage();
	            }else{
	            	message = ex.getMessage();
	            }
	            newBody = new ApiError(status.value(), message, null);
	            injectStacktraceIfDebugging(request.getParameter("d"), ex, newBody);
	            return new ResponseEntity<Object>(newBody, headers, status);
            case INTERNAL_SERVER_ERROR:
            	List<String> causes = new ArrayList<String>(1);
            	causes.add(ex.getMessage());
        		newBody = new ApiError(status.value(), DefaultErrorMessages.get(status.value()), causes);
                injectStacktraceIfDebugging(request.getParameter("d"), ex, newBody);
                return new ResponseEntity<Object>(newBody, headers, status);
            // Other statuses keep the body the base handler passed in, with no ApiError and no
            // stack trace.
            default:
            	return new ResponseEntity<Object>(body, headers, status);
        }
    }
}
