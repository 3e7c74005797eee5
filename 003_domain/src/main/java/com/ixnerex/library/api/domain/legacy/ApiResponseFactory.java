/*
 * Static helpers that build ApiResponse instances, optionally with a payload and initial metadata.
 */
package com.ixnerex.library.api.domain.legacy;

import java.util.Map;

public class ApiResponseFactory {

    public static <T> ApiResponse<T> create() {
        return new ApiResponse<T>(null);
    }

    public static <T> ApiResponse<T> create(T data) {
        return new ApiResponse<T>(data);
    }

    public static <T> ApiResponse<T> create(T data, Map<String, String> metaData) {
        ApiResponse<T> response = create(data);
        if (metaData != null) {
            // Entries are copied into the response's own map, and a null metaData leaves that map
            // empty.
            response.getMeta().putAll(metaData);
        }
        return response;
    }
}
