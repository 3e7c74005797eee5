/*
 * Marks a handler parameter with default paging values. PagingArgumentResolver hands these to
 * PagingInfo, and the request's offset and limit parameters override them.
 */
package com.ixnerex.library.api.request.paging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Paging {

	int offset() default 0;

	int limit() default -1;
	
}
