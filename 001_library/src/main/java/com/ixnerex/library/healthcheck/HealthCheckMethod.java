package com.ixnerex.library.healthcheck;

/**
 * Implemented by the application and called under a time limit; a thrown exception is reported as
 * ERROR.
 */
public interface HealthCheckMethod {

	/**
	 * Responder OK si todos los servicios del stack que vos estás usando están
	 * respondiendo.
	 */
	HealthCheckStatus check();

}
