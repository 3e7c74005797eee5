/*
 * Lets Spring MVC handler methods take an ApiSnapshotRequest parameter built from request headers.
 * Spring calls supportsParameter first, then resolveArgument, which unwraps the servlet request
 * and copies the If-Modified-Since date and the X-Snapshot-Version header into a new object.
 */
package com.ixnerex.library.api.snapshot;

import com.ixnerex.library.api.utils.DateParseException;
import com.ixnerex.library.api.utils.DateUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class ApiSnapshotRequestArgumentResolver implements HandlerMethodArgumentResolver {

    private Object createApiSnapshotRequest(HttpServletRequest request) throws DateParseException {
        
        ApiSnapshotRequest apiSnapshotRequest = new ApiSnapshotRequest();
        
        String modifiedSince = request.getHeader("If-Modified-Since"); 
        // Skipping absent or empty headers leaves modifiedSince null instead of passing blank text
        // to the date parser.
        if (modifiedSince!=null && !modifiedSince.isEmpty()) {
        	// A malformed date throws DateParseException, which escapes resolveArgument, so no
        	// partly filled object is returned.
        	Date dateSince = DateUtils.parseDate(modifiedSince);
            apiSnapshotRequest.setModifiedSince(dateSince);
        }
        
        // The servlet getHeader returns null for a missing header, so version is then null.
        String version = request.getHeader("X-Snapshot-Version");
        apiSnapshotRequest.setVersion(version);
        
        return apiSnapshotRequest;
    }
    
    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return ApiSnapshotRequest.class.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        // Repeating the type check means an unsupported parameter gets null instead of a
        // mismatched object.
        if (ApiSnapshotRequest.class.isAssignableFrom(parameter.getParameterType())) {
            return createApiSnapshotRequest(webRequest.getNativeRequest(HttpServletRequest.class));
        }

        return null;
    }
}
