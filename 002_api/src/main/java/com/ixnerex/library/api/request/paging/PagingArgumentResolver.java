/*
 * Supplies PagingInfo arguments to Spring MVC handler methods. It starts from the parameter's
 * @Paging defaults, when there are any, and then overrides offset and limit from the request
 * parameters. A value that is not all digits, or needs more than 31 bits, is rejected with a 400
 * ApiException.
 */
package com.ixnerex.library.api.request.paging;

import com.ixnerex.library.api.exception.ApiException;
import com.ixnerex.library.api.utils.DateParseException;

import java.math.BigInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class PagingArgumentResolver implements HandlerMethodArgumentResolver {

	 private Object createPagingInfo(HttpServletRequest nativeRequest, Paging paging) throws DateParseException {
	        PagingInfo pagingInfo =  new PagingInfo(paging);
	        
	        String offset = nativeRequest.getParameter("offset");
	        
	        // An absent or empty offset keeps whatever value PagingInfo started with.
	        if (StringUtils.isNotEmpty(offset)) {
	        	// isNumeric rejects signs, spaces and decimal points. The bit-length cap keeps the
	        	// value at most 2147483647, so Integer.valueOf cannot overflow. Example:
	        	// "2147483648" has bitLength 32 and is rejected.
	        	if (!StringUtils.isNumeric(offset) || new BigInteger(offset).bitLength() > 31) {
		        	throw new ApiException(HttpStatus.BAD_REQUEST.value(), "Pagination 'offset' must be a numeric value");
		        }
	            pagingInfo.setOffset(Integer.valueOf(offset));
	        }

	       String limit = nativeRequest.getParameter("limit");
	        
	        if (StringUtils.isNotEmpty(limit)) {
	        	// Same digit and 31-bit checks as for offset.
	        	if (!StringUtils.isNumeric(limit) || new BigInteger(limit).bitLength() > 31) {
	            	throw new ApiException(HttpStatus.BAD_REQUEST.value(), "Pagination 'limit' must be a numeric value");
	            }
	        	pagingInfo.setLimit(Integer.valueOf(limit));
	        }

	        return pagingInfo;
	    }
	
	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return PagingInfo.class.isAssignableFrom(parameter.getParameterType());
	}
	
	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		// Repeats the supportsParameter test; the null return is reached only for a parameter of
		// some other type.
		if (PagingInfo.class.isAssignableFrom(parameter.getParameterType())) {
			Paging paging = null;
			if(parameter.hasParameterAnnotation(Paging.class)){
				paging = parameter.getParameterAnnotation(Paging.class);
	        }
			return createPagingInfo(webRequest.getNativeRequest(HttpServletRequest.class), paging);
		}
		return null;
	}

}
