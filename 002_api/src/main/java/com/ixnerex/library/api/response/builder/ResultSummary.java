/*
 * Empty class that declares no fields or methods.
 */
package com.ixnerex.library.api.response.builder;

public class ResultSummary {
	
}
