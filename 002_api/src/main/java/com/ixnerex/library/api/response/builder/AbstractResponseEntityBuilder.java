/*
 * Base for the fluent builders. build() collects the body, headers and status from three subclass
 * hooks, called in that order, into one ResponseEntity. httpStatus is state the subclasses set
 * before build().
 */
package com.ixnerex.library.api.response.builder;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public abstract class AbstractResponseEntityBuilder<T> {

    protected HttpStatus httpStatus;

    public ResponseEntity build() {
        return new ResponseEntity(buildBody(), buildHeaders(), getStatus());
    }

    protected abstract Object buildBody();

    protected abstract HttpHeaders buildHeaders();

    protected abstract HttpStatus getStatus();

}
