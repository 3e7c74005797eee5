package com.ixnerex.library.healthcheck;

public enum HealthCheckStatus {
	/**
	 * <p>
	 * Significa que la aplicación está activa y funcionando correctamente.
	 * </p>
	 */
	OK,
	/**
	 * Reported with HTTP 500, as is TIMEOUT.
	 */
	ERROR,
	/**
	 * <p>
	 * El servicio fue suspendido.
	 * </p>
	 */
	SUSPENDED,
	TIMEOUT,
	/**
	 * Reported with HTTP 503, like SUSPENDED.
	 */
	UNKNOWN
}
