/*
 * Defines a method-only annotation kept at runtime, so reflection can read its string.
 */
package com.ixnerex.library.documentation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Documentation {
	// No default is given, so each use of the annotation must supply data.
	String data();
}
